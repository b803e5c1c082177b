/*
 * Carries one chat message. The target fields pick a group, a student or a teacher, and the
 * message fields hold text or a reference to media already uploaded. getExtraXMLString appends all
 * of them to the BaseRequest envelope. Every field starts empty except voiceDuration, and all nine
 * elements are always written, with unset ones as empty tags.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

public class ChatNewPieceRequest extends BaseRequest
{
    private String targetType = "";
    private String groupUid = "";
    private String stuUid = "";
    private String teacherUid = "";

    private String messageType = "";
    private String messageText = "";
    private String mediaUploadReceipt = "";
    private String mediaFileName = "";
    /**
     * Kept as text and defaulting to "0.0", so a message with no voice clip still sends 0.0 rather
     * than an empty tag.
     */
    private String voiceDuration = "0.0";


    public ChatNewPieceRequest()
    {
        // The code is a literal string here, while the sibling requests take theirs from
        // NorbemexEnumUtil.TransCode.
        setTransCode("chat_new_piece");
    }

    public String getTargetType()
    {
        return targetType;
    }

    public void setTargetType(String targetType)
    {
        this.targetType = targetType;
    }

    public String getGroupUid()
    {
        return groupUid;
    }

    public void setGroupUid(String groupUid)
    {
        this.groupUid = groupUid;
    }

    public String getStuUid()
    {
        return stuUid;
    }

    public void setStuUid(String stuUid)
    {
        this.stuUid = stuUid;
    }

    public String getMessageType()
    {
        return messageType;
    }

    public void setMessageType(String messageType)
    {
        this.messageType = messageType;
    }

    public String getMessageText()
    {
        return messageText;
    }

    public void setMessageText(String messageText)
    {
        this.messageText = messageText;
    }

    public String getMediaUploadReceipt()
    {
        return mediaUploadReceipt;
    }

    public void setMediaUploadReceipt(String mediaUploadReceipt)
    {
        this.mediaUploadReceipt = mediaUploadReceipt;
    }

    public String getMediaFileName()
    {
        return mediaFileName;
    }

    public void setMediaFileName(String mediaFileName)
    {
        this.mediaFileName = mediaFileName;
    }

    public String getVoiceDuration()
    {
        return voiceDuration;
    }

    public void setVoiceDuration(String voiceDuration)
    {
        this.voiceDuration = voiceDuration;
    }

    public String getTeacherUid()
    {
        return teacherUid;
    }

    public void setTeacherUid(String teacherUid)
    {
        this.teacherUid = teacherUid;
    }

    public String getExtraXMLString(Context context)
    {
        String sXML = "";

        // All four target elements are written whatever targetType holds, so the unused ones go
        // out empty.
        sXML += "    <target_type>" + targetType + "</target_type>\n";
        sXML += "    <group_uid>" + groupUid + "</group_uid>\n";
        sXML += "    <teacher_uid>" + teacherUid + "</teacher_uid>\n";
        sXML += "    <stu_uid>" + stuUid + "</stu_uid>\n";

        sXML += "    <message_type>" + messageType + "</message_type>\n";
        // Only the free text is escaped here, so "a<b" becomes "a&lt;b"; the uids and the file
        // name go in raw, and the ampersand pass in BaseRequest.toXMLString then runs over this
        // result.
        sXML += "    <message_text>" + messageText.replace("<", "&lt;").replace(">", "&gt;") + "</message_text>\n";
        sXML += "    <media_upload_receipt>" + mediaUploadReceipt + "</media_upload_receipt>\n";
        sXML += "    <media_file_name>" + mediaFileName + "</media_file_name>\n";
        sXML += "    <voice_duration>" + voiceDuration + "</voice_duration>\n";

        return sXML;
    }
}
