/*
 * Keeps one shared location client. initStart builds and starts it, its listener stores each
 * non-null fix, and getLastLocation hands out the most recent one, so readers get null until the
 * first fix arrives.
 */
package cn.solsatix.home;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Starts the location client once and keeps the latest location that it reports.
 */
public class LocationManager {
    private static LocationManager sInstance;
    private LocationClient mLocationClient;
    private BDLocation mLastLocation;

    public static synchronized LocationManager getInstance() {
        if (sInstance == null) {
            sInstance = new LocationManager();
        }
        return sInstance;
    }

    public void initStart(Context context) {
        // The application context keeps the long-lived singleton from holding on to whichever
        // Activity called in.
        mLocationClient = new LocationClient(context.getApplicationContext());
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null report is ignored, so the previous fix stays available.
                if (location != null) {
                    mLastLocation = location;
                }
            }
        });
        mLocationClient.start();
    }

    public BDLocation getLastLocation() {
        return mLastLocation;
    }
}
