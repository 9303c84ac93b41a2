/*
 * Stores game event maps as encrypted files in a cache directory and later posts each one as JSON,
 * deleting a file once the server answers "OK". A caller builds an instance, fills it with
 * fromData and calls save, which seals the whole object, file name included, with a cipher from
 * CipherUtil and writes it through an encrypting stream. upload lists the directory, keeps files
 * whose name starts with a millisecond stamp more than 5000 ms old, restores each through
 * loadFromFile and sends them one after another on the caller's thread. The file name ties each
 * instance to its file and is checked again on load.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SealedObject;

import org.json.JSONObject;

/**
 * Serialized as a whole inside a SealedObject, so both fields, and every value placed in data,
 * must be serializable for save to succeed.
 */
public class GameEventCache implements Serializable {
	/**
	 * Millisecond time followed by six digits; it names the cache file, and isExpired reads its
	 * first 13 characters as the age stamp.
	 */
	private String fileName;
	/**
	 * Event payload; a restored file is accepted only when this map is non-null and non-empty.
	 */
	private HashMap<String, Object> data;

	/**
	 * Builds the name from the current millisecond count plus a random number in 0..999998 padded
	 * to six digits, so a random 42 adds "000042".
	 */
	GameEventCache() {
		Random random = new Random();
		fileName = System.currentTimeMillis() + String.format(Locale.CHINA,
				"%06d", random.nextInt(999999));
	}

	private String toJson() {
		JSONObject js = new JSONObject(data);
		return js.toString();
	}

	/**
	 * Any failure, from building the body to reading the reply, is caught and logged, and the file
	 * stays on disk for the next upload pass.
	 */
	private static void uploadEvent(GameEventCache event, String cachePath) {
		String body = event.toJson();
		Logger.log("game event upload:" + body);
		HttpURLConnection urlConnection = null;
		OutputStream out = null;
		BufferedReader in = null;
		try {
			URL url = new URL("https://events.example");
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setReadTimeout(5000);
			urlConnection.setConnectTimeout(5000);
			urlConnection.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8");
			urlConnection.setRequestProperty("Accept", "application/json");
			out = urlConnection.getOutputStream();
			byte[] output = body.getBytes("UTF-8");
			out.write(output);
			out.flush();
			// Error statuses make getInputStream throw, which lands in the catch and keeps the
			// file.
			if (urlConnection.getResponseCode() >= 200) {
				in = new BufferedReader(new InputStreamReader(
						urlConnection.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String temp;
				while ((temp = in.readLine()) != null) {
					sb.append(temp);
				}
				String res = sb.toString();
				// readLine drops line breaks, so a reply of "OK" followed by a newline still
				// matches; any other body leaves the file in place.
				if ("OK".equalsIgnoreCase(res)) {
					if (!event.deleteCacheFile(cachePath)) {
						Logger.log("game event cache delete fail");
					}
				}
			}
		} catch (Exception e) {
			Logger.log(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	/**
	 * Returns false when the path is missing or names something other than a plain file.
	 */
	private boolean deleteCacheFile(String cachePath) {
		File file = new File(getFilePath(cachePath));
		if (file.exists() && file.isFile()) {
			return file.delete();
		}
		return false;
	}

	/**
	 * Reverses save: decrypts the stream, unseals the object with the same cipher instance, then
	 * copies its name and data into this one and returns true only if the stored name equals the
	 * file's actual name, ignoring case, and the data is non-empty.
	 */
	private boolean loadFromFile(String filePath) {
		File file = new File(filePath);
		if (file.exists() && file.isFile()) {
			FileInputStream fileIn = null;
			BufferedInputStream bufIn = null;
			ObjectInputStream objectIn = null;
			CipherInputStream cipherIn = null;
			try {
				fileIn = new FileInputStream(file);
				bufIn = new BufferedInputStream(fileIn);
				Cipher dCiper = CipherUtil.createCipher(false);
				cipherIn = new CipherInputStream(bufIn, dCiper);
				objectIn = new ObjectInputStream(cipherIn);
				SealedObject sealedObject = (SealedObject) objectIn.readObject();
				GameEventCache event = (GameEventCache) sealedObject.getObject(dCiper);
				if (event != null
						&& file.getName().equalsIgnoreCase(event.fileName)
						&& event.data != null && !event.data.isEmpty()) {
					fileName = event.fileName;
					data = event.data;
					return true;
				}
				return false;
			} catch (IOException e) {
				CommonUtils.ignore(e);
				return false;
			} catch (ClassNotFoundException e) {
				// A file whose class cannot be resolved is deleted so later passes stop retrying
				// it; other read errors keep the file.
				file.delete();
				CommonUtils.ignore(e);
				return false;
			} catch (Exception e) {
				CommonUtils.ignore(e);
				return false;
			} finally {
				if (fileIn != null) {
					try {
						fileIn.close();
					} catch (IOException e) {
						// ignore
					}
				}
				if (bufIn != null) {
					try {
						bufIn.close();
					} catch (IOException e) {
						// ignore
					}
				}
				if (objectIn != null) {
					try {
						objectIn.close();
					} catch (IOException e) {
						// ignore
					}
				}
				if (cipherIn != null) {
					try {
						cipherIn.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		} else {
			return false;
		}
	}

	private String getFilePath(String cachePath) {
		return cachePath + File.separator + fileName;
	}

	/**
	 * Does nothing when no old enough, readable event files are found.
	 */
	public static void upload(String cachePath) {
		Logger.log("game event : do upload");
		List<GameEventCache> eventList = loadCachedEvents(cachePath);
		if (eventList.isEmpty()) {
			return;
		}
		for (GameEventCache event : eventList) {
			uploadEvent(event, cachePath);
		}
	}

	/**
	 * Entries that are not plain files, or fail to decrypt or match, are skipped rather than
	 * reported.
	 */
	private static List<GameEventCache> loadCachedEvents(String cachePath) {
		List<GameEventCache> list = new ArrayList<>();
		File file = new File(cachePath);
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			for (File fl : files) {
				if (isExpired(fl.getName())) {
					GameEventCache event = new GameEventCache();
					if (event.loadFromFile(fl.getAbsolutePath())) {
						list.add(event);
					}
				}
			}
		}
		return list;
	}

	/**
	 * For a name of "1000000000000000042" the stamp is 1000000000000, and it counts as expired
	 * once the current time is more than 5000 ms past it; names shorter than 13 characters or with
	 * a non-numeric prefix are never expired and so never uploaded.
	 */
	private static boolean isExpired(String fileName) {
		boolean expired = false;
		long timestamp;
		if (!TextUtils.isEmpty(fileName) && fileName.length() >= 13) {
			try {
				timestamp = Long.parseLong(fileName.substring(0, 13)); // 毫秒
				// 最小时效
				expired = (System.currentTimeMillis() - timestamp) > 5000L;
			} catch (NumberFormatException e) {
				// ignore
			}
		}
		return expired;
	}

	/**
	 * Keeps the caller's map itself, not a copy, and returns this so save can be chained.
	 */
	GameEventCache fromData(HashMap<String, Object> gameData) {
		data = gameData;
		return this;
	}

	/**
	 * Returns silently when the directory cannot be created; an existing file of the same name is
	 * replaced.
	 */
	void save(String cachePath) {
		File dir = new File(cachePath);
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		File file = new File(getFilePath(cachePath));
		if (file.isFile()) {
			file.delete();
		}
		FileOutputStream fileOut = null;
		BufferedOutputStream bufferedOutputStream = null;
		ObjectOutputStream objectOutputStream = null;
		CipherOutputStream cipherOutputStream = null;
		try {
			fileOut = new FileOutputStream(file);
			bufferedOutputStream = new BufferedOutputStream(fileOut);
			Cipher eCiper = CipherUtil.createCipher(true);
			// SealedObject serializes this object right away, so the content is encrypted once
			// when sealed and again by the stream below; a value that cannot be serialized throws
			// an IOException and the partial file is deleted.
			SealedObject sealedObject = new SealedObject(this, eCiper);
			cipherOutputStream = new CipherOutputStream(bufferedOutputStream,
					eCiper);
			objectOutputStream = new ObjectOutputStream(cipherOutputStream);
			objectOutputStream.writeObject(sealedObject);
			objectOutputStream.flush();
		} catch (IOException e) {
			CommonUtils.ignore(e);
			// delete the invalid cache file
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			CommonUtils.ignore(e);
		} finally {
			// The object stream was flushed above; closing the cipher stream first writes its
			// final block through the buffered stream to the file.
			if (cipherOutputStream != null) {
				try {
					cipherOutputStream.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (objectOutputStream != null) {
				try {
					objectOutputStream.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (bufferedOutputStream != null) {
				try {
					bufferedOutputStream.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
