package com.sysaren.linkme.lib.bisauth.entity;

/**
 * 描述: 是用来记录一些常量
 */
public class LibBisAuthConstants {
    public final static String PACKAGE_NAME= "com.sysaren.linkme.lib.bisauth";
    // 当前手机启动时，记录下网络时间
    public final static String SERVER_TIME_WHEN_BOOT= "server_time_when_boot";

    // 第三方绑定的场景类型 1登录页面 2设置页面
    public static final String THIRD_BIND_SCENE_TYPE_LOGIN = "1";
    public static final String THIRD_BIND_SCENE_TYPE_SETTING = "2";

    /**
     * Same value as ILibBisAuthContract.USER_ID.
     */
    public static final String USER_ID = "userId";
    /**
     * Matches the value of ThirdType.WX, "wx".
     */
    public static final String THIRD_PARTY_TYPE_WX = "wx";

    // 心跳
    public static final String ACTION_HEART_BEAT_CHECK = "action_heart_beat_start";
}
