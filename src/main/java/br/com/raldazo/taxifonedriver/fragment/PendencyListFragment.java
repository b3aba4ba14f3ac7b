/*
 * Shows the pendency list from OnPendenciesMessageAction in a ListView and lets the driver pick
 * one entry. onCreateView binds the views and wires two taps: one on the empty-state text that
 * refreshes, and one on a row that opens a yes/no dialog. It then fills the list once. Later
 * refreshes come from UpdateListEvent posts on the default EventBus, received only between onStart
 * and onStop. Confirming a row queues a ProgressDialogTask that posts a select message for the
 * item's qru and reports the outcome with a toast.
 */
package br.com.raldazo.taxifonedriver.fragment;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.action.OnPendenciesMessageAction;
import br.com.raldazo.taxifonedriver.adapter.PendencyAdapter;
import br.com.raldazo.taxifonedriver.message.PendenciesMessage;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.util.TaxifoneAlertDialogBuilder;
import br.com.raldazo.taxifonedriver.util.taskexecutor.ProgressDialogTask;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PendencyListFragment extends Fragment {

    /**
     * Both view fields are set in onCreateView before updatePendenciesList runs, and that method
     * dereferences them, so it must not be called before the view exists.
     */
    private ListView itemsListView;
    private TextView noItemTextView;
    /**
     * Null when no sound player is held; playSound replaces it and onPause releases it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Static, so every instance shares this list and it outlives the fragment.
     */
    public static List<PendenciesMessage.Pendency> pendencies = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pendency_list_activity, container, false);

        noItemTextView = view.findViewById(R.id.noItemTextView);
        itemsListView  = view.findViewById(R.id.itemsListView);

        // The empty-state text doubles as a manual refresh button, useful since it is only visible
        // when the list is empty.
        noItemTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePendenciesList();
                Toast.makeText(getContext(), "Lista atualizada.", Toast.LENGTH_SHORT).show();
            }
        });
        itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taken from the adapter, so the item is the one shown even after clearPendencies
                // swaps the shared list.
                final PendenciesMessage.Pendency pendency = (PendenciesMessage.Pendency) parent.getItemAtPosition(position);
                // The dialog cannot be dismissed by back or outside taps, so the driver must
                // answer; only the positive button sends the selection, while the null negative
                // listener just closes the dialog.
                new TaxifoneAlertDialogBuilder(getContext())
                        .setTitle(R.string.attention)
                        .setMessage("Confirma a seleção da corrida?\n\n" + pendency.getDescription())
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectPendency(pendency);
                            }
                        })
                        .setNegativeButton(R.string.no, null).show();
            }
        });

        // Fills the list right after the views are bound, so the first screen does not depend on
        // an UpdateListEvent arriving.
        updatePendenciesList();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop; registering the same subscriber
        // twice makes EventBus throw, so both calls must stay in matching lifecycle callbacks.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            // Nulling after release keeps playSound and a later onPause from releasing the same
            // player again.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * MAIN delivery is required because updatePendenciesList touches views, which must happen on
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateListEvent event) {
        updatePendenciesList();
    }

    private void selectPendency(final PendenciesMessage.Pendency pendency) {
        // The network post runs in doInBackgroundOverride and its result reaches
        // onCompleteOverride; the task uses the activity it was built with, and the executor gets
        // the total HTTP timeout from Preferences.
        TaskExecutor.getInstance().queue(new ProgressDialogTask<RemoteServiceResponse>(getActivity(), "Carregando...") {
            @Override
            public RemoteServiceResponse doInBackgroundOverride() {
                return RemoteService.postMessage(new MessageBuilder(activity).createSelectPendencyMessage(pendency.getQru()), activity);
            }

            @Override
            public void onCompleteOverride(RemoteServiceResponse result) {
                // On failure the server's error text is shown as is, so an empty or null message
                // gives an empty toast.
                if (result.isSuccess()) {
                    Toast.makeText(activity, "Corrida selecionada com sucesso!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, result.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, Preferences.getInstance().getHttpTotalTimeout());
    }

    public void updatePendenciesList() {
        // Replaces the shared list reference instead of copying into it, then sets a new adapter;
        // for an empty list the placeholder shows and the rows stay empty.
        pendencies = OnPendenciesMessageAction.getPendencies();
        noItemTextView.setVisibility(pendencies.isEmpty() ? View.VISIBLE : View.GONE);
        itemsListView.setAdapter(new PendencyAdapter(pendencies, getContext()));
    }

    private void playSound(int soundId) {
        // Releasing the previous player first keeps at most one player alive when sounds are
        // played back to back.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(getContext(), soundId);
        mediaPlayer.start();
    }

    public static void clearPendencies() {
        // Assigns a new list instead of clearing, so an adapter built on the old list keeps
        // showing its rows until the next updatePendenciesList.
        pendencies = new ArrayList<>();
    }

    /**
     * Empty marker event; posting an instance on the default EventBus makes each started fragment
     * of this class reload its list.
     */
    public static class UpdateListEvent {
    }

}
