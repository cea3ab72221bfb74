/*
 * Lists the remote tags passed in the "data" extra and, on a tap, downloads and caches that remote
 * before opening it in test mode. The screen carries the same bottom match panel as
 * ModelListActivity: show_type moves between "invisible", "text" and "all", and the offsets are
 * measured once the window gains focus. Scrolling moves the panel only while isConnectedMyEgg
 * holds. The "source" extra records which screen opened it.
 */
package com.cyvelin.smartegg.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelin.smartegg.adapter.ModelTagAdapter;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.materialanimatedswitch.Utils;
import com.cyvelin.smartegg.search_remoters.RemoterTagModelObject;
import com.cyvelin.smartegg.utils.UIUnit;
import com.cyvelin.smartegg.view.ListScrollListener;
import com.aicotech.aicoupdate.R;

import java.util.List;

public class ModelTagListActivity extends BaseActivity {
    /**
     * Sent by the opener in the "source" extra; ModelListActivity passes ModelTagList.
     */
    public enum ActivitySource {GlobalSearch, ModelTagList};
    ActivitySource from;
    ListView list;
    /**
     * Read from the "data" extra in initView; list positions index it directly because the list
     * has only a footer and no header.
     */
    List<RemoterTagModelObject> data;

    private ModelTagAdapter adapter;
    /**
     * Set on the first panel tap and kept; it switches top-of-list behaviour from the full panel
     * to the text strip.
     */
    private boolean isUserClicked = false;
    LinearLayout layout_match;
    TextView  text_match;
    Button btn_match;
    private float text_y, all_y, invisible_y;
    private ListScrollListener scrollListener;
    /**
     * Stays "invisible" until the first animation, which is also the only time
     * onWindowFocusChanged measures the panel.
     */
    private String show_type = "invisible";
    View add_footer;
    int layout_height, text_height, btn_height;
    public static ModelTagListActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.model_tag_list);

        from = (ActivitySource) getIntent().getSerializableExtra("source");
        View statusBar= findViewById(R.id.statusBarBackground);
        RelativeLayout statusBarLayout = (RelativeLayout) findViewById(R.id.statusBarLayout);
        setStatusBarColor(statusBar, Color.rgb(66, 213, 146));
        statusBarLayout.setBackgroundColor(Color.rgb(66, 213, 146));
        initView();
        setBack();
    }

    public void initView() {
        instance = this;
        ((TextView)findViewById(R.id.activity_title)).setText(RunConstant.category_name);
        ((TextView)findViewById(R.id.tv_input)).setText(RunConstant.brand_name);

        data = (List<RemoterTagModelObject>)getIntent().getSerializableExtra("data");

        list = (ListView)findViewById(R.id.tag_list);
        add_footer = this.getLayoutInflater().inflate(R.layout.brand_list_footer, null);

        layout_match = (LinearLayout) findViewById(R.id.layout_match);
        text_match = (TextView) findViewById(R.id.text_match);
        btn_match = (Button) findViewById(R.id.btn_match);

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
                Intent intent = new Intent(ModelTagListActivity.this,MatchHelpActivity.class);
                startActivity(intent);
            }

        });



        // The footer goes in before setAdapter and is not selectable, so onItemClick only ever
        // sees data rows.
        list.addFooterView(add_footer, null, false);
        adapter = new ModelTagAdapter(this, data);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isFastDoubleClick()) {
                    return;
                }
                downloadRemoteAndGotoTest(data.get(position).getId());
            }
        });

        /**
         * new class ListScrollListener to monitor scroll position
         */
        scrollListener = new ListScrollListener();
        // Scroll reactions match ModelListActivity: reaching the top shows the panel, while
        // leaving the top or starting a scroll reduces it to the text strip.
        scrollListener.setScrollPositionListener(new ListScrollListener.ScrollPositionListener() {

            @Override
            public void onScrollPositionChanged(int firstVisibleItem, boolean toTop) {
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
                    if (!"all".equals(show_type)) {
                        showText();
                    }
                }
            }
        });
        list.setOnScrollListener(scrollListener);

    }

    private void showMatchLayout() {
        if (!isUserClicked) {
            showAll();
        } else {
            showText();
        }
    }

    private void hideMatchLayout(int firstVisibleItem) {
        // Leaving the top collapses the panel to text only once the user has tapped it or while
        // the first visible row is still 0.
        if (isUserClicked || (firstVisibleItem < 1)) {
            showText();
        }

    }

    private void showText() {
        if (!"text".equals(show_type)) {
            show_type = "text";
            showPartOfStudy(layout_match.getTranslationY(), text_y);
        }

    }

    private void showAll() {
        if (!"all".equals(show_type)) {
            show_type = "all";
            showPartOfStudy(layout_match.getTranslationY(), all_y);
        }

    }

    private boolean isConnectedMyEgg() {
        // True only when the BLE service exists and its device owner equals RunConstant.user_id.
        if ((AIBLEService.instance != null) && (AIBLEService.instance.getDeviceOwner().equals(RunConstant.user_id))) {
            return true;
        } else {
            return false;
        }

    }

    private void downloadRemoteAndGotoTest(final String remoteId) {
        // Progress is shown here because, unlike in ModelListActivity, no search runs before the
        // download.
        showProgress();

        RunConstant.downloadAndCacheRemote(remoteId, new SDCallback() {

            @Override
            public void onResponse(SDBaseModel res) {
                final SDBaseModel model = res;
                // The reply is handled on the UI thread; progress is cleared either way, but only
                // rescode 0 opens the remote screen in test mode with its id.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgress();
                        if (model.getRescode() == 0) {
                            Intent intent = UIUnit.remoteViewController(getApplicationContext(), remoteId, RunConstant.category_id);
                            intent.putExtra("remoter_id", remoteId);
                            intent.putExtra("mode", "test");
                            startActivity(intent);
                        }

                    }
                });
            }

            @Override
            public void onFailure(Exception exception) {
                // On failure, progress is cleared and the network check runs.
                dismissProgress();
                checkNetWork();
            }

        });

    }

    private static long lastClickTime;

    /**
     * This static timestamp is separate from ModelListActivity's; taps within 1000 ms of the last
     * accepted one are ignored: accepted at T, rejected at T+400, accepted at T+1100.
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
            // Measured once, after layout gives real heights; text_y and all_y are the current
            // translationY minus the text strip (text height plus 28 dp) and minus the whole
            // panel.
            if ("invisible".equals(show_type)) {
                // To get height of text & button
                layout_height = layout_match.getHeight();
                FrameLayout.LayoutParams pams = (FrameLayout.LayoutParams) layout_match.getLayoutParams();
                pams.setMargins(0, 0, 0, -layout_height);
                layout_match.setLayoutParams(pams);
                layout_match.setVisibility(View.VISIBLE);
                text_height = text_match.getHeight() + Utils.dpToPx(28, getResources());
                btn_height = btn_match.getHeight() + Utils.dpToPx(12, getResources());
                invisible_y = layout_match.getTranslationY();
                text_y = invisible_y - text_height;
                all_y = invisible_y - layout_height;
            }
        }
    }

    private void showPartOfStudy(float from, float to) {
        // Animates translationY over 500 ms from the current value to the target.
        ObjectAnimator animator = ObjectAnimator.ofFloat(layout_match, "translationY", from, to);
        animator.setDuration(500);
        animator.start();
    }
}
