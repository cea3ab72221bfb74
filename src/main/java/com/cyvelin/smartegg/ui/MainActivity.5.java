package com.cyvelin.smartegg.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.application.SmartEggApplicationClass;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Beacon;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.database.Scene;
import com.cyvelin.smartegg.database.Timer;
import com.cyvelin.smartegg.dbhelp.BeaconDbHelp;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.DataBaseHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dbhelp.ScenceDBHelp;
import com.cyvelin.smartegg.dbhelp.TimerDBHelp;
import com.cyvelin.smartegg.delete_beacon.DeleteBeaconApiService;
import com.cyvelin.smartegg.delete_beacon.DeleteBeaconModelObject;
import com.cyvelin.smartegg.delete_beacon.DeleteBeaconParamsModel;
import com.cyvelin.smartegg.delete_copy_remoter.DeleteCopyRemoterApiService;
import com.cyvelin.smartegg.delete_copy_remoter.DeleteCopyRemoterModelObject;
import com.cyvelin.smartegg.delete_copy_remoter.DeleteCopyRemoterParamsModel;
import com.cyvelin.smartegg.delete_remoter.DeleteRemoterApiService;
import com.cyvelin.smartegg.delete_remoter.DeleteRemoterModelObject;
import com.cyvelin.smartegg.delete_remoter.DeleteRemoterParamsModel;
import com.cyvelin.smartegg.delete_scene.DeleteSceneApiService;
import com.cyvelin.smartegg.delete_scene.DeleteSceneModelObject;
import com.cyvelin.smartegg.delete_scene.DeleteSceneParamsModel;
import com.cyvelin.smartegg.delete_timer.DeleteTimerApiService;
import com.cyvelin.smartegg.delete_timer.DeleteTimerModelObject;
import com.cyvelin.smartegg.delete_timer.DeleteTimerParamsModel;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.utils.RemoteCodeSendManager;
import com.cyvelin.smartegg.view.CustomProgressDialog;
import com.aicotech.aicoupdate.R;
import com.orhanobut.logger.Logger;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity {

    public static MainActivity instance;

    Handler mHandler;

    PopupWindow menuDialog;
    PopupWindow confirmDialog;
    long currentTargetId = 0;
    long currentTargetSelfId = 0;

    View parent;


    CustomProgressDialog progressDialog;




    private static Boolean isExit = false;




    // 记录当前 tag
    private String currentTagId = "tag1";

    /**
     * Menu delete.
     *
     * @param targetId      the target id
     * @param run_target_id the target's own id
     */
    public void menuDelete(long targetId, long run_target_id) {
        // Server callbacks read these fields when their response arrives, not when the request was
        // sent. currentTargetId is used for local lookups, and currentTargetSelfId is sent to the
        // server and used to find linked scenes and timers.
        currentTargetId = targetId;
        currentTargetSelfId = run_target_id;
        if (menuDialog != null) menuDialog.dismiss();

        View parent = getLayoutInflater().inflate(R.layout.delete_confirm_dialog, null);
        RelativeLayout btnCancel = parent.findViewById(R.id.layout_confirm_cancel);
        RelativeLayout btnDelete = parent.findViewById(R.id.layout_confirm_delete);
        confirmDialog = new PopupWindow(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        confirmDialog.setFocusable(true);
        // A non-null background lets this focusable PopupWindow close on the back key and on
        // outside touches on older platform versions.
        confirmDialog.setBackgroundDrawable(new BitmapDrawable());
        // `this.parent` is the activity's root view field, not the local `parent` just inflated;
        // the popup needs a view that is already attached to the window as its anchor.
        confirmDialog.showAtLocation(this.parent, Gravity.BOTTOM, 0, 0);

        // 取消
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        });
        // 确认删除
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) confirmDialog.dismiss();
                // currentTagId picks the list being edited: tag1 remoters, tag2 scenes, tag3
                // timers, tag4 beacon scenes. Any other value makes the delete button only close
                // the dialog.
                if ("tag1".equals(currentTagId)) {
                    Remoter r = RemoterDBHelp.getHelp(getApplicationContext()).loadRemoter(currentTargetId);
                    if (r == null) return;
                    // voiceCodeDelete dereferences both voice codes, so it must only be called
                    // when both are set.
                    if (RunConstant.voiceDownCode != null && RunConstant.voiceUpCode != null) {
                        voiceCodeDelete("" + r.getId());
                    }

                    // 查找关联的场景和定时器
                    List<Long> scenelist = ScenceDBHelp.getHelp(getApplicationContext()).checkehasSceneWhenDeleteControll(RunConstant.user_id, "" + currentTargetSelfId);
                    List<Timer> timerList = TimerDBHelp.getHelp(getApplicationContext()).checkhasTimerWhenDeleteController("" + currentTargetSelfId, "" + RunConstant.user_id);
                    // Combines timers that target the remoter with timers that target its linked
                    // scenes. The first returned list must be modifiable for addAll.
                    timerList.addAll(TimerDBHelp.getHelp(getApplicationContext()).checkHasTimerWhenDeleteSceneList(scenelist, "" + RunConstant.user_id));
                    // The second confirmation is shown only when something is linked; otherwise
                    // the remoter is deleted at once.
                    if (scenelist.size() > 0 || timerList.size() > 0) {
                        // 弹出确认框
                        View parent = getLayoutInflater().inflate(R.layout.delete_confirm_dialog, null);
                        RelativeLayout btnCancel = parent.findViewById(R.id.layout_confirm_cancel);
                        RelativeLayout btnDelete = parent.findViewById(R.id.layout_confirm_delete);
                        TextView description = parent.findViewById(R.id.tv_title_confirm);
                        TextView delete = parent.findViewById(R.id.tv_btn_delete);
                        description.setText(getString(R.string.KeySureDeleteAlarmAndScene));
                        delete.setText(getString(R.string.KeyConfirmDeletion));
                        confirmDialog = new PopupWindow(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        confirmDialog.setFocusable(true);
                        confirmDialog.setBackgroundDrawable(new BitmapDrawable());
                        // The local `parent` here is the inflated dialog content and shadows the
                        // field, so the anchor must be named as MainActivity.this.parent, the
                        // activity's own root view.
                        confirmDialog.showAtLocation(MainActivity.this.parent, Gravity.BOTTOM, 0, 0);

                        // 取消
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (confirmDialog != null) {
                                    confirmDialog.dismiss();
                                }
                            }
                        });
                        // 确认删除
                        btnDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (confirmDialog != null) confirmDialog.dismiss();


                                // 将需要删除的场景， 先删除
                                showAlertToDeleteControllerLinkSceneOrtime(scenelist, timerList);
                                boolean is_copy;
                                // A null is_copy flag is treated as an ordinary, non-copied
                                // remoter.
                                if (r.getIs_copy() == null) is_copy = false;
                                else is_copy = r.getIs_copy();

                                // A user id of "0" never contacts the server; only local data and
                                // counters change.
                                if (LocalConstant.getInstance(MainActivity.this).getUserId().equals("0")) {
                                    // 更新状态
                                    updateRemoterAfterDelete();
                                    // 回到列表
                                    RemoterListFragment.instance.refresh();
                                } else {

                                    // is_copy decides which endpoint is called: delete-copy for
                                    // shared remoters, plain delete otherwise.
                                    deleteRemoterFromServer(is_copy);
                                }


                            }
                        });
                    } else {
                        // 直接删除
                        boolean is_copy;
                        if (r.getIs_copy() == null) is_copy = false;
                        else is_copy = r.getIs_copy();
                        if (LocalConstant.getInstance(MainActivity.this).getUserId().equals("0")) {
                            // 更新状态
                            updateRemoterAfterDelete();
                            // 回到列表
                            RemoterListFragment.instance.refresh();
                        } else {
                            deleteRemoterFromServer(is_copy);
                        }
                    }


                } else if ("tag2".equals(currentTagId)) {
                    Scene scene = ScenceDBHelp.getHelp(getApplicationContext()).getSceneWithSceneID("" + currentTargetId);
                    if (scene == null) return;
                    long sceneId = scene.getId();
                    List<Timer> linkTimerLsit = new ArrayList<>();
                    List<Timer> timerList = TimerDBHelp.getHelp(getApplicationContext()).getAllTimerList(RunConstant.user_id);

                    // 判断是否有关联的timer或beacon，如果有则提示，没有则直接删除
                    Beacon deleteBeacon = BeaconDbHelp.getHelp(getApplicationContext()).getBeaconBySceneId(sceneId);
                    // Scene delete asks for confirmation only when at least one timer targets this
                    // scene or a beacon is bound to it.
                    if ((timerList != null && timerList.size() > 0) || (deleteBeacon != null)) {
                        for (int i = 0; i < timerList.size(); i++) {
                            // Timers are linked by comparing their target_id with the scene's
                            // primary key.
                            if (sceneId == timerList.get(i).getTarget_id()) {
                                linkTimerLsit.add(timerList.get(i));
                            }
                        }
                        if (linkTimerLsit.size() > 0 || deleteBeacon != null) {
                            View parent = getLayoutInflater().inflate(R.layout.delete_confirm_dialog, null);
                            RelativeLayout btnCancel = parent.findViewById(R.id.layout_confirm_cancel);
                            RelativeLayout btnDelete = parent.findViewById(R.id.layout_confirm_delete);
                            TextView description = parent.findViewById(R.id.tv_title_confirm);
                            TextView delete = parent.findViewById(R.id.tv_btn_delete);
                            description.setText(getString(R.string.KeySureDeleteScene));
                            delete.setText(getString(R.string.KeyConfirmDeletion));
                            confirmDialog = new PopupWindow(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            confirmDialog.setFocusable(true);
                            confirmDialog.setBackgroundDrawable(new BitmapDrawable());
                            confirmDialog.showAtLocation(MainActivity.this.parent, Gravity.BOTTOM, 0, 0);

                            // 取消
                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (confirmDialog != null) {
                                        confirmDialog.dismiss();
                                    }
                                }
                            });
                            // 确认删除
                            btnDelete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (confirmDialog != null) confirmDialog.dismiss();


                                    if (linkTimerLsit.size() > 0) {
                                        deleteLocalTimer(linkTimerLsit);
                                    }
                                    // The beacon is removed locally before the server call and is
                                    // not restored if the scene delete fails.
                                    deleteLocalBeacon(scene.getId());
                                    deleteSceneFromServer(scene);


                                }
                            });
                        } else {
                            deleteLocalBeacon(scene.getId());
                            deleteSceneFromServer(scene);
                        }
                    } else {
                        deleteLocalBeacon(scene.getId());
                        deleteSceneFromServer(scene);
                    }

                } else if ("tag3".equals(currentTagId)) {
                    // 定时器
                    Logger.t("currentTargetId").e("" + currentTargetId);

                    // The server is given the timer's primary key, and the BLE service is given
                    // the run timer id.
                    deleteTimerFromServer(currentTargetId, currentTargetSelfId);

                } else if ("tag4".equals(currentTagId)) {
                    // 智能场景
                    deleteBeaconScene(currentTargetId);
                }
            }
        });


    }


    /**
     * Updates local data and counters after a remoter is deleted.
     */
    private void updateRemoterAfterDelete() {
        // Local counters move in opposite directions. For example, add 5 and delete 2 become add 4
        // and delete 3. There is no lower bound, so an add count of 0 becomes -1.
        RemoteCodeSendManager.deleteRemoteAtLocalByRemoterId(DataBaseHelp.context, currentTargetId);
        int delete_number = LocalConstant.getInstance(getApplicationContext()).getDeleteNumber();
        int CURRENT_DELETE_NUMBER = delete_number + 1;
        LocalConstant.getInstance(getApplicationContext()).setDeleteNumer(CURRENT_DELETE_NUMBER);

        // 更新 add_number
        int CURRENT_ADD_NUMBER;
        int add_number = LocalConstant.getInstance(getApplicationContext()).getAddNumber();
        CURRENT_ADD_NUMBER = add_number - 1;
        LocalConstant.getInstance(getApplicationContext()).setAddNumber(CURRENT_ADD_NUMBER);
    }


    /**
     * Clears the voice codes if they belong to the given remoter.
     *
     * @param string the remoter primary key
     */
    private void voiceCodeDelete(String string) {

        List<Code> codeList = CodeDBHelp.gethelp(getApplicationContext()).getCodesWithRemoterPk(string);
        for (int i = 0; i < codeList.size(); i++) {
            Long codePK = codeList.get(i).getId();
            // Null primary keys are skipped. A match on either voice code clears both, and the
            // scan stops at the first match.
            if (codePK != null && (codePK.equals(RunConstant.voiceDownCode.getId()) || codePK.equals(RunConstant.voiceUpCode.getId()))) {
                RunConstant.voiceDownCode = null;
                RunConstant.voiceUpCode = null;
                break;
            }
        }

    }



    /**
     * delete Beacon Scene
     *
     * @param beaconId the beacon id
     */
    public void deleteBeaconScene(long beaconId) {
        String token = LocalConstant.getInstance(MainActivity.this).getToken();
        DeleteBeaconParamsModel paramsModel = new DeleteBeaconParamsModel(RunConstant.user_id, token, "" + beaconId);
        showProgress();
        DeleteBeaconApiService apiService = new DeleteBeaconApiService(paramsModel);
        apiService.send(new SDCallback() {
            @Override
            public void onFailure(Exception e) {
                dismissProgress();
                checkNetWork();
            }

            @Override
            public void onResponse(SDBaseModel model) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        dealWithThingForHttpRequirErrorInfo(model);
                    }
                });
                // The local beacon row is deleted in the callback itself; only the message 1500 is
                // posted to the UI thread. Error display runs on the UI thread independently of
                // this check.
                if (((DeleteBeaconModelObject) model).getRescode() == 0) {
                    BeaconDbHelp.getHelp(getApplicationContext()).deleteByUserBeaconId("" + beaconId);
                    // 同步服务devicelist
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(1500);
                        }
                    });
                }
            }
        });
    }

    /**
     * Deletes every listed scene and all given timers without prompting: local rows, bound beacons
     * and the BLE service copies.
     */
    private void showAlertToDeleteControllerLinkSceneOrtime(List<Long> list, List<Timer> timerList) {

        for (int i = 0; i < list.size(); i++) {
            long sceneId = list.get(i);
            deleteLocalBeacon(sceneId);
            // The scene row is read before deleteByID because its run scene id is still needed for
            // the BLE delete afterwards.
            Scene scene = ScenceDBHelp.getHelp(getApplicationContext()).getSceneWithSceneID("" + sceneId);
            ScenceDBHelp.getHelp(getApplicationContext()).deleteByID(sceneId);
            AIBLEService.instance.deleteScene(scene.getRun_scene_id().toString());

        }

        deleteLocalTimer(timerList);

    }

    /**
     * Each timer is removed from the database by primary key and from the BLE service by run timer
     * id.
     */
    private void deleteLocalTimer(List<Timer> deletelist) {

        for (int i = 0; i < deletelist.size(); i++) {
            TimerDBHelp.getHelp(getApplicationContext()).delete(deletelist.get(i).getId());
            AIBLEService.instance.deleteTimer("" + deletelist.get(i).getRun_timer_id());
        }

    }

    /**
     * The beacon is found by scene id but deleted by its user beacon id. Nothing happens if no
     * beacon is bound.
     */
    private void deleteLocalBeacon(long sceneId) {
        // 直接删除
        Beacon deleteBeacon = BeaconDbHelp.getHelp(getApplicationContext()).getBeaconBySceneId(sceneId);
        if (deleteBeacon != null) {

            BeaconDbHelp.getHelp(getApplicationContext()).deleteByUserBeaconId("" + deleteBeacon.getUser_beacon_id());
        }


    }


    @Override
    public void onBackPressed() {
        // Back is ignored while a request's progress dialog is showing. Otherwise the home screen
        // is opened and this activity is not finished.
        if (progressDialog != null && progressDialog.isShowing()) {

        } else {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }

    }

    /**
     * The first call arms isExit for 2000 ms on a background timer thread. A second call inside
     * that window finishes the activity and calls suicide on the application.
     */
    private void exitBy2Click() {
        java.util.Timer tExit = null;
        if (isExit == false) {
            isExit = true; // 准备退出
            tExit = new java.util.Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 2秒后取消退出状态
        } else {
            finish();
            SmartEggApplicationClass.instance.suicide();
        }
    }


    /**
     * delete remoter on server, then update local data
     *
     * @param is_copy the is copy
     */
    void deleteRemoterFromServer(boolean is_copy) {
        // Progress is shown once here; each callback branch of both requests dismisses it.
        showProgress();
        if (!is_copy) {
            String token = LocalConstant.getInstance(MainActivity.this).getToken();

            DeleteRemoterParamsModel paramsModel = new DeleteRemoterParamsModel("" + RunConstant.user_id, token, "" + currentTargetSelfId);
            DeleteRemoterApiService deleteRemoterApiService = new DeleteRemoterApiService(paramsModel);
            deleteRemoterApiService.Send(new SDCallback() {
                @Override
                public void onFailure(Exception e) {
                    dismissProgress();
                    checkNetWork();
                }

                @Override
                public void onResponse(SDBaseModel model) {
                    dismissProgress();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dealWithThingForHttpRequirErrorInfo(model);
                        }
                    });
                    DeleteRemoterModelObject modelObject = (DeleteRemoterModelObject) model;
                    // Only code 0 stores the new revision, adjusts the add/delete counters and
                    // refreshes the list. Code 43001 removes local data without touching counters
                    // or the revision. Any other code posts message 2.
                    if (model.getRescode() == 0) {
                        // 更新本地revision
                        LocalConstant.getInstance(getApplicationContext()).setRevision(modelObject.revision);
                        updateRemoterAfterDelete();
                        // 刷新
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RemoterListFragment.instance.refresh();
                            }
                        });

                    } else if (model.getRescode() == 43001) {// 43001:not exist remoter.delete local remoter
                        RemoteCodeSendManager.deleteRemoteAtLocalByRemoterId(DataBaseHelp.context, currentTargetId);
                    } else {
                        mHandler.sendEmptyMessage(2);
                    }

                }

            });
        } else// 共享码中的遥控器
        {
            String token = LocalConstant.getInstance(MainActivity.this).getToken();
            DeleteCopyRemoterParamsModel paramsModel = new DeleteCopyRemoterParamsModel("" + RunConstant.user_id, token, "" + currentTargetSelfId);
            DeleteCopyRemoterApiService deleteCopyRemoterApiService = new DeleteCopyRemoterApiService(paramsModel);
            deleteCopyRemoterApiService.Send(new SDCallback() {
                @Override
                public void onFailure(Exception e) {
                    // For copied remoters, failure posts message 3 before the progress dialog is
                    // dismissed.
                    mHandler.sendEmptyMessage(3);
                    dismissProgress();
                    checkNetWork();
                }

                @Override
                public void onResponse(SDBaseModel model) {
                    dismissProgress();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dealWithThingForHttpRequirErrorInfo(model);
                        }
                    });

                    if (model.getRescode() == 0) {
                        DeleteCopyRemoterModelObject modelObject = (DeleteCopyRemoterModelObject) model;
                        // 更新本地revision
                        LocalConstant.getInstance(getApplicationContext()).setRevision(modelObject.revision);
                        // Message 1 is posted before the local delete and counter update run.
                        mHandler.sendEmptyMessage(1);
                        updateRemoterAfterDelete();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RemoterListFragment.instance.refresh();
                            }
                        });

                    } else if (model.getRescode() == 43001) {// 43001:not exist remoter.delete local remoter
                        // As with plain remoters, 43001 clears only local data, and the list is
                        // not refreshed.
                        RemoteCodeSendManager.deleteRemoteAtLocalByRemoterId(DataBaseHelp.context, currentTargetId);
                    } else {
                        mHandler.sendEmptyMessage(2);
                    }
                }

            });
        }
    }

    /**
     * delete timer on server, then delete it locally
     *
     * @param timerId             the timer id
     * @param currentTargetSelfId the run timer id
     */
    private void deleteTimerFromServer(long timerId, long currentTargetSelfId) {
        String token = LocalConstant.getInstance(MainActivity.this).getToken();
        DeleteTimerParamsModel paramsModel = new DeleteTimerParamsModel("" + RunConstant.user_id, token, "" + timerId);
        showProgress();
        DeleteTimerApiService deleteTimerServer = new DeleteTimerApiService(paramsModel);
        deleteTimerServer.Send(new SDCallback() {
            @Override
            public void onFailure(Exception e) {
                mHandler.sendEmptyMessage(3);
                dismissProgress();
                checkNetWork();
            }

            @Override
            public void onResponse(SDBaseModel model) {
                Logger.t("model").e("" + model.getRescode());
                dismissProgress();
                DeleteTimerModelObject modelObject = (DeleteTimerModelObject) model;
                if (model.getRescode() == 0) {
                    // 更新本地revision
                    LocalConstant.getInstance(getApplicationContext()).setRevision(
                            modelObject.revision);
                    mHandler.sendEmptyMessage(1);

                    // The local row and the BLE timer are removed only after the server reports
                    // code 0.
                    TimerDBHelp.getHelp(getApplicationContext()).delete(timerId);
                    AIBLEService.instance.deleteTimer("" + currentTargetSelfId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 刷新
                            if (TimerListFragment.instance != null)
                                TimerListFragment.instance.refresh();
                        }
                    });
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(2);
                }

            }

        });
    }

    private void deleteSceneFromServer(Scene scene) {
        String token = LocalConstant.getInstance(MainActivity.this).getToken();
        // The scene's primary key is sent to the server, while the BLE service is later addressed
        // by run scene id.
        DeleteSceneParamsModel paramsModel = new DeleteSceneParamsModel(RunConstant.user_id, token, "" + scene.getId());
        showProgress();
        DeleteSceneApiService deleteSceneServer = new DeleteSceneApiService(paramsModel);
        deleteSceneServer.Send(new SDCallback() {
            @Override
            public void onFailure(Exception e) {
                dismissProgress();
                // Across these requests, message 1 follows success, 2 a nonzero result code and 3
                // a failed request.
                mHandler.sendEmptyMessage(3);
                checkNetWork();
            }

            @Override
            public void onResponse(SDBaseModel model) {
                DeleteSceneModelObject modelObject = (DeleteSceneModelObject) model;
                dismissProgress();
                if (modelObject.getRescode() == 0) {
                    // 更新本地revision
                    LocalConstant.getInstance(getApplicationContext()).setRevision(modelObject.revision);
                    mHandler.sendEmptyMessage(1);
                    // The local scene and its BLE copy are removed only after the server reports
                    // code 0. A failure leaves them in place.
                    ScenceDBHelp.getHelp(getApplicationContext()).deleteByID(scene.getId());
                    AIBLEService.instance.deleteScene(scene.getRun_scene_id().toString());
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // 刷新
                            if (SceneListFragment.instance != null)
                                SceneListFragment.instance.refresh();
                        }
                    });
                } else {
                    mHandler.sendEmptyMessage(2);
                }
            }

        });
    }
}
