package com.cyvelin.smartegg.bluetooth;

/**
 * One write of the old stack's queue (BluetoothUtils): the bytes, the channel they go to, and for
 * IR runs (channel 9) the code's local id, key and CRC.
 */
public class SendKeyTask {

    private byte[] data;
    private int sendType;
    private String local_id;
    private String codeKey;
    private int crc;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public String getLocal_id() {
        return local_id;
    }

    public void setLocal_id(String local_id) {
        this.local_id = local_id;
    }

    public String getCodeKey() {
        return codeKey;
    }

    public void setCodeKey(String codeKey) {
        this.codeKey = codeKey;
    }

    public int getCrc() {
        return crc;
    }

    public void setCrc(int crc) {
        this.crc = crc;
    }
}
