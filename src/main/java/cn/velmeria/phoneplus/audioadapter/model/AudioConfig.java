package cn.velmeria.phoneplus.audioadapter.model;

import java.util.HashMap;

/**
 * @Description: 音频配置
 */
public class AudioConfig {
    /**
     * These values equal the platform's AudioManager stream constants; 6 and 7 are skipped, so
     * DTMF is 8.
     */
    public static final int TYPE_STREAM_VOICE_CALL = 0;// stream type for the audio signal from phone calls
    public static final int TYPE_STREAM_SYSTEM = 1;// stream type for system sounds
    public static final int TYPE_STREAM_RING = 2;// stream type for the phone ring
    public static final int TYPE_STREAM_MUSIC = 3;// stream type for the music
    public static final int TYPE_STREAM_ALARM = 4;// stream type for the alarm
    public static final int TYPE_STREAM_NOTIFICATION = 5;// stream type for the notification sounds
    public static final int TYPE_STREAM_DTMF = 8;// stream type for the DTMF signal (also known as touch-tone)

    /**
     * These values equal the platform's MediaRecorder.AudioSource constants, 0 through 7.
     */
    public static final int TYPE_RECORDSOURCE_DEFAULT = 0;// default audio source
    public static final int TYPE_RECORDSOURCE_MIC = 1;// microphone audio source
    public static final int TYPE_RECORDSOURCE_VOICE_UPLINK = 2;// voice call uplink (transmitted) audio
    public static final int TYPE_RECORDSOURCE_VOICE_DOWNLINK = 3;// voice call downlink (received) audio
    public static final int TYPE_RECORDSOURCE_VOICE_CALL = 4;// capturing the voices on both sides of a phone call
    public static final int TYPE_RECORDSOURCE_CAMCORDER = 5;// capturing the audio from the same direction as the camera during a recording
    public static final int TYPE_RECORDSOURCE_VOICE_RECOGNITION = 6;// audio tuned for voice recognition
    public static final int TYPE_RECORDSOURCE_VOICE_COMMUNICATION = 7;// capturing the audio for a VoIP internet phone call, that is, capturing the audio using a voice-optimized tool and applying any signal processing available to optimize the audio

    /**
     * These values equal the platform's AlarmManager alarm type constants, 0 through 3.
     */
    public static final int TYPE_ALARMTYPE_RTC_WAKEUP = 0;// wall clock time, wakes up the device
    public static final int TYPE_ALARMTYPE_RTC = 1;// wall clock time, does not wake up the device
    public static final int TYPE_ALARMTYPE_ELAPSED_REALTIME_WAKEUP = 2;// The elapsed real time since the system boot time, wakes up the device
    public static final int TYPE_ALARMTYPE_ELAPSED_REALTIME = 3;// The elapsed real time since the system boot time, does not wake up the device
    /**
     * Each preset is a comma-separated list of three numbers. The setter does not check the
     * format, so any string can be stored.
     */
    public static final String TYPE_SAMPLINGRATES_DEFAULT = "";
    public static final String TYPE_SAMPLINGRATES_0 = "8,16,24";
    public static final String TYPE_SAMPLINGRATES_1 = "8,16,32";
    public static final String TYPE_SAMPLINGRATES_2 = "8,24,32";
    public static final String TYPE_SAMPLINGRATES_3 = "16,24,32";
    /**
     * Ten colon-separated values, some negative. New configs start with this preset.
     */
    public static final String TYPE_EQUALIZERVALUE_ON = "2:6:7:2:0:0:4:-1:0:-6";// audio equalizer effects
    public static final String TYPE_EQUALIZERVALUE_OFF = "";
    /**
     * Setting names. Each comment lists the constants meant for that setting, but the setters
     * accept any value.
     */
    public static final String NAME_RINGSTREAMTYPE = "ringStreamType";// ring stream type（TABLE VALUE:TYPE_STREAM_VOICE_CALL, TYPE_STREAM_SYSTEM, TYPE_STREAM_RING, TYPE_STREAM_MUSIC, TYPE_STREAM_ALARM, TYPE_STREAM_NOTIFICATION, TYPE_STREAM_DTMF）
    public static final String NAME_STREAMTYPE = "streamType";// output stream type（TABLE VALUE:TYPE_STREAM_VOICE_CALL, TYPE_STREAM_SYSTEM, TYPE_STREAM_RING, TYPE_STREAM_MUSIC, TYPE_STREAM_ALARM, TYPE_STREAM_NOTIFICATION, TYPE_STREAM_DTMF）
    public static final String NAME_RECORDSOURCETYPE = "recordSourceType";// recording type（TABLE VALUE:TYPE_RECORDSOURCE_DEFAULT, TYPE_RECORDSOURCE_MIC, TYPE_RECORDSOURCE_VOICE_UPLINK, TYPE_RECORDSOURCE_VOICE_DOWNLINK, TYPE_RECORDSOURCE_VOICE_CALL, TYPE_RECORDSOURCE_CAMCORDER, TYPE_RECORDSOURCE_VOICE_RECOGNITION, TYPE_RECORDSOURCE_VOICE_COMMUNICATION）
    public static final String NAME_ALARMTYPE = "alarmType";// alarm type（TABLE VALUE:TYPE_ALARMTYPE_RTC_WAKEUP, TYPE_ALARMTYPE_RTC, TYPE_ALARMTYPE_ELAPSED_REALTIME_WAKEUP, TYPE_ALARMTYPE_ELAPSED_REALTIME）
    public static final String NAME_ALARMINTERVAL = "alarmInterval";// alarm Interval
    public static final String NAME_SAMPLINGRATESTYPE = "samplingRates";// sampling rate type
    public static final String NAME_EQUALIZERVALUE = "equalizer";// equalizer

    /**
     * Holds at most one module per name. A later module with the same name replaces the earlier
     * one.
     */
    private HashMap<String, AudioModule> modulesMap = new HashMap<String, AudioModule>();
    /**
     * Defaults for a new config: voice call streams, microphone recording, equalizer on and a
     * wake-up alarm.
     */
    private int m_RingStreamType = TYPE_STREAM_VOICE_CALL;
    private int m_StreamType = TYPE_STREAM_VOICE_CALL;
    private int m_RecordSourceType = TYPE_RECORDSOURCE_MIC;
    private String m_samplingRates = TYPE_SAMPLINGRATES_DEFAULT;
    private int m_Ttoken = 0;
    private String m_EqualizerValue = TYPE_EQUALIZERVALUE_ON;
    private int m_alarmType = TYPE_ALARMTYPE_RTC_WAKEUP;
    /**
     * The setter accepts any int, including zero or negative.
     */
    private int m_alarmInterval = 60;// alarm timer check time interval, default is 60

    /**
     * Protected, so instances come only from this package or from subclasses.
     */
    protected AudioConfig() {
    }

    /**
     * The key is the module's own name at insertion time. A null module throws
     * NullPointerException.
     */
    public void addModule(AudioModule audioModule) {
        this.modulesMap.put(audioModule.getName(), audioModule);
    }

    @Override
    public String toString() {
        return "AudioConfig: Ttoken:" + this.m_Ttoken + ", RingStreamType:" + this.m_RingStreamType
                + ", StreamType:" + this.m_StreamType + ", RecordSourceType:"
                + this.m_RecordSourceType + ", samplingRates:" + this.m_samplingRates
                + ", EqualizerValue:" + this.m_EqualizerValue + ", alarmType:" + this.m_alarmType
                + ", alarmInterval:" + this.m_alarmInterval + ", modules:" + this.modulesMap.toString();
    }

    /**
     * Never returns null. An unknown name yields a fresh module that is not put in the map, so
     * each call returns a new instance and changes to it are not kept.
     */
    public AudioModule getAudioModule(String moduleName) {
        AudioModule module = this.modulesMap.get(moduleName);
        if (module == null) {
            module = new AudioModule(moduleName);
        }
        return module;
    }

    /**
     * Returns the live map, not a copy. Edits to it change this config.
     */
    public HashMap<String, AudioModule> getAllAudioModule() {
        return modulesMap;
    }

    public int getStreamType() {
        return this.m_StreamType;
    }

    public void setStreamType(int mStreamType) {
        this.m_StreamType = mStreamType;
    }

    public int getRingStreamType() {
        return m_RingStreamType;
    }

    public void setRingStreamType(int mRingStreamType) {
        this.m_RingStreamType = mRingStreamType;
    }

    public int getRecordSourceType() {
        return this.m_RecordSourceType;
    }

    public void setRecordSourceType(int mRecordSourceType) {
        this.m_RecordSourceType = mRecordSourceType;
    }

    public String getSamplingRates() {
        return m_samplingRates;
    }

    public void setSamplingRates(String m_samplingRates) {
        this.m_samplingRates = m_samplingRates;
    }

    /**
     * Starts at 0 and is stored exactly as given.
     */
    public int getToken() {
        return this.m_Ttoken;
    }

    public void setToken(int mToken) {
        this.m_Ttoken = mToken;
    }

    public String getEqualizerValue() {
        return m_EqualizerValue;
    }

    public void setEqualizerValue(String m_EqualizerValue) {
        this.m_EqualizerValue = m_EqualizerValue;
    }

    public int getAlarmType() {
        return this.m_alarmType;
    }

    public void setAlarmType(int mAlarmType) {
        this.m_alarmType = mAlarmType;
    }

    public int getAlarmInterval() {
        return m_alarmInterval;
    }

    public void setAlarmInterval(int m_alarmInterval) {
        this.m_alarmInterval = m_alarmInterval;
    }
}
