/*
 * Shows a pinyin-sorted, filterable list of model tags received in the "tagsData" intent extra,
 * and turns a tapped tag into a remote lookup. initData builds the sorted SortModel list and its
 * adapter, and initView wires up the list, the filter box and a Handler that acts as the screen's
 * message switch. A tap posts message 4. The search reply leads to message 5 (one match, after
 * downloading it) or message 6 (several matches, shown in ModelTagListActivity), and message 3
 * only clears progress. A bottom match panel slides between hidden, text-only and full states
 * through show_type, driven by taps on the panel and by scrolling, but scrolling moves it only
 * while isConnectedMyEgg holds.
 */
package com.cyvelin.smartegg.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelin.smartegg.adapter.SortAdapter;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.materialanimatedswitch.Utils;
import com.cyvelin.smartegg.search_remoters.RemoterTagModelObject;
import com.cyvelin.smartegg.search_remoters.SearchRemotersApiService;
import com.cyvelin.smartegg.search_remoters.SearchRemotersModelObject;
import com.cyvelin.smartegg.search_remoters.SearchRemotersParamsModel;
import com.cyvelin.smartegg.tag_list.TagRemotersApiService;
import com.cyvelin.smartegg.tag_list.TagRemotersModelObject;
import com.cyvelin.smartegg.tag_list.TagRemotersParamsModel;
import com.cyvelin.smartegg.utils.UIUnit;
import com.cyvelin.smartegg.view.CharacterParser;
import com.cyvelin.smartegg.view.ClearEditText;
import com.cyvelin.smartegg.view.ListScrollListener;
import com.cyvelin.smartegg.view.PinyinComparator;
import com.cyvelin.smartegg.view.SideBar;
import com.cyvelin.smartegg.view.SortModel;
import com.aicotech.aicoupdate.R;
import com.github.promeg.pinyinhelper.Pinyin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModelListActivity extends BaseActivity {

    private ClearEditText mClearEditText;
    private ListView sortListView;
    private List<String> tags;
    private Handler mHandler;
    private SortAdapter adapter;
    private SideBar sideBar;
    private PinyinComparator pinyinComparator;
    private CharacterParser characterParser;
    /**
     * Full tag list in pinyin order; filtering always starts from it, and an empty filter box
     * restores it.
     */
    private List<SortModel> SourceDateList;
    TextView tv_input, text_match;
    Button btn_match;
    View add_footer;
    /**
     * Becomes true on the first tap of the match panel and is never reset; after that, reaching
     * the top of the list shows only the text strip instead of the whole panel.
     */
    private boolean isUserClicked = false;
    LinearLayout layout_match;
    /**
     * Target translationY values computed once in onWindowFocusChanged; text_y and all_y are
     * invisible_y minus the text strip height and minus the full panel height.
     */
    private float text_y, all_y, invisible_y;
    private ListScrollListener scrollListener;
    /**
     * Panel state: "invisible" until the first animation, then "text" or "all"; showText and
     * showAll skip the animation when the state already matches.
     */
    private String show_type = "invisible";
    int layout_height, text_height, btn_height;
    /**
     * Set to the running activity in initData so other code can reach it statically.
     */
    public static ModelListActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.model_list);
        View statusBar = findViewById(R.id.statusBarBackground);
        setStatusBarColor(statusBar, Color.rgb(66, 213, 145));
        // initData must run first, because it creates the adapter that initView attaches to the
        // ListView.
        initData();
        initView();
    }

    public void initView() {

        setBack();
        ((TextView) findViewById(R.id.tv_title_mode)).setText(RunConstant.category_name);
        tv_input = (TextView) findViewById(R.id.tv_input);
        tv_input.setText(RunConstant.brand_name);
        // Inflated without a parent; it is attached as a non-selectable list footer further down.
        add_footer = this.getLayoutInflater().inflate(R.layout.brand_list_footer, null);

        layout_match = (LinearLayout) findViewById(R.id.layout_match);
        text_match = (TextView) findViewById(R.id.text_match);
        btn_match = (Button) findViewById(R.id.btn_match);

        // Tapping the panel toggles between the full panel and the text strip; in the "invisible"
        // state it only records the tap.
        layout_match.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isUserClicked) {
                    isUserClicked = true;
                }
                if (scrollListener != null) {
                    scrollListener.setClicked();
                }
                if ("all".equals(show_type)) {
                    showText();
                } else if ("text".equals(show_type)) {
                    showAll();
                }
            }

        });

        btn_match.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ModelListActivity.this,MatchHelpActivity.class);
                startActivity(intent);
            }

        });


        // Created in onCreate, so it runs on the main thread; every message dismisses progress
        // first, so codes without a case, such as 1 and 2 from getTag, still end the spinner.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                dismissProgress();
                switch (msg.what) {

                    case 3:
                        dismissProgress();
                        break;

                    case 4:
                        // Message 4 carries the tapped tag name; the search is scoped by the
                        // category and brand held in RunConstant.
                        SearchRemotersParamsModel params = new SearchRemotersParamsModel(RunConstant.category_id + "", RunConstant.brand_id + "", msg.obj.toString());
                        showProgress();
                        new SearchRemotersApiService(params).Send(new SDCallback() {

                            @Override
                            public void onFailure(Exception e) {
                                mHandler.sendEmptyMessage(3);
                                checkNetWork();
                            }

                            @Override
                            public void onResponse(final SDBaseModel res) {
                                final SearchRemotersModelObject obj = (SearchRemotersModelObject) res;
                                // A null count counts as zero matches. One match goes straight to
                                // download, more than one is forwarded as message 6 with the
                                // result list, and zero matches or a nonzero rescode become
                                // message 3.
                                int total = obj.count == null ? 0 : Integer.parseInt(obj.count);
                                if (obj.getRescode() == 0) {
                                    if (total == 1) {
                                        // The single match's id is downloaded from the UI thread,
                                        // and the progress shown in case 4 stays up until message
                                        // 5 or a failure clears it.
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                downloadRemoteAndGotoTest(obj.result.get(0).getId());
                                            }
                                        });

                                    } else if (total > 1) {
                                        Message msg = new Message();
                                        msg.what = 6;
                                        msg.obj = obj.result;
                                        mHandler.sendMessage(msg);
                                    } else {
                                        mHandler.sendEmptyMessage(3);
                                    }
                                } else {
                                    mHandler.sendEmptyMessage(3);
                                }

                            }
                        });
                        break;

                    case 5:
                        dismissProgress();
                        // Message 5 holds the downloaded remote id; UIUnit picks the target
                        // activity for that id and category, and the extras open it in test mode.
                        Intent intent = UIUnit.remoteViewController(getApplicationContext(), msg.obj.toString(), RunConstant.category_id);
                        intent.putExtra("remoter_id", msg.obj.toString());
                        intent.putExtra("mode", "test");
                        startActivity(intent);
                        break;
                    case 6:
                        dismissProgress();
                        // The search results travel whole as a Serializable extra, so the list
                        // must be serializable for the intent to carry it.
                        List<RemoterTagModelObject> data = (List<RemoterTagModelObject>) msg.obj;
                        intent = new Intent(ModelListActivity.this, ModelTagListActivity.class);
                        intent.putExtra("data", (Serializable) data);
                        intent.putExtra("source", ModelTagListActivity.ActivitySource.ModelTagList);
                        startActivity(intent);
                        break;
                }
            }
        };
        sortListView = (ListView) findViewById(R.id.brand_list);


        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 防止双击进入，两次传消息给服务器
                if (isFastDoubleClick()) {
                    return;
                }
                Message msg = new Message();
                msg.what = 4;
                // getItem reads from the adapter's current, possibly filtered list, so the
                // position maps to what is on screen rather than to SourceDateList.
                msg.obj = adapter.getItem(position).getName();
                mHandler.sendMessage(msg);
            }
        });

        // The footer is added before setAdapter, which older ListView versions require, and is
        // marked not selectable, so taps on it never reach onItemClick.
        sortListView.addFooterView(add_footer, null, false);
        sortListView.setAdapter(adapter);

        /**
         * new class ListScrollListener to monitor scroll position
         */
        scrollListener = new ListScrollListener();
        scrollListener.setScrollPositionListener(new ListScrollListener.ScrollPositionListener() {

            @Override
            public void onScrollPositionChanged(int firstVisibleItem, boolean toTop) {
                // At the top of the list the panel reappears; further down it is reduced to the
                // text strip.
                if (isConnectedMyEgg()) {
                    if (toTop) {
                        showMatchLayout();
                    } else {

                        hideMatchLayout(firstVisibleItem);
                    }
                }
            }

            @Override
            public void onStartScroll() {
                if (isConnectedMyEgg()) {
                    // Starting a scroll collapses the panel to the text strip unless it is already
                    // fully open.
                    if (!"all".equals(show_type)) {
                        showText();
                    }
                }
            }
        });
        sortListView.setOnScrollListener(scrollListener);

        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                if (TextUtils.isEmpty(s.toString())) {
                    adapter.updateList(SourceDateList);

                } else {
                    // The query is lowercased here because filterData compares it against
                    // lowercased names.
                    filterData(s.toString().toLowerCase());
                }
            }
        });

    }

    /**
     * Called when the list reaches the top: the full panel appears until the user has tapped it
     * once, and only the text strip after that.
     */
    private void showMatchLayout() {
        if (!isUserClicked) {
            showAll();
        } else {
            showText();
        }
    }

    /**
     * Called when scrolling away from the top; the panel is left as it is unless the user has
     * tapped it or the first visible item is still position 0.
     */
    private void hideMatchLayout(int firstVisibleItem) {
        if (isUserClicked || (firstVisibleItem < 1)) {
            showText();
        }

    }

    private void showText() {
        if (!"text".equals(show_type)) {
            show_type = "text";
            // The animation starts from the current translationY, so an animation already running
            // is continued from where the panel stands.
            showPartOfStudy(layout_match.getTranslationY(), text_y);
        }

    }

    private void showAll() {
        if (!"all".equals(show_type)) {
            show_type = "all";
            showPartOfStudy(layout_match.getTranslationY(), all_y);
        }

    }

    /**
     * True only when the BLE service instance exists and its device owner equals the user id held
     * in RunConstant.
     */
    private boolean isConnectedMyEgg() {
        if ((AIBLEService.instance != null) && (AIBLEService.instance.getDeviceOwner().equals(RunConstant.user_id))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Caches the remote through RunConstant. On success it posts message 5 with the id so the
     * handler opens the test screen; a nonzero rescode only clears progress, and a failure also
     * runs the network check.
     */
    private void downloadRemoteAndGotoTest(final String remoteId) {

        RunConstant.downloadAndCacheRemote(remoteId, new SDCallback() {

            @Override
            public void onResponse(SDBaseModel res) {
                if (res.getRescode() == 0) {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = remoteId;
                    mHandler.sendMessage(msg);
                } else {
                    dismissProgress();
                }
            }

            @Override
            public void onFailure(Exception exception) {
                dismissProgress();
                checkNetWork();
            }

        });

    }

    private void initData() {
        instance = this;
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        tags = new ArrayList<String>();
        Intent i = getIntent();
        // Tags come only from the "tagsData" extra; they are converted to SortModels and sorted
        // once here.
        ArrayList<String> datas = i.getStringArrayListExtra("tagsData");
        tags.addAll(datas);

        // 获取字母列表
        SourceDateList = filledData(tags);
        // 拼音排序
        Collections.sort(SourceDateList, pinyinComparator);

        // 为ListView填充数据
        adapter = new SortAdapter(this, SourceDateList);
    }

    /**
     * Shows progress, then runs getTag on a background thread; getTag's reply reaches the screen
     * through mHandler rather than through onPostExecute.
     */
    class CheckUpdateTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

            showProgress();
        }

        @Override
        protected String doInBackground(String... params) {

            getTag();

            return null;

        }

        @Override
        protected void onPostExecute(String result) {

        }

        @Override
        protected void onCancelled() {
        }

    }

    /**
     * 为ListView填充数据
     */
    private List<SortModel> filledData(List<String> mTags) {
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < mTags.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(mTags.get(i));
            // 汉字转换成拼音
            String pinyin = Pinyin.toPinyin(mTags.get(i), "");
            // Only the first pinyin letter decides the section letter: a tag whose pinyin starts
            // with "tv" files under "T", while one starting with a digit, such as "3D", gets "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            sortModel.setPinyin(pinyin);
            mSortList.add(sortModel);
        }
        return mSortList;

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        // An empty query reuses SourceDateList itself, so the sort below reorders the master list
        // in place; any other query copies its matches into a new list.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName().toLowerCase();
                // A tag matches if its lowercased name contains the query anywhere, or if
                // characterParser.getSelling of the name starts with it.
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateList(filterDateList);
    }

    private void getTag() {
        // Requests tags for the current category and brand, with "0" as the third parameter. On
        // success the tags are appended to the tags list and message 1 is posted, otherwise
        // message 2; a failure posts 3 and runs the network check.
        TagRemotersParamsModel params = new TagRemotersParamsModel(RunConstant.category_id + "", RunConstant.brand_id + "", "0");

        new TagRemotersApiService(params).Send(new SDCallback() {

            @Override
            public void onFailure(Exception exception) {
                mHandler.sendEmptyMessage(3);
                checkNetWork();
            }

            @Override
            public void onResponse(SDBaseModel res) {

                TagRemotersModelObject obj = (TagRemotersModelObject) res;
                if (obj.getRescode() == 0) {
                    tags.addAll(obj.tags);
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(2);
                }
            }
        });
    }

    private static long lastClickTime;

    /**
     * The timestamp is static, so one value is shared by every instance. A click within 1000 ms of
     * the last accepted one is rejected without updating the time: accepted at T, rejected at
     * T+500, accepted at T+1200. A zero or negative gap, such as after a clock change, is
     * accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Heights are only known after layout, so the panel is measured on focus and only
            // while it is still "invisible"; later focus changes keep the first values.
            if ("invisible".equals(show_type)) {
                // To get height of text & button
                layout_height = layout_match.getHeight();
                FrameLayout.LayoutParams pams = (FrameLayout.LayoutParams) layout_match.getLayoutParams();
                // A bottom margin of minus the panel's own height is set before the panel is made
                // visible.
                pams.setMargins(0, 0, 0, -layout_height);
                layout_match.setLayoutParams(pams);
                layout_match.setVisibility(View.VISIBLE);
                text_height = text_match.getHeight() + Utils.dpToPx(28, getResources());
                btn_height = btn_match.getHeight() + Utils.dpToPx(12, getResources());
                invisible_y = layout_match.getTranslationY();
                // Example: with translationY 0, a 300 px panel and a 120 px text strip (text plus
                // 28 dp), text_y is -120 and all_y is -300, so showText raises the panel by 120 px
                // and showAll by its full height.
                text_y = invisible_y - text_height;
                all_y = invisible_y - layout_height;
            }
        }
    }

    private void showPartOfStudy(float from, float to) {
        // Runs a half-second animation of translationY; callers pass the current value as the
        // start.
        ObjectAnimator animator = ObjectAnimator.ofFloat(layout_match, "translationY", from, to);
        animator.setDuration(500);
        animator.start();
    }
}
