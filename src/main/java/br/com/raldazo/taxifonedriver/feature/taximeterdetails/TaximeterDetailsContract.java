package br.com.raldazo.taxifonedriver.feature.taximeterdetails;

import br.com.raldazo.taxifonedriver.taximeter.TaximeterConfig;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterJobData;

/**
 * Contract between the taximeter details view and its presenter.
 */
public interface TaximeterDetailsContract {

    interface View {

        void setPresenter(Presenter presenter);

        void showMessage(String message);

        void costOnStartSetText(String text);

        void totalStoppedTimeSetText(String text);

        void totalDistanceFlag1SetText(String text);

        void totalDistanceFlag2SetText(String text);

        /**
         * A null text keeps the current text; a null show keeps the current visibility.
         */
        void grossCostShow(String text, Boolean show);

        void discountShow(String text, Boolean show);

        /**
         * color is a resolved color value, not a resource id.
         */
        void totalCostShow(String text, int color);
    }

    interface Presenter {

        void start();

        void show(TaximeterConfig config, TaximeterJobData taximeterJobData);
    }
}
