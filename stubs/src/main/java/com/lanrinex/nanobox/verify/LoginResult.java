// Stand-in for the NaNo aggregation framework that loads the channel adapter: the login its server has
// verified; the channel adds the player's age (-1 when unknown).
package com.lanrinex.nanobox.verify;

public class LoginResult {
	private final String userId;
	private int age = -1;

	public LoginResult(String userId) {
		this.userId = userId;
	}

	public void setAge(int age) { this.age = age; }
	public int getAge() { return age; }

	@Override
	public String toString() {
		return "LoginResult{userId=" + userId + ", age=" + age + "}";
	}
}
