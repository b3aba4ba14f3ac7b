/*
 * Logs in through DeviceHost to get its taximeter fares and checks which flag applies by weekday
 * and hour. It then drives TaximeterService with location fixes posted on the EventBus, as the
 * global location pipeline posts them. Each fix first moves the server time in Preferences, so
 * distance, cost and stopped time follow the fixes' times rather than the wall clock. A second
 * test shows TaximeterDialog refreshing its status and distance on the main looper while open.
 */
package br.com.raldazo.taxifonedriver.taximeter;

import android.app.Activity;
import android.location.Location;
import android.os.Looper;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.DeviceHost;
import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.androidservice.GlobalLocationUpdateEvent;
import br.com.raldazo.taxifonedriver.androidservice.TaximeterService;
import br.com.raldazo.taxifonedriver.dialog.TaximeterDialog;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.MathUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The taximeter with the fares the server stand-in configures, fed fused fixes as the global
 * location pipeline posts them.
 */
@RunWith(RobolectricTestRunner.class)
public class TaximeterTest {

    /**
     * Start position of every fix; fix() only moves the latitude north from here.
     */
    private static final double START_LAT = -23.55052;
    private static final double START_LNG = -46.63331;

    private DeviceHost host;
    private TimeZone timeZone;
    private ServiceController<TaximeterService> serviceController;

    @Before
    public void setUp() throws Exception {
        // Kept so tearDown can restore the default time zone, which the first test changes.
        timeZone = TimeZone.getDefault();
        host = DeviceHost.start();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
        // Null when a test fails before the service is built.
        if (serviceController != null) {
            serviceController.destroy();
        }
        host.stop();
    }

    @Test
    public void chargesFlag1AndFlag2ByDayAndHourAndTheSlowSpeedByTime() throws Exception {
        host.login(DeviceHost.COMPANY_ID, DeviceHost.REMOTE_ID);
        TaximeterConfig config = Preferences.getInstance().getTaximeterConfig();

        // The stand-in's flag 1 runs 6 to 20 on weekdays and 6 to 14 on Saturdays.
        assertEquals(2, Taximeter.getFlag(config, at(Calendar.MONDAY, 5)));
        assertEquals(1, Taximeter.getFlag(config, at(Calendar.MONDAY, 6)));
        assertEquals(1, Taximeter.getFlag(config, at(Calendar.FRIDAY, 19)));
        assertEquals(2, Taximeter.getFlag(config, at(Calendar.FRIDAY, 20)));
        assertEquals(1, Taximeter.getFlag(config, at(Calendar.SATURDAY, 13)));
        assertEquals(2, Taximeter.getFlag(config, at(Calendar.SATURDAY, 14)));
        assertEquals(2, Taximeter.getFlag(config, at(Calendar.SUNDAY, 12)));

        serviceController = Robolectric.buildService(TaximeterService.class).create().startCommand(0, 1);
        TaximeterService service = serviceController.get();

        // Flag 1 at every hour, on a day that is not Sunday where the device is.
        config.setFlag1StartTime(0);
        config.setFlag1EndTime(24);
        config.setFlag1StartTimeSat(0);
        config.setFlag1EndTimeSat(24);
        // GMT+14 and GMT-12 are 26 hours apart, so their local dates always differ. If it is
        // Sunday at +14, it is Saturday or Friday at -12, and flag 1 then covers the whole day.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
        if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
        }
        service.startJob("5001", config);
        // Every fix of both jobs is timed from this instant, which is handed to the service as
        // server time.
        long time = System.currentTimeMillis();
        fix(time, 0, 0f);
        // 0.009 degrees of latitude is about 1.0 km (0.009 × 111.2 km), covered in one minute
        // while reporting 15 m/s.
        fix(time + 60000, 0.009, 15f);
        Taximeter taximeter = service.getTaximeter();
        double km = taximeter.getCurrentDistance();
        assertEquals(1.0, km, 0.01);
        assertEquals(1, taximeter.getCurrentFlag());
        // Flag 1 is 4.50 plus 2.75 per km rounded to cents; for 1.0 km that is 4.50 + 2.75 = 7.25.
        double flag1Cost = 4.50 + MathUtil.round(km * 2.75, 2);
        assertEquals(flag1Cost, taximeter.getCurrentCost(), 1e-9);

        // Two minutes below slowSpeedKm are charged by time at 33.00 an hour.
        fix(time + 180000, 0.009, 0f);
        // Two minutes at the hourly rate is 33 × 2 / 60 = 1.10, and the stopped time is the 120000
        // ms between the fixes at +60000 and +180000.
        assertEquals(flag1Cost + 1.10, taximeter.getCurrentCost(), 1e-9);
        assertEquals(120000, Preferences.getInstance().getTaximeterJobData().getTotalStoppedTime());

        // The running totals go through Java serialization, as an intent extra or saved state takes them.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(Preferences.getInstance().getTaximeterJobData());
        TaximeterJobData copy = (TaximeterJobData) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The copy read back must carry the same total cost as the live taximeter.
        assertEquals(taximeter.getCurrentCost(), copy.getTotalCost(), 1e-9);

        // Flag 2 at every hour.
        config.setFlag1EndTime(0);
        config.setFlag1EndTimeSat(0);
        // Starting a new job replaces the taximeter, so it is fetched from the service again
        // below; the fixes repeat the same times and positions.
        service.startJob("5002", config);
        fix(time, 0, 0f);
        fix(time + 60000, 0.009, 15f);
        taximeter = service.getTaximeter();
        assertEquals(2, taximeter.getCurrentFlag());
        // Flag 2 charges 3.30 per km on top of the same 4.50 start, compared here without rounding
        // the distance part.
        assertEquals(4.50 + taximeter.getCurrentDistance() * 3.30, taximeter.getCurrentCost(), 1e-9);
    }

    @Test
    public void dialogRefreshesTheStatusWithTheFlagUntilOk() {
        host.login(DeviceHost.COMPANY_ID, DeviceHost.REMOTE_ID);
        serviceController = Robolectric.buildService(TaximeterService.class).create().startCommand(0, 1);
        TaximeterService service = serviceController.get();
        service.startJob("5001", Preferences.getInstance().getTaximeterConfig());
        long time = System.currentTimeMillis();
        fix(time, 0, 0f);
        // The dialog is built on a started activity and reads the running job through the service.
        TaximeterDialog dialog = new TaximeterDialog(Robolectric.buildActivity(Activity.class).setup().get(), "5001", service);
        dialog.show();

        // Advancing the main looper five seconds lets the dialog's scheduled refresh run.
        idle(5);
        assertEquals("Em progresso Bandeira " + service.getTaximeter().getCurrentFlag(), text(dialog, R.id.mCurrentStatus));
        // Only the start fix has arrived, so the distance is zero, shown as ".00" with no leading
        // digit.
        assertEquals(".00", text(dialog, R.id.mCurrentDistance));

        // After OK the closed dialog is left alone.
        dialog.findViewById(R.id.buttonOK).performClick();
        fix(time + 60000, 0.009, 15f);
        idle(5);
        // The 1 km fix after OK leaves the text at ".00", so the dialog stopped refreshing once
        // closed.
        assertEquals(".00", text(dialog, R.id.mCurrentDistance));
    }

    /**
     * Runs the main-looper tasks that fall due within the given number of seconds of looper time.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(TaximeterDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A fused fix north of the start at that server time. */
    private static void fix(long serverTime, double latitudeOffset, float speedMetresPerSecond) {
        // The Preferences server time and the fix time are both set to serverTime, so the
        // taximeter sees them agree; the same location is passed as both locations of the event.
        Preferences.getInstance().setServerTime(serverTime);
        Location location = new Location("fused");
        location.setLatitude(START_LAT + latitudeOffset);
        location.setLongitude(START_LNG);
        location.setSpeed(speedMetresPerSecond);
        location.setTime(serverTime);
        EventBus.getDefault().post(new GlobalLocationUpdateEvent(location, location, "fused"));
    }

    /**
     * Calendar.set on DAY_OF_WEEK stays within the current week, so this is that weekday of this
     * week at hour:30 in the default time zone.
     */
    private static Date at(int dayOfWeek, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 30);
        return calendar.getTime();
    }
}
