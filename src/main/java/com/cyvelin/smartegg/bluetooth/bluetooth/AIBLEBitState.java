/*
 * Holds an int as a set of bit flags guarded by one lock: didEnter ORs bits in, didExit clears
 * them, resetTo overwrites every bit, and containState is true when any bit of the mask is set,
 * e.g. state 0b101 with mask 0b100 gives true.
 */
package com.cyvelin.smartegg.bluetooth.bluetooth;

public class AIBLEBitState {
    private final Object stateLock = new Object();

    private int m_state;

    public AIBLEBitState(int init){
        m_state = init;
    }

    public void resetTo(int newState){
        synchronized (stateLock){
            m_state = newState;
        }
    }

    public void didEnter(int state){
        synchronized (stateLock){
            m_state = m_state | state;
        }
    }

    public void didExit(int state){
        synchronized (stateLock){
            m_state = m_state & (~state);
        }
    }

    public boolean containState(int state){
        synchronized (stateLock){
            return (m_state & state) != 0;
        }
    }

    /**
     * Each argument is checked under its own lock acquisition; an empty argument list returns
     * false.
     */
    public final boolean containAny(int...state){
        for (int i = 0; i < state.length; i++) {
            if( containState(state[i]) ){
                return true;
            }
        }
        return false;
    }
}
