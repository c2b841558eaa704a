/*
 * Streams a file through an MD5 MessageDigest in 10240-byte chunks and returns the 16-byte digest
 * as 32 lowercase hex characters; any failure returns the empty string.
 */
package org.cocos2dx.lib;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5 {

	/**
	 * 文件的MD5(小写十六进制), 读不了时为""
	 */
	public static String getFileDigest(String path) {
		try (InputStream in = new FileInputStream(path)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[10240];
			int int_read_size;
			while ((int_read_size = in.read(buffer)) != -1) {
				digest.update(buffer, 0, int_read_size);
			}
			StringBuilder str_md5 = new StringBuilder();
			for (byte b : digest.digest()) {
				// %02x keeps leading zeros and prints negative bytes unsigned, e.g. 10 as "0a" and
				// -1 as "ff".
				str_md5.append(String.format("%02x", b));
			}
			return str_md5.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
