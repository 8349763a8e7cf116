package com.cyvaVio.yxm;

import android.os.Environment;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

// Starts the game under Robolectric with the host's part done, printing its log: mvn -q test -Dtest=Play
@RunWith(RobolectricTestRunner.class)
public class Play {
	// The host's SD card: mounted, 1 GB free.
	public static void mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
	}

	public static ActivityController<MainActivity> launch() {
		mountSdCard();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	// The host's process: System.exit(status) is answered by a SecurityException; returns the status, or -1 without exit.
	public static int exitStatus(Runnable action) {
		final int[] status = {-1};
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		try {
			action.run();
		} catch (SecurityException e) {
			// the process ended here
		} finally {
			System.setSecurityManager(null);
		}
		return status[0];
	}

	@Test
	public void play() {
		ShadowLog.stream = System.out;
		launch().pause().stop().destroy();
	}
}
