package com.sysaren.linkme.lib.bisauth.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * @description 用户信息
 */
public class UserData implements Serializable {
	private static final long serialVersionUID = 7099999955844479685L;
	public String jsessionid;
	public LoginToken loginToken;
	public String secretKey;
	public String openid;
	public long sysTime;
	public String userNum;
    public String isReg;
    public String receiveState;

	public static class LoginToken implements Serializable {
		private static final long serialVersionUID = 4847426222807511342L;
		public long expire;
		public long uid;
		public String loginToken;

		/**
		 * expire is compared with epoch milliseconds, so it must be stored in ms. A token whose
		 * expire equals now already counts as expired.
		 */
		public boolean isExpire() {
			return expire <= new Date().getTime();
		}
	}

	@Override
	public String toString() {
		// Leaves out sysTime, isReg and receiveState. secretKey is included in the text.
		return "UserData [jsessionid=" + jsessionid + ", loginToken="
				+ loginToken + ", secretKey=" + secretKey
				+ ", openid=" + openid
				+ ", userNum=" + userNum + "]";
	}

}
