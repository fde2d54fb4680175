// Stand-in for the NaNo aggregation framework that loads the channel adapter: the default user plugin
// that a channel's user class extends; the framework calls these methods.
package com.lanrinex.nanobox;

import com.lanrinex.nanobox.param.UserExtraData;
import com.lanrinex.nanobox.verify.LoginResult;

public class NaNoUserAdapter {
	/** Whether the channel implements the named user method. */
	public boolean isSupportMethod(String methodName) {
		return false;
	}

	public void login() {}

	public void logout() {}

	public void exit() {}

	public void submitExtraData(UserExtraData extraData) {}

	/** Delivers the verified login (age set by the channel) onward to the game. */
	public void onPostAuth(int ret, LoginResult result) {
		NaNoSDK.getInstance().onAuthResult(result);
	}
}
