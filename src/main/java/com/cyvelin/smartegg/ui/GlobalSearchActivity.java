/*
 * Runs a keyword search over remotes, shows the results page by page in one ListView, and lets the
 * user drill from a result into the remotes under its tag. Search requests, tag lookups and remote
 * downloads all report back by posting numbered messages to mHandler, which updates the list,
 * swaps adapters and opens the test screen. The list shows either the search rows in data through
 * adapter or the tag rows through modelTagAdapter, and adapter_tag records which one is attached.
 * Item clicks and back presses branch on that flag, while page, index and data are shared between
 * the callbacks, the click handler and mHandler.
 */
package com.cyvelin.smartegg.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelin.smartegg.adapter.GlobalSearchAdapter;
import com.cyvelin.smartegg.adapter.ModelTagAdapter;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Device;
import com.cyvelin.smartegg.dbhelp.DeviceDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.global_search.GlobalSearchApiService;
import com.cyvelin.smartegg.global_search.GlobalSearchModelObject;
import com.cyvelin.smartegg.global_search.GlobalSearchModelParam;
import com.cyvelin.smartegg.global_search.GlobalSearchResultBean;
import com.cyvelin.smartegg.global_search.ListBean;
import com.cyvelin.smartegg.global_search.ListBeanShort;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.search_remoters.RemoterTagModelObject;
import com.cyvelin.smartegg.search_remoters.SearchRemotersApiService;
import com.cyvelin.smartegg.search_remoters.SearchRemotersModelObject;
import com.cyvelin.smartegg.search_remoters.SearchRemotersParamsModel;
import com.cyvelin.smartegg.utils.UIUnit;
import com.cyvelin.smartegg.view.SwipeRefreshLayout;
import com.aicotech.aicoupdate.R;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchActivity extends BaseActivity {

    /**
     * Set in initView and cleared on destroy only while it still points at this activity, so an
     * older instance that finishes does not wipe out a newer one.
     */
    public static GlobalSearchActivity instance;
    EditText filter_edit;
    RelativeLayout empty_view,hint_view;
    /**
     * Next page to request. onLoad raises it before loading, and every path that sends nothing or
     * fails lowers it again, so it stays at least 1.
     */
    int page = 1;
    /**
     * Position of the tapped search row, copied from message 3 for getTagList.
     */
    int index = 0;
    private ListView mListView;
    View footer_view;
    private SwipeRefreshLayout mSwipeLayout;
    GlobalSearchAdapter adapter;
    ModelTagAdapter modelTagAdapter;
    List<GlobalSearchResultBean> data;
    List<Device> devices;
    private PopupWindow reachLimitDialog;
    private List<RemoterTagModelObject> model_tag_data;

    private static final int GLOBAL_SEARCH_ADAPTER = 1;
    private static final int MODEL_TAG_ADAPTER = 2;
    /**
     * Records which adapter the ListView shows. Click handling and back navigation both rely on it
     * being kept in step with every setAdapter call.
     */
    private int adapter_tag = GLOBAL_SEARCH_ADAPTER;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch ( msg.what )
            {
                // Messages 1 and 6 both redisplay search results after loadData has appended rows,
                // and they differ only in the footer. Message 1 (a page where all 20 rows match
                // local devices) adds the footer only while fewer than 8 rows are shown, while
                // message 6 always adds it. Removing the footer first keeps it attached at most
                // once.
                case 1:
                    dismissProgress();
                    if(hint_view.isShown()){
                        hint_view.setVisibility(View.GONE);
                    }
                    mListView.removeFooterView(footer_view);
                    if (data != null && data.size() > 0) {
                        mSwipeLayout.setVisibility(View.VISIBLE);
                        empty_view.setVisibility(View.GONE);
                        if (data.size()<8)
                        mListView.addFooterView(footer_view, null, false);
                        // When coming back from the tag list, the search adapter is reattached
                        // rather than just notified, and the flag is switched back.
                        if (adapter_tag == GLOBAL_SEARCH_ADAPTER) {
                            adapter.notifyDataSetChanged();
                        } else {
                            mListView.setAdapter(adapter);
                            adapter_tag = GLOBAL_SEARCH_ADAPTER;
                        }
                        mSwipeLayout.setRefreshing(false);
                        mSwipeLayout.setLoading(false);
                    } else {
                        mSwipeLayout.setVisibility(View.GONE);
                        empty_view.setVisibility(View.VISIBLE);
                    }
                    break;
                case 6:
                    dismissProgress();
                    if(hint_view.isShown()){
                        hint_view.setVisibility(View.GONE);
                    }
                    mListView.removeFooterView(footer_view);
                    if (data != null && data.size() > 0) {
                        mSwipeLayout.setVisibility(View.VISIBLE);
                        empty_view.setVisibility(View.GONE);
                        mListView.addFooterView(footer_view, null, false);
                        if (adapter_tag == GLOBAL_SEARCH_ADAPTER) {
                            adapter.notifyDataSetChanged();
                        } else {
                            mListView.setAdapter(adapter);
                            adapter_tag = GLOBAL_SEARCH_ADAPTER;
                        }
                        mSwipeLayout.setRefreshing(false);
                        mSwipeLayout.setLoading(false);
                    } else {
                        mSwipeLayout.setVisibility(View.GONE);
                        empty_view.setVisibility(View.VISIBLE);
                    }
                    break;

                // Failure, or nothing to show: clears the progress and the refresh and load
                // indicators without touching the list.
                case 2:
                    dismissProgress();
                    mSwipeLayout.setRefreshing(false);
                    mSwipeLayout.setLoading(false);
                    break;

                // Starts the tag lookup with the position the click handler put in arg1.
                case 3:
                    index = msg.arg1;
                    getTagList();
                    break;

                case 7:
                    dismissProgress();
                    mSwipeLayout.setLoading(false);

                    // Builds the remote's screen from its id and the category id that getTagList
                    // stored in RunConstant, then opens it in test mode.
                    Intent intent_test = UIUnit.remoteViewController(getApplicationContext(),msg.obj.toString(), RunConstant.category_id);
                    intent_test.putExtra("remoter_id", msg.obj.toString());
                    intent_test.putExtra("mode", "test");
                    startActivity(intent_test);
                    break;

                case 8:
                    dismissProgress();
                    mSwipeLayout.setLoading(false);
                    // The tag has several remotes, so the list switches to them. adapter_tag marks
                    // the switch so that clicks download a remote and back restores the search
                    // rows.
                    model_tag_data = (List<RemoterTagModelObject>) msg.obj;
                    modelTagAdapter = new ModelTagAdapter(GlobalSearchActivity.this, model_tag_data);
                    mListView.setAdapter(modelTagAdapter);
                    adapter_tag = MODEL_TAG_ADAPTER;
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.global_search);

        View statusBarBackground = findViewById(R.id.statusBarBackground);
        RelativeLayout statusBarLayout = (RelativeLayout)findViewById(R.id.statusBarLayout);
        setStatusBarColor(statusBarBackground, Color.parseColor("#F0F5EF"));
        statusBarLayout.setBackgroundColor(Color.parseColor("#F0F5EF"));
        // From Android M, the light-status-bar flag gives dark icons over the pale #F0F5EF
        // background, and the layout-fullscreen flag lets content draw behind the status bar.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    public void initView(){
        instance=this;

        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backPrevStep();
            }
        });

        filter_edit = (EditText)findViewById(R.id.filter_edit);
        filter_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key starts a new search: old rows are cleared and page is
                // reset to 1, so results from an earlier keyword never mix in.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    data.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    loadData();
                    return true;
                }
                return false;
            }
        });

        mListView = (ListView) findViewById(R.id.listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (isFastDoubleClick()) {
                    return;
                }

                if (adapter_tag == GLOBAL_SEARCH_ADAPTER) {
                    // Users with id "0" may keep only a limited number of downloaded remotes. all
                    // is the stored list size minus one, and the tap is blocked when all reaches 6
                    // or when all plus past deletions reaches 10. Example: 5 stored remotes and 5
                    // deletions give all = 4 and 4 + 5 = 9, so the tap goes through; one more
                    // deletion makes 10 and shows the limit dialog.
                    if (LocalConstant.getInstance(GlobalSearchActivity.this).getUserId().equals("0")) {
                        int delete_number = LocalConstant.getInstance(GlobalSearchActivity.this).getDeleteNumber();
                        List list = RemoterDBHelp.getHelp(GlobalSearchActivity.this).getDownRemoterList(RunConstant.user_id);
                        int all = list.size() - 1;
                        if (all >= 6 || all+delete_number>=10) {
                            showReachLimitDialog(getResources().getString(R.string.KeyAnonymousUserRemoteCountsReachLimits));
                            return;
                        }
                    }
                    // The handler stores the position in index and then runs getTagList.
                    Message msg = new Message();
                    msg.what = 3;
                    msg.arg1 = position;
                    mHandler.sendMessage(msg);

                } else {
                    // In tag mode, the position indexes the remote list delivered by message 8.
                    String remote_id = model_tag_data.get(position).getId();
                    downloadRemoteAndGotoTest(remote_id);

                }
            }
        });
        footer_view  = getLayoutInflater().inflate(R.layout.global_search_list_footer_view, null);
        empty_view = (RelativeLayout) findViewById(R.id.layout_empty);
        empty_view.setVisibility(View.GONE);

        hint_view = (RelativeLayout) findViewById(R.id.layout_hint);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        mSwipeLayout.setVisibility(View.GONE);
        // Load-more asks for the next page. loadData undoes the increment if it sends nothing or
        // the request fails.
        mSwipeLayout.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                page++;
                loadData();
            }
        });

        data = new ArrayList<GlobalSearchResultBean>();
        // Locally stored devices, read once here. getDeviceByDeviceID matches search rows against
        // this list.
        devices = DeviceDBHelp.gethelp(GlobalSearchActivity.this).getDeviceList();
        adapter = new GlobalSearchAdapter(GlobalSearchActivity.this, data);
        mListView.setAdapter(adapter);
    }

    /**
     * Looks up the remotes filed under the tag of the search row at index. First it saves the
     * row's category id, category name and brand name in RunConstant, using the cn fields when
     * language is 1 and the en fields otherwise; the test screen later uses that category id. The
     * response's count decides the next step: exactly 1 downloads that remote at once, more than 1
     * shows the list through message 8, and 0 or a nonzero rescode ends with message 2.
     */
    public void getTagList() {
        if (data==null) return;
        GlobalSearchResultBean selected_result = data.get(index);
        long tag_id = selected_result.tag_id;
        ListBeanShort category = selected_result.device_category;
        ListBean brand = selected_result.brand;
        RunConstant.category_id = category.id;
        RunConstant.category_name = RunConstant.language==1 ? category.cn_short : category.en_short;
        RunConstant.brand_name = RunConstant.language==1 ? brand.cn : brand.en;

        // Empty strings for the other filters, so only the tag id narrows the lookup.
        SearchRemotersParamsModel params_model = new SearchRemotersParamsModel("", "", "");
        params_model.setTag_id(tag_id+"");

        mSwipeLayout.setLoading(true);
        showProgress();

        SearchRemotersApiService service = new SearchRemotersApiService(params_model);
        service.Send(new SDCallback(){
            @Override
            public void onFailure(Exception e) {
                mHandler.sendEmptyMessage(2);
                checkNetWork();
            }

            @Override
            public void onResponse(SDBaseModel e1) {

                final SearchRemotersModelObject obj = (SearchRemotersModelObject) e1;

                if (obj.getRescode() == 0 && obj.count != null) {
                    int count = Integer.parseInt(obj.count);
                    Logger.t("count").d(obj.count);
                    if (count == 1) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String remote_id = obj.result.get(0).getId();
                                downloadRemoteAndGotoTest(remote_id);
                            }
                        });
                    } else if (count > 1) {
                        Message msg = new Message();
                        msg.what = 8;
                        msg.obj = obj.result;
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(2);
                    }
                } else {
                    mHandler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Downloads and caches the remote through RunConstant. On rescode 0 it posts message 7
     * carrying the id so the handler opens the test screen; any failure posts message 2.
     */
    private void downloadRemoteAndGotoTest(final String remote_id) {
        showProgress();
        RunConstant.downloadAndCacheRemote(remote_id, new SDCallback() {
            @Override
            public void onFailure(Exception e) {
                mHandler.sendEmptyMessage(2);
                checkNetWork();
            }

            @Override
            public void onResponse(SDBaseModel e) {
                if (e.getRescode() == 0) {
                    Message msg = new Message();
                    msg.what = 7;
                    msg.obj = remote_id;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Fetches one page of results for the trimmed keyword and adds them to data. A keyword shorter
     * than 2 or longer than 15 characters sends nothing. Example: with "a" typed, pulling for more
     * after page 2 raises page to 3, and this method puts it back to 2.
     */
    public void loadData(){

        String masterKey = filter_edit.getText().toString().trim();
        if (masterKey.length()<2 || masterKey.length()>15) {
            if (page > 1) page--;
            return;
        } else {

            GlobalSearchModelParam params_model = new GlobalSearchModelParam(masterKey, page+"");
            showProgress();
            GlobalSearchApiService service = new GlobalSearchApiService(params_model);
            service.Send(new SDCallback(){
                @Override
                public void onFailure(Exception e) {
                    if (page > 1) page--;
                    mHandler.sendEmptyMessage(2);
                    checkNetWork();
                }

                @Override
                public void onResponse(SDBaseModel e) {
                    final GlobalSearchModelObject obj = (GlobalSearchModelObject) e;
                    if (obj.result != null){
                        // runOnUiThread either runs this at once or queues it ahead of the handler
                        // message below, so data already holds the new rows when message 1 or 6 is
                        // handled.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                data.addAll(obj.result);
                            }
                        });
                        // Counts only rows whose category id matches a locally stored device.
                        // Example: a page of 20 rows where 18 match gives 18, so message 6 is
                        // sent. All rows are still added to data either way.
                        List temp_list = new ArrayList();
                        for (GlobalSearchResultBean model : obj.result) {
                            Long device_id = model.device_category.id;
                            if (getDeviceByDeviceID(device_id) != null) {
                                temp_list.add(model);
                            }
                        }
                        // a full page of known devices keeps loading more possible
                        if (temp_list.size() == 20) {
                            mHandler.sendEmptyMessage(1);
                        } else {
                            mHandler.sendEmptyMessage(6);
                        }
                    } else {
                        if (page > 1) page--;
                        mHandler.sendEmptyMessage(2);
                    }
                }
            });
        }
    }

    /**
     * Scans the stored devices one by one for an id equal to type. Returns null when the device
     * list was never loaded or nothing matches.
     */
    public Device getDeviceByDeviceID(Long type){
        if(devices == null){
            return null;
        }
        for (Device o : devices) {
            if (o.getId() == type) {
                return o;
            }
        }
        return null;
    }

    /**
     * Shows message in a full-screen popup whose OK button dismisses it and clears
     * reachLimitDialog.
     */
    public void showReachLimitDialog(String message) {
        LayoutInflater layoutInflater =getLayoutInflater();
        View popView = layoutInflater.inflate(R.layout.reach_limit_dialog, null);
        TextView ok = (TextView) popView.findViewById(R.id.ok);
        TextView content_view= (TextView) popView.findViewById(R.id.content);
        content_view.setText(message);
        reachLimitDialog = new PopupWindow(popView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        reachLimitDialog.setFocusable(true);
        reachLimitDialog.setBackgroundDrawable(new BitmapDrawable());

        View rootview = findViewById(R.id.main);
        // A popup needs a window token to display, so it is shown only when the root view is
        // attached. Otherwise the dialog is built but stays hidden.
        if (rootview != null && rootview.getWindowToken() != null) {
            reachLimitDialog.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        }

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (reachLimitDialog != null) {
                    reachLimitDialog.dismiss();
                    reachLimitDialog = null;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        backPrevStep();
    }

    /**
     * Back leaves the activity only from the search rows. From the tag list it reattaches the
     * search adapter with data, so the earlier results return without a new request.
     */
    private void backPrevStep() {
        if (adapter_tag == GLOBAL_SEARCH_ADAPTER) {
            finish();
        } else {
            adapter.setData(data);
            mListView.setAdapter(adapter);
            adapter_tag = GLOBAL_SEARCH_ADAPTER;
        }
    }
}
