/*
 * Answers with one new, empty Debug.MemoryInfo per requested pid, in the same order, so code that
 * reads the result by index gets no nulls.
 */
package com.cyvaVio.yxm;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

// The host's part: the process memory that Robolectric's ActivityManager answers with null.
@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {
	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		// An empty pids array gives an empty result.
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
		}
		return infos;
	}
}
