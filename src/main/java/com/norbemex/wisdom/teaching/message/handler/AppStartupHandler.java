/*
 * Builds an AppStartupResponse from an XML reply through SAX callbacks: startElement records the
 * local name of the element just opened and creates a fresh response whenever that element is
 * infobus, characters appends the text of each recognised element to the matching response field,
 * and endElement clears the name. The infobus element has to open before any field element,
 * because characters writes into the response without checking it. getUpgradeResponse returns the
 * object built so far, or null if no infobus element was seen. String fields are built by
 * appending because a parser may split one element's text into several chunks.
 */
package com.norbemex.wisdom.teaching.message.handler;

import com.norbemex.wisdom.teaching.message.response.AppStartupResponse;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 取得最新的APP信息和版本更新信息请求可以使用这个Handler
 *
 */
public class AppStartupHandler extends DefaultHandler {

	/**
	 * Local name of the element whose text is being read; null after any closing tag.
	 */
	private String tagName;
	private AppStartupResponse response = null;
	
	public AppStartupResponse getUpgradeResponse()
	{
		return response;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Matching uses the local name, which SAX fills in when the parser is namespace-aware.
		tagName = localName;
		if(tagName.equals("infobus"))
		{
			response = new AppStartupResponse();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(tagName != null)
		{
			String data = new String(ch, start, length);
			if(tagName.equals("error_code"))
			{
				response.setErrorCode(response.getErrorCode() + data);
			}
			else if(tagName.equals("error_string"))
			{
				response.setErrorString(response.getErrorString() + data);
			}
			else if(tagName.equals("yc_redirect_request_to"))
			{
				response.setRedirectUrl(response.getRedirectUrl() + data);
			}
			else if(tagName.equals("upg"))
			{
				// Each chunk is compared whole with the enum constant's toString text; text
				// matching none of the three leaves the upgrade style unchanged.
				if(data.equals(NorbemexEnumUtil.UpgradeStyle.None.toString()))
				{
					response.setUpgradeStyle(NorbemexEnumUtil.UpgradeStyle.None);
				}
				else if(data.equals(NorbemexEnumUtil.UpgradeStyle.Force.toString()))
				{
					response.setUpgradeStyle(NorbemexEnumUtil.UpgradeStyle.Force);
				}
				else if(data.equals(NorbemexEnumUtil.UpgradeStyle.Prompt.toString()))
				{
					response.setUpgradeStyle(NorbemexEnumUtil.UpgradeStyle.Prompt);
				}
			}
			else if(tagName.equals("appv"))
			{
				response.setAppVersion(response.getAppVersion() + data);
			}
			else if(tagName.equals("detail"))
			{
				response.setAppDetail(response.getAppDetail() + data);
			}
			else if(tagName.equals("url"))
			{
				response.setAppUrl(response.getAppUrl() + data);
			}
			else if(tagName.equals("new_terminal_mac"))
			{
				response.setNewMacAddress(response.getNewMacAddress() + data);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// With the name cleared, characters skips text that comes after a closing tag, such as the
		// newline between </appv> and <detail>.
		tagName = null;
	}

}
