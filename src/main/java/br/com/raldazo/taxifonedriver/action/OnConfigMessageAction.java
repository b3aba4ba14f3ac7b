/*
 * Copies a ConfigMessage into Preferences, one field at a time. Most fields are written only when
 * the body carries them, so a partial message updates just what it names; the driver score and the
 * taximeter tariff are written every time. The writes go through Preferences' own setters or its
 * typed put methods, in the order listed, and nothing here reads the stored values back. Last, it
 * posts UpdateDiscountEvent so the home screen picks up the discount values.
 */
package br.com.raldazo.taxifonedriver.action;

import android.content.Context;

import br.com.raldazo.taxifonedriver.fragment.HomeGoogleMapFragment;
import br.com.raldazo.taxifonedriver.message.ConfigMessage;
import br.com.raldazo.taxifonedriver.message.ConfigMessage.ConfigMessageBody;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterConfig;

import org.greenrobot.eventbus.EventBus;

/**
 * Stores the driver's configuration sent by the server after login. A value the server leaves
 * out keeps the stored one; the taximeter settings are replaced as a whole.
 */
public class OnConfigMessageAction implements MessageAction {

    @Override
    public void execute(final Message message, final Context context) {
        // The factory gives this action only to ConfigMessage instances. Any other Message would
        // fail this cast with a ClassCastException.
        final ConfigMessageBody body = ((ConfigMessage) message).getBody();
        final Preferences preferences = Preferences.getInstance(context);

        if (body.getDriverCode() != null) {
            // Stored as a long; the null check also keeps the unboxing from failing.
            preferences.putLong(Preferences.PREF_DRIVER_CODE, body.getDriverCode());
        }
        if (body.getDriverName() != null) {
            preferences.putString(Preferences.PREF_DRIVER_NAME, body.getDriverName());
        }
        if (body.getCarPlate() != null) {
            preferences.putString(Preferences.PREF_CAR_PLATE, body.getCarPlate());
        }
        if (body.getCarModel() != null) {
            preferences.putString(Preferences.PREF_CAR_MODEL, body.getCarModel());
        }
        // Written on every message, without the presence check the fields around it get.
        preferences.putFloat(Preferences.PREF_DRIVER_SCORE, body.getDriverScore());
        if (body.getProfileItems() != null) {
            preferences.setProfileItems(body.getProfileItems());
        }

        // Server routing settings, left as stored when the message omits them.
        if (body.getRotateServers() != null) {
            preferences.setRotateServers(body.getRotateServers());
        }
        if (body.getServiceExecutor() != null) {
            preferences.setServiceExecutor(body.getServiceExecutor());
        }

        // Each list is stored as a whole object under its key, replacing the list kept before.
        if (body.getGeneralMessageToBaseList() != null) {
            preferences.putObject(Preferences.PREF_GENERAL_MESSAGE_TO_BASE_LIST, body.getGeneralMessageToBaseList());
        }
        if (body.getJobMessageToBaseList() != null) {
            preferences.putObject(Preferences.PREF_JOB_MESSAGE_TO_BASE_LIST, body.getJobMessageToBaseList());
        }
        if (body.getJobTimeout() != null) {
            // Goes in as seconds, the unit the setter names.
            preferences.setJobTimeoutSecs(body.getJobTimeout());
        }
        if (body.getShowNotePA() != null) {
            preferences.setShowNotesPa(body.getShowNotePA());
        }
        if (body.getReportList() != null) {
            preferences.setReportList(body.getReportList());
        }
        if (body.getGenerateJobTypeList() != null) {
            preferences.setGenerateJobTypeList(body.getGenerateJobTypeList());
        }
        if (body.getShowDestinationAfterPrev() != null) {
            preferences.putBoolean(Preferences.PREF_SHOW_DESTINATION_AFTER_PREV, body.getShowDestinationAfterPrev());
        }
        if (body.getVoucherLabel() != null) {
            preferences.setVoucherLabel(body.getVoucherLabel());
        }
        if (body.getShowPendenciesWhenEmpty() != null) {
            preferences.setShowPendenciesWhenEmpty(body.getShowPendenciesWhenEmpty());
        }
        if (body.getShowSavePassOnJorneyStart() != null) {
            preferences.setShowSavePassOnJourneyStart(body.getShowSavePassOnJorneyStart());
        }
        if (body.getShowChangeCarOnJorneyStart() != null) {
            preferences.setShowChangeCarOnJourneyStart(body.getShowChangeCarOnJorneyStart());
        }
        if (body.getPlayPendencyBeep() != null) {
            preferences.setPlayPendencyBeep(body.getPlayPendencyBeep());
        }
        if (body.getShowPaTab() != null) {
            preferences.setShowPaTab(body.getShowPaTab());
        }

        // Menu visibility flags. Any flag the server leaves out keeps the visibility stored
        // earlier.
        if (body.getShowMenuCheckout() != null) {
            preferences.setShowMenuCheckout(body.getShowMenuCheckout());
        }
        if (body.getShowMenuMechanics() != null) {
            preferences.setShowMenuMechanics(body.getShowMenuMechanics());
        }
        if (body.getShowMenuMyAccount() != null) {
            preferences.setShowMenuMyAccount(body.getShowMenuMyAccount());
        }
        if (body.getShowMenuCreditCard() != null) {
            preferences.setShowMenuCreditCard(body.getShowMenuCreditCard());
        }
        if (body.getShowMenuTrackCar() != null) {
            preferences.setShowMenuTrackCar(body.getShowMenuTrackCar());
        }
        if (body.getMenuLink() != null) {
            preferences.setMenuLink(body.getMenuLink());
        }
        if (body.getMapKey() != null) {
            preferences.setMapKey(body.getMapKey());
        }
        if (body.getCreditCardNetworks() != null) {
            preferences.setCreditCardNetworks(body.getCreditCardNetworks());
        }

        // A flag or credential left out keeps its stored value, so the server can send these once
        // and omit them later.
        if (body.getEnableRecebaaki() != null) {
            preferences.putBoolean(Preferences.PREF_ENABLE_RECEBAAKI, body.getEnableRecebaaki());
        }
        if (body.getRecebaakiPublishableKey() != null) {
            preferences.putString(Preferences.PREF_RECEBAAKI_PUBLISHABLE_KEY, body.getRecebaakiPublishableKey());
        }
        if (body.getRecebaakiSellerId() != null) {
            preferences.putString(Preferences.PREF_RECEBAAKI_SELLER_ID, body.getRecebaakiSellerId());
        }
        if (body.getRecebaakiMarketplaceId() != null) {
            preferences.putString(Preferences.PREF_RECEBAAKI_MARKETPLACE_ID, body.getRecebaakiMarketplaceId());
        }

        // Car queue settings, each kept as stored when absent.
        if (body.getShowCarQueue() != null) {
            preferences.setShowCarQueue(body.getShowCarQueue());
        }
        if (body.getCarQueueUpdateInterval() != null) {
            preferences.setCarQueueUpdateInterval(body.getCarQueueUpdateInterval());
        }
        if (body.getCarQueueAdmin() != null) {
            preferences.setCarQueueAdmin(body.getCarQueueAdmin());
        }

        // Built new from the nine tariff values as the body holds them, absent ones included, then
        // stored as one object.
        TaximeterConfig taximeterConfig = new TaximeterConfig();
        taximeterConfig.setCostPerKmFlag1(body.getCostPerKmFlag1());
        taximeterConfig.setCostPerKmFlag2(body.getCostPerKmFlag2());
        taximeterConfig.setCostSlowSpeed(body.getCostSlowSpeed());
        taximeterConfig.setCostOnStart(body.getCostOnStart());
        taximeterConfig.setSlowSpeedKm(body.getSlowSpeedKm());
        taximeterConfig.setFlag1StartTime(body.getFlag1StartTime());
        taximeterConfig.setFlag1EndTime(body.getFlag1EndTime());
        taximeterConfig.setFlag1StartTimeSat(body.getFlag1StartTimeSat());
        taximeterConfig.setFlag1EndTimeSat(body.getFlag1EndTimeSat());
        preferences.setTaximeterConfig(taximeterConfig);

        // The home screen redraws its discount button from these values.
        if (body.getDiscountType() != null) {
            preferences.setDiscountType(body.getDiscountType());
        }
        if (body.getDiscountValue() != null) {
            preferences.setDiscountValue(body.getDiscountValue());
        }
        if (body.getDiscountList() != null) {
            preferences.setDiscountList(body.getDiscountList());
        }
        // Posted after every config message, whether or not it carried any discount value.
        EventBus.getDefault().post(new HomeGoogleMapFragment.UpdateDiscountEvent());
    }

}
