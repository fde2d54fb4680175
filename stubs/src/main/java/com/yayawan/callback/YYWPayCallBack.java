// Stand-in for the YaYaWan channel SDK (sign-in and billing) that the channel adapter drives: the payment outcome.
package com.yayawan.callback;

import com.yayawan.domain.YYWOrder;
import com.yayawan.domain.YYWUser;

public interface YYWPayCallBack {
	void onPaySuccess(YYWUser user, YYWOrder order, Object data);
	void onPayFailed(String msg, Object data);
	void onPayCancel(String msg, Object data);
}
