/*
 * Drives the channel adapter under Robolectric the way the NaNo framework does. Each test starts
 * with a fresh QianQiYywSDK singleton and with the yyw.* system properties cleared; those
 * properties pick how the channel answers: splash, login outcome, uid, token, verification, error
 * code and birthday. The game's listener appends every callback to got as text. What reached the
 * channel is read back from log lines tagged YaYaWan. Results can arrive only once the main looper
 * runs, so each action is followed by idle() before any assertion, and exit, which ends the
 * process, is checked in a child JVM.
 */
package com.lanrinex.nanobox;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lanrinex.nanobox.param.PayParams;
import com.lanrinex.nanobox.param.SDKParams;
import com.lanrinex.nanobox.param.UserExtraData;
import com.lanrinex.nanobox.verify.LoginResult;
import com.lanrinex.nanobox.verify.VerifyToken;
import com.yayawan.main.YaYaWan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The channel adapter's jobs as the NaNo framework calls them. */
@RunWith(RobolectricTestRunner.class)
public class ChannelAdapterTest {
	/**
	 * Listener callbacks in arrival order, as "code:msg", "token uid accessToken", "logout" or
	 * "age N".
	 */
	private final List<String> got = new ArrayList<>();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// The adapter's SDK singleton sits in a static field named instance; nulling it by
		// reflection stops state from an earlier test carrying over.
		Field sdk = QianQiYywSDK.class.getDeclaredField("instance");
		sdk.setAccessible(true);
		sdk.set(null, null);
		// A yyw.* property left by one test would otherwise steer the channel's answers in the
		// next.
		for (String k : asList("anim", "login", "uid", "token", "verify", "err_code", "bday")) System.clearProperty("yyw." + k);
		activity = start(got);
	}

	/** The game's part: an activity, given to the framework with params and a listener that records. */
	static Activity start(List<String> got) {
		// setup() takes the activity through create, start and resume, so init receives a live
		// activity.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NaNoSDK.getInstance().init(activity, new SDKParams());
		NaNoSDK.getInstance().setListener(new NaNoSDK.Listener() {
			public void onResult(int code, String msg) { got.add(code + ":" + msg); }
			public void onLoginResult(VerifyToken t) { got.add("token " + t.getUserId() + " " + t.getAccessToken()); }
			public void onLogout() { got.add("logout"); }
			// Only the age is recorded; age() reads it back by skipping the four characters of
			// "age ".
			public void onAuthResult(LoginResult r) { got.add("age " + r.getAge()); }
		});
		return activity;
	}

	static void idle() {
		// Runs the tasks queued on the paused main looper; without this, posted callbacks would
		// not yet be in got.
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Lets the construction-time init finish, then clears got and the log so that the "1: sdk init
	 * success" result does not lead every assertion.
	 */
	private QianQiYywUser inited() {
		QianQiYywUser user = new QianQiYywUser(activity);
		idle();
		got.clear();
		ShadowLog.clear();
		return user;
	}

	private List<String> channel() {
		// The message texts logged under the YaYaWan tag, in order: what the channel was asked to
		// do.
		return ShadowLog.getLogsForTag("YaYaWan").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void initOnConstructionReportsSuccessForAnySplashOutcome() {
		// Whatever the splash reports, construction yields exactly one result, code 1; anim is the
		// assertion message so a failure names the outcome.
		for (String anim : asList("success", "fail", "cancel")) {
			System.setProperty("yyw.anim", anim);
			got.clear();
			new QianQiYywUser(activity);
			idle();
			assertEquals(anim, singletonList("1: sdk init success"), got);
		}
	}

	@Test
	public void lifecycleEventsReachTheChannel() {
		inited();
		NaNoSDK nano = NaNoSDK.getInstance();
		nano.onCreate(null);
		nano.onResume();
		nano.onPause();
		nano.onStop();
		nano.onRestart();
		nano.onDestroy();
		nano.onNewIntent(new Intent());
		// Activity-result and permission calls also log their request code, and the activity
		// result logs its result code: "7 -1" and "9".
		nano.onActivityResult(7, -1, null);
		nano.onRequestPermissionsResult(9, new String[0], new int[0]);
		assertEquals(asList("onCreate", "onResume", "onPause", "onStop", "onRestart", "onDestroy", "onNewIntent",
				"onActivityResult 7 -1", "onRequestPermissionsResult 9"), channel());
	}

	@Test
	public void loginHandsTokenThenReports4() {
		System.setProperty("yyw.login", "success");
		System.setProperty("yyw.uid", "u1");
		System.setProperty("yyw.token", "t1");
		// The uid and token set above come back first as the token, then as result 4.
		inited().login();
		idle();
		assertEquals(asList("token u1 t1", "4:The SDK Login success"), got);
	}

	@Test
	public void loginFailureOrCancelReports5() {
		QianQiYywUser user = inited();
		// Fail and cancel map to the same code-5 message, so the list holds it twice.
		for (String outcome : asList("fail", "cancel")) {
			System.setProperty("yyw.login", outcome);
			user.login();
			idle();
		}
		assertEquals(asList("5:The SDK Login fail", "5:The SDK Login fail"), got);
	}

	@Test
	public void channelLogoutReachesTheGame() {
		inited().login();
		idle();
		got.clear();
		// The logout starts on the channel's side, through the YaYaWan singleton, and must reach
		// the game's onLogout.
		YaYaWan.getInstance().playerLogout();
		idle();
		assertEquals(singletonList("logout"), got);
	}

	@Test
	public void loginAndPayStopWhenNotInitedOrOffline() {
		QianQiYywSDK sdk = QianQiYywSDK.getInstance();
		PayParams order = new PayParams("O1", "p1", "Gem", 600);
		QianQiYywUser user = new QianQiYywUser(activity); // the splash has not answered yet
		sdk.pay(activity, null);
		user.login();
		sdk.pay(activity, order);
		// Three calls before the splash answers yield two not-inited results; idle then delivers
		// the init success.
		idle();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, login and pay each report code 0 and do not reach the channel.
		shadowOf(cm).setActiveNetworkInfo(null);
		user.login();
		sdk.pay(activity, order);
		idle();
		String notInited = "2:The sdk is not inited.", offline = "0:The network now is unavailable";
		assertEquals(asList(notInited, notInited, "1: sdk init success", offline, offline), got);
		assertFalse(channel().stream().anyMatch(m -> m.startsWith("pay")));
	}

	@Test
	public void logoutSignsOutOfTheChannelAndTellsTheGame() {
		inited().logout();
		idle();
		assertEquals(singletonList("logout"), channel());
		assertEquals(singletonList("logout"), got);
	}

	@Test
	public void payBuildsTheOrderFromTheParamsAndIsLeftUnpaid() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		inited();
		// System.out is swapped for a buffer because the pay outcome is printed rather than
		// logged; finally restores it even if pay throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			QianQiYywSDK.getInstance().pay(activity, new PayParams("O1", "p1", "Gem", 600));
			idle();
		} finally {
			System.setOut(out);
		}
		// The channel line holds the params as O1, Gem, 600, then O1 again and p1.
		assertEquals(singletonList("pay O1 Gem 600 O1 p1"), channel());
		assertEquals("支付失败", printed.toString("UTF-8").trim());
		// A payment that is left unpaid reports nothing to the game's listener.
		assertTrue(got.isEmpty());
	}

	@Test
	public void roleDataTypes2To4GoToTheChannelWithItsCodes() {
		QianQiYywUser user = inited();
		// Types 1 to 5 are submitted, but only 2, 3 and 4 reach the channel, as codes 2, 1 and 3;
		// types 1 and 5 are dropped.
		for (int type = 1; type <= 5; type++) user.submitExtraData(new UserExtraData(type, "r1", "Hero", "10", 7, "S7", 1700000000L));
		String data = "setData r1 Hero 10 7 S7 1700000000 ";
		assertEquals(asList(data + "2", data + "1", data + "3"), channel());
	}

	/** Exit ends the process: it runs in a child JVM, which prints whether the activity was finishing. */
	@Test
	public void exitFinishesTheActivityAndEndsTheProcess() throws Exception {
		// Runs this JVM's java with the same classpath, using JUnitCore on ExitRun, so that exit
		// ends only the child and not this test run.
		Process child = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "-XX:TieredStopAtLevel=1", "-Drobolectric.usePreinstrumentedJars=false",
				"org.junit.runner.JUnitCore", ExitRun.class.getName()).redirectErrorStream(true).start();
		// The \A delimiter reads the whole output, with stderr merged, until the child closes it.
		String printed = new Scanner(child.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(child.waitFor(120, TimeUnit.SECONDS));
		// JUnitCore exits with 0 only on success, so a non-zero code means ExitRun failed; the
		// output becomes the failure message.
		assertEquals(printed, 0, child.exitValue());
		assertTrue(printed, printed.contains("finishing=true"));
	}

	@RunWith(RobolectricTestRunner.class)
	public static class ExitRun {
		@Test
		public void exit() {
			Activity activity = start(new ArrayList<>());
			QianQiYywUser user = new QianQiYywUser(activity);
			idle();
			// The hook runs while the JVM shuts down, so it prints whether exit had finished the
			// activity by then.
			Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("finishing=" + activity.isFinishing())));
			user.exit();
			idle();
			// Reached only if exit did not end the process; the child's run then fails and exits
			// non-zero.
			fail("the process is still running");
		}
	}

	@Test
	public void postAuthDeliversTheLoginWithTheAge() {
		System.setProperty("yyw.verify", "ok");
		// A birthday exactly 18 years before today counts as 18.
		System.setProperty("yyw.bday", day(-18, 0));
		inited().onPostAuth(1, new LoginResult("u1"));
		idle();
		assertEquals(singletonList("age 18"), got);
	}

	@Test
	public void ageIsWholeYearsOrMinus1WhenUnknown() {
		QianQiYywUser user = inited();
		// Born 18 years ago plus one day: the birthday is tomorrow, so the age is 17.
		assertEquals(17, age(user, "ok", "0", day(-18, 1)));
		// Born 200 days ago gives -1, not 0; a future date, an unparsable date, error code 1 or a
		// cancelled verify all give -1 too.
		assertEquals(-1, age(user, "ok", "0", day(0, -200)));
		assertEquals(-1, age(user, "ok", "0", day(0, 30)));
		assertEquals(-1, age(user, "ok", "0", "someday"));
		assertEquals(-1, age(user, "ok", "1", day(-30, 0)));
		assertEquals(-1, age(user, "cancel", "0", day(-30, 0)));
	}

	@Test
	public void failedPostAuthOnlyLogs() {
		// A first argument of 0 only logs under NaNoLog and tells the game nothing.
		inited().onPostAuth(0, new LoginResult("u1"));
		idle();
		assertTrue(got.isEmpty());
		assertEquals("验证失败，调用账号退出接口", ShadowLog.getLogsForTag("NaNoLog").get(0).msg);
	}

	@Test
	public void supportsExactlyItsFourMethods() {
		QianQiYywUser user = inited();
		for (String m : asList("login", "logout", "exit", "submitExtraData")) assertTrue(m, user.isSupportMethod(m));
		// Names match case-sensitively, and pay is not one of the user methods.
		for (String m : asList("pay", "Login", "LOGOUT", "submitextradata")) assertFalse(m, user.isSupportMethod(m));
	}

	/**
	 * Sets the channel's verify answer, error code and birthday, runs a successful post-auth, and
	 * returns the single age reported.
	 */
	private int age(QianQiYywUser user, String verify, String errCode, String bday) {
		System.setProperty("yyw.verify", verify);
		System.setProperty("yyw.err_code", errCode);
		System.setProperty("yyw.bday", bday);
		got.clear();
		user.onPostAuth(1, new LoginResult("u1"));
		idle();
		assertEquals(1, got.size());
		return Integer.parseInt(got.get(0).substring(4));
	}

	/**
	 * Today shifted by years and then days, as yyyyMMdd; for example, day(-18, 1) is 18 years ago
	 * plus one day.
	 */
	private static String day(int years, int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, years);
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
	}
}
