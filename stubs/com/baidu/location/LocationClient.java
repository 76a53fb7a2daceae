// Stand-in for the Baidu location SDK (a device service, not served by any registry here): on
// start it hands on Android's last known location, if there is one.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context mContext;
    private final List<BDLocationListener> mListeners = new ArrayList<>();

    public LocationClient(Context context) {
        mContext = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    for (BDLocationListener listener : mListeners) {
                        listener.onReceiveLocation(new BDLocation(location.getLatitude(), location.getLongitude()));
                    }
                    return;
                }
            }
        } catch (SecurityException e) {
            // Without the location permission there is no location to hand on.
        }
    }
}
