/*
 * Represents one read or write of a GATT characteristic and tracks its progress as a set of bit
 * flags. Outgoing values are handed out in chunks of at most 20 bytes through getWroteValue. The
 * onCharacteristicRead, onCharacteristicWrite and onCharacteristicChanged methods, fed with GATT
 * results, advance the flags. A response may arrive as one packet, or as a start packet, numbered
 * middle packets and a last packet, which are reassembled in a ByteBuffer before the callback gets
 * the bytes. A write finishes only once it is acknowledged, answered by a notification and every
 * chunk has been handed out; any error resets the flags to ERROR and skips unsent chunks.
 */
package com.cyvelin.smartegg.bluetooth.v2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.orhanobut.logger.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public final class AIBLERequest implements Cloneable
{
    public enum Type { WRITE, READ, WRITE_DESCRIPTOR, READ_DESCRIPTOR, READ_BATTERY_LEVEL }

    static final String TAG = "AIBLEManager";
    /**
     * Holds a bit set of the BLEREQUEST_STATE_* flags below. It starts as IDLE (1) and only gains
     * bits through setRequestState, until resetRequestStateTo replaces it.
     */
    private int requestState = 1;
    public static final int BLEREQUEST_STATE_IDLE = 1 << 0;
    public static final int BLEREQUEST_STATE_SENDING = 1 << 1;
    public static final int BLEREQUEST_STATE_SENDED = 1 << 2;
    public static final int BLEREQUEST_STATE_NOTIFIED = 1 << 3;
    public static final int BLEREQUEST_STATE_DONE = 1 << 4;
    public static final int BLEREQUEST_STATE_ERROR = 1 << 5;

    /**
     * This is the largest chunk getWroteValue hands out, and the packet size used to work out how
     * much payload a start notification can carry.
     */
    private static final int BLE_PACAKAGE_DATA_LENGTH = 20;

    public final Type type;
    public AIBLEDevice bleDevice;
    public final String serviceIdentifier;
    public final String characteristicIdentifier;
    public final String descriptorIdentifier;
    /**
     * The array is stored as given, not copied, so changes the caller makes to it afterwards
     * change what is sent.
     */
    public final byte[] value;
    public final int writeType;
    /**
     * Every constructor leaves this null, and it must be assigned before responses arrive. Until
     * then, results only change the state flags and reach no one.
     */
    public AIBLECommandResponseCallback callback;
    /**
     * Holds the number of the last notification packet accepted (0 before any). It is used to drop
     * repeated or out-of-order packets.
     */
    private int curPackageSequence;
    /**
     * This is the payload size announced by the start packet. The buffer is allocated to exactly
     * this size, and the last packet succeeds only when the buffer's position reaches it.
     */
    private int totalReceiveDataSize;
    private ByteBuffer receivedDataBuffer;
    private int receivedDataSize;
    private int mSendFailedTimes = 0;

    /**
     * Index of the next unsent byte of value; setting it to value.length stops further sending.
     */
    private int mSendBufferOffset;
    public boolean userCommand;

    /**
     * Private initializer.
     */
    private AIBLERequest(Type _type)
    {
        this.type = _type;
        this.bleDevice = null;
        this.serviceIdentifier = null;
        this.characteristicIdentifier = null;
        this.descriptorIdentifier = null;
        this.value = null;
        this.writeType = 0;
        this.callback = null;
        this.requestState = 1;
    }

    @Override
    protected Object clone() {
        AIBLERequest o = null;
        try {
            o = (AIBLERequest)super.clone();
        } catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    private AIBLERequest(Type _type, AIBLEDevice _device, String _serviceId, String _characteristicId)
    {
        this.type = _type;
        this.bleDevice = _device;
        this.serviceIdentifier = _serviceId;
        this.characteristicIdentifier = _characteristicId;
        this.descriptorIdentifier = null;
        this.value = null;
        this.writeType = 0;
        this.callback = null;
        this.requestState = 1;
    }

    private static byte[] copy(byte[] a, int offset, int maxLength) {
        byte[] copied = null;
        if(a != null && offset <= a.length) {
            int length = a.length - offset;
            if (length > maxLength) {
                length = maxLength;
            }
            copied = new byte[length];
            System.arraycopy(a, offset, copied, 0, length);
        }
        return copied;
    }

    private AIBLERequest(Type _type, AIBLEDevice _device, String _serviceId, String _characteristicId, int writeType, byte[] _value)
    {
        this.type = _type;
        this.bleDevice = _device;
        this.serviceIdentifier = _serviceId;
        this.characteristicIdentifier = _characteristicId;
        this.descriptorIdentifier = null;

        this.value = _value;
        this.mSendBufferOffset = 0;

        this.writeType = writeType;
        this.callback = null;
        this.requestState = 1;
    }

    private AIBLERequest(Type _type, AIBLEDevice _device, String _serviceId, String _characteristicId, byte[] _value)
    {
        this.type = _type;
        this.bleDevice = _device;
        this.serviceIdentifier = _serviceId;
        this.characteristicIdentifier = _characteristicId;
        this.descriptorIdentifier = null;
        this.value = _value;
        this.mSendBufferOffset = 0;
        this.writeType = 0;
        this.callback = null;
        this.requestState = 1;
    }

    public static AIBLERequest newReadRequest(AIBLEDevice _device, String _serviceId, String _characteristicId)
    {
        return new AIBLERequest(Type.READ, _device, _serviceId, _characteristicId);
    }

    public static AIBLERequest newWriteRequest(AIBLEDevice _device, String _serviceId, String _characteristicId, byte[] _value)
    {   return new AIBLERequest(Type.WRITE, _device, _serviceId, _characteristicId, _value); }

    /**
     * The writeType is only stored here; the other overload leaves it at 0.
     */
    public static AIBLERequest newWriteRequest(AIBLEDevice _device, String _serviceId, String _characteristicId, byte[] _value, int writeType)
    {   return new AIBLERequest(Type.WRITE, _device, _serviceId, _characteristicId, writeType, _value); }

    /**
     * Adds flags without clearing any, and adds DONE once both SENDED (write acknowledged) and
     * NOTIFIED (response received) are present, in either order. Example: state 1 plus SENDED
     * gives 3; adding NOTIFIED gives 11, which then gains DONE and becomes 27.
     */
    public void setRequestState(int state) {
        this.requestState |= state;
        if((this.requestState & BLEREQUEST_STATE_SENDED) != 0 && (this.requestState & BLEREQUEST_STATE_NOTIFIED) != 0) {
            this.requestState |= BLEREQUEST_STATE_DONE;
        }
    }

    /**
     * Unlike setRequestState, this replaces every bit; completeWithError uses it to leave only
     * ERROR.
     */
    public void resetRequestStateTo(int state) {
        this.requestState = state;
    }

    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] writeValue, int status) {
        // Late or repeated results for a finished request are ignored.
        if (isRequestCompleted()) return;
        if( status == BluetoothGatt.GATT_SUCCESS )
        {
            // A read needs no notification, so it is marked DONE directly. The callback then gets
            // the bytes passed in, or onFailed if they are null.
            setRequestState(BLEREQUEST_STATE_DONE);

            if( null != this.callback )
            {
                byte[] sendValue = writeValue;
                sendCallbackWithData(sendValue);
            }
        }
        else
        {
            completeWithError();
        }
    }

    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
        if (isRequestCompleted()) return;

        if( status == BluetoothGatt.GATT_SUCCESS )
        {
            // Only SENDED is added here; the write becomes DONE when its notification also
            // arrives.
            setRequestState(BLEREQUEST_STATE_SENDED);
        }
        else
        {
            completeWithError();
        }
    }

    /* Notification from the device */
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] writeValue) {
        if (isRequestCompleted()) return;

        boolean isNeedToSendCallBack = false;
        boolean hasError = false;

        byte[] receivedValue = null;
        // The first byte selects the packet kind: below 0x81 is a complete single response, 0x81
        // starts a multi-packet response, 0x82 to 0xFE are middle packets, and 0xFF is the last
        // one.
        int firstByte = AIBLETools.getUIntValue(writeValue, 0, 1);

        //One Package data (<= 0x80)
        if( firstByte < 0x81 )
        {
            isNeedToSendCallBack = true;

            receivedValue = new byte[writeValue.length];
            System.arraycopy(writeValue, 0, receivedValue, 0, writeValue.length);

            // Byte 1 is a status, and anything other than 0x01 marks an error. Even then, the
            // unsent chunks are cancelled and the whole packet still goes to onSuccess, so callers
            // must check this byte.
            int state = AIBLETools.getUIntValue(writeValue, 1, 1);

            //Status error
            if (state != 0x01) {
                    hasError = true;
                    isNeedToSendCallBack = true;
                    Logger.t(TAG).w("[BIBLERequest][onCharacteristicChanged] response with error status");
            }
        }

        //Multiple Packages
        //Start package(0x81)

        else if(firstByte == 0x81)
        {
            // A repeated start packet is dropped. The check is equality rather than ordering, so a
            // new start after an earlier 0xFF is still accepted.
            if(this.curPackageSequence == firstByte)
            {
                Logger.t(TAG).e("Received same package:" + firstByte);
                return;
            }
            this.curPackageSequence = firstByte ;
            // When isNewEgg returns true, bytes 2-3 must be 0x05 followed by 0x0D or 0x11, bytes
            // 4-5 hold the total size, and payload starts at byte 6. The start packet therefore
            // carries at most 14 bytes. If the header does not match, nothing is stored and no
            // callback is sent.
            if(AIBLEActiveDeviceAttributes.isNewEgg()) {
                int secondByte = AIBLETools.getUIntValue(writeValue, 2, 1);
                int thirdByte = AIBLETools.getUIntValue(writeValue, 3, 1);
                if (secondByte == 0x05 && (thirdByte == 0x0D || thirdByte == 0x11)) {
                    this.totalReceiveDataSize = AIBLETools.getUIntValue(writeValue, 4, 2);

                    int packageDataLength = BLE_PACAKAGE_DATA_LENGTH-6;
                    if(packageDataLength > this.totalReceiveDataSize){
                        packageDataLength = this.totalReceiveDataSize;
                    }
                    // Packets shorter than the payload they claim are rejected before the buffer
                    // is allocated.
                    if(!hasBytes(writeValue, 6, packageDataLength)){
                        completeWithError();
                        Logger.t(TAG).w("[BIBLERequest][onCharacteristicChanged] response with invalid length");
                        return;
                    }
                    byte[] tempData = new byte[packageDataLength];
                    System.arraycopy(writeValue, 6, tempData, 0, packageDataLength);
                    this.receivedDataBuffer = ByteBuffer.allocate(this.totalReceiveDataSize);
                    this.receivedDataBuffer.put(tempData);
                    this.receivedDataSize = packageDataLength;
                }
            }else {
                // In the other format, bytes 3-4 must be 0x05 and 0x0D, byte 2 is the total plus
                // 2, and payload starts at byte 5 (at most 15 bytes). Example: a byte 2 of 34
                // gives a 32-byte total; this packet supplies 15 bytes and later packets the other
                // 17.
                int secondByte = AIBLETools.getUIntValue(writeValue, 3, 1);
                int thirdByte = AIBLETools.getUIntValue(writeValue, 4, 1);
                if (secondByte == 0x05 && thirdByte == 0x0D) {
                    // A byte 2 of 0 or 1 gives a negative total. hasBytes then fails on the
                    // negative length, so the request errors before ByteBuffer.allocate is
                    // reached.
                    this.totalReceiveDataSize = AIBLETools.getUIntValue(writeValue, 2, 1) - 2;

                    int packageDataLength = BLE_PACAKAGE_DATA_LENGTH - 5;
                    if (packageDataLength > this.totalReceiveDataSize) {
                        packageDataLength = this.totalReceiveDataSize;
                    }
                    if (!hasBytes(writeValue, 5, packageDataLength)) {
                        completeWithError();
                        Logger.t(TAG).w("[BIBLERequest][onCharacteristicChanged] response with invalid length");
                        return;
                    }
                    byte[] tempData = new byte[packageDataLength];
                    System.arraycopy(writeValue, 5, tempData, 0, packageDataLength);
                    this.receivedDataBuffer = ByteBuffer.allocate(this.totalReceiveDataSize);
                    this.receivedDataBuffer.put(tempData);
                    this.receivedDataSize = packageDataLength;
                }
            }
        }
        //Intermediate package (Package id > 0x81)
        else if( firstByte > 0x81 && firstByte < 0xFF ) {
            // Sequence numbers must rise strictly, so a repeated or older number is dropped. A gap
            // is not detected here: if 0x82 is lost and 0x83 is accepted, the buffer stays short
            // and the last packet reports failure.
            if(this.curPackageSequence >= firstByte ) {
                Logger.t(TAG).e("Received same package:" + firstByte);
                return;
            }
            this.curPackageSequence = firstByte ;

            // A middle packet with no matching start packet before it fails the whole request.
            if(this.receivedDataBuffer == null){
                completeWithError();
                Logger.t(TAG).w("[BIBLERequest][onCharacteristicChanged] response with error");
                return;
            }
            this.curPackageSequence = firstByte;
            // Byte 1 gives this packet's payload length. The length must fit both in the packet
            // and in the buffer's remaining space, so put cannot overflow the buffer.
            int curDataLength = AIBLETools.getUIntValue(writeValue, 1, 1);
            if(!hasBytes(writeValue, 2, curDataLength) || curDataLength > this.receivedDataBuffer.remaining()){
                completeWithError();
                Logger.t(TAG).w("[BIBLERequest][onCharacteristicChanged] response with invalid length");
                return;
            }
            byte[] tempData = new byte[curDataLength];
            System.arraycopy(writeValue, 2, tempData, 0, curDataLength);

            this.receivedDataBuffer.put(tempData);
            this.receivedDataSize += curDataLength;
        }
        //Last package(0xFF)
        else if( firstByte == 0xFF ) {
            if(this.curPackageSequence >= firstByte ) {
                Logger.t(TAG).e("Received same package:" + firstByte);
                return;
            }
            this.curPackageSequence = firstByte ;

            if(this.receivedDataBuffer == null){
                completeWithError();
                Logger.t(TAG).w("[BIBLERequest][onCharacteristicChanged] response with error");
                return;
            }

            int curDataLength = AIBLETools.getUIntValue(writeValue, 1, 1);
            if(!hasBytes(writeValue, 2, curDataLength) || curDataLength > this.receivedDataBuffer.remaining()){
                completeWithError();
                Logger.t(TAG).w("[BIBLERequest][onCharacteristicChanged] response with invalid length");
                return;
            }
            byte[] tempData = new byte[curDataLength];
            System.arraycopy(writeValue, 2, tempData, 0, curDataLength);

            this.receivedDataBuffer.put(tempData);
            this.receivedDataSize += curDataLength;

            // The callback is sent even when the size check fails; receivedValue then stays null
            // and sendCallbackWithData calls onFailed.
            isNeedToSendCallBack = true;
            //Verify receive the total size of data
            if(validateReceiveData()){
                ((Buffer) this.receivedDataBuffer).flip();
                //Sending data
                receivedValue = new byte[this.receivedDataSize];
                // After flip, the buffer reads from 0 up to the bytes written, and
                // receivedDataSize equals that count, so get fills the array exactly.
                this.receivedDataBuffer.get(receivedValue);
            }
        }

        if( isNeedToSendCallBack )
        {
            // For a write whose acknowledgement has already arrived, this also adds DONE.
            setRequestState(BLEREQUEST_STATE_NOTIFIED);

            //Last package error
            if(hasError)
            {
                //If all data not have been sent completely
                if( !isAllDataSent()) {
                    setOffsetToStopToSendMoreData();
                }
            }
            sendCallbackWithData(receivedValue);
        }
    }

    /**
     * Checks that offset to offset+length lies inside data, using a subtraction so that large
     * values cannot overflow int. Example: a 20-byte packet with offset 6 passes for length 14 and
     * fails for length 15.
     */
    private static boolean hasBytes(byte[] data, int offset, int length) {
        return data != null && length >= 0 && offset <= data.length && length <= data.length - offset;
    }

    private void sendCallbackWithData(final byte[] value) {
        // With no callback, the data is neither logged nor delivered.
        if (callback == null) {
            return;
        }
        if (value != null) {
            printCharacData("[BIBLERequest][onCharacteristicChanged] Send ble request call back with data:",value);
            callback.onSuccess(value);
        } else {
            callback.onFailed();
        }
    }

    public void completeWithError()
    {
        // Clears every other bit. Any chunks still unsent are skipped, so isRequestCompleted
        // becomes true after this.
        resetRequestStateTo(BLEREQUEST_STATE_ERROR);
        // isAllDataSent is true for a null or empty value, so setOffsetToStopToSendMoreData only
        // runs when value has bytes.
        if( !isAllDataSent() ) {
            setOffsetToStopToSendMoreData();
        }

        if( null != this.callback )
        {
            this.callback.onFailed();
        }
    }

    /**
     * Verify the data
     * @return true if all expected data has been received
     */
    private boolean validateReceiveData(){
        // Compares the bytes actually stored with the size announced in the start packet; a false
        // result leaves the buffer unread.
        return this.receivedDataBuffer != null && this.totalReceiveDataSize == this.receivedDataBuffer.position();
    }

    /**
     * A READ finishes on DONE or ERROR, and any type other than READ or WRITE counts as finished
     * at once. A WRITE also needs every chunk handed out: a 45-byte write that is acknowledged and
     * answered after two chunks stays incomplete until the last 5 bytes are returned. After
     * completeWithError, it is finished because the offset jumps to the end.
     */
    public boolean isRequestCompleted()
    {
        boolean rc = false;
        if( this.type == Type.READ )
            return (this.requestState & BLEREQUEST_STATE_DONE) != 0 || (this.requestState & BLEREQUEST_STATE_ERROR) != 0;
        else if( this.type == Type.WRITE )
        {
            rc = isRequestSendAndReceiveCompleted() && isAllDataSent();
        }
        else
        {
            rc = true;  //unknown
        }
        return rc;
    }

    public boolean isRequestSendAndReceiveCompleted() {
       return (this.requestState & BLEREQUEST_STATE_DONE) != 0 || (this.requestState & BLEREQUEST_STATE_ERROR) != 0;
    }

    /**
     * Matches a GATT event to this request. The device must be the same object, not just an equal
     * one, and the address and characteristic must be equal strings. Both _device and bleDevice
     * must be non-null, because both are logged first.
     */
    public boolean verifyCorrectResponseOnCurRequest(AIBLEDevice _device, String _bleDeviceAddress, String _characteristicIdentifier) {
        Logger.t(TAG).d("[verifyCorrectResponseOnCurRequest] params bleConnectIdentifier: "+_device.bleConnectionIdentifier
                                +" | bleDeviceAddress:"+_bleDeviceAddress+" | characteristicIdentifier:"+_characteristicIdentifier);
        Logger.t(TAG).d("[verifyCorrectResponseOnCurRequest] curReq bleConnectIdentifier: "+this.bleDevice.bleConnectionIdentifier
                +" | bleDeviceAddress:"+this.bleDevice.getAddress()+" | characteristicIdentifier:"+this.characteristicIdentifier);
        if(this.bleDevice == _device &&
                this.bleDevice.getAddress().equals(_bleDeviceAddress) &&
                this.characteristicIdentifier.equals(_characteristicIdentifier))
        {
           return true;
        }
        return false;
    }


    /**
     * Each call hands out the next chunk of up to 20 bytes and advances the offset. Example: a
     * 45-byte value gives bytes 0-19, then 20-39, then 40-44, and after that empty arrays.
     * isAllDataSent turns true as soon as the last chunk is returned.
     */
    public byte[] getWroteValue()
    {
        if( null == this.value || this.value.length == 0 ) {
            //Empty value reset the offset
            mSendBufferOffset = 0;
            return new byte[0];
        }

        if( this.mSendBufferOffset < 0 ) this.mSendBufferOffset = 0;

        byte[] sendBuffer = null;
        if( this.value.length > this.mSendBufferOffset ) {
            int left = this.value.length - this.mSendBufferOffset;
            int from = this.mSendBufferOffset;
            int to = this.mSendBufferOffset;
            if( left > BLE_PACAKAGE_DATA_LENGTH ) {
                this.mSendBufferOffset += BLE_PACAKAGE_DATA_LENGTH;
            }
            else {
                this.mSendBufferOffset += left;
            }
            to = this.mSendBufferOffset;
            sendBuffer = Arrays.copyOfRange(this.value, from, to);
        }

        return ( null != sendBuffer ? sendBuffer : new byte[0] );
    }

    /**
     * Reset offset to the back, it is to prevent the next time to send the data
     */
    private void setOffsetToStopToSendMoreData() {
        // Callers check isAllDataSent first, so this never runs with a null value.
        this.mSendBufferOffset = this.value.length;
    }

    /**
     * Determine whether all sent data
     * @return true : all sent completed
     */
    public boolean isAllDataSent() {
        // A null or empty value counts as fully sent.
        if( null == this.value || this.value.length == 0 )
            return true;
        else
            return this.mSendBufferOffset >= this.value.length;
    }

    /**
     * Logs the bytes as uppercase two-digit hex with no separators.
     */
    private static void printCharacData(String head, byte[] characData)
    {
        StringBuilder dataStr = new StringBuilder(characData.length);
        for(byte byteChar : characData)
        {
            dataStr.append(String.format("%02X", byteChar));
        }
        Logger.t(TAG).d(head+"| data:"+dataStr.toString());
    }
}
