/*
 * Lets the user pick one country from a list and returns its code and image name to the caller.
 * The allowed codes come from the "nations" extra, with "0" added. initData keeps the matching
 * AppLanguage entries, turns them into NationSortModel rows named in the app locale, sorts them
 * with CollatorComparator and moves the "0" entry to the top. Each edit in the filter box rebuilds
 * the visible list through filterData with the same sort and "0"-first rule. A row tap sets
 * RESULT_OK with extras "code" and "img" and finishes.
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
import com.cyvelin.smartegg.utils.AppLanguage;
import com.cyvelin.smartegg.utils.AppManagerUtil;
import com.cyvelin.smartegg.utils.LanguageModel;
import com.cyvelin.smartegg.utils.Log;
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

public class BrandListNationChooseActivity extends BaseActivity {

    ListView nation_list;
    private EditText mEditText;
    private CharacterParser characterParser;
    private List<NationSortModel> SourceData = new ArrayList<NationSortModel>();
    private NationListAdapter adapter;
    /**
     * Full list built once in initData; filterData selects from it, and an empty filter hands this
     * same list to the adapter.
     */
    private List<NationSortModel> SourceDateList;
    private CollatorComparator collatorComparator;
    private List<String> nations;
    List<LanguageModel> data;
    List<LanguageModel> existData;
    boolean autoLogin = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nation_choose);
        setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));

        // initView must run first, because it reads nations, which initData uses to pick entries.
        initView();
        initData();
    }

    public void initView() {
        // The caller must supply the "nations" extra, or this is null and the add below throws.
        // Prepending "0" lets an AppLanguage entry with code "0" pass the match in initData
        // whatever the caller sends.
        nations = getIntent().getStringArrayListExtra("nations");
        nations.add(0, "0");
        for (String str : nations) {
            Log.e("nations", str);

        }
        Log.e("nations", nations.toArray().toString());
        characterParser = CharacterParser.getInstance();  /////////汉语转化为拼音
        collatorComparator = new CollatorComparator(this);
        nation_list = (ListView) findViewById(R.id.nation_list);
        mEditText = (EditText) findViewById(R.id.filter_edit);
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is lowercased once here, so every comparison in filterData uses
                // lowercase input.
                filterData(editable.toString().toLowerCase());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        setBack();

    }

    /**
     * An entry is kept if its lowercased name contains the text, the pinyin of that name starts
     * with it, or its code contains it; for example, "an" keeps any name containing "an". After
     * sorting, the last entry with code "0" is moved to index 0, so it stays first under any
     * filter that keeps it.
     */
    private void filterData(String filterStr) {
        List<NationSortModel> filterDataList = new ArrayList<NationSortModel>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDataList = SourceDateList;
        } else {
            filterDataList.clear();
            for (NationSortModel listdata : SourceDateList) {
                String name = listdata.getName().toLowerCase();
                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).startsWith(
                        filterStr.toString())) {
                    filterDataList.add(listdata);
                } else if (listdata.getCode().indexOf(filterStr.toString()) != -1) {
                    filterDataList.add(listdata);
                }
            }
        }
        Collections.sort(filterDataList, collatorComparator);
        NationSortModel temp = null;
        for (NationSortModel b : filterDataList) {
            if (b.getCode().equals("0")) {
                temp = b;
            }
        }
        if (temp != null) {
            filterDataList.remove(temp);
            filterDataList.add(0, temp);
        }
        adapter.updateList(filterDataList);
    }


    public void initData() {
        data =  AppLanguage.getBrandListLanguageInfo();
        existData = new ArrayList<>();
        // Entries keep AppLanguage order and are added once per matching code, so a code repeated
        // in nations adds its entry twice.
        for (LanguageModel model : data) {
            for (String code : nations) {
                if (model.getcode().equals(code))
                    existData.add(model);
            }
        }
        SourceDateList = filledData(existData);

        Collections.sort(SourceDateList, collatorComparator);

        // Moves the entry with code "0" from its sorted place to the head, the same rule
        // filterData applies after each filter.
        NationSortModel temp = new NationSortModel();
        for (NationSortModel nationSortModel : SourceDateList) {
            if (nationSortModel.getCode().equals("0")) {
                temp = nationSortModel;
            }
        }
        SourceDateList.remove(temp);

        SourceDateList.add(0, temp);

        adapter = new NationListAdapter(this, SourceDateList);
        nation_list.setAdapter(adapter);
        nation_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent data = new Intent();
                data.putExtra("code", adapter.getItem(position).getCode());
                data.putExtra("img", adapter.getItem(position).getImageName());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * The display name is the country for country_code rendered in the app's resource locale; for
     * example, "FR" under an English locale gives "France". Code, country code and image name are
     * copied unchanged.
     */
    private List<NationSortModel> filledData(List<LanguageModel> mList) {
        List<NationSortModel> minestList = new ArrayList<>();
        Locale locale = AppManagerUtil.ResourcesLocale(this);
        for (int i = 0; i < mList.size(); i++) {
            LanguageModel temp = mList.get(i);
            NationSortModel sortModel = new NationSortModel();
            sortModel.setImageName(temp.getImageName());
            sortModel.setCountry_code(temp.getcountry_code());
            sortModel.setCode(temp.getcode());
            sortModel.setName(new Locale("", temp.getcountry_code()).getDisplayCountry(locale));
            minestList.add(sortModel);
        }
        return minestList;

    }

    /**
     * Orders by the pinyin of each country name. It returns 1 when o1 sorts after o2 and -1
     * otherwise, so two equal names report -1, never 0.
     */
    class NationSort implements Comparator<LanguageModel> {

        @Override
        public int compare(LanguageModel o1, LanguageModel o2) {
            if (PinyinUtil.hanziToPinyin(o1.getcountry()).compareTo(PinyinUtil.hanziToPinyin(o2.getcountry())) > 0) {
                return 1;
            } else {
                return -1;
            }
        }

    }
}
