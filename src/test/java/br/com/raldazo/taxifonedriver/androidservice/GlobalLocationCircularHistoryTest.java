package br.com.raldazo.taxifonedriver.androidservice;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GlobalLocationCircularHistoryTest {

    private static Location fix(double lat, double lng, long time) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(time);
        return l;
    }

    @Test
    public void acceptsWithoutHistoryThenRejectsAnImplausibleJump() {
        GlobalLocationCircularHistory history = new GlobalLocationCircularHistory(3);
        long t = 1_000_000L;
        Location jump = fix(-23.60, -46.60, t + 5 * 60 * 1000);
        assertTrue(history.isConsistentLocation(jump, 60, 50, 1));

        history.add(fix(-23.5500, -46.6300, t));
        history.add(fix(-23.5501, -46.6300, t + 60 * 1000));
        // about 6 km away within five minutes at 60: no stored point reaches it
        assertFalse(history.isConsistentLocation(jump, 60, 50, 2));
        // a few metres away a few minutes later is within reach of every stored point
        assertTrue(history.isConsistentLocation(fix(-23.5502, -46.6300, t + 3 * 60 * 1000), 60, 50, 2));
        // about 1.1 km away two minutes after the newest point: a car at 60 km/h covers 2 km
        assertTrue(history.isConsistentLocation(fix(-23.5600, -46.6300, t + 3 * 60 * 1000), 60, 50, 2));
    }
}
