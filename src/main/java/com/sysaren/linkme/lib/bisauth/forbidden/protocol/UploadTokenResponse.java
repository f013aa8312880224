/*
 * Upload-token reply; data is a plain string rather than an object.
 */
package com.sysaren.linkme.lib.bisauth.forbidden.protocol;

import com.sysaren.linkme.lib.bisnet.PAResponse;

public class UploadTokenResponse extends PAResponse {

    public String data;
}
