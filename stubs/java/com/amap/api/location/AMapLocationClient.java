/*
 * Stand-in for the AMap location SDK's client (the vendor SDK needs its key and servers). startLocation()
 * reports, on the main thread, the newest last known location of Android's enabled providers as an
 * AMapLocation with error code 0, then again every option interval. Mock locations are skipped unless
 * the option allows them. Without a location it reports error 12 (no permission) or 6 (no fix); these
 * codes are this stand-in's own. No network positioning and no addresses.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            listener.onLocationChanged(lastKnown());
            handler.postDelayed(this, option.getInterval());
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    private AMapLocation lastKnown() {
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (option.isMockEnable() || !location.isFromMockProvider())
                        && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(12, "no location permission");
        }
        return best == null ? new AMapLocation(6, "no location available") : new AMapLocation(best);
    }
}
