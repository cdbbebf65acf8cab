/*
 * Lists video file groups built by VideoFileList from the given files, one row per group. getView
 * fills each row's name, size, date and duration as h:m:s, its category and a thumbnail decoded by
 * a ThumbnailLoader thread that the row waits on. fileCount caches the group count and checked
 * holds one false per group; sortFiles regroups and rebuilds both, after which refresh redraws the
 * list.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belraren.android.mobileapp.AppLog;
import com.belraren.android.mobileapp.VideoFileList;
import com.belraren.android.mobileappBWC.R;

import java.util.ArrayList;

public class PlaybackListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList files;
    VideoFileList fileList;

    private final String tag = "LePlaybackAdapter";
    private PlaybackListener listener;

    private ArrayList checked;

    /**
     * Refreshed only in the constructor and sortFiles, while getCount reads groupCount directly;
     * getView fills name, size, date and duration only below it.
     */
    private int fileCount = 0;

    private boolean checkable;
    /**
     * Set to each position as it is bound, so it holds the last row drawn.
     */
    private int selectedPosition = 0;

    private ThumbnailLoader thumbnailLoader = null;

    public PlaybackListAdapter(Context context, ArrayList files1) {
        files = files1;
        // With a null context no inflater exists, so setInflater must run before the first
        // getView.
        if (context != null)
          this.inflater = LayoutInflater.from(context);

        checked = new ArrayList();
        fileList = new VideoFileList(files1);

        fileCount = fileList.groupCount;

        for (int i = 0; i < fileCount; i++)
        {
          checked.add(false);
        }

        checkable = false;
    }

    public int getOffset(int position)
	{
		return 0;
	}

    public void setCheckable(boolean checkable_)
    {
       checkable = checkable_;
    }
    /**
     * files is the caller's list, so it is emptied too; fileCount is left as it was.
     */
    public void clearAll() {
    	if (files != null)
      {
        files.clear();
      }

    	if (fileList != null)
    	{
        fileList.clearGroups();
        fileList.clearBackupGroups();
      }

    	if (checked != null)
      {
        checked.clear();
      }

    }

    public VideoFileList getFileList() {
    	if (fileList != null)
        return fileList;
    	else
    	  return null;
    }

    public int getCount() {
        if (fileList == null)
        	return 0;
        else
          return fileList.groupCount;
    }


    public Object getItem(int position) {
        return this.fileList.getGroupKey(position);
    }


    public long getItemId(int arg0) {
        return arg0;
    }

    public void onItemChecked(int index, boolean checked) {

    }

    public void setListener(PlaybackListener listener_)
    {
    	this.listener = listener_;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        this.selectedPosition = position;
        PlaybackViewHolder holder;
        // General ListView optimization code.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.playbacklist, null);
            holder = new PlaybackViewHolder(this);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.playbackimglogo);
            holder.fileName = (TextView) convertView.findViewById(R.id.playbackfilename);
            holder.fileSize = (TextView) convertView.findViewById(R.id.playbackfilesize);
            holder.category = (TextView) convertView.findViewById(R.id.playback_cate);
            holder.date = (TextView) convertView.findViewById(R.id.playbackDate);
            holder.timestamp = (TextView) convertView.findViewById(R.id.playbacktimestamp);
            holder.info = (TextView) convertView.findViewById(R.id.playback_info);
            convertView.setTag(holder);
        } else {
            holder = (PlaybackViewHolder) convertView.getTag();
        }

        if ( position < this.fileCount) {
                holder.fileName.setText(fileList.getGroupKey(position));

                float fileSize = fileList.getGroupSize(position);
                String info = "";
                // Sizes below 1024 show eight decimals in bytes, e.g. 512 reads 512.00000000
                // bytes; larger ones are divided down, e.g. 1536 gives 1.500 kB and 3145728 gives
                // 3.000 MB.
                if(fileSize < 1024)
                {
                    info = String.format("%.8f", fileSize)+" bytes";
                }
                else if(fileSize < (1024*1024))
                {
                    float fileSizek = fileSize/(1024);
                    info = String.format("%.3f", fileSizek)+" kB";
                }
                else if(fileSize < (1024*1024*1024))
                {
                    float fileSizem = fileSize/(1024*1024);
                    info = String.format("%.3f", fileSizem)+" MB";
                }
                else
                {
                    float fileSizeg = fileSize/(1024*1024*1024);
                    info = String.format("%.3f", fileSizeg)+" GB";
                }

                holder.fileSize.setText(info);

                String date = fileList.getGroupDate(position);
                {
                    holder.date.setText(date);
                }
                int groupDuration = fileList.getGroupDuration(position);

                int min=0;
                int second=0;
                int hour=0;
                // Splits seconds into fields, e.g. 3725 gives 62 minutes and 5 seconds, then 1
                // hour and 2 minutes, printed 01:02:05; 45 gives 00:00:45.
                if(groupDuration < 60)
                {
                    second = groupDuration;
                }
                else if(groupDuration > 59)
                {

                    min = groupDuration/60;
                    second = groupDuration%60;
                    if(min > 59)
                    {
                        hour = min/60;
                        min = min%60;
                    }
                }

                String timestamp =String.format("%02d",hour) +":" + String.format("%02d",min) + ":" + String.format("%02d",second);

                holder.timestamp.setText(timestamp);

            }

        	// Category and thumbnail are set for every position, including those at or past
        	// fileCount.
        	String category = fileList.getGroupCategoryName(position);
        	AppLog.log( "LePlaybackFileListAdapter m_cate.setText("+position+")" + category);
        	holder.category.setText(category);
            // Load the thumbnail on a worker thread, waiting at most 2 seconds
        	String path = fileList.getGroupCategoryPath(position);
        	Bitmap bmp;
        	if (path != null)
        	{
        		thumbnailLoader = new ThumbnailLoader(this, position);

                // The lock is taken before start, and run synchronizes on the same loader, so its
                // notify cannot fire before wait has released the monitor. Because run holds the
                // monitor for the whole decode, wait returns either after the decode or, if run
                // has not yet begun, after the 2000 ms timeout; the calling thread blocks
                // meanwhile.
                synchronized (thumbnailLoader) {
                    thumbnailLoader.start();
                    try {
                        AppLog.log("Wait for th_getView 1!");
                        thumbnailLoader.wait(2000);
                        AppLog.log("Wait for th_getView 2!");
                    } catch (InterruptedException e) {

                    }
                }
                // bmp is null if the wait timed out or BitmapFactory could not decode the file; an
                // interrupt during the wait is swallowed.
                bmp = thumbnailLoader.bitmap;
                thumbnailLoader.interrupt();

          		holder.thumbnail.setImageBitmap(bmp);
        	}
          else
        	{
        		holder.thumbnail.setImageResource(R.drawable.p4_no_thumbnail);
        	}
        return convertView;
    }
    /**
     * Supplies the inflater when the constructor had no context, or swaps it for another.
     */
    public void setInflater(Context context){
      this.inflater = LayoutInflater.from(context);
    }
    public void refresh()
    {
 	   notifyDataSetChanged();
    }

    /**
     * Regroups in the given order and resets every checked flag to false; it does not redraw, so
     * call refresh afterwards.
     */
    public void sortFiles(int order)
    {
        fileList.updateAggregation(order);
    	fileCount = fileList.groupCount;
    	checked.clear();

    	for (int i = 0; i < fileCount; i++)
      {
        checked.add(false);
      }
    }
}
