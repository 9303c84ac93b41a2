/*
 * Plain holder for one friend relation of a role: role id, intimacy, bond id and bond name, set by
 * the constructor and printed by toString.
 */
package com.evvanor.common.model;

public class RoleFriend {
	/**
	 * 角色id
	 */
	public int roleid;
	/**
	 * 亲密度
	 */
	public int intimacy;
	/**
	 * 羁绊id
	 */
	public int nexusid;
	/**
	 * 羁绊名称
	 */
	public String nexusName;

	public RoleFriend(int roleid, int intimacy, int nexusid, String nexusName) {
		this.roleid = roleid;
		this.intimacy = intimacy;
		this.nexusid = nexusid;
		this.nexusName = nexusName;
	}

	@Override
	public String toString() {
		return "RoleFriend [roleid=" + roleid + ", intimacy=" + intimacy
				+ ", nexusid=" + nexusid + ", nexusName=" + nexusName + "]";
	}

}
