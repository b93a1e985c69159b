/*
 * Holds one decoded nine-byte device frame: the reading type, the command state, the derived
 * temperature and value, the raw bytes, and whether the checksum matched. DeviceDataFactory fills
 * it through the setters and calls check last, once the bytes are set.
 */
package com.example.lydevice;

import com.example.lydevice.enums.CommandType;
import com.example.lydevice.enums.DataType;

import java.io.Serializable;

public class DeviceData implements Serializable {
    private CommandType commandType;
    private DataType dataType;
    private boolean correct;

    public void check() {
        // The ninth byte holds the low byte of the sum of the first eight.
        int sum = 0;
        for (int i = 0; i < 8; i++) {
            // The 0xff mask turns negative Java bytes into 128..255, so the total equals an
            // unsigned byte sum.
            sum += bytes[i] & 0xff;
        }
        // Only the low eight bits are compared; for example, a total of 0x1A3 passes only when
        // bytes[8] is 0xA3.
        setCorrect((sum & 0xff) == (bytes[8] & 0xff));
    }

    public byte[] getBytes() {
        return bytes;
    }

    /**
     * check reads indices 0..8, so it throws if this array is null or shorter than nine bytes.
     */
    private byte[] bytes;
    private int reactionTime;
    private float temperature;
    private float data;

    public CommandType getCommandType() {
        return commandType;
    }

    public float getData() {
        return data;
    }

    public DataType getDataType() {
        return dataType;
    }

    public int getReactionTime() {
        return reactionTime;
    }

    public float getTemperature() {
        return temperature;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public void setCommandType(CommandType commandType) {
        this.commandType = commandType;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public void setData(float data) {
        this.data = data;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public void setReactionTime(int reactionTime) {
        this.reactionTime = reactionTime;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }
}
