// Stand-in for the NaNo aggregation framework that loads the channel adapter: the activity lifecycle
// callback a channel registers with NaNoSDK; every method does nothing until overridden.
package com.lanrinex.nanobox;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class ActivityCallbackAdapter {
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	public void onCreate(Bundle savedInstanceState) {}
	public void onStart() {}
	public void onPause() {}
	public void onResume() {}
	public void onNewIntent(Intent intent) {}
	public void onStop() {}
	public void onDestroy() {}
	public void onRestart() {}
	public void onConfigurationChanged(Configuration newConfig) {}
	public void onSaveInstanceState(Bundle outState) {}
	public void onWindowFocusChanged(boolean hasFocus) {}
	public void onRequestPermissionResult(int code, String[] permissions, int[] grantResults) {}
}
