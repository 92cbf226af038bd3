// Stand-in for the Baidu Location SDK's LocationClient (com.baidu.location). A device is not rebuilt: start()
// hands every registered listener one BDLocation, posted on the main Looper, built from the host's
// LocationManager last known location and, with address type "all", the host's Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static Context geocoderApp;
	private static Geocoder geocoder;

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	/**
	 * The one Geocoder every LocationClient of this application asks, so that a test can give it answers
	 * (Robolectric: shadowOf(LocationClient.getGeocoder(context)).setFromLocation(...)).
	 */
	public static Geocoder getGeocoder(Context context) {
		if (geocoderApp != context.getApplicationContext()) {
			geocoderApp = context.getApplicationContext();
			geocoder = new Geocoder(geocoderApp);
		}
		return geocoder;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = locate();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = new ArrayList<String>();
		providers.add(LocationManager.GPS_PROVIDER);
		providers.add(LocationManager.NETWORK_PROVIDER);
		providers.addAll(manager.getProviders(false));
		Location fix = null;
		for (int i = 0; fix == null && i < providers.size(); i++) {
			if (option.openGps || !LocationManager.GPS_PROVIDER.equals(providers.get(i))) {
				fix = manager.getLastKnownLocation(providers.get(i));
			}
		}
		BDLocation location = new BDLocation();
		if (fix == null) {
			return location;
		}
		location.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		location.latitude = fix.getLatitude();
		location.longitude = fix.getLongitude();
		location.radius = fix.getAccuracy();
		if ("all".equals(option.addrType)) {
			try {
				List<Address> found = getGeocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					Address a = found.get(0);
					location.city = a.getLocality();
					location.district = a.getSubLocality();
					location.street = a.getThoroughfare();
					location.streetNumber = a.getSubThoroughfare();
					location.addrStr = a.getAddressLine(0);
				}
			} catch (IOException e) {
				// no address: the fix keeps its coordinates only
			}
		}
		return location;
	}
}
