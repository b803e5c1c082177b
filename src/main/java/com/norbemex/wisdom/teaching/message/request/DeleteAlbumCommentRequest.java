/*
 * Deletes one comment from a photo album by sending the comment uid and the album uid under the
 * CPhotoAlbumCommentDelete code.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

public class DeleteAlbumCommentRequest extends BaseRequest
{
    /**
     * Neither uid has a default, so through string concatenation an unset one is written as the
     * text null.
     */
    private String photoalbumUid;
    private String commentUid;

    public DeleteAlbumCommentRequest()
    {
        setTransCode(NorbemexEnumUtil.TransCode.CPhotoAlbumCommentDelete.toString());
    }

    public String getPhotoalbumUid()
    {
        return photoalbumUid;
    }

    public void setPhotoalbumUid(String photoalbumUid)
    {
        this.photoalbumUid = photoalbumUid;
    }

    public String getCommentUid()
    {
        return commentUid;
    }

    public void setCommentUid(String commentUid)
    {
        this.commentUid = commentUid;
    }

    public String getExtraXMLString(Context context)
    {
        String sXML = "";

        // comment_uid is written before photoalbum_uid.
        sXML += "    <comment_uid>" + commentUid + "</comment_uid>\n";
        sXML += "    <photoalbum_uid>" + photoalbumUid + "</photoalbum_uid>\n";

        return sXML;
    }

}
