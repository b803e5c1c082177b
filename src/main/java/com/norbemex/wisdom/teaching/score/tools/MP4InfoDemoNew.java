/*
 * Splits an MP4 file into a "sig" file and 1 MB slices of its mdat box, and rebuilds a playable
 * file from downloaded pieces. The sig file holds a 276-byte prefix, then the bytes before the
 * mdat box, then the bytes after it. uploadMp4 finds the "mdat" tag by scanning the file, reads
 * the box size (including the 64-bit form), writes the prefix fields and head/foot data, and
 * slices the box with cupFile. downloadMp4 picks a mode from the first URL: plain concatenation,
 * separate head and foot, or a sig file. It then zero-fills the target, writes head and foot in
 * place and copies each slice at a running offset, reporting to the listener after each step.
 * sizeMDat and sizeMP4 are static and shared by all instances.
 */
package com.norbemex.wisdom.teaching.score.tools;

import com.norbemex.wisdom.teaching.basic.main.NorbemexApplication;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * mp4视频处理上传下载
 */
public class MP4InfoDemoNew {

	/**
	 * ISO-8859-1 maps every byte 0-255 to exactly one char and back, so byte data survives a round
	 * trip through String; indexOf and the sig parsing rely on char offsets equalling byte
	 * offsets.
	 */
	private static final String DEF_CHARSET_NAME = "iso8859-1"; // 默认字符集 二进制
	/**
	 * The prefix holds seven 4-byte big-endian fields in bytes 0-27: sig size, tag, foot offset,
	 * mdat offset, mdat size, video size and duration. The rest up to 276 stays zero, and the head
	 * data starts at this offset.
	 */
	private static final int BASE_DATA_BYTES_POSITION = 276; // 存储位置信息的前缀部分大小(头文件在sig文件中的起始位置)

	/**
	 * 将mp4拆分为sig文件(前缀+头+尾)及mDat片段文件 *
	 * 
	 * @param pathMP4
	 *            原mp4路径
	 * @param duration
	 *            录制视频耗时
	 * 
	 * @return 处理mp4后的文件地址数组, 分为两类: mp4没有进行处理,返回原地址 sig文件及mDat片段文件处理后数组
	 * */
	public static ArrayList<String> uploadMp4(String pathMP4, long duration) {
		ArrayList<String> pathList = new ArrayList<>();// 处理完的mp4地址数组

		File fileMP4 = new File(pathMP4);
		if (fileMP4.exists()) {
			// The test needs ".mp4" to appear somewhere after the first character of the name; it
			// does not check that it is the final suffix.
			if (fileMP4.getName().indexOf(".mp4") > 0) { // 确定文件为MP4文件
				long sizeFileMP4 = fileMP4.length();

				// 查找mdat位置
				long indexMDat = indexOf(0, sizeFileMP4, "mdat", pathMP4);

				// 无法识别文件内容 直接返回原地址数组
				if (indexMDat == -1) {
					pathList.add(pathMP4);
					return pathList;
				}

				// 存储mdat的大小 默认占四个字节
				indexMDat = indexMDat - 4;
				// In an MP4 box the 4-byte big-endian size comes right before the 4-byte type, so
				// stepping back 4 from the tag lands on the box start. For example, a tag found at
				// 40 means the box starts at 36 and the head is bytes 0-35.
				byte[] bytesSizeMDat = readFileToBytes(indexMDat, 4, pathMP4);

				// 无法识别文件内容 直接返回原地址数组
				if (bytesSizeMDat == null) {
					pathList.add(pathMP4);
					return pathList;
				}

				// bytesToInt returns a signed int, so a size field of 2^31 or more comes out
				// negative and falls into the check below.
				long sizeMDat = bytesToInt(bytesSizeMDat, 0);

				if (sizeMDat <= 0) {
					// 无法识别文件内容 直接返回原地址数组
					pathList.add(pathMP4);
					return pathList;
				}

				// 大尺寸格式处理
				if (sizeMDat == 1) {
					// 大小字段值为1时 mdat的真实大小存放在其后的8个字节中
					byte[] bytesLargesizeMDat = readFileToBytes(indexMDat + 8, 8, pathMP4);

					// 无法识别文件内容 直接返回原地址数组
					if (bytesLargesizeMDat == null) {
						pathList.add(pathMP4);
						return pathList;
					}
					// A size field of 1 means the 64-bit size follows the size and type fields, at
					// box start + 8. That value covers the whole box, 16-byte header included.
					sizeMDat = bytesToLong(bytesLargesizeMDat, 0, 8);
				}

				long sizeHead = indexMDat; // 头文件大小
				// sizeMDat is the whole box length, header included, so the foot begins at
				// indexMDat + sizeMDat. Example: a 1000-byte file with a box at 36 of size 900
				// gives a 64-byte foot starting at 936.
				long sizeFoot = sizeFileMP4 - (indexMDat + sizeMDat); // 尾文件大小 = 文件总大小
																		// -
																		// (头文件大小+mDat片段大小)
				long sizeNorbemex = BASE_DATA_BYTES_POSITION + sizeHead + sizeFoot; // sig文件大小
																					// =前缀部分大小+头文件大小+尾文件大小

				byte[] bytesNorbemex = new byte[(int) sizeNorbemex]; // 存储规定前缀字符(sigbit头)的行数组

				// hexStrToBytes left-pads the hex text to 8 digits, giving 4 big-endian bytes.
				// Example: a sig size of 340 is 0x154, giving "00000154" and the bytes 00 00 01
				// 54.
				byte[] bytesNorbemexSize = hexStrToBytes(Long.toHexString(sizeNorbemex)); // sig文件大小
																						// 字节数组长度为4
																						// 位置0~3
				byte[] bytesNorbemexTag = null; // 标识主标志信息 字节数组长度为4 位置4~7
				try {
					// "sigb" encodes to exactly 4 bytes, which fill slot 4-7.
					bytesNorbemexTag = new String("sigb").getBytes(DEF_CHARSET_NAME);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The foot is placed right after the head inside the sig file. With a 36-byte head
				// this is 276 + 36 = 312 = 0x138, and the value is written even when the foot is
				// empty.
				byte[] bytesNorbemexFootPosition = hexStrToBytes(Long.toString(BASE_DATA_BYTES_POSITION + sizeHead, 16)); // 尾文件在sig文件中的位置
																														// 字节数组长度为4
																														// 位置8~11

				byte[] bytesNorbemexMDatPosition = hexStrToBytes(Long.toString(sizeHead, 16)); // mdat在原文件中位置
																						// 字节数组长度为4
																						// 位置12~15
				byte[] bytesNorbemexMDatSizes = hexStrToBytes(Long.toHexString(sizeMDat)); // mdat片段大小
																							// 字节数组长度为4
																							// 位置16~19
				byte[] bytesNorbemexVideoSize = hexStrToBytes(Long.toHexString(fileMP4.length())); // mp4总大小
																									// 字节数组长度为4
																									// 位置20~23
				byte[] bytesNorbemexVideoLong = hexStrToBytes(Long.toHexString(duration)); // 视频时长
																							// 字节数组长度为4
																							// 位置24~27

				// 拼接字节数组
				bytesNorbemex = copyBytes(bytesNorbemex, bytesNorbemexSize, 0, 4);
				// copyBytes right-aligns each array in its 4-byte slot, so shorter values keep the
				// zero padding of the fresh array.
				bytesNorbemex = copyBytes(bytesNorbemex, bytesNorbemexTag, 4, 4);
				bytesNorbemex = copyBytes(bytesNorbemex, bytesNorbemexFootPosition, 8, 4);
				bytesNorbemex = copyBytes(bytesNorbemex, bytesNorbemexMDatPosition, 12, 4);
				bytesNorbemex = copyBytes(bytesNorbemex, bytesNorbemexMDatSizes, 16, 4);
				bytesNorbemex = copyBytes(bytesNorbemex, bytesNorbemexVideoSize, 20, 4);
				bytesNorbemex = copyBytes(bytesNorbemex, bytesNorbemexVideoLong, 24, 4);

				// changeSuffix cuts the name at its first dot, so "a.b.mp4" becomes "a.head" in
				// the same directory.
				String pathHead = changeSuffix(fileMP4.getAbsolutePath(), "head");
				String pathFoot = changeSuffix(fileMP4.getAbsolutePath(), "foot");
				String pathNorbemex = changeSuffix(fileMP4.getAbsolutePath(), "sig");

				// 删除同名文件
				delFileIfExists(pathNorbemex);
				delFileIfExists(pathFoot);
				delFileIfExists(pathHead);

				// 生成头文件
				byte[] bytesHead = readFileToBytes(0, (int) indexMDat, pathMP4);

				// 生成尾文件
				byte[] bytesFoot = readFileToBytes(indexMDat + sizeMDat,
						(int) (sizeFileMP4 - (indexMDat + sizeMDat)), pathMP4);

				// 写入前缀
				writeFile(bytesNorbemex, pathNorbemex);

				// 写入头
				writeFile(bytesHead, BASE_DATA_BYTES_POSITION, pathNorbemex);

				// 写入尾(若存在)
				if (bytesFoot != null) {
					// readFileToBytes returns null when no bytes remain after the mdat box, so a
					// file ending in mdat gets a sig file of prefix plus head only.
					writeFile(bytesFoot, BASE_DATA_BYTES_POSITION + sizeHead, pathNorbemex);
				}

				pathList.add(pathNorbemex);// 存入处理完成的新mp4(.sig)路径

				// mDat分割处理
				int sizeBase = 1024 * 1024;// 默认按1mb大小拆分
				delFileIfExists(changeSuffix(fileMP4.getAbsolutePath(), "mdat"));// 上传前删除mDat可能存在的文件以免引起干扰

				CurrentTime.begin();
				// Slicing starts at the box start, so the 8- or 16-byte box header goes into the
				// first slice. Joining all slices in order reproduces the mdat box byte for byte.
				ArrayList<String> listMDat = cupFile(indexMDat, sizeMDat, sizeBase, pathMP4, "dat");
				CurrentTime.stop("直接抽取并切割mDat");

				// 存入mDat文件地址
				for (String path : listMDat) {
					// The result is the sig path first, then the slice paths in order; downloadMp4
					// expects this order in its URL list.
					pathList.add(path);
				}

				//删除头尾文件
				delFileIfExists(pathHead);
				delFileIfExists(pathFoot);
				return pathList;

			} else { // 该文件非MP4文件
				Tools.printLog("非MP4文件");
			}
		} else {
			System.out.println("文件不存在");
		}

		// This fallback is reached when the file is missing or its name fails the ".mp4" test, and
		// returns the path unchanged.
		pathList.add(pathMP4);
		return pathList;
	}

	/**
	 * 下载MP4并合并文件或补齐头文件 视频缓存路径 ConstantUtil.getVideoCachePath(mContext)
	 *
	 *
	 * @param urlList
	 *            网络视频地址数组(第零个为头)
	 * */
	public void downloadMp4(ArrayList<String> urlList) {

		String urlHead = urlList.get(0);
		// The rebuilt video always goes to videoTemp.mp4 in the video cache, so each call replaces
		// the previous result.
		String newMP4Path = ConstantUtil.getVideoCachePath(NorbemexApplication.getContext()) + "videoTemp.mp4"; // 新MP4地址

		int type;
		// Mode by the first URL: ".head" means separate head and foot files (1), ".sig" means a
		// sig file (2), and anything else means plain pieces joined in order (0).
		if (urlHead.indexOf(".head") > -1) {
			type = 1;
		} else if (urlHead.indexOf(".sig") > -1) {
			type = 2;
		} else {
			type = 0;
		}

		delFileIfExists(newMP4Path);
		try {
			new File(newMP4Path).createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// download returns a local path; a null or empty result counts as failure and ends the
		// call with a false report.
		String headPath = download(urlHead);

		// 头文件下载失败 结束流程
		if (headPath == null || headPath.equals("")) {
			if (onMP4HandleListener != null) {
				onMP4HandleListener.onMp4HandlerComplete(false, newMP4Path, false);
			}
			return;
		}

		String footPath = ""; // mDat尾文件地址
		long sizeHead = 0; // 头文件的文件大小 计算完有 0//有有两种可能 1.没有头文件 2.头文件只有前缀
		long sizeFoot = 0; // 尾文件的文件大小 计算完有 0// 有两种可能 1.没有尾文件 2.尾文件只有前缀

		switch (type) {
		case 0:
			int i = 0;
			// Mode 0 appends every URL, including the first one, which is downloaded again, with
			// mergeFiles. The listener hears after each piece, with isLast true only for the final
			// index. It returns without using the shared slice loop below.
			for (String url : urlList) {
				String pathTemp = download(url);
				if (NorbemexFileUtil.mergeFiles(newMP4Path, pathTemp)) {
					if (onMP4HandleListener != null) {
						if (i == urlList.size() - 1) {
							onMP4HandleListener.onMp4HandlerComplete(true, newMP4Path, true);
						} else {
							onMP4HandleListener.onMp4HandlerComplete(true, newMP4Path, false);
						}
					}
				} else {
					if (onMP4HandleListener != null) {
						onMP4HandleListener.onMp4HandlerComplete(false, newMP4Path, false);
					}
				}
				i++;
			}
			return;
		case 1:// 含有尾文件
			// In mode 1 the last URL is the foot, and head and foot sizes come from the downloaded
			// files.
			String footUrl = urlList.get(urlList.size() - 1);
			// 下载尾文件
			footPath = download(footUrl);

			sizeHead = (int) new File(headPath).length();
			sizeFoot = (int) new File(footPath).length();

			break;
		case 2:
			// In mode 2 the whole sig file is read so that the prefix and the head/foot data can
			// be taken from it by char offsets.
			byte[] norbemexBytes = readFileToBytes(0, (int) (new File(headPath).length()), headPath);// 读取sigbit格式文件信息

			// A file shorter than the 276-byte prefix cannot hold the fields read below.
			if (norbemexBytes == null || norbemexBytes.length < BASE_DATA_BYTES_POSITION) {
				if (onMP4HandleListener != null) {
					onMP4HandleListener.onMp4HandlerComplete(false, newMP4Path, false);
				}
				return;
			}

			String norbemexData = null;
			try {
				norbemexData = new String(norbemexBytes, DEF_CHARSET_NAME);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Chars 8-11 hold the foot offset and chars 16-19 hold the mdat size; with ISO-8859-1
			// these match byte offsets.
			String strPositionFoot = norbemexData.substring(8, 12);
			String strSizeMDat = norbemexData.substring(16, 20);

			String norbemexPositionFoot16 = null;
			String strSizeMDat16 = null;
			try {
				// The raw bytes become hex text and are then parsed base 16. Example: 00 00 01 38
				// becomes "00000138", which parses to 312.
				norbemexPositionFoot16 = bytesToString16(strPositionFoot.getBytes(DEF_CHARSET_NAME));
				strSizeMDat16 = bytesToString16(strSizeMDat.getBytes(DEF_CHARSET_NAME));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			long positionFoot = Long.parseLong(norbemexPositionFoot16, 16);// 尾文件在文件中存在的起始位置
			// Zero is taken as "no foot"; any other offset must lie between the prefix end and the
			// end of the data.
			if (positionFoot != 0
					&& (positionFoot < BASE_DATA_BYTES_POSITION || positionFoot > norbemexData.length())) {
				if (onMP4HandleListener != null) {
					onMP4HandleListener.onMp4HandlerComplete(false, newMP4Path, false);
				}
				return;
			}
			// This sets the static sizeMDat, which the slice loop uses to size the target and
			// place the foot.
			sizeMDat = Long.parseLong(strSizeMDat16, 16);// 合并后mDat大小
			// headPath is switched from the downloaded sig file to a new head file next to the
			// target, which coverFile reads later.
			headPath = changeSuffix(newMP4Path, "head");
			footPath = changeSuffix(newMP4Path, "foot");

			// 存储头文件
			if (positionFoot != 0) {
				// Substrings of the ISO-8859-1 string re-encode to the same bytes, so the head and
				// foot files match the sig file's sections.
				writeFile(norbemexData.substring(BASE_DATA_BYTES_POSITION, (int) positionFoot), headPath);
				writeFile(norbemexData.substring((int) positionFoot, norbemexData.length()), footPath);

				sizeHead = positionFoot - BASE_DATA_BYTES_POSITION;// 计算头文件大小
				sizeFoot = norbemexData.length() - positionFoot;// 计算尾文件大小
			} else {
				writeFile(norbemexData.substring(BASE_DATA_BYTES_POSITION, norbemexData.length()), headPath);
				sizeHead = norbemexData.length() - BASE_DATA_BYTES_POSITION;// 计算头文件大小
			}

			break;
		}

		// mdat data starts right after the head in the rebuilt file, and each copied slice moves
		// this offset on by its own length.
		long positionMDat = sizeHead;// 待写入mDat的位置

		// Index 0 is the head or sig file, so slices start at index 1.
		if (urlList.size() >= 2) {// 收到多个地址数组(视频存在mDat数据) 下载并拼接mDat文件

			for (int i = 1; i < urlList.size(); i++) {
				// The stop flag is checked before each slice download. It is cleared so the next
				// call starts running, and the call returns without a listener report.
				if (bStop) {

					bStop = false;
					return;
				}

				String mDatPathTemp = download(urlList.get(i));

				// Only on the first slice: in mode 1, sizeMDat comes from the first 4 bytes of
				// that slice, which hold the box size field because uploadMp4 slices from the box
				// start. Then the target is sized, e.g. 36 + 900 + 64 = 1000, and filled with
				// zeros.
				if (i == 1) {
					// 首次循环 预填充文件
					if (type == 1) {// 仅在有尾文件情况下
						// MDAT大小 取第一个dat文件的前4个字节
						sizeMDat = Long.parseLong(bytesToString16(readFileToBytes(0, 4, mDatPathTemp)), 16);
					}

					// 首次循环 先填充头文件 尾文件
					sizeMP4 = sizeMDat + sizeHead + sizeFoot;

					// 预新文件
					createNullFile(newMP4Path, sizeMP4); // 预占位
					// The head goes first at offset 0; slices written later then fill the zeroed
					// gap between head and foot.
					coverFile(0l, headPath, newMP4Path); // 写入头文件
					if (sizeFoot != 0) {
						// The foot goes where the mdat box ends, e.g. 36 + 900 = 936, so slices
						// can arrive in any size without moving it.
						coverFile(sizeMDat + sizeHead, footPath, newMP4Path); // 写入尾文件
					}
				}

				// 有尾文件时最后一个地址为尾文件 直接返回 不继续操作
				if (i == urlList.size() - 1 && type == 1) {
					// In mode 1 the last URL is the foot, which was already written, so reaching
					// it ends the run as complete.
					if (onMP4HandleListener != null) {
						onMP4HandleListener.onMp4HandlerComplete(true, newMP4Path, true);
					}
					return;
				}

				// 按顺序将dat写入新MP4
				CurrentTime.begin();
				// A failed copy, such as a missing downloaded slice, reports false and stops the
				// run.
				if (!coverFile(positionMDat, mDatPathTemp, newMP4Path)) {
					if (onMP4HandleListener != null) {
						onMP4HandleListener.onMp4HandlerComplete(false, newMP4Path, false);
					}
					return;
				}

				CurrentTime.stop("追加文件" + new File(mDatPathTemp).getName() + ",大小:" + new File(mDatPathTemp).length() / 1024
						+ "kb,用时");

				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// The offset uses the slice's real file length, so the last, shorter slice is
				// placed correctly.
				positionMDat += new File(mDatPathTemp).length();
				if (onMP4HandleListener != null) {
					if (i == urlList.size() - 1) {
						onMP4HandleListener.onMp4HandlerComplete(true, newMP4Path, true);
					} else {
						onMP4HandleListener.onMp4HandlerComplete(true, newMP4Path, false);
					}
				}
			}

			// The temporary head and foot files are removed once every slice has been copied.
			delFileIfExists(headPath);
			delFileIfExists(footPath);

		} else {
			// A single URL has no slices to copy; this case reports success with isLast false and
			// logs a message.
			if (onMP4HandleListener != null) {
				onMP4HandleListener.onMp4HandlerComplete(true, newMP4Path, false);
			}
			Tools.printLog("视频链接异常");
		}
	}

	/**
	 * This listener may be null; every report in downloadMp4 checks for that first.
	 */
	private OnMP4HandleListener onMP4HandleListener;

	/**
	 * Set through setbStop and polled once per slice in downloadMp4.
	 */
	private boolean bStop = false;
	/**
	 * Static, so its value is shared by all instances and kept between calls.
	 */
	private static long sizeMP4;// MP4应占大小
	/**
	 * Written by uploadMp4 and downloadMp4 alike, and read when sizing and placing the foot.
	 */
	private static long sizeMDat;// 原视频中mDat大小
	/**
	 * Each prefix field takes 4 bytes, which is 8 hex digits in hexStrToBytes.
	 */
	private static final int CSIZE_BYTE_LENGTH = 4; // 以字节表示的标头资源大小的长度
	private static final int RSIZE_BYTE_LENGTH = 256;

	// 下载视频文件
	private String download(String url) {
		// A new VideoDownloader is made for each file; the caller treats null or "" as a failed
		// download.
		return new VideoDownloader(NorbemexApplication.getContext()).downloadFile(url);
	}

	public void setOnMP4HandlerListener(OnMP4HandleListener onMP4HandleListener) {
		this.onMP4HandleListener = onMP4HandleListener;
	}

	/**
	 * 处理回调事件*.
	 */
	public interface OnMP4HandleListener {
		/**
		 * @param success
		 *            是否成功
		 * 
		 * @param path
		 *            完整地址
		 * @param isLast
		 *            是否是最后一个地址
		 */
		public void onMp4HandlerComplete(boolean success, String path, boolean isLast);
	}

	// ============================================文件操作相关
	/**
	 * 写入byte[]到指定文件的指定位置(会覆盖指定位置原有内容) *
	 * 
	 * @param bytes
	 *            byte[]
	 * @param position
	 *            起始位置
	 * @param path
	 *            需要写入的文件地址
	 * 
	 * @return 是否成功
	 * */
	private static boolean writeFile(byte[] bytes, long position, String path) {
		// Mode "rw" creates the file if it is absent. Seeking past the end extends the file, and
		// the bytes are written over whatever is at position. Returns true only after the write
		// succeeds.
		boolean b = false;
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(path, "rw");
			raf.seek(position);
			raf.write(bytes);
			b = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (raf != null) {
					raf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return b;
	}

	/**
	 * 写入字节数组到文件 *
	 * 
	 * @param bytes
	 *            字节数组
	 * @param path
	 *            写入文件地址
	 * 
	 * @return 是否成功
	 * */
	private static boolean writeFile(byte[] bytes, String path) {
		boolean b = false;
		File file = new File(path);
		OutputStream out = null;
		try {
			// FileOutputStream truncates an existing file, so any old content is lost.
			out = new FileOutputStream(file);
			out.write(bytes);
			b = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return b;
	}

	/**
	 * 写入字符串数据到文件(会覆盖原有内容) *
	 * 
	 * @param str
	 *            字符串数据
	 * @param path
	 *            需要写入的文件地址
	 * @param charsetName
	 *            字符集名称 例如"utf8"
	 * 
	 * @return 是否成功
	 * */
	private static boolean writeFile(String str, String path, String charsetName) {
		boolean b = false;
		try {
			byte[] bytes = str.getBytes(charsetName);
			b = writeFile(bytes, path);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * 写入字符串数据到文件(会覆盖原有内容 使用默认字符集) *
	 * 
	 * @param str
	 *            字符串数据
	 * @param path
	 *            需要写入的文件地址
	 * 
	 * @return 是否成功
	 * */
	private static boolean writeFile(String str, String path) {
		// The default charset writes back the exact bytes of a string that was built from bytes
		// with it.
		return writeFile(str, path, DEF_CHARSET_NAME);
	}

	/**
	 * 追加byte[]到指定文件尾 *
	 * 
	 * @param bytes
	 *            byte[]
	 * @param path
	 *            需要写入的文件地址
	 * 
	 * @return 是否成功
	 * */
	private static boolean writeFileInEnd(byte[] bytes, String path) {
		boolean b = false;
		File file = new File(path);
		// The current length is taken as the offset, so the write lands right after the last byte.
		long position = file.length();
		b = writeFile(bytes, position, path);
		return b;
	}

	/**
	 * 追加字符串数据到文件尾 *
	 * 
	 * @param str
	 *            字符串数据
	 * @param path
	 *            需要写入的文件地址
	 * @param charsetName
	 *            字符集名称 例如"utf8"
	 * 
	 * @return 是否成功
	 * */
	private static boolean writeFileInEnd(String str, String path, String charsetName) {
		boolean b = false;
		try {
			byte[] bytes = str.getBytes(charsetName);
			b = writeFileInEnd(bytes, path);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * 追加字符串数据到文件尾(使用默认字符集) *
	 * 
	 * @param str
	 *            字符串数据
	 * @param path
	 *            需要写入的文件地址
	 * 
	 * @return 是否成功
	 * */
	private static boolean writeFileInEnd(String str, String path) {
		return writeFileInEnd(str, path, DEF_CHARSET_NAME);
	}

	/**
	 * Copies size bytes from position in inPath into files of sizeBase bytes each (the last one
	 * shorter), in inPath's directory. Each is named after inPath's base name with a zero-padded
	 * 1-based index and the given suffix. Returns the paths in order.
	 */
	private static ArrayList<String> cupFile(long position, long size, int sizeBase, String inPath, String suffix) {
		ArrayList<String> list = new ArrayList<>();

		long sizeNow = 0;// 已切割大小
		int positionSizeBase;// 待切割大小
		int cNum = 0;// 分割次数
		String outPath = "";// 分割后文件地址

		// The width is the digit count of size / sizeBase. For 11 whole slices it is 2, giving
		// names -01 to -12 that sort in order.
		int lengthNumMax = new StringBuilder().append(size / sizeBase).toString().length();// 最大序号位数

		while (sizeNow < size) {
			// The last chunk takes only the remaining bytes; e.g. 0.5 MB after two full 1 MB
			// chunks.
			if (sizeBase + sizeNow > size) {// 剩余大小小于切割基数 则待切割为剩余大小
				positionSizeBase = (int) (size - sizeNow);
			} else {
				positionSizeBase = sizeBase;
			}

			// 抽取某段
			byte[] bytes = readFileToBytes(position, positionSizeBase, inPath);

			String name = new File(inPath).getName();
			int index = name.indexOf(".");
			name = name.substring(0, index);
			// 输出文件地址名称
			outPath = new File(inPath).getParent() + "/" + name + "-" + rightPad(cNum + 1, lengthNumMax, "0") + "."
					+ suffix;

			writeFile(bytes, outPath);// 写入某段

			position += positionSizeBase;// 下段起始位置
			sizeNow += positionSizeBase;// 更新已切割大小
			cNum++;// 累计次数

			list.add(outPath);
		}

		return list;
	}

	/**
	 * 读取文件字节数组
	 * 
	 * @param position
	 *            读取原点位置
	 * @param size
	 *            读取字节大小
	 * @param path
	 *            文件地址
	 * 
	 * @return byteBuffer 字节数组 若发生错误或未读到均返回null
	 * */
	private static byte[] readFileToBytes(long position, int size, String path) {
		byte[] byteBuffer = null;
		RandomAccessFile raf = null;
		try {
			// Mode "rw" creates the file if it does not exist. The size is clamped to the bytes
			// left after position, and null is returned when none remain or an I/O error occurs.
			raf = new RandomAccessFile(path, "rw");
			long fileLength = raf.length();
			// Example: in a 1000-byte file, position 990 with size 64 becomes size 10, and
			// position 1000 becomes 0, so the method returns null.
			if (size + position >= fileLength) {
				size = (int) (fileLength - position);
			}
			if (size > 0) {
				raf.seek(position);// seek方法 在读写之前 改变文件指针 此处意为: 从position位置读取
				byteBuffer = new byte[size];
				raf.read(byteBuffer, 0, size);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (raf != null) {
					raf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return byteBuffer;
	}

	/**
	 * 从文件某位置开始向其后查找字符串所在位置
	 * 
	 * @param position
	 *            查找原点位置
	 * @param length
	 *            向后查找的最大距离
	 * @param str
	 *            查找的字符串
	 * @param path
	 *            查找的文件地址
	 * 
	 * @return 在文件中的位置 若发生错误或未找到均返回0
	 * */
	public static long indexOf(long position, long length, String str, String path) {
		long l = 0;// 已读取
		int positionSize = 1024;// 每次读取的大小
		int index = -1;

		// Each call records the searched path and string through writeAppException.
		NorbemexFileUtil.writeAppException(NorbemexApplication.getContext(), "文件位置:" + path + "," + "str:" + str);
		try {
			byte[] bytesStr = str.getBytes(DEF_CHARSET_NAME);

			int lSTR = bytesStr == null ? str.length() : bytesStr.length;// 字符串长度

			int i = 0;
			// A search range shorter than 1024 bytes shrinks the window to that range.
			positionSize = length < positionSize ? (int) length : positionSize;

			while (l < length) {
				byte[] bytesMP4 = readFileToBytes(position, positionSize, path);
				if (bytesMP4 != null && bytesMP4.length > 0) {
					try {
						String str1 = new String(bytesMP4, DEF_CHARSET_NAME);
						// Decoding with ISO-8859-1 makes the char index equal the byte offset
						// within the window, so adding position gives the file offset.
						index = (str1.indexOf(str));

						if (index > 0) {
							index = index + (int) position;
							return index;
						} else {
							// 未找到 向后移动 保留字符串长度的重叠部分
							l += positionSize - lSTR;
							position += (positionSize - lSTR);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					return 0;
				}
				i++;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return 0;
		}

		return 0;
	}

	/**
	 * 四字节byte数组 转 int值 *
	 * 
	 * @param b
	 *            byte数组
	 * @param offset
	 *            偏移位置
	 * 
	 * @return b对应的int值
	 * */
	public static int bytesToInt(byte[] b, int offset) {
		// Reads 4 bytes big-endian: 00 00 03 84 gives 900. A set top bit gives a negative int.
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int shift = (4 - 1 - i) * 8;
			value += (b[i + offset] & 0x000000FF) << shift;
		}
		return value;
	}

	/**
	 * 八字节byte数组 转 Long值 *
	 * 
	 * @param b
	 *            byte数组
	 * @param offset
	 *            偏移位置
	 * @param l
	 *            byte元素个数
	 * 
	 * @return b对应的Long值
	 * */
	public static long bytesToLong(byte[] b, int offset, int l) {
		long value = 0;
		for (int i = 0; i < l; i++) {
			int shift = (l - 1 - i) * 8;
			// The cast to long comes before the shift, so shifts up to 56 bits for 8 bytes keep
			// all their bits.
			value += (long) (b[i + offset] & 0x000000FF) << shift;
		}
		return value;
	}

	/**
	 * 字节数组转16进制字符串 *
	 * 
	 * @param bytes
	 *            字节数组
	 * 
	 * @return String字符串
	 * **/
	private static String bytesToString16(byte[] bytes) {
		StringBuilder stringBuilder = new StringBuilder("");
		for (int i = 0; i < bytes.length; i++) {
			// 每个字节与0xFF进行与运算，然后借助于Integer转化为16进制
			String hv = Integer.toHexString(bytes[i] & 0xFF);
			if (hv.length() == 1) {
				hv = '0' + hv;
			}
			stringBuilder.append(hv.toUpperCase());
		}
		return stringBuilder.toString();
	}

	/**
	 * 16进制string字符串高低字节转byte数组 *
	 * 
	 * @param hexStr
	 *            16进制string字符串
	 * @param numBytes
	 *            前方补0后的16进制位数
	 * 
	 * @return byte[]
	 * **/
	private static byte[] hexStrToBytes(String hexStr, int numBytes) {
		String lowerCaseStr = addNullInStr(hexStr, numBytes).toLowerCase();
		byte[] fileData = new byte[lowerCaseStr.length() / 2];
		for (int i = 0, k = 0; i < fileData.length; i++, k += 2) {
			byte high = (byte) (Character.digit(lowerCaseStr.charAt(k), 16) & 0xff);
			byte low = (byte) (Character.digit(lowerCaseStr.charAt(k + 1), 16) & 0xff);
			// Each pair of hex digits gives one byte, with the first digit as the high nibble, so
			// "0138" becomes 0x01 and 0x38.
			fileData[i] = (byte) (high << 4 | low);
		}
		return fileData;
	}

	/**
	 * 16进制string字符串高低字节转byte数组 *
	 * 
	 * @param hexStr
	 *            16进制string字符串
	 * 
	 * @return byte[]
	 * **/
	private static byte[] hexStrToBytes(String hexStr) {
		return hexStrToBytes(hexStr, CSIZE_BYTE_LENGTH * 2);
	}

	/**
	 * 在sting字符串前方填充0 *
	 * 
	 * @param str
	 *            欲填补字符串
	 * @param length
	 *            字符串欲达到长度
	 * 
	 * @return 在前面已填补0的字符串
	 * **/
	private static String addNullInStr(String str, int length) {
		for (int i = 0; i < length; i++) {
			// The length check runs only after a zero is prepended, so text already 8 digits long
			// gains 8 more zeros. It still decodes to the same value with leading zero bytes.
			str = "0" + str;
			if (str.length() == length) {
				break;
			}
		}
		return str;
	}

	/**
	 * 修改文件后缀 *
	 * 
	 * @param path
	 *            文件地址
	 * @param newSuffix
	 *            新后缀 无需加"." 例如mp4/avi等
	 * 
	 * @return 新地址
	 * **/
	private static String changeSuffix(String path, String newSuffix) {
		String newPath = "";

		String name = new File(path).getName();
		int index = name.indexOf(".");
		// The name must contain a dot, since indexOf returns -1 otherwise and substring throws.
		name = name.substring(0, index);
		String pathParten = new File(path).getParent();
		newPath = pathParten + "/" + name + "." + newSuffix;

		return newPath;
	}

	/**
	 * 将部分数组复制到对应数组中 *
	 * 
	 * @param parentBytes
	 *            为字节数组容器(需要被拷贝的bytes)
	 * @param subBytes
	 *            为字节数组(copy进bytes的内容)
	 * @param beginPosition
	 *            复制到parentBytes中的位置
	 * @param size
	 *            parentBytes中填满该bytes占的位数 (>=subBytes.length)
	 * 
	 * @return 复制后的数组
	 * **/
	private static byte[] copyBytes(byte[] parentBytes, byte[] subBytes, int beginPosition, int size) {
		for (int i = 0; i < size; i++) {
			// subBytes ends at the slot's end; leading positions are left untouched. If subBytes
			// is longer than size, only its last size bytes are copied.
			if (i >= size - subBytes.length) {
				parentBytes[i + beginPosition] = subBytes[i - (size - subBytes.length)];
			}
		}
		return parentBytes;
	}

	/**
	 * 将文件内容复制到另一文件指定位置(覆盖写入) *
	 * 
	 * @param position
	 *            覆盖写入点位置
	 * @param inFilePath
	 *            源地址
	 * @param outFilePath
	 *            待写入文件地址
	 * 
	 * @return 是否成功
	 * */
	private static boolean coverFile(long position, String inFilePath, String outFilePath) {
		boolean b = false;
		File infile = new File(inFilePath);
		int sizeBuff = 1024;// 缓冲字节大小
		RandomAccessFile raf;// 写文件
		InputStream in; // 读文件

		if (infile.exists()) {
			try {
				raf = new RandomAccessFile(outFilePath, "rw");
				in = new FileInputStream(infile);

				// A source smaller than 1 KB gets a buffer of its exact size; an empty source
				// copies nothing and still returns true.
				if (sizeBuff > infile.length()) {
					sizeBuff = (int) infile.length();
				}

				byte[] data = new byte[sizeBuff]; // 缓冲区大小
				int len = -1; // 接收长度
				while ((len = in.read(data)) > 0) {
					// Each chunk is written at the running offset, so the source lands
					// contiguously starting at position, over the existing bytes.
					raf.seek(position);
					raf.write(data, 0, len);
					position = position + len;
				}
				in.close();
				raf.close();
				b = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return b;
	}

	/**
	 * 若文件存在则删除该文件 *
	 * 
	 * @param path
	 *            文件地址
	 * 
	 * @return 是否成功删除
	 * **/
	private static boolean delFileIfExists(String path) {
		boolean b = false;
		File fileTemp = new File(path);
		// A true result only means the file existed when checked; delete's own result is not
		// examined.
		if (fileTemp.exists()) {
			fileTemp.delete();
			b = true;
		}
		return b;
	}

	/**
	 * 填充0 *
	 * 
	 * @param num
	 *            填充字符串
	 * @param length
	 *            最终长度
	 * @param str
	 *            填充内容
	 * 
	 * @return 已填充的字符串
	 * **/
	private static String rightPad(int num, int length, String str) {
		int lengthNow = new StringBuilder().append(num).toString().length();

		String newNumStr = "";
		// Copies of str are put before num until its digit count reaches length; (3, 2, "0") gives
		// "03", and longer numbers stay unchanged.
		for (int i = 0; i < length - lengthNow; i++) {
			newNumStr = newNumStr + str;
		}

		newNumStr = newNumStr + num;
		return newNumStr;
	}

	/**
	 * 预创建指定大小(填满)空文件 *
	 * 
	 * @param path
	 *            创建文件地址
	 * @param size
	 *            新建文件大小
	 * 
	 * **/
	private static void createNullFile(String path, long size) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(path, "rw");

			long position = 0;// 当前起始位置
			long nowSize = 0;// 当前预填充长度
			int sizeBuff = 1024 * 100;// 单次填充字节长度

			while (nowSize < size) {// 当预填充长度小于目标长度时

				// Writes zeros in 100 KB blocks; 250 KB becomes 100 + 100 + 50 KB. Bytes beyond
				// size are not touched.
				if (sizeBuff + nowSize > size) {// 剩余长度不足单次填充长度时 缩小填充长度
					sizeBuff = (int) (size - nowSize);
				}

				byte[] bytesNull = new byte[sizeBuff];
				raf.seek(position);
				raf.write(bytesNull);
				position += bytesNull.length;
				nowSize += bytesNull.length;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean isbStop() {
		return bStop;
	}

	public void setbStop(boolean bStop) {
		this.bStop = bStop;
	}

	// 记录运行计时
	private static class CurrentTime {
		/**
		 * Start times are kept per tag in a static map shared by every caller; both methods used
		 * in this class use tag 0.
		 */
		private static Map<Integer, Long> mapBeginTime = new HashMap<>();// 存开始时间
		private static int defTag = 0;

		public static void begin() {
			begin(defTag);
		}

		public static void begin(int tag) {
			mapBeginTime.put(tag, System.currentTimeMillis());
		}

		public static void stop(String tip) {
			stop(tip, defTag);
		}

		public static void stop(String tip, int tag) {
			long beginTime = mapBeginTime.get(tag);
			// A stored 0 means stop already ran since the last begin, so a warning is logged
			// instead.
			if (beginTime == 0 || mapBeginTime.isEmpty()) {
				Tools.printLog("在调用stop()前应该先调用begin()");
				return;
			}

			// The start is reset to 0 so a second stop without a new begin hits the warning above.
			mapBeginTime.put(tag, 0l);
		}
	}

}
