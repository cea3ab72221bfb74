/*
 * Shared helpers for the screens that extend this class. The progress and search dialogs each
 * follow a create-once pattern: the show call does nothing while the field is set, and only the
 * matching dismiss call clears it. Every popup is built by showTipPopup and anchored at the
 * window's decor view, whether it is a plain message, the network prompt or the expired-login
 * prompt. The last two prompts replace the popup's default confirm action. isFastDoubleClick keeps
 * one static timestamp shared by all these screens.
 */
package com.cyvelin.smartegg.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.aicotech.aicoupdate.R;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.bluetooth.TranslateUtil;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.view.CustomProgressDialog;
import com.liuguangqiang.cookie.CookieBar;

/**
 * The base of the app's screens (MainActivity keeps its own copies of these members): status
 * bar colour, the title bar's back and save buttons, progress and message popups, the network
 * check and the handling of an expired login.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Subclasses may read this field. It is non-null from showProgress until dismissProgress, even
     * when the dialog was never shown because the screen was finishing.
     */
    protected CustomProgressDialog progressDialog;
    private CustomProgressDialog searchDialog;
    private PopupWindow networkStatusDialog;
    private PopupWindow tokenInvalidDialog;
    /**
     * Static, so one double-click window spans every BaseActivity screen in the process.
     */
    private static long lastClickTime;
    // Cleared by the remote screens in test mode.
    protected boolean isCanRecoding = true;
    /**
     * Width of the default display in pixels, set in onCreate after super.onCreate; it is 0 before
     * that.
     */
    public int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    /**
     * On a device flagged with a navigation bar and KitKat or later, the status bar is made
     * translucent. Otherwise, on Lollipop or later, content is laid out behind both system bars
     * and both bars are made transparent. In either case statusBar takes the status bar's height
     * and the colour, so it fills the area the system bar no longer paints. Any other combination
     * leaves the window unchanged.
     */
    public void setStatusBarColor(View statusBar, int color) {
        if (statusBar == null) {
            return;
        }
        if (RunConstant.haveNavgationBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
                layoutParams.height = getStatusBarHeight();
                statusBar.setBackgroundColor(color);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
            ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
            layoutParams.height = getStatusBarHeight();
            statusBar.setBackgroundColor(color);
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's "status_bar_height" dimension. getIdentifier returns 0 when the
        // resource is missing, and the height then stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /** The title bar's back button closes the screen. */
    public void setBack() {
        View back = findViewById(R.id.layout_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /** The title bar's save button runs the given listener. */
    public void setSave(View.OnClickListener listener) {
        View save = findViewById(R.id.layout_save);
        if (save != null) {
            save.setVisibility(View.VISIBLE);
            save.setOnClickListener(listener);
        }
    }

    /**
     * True for a click within 1000 ms of the last accepted one; such a click does not restart the
     * window. Static like the screens' own copies, which hide it.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // For example, after an accepted click at 5000 ms, a click at 5600 gives true and keeps
        // 5000. A click at 6000 gives false and becomes the new mark. A difference of zero or
        // less, as for two clicks in the same millisecond, is also accepted.
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public void showProgress() {
        // At most one progress dialog exists until dismissProgress clears the reference.
        if (progressDialog != null)
            return;
        // The dialog is created even while the screen is finishing, and the reference then stays
        // set, so later showProgress calls return early until dismissProgress runs.
        progressDialog = CustomProgressDialog.createDialog(this);
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void showProgress(String msg) {
        // When a dialog already exists, only its message changes.
        showProgress();
        setMessage(msg);
    }

    /** The message of the progress dialog that is showing. */
    public void setMessage(String msg) {
        if (progressDialog != null) {
            progressDialog.setMessage(msg);
        }
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            // Dismissing is skipped for a hidden dialog or a finishing screen, but the reference
            // is cleared either way so the next showProgress builds a new dialog.
            if (progressDialog.isShowing() && !isFinishing())
                progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /** The searching dialog of the Bluetooth lists. */
    public void showDialog() {
        // Kept in its own field, so the searching dialog and the progress dialog can show at the
        // same time and are dismissed separately.
        if (searchDialog != null)
            return;
        searchDialog = CustomProgressDialog.createDialog(this);
        if (!isFinishing()) {
            searchDialog.show();
        }
    }

    public void dismissDialog() {
        if (searchDialog != null) {
            if (searchDialog.isShowing() && !isFinishing())
                searchDialog.dismiss();
            searchDialog = null;
        }
    }

    /** Closes the screen. */
    public void close() {
        finish();
    }

    public void showMessageShort(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showMessageLong(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    public void showCookieBarMessage(int resId) {
        // The message stays for 2000 ms at the top of the screen.
        new CookieBar.Builder(this)
                .setMessage(getResources().getString(resId))
                .setBackgroundColor(R.color.startBackground)
                .setDuration(2000)
                .setLayoutGravity(Gravity.TOP)
                .show();
    }

    private View rootView() {
        return getWindow().getDecorView();
    }

    /** A popup with the message and one confirm button. */
    private PopupWindow showTipPopup(View parent, String message) {
        View view = getLayoutInflater().inflate(R.layout.charge_low_dialog, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_charge_ok);
        TextView textView = (TextView) view.findViewById(R.id.tv_title_charge);
        textView.setText(message);
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        // The popup is shown only when the anchor is attached to a window and the screen is not
        // finishing; otherwise it is still returned, unshown.
        if (parent != null && parent.getWindowToken() != null && !isFinishing()) {
            popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
        // Default action of the confirm button. showNetworkSetting and
        // dealWithThingForHttpRequirErrorInfo replace this listener on the popups they get back.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        return popup;
    }

    public void showResultDialog(String message) {
        showTipPopup(rootView(), message);
    }

    public void show_blacklist_tip_dialog() {
        show_blacklist_tip_dialog(rootView());
    }

    public void show_blacklist_tip_dialog(View parent) {
        showTipPopup(parent, getResources().getString(R.string.KeyBusinessError_50001));
    }

    /** Shows the network prompt when there is no network; callers may be network callbacks. */
    public void checkNetWork() {
        // The network check runs on the caller's thread; only the prompt is posted to the UI
        // thread.
        if (!TranslateUtil.checkNetworkStatus(getApplicationContext())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNetworkSetting();
                }
            });
        }
    }

    /** At most one network prompt; its button opens the system's network settings. */
    public void showNetworkSetting() {
        // Only a prompt that is actually showing blocks a new one, so a prompt that was never
        // shown, or was dismissed without its button, gets replaced.
        if (networkStatusDialog != null && networkStatusDialog.isShowing())
            return;
        networkStatusDialog = showTipPopup(rootView(), getResources().getString(R.string.KeyConnect));
        networkStatusDialog.getContentView().findViewById(R.id.layout_charge_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkStatusDialog.dismiss();
                // Clearing the field before opening settings lets the next showNetworkSetting
                // build a fresh prompt.
                networkStatusDialog = null;
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
    }

    /**
     * A null model or rescode 40002 means the login has expired: the user confirms, the stored
     * login is dropped and IndexActivity opens. Any other code does nothing.
     */
    public void dealWithThingForHttpRequirErrorInfo(SDBaseModel model) {
        if (model == null || model.getRescode() == 40002) {
            // Any progress dialog is closed first so it does not stay on screen together with the
            // prompt.
            dismissProgress();
            // Unlike the network prompt there is no guard here, so each qualifying call builds
            // another popup and the field keeps only the latest one.
            tokenInvalidDialog = showTipPopup(rootView(), getResources().getString(R.string.KeyUserTokenExpired));
            tokenInvalidDialog.getContentView().findViewById(R.id.layout_charge_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tokenInvalidDialog.dismiss();
                    LocalConstant.getInstance(getApplicationContext()).expireLoginUser();
                    // MainActivity is finished through its static instance when one exists, so it
                    // does not remain in the back stack behind IndexActivity.
                    if (MainActivity.instance != null) {
                        MainActivity.instance.finish();
                    }
                    startActivity(new Intent(BaseActivity.this, IndexActivity.class));
                    finish();
                }
            });
        }
    }
}
