/*
 * Posts a comment on a photo album under the CPhotoAlbumCommentCreate code. The album uid, the
 * comment type, the text and the uid of the user being addressed are appended to the BaseRequest
 * envelope. All four fields start empty, so unset ones go out as empty elements.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

public class CreateAlbumCommentRequest extends BaseRequest
{
    private String photoalbumUid = "";
    private String commentType = "";
    private String commentContext = "";
    private String toUserUid = "";

    public CreateAlbumCommentRequest()
    {
        setTransCode(NorbemexEnumUtil.TransCode.CPhotoAlbumCommentCreate.toString());
    }

    public String getPhotoalbumUid()
    {
        return photoalbumUid;
    }

    public void setPhotoalbumUid(String photoalbumUid)
    {
        this.photoalbumUid = photoalbumUid;
    }

    public String getCommentType()
    {
        return commentType;
    }

    public void setCommentType(String commentType)
    {
        this.commentType = commentType;
    }

    public String getCommentContext()
    {
        return commentContext;
    }

    public void setCommentContext(String commentContext)
    {
        this.commentContext = commentContext;
    }

    public String getToUserUid()
    {
        return toUserUid;
    }

    public void setToUserUid(String toUserUid)
    {
        this.toUserUid = toUserUid;
    }

    public String getExtraXMLString(Context context)
    {
        String sXML = "";

        sXML += "    <photoalbum_uid>" + photoalbumUid + "</photoalbum_uid>\n";
        sXML += "    <comment_type>" + commentType + "</comment_type>\n";
        // Angle brackets in the comment text are escaped here, so "x<y" becomes "x&lt;y", while
        // the uids are inserted raw; ampersands are left to the pass over the whole document in
        // BaseRequest.toXMLString.
        sXML += "    <comment_context>" + commentContext.replace("<", "&lt;").replace(">", "&gt;") + "</comment_context>\n";
        sXML += "    <to_user_uid>" + toUserUid + "</to_user_uid>\n";

        return sXML;
    }

}
