/*
 * Shows a list of incident strings with an optional highlight: highlightFlags gets one 0 per
 * incident at construction, setHighlight marks a position, and getView paints value 1 as #fb5120
 * and anything else white. incidents is the caller's list, so changes to it show after refresh.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belraren.android.mobileapp.ActivityTag;
import com.belraren.android.mobileappBWC.R;

import java.util.ArrayList;

public class IncidentListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList incidents;
    private ArrayList ids;
    /**
     * Sized once in the constructor; it does not grow or shrink with incidents.
     */
    private ArrayList highlightFlags = new ArrayList();
    ActivityTag listener;
    private boolean selectable;

    public IncidentListAdapter(Context context, ArrayList mSDFileName, ActivityTag listener) {
        incidents = mSDFileName;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.ids = new ArrayList();
        this.selectable = false;

        for (int i = 0; i<incidents.size(); i++)
        	this.highlightFlags.add(0);
    }

    public void addHighlight(Integer id) {
    	ids.add(id);
    }

    /**
     * Empties the caller's list; highlightFlags keeps its old length.
     */
    public void clear() {
    	incidents.clear();
    }

    public int getCount() {
        if (incidents == null )
        	return 0;
        else
            return incidents.size();
    }


    public Object getItem(int arg0) {
        return incidents.get(arg0);
    }


    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Out-of-range positions give 0, the unhighlighted value, instead of throwing.
     */
    public Integer getHighlight(int position) {
        if ((position < 0) || (position >= highlightFlags.size()))
        	return 0;
        else
          return (Integer)(highlightFlags.get(position));
    }

    /**
     * Silent when no flags exist, as when the list was empty at construction; a position past the
     * end throws.
     */
    public void setHighlight(int position, Integer highlightFlag) {
    	if (position < 0)
    	  return;
    	else if (highlightFlags.size() != 0)
    	  highlightFlags.set(position, highlightFlag);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        IncidentViewHolder holder;
        // General ListView optimization code.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.incidentlist, null);
            holder = new IncidentViewHolder(this);
            holder.label = (TextView) convertView.findViewById(R.id.incidentItem);
            convertView.setTag(holder);
        } else {
            holder = (IncidentViewHolder) convertView.getTag();
        }

        // Entries must be Strings or the cast throws.
        String competitor = (String) incidents.get(position);

        // Skipped when no flags exist, so a recycled row then keeps its old background.
        if (highlightFlags.size() != 0)
        {
      		String highlightColor;
        	if (getHighlight(position).equals(1))
        	{
        		highlightColor = "#fb5120";
        	}
          else
          {
            highlightColor = "#ffffff";
          }
      		holder.label.setBackgroundColor(Color.parseColor(highlightColor));
         }

        // A null or empty entry leaves whatever text the recycled row showed.
        if (competitor != null && competitor.length() > 0)
        {
        	holder.label.setText(competitor);
        }
        return convertView;
    }

    public void refresh()
    {
 	   notifyDataSetChanged();
    }
}
