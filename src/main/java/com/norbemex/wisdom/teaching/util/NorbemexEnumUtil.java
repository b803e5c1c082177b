/*
 * Groups the app's string-backed enums, where each constant stores a fixed string that toString
 * returns in place of the constant name. Printing or concatenating a constant therefore yields
 * that string. Two enums add a fromString lookup that maps a string back to a constant, with a
 * default when nothing matches. The others offer no reverse lookup here; their valueOf still
 * expects the constant name.
 */
package com.norbemex.wisdom.teaching.util;

public class NorbemexEnumUtil {
    /**
     * Unit labels, some in Chinese. None and Sizes both carry an empty string, so their toString
     * output is identical and the two cannot be told apart from it.
     */
    public enum SpinnerUnit {
        None(""),
        Seconds("秒"),
        Hours("小时"),
        Times("次"),
        Counts("个"),
        Bytes("字节"),
        DBm("dBm"),
        Sizes(""),
        Days("天");

        /**
         * The empty initializer is always overwritten by the constructor, so every constant ends
         * up with the string given in its declaration.
         */
        private String value = "";

        private SpinnerUnit(String value) {
            this.value = value;
        }
        /**
         * Returns the label, not the identifier; use name() when the constant name is needed,
         * because valueOf("Seconds") works while valueOf of the label does not.
         */
        public String toString() {
            return value;
        }
    }

    /**
     * Each value is the lowercase form of the constant name.
     */
    public enum UpgradeStyle {
        None("none"),
        Force("force"),
        Prompt("prompt");

        private String value = "";

        private UpgradeStyle(String value) {
            this.value = value;
        }
        public String toString() {
            return value;
        }
    }

    public enum UserRole {
        None("none"),
        Parent("parent"),
        Teacher("teacher");

        private String value = "";

        private UserRole(String value) {
            this.value = value;
        }
        public String toString() {
            return value;
        }
    }

    public enum ConfigType {
        Using("using"),
        Testing("testing");

        private String value = "";

        private ConfigType(String value) {
            this.value = value;
        }
        public String toString() {
            return value;
        }

        /**
         * Compares the argument with each constant's string, case-sensitively, and falls back to
         * Using when none matches. For example "testing" gives Testing, while "Testing" gives
         * Using. A null argument throws NullPointerException, because equals is called on it.
         */
        public static ConfigType fromString(String value) {
            ConfigType type = Using;
            if (value.equals(Using.toString())) {
                type = Using;
            } else if (value.equals(Testing.toString())) {
                type = Testing;
            }
            return type;
        }
    }

    public enum ListViewStyle {
        ListView("listview"),
        ImageText("imagetext"),
        Forum("forum");

        private String value = "";

        private ListViewStyle(String value) {
            this.value = value;
        }
        public String toString() {
            return value;
        }
    }

    /**
     * Labels are Chinese chart names returned by toString.
     */
    public enum ChartType {
        LineGraph("折线图"),
        ColumnGraph("柱状图"),
        CircleGraph("圆饼图");

        private String value = "";

        ChartType(String value) {
            this.value = value;
        }

        public String toString() {
            return value;
        }
    }

    public enum CacheListType {
        None("none"),
        Notice("notice"),
        EduSubject("edu_subject"),
        ClassAlbum("class_album"),
        SelfAlbum("self_album");

        private String value = "";

        private CacheListType(String value) {
            this.value = value;
        }

        public String toString() {
            return value;
        }

        /**
         * Matches only the Notice and EduSubject strings; every other string gives None, so
         * "class_album" and "self_album" also come back as None. A null argument throws
         * NullPointerException from value.equals.
         */
        public static CacheListType fromString(String value) {
            CacheListType type = None;
            if (value.equals(Notice.toString())) {
                type = Notice;
            } else if (value.equals(EduSubject.toString())) {
                type = EduSubject;
            }
            return type;
        }
    }

    /**
     * 交易记录枚举类
     * */
    public enum TransCode {
        /**
         * Several code strings do not follow their constant names. For example, RollCallSubmit
         * yields "rollc_submit_rollc_result" and GetMobileVerific yields
         * "vcode_send_verification", so match on the string rather than on a spelling of the name.
         */
        AppStartup("app_startup"), //--程序启动
        AppExit("app_exit"), //--程序退出
        UIShow("ui_show"), //--Activity Show
        H5Show("h5_show"), //--网页 Show
        UserLogin("user_login"), //--用户登陆
        UserLogout("user_logout"), //--用户登出
        UserInfoGet("user_info_get"), //--查看用户信息
        UserInfoSet("user_info_set"), //--修改用户信息
        UserAccountInfoGet("user_account_info_get"), //--查看用户账户信息
        ShakeEnter("shake_enter"), //--进入摇一摇页面
        ExchangeYpSubmit("exchange_yp_submit"), //--摇一摇兑换已预约的商品
        EcardConsume("ecard_consume"), //--一卡通消费[初异步]
        HdictFillInSubmit("hdict_fillin_submit"), //--提交字典填写内容
        GamedServiceCanOpen("gamed_service_can_open"), //--查看空教室[初异步]
        ExchangeOpenDetail("exchange_open_detail"), //--摇一摇即将开始的活动
        ShakeOver("shake_over"), //--结束摇一摇
        UploadAppdStatus("upload_appd_status"), //--app打开状态上传
        HasQpush("has_qpush"), //--Q+成绩查询
        JxtNotifyPublish("jxt_notify_publish"), //--教讯通-校园通知-发布
        TxtLecturePlayReport("txt_lecture_play_report"), //--讲义上传
        JxtLeaspeechReply("jxt_leaspeech_reply"), //--教务通-发布订单后的回复状态提醒(服务端推送)
        BBSNewSubject("bbs_new_subject"), //--微考新帖
        BBSNewReply("bbs_new_reply"), //--微考新的回复
        BBSUserLogin("bbs_user_login"), //--微考用户自动登录
        UserSwitchTeacherClassCourse("user_switch_teacher_class_course"),//--学生切换班级与老师教师
        CPhotoAlbumCreate("jxt_cphoto_album_create"), //--教讯通-班级相册-创建相册功能
        CPhotoAlbumDelete("jxt_cphoto_album_delete"), //--教讯通-班级相册-删除相册功能
        CPhotoPictureDelete("jxt_cphoto_picture_delete"), //--教讯通-班级相册-删除照片功能
        CPhotoAlbumCommentCreate("jxt_cphoto_album_comment_create"), //--教讯通-班级相册-评论功能
        TxtExamDownloadPaper("txt_exam_download_paper"), //--教学通-考试模块-下载试卷
        CPhotoAlbumCommentDelete("jxt_cphoto_album_comment_delete"), //--教讯通-班级相册-删除评论功能
        TxtExamSubmitFillin("txt_exam_submit_fillin"), //--教学通-考试模块-提交填空题答案
        RollCallSubmit("rollc_submit_rollc_result"), //--课堂签到提交结果记录
        GetMobileVerific("vcode_send_verification"), //--用户申请手机验证码
        VerificLogin("vcode_user_login"), //--使用手机验证码登录
        UserSwitchOneAccountLogin("vcode_user_switch_account"), //--Switch到OneAccount账户登录
        ClothesVoteSubumit("gdc_submit_vote"), //--提交微课表投票
        WeiKeSubMitVote("wkx_submit_vote"), //--微课显提交投票
        ExchangeWaitProductStart("exchange_wait_product_start"), //--我的中奖-待领奖页面
        ExchangeWaitProductSubmit("exchange_wait_product_submit"), //--兑换商品提交
        RollingEnter("rolling_enter"), //--摇一摇摇大转盘入口
        RollingStart("rolling_start"), //--摇一摇摇大转盘抽奖
        /**
         * The last constant has no description, and the lone semicolon below ends the constant
         * list before the fields.
         */
        SendVerificationCode("send_verification_code")
        ;

        private String value = "";

        private TransCode(String value) {
            this.value = value;
        }
        /**
         * Every code string is lowercase with underscores.
         */
        public String toString() {
            return value;
        }
    }
}
