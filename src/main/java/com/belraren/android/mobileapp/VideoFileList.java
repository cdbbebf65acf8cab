/*
 * Groups a camera file listing into recordings. Files whose names, after the last backslash, share
 * their first four characters are merged into one VideoGroup, which sums clip count, duration and
 * size and takes its date from the first file. groups, categories and thumbnails form the visible
 * page, while backupGroups, categoryPaths and thumbnailPaths keep every group. clearGroups empties
 * the visible page and updateAggregation refills it from the backup in slices, so callers can page
 * without rebuilding.
 */
package com.belraren.android.mobileapp;

import app.cgi.FileInfo;
import java.util.ArrayList;

public class VideoFileList {
	/**
	 * Visible groups; they are the same VideoGroup objects held in backupGroups, so category edits
	 * made through the setters also show in the backup.
	 */
	private ArrayList groups;
	public ArrayList categories; // 存放各組的_Category.txt檔名
	/**
	 * First file name of each visible group, kept in the same order as groups.
	 */
	public ArrayList thumbnails;
	/**
	 * Size of groups, refreshed by the constructor, clearGroups and updateAggregation.
	 */
	public int groupCount;

	public ArrayList categoryPaths; // 存放備份各組的_Category.txt檔名
	public ArrayList thumbnailPaths;
	/**
	 * Number of backed-up groups; it is set at construction and zeroed by clearBackupGroups.
	 */
	public int categoryCount;
	private ArrayList backupGroups;
	/**
	 * Set only through setFolder and read back by its getters; the grouping does not use it.
	 */
	private String folderPath;
	private int folderIndex;


	/**
	 * Expects FileInfo entries. Input order matters, because the first file seen for a key fixes
	 * the group's date and key, and groups keep first-seen order.
	 */
	public VideoFileList(ArrayList allPathFileList) {

		folderIndex = 0;
		folderPath = "";
		groups = new ArrayList();

		thumbnails = new ArrayList();

		categories = new ArrayList();

		backupGroups = new ArrayList();

		thumbnailPaths = new ArrayList();
		categoryPaths = new ArrayList();

		int duration = 0;
		long size = 0;
		for (int i = 0; i < allPathFileList.size(); i++) {

			// A name with no backslash is kept whole, since lastIndexOf returns -1 and the
			// substring starts at 0.
			String name = ((FileInfo) allPathFileList.get(i)).fileName.substring(((FileInfo) allPathFileList.get(i)).fileName.lastIndexOf("\\") + 1, ((FileInfo) allPathFileList.get(i)).fileName.length());
			duration = ((FileInfo) allPathFileList.get(i)).duration;
			size = ((FileInfo) allPathFileList.get(i)).size;
			String timeStr = formatTime(((FileInfo) allPathFileList.get(i)).time, ((FileInfo) allPathFileList.get(i)).timeOffset);

			boolean isFound = false;
			// The key is the first four characters, so a name shorter than four characters makes
			// substring throw.
			for (int j = 0; j < groups.size(); j++) {
				VideoGroup tVideo = (VideoGroup) groups.get(j);
				if (tVideo.groupKey.equals(name.substring(0, 4))) {
					isFound = true;
					// 檔名前四碼相同的檔案歸入同一群組
					tVideo.files.add(((FileInfo) allPathFileList.get(i)).fileName);
					// Stores the file's index in the input list, not a name.
					tVideo.thumbnails.add(Integer.valueOf(i));
					tVideo.duration += duration;
					tVideo.count++;
					tVideo.size += size;
					break;
				}
			}

			if (isFound == false)
			{
				// The first file for a key starts a group, and the same object goes into both
				// groups and backupGroups.
				VideoGroup tLongVideoAgg = new VideoGroup(this);
				tLongVideoAgg.files.add(((FileInfo) allPathFileList.get(i)).fileName);
				tLongVideoAgg.thumbnails.add(Integer.valueOf(i));
				tLongVideoAgg.duration = duration;
				tLongVideoAgg.count++;
				tLongVideoAgg.size += size;
				// Fields are padded to two digits, e.g. year 2023, month 5, day 7 and clock
				// 01:02:03 give "2023/05/07   01:02:03" with three spaces.
				tLongVideoAgg.date = String.format("%02d", ((FileInfo) allPathFileList.get(i)).year) + "/" + String.format("%02d", ((FileInfo) allPathFileList.get(i)).month) + "/" + String.format("%02d", ((FileInfo) allPathFileList.get(i)).day) + "   " + timeStr;
				tLongVideoAgg.groupKey = name.substring(0, 4);
				groups.add(tLongVideoAgg);
				backupGroups.add(tLongVideoAgg);
			}
		}

		groupCount = groups.size();

		categoryCount = backupGroups.size();

		// Builds each group's category and thumbnail names and copies them into both name lists,
		// so the visible and backup lists start equal and index-aligned.
		for (int j = 0; j < groups.size(); j++) {
			((VideoGroup) groups.get(j)).buildCategoryFile(((VideoGroup) groups.get(j)).count);
			categories.add(((VideoGroup) groups.get(j)).categoryFile);
			
			thumbnails.add(((VideoGroup) groups.get(j)).thumbnailFile);
			
			

			((VideoGroup) backupGroups.get(j)).buildCategoryFile(((VideoGroup) groups.get(j)).count);

			categoryPaths.add(((VideoGroup) groups.get(j)).categoryFile);
			thumbnailPaths.add(((VideoGroup) groups.get(j)).thumbnailFile);

		}

	}


	/**
	 * Subtracts the second value from the first and divides by 1000 to get seconds, then splits
	 * them into HH:MM:SS. E.g. 3,723,000 with 0 gives 3723 s, which becomes 03 s, 62 min → 02 and
	 * 1 h, so "01:02:03". Hours are not wrapped, so 100 hours prints "100".
	 */
	private String formatTime(int duration, int tempCalculatedDuration) {
		int InitDurationmin = (duration - tempCalculatedDuration) / 1000;

		int min = InitDurationmin;
		String secStr = String.format("%02d", min % 60);
		min = min / 60;
		String minStr = String.format("%02d", min % 60);
		min = min / 60;
		String HrStr = String.format("%02d", min);
		return HrStr + ":" + minStr + ":" + secStr;
	}

	/**
	 * Empties only the visible lists and keeps the backup, so the next updateAggregation rebuilds
	 * the page starting from group 0.
	 */
	public void clearGroups() {
		if (groups != null) {
			groups.clear();
			thumbnails.clear();
			categories.clear();

			groupCount = 0;
		}
	}

	/**
	 * Empties the backup lists; after this, updateAggregation adds nothing.
	 */
	public void clearBackupGroups() {
		if (groups != null) {
			backupGroups.clear();
			thumbnailPaths.clear();
			categoryPaths.clear();

			categoryCount = 0;
		}
	}

	/**
	 * The index getters below compare the index only with the visible size and return null, 0, ""
	 * or "2000/1/1" when it is at or past that size.
	 */
	public String getGroupKey(int index) {
		if (index < groups.size())
			return ((VideoGroup) groups.get(index)).groupKey;

		return (null);
	}

	public String getGroupCategoryName(int index) {
		if (index < groups.size())
			return ((VideoGroup) groups.get(index)).getCategoryName();

		return (null);
	}

	public int getGroupCategoryType(int index) {
		if (index < groups.size())
			return ((VideoGroup) groups.get(index)).getCategoryType();

		return (0);
	}

	public String getGroupCategoryLabel(int index) {
		if (index < groups.size())
			return ((VideoGroup) groups.get(index)).getCategoryLabel();

		return ("");
	}

	public int getFolderIndex() {
		return folderIndex;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public String getGroupCategoryFile(int index) {
		if (index < groups.size())
			return ((VideoGroup) groups.get(index)).categoryFile;

		return ("");
	}

	/**
	 * Returns the group's own list rather than a copy, so changes made by the caller alter the
	 * group.
	 */
	public ArrayList getGroupFiles(int index)
	{
		if (index < groups.size())
			return ((VideoGroup) groups.get(index)).files;

		return (null);
	}

	public String getGroupCategoryPath(int index) {
		if (index < groups.size())
			return ((VideoGroup) groups.get(index)).getCategoryPath();

		return (null);
	}

	public int getGroupCount(int index) {
		if (index < groups.size())
			return ((VideoGroup) groups.get(index)).count;

		return (0);
	}

	public int getGroupDuration(int index) {
		if (index < groups.size())
			return ((VideoGroup) groups.get(index)).duration;

		return (0);
	}

	/**
	 * The fallback matches VideoGroup's initial date.
	 */
	public String getGroupDate(int index) {
		if (index < groups.size())
			return ((VideoGroup) groups.get(index)).date;

		return "2000/1/1";
	}

	public long getGroupSize(int index) {
		if (index < groups.size())
			return ((VideoGroup) groups.get(index)).size;

		return (0);
	}

	/**
	 * The setters below silently ignore an index at or past the visible size.
	 */
	public void setGroupCategoryName(int index, String Name) {
		if (index < groups.size())
			((VideoGroup) groups.get(index)).setCategoryName(Name);
	}

	public void setGroupCategoryType(int index, int Type, String Label) {
		if (index < groups.size())
			((VideoGroup) groups.get(index)).setCategoryTypeAndLabel(Type, Label);
	}

	public void setFolder(int index, String path) {
		folderIndex = index;
		folderPath = path;
	}

	public void setGroupCategoryPath(int index, String path) {
		if (index < groups.size())
			((VideoGroup) groups.get(index)).setCategoryPath(path);
	}

	/**
	 * Appends up to newAggCount groups from the backup, starting at the backup index equal to the
	 * current visible count. Category and thumbnail names are taken at offsets of their own list
	 * sizes. E.g. with 25 backed-up groups after clearGroups, successive calls with 10 add groups
	 * 0–9, then 10–19, then only 20–24, and later calls add nothing.
	 */
	public void updateAggregation(int newAggCount) {
		int size = groups.size();
		int size_categoryList = categories.size();
		int size_thumbnailPaths = thumbnails.size();
		AppLog.log("updateAggrationList : mLongVideoAggList.size()=" + size + ",mLongVideoAggList_backup:" + backupGroups.size());
		AppLog.log("updateAggrationList : num=" + newAggCount + ",mAllThumbnailFileList.size()=" + size_thumbnailPaths + ",mAllCategoryFileList.size()=" + size_categoryList);
		for (int i = 0; i < newAggCount; i++) {
			// Stops once the backup is used up, and adds nothing after clearBackupGroups has
			// emptied the backup lists.
			if ((size + i < backupGroups.size()) && (backupGroups.size() > 0) && (categoryPaths.size() > 0) && (thumbnailPaths.size() > 0)) {
				groups.add(backupGroups.get(size + i));
				categories.add(categoryPaths.get(size_categoryList + i));
				thumbnails.add(thumbnailPaths.get(size_thumbnailPaths + i));
			}
		}
		groupCount = groups.size();
	}
}
