// Stand-in for the AMap 2D map SDK's control switches.
package com.amap.api.maps2d;

public final class UiSettings {

    private boolean zoomControlsEnabled = true;

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
