// Stand-in for the YaYaWan channel SDK (sign-in and billing) that the channel adapter drives: the splash outcome.
package com.yayawan.callback;

public interface YYWAnimCallBack {
	void onAnimSuccess(String msg, Object data);
	void onAnimFailed(String msg, Object data);
	void onAnimCancel(String msg, Object data);
}
