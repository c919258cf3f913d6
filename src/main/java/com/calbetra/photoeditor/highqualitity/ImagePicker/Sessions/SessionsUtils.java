/*
 * File helpers for session syncing that log I/O failures and return null or -1 instead of
 * throwing.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker.Sessions;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;

import us.quasatro.utils.L;

public class SessionsUtils {
	/**
	 * forceDelete removes a directory together with its contents; a missing path is only logged.
	 */
	public void deleteFile(String path) {
		try {
			FileUtils.forceDelete(new File(path));
		} catch (IOException e) {
			L.e(e.getMessage());
		}
	}

	public byte[] fileToBytes(String path) {
		File f = new File(path);
		try {
			return FileUtils.readFileToByteArray(f);
		} catch (IOException e) {
			L.e(e.getMessage());
		}
		return null;
	}

	/**
	 * Gives whole seconds since the last modification, truncated: a file changed 90,500 ms ago
	 * gives 90. Returns -1 when nothing exists at the path.
	 */
	public int getElapsed(String absolutePath) {
		File file = new File(absolutePath);
		if (file.isFile() || file.isDirectory()) {
			long lastModified = file.lastModified();
			long millis = System.currentTimeMillis();
			return (int) ((millis - lastModified) / 1000);
		}
		return -1;
	}

	/**
	 * Returns null when structure.json is missing or unreadable, or when its root is not a JSON
	 * object.
	 */
	public JsonObject getStructure(String path) {
		JsonParser parser = new JsonParser();
		JsonObject structure = null;
		try (FileReader reader = new FileReader(path + "/structure.json")) {
			structure = (JsonObject) parser.parse(reader);
		} catch (Exception e) {
			L.e(e.getMessage());
		}
		return structure;
	}

	public void saveStructure(String sessionPath, JsonObject struct) {
		File structure = new File(sessionPath + "/structure.json");
		try {
			FileUtils.writeStringToFile(structure, struct.toString(), (Charset) null, false);
		} catch (IOException e) {
			L.e(e.getMessage());
		}
	}

	/**
	 * Returns null when the path is not a directory or cannot be listed.
	 */
	public File[] scan(String path) {
		File directory = new File(path);
		return directory.listFiles();
	}
}
