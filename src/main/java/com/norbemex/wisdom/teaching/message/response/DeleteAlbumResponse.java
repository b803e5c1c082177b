package com.norbemex.wisdom.teaching.message.response;

/**
 * 删除作品的相册
 */
public class DeleteAlbumResponse extends BaseResponse {

}
