// Stand-in for the NaNo aggregation framework that loads the channel adapter: role data the game reports
// (dataType 2 create role, 3 enter game, 4 level up, others are events a channel may ignore).
package com.lanrinex.nanobox.param;

public class UserExtraData {
	private final int dataType;
	private final String roleID;
	private final String roleName;
	private final String roleLevel;
	private final int serverID;
	private final String serverName;
	private final long roleCreateTime;

	public UserExtraData(int dataType, String roleID, String roleName, String roleLevel, int serverID,
			String serverName, long roleCreateTime) {
		this.dataType = dataType;
		this.roleID = roleID;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.serverID = serverID;
		this.serverName = serverName;
		this.roleCreateTime = roleCreateTime;
	}

	public int getDataType() { return dataType; }
	public String getRoleID() { return roleID; }
	public String getRoleName() { return roleName; }
	public String getRoleLevel() { return roleLevel; }
	public int getServerID() { return serverID; }
	public String getServerName() { return serverName; }
	public long getRoleCreateTime() { return roleCreateTime; }
}
