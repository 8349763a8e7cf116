/*
 * Robolectric tests of the game activity and its static helpers: launch and SDK init, when the
 * hot-update files are kept, native library loading, restart and crash relaunch, device and system
 * queries, file creation and permission answers. The hot-update files sit at fixed absolute paths,
 * so clearHotUpdate deletes them before each test to keep one test's files out of the next.
 * Play.launch mounts a simulated SD card first, which several helpers under test read from.
 */
package com.cyvaVio.yxm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.tshd.platform.DeviceUuidFactory;
import com.tshd.platform.TSPlatform;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Before
	public void clearHotUpdate() {
		for (String path : new String[] {resConfig.SO_SAVE_PATH, resConfig.CODEVERSION_PATH, resConfig.RES_CONFIG_PATH}) {
			new File(path).delete();
		}
	}

	/**
	 * Creates any missing parent folders, then creates or overwrites the file with the text's
	 * bytes in the default charset, which read decodes the same way.
	 */
	private static void write(String path, String text) throws IOException {
		new File(path).getParentFile().mkdirs();
		Files.write(Paths.get(path), text.getBytes());
	}

	private static String read(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)));
	}

	@Test
	public void startsTheGame() throws IOException {
		// Reset first so the assertions can pass only on values set by this launch.
		TSPlatform.g_sPackageName = "";
		TSPlatform.g_iResultCode = 0;
		ActivityController<MainActivity> game = Play.launch();
		assertEquals("com.cyvaVio.yxm", TSPlatform.g_sPackageName);
		// After launch the codeversion file is expected to hold ApkCode, "1".
		assertEquals(resConfig.ApkCode, read(resConfig.CODEVERSION_PATH));
		// The test expects the SDK init to report code 1 and its message through
		// TSPlatform.onResult.
		assertEquals(1, TSPlatform.g_iResultCode);
		assertEquals("init success", TSPlatform.g_sResultMsg);
		// The wake lock taken at launch must be held while the activity runs and released once it
		// pauses.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		game.pause();
		assertFalse(wakeLock.isHeld());
	}

	// Writes the downloaded .so and res config, the saved code version (null: none) and the sdcard's AddRes, runs deleteSo;
	// true when the downloads were kept.
	private static boolean keepsDownloads(String savedCode, boolean addRes) throws IOException {
		clearDownloads(savedCode, addRes);
		MainActivity.deleteSo();
		// The .so and the res config are expected to be kept or removed together, which lets the
		// .so alone stand for both in the return value.
		assertEquals(new File(resConfig.SO_SAVE_PATH).exists(), new File(resConfig.RES_CONFIG_PATH).exists());
		return new File(resConfig.SO_SAVE_PATH).exists();
	}

	/**
	 * Writes placeholder .so and res config files, writes a codeversion only for a non-null
	 * savedCode, and creates the AddRes folder only when addRes is true.
	 */
	private static void clearDownloads(String savedCode, boolean addRes) throws IOException {
		write(resConfig.SO_SAVE_PATH, "so");
		write(resConfig.RES_CONFIG_PATH, "res");
		// Deleted first so that a null savedCode means no file, not one left from an earlier call.
		new File(resConfig.CODEVERSION_PATH).delete();
		if (savedCode != null) {
			write(resConfig.CODEVERSION_PATH, savedCode);
		}
		File addResDir = new File(MainActivity.getSDpath() + resConfig.AddRes_PATH);
		// File.delete removes only an empty folder; nothing in these tests puts files in it.
		addResDir.delete();
		if (addRes) {
			addResDir.mkdirs();
		}
	}

	/**
	 * Expected cases: no saved code, "0" or "" each discard the downloads and rewrite codeversion
	 * as ApkCode. ApkCode without the AddRes folder still discards them; only ApkCode with AddRes
	 * keeps them.
	 */
	@Test
	public void hotUpdateBookkeeping() throws IOException {
		// The AddRes folder lives under getSDpath, so the card must be mounted.
		Play.mountSdCard();
		assertFalse(keepsDownloads(null, true));
		assertEquals(resConfig.ApkCode, read(resConfig.CODEVERSION_PATH));
		assertFalse(keepsDownloads("0", true));
		assertEquals(resConfig.ApkCode, read(resConfig.CODEVERSION_PATH));
		assertFalse(keepsDownloads("", true));
		assertEquals(resConfig.ApkCode, read(resConfig.CODEVERSION_PATH));
		assertFalse(keepsDownloads(resConfig.ApkCode, false));
		assertTrue(keepsDownloads(resConfig.ApkCode, true));
	}

	@Test
	public void loadsTheDownloadedSoElseTheBuiltIn() throws IOException {
		Play.mountSdCard();
		Context context = RuntimeEnvironment.getApplication();
		clearDownloads(resConfig.ApkCode, true);
		// Text in place of a library should fail to load, after which both the .so and codeversion
		// must be gone.
		write(resConfig.SO_SAVE_PATH, "not a library");
		MainActivity.LoadNativeLib(context);
		assertFalse(new File(resConfig.SO_SAVE_PATH).exists());
		assertFalse(new File(resConfig.CODEVERSION_PATH).exists());

		clearDownloads(resConfig.ApkCode, true);
		// Needs a real libgame.so on the test JVM's java.library.path; with it in place, both
		// files are expected to stay.
		Files.copy(Paths.get(System.getProperty("java.library.path"), "libgame.so"), Paths.get(resConfig.SO_SAVE_PATH),
				StandardCopyOption.REPLACE_EXISTING);
		MainActivity.LoadNativeLib(context);
		assertTrue(new File(resConfig.SO_SAVE_PATH).exists());
		assertTrue(new File(resConfig.CODEVERSION_PATH).exists());
	}

	@Test
	public void restartAppliesTheDownloadedSo() throws IOException {
		MainActivity game = Play.launch().get();
		// The downloaded library goes to the SD card download path, and restart is expected to
		// copy it into SO_SAVE_PATH.
		write(MainActivity.getSDpath() + resConfig.SO_DOWN_PATH, "new so");
		MainActivity.restart();
		assertEquals("new so", read(resConfig.SO_SAVE_PATH));
		AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		// Unwraps the scheduled alarm's PendingIntent to the Intent it was made from, which must
		// target the main activity.
		Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(resConfig.mainActivity, relaunch.getComponent().getClassName());
		assertTrue(game.isFinishing());
	}

	@Test
	public void nativeCrashRelaunchesTheGame() throws InterruptedException {
		Play.launch();
		Application app = RuntimeEnvironment.getApplication();
		// The crash callback is expected to start CrashService. Robolectric records started
		// services rather than running them, so the test then runs the service itself with the
		// captured intent.
		MainActivity.onNativeCrashed(1, 1);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(CrashService.class.getName(), service.getComponent().getClassName());

		// Creates the service and delivers one start command with flags 0 and start id 1.
		ServiceController<CrashService> crash = Robolectric.buildService(CrashService.class, service).create().startCommand(0, 1);
		Intent relaunch = shadowOf(app).getNextStartedActivity();
		assertEquals(resConfig.mainActivity, relaunch.getComponent().getClassName());
		assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(shadowOf(crash.get()).isStoppedBySelf());
	}

	@Test
	public void givesDeviceAndSystemInfo() {
		MainActivity game = Play.launch().get();
		String uuid = new DeviceUuidFactory(game).getDeviceUuid().toString();
		// With no telephony device id, getIMEI is expected to give the DeviceUuidFactory UUID, and
		// the same value on a second call.
		assertEquals(uuid, MainActivity.getIMEI());
		assertEquals(uuid, MainActivity.getIMEI());
		// Once the simulated telephony has a device id, getIMEI returns it instead of the UUID.
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		assertEquals("860000000000001", MainActivity.getIMEI());

		assertEquals("FINGERPRINT," + Build.FINGERPRINT, MainActivity.getDeviceInfo());
		assertTrue(MainActivity.isNetworkAvailable());
		// Clearing the active network turns isNetworkAvailable false.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(MainActivity.isNetworkAvailable());
		assertEquals(Environment.getExternalStorageDirectory().toString(), MainActivity.getSDpath());
		// Play.mountSdCard registers 262144 blocks; at Robolectric's 4096-byte block size that is
		// 1 GB, which is 1048576 in KB.
		assertEquals(1048576, MainActivity.getSDcardSize());
		assertEquals(game.getFilesDir().getAbsolutePath(), MainActivity.getAppPath());
		assertTrue(MainActivity.getSystemTotalMemorySize() > 0);
		assertEquals(Build.MODEL, MainActivity.getModelName());
		assertEquals("com.cyvaVio.yxm", MainActivity.getJNIPackageName());
		assertEquals("", MainActivity.getPushID());
	}

	@Test
	public void createsFileAndFolders() {
		MainActivity game = Play.launch().get();
		// Neither yxm nor save exists yet, so createFile must create the parent folders before the
		// file.
		String path = MainActivity.getSDpath() + "/yxm/save/slot1.dat";
		game.createFile(path);
		assertTrue(new File(path).isFile());
	}

	@Test
	public void permissionsGrantedOrRefused() {
		MainActivity game = Play.launch().get();
		TSPlatform.g_sLoginResult = "";
		// Under Robolectric the request is expected to end in the granted path, which sets the
		// login result to "1".
		game.requestPermissions1();
		assertEquals("1", TSPlatform.g_sLoginResult);

		TSPlatform.g_sLoginResult = "";
		// A result of 0 is PackageManager.PERMISSION_GRANTED: the login result becomes "1" and the
		// game keeps running.
		game.onRequestPermissionsResult(9999, new String[] {"android.permission.READ_PHONE_STATE"}, new int[] {0});
		assertEquals("1", TSPlatform.g_sLoginResult);
		assertFalse(game.isFinishing());

		TSPlatform.g_sLoginResult = "";
		// A result of -1 is PERMISSION_DENIED: no login result is set, a toast appears and the
		// activity finishes.
		game.onRequestPermissionsResult(9999, new String[] {"android.permission.READ_PHONE_STATE"}, new int[] {-1});
		assertEquals("", TSPlatform.g_sLoginResult);
		assertEquals("game over！", ShadowToast.getTextOfLatestToast());
		assertTrue(game.isFinishing());
	}
}
