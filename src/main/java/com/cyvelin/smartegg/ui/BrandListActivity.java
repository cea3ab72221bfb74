/*
 * Shows a searchable, letter-indexed list of remote-control brands for the current device
 * category, fetched from a server, and sends a tapped brand on to the next step of adding a
 * remote. initView wires the views, then CheckUpdateTask calls getBrand, whose callback fills
 * brands and posts message 1 to mHandler; initData then builds the sorted list, the Hot section,
 * the side-bar index and the adapter. A country picker started for result narrows the list to
 * brands whose comma-separated nation codes include the chosen code, and the search box filters
 * whichever set is active. A bottom study panel slides between hidden, text-only and full
 * positions, using offsets measured in onWindowFocusChanged and driven by scroll and side-bar
 * events.
 */
package com.cyvelin.smartegg.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvelin.smartegg.adapter.SortAdapter;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.brands.BrandsApiService;
import com.cyvelin.smartegg.brands.BrandsModelObject;
import com.cyvelin.smartegg.brands.BrandsParamsModel;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Brand;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.materialanimatedswitch.Utils;
import com.cyvelin.smartegg.tag_list.TagRemotersApiService;
import com.cyvelin.smartegg.tag_list.TagRemotersModelObject;
import com.cyvelin.smartegg.tag_list.TagRemotersParamsModel;
import com.cyvelin.smartegg.transform.TransformAPiDB;
import com.cyvelin.smartegg.utils.DeepCopy;
import com.cyvelin.smartegg.utils.ImageLoader;
import com.cyvelin.smartegg.utils.JPHotBrand;
import com.cyvelin.smartegg.view.CharacterParser;
import com.cyvelin.smartegg.view.ListScrollListener;
import com.cyvelin.smartegg.view.PinyinComparator;
import com.cyvelin.smartegg.view.SideBar;
import com.cyvelin.smartegg.view.SortModel;
import com.aicotech.aicoupdate.R;
import com.github.promeg.pinyinhelper.Pinyin;
import com.github.promeg.pinyinhelper.PinyinMapDict;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the Comparator used for non-Chinese languages and for search results: it compares
 * names after upper-casing them.
 */
public class BrandListActivity extends BaseActivity implements Comparator<SortModel> {


    /**
     * Holds the most recently initialised activity; set at the start of initView.
     */
    public static BrandListActivity instance;

    private PinyinComparator pinyinComparator;

    /**
     * Every brand as a SortModel, sorted, without Hot copies; the search base while no nation is
     * chosen.
     */
    private List<SortModel> SourceDateList;

    private EditText mEditText;

    private ListView sortListView;
    private SideBar sideBar;
    private List<Brand> brands;

    private Handler mHandler;

    View add_footer;

    LinearLayout linear_nation;
    private  List<String> nations;
    ImageView edit_nation;

    /**
     * Brands whose nation codes contain the code picked in the country chooser; rebuilt on each
     * result.
     */
    private List<Brand> nationsBrands;
    private final static int REQUSETCODE = 200;
    /**
     * Entries whose sort letter is "#", held back by initData so they can be appended after the
     * lettered ones.
     */
    private List<SortModel> extraData = new ArrayList<>();

    /**
     * The list shown by default: Hot copies first, then lettered entries, then "#" entries.
     */
    private List<SortModel> SourceData = new ArrayList<>();
    /**
     * The list shown for a chosen nation: its Hot entries followed by its sorted brands.
     */
    private List<SortModel> nationsSourceData = new ArrayList<>();

   /**
    * Non-empty only while the chosen nation has brands; its size decides whether search and
    * clearing work on the nation set or the full set.
    */
   private List<SortModel> nationsSourceDateList = new ArrayList<>();




    //学习

    Button btn_study;
    /**
     * Once the panel has been tapped this stays true, so automatic showing stops at the text
     * position instead of expanding fully.
     */
    private boolean isUserClicked = false;
    /**
     * One of "invisible", "text" or "all"; it stays "invisible" until the panel offsets are
     * measured, and showText/showAll compare against it so a repeated call starts no new
     * animation.
     */
    private String show_type = "invisible";

    TextView text_study;
    int layout_height;
    int text_height;
    int btn_height;
    LinearLayout layout_study;
    /**
     * Translation offsets for the hidden, text-only and fully shown panel, measured in
     * onWindowFocusChanged.
     */
    private float invisible_y;

    private float text_y;
    private float all_y;

    private PopupWindow reachLimitDialog;

    private FrameLayout frame_layout;

    ListScrollListener scrollListener;

    private CharacterParser characterParser;

    /**
     * Nation code returned by the country chooser; brands are matched against it.
     */
    private String country_code = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brand_list);
        // Colours the status-bar background view green.
        setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(0x42, 0xd5, 0x91));
        initView();
    }

    public void initView() {
        instance = this;

        setBack();

        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        edit_nation = (ImageView) findViewById(R.id.img_nation);
        edit_nation.setImageDrawable(getResources().getDrawable(R.mipmap.national_flag_all));

        sideBar = (SideBar) findViewById(R.id.sidrbar);

        add_footer = getLayoutInflater().inflate(R.layout.brand_list_footer, null);

        layout_study = (LinearLayout) findViewById(R.id.layout_study);
        btn_study = (Button) findViewById(R.id.btn_study);
        text_study = (TextView) findViewById(R.id.text_study);
        // For category 4 the study button gets a different label.
        if (RunConstant.category_id == 4) {
            btn_study.setText(getResources().getText(R.string.KeyAutoRecognition));
        }
        // Tapping the panel toggles it between full and text-only; while it is still "invisible" a
        // tap only records the click.
        layout_study.setOnClickListener(new View.OnClickListener() {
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

        btn_study.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Anonymous users (user id "0") may study at most 10 remotes; with 10 already
                // stored the dialog is shown and no screen opens.
                int count = RemoterDBHelp.getHelp(BrandListActivity.this).getStudyRemoterList(RunConstant.user_id).size();
                if (LocalConstant.getInstance(BrandListActivity.this).getUserId().equals("0")){
                    if (count >= 10) {
                        showReachLimitDialog(getResources().getString(R.string.KeyAnonymousUserRemoteCountsReachLimits));
                        return;
                    }
                }

                Intent intent = null;
                // The help screen comes first while the first-study flag is set; otherwise the
                // study screen opens directly.
                if (LocalConstant.getInstance(getApplicationContext()).getFirstStudy()) {
                    intent = new Intent(BrandListActivity.this, StudyRemoterHelpActivity.class);
                } else {
                    intent = new Intent(BrandListActivity.this, StudyRemoterActivity.class);
                }
                startActivity(intent);
            }
        });

        linear_nation = (LinearLayout) findViewById(R.id.linear_nation);
        // Stays hidden until initData finds at least one nation code; nations is null before then.
        linear_nation.setVisibility(View.GONE);

        linear_nation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BrandListActivity.this, BrandListNationChooseActivity.class);
                // The nation codes are passed only when there are some; the chooser's answer
                // arrives in onActivityResult under REQUSETCODE.
                if (nations.size() > 0) {
                    intent.putExtra("nations", (Serializable) nations);
                }
                startActivityForResult(intent, REQUSETCODE);
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Nothing can be looked up before initData has created the adapter.
                if (adapter == null) {
                    return;
                }
                int position = adapter.getPositionForSection(s);
                if (position != -1) {
                    sortListView.setSelection(position);
                }
                //当前显示的条目数
                int visiableCount = SourceData.size() - position;
                if (visiableCount <= 15 && !isOthersEgg()) {
                    showStudyLayout();
                }

            }
        });

        // Every message dismisses the progress indicator; only message 1 (brands loaded) builds
        // the list, while 2 (error code) and 3 (request failure) do nothing else.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                dismissProgress();
                switch (msg.what) {
                    case 1:
                        //将一些常用品牌放入到热门类别中
                        initData();
                        break;
                    default:
                        break;
                }
            }
        };
        sortListView = (ListView) findViewById(R.id.brand_list);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {

                // Anonymous limits: count is the downloaded remotes minus one. A brand is refused
                // when count plus the deleted number reaches 10, or when count reaches 6. Example:
                // 5 downloaded gives count 4, and with 6 deleted 4 + 6 = 10 blocks.
                if (LocalConstant.getInstance(BrandListActivity.this).getUserId().equals("0")) {
                    int count = RemoterDBHelp.getHelp(BrandListActivity.this).getDownRemoterList(RunConstant.user_id).size() - 1;
                    int deleteCount = LocalConstant.getInstance(BrandListActivity.this).getDeleteNumber();
                    if ((deleteCount + count) >= 10) {
                        showReachLimitDialog(getResources().getString(R.string.KeyAnonymousUserRemoteCountsReachLimits));
                        return;
                    }
                    if (count >= 6) {
                        showReachLimitDialog(getResources().getString(R.string.KeyAnonymousUserRemoteCountsReachLimits));
                        return;
                    }
                }

                // The chosen brand is kept in static fields for the screens opened next; the
                // footer row was added as not selectable.
                RunConstant.brand_id = adapter.getItem(i).getId();
                RunConstant.brand_name = adapter.getItem(i).getName();


                // In match mode the tag lookup is skipped and matching help opens directly.
                if (RunConstant.isMatchMode) {
                    Intent intent = new Intent(BrandListActivity.this, MatchHelpActivity.class);
                    startActivity(intent);
                } else {

                    getTagAndGotoModelListActivity();
                }
            }
        });

        //设置sortListView具有显示和隐藏的效果
        scrollListener = new ListScrollListener();
        scrollListener.setScrollPositionListener(new ListScrollListener.ScrollPositionListener() {


            @Override
            public void onStartScroll() {

                // Scroll events move the panel only while a device owned by the current user is
                // connected.
                if (isConnectedMyEgg()) {
                    // Starting a scroll moves a hidden panel to the text position and leaves a
                    // fully shown one as it is.
                    if (!"all".equals(show_type)){

                    showText();
                } }
            }

            @Override
            public void onScrollPositionChanged(int position, boolean reachTop) {
                if (isConnectedMyEgg()) {
                    // At the top of the list the panel is shown again; elsewhere hideStudyLayout
                    // decides from the position.
                    if (reachTop) {
                        showStudyLayout();
                    } else {
                        hideStudyLayout(position);

                    }
                }
            }


        });
        sortListView.setOnScrollListener(scrollListener);

        brands = new ArrayList<Brand>();
        // The task shows progress and starts the brand request off the main thread; the handler
        // builds the list when the reply arrives.
        new CheckUpdateTask().execute("");


    }


    /**
     * 当前设备是公共设备且不属于当前用户
     */
    private boolean isOthersEgg() {
        // True for a public device whose owner is not the current user.
        return RunConstant.isPublic() && !AIBLEService.instance.getDeviceOwner().equals(RunConstant.user_id);
    }


    /**
     * 已连接的设备属于当前用户
     */
    private boolean isConnectedMyEgg() {
        // Null-checks the service before asking for the connected device's owner.
        return AIBLEService.instance != null && AIBLEService.instance.getDeviceOwner().equals(RunConstant.user_id);

    }

    /**
     * 显示学习相关
     */
    private void showStudyLayout() {
        // Before the user has tapped the panel it expands fully; after that it only shows the text
        // part.
        if (!isUserClicked) {
            showAll();
        } else {
            showText();
        }
    }

    /**
     * 隐藏学习相关
     */
    private void hideStudyLayout(int position) {
        // Equivalent to isUserClicked || position < 1: once the panel was tapped any scroll
        // collapses it; before that only position 0 does.
        if ((!isUserClicked && position < 1) || isUserClicked) {
            showText();

        }
    }

    /**
     * Animates from the current translation to text_y, so a move can start from a position an
     * earlier animation left unfinished.
     */
    private void showText() {
        if (!"text".equals(show_type)) {
            show_type = "text";
            showPartOfStudy(layout_study.getTranslationY(), text_y);
        }
    }

    private void showAll() {
        if (!"all".equals(show_type)) {
            show_type = "all";
            showPartOfStudy(layout_study.getTranslationY(), all_y);
        }
    }

    /**
     * 根据选择的bread，从服务器获tagRemotersList,如果没有就直接跳到matchhelpActivity.
     */
    private void getTagAndGotoModelListActivity() {
        showProgress();
        // Asks for the tags of the chosen category and brand; the third argument is fixed at "0".
        TagRemotersParamsModel paramsModel = new TagRemotersParamsModel(RunConstant.category_id + "", RunConstant.brand_id + "", "0");
        TagRemotersApiService apiService = new TagRemotersApiService(paramsModel);
        apiService.Send(new SDCallback() {
            @Override
            public void onFailure(Exception e) {
                // Message 3 only dismisses progress; checkNetWork then reacts to the failure.
                mHandler.sendEmptyMessage(3);
                checkNetWork();

            }

            @Override
            public void onResponse(final SDBaseModel model) {

                // Progress, reading the reply and starting activities are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();

                        List<String> tags = null;

                        // Tags are read only on result code 0; an error code or an empty tag list
                        // falls through to matching help.
                        if (((TagRemotersModelObject) model).getRescode() == 0) {
                            tags = ((TagRemotersModelObject) model).tags;
                        }

                        if (tags != null && tags.size() > 0) {
                            Intent intent = new Intent(BrandListActivity.this, ModelListActivity.class);
                            // Copied into an ArrayList because putStringArrayListExtra accepts
                            // only that type.
                            ArrayList<String> tagsData = new ArrayList<String>();
                            tagsData.addAll(tags);
                            intent.putStringArrayListExtra("tagsData", tagsData);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(BrandListActivity.this, MatchHelpActivity.class);

                            startActivity(intent);
                        }

                    }
                });

            }
        });


    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Gathers distinct nation codes across all brands. Example: "CN,JP" and "JP" give [CN,
        // JP].
        nations = new ArrayList<String>();
        for (Brand brand : brands) {

            if (TextUtils.isEmpty(brand.getNations())) {

            } else {
                if (brand.getNations().contains(",")) {
                    String nation[] = brand.getNations().split(",");
                    for (int i = 0; i < nation.length; i++) {
                        if (!nations.contains(nation[i])) {
                            nations.add(nation[i]);
                        }
                    }
                } else {
                    if (!nations.contains(brand.getNations())) {
                        nations.add(brand.getNations());
                    }

                }
            }
            // Each brand is stamped with the current category id.
            brand.setDevice_id(RunConstant.category_id);
        }

        if (nations.size() == 0) {
            linear_nation.setVisibility(View.GONE);
        } else {
            linear_nation.setVisibility(View.VISIBLE);
        }


        // filledData also rebuilds the side-bar index from the letters it finds.
        SourceDateList = filledData(brands);


        //根据字符来排序
        if (RunConstant.language == 1) {
            // 根据a-z进行排序源数据
            Collections.sort(SourceDateList, pinyinComparator);
        } else {
            // Other languages sort by name through this class's compare.
            Collections.sort(SourceDateList, this);
        }


        //热门放置在列表最前端
        for (SortModel sort : SourceDateList) {
            if (sort.isHot()) {


                // A deep copy lets the Hot entry carry the Hot label as its letter without
                // changing the alphabetical entry, so a hot brand appears twice.
                SortModel hotSort = (SortModel) DeepCopy.deepClone(sort);
                hotSort.setSortLetters(getString(R.string.Key_Hot));
                SourceData.add(hotSort);
            }
        }

        //添加其他按字母排序的名称,除#
        for (int i = 0; i < SourceDateList.size(); i++) {
            // "#" entries are held back so they end the list wherever sorting put them.
            if (SourceDateList.get(i).getSortLetters().equals("#") == false) {
                SourceData.add(SourceDateList.get(i));
            } else {
                extraData.add(SourceDateList.get(i));
            }
        }
        //把#添加到最后面
        for (int i = 0; i < extraData.size(); i++) {
            if (extraData.get(i).getSortLetters().equals("#")) {
                SourceData.add(extraData.get(i));
            }
        }
        // The footer is added before setAdapter and marked not selectable, so taps on it do not
        // reach the item listener.
        adapter = new SortAdapter(this, SourceData);
        sortListView.addFooterView(add_footer, null, false);

        sortListView.setAdapter(adapter);
        mEditText = (EditText) findViewById(R.id.filter_edit);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the search box restores SourceData, or nationsSourceData while a nation
                // with brands is chosen, which keep the Hot section; filtered results have none.
                if (TextUtils.isEmpty(s.toString())) {
                    adapter.updateList(nationsSourceDateList.size() > 0 ? nationsSourceData : SourceData);
                } else {

                    // The query is lower-cased here, and filterData lower-cases each name before
                    // matching.
                    filterData(s.toString().toLowerCase());
                }
            }
        });

    }


    /**
     * Converts brands to SortModels (id, localised name, hot flag, pinyin, sort letter) and
     * replaces the side-bar index with the distinct letters found.
     */
    private List<SortModel> filledData(List<Brand> brandList) {
        List<SortModel> sortList = new ArrayList<SortModel>();
        Map<String, String> aleph = new HashMap<String, String>();
        List<String> aleph_sorted = new ArrayList<String>();
        //处理多音字问题
        Pinyin.init(Pinyin.newConfig().with(new PinyinMapDict() {
            @Override
            public Map<String, String[]> mapping() {
                Map<String, String[]> map = new HashMap<String, String[]>();
                map.put("长城", new String[]{"CHANG", "CHENG"});
                map.put("长虹", new String[]{"CHANG", "HONG"});
                map.put("长岭", new String[]{"CHANG", "LING"});
                map.put("重庆", new String[]{"CHONG", "QING"});
                return map;
            }
        }));

        for (int i = 0; i < brandList.size(); i++) {
            Brand brandObj = brandList.get(i);
            SortModel sortModel = new SortModel();
            sortModel.setId(brandObj.getId());
            sortModel.setName(localeName(brandObj.getCn_name(), brandObj.getEn_name()));
            //设置是否是热门品牌
            sortModel.setHot(RunConstant.language == 9 ? JPHotBrand.isJPHot(sortModel.getName(), brandObj.getIs_hot()) : brandObj.getIs_hot());
            //汉字转换成拼音
            String pinyin =  Pinyin.toPinyin(sortModel.getName(),"");
            // An empty pinyin keeps " ", which fails the [A-Z] test and becomes "#".
            String sortString = " ";
            if (pinyin.length() > 0) {
                // Only the first character counts: a pinyin starting "h" files under "H", and one
                // starting with a digit files under "#".
                sortString = pinyin.substring(0, 1).toUpperCase();
            }

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            sortModel.setPinyin(pinyin);

            // Map keys remove duplicate letters; the side bar receives them in HashMap iteration
            // order.
            aleph.put(sortModel.getSortLetters(), sortModel.getSortLetters());

            sortList.add(sortModel);
        }

        for (Map.Entry<String, String> entry : aleph.entrySet()) {
            aleph_sorted.add(entry.getKey());
        }
        sideBar.setSideIndex(aleph_sorted);

        return sortList;

    }

    /**
     * 根据语言返回对应的名称
     */
    private String localeName(String cn_name, String en_name) {
        // Language 1 shows the Chinese name; every other language looks the English name up as a
        // string resource.
        return RunConstant.language == 1 ? cn_name : getname(en_name);
    }

    private String getname(String en_name) {
        try {
            // getIdentifier gives 0 for an unknown name, getString then throws, and the raw
            // English name is returned.
            return getResources().getString(getResources().getIdentifier(en_name, "string", this.getPackageName()));
        } catch (Exception e) {
            return en_name;
        }
    }



    /**
     * 为ListView填充数据
     *
     * @param date
     * @return
     */
    private List<SortModel> filledData(String[] date) {
        List<SortModel> mSortList = new ArrayList<SortModel>();
        for (int i = 0; i < date.length; i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(date[i]);
            //汉字转换成拼音
            String pinyin = Pinyin.toPinyin(date[i],"").substring(0, 1);
            String sortString = pinyin.toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;
    }


    private SortAdapter adapter;

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // Searches the nation set while one is active, otherwise all brands. A row matches if its
        // lower-cased name contains the query or its spelling from characterParser starts with it;
        // "so" matches "Sony". Results are sorted by name and carry no Hot section.
        List<SortModel> filterDateList = new ArrayList<SortModel>();
        if (nationsSourceDateList.size() > 0) {
            if (TextUtils.isEmpty(filterStr)) {
                filterDateList = nationsSourceDateList;
            } else {
                filterDateList.clear();
                for (SortModel sortModel : nationsSourceDateList) {
                    String name = sortModel.getName().toLowerCase();

                    if (name.indexOf(filterStr.toString()) != -1 ||
                            characterParser.getSelling(name).startsWith
                                    (filterStr.toString())) {
                        filterDateList.add(sortModel);
                    }
                }
            }
        } else {
            if (TextUtils.isEmpty(filterStr)) {
                filterDateList = SourceDateList;
            } else {
                filterDateList.clear();
                for (SortModel sortModel : SourceDateList) {
                    String name = sortModel.getName().toLowerCase();

                    if (name.indexOf(filterStr.toString()) != -1 ||
                            characterParser.getSelling(name).startsWith
                                    (filterStr.toString())) {
                        filterDateList.add(sortModel);
                    }
                }
            }
        }


        // 根据a-z进行排序
        Collections.sort(filterDateList, this);
        adapter.updateList(filterDateList);
    }

    /**
     * On result code 0 each API brand is converted and appended to brands and message 1 is posted;
     * another code posts 2, and a failure posts 3 and runs checkNetWork.
     */
    private void getBrand() {
        BrandsParamsModel paramsModel = new BrandsParamsModel(RunConstant.category_id + "", "0");
        BrandsApiService apiService = new BrandsApiService(paramsModel);

        apiService.Send(new SDCallback() {
            @Override
            public void onFailure(Exception e) {
                mHandler.sendEmptyMessage(3);
                checkNetWork();
            }

            @Override
            public void onResponse(final SDBaseModel model) {
                if (((BrandsModelObject) model).getRescode() == 0) {
                    for (int i = 0; i < ((BrandsModelObject) model).getBrands().size(); i++) {
                        brands.add(TransformAPiDB.transformBrandApiModelToDb(((BrandsModelObject) model).getBrands().get(i)));
                    }
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(2);
                }

            }
        });


    }

    /**
     * A null first argument sorts first; otherwise names compare upper-cased, so "apple" ("APPLE")
     * comes before "Bosch" ("BOSCH").
     */
    @Override
    public int compare(SortModel o1, SortModel o2) {
        if (o1 == null) {
            return -1;
        }


        return 0 + o1.getName().toUpperCase().compareTo(o2.getName().toUpperCase());
    }


    /**
     * doInBackground only starts the request; progress is dismissed by mHandler, not by
     * onPostExecute.
     */
    class CheckUpdateTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected String doInBackground(String... params) {
            getBrand();
            return null;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUSETCODE && resultCode == RESULT_OK && data != null) {
            // "img" names the flag image in the nation_image assets; "code" is the nation code
            // used for matching.
            String nation = data.getStringExtra("img");
            country_code = data.getStringExtra("code");
            edit_nation.setImageDrawable(ImageLoader.getDrawableFromAsset(getApplicationContext(), "nation_image", nation));

            nationsBrands = new ArrayList<Brand>();
            // A brand matches when any of its comma-separated codes equals country_code; brands
            // without nations never match.
            for (Brand brand : brands) {
                if (TextUtils.isEmpty(brand.getNations())) {

                } else {
                    if (brand.getNations().contains(",")) {
                        String nations[] = brand.getNations().split(",");
                        for (int i = 0; i < nations.length; i++) {
                            if (nations[i].equals(country_code)) {
                                nationsBrands.add(brand);
                                break;
                            }
                        }
                    } else {
                        if (brand.getNations().equals(country_code)) {
                            nationsBrands.add(brand);
                        }
                    }
                }
            }
            // Rebuilt on every choice, so an earlier nation's entries do not remain.
            nationsSourceData = new ArrayList<>();
            if (nationsBrands.size() > 0) {
                for (Brand brand : nationsBrands) {
                    brand.setDevice_id(RunConstant.category_id);
                    // Hot entries are new SortModels with the Hot label; their names use the
                    // Chinese or English field directly, without the resource lookup of
                    // localeName.
                    if (brand.getIs_hot()) {
                        SortModel sortModel = new SortModel();
                        sortModel.setId(brand.getId());
                        sortModel.setSortLetters(getString(R.string.Key_Hot));
                        sortModel.setName(RunConstant.language == 1 ? brand.getCn_name() : brand.getEn_name());
                        nationsSourceData.add(sortModel);
                    }
                }
                // This also replaces the side-bar index with the chosen nation's letters.
                nationsSourceDateList = filledData(nationsBrands);
                if (RunConstant.language == 1) {
                    // 根据a-z进行排序源数据
                    Collections.sort(nationsSourceDateList, pinyinComparator);
                } else {
                    // 根据a-z进行排序源数据
                    Collections.sort(nationsSourceDateList, this);
                }

                for (int i = 0; i < nationsSourceDateList.size(); i++) {
                    nationsSourceData.add(nationsSourceDateList.get(i));
                }
                if (nationsSourceDateList != null) {
                    adapter.updateList(nationsSourceData);
                }
            } else {
                // With no brands for the nation the nation set is emptied, so search falls back to
                // all brands, and the list shows SourceDateList, which has no Hot section.
                nationsSourceDateList = new ArrayList<>();
                if (SourceDateList != null) {
                    adapter.updateList(SourceDateList);
                }
            }


        }
    }

    /**
     * Runs only while the panel is still "invisible", once the window has focus and the views have
     * their sizes. A negative bottom margin equal to the panel height pushes it off screen; text_y
     * raises it by the text height plus 28dp, and all_y by its full height. Example: a 300px panel
     * with invisible_y 0 gives all_y -300, and 40px of text at density 2 gives text_y -(40 + 56) =
     * -96.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus || !"invisible".equals(show_type)) {
            return;
        }
        //确定动画开始的坐标


        layout_height = layout_study.getHeight();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layout_study.getLayoutParams();
        lp.setMargins(0, 0, 0, -layout_height);
        layout_study.setLayoutParams(lp);
        layout_study.setVisibility(View.VISIBLE);
        text_height = text_study.getHeight() + Utils.dpToPx(28, getResources());
        btn_height = btn_study.getHeight() + Utils.dpToPx(12, getResources());
        invisible_y = layout_study.getTranslationY();
        text_y = invisible_y - text_height;
        all_y = invisible_y - layout_height;
    }


    /**
     * Animates the panel's translationY from start to end over 500 ms.
     */
    private void showPartOfStudy(float start, float end) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(layout_study, "translationY", start, end);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Builds a full-screen focusable popup; it is shown only when the main view is attached to a
     * window (it has a window token), and the OK button dismisses it and clears the field.
     */
    public void showReachLimitDialog(String content) {


        View reachLimitView = getLayoutInflater().inflate(R.layout.reach_limit_dialog, null);
        TextView ok = (TextView) reachLimitView.findViewById(R.id.ok);
        TextView tips = (TextView) reachLimitView.findViewById(R.id.content);
        tips.setText(content);

        reachLimitDialog = new PopupWindow(reachLimitView, -1, -1);
        reachLimitDialog.setFocusable(true);
        reachLimitDialog.setBackgroundDrawable(new BitmapDrawable());
        View view = findViewById(R.id.main);
        if (view != null && view.getWindowToken() != null) {
            reachLimitDialog.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (reachLimitDialog != null) {
                    reachLimitDialog.dismiss();
                    reachLimitDialog = null;
                }
            }
        });
    }



}
