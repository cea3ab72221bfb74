/*
 * Listener for scan-result events, each carrying a device address and a signal strength; the
 * nested event type is built through newEvent and rendered by toString as labelled pairs.
 */
package com.cyvelin.smartegg.bluetooth.callback;

import com.cyvelin.smartegg.bluetooth.v2.AIUtils;

public interface AIBLEDiscoveryListener extends AIBLEListener<AIBLEDiscoveryListener.DiscoveryEvent> {

    class DiscoveryEvent extends AIBLEEvent {
        private int m_rssi = 0;
        private String m_deviceAddress = "";

        /**
         * Package-private, so code outside this package creates events through newEvent.
         */
        DiscoveryEvent(String deviceAddress, int rssi){
            m_deviceAddress = deviceAddress;
            m_rssi = rssi;
        }

        public int getRssi() {
            return m_rssi;
        }

        public String getDeviceAddress() {
            return m_deviceAddress;
        }

        @Override
        public String toString() {
            return AIUtils.StringUtils.toString(getClass(),
                    "device", m_deviceAddress,
                    "rssi", m_rssi
            );
        }

        public static DiscoveryEvent newEvent(String deviceAddress, int rssi){
            return new DiscoveryEvent(deviceAddress, rssi);
        }
    }

    /**
     * Redeclared with the concrete event type so implementers receive a DiscoveryEvent directly.
     */
    void onEvent(DiscoveryEvent arg0);
}
