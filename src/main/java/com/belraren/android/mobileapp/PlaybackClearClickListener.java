/*
 * Click handler that clears the selected incident names and resets the highlight of every adapter
 * row to 0. It then refreshes the adapter once, after all rows are reset.
 */
package com.belraren.android.mobileapp;

import android.view.View;

class PlaybackClearClickListener implements android.view.View.OnClickListener {
	
	final PlaybackActivity playbackActivity;

	PlaybackClearClickListener(PlaybackActivity playbackactivity){
		playbackActivity = playbackactivity;
	}

	public void onClick(View view)
    {
		playbackActivity.selectedIncidentNames.clear();
        for(int i = 0; i < playbackActivity.fileAdapter.getCount(); i++)
        {
        	playbackActivity.fileAdapter.setHighlight(i, 0);
        }
        playbackActivity.fileAdapter.refresh();
    }
	
}
