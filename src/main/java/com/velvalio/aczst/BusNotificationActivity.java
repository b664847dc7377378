/*
 * Shows the stored push-warning history in a list and lets the user open, delete or clear entries.
 * The list comes from a push string passed in the launching intent, from the database, or from a
 * "push_ok" broadcast sent in reply to a "GetPush" broadcast. Click and dialog handlers only set
 * flags (deleteAll, delete, position). A background thread polls these flags every 500 ms, does
 * the database work and posts a result code to notificationHandler, which rebuilds the adapter on
 * the UI thread. The same thread posts a timeout 15 s after onCreate unless isOverTime was set
 * first, and isDistory ends its loop.
 */
package com.velvalio.aczst;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvalio.aczst.adapter.WarnHistoryListAdapter;
import com.velvalio.aczst.db.DBManager;
import com.velvalio.aczst.entity.WarnHistory;
import com.velvalio.aczst.receiver.UuzoXGPushMessageReceiver;
import com.velvalio.aczst.util.CommonUtil;
import com.velvalio.aczst.util.PublicCls;
import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.MessageBox;

import java.util.ArrayList;
import java.util.List;

// 推送消息界面
public class BusNotificationActivity extends Activity {

	private ImageView app_list_ib;
	private TextView chaoshi_tv;
	private TextView titleTextView;
	private Button qingKong;
	private ListView mListView;

	/**
	 * warnHistories backs the adapter, and the item handlers index it by list position, so it is
	 * always replaced together with a new adapter.
	 */
	private WarnHistoryListAdapter warnHistoryListAdapter; // 适配器
	private List<WarnHistory> warnHistories;
	private DBManager mgr;

	/**
	 * deleteAll and delete are set true on the UI thread by the confirm dialogs and reset to false
	 * by deleteAllWarnThread when it acts on them.
	 */
	private boolean deleteAll = false;
	private boolean delete = false;
	/**
	 * Set true in onKeyDown and onDestroy to end the polling loop in deleteAllWarnThread.
	 */
	private volatile boolean isDistory = false;
	/**
	 * isOverTime is set true as soon as data is available, so the thread never posts timeout code
	 * 10 after the list is filled.
	 */
	private boolean isOverTime = false;
	private long startTime = 0;
	private long endTime = 0;
	/**
	 * Holds the _id of the record chosen by long press, not its list index, and is passed to
	 * mgr.deleteWarn.
	 */
	private int position = 0; // 要删除那一条

	/**
	 * Runs on the UI thread. The codes are: 10 timeout, 0 clear failed, 1 clear done, 2 one delete
	 * done, 3 one delete failed, 4 new push text in msg.obj.
	 */
	Handler notificationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 10: // 超时
					// A timeout only swaps the progress view for the timeout text and leaves the
					// list hidden.
					findViewById(R.id.bus_notification_pro).setVisibility(
							View.GONE);
					chaoshi_tv.setVisibility(View.VISIBLE);
					chaoshi_tv.setText(getString(R.string.timeOut));
					break;

				case 0:
					Common.Loading_Hide();
					Toast.makeText(BusNotificationActivity.this,
							getString(R.string.busnotification_clear_fail), Toast.LENGTH_SHORT)
							.show();
					// The list is reloaded even after a failed clear, so it shows whatever rows
					// remain.
					warnHistories = mgr.getAllWarnList();

					warnHistoryListAdapter = new WarnHistoryListAdapter(
							BusNotificationActivity.this, warnHistories);
					mListView.setAdapter(warnHistoryListAdapter);
					// The empty-list dialog is repeated after every reload, so the user is told
					// whenever nothing is left.
					if(warnHistories == null || warnHistories.size() == 0){
						new MessageBox().Show(BusNotificationActivity.this,
								getString(R.string.app_name), getString(R.string.Period_Empty), "",
								getString(R.string.OK));
					}
					break;

				case 1: // 删除所有消息成功
					Common.Loading_Hide();
					Toast.makeText(BusNotificationActivity.this,
							getString(R.string.OperationSuccess), Toast.LENGTH_SHORT)
							.show();
					warnHistories = mgr.getAllWarnList();

					warnHistoryListAdapter = new WarnHistoryListAdapter(
							BusNotificationActivity.this, warnHistories);
					mListView.setAdapter(warnHistoryListAdapter);
					
					if(warnHistories == null || warnHistories.size() == 0){
						new MessageBox().Show(BusNotificationActivity.this,
								getString(R.string.app_name), getString(R.string.Period_Empty), "",
								getString(R.string.OK));
					}
					break;

				case 2: // 删除一条成功
					Common.Loading_Hide();
					Toast.makeText(BusNotificationActivity.this,
							getString(R.string.OperationSuccess), Toast.LENGTH_SHORT)
							.show();
					warnHistories = mgr.getAllWarnList();
					warnHistoryListAdapter = new WarnHistoryListAdapter(
							BusNotificationActivity.this, warnHistories);
					mListView.setAdapter(warnHistoryListAdapter);
					if(warnHistories == null || warnHistories.size() == 0){
						new MessageBox().Show(BusNotificationActivity.this,
								getString(R.string.app_name), getString(R.string.Period_Empty), "",
								getString(R.string.OK));
					}
					break;
				case 3: // 删除一条失败
					Common.Loading_Hide();
					Toast.makeText(BusNotificationActivity.this,
							getString(R.string.OperationUnSuccess), Toast.LENGTH_SHORT).show();
					warnHistories = mgr.getAllWarnList();
					warnHistoryListAdapter = new WarnHistoryListAdapter(
							BusNotificationActivity.this, warnHistories);
					mListView.setAdapter(warnHistoryListAdapter);
					if(warnHistories == null || warnHistories.size() == 0){
						new MessageBox().Show(BusNotificationActivity.this,
								getString(R.string.app_name), getString(R.string.Period_Empty), "",
								getString(R.string.OK));
					}
					break;
				case 4: // 获取Push消息并加载到界面显示
						// 得到推送信息
					String push = (String) msg.obj;
					List<String> newPushs = PublicCls.getNoRepeatPush(mgr, push); // 获取没有重复的推送信息
					// returnList inserts the parsed new lines and returns the full table, so the
					// list shows old and new entries together.
					warnHistories = returnList(newPushs); // 向数据库中插入信息
					warnHistoryListAdapter = new WarnHistoryListAdapter(
							BusNotificationActivity.this, warnHistories);
					mListView.setAdapter(warnHistoryListAdapter);
					findViewById(R.id.bus_notification_pro)
							.setVisibility(View.GONE);
					findViewById(R.id.bus_notification_list)
							.setVisibility(View.VISIBLE);
					
					if(warnHistories == null || warnHistories.size() == 0){
						new MessageBox().Show(BusNotificationActivity.this,
								getString(R.string.app_name), getString(R.string.Period_Empty), "",
								getString(R.string.OK));
					}
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				findViewById(R.id.bus_notification_pro).setVisibility(View.GONE);
				Toast.makeText(BusNotificationActivity.this,
						getString(R.string.OperationUnSuccess), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Created with the activity and started once at the end of onCreate. Each pass handles a
	 * pending clear, then a pending single delete, then the timeout check, then sleeps 500 ms.
	 */
	Thread deleteAllWarnThread = new Thread() {
		@Override
		public void run() {
			while (!isDistory) {
				if (deleteAll) {
					// The flag is cleared before the database call, so one confirmation causes one
					// deletion. A confirmation that arrives during the call is handled on the next
					// pass.
					deleteAll = false;
					if (mgr.deleteAllWarn()) {
						notificationHandler.sendMessage(notificationHandler
								.obtainMessage(1));
					} else {
						notificationHandler.sendMessage(notificationHandler
								.obtainMessage(0));
					}
				}
				if (delete) {
					delete = false;
					// Uses position as it stands at this pass, so a newer long press before the
					// pass replaces the earlier choice.
					if (mgr.deleteWarn(position)) {
						notificationHandler.sendMessage(notificationHandler
								.obtainMessage(2));
					} else {
						notificationHandler.sendMessage(notificationHandler
								.obtainMessage(3));
					}
				}
				if(!isOverTime){
					endTime = System.currentTimeMillis();
					// Example: with startTime 1000, a pass at 16500 gives 15500 > 15000, so code
					// 10 is posted once and isOverTime stops any repeat.
					if(endTime - startTime > 15000){
						isOverTime = true;
						notificationHandler.sendMessage(notificationHandler.obtainMessage(10));
					}
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
	};

	private BusNotificationActivityReceiver busNotificationActivityReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_notification);

		// Clears the status-bar notification once the history screen opens.
		PublicCls.CancelNotification(BusNotificationActivity.this); // 取消状态栏中的消息

		// The 15 s timeout is measured from this moment.
		startTime = System.currentTimeMillis();
		busNotificationActivityReceiver = new BusNotificationActivityReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("push_ok");
		// Registered before "GetPush" is broadcast below, so a reply to that request can reach the
		// receiver.
		this.registerReceiver(busNotificationActivityReceiver, intentFilter);

		initView();
		initListener();
		isDistory = false;
		deleteAll = false;
		delete = false;
		titleTextView.setText(getString(R.string.send_history));
		String push = getIntent().getStringExtra("push");
		// mgr must exist before returnList, getNoRepeatPush or the thread use it.
		mgr = new DBManager(this);
		// Three ways to load: FROM_PUSH_D with a push extra parses and stores that text; FROM_PUSH
		// reads the table; otherwise the progress view stays up until push_ok arrives or the
		// timeout fires.
		if (getIntent().getBooleanExtra("FROM_PUSH_D", false) && push != null) {
			// Data is already at hand, so the timeout message is suppressed.
			isOverTime = true;
			warnHistories = returnList(getNoRepeatPush(push)); // 得到的数据走这里
			warnHistoryListAdapter = new WarnHistoryListAdapter(this,
					warnHistories);
			mListView.setAdapter(warnHistoryListAdapter);
			findViewById(R.id.bus_notification_pro).setVisibility(View.GONE);
			findViewById(R.id.bus_notification_list).setVisibility(View.VISIBLE);
		}else{ 
			if (getIntent().getBooleanExtra("FROM_PUSH", false)) { // 否则从数据库中读数据
				isOverTime = true;
				warnHistories = mgr.getAllWarnList();
				warnHistoryListAdapter = new WarnHistoryListAdapter(this,
						warnHistories);
				mListView.setAdapter(warnHistoryListAdapter);
				findViewById(R.id.bus_notification_pro)
				.setVisibility(View.GONE);
				findViewById(R.id.bus_notification_list)
						.setVisibility(View.VISIBLE);
			} else {
				// The reply is expected as a "push_ok" broadcast, handled by
				// BusNotificationActivityReceiver.
				Intent i = new Intent("GetPush");
				sendBroadcast(i); // 获取push消息
			}
		}

		deleteAllWarnThread.start();
	}

	private void initView() {
		chaoshi_tv = (TextView) findViewById(R.id.bus_notification_tv);
		titleTextView = (TextView) findViewById(R.id.app_title_tv);
		qingKong = (Button) findViewById(R.id.bus_notification_qingkong);
		mListView = (ListView) findViewById(R.id.bus_notification_list);
		app_list_ib = (ImageView) findViewById(R.id.app_list_ib);

		// Back icon only finishes; onDestroy then sets isDistory and closes the database.
		app_list_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BusNotificationActivity.this.finish();
			}
		});
	}

	// 给控件添加事件方法
	private void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// pos indexes warnHistories, which matches the adapter because both are replaced
				// together.
				WarnHistory history = warnHistories.get(pos);
				// An empty bus ID makes the item do nothing. An ID containing "http" anywhere is
				// opened as a URI with ACTION_VIEW.
				if (!history.getWarnBusID().equals("")) {
					if (history.getWarnBusID().contains("http")) {
						startActivity(new Intent(Intent.ACTION_VIEW)
								.setData(Uri.parse(history.getWarnBusID())));
					} else {
						// Any other ID is stored in three preference files for
						// BusCheckResultActivity to read. commit() writes synchronously, so the
						// values are saved before that activity starts.
						BusNotificationActivity.this
								.getSharedPreferences("OBDGZCount", Context.MODE_PRIVATE).edit()
								.putString("push", history.getWarnBusID())
								.commit();
						BusNotificationActivity.this
								.getSharedPreferences("Chat_now", Context.MODE_PRIVATE).edit()
								.putInt("type", 5).commit();
						BusNotificationActivity.this
								.getSharedPreferences("CheckResultFrom", Context.MODE_PRIVATE).edit()
								.putString("checkfrom", "push").commit();
						CommonUtil.CarStatusNeedToChat = true;
						startActivity(new Intent(
								BusNotificationActivity.this,
								BusCheckResultActivity.class));
					}
				}
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() { // 长按删除启动监听
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// Only the record's _id is saved here; deletion happens after the user confirms,
				// through deleteListner and the polling thread.
				position = warnHistories.get(pos).get_id();
				MessageBox mBox = new MessageBox();
				mBox.Show(BusNotificationActivity.this,
						getString(R.string.app_name),
						getString(R.string.delete_Prompt),
						getString(R.string.Cancel), getString(R.string.OK)).BtnClick = deleteListner;
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});

		qingKong.setOnClickListener(new View.OnClickListener() { // 清空启动监听
					@Override
					public void onClick(View v) {
						MessageBox mBox = new MessageBox();
						mBox.Show(
								BusNotificationActivity.this,
								getString(R.string.app_name),
								getString(R.string.busnotification_clear_sure),
								getString(R.string.Cancel),
								getString(R.string.OK)).BtnClick = clearListener;
					}
				});
	}

	DialogInterface.OnClickListener clearListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the OK button acts. The loading dialog shown here is hidden by handler case 0
			// or 1.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// 将数据库中所有的数据删除
				deleteAll = true;
				Common.Loading_Show(BusNotificationActivity.this,
						getString(R.string.busnotification_wait));
			}
		}
	};

	DialogInterface.OnClickListener deleteListner = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The loading dialog shown here is hidden by handler case 2 or 3 once the thread has
			// run deleteWarn.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				delete = true;
				Common.Loading_Show(BusNotificationActivity.this,
						getString(R.string.busnotification_wait));
			}
		}
	};

	// 上下文菜单中的删除
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The record id is read from the row's warn_id text rather than from warnHistories.
		View targetView = menuInfo.targetView;
		TextView textView = (TextView) targetView.findViewById(R.id.warn_id);
		String warn_id = textView.getText().toString();
		if (!TextUtils.isEmpty(warn_id)) {
			// 将这条信息从数据库中删除
			final int id = Integer.parseInt(warn_id);

			switch (item.getItemId()) {
			// Menu item 0 deletes. Here the deletion runs synchronously on the UI thread, unlike
			// the long-press path.
			case 0:
				MessageBox mBox = new MessageBox();
				mBox.Show(this, getString(R.string.app_name),
						getString(R.string.delete_Prompt),
						getString(R.string.Cancel), getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							if (mgr.deleteWarn(id)) {
								Toast.makeText(BusNotificationActivity.this,
										getString(R.string.OperationSuccess), Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(BusNotificationActivity.this,
										getString(R.string.OperationUnSuccess), Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				};
				break;

			default:
				break;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops the polling loop and closes the database before finishing; onDestroy also
		// runs closeDB and sets isDistory.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.isDistory = true;
			mgr.closeDB();
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the polling loop. The receiver is unregistered here because it was registered in
		// onCreate.
		isDistory = true;
		mgr.closeDB();
		unregisterReceiver(busNotificationActivityReceiver);
	}

	private class BusNotificationActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// isOverTime is set so the timeout text is not shown after the data arrives. The text
			// is handed to the handler as code 4, so parsing and database writes run on the main
			// looper.
			if (intent.getAction().equals("push_ok")) {
				isOverTime = true;
				String push = intent.getStringExtra("push");
				Log.i("BusCheckActivity", "获取push成功,接收到的push消息=" + push);

				notificationHandler.sendMessage(notificationHandler
						.obtainMessage(4, push));
			}
		}
	}

	/**
	 * Element 0 of newPushs is never stored; a list of size 1 means nothing new. Each other line
	 * is split on "|" into time, title and a "$"-separated payload, and needs at least three "|"
	 * parts or split[2] throws.
	 */
	private List<WarnHistory> returnList(List<String> newPushs) { // 传入string字符串，往数据库中添加
																	// 同时返回list
		if (newPushs.size() == 1 || newPushs == null) // 如果没有新的推送信息
		{
			return mgr.getAllWarnList();
		} else {
			int len = newPushs.size();
			for (int i = 1; i < len; i++) {
				String[] split = newPushs.get(i).split("\\|");
				
				// More than 3 payload fields: the text comes from getDataInfo, and the bus ID is
				// field 7 only if there are more than 7 fields and field 6 is "52", else "". A
				// payload of 1 field, or exactly 3 fields inside the first branch's range, is
				// handled below.
				if(split[2].split("\\$").length > 3){
					if(split[2].split("\\$").length > 7 && split[2].split("\\$")[6].equals("52")){
						mgr.addWarn(new WarnHistory(
								split[0],
								split[1],
								UuzoXGPushMessageReceiver.getDataInfo(BusNotificationActivity.this, split[2]),
								(split[2].split("\\$"))[7]));
					}else{
						mgr.addWarn(new WarnHistory(
								split[0],
								split[1],
								UuzoXGPushMessageReceiver.getDataInfo(BusNotificationActivity.this, split[2]),
								""));
					}
				}else if(split[2].split("\\$").length == 2){
					mgr.addWarn(new WarnHistory(
							split[0],
							split[1],
							(split[2].split("\\$"))[0],
							(split[2].split("\\$"))[1]));
				}else if(split[2].split("\\$").length == 3){
					mgr.addWarn(new WarnHistory(
							split[0],
							split[1],
							(split[2].split("\\$"))[0],
							(split[2].split("\\$"))[1],
							(split[2].split("\\$"))[2]));
				}
			}
			return mgr.getAllWarnList(); // 返回所有的信息
		}
	}

	// 过滤掉数据库中已存在的推送消息
	private List<String> getNoRepeatPush(String push) {
		// Splits the push on newlines. For each stored warning it removes the first line from
		// index 1 on whose time and title fields both match, so each stored row removes at most
		// one line.
		List<WarnHistory> allWarns = mgr.getAllWarnList();
		List<String> newPushs = new ArrayList<String>();
		String[] oldPushs = push.split("\\n");
		for (String temp : oldPushs) {
			newPushs.add(temp);
		}
		Log.i("BusNotificationActivity", "newPushs.size()=" + newPushs.size());
		int allLen = allWarns.size();
		// Example: push "h\nT1|A|p\nT2|B|q" and a stored row (T1, A) give ["h", "T2|B|q"]. Line
		// "h" at index 0 is never compared or removed.
		for (int i = 0; i < allLen; i++) {
			// 如果newPushs里面只有一条数据那就不需要往下走了
			// 如果newPushs里面不止一条记录的话
			int len = newPushs.size() - 1;
			// 第一条不参与比较，只需要j=1..j=len
			for (int j = 1; j <= len; j++) {
				Log.i("BusNotification",
						"i=" + i + "|warnTime|"
								+ allWarns.get(i).getWarnTime() + "="
								+ newPushs.get(j).split("\\|")[0]);
				Log.i("BusNotification",
						"m=" + j + "|warnTitle|"
								+ allWarns.get(i).getWarnTitle() + "="
								+ newPushs.get(j).split("\\|")[1]);
				if (allWarns.get(i).getWarnTime()
						.equals(newPushs.get(j).split("\\|")[0])
						&& allWarns.get(i).getWarnTitle()
								.equals(newPushs.get(j).split("\\|")[1])) {
					// The break is needed because remove(j) shifts later lines left and makes len
					// too large for this pass. len is recomputed for the next stored row.
					newPushs.remove(j);
					break;
				}
			}
		}
		return newPushs;
	}
}
