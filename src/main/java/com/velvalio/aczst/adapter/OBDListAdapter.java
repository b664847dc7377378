/*
 * Shows a list of strings, one per item_obd_list row, in a single TextView. That view is found
 * once per inflated row and cached in an OBDHolder tag for reused rows.
 */
package com.velvalio.aczst.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvalio.aczst.R;
import com.velvalio.aczst.viewholder.OBDHolder;

import java.util.List;

public class OBDListAdapter  extends  BaseAdapter{
	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied; getCount and getView read it directly, so it must not be
	 * null.
	 */
	private List<String> mObdList;

	public OBDListAdapter(Context context, List<String> list) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.mObdList = list;
	}

	@Override
	public int getCount() {
		return mObdList.size();
	}

	@Override
	public Object getItem(int position) {
		return mObdList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		OBDHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_obd_list, null);
			holder = new OBDHolder();
			holder.obd_dir = (TextView) convertView.findViewById(R.id.item_obd_list_dir);
			convertView.setTag(holder);
		} else {
			holder = (OBDHolder) convertView.getTag();
		}
		holder.obd_dir.setText(mObdList.get(position));
		// The colour is reset on every bind, so fresh and recycled rows alike show dark grey
		// 0x333333.
		holder.obd_dir.setTextColor(Color.rgb(0X33, 0X33, 0X33));
		return convertView;
	}

}
