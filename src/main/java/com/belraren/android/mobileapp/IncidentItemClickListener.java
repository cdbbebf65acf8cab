/*
 * Toggles an incident's selection when its row is tapped. The adapter's highlight flag for that
 * position decides whether the name is added to or removed from selectedIncidentNames, and the
 * row's background is recoloured to match.
 */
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
		// The adapter's highlight flag alone decides the branch, so tapping a selected row always
		// unselects it.
		if (activity.fileAdapter.getHighlight(position) == 0) {
			activity.selectedIncidentNames.add((String) activity.incidentNames.get(position));
			activity.fileAdapter.setHighlight(position, 1);//index = 1 select
			incCol = "#fb5120";
		} else {
			activity.selectedIncidentNames.remove(activity.incidentNames.get(position));
			activity.fileAdapter.setHighlight(position, 0);//index = 0 unselect
			incCol = "#ffffff";
		}
		holder.setBackgroundColor(Color.parseColor(incCol));	
	}
}
