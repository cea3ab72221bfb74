/*
 * Lets the user pick a country from a list built from AppLanguage.getLanguageInfo, sorted with
 * CollatorComparator and filtered as the user types. onCreate must run initView before initData,
 * because initData attaches the adapter to the list view found in initView. filterData relies on
 * the source list and the adapter that initData creates. Picking a row stores the country code,
 * name and image in RunConstant, saves the code and name through LocalConstant, sets
 * HttpUrl.isInside, and returns them to the caller as the activity result.
 */
package com.cyvelin.smartegg.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvelin.smartegg.adapter.NationListAdapter;
import com.cyvelin.smartegg.api.HttpUrl;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.utils.AppLanguage;
import com.cyvelin.smartegg.utils.AppManagerUtil;
import com.cyvelin.smartegg.utils.LanguageModel;
import com.cyvelin.smartegg.utils.PinyinUtil;
import com.cyvelin.smartegg.view.CharacterParser;
import com.cyvelin.smartegg.view.CollatorComparator;
import com.cyvelin.smartegg.view.dslv.NationSortModel;
import com.aicotech.aicoupdate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class NationChooseActivity extends BaseActivity {
    ListView nation_list;
    boolean autoLogin = true;
    private CharacterParser characterParser;
    private List<NationSortModel> SourceDateList;
    private CollatorComparator collatorComparator;
    NationListAdapter adapter;
    private List<NationSortModel> SourceData = new ArrayList<NationSortModel>();

    private EditText mEditText;
    List<LanguageModel> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nation_choose);
        setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));
        initView();
        initData();
    }

    public void initView() {
        characterParser = CharacterParser.getInstance();
        collatorComparator = new CollatorComparator(this);

        nation_list = (ListView) findViewById(R.id.nation_list);
        mEditText = (EditText) findViewById(R.id.filter_edit);
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The query is lowercased here, and filterData compares it against lowercased
                // names.
                filterData(s.toString().toLowerCase());
            }
        });
        setBack();
    }

    /**
     * Rebuilds the visible list from SourceDateList for the given lowercase query, re-sorts it and
     * hands it to the adapter.
     */
    private void filterData(String filterStr) {
        List<NationSortModel> filterDateList = new ArrayList<NationSortModel>();

        // An empty query shows the source list itself rather than a copy, so the sort below works
        // on SourceDateList in place.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;

        } else {
            filterDateList.clear();
            for (NationSortModel sortModel : SourceDateList) {
                String name = sortModel.getName().toLowerCase();
                // A name matches when it contains the query anywhere or when its getSelling form
                // starts with it; for example, "ger" matches "germany" by substring.
                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).startsWith(
                        filterStr.toString())) {
                    filterDateList.add(sortModel);

                }
                // The code is tested separately, so a query such as "86" also selects rows by
                // their code.
                if (sortModel.getCode().indexOf(filterStr.toString()) != -1) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z進行排序
        Collections.sort(filterDateList, collatorComparator);
        adapter.updateList(filterDateList);
    }

    public void initData() {
        data = AppLanguage.getLanguageInfo();
        SourceDateList = filledData(data);
        Collections.sort(SourceDateList, collatorComparator);
        adapter = new NationListAdapter(this, SourceDateList);
        nation_list.setAdapter(adapter);
        nation_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The row is read from the adapter, which holds the filtered list, so the position
                // matches the row that was tapped.
                RunConstant.nation_code = adapter.getItem(position).getCode();
                RunConstant.nation_name = adapter.getItem(position).getName();
                RunConstant.nation_img = adapter.getItem(position).getImageName();
                LocalConstant.getInstance(getApplicationContext()).setNation(RunConstant.nation_code);
                LocalConstant.getInstance(getApplicationContext()).setNationName(RunConstant.nation_name);
                //判断是否为中国
                if ("86".equals(RunConstant.nation_code)) {
                    HttpUrl.isInside = true;
                } else {
                    HttpUrl.isInside = false;
                }
                // The caller receives the code, country_code and image name as extras with
                // RESULT_OK.
                Intent data = new Intent();
                data.putExtra("code", adapter.getItem(position).getCode());
                data.putExtra("country_code", adapter.getItem(position).getCountry_code());
                data.putExtra("img", adapter.getItem(position).getImageName());
                setResult(RESULT_OK, data);
                finish();

            }
        });

    }

    /**
     * Turns each LanguageModel into a NationSortModel whose name is the country's display name in
     * the app's resource locale. For example, country code "DE" with an English locale gives
     * "Germany".
     */
    private List<NationSortModel> filledData(List<LanguageModel> data) {
        List<NationSortModel> mSortList = new ArrayList<NationSortModel>();
        Locale locale = AppManagerUtil.ResourcesLocale(this);

        for (int i = 0; i < data.size(); i++) {
            LanguageModel mb = data.get(i);
            NationSortModel sortModel = new NationSortModel();
            sortModel.setImageName(mb.getImageName());
            sortModel.setCountry_code(mb.getcountry_code());
            sortModel.setCode(mb.getcode());
            // A Locale with an empty language and only the country part is enough for
            // getDisplayCountry.
            Locale tempLocale = new Locale("", mb.getcountry_code());

            sortModel.setName(tempLocale.getDisplayCountry(locale));

            mSortList.add(sortModel);
        }

        return mSortList;

    }

    /**
     * Orders LanguageModel entries by the pinyin of their country text. It returns 1 only when the
     * first sorts after the second, and -1 otherwise, including ties.
     */
    class NationSort implements Comparator<LanguageModel> {

        public int compare(LanguageModel o1, LanguageModel o2) {
            String one, two;
            one = PinyinUtil.hanziToPinyin(o1.getcountry());
            two = PinyinUtil.hanziToPinyin(o2.getcountry());

            int count = one.compareTo(two);

            if (count > 0) {
                return 1;
            } else {
                return -1;
            }

        }

    }

}
