// Stand-in for the AMap location SDK client: reports fixes from Android's LocationManager on the main thread.
package com.amap.api.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;
    private boolean delivered;
    private Location latest;
    private int backgroundNotificationId = -1;

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            keep(location);
            // The first fix is reported at once; later ones wait for the next interval tick.
            if (!delivered) {
                deliver();
            }
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Nothing is reported until a fix exists; the AMap SDK calls onLocationChanged with an
            // error code when locating fails, which this stub never does.
            if (latest != null) {
                deliver();
            }
            if (started && !option.isOnceLocation()) {
                mainHandler.postDelayed(this, option.getInterval());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Starts listening; the last known fix, if any, is reported right away. */
    public void startLocation() {
        stopLocation();
        started = true;
        for (String provider : providers()) {
            try {
                locationManager.requestLocationUpdates(provider, option.getInterval(), 0f, fixListener, Looper.getMainLooper());
                keep(locationManager.getLastKnownLocation(provider));
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission for this provider, or the device has none: the other one may still report.
            }
        }
        mainHandler.post(tick);
    }

    public void stopLocation() {
        started = false;
        delivered = false;
        latest = null;
        mainHandler.removeCallbacks(tick);
        locationManager.removeUpdates(fixListener);
    }

    public boolean isStarted() {
        return started;
    }

    /** Keeps locating while the app is in the background, showing the given notification. */
    public void enableBackgroundLocation(int notificationId, Notification notification) {
        // This stub only posts the notification; the AMap SDK also runs a foreground service that
        // keeps locating in the background.
        backgroundNotificationId = notificationId;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
    }

    public void disableBackgroundLocation(boolean removeNotification) {
        if (removeNotification && backgroundNotificationId != -1) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(backgroundNotificationId);
        }
        backgroundNotificationId = -1;
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        if (option.getLocationMode() != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (option.getLocationMode() != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    private void keep(Location location) {
        if (location != null && (latest == null || location.getTime() >= latest.getTime())) {
            latest = location;
        }
    }

    private void deliver() {
        delivered = true;
        AMapLocation location = new AMapLocation(latest);
        if (option.isNeedAddress()) {
            location.setAddress(addressOf(latest));
        }
        if (option.isOnceLocation()) {
            stopLocation();
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    private String addressOf(Location location) {
        if (!Geocoder.isPresent()) {
            return "";
        }
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            // No geocoding service reachable: the fix goes out without an address.
        }
        return "";
    }
}
