/*
 * Reads and writes JSON settings files in the app's private storage through one shared Jackson
 * mapper, with a ".tmp" copy kept as a fallback. Load reads the main file and refreshes the backup
 * when that succeeds, or reads the backup when it fails. All file access locks the mapper, so
 * saves and loads run one at a time.
 */
package aat.pl.nms.Settings;

import aat.pl.nms.MainActivity;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Serializer {

	static final ObjectMapper mapper = new ObjectMapper();
	
	static {
		mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
		// Unknown properties are ignored, so files that carry extra fields still load.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public static boolean Save(String fileName, Object value) {
		return SaveCore(fileName, value);
	}

	private static boolean SaveCore(String fileName, Object value) {

		synchronized (mapper) {

			FileOutputStream out = null;

			try {

				// MODE_PRIVATE replaces the file's content on each save.
				out = MainActivity.AppContext.openFileOutput(fileName, Context.MODE_PRIVATE);

				mapper.writeValue(out, value);

			} catch (Exception e) {

				e.printStackTrace();
				// Any failure to open or write returns false, and the file may already be
				// truncated, which is why Load keeps a backup copy.
				return false;

			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {

						e.printStackTrace();
					}
				}
			}

		}

		return true;
	}

	/**
	 * For example, if AppConfig.json is missing or fails to parse, AppConfig.json.tmp is read
	 * instead, and null is returned only when both fail.
	 */
	public static <T> T Load(String fileName, Class<T> type) {
		String tmpFile = fileName + ".tmp";

		T ret = LoadCore(fileName, type);
		if (ret == null) {
			ret = LoadCore(tmpFile, type);
		} else {
			SaveCore(tmpFile, ret);
		}
		return ret;
	}

	private static <T> T LoadCore(String fileName, Class<T> type) {

		synchronized (mapper) {

			T ret = null;
			FileInputStream in = null;
			try {
				in = MainActivity.AppContext.openFileInput(fileName);

				ret = mapper.readValue(in, type);

			} catch (Exception e) {

				e.printStackTrace();
				// A missing file or a parse error gives null instead of an exception.
				ret = null;

			} finally {

				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {

						e.printStackTrace();
					}
				}
			}
			return ret;
		}
	}
}
