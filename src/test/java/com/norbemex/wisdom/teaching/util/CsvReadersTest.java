/*
 * Feeds GBK-encoded CSV files through the readers in NorbemexFileUtil and AppCSVFileReader and
 * checks the info objects they return. Columns are matched by header name: the same fields come
 * out whichever order the header lists them in. Each test writes its own files into a
 * TemporaryFolder and starts with external storage mounted. A missing file, a null path or a
 * read-only card gives an empty list.
 */
package com.norbemex.wisdom.teaching.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.MainUIDataCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TxtFillinQuesListInfo;
import com.norbemex.wisdom.teaching.score.info.IDFScoreQuesListInfo;
import com.norbemex.wisdom.teaching.score.tools.AppCSVFileReader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** 服务器下发的 GBK CSV 文件读入数据类: 按表头名取列. */
@RunWith(RobolectricTestRunner.class)
public class CsvReadersTest {

	/**
	 * The rule makes a fresh folder for each test and deletes it afterwards, so files never carry
	 * over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void mountSdCard() {
		// The readers return nothing on a read-only card (see the missing-file test), so every
		// test starts from a writable mount.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	String write(String name, String... lines) throws Exception {
		File file = folder.newFile(name);
		// Lines are joined with CRLF and encoded as GBK, with no break after the last line. A file
		// name can be used only once per test, because newFile fails on an existing file.
		Files.write(file.toPath(), String.join("\r\n", lines).getBytes("GBK"));
		return file.getPath();
	}

	@Test
	public void homePageFilesFillGeneralTemplateAttrAndMainUiFieldsByHeaderName() throws Exception {
		ArrayList<GeneralCsvInfo> general = NorbemexFileUtil.readGeneraCsv(
				write("general.csv", "key,value", "title,首页", "title_bg_color,#1E90FF"));
		// The header row is not returned, so two data rows give a size of 2.
		assertEquals(2, general.size());
		assertEquals("title", general.get(0).getKey());
		assertEquals("首页", general.get(0).getValue());
		assertEquals("#1E90FF", general.get(1).getValue());

		// The header lists value before key here, yet "row_count" still comes out as the key,
		// which shows mapping by header name rather than by position.
		ArrayList<TemplateAttrCsvInfo> attrs = NorbemexFileUtil.readTemplateAttrCsv(
				write("attr.csv", "value,key", "5,row_count"));
		assertEquals("row_count", attrs.get(0).getKey());
		assertEquals("5", attrs.get(0).getValue());

		// The numeric columns are parsed: row 2, col 3, image 720 by 240 and width weight 0.5 as a
		// float. The text columns come back unchanged.
		ArrayList<MainUIDataCsvInfo> tiles = NorbemexFileUtil.readMainUIDataCsv(write("main.csv",
				"title,row,col,area_id,image,image_width,image_height,width_weight,cmd,action,action_parameter",
				"通知公告,2,3,notice,http://h/n.png,720,240,0.5,ui_show,show_notice,type=1"));
		assertEquals(1, tiles.size());
		MainUIDataCsvInfo tile = tiles.get(0);
		assertEquals("通知公告", tile.getTitle());
		assertEquals(2, tile.getRowNumber());
		assertEquals(3, tile.getColNumber());
		assertEquals("notice", tile.getAreaId());
		assertEquals("http://h/n.png", tile.getImageUrl());
		assertEquals(720, tile.getImageWidth());
		assertEquals(240, tile.getImageHeight());
		assertEquals(0.5f, tile.getWidthWeight(), 0f);
		assertEquals("ui_show", tile.getCommand());
		assertEquals("show_notice", tile.getAction());
		assertEquals("type=1", tile.getParameter());
	}

	@Test
	public void scoreQuestionListFillsEachChineseColumnAndShortRowReadsEmpty() throws Exception {
		ArrayList<IDFScoreQuesListInfo> list = AppCSVFileReader.readIDFScoreQuesListCsvInfo(write("ques.csv",
				"题号,标题,满分,分数,平均分,外环占比,内环颜色,对错,精讲视频,cmd,action,action_parameter",
				"1,选择题,5,4,3.5,0.8,#FF0000,Y,N,ui_show,ques_detail,ques_uid=Q1",
				"2,填空题"));
		// The short row "2,填空题" still yields an entry: its absent cells read as empty strings
		// instead of failing or dropping the row.
		assertEquals(2, list.size());
		IDFScoreQuesListInfo ques = list.get(0);
		assertEquals("1", ques.getQuesNo());
		assertEquals("选择题", ques.getTitle());
		assertEquals("5", ques.getFullScore());
		assertEquals("4", ques.getScore());
		assertEquals("3.5", ques.getAvgScore());
		assertEquals("0.8", ques.getOutRoundArea());
		assertEquals("#FF0000", ques.getInRoundColor());
		assertEquals("Y", ques.getIsRight());
		assertEquals("N", ques.getHasVideo());
		assertEquals("ui_show", ques.getCmd());
		assertEquals("ques_detail", ques.getAction());
		assertEquals("ques_uid=Q1", ques.getActionParameter());
		assertEquals("填空题", list.get(1).getTitle());
		assertEquals("", list.get(1).getFullScore());
		assertEquals("", list.get(1).getActionParameter());
	}

	@Test
	public void missingFileNullPathOrUnmountedCardGiveEmptyList() throws Exception {
		assertTrue(NorbemexFileUtil.readGeneraCsv(new File(folder.getRoot(), "none.csv").getPath()).isEmpty());
		assertTrue(AppCSVFileReader.readIDFScoreQuesListCsvInfo(null).isEmpty());
		String path = write("attr.csv", "key,value", "title,首页");
		// The storage state is changed after the file exists, so only the read-only mount, not a
		// missing file, can explain the empty result.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertTrue(NorbemexFileUtil.readTemplateAttrCsv(path).isEmpty());
	}

	@Test
	public void blankLineIsSkippedButEmptyCellsStopNumericReaderAndStayInTextReader() throws Exception {
		ArrayList<GeneralCsvInfo> general = NorbemexFileUtil.readGeneraCsv(
				write("general.csv", "key,value", "title,首页", "", ",", "title_bg_color,#1E90FF"));
		// The blank line is skipped, but the "," line becomes an entry with an empty key and
		// value. That makes three entries from four data lines.
		assertEquals(3, general.size());
		assertEquals("", general.get(1).getKey());
		assertEquals("", general.get(1).getValue());
		assertEquals("title_bg_color", general.get(2).getKey());

		String header = "image,image_width,image_height,area_id,width_weight,cmd,action,action_parameter,row,col,title";
		// The all-empty second row stops the main UI reader. Only the first tile comes back, and
		// the b.png row after it is never returned, even though the first row's empty
		// action_parameter cell does not stop it.
		ArrayList<MainUIDataCsvInfo> tiles = NorbemexFileUtil.readMainUIDataCsv(write("main.csv", header,
				"a.png,720,240,notice,1,ui_show,show_notice,,1,1,通知", ",,,,,,,,,,",
				"b.png,720,240,news,1,ui_show,show_news,,1,2,新闻"));
		assertEquals(1, tiles.size());
		assertEquals("通知", tiles.get(0).getTitle());
	}

	@Test
	public void fillinScoresWithEightHeadersLeadWithTheHeaderNames() throws Exception {
		String header = "题目,总分,你的得分,平均分,#font_color,cmd,action,action_parameter";
		ArrayList<TxtFillinQuesListInfo> list = NorbemexFileUtil.readTxtFillinQuesListInfoCsvInfo(
				write("fillin.csv", header, "第1题,10,8,6.5,#FF0000,ui_show,ques_detail,no=1"));
		// With the eight-column header that includes #font_color, the header row itself comes back
		// as the first entry, so one data row gives a size of 2.
		assertEquals(2, list.size());
		assertEquals("题目", list.get(0).getTitle());
		assertEquals("总分", list.get(0).getTotalScore());
		assertEquals("你的得分", list.get(0).getMyScore());
		assertEquals("平均分", list.get(0).getAvgScore());
		TxtFillinQuesListInfo row = list.get(1);
		assertEquals("第1题", row.getTitle());
		assertEquals("10", row.getTotalScore());
		assertEquals("8", row.getMyScore());
		assertEquals("6.5", row.getAvgScore());
		assertEquals("#FF0000", row.getFontColor());
		assertEquals("ui_show", row.getCmd());
		assertEquals("ques_detail", row.getAction());
		assertEquals("no=1", row.getActionParameter());

		list = NorbemexFileUtil.readTxtFillinQuesListInfoCsvInfo(
				write("fillin7.csv", "题目,总分,你的得分,平均分,cmd,action,action_parameter", "第1题,10,8,6.5,,,"));
		// With seven headers and no #font_color column, the header row is not returned and only
		// the data row remains.
		assertEquals(1, list.size());
		assertEquals("第1题", list.get(0).getTitle());
	}
}
