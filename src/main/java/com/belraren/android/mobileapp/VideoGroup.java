/*
 * Holds one recording group built by VideoFileList. It keeps the group's files, their indices in
 * the source listing, the summed count, size and duration, and the first file's key and date. It
 * also holds category data changed through the setters. buildCategoryFile derives thumbnailFile
 * and categoryFile from the files and the clip count, so it must run after the files are added.
 */
package com.belraren.android.mobileapp;

import java.util.ArrayList;

public class VideoGroup {
	// 類別檔名由該組最後一個檔名加上"_Category.txt"產生

	protected int count; // 片段的數量
	protected String groupKey, date; // 分組鍵(檔名前四碼)與日期時間字串
	protected long size; // 片段的大小總和
	protected int duration; // 片段的播放時間長度總和
	protected ArrayList files;
	protected ArrayList thumbnails; // 檔案在原始清單中的索引值
	protected String categoryLabel, categoryName, categoryFile, thumbnailFile;
	protected int categoryType;

	final VideoFileList owner;

	public VideoGroup(VideoFileList owner) {
		this.owner = owner;
		files = new ArrayList();
		thumbnails = new ArrayList();
		count = 0;
		duration = 0;
		size = 0;
		groupKey = "";
		date = "2000/1/1";
		categoryName = "Cx"; // 預設為尚未設備類別
		categoryFile = null;
		
		
		thumbnailFile = null;
		categoryPath = null;
		
		categoryType = 0;
		categoryLabel = "";

	}

	protected String getCategoryName() {
		return (categoryName);
	}

	/**
	 * Computes the name of the count-th clip of a numbered run from the first clip. It keeps the
	 * directory and first character, adds count − 1 to the number that follows, pads the sum to
	 * seven digits and appends ".MP4". E.g. "DIR\F0000100.MP4" with count 3 gives
	 * "DIR\F0000102.MP4". The name must end in a four-character extension with digits after its
	 * first character, or parsing throws.
	 */
	protected String buildContinuousFileName(String fileName, int count) {

		String tmpstr = fileName.substring(fileName.lastIndexOf("\\") + 1, fileName.length() - 4);
		String Basenamestring = fileName.substring(0, fileName.lastIndexOf("\\") + 1) + tmpstr.substring(0, 1) + String.format("%07d", Long.parseLong(Integer.toString(Integer.valueOf(tmpstr.substring(1, tmpstr.length())) + count - 1))) + ".MP4";

		AppLog.log(" Result : getCategoryfilenameforContinuous1=" + Basenamestring);
		return Basenamestring;
	}

	protected int getCategoryType() {
		return (categoryType);
	}

	protected String getCategoryLabel() {
		return (categoryLabel);
	}

	protected String getCategoryPath() {
		return (categoryPath);
	}

	protected void setCategoryName(String Name) {
		categoryName = Name;
	}

	/**
	 * Starts as null from the constructor and changes only through setCategoryPath.
	 */
	protected String categoryPath;

	protected void setCategoryTypeAndLabel(int Type, String Label) {
		categoryType = Type;
		categoryLabel = Label;
	}

	protected void buildCategoryFile(int count) {

		String tmpstr;
		// Does nothing for a group with no files. Otherwise the group's first recording (the
		// camera lists files in name order) becomes the thumbnail and the base of the category name.
		if (files.size() > 0) {
			thumbnailFile = (String) files.get(0);
			if (count > 1) { // 連續檔:依第一個檔名與片段數產生連續檔名
				String Basenamestring = buildContinuousFileName(thumbnailFile, count);
				tmpstr = Basenamestring + "_Category.txt";
			} else
				// 單一檔:直接使用最後一個檔名
						tmpstr = thumbnailFile + "_Category.txt";
			categoryFile = tmpstr;

		}

	}

	protected void setCategoryPath(String path) {
		categoryPath = path;
	}

}
