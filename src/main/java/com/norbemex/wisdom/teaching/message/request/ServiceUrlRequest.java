package com.norbemex.wisdom.teaching.message.request;

/**
 * 获取服务器URL地址请求信息.
 * 
 */
public class ServiceUrlRequest extends BaseRequest
{
}
