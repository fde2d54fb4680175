// Stand-in for the YaYaWan channel SDK (sign-in and billing) that the channel adapter drives: the outcomes come from system properties
// the caller sets (no account is built in), and each answer arrives later on the main thread:
//   yyw.anim   = success | fail | cancel        splash outcome (default success)
//   yyw.login  = success | fail | cancel        sign-in outcome (default fail); success gives yyw.uid, yyw.token
//   yyw.verify = ok | cancel                    verified info (default cancel); ok gives yyw.err_code, yyw.bday
// Pay always answers unpaid; exit answers onExit. Calls are logged under the tag "YaYaWan".
package com.yayawan.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yayawan.callback.YYWAnimCallBack;
import com.yayawan.callback.YYWApiCallback;
import com.yayawan.callback.YYWExitCallback;
import com.yayawan.callback.YYWPayCallBack;
import com.yayawan.callback.YYWUserCallBack;
import com.yayawan.domain.YYWOrder;
import com.yayawan.domain.YYWUser;

import org.json.JSONException;
import org.json.JSONObject;

public class YaYaWan {
	private static final String TAG = "YaYaWan";
	private static YaYaWan instance;
	private YYWUserCallBack userCallBack;

	public static YaYaWan getInstance() {
		if (instance == null) {
			instance = new YaYaWan();
		}
		return instance;
	}

	private static void later(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	public void onCreate(Activity activity) { Log.d(TAG, "onCreate"); }
	public void onResume(Activity activity) { Log.d(TAG, "onResume"); }
	public void onPause(Activity activity) { Log.d(TAG, "onPause"); }
	public void onStop(Activity activity) { Log.d(TAG, "onStop"); }
	public void onRestart(Activity activity) { Log.d(TAG, "onRestart"); }
	public void onDestroy(Activity activity) { Log.d(TAG, "onDestroy"); }
	public void onNewIntent(Intent intent) { Log.d(TAG, "onNewIntent"); }
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}
	public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
		Log.d(TAG, "onRequestPermissionsResult " + code);
	}

	/** Plays the splash, then tells its outcome. */
	public void anim(Activity activity, final YYWAnimCallBack callBack) {
		final String outcome = System.getProperty("yyw.anim", "success");
		later(() -> {
			if ("success".equals(outcome)) callBack.onAnimSuccess("anim success", null);
			else if ("cancel".equals(outcome)) callBack.onAnimCancel("anim cancel", null);
			else callBack.onAnimFailed("anim failed", null);
		});
	}

	public void initSdk(Activity activity) {
		Log.d(TAG, "initSdk");
	}

	public void login(Activity activity, final YYWUserCallBack callBack) {
		userCallBack = callBack;
		final String outcome = System.getProperty("yyw.login", "fail");
		later(() -> {
			if ("success".equals(outcome)) {
				YYWUser user = new YYWUser();
				user.uid = System.getProperty("yyw.uid");
				user.token = System.getProperty("yyw.token");
				callBack.onLoginSuccess(user, null);
			} else if ("cancel".equals(outcome)) {
				callBack.onCancel();
			} else {
				callBack.onLoginFailed("login failed", null);
			}
		});
	}

	/** The player signs out in the channel's own account window: the login callback hears onLogout. */
	public void playerLogout() {
		final YYWUserCallBack callBack = userCallBack;
		later(() -> callBack.onLogout(null));
	}

	public void logout(Activity activity) {
		Log.d(TAG, "logout");
	}

	/** Billing stand-in: nothing is ever paid. */
	public void pay(Activity activity, YYWOrder order, final YYWPayCallBack callBack) {
		Log.d(TAG, "pay " + order);
		later(() -> callBack.onPayFailed("unpaid", null));
	}

	public void setData(Activity activity, String roleId, String roleName, String roleLevel, String serverId,
			String serverName, String roleCreateTime, String ext) {
		Log.d(TAG, "setData " + roleId + " " + roleName + " " + roleLevel + " " + serverId + " " + serverName
				+ " " + roleCreateTime + " " + ext);
	}

	public void exit(Activity activity, final YYWExitCallback callBack) {
		later(callBack::onExit);
	}

	public void doGetVerifiedInfo(Activity activity, final YYWApiCallback callBack) {
		final boolean ok = "ok".equals(System.getProperty("yyw.verify"));
		final String errCode = System.getProperty("yyw.err_code", "0");
		final String bday = System.getProperty("yyw.bday");
		later(() -> {
			if (!ok) {
				callBack.onVerifyCancel();
				return;
			}
			try {
				callBack.onVerifySuccess(new JSONObject().put("err_code", Integer.parseInt(errCode))
						.put("bday", bday).toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
