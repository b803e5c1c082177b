/*
 * Shares a webpage link to WeChat as soon as an instance is built. The constructor creates the
 * WeChat API object for Constants.APP_ID and registers it, then either shows a toast when the
 * WeChat client is missing or calls sendWeb. sendWeb fills a webpage message from
 * Constants.ShapeWebInfo with the app icon as thumbnail, tags it with an id from buildTransaction
 * and picks the target scene from flag. sendText and sendAppNull build a text message and an
 * app-extend message the same way through the same api object.
 */
package com.norbemex.wisdom.teaching.basic.me.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXShareActivity {
	private final static String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();  
	int flag=1;// 0 分享到朋友圈，其他值分享给好友
	private IWXAPI api;
	Context context;
	public WXShareActivity(Context context){
		this.context = context;
		api = WXAPIFactory.createWXAPI(context,Constants.APP_ID,false);
		api.registerApp(Constants.APP_ID);
		// Nothing is sent when the client is missing; the user only sees the short toast.
		if(!api.isWXAppInstalled()){
			Toast.makeText(context, "您还未安装微信客户端",Toast.LENGTH_SHORT).show();
		}else{
			sendWeb();
		}
	}
	
	/**
	 * 生成请求的唯一标识：类型 + 时间戳(毫秒)
	 */
	private String buildTransaction(final String type) { 
		// The id is the type followed by the current milliseconds, e.g. "webpage" at 1700 ms gives
		// "webpage1700", and null gives "1700" alone; two calls with the same type in the same
		// millisecond give the same id.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
					: type + System.currentTimeMillis(); 
	} 
	
	/**
	 * 发送文字
	 */
	private void sendText() {
		WXTextObject textObj = new WXTextObject();
		textObj.text = "分享的一句话";
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = "分享的一句话";
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		// With flag at its starting value 1 this picks WXSceneSession; only 0 picks
		// WXSceneTimeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		req.openId = getOpenId();
		api.sendReq(req);
	} 

	/**
	 * 发送应用扩展消息(无图标)
	 */
	@SuppressWarnings("unused")
	private void sendAppNull(SendMessageToWX.Req req) {
		WXAppExtendObject appdata = new WXAppExtendObject();
		WXMediaMessage msg = new WXMediaMessage();
		appdata.extInfo = "this is ext info";
		msg.title = "this is title";
		msg.description = "this is description";
		msg.mediaObject = appdata;					
		req.transaction = buildTransaction("appdata");
		req.message = msg;
		req.scene = 2;
		req.openId = getOpenId();
		api.sendReq(req);
	} 
	
	/**
	 * 取openid，目前始终为空
	 */
	private String getOpenId() { 
			return "";
	}
	
	/**
	 * 分享网页，缩略图使用应用图标
	 */
	private void sendWeb(){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = Constants.ShapeWebInfo.URL;
		// The webpage object is passed to the constructor here, while sendText assigns mediaObject
		// after construction; both attach the content to the message.
		WXMediaMessage msg = new WXMediaMessage(webpage);
		
		msg.title = Constants.ShapeWebInfo.Title;
		msg.description = Constants.ShapeWebInfo.Content;
		// The icon resource is decoded to a Bitmap and then turned into bytes by
		// Util.bmpToByteArray, because the message carries the thumbnail as thumbData bytes.
		Bitmap thumb   = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
		msg.thumbData = Util.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// Unlike sendText and sendAppNull, this request sets no openId before sending.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
