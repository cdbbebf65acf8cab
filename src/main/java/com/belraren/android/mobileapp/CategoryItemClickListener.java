/*
 * Item click handler for the category list that opens playback for the tapped group. Nothing
 * happens while the application is busy; recording blocks with a warning, and remote mode asks for
 * confirmation through CategoryGalleryConfirmListener before switching to gallery mode. Otherwise
 * the group's files, plus its thumbnail path, name, type and label, are packed into a Bundle and
 * PlaybackActivity starts with a slide-in transition. The activity's category mode, filter and
 * sort are copied into the application just before the launch.
 */
package com.belraren.android.mobileapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.belraren.android.mobileappBWC.R;

import java.util.ArrayList;

import app.support.CustomDialog;

class CategoryItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final CategoryActivity activity;

    CategoryItemClickListener(CategoryActivity categoryactivity) {
        this.activity = categoryactivity;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        if (!activity.app.isBusy()) {
            if (activity.app.isRecording()) {
                if (!activity.isFinishing()) {
                    CustomDialog dialog = new CustomDialog(activity.context, "Warning", "It is recording.You cannot edit incidents.", false, 200);
                    dialog.setPrimaryButton("Confirm", null);
                    dialog.show();
                }
            } else if (activity.app.isRemoteMode()) {
                if (!activity.isFinishing()) {
                    CategoryGalleryConfirmListener listener = new CategoryGalleryConfirmListener(this);
                    CustomDialog dialog = new CustomDialog(activity.context, "Warning", "It wil set gallery mode.", false, 200);
                    dialog.setPrimaryButton("Confirm", listener);
                    dialog.show();
                }
            } else {
                // The clicked position is stored as fileCount and is also the group index for
                // every lookup below.
                activity.fileCount = i;
                if (activity.fileCount != -1) {
                    String path = activity.longVideoList.getGroupCategoryFile(activity.fileCount);
                    path.substring(path.lastIndexOf("\\") + 1, path.length());
                    ArrayList files = activity.fileListAdapter.getFileList().getGroupFiles(i);
                    // An empty or single-file list is passed through as is; only lists of two or
                    // more go through orderFileList.
                    ArrayList selectedFiles = files.size() > 1 ? activity.app.orderFileList(files) : files;
                    activity.launchIntent = new Intent(activity, PlaybackActivity.class);
                    Bundle bundle = new Bundle();
                    activity.nextPage = 3;
                    // The extras carry the file list, the group index, and the group's thumbnail
                    // path, name, type (as FormId) and label (as FormIdValues).
                    bundle.putStringArrayList("CurrentSelectFile", selectedFiles);
                    bundle.putInt("SelectedFileIndex", i);
                    bundle.putString("ThumbnailPath", activity.longVideoList.getGroupCategoryPath(i));
                    bundle.putString("SelectedCategory", activity.longVideoList.getGroupCategoryName(i));
                    bundle.putInt("FormId", activity.longVideoList.getGroupCategoryType(i));
                    bundle.putString("FormIdValues", activity.longVideoList.getGroupCategoryLabel(i));
                    activity.launchIntent.putExtras(bundle);
                    activity.app.setCategoryMode(activity.categoryMode);
                    activity.app.setCategoryFilter(activity.categoryFilter);
                    activity.app.setCategorySort(activity.categorySort);
                    activity.startActivity(activity.launchIntent);
                    // overridePendingTransition is called right after startActivity so the
                    // animation applies to this launch.
                    activity.overridePendingTransition(R.transition.pull_in_right, R.transition.push_out_left);
                }
            }
        }
    }
}
