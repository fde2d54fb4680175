// Stand-in for the YaYaWan channel SDK (sign-in and billing) that the channel adapter drives: the signed-in channel account.
package com.yayawan.domain;

public class YYWUser {
	public String uid;
	public String token;

	@Override
	public String toString() {
		return "YYWUser{uid=" + uid + ", token=" + token + "}";
	}
}
