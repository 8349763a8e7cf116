/*
 * Once stored, the id is used on every later construction, so the UUID stays fixed even if
 * ANDROID_ID changes. getDeviceUuid returns the value fixed in the constructor.
 */
package com.tshd.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

// 由 ANDROID_ID 生成设备 UUID, 没有则随机生成, 保存在 SharedPreferences 中
public class DeviceUuidFactory {
	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";
	private final UUID uuid;

	public DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id == null) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// nameUUIDFromBytes gives a name-based MD5 UUID, so one ANDROID_ID always maps to the
			// same UUID.
			UUID created = androidId != null ? UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)) : UUID.randomUUID();
			id = created.toString();
			// commit writes synchronously before continuing; its success flag is not checked.
			prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
		}
		// Stored text that is not in UUID form makes this throw IllegalArgumentException.
		uuid = UUID.fromString(id);
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
