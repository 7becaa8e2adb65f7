/*
 * Stand-in for the AMap location SDK's APSService (com.amap.api.location), which no registry
 * serves. Own code written from the app's calls: the app starts it on error code 10; here it is an
 * empty service (the location client below needs no service of its own).
 */
package com.amap.api.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class APSService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
