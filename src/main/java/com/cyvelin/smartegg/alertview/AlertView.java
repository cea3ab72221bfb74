/*
 * The constructor builds the whole view tree once: a dimmed full-screen FrameLayout holds a
 * bottom-aligned column with the main card and the optional cancel card. show and dismiss only
 * attach, animate and detach that tree. The showing flag keeps show from adding it twice and
 * dismiss from running twice. The context must be an Activity, since show casts it to reach the
 * window's content view.
 */
package com.cyvelin.smartegg.alertview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Action sheet laid over the activity: a card with the title, the message and one row per
 * destructive (red) and other button, and below it a separate cancel row. A tap on a row reports
 * its position to the item click listener (destructive rows first, then the others, counting from
 * 0; the cancel row is -1) and closes the sheet.
 */
public class AlertView {

    public enum Style {
        ActionSheet
    }

    /**
     * Reported for the cancel row, apart from the 0-based positions of the card's buttons.
     */
    public static final int CANCELPOSITION = -1;
    private static final int ANIMATION_DURATION = 300;

    private final Context context;
    private final OnItemClickListener onItemClickListener;
    private final FrameLayout rootView;
    private final LinearLayout contentContainer;
    /**
     * Defaults to false, so a tap on the dimmed area does nothing until setCancelable(true).
     */
    private boolean cancelable;
    private boolean showing;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;

        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(0x60000000);
        // Clickable so taps on the dimmed area are consumed here and do not reach the activity
        // beneath, whether or not they dismiss.
        rootView.setClickable(true);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable) {
                    dismiss();
                }
            }
        });

        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        // Clickable so a tap on the sheet's padding stops here instead of reaching the root's
        // dismiss listener.
        contentContainer.setClickable(true);
        int margin = dp(10);
        // No top padding; 10dp on the sides and bottom keeps the cards off the screen edges.
        contentContainer.setPadding(margin, 0, margin, margin);
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout card = card();
        if (title != null) {
            TextView tv = text(title, 17, Color.BLACK, dp(12));
            card.addView(tv);
        }
        if (msg != null) {
            card.addView(text(msg, 14, Color.rgb(102, 102, 102), dp(12)));
        }
        // Positions count through destructive buttons, then other buttons: two destructive and one
        // other button get 0, 1 and 2.
        int position = 0;
        if (destructive != null) {
            for (String s : destructive) {
                addButton(card, s, Color.RED, position++);
            }
        }
        if (others != null) {
            for (String s : others) {
                addButton(card, s, Color.rgb(0, 122, 255), position++);
            }
        }
        // A card with no title, message or buttons is left out, so no empty rounded box shows.
        if (card.getChildCount() > 0) {
            contentContainer.addView(card);
        }
        if (cancel != null) {
            LinearLayout cancelCard = card();
            addButton(cancelCard, cancel, Color.rgb(0, 122, 255), CANCELPOSITION);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Sets the gap between the main card and the cancel card.
            lp.topMargin = margin;
            contentContainer.addView(cancelCard, lp);
        }
    }

    private int dp(float dp) {
        // Converts dp to whole pixels by truncation: 10dp at density 2.75 is 27.5 px, giving 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private LinearLayout card() {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(10));
        card.setBackground(bg);
        return card;
    }

    private TextView text(String s, int sp, int color, int padding) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(padding, padding, padding, padding);
        return tv;
    }

    private void addButton(LinearLayout parent, String s, int color, final int position) {
        // A 1px divider goes before each row except the card's first, which separates the title,
        // message and buttons.
        if (parent.getChildCount() > 0) {
            View divider = new View(context);
            divider.setBackgroundColor(Color.rgb(221, 221, 221));
            parent.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        TextView button = text(s, 18, color, dp(14));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The listener runs before dismiss, while the sheet is still marked as
                    // showing.
                    onItemClickListener.onItemClick(AlertView.this, position);
                }
                dismiss();
            }
        });
        parent.addView(button);
    }

    /**
     * With true, a tap on the dimmed area around the sheet closes it like the cancel row, but
     * without an item click.
     */
    public AlertView setCancelable(boolean isCancelable) {
        this.cancelable = isCancelable;
        return this;
    }

    /** Lays the sheet over the activity's content and slides it up from the bottom. */
    public void show() {
        if (showing) {
            return;
        }
        ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        decor.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
        // The sheet starts transparent and one screen height below its place, then fades in and
        // slides up together over 300 ms.
        rootView.setAlpha(0);
        rootView.animate().alpha(1).setDuration(ANIMATION_DURATION);
        contentContainer.setTranslationY(context.getResources().getDisplayMetrics().heightPixels);
        contentContainer.animate().translationY(0).setDuration(ANIMATION_DURATION);
    }

    private void dismiss() {
        if (!showing) {
            return;
        }
        // Cleared at once, so a second tap during the exit animation does not dismiss again.
        showing = false;
        rootView.animate().alpha(0).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The tree is removed only after the fade ends; the parent check covers a tree
                // that was already detached.
                if (rootView.getParent() != null) {
                    ((ViewGroup) rootView.getParent()).removeView(rootView);
                }
            }
        });
        contentContainer.animate().translationY(context.getResources().getDisplayMetrics().heightPixels).setDuration(ANIMATION_DURATION);
    }
}
