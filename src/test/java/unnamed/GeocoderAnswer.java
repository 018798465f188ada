/*
 * Robolectric shadow of Geocoder. isPresent reports that a geocoder exists, and the listener form
 * of getFromLocationName answers at once from the static places list, ignoring the name and the
 * bounds.
 */
package unnamed;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/** Sets what Android's Geocoder answers for a place name; null makes the lookup fail. */
@Implements(Geocoder.class)
public class GeocoderAnswer {
    static List<Address> places;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected void getFromLocationName(String name, int max, double lowerLeftLat, double lowerLeftLon,
                                       double upperRightLat, double upperRightLon, Geocoder.GeocodeListener listener) {
        if (places == null) listener.onError("geocoder unavailable");
        else listener.onGeocode(places);
    }
}
