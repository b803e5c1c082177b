/*
 * Provides two separate schemes. The first encrypts strings with DES in CBC mode under a fixed
 * 8-byte key, which also serves as the IV, and hex helpers carry the ciphertext as text. The
 * second, encrypt, copies a file into randomly sized cache files in a directory and XOR-masks the
 * first 40 bytes of each file's first read. deciphering joins those files back in the returned
 * order and undoes the mask. The two schemes share only the class.
 */
package com.norbemex.wisdom.teaching.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 文件加密工具 可单独使用混合文件加解密功能
 * 
 * 
 */

public class EncryptionUtil {
	// 加密key 必须8位
	final private static String key = "CHANGEME";
	/**
	 * Parses two hex digits per byte, so "0aff" yields {10, -1}; a trailing odd character is
	 * ignored, and a non-hex pair throws NumberFormatException.
	 */
	public static byte[] stringToBytes(String data) {
		int k = 0;
		byte[] results = new byte[data.length() / 2];
		for (int i = 0; i < results.length; ++i) {
			k = Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
			results[i] = (byte) k;
		}
		return results;
	}

	/**
	 * Masks with 0xFF to read each byte as 0-255 and pads single digits, so {10, -1} gives "0aff",
	 * the form decryptString expects.
	 */
	public static String bytesToString(byte[] data) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			String hex = Integer.toHexString(data[i] & 0xFF);
			if (hex.length() < 2) {
				hex = "0" + hex;
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	/**
	 * 解密
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static String decryptString(String data) throws Exception {
		// 密文
		byte[] rawKeyData = stringToBytes(data);
		// 解密器
		Cipher dcipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// 密钥材料转换
		DESKeySpec dks = new DESKeySpec(key.getBytes("UTF-8"));
		// 密钥工厂
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		// 密钥对象
		SecretKey key2 = keyFactory.generateSecret(dks);
		// 向量
		IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
		// 解密模式
		dcipher.init(Cipher.DECRYPT_MODE, key2, iv);
		// Input must be the hex of encryptString's output; ciphertext whose length is not a
		// multiple of 8 bytes, or whose padding is bad, makes doFinal throw.
		byte[] clearText = dcipher.doFinal(rawKeyData);
		return new String(clearText, "UTF-8");
	}

	/**
	 * 加密
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static byte[] encryptString(String data) throws Exception {

		Cipher ecipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		DESKeySpec dks = new DESKeySpec(key.getBytes("UTF-8"));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key2 = keyFactory.generateSecret(dks);
		IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
		ecipher.init(Cipher.ENCRYPT_MODE, key2, iv);
		// Returns raw bytes, not hex, so pass them through bytesToString before decryptString.
		// PKCS5 padding rounds the output up to the next multiple of 8, so 5 UTF-8 bytes become 8
		// and 8 bytes become 16.
		return ecipher.doFinal(data.getBytes("UTF-8"));
	}
	
	
	/**
	 * 加密文件 加密原理特定位置做特定算法操作 生成新文件并保存返回路径数组
	 * 
	 * @param sorceFilePath原文件路径
	 * @param descDirectoryPath目标目录，若不存在，则创建
	 * @return 缓存文件路径集
	 */
	public static ArrayList<String> encrypt(String sorceFilePath,
			String descDirectoryPath) {
		ArrayList<String> retFilePathList = new ArrayList<String>();
		try {
			File dirFile = new File(descDirectoryPath);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			File fRaw = new File(sorceFilePath);
			// 用输入流读入
			BufferedInputStream bis = new BufferedInputStream(
					new FileInputStream(fRaw));
			byte[] buffer = new byte[8192];
			long nRawFileLength = fRaw.length();
			int nWirteCount = 0;
			int nfilelenth = 0;
			BufferedOutputStream bo = null;
			while ((nWirteCount = bis.read(buffer)) != -1) {
				// The UUID name is appended straight to descDirectoryPath, so the cache file lands
				// inside that directory only when the path ends with a separator.
				String strCacheFilePath = descDirectoryPath
						+ UUID.randomUUID().toString() + ".cache";
				File fCache = new File(strCacheFilePath);
				// A new cache file starts once the previous one has received its target count. The
				// target comes from RandomUtil with bounds of one twentieth and three twentieths
				// of the source size, e.g. 50,000 and 150,000 for a 1,000,000-byte file. With full
				// 8192-byte reads, a target of 100,000 is passed on the 13th read after 106,496
				// bytes, so chunks overshoot by up to one buffer.
				if (nfilelenth <= 0) {
					nfilelenth = RandomUtil
							.getNextInt((int) (nRawFileLength / 20),
									(int) (nRawFileLength / 20 * 3));
					bo = new BufferedOutputStream(new FileOutputStream(fCache));
					// 被混淆 标记 前40字节与0x17异或
					if (nWirteCount >= 40) {
						for (int i = 0; i < 40; i++) {
							buffer[i] ^= 0x17;
						}
					}
					retFilePathList.add(strCacheFilePath);
				}
				bo.write(buffer, 0, nWirteCount);
				nfilelenth -= nWirteCount;
				bo.flush();
			}
			if (bo != null) {
				bo.flush();
				bo.close();
			}
			if (bis != null) {
				bis.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// On an I/O failure the list is emptied, so callers get an empty result rather than a
			// partial split; cache files already written stay on disk.
			retFilePathList.clear();
		} catch (IOException e) {
			e.printStackTrace();
			retFilePathList.clear();
		}
		return retFilePathList;
	}

	/**
	 * 解密2
	 * 
	 * @param filePaths加密缓存文件路径有序集
	 * @param resultFile
	 *            目标文件
	 * @return 解密后的文件路径
	 */

	public static String deciphering(List<String> filePaths, File resultFile ) {
		File dirFile = resultFile.getParentFile();
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(resultFile));
			// Paths must be in the order encrypt returned them, because the files are concatenated
			// exactly as given.
			for (int i = 0; i < filePaths.size(); i++) {
				String path = filePaths.get(i);
				File cache = new File(path);
				BufferedInputStream bi = new BufferedInputStream(
						new FileInputStream(cache));
				byte[] buffer = new byte[8192];
				int nReadLength = bi.read(buffer);
				// XOR is its own inverse, so applying 0x17 again to the first 40 bytes restores
				// the original data.
				if (nReadLength >= 40) {
					for (int j = 0; j < 40; j++) {
						buffer[j] ^= 0x17;
					}
				}
				bos.write(buffer, 0, nReadLength);
				bos.flush();
				while ((nReadLength = bi.read(buffer)) != -1) {
					bos.write(buffer, 0, nReadLength);
					bos.flush();
				}
				bi.close();
			}
			bos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Null signals failure, and resultFile may already be partly written.
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return resultFile.getAbsolutePath();
	}
}
