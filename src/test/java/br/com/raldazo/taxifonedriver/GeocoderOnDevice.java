/*
 * Resolves a place name to addresses. It asks the server held by the running DeviceHost for the
 * places matching the name, and maps each JSON place onto a pt-BR Address with street, number,
 * district, city, state, postal code and coordinates. It stops once maxResults addresses are
 * collected.
 */
package br.com.raldazo.taxifonedriver;

import android.location.Address;
import android.location.Geocoder;

import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Stand-in for the device's Geocoder backend: names resolved from the places data that the running Places stand-in serves (the device's part, not the app's); set in robolectric.properties. */
@Implements(Geocoder.class)
public class GeocoderOnDevice {

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> addresses = new ArrayList<>();
        // DeviceHost.current is set by DeviceHost.start and cleared by stop, so this works only
        // while a host runs.
        for (JsonObject place : DeviceHost.current.server.places(locationName)) {
            // The size is checked before an address is added, so the list never grows past
            // maxResults; with maxResults 0 the loop breaks at once and the result is empty.
            if (addresses.size() == maxResults) {
                break;
            }
            Address address = new Address(new Locale("pt", "BR"));
            // Each place must carry every key read below, because Gson's get returns null for a
            // missing member and the following getAs call would then throw.
            address.setThoroughfare(place.get("street").getAsString());
            address.setSubThoroughfare(place.get("number").getAsString());
            address.setSubLocality(place.get("district").getAsString());
            address.setSubAdminArea(place.get("city").getAsString());
            address.setAdminArea(place.get("state").getAsString());
            address.setPostalCode(place.get("postalCode").getAsString());
            address.setLatitude(place.get("lat").getAsDouble());
            address.setLongitude(place.get("lng").getAsDouble());
            addresses.add(address);
        }
        return addresses;
    }
}
