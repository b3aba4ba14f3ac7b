// Stand-in for Android's binding of the app's own services (Robolectric hands back no binder): DeviceHost binds them.
package br.com.raldazo.taxifonedriver;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/** bindService on the app's own services goes to the running DeviceHost (the device's part, not the app's); set in robolectric.properties. */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ServiceBindingOnDevice extends ShadowContextImpl {

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        if (DeviceHost.current == null || intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return super.bindService(intent, connection, flags);
        }
        return DeviceHost.current.bind(intent, connection);
    }
}
