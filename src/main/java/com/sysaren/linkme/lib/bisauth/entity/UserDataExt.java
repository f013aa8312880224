package com.sysaren.linkme.lib.bisauth.entity;

import java.io.Serializable;

/**
 * @description 带用户信息
 */
public class UserDataExt extends UserData implements Serializable {

	private static final long serialVersionUID = -5695957822504825128L;

	/**
	 * Serialized together with the inherited UserData fields, so UserInfo must stay Serializable.
	 */
	public UserInfo userInfo;

}
