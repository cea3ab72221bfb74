/*
 * Lists the current user's notifications and marks each one read when it is tapped. initView wires
 * the back button and row clicks and must run first, since initData puts the adapter on the list
 * view that initView finds. A tapped row is saved as read, shown in a dialog, and the list is then
 * reloaded through mHandler. The back button returns the remaining unread count.
 */
package com.cyvelin.smartegg.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvelin.smartegg.adapter.NoteAdapter;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Notification;
import com.cyvelin.smartegg.dbhelp.NotificationDBHelp;
import com.aicotech.aicoupdate.R;

import java.util.List;

public class NoticeActivity extends BaseActivity {

    NoteAdapter adapter;
    ListView listView = null;

    private List<Notification> mList;

    /**
     * Messages run on the thread that creates the activity: what 1 reloads the list, and what 2
     * shows a "NO DATA" toast.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    refreshData();
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), "NO DATA", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    RelativeLayout ll_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_list);
        setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));
        initView();
        initData();

    }

    private void initData() {
        mList = NotificationDBHelp.getHelp(getApplicationContext()).getAllNotification(RunConstant.user_id);

        // With no notifications no adapter is created, so the list stays empty. refreshData is
        // then unreachable, because there are no rows to tap.
        if (mList.size() == 0) {
            mHandler.sendEmptyMessage(2);
        } else {
            adapter = new NoteAdapter(this, mList);
            listView.setAdapter(adapter);
        }


    }

    private void initView() {
        ((RelativeLayout) findViewById(R.id.layout_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unread count is read fresh from the database on leaving, so it reflects rows
                // marked read during this visit.
                int nReadCount = NotificationDBHelp.getHelp(NoticeActivity.this).getNotReadCount(RunConstant.user_id);
                Intent intent = new Intent();
                intent.putExtra("count", nReadCount);
                setResult(RESULT_OK, intent);
                finish();

            }
        });

        listView = (ListView) findViewById(R.id.notice_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 点击条目的时候、标记为已读 并将内容显示出来

                Notification item = mList.get(position);
                item.setIsread(true);
                NotificationDBHelp.getHelp(NoticeActivity.this).readNotification(item);
                showContent(item.getTitle(), item.getContent());
                // The reload is queued rather than run here, so it happens after this click
                // handler returns.
                mHandler.sendEmptyMessage(1);
            }
        });

    }

    public void showContent(String title, String noteContent) {
        // The dialog cannot be dismissed by back or an outside touch; the OK button has no
        // listener and only closes it.
        AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        alert.setTitle(title)
                .setMessage(noteContent)
                .setCancelable(false);
        alert.setPositiveButton(getResources().getString(R.string.KeyOk), null);

        AlertDialog mAlertDialog = alert.create();
        mAlertDialog.show();
    }

    /**
     * Reloads the list for RunConstant.user_id and hands it to the existing adapter. mList is
     * replaced, so later clicks index into the new list.
     */
    private void refreshData() {
        mList = NotificationDBHelp.getHelp(getApplicationContext()).getAllNotification(RunConstant.user_id);
        adapter.updateList(mList);

    }

}
