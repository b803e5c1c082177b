/*
 * Checks that contacts read from a GBK-encoded CSV get, as their index, the upper-case first
 * letter of their name's pinyin. A name starting with a Chinese character is indexed by that
 * character's pinyin, and a name starting with a Latin letter by that letter.
 */
package com.norbemex.wisdom.teaching.util;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.norbemex.wisdom.teaching.message.info.ChatContactInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** 消息联系人按姓名拼音的首字母索引. */
@RunWith(RobolectricTestRunner.class)
public class PinyinUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void contactsAreIndexedByTheFirstLetterOfTheirPinyin() throws Exception {
		// The storage state is set to mounted before reading, so the reader runs as it would with
		// external storage present.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File csv = folder.newFile("contacts.csv");
		// A header row names the columns, and rows end in CRLF. The bytes are GBK, so the reader
		// must decode that charset, and rows keep file order, which gives indexes 0 and 1.
		Files.write(csv.toPath(), "user_name,user_account_uid\r\n吕老师,P1\r\nAmy 张,P2\r\n".getBytes("GBK"));
		ArrayList<ChatContactInfo> contacts = NorbemexFileUtil.readChatContactInfo(csv.getPath());
		assertEquals("L", contacts.get(0).getFirstPinYin());
		assertEquals("A", contacts.get(1).getFirstPinYin());
	}
}
