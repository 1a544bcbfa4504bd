// Stand-in for the AMap location SDK's fix: an Android Location with the street address.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private String address = "";

    public AMapLocation(Location location) {
        super(location);
    }

    /** The address of the fix, "" when none is known. */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
