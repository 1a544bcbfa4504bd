// Stand-in for the AMap 2D map SDK's camera move factory.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public final class CameraUpdateFactory {

    /** Moves the centre to the given point, keeping the zoom. */
    public static CameraUpdate changeLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, 0f);
    }

    /** Changes the zoom level by the given amount, keeping the centre. */
    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(null, amount);
    }
}
