// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which no package registry serves.
// The WeChat app is not here: requests are accepted and recorded (WXAPIFactory.sent) instead of sent.
package com.tencent.mm.sdk.openapi;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class WXAPIFactory {

	/** Every request any IWXAPI accepted, oldest first. */
	public static final List<SendMessageToWX.Req> sent = new ArrayList<SendMessageToWX.Req>();

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				return true;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				sent.add(req);
				return true;
			}
		};
	}
}
