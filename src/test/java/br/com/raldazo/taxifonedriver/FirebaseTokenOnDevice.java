package br.com.raldazo.taxifonedriver;

import com.google.firebase.iid.FirebaseInstanceId;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The FCM token that Google Play services holds on a device (the device's part, not the app's): the one DeviceHost last handed to onNewToken; set in robolectric.properties. */
@Implements(FirebaseInstanceId.class)
public class FirebaseTokenOnDevice {

    public static String token;

    @Implementation
    protected String getToken() {
        return token;
    }
}
