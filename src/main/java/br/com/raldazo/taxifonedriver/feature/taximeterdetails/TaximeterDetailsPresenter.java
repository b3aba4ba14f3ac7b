/*
 * Turns stored taximeter data and the current job into display text for the details view. start
 * picks the saved snapshot, otherwise the live job data, otherwise an empty TaximeterJobData; it
 * then loads the current job by its code and calls show. The activity also calls show on each
 * meter update. show reads job, which only start assigns. It formats cost, time and distances,
 * shows discount and gross cost only when the job has a discount, then renders the discounted
 * total, in red when it is below the job's minimum.
 */
package br.com.raldazo.taxifonedriver.feature.taximeterdetails;

import android.content.Context;
import android.graphics.Color;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.service.AppThemeService;
import br.com.raldazo.taxifonedriver.service.JobService;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterConfig;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterJobData;
import br.com.raldazo.taxifonedriver.util.DateUtil;

import com.google.common.base.Preconditions;

import java.util.Date;
import java.util.Locale;

public class TaximeterDetailsPresenter implements TaximeterDetailsContract.Presenter {
    private final TaximeterDetailsContract.View view;
    private Job job;

    public TaximeterDetailsPresenter(TaximeterDetailsContract.View view) {
        // Registering with the view here is what lets the fragment call start from its onStart.
        this.view = Preconditions.checkNotNull(view, "view cannot be null!");
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        Preferences preferences = Preferences.getInstance();
        // A stored snapshot takes precedence over the running meter data.
        TaximeterJobData taximeterJobData = preferences.getTaximeterSnapshot();
        if(taximeterJobData == null) {
            taximeterJobData = preferences.getTaximeterJobData();
        }
        if(taximeterJobData == null) {
            taximeterJobData = new TaximeterJobData();
        }
        // With no current job stored, or none for its code, an empty job (no discount, no minimum
        // price) lets show() render the meter's own total.
        job = Job.findByQru(Preferences.getInstance().getCurrentJobQru());
        if(job == null) {
            job = new Job();
        }

        show(preferences.getTaximeterConfig(), taximeterJobData);
    }

    @Override
    public void show(TaximeterConfig config, TaximeterJobData taximeterJobData) {
        // Any stored snapshot replaces the passed data, so while a snapshot exists, live updates
        // from the service leave the figures unchanged.
        TaximeterJobData taximeterSnapshot = Preferences.getInstance().getTaximeterSnapshot();
        if(taximeterSnapshot != null) {
            taximeterJobData = taximeterSnapshot;
        }
        view.costOnStartSetText(String.format("R$ %.2f", config.getCostOnStart()));
        view.totalStoppedTimeSetText(DateUtil.formatDuration(new Date(taximeterJobData.getTotalStoppedTime())));
        view.totalDistanceFlag1SetText(String.format("%.2f KM", taximeterJobData.getTotalDistanceFlag1Rounded()));
        view.totalDistanceFlag2SetText(String.format("%.2f KM", taximeterJobData.getTotalDistanceFlag2Rounded()));

        boolean hasDiscount = job.hasDiscount();
        // When both a percent and a value are nonzero, the percent is shown. If hasDiscount is
        // true but both are null or zero, the discount row is not touched.
        boolean hasDiscountPercent = job.getDiscountPercent() != null && job.getDiscountPercent() != 0;
        boolean hasDiscountValue = job.getDiscountValue() != null && job.getDiscountValue() != 0;
        if(hasDiscount) {
            if(hasDiscountPercent) {
                view.discountShow(String.format("%.2f%%", job.getDiscountPercent()), true);
            }
            else if(hasDiscountValue) {
                view.discountShow(String.format("R$ %.2f", job.getDiscountValue()), true);
            }
            // Gross cost is the meter's rounded total before the discount.
            view.grossCostShow(String.format("R$ %.2f", taximeterJobData.getTotalCostRounded()), true);
        }
        else {
            view.discountShow(null, false);
            view.grossCostShow(null, false);
        }
        // The discount is applied to the unrounded meter total, not to the rounded gross figure
        // shown above.
        double priceWithDiscount = JobService.calculatePriceWithDiscount(job, taximeterJobData.getTotalCost());
        Context context = TaxifoneDriverApplication.getContext();
        int color;
        if(AppThemeService.isAppThemeLight(context)) {
            color = R.color.colorPrimary;
        }
        else {
            color = R.color.colorWarningLight;
        }
        // Resolves the resource id into the color int that totalCostShow expects.
        color = context.getResources().getColor(color);
        // showMinPrice is true, so a total below the minimum displays the minimum price instead.
        setTotalPriceTextAndColor(priceWithDiscount, JobService.getMinPrice(job, priceWithDiscount), true, color);
    }

    /**
     * Only this total uses the pt-BR locale, which gives a comma decimal separator; the other
     * amounts use the default locale. Example: a discounted 18.5 with minimum 25.0 shows red "R$
     * 25,00", while 30.0 with minimum 25.0 shows "R$ 30,00" in the themed color.
     */
    private void setTotalPriceTextAndColor(double totalPriceWithDiscount, Double minPrice, boolean showMinPrice, Integer color) {
        int priceColor;
        String priceText;
        if(minPrice != null && totalPriceWithDiscount < minPrice) {
            priceColor = Color.parseColor("#FF0000");
            if(showMinPrice) {
                priceText = String.format(new Locale("pt","BR"), "R$ %.2f", minPrice);
            }
            else {
                priceText = String.format(new Locale("pt","BR"), "R$ %.2f", totalPriceWithDiscount);
            }
        }
        else {
            // A null color falls back to black, and a null minPrice always takes this branch.
            priceColor = color == null ? Color.parseColor("#000000") : color;
            priceText = String.format(new Locale("pt","BR"), "R$ %.2f", totalPriceWithDiscount);
        }
        view.totalCostShow(priceText, priceColor);
    }
}
