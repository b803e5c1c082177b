/*
 * Converts CSV files on external storage into lists of model objects, one object per record, and
 * parses a login XML string into a LoginResponse. Each CSV reader follows the same path: it checks
 * that a path was given and that external storage is mounted. It then opens the file with
 * IBXCsvFileReader and walks the records by index. For each record it copies named columns into a
 * fresh model object through setters and appends that object to a list. No fields exist, so no
 * state is shared and the methods can be called in any order. getLoginResponse instead streams the
 * string through a SAX parser into a LoginHandler and returns what the handler collected.
 */
package com.norbemex.wisdom.teaching.score.tools;

import android.os.Environment;

import com.norbemex.wisdom.teaching.message.csv.IBXCsvFileReader;
import com.norbemex.wisdom.teaching.message.handler.LoginHandler;
import com.norbemex.wisdom.teaching.message.info.TrainAnswerDetailCsvInfo;
import com.norbemex.wisdom.teaching.message.info.UserAccountSwitchInfo;
import com.norbemex.wisdom.teaching.message.info.WeiKeRankListCsvInfo;
import com.norbemex.wisdom.teaching.message.info.WeiKeRegionCsvInfo;
import com.norbemex.wisdom.teaching.message.info.WeiKeSubjectCsvInfo;
import com.norbemex.wisdom.teaching.message.response.LoginResponse;
import com.norbemex.wisdom.teaching.score.info.IDFScoreQuesListInfo;
import com.norbemex.wisdom.teaching.score.info.KnowledgePointRespone;
import com.norbemex.wisdom.teaching.score.info.LearningMainInfo;
import com.norbemex.wisdom.teaching.score.info.NewsDetailsInfo;
import com.norbemex.wisdom.teaching.score.info.NewsInfo;
import com.norbemex.wisdom.teaching.score.info.NewsReadedListInfo;
import com.norbemex.wisdom.teaching.score.info.NewsVideoInfo;
import com.norbemex.wisdom.teaching.score.info.NewsVideoScreenInfo;
import com.norbemex.wisdom.teaching.score.info.PaperDetailsInfo;
import com.norbemex.wisdom.teaching.score.info.ScoreChartInfo;
import com.norbemex.wisdom.teaching.score.info.ScoreDetailInfo;
import com.norbemex.wisdom.teaching.score.info.ScoreDisCsvInfo;
import com.norbemex.wisdom.teaching.score.info.ScoreErrorInfo;
import com.norbemex.wisdom.teaching.score.info.ScoreListInfo;
import com.norbemex.wisdom.teaching.score.info.ScoreQuesListInfo;
import com.norbemex.wisdom.teaching.score.info.ScoreRankStarInfo;
import com.norbemex.wisdom.teaching.score.info.ScorigTrendInfo;
import com.norbemex.wisdom.teaching.score.info.TQVStudentInfo;
import com.norbemex.wisdom.teaching.score.info.TestPaperInfo;
import com.norbemex.wisdom.teaching.score.info.VideoClassInfo;
import com.norbemex.wisdom.teaching.score.info.WeiKeVoteAreaCsvInfo;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Has only static methods and no fields, so nothing is kept between calls and no instance is
 * needed to use it.
 */
public class AppCSVFileReader {

	/**
	 * Builds one LearningMainInfo per record, in file order. A file with 3 records runs nIndex
	 * through 0, 1 and 2 and yields a 3-element list. Each value goes to its setter exactly as
	 * GetValue returns it, with no conversion here, so scores, counts and dates stay as the file
	 * wrote them.
	 */
	public static ArrayList<LearningMainInfo> readLearningMainInfoCsv(String sFilePath) {
		// Created before any check so the caller always gets a list back. It is empty when the
		// path is null, when storage is not mounted, or when the file has no records.
		ArrayList<LearningMainInfo> list = new ArrayList<LearningMainInfo>();

		// Queried on every call rather than cached, so a storage change between two reads is seen
		// by the second one.
		String sSdCardState = Environment.getExternalStorageState();

		// Both conditions must hold; if either fails, no file is opened and the empty list from
		// above is returned.
		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				// Opening the file happens inside the try, so any exception raised while
				// constructing the reader lands in the catch below instead of reaching the caller.
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				// Records are addressed by zero-based index up to RecordCount, and each value is
				// fetched by record index and header name.
				for (int nIndex = 0; nIndex < reader.RecordCount(); nIndex++) {
					LearningMainInfo info = new LearningMainInfo();
					info.setSubject(reader.GetValue(nIndex, "科目"));
					info.setTitle(reader.GetValue(nIndex, "名称"));
					info.setFullScore(reader.GetValue(nIndex, "满分"));
					info.setAvgScore(reader.GetValue(nIndex, "平均分"));
					info.setpNumber(reader.GetValue(nIndex, "考试人数"));
					info.setDate(reader.GetValue(nIndex, "日期"));
					info.setPaper_uid(reader.GetValue(nIndex, "paper_uid"));
					info.setExam_type(reader.GetValue(nIndex, "exam_type"));
					// Added only after every setter has run, so a record whose lookups throw
					// partway is never in the list.
					list.add(info);
				}
			} catch (Exception err) {
				// Returns the rows added before the failure, with no error signal. If record 2 of
				// 5 throws, the caller gets records 0 and 1, which looks the same as a file that
				// holds only two rows.
				return list;
			}
		}

		return list;
	}

	/**
	 * Fills seven fields per record: a knowledge point's code and name, its score, the average
	 * score and average mastery rate, and the personal score and personal mastery rate. Every
	 * value stays raw text.
	 */
	public static ArrayList<KnowledgePointRespone> readRadarInfoCsv(String sFilePath) {
		ArrayList<KnowledgePointRespone> list = new ArrayList<KnowledgePointRespone>();

		String sSdCardState = Environment.getExternalStorageState();

		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				for (int i = 0; i < reader.RecordCount(); i++) {
					KnowledgePointRespone item = new KnowledgePointRespone();
					item.setKnowledgePiontCode(reader.GetValue(i, "知识点代码"));
					item.setKnowledgePiontName(reader.GetValue(i, "知识点名称"));
					item.setKnowledgePiontFullScore(reader.GetValue(i, "分数"));
					item.setKnowledgePiontAverScore(reader.GetValue(i, "平均分"));
					item.setKnowledgePiontClassPercent(reader.GetValue(i, "平均掌握率"));
					item.setKnowledgePiontPesonScore(reader.GetValue(i, "个人得分"));
					item.setKnowledgePiontPersonPercent(reader.GetValue(i, "个人掌握率"));
					list.add(item);
				}
			} catch (Exception err) {
				// Same partial-result rule as the other readers: points read before an exception
				// are kept and the rest are dropped silently.
				return list;
			}
		}

		return list;
	}

	/**
	 * Maps thirteen columns per record. Chinese headers supply the question number, title, scores,
	 * rate, head count and ring display values. The plain cmd, action and action_parameter headers
	 * are copied unchanged, as several other readers here do.
	 */
	public static ArrayList<TestPaperInfo> readTestPaperInfoCsv(String sFilePath) {
		ArrayList<TestPaperInfo> list = new ArrayList<TestPaperInfo>();

		String sSdCardState = Environment.getExternalStorageState();

		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				for (int nIndex = 0; nIndex < reader.RecordCount(); nIndex++) {
					TestPaperInfo info = new TestPaperInfo();
					info.setQuesNo(reader.GetValue(nIndex, "题号"));
					info.setTitle(reader.GetValue(nIndex, "标题"));
					info.setFullScore(reader.GetValue(nIndex, "满分"));
					info.setAvgScore(reader.GetValue(nIndex, "平均分"));
					info.setRadio(reader.GetValue(nIndex, "得分率"));
					info.setPeopleNum(reader.GetValue(nIndex, "人数"));
					// The outer-ring share is taken from the 颜色占比 header, while
					// readScoreQuesListCsvInfo reads its setOutRoundArea from 外环占比. A file written
					// for one of these readers does not fill that field through the other.
					info.setOutRoundArea(reader.GetValue(nIndex, "颜色占比"));
					info.setInRoundColor(reader.GetValue(nIndex, "内环颜色"));
					info.setHasVideo(reader.GetValue(nIndex, "精讲视频"));
					info.setQuesUid(reader.GetValue(nIndex, "ques_uid"));
					info.setCmd(reader.GetValue(nIndex, "cmd"));
					info.setAction(reader.GetValue(nIndex, "action"));
					info.setActionParameter(reader.GetValue(nIndex, "action_parameter"));
					list.add(info);
				}
			} catch (Exception err) {
				return list;
			}
		}

		return list;
	}

	/**
	 * Produces one TQVStudentInfo per row. The row is identified by the stu_uid and fillin_uid
	 * columns and also carries the name, avatar, student number, rank, score and the 已阅 flag, all
	 * as raw text.
	 */
	public static ArrayList<TQVStudentInfo> readTQVStudentCSVInfo(String sFilePath) {
		ArrayList<TQVStudentInfo> list = new ArrayList<TQVStudentInfo>();

		String sSdCardState = Environment.getExternalStorageState();

		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				for (int nIndex = 0; nIndex < reader.RecordCount(); nIndex++) {
					TQVStudentInfo info = new TQVStudentInfo();
					info.setStuUid(reader.GetValue(nIndex, "stu_uid"));
					info.setName(reader.GetValue(nIndex, "姓名"));
					info.setHead(reader.GetValue(nIndex, "头像"));
					info.setStuNo(reader.GetValue(nIndex, "学号"));
					info.setRank(reader.GetValue(nIndex, "名次"));
					info.setScore(reader.GetValue(nIndex, "分数"));
					info.setIsRead(reader.GetValue(nIndex, "已阅"));
					info.setFillinUid(reader.GetValue(nIndex, "fillin_uid"));
					info.setCmd(reader.GetValue(nIndex, "cmd"));
					info.setAction(reader.GetValue(nIndex, "action"));
					info.setActionParameter(reader.GetValue(nIndex, "action_parameter"));
					list.add(info);
				}
			} catch (Exception err) {
				return list;
			}
		}

		return list;
	}

	/**
	 * Copies nineteen columns into each WeiKeRankListCsvInfo, covering district, school stage,
	 * subject, teacher data, image and video address, the vote totals and the caller's own vote
	 * state.
	 */
	public static ArrayList<WeiKeRankListCsvInfo> readWeiKeRankCsvInfo(String sFilePath) {
		ArrayList<WeiKeRankListCsvInfo> list = new ArrayList<WeiKeRankListCsvInfo>();

		String sSdCardState = Environment.getExternalStorageState();

		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				for (int nIndex = 0; nIndex < reader.RecordCount(); nIndex++) {
					WeiKeRankListCsvInfo info = new WeiKeRankListCsvInfo();
					info.setIcon(reader.GetValue(nIndex, "图标"));
					info.setWeiKeCity(reader.GetValue(nIndex, "区县"));
					info.setWeiKeGrade(reader.GetValue(nIndex, "学段"));
					info.setWeiKeDesc(reader.GetValue(nIndex, "描述"));
					info.setWeiKeHadVoted(reader.GetValue(nIndex, "我已投票"));
					info.setWeiKeImg(reader.GetValue(nIndex, "图像"));
					info.setWeiKeCanVoteAble(reader.GetValue(nIndex, "能否投票"));
					info.setWeiKeLessonUid(reader.GetValue(nIndex, "lesson_uid"));
					info.setWeiKeMyVoted(reader.GetValue(nIndex, "我的票数"));
					info.setWeiKeName(reader.GetValue(nIndex, "微课名称"));
					info.setWeiKeSchool(reader.GetValue(nIndex, "学校"));
					info.setWeiKeSubject(reader.GetValue(nIndex, "科目"));
					info.setWeiKeTeacherName(reader.GetValue(nIndex, "教师"));
					info.setWeiKeTeacherDesc(reader.GetValue(nIndex, "教师简介"));
					info.setWeiKeTeacherRank(reader.GetValue(nIndex, "排名"));
					info.setWeiKeTheacherIcon(reader.GetValue(nIndex, "教师头像"));
					info.setWeiKeVideoUrl(reader.GetValue(nIndex, "视频地址"));
					info.setWeiKeVoteTotal(reader.GetValue(nIndex, "总得票数"));
					// setWeiKeTeacherRank above and setWeiKeRankInfo here both read the 排名 column,
					// so within a row the two fields always receive the same value.
					info.setWeiKeRankInfo(reader.GetValue(nIndex, "排名"));
					list.add(info);
				}
			} catch (Exception err) {
				return list;
			}
		}

		return list;
	}

	/**
	 * Each record yields a name from 区县 and an id from 赛区ID. The id header is the same one
	 * readWeiKeVoteAreaCsvInfo reads.
	 */
	public static ArrayList<WeiKeRegionCsvInfo> readWeiKeRegionCsvInfo(String sFilePath) {
		ArrayList<WeiKeRegionCsvInfo> list = new ArrayList<WeiKeRegionCsvInfo>();

		String sSdCardState = Environment.getExternalStorageState();

		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				for (int nIndex = 0; nIndex < reader.RecordCount(); nIndex++) {
					WeiKeRegionCsvInfo info = new WeiKeRegionCsvInfo();
					info.setRegionRang(reader.GetValue(nIndex, "区县"));
					info.setRegionRangId(reader.GetValue(nIndex, "赛区ID"));
					list.add(info);
				}
			} catch (Exception err) {
				return list;
			}
		}

		return list;
	}

	/**
	 * Reads the single 科目 column. One object is created per record with no de-duplication, so a
	 * subject listed twice appears twice and the list length equals RecordCount.
	 */
	public static ArrayList<WeiKeSubjectCsvInfo> readWeiKeSubjectCsvInfo(String sFilePath) {
		ArrayList<WeiKeSubjectCsvInfo> list = new ArrayList<WeiKeSubjectCsvInfo>();

		String sSdCardState = Environment.getExternalStorageState();

		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				for (int nIndex = 0; nIndex < reader.RecordCount(); nIndex++) {
					WeiKeSubjectCsvInfo info = new WeiKeSubjectCsvInfo();
					info.setSbujectRang(reader.GetValue(nIndex, "科目"));
					list.add(info);
				}
			} catch (Exception err) {
				return list;
			}
		}

		return list;
	}

	/**
	 * Pairs the 赛区名称 name with the 赛区ID id for each record. Records with the same id are kept as
	 * separate entries.
	 */
	public static ArrayList<WeiKeVoteAreaCsvInfo> readWeiKeVoteAreaCsvInfo(String sFilePath) {
		ArrayList<WeiKeVoteAreaCsvInfo> list = new ArrayList<WeiKeVoteAreaCsvInfo>();

		String sSdCardState = Environment.getExternalStorageState();

		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				for (int nIndex = 0; nIndex < reader.RecordCount(); nIndex++) {
					WeiKeVoteAreaCsvInfo info = new WeiKeVoteAreaCsvInfo();
					info.setVoteArea(reader.GetValue(nIndex, "赛区名称"));
					info.setVoteAreaId(reader.GetValue(nIndex, "赛区ID"));
					list.add(info);
				}
			} catch (Exception err) {
				return list;
			}
		}

		return list;
	}

	/**
	 * Its headers are lowercase English identifiers rather than Chinese labels. Each record gives
	 * a content key, title, text and visit address.
	 */
	public static ArrayList<PaperDetailsInfo> readPaperDetailsInfoCsv(String sFilePath) {
		ArrayList<PaperDetailsInfo> list = new ArrayList<PaperDetailsInfo>();

		String sSdCardState = Environment.getExternalStorageState();

		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				for (int nIndex = 0; nIndex < reader.RecordCount(); nIndex++) {
					PaperDetailsInfo info = new PaperDetailsInfo();
					info.setQues_content_key(reader.GetValue(nIndex, "ques_content_key"));
					info.setTitle(reader.GetValue(nIndex, "title"));
					info.setContent_text(reader.GetValue(nIndex, "content_text"));
					info.setVisit_url(reader.GetValue(nIndex, "visit_url"));
					list.add(info);
				}
			} catch (Exception err) {
				return list;
			}
		}

		return list;
	}

	/**
	 * Copies seventeen columns per record. Besides the display mode, type, titles, text and marks,
	 * these are three picture slots with a small and an icon variant each, the uid and creation
	 * time, and the cmd, action and action_parameter triple.
	 */
	public static ArrayList<NewsInfo> readNewsInfoCsv(String sFilePath) {
		ArrayList<NewsInfo> list = new ArrayList<NewsInfo>();

		String sSdCardState = Environment.getExternalStorageState();

		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				for (int nIndex = 0; nIndex < reader.RecordCount(); nIndex++) {
					NewsInfo info = new NewsInfo();
					info.setDisplayMode(reader.GetValue(nIndex, "display_mode"));
					info.setPuctaType(reader.GetValue(nIndex, "pucta_type"));
					info.setTitle(reader.GetValue(nIndex, "title"));
					info.setSubTitle(reader.GetValue(nIndex, "sub_title"));
					info.setDescText(reader.GetValue(nIndex, "desc_text"));
					info.setMarks(reader.GetValue(nIndex, "marks"));
					info.setPicture_01_small(reader.GetValue(nIndex, "picture_01_small"));
					info.setPicture_01_icon(reader.GetValue(nIndex, "picture_01_icon"));
					info.setPicture_02_small(reader.GetValue(nIndex, "picture_02_small"));
					info.setPicture_02_icon(reader.GetValue(nIndex, "picture_02_icon"));
					info.setPicture_03_small(reader.GetValue(nIndex, "picture_03_small"));
					info.setPicture_03_icon(reader.GetValue(nIndex, "picture_03_icon"));
					info.setPuctaUid(reader.GetValue(nIndex, "pucta_uid"));
					info.setPuctaCTime(reader.GetValue(nIndex, "pucta_c_time"));
					info.setCmd(reader.GetValue(nIndex, "cmd"));
					info.setAction(reader.GetValue(nIndex, "action"));
					info.setActionParameter(reader.GetValue(nIndex, "action_parameter"));
					list.add(info);
				}
			} catch (Exception err) {
				return list;
			}
		}

		return list;
	}

	/**
	 * The read-list triple comes from the 已读列表_cmd, 已读列表_action and 已读列表_action_parameter headers,
	 * not from the bare cmd/action/action_parameter headers other readers use. A file carrying
	 * only the bare names leaves these fields as GetValue returns for an absent header.
	 */
	public static ArrayList<NewsDetailsInfo> readNewsDetailsInfoCsv(String sFilePath) {
		ArrayList<NewsDetailsInfo> list = new ArrayList<NewsDetailsInfo>();

		String sSdCardState = Environment.getExternalStorageState();

		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				for (int nIndex = 0; nIndex < reader.RecordCount(); nIndex++) {
					NewsDetailsInfo info = new NewsDetailsInfo();
					info.setTitle(reader.GetValue(nIndex, "标题"));
					info.setAuthor(reader.GetValue(nIndex, "发布者"));
					info.setAuthorIcon(reader.GetValue(nIndex, "发布者头像"));
					info.setTime(reader.GetValue(nIndex, "发布时间"));
					info.setCentent(reader.GetValue(nIndex, "正文"));
					info.setReaded(reader.GetValue(nIndex, "已读数"));
					info.setReadedListCmd(reader.GetValue(nIndex, "已读列表_cmd"));
					info.setReadedListAction(reader.GetValue(nIndex, "已读列表_action"));
					info.setReadedListActionParameter(reader.GetValue(nIndex, "已读列表_action_parameter"));
					list.add(info);
				}
			} catch (Exception err) {
				return list;
			}
		}

		return list;
	}

	/**
	 * setPuctaVideo receives the pucta_video_uid column, the same header
	 * readNewsVideoScreenInfoCsv stores through setPuctaVideoUid, so the rows of the two files
	 * share that key.
	 */
	public static ArrayList<NewsVideoInfo> readNewsVideoInfoCsv(String sFilePath) {
		ArrayList<NewsVideoInfo> list = new ArrayList<NewsVideoInfo>();

		String sSdCardState = Environment.getExternalStorageState();

		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				for (int nIndex = 0; nIndex < reader.RecordCount(); nIndex++) {
					NewsVideoInfo info = new NewsVideoInfo();
					info.setPuctaVideo(reader.GetValue(nIndex, "pucta_video_uid"));
					info.setVideoFile(reader.GetValue(nIndex, "video_file"));
					info.setVideoFileSize(reader.GetValue(nIndex, "video_file_size"));
					info.setVideoDuration(reader.GetValue(nIndex, "video_duration"));
					info.setVideoDesc(reader.GetValue(nIndex, "video_desc"));
					list.add(info);
				}
			} catch (Exception err) {
				return list;
			}
		}

		return list;
	}

	/**
	 * Each record gives one video's big, small and icon screen images, tagged with
	 * pucta_video_uid. The method does not group records, so a video with several screen rows
	 * appears several times.
	 */
	public static ArrayList<NewsVideoScreenInfo> readNewsVideoScreenInfoCsv(String sFilePath) {
		ArrayList<NewsVideoScreenInfo> list = new ArrayList<NewsVideoScreenInfo>();

		String sSdCardState = Environment.getExternalStorageState();

		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				for (int nIndex = 0; nIndex < reader.RecordCount(); nIndex++) {
					NewsVideoScreenInfo info = new NewsVideoScreenInfo();
					info.setPuctaVideoUid(reader.GetValue(nIndex, "pucta_video_uid"));
					info.setScreenBig(reader.GetValue(nIndex, "screen_big"));
					info.setScreenSmall(reader.GetValue(nIndex, "screen_small"));
					info.setScreenIcon(reader.GetValue(nIndex, "screen_icon"));
					list.add(info);
				}
			} catch (Exception err) {
				return list;
			}
		}

		return list;
	}

	/**
	 * Mixes English headers (icon, title, sub_title) with Chinese ones: play count goes to setNum
	 * and play duration goes to setTime.
	 */
	public static ArrayList<NewsReadedListInfo> readNewsReadedListInfoCsv(String sFilePath) {
		ArrayList<NewsReadedListInfo> list = new ArrayList<NewsReadedListInfo>();

		String sSdCardState = Environment.getExternalStorageState();

		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				for (int nIndex = 0; nIndex < reader.RecordCount(); nIndex++) {
					NewsReadedListInfo info = new NewsReadedListInfo();
					info.setIcon(reader.GetValue(nIndex, "icon"));
					info.setTitle(reader.GetValue(nIndex, "title"));
					info.setSubTitle(reader.GetValue(nIndex, "sub_title"));
					info.setNum(reader.GetValue(nIndex, "播放次数"));
					info.setTime(reader.GetValue(nIndex, "播放时长"));
					list.add(info);
				}
			} catch (Exception err) {
				return list;
			}
		}

		return list;
	}

	/**
	 * Fifteen columns per record. Apart from the action triple and 精讲视频, every setter uses the e
	 * prefix. Rank change, level and the read flag are copied as text without interpretation.
	 */
	public static ArrayList<ScoreListInfo> readScoreListCsvInfo(String sFilePath) {
		ArrayList<ScoreListInfo> list = new ArrayList<ScoreListInfo>();

		String sSdCardState = Environment.getExternalStorageState();

		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				for (int nIndex = 0; nIndex < reader.RecordCount(); nIndex++) {
					ScoreListInfo info = new ScoreListInfo();
					info.setAction(reader.GetValue(nIndex, "action"));
					info.setActionParameter(reader.GetValue(nIndex, "action_parameter"));
					info.setCmd(reader.GetValue(nIndex, "cmd"));
					info.seteAveScore(reader.GetValue(nIndex, "平均分"));
					info.seteDate(reader.GetValue(nIndex, "日期"));
					info.seteFillinUid(reader.GetValue(nIndex, "fillin_uid"));
					info.seteHasRead(reader.GetValue(nIndex, "已阅"));
					info.seteLevel(reader.GetValue(nIndex, "级次"));
					info.seteName(reader.GetValue(nIndex, "名称"));
					info.setePaperUid(reader.GetValue(nIndex, "paper_uid"));
					info.seteRanking(reader.GetValue(nIndex, "名次"));
					info.seteScore(reader.GetValue(nIndex, "分数"));
					info.seteSubject(reader.GetValue(nIndex, "科目"));
					info.seteUpDown(reader.GetValue(nIndex, "升降"));
					info.setHasVideo(reader.GetValue(nIndex, "精讲视频"));
					list.add(info);
				}
			} catch (Exception err) {
				return list;
			}
		}

		return list;
	}

	/**
	 * Returns null on any failure because every step sits inside a try whose catch discards the
	 * exception. A null argument makes getBytes throw, a malformed document makes parse throw, and
	 * in both cases the caller gets null, so callers must test the result before use.
	 */
	public static LoginResponse getLoginResponse(String loginBodyXML) {
		LoginResponse loginResponse = null;
		try {
			// Encoded explicitly as UTF-8, so the byte stream does not depend on the platform's
			// default charset.
			InputStream in = new BufferedInputStream(new ByteArrayInputStream(loginBodyXML.getBytes("UTF-8")));
			LoginHandler handler = new LoginHandler();
            /* 取得XML解析器 */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// The factory is used with default settings. Under the JAXP defaults the parser is
			// neither namespace-aware nor validating.
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
            /* 不加载外部实体 */
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
            /* 设置属性事件读取处理器 */
			xr.setContentHandler(handler);
            /* 解析XML */
			xr.parse(new InputSource(in));
			// Read only after parse returns normally. A parse error skips this line and leaves
			// loginResponse null, instead of handing back whatever the handler had built before
			// the error.
			loginResponse = handler.getLoginResponse();
		} catch (Exception ex) {
		}
		return loginResponse;
	}

	/**
	 * Builds generic display rows: row_id, display_mode, icon, titles, desc_text with its indent
	 * mode, ex_info_01 and the action triple. readIDFScoreDetailCsvInfo reads the same eleven
	 * headers into the same type.
	 */
	public static ArrayList<ScoreDetailInfo> readScoreDetailCsvInfo(String sFilePath) {
		ArrayList<ScoreDetailInfo> list = new ArrayList<ScoreDetailInfo>();

		String sSdCardState = Environment.getExternalStorageState();

		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				for (int nIndex = 0; nIndex < reader.RecordCount(); nIndex++) {
					ScoreDetailInfo info = new ScoreDetailInfo();
					info.setRowId(reader.GetValue(nIndex, "row_id"));
					info.setDisplayMode(reader.GetValue(nIndex, "display_mode"));
					info.setIcon(reader.GetValue(nIndex, "icon"));
					info.setTitle(reader.GetValue(nIndex, "title"));
					info.setSubTitle(reader.GetValue(nIndex, "sub_title"));
					info.setDescText(reader.GetValue(nIndex, "desc_text"));
					info.setDescTextIndentMode(reader.GetValue(nIndex, "desc_text_indent_mode"));
					info.setExInfo01(reader.GetValue(nIndex, "ex_info_01"));
					info.setCmd(reader.GetValue(nIndex, "cmd"));
					info.setAction(reader.GetValue(nIndex, "action"));
					info.setActionParameter(reader.GetValue(nIndex, "action_parameter"));
					list.add(info);
				}
			} catch (Exception err) {
				return list;
			}
		}

		return list;
	}

	/**
	 * Twelve columns per question, including the student's own score beside the full and average
	 * scores, the 对错 correctness flag and the ring display values.
	 */
	public static ArrayList<ScoreQuesListInfo> readScoreQuesListCsvInfo(String sFilePath) {
		ArrayList<ScoreQuesListInfo> list = new ArrayList<ScoreQuesListInfo>();

		String sSdCardState = Environment.getExternalStorageState();

		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				for (int nIndex = 0; nIndex < reader.RecordCount(); nIndex++) {
					ScoreQuesListInfo info = new ScoreQuesListInfo();
					info.setQuesNo(reader.GetValue(nIndex, "题号"));
					info.setTitle(reader.GetValue(nIndex, "标题"));
					info.setFullScore(reader.GetValue(nIndex, "满分"));
					info.setScore(reader.GetValue(nIndex, "分数"));
					info.setAvgScore(reader.GetValue(nIndex, "平均分"));
					info.setOutRoundArea(reader.GetValue(nIndex, "外环占比"));
					info.setInRoundColor(reader.GetValue(nIndex, "内环颜色"));
					info.setIsRight(reader.GetValue(nIndex, "对错"));
					info.setHasVideo(reader.GetValue(nIndex, "精讲视频"));
					info.setCmd(reader.GetValue(nIndex, "cmd"));
					info.setAction(reader.GetValue(nIndex, "action"));
					info.setActionParameter(reader.GetValue(nIndex, "action_parameter"));
					list.add(info);
				}
			} catch (Exception err) {
				return list;
			}
		}

		return list;
	}

	/**
	 * One ScoreDisCsvInfo per score band: the band, head count, share, colour and the self column,
	 * all kept as text.
	 */
	public static ArrayList<ScoreDisCsvInfo> readScoreDisCsv(String sFilePath) {
		ArrayList<ScoreDisCsvInfo> list = new ArrayList<ScoreDisCsvInfo>();

		String sSdCardState = Environment.getExternalStorageState();

		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				for (int nIndex = 0; nIndex < reader.RecordCount(); nIndex++) {
					ScoreDisCsvInfo info = new ScoreDisCsvInfo();
					info.setScoreSection(reader.GetValue(nIndex, "分数段"));
					info.setpNumber(reader.GetValue(nIndex, "人数"));
					info.setRatio(reader.GetValue(nIndex, "占比"));
					info.setColor(reader.GetValue(nIndex, "颜色"));
					info.setSelf(reader.GetValue(nIndex, "self"));
					list.add(info);
				}
			} catch (Exception err) {
				return list;
			}
		}

		return list;
	}

	/**
	 * Maps nine columns per exam. 升降 goes to setDeflection, 击败 to setRatio and 级次 to setGrade,
	 * while date, name, subject, score, average and rank map directly.
	 */
	public static ArrayList<ScorigTrendInfo> readScoringTrendCsv(String sFilePath) {
		ArrayList<ScorigTrendInfo> list = new ArrayList<ScorigTrendInfo>();

		String sSdCardState = Environment.getExternalStorageState();

		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				for (int nIndex = 0; nIndex < reader.RecordCount(); nIndex++) {
					ScorigTrendInfo info = new ScorigTrendInfo();
					info.setDate(reader.GetValue(nIndex, "日期"));
					info.setName(reader.GetValue(nIndex, "名称"));
					info.setCourse(reader.GetValue(nIndex, "科目"));
					info.setScore(reader.GetValue(nIndex, "分数"));
					info.setAvgScore(reader.GetValue(nIndex, "平均分"));
					info.setRank(reader.GetValue(nIndex, "名次"));
					info.setDeflection(reader.GetValue(nIndex, "升降"));
					info.setRatio(reader.GetValue(nIndex, "击败"));
					info.setGrade(reader.GetValue(nIndex, "级次"));
					list.add(info);
				}
			} catch (Exception err) {
				return list;
			}
		}

		return list;
	}

	/**
	 * Six columns per ranked student. The rank stays text and is not checked for order, so the
	 * list follows file order, not rank order.
	 */
	public static ArrayList<ScoreRankStarInfo> readScoreRankStarInfoCsvInfo(String sFilePath) {
		ArrayList<ScoreRankStarInfo> list = new ArrayList<ScoreRankStarInfo>();

		String sSdCardState = Environment.getExternalStorageState();

		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				for (int nIndex = 0; nIndex < reader.RecordCount(); nIndex++) {
					ScoreRankStarInfo info = new ScoreRankStarInfo();
					info.setRank(reader.GetValue(nIndex, "名次"));
					info.setHeadIcon(reader.GetValue(nIndex, "头像"));
					info.setName(reader.GetValue(nIndex, "姓名"));
					info.setScore(reader.GetValue(nIndex, "分数"));
					info.setStuNo(reader.GetValue(nIndex, "学号"));
					info.setUpdown(reader.GetValue(nIndex, "升降"));
					list.add(info);
				}
			} catch (Exception err) {
				return list;
			}
		}

		return list;
	}

	/**
	 * Reads the score from the 得分 header rather than 分数, which the other score readers use. It
	 * also copies the video viewing time and view count for each student.
	 */
	public static ArrayList<ScoreErrorInfo> readScoreErrorInfoCsvInfo(String sFilePath) {
		ArrayList<ScoreErrorInfo> list = new ArrayList<ScoreErrorInfo>();

		String sSdCardState = Environment.getExternalStorageState();

		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				for (int nIndex = 0; nIndex < reader.RecordCount(); nIndex++) {
					ScoreErrorInfo info = new ScoreErrorInfo();
					info.setHeadIcon(reader.GetValue(nIndex, "头像"));
					info.setName(reader.GetValue(nIndex, "姓名"));
					info.setScore(reader.GetValue(nIndex, "得分"));
					info.setVideoTime(reader.GetValue(nIndex, "查看视频时长"));
					info.setTime(reader.GetValue(nIndex, "观看次数"));
					list.add(info);
				}
			} catch (Exception err) {
				return list;
			}
		}

		return list;
	}

	/**
	 * Every item gets ChartType.ColumnGraph plus the fixed axis names 分数段 and 人数, the same texts
	 * used as headers to fetch x and y. A 4-record file gives 4 points that all carry identical
	 * axis names and chart type.
	 */
	public static ArrayList<ScoreChartInfo> readScoreColumnGraphCsvInfo(String sFilePath) {
		ArrayList<ScoreChartInfo> list = new ArrayList<ScoreChartInfo>();

		String sSdCardState = Environment.getExternalStorageState();

		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				for (int nIndex = 0; nIndex < reader.RecordCount(); nIndex++) {
					ScoreChartInfo info = new ScoreChartInfo();
					info.setChartType(NorbemexEnumUtil.ChartType.ColumnGraph);
					info.setxData(reader.GetValue(nIndex, "分数段"));
					info.setyData(reader.GetValue(nIndex, "人数"));
					info.setxName("分数段");
					info.setyName("人数");
					list.add(info);
				}
			} catch (Exception err) {
				return list;
			}
		}

		return list;
	}

	/**
	 * Same shape as the column-graph reader, but it sets ChartType.LineGraph and takes x from 日期
	 * and y from 击败. Each element repeats those two header texts as its axis names.
	 */
	public static ArrayList<ScoreChartInfo> readScoreLineGraphCsvInfo(String sFilePath) {
		ArrayList<ScoreChartInfo> list = new ArrayList<ScoreChartInfo>();

		String sSdCardState = Environment.getExternalStorageState();

		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				for (int nIndex = 0; nIndex < reader.RecordCount(); nIndex++) {
					ScoreChartInfo info = new ScoreChartInfo();
					info.setChartType(NorbemexEnumUtil.ChartType.LineGraph);
					info.setxData(reader.GetValue(nIndex, "日期"));
					info.setyData(reader.GetValue(nIndex, "击败"));
					info.setxName("日期");
					info.setyName("击败");
					list.add(info);
				}
			} catch (Exception err) {
				return list;
			}
		}

		return list;
	}

	/**
	 * Reads exactly the headers of readScoreDetailCsvInfo into ScoreDetailInfo, so for the same
	 * file both methods return equal-length lists with the same field values.
	 */
	public static ArrayList<ScoreDetailInfo> readIDFScoreDetailCsvInfo(String sFilePath) {
		ArrayList<ScoreDetailInfo> list = new ArrayList<ScoreDetailInfo>();

		String sSdCardState = Environment.getExternalStorageState();

		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				for (int nIndex = 0; nIndex < reader.RecordCount(); nIndex++) {
					ScoreDetailInfo info = new ScoreDetailInfo();
					info.setRowId(reader.GetValue(nIndex, "row_id"));
					info.setDisplayMode(reader.GetValue(nIndex, "display_mode"));
					info.setIcon(reader.GetValue(nIndex, "icon"));
					info.setTitle(reader.GetValue(nIndex, "title"));
					info.setSubTitle(reader.GetValue(nIndex, "sub_title"));
					info.setDescText(reader.GetValue(nIndex, "desc_text"));
					info.setDescTextIndentMode(reader.GetValue(nIndex, "desc_text_indent_mode"));
					info.setExInfo01(reader.GetValue(nIndex, "ex_info_01"));
					info.setCmd(reader.GetValue(nIndex, "cmd"));
					info.setAction(reader.GetValue(nIndex, "action"));
					info.setActionParameter(reader.GetValue(nIndex, "action_parameter"));
					list.add(info);
				}
			} catch (Exception err) {
				return list;
			}
		}

		return list;
	}

	/**
	 * Uses the same twelve headers as readScoreQuesListCsvInfo but fills IDFScoreQuesListInfo
	 * objects.
	 */
	public static ArrayList<IDFScoreQuesListInfo> readIDFScoreQuesListCsvInfo(String sFilePath) {
		ArrayList<IDFScoreQuesListInfo> list = new ArrayList<IDFScoreQuesListInfo>();

		String sSdCardState = Environment.getExternalStorageState();

		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				for (int nIndex = 0; nIndex < reader.RecordCount(); nIndex++) {
					IDFScoreQuesListInfo info = new IDFScoreQuesListInfo();
					info.setQuesNo(reader.GetValue(nIndex, "题号"));
					info.setTitle(reader.GetValue(nIndex, "标题"));
					info.setFullScore(reader.GetValue(nIndex, "满分"));
					info.setScore(reader.GetValue(nIndex, "分数"));
					info.setAvgScore(reader.GetValue(nIndex, "平均分"));
					info.setOutRoundArea(reader.GetValue(nIndex, "外环占比"));
					info.setInRoundColor(reader.GetValue(nIndex, "内环颜色"));
					info.setIsRight(reader.GetValue(nIndex, "对错"));
					info.setHasVideo(reader.GetValue(nIndex, "精讲视频"));
					info.setCmd(reader.GetValue(nIndex, "cmd"));
					info.setAction(reader.GetValue(nIndex, "action"));
					info.setActionParameter(reader.GetValue(nIndex, "action_parameter"));
					list.add(info);
				}
			} catch (Exception err) {
				return list;
			}
		}

		return list;
	}

	/**
	 * Five English columns per answer entry: bar colour and text, font colour, image address and
	 * video address. The image comes from the image_url header but is stored through setImgUrl.
	 */
	public static ArrayList<TrainAnswerDetailCsvInfo> readTrainAnswerDetailCsvInfo(String sFilePath) {
		ArrayList<TrainAnswerDetailCsvInfo> list = new ArrayList<TrainAnswerDetailCsvInfo>();

		String sSdCardState = Environment.getExternalStorageState();

		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				for (int nIndex = 0; nIndex < reader.RecordCount(); nIndex++) {
					TrainAnswerDetailCsvInfo info = new TrainAnswerDetailCsvInfo();
					info.setBarColor(reader.GetValue(nIndex, "bar_color"));
					info.setBarText(reader.GetValue(nIndex, "bar_text"));
					info.setFontColor(reader.GetValue(nIndex, "font_color"));
					info.setImgUrl(reader.GetValue(nIndex, "image_url"));
					info.setVideoUrl(reader.GetValue(nIndex, "video_url"));
					list.add(info);
				}
			} catch (Exception err) {
				return list;
			}
		}

		return list;
	}

	/**
	 * Each record describes one department/course pairing with its teacher_uid. The selected
	 * column is copied as raw text, so the reader does not enforce that only one row is marked.
	 */
	public static ArrayList<VideoClassInfo> readVideoClassCsvInfo(String sFilePath) {
		ArrayList<VideoClassInfo> list = new ArrayList<VideoClassInfo>();

		String sSdCardState = Environment.getExternalStorageState();

		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				for (int nIndex = 0; nIndex < reader.RecordCount(); nIndex++) {
					VideoClassInfo info = new VideoClassInfo();
					info.setSelected(reader.GetValue(nIndex, "selected"));
					info.setDeptId(reader.GetValue(nIndex, "dept_id"));
					info.setDeptName(reader.GetValue(nIndex, "dept_name"));
					info.setCourseId(reader.GetValue(nIndex, "course_id"));
					info.setCourseName(reader.GetValue(nIndex, "course_name"));
					info.setTeacherUid(reader.GetValue(nIndex, "teacher_uid"));
					list.add(info);
				}
			} catch (Exception err) {
				return list;
			}
		}

		return list;
	}

	/**
	 * Seven columns per account: the selection flag, account, id, name, phone number, and school
	 * number and name. Every row becomes an entry even when several are marked selected.
	 */
	public static ArrayList<UserAccountSwitchInfo> readUserAccountSwitchInfo(String sFilePath) {
		ArrayList<UserAccountSwitchInfo> list = new ArrayList<UserAccountSwitchInfo>();

		String sSdCardState = Environment.getExternalStorageState();

		if (sFilePath != null && sSdCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				IBXCsvFileReader reader = new IBXCsvFileReader(sFilePath);
				for (int nIndex = 0; nIndex < reader.RecordCount(); nIndex++) {
					UserAccountSwitchInfo info = new UserAccountSwitchInfo();
					info.setSelected(reader.GetValue(nIndex, "选择"));
					info.setUserAccount(reader.GetValue(nIndex, "用户账号"));
					info.setUserId(reader.GetValue(nIndex, "用户id"));
					info.setUserName(reader.GetValue(nIndex, "用户姓名"));
					info.setUserPhoneNumber(reader.GetValue(nIndex, "手机号码"));
					info.setUserSchoolId(reader.GetValue(nIndex, "学校编号"));
					info.setUserSchoolName(reader.GetValue(nIndex, "学校名称"));
					list.add(info);
				}
			} catch (Exception err) {
				return list;
			}
		}

		return list;
	}
}
