package com.lanrinex.nanobox;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lanrinex.nanobox.param.SDKParams;
import com.lanrinex.nanobox.verify.LoginResult;
import com.lanrinex.nanobox.verify.VerifyToken;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start of the channel adapter. It does the game's part and the NaNo framework's part around
 * QianQiYywUser, and prints what comes back:
 * mvn -pl 001_com -am test -Dtest=ChannelAdapterExample -Dsurefire.failIfNoSpecifiedTests=false
 * The channel stand-in answers from -Dyyw.login, yyw.uid, yyw.token, yyw.verify, yyw.err_code, yyw.bday
 * (defaults below: a successful sign-in and a verified player born 20 years ago).
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelAdapterExample {
	private VerifyToken token;

	@Test
	public void start() {
		Calendar born = Calendar.getInstance();
		born.add(Calendar.YEAR, -20);
		setIfAbsent("yyw.login", "success");
		setIfAbsent("yyw.uid", "example-player");
		setIfAbsent("yyw.token", "example-token");
		setIfAbsent("yyw.verify", "ok");
		setIfAbsent("yyw.bday", new SimpleDateFormat("yyyyMMdd", Locale.US).format(born.getTime()));

		// The game: its activity, and the framework given it, the params and a listener.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NaNoSDK.getInstance().init(activity, new SDKParams());
		NaNoSDK.getInstance().setListener(new NaNoSDK.Listener() {
			public void onResult(int code, String msg) { System.out.println("result " + code + ": " + msg); }
			public void onLoginResult(VerifyToken t) { token = t; System.out.println("token " + t); }
			public void onLogout() { System.out.println("logout"); }
			public void onAuthResult(LoginResult r) { System.out.println("login result " + r); }
		});

		// The framework: it loads the channel's user plugin and signs in.
		QianQiYywUser user = new QianQiYywUser(activity);
		shadowOf(getMainLooper()).idle();
		user.login();
		shadowOf(getMainLooper()).idle();
		if (token != null) {
			// Its server has checked the token: the verified login goes back through the channel.
			user.onPostAuth(1, new LoginResult(token.getUserId()));
			shadowOf(getMainLooper()).idle();
		}
	}

	private static void setIfAbsent(String key, String value) {
		if (System.getProperty(key) == null) System.setProperty(key, value);
	}
}
