// Stand-in for the NaNo aggregation framework that loads the channel adapter: its logger (android.util.Log).
package com.lanrinex.nanobox.log;

import android.util.Log;

public class NaNoLog {
	public static void d(String msg) {
		d("NaNoLog", msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
