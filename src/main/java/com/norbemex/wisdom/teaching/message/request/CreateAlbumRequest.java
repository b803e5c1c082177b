/*
 * Creates a photo album from a description and images already uploaded, each given by the
 * UploadResultResponse returned for it. Callers add one response per image with
 * addUploadResultResponse before serialising. getExtraXMLString then writes the description and
 * one image element per response, in insertion order, under the CPhotoAlbumCreate code.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.message.response.UploadResultResponse;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

import java.util.ArrayList;

public class CreateAlbumRequest extends BaseRequest
{

    /**
     * Held and readable through its accessors, but never written into the XML.
     */
    private String command = "";

    /**
     * Has no default, and getExtraXMLString calls replace on it, so it must be set before
     * serialising.
     */
    private String photoalbumDesc;

    private ArrayList<UploadResultResponse> uploadResultResponseList = new ArrayList<UploadResultResponse>();

    public CreateAlbumRequest()
    {

        setTransCode(NorbemexEnumUtil.TransCode.CPhotoAlbumCreate.toString());

    }

    public String getCommand()
    {
        return command;
    }

    public void setCommand(String command)
    {
        this.command = command;
    }

    public String getPhotoalbumDesc()
    {
        return photoalbumDesc;
    }

    public void addUploadResultResponse(UploadResultResponse urr)
    {
        uploadResultResponseList.add(urr);
    }

    /**
     * Returns the same field as getPhotoalbumDesc.
     */
    public String getPhotoalbumesc()
    {
        return photoalbumDesc;
    }

    public void setPhotoalbumDesc(String photoalbumDesc)
    {
        this.photoalbumDesc = photoalbumDesc;
    }

    public String getExtraXMLString(Context context)
    {
        String sXML = "";

        sXML += "    <photoalbum_desc>" + photoalbumDesc.replace("<", "&lt;").replace(">", "&gt;") + "</photoalbum_desc>\n";

        sXML += "    <image_list>\n";

        // With no responses added, an empty image_list element is still sent; the children of each
        // image element are written without newlines.
        for (int i = 0; i < uploadResultResponseList.size(); i++)
        {

            sXML += "        <image>";
            sXML += "            <upload_image_file>" + uploadResultResponseList.get(i).getFileName() + "</upload_image_file>";
            sXML += "            <upload_receipt>" + uploadResultResponseList.get(i).getUploadReceipt() + "</upload_receipt>";
            sXML += "        </image>";

        }

        sXML += "    </image_list>\n";

        return sXML;

    }
}
