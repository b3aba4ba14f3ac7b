package br.com.raldazo.taxifonedriver;

import br.com.raldazo.taxifonedriver.service.Preferences;

import java.lang.reflect.Field;

/**
 * The app under Robolectric, which makes a new Application for each test in one process: the
 * Preferences singleton of the previous test's process is dropped, as a new process would.
 */
public class TestTaxifoneDriverApplication extends TaxifoneDriverApplication {

    @Override
    public void onCreate() {
        try {
            Field instance = Preferences.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
