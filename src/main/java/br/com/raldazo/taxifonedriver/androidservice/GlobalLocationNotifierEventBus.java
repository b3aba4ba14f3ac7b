package br.com.raldazo.taxifonedriver.androidservice;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts each event on the default EventBus, where TaxifoneLocationService and TaximeterService
 * subscribe.
 */
public class GlobalLocationNotifierEventBus implements GlobalLocationNotifier {

    @Override
    public void emit(GlobalLocationEvent event) {
        EventBus.getDefault().post(event);
    }
}
