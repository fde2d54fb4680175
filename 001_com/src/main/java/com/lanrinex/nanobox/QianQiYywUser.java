/*
 * Adapts the NaNo user interface to QianQiYywSDK. Constructing it starts the channel init and
 * publishes the instance for the SDK's auth callback, and each supported call is delegated with
 * the activity given at construction.
 */
package com.lanrinex.nanobox;

import android.app.Activity;

import com.lanrinex.nanobox.log.NaNoLog;
import com.lanrinex.nanobox.param.UserExtraData;
import com.lanrinex.nanobox.verify.LoginResult;

public class QianQiYywUser extends NaNoUserAdapter {
	private String[] supportMethodStrings = {
      "login",
      "logout",
      "exit",
      "submitExtraData"
  };
	private Activity mActivity;
	public static QianQiYywUser mQianQiYywUser;
	public QianQiYywUser(Activity activity) {
		mActivity  = activity;
		QianQiYywSDK.getInstance().initSDK(NaNoSDK.getInstance().getSDKParams());
		mQianQiYywUser = this;
	}
	
	@Override
	public boolean isSupportMethod(String methodName) {
		boolean ret = false;
	    for (String method : supportMethodStrings) {
	      if (method.equals(methodName)) {
	        ret = true;
	        break;
	      }
	    }

	    return ret;
	}
	
	@Override
	public void exit() {
		QianQiYywSDK.getInstance().exitSDK(mActivity);
	}
	
	@Override
	public void login() {
		QianQiYywSDK.getInstance().login(mActivity);
	}
	
	@Override
	public void logout() {
		QianQiYywSDK.getInstance().logout(mActivity);
	}
	
	@Override
	public void submitExtraData(UserExtraData userExtraData) {
		QianQiYywSDK.getInstance().submitExtraData(mActivity, userExtraData);
	}


  /**
   * Called from toPostAuth after the age lookup. It goes to the base two-argument method with ret
   * 1, skipping the override below so that onLoginRsp does not start again.
   */
  public void onPostAuth(LoginResult param) {
    super.onPostAuth(1, param);
  }

  @Override
  public void onPostAuth(int ret, LoginResult param) {
    if (ret == 0) {
      NaNoLog.d("验证失败，调用账号退出接口");
    } else {
    	QianQiYywSDK.getInstance().onLoginRsp(param);
    }
  }


}
