// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which no package registry serves.
// The WeChat app is not here: requests are accepted and recorded (WXAPIFactory.sent) instead of sent.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
