// Stand-in for the TalkingData analytics service: the session hooks the game calls, reporting nothing.
package com.tendcloud.tenddata;

import android.app.Activity;

public class TalkingDataGA {
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
