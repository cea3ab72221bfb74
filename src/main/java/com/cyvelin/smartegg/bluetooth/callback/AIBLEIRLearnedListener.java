/*
 * Listener for a learning-result event that carries a single success flag.
 */
package com.cyvelin.smartegg.bluetooth.callback;

import com.cyvelin.smartegg.bluetooth.v2.AIUtils;

public interface AIBLEIRLearnedListener extends AIBLEListener<AIBLEIRLearnedListener.IrLearnedEvent> {

    class IrLearnedEvent extends AIBLEEvent {
        /**
         * Public and non-final, so any holder of the event can read or change it.
         */
        public boolean result;
        IrLearnedEvent(boolean isOk){
            result = isOk;
        }

        @Override
        public String toString() {
            return AIUtils.StringUtils.toString(getClass(),
                    "result", result);
        }

        /**
         * Static factory; the constructor is package-private.
         */
        public static IrLearnedEvent newEvent(boolean isOk){
            return new IrLearnedEvent(isOk);
        }
    }

    void onEvent(IrLearnedEvent arg0);
}
