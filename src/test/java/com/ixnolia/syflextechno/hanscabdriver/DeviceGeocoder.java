/*
 * Robolectric shadow that replaces Geocoder's reverse lookup, in tests that name it in their
 * config, with one fixed address built from the coordinates.
 */
package com.ixnolia.syflextechno.hanscabdriver;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The device's geocoder: names a point by its coordinates. */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.US);
        // The coordinates are rounded to three decimals, so 20.2890 becomes "Point 20.289, ...".
        // maxResults is ignored and exactly one address comes back.
        address.setAddressLine(0, String.format(Locale.US, "Point %.3f, %.3f", latitude, longitude));
        address.setLocality("Bhubaneswar");
        address.setAdminArea("Odisha");
        address.setCountryName("India");
        address.setPostalCode("751001");
        return Collections.singletonList(address);
    }
}
