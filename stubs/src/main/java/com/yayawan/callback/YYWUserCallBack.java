// Stand-in for the YaYaWan channel SDK (sign-in and billing) that the channel adapter drives: the sign-in outcome.
package com.yayawan.callback;

import com.yayawan.domain.YYWUser;

public interface YYWUserCallBack {
	void onLogout(Object data);
	void onLoginSuccess(YYWUser user, Object data);
	void onLoginFailed(String msg, Object data);
	void onCancel();
}
