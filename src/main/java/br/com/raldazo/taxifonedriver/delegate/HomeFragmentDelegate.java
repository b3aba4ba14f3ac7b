/*
 * Gathers home-screen actions for subclasses that supply the context, the activity and the
 * discount button views: the map and theme toggles, and showing and changing the driver's maximum
 * accepted discount. The map and theme toggles write a preference and then start HomeActivity
 * through its showIntent, so the home screen is built again with the new setting. For the
 * discount, updateDiscount shows the stored value on the floating button. showDiscountSelectDialog
 * lists the stored choices, confirmDiscountChange asks for confirmation, and changeDiscountPercent
 * queues a background profile message to the remote service. The stored discount value is never
 * written in this code; only the request is sent, and a toast reports the outcome.
 */
package br.com.raldazo.taxifonedriver.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.activity.HomeActivity;
import br.com.raldazo.taxifonedriver.message.ProfileMessage;
import br.com.raldazo.taxifonedriver.service.AppThemeService;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.util.LocaleUtil;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.util.TaxifoneAlertDialogBuilder;
import br.com.raldazo.taxifonedriver.util.taskexecutor.ProgressDialogTask;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Every action reads these abstract accessors at the moment it runs, so a subclass must be able to
 * return its context, activity and discount views whenever one of the public methods is called.
 */
public abstract class HomeFragmentDelegate
{
    protected abstract Context getContext();
    protected abstract Activity getActivity();

    protected abstract FrameLayout getDiscountFabLayout();
    protected abstract FloatingActionButton getDiscountFab();
    protected abstract TextView getDiscountFabTextView();

    /**
     * Turning the map off applies at once and relaunches the home screen. Turning it on first
     * shows a dialog that cannot be cancelled, and only the yes button writes the preference and
     * relaunches. Choosing no changes nothing.
     */
    public void toggleMap()
    {
        final Preferences preferences = Preferences.getInstance();
        if (preferences.getShowMapOnHomeScreen())
        {
            preferences.setShowMapOnHomeScreen(false);
            getContext().startActivity(HomeActivity.showIntent(getContext()));
        }
        else
        {
            new AlertDialog.Builder(getContext())
                    .setCancelable(false)
                    .setTitle(R.string.attention)
                    .setMessage("O mapa pode aumentar o consumo de dados, deseja realmente habilitar?")
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            preferences.setShowMapOnHomeScreen(true);
                            getContext().startActivity(HomeActivity.showIntent(getContext()));
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        }
    }

    /**
     * Any stored name other than the light one becomes light, so light turns to dark and dark or
     * any other value turns to light. The home screen is then relaunched so the new theme takes
     * effect.
     */
    public void toggleTheme()
    {
        final String appThemeName = Preferences.getInstance(getContext()).getAppThemeName().equals(AppThemeService.APP_THEME_NAME_LIGHT) ? AppThemeService.APP_THEME_NAME_DARK : AppThemeService.APP_THEME_NAME_LIGHT;
        Preferences.getInstance(getContext()).setAppThemeName(appThemeName);
        getContext().startActivity(HomeActivity.showIntent(getContext()));
    }

    public void updateDiscount()
    {
        final Preferences preferences = Preferences.getInstance(getContext());
        final List<Integer> discountList = preferences.getDiscountList();
        // With no discount options the whole button layout is hidden, and neither colour nor text
        // is set.
        if (discountList == null || discountList.isEmpty())
        {
            getDiscountFabLayout().setVisibility(View.GONE);
        }
        else
        {
            final Integer discountValue = preferences.getDiscountValue();

            final int colorDisabledDiscount = getContext().getResources().getColor(R.color.colorDanger);
            final int colorEnableDiscount = getContext().getResources().getColor(R.color.colorSuccess);
            // A value above zero tints the button with the success colour. Zero or a negative
            // value gets the danger colour, so the button shows at a glance whether any discount
            // is accepted.
            final int colorDiscount = discountValue > 0 ? colorEnableDiscount : colorDisabledDiscount;
            getDiscountFab().setBackgroundTintList(ColorStateList.valueOf(colorDiscount));

            // The label follows the discount type. For a value of 10, "percent" gives "10%",
            // "value" gives "R$10", and an empty or unknown type gives the plain "10".
            String displayDiscount;
            final String discountType = preferences.getDiscountType();
            if (StringUtil.isNullOrEmpty(discountType))
            {
                displayDiscount = String.valueOf(discountValue);
            }
            else
            {
                if (discountType.equals("percent"))
                {
                    displayDiscount = String.format("%d%%", discountValue);
                }
                else
                {
                    if (discountType.equals("value"))
                    {
                        displayDiscount = String.format("R$%d", discountValue);
                    }
                    else
                    {
                        displayDiscount = String.valueOf(discountValue);
                    }
                }
            }
            getDiscountFabTextView().setText(displayDiscount);
        }
    }

    /**
     * Builds one label per stored option using the same formats as updateDiscount, with "%d" for
     * any other type, so a list of 0, 5 and 10 with type "percent" shows "0%", "5%" and "10%".
     * Labels and values share an index, which the tap handler relies on to map a picked row back
     * to its value.
     */
    public void showDiscountSelectDialog()
    {
        final Preferences preferences = Preferences.getInstance(getContext());
        final List<Integer> discountList = preferences.getDiscountList();

        final List<String> displayDiscountList = new ArrayList<String>();
        String format;
        final String discountType = preferences.getDiscountType();
        if (discountType.equals("percent"))
        {
            format = "%d%%";
        }
        else
        {
            if (discountType.equals("value"))
            {
                format = "R$%d";
            }
            else
            {
                format = "%d";
            }
        }
        for (final int value : discountList)
        {
            displayDiscountList.add(String.format(format, value));
        }

        new TaxifoneAlertDialogBuilder(getContext())
                .setCancelable(false)
                .setTitle("Desconto Máximo Aceito")
                .setItems(displayDiscountList.toArray(new String[0]), (dialog, index) ->
                {
                    // Both sides are compared as int, so equal values match whatever Integer
                    // objects hold them. If the current value is 5, tapping "5%" does nothing,
                    // while tapping "10%" asks to confirm 10 with the label "10%".
                    if (preferences.getDiscountValue() != discountList.get(index).intValue())
                    {
                        confirmDiscountChange(discountList.get(index), displayDiscountList.get(index));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The label already built for the list goes into the message, formatted with the activity's
     * current locale. Only the yes button goes on to send the change.
     */
    private void confirmDiscountChange(final Integer discountValue, final String display)
    {
        new TaxifoneAlertDialogBuilder(getContext())
                .setCancelable(false)
                .setTitle("Alteração do Desconto")
                .setMessage(String.format(LocaleUtil.getCurrent(getActivity()), "Confirma a alteração do desconto para %s?", display))
                .setPositiveButton(R.string.yes, (dialog, index) ->
                {
                    changeDiscountPercent(discountValue);
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Queues a task behind a progress dialog. The background step builds a profile message, sets
     * its discount value to the given number and posts it. The completion step shows a toast,
     * either the request confirmation or the error text from the response. The wait is bounded by
     * the HTTP total timeout kept in preferences.
     */
    public void changeDiscountPercent(final int percent)
    {
        TaskExecutor.getInstance().queue(
                new ProgressDialogTask<RemoteServiceResponse>(getActivity(), "Carregando...")
                {
                    public RemoteServiceResponse doInBackgroundOverride()
                    {
                        final ProfileMessage message = new MessageBuilder(activity).createProfileMessage();
                        message.getBody().setDiscountValue(percent);
                        return RemoteService.postMessage(message, activity);
                    }

                    public void onCompleteOverride(RemoteServiceResponse response)
                    {
                        if (response.isSuccess())
                        {
                            Toast.makeText(activity, "Alteração de Desconto Máximo Aceito solicitada.", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(activity, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, Preferences.getInstance().getHttpTotalTimeout());
    }
}
