package com.sysaren.linkme.lib.bisauth.forbidden.protocol;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.Des3;
import com.sysaren.linkme.lib.bisauth.entity.UserDataExt;
import com.sysaren.linkme.lib.bisnet.PAResponse;

public class PersistLoginResponse extends PAResponse {

    /*
    data.responseData 解密后为 dataExt:

    "dataExt": {
        "messageTipData": {
            "mtsubcode":"0",
            "mtmessage":"您已持续连接时长为0.33小时......",
            "mtlimitTime":"1",
            "showType":"1",
            "mtclient":"linkme",
            "showSwitch":"1",
            "mtcode":"0"
        },
        "user": {
            "diffDays":".",     //.表示永久开户；正数表示会员已开户天数；负数表示剩余过期天数
            "mobile":"...",
            "vipcode":"101",  //是否会员 后台控制台，判断是否为会员。0：否   100：是
            "age":".",
            "albumurl":".",
            "nickname":".",
            "num":".",    //会员号
            "email":".",
            "sex":".",
            "uid":".",      //用户id （需要uid才能获取登录token）
            "viplevel":"0"   //会员类型，0：非会员，1：基础会员，2：中级会员，3：高级会员，4：钻石会员
        },
        "loginToken":"...",  // 会员和非会员都有，提交给nb
        "ip":"...",
        "bindDevices":[
            "..."
        ],
        "limittime":"...",
        "sysTime":"..."
    }
     */

    private static final long serialVersionUID = 1899467096146650284L;

    public DataBean data;
    /**
     * dataExt stays null until adjust decrypts data.responseData, so check it after adjust.
     */
    public UserDataExt dataExt;

    public static class DataBean {
        public String responseData;
    }

    /**
     * Decrypts data.responseData with key and parses it into dataExt. It does nothing when data or
     * responseData is missing. A decrypt or parse failure is logged, and dataExt keeps its old
     * value.
     */
    public void adjust(String key) {
        if (data != null && !TextUtils.isEmpty(data.responseData)) {
            try {
                String decode = Des3.decode(data.responseData, key);
                Gson gson = new Gson();
                dataExt = gson.fromJson(decode, UserDataExt.class);
            } catch (Exception e) {
                Lg.e("持续登录，解密登录数据异常", e);
            }
        }
    }

}
