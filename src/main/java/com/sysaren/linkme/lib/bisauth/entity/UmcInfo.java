package com.sysaren.linkme.lib.bisauth.entity;

import java.io.Serializable;

/**
 * Every field is a String, including resultcode and expiresIn, so callers must parse numbers
 * themselves.
 */
public class UmcInfo implements Serializable {
	private static final long serialVersionUID = 3597494359354302605L;
	/*** 卡槽id */
	public String simSlotId;
    /*** 平台国际移动用户识别码 */
	public String imsi;
    /*** sdk返回的唯一标识 */
	public String uniqueid;
	/***101-未获取到IMSI；301-手机被锁定；302-手机未插入SIM卡；333-参数错误；334-系统运行错误；335-网络未连接*/
	public String resultcode;
	/*** 返回结果的描述信息*/
	public String resultdesc;
    /*** 获取的token */
	public String accessToken;
	/*** 时间差，以秒为单位 */
	public String expiresIn;

	public String passId;

	public String authType;
	
	
}
