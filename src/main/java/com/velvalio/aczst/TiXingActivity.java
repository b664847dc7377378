/*
 * Shows the tip list for the car picked by PublicCls.bus_AutoID and sends each tip to its own edit
 * screen. Each onStart shows a loading layer tagged GetTipList, empties the list and calls the
 * GetTipList web service. WebService_handler parses the reply on the UI thread into
 * TiXingZhuShouList, which the adapter reads directly. A background thread polls once a second
 * and, through FunHandler, hides that loading layer if it has stayed up more than ten seconds.
 * IsDestroy is shared between the UI thread and that poller and stops it after onDestroy.
 */
package com.velvalio.aczst;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.receiver.DemoApplication;
import com.velvalio.aczst.util.PublicCls;
import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.WebService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TiXingActivity extends Activity {

    TextView titleTextView;
    ImageButton app_title_ib;
    Car car;//当前车基本信息
    /**
     * Runs on the thread that created the activity, so the poller can hide the loading layer
     * through it. Only message code -1 is acted on and any other code is ignored; errors from the
     * hide are swallowed.
     */
    Handler FunHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msgs) {
            switch (msgs.what) {
                case -1: {
                    try {
                        Common.Loading_Hide();//隐藏等待层
                    } catch (Exception ex) {
                    }
                    break;
                }
                default:
            }
        }
    };
    /**
     * Volatile so the poller thread sees the flag that onDestroy sets on the UI thread. The loop
     * checks it before each pass, so the thread ends within about a second of destruction.
     */
    volatile Boolean IsDestroy = false;

    @Override
    public void onDestroy() {
        IsDestroy = true;
        super.onDestroy();
    }

    Thread Thread_TimeToDoing = new Thread() {
        @Override
        public void run() {
            int t = 0;
            while (IsDestroy == false) {
                // The timeout fires only when the layer is showing, its show time is not the
                // year-1900 value, its tag is GetTipList, and show time plus 10 seconds is before
                // now. For example, a layer shown at 12:00:00 is closed on the first pass after
                // 12:00:10. A layer with any other tag is left alone.
                try {
                    //等待层超时10秒关闭
                    if (Common.Loading_IsShow == true && Common.DateToStr(Common.Loading_ShowDate, "yyyy").equalsIgnoreCase("1900") == false && Common.Loading_Tag_String.equalsIgnoreCase("GetTipList") == true && Common.DateAddSeconds(Common.Loading_ShowDate, 10).before(new Date())) {
                        // Posting the message instead of hiding here keeps the UI work on the
                        // handler's thread.
                        FunHandler.sendMessage(FunHandler.obtainMessage(-1, 0, 0, null));
                    }
                    int nn = t % 3;

                    // After each increment t lies in 1..60, and it wraps back to 1 after 60.
                    t += 1;
                    if (t > 60) {
                        t = 1;
                    }
                } catch (Exception ex) {
                }
                try {
                    // Exceptions in the check and in the sleep are swallowed, so the loop keeps
                    // running.
                    Thread.sleep(1000);
                } catch (Exception ex) {
                }
            }
        }
    };

    ListView tixingzhushou_ListView;

    ListAdapter_TiXingZhuShou _ListAdapter_TiXingZhuShou;

    /**
     * Replaced, not cleared, on each load. The adapter reads this field on every call, so it sees
     * the new list once notifyDataSetChanged runs. It is only touched on the UI thread.
     */
    List<TiXingZhuShouInfoCls> TiXingZhuShouList = new ArrayList<TiXingZhuShouInfoCls>();

    RelativeLayout tixingzhushou_bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixingzhushou);

        // Must be set before any listener or the adapter uses it to start activities or inflate
        // rows.
        ThisContext = this;
        titleTextView = (TextView) findViewById(R.id.app_title_tv);
        titleTextView.setText(R.string.tipzhushou);
        app_title_ib = (ImageButton) findViewById(R.id.app_list_ib);
        app_title_ib.setBackgroundResource(R.drawable.selector_app_tiltle_return_ib);
        app_title_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RelativeLayout rl_title = (RelativeLayout) titleTextView.getParent();
        rl_title.setBackgroundColor(Color.argb(255, 0, 161, 216));

        // The car is looked up in the application's car collection by the current selection. If
        // none is found, finish is requested, but onCreate still runs to its end.
        car = (Car) ((DemoApplication) this.getApplication()).getAllCarList().get(PublicCls.bus_AutoID);
        if (car == null) {
            finish();
        }

        tixingzhushou_ListView = (ListView) findViewById(R.id.tixingzhushou_ListView);

        _ListAdapter_TiXingZhuShou = new ListAdapter_TiXingZhuShou();
        tixingzhushou_ListView.setAdapter(_ListAdapter_TiXingZhuShou);
        tixingzhushou_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int iItem, long lID) {
                // iItem is used directly as an index into TiXingZhuShouList, matching getItemId,
                // which returns the position.
                TiXingZhuShouInfoCls cls = TiXingZhuShouList.get(iItem);

                Intent intent = new Intent();
                // TipType 1 to 4 each open their own screen. Any other value, including the custom
                // type 9, opens the add screen with the row's data.
                if (cls.TipType == 1)
                    intent.setClass(ThisContext, TiXingBaoYangActivity.class);
                else if (cls.TipType == 2)
                    intent.setClass(ThisContext, TiXingBaoXianActivity.class);
                else if (cls.TipType == 3)
                    intent.setClass(ThisContext, TiXingXSZNSActivity.class);
                else if (cls.TipType == 4)
                    intent.setClass(ThisContext, TiXingJSZDQActivity.class);
                else
                    intent.setClass(ThisContext, TiXingAddActivity.class);
                // Every field travels as an extra, and TipTime is sent as a formatted string
                // rather than a Date.
                intent.putExtra("AutoID", cls.AutoID);
                intent.putExtra("TipType", cls.TipType);
                intent.putExtra("TipName", cls.TipName);
                intent.putExtra("TipContent", cls.TipContent);
                intent.putExtra("TipMileage", cls.TipMileage);
                intent.putExtra("TipTime", Common.DateToStr(cls.TipTime, "yyyy-MM-dd HH:mm:ss"));
                startActivity(intent);
            }
        });

        tixingzhushou_bottom = (RelativeLayout) findViewById(R.id.tixingzhushou_bottom);
        tixingzhushou_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new tip gets the same extras as a row click: AutoID 0, TipType 9, empty texts,
                // mileage 0 and the current time.
                Intent intent = new Intent(ThisContext, TiXingAddActivity.class);
                intent.putExtra("AutoID", 0);
                intent.putExtra("TipType", 9);
                intent.putExtra("TipName", "");
                intent.putExtra("TipContent", "");
                intent.putExtra("TipMileage", 0);
                intent.putExtra("TipTime", Common.DateToStr(new Date(), "yyyy-MM-dd HH:mm:ss"));
                startActivity(intent);
            }
        });

        // Started once per activity instance. The anonymous thread keeps a reference to the
        // activity until IsDestroy ends its loop.
        Thread_TimeToDoing.start();//执行定时程序
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the activity becomes visible, so coming back from an edit or add
        // screen reloads the list. The GetTipList tag here is what the poller's timeout check
        // matches.
        Common.Loading_Show(ThisContext, this.getString(R.string.is_loading), "GetTipList", 0, null, (byte) 0, new Date(), true);
        // Emptying the list first means the old rows vanish while the request is pending.
        TiXingZhuShouList = new ArrayList<TiXingZhuShouInfoCls>();
        _ListAdapter_TiXingZhuShou.notifyDataSetChanged();
        // Arguments go as alternating name/value pairs: MobileCode from SharedPreferences, or an
        // empty string if it was never stored, and the car's bus id. The reply reaches
        // WebService_handler tagged GetTipList.
        WebService webservice = new WebService(WebService_handler, 1000, "", "GetTipList",
                new Object[]{
                        "MobileCode", this.getSharedPreferences("MobileCode", Context.MODE_PRIVATE).getString("MobileCode", ""),        //从SharedPreferences中获取当前手机唯一号码
                        "BusID", car.getBusid()
                });
        webservice.Begin();
    }

    Context ThisContext;

    /**************************************************************************************
     * 调用完webservice服务之后执行此函数 在这里才能访问UI，
     **************************************************************************************/
    Handler WebService_handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msgs) {
            try {
                // Messages without obj carry no tag and are dropped. Tags other than GetTipList
                // are ignored.
                if (msgs.obj == null)
                    return;
                String strTag = msgs.obj.toString();
                if (strTag.equals("GetTipList")) {	//获取当前车的提醒列表
                    Bundle b = msgs.getData();
                    String strReturnValue = b.getString("ReturnValue");
                    // The first row is a status. Each later row is one tip with pipe-separated
                    // fields in this order: AutoID, TipName, TipType, TipContent, TipTime,
                    // TipMileage. For example, "OK\n12|Oil|1|note|<time>|5000" yields one tip with
                    // AutoID 12, TipType 1 and mileage 5000.
                    String[] strRows = strReturnValue.split("\\n");

                    TiXingZhuShouList = new ArrayList<TiXingZhuShouInfoCls>();
                    // Any status other than OK leaves the list empty. An empty reply splits to a
                    // single empty row and ends the same way. A null ReturnValue throws and lands
                    // in the catch.
                    if (strRows[0].equals("OK")) {
                        if (strRows.length > 1) {
                            for (int i = 1; i < strRows.length; i++) {
                                String[] strCols = strRows[i].split("\\|");
                                // Rows with fewer than six columns are skipped, and columns beyond
                                // the sixth are ignored.
                                if (strCols.length >= 6) {
                                    TiXingZhuShouInfoCls cls = new TiXingZhuShouInfoCls();
                                    // A non-numeric AutoID, TipType or TipMileage throws here.
                                    // That ends the parsing, so later rows are skipped. The catch
                                    // below still refreshes the adapter and hides the loading
                                    // layer.
                                    cls.AutoID = Integer.valueOf(strCols[0].trim());
                                    cls.TipName = strCols[1].trim();
                                    cls.TipType = Integer.valueOf(strCols[2].trim());
                                    cls.TipContent = strCols[3].trim();
                                    // Parsed with the same pattern the row click uses to send
                                    // TipTime on.
                                    cls.TipTime = Common.StrToDate(strCols[4].trim(), "yyyy-MM-dd HH:mm:ss");
                                    cls.TipMileage = Integer.valueOf(strCols[5].trim());
                                    TiXingZhuShouList.add(cls);
                                }
                            }
                        }
                    }
                    // The refresh and hide run on every GetTipList reply, OK or not, so the
                    // loading layer closes without waiting for the poller.
                    _ListAdapter_TiXingZhuShou.notifyDataSetChanged();
                    Common.Loading_Hide();	//隐藏等待层
                }

            } catch (Exception ex) {
                // A nested try keeps an error in this refresh or hide from escaping the handler.
                try {
                    _ListAdapter_TiXingZhuShou.notifyDataSetChanged();
                    Common.Loading_Hide();	//隐藏等待层
                } catch (Exception ex2) {
                }
            }

        }
    };

    /**
     * Holds one parsed row of the reply. The field defaults stay in place until parsing overwrites
     * them.
     */
    class TiXingZhuShouInfoCls {
        public int AutoID = 0;//提醒自动编号
        public String TipName = "";//提醒名称
        public int TipType = 0;//提醒类型-1为保养提醒,2为保险提醒,3为车辆年审提醒,4为驾驶证到期提醒,9为自定义提醒
        public String TipContent = "";//提醒说明内容
        /**
         * Starts at the year-1900 value, the same year the poller's check treats as no show time.
         */
        public Date TipTime = Common.StrToDate("1900-01-01 00:00:00", "yyyy-MM-dd HH:mm:ss");//提醒时间
        public int TipMileage = 0;//里程提醒
    }

    /**
     * Has no list of its own and reads the activity's TiXingZhuShouList on every call.
     */
    class ListAdapter_TiXingZhuShou extends BaseAdapter {
        public ListAdapter_TiXingZhuShou() {
        }

        @Override
        public int getCount() {
            return TiXingZhuShouList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return TiXingZhuShouList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The id is simply the row position.
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when one is passed in. A new row is inflated only when
            // convertView is null.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(ThisContext);
                convertView = inflater.inflate(R.layout.item_tixingzhushou, parent, false);
            }
            TiXingZhuShouInfoCls cls = TiXingZhuShouList.get(position);
            // The row's tip object is stored as the view tag.
            convertView.setTag(cls);

            // Types 1 to 4 show a fixed icon and label from resources. Any other type shows the
            // custom icon and the tip's own name.
            if (cls.TipType == 1) {
                ((ImageView) convertView.findViewById(R.id.tixingzhushou_item_image)).setImageResource(R.drawable.tixingzhushou_baoyang);
                ((TextView) convertView.findViewById(R.id.tixingzhushou_item_text)).setText(getString(R.string.tixingzhushou_baoyang));
            } else if (cls.TipType == 2) {
                ((ImageView) convertView.findViewById(R.id.tixingzhushou_item_image)).setImageResource(R.drawable.tixingzhushou_baoxian);
                ((TextView) convertView.findViewById(R.id.tixingzhushou_item_text)).setText(getString(R.string.tixingzhushou_baoxian));
            } else if (cls.TipType == 3) {
                ((ImageView) convertView.findViewById(R.id.tixingzhushou_item_image)).setImageResource(R.drawable.tixingzhushou_xszns);
                ((TextView) convertView.findViewById(R.id.tixingzhushou_item_text)).setText(getString(R.string.tixingzhushou_xszns));
            } else if (cls.TipType == 4) {
                ((ImageView) convertView.findViewById(R.id.tixingzhushou_item_image)).setImageResource(R.drawable.tixingzhushou_jszdq);
                ((TextView) convertView.findViewById(R.id.tixingzhushou_item_text)).setText(getString(R.string.tixingzhushou_jszdq));
            } else {
                ((ImageView) convertView.findViewById(R.id.tixingzhushou_item_image)).setImageResource(R.drawable.tixingzhushou_zidingyi);
                ((TextView) convertView.findViewById(R.id.tixingzhushou_item_text)).setText(cls.TipName);
            }
            return convertView;
        }
    }

}
