/*
 * Renders WarnHistory alarm records into item_warn_list rows showing title, time, an optional
 * remote image, a description split from the warn text and a "more" arrow. A WarnHistoryHolder
 * stored as the row's tag caches the six views, so recycled rows skip the lookups. Each bind sets
 * the visibility of the image, status and arrow again, so those don't carry over from a previous
 * record.
 */
package com.velvalio.aczst.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvalio.aczst.R;
import com.velvalio.aczst.entity.WarnHistory;
import com.velvalio.aczst.viewholder.WarnHistoryHolder;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.List;

public class WarnHistoryListAdapter extends BaseAdapter{

	/**
	 * Replaced by the constructor's list, kept by reference; it must not be null.
	 */
	private List<WarnHistory> mList = new ArrayList<WarnHistory>();
	private LayoutInflater mInflater;

	public WarnHistoryListAdapter(Context context ,List<WarnHistory> list) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WarnHistoryHolder holder = null;
		Log.v("MyListViewBase", "getView " + position + " " + convertView);
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_warn_list, null);
			holder = new WarnHistoryHolder();
			holder.title = (TextView) convertView.findViewById(R.id.warn_title);
			holder.time = (TextView) convertView.findViewById(R.id.warn_time);
			holder.simage = (SmartImageView) convertView.findViewById(R.id.simage);
			holder.description = (TextView) convertView.findViewById(R.id.warn_description);
			holder.description_status = (TextView) convertView.findViewById(R.id.warn_description_status);
			holder.more = (ImageView) convertView.findViewById(R.id.warn_more_img);
			convertView.setTag(holder);
		} else {
			holder = (WarnHistoryHolder) convertView.getTag();
		}
		
		WarnHistory warnHistory = mList.get(position);
		holder.title.setText(warnHistory.getWarnTitle());
		holder.time.setText(warnHistory.getWarnTime());
		// The URL is passed to SmartImageView even when null or empty. The next line then hides
		// the image, so only records with a non-empty URL display one.
		holder.simage.setImageUrl(warnHistory.getImgUrl());
		holder.simage.setVisibility(!(warnHistory.getImgUrl() ==null) && !warnHistory.getImgUrl().equals("") ? View.VISIBLE:View.GONE);
		// The warn text is split on newline characters: the first piece is the description, the
		// second the status, and later pieces are ignored. For "A\nB" the row shows A and B. For
		// "A" or "A\n" (split drops trailing empty pieces) only A shows, and the status view,
		// which may still hold a recycled record's text, is hidden. The warn text must not be
		// null.
		holder.description.setText(warnHistory.getWarnText().split("\\n")[0]);
		if (warnHistory.getWarnText().split("\\n").length>1) {
			
			holder.description_status.setText(warnHistory.getWarnText().split("\\n")[1]);
		}
		holder.description_status.setVisibility(warnHistory.getWarnText().split("\\n").length>1 ? View.VISIBLE : View.GONE);
		// A non-empty bus id shows the more arrow; the id must not be null since equals is called
		// on it.
		if (!warnHistory.getWarnBusID().equals("")) {
			holder.more.setVisibility(View.VISIBLE);
		}else{
			holder.more.setVisibility(View.GONE);
		}
		return convertView;
	 
	}

}
