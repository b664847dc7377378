/*
 * Shows the app's cars in two views and lets the user pick, connect, add and delete them. One view
 * is a tree of companies and their cars, built from the company list in the host Intent. The other
 * is a flat list of the application's cars, filtered by the search box and shown while that box
 * holds text. The chosen car is saved in the "carInfo" preferences as "_id" (its index in the
 * application's full car list) and "position" (its row), and edit mode is saved in
 * "carlist_edit_status". The host activity must implement OnBusConnectListener; it is told about
 * selections, deletions and refreshes. A broadcast receiver, registered in onCreateView and
 * unregistered in onDestroyView, writes incoming status codes into the company data and the
 * application's status list, and the flat list uses those codes to colour its rows.
 */
package com.velvalio.aczst.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvalio.aczst.BusAddActivity;
import com.velvalio.aczst.MainActivity;
import com.velvalio.aczst.R;
import com.velvalio.aczst.db.DBManager;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.entity.CarStatusInfo;
import com.velvalio.aczst.entity.CompanyInfo;
import com.velvalio.aczst.entity.CurrentCarStatus;
import com.velvalio.aczst.receiver.DemoApplication;
import com.velvalio.aczst.widget.Element;
import com.velvalio.aczst.widget.TreeViewAdapter;
import com.velvalio.aczst.widget.TreeViewItemClickListener;
import com.cynoria.uuzodll.MessageBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static android.content.Context.MODE_PRIVATE;

/**
 * 车辆列表所在窗口
 */
public class CarList_Fargment extends Fragment {

    // 接口
    private OnBusConnectListener busConnectListener;
    /**
     * 传值接口
     */
    public interface OnBusConnectListener {
        /**
         * Gets 20001 after a car is saved as the connected one, and 20002 when the connect button
         * is pressed for the row already saved; this class does not read these codes itself.
         */
        public void onBusSelect(int position);// 便携
        /**
         * Called for each car removed by the confirmed delete dialog, before its database row is
         * deleted.
         */
        public void onBusDelete(Car car);// 删除车辆
        /**
         * Called only when a deleted car is the one saved as connected, after its saved position
         * and cached data have been emptied.
         */
        public void onBusRefresh();// 车辆列表刷新
    }
    /**
     * Created on the first getInstance call; after a delete, this fragment is compared with it
     * before MainActivity.isLeftCarList is called.
     */
    private static CarList_Fargment instance;// 单例类
    private TextView titleTextView;
    private ListView mListView;
    /**
     * Tree of companies and cars, shown while the search box is empty; mListView takes its place
     * while there is search text.
     */
    private ListView treeListView;
    private Button mBut_connect;// 连接车辆
    private Button mBut_add;// 添加车辆
    private RelativeLayout rl_car_add;
    private Button mBut_delete;// 删除车辆
    private EditText car_list_search_et;
    private ImageView car_list_status_iv; //编辑/取消编辑按钮
    /**
     * Flat-list adapter. onResume builds a new one so that its per-row maps have exactly one entry
     * for each current car.
     */
    private RadioAdapter adapter;
    /**
     * Cars in the flat list, which RadioAdapter reads directly by row: the application's full
     * list, or the filtered result while the user is searching.
     */
    private List<Car> mCarList;
    /**
     * Reused buffer for search results. Each text change clears it and getNewData refills it, so
     * mCarList may point to this same object.
     */
    private List<Car> newmCarList = new ArrayList<Car>();
    /**
     * Maps a row index to a marker value. A row's radio button shows checked when its index is a
     * key here; each pick clears the map before putting one key.
     */
    private HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
    /**
     * Holds the row chosen in this session under "choose_id"; while it is empty, the saved
     * "position" preference is used instead.
     */
    private HashMap<String, Integer> mapChoose = new HashMap<String, Integer>();
    private DBManager mgr;
    private CarListBroadcastReceiver carlistreceiver;
    /**
     * Company tree from the host Intent. Status broadcasts and deletes change the CarStatusInfo
     * objects inside it in place.
     */
    private List<CompanyInfo> CompanysInfoList = new ArrayList<CompanyInfo>();
    private List<CurrentCarStatus> CurrentCarStatusList = new ArrayList<CurrentCarStatus>();
    /**
     * The rows the tree adapter currently shows. Expanding a node inserts its children here and
     * collapsing removes them.
     */
    private ArrayList<Element> elements;
    private ArrayList<Element> elementsData;
    /**
     * Every node built at creation. Expanding looks up children here, because elements holds only
     * the rows that are visible.
     */
    private ArrayList<Element> Allelements;
    private TreeViewAdapter treeViewAdapter;
    private int carNum = 100000000;
    /**
     * Holds the full car list and the status list that both views read; set in onCreate.
     */
    private DemoApplication application;
    // 与 Context.RECEIVER_NOT_EXPORTED 取值一致（API 33 起可用）
    private static final int FLAG_RECEIVER_NOT_EXPORTED = 0x4;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static CarList_Fargment getInstance() {
        if (instance == null) {
            instance = new CarList_Fargment();
        }
        return instance;
    }

    public List<CompanyInfo> getCompanysInfoList() {
        return CompanysInfoList;
    }

    /**
     * Only the reference is replaced; tree elements built from the earlier list are not rebuilt.
     */
    public void setCompanysInfoList(List<CompanyInfo> companysInfoList) {
        CompanysInfoList = companysInfoList;
    }

    public List<CurrentCarStatus> getCurrentCarStatusList() {
        return CurrentCarStatusList;
    }

    /**
     * The receiver replaces this reference on every status-list broadcast, so a list set here
     * lasts only until the next one arrives.
     */
    public void setCurrentCarStatusList(List<CurrentCarStatus> currentCarStatusList) {
        CurrentCarStatusList = currentCarStatusList;
    }

    public TreeViewAdapter getTreeViewAdapter() {
        return treeViewAdapter;
    }

    public void setTreeViewAdapter(TreeViewAdapter treeViewAdapter) {
        this.treeViewAdapter = treeViewAdapter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement OnBusConnectListener.
        busConnectListener = (OnBusConnectListener) activity;
        Log.d("CarList_Fargment","CarList_Fargment"+"-----onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast only works when the app's Application class is DemoApplication; onResume reads
        // the car list from it.
        application= (DemoApplication) getActivity().getApplication();
        Log.d("CarList_Fargment","CarList_Fargment"+"-----onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("CarList_Fargment","CarList_Fargment"+"-----onCreateView");
        View view = inflater.inflate(R.layout.fragment_car_list, container, false);
        /** app标题 */
        titleTextView = (TextView) view.findViewById(R.id.app_title_tv);//标题
        titleTextView.setText(R.string.car);
        /** 控件初始化 */
        mListView = (ListView) view.findViewById(R.id.car_list_listview);
        treeListView = (ListView) view.findViewById(R.id.car_list_treelistview);
        mBut_connect = (Button) view.findViewById(R.id.car_list_connect);
        mBut_add = (Button) view.findViewById(R.id.car_list_add);
        rl_car_add = (RelativeLayout) view.findViewById(R.id.car_list_add_rl);
        mBut_delete = (Button) view.findViewById(R.id.car_list_delete);
        car_list_status_iv= (ImageView) view.findViewById(R.id.car_list_status_iv); //编辑/取消编辑按钮
        car_list_search_et = (EditText) view.findViewById(R.id.car_list_search_et);

        // Restores the radio mark for the row saved as "position" in an earlier session, where -1
        // means nothing was saved. For example, a saved position of 3 puts key 3, so row 3 is
        // drawn checked.
        map.clear();
        if(getActivity().getSharedPreferences("carInfo", MODE_PRIVATE).getInt("position", -1)!=-1){
            map.put(getActivity().getSharedPreferences("carInfo", MODE_PRIVATE).getInt("position", -1), 100);
        }

        //注册广播接收器
        carlistreceiver = new CarListBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CurrentCarStatusList");
        intentFilter.addAction("CurrentConnectCarStatus");
        // From API 33 a receiver registered at run time takes an export flag; older versions use
        // the two-argument call.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(carlistreceiver, intentFilter, FLAG_RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(carlistreceiver,intentFilter);
        }

        // 设置adapter 显示车辆列表
        adapter = new RadioAdapter(getActivity());

        // init must fill elements before the copy and the tree adapter below, because both read
        // that list.
        init();

        /**生成一个list 复制存储TreeElement**/
        Allelements = (ArrayList<Element>) new ArrayList();
        // Allelements gets the same Element objects as elements, so an expand flag set on a
        // visible row can be seen through both lists.
        copy(elements, Allelements);

        /***设置TreeItem***/
        ListView treeList = (ListView) view.findViewById(R.id.car_list_treelistview);
        /***设置adapter***/
        treeViewAdapter = new TreeViewAdapter(elements, elementsData, inflater);
        //添加textView的响应事件
        TreeViewItemClickListener listener = new TreeViewItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Element element = (Element) treeViewAdapter.getItem(position);
                // Expanding and collapsing edit these lists and then notify the adapter so the
                // tree redraws.
                ArrayList<Element> newElement = treeViewAdapter.getElements();
                ArrayList<Element> newElementData = treeViewAdapter.getElementsData();

                /** 如果选中的item没有子项 */
                if (!element.isHasChildren()) {// 如果是车，则连接车辆
                    //根据所选择的data1连接车辆
                    int carpostion = 0;
                    // Finds the car's row in mCarList by bus id. With duplicate ids the last match
                    // wins; with no match the index stays 0.
                    for(int i=0;i<mCarList.size();i++){
                        if(mCarList.get(i).getBusid().equals(element.getId())){
                            carpostion = i;
                        }
                    }
                    /** 获取选中车辆的 position */
                    int position2;
                    // A row picked earlier in this session takes priority over the position saved
                    // in preferences.
                    if (mapChoose.get("choose_id") != null) {
                        position2 = mapChoose.get("choose_id");
                    }else {
                        position2 = getActivity().getSharedPreferences("carInfo", MODE_PRIVATE)
                                .getInt("position", -1);
                    }
                    // With no pick and nothing saved, the car's own index from the search above is
                    // used.
                    if (position2 == -1) {
                        position2 = carpostion;
                    }
                    if (position2 == -1) {
                        new MessageBox().Show(getActivity(),
                                getString(R.string.app_name),
                                getString(R.string.please_select_car), "",
                                getString(R.string.OK));
                    } else {// 便携
                        Log.i("CarList_Fragment", "position=" + position2);
                        // Saves carpostion as "_id" and position2 as "position". The lookups below
                        // read "_id" back, so they name the car just tapped.
                        connectNewCarById(carpostion,position2);
                        String strCar = mCarList
                                .get(getActivity().getSharedPreferences(
                                        "carInfo", MODE_PRIVATE).getInt(
                                        "_id", -1)).getBusno();
                        String strCarID = mCarList.get(getActivity().getSharedPreferences(
                                "carInfo", MODE_PRIVATE).getInt(
                                "_id", -1)).getBusid();
                        //连接成功后，保存该车辆的busid到本地
                        getActivity().getSharedPreferences("last_busid",MODE_PRIVATE).edit().putString("last_busid",strCarID).commit();
                        if (strCar == null) {
                            titleTextView.setText(getString(R.string.car));
                        } else {
                            titleTextView.setText(strCar + "("+ strCarID+")");
                        }
                    }
                    return;
                } else {/** 如果选中的item有子项 */
                    /** 如果是展开，点击则关闭 */
                    if (element.isExpanded()) {
                        element.setExpanded(false);
                        /** 收集需要移除的子项 */
                        ArrayList<Element> removeChildrenList = new ArrayList<Element>();
                        // A node's children follow it with a deeper level, so the scan stops at
                        // the first row whose level is the same or shallower. For example, below a
                        // level-1 node, rows at levels 2, 3 and 2 are collected and the next
                        // level-1 row ends the scan.
                        for (int i = (position + 1); i < newElement.size(); i++) {
                            if (element.getLevel() >= newElement.get(i).getLevel())
                                break;
                            removeChildrenList.add(newElement.get(i));
                        }
                        /** 删除选中项的所有子项 */
                        newElement.removeAll(removeChildrenList);

                        treeViewAdapter.notifyDataSetChanged();
                    } else {/** 如果没有展开，点击则打开 */
                        // Only direct children are inserted, each collapsed, right after the
                        // parent and in their Allelements order. position + (nextIndex++ -
                        // position) equals nextIndex, so the first child goes to position+1, the
                        // next to position+2, and so on.
                        int nextIndex = position + 1;
                        element.setExpanded(true);

                        for (Element element2 : Allelements) {
                            if (element2.getParendId().equals(element.getId())) {
                                element2.setExpanded(false);
                                newElement.add(position + (nextIndex++ - position), element2);
                            }
                        }

                        treeViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        // treeList is the same view as treeListView, since both are found by the same id.
        treeList.setAdapter(treeViewAdapter);
        treeList.setOnItemClickListener(listener);

        // Every new view starts outside edit mode, because the flag is kept in preferences and
        // would otherwise carry over from earlier.
        getActivity().getSharedPreferences("carlist_edit_status", MODE_PRIVATE).edit().putBoolean("carlist_edit_status",false).commit();// 保存退出编辑状态
        return view;
    }

    /** 初始化TreeList */
    private void init() {
        // 初始化element，elementData
        elements = new ArrayList<Element>();
        elementsData = new ArrayList<Element>();
        //获取传递过来的数据
        CompanysInfoList= ((List<CompanyInfo>)getActivity().getIntent().getSerializableExtra("CompanysInfoList"));
        /************组织节点显示处理**********/
        setCompanyList(CompanysInfoList);

        // Logs the first company only when there is one; setCompanyList also accepts null.
        if (CompanysInfoList != null && !CompanysInfoList.isEmpty()) {
            Log.v("onecompany","onecompany="+CompanysInfoList.get(0).getCompanyName());
        }
        //根据element中的id去除重复的child
        delRepeatForList();

        // Logs every node's text and level for debugging.
        for(int j=0;j<elements.size();j++){
            Log.v("elements","elements:name"+elements.get(j).getContentText()+"-----level:"+elements.get(j).getLevel());
        }
    }

    /*通过组织列表得到所有组织及子组织*/
    public void setElementAll(List<CompanyInfo> CompanysInfoList){
        // Walks sub-companies before adding the company itself, so a parent's node lands after all
        // of its descendants.
        for(int i=0;i<CompanysInfoList.size();i++){
            if(CompanysInfoList.get(i).getChildList()!=null){
                setElementAll(CompanysInfoList.get(i).getChildList());
            }
            Element element= new Element(CompanysInfoList.get(i).getCompanyName(), CompanysInfoList.get(i).getLevel(),
                    CompanysInfoList.get(i).getID(),CompanysInfoList.get(i).getUPID(),true, true);
            //去掉根节点
            if(!CompanysInfoList.get(i).getUPID().equals("1")) {
                elements.add(element);
            }
        }
    }

    /*获取所有的车辆列表*/
    public void setCompanyCarList(List<CompanyInfo> CompanysInfoList){
        // Adds car nodes for every company, sub-companies first. The label puts the bus number in
        // brackets before the bus id, the reverse of the label setCarList builds.
        for(int i=0;i<CompanysInfoList.size();i++){
            if(CompanysInfoList.get(i).getChildList()!=null){
                setCompanyCarList(CompanysInfoList.get(i).getChildList());
            }
            //循环添加组织下的车辆
            for(int j=0;j<CompanysInfoList.get(i).getCarStatusInfos().size();j++){
                Log.v("companyscar","Carlist----"+CompanysInfoList.get(i).getCarStatusInfos().get(j).getBusID()+
                        "---level:"+CompanysInfoList.get(i).getCarStatusInfos().get(j).getLevel());
                Element element= new Element("("+CompanysInfoList.get(i).getCarStatusInfos().get(j).getBusNo()+")"+CompanysInfoList.get(i).getCarStatusInfos().get(j).getBusID(),
                        CompanysInfoList.get(i).getCarStatusInfos().get(j).getLevel(), CompanysInfoList.get(i).getCarStatusInfos().get(j).getBusID(),
                        CompanysInfoList.get(i).getID(), false, false,CompanysInfoList.get(i).getCarStatusInfos().get(j));
                elements.add(element);

            }

        }
    }

    /*通过组织列表得到所有组织*/
    public void setCompanyList(List<CompanyInfo> CompanysInfoList){
        if(CompanysInfoList!=null){
            for(int i=0;i<CompanysInfoList.size();i++){
                // isLastChild ends up true only when a company has no cars and its child list is
                // null or empty. For example, 0 cars and 2 sub-companies gives false, while 0 cars
                // and an empty child list gives true.
                boolean isLastChild= false;
                if(CompanysInfoList.get(i).getCarStatusInfos().size()>0){
                    isLastChild=false;
                }else{
                    isLastChild=true;
                }

                //当组织下车辆为0且没有子组织时，为最后一级组织
                if(isLastChild&& CompanysInfoList.get(i).getChildList()!=null){
                    if(CompanysInfoList.get(i).getChildList().size()>0){
                        isLastChild=false;
                    }else {
                        isLastChild=true;
                    }
                }
                Element element= new Element(CompanysInfoList.get(i).getCompanyName(), CompanysInfoList.get(i).getLevel(),
                        CompanysInfoList.get(i).getID(),CompanysInfoList.get(i).getUPID(),true, true,isLastChild);
                elements.add(element);
                // Recursing before adding cars places sub-company nodes ahead of the company's own
                // cars; a null child list simply returns.
                setCompanyList(CompanysInfoList.get(i).getChildList());
                setCarList(CompanysInfoList.get(i).getCarStatusInfos());
            }
        }

    }
    /*通过车辆列表得到所有车辆*/
    public void setCarList(List<CarStatusInfo> CarStatusInfoList){
        if(CarStatusInfoList!=null){
            for(CarStatusInfo carstatusinfo:CarStatusInfoList) {
                /**组织节点显示处理**/
                Element element = new Element(carstatusinfo.getBusNo()+"("+carstatusinfo.getBusID()+")", carstatusinfo.getLevel(),
                        carstatusinfo.getBusID(), carstatusinfo.getCompanyID(), false, false,carstatusinfo);
                elements.add(element);
            }
        }

    }

    /**设置车辆的当前状态，收到车辆状态列表时调用**/
    public void SetCurrentCarStatus(List<CompanyInfo> CompanysInfoList,List<CurrentCarStatus> Currentcarstatuslist){

        // For each car in each company and sub-company, copies the status of every update with the
        // same bus id. Cars with no matching update keep their status, and a later duplicate
        // overrides an earlier one.
        for(int i=0;i<CompanysInfoList.size();i++){
            if(CompanysInfoList.get(i).getChildList()!=null){
                SetCurrentCarStatus(CompanysInfoList.get(i).getChildList(),Currentcarstatuslist);
            }
            for(int j=0;j<CompanysInfoList.get(i).getCarStatusInfos().size();j++){
                for(int k=0;k<Currentcarstatuslist.size();k++){
                    if(CompanysInfoList.get(i).getCarStatusInfos().get(j).getBusID().equals(Currentcarstatuslist.get(k).getBusID())){
                        CompanysInfoList.get(i).getCarStatusInfos().get(j).setStatusID(Currentcarstatuslist.get(k).getStatusID());
                    }
                }

            }
        }
    }

    /**设置搜索列表中车辆的当前状态**/
    public void SetCurrentCarStatusForSearchListView(List<CarStatusInfo> list,List<CurrentCarStatus> currentCarStatusList) {
        // Same bus-id matching over a flat list. When an id appears twice in the updates, the
        // status of the later one stays.
        for (CurrentCarStatus currentCarStatus : currentCarStatusList) {
            for (CarStatusInfo carStatusInfo : list) {
                if (currentCarStatus.getBusID().equals(carStatusInfo.getBusID())) {
                    carStatusInfo.setStatusID(currentCarStatus.getStatusID());
                }
            }
        }
    }

    /**设置当前连接车辆的状态，收到当前连接车辆状态时调用**/
    public void SetCurrentConnectCarStatus(List<CompanyInfo> CompanysInfoList,CurrentCarStatus CurrentConnectCarStatus){

        // Sets the one reported status on every car with that bus id, in any company at any depth.
        for(int i=0;i<CompanysInfoList.size();i++){
            if(CompanysInfoList.get(i).getChildList()!=null){
                SetCurrentConnectCarStatus(CompanysInfoList.get(i).getChildList(),CurrentConnectCarStatus);
            }
            for(int j=0;j<CompanysInfoList.get(i).getCarStatusInfos().size();j++){

                if(CompanysInfoList.get(i).getCarStatusInfos().get(j).getBusID().equals(CurrentConnectCarStatus.getBusID())){
                    CompanysInfoList.get(i).getCarStatusInfos().get(j).setStatusID(CurrentConnectCarStatus.getStatusID());
                }


            }
        }
    }

    /**删除车辆时，从组织及子组织中去掉该车**/
    public void RemoveCar(List<CompanyInfo> CompanysInfoList,String busID){
        for(int i=0;i<CompanysInfoList.size();i++){
            if(CompanysInfoList.get(i).getChildList()!=null){
                RemoveCar(CompanysInfoList.get(i).getChildList(),busID);
            }
            // Runs backwards so that remove(j) does not shift cars still waiting to be checked.
            // Every car with the id is removed, in every company.
            for(int j=CompanysInfoList.get(i).getCarStatusInfos().size()-1;j>=0;j--){
                if(CompanysInfoList.get(i).getCarStatusInfos().get(j).getBusID().equals(busID)){
                    CompanysInfoList.get(i).getCarStatusInfos().remove(j);
                }
            }
        }
    }

    /**设置搜索列表中当前连接车辆的状态**/
    public void SetCurrentConnectCarStatusForSearch(List<CarStatusInfo> list,CurrentCarStatus CurrentConnectCarStatus) {

        // Updates each entry in the flat status list whose bus id matches the reported one.
        for(CarStatusInfo carStatusInfo : list){
            if(carStatusInfo.getBusID().equals(CurrentConnectCarStatus.getBusID())){
                carStatusInfo.setStatusID(CurrentConnectCarStatus.getStatusID());
            }
        }
    }


    /*复制链表element*/
    public void copy(List source, List dest) {
        // Copies item by item. Nested lists become new ArrayLists and other items are shared. The
        // nested branch reads dest.get(i), so dest must start empty for the indexes to line up.
        for (int i = 0; i < source.size(); i++) {
            Object tem = source.get(i);
            if (tem instanceof List) {
                dest.add(new ArrayList());
                copy((List) source.get(i), (List) dest.get(i));
            } else {
                dest.add(tem);
            }
        }
    }

    //去除数组中重复的项
    public void delRepeatForList(){

        for(int i=0;i<elements.size();i++){
            // j runs from the end down to i+1, so a removal never skips an item. For ids a, b, a,
            // c, the third entry is removed and the rest keep their order.
            for(int j=elements.size()-1;j>i;j--){
                if (elements.get(i).getId().equals(elements.get(j).getId())){
                    elements.remove(j);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("CarList_Fargment","CarList_Fargment"+"-----onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("CarList_Fargment","CarList_Fargment"+"-----onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opened on every resume and closed in onPause; the delete dialog uses it to remove rows.
        mgr = new DBManager(getActivity());
        // 取得所有车辆信息，显示在列表中
        mCarList = application.getAllCarList();

        // With no cars the listeners are still set, then this returns before the title and the
        // list are filled.
        if(mCarList.size()==0){
            initListener();
            return ;
        }
        /** 标题栏车辆名称 */
        String strCar = mCarList.get(getActivity().getSharedPreferences("carInfo", MODE_PRIVATE).getInt("_id", 0)).getBusno();
        String strCarID=mCarList.get(getActivity().getSharedPreferences("carInfo", MODE_PRIVATE).getInt("_id", 0)).getBusid();
        if(strCar==null){
            titleTextView.setText(R.string.car);
        }else{
            // The car is shown in the title only once "flag" is true, which both connect methods
            // set.
            if(!getActivity().getSharedPreferences("haveInputPwd", MODE_PRIVATE).getBoolean("flag", false)){
                titleTextView.setText(R.string.car);
            }else{
                titleTextView.setText(strCar + "("+ strCarID+")");
            }
        }

        // 设置adapter 显示车辆列表
        adapter = new RadioAdapter(getActivity());

        for(int i=0;i<mCarList.size();i++){
            // Every row needs an entry, because getView unboxes selected.get(row) and a missing
            // key would throw.
            adapter.selected.put(i, false);//将每个选中位置初始为false
            adapter.ImageResources.put(i,R.drawable.ico_car_qc);//将每个ImageViewd点击之前的图片初始为ico_car_qc
        }

        mListView.setAdapter(adapter);

        // The flag is used once and then reset; the new car, which is last in the list, is then
        // chosen and connected.
        if(getActivity().getSharedPreferences("addOK", MODE_PRIVATE).getBoolean("add", false)){// 添加车辆成功时
            getActivity().getSharedPreferences("addOK", MODE_PRIVATE).edit()
                    .putBoolean("add", false).commit();
            map.clear();
            map.put(mCarList.size()-1, 100);
            mapChoose.clear();
            mapChoose.put("choose_id", mCarList.size()-1);
            Log.i("CarList_Fragment", "position=" + (mCarList.size()-1));
            // Connecting uses the last row, for example index 4 when there are 5 cars.
            connectNewCar(mCarList.size()-1);
            // 标题栏显示新连接的车辆
            String strCar8 = mCarList.get(
                    getActivity().getSharedPreferences("carInfo",
                            MODE_PRIVATE).getInt("_id", -1)).getBusno();
            strCarID =mCarList.get(
                getActivity().getSharedPreferences("carInfo",
                        MODE_PRIVATE).getInt("_id", -1)).getBusid();
            if(strCar8==null){
                titleTextView.setText(getString(R.string.car));
            }else{
                titleTextView.setText(strCar8 + "("+ strCarID+")");
            }
        }

        /** 添加列表点击事件 */
        initListener();

        /**如果车牌号有值 则模拟输入车牌号的动作**/
        if(!car_list_search_et.getText().toString().equals("")){
            String str = car_list_search_et.getText().toString();
            car_list_search_et.setText("");
            car_list_search_et.setText(str);
        }

        Log.d("CarList_Fargment","CarList_Fargment"+"-----onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        // 关闭数据库
        mgr.closeDB();
        Log.d("CarList_Fargment","CarList_Fargment"+"-----onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("CarList_Fargment","CarList_Fargment"+"-----onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView; a new receiver is registered each time the
        // view is created.
        getActivity().unregisterReceiver(carlistreceiver);
        Log.d("CarList_Fargment","CarList_Fargment"+"-----onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("CarList_Fargment","CarList_Fargment"+"-----onDestroy");
    }

    // 自定义BaseAdapter方法
    class RadioAdapter extends BaseAdapter {
        // 用于存储list中每个item中需要配置显示的选中状态,根据具体业务需求，可能需要配置自己所需的数据结构
        private final HashMap<Integer, Boolean> selected = new HashMap<Integer, Boolean>();
        /**
         * Icon for each row index; the entries are set by clicks and mode changes.
         */
        private final HashMap<Integer, Integer> ImageResources = new HashMap<Integer, Integer>();
        private Context context;

        public HashMap<Integer, Boolean> getSelected() {
            return selected;
        }

        /**
         * 构造函数
         *
         * @param context
         */
        public RadioAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Row count follows whichever list mCarList currently points to.
            return mCarList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the bus number string rather than the Car object.
            return mCarList.get(position).getBusno();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int postion, View convertView, ViewGroup parent) {
            // Reuses the row view and its holder when the ListView hands back a recycled view.
            RadioHolder holder = null;
            if (convertView == null) {
                LayoutInflater inflate = LayoutInflater.from(context);
                // 载入item_car_list布局
                convertView = inflate.inflate(R.layout.item_car_list, null);
                holder = new RadioHolder(convertView);
                // 通过setTag将convertView与holder绑定在一起
                convertView.setTag(holder);
            } else {
                // 通过getTag取出与convertView绑定的holder
                holder = (RadioHolder) convertView.getTag();
            }
            // A row's radio shows checked when its index is a key in map; the stored value is
            // never read.
            holder.radio.setChecked(map.get(postion) != null);

            holder.text.setText(mCarList.get(postion).getBusno()+"("+mCarList.get(postion).getBusid()+")");

            // Text colour comes from the status of the matching bus id in the app's status list; a
            // later match overrides an earlier one.
            for(CarStatusInfo carStatusInfo : application.getCarStatusInfoList()){
                if(mCarList.get(postion).getBusid().equals(carStatusInfo.getBusID())){
                    holder.text.setTextColor(getStatusColor(carStatusInfo.getStatusID()));
                }
            }

            //设置cbSelect状态
            holder.cbSelect.setChecked(selected.get(postion));

            //判断是否点击了编辑按钮
            boolean carlist_edit_status = getActivity().getSharedPreferences("carlist_edit_status", MODE_PRIVATE)
                    .getBoolean("carlist_edit_status", false);
            // In edit mode the left image shows the checkbox state. Outside edit mode the box is
            // unchecked on screen while selected keeps its value.
            if(carlist_edit_status){
                if(holder.cbSelect.isChecked()){
                    holder.iv.setImageResource(R.drawable.car_list_true);
                }else{
                    holder.iv.setImageResource(R.drawable.car_list_false);
                }
            }else{
                holder.cbSelect.setChecked(false);
            }

            // Each bind sets a new listener that captures this row's index.
            holder.cbSelect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    //直接设置状态
                    selected.put(postion, !selected.get(postion));
                    // Shows one Toast and prints one line for each entry, keyed 0 to size-1.
                    for (int i = 0; i < selected.size(); i++) {
                        Toast.makeText(getActivity(),
                                "selected " + i + ":" + selected.get(i) + "", Toast.LENGTH_LONG)
                                .show();
                        System.out.println("selected " + i + ":" + selected.get(i) + "");
                    }
                }

            });

            return convertView;
        }

    }

    // 控件对象封装
    class RadioHolder {
        private RadioButton radio;// 车辆名称前面的点
        private TextView text;// 车辆名称或车牌号
        private CheckBox cbSelect;// 多选按钮
        private RelativeLayout relativeLayout;// 底层布局
        private ImageView iv;// 每个item左侧的ImageView

        /**
         * Finds each child view of one item_car_list row.
         */
        public RadioHolder(View convertView) {
            radio = (RadioButton) convertView
                    .findViewById(R.id.item_car_list_radio);
            text = (TextView) convertView
                    .findViewById(R.id.item_car_list_carNO);
            relativeLayout = (RelativeLayout) convertView.
                    findViewById(R.id.item_car_list_relativeLayout);
            iv = (ImageView) convertView.findViewById(R.id.item_car_list_status);
            cbSelect = (CheckBox) convertView.findViewById(R.id.item_car_list_checkBox);
        }
    }

    /** item选中监听 */
    private void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Builds a holder on the tapped row's view so its radio can be checked at once,
                // before the adapter redraws.
                RadioHolder holder = new RadioHolder(view);
                /** 如果处于编辑状态 */
                if (getActivity().getSharedPreferences(
                        "carlist_edit_status", MODE_PRIVATE).getBoolean(
                        "carlist_edit_status", false)) {// 处于编辑状态
                    //原始hashmap数据取反
                    adapter.selected.put(position, !adapter.selected.get(position));
                    if(adapter.selected.get(position)){
                        adapter.ImageResources.put(position, R.drawable.car_list_true);
                    }else{
                        adapter.ImageResources.put(position,R.drawable.car_list_false);
                    }
                    adapter.notifyDataSetChanged();
                } else {// 不处于编辑状态
                    // Outside edit mode the tapped row becomes the only radio mark and the session
                    // pick.
                    adapter.ImageResources.put(position,R.drawable.ico_car_qc);//设置ImageView默认图像
                    holder.radio.setChecked(true);// 将点击到的item前面的radio选中
                    map.clear();
                    map.put(position, 100);
                    mapChoose.clear();
                    mapChoose.put("choose_id", position);
                    adapter.notifyDataSetChanged();
                    //根据所选择的data1连接车辆
                    int carpostion = position;
                    // Takes the car from newmCarList, the filtered list that mListView shows while
                    // it is visible. carpostion then becomes that car's index in the full list.
                    Car curCar = newmCarList.get(position);
                    for(int i=0;i<application.getAllCarList().size();i++){
                        if(application.getAllCarList().get(i).getBusid().equals(curCar.getBusid())){
                            carpostion = i;
                        }
                    }

                    /** 获取选中车辆的 position */
                    int position2;
                    // choose_id was just set to this row, so position2 is the tapped row.
                    if (mapChoose.get("choose_id") != null) {
                        position2 = mapChoose.get("choose_id");
                    }else {
                        position2 = getActivity().getSharedPreferences("carInfo", MODE_PRIVATE)
                                .getInt("position", -1);
                    }
                    if (position2 == -1) {
                        new MessageBox().Show(getActivity(),
                                getString(R.string.app_name),
                                getString(R.string.please_select_car), "",
                                getString(R.string.OK));
                    } else {// 便携
                        Log.i("CarList_Fragment", "position=" + position2);
                        // Saves carpostion as "_id"; the lookups below read it back to name the
                        // car in the title.
                        connectNewCarById(carpostion,position2);
                        String strCar = application.getAllCarList()
                                .get(getActivity().getSharedPreferences(
                                        "carInfo", MODE_PRIVATE).getInt(
                                        "_id", -1)).getBusno();
                        String strCarID = application.getAllCarList()
                                .get(getActivity().getSharedPreferences(
                                        "carInfo", MODE_PRIVATE).getInt(
                                        "_id", -1)).getBusid();
                        //连接成功后，保存该车辆的busid到本地
                        getActivity().getSharedPreferences("last_busid",MODE_PRIVATE).edit().putString("last_busid",strCarID).commit();
                        if (strCar == null) {
                            titleTextView.setText(getString(R.string.car));
                        } else {
                            titleTextView.setText(strCar + "("+ strCarID+")");
                        }
                    }
                }
            }
        });
        /** 点击 编辑(取消编辑)按钮 */
        car_list_status_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles edit mode. Entering sets every icon to unchecked; leaving also resets
                // every icon and clears every selection.
                boolean edit_status = getActivity().getSharedPreferences("carlist_edit_status", MODE_PRIVATE).getBoolean("carlist_edit_status",false);
                //如果不是编辑状态
                if(!edit_status){
                    getActivity().getSharedPreferences("carlist_edit_status", MODE_PRIVATE).edit().putBoolean("carlist_edit_status", true).commit();// 保存进入编辑状态
                    for(int j=0;j<adapter.ImageResources.size();j++){
                        adapter.ImageResources.put(j, R.drawable.car_list_false);// 存储多选按钮的状态
                    }
                    // Setting the adapter again rebuilds all visible rows for the new mode.
                    mListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }else{
                    getActivity().getSharedPreferences("carlist_edit_status", MODE_PRIVATE).edit().putBoolean("carlist_edit_status",false).commit();// 保存退出编辑状态
                    for(int j=0;j<adapter.ImageResources.size();j++){
                        adapter.ImageResources.put(j, R.drawable.ico_car_qc);// 存储多选按钮的状态
                    }
                    for (int i = 0; i < adapter.selected.size(); i++) {
                        adapter.selected.put(i, false);// 存储多选按钮的状态
                    }
                    mListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        /** 点击 添加车辆按钮 */
        rl_car_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-car screen; onResume picks up the result through the "addOK" flag.
                startActivity(new Intent(getActivity(), BusAddActivity.class));
            }
        });
        /** 点击添加车辆按钮 */
        mBut_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the sliding menu first if it is open; this needs the host to be
                // MainActivity.
                if(((MainActivity) getActivity()).getmSlidingMenu().isMenuShowing())
                    ((MainActivity) getActivity()).toggle();
                startActivity(new Intent(getActivity(), BusAddActivity.class));
            }
        });
        /** 删除按钮事件 */
        mBut_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Counts the rows currently selected for deletion.
                int temp = 0;
                for (int i = 0; i < adapter.selected.size(); i++) {
                    if (adapter.selected.get(i))
                        temp += 1;
                }
                // With nothing selected, the delete button only toggles edit mode, the same as the
                // edit icon.
                if (0 == temp) {
                    // 判断是否处于编辑状态
                    if (!getActivity().getSharedPreferences("carlist_edit_status", MODE_PRIVATE).getBoolean("carlist_edit_status", false)) {// 未处于编辑状态
                        getActivity().getSharedPreferences("carlist_edit_status", MODE_PRIVATE).edit().putBoolean("carlist_edit_status", true).commit();// 保存进入编辑状态
                        for(int j=0;j<adapter.ImageResources.size();j++){
                            adapter.ImageResources.put(j,R.drawable.car_list_false);// 存储多选按钮的状态
                        }
                        mListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }else{
                        getActivity().getSharedPreferences("carlist_edit_status", MODE_PRIVATE).edit().putBoolean("carlist_edit_status",false).commit();// 保存退出编辑状态
                        for(int j=0;j<adapter.ImageResources.size();j++){
                            adapter.ImageResources.put(j,R.drawable.ico_car_qc);// 存储多选按钮的状态
                        }
                        for (int i = 0; i < adapter.selected.size(); i++) {
                            adapter.selected.put(i, false);// 存储多选按钮的状态
                        }
                        mListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }

                // BtnClick is set on the object Show returns, and it runs when the dialog's
                // buttons are pressed.
                new MessageBox().Show(
                        getActivity(),
                        getString(R.string.app_name),
                        getString(R.string.delete_Prompt),
                        getString(R.string.Cancel),
                        getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves everything as it is.
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            return;
                        }else if (which == DialogInterface.BUTTON_POSITIVE) {
                            List<Car> deleted = new ArrayList<Car>();
                            // Saves a reference to the connected car before anything is removed,
                            // so its new index can be stored after the list shrinks.
                            Car selectedCar = application.getAllCarList().get(getActivity().getSharedPreferences("carInfo", MODE_PRIVATE).getInt("_id", 0));
                            for (int i = 0; i < adapter.selected.size(); i++) {
                                if (adapter.selected.get(i)) {
                                    // Row i indexes mCarList, the list the flat view shows, which
                                    // is the filtered list while searching.
                                    deleted.add(mCarList.get(i));
                                    busConnectListener.onBusDelete(mCarList.get(i));// 通知主窗口也删除已连接车辆
                                    // Removes the car's database row by its own _id field.
                                    mgr.deleteCar(mCarList.get(i).get_id());
                                    adapter.selected.put(i, false);
                                    // Resets a per-car flag kept in a preferences file named after
                                    // the bus id.
                                    getActivity().getSharedPreferences(mCarList.get(i).getBusid(),
                                            MODE_PRIVATE).edit().putBoolean("haveSetYLAndPL", false)
                                            .commit();
                                    // A deleted car is the connected one when its place in the
                                    // app's car list equals the saved "_id". In that case the saved
                                    // position and cached data are cleared and the host refreshes.
                                    if(application.getAllCarList().indexOf(mCarList.get(i))==(getActivity().getSharedPreferences("carInfo",
                                            MODE_PRIVATE).getInt("_id", -1))){

                                        // 删除当前连接的车辆，解除所有绑定关系
                                        getActivity().getSharedPreferences("carInfo", MODE_PRIVATE).edit()
                                                .putInt("position", -1).commit();
                                        getActivity().getSharedPreferences("car_status_obd_data", MODE_PRIVATE).edit()
                                                .putString("obd_linshishuju", "").commit();
                                        getActivity().getSharedPreferences("car_home_data", MODE_PRIVATE).edit()
                                                .putString("homeData", "").commit();
                                        map.clear();
                                        mapChoose.clear();
                                        busConnectListener.onBusRefresh();// 取消车辆视角
                                    }
                                }
                            }
                            // The deleted cars leave the app's list, the companies and this tree (the side
                            // menu's is made anew); "_id" follows the selected car to its new place (0 once it is deleted).
                            application.getAllCarList().removeAll(deleted);
                            // For example, with cars A, B and C where C is saved and B is deleted,
                            // C moves from index 2 to 1 and 1 is saved; if C itself is deleted,
                            // indexOf returns -1 and 0 is saved.
                            getActivity().getSharedPreferences("carInfo", MODE_PRIVATE).edit().putInt("_id", Math.max(0, application.getAllCarList().indexOf(selectedCar))).commit();
                            for (Car car : deleted) {
                                RemoveCar(CompanysInfoList, car.getBusid());
                                // Runs backwards over Allelements so removals keep the indexes
                                // valid. Only leaf nodes with the bus id go, and each removed node
                                // is also taken out of the visible elements.
                                for (int j = Allelements.size() - 1; j >= 0; j--) {
                                    if (!Allelements.get(j).isHasChildren() && Allelements.get(j).getId().equals(car.getBusid())) {
                                        elements.remove(Allelements.remove(j));
                                    }
                                }
                            }
                            treeViewAdapter.notifyDataSetChanged();
                            // The host's list is refreshed only when this fragment is the shared
                            // instance.
                            if (CarList_Fargment.this == getInstance()) {
                                ((MainActivity) getActivity()).isLeftCarList();
                            }
                            // Points mCarList back at the full list, which ends any filtered view
                            // in this adapter.
                            mCarList = application.getAllCarList();
                            // Restores the radio mark from the saved position, which is -1 if the
                            // connected car was just deleted.
                            map.put(getActivity().getSharedPreferences("carInfo",
                                    MODE_PRIVATE).getInt("position", -1), 100);

                            // Redraws the flat list with the shorter list and the cleared
                            // selections.
                            adapter.notifyDataSetChanged();
                        }
                    }
                };

            }
        });
        /** 连接车辆点击事件 */
        mBut_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** 获取选中车辆的 position */
                int position;
                // Uses the row picked in this session, or the saved position if there is none.
                if (mapChoose.get("choose_id") != null) {
                    position = mapChoose.get("choose_id");
                }else {
                    position = getActivity().getSharedPreferences("carInfo", MODE_PRIVATE)
                            .getInt("position", -1);
                }
                Toast.makeText(getActivity(),"点击了添加车辆",Toast.LENGTH_LONG).show();
                if (position == -1) {
                    new MessageBox().Show(getActivity(),
                            getString(R.string.app_name),
                            getString(R.string.please_select_car), "",
                            getString(R.string.OK));
                } else {
                    // When the chosen row equals the saved position, the host gets 20002 and
                    // nothing is saved; otherwise connectNewCar saves that row and reports 20001.
                    if (position == getActivity().getSharedPreferences("carInfo",
                            MODE_PRIVATE).getInt("position", -1)) {// 便携
                        Log.i("CarList_Fragment", "position=" + position);
                        busConnectListener.onBusSelect(20002);
                    } else {// 便携
                        Log.i("CarList_Fragment", "position=" + position);
                        connectNewCar(position);
                    }
                }
            }
        });

        car_list_search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change clears the buffer and filters from the full list again, so both
                // narrowing and widening the text work.
                newmCarList.clear();
                mCarList = application.getAllCarList();
                String text = car_list_search_et.getText().toString();
                // Empty text brings back the tree and hides the flat list.
                if (TextUtils.isEmpty(text)) {//如果为空、显示树状数据集列表
                    mListView.setVisibility(View.GONE);
                    treeListView.setVisibility(View.VISIBLE);
                } else {
                    //如果不为空 则根据busid或busno获取过滤后的车辆数据集列表
                    mListView.setVisibility(View.VISIBLE);
                    treeListView.setVisibility(View.GONE);
                    // getNewData reads mCarList, which was set to the full list just above.
                    mCarList = getNewData(text);
                    mListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /*车辆列表搜索框焦点变化监听事件——失去焦点时，隐藏输入法*/
        car_list_search_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                    // The keyboard is hidden once the search box loses focus.
                    if (!car_list_search_et.hasFocus()){
                        InputMethodManager imm = (InputMethodManager) ((MainActivity) getActivity()).getSystemService(MainActivity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(car_list_search_et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
            }
        });
    }

    /**
     * 连接新车
     *
     * @param position
     */
    private void connectNewCar(int position) {
        // 保存车辆信息到系统
        getActivity().getSharedPreferences("carInfo", MODE_PRIVATE).edit()
                .putInt("_id", application.getAllCarList().indexOf(mCarList.get(position))).putInt("position", position)
                .commit();
        // The commit above stores "_id" as the car's index in the full list, found with indexOf,
        // and "position" as its row; "flag" lets onResume show the car in the title.
        getActivity().getSharedPreferences("haveInputPwd", MODE_PRIVATE).edit()
                .putBoolean("flag", true).commit();
        // Sets "e_flush" to 1 in the "edit_flush" preferences whenever a car is connected.
        getActivity().getSharedPreferences("edit_flush", MODE_PRIVATE).edit()
                .putInt("e_flush", 1).commit();

        // 连接新车，清空以前系统中保存的此车的OBD信息和自己定位信息
        getActivity().getSharedPreferences("car_status_obd_data", MODE_PRIVATE).edit()
                .putString("obd_linshishuju", "").commit();
        // Empty strings clear the data cached for the previous car; the same two keys are cleared
        // when the connected car is deleted.
        getActivity().getSharedPreferences("car_home_data", MODE_PRIVATE).edit()
                .putString("homeData", "").commit();

        // Tells the host about the new connection only after all preferences are committed.
        busConnectListener.onBusSelect(20001);
    }

    /**
     * 连接新车
     *
     * @param carPosition
     * @param positon
     */
    private void connectNewCarById(int carPosition,int positon){
        // 保存车辆信息到系统
        getActivity().getSharedPreferences("carInfo", MODE_PRIVATE).edit().putInt("_id", carPosition).putInt("position", positon).commit();
        getActivity().getSharedPreferences("haveInputPwd", MODE_PRIVATE).edit().putBoolean("flag", true).commit();
        getActivity().getSharedPreferences("edit_flush", MODE_PRIVATE).edit().putInt("e_flush", 1).commit();

        // 连接新车，清空以前系统中保存的此车的OBD信息和自己定位信息
        getActivity().getSharedPreferences("car_status_obd_data", MODE_PRIVATE).edit().putString("obd_linshishuju", "").commit();
        getActivity().getSharedPreferences("car_home_data", MODE_PRIVATE).edit().putString("homeData", "").commit();

        busConnectListener.onBusSelect(20001);
    }

    /*获取当前过滤列表*/
    private List<Car> getNewData(String queryString) {
        // Matches case-insensitively on a substring of the bus id or bus number; for example, the
        // query "ab1" matches the bus id "XAB12". Results are appended to newmCarList, so the
        // caller must clear it first.
        for (int i = 0; i < mCarList.size(); i++) {
            Car car = mCarList.get(i);
            // Both getBusid and getBusno must return non-null values for every car.
            if (car.getBusid().toUpperCase().contains(queryString.toUpperCase())||car.getBusno().toUpperCase().contains(queryString.toUpperCase())) {
                newmCarList.add(car);
            }
        }
        return newmCarList;
    }

    /*设置车辆颜色*/
    public int getStatusColor(String statuId){
        // "84", "99" and any unlisted code all give white; statuId must not be null.
        if(statuId.equals("81")) {
            return Color.YELLOW;
        }else if(statuId.equals("82")) {
            return Color.GREEN;
        }else if(statuId.equals("83")) {
            return Color.RED;
        }else if(statuId.equals("84")) {
            return Color.WHITE;
        }else if(statuId.equals("96")) {
            return Color.GRAY;
        }else if(statuId.equals("99")) {
            return Color.WHITE;
        }
        return Color.WHITE;
    }

    /**
     * 自定义广播接收器——车辆列表状态广播接收器
     */
    private class CarListBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception during an update is caught and ignored, so a bad extra leaves the
            // previous state as it was.
            try {
                /**设置初始车辆的状态**/
                if(intent.getAction().equals("CurrentCarStatusList")){
                    // Empties the old list before the reference is replaced by the list carried in
                    // the Intent.
                    CurrentCarStatusList.removeAll(CurrentCarStatusList);
                    CurrentCarStatusList = (List<CurrentCarStatus>) intent.getSerializableExtra("CurrentCarStatusList");
                    // Writes the new statuses into the CarStatusInfo objects inside
                    // CompanysInfoList, then asks the tree to redraw.
                    SetCurrentCarStatus(CompanysInfoList, CurrentCarStatusList);
                    treeViewAdapter.notifyDataSetChanged();
                }

                /**刷新当前连接车辆的状态**/
                if(intent.getAction().equals("CurrentConnectCarStatus")){
                    // Carries the status of the connected car only.
                    CurrentCarStatus currentConnectCarStatus = (CurrentCarStatus) intent.getSerializableExtra("CurrentConnectCarStatus");
                    //设置当前连接车辆的状态
                    SetCurrentConnectCarStatus(CompanysInfoList, currentConnectCarStatus);
                    treeViewAdapter.notifyDataSetChanged();
                    //更改adapter的状态
                    SetCurrentConnectCarStatusForSearch(application.getCarStatusInfoList(), currentConnectCarStatus);
                    adapter.notifyDataSetChanged();
                }
            }catch (Exception ex){
            }
        }
    }
}
