package com.melnerel.lhbox.util;

import java.io.File;
import java.io.InputStream;

/**
 * Saves a file from the net under a folder of the SD card, through FileUtils.
 */
public class HttpDownloader {

	/**
	 * Downloads url into /sdcard/path, named after the last part of url.
	 * @return 0 saved, 1 already there, -1 failed
	 */
	public int downfile(String url, String path) {
		InputStream input = null;
		try {
			FileUtils fileUtils = new FileUtils();
			// A URL with no slash keeps its whole text as the name, since lastIndexOf gives -1 and
			// -1 + 1 is 0.
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			// This check runs before any network call. A file already at that name returns 1 and
			// nothing is fetched.
			if (fileUtils.isFileExist(path + "/" + fileName)) {
				return 1;
			}
			input = HttpMgr.httpByGetStream(url);
			if (input == null) {
				return -1;
			}
			File file = fileUtils.write2SDFromInput(path, fileName, input);
			if (file == null) {
				return -1;
			}
		} catch (Exception e) {
			LogWriter.write("downfile:" + e.toString());
			return -1;
		} finally {
			// The stream is closed on every path, early returns included. A failed close is only
			// logged and leaves the result as it was.
			try {
				if (input != null) input.close();
			} catch (Exception e) {
				LogWriter.write("downfile:" + e.toString());
			}
		}
		return 0;
	}
}
