package br.com.raldazo.taxifonedriver;

import androidx.core.content.FileProvider;

import br.com.raldazo.taxifonedriver.activity.LogListActivity;
import br.com.raldazo.taxifonedriver.androidservice.TaxifoneLocationService;
import br.com.raldazo.taxifonedriver.service.Preferences;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * The app under Robolectric, which makes a new Application (with new files) for each test in one
 * process: what the previous test left in process-wide singletons — Preferences, the EventBus,
 * FileProvider's roots, the log screen's entries, the location service's last fix — is dropped, as a
 * new process would.
 */
public class TestTaxifoneDriverApplication extends TaxifoneDriverApplication {

    @Override
    public void onCreate() {
        try {
            staticField(Preferences.class, "instance").set(null, null);
            staticField(EventBus.class, "defaultInstance").set(null, null);
            ((Map<?, ?>) staticField(FileProvider.class, "sCache").get(null)).clear();
            ((List<?>) staticField(LogListActivity.class, "logs").get(null)).clear();
            staticField(TaxifoneLocationService.class, "lastLocation").set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
