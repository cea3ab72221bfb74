package com.cyvelin.smartegg.device;

import com.cyvelin.smartegg.ndk.NdkUtils;
import com.cyvelin.smartegg.ndk.ProtocolInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native IR-protocol recogniser libNdkIdParser behind ndk.NdkUtils, which does
 * not exist here: a Robolectric shadow of NdkUtils (register it with
 * {@code @Config(shadows = ShadowNdkUtils.class)}). It skips NdkUtils' static initializer (the
 * library load) and names a protocol by its own rule:
 *
 * The code bytes (the first {@code mask} of them) are 16-bit big-endian words, each a duration in
 * its low 15 bits (the top bit, the level, is not used), alternately mark and space; the first
 * pair is the leader. The unit T is the shortest mark after the leader. The pairs after the
 * leader whose mark is about T and whose space is about T (a 0) or about 3T (a 1) are the data
 * bits, up to the first pair that is neither. With at least 16 bits, the leader names the
 * protocol: mark 16T and space 8T "NEC", 8T and 8T "SAMSUNG", 8T and 4T "AEHA" (each within
 * 20%). Anything else gives an empty name.
 */
@Implements(NdkUtils.class)
public class ShadowNdkUtils {

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    protected static ProtocolInfo getProtocol(byte[] businessData, int mask) {
        int count = Math.min(mask, businessData.length) / 2;
        int[] d = new int[count];
        for (int i = 0; i < count; i++) {
            d[i] = ((businessData[2 * i] & 0x7f) << 8) | (businessData[2 * i + 1] & 0xff);
        }
        if (count < 4) {
            return new ProtocolInfo("");
        }
        int unit = Integer.MAX_VALUE;
        for (int i = 2; i < count; i += 2) {
            if (d[i] > 0) {
                unit = Math.min(unit, d[i]);
            }
        }
        int bits = 0;
        for (int i = 2; i + 1 < count; i += 2) {
            boolean markIsUnit = near(d[i], unit, 1, 0.35);
            boolean space = near(d[i + 1], unit, 1, 0.35) || near(d[i + 1], unit, 3, 0.35);
            if (!markIsUnit || !space) {
                break;
            }
            bits++;
        }
        String name = "";
        if (bits >= 16) {
            if (near(d[0], unit, 16, 0.2) && near(d[1], unit, 8, 0.2)) {
                name = "NEC";
            } else if (near(d[0], unit, 8, 0.2) && near(d[1], unit, 8, 0.2)) {
                name = "SAMSUNG";
            } else if (near(d[0], unit, 8, 0.2) && near(d[1], unit, 4, 0.2)) {
                name = "AEHA";
            }
        }
        return new ProtocolInfo(name);
    }

    /** Whether a duration is {@code times} units, within the given fraction. */
    private static boolean near(int duration, int unit, int times, double tolerance) {
        double target = (double) unit * times;
        return Math.abs(duration - target) <= tolerance * target;
    }
}
