package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

/**
 * 修改用户信息. 只发送设置过的项.
 * 
 */
public class UserInfoSetRequest extends BaseRequest
{
	private String password = "";
	private String contactPhone = "";
	private String photoFileName = "";
	private String receipt = "";

	/**
	 * 构造器.
	 */
	public UserInfoSetRequest()
	{
		// The transaction code is fixed here, so every instance is sent as a user-info-set
		// request.
		setTransCode(NorbemexEnumUtil.TransCode.UserInfoSet.toString());
	}

	/** 设置新密码. */
	public void setUserPassword(String password)
	{
		this.password = password;
	}

	/** 设置联系电话. */
	public void setUserContactPhone(String contactPhone)
	{
		this.contactPhone = contactPhone;
	}

	/** 设置头像文件名. */
	public void setPhotoFileName(String photoFileName)
	{
		this.photoFileName = photoFileName;
	}

	/** 设置头像上传回执. */
	public void setUploadReceipt(String receipt)
	{
		this.receipt = receipt;
	}

	/**
	 * The password is escaped as LoginRequest escapes it, "&" first, so that the server reads it
	 * back the same way at the next login.
	 */
	@Override
	public String getExtraXMLString(Context context)
	{
		String sXML = "";

		// An empty value means the field was not set, so it is left out. This request therefore
		// cannot clear a field to empty.
		if (!password.equals(""))
			sXML += "    <user_password>" + password.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</user_password>\n";
		if (!contactPhone.equals(""))
			sXML += "    <user_contact_phone>" + contactPhone + "</user_contact_phone>\n";
		// The photo file name goes out only together with an upload receipt. A file name set
		// without a receipt is never sent.
		if (!receipt.equals(""))
		{
			sXML += "    <photo_file_name>" + photoFileName + "</photo_file_name>\n";
			sXML += "    <upload_receipt>" + receipt + "</upload_receipt>\n";
		}

		return sXML;
	}
}
