package com.norbemex.wisdom.teaching.message.response;

/**
 * 删除自己分享的作品
 */
public class DeletePhotoResponse extends BaseResponse{

}
