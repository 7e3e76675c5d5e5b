/*
 * Computes a point a given fraction of the way along the great-circle arc between two positions.
 * The Spherical implementation converts both ends to radians and gets their central angle from the
 * haversine helper. It then weights the two ends' unit vectors with spherical-interpolation
 * coefficients and converts the blended vector back to degrees.
 */
package com.ixnolia.syflextechno.hanscabdriver.extras;

import com.google.android.gms.maps.model.LatLng;

import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

/**
 * This interface contains methode to use for spherical interpolation
 */

public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /**
     * Spherical interpolation.
     */
    class Spherical implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng from, LatLng to) {
            double fromLat = toRadians(from.latitude);
            double fromLng = toRadians(from.longitude);
            double toLat = toRadians(to.latitude);
            double toLng = toRadians(to.longitude);
            double cosFromLat = cos(fromLat);
            double cosToLat = cos(toLat);

            // Computes spherical interpolation coefficients
            double angle = computeAngleBetween(fromLat, fromLng, toLat, toLng);
            double sinAngle = sin(angle);
            // A near-zero sin(angle) means the points coincide or are almost opposite. The
            // coefficients would divide by it, so the start point is returned for any fraction.
            if (sinAngle < 1E-6) {
                return from;
            }
            // Fraction 0 gives a=1, b=0 (the start) and fraction 1 gives a=0, b=1 (the end); at
            // 0.5 both equal sin(angle/2)/sin(angle).
            double a = sin((1 - fraction) * angle) / sinAngle;
            double b = sin(fraction * angle) / sinAngle;

            // Converts from polar to vector and interpolate
            double x = a * cosFromLat * cos(fromLng) + b * cosToLat * cos(toLng);
            double y = a * cosFromLat * sin(fromLng) + b * cosToLat * sin(toLng);
            double z = a * sin(fromLat) + b * sin(toLat);

            // Converts interpolated vector back to polar
            double lat = atan2(z, sqrt(x * x + y * y));
            // atan2 keeps the longitude within -180 to 180 degrees, even when the arc crosses the
            // antimeridian.
            double lng = atan2(y, x);
            return new LatLng(toDegrees(lat), toDegrees(lng));
        }

        // Haversine formula
        private double computeAngleBetween(double fromLat, double fromLng, double toLat, double toLng) {
            double dLat = fromLat - toLat;
            double dLng = fromLng - toLng;
            return 2 * asin(sqrt(pow(sin(dLat / 2), 2) +
                    cos(fromLat) * cos(toLat) * pow(sin(dLng / 2), 2)));
        }
    }
}
