package br.com.raldazo.taxifonedriver;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Google Maps of the device's Play services without a renderer (the device's part, not the app's): the map takes the app's calls and draws nothing; set in robolectric.properties. */
@Implements(SupportMapFragment.class)
public class MapsOnDevice {

    /** The CircleOptions and MarkerOptions added to the maps, in order. */
    public static final List<Object> drawn = new ArrayList<>();

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        // Play services set up the factories of camera updates and marker icons when they create a map
        CameraUpdateFactory.zza(delegate(ICameraUpdateFactoryDelegate.class));
        BitmapDescriptorFactory.zza(delegate(zze.class));
        GoogleMap map = new GoogleMap(delegate(IGoogleMapDelegate.class));
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /**
     * A delegate that answers as a map with nothing to draw: circles, markers, settings and camera updates are
     * delegates too, the map is loaded and its camera idle as soon as the app listens.
     */
    private static <T> T delegate(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("addCircle") || method.getName().equals("addMarker")) {
                drawn.add(args[0]);
            } else if ((method.getName().equals("setOnMapLoadedCallback") || method.getName().equals("setOnCameraIdleListener")) && args[0] != null) {
                Method listener = method.getParameterTypes()[0].getDeclaredMethods()[0];
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        listener.invoke(args[0]);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                });
            }
            Class<?> returned = method.getReturnType();
            if (returned.isInterface()) {
                return delegate(returned);
            }
            return returned.isPrimitive() && returned != void.class ? Array.get(Array.newInstance(returned, 1), 0) : null;
        }));
    }
}
