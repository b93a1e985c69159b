/*
 * Loads the ilbc_wrapper native library on construction and exposes its iLBC calls; the init calls
 * return integer indexes, which the encode, decode and uninit calls take back.
 */
package com.example.video.collection;

import android.content.Context;
import android.util.Log;

public class ILBCCodec {

    private static final String TAG = "AudioRecordAndPlay";

    public ILBCCodec(Context context) {
        Log.d(TAG, "Loading ilbc_wrapper...");
        System.loadLibrary("ilbc_wrapper");
    }

    public native int  getiLBCEncodedBlockMaxSize();
    public native int  getiLBCEncodeBlockSampleSize(int encoderIdx);
    public native int  getiLBCCodecBlockMaxSampleSize();

    /**
     * frameLenInMs is the frame length in milliseconds, such as the 20 that AudioRecordAndPlay
     * passes.
     */
    public native int  iLBCEncoderInit(int frameLenInMs);
    public native void iLBCEncoderUninit(int encoderIdx);

    public native int  iLBCDecoderInit(int frameLenInMs);
    public native void iLBCDecoderUninit(int decoderIdx);

    public native int  iLBCEncode(int encoderIdx, byte[] DataOut, byte[] pcmIn);
    public native int  iLBCDecode(int decoderIdx, byte[] pcmOut, byte[] bitstream, int mode);

}
