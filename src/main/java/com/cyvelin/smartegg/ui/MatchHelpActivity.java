/*
 * Guides the user through pairing a remote. Three tip lines fade in and out on text_tip through a
 * show animator and a hide animator that start each other, and at step three a Lottie animation
 * picked by category id plays. When the stored match count is zero the sequence runs once and
 * waits for the user at line two and at the end; otherwise it loops. The match button then runs
 * GetDataTask, whose request either opens MatchRemoterActivity with the returned keys or shows a
 * not-found popup leading to StudyRemoterActivity. guideLineStep, isFirstMatch and isForceEnd are
 * shared by every animator listener and decide each next step.
 */
package com.cyvelin.smartegg.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.pair.PairModelObject;
import com.cyvelin.smartegg.pair.PairRemoterApiService;
import com.cyvelin.smartegg.pair.PairRemoterModelObject;
import com.cyvelin.smartegg.pair.PairRemoterParamsModel;
import com.cyvelin.smartegg.utils.DisplayUtil;
import com.aicotech.aicoupdate.R;
import com.airbnb.lottie.LottieAnimationView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 对码帮助
 *
 */
public class MatchHelpActivity extends BaseActivity {
    private TextView text_tip;
    private LottieAnimationView animation_view;
    private Button btn_match;
    private Button btn_show_again;
    /**
     * Maps a category id to a Lottie asset path; filled by initFiles, which must run before
     * initAnimation reads it.
     */
    private HashMap<Long, String> files = new HashMap<Long, String>();
    /**
     * Current tip line, 1 to 3; the show animator's start picks the text and pause from it, and
     * the hide animator's end advances it.
     */
    private int guideLineStep = 1;
    /**
     * Distance the play-again button slides up when the guide ends: its height plus dip2px of 10,
     * measured once in onWindowFocusChanged.
     */
    private float btn_height;
    /**
     * Resting translationY of the play-again button, the target showFromStart slides it back to.
     */
    private float start_position;
    private static final long TEXT_SHOW_DURATION = 1000;
    private static final long TEXT_PAUSE_DURATION1 = 2000;
    private static final long TEXT_PAUSE_DURATION2 = 3000;
    private static final long TEXT_PAUSE_DURATION3 = 1000;
    private static final long TEXT_HIDE_DURATION = 300;
    private static final long BTN_TRANSLATE_UP = 300;
    private ObjectAnimator guide_show_animator;
    private ObjectAnimator guide_hide_animator;
    private boolean isFirstMatch;
    /**
     * Delay before the current line fades out, set per line by the show animator's start: 2000,
     * 3000 or 1000 ms.
     */
    private long pause_duration;
    /**
     * Set in onPause so that ending the animators there, and any pending hideTextRunnable, do not
     * chain on to the next step; cleared again when a run starts.
     */
    private boolean isForceEnd;
    private boolean isFirstHasFocus = true;
    /**
     * Click mode of btn_match: "next" advances the one-shot guide to line three, "match_help"
     * requests key data.
     */
    private String btn_match_text = "next";
    private Handler mHandler = new Handler();
    private PopupWindow smartMatchNotFoundDialog;
    public static MatchHelpActivity instance;//自身实例


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_help);
        setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));
        initView();
        bindListener();
        setBack();
    }

    public void initView() {
        instance = this;
        TextView tvTitle = (TextView) findViewById(com.cyvelin.api.R.id.title);
        btn_show_again = (Button) findViewById(R.id.btn_show_again);
        btn_match = (Button) findViewById(R.id.btn_match);
        animation_view = (LottieAnimationView) findViewById(R.id.animation_view);
        text_tip = (TextView) findViewById(R.id.text_tip);
        tvTitle.setText(RunConstant.brand_name);
        // initFiles must run first, because initAnimation looks up the asset for
        // RunConstant.category_id in files.
        initFiles();
        initAnimation();
    }

    private void bindListener() {
        btn_show_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFromStart();
            }
        });
        btn_match.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In "next" mode the click switches the button to its match title, disables it
                // until the Lottie animation ends, and fades out line two so the hide animator's
                // end brings in line three.
                if ("next".equals(btn_match_text)) {
                    btn_match_text = "match_help";
                    btn_match.setText(getResources().getText(R.string.KeyMatchRemoteGuideButtonTitle));
                    setBtnEnabled(false);
                    guide_hide_animator.start();
                    return;
                }
                // In match mode each click starts a new task that shows progress and requests the
                // key list.
                new GetDataTask().execute("");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        guideLineStep = 1;
        // A match count of zero runs the one-shot guide; any other count runs the looping guide.
        isFirstMatch = LocalConstant.getInstance(this).getMatchTimes() == 0;
        if (isFirstMatch) {
            isForceEnd = false;
            showFromStart();
        } else {
            isFirstMatch = false;
            animation_view.setProgress(0);
            text_tip.setText(getResources().getText(R.string.KeyMatchRemoteGuideLine1));
            text_tip.setVisibility(View.VISIBLE);
            // The play-again button belongs to the one-shot guide only, so the looping guide hides
            // it.
            btn_show_again.setVisibility(View.INVISIBLE);
            notFirstMatchHelp();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before ending the animators, since end() still calls onAnimationEnd and the
        // isForceEnd checks there keep those listeners from starting the next step.
        isForceEnd = true;
        if (animation_view.isAnimating()) {
            animation_view.cancelAnimation();
        }
        if (guide_show_animator.isRunning() || guide_show_animator.isStarted()) {
            guide_show_animator.end();
        } else if (guide_hide_animator.isRunning() || guide_hide_animator.isStarted()) {
            guide_hide_animator.end();
        } else {
            // With no animator running the guide is waiting in a pause, so the posted hide is what
            // must be removed.
            mHandler.removeCallbacks(hideTextRunnable);
        }
    }

    private void showFromStart() {
        // Slides the play-again button back to start_position; because this move is downward or
        // zero, its end resets btn_match to a disabled "next" button.
        translateBtnPlayAgain(btn_show_again.getTranslationY(), start_position);
        text_tip.setVisibility(View.VISIBLE);
        guideLineStep = 1;
        guide_show_animator.start();
        // Rewinds the Lottie animation so step three plays it from its first frame.
        animation_view.setProgress(0);
    }

    private void initAnimation() {
        animation_view.setAnimation(files.get(Long.valueOf(RunConstant.category_id)));
        animation_view.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // In the one-shot guide the animation's end closes the guide: the tip hides,
                // btn_match is enabled, and the play-again button slides up by btn_height.
                if (isFirstMatch) {
                    text_tip.setVisibility(View.GONE);
                    setBtnEnabled(true);
                    float translationY = btn_show_again.getTranslationY();
                    translateBtnPlayAgain(translationY, translationY - btn_height);
                } else {
                    // In the looping guide line three stays shown for pause_duration (1000 ms)
                    // after the animation, then fades out.
                    if (guideLineStep == 3) {
                        mHandler.postDelayed(hideTextRunnable, pause_duration);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        guide_show_animator = ObjectAnimator.ofFloat(text_tip, "alpha", 0f, 1f);
        guide_show_animator.setDuration(TEXT_SHOW_DURATION);
        guide_show_animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Text and pause are chosen at start, so setting guideLineStep before start()
                // selects the line; any step other than 1 or 2 gives line three.
                if (guideLineStep == 1) {
                    text_tip.setText(getResources().getText(R.string.KeyMatchRemoteGuideLine1));
                    pause_duration = TEXT_PAUSE_DURATION1;
                } else if (guideLineStep == 2) {
                    text_tip.setText(getResources().getText(R.string.KeyMatchRemoteGuideLine2));
                    pause_duration = TEXT_PAUSE_DURATION2;
                } else {
                    text_tip.setText(getResources().getText(R.string.KeyMatchRemoteGuideLine3));
                    pause_duration = TEXT_PAUSE_DURATION3;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // One-shot: line one waits 2000 ms then fades, line two stays and enables
                // btn_match for the "next" tap, and line three does nothing here since the Lottie
                // end closes the guide. Looping: line three starts the Lottie animation, lines one
                // and two wait their pause then fade.
                if (!isForceEnd) {
                    if (isFirstMatch) {
                        if (guideLineStep < 2) {
                            mHandler.postDelayed(hideTextRunnable, pause_duration);
                        } else if (guideLineStep == 2) {
                            setBtnEnabled(true);
                        }
                    } else {
                        if (guideLineStep == 3) {
                            animation_view.playAnimation();
                        } else {
                            mHandler.postDelayed(hideTextRunnable, pause_duration);
                        }
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        guide_hide_animator = ObjectAnimator.ofFloat(text_tip, "alpha", 1f, 0f);
        guide_hide_animator.setDuration(TEXT_HIDE_DURATION);
        guide_hide_animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isForceEnd) {
                    // Each fade-out advances a step and fades the next line in; the one-shot guide
                    // starts the Lottie animation together with line three, while the looping
                    // guide starts it once line three is fully shown.
                    if (guideLineStep < 3) {
                        guideLineStep++;
                        guide_show_animator.start();
                        if (guideLineStep == 3) {
                            if (isFirstMatch) {
                                animation_view.playAnimation();
                            }
                        }
                    } else {
                        if (!isFirstMatch) {//如果不是播放的第一遍就一直准备下一遍播放
                            // After line three the looping guide restarts at line one with the
                            // animation rewound; the one-shot guide stops here.
                            guideLineStep = 1;
                            guide_show_animator.start();
                            animation_view.setProgress(0);
                        }
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Sets up the looping guide: btn_match is usable at once in match mode, and the show animator
     * starts line one because onResume set guideLineStep to 1.
     */
    private void notFirstMatchHelp() {
        btn_match_text = "match_help";
        btn_match.setText(getResources().getText(R.string.KeyMatchRemoteGuideButtonTitle));
        setBtnEnabled(true);
        isForceEnd = false;
        guide_show_animator.start();
    }

    /**
     * Posted with a pause_duration delay to fade out the current line; it checks isForceEnd so it
     * does nothing while the activity is paused.
     */
    private Runnable hideTextRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isForceEnd) {
                guide_hide_animator.start();
            }
        }
    };

    /**
     * A non-upward move (fromY <= toY) also resets btn_match to a disabled "next" button when it
     * ends. Example: rest 0 and btn_height 150 px, the move 0 to -150 leaves btn_match alone, the
     * move -150 to 0 resets it.
     */
    private void translateBtnPlayAgain(final float fromY, final float toY) {
        ObjectAnimator translate_animator = ObjectAnimator.ofFloat(btn_show_again, "translationY", fromY, toY);
        translate_animator.setDuration(BTN_TRANSLATE_UP);
        translate_animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (fromY <= toY) {
                    setBtnEnabled(false);
                    btn_match_text = "next";
                    btn_match.setText(getResources().getText(R.string.KeyNextStep));
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        translate_animator.start();
    }

    /**
     * Pairs the enabled state with the matching text colour resource.
     */
    private void setBtnEnabled(boolean isEnabled) {
        if (!isEnabled) {
            btn_match.setEnabled(false);
            btn_match.setTextColor(getResources().getColor(R.color.match_disable_text_color));
        } else {
            btn_match.setEnabled(true);
            btn_match.setTextColor(getResources().getColor(R.color.match_enable_text_color));
        }
    }

    /**
     * Requests keys for the current category and brand; both callbacks dismiss the progress that
     * GetDataTask showed.
     */
    private void getData() {
        PairRemoterParamsModel paramsModel = new PairRemoterParamsModel(RunConstant.category_id + "", RunConstant.brand_id + "", "1", null, null);
        PairRemoterApiService apiService = new PairRemoterApiService(paramsModel);
        apiService.Send(new SDCallback() {
            @Override
            public void onFailure(Exception reason) {
                dismissProgress();
                // On failure only the network check runs; the button stays in match mode so the
                // user can retry.
                checkNetWork();
            }

            @Override
            public void onResponse(SDBaseModel model) {
                dismissProgress();
                PairRemoterModelObject remockObj = (PairRemoterModelObject) model;
                int code = remockObj.getRescode();
                // Only result code 0 is handled beyond hiding progress.
                if (code == 0) {
                    List<PairModelObject> keysObjs = remockObj.result;
                    if (keysObjs.size() == 0) {
                        // The popup is shown through runOnUiThread, so this path works whichever
                        // thread delivers the response.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSmartMatchNotFoundTip();
                            }
                        });
                        return;
                    }
                    Intent intent = new Intent(MatchHelpActivity.this, MatchRemoterActivity.class);
                    // The key list reaches MatchRemoterActivity as a Serializable extra named
                    // "keys".
                    intent.putExtra("keys", (Serializable) keysObjs);
                    startActivity(intent);
                    // onResume recomputes this from the stored match count when the user returns.
                    isFirstMatch = false;
                }
            }
        });
    }

    /**
     * Shows progress on the UI thread before the request; the background step only issues the
     * request, and its null result is ignored.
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
        protected void onPostExecute(String params) {
        }
    }

    /**
     * Reuses the charge_low_dialog layout with a not-found title as a full-screen (-1 is
     * MATCH_PARENT) focusable popup, shown only when the root view R.id.main is found.
     */
    public void showSmartMatchNotFoundTip() {
        LayoutInflater smartMatchNotFoundTipInflater = getLayoutInflater();
        View smartMatchNotFoundTip = smartMatchNotFoundTipInflater.inflate(R.layout.charge_low_dialog, null);
        LinearLayout studyLayout = (LinearLayout) smartMatchNotFoundTip.findViewById(R.id.layout_charge_ok);

        TextView title = (TextView) smartMatchNotFoundTip.findViewById(R.id.tv_title_charge);
        title.setText(getResources().getString(R.string.KeySmartMatchNotFoundTip));
        smartMatchNotFoundDialog = new PopupWindow(smartMatchNotFoundTip, -1, -1);
        smartMatchNotFoundDialog.setFocusable(true);
        smartMatchNotFoundDialog.setClippingEnabled(false);
        smartMatchNotFoundDialog.setBackgroundDrawable(new BitmapDrawable());
        View v = this.findViewById(R.id.main);
        if (v != null) {
            smartMatchNotFoundDialog.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }

        // The confirm area leads to StudyRemoterActivity, passing RunConstant.brand_name under the
        // "brand_id" key, and finishes this screen.
        studyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (smartMatchNotFoundDialog != null) {
                    smartMatchNotFoundDialog.dismiss();
                }
                Intent intent = new Intent(MatchHelpActivity.this, StudyRemoterActivity.class);
                intent.putExtra("brand_id", RunConstant.brand_name);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Category ids are keys; ids 6 and 36 share the STB animation.
     */
    private void initFiles() {
        files.put(2L, "match_help/TV.json");
        files.put(4L, "match_help/Aircon.json");
        files.put(36L, "match_help/STB.json");
        files.put(6L, "match_help/STB.json");
        files.put(8L, "match_help/Amp.json");
        files.put(10L, "match_help/Disc.json");
        files.put(12L, "match_help/Projector.json");
        files.put(14L, "match_help/Heater.json");
        files.put(16L, "match_help/Fan.json");
        files.put(18L, "match_help/Game.json");
        files.put(20L, "match_help/Hifi.json");
        files.put(22L, "match_help/Camera.json");
        files.put(24L, "match_help/Screen.json");
        files.put(26L, "match_help/Light.json");
        files.put(28L, "match_help/VCR.json");
        files.put(30L, "match_help/AirPurifier.json");
        files.put(32L, "match_help/Robot.json");
        files.put(34L, "match_help/Switch.json");
        files.put(40L, "match_help/Others.json");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sizes are read at the first focus because the button is laid out by then; later focus
        // changes keep the first values.
        if (hasFocus && isFirstHasFocus) {
            isFirstHasFocus = false;
            // Example: a 120 px button with dip2px returning 30 gives btn_height 150.
            btn_height = btn_show_again.getHeight() + DisplayUtil.dip2px(this, 10);
            start_position = btn_show_again.getTranslationY();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points at this instance, so a newer
        // instance keeps it.
        if (instance == this) {
            instance = null;
        }
    }
}
