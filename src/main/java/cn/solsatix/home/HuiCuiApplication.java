/*
 * Starts the shared location manager with the application context as soon as the process is
 * created.
 */
package cn.solsatix.home;

import android.app.Application;

import com.baidu.location.LocationClient;

public class HuiCuiApplication extends Application {
	private LocationClient mLocationClient;
	@Override
	public void onCreate() {
		super.onCreate();
		LocationManager.getInstance().initStart(getApplicationContext());
	}
}
