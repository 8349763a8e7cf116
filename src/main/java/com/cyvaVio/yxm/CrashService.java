/*
 * Each start relaunches the resConfig.mainActivity activity and then stops the service.
 * START_NOT_STICKY means a killed service is not recreated.
 */
package com.cyvaVio.yxm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// native 崩溃后重新拉起游戏
public class CrashService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent restart = new Intent();
		restart.setClassName(getPackageName(), resConfig.mainActivity);
		// An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK, otherwise
		// startActivity throws.
		restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(restart);
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
