/*
 * Persists string key/value pairs as a properties file at a fixed path on external storage. Each
 * call reloads the file into a shared Properties object before reading or writing. saveData
 * creates missing directories and the file on first use, then rewrites the whole file. Exceptions
 * are printed and swallowed, and getData then returns an empty string.
 */
package com.meldelix.basic.model;

import android.os.Environment;

import com.meldelix.basic.core.BasicSDKLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

public class SimulateKeychain {
	private final String STORE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.cody/cat.png";

	/**
	 * Both fields are static but reset by each constructor, so all instances share the most
	 * recently created ones.
	 */
	private static Properties props = null;

	private static File file = null;

	public SimulateKeychain() {
		BasicSDKLog.d("path = " + STORE);
		props = new Properties();
		file = new File(STORE);
	}

	public void saveData(String key, String value) {
		try {
			OutputStream output = null;
			if (!file.exists()) {
				// 目录的根目录,而不是文件的根目录
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				file.createNewFile();
			} else {
				// Keys saved earlier are read back first, so rewriting the file keeps them.
				FileInputStream input = new FileInputStream(file);
				props.load(input);
				input.close();
			}

			// Opening the stream empties the file, but props still holds the loaded keys plus the
			// new one, so store writes the full set.
			output = new FileOutputStream(STORE);
			props.setProperty(key, value);
			props.store(output, null);
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getData(String key) {
		String value = "";
		try {
			if (file.exists()) {
				FileInputStream input = new FileInputStream(file);
				props.load(input);
				input.close();
				value = props.getProperty(key, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
}
