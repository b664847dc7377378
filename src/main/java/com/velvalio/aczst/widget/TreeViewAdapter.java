package com.velvalio.aczst.widget;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvalio.aczst.fragment.CarList_Fargment;

import java.util.ArrayList;

/**
 * Shows the visible nodes of the company → car tree, one row each, indented by level. Companies
 * carry an expand mark; cars are coloured by their status. Callers add and remove rows in
 * getElements() themselves and then call notifyDataSetChanged().
 */
public class TreeViewAdapter extends BaseAdapter {
	private ArrayList<Element> elements;
	private ArrayList<Element> elementsData;
	private LayoutInflater inflater;

	public TreeViewAdapter(ArrayList<Element> elements, ArrayList<Element> elementsData, LayoutInflater inflater) {
		this.elements = elements;
		this.elementsData = elementsData;
		this.inflater = inflater;
	}

	public ArrayList<Element> getElements() {
		return elements;
	}

	public ArrayList<Element> getElementsData() {
		return elementsData;
	}

	@Override
	public int getCount() {
		return elements.size();
	}

	@Override
	public Object getItem(int position) {
		return elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(inflater.getContext());
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			row.setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
		}
		Element element = elements.get(position);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, row.getResources().getDisplayMetrics());
		row.setPadding(pad * (element.getLevel() + 1), pad, pad, pad);
		if (element.isHasChildren()) {
			row.setText((element.isExpanded() ? "▾ " : "▸ ") + element.getContentText());
			row.setTextColor(Color.CYAN);
		} else {
			// The car list's own colour map, on this dark row background.
			row.setText(element.getContentText());
			row.setTextColor(CarList_Fargment.getInstance().getStatusColor(element.getCarStatusInfo().getStatusID()));
		}
		return row;
	}
}
