/*
 * Serves the widget's grid of key buttons: each widget gets a factory that loads the current
 * remoter's codes and turns each one into a cell. The factory's fetchCode runs in onCreate and
 * again on each onDataSetChanged, and it fills the codes list that getCount and getViewAt read.
 * The remoter is chosen through WidgetHelper's shared index, and the list is padded with empty
 * Codes to at least 12 and to a multiple of four. Each cell's click carries a fill-in intent with
 * the code's ids, which the host merges into the collection's pending intent template.
 */
package com.cyvelin.smartegg.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.utils.AppManagerUtil;
import com.cyvelin.smartegg.utils.ImageLoader;
import com.cyvelin.smartegg.utils.PngUtils;
import com.aicotech.aicoupdate.R;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class WidgetService extends RemoteViewsService {

    private static final String TAG = "AICO-WidgetService";

    public WidgetService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.t(TAG).d("WidgetService: onCreate" + this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.t(TAG).d("WidgetService: onStartCommand" + intent + " | " + flags + " | " + startId);
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale from AppManagerUtil is applied before super, so resources read through this
        // service, including the code names used to load icons, follow it.
        newBase = AppManagerUtil.updateResourcesLocale(newBase);
        super.attachBaseContext(newBase);
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Logger.t(TAG).d("WidgetService: onGetViewFactory" + this);
        return new GridRemoteViewsFactory(this, intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The widget id defaults to 0 here and is only logged.
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        Logger.t(TAG).d("WidgetService: onBind" + intent + " | " + widgetId);
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        Logger.t(TAG).d("WidgetService: onDestroy:" + this);
        super.onDestroy();
    }

    /**
     * A new factory is made on each onGetViewFactory call; codes stays null until onCreate runs
     * fetchCode.
     */
    private class GridRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
        private Context mContext;
        private int mAppWidgetId;

        List<Code> codes;

        public GridRemoteViewsFactory(Context context, Intent intent) {
            mContext = context;
            // Falls back to INVALID_APPWIDGET_ID when the intent carries no id; the value is only
            // logged.
            mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            Logger.t(TAG).d("GridRemoteViewsFactory mAppWidgetId:" + mAppWidgetId);
        }

        @Override
        public void onCreate() {
            Logger.t(TAG).d("GridRemoteViewsFactory:" + this + " | onCreate()");
            fetchCode();
        }

        @Override
        public int getCount() {
            return codes.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {

            int size = codes.size();
            Code code = null;
            boolean isValid = false;
            // A cell is drawn only when the position lies within the list and its code has an
            // icon; every other case goes to the blank cell below.
            if (position < size) {
                code = codes.get(position);
                if (code.getIcon() != null) isValid = true;
            }
            if (isValid && code != null) {
                final RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.grid_view_item);
                String icon = code.getIcon();
                String locale_name = RunConstant.localeNameOfCode(mContext, code);
                Bitmap bitmap = ImageLoader.loadIconByNameWidget(mContext, icon, locale_name);
                // Power keys are drawn in red
                if(bitmap!=null && codes.get(position) != null && codes.get(position).getCode_group()!=null
                        && codes.get(position).getCode_group().shortValue() == 1){
                    bitmap = PngUtils.changeColor(bitmap,Color.RED);
                }
                rv.setImageViewBitmap(R.id.itemImage, bitmap);
                // Set the click intent
                final Intent fillInIntent = new Intent();
                // These extras are merged into the click template; the remoter id and key value
                // are added only for drawn codes.
                fillInIntent.putExtra("com.cyvelin.smartEgg.widget.userremote.id", code.getUser_remoter_id());
                fillInIntent.putExtra("com.cyvelin.smartEgg.widget.code.keyvalue", code.getKey_value());
                fillInIntent.putExtra("com.cyvelin.smartEgg.COLLECTION_VIEW_EXTRA", position);
                fillInIntent.putExtra("com.cyvelin.smartEgg.EGG_CODE_ID", code.getEgg_code_id());
                fillInIntent.putExtra("com.cyvelin.smartEgg.CODE_ID", code.getCode_id());
                rv.setOnClickFillInIntent(R.id.itemLayout, fillInIntent);

                // Return the remote views object.
                return rv;
            } else {
                // Blank cells keep their position but send egg code id -1 and code id 0, which
                // marks the click as coming from no code.
                final RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.grid_view_item);
                rv.setImageViewBitmap(R.id.itemImage, null);
                final Intent fillInIntent = new Intent();
                fillInIntent.putExtra("com.cyvelin.smartEgg.COLLECTION_VIEW_EXTRA", position);
                fillInIntent.putExtra("com.cyvelin.smartEgg.EGG_CODE_ID", -1);
                fillInIntent.putExtra("com.cyvelin.smartEgg.CODE_ID", 0L);
                rv.setOnClickFillInIntent(R.id.itemLayout, fillInIntent);
                return rv;
            }
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the host show its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Every cell, drawn or blank, inflates grid_view_item, so one view type is enough.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, which matches hasStableIds returning true.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void onDataSetChanged() {
            Logger.t(TAG).d("onDataSetChanged");
            fetchCode();
        }

        @Override
        public void onDestroy() {
            Logger.t(TAG).d("GridRemoteViewsFactory:" + this + " | onDestroy()");
            // Empties the list but keeps the object.
            codes.clear();
        }

        private void fetchCode() {

            // Refills the same list object, so getCount and getViewAt see the new contents after
            // onDataSetChanged.
            if (codes == null) codes = new ArrayList<>();
            else codes.clear();
            List<Remoter> remoters = WidgetConstant.getRemoters(getApplicationContext());
            if (remoters != null && remoters.size() > 0) {
                Remoter currentRemoter = WidgetHelper.getInstance().currentIndexRemoter(remoters);
                List<Code> codes_temp = WidgetHelper.getInstance().getAllCodes(getApplicationContext(), currentRemoter);
                codes.addAll(codes_temp);
                // Fill up to at least 12 items, then to a full row of 4
                if (codes.size() < 12) {
                    // For example, 5 codes get 7 blanks to reach 12, and 12 is already a multiple
                    // of four.
                    for (int i = codes.size(); i < 12; i++) {
                        codes.add(dummyCode());
                    }
                }
                if (codes.size() % 4 != 0) {
                    // Starting at the remainder adds four minus it in blanks: 13 codes leave 1, so
                    // i runs from 1 to 3 and the list grows to 16.
                    for (int i = codes.size() % 4; i < 4; i++) {
                        codes.add(dummyCode());
                    }
                }
            } else {
                // With no remoters the grid shows 12 blank cells.
                for (int i = codes.size(); i < 12; i++) {
                    codes.add(dummyCode());
                }
            }
        }

        private Code dummyCode() {
            return new Code();
        }
    }
}
