// Stand-in for the NaNo aggregation framework that loads the channel adapter: the channel token the
// framework has its server verify.
package com.lanrinex.nanobox.verify;

public class VerifyToken {
	private String userId;
	private String accessToken;

	public void setUserId(String userId) { this.userId = userId; }
	public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
	public String getUserId() { return userId; }
	public String getAccessToken() { return accessToken; }

	@Override
	public String toString() {
		return "VerifyToken{userId=" + userId + ", accessToken=" + accessToken + "}";
	}
}
