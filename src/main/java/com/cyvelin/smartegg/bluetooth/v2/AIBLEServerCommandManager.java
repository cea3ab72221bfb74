/*
 * Maps characteristic indexes to listeners in an unsynchronized HashMap. Passing null to the
 * setter removes the entry instead of storing null, so the getter returns null only for indexes
 * with no listener.
 */
package com.cyvelin.smartegg.bluetooth.v2;

import com.cyvelin.smartegg.bluetooth.callback.AIBLEListener;

import java.util.HashMap;

/**
 * BLE服务端命令监听器管理类
 */
public class AIBLEServerCommandManager {
    HashMap<Integer, AIBLEListener> serverCommandListeners = new HashMap<>(); // 服务端命令监听器

    public void setServerCommandListener(Integer characteristicIndex, AIBLEListener serverCommandListener) {
        if (serverCommandListener != null){
            serverCommandListeners.put(characteristicIndex, serverCommandListener);
        }else{
            serverCommandListeners.remove(characteristicIndex);
        }
    }

    public void removeServerCommandListener(Integer characteristicIndex){
        serverCommandListeners.remove(characteristicIndex);
    }

    public AIBLEListener getServerCommandListener(Integer characteristicIndex){
        return serverCommandListeners.get(characteristicIndex);
    }
}
