/*
 * Map tab that, once the Google map is ready, places a marker at the present location saved in
 * RideSession and zooms to it.
 */
package com.ixnolia.syflextechno.hanscabdriver.fragment;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixnolia.syflextechno.hanscabdriver.R;
import com.ixnolia.syflextechno.hanscabdriver.extras.RideSession;

/**
 * The dashboard's map tab: the driver's stored present location.
 */
public class MapFregment extends SupportMapFragment implements OnMapReadyCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map loads asynchronously; onMapReady below runs once it is ready, and only then can
        // markers be added.
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        RideSession session = new RideSession(getActivity());
        try {
            // The location is read only here, so later changes in RideSession do not move the
            // marker.
            LatLng here = new LatLng(Double.parseDouble(session.getPresentLati()), Double.parseDouble(session.getPresentLongi()));
            googleMap.addMarker(new MarkerOptions().position(here).icon(BitmapDescriptorFactory.fromResource(R.drawable.mark)));
            // Zoom level 15 is a street-level view around the point.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(here, 15));
        } catch (NumberFormatException e) {
            // No location stored yet.
            Log.d("MapFregment", String.valueOf(e));
        }
    }
}
