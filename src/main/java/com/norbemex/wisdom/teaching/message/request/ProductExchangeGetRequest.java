/*
 * Asks for the exchange details of one product. The id given to setProductId is sent as a single
 * product_id element and stays an empty string until it is set.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

public class ProductExchangeGetRequest extends BaseRequest
{
	private String productId = "";
	
	public ProductExchangeGetRequest()
	{
		setTransCode(NorbemexEnumUtil.TransCode.ExchangeOpenDetail.toString());
	}
	
	public String getProductId()
	{
		return productId;
	}
	
	public void setProductId(String value)
	{
		productId = value;
	}
	
	@Override
	public String getExtraXMLString(Context context)
	{
		String sXML = "";
		
		// An id that was never set still yields the element, as "<product_id></product_id>".
		sXML += "    <product_id>" + productId + "</product_id>\n";
		
		return sXML;
	}

}
