/*
 * Singleton that serializes outgoing BLE writes into a queue and routes incoming notification
 * packets to handlers and shared config. Producers wrap payloads in SendKeyTask objects tagged
 * with a send type and offer them to a concurrent queue, most of them only while isOnWorking is
 * true. One worker thread, started by startWork, polls a single task every scan_inteval ms and
 * hands it to TiBlueToothService.writeData. Incoming packets enter through
 * onCharacteristicChanged, reach the two external listeners, then go to an inner listener chosen
 * by the first byte; those listeners post Handler messages or update BlueToothConfig. Flag, the
 * three handlers and the currentCh8 fields are shared between the sending calls and the reply
 * listeners, so the matching write must be queued before its reply arrives.
 */
package com.cyvelin.smartegg.bluetooth;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothUtils {
    /**
     * Maps a codeKey to the first local_id sent with it while BlueToothConfig.isPublic is set.
     * getPublicDeviceCodeRunCache creates it lazily and stopWork sets it back to null, so after a
     * stop the next send of any key uploads its code again.
     */
    private Map<String, String> publicDeviceCodeRunCache;
    /**
     * Packets built by the latest write_ch10 call; each call overwrites the list.
     */
    private List<byte[]> mList1;
    /**
     * Receives scene result codes from CH12Listener; replaced on every write_ch12 call.
     */
    private Handler SceneHandler;
    /**
     * Receives timer result codes from CH15Listener; replaced on every write_ch15(byte[], Handler)
     * call.
     */
    private Handler TimerHandler;
    /**
     * Receives CH2 and CH5 replies; set only by writeIntoBle, so those replies need writeIntoBle
     * to have run first.
     */
    private Handler FirmHandler;
    /**
     * Set by write_ch4 when the task is queued, not when it is sent. CH3Listener reads it to
     * choose the parse: 9 detects the egg version, 8 serial number, 1 temperature, 101 user id.
     * writeId_byte sets it to 102.
     */
    private int Flag;
    /**
     * First two characters of the last write_ch13 argument; used to build the follow-up type-15
     * write.
     */
    private String timer_id;
    private StringBuffer codeBuffer;
    /**
     * Held by excuteQueue across poll and write, and by stopWork while clearing, so a clear cannot
     * happen between those steps. Producers offer without it and rely on ConcurrentLinkedQueue.
     */
    final Lock lock_lock = new ReentrantLock();
    /**
     * volatile so the double-checked locking in getInstance publishes the fully assigned
     * reference.
     */
    private static volatile BluetoothUtils mBluetoothUtils;
    public BleCommunicationListener listener;
    public BleCommunicationListener studyListener;
    /**
     * Gate read by most producers and by excuteQueue. Clearing it pauses sending, but the worker
     * thread keeps looping.
     */
    public boolean isOnWorking=false;
    /**
     * Milliseconds the worker sleeps after each poll. Each loop sends at most one task, so 20 ms
     * caps throughput at about 50 tasks per second, minus write time.
     */
    public static int scan_inteval=20;


    /**
     * Codes posted to SceneHandler (10, 11) and TimerHandler (12, 13) by CH12Listener and
     * CH15Listener.
     */
    public static final  int SEND_SCENE_SUCCESS_KEY = 10;
    public static final  int SEND_SCENE_FAILD_KEY   = 11;
    public static final  int SEND_TIMER_SUCCESS_KEY = 12;
    public static final  int SEND_TIMER_FAILD_KEY   = 13;

    /**
     * FIFO of pending writes. The send order is the offer order, which the ch9-after-packets
     * sequences depend on.
     */
    volatile Queue<SendKeyTask> queue = new ConcurrentLinkedQueue<SendKeyTask>();
    List<OnCharacteristicChangeListener> listeners = new ArrayList<OnCharacteristicChangeListener>();

    /**
     * Created by the first startWork; nothing resets it, so later startWork calls only set
     * isOnWorking again.
     */
    Thread worker=null;
    int timeoutTimes=0;
    StringBuilder stringBuilder = null;
    private int old = -1;

    /**
     * The nested getInstance call inside the lock finds the field already assigned and returns at
     * once, so initListener runs exactly once on the new instance.
     */
    public static BluetoothUtils getInstance() {
        if (mBluetoothUtils == null) {
            synchronized (BluetoothUtils.class) {
                if (mBluetoothUtils == null) {
                    mBluetoothUtils = new BluetoothUtils();
                    getInstance().initListener();
                }
            }
        }
        return mBluetoothUtils;
    }

    /**
     * Emits two uppercase hex digits per byte with no separator, e.g. {0x0A, (byte)0xFF} gives
     * "0AFF". The & 0xFF keeps a negative byte from sign-extending into "ffffffff".
     */
    public static String printHexString(byte[] b) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            buffer.append( "" + hex.toUpperCase());
        }
        return buffer.toString();
    }
    /**
     * Clears the flag first so excuteQueue stops taking tasks. It then empties the queue under the
     * lock so no clear interleaves with a send in progress. Tasks offered afterwards by the
     * ungated methods stay queued until the next startWork.
     */
    public void stopWork(){
        Log.d("BluetoothUtils","bluetooth util stop work");
        isOnWorking=false;
        lock_lock.lock();
        queue.clear();
        lock_lock.unlock();
        if(publicDeviceCodeRunCache!=null){
            publicDeviceCodeRunCache.clear();
            publicDeviceCodeRunCache=null;
        }
    }
    /**
     * The flag is set before the null check, so calling this after stopWork resumes the existing
     * thread instead of starting a second one.
     */
    public void startWork(){
        Log.d("BluetoothUtils","bluetooth util begin to work");
        isOnWorking=true;
        if(worker!=null)
            return;
        worker=new Thread(){
            @Override
            public void run() {
                // The loop catches every exception so a failing write or log call cannot end the
                // worker thread.
                while(true){
                    try{
                        excuteQueue();
                        sleep(scan_inteval);
                    }catch(Exception e){
                        Log.d("sander_error","queue error "+e.toString());
                    }
                }
            }
        };
        worker.start();
        timeoutTimes=0;
    }

    private SendKeyTask currentTask;
    /**
     * Sends at most one task per call. Polling and writing happen under lock_lock so stopWork
     * cannot clear the queue mid-send.
     */
    void excuteQueue(){
        if(isOnWorking==false){
            return;
        }

        lock_lock.lock();
        try {
            if(!queue.isEmpty()) {
                currentTask=queue.poll();
                if(currentTask!=null) {
                    // Records the id, key and CRC of the type-9 task as it leaves, so CH8Listener
                    // can compare the device's reply with what was last sent.
                    if(currentTask.getSendType()==9){
                        //ch9需要检验ir数据是否正确的情况
                        currentCh8Id=currentTask.getLocal_id();
                        currentCh8Key=currentTask.getCodeKey();
                        currentCh8Crc=currentTask.getCrc();
                    }
                    // ret starts negative so the loop runs at least once. With retryCount 3 and
                    // writeData returning -1 each time, writeData is called three times, the
                    // fourth check sees 0 and breaks, and the timeout path below runs.
                    int ret=-99;
                    int retryCount=3;
                    Log.d("BluetoothUtils","call writeCharacteristic");
                    Log.d("sander","send "+ SDPrintDataUnit.getSrtingFromByteData(currentTask.getData()) +" for type = " + currentTask.getSendType());
                    while (ret < 0) {
                        if (retryCount-- <= 0) break;
                        ret=TiBlueToothService.getInstance().writeData(currentTask.getSendType(),currentTask.getData()) ;
                    }
                    // After all attempts fail the task is dropped, not re-queued; only the
                    // connection manager is told.
                    if(ret<0){
                        BluetoothConnectManager.getInstance().conmunicationTimeout();
                    }
                }
            }
        } finally {
            lock_lock.unlock();
        }
    }
    public void setListener(BleCommunicationListener listener){
        this.listener=listener;
    }
    public void setStudyListener(BleCommunicationListener listener){
        this.studyListener=listener;
    }

    /**
     * Waits about i milliseconds in 1 ms sleeps. A zero or negative i returns at once, and an
     * interrupt is printed and the loop continues.
     */
    public void waitIdle(int i){
        int waitCount=i;
        while(waitCount-->0){
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run before any notification is dispatched, because the switch in
     * onCharacteristicChanged calls these fields directly; getInstance does this on creation.
     */
    public void initListener() {
        ch2Listener = new CH2Listener();
        ch3Listener = new CH3Listener();
        ch8Listener=new CH8Listener();
        ch12Listener=new CH12Listener();
        ch15Listener=new CH15Listener();
        ch5Listener=new CH5Listener();
    }
    /**
     * Any notification clears the connection timeout first, since it shows the link is alive. Both
     * external listeners see every packet before the routing switch. First bytes not listed reach
     * only those listeners. Exceptions from an empty array, a null handler or a listener are
     * caught and dropped, so the declared throws never reaches callers.
     */
    public void onCharacteristicChanged(byte[] data) throws Exception {
        try {
            BluetoothConnectManager.getInstance().clearTimeout();
            stringBuilder=new StringBuilder(data.length);
            for(byte byteChar :data)
                stringBuilder.append(String.format("", byteChar));
            Log.d("TiBlueToothService","onCharacteristicChanged "+stringBuilder.toString());
            SDPrintDataUnit.printWithData(data);

            // Resets the counter that startWork also zeroes.
            timeoutTimes=0;

            if (listener != null) {
                listener.onDataReceived(data);
            }
            if(studyListener!=null){
                studyListener.onDataReceived(data);
            }

            switch (data[0]) {
                case 2:
                    ch2Listener.onDataReceived(data);
                    break;
                case 3:
                    ch3Listener.onDataReceived(data);
                    break;
                case 5:
                    ch5Listener.onDataReceived(data);
                    break;
                case 8:
                    ch8Listener.onDataReceived(data);
                    break;
                case 12:
                    ch12Listener.onDataReceived(data);
                    break;
                case 15:
                    ch15Listener.onDataReceived(data);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }
    /**
     * Each array becomes a type-7 task in list order. Because the queue is FIFO, the type-9 task
     * that write_ch9 adds when isTranslate is true is sent after every packet. A null or empty
     * list, or a stopped state, queues nothing, not even the type-9 task.
     */
    public void InitData(List<byte[]> mList, Boolean isTranslate, final String id, final String code){
        if(mList==null||mList.size()==0)
            return;
        if(isOnWorking==false)
            return;
        try{
            for(int i=0; i<mList.size(); i++){
                SendKeyTask task=new SendKeyTask();
                task.setData(mList.get(i));
                task.setSendType(7);
                queue.offer(task);
            }
        }catch(Exception e){
        }

        if(isTranslate) {
            write_ch9(id, code);
        }
    }

    /**
     * Not gated by isOnWorking. It replaces FirmHandler, which CH2Listener and CH5Listener post
     * to.
     */
    public void writeIntoBle(SendKeyTask task,Handler handler){
        FirmHandler=handler;
        queue.offer(task);
    }

    /**
     * Queues the phone's UTC time, converted to bytes, as a type-5 write through
     * writeCharacteristic.
     */
    public void updatePeripheralTime() {
        if(isOnWorking==false)
            return;
        String time = TranslateUtil.getUtcTimeFromPhone();
        byte[] writeByte = TranslateUtil.getStringToByte(time);
        getInstance().writeCharacteristic(5,writeByte);
    }

    /**
     * This and the next two methods skip the isOnWorking check, so their type-6 tasks queue even
     * while stopped and go out after startWork.
     */
    public void ResetPeripheralInfo(){
        byte[] writeByte = new byte[]{1};
        SendKeyTask task=new SendKeyTask();
        task.setData(writeByte);
        task.setSendType(6);
        queue.offer(task);
    }

    public void setRunEcoBaseTemperature(int temperature){
        // The cast keeps the low 8 bits; 200 becomes (byte)-56, which still carries the bit
        // pattern 0xC8.
        byte[] writeByte = new byte[]{4,(byte)temperature};
        SendKeyTask task=new SendKeyTask();
        task.setData(writeByte);
        task.setSendType(6);
        queue.offer(task);
    }
    public void getTemperatureForbase(){
        byte[] writeByte = new byte[]{5};
        SendKeyTask task=new SendKeyTask();
        task.setData(writeByte);
        task.setSendType(6);
        queue.offer(task);
    }
    public static enum SendBlueType{
        SEND_SCENE_BY_ERROR,
        SEND_TIMER_CONTROLLER_BY_ERROR,
        SEND_TIMER_SCENE_BY_ERROR
    }

    /**
     * All three branches queue the same task unchanged. Only a null type matches none and queues
     * nothing; the task's own send type decides the channel.
     */
    public void write_ch7(BluetoothUtils.SendBlueType type, SendKeyTask task){
        if(isOnWorking==false){
            Log.d("sander","这个为什么没有执行");
            return;}
        if (type == SendBlueType.SEND_SCENE_BY_ERROR) {
            queue.offer(task);
        } else if (type == SendBlueType.SEND_TIMER_CONTROLLER_BY_ERROR) {
            queue.offer(task);
        } else if (type == SendBlueType.SEND_TIMER_SCENE_BY_ERROR) {
            queue.offer(task);
        }
    }

    public void write_ch10(BluetoothUtils.SendBlueType type, SendKeyTask task){
        if(isOnWorking==false)
            return;
        if (type == SendBlueType.SEND_SCENE_BY_ERROR) {
            queue.offer(task);
        } else if (type == SendBlueType.SEND_TIMER_CONTROLLER_BY_ERROR) {
            queue.offer(task);
        } else if (type == SendBlueType.SEND_TIMER_SCENE_BY_ERROR) {
            queue.offer(task);
        }
    }

    public void write_ch12(BluetoothUtils.SendBlueType type, SendKeyTask task){
        if(isOnWorking==false)
            return;
        if (type == SendBlueType.SEND_SCENE_BY_ERROR) {
            queue.offer(task);
        } else if (type == SendBlueType.SEND_TIMER_CONTROLLER_BY_ERROR) {
            queue.offer(task);
        } else if (type == SendBlueType.SEND_TIMER_SCENE_BY_ERROR) {
            queue.offer(task);
        }
    }
    /**
     * The type argument is ignored; the task's own send type is used.
     */
    public void write_ch13(BluetoothUtils.SendBlueType type, SendKeyTask task){
        if(isOnWorking==false)
            return;
        queue.offer(task);
    }
    public void write_ch14(SendKeyTask task){
        if(isOnWorking==false)
            return;
        queue.offer(task);
    }
    public void write_ch15(BluetoothUtils.SendBlueType type, SendKeyTask task){
        if(isOnWorking==false)
            return;
        queue.offer(task);
    }

    /**
     * In public mode the first send of a codeKey records local_id and uploads the code through
     * insertIrCode. Later sends of that key reuse the recorded id and skip the upload. For
     * example, key K sent with id "5" and later with id "7" goes out as id 5 both times. The
     * type-9 task is queued after the uploaded packets.
     */
    public void write_ch9(String local_id, String codeKey) {
        if(isOnWorking==false)
            return;
        if(local_id==null||local_id.isEmpty()){
            return;
        }
        if(codeKey==null||codeKey.isEmpty()){
            return;
        }
        if(BlueToothConfig.isPublic){
            String runsource=getPublicDeviceCodeRunCache().get(codeKey);
            if(runsource==null){
                getPublicDeviceCodeRunCache().put(codeKey,local_id);
                insertIrCode( local_id,  codeKey);
            }else{
                local_id=runsource;
            }
        }

        // Only the first two bytes are used on the new-egg path, so the converted id must yield at
        // least two bytes.
        byte[] iddata=TranslateUtil.getStringToByte(TranslateUtil.getIntToHex(local_id));
        // 新版蛋需附带码的 CRC 校验
        if (BlueToothConfig.isNewEgg) {
            // The new egg gets the CRC's low byte as a third byte. The full value is stored on the
            // task so excuteQueue can copy it into currentCh8Crc.
            int crc = CrcUtils.getCRCForCode(codeKey);
            byte[] data = new byte[] {iddata[0],iddata[1], (byte)crc};
            SendKeyTask task = new SendKeyTask();
            task.setLocal_id(local_id);
            task.setCodeKey(codeKey);
            task.setCrc(crc);
            task.setData(data);
            task.setSendType(9);
            queue.offer(task);
        } else {
            SendKeyTask task = new SendKeyTask();
            task.setLocal_id(local_id);
            task.setCodeKey(codeKey);
            task.setData(iddata);
            task.setSendType(9);
            queue.offer(task);
        }
    }


    private Map<String, String> getPublicDeviceCodeRunCache() {
        if(publicDeviceCodeRunCache==null)
            publicDeviceCodeRunCache=new HashMap<>();
        return publicDeviceCodeRunCache;
    }

    /**
     * The new egg uses translate_cc2640 packets. The old egg appends codeKey to the hex id and
     * translates the string. isTranslate is false because the calling write_ch9 queues the type-9
     * task itself after this returns.
     */
    private void insertIrCode(String local_id, String codeKey) {
        String ir="";
        if (BlueToothConfig.isNewEgg) {
            List<byte[]> bytes = TranslateUtil.translate_cc2640(local_id,codeKey);
            InitData(bytes,false,local_id,codeKey);
        } else {
            ir = TranslateUtil.getIntToHex(local_id) + codeKey;
            InitData(TranslateUtil.translate(ir),false,local_id,codeKey);
        }
    }

    private String init_key = "";
    private int init_time = 0;

    /**
     * Sets bit 15 of the numeric id, e.g. 5 | 0x8000 = 32773 (0x8005), and adds the error index as
     * a fourth byte. Only the new egg queues anything. A non-numeric local_id makes parseInt throw
     * to the caller.
     */
    public void write_ch9(String local_id, String codeKey,int error_index) {
        if(isOnWorking==false)
            return;
        if(local_id==null||local_id.isEmpty()){
            return;
        }
        if(codeKey==null||codeKey.isEmpty()){
            return;
        }
        // id 最高位置 1，后面附带错误索引
        byte[] iddata=TranslateUtil.getStringToByte(TranslateUtil.getIntToHex(""+(Integer.parseInt(local_id)|0x8000)));

        if (BlueToothConfig.isNewEgg) {
            int crc = CrcUtils.getCRCForCode(codeKey);
            byte[] data = new byte[] {iddata[0],iddata[1], (byte)crc,(byte)error_index};
            SendKeyTask task = new SendKeyTask();
            task.setLocal_id(local_id);
            task.setCodeKey(codeKey);
            task.setCrc(crc);
            task.setData(data);
            task.setSendType(9);
            queue.offer(task);
        }
    }

    /**
     * Count and id of repeated 08 08 replies, used by CH8Listener to limit how often the code is
     * re-uploaded for the same id.
     */
    int ch0808Times=0;
    String ch0808eggid="";
    /**
     * Runs on its own thread and re-uploads the code through InitData with isTranslate true, so
     * the packets are followed by a fresh type-9 send. Unlike insertIrCode, it leaves the public
     * cache untouched.
     */
    class Problem0808Task implements Runnable{
        String id;
        String key;
        public Problem0808Task(String id,String key){
            this.id=id;
            this.key=key;
        }
        @Override
        public void run() {
            if (BlueToothConfig.isNewEgg) {
                List<byte[]> bytes = TranslateUtil.translate_cc2640(id, key);
                InitData(bytes, true, id, key);
            } else {
                String ir = TranslateUtil.getIntToHex(id) + key;
                InitData(TranslateUtil.translate(ir), true, id, key);
            }
        }
    }

    /**
     * The id "-1" marks a raw payload; CH8Listener returns before the CRC check when it sees it.
     */
    public void write_ch9(byte[] data) {
        if(isOnWorking==false)
            return;
        SendKeyTask task = new SendKeyTask();
        task.setLocal_id("-1");
        task.setCodeKey("");
        task.setData(data);
        task.setSendType(9);
        queue.offer(task);
    }

    /**
     * Written by the worker thread in excuteQueue and read on the notification path by
     * CH8Listener.
     */
    private int currentCh8Crc;
    private String currentCh8Id,currentCh8Key;

    /**
     * Translates the whole string into packets and queues each one as a type-10 task in order.
     */
    public void write_ch10(String data) {
        if(isOnWorking==false)
            return;
        mList1 = TranslateUtil.translate(data);
        for (int i = 0; i < mList1.size(); i++) {
            SendKeyTask task=new SendKeyTask();
            task.setSendType(10);
            task.setData(mList1.get(i));
            queue.offer(task);
        }
    }

    public void write_ch10(String local_id, String codeKey) {
        if(isOnWorking==false)
            return;
        mList1 = TranslateUtil.translate_scene_cc2640(local_id, codeKey);
        for (int i = 0; i < mList1.size(); i++) {
            SendKeyTask task=new SendKeyTask();
            task.setSendType(10);
            task.setData(mList1.get(i));
            queue.offer(task);
        }
    }

    /**
     * A one-character value is padded to two. Only the first two characters of the hex conversion
     * become the single payload byte.
     */
    public void write_ch12(String data, Handler handler) {
        if(isOnWorking==false)
            return;
        SceneHandler = handler;
        if (data.length() < 2) {
            data = "0" + data;
        }
        SendKeyTask task = new SendKeyTask();
        task.setSendType(12);
        task.setData(TranslateUtil.getStringToByte(TranslateUtil.getIntToHex(data).substring(0, 2)));
        queue.offer(task);
    }

    public void write_ch12(byte[] data, Handler handler) {
        if(isOnWorking==false)
            return;
        SceneHandler = handler;
        SendKeyTask task = new SendKeyTask();
        task.setSendType(12);
        task.setData(data);
        queue.offer(task);
    }

    /**
     * Queues the whole string as type 13, then writeCharacteristic queues type 15 with timer_id +
     * "01", e.g. "0A..." gives "0A01". FIFO order sends them in that order. A string shorter than
     * two characters throws StringIndexOutOfBoundsException.
     */
    public void write_ch13(String data) {
        if(isOnWorking==false)
            return;
        timer_id = data.substring(0, 2);
        SendKeyTask task = new SendKeyTask();
        task.setSendType(13);
        task.setData(TranslateUtil.getStringToByte(data));
        queue.offer(task);
        getInstance().writeCharacteristic(15, TranslateUtil.getStringToByte(timer_id + "01"));
    }

    /**
     * Flag takes the new value at queue time. If two type-4 tasks are pending, CH3 replies to the
     * earlier one are parsed with the later flag.
     */
    public void write_ch4(byte[] data, int flag) {
        if(isOnWorking==false)
            return;
        this.Flag=flag;
        SendKeyTask task = new SendKeyTask();
        task.setData(data);
        task.setSendType(4);
        queue.offer(task);
    }
    public void write_ch6(byte[] data) {
        if(isOnWorking==false)
            return;
        SendKeyTask task = new SendKeyTask();
        task.setData(data);
        task.setSendType(6);
        queue.offer(task);
    }


    public void write_ch15(byte[] data, Handler handler) {
        if(isOnWorking==false)
            return;
        this.TimerHandler=handler;
        SendKeyTask task = new SendKeyTask();
        task.setData(data);
        task.setSendType(15);
        queue.offer(task);
    }

    /**
     * Shared by the other helpers; logs around the offer and does nothing while stopped.
     */
    public void writeCharacteristic(int sendType, byte[] data) {
        if(isOnWorking==false)
            return;
        SendKeyTask task = new SendKeyTask();
        task.setData(data);
        task.setSendType(sendType);
        Log.d("BluetoothUtils","add queue begin");
        queue.offer(task);
        Log.d("BluetoothUtils","add queue end");
    }

    /**
     * Writes straight to the GATT service, bypassing the queue and lock_lock, so it can overlap a
     * queued send.
     */
    public void notifitionPush(){

        if(SmartEgg.Channel_1!=null){
            byte[] data=new byte[]{1};
            SmartEgg.Channel_1.setValue(data);
            TiBlueToothService.getInstance().writeCharacteristic_2(SmartEgg.Channel_1);
        }

    }


    /***
     * 进入普通模式
     */

    public void startCommonMode(){
        byte[] data = new byte[]{};
        writeCharacteristic(6,data);
    }

    /***
     * 进入快速配置模式
     */

    public void startFastMode(){
        byte[] data = new byte[]{};
        writeCharacteristic(6,data);
    }

    /**
     * Calls the GATT object directly rather than queueing, and only when one exists.
     */
    public void read_rssi() {
        if(isOnWorking==false)
            return;
        if(TiBlueToothService.getBtGatt()!=null){
            TiBlueToothService.getBtGatt().readRemoteRssi();
        }
    }

    /**
     * Reads the battery channel directly, bypassing the queue; nothing happens if the channel is
     * null.
     */
    public void read_elector() {
        if(isOnWorking==false)
            return;
        if (SmartEgg.Channel_battery != null) {
            TiBlueToothService.getInstance().readCharacteristic(SmartEgg.Channel_battery);
        }
    }

    /**
     * Zero-pads to eight digits, e.g. "123" becomes "00000123". A non-numeric id, a negative value
     * (its "-" fails in getByte) or more than eight digits (overflowing the 10-byte frame) throws,
     * is caught here, and nothing is queued.
     */
    public void writeUserId(String userId) {
        try {
            int id = Integer.parseInt(userId);
            writeId_byte(new DecimalFormat("00000000").format(id));
        } catch (Exception e) {
        }
    }

    /**
     * Builds a 10-byte frame of 6, 8 and eight ASCII digits, queued as type 4 with Flag 102.
     */
    private void writeId_byte(String userId) {
        byte[] data = new byte[10];
        data[0] = 6;
        data[1] = 8;
        for (int i = 0; i < userId.length(); i++) {
            data[i + 2] = getByte(userId.substring(i, i + 1));
        }
        write_ch4(data, 102);
    }

    // 数字字符转成对应的 ASCII 码
    private byte getByte(String digit) {
        switch (Integer.parseInt(digit)) {
            case 1:
                return 49;
            case 2:
                return 50;
            case 3:
                return 51;
            case 4:
                return 52;
            case 5:
                return 53;
            case 6:
                return 54;
            case 7:
                return 55;
            case 8:
                return 56;
            case 9:
                return 57;
            default:
                return 48;
        }
    }

    /**
     * Reached only for first byte 5. The 0x14 checks split on whether data[1] is 1, giving 050114
     * or 050414. Packets shorter than three bytes throw and are dropped by the caller's catch.
     */
    class CH5Listener implements OnCharacteristicChangeListener {
        @Override
        public void onDataReceived(byte[] data) {
            switch (data[0]) {
                case 5:
                    if (data[1] == 0x01 && data[2] == 0x15) {
                        Message msg = new Message();
                        msg.obj = data;
                        msg.what = FirmwareUpdateService.PeripheralCallBack050115;
                        FirmHandler.sendMessage(msg);
                    }

                    if (data[1] == 0x01 && data[2] == 0x13) {
                        Message msg = new Message();
                        msg.obj = data;
                        msg.what = FirmwareUpdateService.PeripheralCallBack050113;
                        FirmHandler.sendMessage(msg);
                    }

                    if (data[1] == 0x01 && data[2] == 0x14) {
                        Message msg = new Message();
                        msg.obj = data;
                        msg.what = FirmwareUpdateService.PeripheralCallBack050114;
                        FirmHandler.sendMessage(msg);
                    }
                    if (data[1] != 0x01 && data[2] == 0x14) {
                        Message msg = new Message();
                        msg.obj = data;
                        msg.what = FirmwareUpdateService.PeripheralCallBack050414;
                        FirmHandler.sendMessage(msg);
                    }

                    if (data[1] == 0x01 && data[2] == 0x05) {
                        // Stores data[3] as a signed byte, so readings above 127 appear negative.
                        BlueToothConfig.egg_bage_temperature = data[3];
                    }

                    break;
            }
        }
    }


    /**
     * A second byte of 1 or 16 means success; any other value means failure.
     */
    class CH12Listener implements OnCharacteristicChangeListener {
        @Override
        public void onDataReceived(byte[] data) {
            if (data[0] == 12 && data[1] == 1) {
                SceneHandler.sendEmptyMessage(SEND_SCENE_SUCCESS_KEY);
            }else if(data[0] == 12 && data[1] == 16){
                SceneHandler.sendEmptyMessage(SEND_SCENE_SUCCESS_KEY);
            }else if (data[0] == 12 && data[1] != 1) {
                SceneHandler.sendEmptyMessage(SEND_SCENE_FAILD_KEY);
            }
        }
    }

    /**
     * A second byte of 1 posts success; any other value posts failure.
     */
    class CH15Listener implements OnCharacteristicChangeListener {

        @Override
        public void onDataReceived(byte[] data) {
            if (data[0] == 15 && data[1] == 1) {
                // success
                TimerHandler.sendEmptyMessage(SEND_TIMER_SUCCESS_KEY);
            } else if(data[0] == 15){
                // fail
                TimerHandler.sendEmptyMessage(SEND_TIMER_FAILD_KEY);
            }
        }
    }

    /**
     * For 08 08, the first reply for an id records it and starts a re-upload. A second reply for
     * that id only raises the count to 1. A third resets the state, so a fourth starts a re-upload
     * again.
     */
    class CH8Listener implements OnCharacteristicChangeListener {
        @Override
        public void onDataReceived(byte[] data) {
            if(data[0]==8&&data[1]==8){
                if(currentCh8Id.equals(ch0808eggid)){
                   ch0808Times++;
                    if(ch0808Times==2){
                        //如果第二次发现此数据包还是有问题，就停止进行转码了
                        ch0808Times=0;
                        ch0808eggid="";
                        return;
                    }
                }else{
                    ch0808eggid=currentCh8Id;
                    Problem0808Task task=new Problem0808Task(currentCh8Id,currentCh8Key);
                    new Thread(task).start();
                }
            } else if (data[0] == 8 && data[1] == 1) {
                ch0808Times=0;
                ch0808eggid="";
                if(("-1").equals(currentCh8Id))
                    return;
                // Converts the signed byte to 0..255 before comparing, e.g. -56 becomes 200.
                int data2 = data[2] < 0 ? data[2] + 256 : data[2];

                if (data2 == currentCh8Crc) {
                    // success;
                    Log.d("","crc is correct");
                } else {

                    Log.d("","crc is wrong");
                    // On a CRC mismatch the code is re-uploaded on a new thread, followed by
                    // another type-9 send.
                    Problem0808Task task=new Problem0808Task(currentCh8Id,currentCh8Key);
                    new Thread(task).start();
                }
            }
        }
    }

    /**
     * Flag 9 first sets the egg version from this same packet, so the parse below already uses the
     * new value. Old-egg fields sit one byte earlier than new-egg ones: serial from hex characters
     * 4-32 versus 6-34, temperature from data[2] versus data[3].
     */
    class CH3Listener implements OnCharacteristicChangeListener {
        @Override
        public void onDataReceived(byte[] data) {
            // 获取用户id使用此指令0x03
            if (Flag == 9) {
               Log.e("ss", Arrays.toString(data));
               Log.e("ss", TranslateUtil.bytesToHexString(data));
               if (data[0] == 0x03 && data[1] == 0x06) {
                  BlueToothConfig.isNewEgg = false;
               } else if (data[0] == 0x03 && data[1] == 0x01 && data[2] == 0x26) {
                  BlueToothConfig.isNewEgg = true;
               }
            }

            if (!BlueToothConfig.isNewEgg) {
                if (data[0] == 0x03 && data[1] == 0x01) {
                    if (Flag == 8) {
                        BlueToothConfig.Serial_Number = TranslateUtil.HexToIntString(TranslateUtil.bytesToHexString(data).substring(4, 32));
                    } else if (Flag == 1) {
                        BlueToothConfig.eggTempreture = data[2];
                    } else if (Flag == 101) {
                        // The sum is 255 only when the byte is -1 (0xFF), which yields an empty
                        // user id.
                        if (data[2] + 256 == 255) {
                            BlueToothConfig.eggUserId = "";
                        } else {
                            BlueToothConfig.eggUserId = TranslateUtil.transform_callBackData_forUserID(data);
                        }
                    }
                }
            } else { // 新版蛋的业务
                if (data[0] == 0x03 && data[1] == 0x01 && data[2] == 0x24) {
                    // Takes three characters from bytes 4, 6 and 8 and joins them into the version
                    // string.
                    char big = (char)data[4];
                    char middle = (char)data[6];
                    char small = (char)data[8];
                    BlueToothConfig.hardwareVersion = String.valueOf(big) + String.valueOf(middle) + String.valueOf(small);
                    Log.d("sander", "hardware version "+ BlueToothConfig.hardwareVersion);
                }

                if (data[0] == 0x03 && data[1] == 0x01) {
                    if (Flag == 8) {
                        BlueToothConfig.Serial_Number = TranslateUtil.HexToIntString(TranslateUtil.bytesToHexString(data).substring(6, 34));
                    } else if (Flag == 1) {
                        BlueToothConfig.eggTempreture = data[3];
                    } else if (Flag == 101) {
                        if (data[3] + 256 == 255) {
                            BlueToothConfig.eggUserId = "";
                        } else {
                            BlueToothConfig.eggUserId = TranslateUtil.transform_callBackData_forUserID(data);
                        }
                    }
                }
                // A fourth byte of 1 turns on public mode, which makes write_ch9 cache ids per
                // codeKey.
                if (data[0] == 0x03 && data[1] == 0x01 && data[2] == 0x2b) {
                    if (data[3] == 1) {
                        BlueToothConfig.isPublic = true;
                    } else {
                        BlueToothConfig.isPublic = false;
                    }
                }
            }

        }
    }

    /**
     * Forwards every packet whose first byte is 2 to FirmHandler.
     */
    class CH2Listener implements OnCharacteristicChangeListener {
        @Override
        public void onDataReceived(byte[] data) {
            if (data[0] == 0x02) {
                Message msg = new Message();
                msg.obj = data;
                msg.what = FirmwareUpdateService.PeripheralCallBack0201;
                FirmHandler.sendMessage(msg);
            }
        }
    }

    private Handler mHandler;


    /**
     * Created by initListener and read by the switch in onCharacteristicChanged.
     */
    CH2Listener ch2Listener;
    CH3Listener ch3Listener;
    CH8Listener ch8Listener;
    CH12Listener ch12Listener;
    CH15Listener ch15Listener;
    CH5Listener ch5Listener;

}
