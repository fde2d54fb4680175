// Stand-in for the YaYaWan channel SDK (sign-in and billing) that the channel adapter drives: the verified (real-name) info; result is JSON with
// err_code (int, 0 = ok) and bday (yyyyMMdd).
package com.yayawan.callback;

public interface YYWApiCallback {
	void onVerifySuccess(String result);
	void onVerifyCancel();
}
