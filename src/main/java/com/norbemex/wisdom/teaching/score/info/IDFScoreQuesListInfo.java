package com.norbemex.wisdom.teaching.score.info;

/** 成绩单题目列表的一题. */
public class IDFScoreQuesListInfo extends TestPaperInfo {

}
