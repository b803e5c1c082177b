/*
 * Deletes a photo album by its uid under the CPhotoAlbumDelete code; the uid is the only element
 * added to the BaseRequest envelope.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

public class DeleteAlbumRequest extends BaseRequest
{

    /**
     * Has no default, so if it is never set the element text is null.
     */
    private String photoalbumUid;

    public DeleteAlbumRequest()
    {

        setTransCode(NorbemexEnumUtil.TransCode.CPhotoAlbumDelete.toString());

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

        return sXML;

    }

}
