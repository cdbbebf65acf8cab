package com.belraren.android.mobileapp;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belraren.android.mobileappBWC.R;

class IncidentItemClickListener implements AdapterView.OnItemClickListener {
	final PlaybackActivity activity;

	IncidentItemClickListener(PlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		TextView holder = (TextView) v.findViewById(R.id.incidentItem);
		String incCol;
		if (activity.fileAdapter.getSelectState(position) == 0) {
			activity.selectedIncidents.add((String) activity.incidentList.get(position));
			activity.fileAdapter.setSelectState(position, 1);//index = 1 select
			incCol = "#fb5120";
		} else {
			activity.selectedIncidents.remove(activity.incidentList.get(position));
			activity.fileAdapter.setSelectState(position, 0);//index = 0 unselect
			incCol = "#ffffff";
		}
		holder.setBackgroundColor(Color.parseColor(incCol));	
	}
}
