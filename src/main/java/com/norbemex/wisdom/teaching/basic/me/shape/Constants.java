/*
 * Holds the fixed strings used by the sharing code: the WeChat app id that WXShareActivity
 * registers with, Sina Weibo key, redirect and scope values, intent keys under ShowMsgActivity,
 * and the title, description and link that WXShareActivity.sendWeb puts into the shared webpage
 * message.
 */
package com.norbemex.wisdom.teaching.basic.me.shape;

public class Constants { 
	
	public final static String APP_ID = "YOUR_WECHAT_APP_ID";
	// 新浪微博
	public static final String Sina_APP_KEY      = "YOUR_SINA_APP_KEY";
	public static final String Sina_REDIRECT_URL = "http://www.redirect.example";
	/**
	 * The pieces are joined with no separator added, so every piece but the last must end in a
	 * comma to keep one comma-separated scope list.
	 */
	public static final String Sina_SCOPE        = 
		"email,direct_messages_read,direct_messages_write,"+
		"friendships_groups_read,friendships_groups_write,"+
		"statuses_to_me_read,follow_app_official_microblog,"+
		"invitation_write";
	public static class ShowMsgActivity {
		public static final String STitle = "showmsg_title";
		public static final String SMessage = "showmsg_message";
		public static final String BAThumbData = "showmsg_thumb_data";
	}
	
	public static class ShapeWebInfo {
		public static final String  Title   = "凉山教育云平台";
		public static final String  Content = "教师学生必备教育学习软件";
		public static final String  URL     = "http://shouji.baidu.com/software/9513064.html";
	}
	
}
