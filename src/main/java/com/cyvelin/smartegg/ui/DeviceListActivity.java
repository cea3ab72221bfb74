/*
 * Shows the list of device categories from the local database and a search panel for remote
 * controls, moving between the two as the user types, searches and taps. The category grid fills
 * from DeviceDBHelp and falls back to a server fetch when the table is empty. Network callbacks
 * post their results to mHandler, and its switch does all the list and progress view changes. The
 * one ListView holds either global search results or a remoter tag list, and ADAPTER_TAG records
 * which is set, so item clicks, pull-to-load and back presses behave differently for each.
 * RunConstant fields are set before opening the brand list or a remote test screen.
 */
package com.cyvelin.smartegg.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvelin.smartegg.adapter.DeviceGridAdapter;
import com.cyvelin.smartegg.adapter.GlobalSearchAdapter;
import com.cyvelin.smartegg.adapter.ModelTagAdapter;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Device;
import com.cyvelin.smartegg.dbhelp.DeviceDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.device_categories.DeviceCategoriesApiService;
import com.cyvelin.smartegg.device_categories.DeviceCategoriesModelObject;
import com.cyvelin.smartegg.device_categories.DeviceCategoriesParamsModel;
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
import com.cyvelin.smartegg.transform.TransformAPiDB;
import com.cyvelin.smartegg.utils.UIUnit;
import com.cyvelin.smartegg.view.KeyboardStateObserver;
import com.cyvelin.smartegg.view.SwipeRefreshLayout;
import com.aicotech.aicoupdate.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends BaseActivity {

    /**
     * Static reference to the most recently created activity, assigned in initView.
     */
    public static DeviceListActivity instance;
    private View footer_view;
    private EditText filter_edit;
    private ImageView img_clear;
    private ListView mListView;
    private RelativeLayout layoutSearchResult;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout empty_view;
    private TextView empty_text;

    /**
     * Tracks which adapter mListView holds; it starts as GLOBAL_SEARCH_ADAPTER because initView
     * sets globalSearchAdapter first.
     */
    private int ADAPTER_TAG = 21;
    private GlobalSearchAdapter globalSearchAdapter;
    /**
     * Backing list of globalSearchAdapter; cleared on each new search and extended page by page,
     * and getTagList indexes into it by tapped row position.
     */
    private List<GlobalSearchResultBean> searchData = new ArrayList<GlobalSearchResultBean>();

    private static final int GLOBAL_SEARCH_ADAPTER = 21;
    private static final int MODEL_TAG_ADAPTER = 22;

    private static final int MESSAGE_WHAT_LOAD_SEARCH_DATA = 1;
    private static final int MESSAGE_WHAT_DISMISS_PROGRESS = 2;
    private static final int MESSAGE_WHAT_GET_TAG_LIST = 3;
    private static final int MESSAGE_WHAT_GO_TO_TEST = 7;
    private static final int MESSAGE_WHAT_LOAD_TAG_DATA = 8;

    /**
     * One-based result page sent to the search API; reset to 1 on a new search and incremented by
     * pull-to-load.
     */
    private int page = 1;
    /**
     * Row position of the tapped search result, copied from the message before getTagList reads
     * it.
     */
    private int index = 0;
    private ModelTagAdapter modelTagAdapter;
    private List<RemoterTagModelObject> tagData = new ArrayList<RemoterTagModelObject>();
    private boolean isSoftInputShowing = false; //not showing when entering the page

    /**
     * Previous editor text, so afterTextChanged can detect the change into an empty field.
     */
    private String last_text = "";

    private PopupWindow reachLimitDialog;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_WHAT_GET_TAG_LIST: {
                    // The row position arrives in arg1 and must be stored before getTagList runs,
                    // since that method reads the field rather than a parameter.
                    index = msg.arg1;
                    getTagList();
                }
                break;
                case MESSAGE_WHAT_DISMISS_PROGRESS:
                    dismissProgress();
                    swipeRefreshLayout.setLoading(false);
                    break;
                case MESSAGE_WHAT_LOAD_SEARCH_DATA:
                    // True when the latest page had at least 20 results whose category exists
                    // locally, meaning another page is expected.
                    boolean haveMoreData = (Boolean) msg.obj;
                    dismissProgress();
                    // The footer is removed first so it is never added twice when pages
                    // accumulate.
                    mListView.removeFooterView(footer_view);
                    layoutSearchResult.setVisibility(View.VISIBLE);
                    if (searchData != null && searchData.size() > 0) {
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        empty_view.setVisibility(View.GONE);
                        // The footer is added unless more data is expected and at least 8 rows
                        // exist; for example 25 rows with more pending show no footer, while 5
                        // rows or a final page show it.
                        if (haveMoreData && searchData.size() >= 8) {
                        } else {
                            mListView.addFooterView(footer_view, null, false);
                        }
                        // If the tag list is showing, the search adapter is put back instead of
                        // just being refreshed.
                        if (ADAPTER_TAG == GLOBAL_SEARCH_ADAPTER) {
                            globalSearchAdapter.notifyDataSetChanged();
                        } else {
                            mListView.setAdapter(globalSearchAdapter);
                            ADAPTER_TAG = GLOBAL_SEARCH_ADAPTER;
                        }
                        swipeRefreshLayout.setLoading(false);
                    } else {
                        swipeRefreshLayout.setVisibility(View.GONE);
                        empty_text.setText(getResources().getString(R.string.KeySearchNotReuslt));
                        empty_view.setVisibility(View.VISIBLE);
                    }
                    break;
                case MESSAGE_WHAT_LOAD_TAG_DATA:
                    dismissProgress();
                    mListView.removeFooterView(footer_view);
                    swipeRefreshLayout.setLoading(false);
                    // The tag list always shows the footer, since pull-to-load does nothing in
                    // this mode.
                    mListView.addFooterView(footer_view, null, false);
                    if (modelTagAdapter == null) {
                        modelTagAdapter = new ModelTagAdapter(DeviceListActivity.this, tagData);
                    }
                    modelTagAdapter.setData(tagData);
                    mListView.setAdapter(modelTagAdapter);
                    ADAPTER_TAG = MODEL_TAG_ADAPTER;
                    break;
                case MESSAGE_WHAT_GO_TO_TEST:
                    dismissProgress();
                    swipeRefreshLayout.setLoading(false);
                    // The intent target depends on the remoter id and the category chosen earlier
                    // in getTagList; the extras tell the next screen which remote to open in test
                    // mode.
                    Intent testIntent = UIUnit.remoteViewController(getApplicationContext(), msg.obj.toString(), RunConstant.category_id);
                    testIntent.putExtra("remoter_id", msg.obj.toString());
                    testIntent.putExtra("mode", "test");
                    startActivity(testIntent);
                    break;
            }
        }
    };
    private DeviceGridAdapter adapter;
    private List<Device> devices;
    private GridView deviceGist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before initView looks them up, and addSoftInputListener runs last
        // because its callbacks use filter_edit and the search panel views.
        setContentView(R.layout.category_list);
        ButterKnife.bind(this);

        setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));

        initView();
        initData();

        addSoftInputListener();
    }

    public void initView() {

        instance = this;

        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the keyboard is up, the first back tap only hides it.
                if (isSoftInputShowing) {
                    showSoftInput(false);
                } else {
                    backPrevStep();
                }
            }
        });

        filter_edit = (EditText) findViewById(R.id.filter_edit);
        filter_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a query, always from page 1 with the old results
                // and footer removed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchData.clear();
                    mListView.removeFooterView(footer_view);
                    page = 1;
                    loadData();
                    return true;
                } else {
                    return false;
                }
            }
        });

        filter_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // The tip appears only when the text has just become empty: "tv" to "" shows it,
                // while "" to "" does not.
                if (!last_text.equals(text) && TextUtils.isEmpty(text)) {
                    showSearchTip();
                }
                if (!TextUtils.isEmpty(text)) {
                    img_clear.setVisibility(View.VISIBLE);
                } else {
                    img_clear.setVisibility(View.GONE);
                }
                last_text = text;
            }
        });

        img_clear = (ImageView) findViewById(R.id.img_clear);
        img_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field triggers afterTextChanged, which shows the search tip and
                // hides this button.
                filter_edit.setText("");
                showSoftInput(true);
            }
        });

        mListView = (ListView) findViewById(R.id.listview);
        globalSearchAdapter = new GlobalSearchAdapter(this, searchData);
        mListView.setAdapter(globalSearchAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rapid repeat taps are dropped so one row cannot start two requests.
                if (isFastDoubleClick()) {
                    return;
                }
                if (ADAPTER_TAG == GLOBAL_SEARCH_ADAPTER) {

                    if (LocalConstant.getInstance(DeviceListActivity.this).getUserId().equals("0")) {  //匿名用户,进行遥控器下载数量的统计检查
                        int deleteNumber = LocalConstant.getInstance(DeviceListActivity.this).getDeleteNumber();
                        // Download count for the anonymous user, traced: 7 downloaded entries give
                        // 6 and block; 5 entries with 6 deletions give 4 + 6 = 10 and also block.
                        int remoterNumber = RemoterDBHelp.getHelp(DeviceListActivity.this).getDownRemoterList(RunConstant.user_id).size() - 1;
                        if (remoterNumber >= 6 || remoterNumber + deleteNumber >= 10) {
                            showReachLimitDialog(getResources().getString(R.string.KeyAnonymousUserRemoteCountsReachLimits));
                            return;
                        }
                    }

                    // The tag lookup goes through mHandler, which stores the position in index
                    // before calling getTagList.
                    Message message = new Message();
                    message.what = MESSAGE_WHAT_GET_TAG_LIST;
                    message.arg1 = position;
                    mHandler.sendMessage(message);
                } else {
                    // In tag mode the position indexes tagData, the list the tag adapter was
                    // given.
                    downloadRemoteAndGotoTest(tagData.get(position).getId());
                }
            }
        });

        layoutSearchResult = (RelativeLayout) findViewById(R.id.layout_search_result);
        layoutSearchResult.setVisibility(View.GONE);
        // Tapping the result panel outside the list closes the whole search and hides the
        // keyboard.
        layoutSearchResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter_edit.setText("");
                layoutSearchResult.setVisibility(View.GONE);
                showSoftInput(false);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_END);
        swipeRefreshLayout.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {

            @Override
            public void onLoad() {
                // Pull-to-load asks for the next page only for global results; in tag mode the
                // loading state is just cleared.
                if (ADAPTER_TAG == GLOBAL_SEARCH_ADAPTER) {
                    page += 1;
                    loadData();
                } else {
                    swipeRefreshLayout.setLoading(false);
                }
            }
        });

        RelativeLayout layout_content = (RelativeLayout) findViewById(R.id.layout_content);
        // An empty listener still makes the view clickable, so taps here are consumed instead of
        // reaching the views beneath.
        layout_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        empty_view = (RelativeLayout) findViewById(R.id.layout_empty);
        empty_view.setVisibility(View.GONE);
        empty_text = (TextView) findViewById(R.id.empty_text);
        // Inflated once and reused; callers remove it before adding it again.
        footer_view = getLayoutInflater().inflate(R.layout.global_search_list_footer_view, null);

    }

    public void initData(){
        // The same list object is shared with DeviceGridAdapter and getDeviceByDeviceID, so
        // fetchDevicesFromServer refills it in place instead of replacing it.
        devices = DeviceDBHelp.gethelp(getApplicationContext()).getDeviceList();

        deviceGist = (GridView)findViewById(R.id.device_list);
        adapter = new DeviceGridAdapter(this, devices);
        deviceGist.setAdapter(adapter);
        deviceGist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,View view,int position,long id){
                // Category id and localized name are stored in RunConstant before the brand list
                // opens.
                RunConstant.category_id = devices.get(position).getId();
                RunConstant.category_name = RunConstant.localeNameOfDevice(DeviceListActivity.this, devices.get(position).getCn_name(), devices.get(position).getEn_name());
                Intent intent = new Intent(DeviceListActivity.this, BrandListActivity.class);
                startActivity(intent);
            }
        });

        // An empty local table is the only case that triggers a server fetch.
        if(devices.size() == 0) {
            fetchDevicesFromServer();
        }

    }
    private void addSoftInputListener() {
        KeyboardStateObserver.getKeyboardStateObserver(this).setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
            @Override
            public void onKeyboardShow() {
                // The flag lets the back button hide the keyboard before doing anything else.
                isSoftInputShowing = true;
                if (filter_edit.getText().toString().length() == 0) {
                    showSearchTip();
                }
            }

            @Override
            public void onKeyboardHide() {
                isSoftInputShowing = false;
            }
        });
    }
    private void fetchDevicesFromServer() {

        showProgress();
        // The request parameter is the fixed string "0".
        DeviceCategoriesParamsModel params = new DeviceCategoriesParamsModel("0");
        new DeviceCategoriesApiService(params).Send(new SDCallback() {
            @Override
            public void onFailure(Exception error) {
                dismissProgress();
                // The network check is posted through the grid view so it runs on the UI thread.
                deviceGist.post(new Runnable() {
                    @Override
                    public void run() {
                        checkNetWork();
                    }
                });
            }

            @Override
            public void onResponse(final SDBaseModel model) {
                final DeviceCategoriesModelObject service = (DeviceCategoriesModelObject) model;
                dismissProgress();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Error information in the response is handled on the UI thread whatever
                        // the result code.
                        dealWithThingForHttpRequirErrorInfo(model);
                    }
                });

                // devices is the same list the grid adapter and getDeviceByDeviceID read. On
                // success each entry is written to the database, and the list is then emptied,
                // refilled and the adapter refreshed on the UI thread.
                if (service.getRescode() == 0) {
                    final List<Device> fetched = new ArrayList<Device>();
                    int categoryNumber = service.getDevice_categories().size();
                    for (int i = 0; i < categoryNumber; i++) {

                        Device device = TransformAPiDB.transformApiModelToDBModel(service.getDevice_categories().get(i));
                        DeviceDBHelp.gethelp(DeviceListActivity.this).updateOneDeviceInfo(device);
                        fetched.add(device);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            devices.clear();
                            devices.addAll(fetched);
                            adapter.updateList(devices);
                        }
                    });
                }
            }
        });
    }

    public void loadData() {
        // The query is trimmed and the page number sent as text; results are appended to
        // searchData, not replacing it.
        String key = filter_edit.getText().toString().trim();
        GlobalSearchModelParam params = new GlobalSearchModelParam(key, page + "");
        showProgress();
        new GlobalSearchApiService(params).Send(new SDCallback() {

            @Override
            public void onFailure(Exception error) {
                // On failure only the progress is cleared, and existing results stay as they were.
                mHandler.sendEmptyMessage(MESSAGE_WHAT_DISMISS_PROGRESS);
                checkNetWork();
            }

            @Override
            public void onResponse(SDBaseModel model) {
                final GlobalSearchModelObject service = (GlobalSearchModelObject) model;

                if (service != null){
                    if (service.getRescode() == 0) {
                        if (service.result != null) {
                            // This runnable is queued before the handler message below, both on
                            // the main thread, so the rows are in searchData before
                            // MESSAGE_WHAT_LOAD_SEARCH_DATA refreshes the list.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    searchData.addAll(service.result);
                                }
                            });

                            List<GlobalSearchResultBean> searchShowData = new ArrayList<GlobalSearchResultBean>();
                            // Only results whose category exists in the local device list count
                            // toward the 20-result test for more pages, though all results are
                            // still added to searchData.
                            for(GlobalSearchResultBean shouldShowBean : service.result){
                                if(getDeviceByDeviceID(shouldShowBean.device_category.id) != null){
                                    searchShowData.add(shouldShowBean);
                                }
                            }
                            sendSearchDataMessage(searchShowData.size() >= 20);
                        } else {
                            sendSearchDataMessage(false);
                        }
                    } else {
                        // A non-zero result code only clears the progress, leaving the list as it
                        // was.
                        mHandler.sendEmptyMessage(MESSAGE_WHAT_DISMISS_PROGRESS);
                    }
                }else{
                    sendSearchDataMessage(false);
                }


            }
        });
    }

    public void getTagList() {
        // Precondition: index must be a valid position in searchData, set from the tapped row.
        GlobalSearchResultBean bean = searchData.get(index);
        final long tag_id = bean.tag_id;
        ListBeanShort device_category = bean.device_category;
        ListBean brand = bean.brand;

        RunConstant.category_id = device_category.id;
        // A language value of 1 selects the Chinese short names, and any other value the English
        // ones.
        RunConstant.category_name = (RunConstant.language == 1 ? device_category.cn_short : device_category.en_short);
        RunConstant.brand_name = (RunConstant.language == 1 ? brand.cn : brand.en);

        final SearchRemotersParamsModel params = new SearchRemotersParamsModel("", "", "");
        params.setTag_id(tag_id + "");

        // Loading is set so pull-to-load stays inactive until a handler case clears it.
        swipeRefreshLayout.setLoading(true);
        showProgress();
        new SearchRemotersApiService(params).Send(new SDCallback() {

            @Override
            public void onFailure(Exception error) {
                mHandler.sendEmptyMessage(MESSAGE_WHAT_DISMISS_PROGRESS);
                checkNetWork();
            }

            @Override
            public void onResponse(SDBaseModel response) {
                final SearchRemotersModelObject obj = (SearchRemotersModelObject) response;
                if (obj.getRescode() == 0) {
                    int size = 0;
                    if (obj.result != null) {
                        size = obj.result.size();
                    }
                    // With exactly one remoter the tag list is skipped and the remote is
                    // downloaded at once; with several the tag list is shown, and with none only
                    // the progress closes.
                    if (size == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downloadRemoteAndGotoTest(obj.result.get(0).getId());
                            }
                        });
                    } else if (size > 1) {
                        // tagData is replaced, not filled, so the load case passes the new list to
                        // the adapter with setData.
                        tagData = obj.result;
                        mHandler.sendEmptyMessage(MESSAGE_WHAT_LOAD_TAG_DATA);
                    } else {
                        mHandler.sendEmptyMessage(MESSAGE_WHAT_DISMISS_PROGRESS);
                    }
                } else {
                    mHandler.sendEmptyMessage(MESSAGE_WHAT_DISMISS_PROGRESS);
                }
            }
        });
    }

    private void downloadRemoteAndGotoTest(final String remoteId) {
        showProgress();
        // The remote is downloaded and cached first, and only a zero result code opens the test
        // screen, with the id passed on in the message object.
        RunConstant.downloadAndCacheRemote(remoteId, new SDCallback() {

            @Override
            public void onFailure(Exception error) {
                mHandler.sendEmptyMessage(MESSAGE_WHAT_DISMISS_PROGRESS);
                checkNetWork();
            }

            @Override
            public void onResponse(SDBaseModel model) {
                if (model.getRescode() == 0) {
                    Message message = new Message();
                    message.what = MESSAGE_WHAT_GO_TO_TEST;
                    message.obj = remoteId;
                    mHandler.sendMessage(message);
                } else {
                    mHandler.sendEmptyMessage(MESSAGE_WHAT_DISMISS_PROGRESS);
                }
            }
        });
    }


    /**
     * Linear search of the local device list by id; a null id, a null list or no match all return
     * null.
     */
    public Device getDeviceByDeviceID(Long deviceId){
        if(devices == null){
            return null;
        }
        for(Device device  : devices){
            if(deviceId != null && deviceId.equals(device.getId())){
                return device;
            }
        }

        return null;
    }

    /**
     * The flag becomes the message object and is read in the handler as haveMoreData.
     */
    private void sendSearchDataMessage(boolean b) {
        Message message = new Message();
        message.what = MESSAGE_WHAT_LOAD_SEARCH_DATA;
        message.obj = b;
        mHandler.sendMessage(message);
    }

    public void showReachLimitDialog(String content) {
        View view = getLayoutInflater().inflate(R.layout.reach_limit_dialog, null);

        TextView okView = (TextView) view.findViewById(R.id.ok);
        TextView contentView = (TextView) view.findViewById(R.id.content);
        contentView.setText(content);
        // A full-screen popup; the OK listener dismisses it and clears the field so the next call
        // builds a fresh one.
        reachLimitDialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        reachLimitDialog.setClippingEnabled(false);
        reachLimitDialog.setFocusable(true);

        reachLimitDialog.setBackgroundDrawable(new BitmapDrawable());
        View rootview = findViewById(R.id.main);
        // The popup is shown only when the root view is attached to a window, since showAtLocation
        // needs a valid token.
        if (rootview != null && rootview.getWindowToken() != null) {
            reachLimitDialog.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        }

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reachLimitDialog != null) {
                    reachLimitDialog.dismiss();
                    reachLimitDialog = null;
                }
            }
        });
    }

    private void showSearchTip() {
        layoutSearchResult.setVisibility(View.VISIBLE);
        // The prompt replaces the list only when there are no results yet; with existing results
        // they stay visible.
        if (searchData.size() == 0) {
            swipeRefreshLayout.setVisibility(View.GONE);
            empty_text.setText(getResources().getString(R.string.KeySearchBrandandRemoter));
            empty_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 返回上一步
     */
    private void backPrevStep() {
        // Back unwinds in steps: tag list to search results, search results to the category grid,
        // and only then the activity closes.
        if (layoutSearchResult.getVisibility() == View.VISIBLE) {
            if (ADAPTER_TAG == MODEL_TAG_ADAPTER) {
                mListView.setAdapter(globalSearchAdapter);
                ADAPTER_TAG = GLOBAL_SEARCH_ADAPTER;
            } else {
                filter_edit.setText("");
                layoutSearchResult.setVisibility(View.GONE);
            }
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        backPrevStep();
    }

    private void showSoftInput(boolean bShow) {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im == null) {
            return;
        }
        if (!bShow) {
            // Hiding uses the decor view token, so it works whichever view holds focus.
            im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        } else {
            im.showSoftInput(filter_edit, 1);
        }
    }

}
