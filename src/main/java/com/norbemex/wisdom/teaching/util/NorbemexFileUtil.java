/*
 * Reads and writes the app's files on external storage and in its bundled assets. Most methods
 * turn one CSV file into a list of info objects: each opens the file with IBXCsvFileReader, walks
 * its records by index, copies named columns into one new object per record and returns the list
 * in file order. That list is empty, never null, when the path is null, storage is not mounted or
 * reading throws. The other methods append log lines, copy, merge, create and delete files and
 * folders, read asset text line by line, and derive file names, extensions, sizes and times.
 * Several of them join a folder and a file name as plain strings, so folder arguments must end
 * with a separator. Calls share no state except the files themselves, and most failures come back
 * as an empty list, null, false or nothing at all instead of an exception.
 */
package com.norbemex.wisdom.teaching.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.message.csv.IBXCsvFileReader;
import com.norbemex.wisdom.teaching.message.info.AccountHistoryCsvInfo;
import com.norbemex.wisdom.teaching.message.info.ArticleExamineInfo;
import com.norbemex.wisdom.teaching.message.info.ArticleVoteInfo;
import com.norbemex.wisdom.teaching.message.info.BBSBlockInfo;
import com.norbemex.wisdom.teaching.message.info.BBSSubjectDetailInfo;
import com.norbemex.wisdom.teaching.message.info.BBSSubjectImageInfo;
import com.norbemex.wisdom.teaching.message.info.BBSSubjectInfo;
import com.norbemex.wisdom.teaching.message.info.CacheAlbumCommentInfo;
import com.norbemex.wisdom.teaching.message.info.CacheAlbumListInfo;
import com.norbemex.wisdom.teaching.message.info.CacheAlbumPhotoInfo;
import com.norbemex.wisdom.teaching.message.info.CacheListItemCsvInfo;
import com.norbemex.wisdom.teaching.message.info.ChatContactInfo;
import com.norbemex.wisdom.teaching.message.info.ChatListInfo;
import com.norbemex.wisdom.teaching.message.info.ChatingInfo;
import com.norbemex.wisdom.teaching.message.info.ClothesGenderCsvInfo;
import com.norbemex.wisdom.teaching.message.info.ClothesRankListCsvInfo;
import com.norbemex.wisdom.teaching.message.info.ClothesStyleCsvInfo;
import com.norbemex.wisdom.teaching.message.info.EduBlockCsvInfo;
import com.norbemex.wisdom.teaching.message.info.EduSubjectImageCsvInfo;
import com.norbemex.wisdom.teaching.message.info.EquityDataCsvInfo;
import com.norbemex.wisdom.teaching.message.info.EquityTypeCsvInfo;
import com.norbemex.wisdom.teaching.message.info.ExamQuestionCsvInfo;
import com.norbemex.wisdom.teaching.message.info.ExchangeHistoryCsvInfo;
import com.norbemex.wisdom.teaching.message.info.ExchangeRuleCsvInfo;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.HdictExamCsvInfo;
import com.norbemex.wisdom.teaching.message.info.HidctRankingInfo;
import com.norbemex.wisdom.teaching.message.info.LeaspeechListInfo;
import com.norbemex.wisdom.teaching.message.info.MainUIDataCsvInfo;
import com.norbemex.wisdom.teaching.message.info.NotReceivePrizeCsvInfo;
import com.norbemex.wisdom.teaching.message.info.NoticeCsvInfo;
import com.norbemex.wisdom.teaching.message.info.NoticeReadCsvInfo;
import com.norbemex.wisdom.teaching.message.info.NoticeUnReadCsvInfo;
import com.norbemex.wisdom.teaching.message.info.PrizeDataCsvInfo;
import com.norbemex.wisdom.teaching.message.info.RankMenuCsvInfo;
import com.norbemex.wisdom.teaching.message.info.RankingCsvInfo;
import com.norbemex.wisdom.teaching.message.info.RollcDetailCsvInfo;
import com.norbemex.wisdom.teaching.message.info.RollcHistoryCsvInfo;
import com.norbemex.wisdom.teaching.message.info.ScEduSubjectImageCsvInfo;
import com.norbemex.wisdom.teaching.message.info.ScSummaryBlockListInfo;
import com.norbemex.wisdom.teaching.message.info.ScSummarySwitchSchoolListInfo;
import com.norbemex.wisdom.teaching.message.info.TeacherSwitchClassCourseInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateDataMoreCsvHandler;
import com.norbemex.wisdom.teaching.message.info.TrainAnswerDetailCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TrainDetailDataInfo;
import com.norbemex.wisdom.teaching.message.info.TrainKnowledgeSummaryInfo;
import com.norbemex.wisdom.teaching.message.info.TrainListDataInfo;
import com.norbemex.wisdom.teaching.message.info.TrainStudentAnswerDetailCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TxtClassScoreKbnodeInfo;
import com.norbemex.wisdom.teaching.message.info.TxtClassScoreQuesInfo;
import com.norbemex.wisdom.teaching.message.info.TxtFillinQuesListInfo;
import com.norbemex.wisdom.teaching.message.info.UserAccountSwitchInfo;
import com.norbemex.wisdom.teaching.message.info.UserInfoData;
import com.norbemex.wisdom.teaching.message.info.UserInfoData1;
import com.norbemex.wisdom.teaching.message.info.UserInfoData2;
import com.norbemex.wisdom.teaching.message.info.WeiKeFragmentCsvInfo;
import com.norbemex.wisdom.teaching.message.info.WeiKeRankListCsvInfo;
import com.norbemex.wisdom.teaching.message.info.WeiKeRegionCsvInfo;
import com.norbemex.wisdom.teaching.message.info.WeiKeSubjectCsvInfo;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Has no fields and only static methods, so it is never instantiated and any two calls interact
 * only through the files they touch.
 */
public class NorbemexFileUtil {

	/**
	 * 写入应用程序异常日志
	 * 
	 * @param content
	 *            需要写入的日志内容
	 */
	public static void writeAppException(Context context, String content) {
		// Logging happens only while external storage reports MEDIA_MOUNTED. In any other state
		// the call returns without writing anything and without telling the caller.
		if (Environment.getExternalStorageState().equals( // 判断sd卡是否存在
				Environment.MEDIA_MOUNTED)) {
			try {
				// mkdirs also creates missing parent folders. Its result is ignored; if the folder
				// cannot be made, the failure shows up when the file is created or opened, and the
				// catch below absorbs it.
				File dir = new File(ConstantUtil
						.getAppExcepitionLogPath(context));
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The folder string and the file name are joined directly, so
				// ConstantUtil.getAppExcepitionLogPath must return a path ending in a separator.
				// Because the name embeds DateTimeUtil.getNowDate(), every call that sees the same
				// value of it appends to the same file.
				File file = new File(ConstantUtil
						.getAppExcepitionLogPath(context)
						+ "AppException_"
						+ DateTimeUtil.getNowDate() + ".log");

				// createNewFile is only a guard here; opening the FileOutputStream below would
				// create a missing file anyway.
				if (!file.exists()) {
					file.createNewFile();
				}

				// The second FileOutputStream argument, true, opens the file in append mode, so
				// each call adds to the end and never truncates earlier entries. The 5 * 1024 =
				// 5120 byte buffer collects the entry until flush.
				OutputStream os = new BufferedOutputStream(
						new FileOutputStream(file, true), 5 * 1024);

				// Each entry is a bracketed timestamp line from DateTimeUtil.getNowMsTime(), then
				// the content, each ended with CRLF and encoded as UTF-8. For content "boom" the
				// bytes appended are "[" + time + "]\r\nboom\r\n".
				os.write(("[" + DateTimeUtil.getNowMsTime() + "]\r\n"
						+ content + "\r\n").getBytes("UTF-8"));
				// flush pushes the buffered entry to disk before close. Any exception from the
				// steps above lands in the empty catch, so the caller sees the same result whether
				// or not the log was written.
				os.flush();
				os.close();
			} catch (Exception e) {
				// 异常记录日志失败不做任何处理
			}
		}
	}

	/**
	 * 读取考试试题CSV文件数据
	 * 
	 * @param csvFilePath
	 *            指定试题CSV文件路径
	 * @return 试题数据列表
	 */
	public static ArrayList<ExamQuestionCsvInfo> readExamQuestionCsvInfo(
			String csvFilePath, ArrayList<String> questionUidList) {
		// The result list is created first and returned on every path. Callers therefore get an
		// empty list, not null, when the path is null, storage is not mounted or the file cannot
		// be parsed.
		ArrayList<ExamQuestionCsvInfo> examQuestionCsvInfoList = new ArrayList<ExamQuestionCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		// Both guards run before the file is opened; failing either one skips straight to
		// returning the empty list.
		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					// Every value below is fetched by record index i and column name. An exception
					// anywhere in the loop jumps to the empty catch, so the list holds only the
					// questions added before the failing record.
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					// These two locals carry the content and media file of the most recent level
					// "1" record across loop iterations, so later level "2" records can copy them.
					// Until a level "1" record is seen they stay empty strings.
					String sParentContent = "";
					String sParentMediaFile = "";

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						ExamQuestionCsvInfo examQuestionCsvInfo = new ExamQuestionCsvInfo();
						examQuestionCsvInfo.setQuestionLevel(csvReader
								.GetValue(i, "层级"));
						examQuestionCsvInfo.setQuestionUid(csvReader.GetValue(
								i, "标识"));
						examQuestionCsvInfo.setQuestionContent(csvReader
								.GetValue(i, "试题内容").replace("  ", "　")
								.replace("\r", "").replace("\n", "<br>"));
						examQuestionCsvInfo.setMediaFile(csvReader.GetValue(i,
								"媒体文件"));
						// The UID is recorded in the caller's list before any filtering, so
						// records dropped later for having no answer options still appear there.
						// The list is only appended to, never cleared. A null questionUidList
						// throws inside the try and ends reading with nothing added.
						questionUidList.add(examQuestionCsvInfo.getQuestionUid());

						// A level "1" record becomes the current parent; a level "2" record copies
						// the current parent's content and media file. For records (1, passage P),
						// (2, Q1), (2, Q2), both Q1 and Q2 get parent content P. Any other level
						// gets no parent fields. The parent is recorded even if that level "1"
						// record is itself left out further down.
						if (examQuestionCsvInfo.getQuestionLevel().equals("1")) {
							sParentContent = examQuestionCsvInfo
									.getQuestionContent();
							sParentMediaFile = examQuestionCsvInfo
									.getMediaFile();
						} else if (examQuestionCsvInfo.getQuestionLevel()
								.equals("2")) {
							examQuestionCsvInfo
									.setParentContent(sParentContent);
							examQuestionCsvInfo
									.setParentMediaFile(sParentMediaFile);
						}

						examQuestionCsvInfo.setQuestionType(csvReader.GetValue(
								i, "题型"));
						examQuestionCsvInfo.setQuestionScore(csvReader.GetValue(
								i, "分数"));
						examQuestionCsvInfo
								.setQuestionAnswer(csvReader.GetValue(i, "答案"));

						// A "判断" (true/false) question always gets the two fixed options √ and ×,
						// whatever its option columns hold. Every other type reads the columns
						// 选项1, 选项2 and so on.
						if (examQuestionCsvInfo.getQuestionType().equals("判断")) {
							examQuestionCsvInfo.addAnswerOption("√");
							examQuestionCsvInfo.addAnswerOption("×");
						} else {
							// Option columns are numbered from 1 and read until the first one
							// whose value is the empty string, so a gap ends the list. With 选项1=A,
							// 选项2=B, 选项3 empty and 选项4=D, only A and B are added.
							int nOrder = 1;
							while (!csvReader.GetValue(i, "选项" + nOrder)
									.equals("")) {
								examQuestionCsvInfo
										.addAnswerOption(csvReader.GetValue(i,
												"选项" + nOrder));
								nOrder++;
							}
						}

						// The blank count is set only when the content contains the literal marker
						// "[%blank%]". NorbemexAppUtil.getSubStringCount does the counting, and
						// the "单选" branch below compares the stored count with 1.
						if (examQuestionCsvInfo.getQuestionContent().contains(
								"[%blank%]")) { // 查找空格数量
							examQuestionCsvInfo
									.setSpacesCount(NorbemexAppUtil
											.getSubStringCount(
													examQuestionCsvInfo
															.getQuestionContent(),
													"[%blank%]"));
						}

						// Answers are stored by slot index. A "判断" question puts the whole 答案
						// value into slot 0.
						if (examQuestionCsvInfo.getQuestionType().equals("判断")) {
							examQuestionCsvInfo.updatetAnswerList(
									csvReader.GetValue(i, "答案"), 0);
						} else if (examQuestionCsvInfo.getQuestionType().equals(
								"单选")) {
							// A "单选" (single choice) question with more than one blank treats 答案
							// as one answer per blank, separated by "|". "B|D" puts B in slot 0
							// and D in slot 1. With one blank, or no marker at all, the whole
							// value goes into slot 0.
							if (examQuestionCsvInfo.getSpacesCount() > 1) {
								// split takes a regular expression, so the pipe is escaped as
								// "\\|". An unescaped "|" would match the empty string and cut the
								// answer between every character.
								String[] sAnswerList = csvReader.GetValue(i,
										"答案").split("\\|");
								for (int t = 0; t < sAnswerList.length; t++) {
									examQuestionCsvInfo
											.updatetAnswerList(sAnswerList[t],
													t);
								}
							} else {
								examQuestionCsvInfo.updatetAnswerList(
										csvReader.GetValue(i, "答案"), 0);
							}
						} else if (examQuestionCsvInfo.getQuestionType().equals(
								"多选")) {
							// A "多选" (multiple choice) answer is always split on "|", so "A|C|D"
							// fills slots 0, 1 and 2. Question types other than the three checked
							// here get no answer slots from this method.
							String[] sAnswerList = csvReader.GetValue(i, "答案")
									.split("\\|");
							for (int t = 0; t < sAnswerList.length; t++) {
								examQuestionCsvInfo.updatetAnswerList(
										sAnswerList[t], t);
							}
						}

						// Records for which hasAnswerOption() reports false are left out of the
						// returned list. By this point their UID has already gone into
						// questionUidList and, for a level "1" record, their content has already
						// become the parent text.
						if (!examQuestionCsvInfo.hasAnswerOption()) {
							continue;
						}

						examQuestionCsvInfoList.add(examQuestionCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return examQuestionCsvInfoList;
	}

	/**
	 * 写入应用程序执行日志
	 * 
	 * @param content
	 *            需要写入的日志内容
	 */
	public static void writeExecuteLog(Context context, String content) {
		// Uses the same append-only steps as writeAppException and the same folder from
		// ConstantUtil.getAppExcepitionLogPath. The two kinds of log therefore sit side by side,
		// told apart only by the ExecuteLog_ and AppException_ prefixes.
		if (Environment.getExternalStorageState().equals( // 判断sd卡是否存在
				Environment.MEDIA_MOUNTED)) {
			try {
				File dir = new File(ConstantUtil
						.getAppExcepitionLogPath(context));
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(ConstantUtil
						.getAppExcepitionLogPath(context)
						+ "ExecuteLog_"
						+ DateTimeUtil.getNowDate() + ".log");

				if (!file.exists()) {
					file.createNewFile();
				}

				// Append mode keeps earlier entries in the same file. Every failure, including a
				// folder that mkdirs could not create, is swallowed by the catch, so the caller
				// never sees a logging error.
				OutputStream os = new BufferedOutputStream(
						new FileOutputStream(file, true), 5 * 1024);

				os.write(("[" + DateTimeUtil.getNowMsTime() + "]\r\n"
						+ content + "\r\n").getBytes("UTF-8"));
				os.flush();
				os.close();
			} catch (Exception e) {
				// 异常记录日志失败不做任何处理
			}
		}
	}

	/**
	 * 将内容写入文件(UTF-8)
	 * 
	 * @param filePath
	 *            文件路径
	 * @param content
	 *            文件内容
	 */
	public static void writeToFile(String filePath, String content) {
		// Delegates with the charset fixed to UTF-8, so the same mount and file-existence rules
		// apply.
		writeToFile(filePath, content, "UTF-8");
	}

	/**
	 * 将内容写入文件
	 * 
	 * @param filePath
	 *            文件路径
	 * @param content
	 *            文件内容
	 * @param charset
	 *            字符集
	 */
	public static void writeToFile(String filePath, String content,
			String charset) {
		// Nothing is written unless storage reports MEDIA_MOUNTED.
		if (Environment.getExternalStorageState().equals( // 判断sd卡是否存在
				Environment.MEDIA_MOUNTED)) {
			File file = new File(filePath);
			// The file must already exist. This method only appends and never creates the file, so
			// writing to a missing path is silently dropped; createFile can make the file first.
			if (file.exists()) {
				try {
					OutputStream os = new BufferedOutputStream(
							new FileOutputStream(file, true), 5 * 1024);
					// Each call appends the content plus CRLF, encoded with the given charset. An
					// unknown charset name makes getBytes throw UnsupportedEncodingException
					// before anything is written, and the empty catch hides it.
					os.write((content + "\r\n").getBytes(charset));
					os.flush();
					os.close();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Writes the bitmap as a JPEG at quality 80 under <external storage>/norbemex/. It then asks the
	 * media scanner to index the file and shows a toast. It returns false only if writing or the
	 * broadcast threw. Unlike the other helpers, it does not check that storage is mounted first.
	 */
	public static boolean saveBitmapToFile(final Context context, String path,
			Bitmap bitmap) {
		// result starts true and is set to false only in the final catch.
		boolean result = true;
		// 首先保存图片
		final String album_path = Environment.getExternalStorageDirectory()
				+ "/norbemex/";
		// mkdir creates just this single folder level under the storage root; its result is not
		// checked.
		File file = new File(album_path);
		if (!file.exists()) {
			file.mkdir();
		}
		// Slashes and dots are removed from the caller's path to make a flat name, then ".jpg" is
		// appended, so "img/2/a.png" becomes "img2apng.jpg". Two inputs that differ only in
		// slashes or dots map to the same file, and the later save replaces the earlier one. A
		// null path throws before the try.
		path = path.replace("/", "");
		path = path.replace(".", "");
		String ultimately = path + ".jpg";
		File downFile = new File(album_path + ultimately);
		// A missing file is created and an existing one deleted. Either way the FileOutputStream
		// below writes the file afresh, so an older image with the same name is replaced. An
		// IOException from createNewFile is only printed, and the save continues.
		if (!downFile.exists()) {
			try {
				downFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			downFile.delete();
		}
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(downFile));
			// compress encodes the bitmap as JPEG at quality 80 on a 0 to 100 scale, straight into
			// the buffered stream. flush and close put the bytes on disk before the media scanner
			// is told about the file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
			// 其次把文件插入到系统图库
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(downFile);
			intent.setData(uri);
			context.sendBroadcast(intent);
			// Toast.makeText needs a thread with a Looper, normally the UI thread. Called from
			// another thread it throws, and the catch then returns false even though the image was
			// already written and the broadcast already sent.
			Toast.makeText(context, "保存图片成功", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 复制整个文件夹的内容
	 * 
	 * @param oldDirPath
	 *            准备拷贝的目录路径
	 * @param newDirPath
	 *            指定拷贝到的目录路径
	 */
	public static boolean copyFolder(String oldDirPath, String newDirPath) {
		// bCopyResult starts true and is only ever lowered. One failed file makes the call return
		// false, but the remaining files are still copied.
		boolean bCopyResult = true;

		File oldDir = new File(oldDirPath);
		File newDir = new File(newDirPath);

		// The target folder is created even when the source then turns out not to exist.
		if (!newDir.exists()) {
			newDir.mkdirs();
		}

		if (oldDir.exists()) {
			File[] file = oldDir.listFiles();

			// Only regular files directly inside the source folder are copied; subfolders are
			// skipped, not copied recursively. An empty source folder copies nothing and returns
			// true.
			for (File f : file) {
				if (!f.isDirectory()) {
					// copyFile joins newDirPath and the file name without a separator, so
					// newDirPath must end with one. For example, "dst" plus "x.txt" would write a
					// file named "dstx.txt" beside the folder.
					if (!copyFile(f.getAbsolutePath(), newDirPath)) {
						bCopyResult = false;
					}
				}
			}
		} else {
			// A missing source folder counts as a failure.
			bCopyResult = false;
		}

		return bCopyResult;
	}

	/**
	 * 读取CSV文件数据
	 * 
	 * @param csvFilePath
	 *            CSV文件路径
	 * @return 数据列表
	 */
	public static ArrayList<GeneralCsvInfo> readGeneraCsv(String csvFilePath) {
		// Follows the shape shared by the path-based CSV readers. Each record becomes one
		// GeneralCsvInfo holding its "key" and "value" columns, in file order. Duplicate keys are
		// kept as separate entries rather than merged.
		ArrayList<GeneralCsvInfo> headerInfoList = new ArrayList<GeneralCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);
					for (int i = 0; i < csvReader.RecordCount(); i++) {
						GeneralCsvInfo headerInfo = new GeneralCsvInfo();

						headerInfo.setKey(csvReader.GetValue(i, "key"));
						headerInfo.setValue(csvReader.GetValue(i, "value"));
						headerInfoList.add(headerInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return headerInfoList;
	}
	
	/**
	 * 读取要素属性CSV文件数据
	 * 
	 * @param csvFilePath
	 *            要素属性CSV文件路径
	 * @return 要素属性数据列表
	 */
	public  static ArrayList<TemplateAttrCsvInfo> readTemplateAttrCsv(
			String csvFilePath) {
		// Same as readGeneraCsv, except that each key/value record is stored in a
		// TemplateAttrCsvInfo.
		ArrayList<TemplateAttrCsvInfo> headerInfoList = new ArrayList<TemplateAttrCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);
					for (int i = 0; i < csvReader.RecordCount(); i++) {
						TemplateAttrCsvInfo headerInfo = new TemplateAttrCsvInfo();

						headerInfo.setKey(csvReader.GetValue(i, "key"));
						headerInfo.setValue(csvReader.GetValue(i, "value"));
						headerInfoList.add(headerInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return headerInfoList;
	}

	/**
	 * 读取教育直通车版块CSV文件数据
	 * 
	 * @param csvFilePath
	 *            教育直通车版块CSV文件路径
	 * @return 教育直通车版块数据列表
	 */
	public static ArrayList<EduBlockCsvInfo> readEduBlockCsvInfo(
			String csvFilePath) {
		// Each record becomes one EduBlockCsvInfo. All seven columns stay strings, so no record
		// can fail on number parsing.
		ArrayList<EduBlockCsvInfo> eduBlockCsvInfoList = new ArrayList<EduBlockCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						EduBlockCsvInfo eduBlockCsvInfo = new EduBlockCsvInfo();

						eduBlockCsvInfo.setGroup(csvReader.GetValue(i, "group"));
						eduBlockCsvInfo.setIcon(csvReader.GetValue(i, "icon"));
						eduBlockCsvInfo.setTitle(csvReader.GetValue(i, "title"));
						eduBlockCsvInfo.setSubTitle(csvReader.GetValue(i,
								"sub_title"));
						// The "cmd", "action" and "action_parameter" columns are copied unchanged
						// into command, action and parameter. The same three-column group appears
						// in many readers below.
						eduBlockCsvInfo.setCommand(csvReader.GetValue(i, "cmd"));
						eduBlockCsvInfo.setAction(csvReader.GetValue(i,
								"action"));
						eduBlockCsvInfo.setParameter(csvReader.GetValue(i,
								"action_parameter"));

						eduBlockCsvInfoList.add(eduBlockCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return eduBlockCsvInfoList;
	}

	/**
	 * 读取微课大赛排行榜CSV文件数据
	 * 
	 * @param csvFilePath
	 *            微课大赛排行榜CSV文件路径
	 * @return微课大赛排行榜数据列表
	 */
	public static ArrayList<WeiKeRankListCsvInfo> readWeiKeRankCsvInfo(
			String csvFilePath) {
		// Reads ranking records with Chinese column headers into WeiKeRankListCsvInfo objects.
		// Every value, including 排名 and the vote counts, stays a string, so a malformed number
		// never stops the loop here.
		ArrayList<WeiKeRankListCsvInfo> weiKeRankListCsvInfoList = new ArrayList<WeiKeRankListCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						WeiKeRankListCsvInfo weiKeRankListCsvInfo = new WeiKeRankListCsvInfo();

						// 图标
						weiKeRankListCsvInfo.setIcon(csvReader.GetValue(i,
								"图标"));

						// 区县
						weiKeRankListCsvInfo.setWeiKeCity(csvReader.GetValue(
								i, "区县"));

						// 学段
						weiKeRankListCsvInfo.setWeiKeGrade(csvReader.GetValue(
								i, "学段"));

						// 描述
						weiKeRankListCsvInfo.setWeiKeDesc(csvReader.GetValue(
								i, "描述"));

						// 是否投票
						weiKeRankListCsvInfo
								.setWeiKeHadVoted(csvReader.GetValue(i,
										"我已投票"));

						// 图像
						weiKeRankListCsvInfo.setWeiKeImg(csvReader.GetValue(i,
								"图像"));

						// LessonUid
						weiKeRankListCsvInfo.setWeiKeLessonUid(csvReader.GetValue(
								i, "lesson_uid"));

						// 我的票数
						weiKeRankListCsvInfo.setWeiKeMyVoted(csvReader.GetValue(
								i, "我的票数"));

						// 微课名称
						weiKeRankListCsvInfo.setWeiKeName(csvReader.GetValue(i,
								"微课名称"));

						// 学校
						weiKeRankListCsvInfo.setWeiKeSchool(csvReader.GetValue(
								i, "学校"));

						// 科目
						weiKeRankListCsvInfo.setWeiKeSubject(csvReader.GetValue(
								i, "科目"));

						// 老师名称
						weiKeRankListCsvInfo
								.setWeiKeTeacherName(csvReader.GetValue(i,
										"教师"));

						// 教师简介
						weiKeRankListCsvInfo
								.setWeiKeTeacherDesc(csvReader.GetValue(i,
										"教师简介"));

						// 总排名
						weiKeRankListCsvInfo
								.setWeiKeTeacherRank(csvReader.GetValue(i,
										"排名"));

						// 老师头像
						weiKeRankListCsvInfo
								.setWeiKeTheacherIcon(csvReader.GetValue(i,
										"教师头像"));

						// 视频地址
						weiKeRankListCsvInfo
								.setWeiKeVideoUrl(csvReader.GetValue(i,
										"视频地址"));

						// 总得票数
						weiKeRankListCsvInfo
								.setWeiKeVoteTotal(csvReader.GetValue(i,
										"总得票数"));

						// Records are added in file order; nothing here sorts by 排名 or by vote
						// count.
						weiKeRankListCsvInfoList.add(weiKeRankListCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return weiKeRankListCsvInfoList;
	}

	/**
	 * 读取帐号明细CSV文件数据
	 * 
	 * @param csvFilePath
	 *            帐号明细CSV文件路径
	 * @return 帐号明细数据列表
	 */
	public static ArrayList<AccountHistoryCsvInfo> readAccountHistoryCsvInfo(
			String csvFilePath) {
		// Maps each record's "icon", "title" and "sub_title" columns into an
		// AccountHistoryCsvInfo.
		ArrayList<AccountHistoryCsvInfo> accountHistoryCsvInfoList = new ArrayList<AccountHistoryCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						AccountHistoryCsvInfo accountHistoryCsvInfo = new AccountHistoryCsvInfo();

						accountHistoryCsvInfo.setIcon(csvReader.GetValue(i,
								"icon"));
						accountHistoryCsvInfo.setTitle(csvReader.GetValue(i,
								"title"));
						accountHistoryCsvInfo.setSubTitle(csvReader.GetValue(i,
								"sub_title"));

						accountHistoryCsvInfoList.add(accountHistoryCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return accountHistoryCsvInfoList;
	}

	/**
	 * 读取奖品发放CSV文件数据
	 * 
	 * @param csvFilePath
	 *            奖品发放CSV文件路径
	 * @return 奖品发放数据列表
	 */
	public static ArrayList<PrizeDataCsvInfo> readPrizeDataCsvInfo(
			String csvFilePath) {
		// Each record becomes a PrizeDataCsvInfo with seven string columns, from "icon" to
		// "show_text"; no value is parsed or checked.
		ArrayList<PrizeDataCsvInfo> prizeDataCsvInfoList = new ArrayList<PrizeDataCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						PrizeDataCsvInfo prizeDataCsvInfo = new PrizeDataCsvInfo();

						prizeDataCsvInfo.setIcon(csvReader.GetValue(i, "icon"));
						prizeDataCsvInfo.setMsisdn(csvReader.GetValue(i,
								"msisdn"));
						prizeDataCsvInfo.setUserName(csvReader.GetValue(i,
								"user_name"));
						prizeDataCsvInfo.setPrizeName(csvReader.GetValue(i,
								"prize_name"));
						prizeDataCsvInfo.setPrizeTime(csvReader.GetValue(i,
								"prize_time"));
						prizeDataCsvInfo.setWinCaption(csvReader.GetValue(i,
								"win_caption"));
						prizeDataCsvInfo.setShowText(csvReader.GetValue(i,
								"show_text"));

						prizeDataCsvInfoList.add(prizeDataCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return prizeDataCsvInfoList;
	}

	/**
	 * 读取兑换规则CSV文件数据
	 * 
	 * @param csvFilePath
	 *            兑换规则CSV文件路径
	 * @return 兑换规则数据列表
	 */
	public static ArrayList<ExchangeRuleCsvInfo> readExchangeRuleCsvInfo(
			String csvFilePath) {
		// Reads exchange rules, one ExchangeRuleCsvInfo per record. This is one of the readers
		// whose records can stop the loop early, because one column is numeric.
		ArrayList<ExchangeRuleCsvInfo> exchangeRuleCsvInfoList = new ArrayList<ExchangeRuleCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						ExchangeRuleCsvInfo exchangeRuleCsvInfo = new ExchangeRuleCsvInfo();

						exchangeRuleCsvInfo.setGroup(csvReader.GetValue(i,
								"group"));
						exchangeRuleCsvInfo.setIcon(csvReader
								.GetValue(i, "icon"));
						// The "yp" column is parsed with Integer.valueOf. An empty cell, a decimal
						// such as "10.5", or a value outside the int range throws
						// NumberFormatException and leaves the loop, so the list keeps only the
						// records before that one.
						exchangeRuleCsvInfo.setExchangeYP(Integer
								.valueOf(csvReader.GetValue(i, "yp")));
						exchangeRuleCsvInfo.setProductName(csvReader.GetValue(i,
								"product"));
						exchangeRuleCsvInfo.setProductId(csvReader.GetValue(i,
								"product_id"));
						exchangeRuleCsvInfo.setYp_type(csvReader.GetValue(i,
								"yp_type"));

						exchangeRuleCsvInfoList.add(exchangeRuleCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return exchangeRuleCsvInfoList;
	}

	/**
	 * 读取兑换记录CSV文件数据
	 * 
	 * @param csvFilePath
	 *            兑换记录CSV文件路径
	 * @return 兑换记录数据列表
	 */
	public static ArrayList<ExchangeHistoryCsvInfo> readExchangeHistoryCsvInfo(
			String csvFilePath) {
		// Reads the same three columns as readAccountHistoryCsvInfo ("icon", "title", "sub_title")
		// and stores them in ExchangeHistoryCsvInfo.
		ArrayList<ExchangeHistoryCsvInfo> exchangeHistoryCsvInfoList = new ArrayList<ExchangeHistoryCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						ExchangeHistoryCsvInfo exchangeHistoryCsvInfo = new ExchangeHistoryCsvInfo();

						exchangeHistoryCsvInfo.setIcon(csvReader.GetValue(i,
								"icon"));
						exchangeHistoryCsvInfo.setTitle(csvReader.GetValue(i,
								"title"));
						exchangeHistoryCsvInfo.setSubTitle(csvReader.GetValue(i,
								"sub_title"));

						exchangeHistoryCsvInfoList.add(exchangeHistoryCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return exchangeHistoryCsvInfoList;
	}

	/**
	 * 读取卡券列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            卡券列表CSV文件路径
	 * @return 卡券列表数据列表
	 */
	public static ArrayList<EquityTypeCsvInfo> readEquityTypeCsvInfo(
			String csvFilePath) {
		// Each record becomes an EquityTypeCsvInfo with group, icon, titles, card_left and
		// product_id.
		ArrayList<EquityTypeCsvInfo> equityTypeCsvInfoList = new ArrayList<EquityTypeCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						EquityTypeCsvInfo equityTypeCsvInfo = new EquityTypeCsvInfo();

						equityTypeCsvInfo.setGroup(csvReader.GetValue(i,
								"group"));
						equityTypeCsvInfo
								.setIcon(csvReader.GetValue(i, "icon"));
						equityTypeCsvInfo.setTitle(csvReader.GetValue(i,
								"title"));
						equityTypeCsvInfo.setSubTitle(csvReader.GetValue(i,
								"sub_title"));
						// card_left stays text, so a count such as "3" is neither parsed nor
						// validated here.
						equityTypeCsvInfo.setCardLeft(csvReader.GetValue(i,
								"card_left"));
						equityTypeCsvInfo.setProductId(csvReader.GetValue(i,
								"product_id"));

						equityTypeCsvInfoList.add(equityTypeCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return equityTypeCsvInfoList;
	}

	/**
	 * 读取卡券数据CSV文件数据
	 * 
	 * @param csvFilePath
	 *            卡券数据CSV文件路径
	 * @return 卡券数据列表
	 */
	public static ArrayList<EquityDataCsvInfo> readEquityDataCsvInfo(
			String csvFilePath) {
		// Reads the same seven columns as readEduBlockCsvInfo into EquityDataCsvInfo objects.
		ArrayList<EquityDataCsvInfo> equityDataCsvInfoList = new ArrayList<EquityDataCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						EquityDataCsvInfo equityDataCsvInfo = new EquityDataCsvInfo();

						equityDataCsvInfo.setGroup(csvReader.GetValue(i,
								"group"));
						equityDataCsvInfo
								.setIcon(csvReader.GetValue(i, "icon"));
						equityDataCsvInfo
								.setTitle(csvReader.GetValue(i, "title"));
						equityDataCsvInfo.setSubTitle(csvReader.GetValue(i,
								"sub_title"));
						equityDataCsvInfo.setCommand(csvReader.GetValue(i,
								"cmd"));
						equityDataCsvInfo.setAction(csvReader.GetValue(i,
								"action"));
						equityDataCsvInfo.setParameter(csvReader.GetValue(i,
								"action_parameter"));

						equityDataCsvInfoList.add(equityDataCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return equityDataCsvInfoList;
	}

	/**
	 * 读取主界面CSV文件数据
	 * 
	 * @param csvFilePath
	 *            主界面CSV文件路径
	 * @return 主界面数据列表
	 */
	public static ArrayList<MainUIDataCsvInfo> readMainUIDataCsv(
			String csvFilePath) {
		// Builds layout cells for the main screen from a CSV on external storage.
		// readDefaultMainUIDataCsv parses the same columns from an asset instead.
		ArrayList<MainUIDataCsvInfo> mainUIDataCsvInfoList = new ArrayList<MainUIDataCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						MainUIDataCsvInfo mainUIDataCsvInfo = new MainUIDataCsvInfo();

						mainUIDataCsvInfo
								.setImageUrl(csvReader.GetValue(i, "image"));
						// Four columns are parsed as int (image_width, image_height, row, col) and
						// one as float (width_weight). "0.5" in width_weight gives 0.5f, but "0.5"
						// in row throws NumberFormatException and ends reading, so only the
						// earlier records are returned.
						mainUIDataCsvInfo.setImageWidth(Integer.valueOf(csvReader
								.GetValue(i, "image_width")));
						mainUIDataCsvInfo.setImageHeight(Integer.valueOf(csvReader
								.GetValue(i, "image_height")));
						mainUIDataCsvInfo
								.setAreaId(csvReader.GetValue(i, "area_id"));
						mainUIDataCsvInfo.setWidthWeight(Float.valueOf(csvReader
								.GetValue(i, "width_weight")));
						mainUIDataCsvInfo
								.setCommand(csvReader.GetValue(i, "cmd"));
						mainUIDataCsvInfo
								.setAction(csvReader.GetValue(i, "action"));
						mainUIDataCsvInfo.setParameter(csvReader.GetValue(i,
								"action_parameter"));
						// A record is added only after all five numeric columns have parsed, so a
						// record with a bad number never appears half-filled in the list.
						mainUIDataCsvInfo.setRowNumber(Integer.valueOf(csvReader
								.GetValue(i, "row")));
						mainUIDataCsvInfo.setColNumber(Integer.valueOf(csvReader
								.GetValue(i, "col")));
						mainUIDataCsvInfo
								.setTitle(csvReader.GetValue(i, "title"));

						mainUIDataCsvInfoList.add(mainUIDataCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return mainUIDataCsvInfoList;
	}

	/**
	 * 读取Assets中的默认主界面CSV文件数据
	 * 
	 * @param tempCsvFileName
	 *            Assets中的CSV文件名
	 * @return 主界面数据列表
	 */
	public static ArrayList<MainUIDataCsvInfo> readDefaultMainUIDataCsv(
			Context context, String tempCsvFileName) {
		// Unlike the path-based readers, this one checks neither external storage nor a null name.
		// It reads an asset bundled with the app, so it still works while storage is unmounted.
		ArrayList<MainUIDataCsvInfo> mainUIDataCsvInfoList = new ArrayList<MainUIDataCsvInfo>();

		try {
			// The asset bytes are decoded as GBK before the CSV reader sees them, so the asset
			// must be stored in that encoding. A missing asset makes open throw IOException, and
			// the method returns an empty list.
			InputStreamReader isr = new InputStreamReader(context
					.getResources().getAssets().open(tempCsvFileName), "GBK");
			IBXCsvFileReader csvReader = new IBXCsvFileReader(isr);

			// Column handling matches readMainUIDataCsv record for record, including the int and
			// float parsing that stops reading at the first malformed number.
			for (int i = 0; i < csvReader.RecordCount(); i++) {
				MainUIDataCsvInfo mainUIDataCsvInfo = new MainUIDataCsvInfo();

				mainUIDataCsvInfo.setImageUrl(csvReader.GetValue(i, "image"));
				mainUIDataCsvInfo.setImageWidth(Integer.valueOf(csvReader
						.GetValue(i, "image_width")));
				mainUIDataCsvInfo.setImageHeight(Integer.valueOf(csvReader
						.GetValue(i, "image_height")));
				mainUIDataCsvInfo.setAreaId(csvReader.GetValue(i, "area_id"));
				mainUIDataCsvInfo.setWidthWeight(Float.valueOf(csvReader
						.GetValue(i, "width_weight")));
				mainUIDataCsvInfo.setCommand(csvReader.GetValue(i, "cmd"));
				mainUIDataCsvInfo.setAction(csvReader.GetValue(i, "action"));
				mainUIDataCsvInfo.setParameter(csvReader.GetValue(i,
						"action_parameter"));
				mainUIDataCsvInfo.setRowNumber(Integer.valueOf(csvReader
						.GetValue(i, "row")));
				mainUIDataCsvInfo.setColNumber(Integer.valueOf(csvReader
						.GetValue(i, "col")));
				mainUIDataCsvInfo.setTitle(csvReader.GetValue(i, "title"));

				mainUIDataCsvInfoList.add(mainUIDataCsvInfo);
			}
		} catch (Exception ex) {
		} finally {
		}

		return mainUIDataCsvInfoList;
	}

	/**
	 * 读取教育主页CSV文件数据
	 * 
	 * @param csvFilePath
	 *            教育主页CSV文件路径
	 * @return 教育主页数据列表
	 */
	public static ArrayList<CacheListItemCsvInfo> readEduSubjectCsvInfo(
			String csvFilePath) {
		// Builds list items, one CacheListItemCsvInfo per record, with two converted columns: a
		// number and a flag.
		ArrayList<CacheListItemCsvInfo> cacheListItemCsvInfoList = new ArrayList<CacheListItemCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						CacheListItemCsvInfo cacheListItemCsvInfo = new CacheListItemCsvInfo();

						cacheListItemCsvInfo.setIcon(csvReader.GetValue(i,
								"icon"));
						cacheListItemCsvInfo.setTitle(csvReader.GetValue(i,
								"title"));
						cacheListItemCsvInfo.setSubTitle(csvReader.GetValue(i,
								"sub_title"));
						cacheListItemCsvInfo.setSubjectId(csvReader.GetValue(i,
								"subject_id"));
						cacheListItemCsvInfo.setSource(csvReader.GetValue(i,
								"source"));
						cacheListItemCsvInfo.setPublishTime(csvReader.GetValue(
								i, "publish_time"));
						// ticks uses Integer.parseInt, so a blank or non-numeric tick count ends
						// the loop at that record.
						cacheListItemCsvInfo.setTicksCount(Integer
								.parseInt(csvReader.GetValue(i, "ticks")));

						// is_top is read as a flag: only the exact, case-sensitive string "Y"
						// calls setIsTop(true). "y", "N" or an empty cell leave whatever default
						// CacheListItemCsvInfo has.
						if (csvReader.GetValue(i, "is_top").equals("Y")) {
							cacheListItemCsvInfo.setIsTop(true);
						}

						cacheListItemCsvInfo
								.setCommand(csvReader.GetValue(i, "cmd"));
						cacheListItemCsvInfo.setAction(csvReader.GetValue(i,
								"action"));
						cacheListItemCsvInfo.setParameter(csvReader.GetValue(i,
								"action_parameter"));

						cacheListItemCsvInfoList.add(cacheListItemCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return cacheListItemCsvInfoList;
	}

	/**
	 * 读取教育主页内容CSV文件数据
	 * 
	 * @param csvFilePath
	 *            教育主页内容CSV文件路径
	 * @return 教育主页内容数据列表
	 */
	public static ArrayList<EduSubjectImageCsvInfo> readEduSubjectImageCsvInfo(
			String csvFilePath) {
		// Each record becomes an EduSubjectImageCsvInfo with an order number, a small image, a
		// full image and a description.
		ArrayList<EduSubjectImageCsvInfo> eduSubjectImageCsvInfoList = new ArrayList<EduSubjectImageCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						EduSubjectImageCsvInfo eduSubjectImageCsvInfo = new EduSubjectImageCsvInfo();

						// order_no is parsed with Integer.parseInt, so a bad value ends reading.
						// Records keep their file order and are not sorted by this number.
						eduSubjectImageCsvInfo.setOrderNo(Integer
								.parseInt(csvReader.GetValue(i, "order_no")));
						eduSubjectImageCsvInfo.setSmallImage(csvReader
								.GetValue(i, "img_screen"));
						eduSubjectImageCsvInfo.setFullImage(csvReader.GetValue(
								i, "img_full"));
						eduSubjectImageCsvInfo.setImageDesc(csvReader.GetValue(
								i, "img_desc"));

						eduSubjectImageCsvInfoList.add(eduSubjectImageCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return eduSubjectImageCsvInfoList;
	}

	/**
	 * 读取消息联系人列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            消息联系人列表CSV文件路径
	 * @return消息联系人列表数据列表
	 */
	public static ArrayList<ChatContactInfo> readChatContactInfo(
			String csvFilePath) {
		// Each contact gets its name, role, account UID and course from the CSV, plus two pinyin
		// values computed from the name.
		ArrayList<ChatContactInfo> chatContactCsvInfoList = new ArrayList<ChatContactInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						ChatContactInfo chatContactInfo = new ChatContactInfo();

						chatContactInfo.setIcon(csvReader.GetValue(i, "icon"));
						chatContactInfo.setUserName(csvReader.GetValue(i,
								"user_name"));
						chatContactInfo.setUserRole(csvReader.GetValue(i,
								"user_role"));
						chatContactInfo.setUserAccountUid(csvReader.GetValue(i,
								"user_account_uid"));
						chatContactInfo.setTeacherCourse(csvReader.GetValue(i,
								"teacher_course"));

						// The pinyin comes from PinyinUtils.getPingYin applied to the user name.
						// Its first character, upper-cased, becomes the first-pinyin key: if
						// getPingYin returns "lihua", the key is "L". An empty pinyin makes
						// substring(0, 1) throw, which ends reading at that contact.
						String sPinYin = PinyinUtils
								.getPingYin(chatContactInfo.getUserName());
						String sFirstPinYin = sPinYin.substring(0, 1)
								.toUpperCase();

						chatContactInfo.setFirstPinYin(sFirstPinYin);
						chatContactInfo.setPinYin(sPinYin);

						chatContactCsvInfoList.add(chatContactInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return chatContactCsvInfoList;
	}

	/**
	 * 读取点名记录CSV文件数据
	 * 
	 * @param csvFilePath
	 *            点名记录CSV文件路径
	 * @return点名记录数据列表
	 */
	public static ArrayList<RollcHistoryCsvInfo> readRollcHistoryInfo(
			String csvFilePath) {
		// Copies ten columns per record into a RollcHistoryCsvInfo. The late, missing and equit
		// counts stay strings, so none of them is parsed here.
		ArrayList<RollcHistoryCsvInfo> rollcHistoryInfo = new ArrayList<RollcHistoryCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						RollcHistoryCsvInfo rollcHistoryCsvInfo = new RollcHistoryCsvInfo();

						rollcHistoryCsvInfo.setAction(csvReader.GetValue(i,
								"action"));
						rollcHistoryCsvInfo.setAction_parameter(csvReader
								.GetValue(i, "action_parameter"));
						rollcHistoryCsvInfo.setCan_edit(csvReader.GetValue(i,
								"can_edit"));
						rollcHistoryCsvInfo.setCmd(csvReader.GetValue(i, "cmd"));
						rollcHistoryCsvInfo.setEquit_cnt(csvReader.GetValue(i,
								"equit_cnt"));
						rollcHistoryCsvInfo.setImg_url(csvReader.GetValue(i,
								"img_url"));
						rollcHistoryCsvInfo.setLate_cnt(csvReader.GetValue(i,
								"late_cnt"));
						rollcHistoryCsvInfo.setMiss_cnt(csvReader.GetValue(i,
								"miss_cnt"));
						rollcHistoryCsvInfo.setRollc_time(csvReader.GetValue(i,
								"rollc_time"));
						rollcHistoryCsvInfo.setRollc_uid(csvReader.GetValue(i,
								"rollc_uid"));

						rollcHistoryInfo.add(rollcHistoryCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return rollcHistoryInfo;
	}

	/**
	 * 读取点名明细CSV文件数据
	 * 
	 * @param csvFilePath
	 *            点名明细CSV文件路径
	 * @return点名明细数据列表
	 */
	public static ArrayList<RollcDetailCsvInfo> readRollcDetailsInfo(
			String csvFilePath) {
		// Six columns per record; the head icon comes from the "user_head_icon" column.
		ArrayList<RollcDetailCsvInfo> rollcDetailCsvInfoList = new ArrayList<RollcDetailCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						RollcDetailCsvInfo rollcDetailCsvInfo = new RollcDetailCsvInfo();

						rollcDetailCsvInfo.setStu_code(csvReader.GetValue(i,
								"stu_code"));
						rollcDetailCsvInfo.setUser_account_uid(csvReader
								.GetValue(i, "user_account_uid"));
						rollcDetailCsvInfo.setUser_head_icon(csvReader
								.GetValue(i, "user_head_icon"));
						rollcDetailCsvInfo.setUser_name(csvReader.GetValue(i,
								"user_name"));
						rollcDetailCsvInfo.setName_simplicity(csvReader
								.GetValue(i, "name_simplicity"));
						rollcDetailCsvInfo.setRollc_result(csvReader.GetValue(i,
								"rollc_result"));
						rollcDetailCsvInfoList.add(rollcDetailCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return rollcDetailCsvInfoList;
	}

	/**
	 * 读取点名联系人列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            点名联系人列表CSV文件路径
	 * @return点名联系人列表数据列表
	 */
	public static ArrayList<RollcDetailCsvInfo> readRollcContactInfo(
			String csvFilePath) {
		// Returns the same RollcDetailCsvInfo type as readRollcDetailsInfo, from a file whose icon
		// column has a different header.
		ArrayList<RollcDetailCsvInfo> rollcContactInfo = new ArrayList<RollcDetailCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						RollcDetailCsvInfo roullocContactCsvInfo = new RollcDetailCsvInfo();

						roullocContactCsvInfo.setStu_code(csvReader.GetValue(i,
								"stu_code"));
						roullocContactCsvInfo.setUser_account_uid(csvReader
								.GetValue(i, "user_account_uid"));
						// The head icon is taken from the "icon" column rather than
						// "user_head_icon", so contact files and detail files fill the same field
						// from different headers.
						roullocContactCsvInfo.setUser_head_icon(csvReader
								.GetValue(i, "icon"));
						roullocContactCsvInfo.setUser_name(csvReader.GetValue(i,
								"user_name"));
						roullocContactCsvInfo.setName_simplicity(csvReader
								.GetValue(i, "name_simplicity"));
						roullocContactCsvInfo.setRollc_result(csvReader
								.GetValue(i, "rollc_result"));

						rollcContactInfo.add(roullocContactCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return rollcContactInfo;
	}

	/**
	 * 读取消息列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            消息列表CSV文件路径
	 * @return消息列表数据列表
	 */
	public static ArrayList<ChatListInfo> readChatListInfo(
			String csvFilePath) {
		// Each record becomes a ChatListInfo covering the session, the other party and the last
		// message. The unread increment and the last chat time stay strings.
		ArrayList<ChatListInfo> chatListInfoList = new ArrayList<ChatListInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						ChatListInfo chatInfo = new ChatListInfo();

						chatInfo.setSenderIcon(csvReader
								.GetValue(i, "sender_icon"));
						chatInfo.setSessionUid(csvReader
								.GetValue(i, "session_uid"));
						chatInfo.setSessionName(csvReader.GetValue(i,
								"session_name"));
						chatInfo.setSessionType(csvReader.GetValue(i,
								"session_type"));
						chatInfo.setUnReadCntInc(csvReader.GetValue(i,
								"unread_cnt_inc"));
						chatInfo.setFinalChatTime(csvReader.GetValue(i,
								"final_chat_time"));
						chatInfo.setOppUserAccountUid(csvReader.GetValue(i,
								"opp_user_account_uid"));
						chatInfo.setOppUserRole(csvReader
								.GetValue(i, "opp_user_role"));
						chatInfo.setLastMessageText(csvReader.GetValue(i,
								"last_message_text"));

						chatListInfoList.add(chatInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return chatListInfoList;
	}

	/**
	 * 读取我的排行榜列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            我的排行榜列表CSV文件路径
	 * @return 我的排行榜数据列表
	 */
	public static ArrayList<HidctRankingInfo> readUserRankingInfo(
			String csvFilePath) {
		// Builds one HidctRankingInfo per record from the rank, title, description and hdict_title
		// columns; every value stays a string.
		ArrayList<HidctRankingInfo> userRankingInfoList = new ArrayList<HidctRankingInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						HidctRankingInfo userRankingInfo = new HidctRankingInfo();

						userRankingInfo.setRank_icon(csvReader.GetValue(i,
								"rank_icon"));
						userRankingInfo.setRankpos(csvReader.GetValue(i,
								"rankpos"));
						userRankingInfo.setRank_icon(csvReader.GetValue(i,
								"head_icon"));
						userRankingInfo.setTitle(csvReader.GetValue(i, "title"));
						userRankingInfo.setSub_title(csvReader.GetValue(i,
								"sub_title"));
						userRankingInfo.setRank_desc(csvReader.GetValue(i,
								"rank_desc"));
						// The "hdict_title" column is stored through setHdict_tit.
						userRankingInfo.setHdict_tit(csvReader.GetValue(i,
								"hdict_title"));

						userRankingInfoList.add(userRankingInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return userRankingInfoList;
	}

	/**
	 * 读取消息内容CSV文件数据
	 * 
	 * @param csvFilePath
	 *            消息内容CSV文件路径
	 * @return 消息内容数据列表
	 */
	public static ArrayList<ChatingInfo> readChatingInfo(
			String csvFilePath) {
		// Reads fifteen columns per record, including image size and voice duration, all as
		// strings. Text, image and voice messages share one object shape; whatever the file holds
		// for the columns a message type does not use is copied as well.
		ArrayList<ChatingInfo> chatingInfoList = new ArrayList<ChatingInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						ChatingInfo chatingcsvinfo = new ChatingInfo();

						chatingcsvinfo.setSenderIcon(csvReader.GetValue(i,
								"sender_icon"));
						chatingcsvinfo.setSenderRole(csvReader.GetValue(i,
								"sender_role"));
						chatingcsvinfo.setSenderName(csvReader.GetValue(i,
								"sender_name"));
						chatingcsvinfo.setSenderUid(csvReader.GetValue(i,
								"sender_uid"));
						chatingcsvinfo.setSessionType(csvReader.GetValue(i,
								"session_type"));
						chatingcsvinfo.setSendTime(csvReader.GetValue(i,
								"send_time"));
						chatingcsvinfo.setMessageType(csvReader.GetValue(i,
								"message_type"));
						chatingcsvinfo.setMessageText(csvReader.GetValue(i,
								"message_text"));
						chatingcsvinfo.setImageFullUrl(csvReader.GetValue(i,
								"image_full_url"));
						chatingcsvinfo.setImageIconUrl(csvReader.GetValue(i,
								"image_icon_url"));
						chatingcsvinfo.setImageWidth(csvReader.GetValue(i,
								"image_width"));
						chatingcsvinfo.setImageHeight(csvReader.GetValue(i,
								"image_height"));
						chatingcsvinfo.setVoiceUrl(csvReader.GetValue(i,
								"voice_url"));
						chatingcsvinfo.setVoiceDuration(csvReader.GetValue(i,
								"voice_duration"));
						chatingcsvinfo.setChatLogDetailUid(csvReader.GetValue(
								i, "chat_log_detail_uid"));

						chatingInfoList.add(chatingcsvinfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return chatingInfoList;
	}

	/**
	 * 读取我的试卷列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            我的试卷列表CSV文件路径
	 * @return 我的试卷列表数据列表
	 */
	public static ArrayList<TrainListDataInfo> readTrainListDataInfo(
			String csvFilePath) {
		// Each record becomes a TrainListDataInfo with its UID, course, status text and icon type,
		// time-limit text and the cmd/action/action_parameter group.
		ArrayList<TrainListDataInfo> trainListDataInfoList = new ArrayList<TrainListDataInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						TrainListDataInfo trainListDataInfo = new TrainListDataInfo();

						trainListDataInfo
								.setIcon(csvReader.GetValue(i, "icon"));
						trainListDataInfo
								.setTitle(csvReader.GetValue(i, "title"));
						trainListDataInfo.setTrainUid(csvReader.GetValue(i,
								"train_uid"));
						trainListDataInfo.setCourseName(csvReader.GetValue(i,
								"course_name"));
						trainListDataInfo.setStatusText(csvReader.GetValue(i,
								"status_text"));
						trainListDataInfo.setStatusIconType(csvReader.GetValue(
								i, "status_icon_type"));
						trainListDataInfo.setTimeLimitDesc(csvReader.GetValue(
								i, "time_limit_desc"));
						trainListDataInfo.setCmd(csvReader.GetValue(i, "cmd"));
						trainListDataInfo.setAction(csvReader.GetValue(i,
								"action"));
						trainListDataInfo.setActionParameter(csvReader
								.GetValue(i, "action_parameter"));

						trainListDataInfoList.add(trainListDataInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return trainListDataInfoList;
	}

	/**
	 * 读取星级选择CSV文件数据
	 * 
	 * @param csvFilePath
	 *            星级选择CSV文件路径
	 * @return 星级选择数据列表
	 */
	public static ArrayList<TrainDetailDataInfo> readTrainDetailDataInfo(
			String csvFilePath) {
		// Reads the same columns as readEduBlockCsvInfo, plus "exam_uid", into TrainDetailDataInfo
		// objects.
		ArrayList<TrainDetailDataInfo> trainDetailDataInfoList = new ArrayList<TrainDetailDataInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						TrainDetailDataInfo trainDetailDataInfo = new TrainDetailDataInfo();

						trainDetailDataInfo.setGroup(csvReader.GetValue(i,
								"group"));
						trainDetailDataInfo
								.setIcon(csvReader.GetValue(i, "icon"));
						trainDetailDataInfo
								.setTitle(csvReader.GetValue(i, "title"));
						trainDetailDataInfo.setSubTitle(csvReader.GetValue(i,
								"sub_title"));
						trainDetailDataInfo.setExamUid(csvReader.GetValue(i,
								"exam_uid"));

						trainDetailDataInfo
								.setCommand(csvReader.GetValue(i, "cmd"));
						trainDetailDataInfo
								.setAction(csvReader.GetValue(i, "action"));
						trainDetailDataInfo.setParameter(csvReader.GetValue(i,
								"action_parameter"));

						trainDetailDataInfoList.add(trainDetailDataInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return trainDetailDataInfoList;
	}

	/**
	 * 读取我的试卷某题答案明细CSV文件数据
	 * 
	 * @param csvFilePath
	 *            我的试卷某题答案明细CSV文件路径
	 * @return 我的试卷某题答案明细数据列表
	 */
	public static ArrayList<TrainStudentAnswerDetailCsvInfo> readTrainStudentAnswerDetailCsvInfo(
			String csvFilePath) {
		// The "rank_icon" and "rank_pos" columns fill the ranking icon and position. The score
		// stays a string, so scores are neither parsed nor ordered here.
		ArrayList<TrainStudentAnswerDetailCsvInfo> trainStudentAnswerDetailCsvInfoList = new ArrayList<TrainStudentAnswerDetailCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						TrainStudentAnswerDetailCsvInfo trainStudentAnswerDetailCsvInfo = new TrainStudentAnswerDetailCsvInfo();

						trainStudentAnswerDetailCsvInfo
								.setRankingIcon(csvReader.GetValue(i,
										"rank_icon"));
						trainStudentAnswerDetailCsvInfo
								.setRankingPosition(csvReader.GetValue(i,
										"rank_pos"));
						trainStudentAnswerDetailCsvInfo
								.setHeadIcon(csvReader.GetValue(i, "head_icon"));
						trainStudentAnswerDetailCsvInfo
								.setStudentName(csvReader.GetValue(i,
										"stu_name"));
						trainStudentAnswerDetailCsvInfo.setScore(csvReader
								.GetValue(i, "score"));
						trainStudentAnswerDetailCsvInfo.setCommand(csvReader
								.GetValue(i, "cmd"));
						trainStudentAnswerDetailCsvInfo.setAction(csvReader
								.GetValue(i, "action"));
						trainStudentAnswerDetailCsvInfo
								.setParameter(csvReader.GetValue(i,
										"action_parameter"));

						trainStudentAnswerDetailCsvInfoList
								.add(trainStudentAnswerDetailCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return trainStudentAnswerDetailCsvInfoList;
	}

	/**
	 * 读取考试某题已发布答案明细CSV文件数据
	 * 
	 * @param csvFilePath
	 *            考试某题已发布答案明细CSV文件路径
	 * @return 考试某题已发布答案明细数据列表
	 */
	public static ArrayList<TrainAnswerDetailCsvInfo> readTrainAnswerDetailCsvInfo(
			String csvFilePath) {
		// Each record holds display data only: the bar colour, bar text, font colour and an image
		// URL from the "image_url" column.
		ArrayList<TrainAnswerDetailCsvInfo> trainAnswerDetailCsvInfoList = new ArrayList<TrainAnswerDetailCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						TrainAnswerDetailCsvInfo trainAnswerDetailCsvInfo = new TrainAnswerDetailCsvInfo();

						trainAnswerDetailCsvInfo.setBarColor(csvReader.GetValue(
								i, "bar_color"));
						trainAnswerDetailCsvInfo.setBarText(csvReader.GetValue(i,
								"bar_text"));
						trainAnswerDetailCsvInfo.setFontColor(csvReader.GetValue(
								i, "font_color"));
						trainAnswerDetailCsvInfo.setImgUrl(csvReader.GetValue(i,
								"image_url"));

						trainAnswerDetailCsvInfoList
								.add(trainAnswerDetailCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return trainAnswerDetailCsvInfoList;
	}

	/**
	 * 读取知识点部分正确率CSV文件数据
	 * 
	 * @param csvFilePath
	 *            知识点部分正确率CSV文件路径
	 * @return 知识点部分正确率数据列表
	 */
	public static ArrayList<TrainKnowledgeSummaryInfo> readTrainKonwledgeSummaryInfo(
			String csvFilePath) {
		// Each record becomes a TrainKnowledgeSummaryInfo; one column is numeric, the rest stay
		// strings.
		ArrayList<TrainKnowledgeSummaryInfo> trainKnowledgeSummaryInfoList = new ArrayList<TrainKnowledgeSummaryInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						TrainKnowledgeSummaryInfo trainKnowledgeSummaryInfo = new TrainKnowledgeSummaryInfo();

						trainKnowledgeSummaryInfo.setIcon(csvReader.GetValue(
								i, "icon"));
						trainKnowledgeSummaryInfo.setTitle(csvReader.GetValue(i,
								"title"));
						trainKnowledgeSummaryInfo.setSubTitle(csvReader
								.GetValue(i, "sub_title"));
						// star_cnt is parsed with Integer.parseInt; a blank or non-numeric count
						// ends reading at this record.
						trainKnowledgeSummaryInfo.setStarCnt(Integer
								.parseInt(csvReader.GetValue(i, "star_cnt")));
						trainKnowledgeSummaryInfo.setNumTips(csvReader
								.GetValue(i, "num_tips"));

						trainKnowledgeSummaryInfo.setCmd(csvReader.GetValue(i,
								"cmd"));
						trainKnowledgeSummaryInfo.setAction(csvReader.GetValue(
								i, "action"));
						trainKnowledgeSummaryInfo.setActionParameter(csvReader
								.GetValue(i, "action_parameter"));

						trainKnowledgeSummaryInfoList
								.add(trainKnowledgeSummaryInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return trainKnowledgeSummaryInfoList;
	}

	/**
	 * 读取排行榜CSV文件数据
	 * 
	 * @param csvFilePath
	 *            排行榜CSV文件路径
	 * @return 排行榜数据列表
	 */
	public static ArrayList<RankMenuCsvInfo> readRankMenuCsvInfo(
			String csvFilePath) {
		// Each record becomes a RankMenuCsvInfo with its group, icon, titles and the
		// cmd/action/action_parameter group.
		ArrayList<RankMenuCsvInfo> rankMenuCsvInfoList = new ArrayList<RankMenuCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						RankMenuCsvInfo rankMenuCsvInfo = new RankMenuCsvInfo();

						rankMenuCsvInfo.setGroup(csvReader.GetValue(i, "group"));
						rankMenuCsvInfo.setIcon(csvReader.GetValue(i, "icon"));
						rankMenuCsvInfo.setTitle(csvReader.GetValue(i, "title"));
						rankMenuCsvInfo.setSub_title(csvReader.GetValue(i,
								"sub_title"));

						rankMenuCsvInfo.setCmd(csvReader.GetValue(i, "cmd"));
						rankMenuCsvInfo.setAction(csvReader.GetValue(i,
								"action"));
						rankMenuCsvInfo.setAction_parameter(csvReader.GetValue(
								i, "action_parameter"));

						rankMenuCsvInfoList.add(rankMenuCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return rankMenuCsvInfoList;
	}

	/**
	 * 读取教育直通车通知列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            教育直通车通知列表CSV文件路径
	 * @return 教育直通车通知列表数据列表
	 */
	public static ArrayList<NoticeCsvInfo> readNoticeCsvInfo(
			String csvFilePath) {
		// Each notice record gets strings for its text and publisher data, one "Y" flag and two
		// parsed counts.
		ArrayList<NoticeCsvInfo> noticeCsvInfoList = new ArrayList<NoticeCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						NoticeCsvInfo noticeCsvInfo = new NoticeCsvInfo();

						noticeCsvInfo.setTitle(csvReader.GetValue(i, "title"));
						noticeCsvInfo.setSubTitle(csvReader.GetValue(i,
								"sub_title"));
						// The file's column is named "notify_id", while the setter is setNoticeId.
						noticeCsvInfo.setNoticeId(csvReader.GetValue(i,
								"notify_id"));

						noticeCsvInfo.setMonth(csvReader.GetValue(i, "month"));
						noticeCsvInfo.setDate(csvReader.GetValue(i, "date"));
						noticeCsvInfo.setPublishTeacher(csvReader.GetValue(i,
								"publish_teacher"));
						noticeCsvInfo.setPublishTime(csvReader.GetValue(i,
								"publish_time"));
						noticeCsvInfo.setPublishTeacherIcon(csvReader.GetValue(
								i, "publish_teacher_icon"));
						noticeCsvInfo.setContentImageIcon(csvReader.GetValue(i,
								"content_image_icon"));

						// Only the exact value "Y" marks the notice as read; anything else leaves
						// NoticeCsvInfo's default.
						if (csvReader.GetValue(i, "readed").equals("Y")) {
							noticeCsvInfo.setReaded(true);
						}

						// read_cnt and unread_cnt both go through Integer.parseInt. An empty cell
						// in either throws and ends reading, so the list keeps only the notices
						// before it.
						noticeCsvInfo.setReadCount(Integer.parseInt(csvReader
								.GetValue(i, "read_cnt")));
						noticeCsvInfo.setUnReadCount(Integer.parseInt(csvReader
								.GetValue(i, "unread_cnt")));

						noticeCsvInfo.setCommand(csvReader.GetValue(i, "cmd"));
						noticeCsvInfo.setAction(csvReader.GetValue(i, "action"));
						noticeCsvInfo.setParameter(csvReader.GetValue(i,
								"action_parameter"));

						noticeCsvInfoList.add(noticeCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return noticeCsvInfoList;
	}

	/**
	 * 读取教育直通车已读通知列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            教育直通车已读通知列表CSV文件路径
	 * @return 教育直通车已读通知列表数据列表
	 */
	public static ArrayList<NoticeReadCsvInfo> readNoticeReadCsvInfo(
			String csvFilePath) {
		// Reads "icon", "title" and "sub_title" into NoticeReadCsvInfo objects.
		ArrayList<NoticeReadCsvInfo> noticeReadCsvInfoList = new ArrayList<NoticeReadCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						NoticeReadCsvInfo noticeReadCsvInfo = new NoticeReadCsvInfo();

						noticeReadCsvInfo.setIcon(csvReader.GetValue(i, "icon"));
						noticeReadCsvInfo.setTitle(csvReader.GetValue(i,
								"title"));
						noticeReadCsvInfo.setSubTitle(csvReader.GetValue(i,
								"sub_title"));

						noticeReadCsvInfoList.add(noticeReadCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return noticeReadCsvInfoList;
	}

	/**
	 * 读取教育直通车未读通知列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            教育直通车未读通知列表CSV文件路径
	 * @return 教育直通车未读通知列表数据列表
	 */
	public static ArrayList<NoticeUnReadCsvInfo> readNoticeUnReadCsvInfo(
			String csvFilePath) {
		// Same three columns as readNoticeReadCsvInfo, stored in NoticeUnReadCsvInfo.
		ArrayList<NoticeUnReadCsvInfo> noticeUnReadCsvInfoList = new ArrayList<NoticeUnReadCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						NoticeUnReadCsvInfo noticeUnReadCsvInfo = new NoticeUnReadCsvInfo();

						noticeUnReadCsvInfo
								.setIcon(csvReader.GetValue(i, "icon"));
						noticeUnReadCsvInfo.setTitle(csvReader.GetValue(i,
								"title"));
						noticeUnReadCsvInfo.setSubTitle(csvReader.GetValue(i,
								"sub_title"));

						noticeUnReadCsvInfoList.add(noticeUnReadCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return noticeUnReadCsvInfoList;
	}

	/**
	 * 读取主观题答案CSV文件数据
	 * 
	 * @param csvFilePath
	 *            正确答案CSV文件路径
	 * @return 主观答案数据列表
	 */
	public static ArrayList<TxtFillinQuesListInfo> readTxtFillinQuesListInfoCsvInfo(
			String csvFilePath) {
		// Returns the score rows of a file, optionally preceded by one element built from the
		// header names themselves.
		ArrayList<TxtFillinQuesListInfo> txtFillinQuesListInfoList = new ArrayList<TxtFillinQuesListInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					// With exactly eight headers, the first four header names become an extra
					// first element. Headers
					// 题目,总分,你的得分,平均分,#font_color,cmd,action,action_parameter give element 0 the
					// title "题目" and the my-score "你的得分"; the last four names are not used. Any
					// other header count adds no such element.
					if (csvReader.GetHeaders().length == 8) {
						String[] sHeaders = csvReader.GetHeaders();

						TxtFillinQuesListInfo txtFillinQuesListInfo_header = new TxtFillinQuesListInfo();

						txtFillinQuesListInfo_header.setTitle(sHeaders[0]);
						txtFillinQuesListInfo_header
								.setTotalScore(sHeaders[1]);
						txtFillinQuesListInfo_header.setMyScore(sHeaders[2]);
						txtFillinQuesListInfo_header.setAvgScore(sHeaders[3]);

						txtFillinQuesListInfoList
								.add(txtFillinQuesListInfo_header);
					}

					// Data records follow any header element, so eight headers and three records
					// give a list of four elements.
					for (int i = 0; i < csvReader.RecordCount(); i++) {
						TxtFillinQuesListInfo txtFillinQuesListInfo = new TxtFillinQuesListInfo();

						txtFillinQuesListInfo.setTitle(csvReader.GetValue(i,
								"题目"));
						txtFillinQuesListInfo.setTotalScore(csvReader.GetValue(i,
								"总分"));
						txtFillinQuesListInfo.setMyScore(csvReader.GetValue(i,
								"你的得分"));
						txtFillinQuesListInfo.setAvgScore(csvReader.GetValue(i,
								"平均分"));

						// The font colour column's header is literally "#font_color", hash
						// included.
						txtFillinQuesListInfo.setFontColor(csvReader.GetValue(
								i, "#font_color"));

						txtFillinQuesListInfo.setCmd(csvReader.GetValue(i,
								"cmd"));
						txtFillinQuesListInfo.setAction(csvReader.GetValue(i,
								"action"));
						txtFillinQuesListInfo.setActionParameter(csvReader
								.GetValue(i, "action_parameter"));

						txtFillinQuesListInfoList.add(txtFillinQuesListInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return txtFillinQuesListInfoList;
	}

	/**
	 * 读取衣服排行榜CSV文件数据
	 * 
	 * @param csvFilePath
	 *            衣服排行榜CSV文件路径
	 * @return 衣服排行榜数据列表
	 */
	public static ArrayList<ClothesRankListCsvInfo> readClothesRankCsvInfo(
			String csvFilePath) {
		// Each record becomes a ClothesRankListCsvInfo. Every value, including 排名 and the vote
		// counts, stays a string.
		ArrayList<ClothesRankListCsvInfo> clothesRankListCsvInfotList = new ArrayList<ClothesRankListCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						ClothesRankListCsvInfo clothes = new ClothesRankListCsvInfo();
						// 图标
						clothes.setIcon(csvReader.GetValue(i, "图标"));
						// 作品编码
						clothes.setClothesCode(csvReader.GetValue(i, "服装编码"));
						// 作品描述
						clothes.setClothesDesc(csvReader.GetValue(i, "描述"));
						// 我是否投票
						clothes.setClothesHadVoted(csvReader
								.GetValue(i, "我已投票"));
						// 作品图像
						clothes.setClothesImageUrl(csvReader
								.GetValue(i, "图像"));
						// 是否可以投票
						clothes.setClothesVoteAble(csvReader.GetValue(i,
								"能否投票"));
						// garment_uid is the only column in this file with an ASCII header; the
						// others use Chinese headers.
						clothes.setGarmentUid(csvReader.GetValue(i,
								"garment_uid"));
						// 我的投票数
						clothes.setColthesMyVoted(csvReader.GetValue(i,
								"我的票数"));
						// 作品排名
						clothes.setColthesRankNum(csvReader.GetValue(i,
								"排名"));
						// 视频地址
						clothes.setClothesVideoUrl(csvReader.GetValue(i,
								"视频地址"));
						// 总票数
						clothes.setCothesTotalVotes(csvReader.GetValue(i,
								"总得票数"));
						// 作品风格
						clothes.setColthesStyle(csvReader.GetValue(i,
								"作品风格"));
						// 作品性别
						clothes.setColthesSex(csvReader.GetValue(i, "作品性别"));

						clothesRankListCsvInfotList.add(clothes);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return clothesRankListCsvInfotList;
	}

	/**
	 * 读取知识点整体正确率CSV文件数据
	 * 
	 * @param csvFilePath
	 *            知识点整体正确率CSV文件路径
	 * @return 知识点整体正确率数据列表
	 */
	public static ArrayList<TxtClassScoreKbnodeInfo> readTxtClassScoreKbnodeInfoCsvInfo(
			String csvFilePath) {
		// Returns per-knowledge-point score rows, optionally preceded by an element built from the
		// header names.
		ArrayList<TxtClassScoreKbnodeInfo> txtClassScoreKbnodeInfoList = new ArrayList<TxtClassScoreKbnodeInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					// When the file has exactly four headers, an extra first element is made from
					// the header names: headers 知识点,总分,平均分,得分率 give an element whose kbnode is
					// "知识点" and whose total score is "总分". Element 0 is a header element only in
					// this four-header case.
					if (csvReader.GetHeaders().length == 4) {
						String[] sHeaders = csvReader.GetHeaders();

						TxtClassScoreKbnodeInfo txtClassScoreKbnodeInfo_header = new TxtClassScoreKbnodeInfo();

						txtClassScoreKbnodeInfo_header.setKbnode(sHeaders[0]);
						txtClassScoreKbnodeInfo_header
								.setTotalScore(sHeaders[1]);
						txtClassScoreKbnodeInfo_header.setAvgScore(sHeaders[2]);
						txtClassScoreKbnodeInfo_header
								.setRateScore(sHeaders[3]);

						txtClassScoreKbnodeInfoList
								.add(txtClassScoreKbnodeInfo_header);
					}

					// Data records follow the header element, so four headers and three records
					// give four elements.
					for (int i = 0; i < csvReader.RecordCount(); i++) {
						TxtClassScoreKbnodeInfo txtClassScoreKbnodeInfo = new TxtClassScoreKbnodeInfo();

						txtClassScoreKbnodeInfo.setKbnode(csvReader.GetValue(i,
								"知识点"));
						txtClassScoreKbnodeInfo.setTotalScore(csvReader.GetValue(
								i, "总分"));
						txtClassScoreKbnodeInfo.setAvgScore(csvReader.GetValue(i,
								"平均分"));
						txtClassScoreKbnodeInfo.setRateScore(csvReader.GetValue(
								i, "得分率"));

						txtClassScoreKbnodeInfoList
								.add(txtClassScoreKbnodeInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return txtClassScoreKbnodeInfoList;
	}

	/**
	 * 读取题目整体正确率CSV文件数据
	 * 
	 * @param csvFilePath
	 *            题目整体正确率CSV文件路径
	 * @return 题目整体正确率数据列表
	 */
	public static ArrayList<TxtClassScoreQuesInfo> readTxtClassScoreQuesInfoCsvInfo(
			String csvFilePath) {
		// Returns per-question score rows, optionally preceded by an element built from the header
		// names.
		ArrayList<TxtClassScoreQuesInfo> txtClassScoreQuesInfoList = new ArrayList<TxtClassScoreQuesInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					// Uses the same header rule as readTxtClassScoreKbnodeInfoCsvInfo: exactly
					// four headers put an element built from their names first. Here the first
					// header, "题目", becomes that element's title.
					if (csvReader.GetHeaders().length == 4) {
						String[] sHeaders = csvReader.GetHeaders();

						TxtClassScoreQuesInfo txtClassScoreQuesInfo_header = new TxtClassScoreQuesInfo();

						txtClassScoreQuesInfo_header.setTitle(sHeaders[0]);
						txtClassScoreQuesInfo_header.setTotalScore(sHeaders[1]);
						txtClassScoreQuesInfo_header.setAvgScore(sHeaders[2]);
						txtClassScoreQuesInfo_header.setRateScore(sHeaders[3]);

						txtClassScoreQuesInfoList
								.add(txtClassScoreQuesInfo_header);
					}

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						TxtClassScoreQuesInfo txtClassScoreQuesInfo = new TxtClassScoreQuesInfo();

						txtClassScoreQuesInfo.setTitle(csvReader.GetValue(i,
								"题目"));
						txtClassScoreQuesInfo.setTotalScore(csvReader.GetValue(i,
								"总分"));
						txtClassScoreQuesInfo.setAvgScore(csvReader.GetValue(i,
								"平均分"));
						txtClassScoreQuesInfo.setRateScore(csvReader.GetValue(i,
								"得分率"));

						txtClassScoreQuesInfoList.add(txtClassScoreQuesInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return txtClassScoreQuesInfoList;
	}

	/**
	 * 读取切换学校列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            切换学校列表CSV文件路径
	 * @return 切换学校列表数据列表
	 */
	public static ArrayList<ScSummarySwitchSchoolListInfo> readScSummarySwitchSchoolListCsvInfo(
			String csvFilePath) {
		// Five columns per record give one school entry: its image, name, id and area id and name.
		ArrayList<ScSummarySwitchSchoolListInfo> scSummarySwitchSchoolListInfoList = new ArrayList<ScSummarySwitchSchoolListInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						ScSummarySwitchSchoolListInfo scSummarySwitchSchoolListInfo = new ScSummarySwitchSchoolListInfo();

						scSummarySwitchSchoolListInfo.setImageUrl(csvReader
								.GetValue(i, "image_url"));

						scSummarySwitchSchoolListInfo.setSchoolName(csvReader
								.GetValue(i, "school_name"));

						scSummarySwitchSchoolListInfo.setSchoolId(csvReader
								.GetValue(i, "school_id"));

						scSummarySwitchSchoolListInfo.setAreaId(csvReader
								.GetValue(i, "area_id"));

						scSummarySwitchSchoolListInfo.setAreaName(csvReader
								.GetValue(i, "area_name"));

						scSummarySwitchSchoolListInfoList
								.add(scSummarySwitchSchoolListInfo);
					}
				} catch (Exception ex) {
				} finally {
				}

			}
		}
		return scSummarySwitchSchoolListInfoList;
	}

	/**
	 * 读取校长信箱CSV文件数据
	 * 
	 * @param csvFilePath
	 *            校长信箱CSV文件路径
	 * @return 校长信箱列表数据列表
	 */
	public static ArrayList<LeaspeechListInfo> readLeaspeechListInfo(
			String csvFilePath) {
		// Each record becomes a LeaspeechListInfo with its titles, times, names, id and the
		// cmd/action/action_parameter group.
		ArrayList<LeaspeechListInfo> leaspeechListInfoList = new ArrayList<LeaspeechListInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						LeaspeechListInfo leaspeechInfoList = new LeaspeechListInfo();

						leaspeechInfoList.setIcon(csvReader.GetValue(i, "icon"));
						leaspeechInfoList
								.setTitle(csvReader.GetValue(i, "title"));
						leaspeechInfoList.setSubTitle(csvReader.GetValue(i,
								"sub_title"));
						// has_read and has_reply are stored as the raw column text, not turned
						// into booleans as the "Y" flags are in readNoticeCsvInfo.
						leaspeechInfoList.setHasRead(csvReader.GetValue(i,
								"has_read"));
						leaspeechInfoList.setHasReply(csvReader.GetValue(i,
								"has_reply"));
						leaspeechInfoList.setCreateTime(csvReader.GetValue(i,
								"create_time"));
						leaspeechInfoList.setReplyTime(csvReader.GetValue(i,
								"reply_time"));
						leaspeechInfoList.setStuName(csvReader.GetValue(i,
								"stu_name"));
						leaspeechInfoList.setTeacherName(csvReader.GetValue(i,
								"teacher_name"));
						leaspeechInfoList.setLeaspeechId(csvReader.GetValue(i,
								"leaspeech_id"));

						leaspeechInfoList.setCmd(csvReader.GetValue(i, "cmd"));
						leaspeechInfoList.setAction(csvReader.GetValue(i,
								"action"));
						leaspeechInfoList.setActionParameter(csvReader.GetValue(
								i, "action_parameter"));

						leaspeechListInfoList.add(leaspeechInfoList);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}
		return leaspeechListInfoList;

	}

	/**
	 * 读取服装风格列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            服装风格CSV文件路径
	 * @return 服装风格数据列表
	 */
	public static ArrayList<ClothesStyleCsvInfo> readClothesStyleCsvInfo(
			String csvFilePath) {
		// Each record pairs a style code from "风格编码" with its description from "风格描述".
		ArrayList<ClothesStyleCsvInfo> clothesStyleCsvInfoList = new ArrayList<ClothesStyleCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						ClothesStyleCsvInfo clothesStyleCsvInfo = new ClothesStyleCsvInfo();

						clothesStyleCsvInfo.setClothesCode(csvReader.GetValue(i,
								"风格编码"));
						clothesStyleCsvInfo.setClothesStyle(csvReader.GetValue(
								i, "风格描述"));

						clothesStyleCsvInfoList.add(clothesStyleCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return clothesStyleCsvInfoList;
	}

	/**
	 * 读取服装性别列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            服装性别CSV文件路径
	 * @return 服装性别数据列表
	 */
	public static ArrayList<ClothesGenderCsvInfo> readClothesGenderCsvInfo(
			String csvFilePath) {
		// Each record pairs a gender code from "性别编码" with its description from "性别描述".
		ArrayList<ClothesGenderCsvInfo> clothesGenderCsvInfoList = new ArrayList<ClothesGenderCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						ClothesGenderCsvInfo clothesGenderCsvInfo = new ClothesGenderCsvInfo();

						clothesGenderCsvInfo.setClothesGenderContent(csvReader
								.GetValue(i, "性别描述"));
						clothesGenderCsvInfo.setClothesGenerCode(csvReader
								.GetValue(i, "性别编码"));

						clothesGenderCsvInfoList.add(clothesGenderCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return clothesGenderCsvInfoList;
	}

	/**
	 * 读取赛车挂件列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            csv文件路径
	 * @return 赛车挂件列表数据列表
	 */
	public static ArrayList<ScEduSubjectImageCsvInfo> readScEduSubjectImageCsvInfo(
			String csvFilePath) {
		// Reads the same columns as readEduSubjectImageCsvInfo, plus "img_bar", into
		// ScEduSubjectImageCsvInfo objects.
		ArrayList<ScEduSubjectImageCsvInfo> scEduSubjectImageCsvInfoList = new ArrayList<ScEduSubjectImageCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						ScEduSubjectImageCsvInfo scEduSubjectImageCsvInfo = new ScEduSubjectImageCsvInfo();

						// order_no goes through Integer.parseInt, so one bad value ends reading
						// and keeps only the records before it.
						scEduSubjectImageCsvInfo.setOrderNo(Integer
								.parseInt(csvReader.GetValue(i, "order_no")));
						scEduSubjectImageCsvInfo.setSmallImage(csvReader
								.GetValue(i, "img_screen"));
						scEduSubjectImageCsvInfo.setFullImage(csvReader
								.GetValue(i, "img_full"));
						scEduSubjectImageCsvInfo.setImageDesc(csvReader
								.GetValue(i, "img_desc"));
						scEduSubjectImageCsvInfo.setImgBar(csvReader.GetValue(
								i, "img_bar"));

						scEduSubjectImageCsvInfoList
								.add(scEduSubjectImageCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}
		return scEduSubjectImageCsvInfoList;

	}

	/**
	 * 全部版块列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            全部版块列表CSV文件路径
	 * @return 全部版块列表数据列表
	 */
	public static ArrayList<BBSBlockInfo> readBBSBlockDataCsvInfo(
			String csvFilePath) {
		// Reads the same seven columns as readEduBlockCsvInfo into BBSBlockInfo objects.
		ArrayList<BBSBlockInfo> bbsBlockInfoList = new ArrayList<BBSBlockInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						BBSBlockInfo bbsBlockInfo = new BBSBlockInfo();

						bbsBlockInfo.setGroup(csvReader.GetValue(i, "group"));
						bbsBlockInfo.setIcon(csvReader.GetValue(i, "icon"));
						bbsBlockInfo.setTitle(csvReader.GetValue(i, "title"));
						bbsBlockInfo.setSubTitle(csvReader.GetValue(i,
								"sub_title"));
						bbsBlockInfo.setCommand(csvReader.GetValue(i, "cmd"));
						bbsBlockInfo.setAction(csvReader.GetValue(i, "action"));
						bbsBlockInfo.setParameter(csvReader.GetValue(i,
								"action_parameter"));

						bbsBlockInfoList.add(bbsBlockInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}
		return bbsBlockInfoList;
	}

	/**
	 * 读取全部论坛列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            全部论坛列表CSV文件路径
	 * @return 全部论坛数据列表
	 */

	public static ArrayList<BBSSubjectInfo> readBBSSubjectDataCsvInfo(
			String csvFilePath) {
		// Each record becomes a BBSSubjectInfo with icon, titles, three flags and the
		// cmd/action/action_parameter group.
		ArrayList<BBSSubjectInfo> bbsSubjectInfoList = new ArrayList<BBSSubjectInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);
					for (int i = 0; i < csvReader.RecordCount(); i++) {
						BBSSubjectInfo bbsSubjectInfo = new BBSSubjectInfo();

						bbsSubjectInfo.setIcon(csvReader.GetValue(i, "icon"));

						bbsSubjectInfo.setTitle(csvReader.GetValue(i, "title"));

						bbsSubjectInfo.setSubTitle(csvReader.GetValue(i,
								"sub_title"));

						// The three flags are independent, and each is set only for the exact
						// value "Y". A record can be top, hot and essential at once; any other
						// value leaves the object's default.
						if (csvReader.GetValue(i, "is_top").equals("Y")) {
							bbsSubjectInfo.setIsTop(true);
						}

						if (csvReader.GetValue(i, "is_hot").equals("Y")) {
							bbsSubjectInfo.setIsHot(true);
						}

						if (csvReader.GetValue(i, "is_essential").equals("Y")) {
							bbsSubjectInfo.setIsEssential(true);
						}

						bbsSubjectInfo.setCommand(csvReader.GetValue(i, "cmd"));

						bbsSubjectInfo.setAction(csvReader.GetValue(i,
								"action"));

						bbsSubjectInfo.setParameter(csvReader.GetValue(i,
								"action_parameter"));

						bbsSubjectInfoList.add(bbsSubjectInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return bbsSubjectInfoList;
	}

	/**
	 * 读取校园信息列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            校园信息列表CSV文件路径
	 * @return 校园信息列表数据列表
	 */

	public static ArrayList<ScSummaryBlockListInfo> readScSummaryBlockCsvInfo(
			String csvFilePath) {
		// Reads only "title" and "content_page_url" from each record.
		ArrayList<ScSummaryBlockListInfo> scSummaryBlockListInfoList = new ArrayList<ScSummaryBlockListInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {

						ScSummaryBlockListInfo scSummaryBlockListInfo = new ScSummaryBlockListInfo();

						scSummaryBlockListInfo.setTitle(csvReader.GetValue(i,
								"title"));
						scSummaryBlockListInfo.setContentPageUrl(csvReader
								.GetValue(i, "content_page_url"));

						scSummaryBlockListInfoList.add(scSummaryBlockListInfo);

					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}
		return scSummaryBlockListInfoList;
	}

	/**
	 * 读取论坛内容列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            论坛内容列表CSV文件路径
	 * @return 论坛内容列表数据列表
	 */
	public static ArrayList<BBSSubjectDetailInfo> readBBSSubjectDetailDataCsvInfo(
			String csvFilePath) {
		// Each record becomes one post of a thread, with its order, title, body, time and author
		// data.
		ArrayList<BBSSubjectDetailInfo> bbsSubjectDetailInfos = new ArrayList<BBSSubjectDetailInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {

						BBSSubjectDetailInfo bbsSubjectDetailInfo = new BBSSubjectDetailInfo();

						// publish_order is parsed with Integer.valueOf before any other column, so
						// a bad value abandons the record before it is filled. The title comes
						// from "bbs_subject" and the body from "message".
						bbsSubjectDetailInfo.setPublishOrder(Integer
								.valueOf(csvReader.GetValue(i, "publish_order")));
						bbsSubjectDetailInfo.setTitle(csvReader.GetValue(i,
								"bbs_subject"));
						bbsSubjectDetailInfo.setContent(csvReader.GetValue(i,
								"message"));
						bbsSubjectDetailInfo.setPublishTime(csvReader.GetValue(
								i, "publish_time"));
						bbsSubjectDetailInfo.setAuthorIcon(csvReader.GetValue(
								i, "author_icon"));
						bbsSubjectDetailInfo.setAuthorId(csvReader.GetValue(i,
								"author_id"));
						bbsSubjectDetailInfo.setAuthorName(csvReader.GetValue(
								i, "author_name"));
						bbsSubjectDetailInfo.setReplyId(csvReader.GetValue(i,
								"reply_id"));

						bbsSubjectDetailInfos.add(bbsSubjectDetailInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return bbsSubjectDetailInfos;
	}

	/**
	 * 读取微课赛区域列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            微课赛区域列表CSV文件路径
	 * @return 微课赛区域列表数据列表
	 */

	public static ArrayList<WeiKeRegionCsvInfo> readWeiKeRegionCsvInfo(
			String csvFilePath) {
		// One WeiKeRegionCsvInfo per record, holding only the "区县" column; repeated values are not
		// merged.
		ArrayList<WeiKeRegionCsvInfo> weiKeRegionCsvInfos = new ArrayList<WeiKeRegionCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);
					for (int i = 0; i < csvReader.RecordCount(); i++) {

						WeiKeRegionCsvInfo weiKeRegionCsvInfo = new WeiKeRegionCsvInfo();

						weiKeRegionCsvInfo.setRegionRang(csvReader.GetValue(i,
								"区县"));

						weiKeRegionCsvInfos.add(weiKeRegionCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return weiKeRegionCsvInfos;
	}

	/**
	 * 读取微课赛科目列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            微课赛科目列表CSV文件路径
	 * @return 微课赛科目列表数据列表
	 */

	public static ArrayList<WeiKeSubjectCsvInfo> readWeiKeSubjectCsvInfo(
			String csvFilePath) {
		// Same as readWeiKeRegionCsvInfo, but for the "科目" column, stored through setSbujectRang.
		ArrayList<WeiKeSubjectCsvInfo> weiKeSubjectCsvInfos = new ArrayList<WeiKeSubjectCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);
					for (int i = 0; i < csvReader.RecordCount(); i++) {

						WeiKeSubjectCsvInfo weiKeSubjectCsvInfo = new WeiKeSubjectCsvInfo();

						weiKeSubjectCsvInfo.setSbujectRang(csvReader.GetValue(i,
								"科目"));

						weiKeSubjectCsvInfos.add(weiKeSubjectCsvInfo);

					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return weiKeSubjectCsvInfos;
	}

	/**
	 * 读取微课赛赛区列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            微课赛赛区列表CSV文件路径
	 * @return 微课赛赛区列表数据列表
	 */

	public static ArrayList<TemplateDataMoreCsvHandler> readWeiKeVoteAreaCsvInfo(
			String csvFilePath) {
		// Each record becomes a TemplateDataMoreCsvHandler holding a zone name from "赛区名称" and its
		// id from "赛区ID".
		ArrayList<TemplateDataMoreCsvHandler> weiKeVoteAreaCsvInfos = new ArrayList<TemplateDataMoreCsvHandler>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {

						TemplateDataMoreCsvHandler weiKeVoteAreaCsvInfo = new TemplateDataMoreCsvHandler();

						weiKeVoteAreaCsvInfo.setVoteArea(csvReader.GetValue(i,
								"赛区名称"));
						weiKeVoteAreaCsvInfo.setVoteAreaId(csvReader.GetValue(i,
								"赛区ID"));

						weiKeVoteAreaCsvInfos.add(weiKeVoteAreaCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return weiKeVoteAreaCsvInfos;
	}

	/**
	 * 读取论坛图片内容列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            论坛内容列表CSV文件路径
	 * @return 论坛内容列表数据列表
	 */
	public static ArrayList<BBSSubjectImageInfo> readBBSSubjectImageDataCsvInfo(
			String csvFilePath) {
		// Reads image columns like readEduSubjectImageCsvInfo, but the ordering column is
		// "publish_order", parsed with Integer.valueOf; a non-numeric value ends reading with the
		// records gathered so far.
		ArrayList<BBSSubjectImageInfo> bbsSubjectImageInfos = new ArrayList<BBSSubjectImageInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {

						BBSSubjectImageInfo bbsSubjectImageInfo = new BBSSubjectImageInfo();

						bbsSubjectImageInfo.setPublishOrder(Integer
								.valueOf(csvReader.GetValue(i, "publish_order")));
						bbsSubjectImageInfo.setSmallImage(csvReader.GetValue(i,
								"img_screen"));
						bbsSubjectImageInfo.setFullImage(csvReader.GetValue(i,
								"img_full"));
						bbsSubjectImageInfo.setImageDesc(csvReader.GetValue(i,
								"img_desc"));

						bbsSubjectImageInfos.add(bbsSubjectImageInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return bbsSubjectImageInfos;
	}

	/**
	 * 读取教师班级课程列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            教师班级课程列表CSV文件路径
	 * @return 教师班级课程列表数据列表
	 */
	public static ArrayList<TeacherSwitchClassCourseInfo> readTeacherSwitchClassCourseInfo(
			String csvFilePath) {
		// Each record becomes one class and course option with the teacher's UID. "selected" is
		// copied as the raw column text, so several records can carry the same value.
		ArrayList<TeacherSwitchClassCourseInfo> teacherSwitchClassCourseInfos = new ArrayList<TeacherSwitchClassCourseInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {

						TeacherSwitchClassCourseInfo teacherSwitchClassCourseInfo = new TeacherSwitchClassCourseInfo();

						teacherSwitchClassCourseInfo.setSelected(csvReader
								.GetValue(i, "selected"));

						teacherSwitchClassCourseInfo.setDeptId(csvReader
								.GetValue(i, "dept_id"));

						teacherSwitchClassCourseInfo.setDeptName(csvReader
								.GetValue(i, "dept_name"));

						teacherSwitchClassCourseInfo.setCourseId(csvReader
								.GetValue(i, "course_id"));

						teacherSwitchClassCourseInfo.setCourseName(csvReader
								.GetValue(i, "course_name"));

						teacherSwitchClassCourseInfo.setTeacherUid(csvReader
								.GetValue(i, "teacher_uid"));

						teacherSwitchClassCourseInfos
								.add(teacherSwitchClassCourseInfo);
					}
				} catch (Exception ex) {
				} finally {
				}

			}
		}
		return teacherSwitchClassCourseInfos;
	}

	/**
	 * 读取切换用户账号列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            切换用户账号列表CSV文件路径
	 * @return 切换用户账号列表数据列表
	 */
	public static ArrayList<UserAccountSwitchInfo> readUserAccountSwitchInfo(
			String csvFilePath) {
		// Seven columns with Chinese headers per record. 选择 (selected) stays text, and the
		// account, id, phone and school values are copied as they are.
		ArrayList<UserAccountSwitchInfo> userAccountSwitchInfos = new ArrayList<UserAccountSwitchInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {

						UserAccountSwitchInfo userAccountInfo = new UserAccountSwitchInfo();

						userAccountInfo.setSelected(csvReader.GetValue(i, "选择"));

						userAccountInfo.setUserAccount(csvReader.GetValue(i,
								"用户账号"));

						userAccountInfo.setUserId(csvReader.GetValue(i, "用户id"));

						userAccountInfo.setUserName(csvReader.GetValue(i,
								"用户姓名"));

						userAccountInfo.setUserPhoneNumber(csvReader.GetValue(i,
								"手机号码"));

						userAccountInfo.setUserSchoolId(csvReader.GetValue(i,
								"学校编号"));

						userAccountInfo.setUserSchoolName(csvReader.GetValue(i,
								"学校名称"));

						userAccountSwitchInfos.add(userAccountInfo);

					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}
		return userAccountSwitchInfos;
	}

	// 读取相册列表缓存文件
	public static ArrayList<CacheAlbumListInfo> readAlbumListInfo(
			String csvAlbumFilePath) {
		// Unlike the setter-based readers, this one fills CacheAlbumListInfo's public fields
		// directly. Counts such as praise_count and comment_count stay strings.
		ArrayList<CacheAlbumListInfo> albumListInfoList = new ArrayList<CacheAlbumListInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvAlbumFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvAlbumFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {

						CacheAlbumListInfo cacheAlbumListInfo = new CacheAlbumListInfo();

						cacheAlbumListInfo.userHeadIcon = csvReader.GetValue(i,
								"user_head_icon");
						cacheAlbumListInfo.userName = csvReader.GetValue(i,
								"user_name");
						cacheAlbumListInfo.photoalbumUid = csvReader.GetValue(i,
								"photoalbum_uid");
						cacheAlbumListInfo.photoalbumDesc = csvReader.GetValue(
								i, "photoalbum_desc");
						cacheAlbumListInfo.canBeDel = csvReader.GetValue(i,
								"can_be_del");
						cacheAlbumListInfo.praiseCount = csvReader.GetValue(i,
								"praise_count");
						cacheAlbumListInfo.commentCount = csvReader.GetValue(i,
								"comment_count");
						cacheAlbumListInfo.userUid = csvReader.GetValue(i,
								"user_uid");
						cacheAlbumListInfo.createTime = csvReader.GetValue(i,
								"create_time");

						albumListInfoList.add(cacheAlbumListInfo);

					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return albumListInfoList;
	}

	// 读取相册照片缓存文件
	public static ArrayList<CacheAlbumPhotoInfo> readAlbumPhotoInfo(
			String csvPhotoFilePath) {
		// Each record becomes a CacheAlbumPhotoInfo with its album UID, picture UID and three
		// picture URLs. picture_small_height and picture_small_width are stored as strings, and
		// nothing here parses them.
		ArrayList<CacheAlbumPhotoInfo> cacheAlbumPhotoInfoList = new ArrayList<CacheAlbumPhotoInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvPhotoFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvPhotoFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {

						CacheAlbumPhotoInfo cacheAlbumPhotoInfo = new CacheAlbumPhotoInfo();

						cacheAlbumPhotoInfo.setPhotoalbumUid(csvReader
								.GetValue(i, "photoalbum_uid"));

						cacheAlbumPhotoInfo.setPictureBig(csvReader.GetValue(i,
								"picture_big"));
						cacheAlbumPhotoInfo.setPictureIcon(csvReader.GetValue(i,
								"picture_icon"));
						cacheAlbumPhotoInfo.setPictureSmall(csvReader
								.GetValue(i, "picture_small"));
						cacheAlbumPhotoInfo.setPictureSmallHeight(csvReader
								.GetValue(i, "picture_small_height"));
						cacheAlbumPhotoInfo.setPictureSmallWidth(csvReader
								.GetValue(i, "picture_small_width"));
						cacheAlbumPhotoInfo.setPictureUid(csvReader.GetValue(i,
								"picture_uid"));

						cacheAlbumPhotoInfoList.add(cacheAlbumPhotoInfo);

					}
				} catch (Exception ex) {
				} finally {
				}

			}
		}
		return cacheAlbumPhotoInfoList;
	}

	/**
	 * 读取未领取奖品列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            未领取奖品列表CSV文件路径
	 * @return 未领取奖品列表数据列表
	 */
	public static ArrayList<NotReceivePrizeCsvInfo> readNotReceivePrizeCsvInfo(
			String csvFilePath) {
		// Five string columns per record: group, icon, product name, record id and exchange time.
		ArrayList<NotReceivePrizeCsvInfo> notReceivePrizeCsvInfoList = new ArrayList<NotReceivePrizeCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						NotReceivePrizeCsvInfo notReceivePrizeCsvInfo = new NotReceivePrizeCsvInfo();

						notReceivePrizeCsvInfo.setGroup(csvReader.GetValue(i,
								"group"));
						notReceivePrizeCsvInfo.setIcon(csvReader.GetValue(i,
								"icon"));
						notReceivePrizeCsvInfo.setProductName(csvReader
								.GetValue(i, "product"));
						notReceivePrizeCsvInfo.setRecordId(csvReader.GetValue(i,
								"record_id"));
						notReceivePrizeCsvInfo.setExchangeTime(csvReader
								.GetValue(i, "exchange_time"));

						notReceivePrizeCsvInfoList.add(notReceivePrizeCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return notReceivePrizeCsvInfoList;
	}

	// 解析相册评论列表
	public static ArrayList<CacheAlbumCommentInfo> readAlbumCommentInfo(
			String csvCommentFilePath) {
		// Each record becomes a CacheAlbumCommentInfo with the comment text and type, the sending
		// and receiving users, can_be_del, and the cmd and action_parameter columns. This file has
		// no "action" column.
		ArrayList<CacheAlbumCommentInfo> cacheAlbumCommentInfoList = new ArrayList<CacheAlbumCommentInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvCommentFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvCommentFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {

						CacheAlbumCommentInfo cacheAlbumCommentInfo = new CacheAlbumCommentInfo();

						cacheAlbumCommentInfo.setPhotoalbumUid(csvReader
								.GetValue(i, "photoalbum_uid"));

						cacheAlbumCommentInfo.setActionParameter(csvReader
								.GetValue(i, "action_parameter"));

						cacheAlbumCommentInfo.setCmd(csvReader.GetValue(i,
								"cmd"));

						cacheAlbumCommentInfo.setCommentContext(csvReader
								.GetValue(i, "comment_context"));

						cacheAlbumCommentInfo.setCommentType(csvReader
								.GetValue(i, "comment_type"));

						cacheAlbumCommentInfo.setCommentUid(csvReader.GetValue(
								i, "comment_uid"));

						cacheAlbumCommentInfo.setFromUserName(csvReader
								.GetValue(i, "from_user_name"));

						cacheAlbumCommentInfo.setFromUserUid(csvReader
								.GetValue(i, "from_user_uid"));

						cacheAlbumCommentInfo.setToUserName(csvReader.GetValue(
								i, "to_user_name"));

						cacheAlbumCommentInfo.setToUserUid(csvReader.GetValue(
								i, "to_userr_uid"));

						cacheAlbumCommentInfo.setCanBeDel(csvReader.GetValue(i,
								"can_be_del"));

						cacheAlbumCommentInfoList.add(cacheAlbumCommentInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}
		return cacheAlbumCommentInfoList;

	}

	/**
	 * 读取排行榜列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            排行榜列表CSV文件路径
	 * @return 排行榜列表数据列表
	 */
	public static ArrayList<RankingCsvInfo> readRankingCsvInfo(
			String csvFilePath) {
		// Each record becomes a RankingCsvInfo. rank_pos and praise_count stay strings, so the
		// file order is the only ordering.
		ArrayList<RankingCsvInfo> rankingCsvInfoList = new ArrayList<RankingCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						RankingCsvInfo rankingCsvInfo = new RankingCsvInfo();

						rankingCsvInfo.setRankingIcon(csvReader.GetValue(i,
								"rank_icon"));

						rankingCsvInfo.setRankingPosition(csvReader
								.GetValue(i, "rank_pos"));

						rankingCsvInfo.setHeadIcon(csvReader.GetValue(i,
								"head_icon"));

						rankingCsvInfo.setTitle(csvReader.GetValue(i, "title"));

						rankingCsvInfo.setSubtitle(csvReader
								.GetValue(i, "sub_title"));

						rankingCsvInfo.setPraiseCount(csvReader.GetValue(i,
								"praise_count"));

						rankingCsvInfoList.add(rankingCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return rankingCsvInfoList;
	}

	/**
	 * 读取横向综合考试CSV文件数据
	 * 
	 * @param csvFilePath
	 *            横向综合考试CSV文件路径
	 * @return 横向综合考试数据列表
	 */
	public static ArrayList<HdictExamCsvInfo> readHdictExamCsvInfo(
			String csvFilePath) {
		// A simpler counterpart of readExamQuestionCsvInfo for a file with different headers. The
		// content is stored without the space and newline rewriting, and there are no levels, no
		// parent text and no per-type answer slots. Records with no options are still kept.
		ArrayList<HdictExamCsvInfo> examQuestionCsvInfoList = new ArrayList<HdictExamCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						HdictExamCsvInfo examQuestionCsvInfo = new HdictExamCsvInfo();

						examQuestionCsvInfo.setQuestionUid(csvReader.GetValue(
								i, "标识"));
						// The question content is stored exactly as GetValue returns it, so any CR
						// or LF characters remain in the text.
						examQuestionCsvInfo.setQuestionContent(
								csvReader.GetValue(i, "试题内容"));
						examQuestionCsvInfo.setSpecialKey(csvReader.GetValue(i,
								"特殊功能"));
						examQuestionCsvInfo.setFillAnswer(csvReader.GetValue(i,
								"填写结果"));
						examQuestionCsvInfo.setQuestionScore(csvReader.GetValue(
								i, "积分"));
						examQuestionCsvInfo.setAnswerDuration(csvReader
								.GetValue(i, "历时"));
						examQuestionCsvInfo.setQuestionAnswer(csvReader
								.GetValue(i, "答案"));
						examQuestionCsvInfo.setMediaFile(csvReader.GetValue(i,
								"媒体文件"));

						// Options 选项1, 选项2 and so on are read until the first empty value,
						// whatever the question type. A record whose 选项1 is empty gets no options
						// but is still added.
						int nOrder = 1;
						while (!csvReader.GetValue(i, "选项" + nOrder).equals("")) {
							examQuestionCsvInfo
									.addAnswerOption(csvReader.GetValue(i,
											"选项" + nOrder));
							nOrder++;
						}

						examQuestionCsvInfoList.add(examQuestionCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return examQuestionCsvInfoList;
	}

	/**
	 * 读取用户信息数据
	 * 
	 * @param csvFilePath
	 *            用户信息CSV文件路径
	 * @return 用户信息数据列表
	 */
	public static ArrayList<UserInfoData> readUserInfoData(
			String csvFilePath) {
		// Same key/value shape as readGeneraCsv, stored in UserInfoData objects.
		ArrayList<UserInfoData> userInfoDataList = new ArrayList<UserInfoData>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						UserInfoData userInfo = new UserInfoData();

						userInfo.setKey(csvReader.GetValue(i, "key"));
						userInfo.setValue(csvReader.GetValue(i, "value"));

						userInfoDataList.add(userInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return userInfoDataList;
	}

	/**
	 * 读取用户账号CSV文件数据
	 * 
	 * @param csvFilePath
	 *            用户账号CSV文件路径
	 * @return 用户账号数据列表
	 */
	public static ArrayList<UserInfoData1> readUserInfoData1(
			String csvFilePath) {
		// Each record gives a title, a content value and "is_msisdn", which stays a string flag
		// rather than becoming a boolean.
		ArrayList<UserInfoData1> userInfoData1List = new ArrayList<UserInfoData1>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						UserInfoData1 userInfoData1 = new UserInfoData1();

						userInfoData1.setContent(csvReader
								.GetValue(i, "content"));
						userInfoData1.setTitle(csvReader.GetValue(i, "title"));
						userInfoData1
								.setIsMsisdn(csvReader.GetValue(i, "is_msisdn"));

						userInfoData1List.add(userInfoData1);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return userInfoData1List;
	}

	/**
	 * 读取用户头像CSV文件数据
	 * 
	 * @param csvFilePath
	 *            用户头像CSV文件路径
	 * @return 用户头像数据列表
	 */
	public static ArrayList<UserInfoData2> readUserInfoData2(
			String csvFilePath) {
		// Only the "cphoto" column is read, giving one entry per record.
		ArrayList<UserInfoData2> userInfoData2List = new ArrayList<UserInfoData2>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						UserInfoData2 userInfoData2 = new UserInfoData2();

						userInfoData2.setCphoto(csvReader.GetValue(i, "cphoto"));

						userInfoData2List.add(userInfoData2);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return userInfoData2List;
	}

	/**
	 * 复制文件
	 * 
	 * @param filePath
	 *            文件源路径
	 * @param dirPath
	 *            目标目录路径
	 */
	@SuppressWarnings("resource")
	public static boolean copyFile(String filePath, String dirPath) {
		// Returns true only when a full copy has finished. Unmounted storage, a missing source, or
		// a source that is a folder returns false without touching the target.
		boolean bCopyResult = false;

		if (Environment.getExternalStorageState().equals( // 判断sd卡是否存在
				Environment.MEDIA_MOUNTED)) {
			File fileSour = new File(filePath);

			if (fileSour.exists() && fileSour.isFile()) {
				File dir = new File(dirPath);

				if (!dir.exists()) {
					dir.mkdirs();
				}

				// The destination is dirPath joined directly with the source's file name from
				// getFileName, so dirPath needs a trailing separator: copying "/x/a.txt" into
				// "out/" writes "out/a.txt".
				File fileDest = new File(dirPath + getFileName(filePath));

				// An existing destination is deleted first, so the copy replaces it. Opening
				// FileOutputStream without append would truncate it anyway.
				if (fileDest.exists()) {
					fileDest.delete();
				}

				try {
					InputStream is = new FileInputStream(fileSour);
					OutputStream os = new FileOutputStream(fileDest);

					// Data moves in chunks of up to 1024 * 100 = 102400 bytes. Each write uses
					// exactly the count read, so the last, partial chunk is written without
					// padding. read returns -1 at end of file, which ends the loop.
					byte[] buffer = new byte[1024 * 100];
					int length;

					while ((length = is.read(buffer)) > 0) {
						os.write(buffer, 0, length);
					}

					os.flush();
					os.close();
					is.close();

					// Set only after every chunk was written and both streams closed; an exception
					// at any step leaves the result false.
					bCopyResult = true;
				} catch (Exception e) {
					bCopyResult = false;
				}
			}
		}

		return bCopyResult;
	}

	/**
	 * 复制文件
	 * 
	 * @param filePath
	 *            文件源路径
	 * @param dirPath
	 *            目标目录路径
	 */
	@SuppressWarnings("resource")
	public static boolean copyFile(String filePath, String dirPath,
			String newFileName) {
		// Same as the two-argument copyFile, except that the destination name is newFileName
		// rather than the source's own name, so the copy can be renamed.
		boolean bCopyResult = false;

		if (Environment.getExternalStorageState().equals( // 判断sd卡是否存在
				Environment.MEDIA_MOUNTED)) {
			File fileSour = new File(filePath);

			if (fileSour.exists() && fileSour.isFile()) {
				File dir = new File(dirPath);

				if (!dir.exists()) {
					dir.mkdirs();
				}

				// dirPath and newFileName are joined without a separator: "out/" and "b.txt" give
				// "out/b.txt", but "out" gives "outb.txt".
				File fileDest = new File(dirPath + newFileName);

				if (fileDest.exists()) {
					fileDest.delete();
				}

				try {
					InputStream is = new FileInputStream(fileSour);
					OutputStream os = new FileOutputStream(fileDest);

					// Uses the same 102400-byte chunked loop as the other copyFile; the
					// destination is complete only once bCopyResult is set to true.
					byte[] buffer = new byte[1024 * 100];
					int length;

					while ((length = is.read(buffer)) > 0) {
						os.write(buffer, 0, length);
					}

					os.flush();
					os.close();
					is.close();

					bCopyResult = true;
				} catch (Exception e) {
					bCopyResult = false;
				}
			}
		}

		return bCopyResult;
	}

	/**
	 * 读取微课大赛综合信息列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            微课大赛综合信息列表CSV文件路径
	 * @return 微课大赛综合信息列表数据列表
	 */
	public static ArrayList<WeiKeFragmentCsvInfo> readWeiKeIncorporationCsvInfo(
			String csvFilePath) {
		// Fills only the title content, from "学校名称", and the sum number, from "参赛总数", of each
		// WeiKeFragmentCsvInfo. readWeiKeOrganizationCsvInfo and readWeiKePopularityCsvInfo fill
		// the same type from other columns, so one list shape serves three files.
		ArrayList<WeiKeFragmentCsvInfo> incorporationCsvInfoList = new ArrayList<WeiKeFragmentCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						WeiKeFragmentCsvInfo incorporationCsvInfo = new WeiKeFragmentCsvInfo();

						incorporationCsvInfo.setTitleContent(csvReader
								.GetValue(i, "学校名称"));

						incorporationCsvInfo.setSumNumber(csvReader.GetValue(i,
								"参赛总数"));

						incorporationCsvInfoList.add(incorporationCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return incorporationCsvInfoList;
	}

	/**
	 * 读取微课大赛综合信息列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            微课大赛综合信息列表CSV文件路径
	 * @return 微课大赛综合信息列表数据列表
	 */
	public static ArrayList<WeiKeFragmentCsvInfo> readWeiKeOrganizationCsvInfo(
			String csvFilePath) {
		// Title content comes from "区县" and the sum number from "有效点击数". The teacher number from
		// "参与人数" is set too, a field the two sibling readers leave untouched.
		ArrayList<WeiKeFragmentCsvInfo> organizationCsvInfoList = new ArrayList<WeiKeFragmentCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						WeiKeFragmentCsvInfo incorporationCsvInfo = new WeiKeFragmentCsvInfo();

						incorporationCsvInfo.setTitleContent(csvReader
								.GetValue(i, "区县"));

						incorporationCsvInfo.setSumNumber(csvReader.GetValue(i,
								"有效点击数"));

						// 参与人数
						incorporationCsvInfo.setTeacherNum(csvReader.GetValue(
								i, "参与人数"));

						organizationCsvInfoList.add(incorporationCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return organizationCsvInfoList;
	}

	/**
	 * 读取微课大赛综合信息列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            微课大赛综合信息列表CSV文件路径
	 * @return 微课大赛综合信息列表数据列表
	 */
	public static ArrayList<WeiKeFragmentCsvInfo> readWeiKePopularityCsvInfo(
			String csvFilePath) {
		// Title content again comes from "学校名称", but the sum number is read from "得票总数" instead of
		// "参赛总数".
		ArrayList<WeiKeFragmentCsvInfo> popularityCsvInfoList = new ArrayList<WeiKeFragmentCsvInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						WeiKeFragmentCsvInfo incorporationCsvInfo = new WeiKeFragmentCsvInfo();

						incorporationCsvInfo.setTitleContent(csvReader
								.GetValue(i, "学校名称"));

						incorporationCsvInfo.setSumNumber(csvReader.GetValue(i,
								"得票总数"));

						popularityCsvInfoList.add(incorporationCsvInfo);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return popularityCsvInfoList;
	}

	/**
	 * 将Assets中的文件复制到指定目录
	 * 
	 * @param context
	 *            当前应用程序上下文对象
	 * @param fileName
	 *            文件名
	 * @param dirPath
	 *            目标目录路径
	 */
	@SuppressWarnings("resource")
	public static boolean copyAssetsFile(Context context, String fileName,
			String dirPath) {
		// Returns false when storage is not mounted or any step of the copy throws.
		boolean bCopyResult = false;

		if (Environment.getExternalStorageState().equals( // 判断sd卡是否存在
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(dirPath);

			if (!dir.exists()) {
				dir.mkdirs();
			}

			// The target is dirPath + fileName with no separator added, so dirPath must end with
			// one. A fileName that contains folders, such as "csv/a.csv", also needs those folders
			// under dirPath, because only dirPath itself is created above.
			File file = new File(dirPath + fileName);

			// The old target is deleted before the asset is opened. If the asset is missing, the
			// target is left absent and the call returns false.
			if (file.exists()) {
				file.delete();
			}

			try {
				InputStream is = context.getAssets().open(fileName);
				OutputStream os = new FileOutputStream(file);

				// Uses the same 102400-byte chunked copy as copyFile, reading from the asset
				// stream instead of a file.
				byte[] buffer = new byte[1024 * 100];
				int length;

				while ((length = is.read(buffer)) > 0) {
					os.write(buffer, 0, length);
				}

				os.flush();
				os.close();
				is.close();

				bCopyResult = true;
			} catch (Exception e) {
				bCopyResult = false;
			}
		}

		return bCopyResult;
	}

	/**
	 * 读取Assets文件内容
	 * 
	 * @param context
	 *            当前应用程序上下文对象
	 * @param assetsFilePath
	 *            指定Assets文件路径
	 * @return 文件内容数组
	 */
	public static String[] readAssetsFileAsStringArray(Context context,
			String assetsFilePath) {
		// null is the failure result, for example for a missing asset; an empty asset gives an
		// empty array.
		String[] sFileContent = null;
		ArrayList<String> lineList = new ArrayList<String>();

		try {
			InputStream is = context.getAssets().open(assetsFilePath);
			// Lines are decoded as GBK. readLine strips CR, LF and CRLF endings, so each element
			// is a line's text without its terminator.
			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					"GBK"));

			String sTempLine;

			while ((sTempLine = br.readLine()) != null) {
				lineList.add(sTempLine);
			}

			br.close();

			// The array is built only after the whole asset was read, so a failure partway through
			// still returns null rather than part of the lines.
			sFileContent = lineList.toArray(new String[lineList.size()]);
		} catch (Exception ex) {

		}

		return sFileContent;
	}

	/**
	 * 读取Assets文件内容
	 * 
	 * @param context
	 *            当前应用程序上下文对象
	 * @param assetsFilePath
	 *            指定Assets文件路径
	 * @return 文件内容List对象
	 */
	public static ArrayList<String> readAssetsFileAsStringList(Context context,
			String assetsFilePath) {
		// Reads lines the same way as readAssetsFileAsStringArray but returns the list itself. The
		// catch replaces it with null, so a partly filled list never reaches the caller.
		ArrayList<String> lineList = new ArrayList<String>();

		try {
			InputStream is = context.getAssets().open(assetsFilePath);
			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					"GBK"));

			String sTempLine;

			while ((sTempLine = br.readLine()) != null) {
				lineList.add(sTempLine);
			}

			br.close();
		} catch (Exception ex) {
			lineList = null;
		}

		return lineList;
	}

	/**
	 * 读取Assets文件内容
	 * 
	 * @param context
	 *            当前应用程序上下文对象
	 * @param assetsFilePath
	 *            指定Assets文件路径
	 * @return 文件内容HashMap对象
	 */
	public static HashMap<String, Object> readAssetsFileAsHashMap(
			Context context, String assetsFilePath) {
		// Every line becomes a key mapped to the empty string, so the map works as a set of lines.
		// Repeated lines collapse into one entry, line order is lost, and membership is tested
		// with containsKey. A failure returns null.
		HashMap<String, Object> hmLine = new HashMap<String, Object>();

		try {
			InputStream is = context.getAssets().open(assetsFilePath);
			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					"GBK"));

			String sTempLine;

			while ((sTempLine = br.readLine()) != null) {
				hmLine.put(sTempLine, "");
			}

			br.close();
		} catch (Exception ex) {
			hmLine = null;
		}

		return hmLine;
	}

	/**
	 * 删除目录以及目录下的文件
	 * 
	 * @param dirPath
	 *            被删除目录的文件路径
	 * @return 目录删除成功返回true，否则返回false
	 */
	public static boolean delDirectory(String dirPath) {
		// false is returned whenever storage is not mounted.
		boolean bDelResult = false;

		if (Environment.getExternalStorageState().equals( // 判断sd卡是否存在
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(dirPath);

			// A path that does not exist, or that is a regular file, returns true without anything
			// being deleted.
			if (dir.exists() && dir.isDirectory()) {
				File[] file = dir.listFiles();

				for (int i = 0; i < file.length; i++) {
					File temp = file[i];

					// Subfolders are removed first, by recursion, so a tree is emptied from the
					// bottom up. The loop stops at the first child that cannot be removed.
					if (temp.isDirectory()) {
						if (!delDirectory(temp.getPath())) {
							bDelResult = false;
							break;
						}
					} else if (temp.isFile()) {
						if (!temp.delete()) {
							bDelResult = false;
							break;
						}
					}
				}

				// The result is whatever deleting the folder itself returns. File.delete cannot
				// remove a folder that still has entries, so a child left behind after the early
				// break makes this false.
				bDelResult = dir.delete(); // 删除完里面所有内容
			} else {
				bDelResult = true;
			}
		}

		return bDelResult;
	}

	/**
	 * 删除指定文件
	 * 
	 * @param filePath
	 *            被删除的文件路径
	 * @return 文件删除成功返回true，否则返回false
	 */
	public static boolean deleteFile(String filePath) {
		// false only when storage is not mounted or File.delete fails; a path that is already
		// missing counts as success.
		boolean bDelResult = false;

		if (Environment.getExternalStorageState().equals( // 判断sd卡是否存在
				Environment.MEDIA_MOUNTED)) {
			File file = new File(filePath);

			if (file.exists()) {
				// File.delete removes a file or an empty folder, but not a folder that still has
				// entries; delDirectory handles whole trees.
				bDelResult = file.delete();
			} else {
				bDelResult = true;
			}
		}

		return bDelResult;
	}

	/**
	 * 判断文件列表是否存在
	 * 
	 * @param filePath
	 *            文件路径列表
	 * @return 所有文件全部都存在，返回true，否则返回false
	 */
	public static boolean fileListIsExists(String[] filePath) {
		boolean bCheckResult = false;
		bCheckResult = true;

		// Each path is checked with fileIsExists, so unmounted storage makes the first check, and
		// the whole result, false. An empty array skips the loop and returns true, the loop stops
		// at the first missing path, and a null array throws NullPointerException.
		for (int i = 0; i < filePath.length; i++) {
			if (!fileIsExists(filePath[i])) {
				bCheckResult = false;
				break;
			}
		}

		return bCheckResult;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 文件存在返回true，否则返回false
	 */
	public static boolean fileIsExists(String filePath) {
		// false while storage is not mounted, whatever state the file is in. File.exists is also
		// true for a folder.
		boolean bCheckResult = false;

		if (Environment.getExternalStorageState().equals( // 判断sd卡是否存在
				Environment.MEDIA_MOUNTED)) {
			File file = new File(filePath);

			if (file.exists()) {
				bCheckResult = true;
			}
		}

		return bCheckResult;
	}

	/**
	 * 判断文件是否存在并且大小相同
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 文件存在且大小相同则返回true，否则返回false
	 */
	public static boolean fileIsExists(String filePath, long fileSize) {
		// A file passes only if its measured size equals fileSize exactly: a 1024-byte file passes
		// for 1024 and fails for 1000. The size comes from getFileSizeValue, which gives -1 for a
		// file it cannot open.
		boolean bCheckResult = false;

		if (Environment.getExternalStorageState().equals( // 判断sd卡是否存在
				Environment.MEDIA_MOUNTED)) {
			File file = new File(filePath);

			if (file.exists() && getFileSizeValue(file) == fileSize) {
				bCheckResult = true;
			}
		}

		return bCheckResult;
	}

	/**
	 * 在指定目录创建文件
	 * 
	 * @param dirPath
	 *            文件夹路径
	 * @param fileName
	 *            文件名
	 * @param deleteExists
	 *            如果已存在该文件是否需要删除
	 */
	public static void createFile(String dirPath, String fileName,
			boolean deleteExists) {
		// Delegates with length 0, which takes the plain createNewFile branch and leaves an empty
		// file.
		createFile(dirPath, fileName, 0, deleteExists);
	}

	/**
	 * 在指定目录创建文件
	 * 
	 * @param dirPath
	 *            文件夹路径
	 * @param fileName
	 *            文件名
	 * @param length
	 *            文件大小
	 * @param deleteExists
	 *            如果已存在该文件是否需要删除
	 */
	public static void createFile(String dirPath, String fileName, long length,
			boolean deleteExists) {
		if (Environment.getExternalStorageState().equals( // 判断sd卡是否存在
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(dirPath);

			if (!dir.exists()) {
				dir.mkdirs();
			}

			// Unlike copyFile, this joins with "/", so dirPath works with or without a trailing
			// separator; a doubled slash is normalised by File.
			File file = new File(dirPath + "/" + fileName);

			// An existing file is deleted and recreated only when deleteExists is true. Otherwise
			// it is kept as it is, even if its length differs from the one requested.
			if (file.exists()) {
				if (deleteExists) {
					file.delete();
				}
			}

			if (!file.exists()) {
				try {
					// A positive length pre-sizes the new file with RandomAccessFile.setLength, so
					// 1048576 gives a 1 MiB file at once; RandomAccessFile leaves the contents of
					// the extended bytes undefined. Zero or a negative length creates an empty
					// file. Any failure is swallowed, so callers should check for the file
					// afterwards.
					if (length > 0) {
						if (file.createNewFile()) {
							RandomAccessFile raf = new RandomAccessFile(file,
									"rw");
							raf.setLength(length);
							raf.close();
						}
					} else {
						file.createNewFile();
					}
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * 创建文件夹
	 * 
	 * @param dirPath
	 *            文件夹路径
	 * @param deleteExists
	 *            如果已存在该文件夹是否需要删除
	 */
	public static void createDir(String dirPath, boolean deleteExists) {
		if (Environment.getExternalStorageState().equals( // 判断sd卡是否存在
				Environment.MEDIA_MOUNTED)) {
			// mkdirs creates the folder together with any missing parents; its result is not
			// passed back to the caller.
			File dir = new File(dirPath);

			if (!dir.exists()) {
				dir.mkdirs();
			} else {
				if (deleteExists) {
					deleteFile(dirPath);
					dir.mkdirs();
				}
			}
		}
	}

	/**
	 * 获取文件大小(Long)
	 * 
	 * @param file
	 *            当前文件对象
	 * @return 文件大小(Long)
	 */
	public static long getFileSizeValue(File file) {
		// -1 is the failure marker, returned when the file cannot be opened, for example because
		// it is missing or is a folder. getFileSizeString and fileIsExists(String, long) both test
		// for it.
		long lFileSize = -1;

		try {
			FileInputStream fis = null;
			fis = new FileInputStream(file);
			// The size is available() on a freshly opened stream, which for a local file is the
			// number of bytes left to read, and at position zero that is the whole file.
			lFileSize = fis.available();
			fis.close();
		} catch (Exception e) {

		}

		return lFileSize;
	}

	/**
	 * 获取文件大小(String)
	 * 
	 * @param file
	 *            当前文件对象
	 * @return 文件大小(String)
	 */
	public static String getFileSizeString(File file) {
		// A file that cannot be opened yields the text "未知大小" (unknown size). Any other size, zero
		// included, is formatted by NorbemexAppUtil.getFormatSize with 1 as its second argument.
		String sFileSize = "";
		long lFileSize = getFileSizeValue(file);

		if (lFileSize == -1) {
			sFileSize = "未知大小";
		} else {
			sFileSize = NorbemexAppUtil.getFormatSize(lFileSize, 1);
		}

		return sFileSize;
	}

	/**
	 * 获取文件最后修改时间
	 * 
	 * @param file
	 *            当前文件对象
	 * @return 文件最后修改时间
	 */
	public static String getModifyTime(File file) {
		// File.lastModified returns 0 for a missing file, so such a file is reported as the epoch
		// instant in the device's time zone instead of failing.
		Date dt = new Date(file.lastModified());
		// DateFormat.getInstance() is cast to SimpleDateFormat so that applyPattern can replace
		// its locale default with a fixed 24-hour "yyyy-MM-dd HH:mm:ss" pattern. A new formatter
		// is obtained on each call.
		SimpleDateFormat sdf = (SimpleDateFormat) DateFormat
				.getInstance();
		sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
		return sdf.format(dt);
	}

	/**
	 * 获取文件名
	 * 
	 * @param url
	 *            路径
	 * @return 文件名
	 */
	public static String getFileName(String url) {
		// A null url is returned as null.
		if (url != null) {
			// The last forward slash wins. A backslash is looked for only when the string has no
			// forward slash at all, so both "a\\b/c.txt" and "a\\b\\c.txt" give "c.txt".
			int nSlash = url.lastIndexOf("/");

			if (nSlash == -1) {
				nSlash = url.lastIndexOf("\\");
			}

			// If the separator is the last character, the input comes back whole, so "dir/" stays
			// "dir/". With no separator nSlash is -1 and substring(0) returns the name unchanged;
			// an empty string is returned as it is.
			if (nSlash < url.length() - 1) {
				url = url.substring(nSlash + 1);
			}
		}

		return url;
	}

	/**
	 * 获取扩展名
	 * 
	 * @param fileName
	 *            文件名
	 * @return 扩展名
	 */
	public static String getExtensionName(String fileName) {
		if (fileName != null) {
			// Only the text after the last dot is returned: "photo.jpg" gives "jpg", "a.tar.gz"
			// gives "gz" and ".bashrc" gives "bashrc". With no dot, or with a dot as the last
			// character as in "file.", the whole input comes back rather than an empty string.
			int nDot = fileName.lastIndexOf('.');

			if ((nDot > -1) && (nDot < (fileName.length() - 1))) {
				fileName = fileName.substring(nDot + 1);
			}
		}

		return fileName;
	}

	/**
	 * 读取文件内容，返回byte数组
	 * 
	 * @param file
	 *            读取的文件的File对象
	 * @return byte数组
	 */
	public static byte[] readBytesFromFile(File file) {
		// null, not an empty array, means the file could not be opened or read.
		byte[] bFileContent = null;

		try {
			FileInputStream fis = new FileInputStream(file);
			// The buffer is sized from available() and filled by one read of that many bytes; a
			// zero-byte file gives an empty array.
			bFileContent = new byte[fis.available()];
			fis.read(bFileContent, 0, fis.available());
			fis.close();
		} catch (Exception e) {

		}

		return bFileContent;
	}

	/**
	 * 读取作品投票列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            作品投票列表CSV文件路径
	 * @return 作品投票列表数据列表
	 */
	public static ArrayList<ArticleVoteInfo> readArticleVoteCsvInfo(
			String csvFilePath) {
		// Nine columns with Chinese headers per record go into an ArticleVoteInfo. The vote count
		// and the can-vote flag stay the strings the file holds.
		ArrayList<ArticleVoteInfo> vote = new ArrayList<ArticleVoteInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						ArticleVoteInfo articleVote = new ArticleVoteInfo();

						// 作品UID
						articleVote.setUid(csvReader.GetValue(i, "作品UID"));

						// 作品标题
						articleVote.setTitle(csvReader.GetValue(i, "作品标题"));

						// 作品内容
						articleVote.setContent(csvReader.GetValue(i, "作品内容"));

						// 作品logo
						articleVote.setIcon(csvReader.GetValue(i, "作品logo"));

						// 作品图像
						articleVote.setImage(csvReader.GetValue(i, "作品图像"));

						// 发布时间
						articleVote.setTime(csvReader.GetValue(i, "发布时间"));

						// 作品作者
						articleVote.setAuthor(csvReader.GetValue(i, "作品作者"));

						// 我的票数
						articleVote.setVotes(csvReader.GetValue(i, "我的票数"));

						// 能否投票
						articleVote.setCanVote(csvReader.GetValue(i, "能否投票"));

						vote.add(articleVote);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return vote;
	}

	/**
	 * 读取作品审核列表CSV文件数据
	 * 
	 * @param csvFilePath
	 *            作品审核列表CSV文件路径
	 * @return 作品审核列表数据列表
	 */
	public static ArrayList<ArticleExamineInfo> readArticleExamineCsvInfo(
			String csvFilePath) {
		// Reads the same first seven columns as readArticleVoteCsvInfo. The last field is the
		// review state from "审核状态" instead of the vote count and the can-vote flag.
		ArrayList<ArticleExamineInfo> examine = new ArrayList<ArticleExamineInfo>();

		String sSdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

		if (csvFilePath != null) {
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					IBXCsvFileReader csvReader = new IBXCsvFileReader(
							csvFilePath);

					for (int i = 0; i < csvReader.RecordCount(); i++) {
						ArticleExamineInfo articleExamine = new ArticleExamineInfo();

						// 作品UID
						articleExamine.setUid(csvReader.GetValue(i, "作品UID"));

						// 作品标题
						articleExamine
								.setTitle(csvReader.GetValue(i, "作品标题"));

						// 作品内容
						articleExamine.setContent(csvReader.GetValue(i, "作品内容"));

						// 作品logo
						articleExamine.setIcon(csvReader.GetValue(i, "作品logo"));

						// 作品图像
						articleExamine.setImage(csvReader.GetValue(i, "作品图像"));

						// 发布时间
						articleExamine.setTime(csvReader.GetValue(i, "发布时间"));

						// 作品作者
						articleExamine.setAuthor(csvReader.GetValue(i, "作品作者"));

						// 审核状态
						articleExamine.setStateExamine(csvReader.GetValue(i,
								"审核状态"));

						examine.add(articleExamine);
					}
				} catch (Exception ex) {
				} finally {
				}
			}
		}

		return examine;
	}

	/**
	 * 将一个本地文件的内容追加到另一个文件末尾
	 * 
	 * @param targetPath
	 *            合并整体文件路径
	 * @param originPath
	 *            准备合并的临时文件路径
	 */
	@SuppressWarnings("resource")
	public static boolean mergeFiles(String targetPath, String originPath) {
		// Returns false for a null path or a missing origin file. The origin file is left in place
		// after its bytes are appended.
		if (targetPath == null || originPath == null) {
			return false;
		}
		try {
			File file2 = new File(originPath);
			if (!file2.exists()) {
				return false;
			}

			// Mode "rw" creates the target if it does not exist, so merging into a new path simply
			// copies the origin there. Seeking to the current length puts the write after the
			// existing bytes: a 300-byte target plus a 200-byte origin gives 500 bytes.
			RandomAccessFile raf = new RandomAccessFile(targetPath, "rw");
			long nleng = raf.length();
			raf.seek(nleng);
			// The whole origin file is loaded into memory by readBytesFromFile before the single
			// write, so memory use grows with the size of the origin.
			byte b[] = readBytesFromFile(file2);
			raf.write(b);
			raf.close();
			return true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
