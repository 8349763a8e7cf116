/*
 * Copies fromFile to toFile in 8 KB blocks. Returns 0 on success, or logs the source path and
 * returns -1 on any IOException.
 */
package com.cyvaVio.yxm;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadUtil {
	// 复制 sd 卡上的文件, 成功返回 0, 失败返回 -1
	public static int copySdcardFile(String fromFile, String toFile, Context context) {
		// FileOutputStream creates or truncates toFile, and try-with-resources closes both streams
		// on the error return too.
		try (InputStream in = new FileInputStream(fromFile); OutputStream out = new FileOutputStream(toFile)) {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			return 0;
		} catch (IOException e) {
			Log.e("DownloadUtil", "copySdcardFile " + fromFile, e);
			return -1;
		}
	}
}
