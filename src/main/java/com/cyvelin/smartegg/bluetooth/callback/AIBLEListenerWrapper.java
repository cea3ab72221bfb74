/*
 * Fans one event out to a list of listeners by posting one task to the handler; the task calls
 * every registered listener in the order they were added.
 */
package com.cyvelin.smartegg.bluetooth.callback;

import com.cyvelin.smartegg.bluetooth.thread.AIHandler;

import java.util.ArrayList;

public abstract class AIBLEListenerWrapper implements AIBLEListener {
    private final ArrayList<AIBLEListener> m_listeners = new ArrayList<AIBLEListener>();
    protected final AIHandler m_handler;

    AIBLEListenerWrapper(AIBLEListener listener, AIHandler handler){
        m_listeners.add(listener);
        m_handler = handler;
    }

    AIBLEListenerWrapper(AIHandler handler){
        m_handler = handler;
    }

    public void addListener(AIBLEListener listener){
        m_listeners.add(listener);
    }

    @Override
    public void onEvent(AIBLEEvent event) {
        // With no handler, or no listeners at the time of the call, the event is dropped.
        if(m_handler == null){
            return;
        }

        if(m_listeners.isEmpty()){
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The list is read when the task runs, so listeners added after posting are
                // included.
                for (int i = 0; i < m_listeners.size(); i++) {
                    m_listeners.get(i).onEvent(event);
                }
            }
        };

        m_handler.post(task);
    }
}
