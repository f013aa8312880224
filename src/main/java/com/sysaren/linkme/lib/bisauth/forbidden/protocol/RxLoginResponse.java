package com.sysaren.linkme.lib.bisauth.forbidden.protocol;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.Des3;
import com.sysaren.linkme.lib.bisauth.entity.UserDataExt;
import com.sysaren.linkme.lib.bisnet.PAResponse;

public class RxLoginResponse extends PAResponse {

    /**
     * Compare this with the response code. The examples show that a 601 reply still carries
     * responseData, so a non-null dataExt alone does not mean success.
     */
    public static final String CODE_TOKEN_NOT_FOUND = "601";
    public DataBean data;
    public UserDataExt dataExt;

    public static class DataBean {
        public String responseData;
    }


    /*
{
    "code":"601",
    "data":{
        "responseData":"..."
    },
    "corrId":"..."
}

{
    "code":"000",
    "data":{
        "responseData":"..."
    },
    "corrId":"..."
}

message {
  -转换为 JSON 字符串再加密
    mtshowswitch :  0 或 1，是否显示消息提示 ， 1：显示 , 0：不显示
    mtshowtype : 1、2、3 显示类型 ，1： 此类型连续登录网关时间消息通知 , 2：此类型其他网关通知  3：包月
    mtclienttype : linkme 或 n9 客户端类型 ，linkme：连客，n9：n9
  -dataExt 数据格式为：
{
    "messageTipData":{
        "mtcode" : "0",  消息提示状态码
        "mtmessage" : "您已持续连接时长为1小时17分20秒，系统在您成功连接网络超过10小时候自动断开" , 消息内容
        "mtclient":"linkme",     消息客户端
        "mtlimitTime" : "1"	消息闭合时间 ， 1：10秒    2：1小时
        "mtshowtype","1 是否显示消息提示 1:显示，0：不显示
    }， ---消息提示数据
    "user":{
        "diffDays":".",		超过/到期 (负数表示还剩余天数，正数表示多少天不存在此字段)
        "mobile":"...",	手机号码
        "vipcode":".",			会员编码
        "age":".",				年龄
        "albumurl":".",			头像路径
        "nickname":".",			昵称
        "num":".",				会员用户编号
        "email":".",			邮箱地址
        "uid":".",				nb用户编号
        "sex":".",				性别
        "viplevel":"0 0：非会员 1：基础会员 2：中级会员 3：高级会员"
    }
}
             本次登录不用在加密data里面获取execData ，以后登录请用execData登录
  中间一些值用于提交给nb
 */

    public void adjust(String key) {
        // Decrypts with the caller's key and parses into dataExt. It is skipped when data or
        // responseData is missing. A failure is logged and leaves dataExt as it was.
        if (data != null && !TextUtils.isEmpty(data.responseData)) {
            try {
                String decode = Des3.decode(data.responseData, key);
                Gson gson = new Gson();
                dataExt = gson.fromJson(decode, UserDataExt.class);
            } catch (Exception e) {
                Lg.e("解密登录数据异常", e);
            }
        }
    }

}
