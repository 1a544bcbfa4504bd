// Stand-in for the AMap 2D map SDK's camera move: a new centre or a zoom step.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoomDelta;

    CameraUpdate(LatLng target, float zoomDelta) {
        this.target = target;
        this.zoomDelta = zoomDelta;
    }
}
