/*
 * Shows server names as a single-choice list: checked holds one flag per position, and
 * toggleSelection flips a row, clears the others, reports the flags to the listener and redraws.
 * getView draws a checked row with a visible check mark, the cloud-on icon and #db5120 text, and
 * an unchecked one with the mark hidden, the cloud-off icon and #9f9f9f text.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belraren.android.mobileapp.ListResultCallback;
import com.belraren.android.mobileappBWC.R;

import java.util.ArrayList;

public class ServerListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList servers;
    ListResultCallback listener;
    private ArrayList checked;

    public ServerListAdapter(Context context, ArrayList mSDFileName, ListResultCallback listener) {
        this.servers = mSDFileName;
        this.context = context;
        this.listener = listener;

        this.checked = new ArrayList();
        this.inflater = LayoutInflater.from(context);

        // Always 100 flags, whatever the server count; a row at position 100 or beyond would throw
        // in getView and toggleSelection.
        for (int i = 0; i < 100; i++)
        {
          checked.add(false);
        }

    }

    /**
     * Clicking the checked row unchecks it and leaves none; any other row becomes the only one
     * checked, so [false, true, false] clicked at 0 becomes [true, false, false] and clicked again
     * at 0 becomes all false. The listener receives the checked list itself, after the change.
     */
    final void toggleSelection(int position)
    {
    	if (((Boolean)checked.get(position)).booleanValue())
      {
        checked.set(position, new Boolean(false));
      }
      else
      {
      	for (int i = 0; i < checked.size(); i++)
      	  checked.set(i, new Boolean(i==position));
      }
      listener.onResult(position, checked);
      notifyDataSetChanged();
    }

    /**
     * Unlike toggleSelection it leaves the other flags alone, so several rows can end up checked;
     * the list is redrawn even when nothing changed.
     */
    public void setChecked(int index, boolean _checked) {
    	if (index < 0)
    		return;
    	else if (checked.size() == 0)
    	{
    	}
    	else
    		checked.set(index, _checked);

      notifyDataSetChanged();
    }

    public int getCount() {
        if (servers == null )
        	return 0;
        else
            return servers.size();
    }

    public Object getItem(int arg0) {
        return servers.get(arg0);
    }

    public long getItemId(int arg0) {
        return arg0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ServerViewHolder holder;
        // General ListView optimization code.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.serverlist, null);
            holder = new ServerViewHolder(this);

            holder.icon = (ImageView) convertView.findViewById(R.id.serverImg);
            holder.aliasView = (TextView) convertView.findViewById(R.id.serverinfo_Alias_name);
            holder.checkBox = (CheckedTextView) convertView.findViewById(R.id.serverinfo_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ServerViewHolder) convertView.getTag();
        }

        // Entries must be Strings or the cast throws.
        String server = (String) servers.get(position);
        // A null or empty name shows an empty row.
        if (server != null && server.length() > 0)
        {
        	holder.aliasView.setText(server);
        }
        else
        {
        	holder.aliasView.setText("");
        }
        if (checked.size() == 0)
        {

        }
        else
        {
        	String checkBoxColor;
        	if (((Boolean)checked.get(position)).booleanValue())
        	{
        		holder.checkBox.setVisibility(View.VISIBLE);
          		holder.checkBox.setCheckMarkDrawable(R.drawable.radio_checked_x1);
          		holder.icon.setImageResource(R.drawable.cloud_on_x2);
          		checkBoxColor = "#db5120";
        	}
      	  else
      	  {
      		  holder.checkBox.setVisibility(View.INVISIBLE);
      		  holder.icon.setImageResource(R.drawable.cloud_off_x2);
      		  checkBoxColor = "#9f9f9f";
      	  }

      	  holder.aliasView.setTextColor(Color.parseColor(checkBoxColor));
         }

		// New listeners capturing this position are attached on every bind, since the view may be
		// recycled for another row; all three toggle the same way.
		holder.icon.setOnClickListener(new ServerClickListener(this, position));
		holder.aliasView.setOnClickListener(new ServerNameClickListener(this, position));
		holder.checkBox.setOnClickListener(new ServerCheckClickListener(this, position));

        return convertView;
    }

    public void refresh()
    {
 	   notifyDataSetChanged();
    }
}
