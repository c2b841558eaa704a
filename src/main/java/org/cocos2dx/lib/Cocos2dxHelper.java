/*
 * Declares the native callbacks the Java side uses to report results to the game library, and
 * provides two file helpers. copy_file copies one file whole. unZip scans a zip for one named
 * entry and writes it out. Both share write and print errors instead of throwing, so callers get
 * no failure signal.
 */
package org.cocos2dx.lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Cocos2dxHelper {

	// 游戏(libcocos2dcpp.so)的回调
	public static native void nativesharewechatcallback(int code, String msg);
	public static native void nativewechatlogincallback(int code, String msg);
	public static native void nativeweixinpaycallback(String msg);
	public static native void nativealipaycallback(String msg);
	public static native void nativemessageboxcallback(String msg);
	public static native void nativeeditboxcallback(String text);
	public static native void nativechannellogincallback(int code, String msg);
	public static native void nativechannellogoutcallback(int code, String msg);
	public static native void nativechannelpaycallback(int code, String msg);
	public static native void nativecontinue();

	/**
	 * 界面准备好后让游戏继续
	 */
	public static void waitContinue() {
		nativecontinue();
	}

	/**
	 * 复制文件
	 */
	public static void copy_file(File from, File to) {
		// try-with-resources closes both streams even if the copy fails partway; the target is
		// created or truncated when opened.
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			write(in, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从压缩包中解出一个文件
	 */
	public static void unZip(File zip, String entryName, String destPath) {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				// Names are compared exactly, including any directory part; the first match is
				// written and the method returns, and a missing entry writes nothing.
				if (entry.getName().equals(entryName)) {
					try (OutputStream out = new FileOutputStream(destPath)) {
						// Reading from the ZipInputStream yields only the current entry's bytes,
						// so this stops at the entry's end.
						write(in, out);
					}
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void write(InputStream in, OutputStream out) throws java.io.IOException {
		// Copies in 10240-byte chunks until read returns -1, writing only the count actually read
		// each time.
		byte[] buffer = new byte[10240];
		int int_read_size;
		while ((int_read_size = in.read(buffer)) != -1) {
			out.write(buffer, 0, int_read_size);
		}
	}
}
