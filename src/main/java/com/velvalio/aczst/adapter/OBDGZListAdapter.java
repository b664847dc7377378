/*
 * Binds a list of OBDCode fault entries to rows of item_obd_code_list for a ListView. Rows are
 * reused through an OBDCodeHolder stored as the view's tag, so the five TextViews are looked up
 * once per inflated row. The showType flag given at construction decides whether the fault type
 * column is made visible.
 */
package com.velvalio.aczst.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvalio.aczst.R;
import com.velvalio.aczst.entity.OBDCode;
import com.velvalio.aczst.viewholder.OBDCodeHolder;

import java.util.ArrayList;
import java.util.List;

public class OBDGZListAdapter extends BaseAdapter {

	/**
	 * The empty list is replaced by the constructor's argument, which is kept by reference.
	 * Changes the caller makes to it show after notifyDataSetChanged, and a null list makes
	 * getCount throw.
	 */
	private List<OBDCode> mList = new ArrayList<OBDCode>();
	private LayoutInflater mInflater;
	private boolean showType = false;

	public OBDGZListAdapter(Context context, List<OBDCode> list,boolean showType) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
		this.showType = showType;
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
		// Ids are plain positions, so they don't stay with an entry when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OBDCodeHolder holder = null;
		Log.v("MyListViewBase", "getView " + position + " " + convertView);
		if (convertView == null) {
			// Inflating with a null parent means the root layout parameters from the XML are not
			// applied.
			convertView = mInflater.inflate(R.layout.item_obd_code_list, null);
			holder = new OBDCodeHolder();
			holder.code = (TextView) convertView.findViewById(R.id.status_code);
			holder.type = (TextView) convertView.findViewById(R.id.status_type);
			holder.name = (TextView) convertView.findViewById(R.id.status_name);
			holder.description = (TextView) convertView.findViewById(R.id.status_description);
			holder.gz_type = (TextView) convertView.findViewById(R.id.status_GZ_type);
			// Visibility is touched only when a row is inflated and only set to VISIBLE; with
			// showType false, gz_type keeps whatever visibility the layout gives it.
			if (showType) {
				holder.gz_type.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
		} else {

			holder = (OBDCodeHolder) convertView.getTag();
		}

		OBDCode obdCode = mList.get(position);
		holder.code.setText(obdCode.getBadCode());
		holder.code.setTextColor(Color.rgb(0X07, 0XD1, 0XFC));
		// A null or empty bus type falls back to the OBDGZ_BusType string. Either way the value is
		// wrapped in brackets, e.g. a bus type X reads (X).
		if (obdCode.getBusType()==null || obdCode.getBusType().equals("")) {
			holder.type.setText("(" + mInflater.getContext().getString(R.string.OBDGZ_BusType) + ")");
		}else {
			holder.type.setText("(" + obdCode.getBusType() + ")");
		}
		holder.name.setText(obdCode.getCnName());
		holder.gz_type.setText(obdCode.getGzType());
		holder.description.setText(obdCode.getCodeDescription());
		return convertView;

	}

}
