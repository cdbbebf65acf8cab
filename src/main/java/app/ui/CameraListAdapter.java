/*
 * Backs a list of scanned cameras: devices holds one ScanDevice per row, and parallel lists filled
 * by the add methods keep per-position state. getView names each row, derives its status text from
 * the device's record.timeout unless an override text is set, writes that state back into the
 * parallel lists, colours the selected row and attaches a SelectionClickListener. The setters only
 * write once their list has entries, so the matching add calls must run for each device before
 * rows are bound. recordingStates and lastStatusView are static and so shared by every instance.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ble.ScanDevice;

import com.belraren.android.mobileapp.CameraListItemSelectListener2;
import com.belraren.android.mobileapp.AppLog;
import com.belraren.android.mobileappBWC.R;

import java.util.ArrayList;

public class CameraListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList devices = null;
    private ArrayList bleStates;
    /**
     * Static, so shared by every adapter; each constructor call replaces it with a new empty list.
     */
    private static ArrayList recordingStates;
    /**
     * Static: the status view of the row bound most recently by any instance, which
     * addBleRecordingState appends to statusViews.
     */
    private static TextView lastStatusView;
    private ArrayList statusViews;
    private ArrayList wifiStates;
    private ArrayList overrideTexts;
    /**
     * Package-private because SelectionClickListener reads it; one Boolean per row once
     * addSelectedFlag has run for each.
     */
    ArrayList selectedFlags;
    CameraListItemSelectListener2 listener;
    private boolean pendingClick = false;

    public CameraListAdapter(Context context, ArrayList devices, CameraListItemSelectListener2 _listener) {
        this.devices = devices;
        this.inflater = LayoutInflater.from(context);
        this.bleStates = new ArrayList();
        this.recordingStates = new ArrayList();
        this.statusViews = new ArrayList();
        this.wifiStates = new ArrayList();

        overrideTexts = new ArrayList();
        this.selectedFlags = new ArrayList();

        this.listener = _listener;
        this.context = context;
    }


    /**
     * Does nothing for a negative index or while no views have been added; an index past the end
     * throws.
     */
    private void setStatusView(int index, TextView tv)
    {
    	if (index < 0)
    	  return;
    	else if (statusViews.size() == 0)
    	{
    	}
    	else
    	  statusViews.set(index, tv);

    }

    public void requestClick() {
        this.pendingClick = true;
    }

    /**
     * The entry at index must already exist through addOverrideText, or set throws.
     */
    public void setOverrideText(int index, String text)
    {
    	overrideTexts.set(index, text);
    }

    public int getCount() {
        if (devices == null )
        	return 0;
        else
            return devices.size();
    }


    public Object getItem(int arg0) {
        return devices.get(arg0);
    }

    public long getItemId(int arg0) {
        return arg0;
    }

    public void addBleState(Integer bleState_) {
        bleStates.add(bleState_);
    }

    /**
     * Also appends lastStatusView, so statusViews grows in step with recordingStates; before any
     * row is bound that view is null.
     */
    public void addBleRecordingState(Integer bleRecordingState_) {
        AppLog.log("Result : addBleRecordingState " + bleRecordingState_);
        recordingStates.add(bleRecordingState_);
        addStatusView(lastStatusView);
    }

    public void addStatusView(TextView _statusView) {
        statusViews.add(_statusView);
    }

    public void addSelectedFlag(boolean flag_) {
        selectedFlags.add(new Boolean(flag_));
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        CameraViewHolder holder;
        // General ListView optimization code.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.cameralist, null);
            holder = new CameraViewHolder(this);

            holder.nameView = (TextView) convertView.findViewById(R.id.device_name);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.cameralistImg);
            holder.statusView = (TextView) convertView.findViewById(R.id.recording_status);

            convertView.setTag(holder);
        } else {
            holder = (CameraViewHolder) convertView.getTag();
        }

        try {
        	ScanDevice dev = (ScanDevice)this.devices.get(position);
        	if (dev != null)
        	{
          	String devName = dev.name;
          	if (devName != null && devName.length() > 0)
          	{
          		holder.nameView.setText(devName);
          		int bleStatus = dev.record.timeout;
          		AppLog.log("Result : device.AdInfo.lOperationStatus=" + bleStatus);

          		// Remembered so that the next addBleRecordingState call registers this row's
          		// status view.
          		lastStatusView = holder.statusView;

          		// A non-empty override for this position replaces the derived text and an empty
          		// one falls back to it; position must be within overrideTexts, otherwise the get
          		// throws and the catch below logs it.
          		if (overrideTexts.size() != 0)
          		{
          			for (int i = 0; i < overrideTexts.size(); i++)
          			{
          				if (((String)overrideTexts.get(position)).equals(""))
          				{
          					// 0x11 reads Recording, 0x10 or 0x13 reads ON and any other value OFF,
          					// so 0x12 shows OFF.
          					if (bleStatus == 0x11)
          	        	holder.statusView.setText("Recording");
          	        else if (bleStatus == 0x10 || bleStatus == 0x13)
          	        	holder.statusView.setText("ON");
          	        else
          	        	holder.statusView.setText("OFF");
          				}
          				else
          				{
          					holder.statusView.setText(((String)overrideTexts.get(position)));
          				}
          			}
          		}
          		else
          		{
        				if (bleStatus == 0x11)
      	        	holder.statusView.setText("Recording");
      	        else if (bleStatus == 0x10 || bleStatus == 0x13)
      	        	holder.statusView.setText("ON");
      	        else
      	        	holder.statusView.setText("OFF");
          		}


          		// Writes the row's values back so getBleState, getBleRecordingTextView2 and
          		// getWifiState return what was last shown; a secure record stores 1, otherwise 0.
          		setRecordingState(position, bleStatus);
          		setStatusView(position, lastStatusView);
          		setWifiState(position, (dev.record.secure?1:0));

          		// With no flags registered the colours are left as they are, so a recycled row
          		// keeps the previous row's colours; otherwise the selected row gets #db5120 text
          		// and the clicked thumbnail.
          		if (selectedFlags.size() == 0)
          		{
          		}
          		else
          		{
          			boolean selected = (Boolean)selectedFlags.get(position);
                if(selected){
                  holder.nameView.setTextColor(Color.parseColor("#db5120"));
                  holder.thumbnail.setImageResource(R.drawable.cameralist_click);
                }
                else
                {
                  holder.nameView.setTextColor(Color.parseColor("#9f9f9f"));
                  holder.thumbnail.setImageResource(R.drawable.cameralist);
                }
          		}

                // A new listener is attached on every bind; it acts on selectedFlags rather than
                // on this row.
                holder.nameView.setOnClickListener(new SelectionClickListener(this));

              // A requested click fires once, on the next row bound, through the listener just set.
              if (pendingClick) {
                  pendingClick = false;
                  holder.nameView.callOnClick();
              }

          	}
          	else
          		holder.nameView.setText(R.string.ble_unknown_device);
        	}
    	}
        catch (Exception ex)
        {
        	// Any failure, such as a position missing from a parallel list, is only logged and the
        	// row is returned partly filled.
        	AppLog.log("RESULT : LeDeviceListAdapter :" + ex.toString());
        }

        return convertView;
    }


    /**
     * The entry is always empty, so the row shows the derived status until setOverrideText
     * replaces it.
     */
    public void addOverrideText(String overrideText_)
    {
    	overrideTexts.add("");
    }

	public void addWifiState(int wifiState_) {
    AppLog.log("Result : mWifiState " + wifiState_);
		wifiStates.add(wifiState_);
	}

  /**
   * getBleState reads recordingStates, so the stored view reads Recording when the stored state is
   * 0x11 and is blank otherwise; nothing happens when no view is stored for the position.
   */
  public void updateRecordingText(int position) {
      Integer bleState = getBleState(position);
      TextView bleRecordingTextView = getBleRecordingTextView2(position);
      if (bleRecordingTextView != null)
      	bleRecordingTextView.setText(((bleState == 0x11) ? "Recording": ""));
  }

    /**
     * devices is the list passed to the constructor, so the caller's list is emptied too, and
     * because recordingStates is static every instance loses its recording states.
     */
    public void clearAll() {
    	devices.clear();
    	bleStates.clear();
    	recordingStates.clear();
    	wifiStates.clear();
    	statusViews.clear();
    	overrideTexts.clear();
    	selectedFlags.clear();
    }

    /**
     * Reads recordingStates, not bleStates; negative or out-of-range positions give 0 instead of
     * throwing.
     */
    public Integer getBleState(int index) {
        if (index < 0)
        	return 0;
        else if (index < recordingStates.size())
        	return (Integer)recordingStates.get(index);
        else
        	return 0;
    }

    public TextView getBleRecordingTextView2(int index) {
    	TextView tv = null;
    	if (index < 0)
    		return null;
    	else if (index < statusViews.size())
      	tv = (TextView)statusViews.get(index);
    	AppLog.log("Result : getBleRecordingTextView(" + index + "," + tv + ")");
    	return tv;
    }

    /**
     * Null only for an empty list; a bad index on a non-empty list throws.
     */
    public ScanDevice getDevice(int index) {
     	if (devices.size() ==0)
     		return null;
     	else
     		return (ScanDevice)devices.get(index);
    }

	public int getWifiState(int index) {
    	if (index < 0)
    		return 0;
    	else if (index < wifiStates.size())
        	return (Integer)wifiStates.get(index);
        else
        	return 0;
	}

	/**
	 * Silent while bleStates is empty; an index past its end throws.
	 */
	public void setBleState(int index, Integer bleState) {
    	if (index < 0)
    		return;
    	else if (bleStates.size() == 0)
    	{
    	}
    	else
          bleStates.set(index, bleState);
	}

	public void setRecordingState(int index, Integer recordingState) {
    	if (index < 0)
    		return;
    	else if (recordingStates.size() == 0)
    	{
    	}
    	else {
    		// devices must have an entry at index as well, since that device's record is updated
    		// next.
    		recordingStates.set(index, recordingState);
    		// the row shows this state from now on (getView reads it from the advertisement)
    		((ScanDevice) devices.get(index)).record.timeout = recordingState;
    	}
	}

	/**
	 * Keeps at most one flag true: all are cleared and then index is set, so [true, false, false]
	 * with selectItem(2, true) becomes [false, false, true], and selectValue false leaves none
	 * selected; nothing happens while the list is empty.
	 */
	public void selectItem(int index, boolean selectValue_)
	{
		if (selectedFlags.size() == 0)
		{

		}
		else
		{
			for (int i = 0; i < selectedFlags.size(); i++)
			{
				selectedFlags.set(i, new Boolean(false));
			}

			selectedFlags.set(index, new Boolean(selectValue_));
		}
	}

    /**
     * Same rule as setBleState: silent while empty, throws past the end.
     */
    public void setWifiState(int index, int wifiState) {
    	if (index < 0)
    		return;
    	else if (wifiStates.size() == 0)
    	{
    	}
    	else
    		wifiStates.set(index, wifiState);
	}

    public void refresh()
    {
 	   notifyDataSetChanged();
    }

}
