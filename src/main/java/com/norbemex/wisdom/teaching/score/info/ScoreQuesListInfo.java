package com.norbemex.wisdom.teaching.score.info;

/** 成绩题目列表的一题. */
public class ScoreQuesListInfo extends TestPaperInfo {

}
