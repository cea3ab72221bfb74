/*
 * Shows a looping tutorial animation before the remote-learning screen. The Next button stays
 * disabled until the animation first repeats; pressing it then opens StudyRemoterActivity and
 * forwards the "id" extra. The tip text depends on RunConstant.category_id. A static instance
 * field refers to the live activity and is cleared on destroy only if it still points to this one.
 */
package com.cyvelin.smartegg.ui;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvelin.smartegg.constant.RunConstant;
import com.aicotech.aicoupdate.R;
import com.airbnb.lottie.LottieAnimationView;

/**
 * 学习页教程页
 */
public class StudyRemoterHelpActivity extends BaseActivity {
    private LottieAnimationView animation_view;
    private Button btn_next;
    /**
     * Set in initView so other code can reach the live tutorial screen; reset to null in
     * onDestroy.
     */
    public static StudyRemoterHelpActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_remoter_help);
        setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));
        initView();
        setBack();
        addAnimationListener();
    }

    private void initView() {
        instance = this;
        animation_view = (LottieAnimationView) findViewById(R.id.animation_view);
        TextView text_tip = (TextView) findViewById(R.id.text_tip);
        btn_next = (Button) findViewById(R.id.btn_next);
        // Category 4 selects the air-conditioner strings. In each branch the second setText
        // replaces the first, so the "Ready" string is the one shown.
        if (RunConstant.category_id == 4) {
            text_tip.setText(getResources().getString(R.string.KeyBeginToLearnAirCon));
            text_tip.setText(getResources().getString(R.string.KeyReadyToLearnAirCon));
        } else {
            text_tip.setText(getResources().getString(R.string.KeyBeginToLearn));
            text_tip.setText(getResources().getString(R.string.KeyReadyToLearn));
        }
        // The button stays disabled, drawn in the disabled colour, until the animation completes
        // one loop.
        btn_next.setEnabled(false);
        btn_next.setTextColor(getResources().getColor(R.color.match_disable_text_color));
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudyRemoterHelpActivity.this, StudyRemoterActivity.class);
                // Passes this screen's "id" extra unchanged to the learning screen.
                intent.putExtra("id", getIntent().getStringExtra("id"));
                startActivity(intent);
            }
        });
    }

    private void addAnimationListener() {
        animation_view.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // The repeat callback fires on every loop, so the guard enables the button and
                // recolours it only on the first one.
                if (!btn_next.isEnabled()) {
                    btn_next.setEnabled(true);
                    btn_next.setTextColor(getResources().getColor(R.color.match_enable_text_color));
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the static field, so only the instance it
        // points to clears it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
