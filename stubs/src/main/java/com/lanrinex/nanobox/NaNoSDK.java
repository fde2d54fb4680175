// Stand-in for the NaNo aggregation framework that loads the channel adapter: its core, which keeps the
// game activity, the channel params and the adapter's lifecycle callback, and hands results to the game.
package com.lanrinex.nanobox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrinex.nanobox.param.SDKParams;
import com.lanrinex.nanobox.verify.LoginResult;
import com.lanrinex.nanobox.verify.VerifyToken;

public class NaNoSDK {
	/** What the game hears from the framework. */
	public interface Listener {
		void onResult(int code, String msg);
		void onLoginResult(VerifyToken token);
		void onLogout();
		void onAuthResult(LoginResult result);
	}

	private static NaNoSDK instance;
	private Activity activity;
	private SDKParams params;
	private ActivityCallbackAdapter callback;
	private Listener listener;

	public static NaNoSDK getInstance() {
		if (instance == null) {
			instance = new NaNoSDK();
		}
		return instance;
	}

	/** Called by the game's main activity before the user plugin is created. */
	public void init(Activity activity, SDKParams params) {
		this.activity = activity;
		this.params = params;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public Activity getActivity() {
		return activity;
	}

	public SDKParams getSDKParams() {
		return params;
	}

	public void setActivityCallback(ActivityCallbackAdapter callback) {
		this.callback = callback;
	}

	public void onResult(int code, String msg) {
		listener.onResult(code, msg);
	}

	public void onLoginResult(VerifyToken token) {
		listener.onLoginResult(token);
	}

	public void onLogout() {
		listener.onLogout();
	}

	/** The verified login, as the user plugin delivers it through NaNoUserAdapter.onPostAuth. */
	public void onAuthResult(LoginResult result) {
		listener.onAuthResult(result);
	}

	// Lifecycle entry points the game's activity calls; each goes on to the adapter's callback.
	public void onCreate(Bundle savedInstanceState) {
		if (callback != null) callback.onCreate(savedInstanceState);
	}

	public void onResume() {
		if (callback != null) callback.onResume();
	}

	public void onPause() {
		if (callback != null) callback.onPause();
	}

	public void onStop() {
		if (callback != null) callback.onStop();
	}

	public void onRestart() {
		if (callback != null) callback.onRestart();
	}

	public void onDestroy() {
		if (callback != null) callback.onDestroy();
	}

	public void onNewIntent(Intent intent) {
		if (callback != null) callback.onNewIntent(intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (callback != null) callback.onActivityResult(requestCode, resultCode, data);
	}

	public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
		if (callback != null) callback.onRequestPermissionResult(code, permissions, grantResults);
	}
}
