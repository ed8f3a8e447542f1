// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which no package registry serves.
// The WeChat app is not here: requests are accepted and recorded (WXAPIFactory.sent) instead of sent.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
