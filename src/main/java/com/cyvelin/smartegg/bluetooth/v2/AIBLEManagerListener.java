/*
 * Watches the Bluetooth adapter's on/off state for an AIBLEManager. It registers a broadcast
 * receiver on the manager's application context as soon as it is constructed. Each state broadcast
 * is compared with the last previous/new pair seen, and exact repeats are dropped. Only
 * transitions that end in STATE_OFF or STATE_ON are reported, through bleIsClosed or bleIsOpen.
 * Listening continues until unregisterReceiver is called, and that call tolerates a receiver that
 * is not registered.
 */
package com.cyvelin.smartegg.bluetooth.v2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.orhanobut.logger.Logger;

public class AIBLEManagerListener {
    private final AIBLEManager m_mngr;
    /**
     * Both start at -1, which matches no adapter state, so the first broadcast always passes the
     * repeat filter.
     */
    private int previousStatus = -1;
    private int currentStatus = -1;

    /**
     * Registration happens here, so every instance listens from construction until
     * unregisterReceiver is called.
     */
    AIBLEManagerListener(AIBLEManager mngr)
    {
        this.m_mngr = mngr;
        this.registerReceiver();
    }

    public void unregisterReceiver() {
        try{
            this.m_mngr.getApplicationContext().unregisterReceiver(m_receiver);
        }
        catch (Exception e){
            // Ignore: the receiver may not be registered
        }
    }

    public void registerReceiver(){
        this.m_mngr.getApplicationContext().registerReceiver(m_receiver, newIntentFilter());
    }

    private final BroadcastReceiver m_receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            //Status change receiver
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                onNativeBleStateChangeFromBroadcastReceiver(context, intent);
            }
            else if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST))
            {
                //nothing to do
            }
        }
    };

    /**
     * Only adapter state changes are added, so onReceive is driven by ACTION_STATE_CHANGED
     * broadcasts.
     */
    private static IntentFilter newIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();

        //State changed
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        return intentFilter;
    }

    final void onNativeBleStateChangeFromBroadcastReceiver(Context context, Intent intent) {
        // The previous state comes from getExtras().getInt, which yields 0 when the extra is
        // absent; a missing new state yields BluetoothAdapter.ERROR instead.
        final int previous_state = intent.getExtras().getInt(BluetoothAdapter.EXTRA_PREVIOUS_STATE);
        int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        Logger.t("AIBLEManager").d("----onNativeBleStateChangeFromBroadcastReceiver----"+previous_state+"| "+newState);
        //filter Bluetooth switch frequent problems
        if(this.previousStatus == previous_state && this.currentStatus == newState)
        {
            return;
        }
        // Example: two back-to-back broadcasts that both report STATE_TURNING_OFF to STATE_OFF
        // produce one bleIsClosed call, because the second returns above.
        this.previousStatus = previous_state;
        this.currentStatus = newState;

        //BLE Status change
        onNativeBleStateChange(previous_state,newState);
    }

    /**
     * The TURNING_ON and TURNING_OFF states are ignored, so a power-off cycle ON to TURNING_OFF to
     * OFF reaches the manager once, at the last step.
     */
    private void onNativeBleStateChange(final int previous_state,final int current_state)
    {
        if( previous_state != BluetoothAdapter.STATE_OFF && current_state == BluetoothAdapter.STATE_OFF)
        {
            Logger.t("AIBLEManager").d("----BLE OFF----");
            this.m_mngr.bleIsClosed();
        }
        else if( previous_state != BluetoothAdapter.STATE_ON && current_state == BluetoothAdapter.STATE_ON)
        {
            this.m_mngr.bleIsOpen();
        }

    }
}
