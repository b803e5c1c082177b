/*
 * Deletes one picture from a photo album by sending the album uid and the picture uid under the
 * CPhotoPictureDelete code.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

public class DeletePhotoRequest extends BaseRequest
{

    /**
     * Stored and readable through its accessors, but getExtraXMLString does not write it.
     */
    private String command;

    private String photoalbumUid;

    /**
     * Neither uid has a default, so one left unset is written as the text null.
     */
    private String pictureUid;

    public DeletePhotoRequest()
    {
        setTransCode(NorbemexEnumUtil.TransCode.CPhotoPictureDelete.toString());
    }

    public String getCommand()
    {
        return command;
    }

    public void setCommand(String command)
    {
        this.command = command;
    }

    public String getPictureUid()
    {
        return pictureUid;
    }

    public void setPictureUid(String pictureUid)
    {
        this.pictureUid = pictureUid;
    }

    public String getPhotoalbumUid()
    {
        return photoalbumUid;
    }

    public void setPhotoalbumUid(String photoalbumUid)
    {
        this.photoalbumUid = photoalbumUid;
    }

    public String getExtraXMLString(Context context)
    {

        String sXML = "";

        sXML += "    <photoalbum_uid>" + photoalbumUid + "</photoalbum_uid>\n";
        sXML += "    <picture_uid>" + pictureUid + "</picture_uid>\n";

        return sXML;

    }

}
