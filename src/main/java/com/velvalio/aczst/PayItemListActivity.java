/*
 * Lists the top-up options held in the shared PublicCls.Pay_Item_List, where each entry is
 * "years|money" and PayActivity fills the list before opening this screen. Tapping a row parses it
 * and returns result code 1 with int extras "Year" and "Money", which PayActivity reads in
 * onActivityResult. The title button closes the screen without setting a result.
 */
package com.velvalio.aczst;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvalio.aczst.util.PublicCls;

/**
 * 充值条目列表
 * 
 */
public class PayItemListActivity extends Activity {
	Context ThisContext;
	MyListAdapter _MyListAdapter;//列表信息适配器
	ListView _ListView;
	/**
	 * 该Activity是否已销毁
	 */
	Boolean IsDestroy = false;
	
	TextView titleTextView;//标题栏文本
	ImageView app_list_ib;//标题栏按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payitemlist);
		ThisContext = this;
		
		titleTextView = (TextView) findViewById(R.id.app_title_tv);
		titleTextView.setText("请选择");
		
		app_list_ib = (ImageView) findViewById(R.id.app_list_ib);
		app_list_ib.setBackgroundResource(R.drawable.selector_app_tiltle_return_ib);
		app_list_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		_ListView = (ListView) findViewById(R.id.widget_1);
		
		_MyListAdapter = new MyListAdapter();
		_ListView.setAdapter(_MyListAdapter);
		_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Positions outside the list, or rows with fewer than two fields, are ignored, and
				// the screen stays open.
				if (position < 0 || position >= PublicCls.Pay_Item_List.size()) { return; }
				String ss[] =  PublicCls.Pay_Item_List.get(position).split("\\|");
				if (ss.length < 2) { return; }
				
				Intent intent = new Intent();
				// For example, the row "2|180" returns Year=2 and Money=180.
				intent.putExtra("Year", Integer.valueOf(ss[0]));
				intent.putExtra("Money", Integer.valueOf(ss[1]));
				// PayActivity accepts the result only when the result code is 1.
				setResult(1, intent);
				finish();
			}
		});
		
		_MyListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDestroy() {
		IsDestroy = true;
		super.onDestroy();
	}
	
	/**
	 * The adapter reads PublicCls.Pay_Item_List directly rather than a copy, so the count and rows
	 * reflect the list at the time of each call.
	 */
	class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return PublicCls.Pay_Item_List.size();
		}

		@Override
		public Object getItem(int position) {
			return PublicCls.Pay_Item_List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				// A recycled view is reused when one is passed in, and only the text is rebound.
				view = LayoutInflater.from(ThisContext).inflate(
						R.layout.item, parent, false);
			}
			
			String ss[] =  PublicCls.Pay_Item_List.get(position).split("\\|");
			
			TextView item_widget_1 = (TextView) view.findViewById(R.id.item_widget_1);
			// For example, "2|180" is shown as 2年（￥180元）.
			item_widget_1.setText(ss[0] + "年（￥" + ss[1] + "元）");
			
			return view;
		}
	}
}
