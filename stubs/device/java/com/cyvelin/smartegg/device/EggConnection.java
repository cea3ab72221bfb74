package com.cyvelin.smartegg.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.cyvelin.smartegg.bluetooth.v2.AIBLEConstants;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Part of the egg stand-in (see {@link Egg}): one GATT connection that the app opened to an egg.
 * It gives the Robolectric BluetoothGatt the egg's services (fff0 with fff1..ffff, 180f with
 * 2a19), allows notifications on fff1, and sits between the shadow and the app's callback: every
 * callback goes on to the app, and every characteristic the app writes is handed to the egg,
 * whose answers come back to the app as fff1 notifications. A multi-packet answer is sent one
 * packet at a time; the next one goes when the app acknowledges the last by writing to fff1.
 */
final class EggConnection extends BluetoothGattCallback {

    private final Egg egg;
    final BluetoothGatt gatt;
    private final BluetoothGattCallback app;
    private final BluetoothGattCharacteristic notifying;
    final BluetoothGattCharacteristic battery;
    /** Packets of a multi-packet answer that wait for the app's acknowledgement. */
    private final LinkedList<byte[]> waiting = new LinkedList<>();
    /** Framed uploads (IR codes, scenes) being put together, by characteristic. */
    private final Map<Integer, ByteArrayOutputStream> frames = new HashMap<>();

    EggConnection(Egg egg, BluetoothGatt gatt) {
        this.egg = egg;
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        this.app = shadow.getGattCallback();

        BluetoothGattService general = new BluetoothGattService(
                UUID.fromString(AIBLEConstants.GENERAL_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic first = null;
        for (int n = 0xfff1; n <= 0xffff; n++) {
            int properties = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE;
            if (n == 0xfff1) {
                properties |= BluetoothGattCharacteristic.PROPERTY_NOTIFY;
            }
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid16(n), properties,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            if (n == 0xfff1) {
                ch.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(AIBLEConstants.NOTIFY_DESCRIPTER_UUID),
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                first = ch;
            }
            general.addCharacteristic(ch);
        }
        this.notifying = first;

        BluetoothGattService batteryService = new BluetoothGattService(
                UUID.fromString(AIBLEConstants.BATTERY_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        this.battery = new BluetoothGattCharacteristic(UUID.fromString(AIBLEConstants.BATTERY_SERVICE_CH1),
                BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        batteryService.addCharacteristic(battery);

        shadow.addDiscoverableService(general);
        shadow.addDiscoverableService(batteryService);
        shadow.allowCharacteristicNotification(notifying);
        shadow.setGattCallback(this);
    }

    static UUID uuid16(int n) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", n));
    }

    boolean isConnected() {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        return shadow.isConnected() && !shadow.isClosed();
    }

    /** Sends the first packet now and keeps the rest for the app's acknowledgements. */
    void send(List<byte[]> packets) {
        if (packets == null || packets.isEmpty()) {
            return;
        }
        synchronized (waiting) {
            waiting.clear();
            waiting.addAll(packets.subList(1, packets.size()));
        }
        notifyApp(packets.get(0));
    }

    /** A notification on fff1, as the platform delivers it: value set, then the callback. */
    void notifyApp(byte[] packet) {
        synchronized (notifying) {
            notifying.setValue(packet);
            app.onCharacteristicChanged(gatt, notifying, packet);
        }
    }

    /**
     * Adds one written chunk of a framed upload ([sequence, length, bytes...]; sequence 1 starts,
     * 0xFF ends) and returns the whole frame after its last chunk, else null.
     */
    byte[] collect(int characteristic, byte[] chunk) {
        if (chunk.length < 2) {
            return null;
        }
        int sequence = chunk[0] & 0xff;
        ByteArrayOutputStream frame = frames.get(characteristic);
        if (sequence == 1 || frame == null) {
            frame = new ByteArrayOutputStream();
            frames.put(characteristic, frame);
        }
        frame.write(chunk, 2, chunk.length - 2);
        if (sequence != 0xff) {
            return null;
        }
        frames.remove(characteristic);
        return frame.toByteArray();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] value = characteristic.getValue() == null ? new byte[0]
                : Arrays.copyOf(characteristic.getValue(), characteristic.getValue().length);
        int n = (int) (characteristic.getUuid().getMostSignificantBits() >>> 32);
        app.onCharacteristicWrite(gatt, characteristic, status);
        if (n == 0xfff1) {
            byte[] next;
            synchronized (waiting) {
                next = waiting.poll();
            }
            if (next != null) {
                notifyApp(next);
            }
            return;
        }
        send(egg.answer(this, n, value));
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        app.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        app.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        app.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        app.onCharacteristicRead(gatt, characteristic, value, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        app.onReadRemoteRssi(gatt, rssi, status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        app.onMtuChanged(gatt, mtu, status);
    }
}
