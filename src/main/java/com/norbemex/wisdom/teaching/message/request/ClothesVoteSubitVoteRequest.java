/*
 * Builds the ClothesVoteSubumit request, adding a garment uid and a vote count to the BaseRequest
 * envelope.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

public class ClothesVoteSubitVoteRequest extends BaseRequest
{
    /**
     * Public as well as reachable through accessors, so callers can set it either way; both fields
     * start empty.
     */
    public String garmentUid = "";

    public String voteCnt = "";

    public ClothesVoteSubitVoteRequest()
    {
        setTransCode(NorbemexEnumUtil.TransCode.ClothesVoteSubumit.toString());
    }

    public String getGarmentUid()
    {
        return garmentUid;
    }

    public void setGarmentUid(String garmentUid)
    {
        this.garmentUid = garmentUid;
    }

    public String getVoteCnt()
    {
        return voteCnt;
    }

    public void setVoteCnt(String voteCnt)
    {
        this.voteCnt = voteCnt;
    }

    public String getExtraXMLString(Context context)
    {
        String sXML = "";

        sXML += "<garment_uid>" + garmentUid + "</garment_uid>\n";

        // voteCnt is a string, so no numeric check happens before it is sent.
        sXML += "<vote_cnt>" + voteCnt + "</vote_cnt>\n";

        return sXML;
    }

}
