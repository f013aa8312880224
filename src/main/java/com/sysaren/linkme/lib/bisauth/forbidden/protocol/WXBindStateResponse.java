/*
 * Holds the encrypted bind-state reply in data.responseData. After adjust() runs, it also holds
 * the decrypted fields in wxBindStateData.
 */
package com.sysaren.linkme.lib.bisauth.forbidden.protocol;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisnet.PAResponse;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

public class WXBindStateResponse extends PAResponse {

    public WXBindStateData wxBindStateData;

    public DataBean data;

    public static class DataBean {
        public String responseData;
    }

    /**
     * Call after parsing. Until then, or if data or responseData is missing or empty,
     * wxBindStateData stays null.
     */
    public void adjust() {
        if (data != null && !TextUtils.isEmpty(data.responseData)) {
            Lg.d("微信解密前数据"+data.responseData);
            // Decrypts with the LINKME key from the secure-contract singleton. This call is
            // outside the try, so an exception here reaches the caller.
            String decode = ILibSecureContract.Factory.getSingleInstance().des3Decode(ILibSecureContract.Des3KeyType.LINKME, data.responseData);
            // 解密后的数据含会话和密钥，不写入日志
            Lg.d("微信解密后数据");
            try {
                Gson gson = new Gson();
                // If decode is null, Gson returns null. If the JSON is malformed, the exception is
                // logged and wxBindStateData keeps its earlier value.
                wxBindStateData = gson.fromJson(decode, WXBindStateData.class);
            } catch (JsonSyntaxException e) {
                Lg.e("JsonSyntaxException",e);
            } catch (Exception ex) {
                Lg.e("Exception",ex);
            }
        }
    }


}
