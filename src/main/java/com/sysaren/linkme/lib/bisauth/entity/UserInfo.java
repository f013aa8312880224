package com.sysaren.linkme.lib.bisauth.entity;

import java.io.Serializable;

public class UserInfo implements Serializable{
    private static final long serialVersionUID = -2418908627653689931L;
    // 昵称用于客户端登陆后头像下展示 (用户输入的名称）
    public String nickName;
    // 用户在相册中添加后返回的URL,用于客户端登陆后展示头像
    public String albumurl;
    // 注册时填写
    public String mobile;
    // 用户注册的天数
    public String diffDays;

    @Override
    public String toString() {
        // The full mobile number appears in this text, so logging the object writes it out.
        return "UserInfo{" +
                "nickName='" + nickName + '\'' +
                ", albumurl='" + albumurl + '\'' +
                ", mobile='" + mobile + '\'' +
                ", diffDays='" + diffDays + '\'' +
                '}';
    }
}
