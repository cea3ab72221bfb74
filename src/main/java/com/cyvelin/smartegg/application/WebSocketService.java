/*
 * An Android service that keeps one OkHttp WebSocket open and subscribes for the current user once
 * the server sends its welcome message. It turns incoming commands into infrared codes for stored
 * remoters, or into scene runs, while a BLE device is active. Connection state lives in
 * mCurrentStatus. A failure schedules a reconnect on the main-thread handler with a growing delay,
 * and a connectivity receiver reconnects when the network returns. Air conditioner commands go
 * through tempCalculate and runTemperatureCode, which keep the last status and temperature in
 * LocalConstant. onDestroy sets forceClose first, so later failures no longer reconnect.
 */
package com.cyvelin.smartegg.application;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;

import com.cyvelin.smartegg.bluetooth.callback.AIBLEUserCallback;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.database.Scene;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.DeviceDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dbhelp.ScenceDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.temperature.SDtemperatureManager;
import com.cyvelin.smartegg.ui.MainActivity;
import com.cyvelin.smartegg.utils.Log;
import com.cyvelin.smartegg.utils.RemoteCodeSendManager;
import com.cyvelin.smartegg.utils.RemoteHelper;
import com.cyvelin.smartegg.utils.RuleRemoterCodeExcuter;
import com.cyvelin.smartegg.utils.SENotificationCenter;
import com.cyvelin.smartegg.utils.SceneSendManager;
import com.aicotech.aicoupdate.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketService extends Service {
    private final static String TAG = "WebSocketService";
    private final IBinder mBinder = new LocalBinder();

    private OkHttpClient client;
    WebSocket webSocket;
    /**
     * Subscribe command whose identifier is itself a JSON string, so its inner quotes are escaped
     * once for JSON and once for Java. %1$s is the channel and %2$s the room.
     */
    private String subString = "{\"command\":\"subscribe\", \"identifier\":\"{\\\"channel\\\":\\\"%1$s\\\",\\\"room\\\":\\\"%2$s\\\"}\"}";
    private String subscribeString = "";

    /**
     * Caps the reconnect delay. At 10 s per attempt the waits are 0, 10, 20 s and so on; count 13
     * would give 130 s, so it is held at 120 s.
     */
    private final static long RECONNECT_MAX_TIME = 2 * 60 * 1000;
    private final static int RECONNECT_INTERVAL = 10 * 1000;

    /**
     * IDLE only before the first connect. CONNECTING and CONNECTED make connectSocket and
     * checkAndConnect return early. DISCONNECTED is set by onClosed, onFailure, or a reconnect
     * attempt with no network.
     */
    private static class WebSocketStatus {
        public static final int IDLE = -1;
        public static final int CONNECTING = 0;
        public static final int CONNECTED = 1;
        public static final int DISCONNECTED = 2;
    }

    /**
     * Room temperature last read from AIBLEService inside runTemperatureCode.
     */
    int currentTemperature;

    /**
     * Volatile because the WebSocket listener writes it on OkHttp's threads while the handler and
     * receiver read it on the main thread.
     */
    private volatile int mCurrentStatus = WebSocketStatus.IDLE;
    /**
     * Set only in onDestroy. Once true, tryReconnectSocket and checkAndConnect do nothing.
     */
    private volatile boolean forceClose = false;
    /**
     * A single shared instance, so removeCallbacks in connect, disconnect and cancel can remove a
     * pending reconnect.
     */
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            connectSocket();
        }
    };

    /**
     * Multiplies RECONNECT_INTERVAL. onOpen resets it to 0 through cancelReconnectSocket.
     */
    private volatile int reconnectCount = 0;
    /**
     * Main-looper handler used for delayed reconnects, rule-based code runs and the MainActivity
     * call after a scene.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public WebSocketService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.t(TAG).d("onCreate");
        // Built once with the user_id current at creation. Example result: channel IftttChannel
        // with the user id as room.
        subscribeString = String.format(subString, "IftttChannel", RunConstant.user_id);
        initClient();
    }

    private void initClient() {
        // Connects before registering the receiver. A connectivity broadcast arriving right after
        // registration then finds CONNECTING, and checkAndConnect returns.
        connectSocket();
        broadcastReceiver = new NetworkBroadcastReceiver();
        registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private final class EchoWebSocketListener extends WebSocketListener {

        /**
         * A successful open drops any pending reconnect and resets the backoff, so the next
         * failure retries at once.
         */
        @Override public void onOpen(WebSocket webSocket, Response response) {
            mCurrentStatus = WebSocketStatus.CONNECTED;
            cancelReconnectSocket();
        }

        /**
         * Messages carry a type and a message field. A ping is ignored and a welcome triggers the
         * subscribe. Any other message with a non-empty message field is parsed a second time as
         * JSON holding either a remoter or a scene command.
         */
        @Override public void onMessage(WebSocket webSocket, String text) {
            JSONObject obj = JSON.parseObject(text);
            String type = obj.getString("type");
            String msg = obj.getString("message");

            Logger.t(TAG).d("onMessage: " + text);
            if (!TextUtils.isEmpty(type) && type.equals("ping")) {
                // heartbeat, nothing to do
            } else if (!TextUtils.isEmpty(type) && type.equals("welcome")) {
                // The subscription is sent only after the server's welcome, not in onOpen.
                webSocket.send(subscribeString);
                Logger.t(TAG).d("onOpen: " + subscribeString);
            } else {
                if (!TextUtils.isEmpty(msg)) {
                    // Commands are dropped while no BLE device is active, and also when getBlack()
                    // returns true.
                    if (AIBLEService.instance == null || !AIBLEService.instance.hasActiveDevice()) {
                        Logger.t(TAG).d("BLE is not connected");
                        return;
                    }
                    JSONObject msgObjct = JSON.parseObject(msg);
                    Logger.t(TAG).d("msg: " + msg);
                    if (AIBLEService.instance != null && AIBLEService.instance.getBlack()) return;
                    // The key is Poweroff, ECO, or a temperature number. Remoters whose icon maps
                    // to device id 4 take the temperature path; all others send the stored code
                    // for that key.
                    if (msgObjct.containsKey("remoter")) {
                        String userRemoterId = msgObjct.getString("remoter");
                        String key = msgObjct.getString("key");

                        final Remoter remoter = RemoterDBHelp.getHelp(getApplicationContext()).getWithUserRemoterId(userRemoterId);
                        if (remoter == null) return;
                        // device id 4 is the air conditioner
                        if (DeviceDBHelp.gethelp(getApplicationContext()).getDeviceIDByIcon(remoter.getIcon()) == 4L) {
                            // Remoters with an IR header and data use RuleRemoterCodeExcuter,
                            // posted to the main handler. Others use codes stored in CodeDBHelp.
                            if (isAirconRemoteHasRule(remoter)) {
                                if (key.equals("Poweroff")) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            RuleRemoterCodeExcuter.getInstance().excuteRuleAirconPowerOff(getApplicationContext(), remoter);
                                        }
                                    });
                                    // Power-off is stored as status off with temperature 0, so a
                                    // later relative key in tempCalculate goes to the ECO path
                                    // instead of adding to the last temperature.
                                    recordAirconState("off", 0, remoter);
                                } else if (key.equals("ECO")) {
                                    runTemperatureCode(0, true, remoter);
                                } else {
                                    // Integer.parseInt throws on any other non-numeric key, so the
                                    // rest of the method, including the notification, is skipped.
                                    int temp = Integer.parseInt(key);
                                    tempCalculate(temp, remoter);
                                }
                            } else {
                                if (key.equals("Poweroff")) {
                                    Code code = CodeDBHelp.gethelp(getApplicationContext()).getRemotePowerOffCode(userRemoterId);
                                    RemoteCodeSendManager.sendIrCode(code, null);
                                    recordAirconState("off", 0, remoter);
                                } else if (key.equals("ECO")) {
                                    runTemperatureCode(0, true, remoter);
                                } else {
                                    int temp = Integer.parseInt(key);
                                    tempCalculate(temp, remoter);
                                }
                            }
                            showRemoteNotification(remoter);
                        } else {
                            // For a remoter that is not an air conditioner, the key picks a stored
                            // code. Learned codes (is_copy) go through sendUserLearnIrCode and
                            // others through sendIrCode. If no code is found, nothing is sent,
                            // shown or recorded.
                            Code code = CodeDBHelp.gethelp(getApplicationContext()).getEcoModelCode(userRemoterId, key);
                            if (code != null) {
                                if(code.getIs_copy()) {
                                    RemoteCodeSendManager.sendUserLearnIrCode(code, null);
                                }else{
                                    RemoteCodeSendManager.sendIrCode(code, null);
                                }
                                showRemoteNotification(remoter);
                                SceneSendManager.getManager(getApplicationContext()).recordNonAirconState(remoter, code);

                            }
                        }

                    } else if (msgObjct.containsKey("scene")) {
                        // The scene is looked up by its id and the current user. Scene content is
                        // a JSON array of steps, each with gap_time and relation_remoter_id.
                        String sceneID = msgObjct.getString("scene");
                        Scene scene = ScenceDBHelp.getHelp(getApplicationContext()).getSceneWithUserSceneID(sceneID, RunConstant.user_id);
                        if (scene == null) return;
                        JSONArray array = JSON.parseArray(scene.getContent());

                        int time = 0;
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject item = (JSONObject) array.get(i);
                            String gapTime = item.getString("gap_time");
                            time += Integer.parseInt(gapTime);
                        }
                        // The remoter linked to the last step is the one runScene may open in
                        // MainActivity after a successful run.
                        JSONObject lastItem = (JSONObject) array.get(array.size() - 1);
                        String userRemoterId = lastItem.getString("relation_remoter_id");
                        runScene(userRemoterId, scene);
                    }
                }
            }
        }

        @Override public void onMessage(WebSocket webSocket, ByteString bytes) {
            Logger.t(TAG).d("onMessage byteString: " + bytes);
        }

        /**
         * Answers the server's close with the normal close code 1000 to finish the close
         * handshake.
         */
        @Override public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            Logger.t(TAG).d("onClosing: " + code + "/" + reason);
        }

        /**
         * A clean close schedules no reconnect. The status becomes DISCONNECTED, so a later
         * connectivity change can still connect through checkAndConnect.
         */
        @Override public void onClosed(WebSocket webSocket, int code, String reason) {
            Logger.t(TAG).d("onClosed: " + code + "/" + reason);
            mCurrentStatus = WebSocketStatus.DISCONNECTED;
        }

        /**
         * Only failures start the backoff reconnect.
         */
        @Override public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Logger.t(TAG).d("onFailure: " + t.getMessage() + " / " + (response != null ? response.toString() : null));
            mCurrentStatus = WebSocketStatus.DISCONNECTED;
            tryReconnectSocket();
        }
    }

    public class NetworkBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Only CONNECTIVITY_ACTION is registered. Losing the network is just logged, and the
            // socket's own failure handles the state.
            switch (intent.getAction()) {
                case ConnectivityManager.CONNECTIVITY_ACTION:

                    Logger.t("NetworkBroadcastReceiver").d(intent.getExtras());
                    boolean isConnected = isNetworkConnected(context);
                    if (isConnected) {
                        Logger.t("NetworkBroadcastReceiver").d("NetWork on~~~");
                        checkAndConnect();
                    } else {
                        Logger.t("NetworkBroadcastReceiver").d("NetWork off...");
                    }
                    break;
            }
        }
    }

    /**
     * Any exception counts as connected, so a failing lookup does not block reconnect attempts.
     */
    private boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Rule-based when the remoter has both an IR header and data. A null remoter counts as
     * table-based.
     */
    private boolean isAirconRemoteHasRule(Remoter remoter) {
        boolean hasRule = remoter != null && remoter.getIr_header() != null && remoter.getData() != null ? true : false;
        return hasRule;
    }

    /**
     * Keys are derived from the remoter id: id 7 stores its status under "7status" and its
     * temperature under "7".
     */
    private void recordAirconState(String status, int tempreture, Remoter remoter) {
        LocalConstant.getInstance(getApplicationContext()).setLastRemoteStatus(status, remoter.getId() + "status");
        LocalConstant.getInstance(getApplicationContext()).setLastAriconTempreture(tempreture, remoter.getId() + "");
    }

    /**
     * Keys below 16 are relative steps added to the last recorded temperature, but only when the
     * last status is on; otherwise the ECO path runs instead. Example: last 24 with key -2 gives
     * 22, and key 10 gives 34, which is clamped to 30.
     */
    private void tempCalculate(int temp, Remoter remoter) {
        boolean isOn = true;
        if (temp < 16) { // relative value, added to the last temperature
            String status = LocalConstant.getInstance(getApplicationContext()).getLastRemoteStatus(remoter.getId() + "status");
            isOn = "on".equals(status);
            if (!isOn) {
                runTemperatureCode(0, true, remoter);
                return;
            } else {
                temp += LocalConstant.getInstance(getApplicationContext()).getLastAriconTempreture(remoter.getId() + "");
            }
        }
        // Holds absolute and relative results within 16–30, so a key of 31 sends 30.
        if (temp > 30) {
            temp = 30;
        } else if (temp < 16) {
            temp = 16;
        }
        runTemperatureCode(temp, false, remoter);
    }

    BroadcastReceiver broadcastReceiver;

    /**
     * Returns a LocalBinder so in-process clients can reach this service instance.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Gives a bound client the running service object itself.
     */
    public class LocalBinder extends Binder {
        public WebSocketService getService() {
            return WebSocketService.this;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);
    }

    /**
     * Sends a scene through SceneSendManager. On success it shows a notification, and if the user
     * setting allows it, opens the remote screen for userRemoterId.
     */
    public void runScene(final String userRemoterId, Scene scene) {
        AIBLEService ble = AIBLEService.instance;
        // When RunConstant.isPublic() is true, only the BLE device owner may run scenes.
        if (RunConstant.isPublic() && !ble.getDeviceOwner().equals(RunConstant.user_id)) return;

        final String targetTimeName = scene.getName();
        String name = targetTimeName == null ? "" : targetTimeName;
        String tips = String.format(getResources().getString(R.string.Key_Scene_RunScene), name);
        final String resultTime = name;
        final String notifyInfo = tips;
        // Passes the stored aircon temperature to SceneSendManager before the scene is sent.
        SceneSendManager.getManager(getApplicationContext()).setEchoTemp((int) LocalConstant.getInstance(getApplicationContext()).getAircon_temptur());
        final Context appContext = getApplicationContext();
        SceneSendManager.getManager(getApplicationContext()).sendRunScenedWithScene(scene, new AIBLEUserCallback() {
            @Override
            public void onResult(boolean b, HashMap hashMap) {
                if (b) {
                    SENotificationCenter.showNotification(getApplicationContext(), resultTime, Html.fromHtml(notifyInfo));
                    if (LocalConstant.getInstance(appContext).getRemoteAfterScene()) {
                        // The MainActivity call is posted to the main-looper handler, and skipped
                        // when no MainActivity instance exists.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (MainActivity.instance != null) {
                                    MainActivity.instance.showUpRemoteActivity(userRemoterId);
                                }
                            }
                        });
                    }

                }
            }
        });
    }

    /**
     * Runs an absolute temperature. Rule-based remoters hand it to RuleRemoterCodeExcuter on the
     * main handler. For others, a code named mode-temperature-strength is picked from the
     * remoter's stored codes.
     */
    public void runTemperatureCode(final int finalTemperature, Remoter finalRemoter) {
        final Remoter remoter = finalRemoter;
        RemoteHelper remoteHelper = new RemoteHelper(remoter).setContext(getApplicationContext());
        boolean isAirReomter = remoteHelper.isAirRemoter();
        List<Code> codes = CodeDBHelp.gethelp(getApplicationContext()).getCodesForRemoteWithUserRemoterInfo(remoter.getId() + "", isAirReomter);
        Log.e("sam", "size:" + codes.size());

        boolean hasRule = isAirconRemoteHasRule(remoter);
        if (!hasRule) {
            Log.e("sam", "hasRule" + hasRule);
            int optimumTemp = SDtemperatureManager.getManager(getApplicationContext()).optimumTemperatureForCityTemp();
            currentTemperature = AIBLEService.instance.getRefinedTemperature();
            String model = "h";
            // The mode is h or c, as decided by SDtemperatureManager from the city's optimum
            // temperature, the room reading and the target.
            boolean isModeH = SDtemperatureManager.airconHotModeInCurrentSeason(optimumTemp, currentTemperature, finalTemperature);
            if (isModeH) {
                model = "h";
            } else {
                model = "c";
            }
            // The strength is based on the distance between the room reading and the unrounded
            // target.
            int dValue = currentTemperature - finalTemperature;

            String strength = "";

            String modeStr = model + "-" + finalTemperature;

            // codes exist only for even temperatures
            if (finalTemperature % 2 == 1) {
                if (model.equals("h")) {
                    modeStr = model + "-" + (finalTemperature + 1);
                } else {
                    modeStr = model + "-" + (finalTemperature - 1);
                }
            }
            // |d|=1 gives l, 2–3 gives m and 4 or more gives s. With d=0 strength stays empty.
            if (Math.abs(dValue) < 2 && Math.abs(dValue) > 0) {
                strength = "l";
            } else if (Math.abs(dValue) >= 2 && Math.abs(dValue) < 4) {
                strength = "m";
            } else if (Math.abs(dValue) >= 4) {
                strength = "s";
            }

            // Example: room 28, target 25, cooling. modeStr becomes "c-24-m" and autoModeStr
            // "c-24-a".
            String autoModeStr = modeStr + "-a";
            modeStr = modeStr + "-" + strength;

            // The first code in list order whose lower-cased en_name matches either form is sent.
            // If none matches, nothing is sent.
            for (Code code : codes) {
                if (code.getEn_name().toLowerCase().equals(modeStr) || code.getEn_name().toLowerCase().equals(autoModeStr)) {
                    RemoteCodeSendManager.sendIrCode(code, null);
                    break;
                }
            }
        } else {
            // Rule-based codes run on the main looper.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    RuleRemoterCodeExcuter.getInstance().excute(getApplicationContext(), remoter, finalTemperature);
                }
            });
        }
    }

    /**
     * ECO asks SDtemperatureManager for a temperature and raises it to at least 16. Any other
     * temperature is appended to a history string first. Both cases record status on with that
     * temperature, then send through the other overload.
     */
    public void runTemperatureCode(int temp, boolean isEco, Remoter remoter) {
        int temperature = temp;
        if (isEco) {
            temperature = SDtemperatureManager.getManager(getApplicationContext()).getEcoTemperature();
            Log.e("sam", "eco:" + temperature);
            if (temperature < 16) {
                temperature = 16;
            }
        } else {
            // keep the history of used temperatures, at most 50 entries
            String usedStr = LocalConstant.getInstance(WebSocketService.this).getUsedTempretureStr();
            String str = "";
            // Splitting an empty string gives one empty element, so the empty check keeps the
            // first entry from getting a leading comma.
            String[] arr = usedStr.split(",");
            if (arr.length < 50) {

                if (TextUtils.isEmpty(usedStr)) {
                    str = "" + temperature;
                } else {
                    str = usedStr + "," + temperature;
                }

            } else if (arr.length == 50) {
                // With exactly 50 entries the oldest is dropped: "t1,…,t50" plus 22 becomes
                // "t2,…,t50,22".
                String tem = "";
                for (int i = 1; i < arr.length; i++) {

                    tem = tem + arr[i] + ",";
                }
                tem = tem + temperature;

                str = tem;
            }

            LocalConstant.getInstance(getApplicationContext()).setUsedTempretureStr(str);
        }
        recordAirconState("on", temperature, remoter);
        runTemperatureCode(temperature, remoter);
    }

    /**
     * Wraps an empty Intent with request code 1 and the caller's flags.
     */
    public PendingIntent getDefaultIntent(int flags) {

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, new Intent(), flags);

        return pendingIntent;
    }

    /**
     * A null remoter gives an empty title. The body comes from the KeyIftttRemoteTips string
     * resource.
     */
    private void showRemoteNotification(Remoter remoter) {
        String remoterName = remoter != null ? remoter.getName() : "";
        String tips = getResources().getString(R.string.KeyIftttRemoteTips);
        SENotificationCenter.showNotification(getApplicationContext(), remoterName,
                tips);
    }

    /**
     * Stops reconnecting, closes the socket and removes the connectivity receiver registered in
     * initClient.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.t(TAG).d("onDestroy");
        // Set before disconnecting, so any failure callback that arrives after the cancel
        // schedules no reconnect.
        forceClose = true;
        disconnectSocket();

        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Called from onOpen, so a connection that succeeds never leaves a stale retry queued.
     */
    private void cancelReconnectSocket() {
        mHandler.removeCallbacks(reconnectRunnable);
        reconnectCount = 0;
    }

    /**
     * Schedules one connectSocket call on the main handler. The delay is computed before the count
     * goes up, so the first retry runs at once.
     */
    private void tryReconnectSocket() {
        if (forceClose) {
            return;
        }
        // Without a network no retry is queued. The connectivity receiver reconnects when the
        // network returns.
        if (!isNetworkConnected(getApplicationContext())) {
            mCurrentStatus = WebSocketStatus.DISCONNECTED;
            return;
        }

        // Example: with reconnectCount 3 the wait is 30 s, and the count becomes 4.
        long delay = reconnectCount * RECONNECT_INTERVAL;
        mHandler.postDelayed(reconnectRunnable,
                (delay > RECONNECT_MAX_TIME) ? RECONNECT_MAX_TIME : delay);
        reconnectCount++;
    }

    /**
     * Any pending retry is removed first, so a retry and a direct call do not both open sockets.
     */
    private void connectSocket() {
        mHandler.removeCallbacks(reconnectRunnable);
        if (mCurrentStatus == WebSocketStatus.CONNECTING
                || mCurrentStatus == WebSocketStatus.CONNECTED) {
            return;
        }

        // CONNECTING is set before the old socket is cancelled, so callbacks or broadcasts
        // arriving meanwhile do not start a second connect.
        mCurrentStatus = WebSocketStatus.CONNECTING;
        disconnectSocket();

        // A new client is built on every connect, and its connection retry is enabled.
        client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .build();

        EchoWebSocketListener listener = new EchoWebSocketListener();

        // The endpoint can be overridden with the smartegg.ws system property; otherwise the
        // built-in default is used.
        Request request = new Request.Builder()
                .addHeader("Origin", "http://api.remote-hub.example")
                .url(System.getProperty("smartegg.ws", "wss://api.remote-hub.example/cable"))
                .build();

        webSocket = client.newWebSocket(request, listener);
        // Stops this client's dispatcher executor once the socket call is queued. The queued
        // connect still runs, and each later connect builds its own client.
        client.dispatcher().executorService().shutdown();
    }

    /**
     * Cancels all calls of the current client and the socket, and clears the socket reference. The
     * client object is kept until the next connect replaces it.
     */
    private void disconnectSocket() {
        mHandler.removeCallbacks(reconnectRunnable);
        if (client != null) {
            client.dispatcher().cancelAll();
        }
        if (webSocket != null) {
            webSocket.cancel();
            webSocket = null;
        }
    }

    /**
     * Entry point for the connectivity receiver. It does nothing after onDestroy or while a
     * connection is opening or open.
     */
    public void checkAndConnect() {
        if (forceClose) {
            return;
        } else if (mCurrentStatus == WebSocketStatus.CONNECTING
                || mCurrentStatus == WebSocketStatus.CONNECTED) {
            return;
        }

        connectSocket();
    }

}
