/*
 * Saves the draft with Java serialization into two fixed files in the app's private file
 * directory: one for the CaseBean and one for the image list. Each save overwrites its file, and
 * errors are only logged. Reads give null for a missing or unreadable file, which getTempImages
 * turns into an empty list. clearCase deletes both files.
 */
package com.app.rrzclient.utils;

import android.content.Context;

import com.app.rrzclient.base.BaseApplication;
import com.app.rrzclient.bean.CaseBean;
import com.app.rrzclient.bean.ImageItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 委托发布的草稿(表单和已选图片)，存在应用的文件目录里，重启后仍在。
 */
public class CacheUtils {

	private static final String CASE_FILE = "draft_case";
	private static final String IMAGES_FILE = "draft_images";

	public static void saveCase(CaseBean bean) {
		write(CASE_FILE, bean);
	}

	/** 没有草稿时为 null */
	public static CaseBean getCase() {
		// Returns null both when no file exists and when reading fails.
		return (CaseBean) read(CASE_FILE);
	}

	public static void saveTempImages(ArrayList<ImageItem> images) {
		write(IMAGES_FILE, images);
	}

	/** 没有时为空列表 */
	@SuppressWarnings("unchecked")
	public static List<ImageItem> getTempImages() {
		Object images = read(IMAGES_FILE);
		return images == null ? new ArrayList<ImageItem>() : (List<ImageItem>) images;
	}

	/** 删除草稿和图片 */
	public static void clearCase(Context context) {
		// Deleting a file that does not exist just returns false, so clearing with no draft is
		// harmless. Any context of the app points at the same file directory.
		context.getFileStreamPath(CASE_FILE).delete();
		context.getFileStreamPath(IMAGES_FILE).delete();
	}

	private static void write(String name, Object data) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(
					new FileOutputStream(BaseApplication.getInstance().getFileStreamPath(name)));
			// The object and everything it references must be Serializable; otherwise writeObject
			// throws and the error is only logged.
			out.writeObject(data);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Object read(String name) {
		File file = BaseApplication.getInstance().getFileStreamPath(name);
		// A missing file means no draft, so it returns null without an exception.
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			// The object comes back as its runtime type; callers cast it to the type they saved.
			Object data = in.readObject();
			in.close();
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
