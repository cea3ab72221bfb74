/*
 * Guides the user through matching a remote control by walking a horizontal row of candidate keys
 * and sending each candidate's IR code for testing when it is shown, tapped or reached by
 * automatic advance. Confirming with OK records the position, advances step, then either downloads
 * a lone remoter and opens its test screen, or fetches the next step's candidates through
 * GetDataTask and getData. Those candidates replace the current list after addMatchedKeys flies
 * the confirmed key into a paired slot and showNextKeys triggers handler message 1, which rebuilds
 * the row and plays the SHOW animation. The shared fields keys, index, total and step, the
 * per-step snapshots and isKeyVisible tie these paths together, and isKeyVisible blocks input
 * while animations or requests are pending. mHandler also drives timed automatic advance (message
 * 4 with autoMoveTask) and the idle swipe hint (message 99 with checkActionTask).
 */
package com.cyvelin.smartegg.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.materialanimatedswitch.Utils;
import com.cyvelin.smartegg.pair.PairModelObject;
import com.cyvelin.smartegg.pair.PairRemoterApiService;
import com.cyvelin.smartegg.pair.PairRemoterModelObject;
import com.cyvelin.smartegg.pair.PairRemoterParamsModel;
import com.cyvelin.smartegg.pair_secondstep.PairSecondStepParamsModel;
import com.cyvelin.smartegg.pair_secondstep.PairSecondStepRemoteApiService;
import com.cyvelin.smartegg.utils.AES256;
import com.cyvelin.smartegg.utils.DeepCopy;
import com.cyvelin.smartegg.utils.DisplayUtil;
import com.cyvelin.smartegg.utils.ImageLoader;
import com.cyvelin.smartegg.utils.PngUtils;
import com.cyvelin.smartegg.utils.RemoteCodeSendManager;
import com.cyvelin.smartegg.utils.UIUnit;
import com.cyvelin.smartegg.view.CircleProgress;
import com.cyvelin.smartegg.view.IconKeyView;
import com.aicotech.aicoupdate.R;
import com.orhanobut.logger.Logger;
import com.skyfishjy.library.RippleBackground;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds all matching state in instance fields shared by the listeners, animator callbacks, network
 * callbacks and mHandler; the static instance field exposes the live activity.
 */
public class MatchRemoterActivity extends BaseActivity {

    /**
     * Duration in ms of one pass of the finger hint; with setRepeatCount(2) the hint plays three
     * passes, 4500 ms in total.
     */
    private static final long FINGER_TRANSLATION_ANIMATION_DURATION = 1500;
    /**
     * Used when show_type is anything but "SHOW", so for both the back and the refresh hide.
     */
    private static final long HIDE_KEYS_ANIMATION_DURATION = 250;
    /**
     * Shared by the flying icon, its shrink, and the collapse of the key row in addMatchedKeys.
     */
    private static final long MATCHED_ANIMATION_DURATION = 250;
    private static final long SHOW_KEYS_ANIMATION_DURATION = 500;
    /**
     * Compared with a key's getProtocol_ids() in sendTestIrCode to pick the learned-code send path
     * instead of the normal one.
     */
    private static String IR_LEARN_PROTOCOL_ID = "787"; // ir学习协议

    /**
     * One view per key whose ir_code is non-empty, built in handler case 1, so it can be shorter
     * than keys; the callers clamp index against its size.
     */
    List<IconKeyView> iconKeys;
    /**
     * key is the view for the current index, reassigned in setData; paired_key1 to paired_key3 are
     * the slots filled when step becomes 2, 3 and 4.
     */
    IconKeyView key, paired_key1, paired_key2, paired_key3;
    View parent;
    LinearLayout layout_keylist,layout_key_index;
    HorizontalScrollView scrollLayout;
    RelativeLayout img_refresh, layout_main, layout_study, layout_back, layout_text_matched;
    /**
     * keys is the list on screen; step1_keys to step3_keys are snapshots restored by the back
     * animation; stand_by_keys holds the next list until showNextKeys installs it.
     */
    List<PairModelObject> keys, step1_keys, step2_keys, step3_keys, stand_by_keys;
    TextView key_name, key_index, key_total,text_eco_help,text_refresh_help;
    ImageView img_finger;
    CircleProgress circle;
    Button btn_ok, btn_study;
    RippleBackground bowen;

    /**
     * step starts at 1 and MAX_STEP may drop to 3 in initView; index is the 1-based position in
     * keys; curAutoMoveIndex is the furthest position reached under automatic advance, -1 before
     * any.
     */
    int step = 1, MAX_STEP = 4, total = 0, index = 1, curAutoMoveIndex = -1 ;
    boolean isAutoMove = false, isAutoMovePaused = true ;
    /**
     * remoter_ids and code_base_ids follow the current key through setData and feed the pairing
     * request; the second_ fields carry the refresh request's inputs.
     */
    String remoter_ids, code_base_ids, secondStep_remoter_ids, second_code_base_ids;
    String secondStep_code_base_ids = "";
    String pair_remoter_id = "";
    /**
     * Together with start_x, tracks one touch gesture on the scroll view.
     */
    boolean isMouseDown = false;
    private static final int REQUEST_CODE = 100;
    /**
     * 100 dp converted to pixels in initView; it is the size of every key view and twice the swipe
     * threshold.
     */
    int cell_width = 0;
    View view_line;
    /**
     * isScrolling blocks new swipes until startMove's animation ends; isToAutoMatch chooses
     * between a single test and automatic advance after SHOW.
     */
    boolean isScrolling = false, isToAutoMatch = false;

    /**
     * Rebuilt for each matched key in addMatchedKeys and sampled by the flight animator into
     * mCurrentPosition.
     */
    private PathMeasure mPathMeasure;
    private float[] mCurrentPosition = new float[2];
    /**
     * Set in initView and cleared in onDestroy only if it still points at this activity.
     */
    public static MatchRemoterActivity instance;
    /**
     * isKeyShowing is true from handler case 1 until the SHOW animation ends, and ok() ignores
     * presses while it is set; isKeyVisible is true only while the row accepts input.
     */
    private boolean isKeyShowing = false, isKeyVisible = false;
    /**
     * Only meaningful for category 4: true when no remoter_id came with the intent, and it then
     * allows the study panel.
     */
    private boolean isAirconShowStudy = false ;
    /**
     * Written by ok() and read back by the HIDE_BACK branch so going back returns to the key that
     * was confirmed.
     */
    private int step1_index = 1, step2_index = 1, step3_index = 1;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.match);
        // Status bar tinted with the same green used for highlighted key icons.
        setStatusBarColor(findViewById(R.id.statusBarBackground),Color.rgb(66,213,145));
        // initView runs before bindListener because the listeners dereference views that initView
        // looks up.
        initView();
        bindListener();
    }

    public void initView() {
        instance = this;
        parent = findViewById(R.id.main);
        TextView title_view = (TextView) findViewById(com.cyvelin.api.R.id.title);
        // In air study mode the title is blanked instead of showing the brand.
        if (RunConstant.isAirStudyMode){
            title_view.setText("");
        }else {
            title_view.setText(RunConstant.brand_name);
        }

        img_refresh = (RelativeLayout) findViewById(R.id.layout_refresh);
        layout_main = (RelativeLayout) findViewById(R.id.layout_main);
        key_name = (TextView) findViewById(R.id.key_name);
        key_index = (TextView) findViewById(R.id.key_index);
        key_total = (TextView) findViewById(R.id.key_total);
        layout_key_index = (LinearLayout) findViewById(R.id.layout_key_index);
        view_line = findViewById(R.id.view_line);
        layout_text_matched = (RelativeLayout) findViewById(R.id.layout_text_matched);
        img_finger = (ImageView) findViewById(R.id.img_finger);
        text_refresh_help = (TextView) findViewById(R.id.text_refresh_help);
        layout_keylist = (LinearLayout) findViewById(R.id.key_list);
        btn_ok = (Button) findViewById(R.id.btn_ok);

        layout_study = (RelativeLayout) findViewById(R.id.layout_study);
        btn_study = (Button) findViewById(R.id.btn_study);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        // Placeholder so keyClicked has a view to animate before setData picks the real current
        // key.
        key = new IconKeyView(this);
        circle = (CircleProgress) findViewById(R.id.circle);
        bowen = (RippleBackground)findViewById(R.id.bowen);
        scrollLayout = (HorizontalScrollView) findViewById(R.id.scrollLayout);
        text_eco_help = (TextView)findViewById(R.id.text_eco_help);

        paired_key1 = (IconKeyView) findViewById(R.id.key1);
        paired_key2 = (IconKeyView) findViewById(R.id.key2);
        paired_key3 = (IconKeyView) findViewById(R.id.key3);
        // The three paired slots start hidden and are revealed one by one as steps are confirmed.
        paired_key1.setVisibility(View.GONE);
        paired_key1.setMode(2);
        paired_key1.setHandler(mHandler);
        paired_key2.setVisibility(View.GONE);
        paired_key2.setMode(2);
        paired_key2.setHandler(mHandler);
        paired_key3.setVisibility(View.GONE);
        paired_key3.setMode(2);
        paired_key3.setHandler(mHandler);

        circle.setVisibility(View.GONE);
        layout_text_matched.setVisibility(View.GONE);
        img_finger.setVisibility(View.GONE);

        ViewCompat.setElevation(layout_study, Utils.dpToPx(5, getResources()));

        // A list passed by the caller skips the first network request; without one, GetDataTask
        // fetches it.
        keys = (List<PairModelObject>) getIntent().getSerializableExtra("keys");
        // Read before the counter is incremented. Worked example: a stored count of 2 gives
        // isToAutoMatch true, then the count becomes 3, so MAX_STEP stays 4; a stored count of 0
        // or 1 lowers MAX_STEP to 3 as well.
        isToAutoMatch = LocalConstant.getInstance(this).getMatchTimes() < 3 ? true : false ;

        LocalConstant.getInstance(this).setMatchTimes(LocalConstant.getInstance(this).getMatchTimes()+1);
        if (LocalConstant.getInstance(this).getMatchTimes() < 3 ){
            MAX_STEP =3 ;
        }

        // The code's own comment marks category 4 as air conditioner; the intent's remoter_id
        // decides whether that category may show the study panel.
        if (RunConstant.category_id == 4){ // 空调
            remoter_ids = getIntent().getStringExtra("remoter_id");
            if (TextUtils.isEmpty(remoter_ids)){
                isAirconShowStudy = true ;
            }else {
                isAirconShowStudy = false ;
            }
        }
        cell_width = DisplayUtil.dip2px(getApplicationContext(), 100f);
        // With intent keys the step-1 snapshot is taken before message 1, whose rebuild rewrites
        // each ir_code in place.
        if (keys == null) {
            new GetDataTask().execute("");
        } else {
            step1_keys = DeepCopy.deepCopy(keys);
            mHandler.sendEmptyMessage(1);
        }

        // Arms the first 10-second idle check that may show the swipe hint.
        mHandler.sendEmptyMessage(99);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListener() {
        // Refresh asks for another candidate list for the current step; isKeyVisible is cleared
        // here and set again by getSecondStepData on failure or when nothing new arrives, or by
        // the SHOW animation.
        img_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isKeyVisible) {
                    return;
                }
                clearFingerAnimation();
                stopRippleAnimation();
                isKeyVisible = false;
                getSecondStepData();
            }
        });

        // Tapping empty space stops the countdown circle and pauses automatic advance without
        // cancelling it.
        layout_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (circle.isStart()){
                    circle.stopCartoom();
                }
                if (isAutoMove) {
                    pauseAutoMove();
                }
            }
        });

        layout_keylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (circle.isStart()){
                    circle.stopCartoom();
                }
                if (isAutoMove) {
                    pauseAutoMove();
                }
            }
        });


        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ok();
            }
        });

        // Each filled slot resends the code it stored in addMatchedKeys, so earlier matches can be
        // retested.
        paired_key1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendTestIrCode(paired_key1.getCode());
                paired_key1.clicked();
            }
        });

        paired_key2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendTestIrCode(paired_key2.getCode());
                paired_key2.clicked();
            }
        });

        paired_key3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendTestIrCode(paired_key3.getCode());
                paired_key3.clicked();
            }
        });

        btn_study.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The brand name, not a brand id, is passed under the "brand_id" key.
                Intent i = new Intent(MatchRemoterActivity.this, StudyRemoterActivity.class);
                i.putExtra("brand_id", RunConstant.brand_name);
                startActivity(i);
            }
        });

        // Tapping the study overlay itself dismisses it.
        layout_study.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                layout_study.setVisibility(View.GONE);
            }
        });

        layout_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backPrevStep();
            }
        });

        // Swipes are judged only on release: a horizontal travel beyond half a cell moves one key.
        // Example: cell_width 300 px gives a 150 px threshold, so lifting 200 px right of the
        // press calls moveRight and 200 px left calls moveLeft.
        scrollLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (!isScrolling) {
                            float rightScroll = event.getX() - start_x;
                            // Right travel means going back to the previous key.
                            if (rightScroll > (cell_width / 2)) {
                                if (isAutoMove) {
                                    pauseAutoMove();
                                }
                                moveRight();
                            } else if (rightScroll < 0 - (cell_width / 2)) {
                                if (isAutoMove) {
                                    // While auto-advancing, a left swipe at or past the furthest
                                    // auto position resumes the timed advance through
                                    // autoMoveToLeft; earlier positions just step one key.
                                    if (curAutoMoveIndex >= 0 && index >= curAutoMoveIndex) {
                                        pauseAutoMove();
                                        autoMoveToLeft();
                                    } else {
                                        moveLeft();
                                    }
                                } else {
                                    moveLeft();
                                }
                            }
                        }
                        // Reset after every release so the next gesture starts fresh.
                        isMouseDown = false;
                        start_x = 0;
                        Logger.t("sander").d("up " + event.getX() + "," + event.getY());
                        break;
                    case MotionEvent.ACTION_DOWN:
                        Logger.t("sander").d("down " + event.getX() + "," + event.getY());
                        start_x = event.getX();
                        isMouseDown = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isMouseDown) {
                            Logger.t("sander").d("move " + event.getX() + "," + event.getY());
                        } else {
                            // A move without a preceding down, for example when the down went
                            // elsewhere, starts the gesture here.
                            start_x = event.getX();
                            isMouseDown = true;
                        }
                        break;
                }

                // Consuming every event keeps the scroll view from scrolling on its own; it moves
                // only through startMove.
                return true;
            }

        });
    }

    /**
     * Scales the current key, its neighbours, the index label and the key name between 1 and 0.
     * "SHOW" grows them and fills the data; "HIDE_BACK" shrinks them and then restores the
     * previous step; any other value shrinks them and then installs stand_by_keys through
     * showNextKeys.
     */
    private void showOrHideKeyWithAnimation(final String show_type) {
        float fromScale = 1.0f;
        float toScale = 0f;
        long duration = HIDE_KEYS_ANIMATION_DURATION;
        if ("SHOW".equals(show_type)) {
            fromScale = 0f;
            toScale = 1.0f;
            duration = SHOW_KEYS_ANIMATION_DURATION;
        }

        int key_count = iconKeys.size();
        // iconKeys can be shorter than keys, so the position is clamped. Example: index 5 with
        // four views uses view 4.
        int view_index = Math.min(index, key_count);

        IconKeyView mKey1 = iconKeys.get(view_index - 1);
        // At the first or last view the missing neighbour is null.
        IconKeyView mKey0 = view_index == 1 ? null : iconKeys.get(view_index - 1 - 1);
        IconKeyView mKey2 = view_index >= key_count ? null : iconKeys.get(view_index + 1 - 1);

        ObjectAnimator key0_1_animator = ObjectAnimator.ofFloat(mKey0, "scaleX", fromScale, toScale);
        ObjectAnimator key0_2_animator = ObjectAnimator.ofFloat(mKey0, "scaleY", fromScale, toScale);
        ObjectAnimator key1_1_animator = ObjectAnimator.ofFloat(mKey1, "scaleX", fromScale, toScale);
        ObjectAnimator key1_2_animator = ObjectAnimator.ofFloat(mKey1, "scaleY", fromScale, toScale);
        ObjectAnimator key2_1_animator = ObjectAnimator.ofFloat(mKey2, "scaleX", fromScale, toScale);
        ObjectAnimator key2_2_animator = ObjectAnimator.ofFloat(mKey2, "scaleY", fromScale, toScale);
        ObjectAnimator index_1_animator = ObjectAnimator.ofFloat(layout_key_index, "scaleX", fromScale, toScale);
        ObjectAnimator index_2_animator = ObjectAnimator.ofFloat(layout_key_index, "scaleY", fromScale, toScale);
        ObjectAnimator name_1_animator = ObjectAnimator.ofFloat(key_name, "scaleX", fromScale, toScale);
        ObjectAnimator name_2_animator = ObjectAnimator.ofFloat(key_name, "scaleY", fromScale, toScale);

        AnimatorSet showKeysAnimatorSet = new AnimatorSet();
        showKeysAnimatorSet.setInterpolator(new AccelerateInterpolator());
        showKeysAnimatorSet.play(key0_1_animator).with(key0_2_animator).with(key1_1_animator).with(key1_2_animator).with(key2_1_animator).with(key2_2_animator).with(index_1_animator).with(index_2_animator).with(name_1_animator).with(name_2_animator);
        showKeysAnimatorSet.setDuration(duration);
        showKeysAnimatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                if ("SHOW".equals(show_type)) {
                    // The divider and matched-keys label show only from step 2, when at least one
                    // slot holds a key.
                    if (step >= 2) {
                        if (!view_line.isShown())
                            view_line.setVisibility(View.VISIBLE);
                        if (!layout_text_matched.isShown())
                            layout_text_matched.setVisibility(View.VISIBLE);
                    } else {
                        if (view_line.isShown())
                            view_line.setVisibility(View.GONE);
                        if (layout_text_matched.isShown())
                            layout_text_matched.setVisibility(View.GONE);
                    }
                    // setData runs at animation start so labels and the click target are current
                    // before the keys become visible.
                    setData();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if ("SHOW".equals(show_type)) {
                    isKeyShowing = false;
                    // Input opens only here, after the show ends.
                    isKeyVisible = true;

                    // With at least 10 candidates the timed walk starts unless isToAutoMatch is
                    // set; otherwise only the current key is tested.
                    if (keys != null && keys.size() >= 10) { // 多于10个遥控码
                        if (isToAutoMatch) {
                            keyClicked();
                        } else {
                            autoMove();
                        }
                    } else {
                        keyClicked();
                    }
                } else if ("HIDE_BACK".equals(show_type)) {
                    dismissStudy();
                    // Going back from step 2 also hides the refresh button and hint, which exist
                    // only from step 2.
                    if (step == 2) {
                        img_refresh.setVisibility(View.GONE);
                        text_refresh_help.setVisibility(View.GONE);
                        paired_key1.setVisibility(View.GONE);
                        // keys is rebuilt from DeepCopy of the snapshot, not the snapshot itself,
                        // because handler case 1 rewrites ir_code in place on the list it is
                        // given.
                        keys = DeepCopy.deepCopy(step1_keys);
                        index = step1_index;
                    } else if (step == 3) {
                        paired_key2.setVisibility(View.GONE);
                        keys = DeepCopy.deepCopy(step2_keys);
                        index = step2_index ;
                    } else {
                        paired_key3.setVisibility(View.GONE);
                        keys = DeepCopy.deepCopy(step3_keys);
                        index = step3_index ;
                    }
                    // step drops only after the restore, so the branch above saw the step being
                    // left.
                    step--;
                    mHandler.sendEmptyMessage(1);
                } else {
                    showNextKeys();
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        showKeysAnimatorSet.start();
    }

    /**
     * Called after ok() has already raised step; a failed download or non-zero rescode lowers it
     * again so the same key can be confirmed once more. On success stepAdd flies the key into its
     * slot and then opens the test screen.
     */
    private void downloadRemoteAndGotoTest(final String remoteId) {
        showProgress();
        RunConstant.downloadAndCacheRemote(remoteId, new SDCallback() {
            @Override
            public void onFailure(Exception e) {
                dismissProgress();
                step--;
                checkNetWork();
            }

            @Override
            public void onResponse(final SDBaseModel sdModel) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        if (sdModel.getRescode() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stepAdd(remoteId);
                                }
                            });
                        } else {
                            step--;
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (layout_study.isShown()) {
            dismissStudy();
        } else {
            backPrevStep();
        }
    }

    private void backPrevStep() {
        // Ignored while the row is hidden, animating or waiting on a request.
        if (!isKeyVisible) {
            return;
        }
        clearFingerAnimation();
        stopRippleAnimation();
        isKeyVisible = false;
        // Steps 2 and 3 animate back to the previous list; any other step finishes the activity.
        if (step == 2 || step == 3) {
            showOrHideKeyWithAnimation("HIDE_BACK");
        } else {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here removes the pending autoMoveTask so codes are not sent while the screen is
        // paused.
        if (isAutoMove) {
            stopAutoMove();
        }
    }

    public void showMoveInstruction() {
        // With one key or none there is nothing to swipe to.
        if (keys == null || keys.size() <= 1) {
            return;
        }

        if (!img_finger.isShown()) {
            img_finger.setVisibility(View.VISIBLE);
            // The refresh hint follows the same rule as the refresh button in stepAdd: step 2 or
            // later and not category 4.
            if (step > 1 && RunConstant.category_id != 4) {
                text_refresh_help.setVisibility(View.VISIBLE);
            }
        }

        Animation translateAnimation;
        // The finger slides left by half the screen width, the distance of one key.
        translateAnimation = new TranslateAnimation(0, 0 - (screenWidth / 2), 0, 0);
        translateAnimation.setDuration(FINGER_TRANSLATION_ANIMATION_DURATION);
        translateAnimation.setFillAfter(false);
        translateAnimation.setRepeatCount(2);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (img_finger.isShown()) {
                    img_finger.setVisibility(View.GONE);
                }

                // When the hint ends the 10-second idle timer is armed again through message 99.
                mHandler.sendEmptyMessage(99);
            }
        });

        // Started 100 ms after the finger is made visible.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                img_finger.startAnimation(translateAnimation);
            }
        }, 100);
    }

    private void clearFingerAnimation() {
        if (img_finger.getAnimation() != null) {
            img_finger.clearAnimation();
        }
    }

    public void dismissStudy() {
        if (layout_study.isShown()) {
            layout_study.setVisibility(View.GONE);
        }
    }

    public void showStudy() {
        Logger.t("sander").d("显示学习指引");
        // Without the BLE service instance the panel is never shown.
        if (AIBLEService.instance == null) {
            return;
        }

        // Per the code's comment, a public device not owned by the current user never gets the
        // study guide.
        if (AIBLEService.instance.isActiveDevicePublic() && !AIBLEService.instance.getDeviceOwner().equals(RunConstant.user_id)) {
            // 公用的设备并且不是自己主，不显示学习指引
            return;
        }

        if (RunConstant.category_id == 4) { // 空调
            // Category 4 shows it only when isAirconShowStudy is set, with the button relabelled.
            if (isAirconShowStudy) {
                btn_study.setText(getResources().getText(R.string.KeyAutoRecognition));
                if (layout_study.getVisibility() == View.GONE) {
                    layout_study.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (layout_study.getVisibility() == View.GONE) {
                layout_study.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Used after each completed scroll so the new key is labelled and its code is sent.
     */
    public void setDataWithKeyClicked() {
        setData();
        keyClicked();
    }

    public void setData() {
        if (keys != null && keys.size() > 0) {
            // The study panel appears five keys before the end of a long list or at once for a
            // single key. Example: 20 keys shows it at index 15.
            if ((keys.size() >= 10 && index == keys.size() - 5) || keys.size() == 1) {
                showStudy();
            }

            total = keys.size();
            key_index.setText("" + index);
            key_total.setText("" + total);

            if (iconKeys != null) {
                // Clamps to the last view when index runs past iconKeys. Example: four views and
                // index 5 give i = 4, view 4; index 3 gives view 3.
                int i = index - 1 >= iconKeys.size() ? iconKeys.size() : index;
                key = iconKeys.get(i - 1);
                // Rebound on every call so only the current key reacts; a tap while the circle
                // runs just stops it instead of resending.
                key.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (circle.isStart()){
                            circle.stopCartoom();
                        }else {
                            keyClicked();
                        }
                        if (isAutoMove){
                            pauseAutoMove();
                        }
                    }
                });
            }
            // Copying the current key's ids here means ok() and getData send the ids of the key
            // the user is looking at.
            if (index > 0 && index <= total) {
                key_name.setText(RunConstant.localeNameOfCode(this, keys.get(index - 1).getName_cn(), keys.get(index - 1).getName_en()));
                remoter_ids = keys.get(index - 1).getRemoter_ids();
                code_base_ids = keys.get(index - 1).getCode_base_ids();
            }
        }
    }

    public void keyClicked() {
        // Nothing is sent for an empty list.
        if (keys == null || keys.size() == 0) {
            return;
        }

        key.clicked();
        // total is set by setData, so that must run before this is called.
        if (index > 0 && index <= total) {
            Logger.t("match").d(keys.get(index - 1).getEgg_code_id() + "," + keys.get(index - 1).ir_code);
            sendTestIrCode(keys.get(index - 1));
        }

        playBowen();
    }

    /**
     * Guards against restarting the ripple while one is playing; it stops itself 600 ms later.
     */
    boolean isBowenPlaying = false ;
    public void playBowen() {
        if (isBowenPlaying){
            return;
        }
        bowen.setVisibility(View.VISIBLE);
        bowen.startRippleAnimation();
        isBowenPlaying = true ;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopRippleAnimation();
            }
        },600);
    }

    private void stopRippleAnimation(){
        bowen.stopRippleAnimation();
        bowen.setVisibility(View.GONE);
        isBowenPlaying = false ;
    }

    /**
     * Pause keeps isAutoMove true so a left swipe at the furthest position can resume;
     * stopAutoMove clears it.
     */
    public void pauseAutoMove(){
        isAutoMovePaused = true ;
        circle.setVisibility(View.GONE);
        circle.stopCartoom();
        mHandler.removeCallbacks(autoMoveTask);
    }

    public void stopAutoMove() {
        isAutoMovePaused = false ;
        isAutoMove = false;
        circle.setVisibility(View.GONE);
        circle.stopCartoom();
        mHandler.removeCallbacks(autoMoveTask);
    }

    /**
     * Tests the current key, starts the circle with 6, records the position, and message 4
     * schedules the next step 7 seconds later.
     */
    public void autoMove() {
        isAutoMovePaused = false ;
        isAutoMove = true;
        keyClicked();
        circle.setVisibility(View.VISIBLE);
        circle.startCartoom(6);
        curAutoMoveIndex = index ;
        mHandler.sendEmptyMessage(4);
    }

    /**
     * Resumes the timed walk by stepping one key at once and rescheduling.
     */
    public void autoMoveToLeft(){
        isAutoMovePaused = false ;
        isAutoMove = true;
        circle.stopCartoom();
        moveLeft();
        mHandler.sendEmptyMessage(4);
    }

    /**
     * Each guard keeps a press from confirming while the list is empty, still growing in, or
     * hidden.
     */
    void ok() {
        if (keys == null || keys.size() == 0) {
            return;
        }

        if (isKeyShowing) {
            return;
        }

        if (!isKeyVisible) {
            return;
        }

        clearFingerAnimation();
        stopRippleAnimation();
        dismissStudy();

        if (isAutoMove) {
            stopAutoMove();
        }

        // The confirmed position is saved per step for the back animation.
        if (step == 1) {
            step1_index = index ;
        } else if (step == 2) {
            step2_index = index ;
        } else {
            step3_index = index ;
        }

        // step is raised before any request; every failure path lowers it again.
        step++;

        // 只有一个remoter_id的直接下载并进入测试页面
        if (!TextUtils.isEmpty(remoter_ids)) {
            // A key tied to exactly one remoter goes straight to download and test. Example: "12"
            // splits into one id and is used; "12,34" gives two and falls through to the next
            // step's request.
            String[] split_remoter_ids = remoter_ids.split(",");
            if (split_remoter_ids.length == 1) {
                pair_remoter_id = split_remoter_ids[0];

                downloadRemoteAndGotoTest(pair_remoter_id);
                return;
            }
        }

        // Category 4 fetches another list only on the move from step 1 to step 2; other categories
        // keep fetching while step is below MAX_STEP. Past that, the first remoter id is tested.
        if (RunConstant.category_id == 4 && step < 3) {
            new GetDataTask().execute("");
        } else if (RunConstant.category_id != 4 && step < MAX_STEP) {
            new GetDataTask().execute("");
        } else {
            getRemoterId();
        }


    }

    /**
     * Builds the icon of the confirmed key and flies it into the slot for the new step: step 2
     * fills slot 1, step 3 slot 2, step 4 slot 3. remoteId is null when the next candidate list
     * follows, or a remoter id when the test screen follows.
     */
    private void stepAdd(final String remoteId) {
        int i = index;
        PairModelObject pmo = keys.get(i - 1);
        Bitmap icon_refresh = null;
        String localeName = RunConstant.localeNameOfCode(this, pmo.getName_cn(), pmo.getName_en());
        if (step == 2) {
            if (RunConstant.category_id != 4){ // 空调没有刷新按钮
                img_refresh.setVisibility(View.VISIBLE);
            }
            // secondStep_code_base_ids keeps the ids of the key confirmed at step 1.
            secondStep_code_base_ids = code_base_ids;
            // A key named "eco" gets text drawn into a 300 by 300 bitmap instead of a loaded icon;
            // the text is centre-aligned on x 150, the bitmap's middle.
            if (localeName.equals("eco")) {
                Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.TRANSPARENT);
                TextPaint textPaint = new TextPaint();
                textPaint.setColor(Color.GREEN);
                textPaint.setTextSize(getResources().getDimension(R.dimen.font_size_4));
                textPaint.setTextAlign(Paint.Align.CENTER);
                StaticLayout s1 = new StaticLayout("ECO", textPaint, 250, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, true);
                canvas.save();
                canvas.translate(150, 115);
                s1.draw(canvas);
                canvas.restore();

                icon_refresh = bitmap;
            } else {
                icon_refresh = ImageLoader.loadKeyIcon(pmo.getIcon(), localeName);
            }

            addMatchedKeys(icon_refresh, paired_key1,remoteId);
        } else if (step == 3) {
            addMatchedKeys(ImageLoader.loadKeyIcon(pmo.getIcon(), localeName), paired_key2,remoteId);
        } else if (step == 4) {
            addMatchedKeys(ImageLoader.loadKeyIcon(pmo.getIcon(), localeName), paired_key3,remoteId);
        }
    }

    /**
     * A temporary view is placed at the current key and moved along a quadratic curve to the slot
     * while shrinking to half size, as the key row collapses to zero. Coordinates are window
     * locations taken relative to layout_main so translations line up inside it.
     */
    private void addMatchedKeys(final Bitmap icon, final IconKeyView paired_key,final String remoteId) {
        final IconKeyView icon_view = new IconKeyView(MatchRemoterActivity.this);
        icon_view.setIcon(PngUtils.changeColor(icon, Color.rgb(133, 133, 133)), PngUtils.changeColor(icon, Color.rgb(17, 242, 148)));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(cell_width, cell_width);
        layout_main.addView(icon_view, layoutParams);

        int key_count = iconKeys.size();

        // Same clamping of index against the view count as showOrHideKeyWithAnimation.
        int view_index = Math.min(index, key_count);
        final IconKeyView mKey1 = iconKeys.get(view_index - 1);
        IconKeyView mKey0 = view_index == 1 ? null : iconKeys.get(view_index - 1 - 1);
        IconKeyView mKey2 = view_index >= key_count ? null : iconKeys.get(view_index + 1 - 1);

        int mKey1Location[] = new int[2];
        layout_main.getLocationInWindow(mKey1Location);
        int mKey1Location0[] = new int[2];
        mKey1.getLocationInWindow(mKey1Location0);
        int paired_keyLocation[] = new int[2];
        paired_key.getLocationInWindow(paired_keyLocation);

        float start_x = mKey1Location0[0] - mKey1Location[0];
        float start_y = mKey1Location0[1] - mKey1Location[1];
        float end_x = paired_keyLocation[0] - paired_key.getLeft() - mKey1Location[0] + DisplayUtil.dip2px(MatchRemoterActivity.this, 6f);
        float end_y = paired_keyLocation[1] - mKey1Location[1] - (cell_width / 4);

        Path myPath = new Path();
        myPath.moveTo(start_x, start_y);
        // The control point shares the start's y and the midpoint's x, so the icon leaves
        // horizontally and bends toward the slot.
        myPath.quadTo((start_x + end_x) / 2, start_y, end_x, end_y);
        mPathMeasure = new PathMeasure(myPath, false);

        // Animates distance along the path; getPosTan turns each distance into a point.
        ValueAnimator mShoppingCarAnim = ValueAnimator.ofFloat(0f, mPathMeasure.getLength());
        mShoppingCarAnim.setInterpolator(new AccelerateInterpolator());
        mShoppingCarAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                mPathMeasure.getPosTan(value, mCurrentPosition, null);// mCurrentPosition此时就是当前点
                icon_view.setTranslationX(mCurrentPosition[0]);
                icon_view.setTranslationY(mCurrentPosition[1]);
            }
        });
        mShoppingCarAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                mKey1.setVisibility(View.INVISIBLE);
                // Input is blocked from the start of the flight until the next SHOW ends.
                isKeyVisible = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                layout_main.removeView(icon_view);
                paired_key.setMatched(true);
                paired_key.setVisibility(View.VISIBLE);
                // Read at the end of the flight, before showNextKeys replaces keys, so the slot
                // stores the confirmed key.
                paired_key.setCode(keys.get(index - 1));
                paired_key.setIcon(PngUtils.changeColor(icon, Color.rgb(133, 133, 133)), PngUtils.changeColor(icon, Color.rgb(17, 242, 148)));
                // null means another candidate list is waiting; a remoter id opens the test
                // screen, whose RESULT_OK is handled in onActivityResult.
                if (remoteId == null){ // 显示下一级按键
                    showNextKeys();
                }else { // 进入测试页面
                    Intent intent = UIUnit.remoteViewController(getApplicationContext(), remoteId, RunConstant.category_id);
                    intent.putExtra("remoter_id",remoteId);
                    intent.putExtra("mode", "test");
                    startActivityForResult(intent,REQUEST_CODE);
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        ObjectAnimator icon_view_animator1 = ObjectAnimator.ofFloat(icon_view, "scaleX", 1f, 0.5f);
        ObjectAnimator icon_view_animator2 = ObjectAnimator.ofFloat(icon_view, "scaleY", 1f, 0.5f);
        ObjectAnimator key1_1_animator = ObjectAnimator.ofFloat(mKey1, "scaleX", 1f, 0f);
        ObjectAnimator key1_2_animator = ObjectAnimator.ofFloat(mKey1, "scaleY", 1f, 0f);
        ObjectAnimator key0_1_animator = ObjectAnimator.ofFloat(mKey0, "scaleX", 1f, 0f);
        ObjectAnimator key0_2_animator = ObjectAnimator.ofFloat(mKey0, "scaleY", 1f, 0f);
        ObjectAnimator key2_1_animator = ObjectAnimator.ofFloat(mKey2, "scaleX", 1f, 0f);
        ObjectAnimator key2_2_animator = ObjectAnimator.ofFloat(mKey2, "scaleY", 1f, 0f);
        ObjectAnimator index_1_animator = ObjectAnimator.ofFloat(layout_key_index, "scaleX", 1f, 0f);
        ObjectAnimator index_2_animator = ObjectAnimator.ofFloat(layout_key_index, "scaleY", 1f, 0f);
        ObjectAnimator name_1_animator = ObjectAnimator.ofFloat(key_name, "scaleX", 1f, 0f);
        ObjectAnimator name_2_animator = ObjectAnimator.ofFloat(key_name, "scaleY", 1f, 0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(mShoppingCarAnim).with(icon_view_animator1).with(icon_view_animator2)
                .with(key1_1_animator).with(key1_2_animator)
                .with(key0_1_animator).with(key0_2_animator)
                .with(key2_1_animator).with(key2_2_animator)
                .with(index_1_animator).with(index_2_animator)
                .with(name_1_animator).with(name_2_animator);
        animatorSet.setDuration(MATCHED_ANIMATION_DURATION);
        animatorSet.start();
    }

    /**
     * Installs the waiting list. The step-2 and step-3 snapshots are taken here, before message 1
     * rewrites ir_code in place, and index restarts at the first key.
     */
    private void showNextKeys() {
        keys = stand_by_keys;
        if (step == 2) {
            step2_keys = DeepCopy.deepCopy(stand_by_keys);
        } else if (step == 3) {
            step3_keys = DeepCopy.deepCopy(stand_by_keys);
        }
        index = 1;
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Set by moveLeft and cleared by message 99; checkActionTask shows the hint only while it is
     * still false.
     */
    boolean hasMoveRight = false;

    void moveLeft() {
        Logger.t("sander").d("move left " + index);
        hasMoveRight = true;
        clearFingerAnimation();
        stopRippleAnimation();
        // Moving onto the last key, or trying to move past it, shows the study panel.
        if (index < total) {
            if (index > 0 && index == total - 1) {
                showStudy();
            }
            isScrolling = true;
            startMove(true);
            circle.setVisibility(View.GONE);
        } else {
            if (index > 0 && index == total) {
                showStudy();
            }
        }
    }

    void moveRight() {
        Logger.t("sander").d("move right " + index);
        clearFingerAnimation();
        stopRippleAnimation();
        // Nothing happens on the first key.
        if (index > 1) {
            isScrolling = true;
            startMove(false);
            circle.setVisibility(View.GONE);
        }
    }

    /**
     * 滑动
     *
     * @param isMoveLeft true 为向左滑动，false为向右滑动
     */
    private void startMove(final boolean isMoveLeft) {
        // One key is exactly half the screen width apart. Example: screen 1080 and cell 300 give
        // the margin (1080 - 600) / 2 = 240, so each key sits 240 + 300 = 540 px after the
        // previous one.
        int right_move_x = isMoveLeft ? (screenWidth / 2) : (-screenWidth / 2);
        ObjectAnimator mObjectAnimator = ObjectAnimator.ofInt(scrollLayout, "scrollX", scrollLayout.getScrollX() + right_move_x);
        mObjectAnimator.setDuration(200);
        mObjectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // index changes only once the scroll finishes, so setData and the code sent match
                // the key now centred.
                if (isMoveLeft) {
                    index++;
                    setDataWithKeyClicked();
                    // The countdown restarts only past the furthest auto position, which is raised
                    // to the new index.
                    if (isAutoMove && curAutoMoveIndex > 0 && index > curAutoMoveIndex) {
                        circle.setVisibility(View.VISIBLE);
                        circle.startCartoom(6);
                    }
                    if (curAutoMoveIndex < index) {
                        curAutoMoveIndex = index;
                    }
                } else {
                    index--;
                    setDataWithKeyClicked();
                }
                isScrolling = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        mObjectAnimator.start();
    }

    void getData() {
        // Remembers the ids the request was built from for later refresh requests.
        secondStep_remoter_ids = remoter_ids;

        // Captured so a reply that arrives after step changed, for example after going back, is
        // dropped.
        final int request_step = step;
        PairRemoterParamsModel msg = new PairRemoterParamsModel("" + RunConstant.category_id, "" + RunConstant.brand_id, "" + step, remoter_ids, code_base_ids);
        new PairRemoterApiService(msg).Send(new SDCallback() {

            @Override
            public void onFailure(Exception e) {
                // Message 3 only hides the progress dialog; step is rolled back because ok()
                // raised it.
                mHandler.sendEmptyMessage(3);
                step--;
                checkNetWork();
            }

            @Override
            public void onResponse(SDBaseModel sdModel) {
                PairRemoterModelObject mo = (PairRemoterModelObject) sdModel;
                if (mo.getRescode() == 0) {
                    // A null list means this reply is the first step's candidates.
                    if (keys == null) {
                        keys = mo.result;
                        step1_keys = DeepCopy.deepCopy(keys);
                        mHandler.sendEmptyMessage(1);
                    } else if (request_step == step) {
                        stand_by_keys = mo.result;
                        runOnUiThread(new Runnable() {

                            public void run() {
                                // An empty next list means no further narrowing, so the first
                                // remoter id is downloaded and tested.
                                if (stand_by_keys.size() == 0) {
                                    getRemoterId();
                                    return;
                                }
                                dismissProgress();
                                stepAdd(null);
                            }
                        });
                    }
                } else {
                    // Non-zero rescode: progress hidden and the step undone.
                    mHandler.sendEmptyMessage(2);
                    step--;
                }
            }
        });
    }

    /**
     * Shows progress on the UI thread, then calls getData from the background; results come back
     * through mHandler and runOnUiThread, so onPostExecute has nothing to do.
     */
    class GetDataTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected String doInBackground(String... params) {
            getData();
            return null;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * 取第一个remoterId下载并进入测试页面
     */
    private void getRemoterId() {
        // Takes the first id of the comma list; with no ids progress is dismissed and the step
        // raised by ok() is undone.
        if (!TextUtils.isEmpty(remoter_ids)) {
            String[] split_remoter_ids = remoter_ids.split(",");
            pair_remoter_id = split_remoter_ids[0];

            downloadRemoteAndGotoTest(pair_remoter_id);
        } else {
            dismissProgress();
            step--;
        }
    }

    /**
     * Refresh request for the current step. second_code_base_ids starts from the current key's
     * code_base_ids and grows with every list returned. Example: seed "5" and replies with "7" and
     * "9" give "5,7,9". A non-empty reply becomes stand_by_keys and is installed by the
     * "HIDE_REFRESH" animation.
     */
    void getSecondStepData() {
        if (TextUtils.isEmpty(second_code_base_ids)) {
            second_code_base_ids = code_base_ids;
        }

        PairSecondStepParamsModel msg = new PairSecondStepParamsModel("" + RunConstant.category_id, "" + RunConstant.brand_id, "" + step, secondStep_remoter_ids, second_code_base_ids);
        showProgress();
        new PairSecondStepRemoteApiService(msg).Send(new SDCallback() {

            @Override
            public void onFailure(Exception e) {
                mHandler.sendEmptyMessage(3);
                isKeyVisible = true;
                checkNetWork();
            }

            @Override
            public void onResponse(SDBaseModel sdModel) {
                PairRemoterModelObject mo = (PairRemoterModelObject) sdModel;
                if (mo.getRescode() == 0) {
                    dismissProgress();
                    int data_size = 0;
                    if (mo.result != null)
                        data_size = mo.result.size();

                    // An empty result clears the accumulated ids and asks again, unless they are
                    // already just code_base_ids. The check at the top then reseeds them.
                    if (data_size == 0) {
                        if (TextUtils.equals(second_code_base_ids, code_base_ids)) {
                            isKeyVisible = true;
                        } else {
                            second_code_base_ids = "";
                            getSecondStepData();
                        }
                    } else {
                        // Through showNextKeys the refreshed list also replaces the step's
                        // snapshot, so going back returns to it.
                        stand_by_keys = mo.result;
                        for (int i = 0; i < data_size; i++) {
                            if (TextUtils.isEmpty(second_code_base_ids)) {
                                second_code_base_ids = stand_by_keys.get(i).getCode_base_ids();
                            } else {
                                second_code_base_ids = second_code_base_ids + "," + stand_by_keys.get(i).getCode_base_ids();
                            }
                        }

                        runOnUiThread(new Runnable() {

                            public void run() {
                                showOrHideKeyWithAnimation("HIDE_REFRESH");
                            }
                        });
                    }
                } else {
                    mHandler.sendEmptyMessage(2);
                    // rescode -1 with no result is treated the same as an empty result.
                    if (mo.getRescode() == -1 && mo.result == null && !TextUtils.equals(second_code_base_ids, code_base_ids)) {
                        second_code_base_ids = "";
                        getSecondStepData();
                    } else {
                        isKeyVisible = true;
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isAutoMove) {
            stopAutoMove();
        }
        // Drops every pending runnable and message, including the idle check, timed advance and
        // ripple stop, so none touches the views after destruction.
        mHandler.removeCallbacksAndMessages(null);
        if (instance == this) {
            instance = null;
        }
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // 99 arms the idle check, 4 schedules the next timed advance, 3 and 2 only hide
            // progress after a failure, and 1 rebuilds the key row from keys.
            switch (msg.what) {
                case 99:
                    hasMoveRight = false;
                    mHandler.postDelayed(checkActionTask, 10 * 1000);
                    break;
                case 4:
                    // Reaching the last key ends the timed walk, so no further task is posted.
                    if (index == total) {
                        isAutoMove = false;
                    }
                    if (isAutoMove) {
                        mHandler.postDelayed(autoMoveTask, 7000);
                    }
                    break;
                case 3:
                    dismissProgress();
                    break;
                case 2:
                    dismissProgress();
                    break;
                case 1:
                    dismissProgress();
                    // Set before the rebuild so ok() ignores presses until the SHOW animation
                    // ends.
                    isKeyShowing = true;

                    if (keys != null && keys.size() > 0) {
                        Bitmap icon = null;
                        // Every view in the row gets the icon of the first entry; an "eco" name
                        // draws grey text instead and shows the eco help line.
                        PairModelObject pmo = keys.get(0);
                        String localeName = RunConstant.localeNameOfCode(MatchRemoterActivity.this, pmo.getName_cn(), pmo.getName_en());
                        if (localeName.equals("eco")) {
                            text_eco_help.setVisibility(View.VISIBLE);
                            Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            canvas.drawColor(Color.TRANSPARENT);
                            TextPaint textPaint = new TextPaint();
                            textPaint.setColor(Color.GRAY);
                            textPaint.setTextSize(getResources().getDimension(R.dimen.font_size_2));
                            textPaint.setTextAlign(Paint.Align.CENTER);
                            StaticLayout s1 = new StaticLayout("ECO", textPaint, 250, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, true);
                            canvas.save();
                            canvas.translate(150, 100);
                            s1.draw(canvas);
                            canvas.restore();

                            icon = bitmap;
                        } else {
                            icon = ImageLoader.loadKeyIcon(pmo.getIcon(), localeName);
                            text_eco_help.setVisibility(View.GONE);
                        }

                        if (iconKeys == null) {
                            iconKeys = new ArrayList<IconKeyView>();
                        } else {
                            // A rebuild discards the previous views so iconKeys always matches the
                            // row on screen.
                            layout_keylist.removeAllViews();
                            iconKeys.clear();
                        }
                        // Hidden until the posted scroll puts the current key in the centre, so
                        // the jump is not seen.
                        layout_keylist.setVisibility(View.INVISIBLE);
                        int key = 0;
                        int view_total = 0;
                        // Counted first so the loop below can recognise the last view.
                        for (PairModelObject p : keys) {
                            if (!TextUtils.isEmpty(p.ir_code)) {
                                view_total++;
                            }
                        }
                        LinearLayout.LayoutParams layoutParams;
                        for (PairModelObject temp : keys) {
                            if (TextUtils.isEmpty(temp.ir_code)){
                                continue;
                            }
                            // ir_code is decrypted in place here, which is why callers hand this
                            // case fresh copies of the saved lists.
                            temp.setEgg_code_id(0);
                            temp.ir_code = AES256.aes_decrypt_256(temp.ir_code);
                            IconKeyView icon_view = new IconKeyView(getApplicationContext());
                            layoutParams = new LinearLayout.LayoutParams(cell_width, cell_width);
                            icon_view.setIcon(PngUtils.changeColor(icon, Color.rgb(133, 133, 133)), PngUtils.changeColor(icon, Color.rgb(17, 242, 148)));
                            icon_view.setHandler(mHandler);
                            iconKeys.add(icon_view);
                            // The first view is indented by (screenWidth - cell) / 2 so it is
                            // centred; the rest by (screenWidth - 2 * cell) / 2, which makes the
                            // stride half a screen. Example: 1080 and 300 give 390 for the first
                            // and 240 after.
                            int margins = ((key == 0) ? (screenWidth - cell_width) / 2 : (screenWidth - cell_width * 2) / 2);
                            if (key == view_total - 1 && key > 0) {
                                // The last view, when there is more than one, gets extra right
                                // margin so the scroll view can bring it to the centre.
                                layoutParams.setMargins(margins, 0, cell_width / 2 + margins, 0);
                            } else {
                                layoutParams.setMargins(margins, 0, 0, 0);
                            }
                            layout_keylist.addView(icon_view, layoutParams);
                            key++;
                        }

                        // Posted so the scroll runs after the new views are added; it restores the
                        // saved index, for example index 3 scrolls by one screen width.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollLayout.scrollTo(screenWidth / 2 * (index - 1), 0);
                                layout_keylist.setVisibility(View.VISIBLE);
                            }
                        });

                        showOrHideKeyWithAnimation("SHOW");
                    } else {
                        // An empty list at step 1 leaves the screen as it is; at later steps the
                        // first remoter id is tested if any, otherwise the study panel is offered.
                        if (step == 1) {
                            return;
                        }
                        if (!TextUtils.isEmpty(remoter_ids)) { // 有remoter_ids
                            getRemoterId();
                        } else {
                            showStudy();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * x of the press that started the current gesture on the scroll view.
     */
    float start_x;
    /**
     * Advances one key; message 4 posts this task again 7 seconds later until the last key is
     * reached.
     */
    Runnable autoMoveTask = new Runnable() {
        @Override
        public void run() {
            moveLeft();
            mHandler.sendEmptyMessage(4);
        }
    };

    /**
     * Shows the swipe hint when the user has not moved left since the timer was armed, the row is
     * visible and the last key is not current; otherwise re-arms the timer. The hint re-arms it
     * when it ends.
     */
    Runnable checkActionTask = new Runnable() {
        @Override
        public void run() {
            if (hasMoveRight == false && isKeyVisible && index != total) {
                showMoveInstruction();
            } else {
                mHandler.sendEmptyMessage(99);
            }
        }
    };

    /**
     * 发送遥控码信息
     */
    private void sendTestIrCode(PairModelObject code) {
        // On the blacklist nothing is sent and a tip dialog is shown instead.
        if (isBlack()){
            return;
        }

        if (code != null) {
            // The protocol id string decides whether the learned-code or normal send path carries
            // ir_code.
            if (code.getProtocol_ids().equals(IR_LEARN_PROTOCOL_ID)) { // ir学习的遥控码
                RemoteCodeSendManager.sendTestLearnedIrCode(code.ir_code,null);
            } else {
                RemoteCodeSendManager.sendTestIrCode(code.ir_code,null);
            }
        }
    }

    private boolean isBlack() {
        // 是否在拉黑名单中
        if (AIBLEService.instance != null && AIBLEService.instance.getBlack()) {
            // The dialog goes through runOnUiThread, and true tells the caller to skip sending.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    show_blacklist_tip_dialog(parent);
                }
            });
            return true;
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the test screen returns RESULT_OK, the HIDE_BACK animation undoes the step that
        // opened it and puts the user back on the confirmed key; other results leave the screen
        // unchanged.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            showOrHideKeyWithAnimation("HIDE_BACK");
        }
    }
}
