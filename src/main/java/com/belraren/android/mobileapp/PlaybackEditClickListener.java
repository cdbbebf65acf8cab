/*
 * Starts incident editing from the playback screen. With nothing selected it shows an error
 * dialog. If a file is playing, it sets editRequested, pauses playback and shows the thumbnail;
 * otherwise it opens the edit form for the selected file index.
 */
package com.belraren.android.mobileapp;

import android.graphics.BitmapFactory;
import android.view.View;

import app.support.CustomDialog;

class PlaybackEditClickListener implements View.OnClickListener {
	final PlaybackActivity activity;

	PlaybackEditClickListener(PlaybackActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		//---Edit Form---//
		AppLog.writeLog(activity.resultView,
				"Result : " + ("EditFormFunc "));
		if (activity.selectedIncidentNames.size() == 0) {
			// No dialog is shown once the activity is finishing, because a dialog needs a live
			// window.
			if (!activity.isFinishing()) {
				CustomDialog customDialog = new CustomDialog(
						activity.context, "Error",
						"Please select at least one incident.", false,
						200);
				customDialog.setPrimaryButton("Confirm", null);
				customDialog.show();
			}
		} else {
			if(activity.isPlayingFileNow){
				activity.editRequested = true;
				activity.pausePlayback();				
				activity.incidentsPreview.setImageBitmap(BitmapFactory.decodeFile(activity.thumbnailPath));
				activity.incidentsPreview.setVisibility(View.VISIBLE);
			}else{
				activity.openEditForm(activity.selectedFileIndex);
			}
		}
	}
}
