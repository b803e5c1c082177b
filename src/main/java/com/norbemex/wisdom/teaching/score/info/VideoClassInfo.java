package com.norbemex.wisdom.teaching.score.info;

import com.norbemex.wisdom.teaching.message.info.TeacherSwitchClassCourseInfo;

/** 视频班级选择的一行. */
public class VideoClassInfo extends TeacherSwitchClassCourseInfo {

}
