/*
 * Runs two-way voice over iLBC. A capture thread reads 16-bit mono PCM and keeps every n-th sample
 * to reach 8 kHz. It then applies noise suppression and echo cancellation, encodes each block and
 * passes it to the RTP transfer object. A playback thread pulls frames from that object, decodes
 * or conceals them and applies gain control. It also gives the result to the echo canceller as
 * far-end reference, then resamples and writes to the AudioTrack. startAudioPlayAndRecord builds
 * every component and starts both threads; stopAudioPlayAndRecord stops them and frees everything.
 */
package com.example.video.collection;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.Log;

import java.util.Arrays;
import java.util.Random;

public class AudioRecordAndPlay {

	String TAG = "AudioRecordAndPlay";
	AudioRecord _recorder;
	AudioTrack _player;

	/**
	 * Recorder buffer size in bytes, rounded up to whole capture blocks of _blockSize times the
	 * rate multiple.
	 */
	private int _inputBufferSizeRec = 0; //fixed to 16 bit and mono
	private int _inputBufferSizePlay = 0; //fixed to 16 bit and mono
	private Thread _AudioRecordCallbackThread = null;
	private Thread _AudioTrackCallbackThread = null;
	/**
	 * Polled by both loops; setting it ends each loop after its current pass.
	 */
	volatile boolean _quitFlag = false;
	
	int _blockSize = 0;	// a complete block in byte for PCM data, 
	// at 8kHz, 16bit, mono.
	// Set to 2 times of the iLBC block size(in PCM sample unit).

	private boolean _started = false;

	ILBCCodec _ilbcCodec = null;
    /**
     * Indexes returned by the native init calls; they identify the encoder and decoder in every
     * later codec call and stay -1 until start runs.
     */
    int _ilbcEncoderIdx = -1;
    int _ilbcDecoderIdx = -1;
    /**
     * Frame length in milliseconds, fixed at 20 and passed to encoder init, decoder init and the
     * transfer init.
     */
    private final int _ilbcCodecMode = AudioRecordAndPlay._ilbcCodecMode20ms;
    public static final int _ilbcCodecMode20ms = 20;
    public static final int _ilbcCodecMode30ms = 30;

    /**
     * Shared by both threads: the capture thread sends encoded frames through it and the playback
     * thread pulls frames from it.
     */
    ILBCRtpJni _transfer = null;

    /**
     * Shared by both threads: playback buffers far-end blocks into it, and capture passes mic and
     * noise-suppressed blocks through it, both using _aecmCtxIdx.
     */
    WebrtcAecm _aecm = null;
    int _aecmCtxIdx = -1;

    WebrtcNs _ns = null;
    int _nsCtxIdx = -1;

    WebrtcRs _resampler = null;
    int _rsCtxIdx = -1;
    
    /**
     * Capture rate as a multiple of 8000, picked at start from 1, 2, 3, 4 or 6; it is also the
     * step by which the capture loop skips samples.
     */
    int _recordSampleRateTimesof8k = 1;//8kHz as basic unit
    private int _recordSampleRate = _recordSampleRateTimesof8k * 8000;
    /**
     * Never changed from 1, so playback runs at 8 kHz and the resampler maps 8000 to 8000.
     */
    int _playSampleRateTimesof8k = 1;//8kHz as basic unit
    private int _playSampleRate = _playSampleRateTimesof8k * 8000;

    WebrtcAgc _playAgc = null;
    int _playAgcIdx = -1;
    
    /**
     * Set by the capture thread after its first full block; the playback thread reads it to decide
     * whether to feed far-end data to the echo canceller.
     */
    boolean _audioRecordCallbackThreadStarted = false;
    /**
     * Set by the playback thread after its first pass that reaches the end of the loop; the
     * capture thread reads it to decide whether to run echo cancellation.
     */
    boolean _audioTrackCallbackThreadStarted = false;

	public AudioRecordAndPlay() {
		
	}

	/**
	 * Builds, but does not start, the capture thread; it relies on _recorder, _ns, _aecm,
	 * _ilbcCodec and _transfer having been created by startAudioPlayAndRecord.
	 */
	private Thread createAudioRecordCallbackThread() {	
		return new Thread(new Runnable() {			 
	        @Override  
	        public void run() {  
	        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);	        	
            
            _recorder.startRecording();
            int byteSent = 0;
            // Holds one block's time span at the capture rate: if _blockSize is 320 and the
            // multiple is 6, this is 1920 bytes covering the same duration as 320 bytes at 8 kHz.
            byte[] inputBuffer = new byte[_blockSize * _recordSampleRateTimesof8k];
            byte[] micBuffer = new byte[_blockSize];
            byte[] processedBuffer = new byte[_blockSize];
            byte[] agcProcessedBuffer = new byte[_blockSize];
            byte[] ilbcCodeBuffer = new byte[_ilbcCodec.getiLBCEncodedBlockMaxSize()];
            int outLen = 0;
			// Timestamp counting blocks, not samples; it advances once per full read even when
			// encoding yields no bytes.
			int ts = 0;
            while (_quitFlag == false) { // audio recording loop
                byteSent = _recorder.read(inputBuffer, 0, _blockSize * _recordSampleRateTimesof8k);
                // Short or failed reads are dropped whole, so every processed block comes from one
                // full read and ts does not advance for them.
                if (byteSent <= 0 || byteSent != (_blockSize * _recordSampleRateTimesof8k))
                {
                    Log.d(TAG, "error in reading!");
                    continue;
                }
                
                // first, downsample to 8kHz by keeping every n-th 16 bit sample
	        	for (int i=0; i<_blockSize; i+=2) {
	        		// Output byte i (sample i/2) comes from input sample (i/2)*n, at byte offset
	        		// i*n; e.g. with n = 6, output sample 1 reads input bytes 12 and 13, which
	        		// hold input sample 6.
	        		micBuffer[i] = inputBuffer[i*_recordSampleRateTimesof8k];
	        		micBuffer[i+1] = inputBuffer[i*_recordSampleRateTimesof8k + 1];
	        	}
	        	
                // Noise suppression writes into processedBuffer and leaves micBuffer raw, because
                // the echo canceller below takes both.
                _ns.process(_nsCtxIdx, micBuffer, processedBuffer, _blockSize);
                              
                // The far-end reference is only buffered by the playback thread, so echo
                // cancellation waits until playback has run a pass; its output goes to
                // agcProcessedBuffer, the encoder's input.
                if (_audioTrackCallbackThreadStarted) {
            		if (!_aecm.process(_aecmCtxIdx, micBuffer, processedBuffer, agcProcessedBuffer, _blockSize, 40)) {
                    	Log.d(TAG, "Aecm process failed!"+ " BLockSize = "+_blockSize);
            		}                 	
                } else {
					// Without echo cancellation the noise-suppressed block is copied, so the
					// encoder always reads from the same buffer.
					System.arraycopy(processedBuffer, 0, agcProcessedBuffer, 0, _blockSize);
                }

                if (_audioRecordCallbackThreadStarted == false)
					_audioRecordCallbackThreadStarted = true;				
                
                // Returns the encoded byte count; a non-positive count skips sending for this
                // block.
                outLen = _ilbcCodec.iLBCEncode(_ilbcEncoderIdx, ilbcCodeBuffer, agcProcessedBuffer);
                if (outLen > 0) {
                	_transfer.SendEncodedFrame(ilbcCodeBuffer, outLen, ts);
                }
                ts++;
            }            
		}});   	
	}

	/**
	 * Builds, but does not start, the playback thread; a pass that writes to the track writes
	 * exactly one block at the play rate, whichever frame flag arrives.
	 */
	private Thread createAudioTrackCallbackThread() {	
		return new Thread(new Runnable() {
			 
	        @Override  
	        public void run() {  
	        	SystemClock.sleep(200);
	        	
	        	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

	        	_player.play();
	        	
	        	int byteWrite = 0;
	        	
	        	byte[] resampledData = new byte[_blockSize * _playSampleRateTimesof8k];//one block
	        	byte[] ilbcDecodedData = new byte[_blockSize];//one block
	        	
	        	byte[] ilbcCodeBuffer = new byte[_ilbcCodec.getiLBCEncodedBlockMaxSize()];
	        	// Single-element arrays act as out parameters filled by GetEncodedFrame.
	        	int[] ilbcCodeFlag = new int[1];
	        	int[] ilbcCodeFrameIdx = new int[1];
	        	int[] ilbcCodeSBCTS = new int[1];
	        	int[] ilbcCodeTS = new int[1];
	        	boolean ret = false;

	        	byte[] playAgcProcessedData = new byte[_blockSize];

	        	// Copy of the last decoded block before gain control, reused to conceal lost
	        	// frames.
	        	byte[] lastProcessedBlockData = new byte[_blockSize];
	        	int muteCount = 0;

				while (_quitFlag == false) { // audio playing loop
					// first, get iLBC data
					ret = _transfer.GetEncodedFrame(ilbcCodeBuffer, ilbcCodeFlag, ilbcCodeFrameIdx, ilbcCodeSBCTS, ilbcCodeTS);
					// The flag chooses the path: 1 decodes, 0 conceals a loss, and 2 or 3 writes
					// silence; any other value writes nothing this pass but still marks playback
					// as started.
					if (ret == true) {
						if (ilbcCodeFlag[0] == 1) {
							muteCount = 0;
							
							_ilbcCodec.iLBCDecode(_ilbcDecoderIdx, ilbcDecodedData, ilbcCodeBuffer, 1);
							
							// Saved before gain control, so a concealed repeat goes through AGC
							// like a freshly decoded block.
							System.arraycopy(ilbcDecodedData, 0, lastProcessedBlockData, 0, _blockSize);
	        			
				        	//then, apply agc
        					_playAgc.process(_playAgcIdx, ilbcDecodedData, playAgcProcessedData, _blockSize);
			        			
		        			// Far-end reference is fed only after capture has started, and it is
		        			// the post-AGC block at 8 kHz, the same audio that is resampled for
		        			// the speaker.
		        			if (_audioRecordCallbackThreadStarted) {
			                	if (!_aecm.bufferFarend(_aecmCtxIdx, playAgcProcessedData, playAgcProcessedData.length)) {
			                        Log.d(TAG, "Aecm bufferFarend failed!");
			                	}
		        			}

		        			_resampler.process(_rsCtxIdx, playAgcProcessedData, resampledData, playAgcProcessedData.length, resampledData.length);

		        			byteWrite = _player.write(resampledData, 0, resampledData.length);
		                	// On a short write the started flag is not set for this pass; the next
		                	// pass fetches a new frame, so this block is not retried.
		                	if (byteWrite <= 0 || byteWrite != resampledData.length) {
		                        Log.d(TAG, "error in writing!");
		                		continue;
		                	}
						} else if (ilbcCodeFlag[0] == 0) {
							// lost frame
							Log.d(TAG, "missing frame got!");
							// E.g. losses one to five each replay the last good block; the sixth
							// and later ones play silence until a good frame resets the count.
							muteCount++;
							if (muteCount <= 5) {
								//fill the previous processed data to get some continuity
								System.arraycopy(lastProcessedBlockData, 0, ilbcDecodedData, 0, _blockSize);
							} else {
				        		Arrays.fill(ilbcDecodedData, (byte)0);
							}
							// apply agc
        					_playAgc.process(_playAgcIdx, ilbcDecodedData, playAgcProcessedData, _blockSize);
				        		
		        			if (_audioRecordCallbackThreadStarted) {
			                	if (!_aecm.bufferFarend(_aecmCtxIdx, playAgcProcessedData, playAgcProcessedData.length)) {
			                        Log.d(TAG, "Aecm bufferFarend failed!");
			                	}
		        			}
		        			
		        			_resampler.process(_rsCtxIdx, playAgcProcessedData, resampledData, playAgcProcessedData.length, resampledData.length);
		        			
		        			byteWrite = _player.write(resampledData, 0, resampledData.length);
		                	if (byteWrite <= 0 || byteWrite != resampledData.length) {
		                        Log.d(TAG, "error in writing!");
		                        
		                		continue;
		                	}
			        		
						} else if (ilbcCodeFlag[0] == 2 || ilbcCodeFlag[0] == 3) {
							// write mute block
							Log.d(TAG, "prefetch or empty frame got!");
		        			
		        			// Silence skips gain control and resampling: the echo canceller gets
		        			// an 8 kHz zero block, and the track gets a zero block at the play
		        			// rate.
		        			Arrays.fill(ilbcDecodedData, (byte)0);                                        
		        			Arrays.fill(resampledData, (byte)0);

		        			if (_audioRecordCallbackThreadStarted) {
			                	if (!_aecm.bufferFarend(_aecmCtxIdx, ilbcDecodedData, ilbcDecodedData.length)) {
			                        Log.d(TAG, "Aecm bufferFarend failed!");
			                	}
		        			}
		        			
		        			byteWrite = _player.write(resampledData, 0, resampledData.length);
		                	if (byteWrite <= 0 || byteWrite != resampledData.length) {
		                        Log.d(TAG, "error in writing mute block!");		                        
		                		continue;
		                	}
						}
					} else {
						// A failed fetch is handled like an empty frame, so the track keeps
						// receiving one block per pass.
						Log.d(TAG, "Get audio data from cache failed!");
						Arrays.fill(ilbcDecodedData, (byte)0);                                        
						Arrays.fill(resampledData, (byte)0);
						if (_audioRecordCallbackThreadStarted) {
							if (!_aecm.bufferFarend(_aecmCtxIdx, ilbcDecodedData, ilbcDecodedData.length)) {
								Log.d(TAG, "Aecm bufferFarend failed!");
							}
						}
						byteWrite = _player.write(resampledData, 0, resampledData.length);
						if (byteWrite <= 0 || byteWrite != resampledData.length) {
							Log.d(TAG, "error in writing mute block!");
							continue;
						}
					}

					if (_audioTrackCallbackThreadStarted == false) {
						_audioTrackCallbackThreadStarted = true;			                    				                    						
					}
	        	}	        	
			}});    	
	}
	
	/**
	 * Returns 0 on success, 4 if the AudioRecord fails to initialize and 5 if the AudioTrack does;
	 * on those failures _started stays false, so stopAudioPlayAndRecord does nothing. Only the
	 * recorder and player states decide the return value.
	 */
	public int startAudioPlayAndRecord(Context context,
			int micInputSource, int playStream, String remoteIP,
			int remotePort, int localPort, int localSSRC,
			int jitterBufferDepth, boolean twoWayTalk) {	
		_ilbcCodec = new ILBCCodec(context);
        _ilbcEncoderIdx = _ilbcCodec.iLBCEncoderInit(_ilbcCodecMode);
        _ilbcDecoderIdx = _ilbcCodec.iLBCDecoderInit(_ilbcCodecMode);       

        //set block size from iLBC instance's parameters
        _blockSize = _ilbcCodec.getiLBCEncodeBlockSampleSize(_ilbcEncoderIdx) * 2;
        Log.d(TAG, "block size set to "+_blockSize);

        // The capture rate is chosen among 8000 times 1, 2, 3, 4 and 6. Each candidate's minimum
        // buffer is rounded up to a multiple of _blockSize*n bytes and converted to seconds as
        // bytes/2/rate. A candidate is kept only if strictly shorter than the best so far, so ties
        // keep the lower rate.
        int _recordMinBufferSize = 0;
        int _playMinBufferSize = 0;
        float recordBufferSizeInSecond = 0.0f;
        float minRecordBufferSizeInSecond = 0.0f;
        
        // check which record sample rate (multiple of 8k) gives the smallest record buffer in time
        // first, check 8k, default
        _recordSampleRateTimesof8k = 1;
        _recordSampleRate = _recordSampleRateTimesof8k * 8000;
        _recordMinBufferSize = AudioRecord.getMinBufferSize(_recordSampleRate, AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT);
        Log.d(TAG, _recordSampleRate + " min record buffer size = " +_recordMinBufferSize);
        //align buffer size to whole blocks
        if (_recordMinBufferSize % (_blockSize * _recordSampleRateTimesof8k) != 0)
        	_recordMinBufferSize = (_recordMinBufferSize / (_blockSize * _recordSampleRateTimesof8k) + 1) * (_blockSize * _recordSampleRateTimesof8k);
        // Rounding uses (size / step + 1) * step only when size is not already a multiple; e.g.
        // with a 640-byte step, 1500 becomes 1920.
        _inputBufferSizeRec = _recordMinBufferSize;
        // record buffer size in time unit, 16bit, mono 
        recordBufferSizeInSecond = _recordMinBufferSize/2.0f/(_recordSampleRate);
        minRecordBufferSizeInSecond = recordBufferSizeInSecond;
        
        //then, check 16k
        _recordMinBufferSize = AudioRecord.getMinBufferSize(2 * 8000, AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT);
        Log.d(TAG, 2 * 8000 + " min record buffer size = "+_recordMinBufferSize);
        // A non-positive result from getMinBufferSize marks the rate as unusable, so it is skipped
        // and the previous choice stands.
        if (_recordMinBufferSize > 0) {
	        //align buffer size to whole blocks
	        if (_recordMinBufferSize % (_blockSize * 2) != 0)
	        	_recordMinBufferSize = (_recordMinBufferSize / (_blockSize * 2) + 1) * (_blockSize * 2);
	        // record buffer size in time unit, 16bit, mono
			recordBufferSizeInSecond = _recordMinBufferSize/2.0f/(2 * 8000);
			// E.g. with a 320-byte block at 16 kHz, a 1500-byte minimum rounds to 1920 bytes, and
			// 1920/2/16000 = 0.06 s; this replaces 8 kHz only if the 8 kHz buffer spans longer.
			if (recordBufferSizeInSecond < minRecordBufferSizeInSecond) {
				_recordSampleRateTimesof8k = 2;
				_recordSampleRate = _recordSampleRateTimesof8k * 8000;
		        _inputBufferSizeRec = _recordMinBufferSize;
		        minRecordBufferSizeInSecond = recordBufferSizeInSecond;
			}
		}else {
			//Do nothing
		}
        
        //then, check 24k
        _recordMinBufferSize = AudioRecord.getMinBufferSize(3 * 8000, AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT);
        Log.d(TAG, 3 * 8000 + " min record buffer size = "+_recordMinBufferSize);
        if (_recordMinBufferSize > 0) {
	        //align buffer size to whole blocks
	        if (_recordMinBufferSize % (_blockSize * 3) != 0)
	        	_recordMinBufferSize = (_recordMinBufferSize / (_blockSize * 3) + 1) * (_blockSize * 3);
	        // record buffer size in time unit, 16bit, mono
			recordBufferSizeInSecond = _recordMinBufferSize/2.0f/(3 * 8000);
			if (recordBufferSizeInSecond < minRecordBufferSizeInSecond) {
				_recordSampleRateTimesof8k = 3;
				_recordSampleRate = _recordSampleRateTimesof8k * 8000;
		        _inputBufferSizeRec = _recordMinBufferSize;
		        minRecordBufferSizeInSecond = recordBufferSizeInSecond;
			}
		}else {
			//Do nothing
		}
        
        //then, check 32k
        _recordMinBufferSize = AudioRecord.getMinBufferSize(4 * 8000, AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT);
        Log.d(TAG, 4 * 8000 + " min record buffer size = "+_recordMinBufferSize);
        if (_recordMinBufferSize > 0) {
	        //align buffer size to whole blocks
	        if (_recordMinBufferSize % (_blockSize * 4) != 0)
	        	_recordMinBufferSize = (_recordMinBufferSize / (_blockSize * 4) + 1) * (_blockSize * 4);
	        // record buffer size in time unit, 16bit, mono
			recordBufferSizeInSecond = _recordMinBufferSize/2.0f/(4 * 8000);
			if (recordBufferSizeInSecond < minRecordBufferSizeInSecond) {
				_recordSampleRateTimesof8k = 4;
				_recordSampleRate = _recordSampleRateTimesof8k * 8000;
		        _inputBufferSizeRec = _recordMinBufferSize;
		        minRecordBufferSizeInSecond = recordBufferSizeInSecond;
			}
		}else {
			//Do nothing
		}
        
        //then, check 48k
        _recordMinBufferSize = AudioRecord.getMinBufferSize(6 * 8000, AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT);
        Log.d(TAG, 6 * 8000 + " min record buffer size = "+_recordMinBufferSize);
        if (_recordMinBufferSize > 0) {
	        //align buffer size to whole blocks
	        if (_recordMinBufferSize % (_blockSize * 6) != 0)
	        	_recordMinBufferSize = (_recordMinBufferSize / (_blockSize * 6) + 1) * (_blockSize * 6);
	        // record buffer size in time unit, 16bit, mono
			recordBufferSizeInSecond = _recordMinBufferSize/2.0f/(6 * 8000);
			if (recordBufferSizeInSecond < minRecordBufferSizeInSecond) {
				_recordSampleRateTimesof8k = 6;
				_recordSampleRate = _recordSampleRateTimesof8k * 8000;
		        _inputBufferSizeRec = _recordMinBufferSize;
		        minRecordBufferSizeInSecond = recordBufferSizeInSecond;
			}
		}else {
			//Do nothing
		}
        
        Log.d(TAG, "Record sample rate final set to "+ _recordSampleRate + ", record buffer size = "+_inputBufferSizeRec);

        // play sample rate is fixed to 8kHz
        _playMinBufferSize = AudioTrack.getMinBufferSize(_playSampleRate, AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT);
        Log.d(TAG, _playSampleRate + " min play buffer size = " + _playMinBufferSize);
        //align buffer size to whole blocks
        if (_playMinBufferSize % (_blockSize * _playSampleRateTimesof8k) != 0)
        	_playMinBufferSize = (_playMinBufferSize / (_blockSize * _playSampleRateTimesof8k) + 1) * (_blockSize * _playSampleRateTimesof8k);
        _inputBufferSizePlay = _playMinBufferSize;
        Log.d(TAG, _playSampleRate + " play buffer size = " + _inputBufferSizePlay);

        _recorder = new AudioRecord(micInputSource,         
                _recordSampleRate, AudioFormat.CHANNEL_IN_MONO,         
                AudioFormat.ENCODING_PCM_16BIT, _inputBufferSizeRec);
        // Only the codec instances and the recorder exist at this point, so only they are released.
        if (_recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {        	
        	Log.d(TAG, "AudioRecord object create failed!");
            _ilbcCodec.iLBCEncoderUninit(_ilbcEncoderIdx);
            _ilbcCodec.iLBCDecoderUninit(_ilbcDecoderIdx);
            _ilbcCodec = null;
            
            _recorder.release();
            _recorder = null;
            return 4;
        }
        
        _player = new AudioTrack(playStream, _playSampleRate,         
                AudioFormat.CHANNEL_OUT_MONO,         
                AudioFormat.ENCODING_PCM_16BIT, _inputBufferSizePlay,        
                AudioTrack.MODE_STREAM);
		// The recorder exists here too, so it is released along with the codec instances and the
		// player.
		if (_player.getState() == AudioRecord.STATE_UNINITIALIZED) {
        	Log.d(TAG, "AudioTrack object create failed!");
            _ilbcCodec.iLBCEncoderUninit(_ilbcEncoderIdx);
            _ilbcCodec.iLBCDecoderUninit(_ilbcDecoderIdx);
            _ilbcCodec = null;
            _recorder.release();
            _recorder = null;
                        
            _player.release();
            _player = null;
            return 5;
        }
        
        _transfer = new ILBCRtpJni(context);
		// Two-way mode passes the local port as well; the casts to short keep the low 16 bits, so
		// ports above 32767 become negative values in Java.
		if (twoWayTalk == true)
			_transfer.Init2(remoteIP,
				(short)remotePort, (short)localPort, localSSRC,
				_ilbcCodec.getiLBCEncodedBlockMaxSize(), _ilbcCodecMode,
				jitterBufferDepth);
		else
			_transfer.Init1(remoteIP,
				(short)remotePort, localSSRC,
				_ilbcCodec.getiLBCEncodedBlockMaxSize(), _ilbcCodecMode,
				jitterBufferDepth);

        // Native processing contexts are created only after both audio objects succeed; each
        // returned index identifies its context in later process and free calls.
        _aecm = new WebrtcAecm(context);
        _aecmCtxIdx = _aecm.createAndInit();
        Log.d(TAG, "aecm ctx idx = "+_aecmCtxIdx);
        
        _ns = new WebrtcNs(context);
        _nsCtxIdx = _ns.createAndInit();
        Log.d(TAG, "ns ctx idx = "+_nsCtxIdx);

        _resampler = new WebrtcRs(context);
        _rsCtxIdx = _resampler.createAndInit(8000, _playSampleRate);
        Log.d(TAG, "resampler ctx idx = "+_rsCtxIdx);

        _playAgc = new WebrtcAgc(context);
        _playAgcIdx = _playAgc.createAndInit();
        Log.d(TAG, "play agc ctx idx = "+_playAgcIdx);

        // Both flags and the quit flag are reset before the threads start, so a start after an
        // earlier stop does not see old values.
        _audioRecordCallbackThreadStarted = false;
        _audioTrackCallbackThreadStarted = false;     
        _AudioRecordCallbackThread = createAudioRecordCallbackThread();
        _AudioTrackCallbackThread = createAudioTrackCallbackThread();
        _quitFlag = false;
        _AudioRecordCallbackThread.start();
        _AudioTrackCallbackThread.start();            

        
        _started = true;
        Log.d(TAG, "AudioRecordAndPlay started OK!");
        return 0;
	}

	/**
	 * Does nothing unless start succeeded. Both threads are joined before the recorder, player and
	 * native contexts are released, because both loops use them on every pass.
	 */
	public void stopAudioPlayAndRecord() {
		if (_started == true) {
	        _quitFlag = true;
	        
			try {
	            _AudioRecordCallbackThread.join();
	        } catch (InterruptedException e) {
	            e.printStackTrace();
	        }
			
			try {
	            _AudioTrackCallbackThread.join();
	        } catch (InterruptedException e) {
	            e.printStackTrace();
	        }
			
			_AudioRecordCallbackThread = null;
			_AudioTrackCallbackThread = null;

			_recorder.stop();
			_player.stop();
			
			_recorder.release();
			_player.release();
			_recorder = null;
			_player = null;
			
			_ns.free(_nsCtxIdx);
			_ns = null;
			
			_aecm.free(_aecmCtxIdx);
			_aecm = null;

			_resampler.free(_rsCtxIdx);
			_resampler = null;

			_playAgc.free(_playAgcIdx);
			_playAgc = null;
			
	        _ilbcCodec.iLBCEncoderUninit(_ilbcEncoderIdx);
	        _ilbcCodec.iLBCDecoderUninit(_ilbcDecoderIdx);
	        _ilbcCodec = null;
	        
            // The transfer object is shut down after both threads that sent and pulled frames have
            // ended.
            _transfer.Uninit();
            _transfer = null;

			_started = false;
		}
	}

	@SuppressWarnings("unused")
	private int GenerateRandom() {
		Random rd = new Random();		
		int value = 0;
		
		//we need a non-negative integer which is not 0xFFFFFFFF
		do {
			value = (rd.nextInt() << 16)+ rd.nextInt();			
		} while (value < 0 || value == 0xFFFFFFFF);
		
		return (value > 0 ? value:0-value);
	}

}
