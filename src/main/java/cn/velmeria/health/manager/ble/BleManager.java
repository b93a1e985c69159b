/*
 * Drives one Bluetooth LE measuring session. conect binds BleService, starts a 10-second connect
 * timer and registers a BleManagerReceiver built around this instance. The package-private handle*
 * methods parse incoming frames for each device kind, reply through writeCharacteristic and
 * bleInterface, and report results through BluetoothStateChangeCallback. A bracelet session runs
 * in two stages on the same instance: step data comes first, and only after its last packet does
 * handleBraceletData write the request that starts the sleep exchange parsed by handleSleepData.
 * disconnect releases the receiver, the binding and the device link once.
 */
package cn.velmeria.health.manager.ble;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import cn.velmeria.health.entity.BPMeasureResult;
import cn.velmeria.health.entity.BraceletMeasureResult;
import cn.velmeria.health.entity.MeasureResultBase;
import cn.velmeria.health.entity.SleepSyncInfo;
import cn.velmeria.health.entity.StepSegmentData;
import cn.velmeria.health.entity.StepSyncInfo;
import cn.velmeria.health.entity.WeightMeasureResult;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.MesureDataSaveManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.bluetooth.BluetoothStateChangeCallback;
import cn.velmeria.health.manager.bluetooth.MeasureDataHanlder;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.TimeoutHelper;
import cn.velmeria.health.util.log.Loger;

import com.xtremeprog.sdk.ble.BleGattCharacteristic;
import com.xtremeprog.sdk.ble.BleService;
import com.xtremeprog.sdk.ble.IBle;

import java.util.ArrayList;

/**
 * Implements the timeout callback so that the connect, scan and sync timers all report to
 * onTimeout, which tells them apart by the id set on each helper.
 */
@SuppressLint("NewApi")
public class BleManager implements TimeoutHelper.OnTimeoutCallback<Integer> {

    final String logTag = BleManager.class.getSimpleName();

    Context context;
    BluetoothStateChangeCallback callback;
    boolean isAutoConnect;
    /**
     * Device kind chosen in conect. judgeDevice treats 0 as the tri-lipid meter, 3 as the blood
     * pressure meter, 4 as a scale and 5 as the bracelet. It is also the key passed to every timer
     * request and cancel.
     */
    int deviceType = 0;
    BleService bleService = null;// service
    IBle bleInterface;// 接口 服务 interface
    BleGattCharacteristic writeCharacteristic;// 写特性
    BleGattCharacteristic readCharacteristic;// 读特征
    /**
     * Starts empty. disconnect and the delayed blood-pressure query use whatever address it holds
     * at that moment.
     */
    String deviceAddress = "";// 记录连接的设备 mac地址
    /**
     * Set from bindService's return value and again on service connection. disconnect unbinds only
     * while it is true, then clears it.
     */
    boolean isServiceBound;

    /**
     * The three timers share this instance as their callback. Each is created in conect and keyed
     * by deviceType, and all are cancelled together in disconnect.
     */
    TimeoutHelper<Integer> connectTimeout;
    TimeoutHelper<Integer> syncTimeout;
    TimeoutHelper<Integer> scanTimeout;

    // 计步相关
    private String firstDayStepHex = "";// 第一次收到的十六进制计步数据
    /**
     * Both step buffers collect packet payloads (hex after the 6-char header) and are read as
     * 4-hex-digit counts. With one phase only the first buffer is used as today's data; with two,
     * the first is yesterday and the second is today.
     */
    private String secondDayStepHex = "";// 第二次收到的十六进制计步数据
    /**
     * Grows across both days of a sleep sync, including zero padding for an unfinished first day,
     * and is parsed only after the final packet.
     */
    private String sleepDataHex = "";// 收到的睡眠数据
    private int stepSyncPhase = 1;// 标识是同步第一次还是第二次 计步数据
    private int sleepSyncPhase = 1;// 标识是同步第一次还是第二次睡眠数据
    /**
     * Counts down the half-hour slots still missing in the first of two sleep days. Each 8 hex
     * chars of payload is one slot, and the remainder is zero-filled at the day boundary. Reset to
     * 48 when the bracelet announces two days.
     */
    private float remainingHalfHours = 48f;// 睡眠同步过程 一次请求手环的时候，两天的时间相加在应该不会超过48个半小时
    private boolean isSyncSleepTwoDays = false;
    int userId;
    private int retryCount;// 体重秤重试 次数
    /**
     * Taken from hex chars 10 to 13 (bytes 5 and 6) of the header packet and echoed into the
     * day-change and completion acknowledgements.
     */
    private String syncSequenceHex;// 计步 同步期间的第一个包是 5A0501XXXX,XXXX就是序列号，后面好多同步指令需要用到
    /**
     * Shared by the bracelet step and sleep stages, so the final callback carries every record.
     * handleScaleData reports with its own list instead.
     */
    private ArrayList<MeasureResultBase> measureResults;
    private static final int ID_CONNECT = 0;// 连接设备 连接超时的类型id
    private static final int ID_SCAN = 1;// 扫描设备 扫描超时的类型id
    private static final int ID_SYNC = 2;// 同步设备 同步超时的类型id
    boolean isMeasuring;// 测量是否已经开始
    boolean isReceiving = false;// 测量是否已经开始收数据
    boolean isMeasureFinished = false;// 测量是否完成
    boolean isDisconnected = false;// 是否断开连接
    /**
     * Only the first malformed blood-pressure frame triggers the resend. Once the counter is 1,
     * later malformed frames are dropped.
     */
    private int bpRetryCount = 0;// 血压判断是否正确收数据的 重试计数器
    private String sleepSequenceHex;// 请求手环sleep数据时用到的顺利码
    private String deviceNumber = "";// 设备编号

    boolean isBpDataError = false;// 血压计返回了 Connecting 之类的错误数据，因此断开
    boolean isScaleReady = false;// 体重秤服务已连接就绪
    boolean isStepSyncDone = false;// 手环同步计步数据是否完成标识
    private boolean isSleepSyncDone = false;// 手环同步睡眠数据是否完成标识
    boolean isWeightMeasuring = false;// 体重秤是否正在测量

    /**
     * 血压计延迟判断是否已经开启
     */
    private boolean isBpDelayPosted = false;// 标识bluetoothwin bpm188 已经延迟过了
    /**
     * judgeDevice sets this when it sees the older scale name, without accepting that device.
     * onTimeout reads it to offer the older scale after the scan timer fires.
     */
    boolean isOldScale = false;// 标识是否是记录的是老称
    /**
     * Passed to the tri-lipid result parser together with the final packet.
     */
    float userHeight;// 创建bluetooth的时候用到的用户身高

    /**
     * 连接设备
     *
     * @param context
     *            上下文
     * @param deviceType
     *            设备类型
     * @param isAutoConnect
     * @param callback
     */
    public void conect(Context context, int deviceType, boolean isAutoConnect, BluetoothStateChangeCallback callback) {
        // Only the disconnect flag and the result list are reset here. The sync buffers and
        // counters keep the values they got at field initialisation or in earlier runs.
        this.context = context;
        this.deviceType = deviceType;
        this.callback = callback;
        this.isAutoConnect = isAutoConnect;
        // Clearing the flag re-arms disconnect for this session.
        isDisconnected = false;
        measureResults = new ArrayList<MeasureResultBase>();
        // The user id is captured once and written into every step sync record.
        userId = PesLoginManager.getInstance().getUid();
        /** 连接设备超时 10秒 */
        connectTimeout = new TimeoutHelper<>();
        // The timers are built before binding, so disconnect, which cancels all three, has them in
        // place.
        connectTimeout.setId(ID_CONNECT);
        connectTimeout.setCallback(this);
        scanTimeout = new TimeoutHelper<>();
        scanTimeout.setId(ID_SCAN);
        scanTimeout.setCallback(this);
        syncTimeout = new TimeoutHelper<>();
        syncTimeout.setId(ID_SYNC);
        syncTimeout.setCallback(this);

        Intent bleService = new Intent(context, BleService.class);
        // Binding is asynchronous: bleService and bleInterface stay null until onServiceConnected
        // runs, which is why disconnect checks bleInterface.
        isServiceBound = context.bindService(bleService, serviceConnection, Context.BIND_AUTO_CREATE);// 绑定蓝牙服务
        // The 10 000 ms connect timer is keyed by deviceType, the same key every cancel call in
        // this class uses.
        connectTimeout.request(deviceType, 10 * 1000);// 连接手环 计时10s
        // 设置获取蓝牙广播信息
        context.registerReceiver(bleReceiver, BleService.getIntentFilter());
    }

    /**
     * serviceConnection Service 接口连接类
     *
     * 在发起连接前晚创建蓝牙所需要的对象
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to BleService.LocalIBinder, so the service object is reached
            // directly in this process.
            bleService = ((BleService.LocalIBinder) binder).getService();
            bleInterface = bleService.getBleInterface();
            isServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bleService = null;
            // The binding itself stays in place, so disconnect still unbinds it.
        }
    };

    // 接收蓝牙服务发出的广播
    BroadcastReceiver bleReceiver = new BleManagerReceiver(this);

    public void disconnect() {
        // The isDisconnected flag makes the body run once. A second unregisterReceiver on the same
        // receiver would throw IllegalArgumentException. All three timers are cancelled here.
        Loger.log(logTag, logTag + "->disconnect()");
        if(!isDisconnected) {
            isDisconnected = true;
            syncTimeout.cancel(deviceType);
            connectTimeout.cancel(deviceType);
            scanTimeout.cancel(deviceType);
            context.unregisterReceiver(bleReceiver);
            if (isServiceBound) {
                context.unbindService(serviceConnection);
                isServiceBound = false;
            }

            // bleInterface is null if the service never connected, and then there is no scan or
            // link to stop.
            if (bleInterface != null) {
                bleInterface.stopScan();
                bleInterface.disconnect(deviceAddress);
            }
        }
    }

    /**
     * 判断蓝牙是否可以连接(蓝牙设备名称)
     *
     * @param bluetoothName
     * @return
     */
    public boolean judgeDevice(String bluetoothName) {
        // Returns true only for a name matching the chosen deviceType. A null name is rejected
        // before any comparison.
        boolean judType = false;
        if (bluetoothName == null) {
            return judType;
        }
        if (deviceType == 0) {// 三脂仪
            judType = bluetoothName.equals("Dual-SPP");
        }else if(deviceType == 4 && bluetoothName.equals("39Healthy Scale")){//新称
            judType = true;
            // Seeing the newer scale clears any earlier older-scale flag, so onTimeout no longer
            // offers the older one.
            isOldScale = false;
        } else if (deviceType == 4 && bluetoothName.equals("Electronic Scale")) {// 老称
            // The older scale name leaves judType false and only records isOldScale, which
            // onTimeout checks when the scan timer fires.
            isOldScale = true;
        } else if (deviceType == 3 && (bluetoothName.equals("BPM-188") || "".equals(bluetoothName))) {// bp
            // For the blood pressure meter, an empty name is accepted as well.
            judType = true;
        } else if (deviceType == 5 && bluetoothName.equals("Quintic BLE")) {
            judType = true;
        }
        return judType;
    }

    /**
     * 处理三脂仪返回数据 3049数据 5132数据
     *
     * @param address
     * @param bs
     */

    final void handlePicoocData(String address, byte[] bs) {
        // Nothing can be acknowledged until a write characteristic exists, so frames arriving
        // before that are dropped.
        if (writeCharacteristic == null) {
            return;
        }
        // The whole frame as hex is kept for the final-packet parser.
        String isoPico = CommonUtils.bytesToHexString(bs, bs.length);
        // The first byte selects the frame kind. The shown kinds are acknowledged with F1 03
        // followed by that same byte, except the time request, which gets the clock. Any other
        // kind gets no reply.
        switch (bs[0]) {
            case 0x30:// 原始数据 第一个包 含时间和编号信息
                byte[] userOrder = new byte[] { (byte) 0xF1, 0x03, 0x30 };
                writeCharacteristic.setValue(userOrder);
                bleInterface.requestWriteCharacteristic(address, writeCharacteristic, "");
                // 如果3048是最后一个包，需要再发一次24+count指令，这样才可以进入下个测量循环
                if (bs[2] == 0x00) {// 0x00是无效值，0x01-0x1e是有效值
                    // When byte 2 is zero, a second command goes out 100 ms after the
                    // acknowledgement. It is posted to a Handler on the calling thread's Looper
                    // and reuses the same characteristic and address.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            byte[] userOrder = new byte[] { 0x24, 0x30 };
                            writeCharacteristic.setValue(userOrder);
                            bleInterface.requestWriteCharacteristic(address, writeCharacteristic, "");
                        }
                    }, 100);
                }
                break;
            case 0x35:// 时间同步指令 更新设备时间
                // Replies with the current Unix time in seconds, big-endian in bytes 3 to 6. For
                // 0x12345678 seconds the bytes are 12 34 56 78.
                long mSeconds = System.currentTimeMillis() / 1000;// 当前系统时间
                byte[] time = new byte[7];
                time[0] = (byte) 0xF1;
                time[1] = (byte) 0x07;
                time[2] = (byte) 0x35;
                time[3] = (byte) ((mSeconds & 0xFF000000) >> 24);
                time[4] = (byte) ((mSeconds & 0x00FF0000) >> 16);
                time[5] = (byte) ((mSeconds & 0x0000FF00) >> 8);
                time[6] = (byte) (mSeconds & 0x000000FF);
                writeCharacteristic.setValue(time);
                bleInterface.requestWriteCharacteristic(address, writeCharacteristic, "");
                break;
            case 0x32:// 原始数据的最后一个包3048后面就是反馈3250
                // The final frame first stops the sync timer, then is acknowledged and parsed. The
                // result is reported under device type 0 with the session list.
                syncTimeout.cancel(deviceType);
                byte[] user = new byte[] { (byte) 0xF1, 0x03, 0x32 };
                writeCharacteristic.setValue(user);
                bleInterface.requestWriteCharacteristic(address, writeCharacteristic, "");

                MeasureResultBase measureResult = MeasureDataHanlder.hanldePicoocResultData(isoPico, userHeight);
                measureResults.add(measureResult);
                callback.onMeasureFinish(0, false, measureResults);
                isMeasureFinished = true;
                break;
            case 0x36:// 电量
                byte[] battery = new byte[] { (byte) 0xF1, 0x03, 0x36 };
                writeCharacteristic.setValue(battery);
                bleInterface.requestWriteCharacteristic(address, writeCharacteristic, "");
                break;
            case 0x37:// 型号 5243(RC)
                byte[] type = new byte[] { (byte) 0xF1, 0x03, 0x37 };
                writeCharacteristic.setValue(type);
                bleInterface.requestWriteCharacteristic(address, writeCharacteristic, "");
                break;
            case 0x39:
                byte[] type1 = new byte[] { (byte) 0xF1, 0x03, 0x39 };
                writeCharacteristic.setValue(type1);
                bleInterface.requestWriteCharacteristic(address, writeCharacteristic, "");
                break;
        }
    }

    /**
     * 39血压计的方案
     * @param address
     * @param bs
     */
    final void handleBpData(String address, byte[] bs) {
        if (writeCharacteristic == null) {
            return;
        }
        // A valid frame starts with the bytes -1, 57, 3. A frame that is shorter or different is
        // either the fixed error reply or gets one resend of two query commands.
        if (bs.length < 3 || !(bs[0] == -1 && bs[1] == 57 && bs[2] == 3)) {
            if (bpRetryCount == 0) {// 处理第一次收到的错误数据（只重试一次）
                // The error reply is recognised as exactly 12 bytes with fixed values in bytes 3
                // to 8. The length is checked first, so the index reads stay in range.
                if(bs.length == 12 && bs[3] == 99 && bs[4] == 111 && bs[5] == 110
                        && bs[6] == 110 && bs[7] == 101 && bs[8] == 99){// Connecting
                    isBpDataError = true;
                    // disconnect runs before onBPBleDataError, so the callback sees the session
                    // already closed.
                    this.disconnect();
                    callback.onBPBleDataError();
                }else {
                    // The counter is raised before the resend, so any later malformed frame skips
                    // this branch and is ignored.
                    bpRetryCount++;
                    byte[] temp1 = CommonUtils.hexStringToBytes("0240dc01a33e");
                    writeCharacteristic.setValue(temp1);
                    bleInterface.requestWriteCharacteristic(address, writeCharacteristic, "");
                    byte[] temp2 = CommonUtils.hexStringToBytes("0240dc01a13c");
                    writeCharacteristic.setValue(temp2);
                    bleInterface.requestWriteCharacteristic(address, writeCharacteristic, "");
                }
            }
            return;
        }

        int highPressure = 0, lowPressure = 0;
        // Values are read unsigned: a byte 3 of (byte) 0x82 gives 130. Frames of 6 bytes or fewer
        // keep both readings at zero and fall into the delayed-query branch.
        if (bs.length > 6) {// 高位 低长 脉搏
            highPressure = bs[3] & 0xFF;
            lowPressure = bs[4] & 0xFF;
            int pulse = bs[5] & 0xFF;
        }
        if (highPressure == 0 && lowPressure == 0) {
            // 如果是查询的返回 要设备端接着测量 则延迟数据部分的查询
            if (!isBpDelayPosted) {
                // The flag is set before posting and never cleared in this class, so one instance
                // schedules at most one delayed query. That query fires 4000 ms later and uses
                // deviceAddress, not the frame's address.
                isBpDelayPosted = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        byte[] temp1 = CommonUtils.hexStringToBytes("024031a085");
                        writeCharacteristic.setValue(temp1);
                        bleInterface.requestWriteCharacteristic(deviceAddress, writeCharacteristic, "");
                    }
                }, 4000);
            }
        } else {// 正常数据开始解析
            // Non-zero readings stop the sync timer and are parsed from the whole frame.
            syncTimeout.cancel(deviceType);
            BPMeasureResult bloodPressureResult = MeasureDataHanlder.hanlde39BPMResultData(bs);
            bloodPressureResult.setDeviceType(3);
            // Medication state comes from a per-user boolean preference, stored as 1 or 0 and
            // defaulting to 0.
            bloodPressureResult.setMedicationState(HealthPreferences.getBooleanValue("blood_pressure_is_medication_" + PesLoginManager.getInstance().getUid(), false) ? 1 : 0);
            measureResults.add(bloodPressureResult);
            callback.onMeasureFinish(deviceType, false, measureResults);
            isMeasureFinished = true;
        }
    }

    /**
     * 手环设备发回来的数据
     *
     * @param address
     * @param bs
     */
    final void handleBraceletData(String address, byte[] bs) {
        if (bs == null || bs.length == 0) {
            return;
        }
        String hexStr = CommonUtils.bytesToHexString(bs, bs.length);
        Loger.log(logTag, logTag + "->handleBraceletData()-> 手环设备返回十六进制数据:" + hexStr);
        // The device-number reply keeps hex chars 6 to 21 (8 bytes) and folds them into the 5A0300
        // request, which starts step sync. A 5B0100 frame of 22 chars or fewer falls through to
        // the data branch.
        if (hexStr.startsWith("5B0100") && hexStr.length() > 22) {// 请求手环设备编号时返回的数据
            deviceNumber = hexStr.substring(6, 22);
            Loger.log(logTag, logTag + "->handleBraceletData()->设备编号:" + deviceNumber);
            writeCharacteristic.setValue(MeasureDataHanlder.getSyncStepCmd("5A0300", deviceNumber));// 5A0300指令
            bleInterface.requestWriteCharacteristic(address, writeCharacteristic, "");
        } else if (hexStr.startsWith("5B0300")) {// 确认同步指令 数据为5A0300指令反馈而来之后的确认指令
            // A trailing 00 status ends the session with a single zero-step result.
            if (hexStr.endsWith("00")) {
                syncTimeout.cancel(deviceType); // 同步步数据成功
                BraceletMeasureResult braceletResult = new BraceletMeasureResult();
                braceletResult.setDeviceType(5);
                braceletResult.setStepCount(0);// 步数为零那么就是未带手环
                measureResults.add(braceletResult);
                callback.onMeasureFinish(5, false, measureResults);
            }
        } else if (hexStr.startsWith("5A0500")) {// 确认同步指令5A0600XX
        } else if (hexStr.startsWith("5A0501") && hexStr.length() > 14) {// 计步 同步期间的第一个包是 5A0501XXXX,XXXX就是序列号，后面好多同步指令需要用到,截取序列号
            // Hex chars 10 to 13 (bytes 5 and 6) become the sequence echoed in later
            // acknowledgements.
            syncSequenceHex = hexStr.substring(10, 14);
        } else {
            // Every other frame is step data. The 3-byte header (6 hex chars) is dropped and the
            // rest is appended to the buffer for the current phase, including the payload of the
            // FF and FE end packets checked below.
            if (stepSyncPhase == 1) {// 第一次同步步数数据
                firstDayStepHex = firstDayStepHex + hexStr.substring(6, hexStr.length());
            } else {// 第二次同步步数数据
                secondDayStepHex = secondDayStepHex + hexStr.substring(6, hexStr.length());
            }
            if (hexStr.startsWith("5A05FF")) {// 备注：这个FF并不是一定的，最后的16进制，解析最后一个FF步数 标识已经同步完 所有计步数据
                // The completion acknowledgement is 5A0600, then the four-char sequence, then 30
                // zeros: 40 hex chars, or 20 bytes, in all.
                StringBuffer syncCompleteBuffer = new StringBuffer("5A0600");// 确认同步指令5A0600XX,步数数据同步结束之后，发送同步最后一个包，标识app端已经收到所有数据。
                syncCompleteBuffer.append(syncSequenceHex);
                syncCompleteBuffer.append("000000000000000000000000000000");
                Loger.log(logTag, logTag + "->handleBraceletData()->同步所有数据了，发送确认指令！！");
                writeCharacteristic.setValue(CommonUtils.hexStringToBytes(syncCompleteBuffer.toString()));
                bleInterface.requestWriteCharacteristic(address, writeCharacteristic, "");
                Loger.log(logTag, logTag + "->handleBraceletData()-> 同步计步数据完成，十六进制数值第一次的步数:" + firstDayStepHex + ", 第二次的步数:" + secondDayStepHex);
                isStepSyncDone = true;
                if (stepSyncPhase == 1) { // 只同步了一次的数据
                    BraceletMeasureResult synTodayResult = new BraceletMeasureResult();
                    int stepCount = 0;// 总的步数
                    // Each 4 hex chars are one big-endian 16-bit count, so "00100020" sums to 16 +
                    // 32 = 48. The loop assumes the buffer length is a multiple of 4.
                    for (int i = 0; i < firstDayStepHex.length(); i += 4) {
                        String dayStepHex = firstDayStepHex.substring(i, i + 4);
                        int dayStep = Integer.parseInt(dayStepHex, 16);
                        stepCount += dayStep;
                    }
                    // With one phase the data is treated as today's. Segments start at this
                    // morning, and the record is saved as incomplete (0).
                    long timesMorning = DateUtils.getTimesmorning();
                    synTodayResult.setStepSegmentDatas(MeasureDataHanlder.getSegMentDataJson(MeasureDataHanlder.getSegmentDataList(timesMorning, firstDayStepHex)));
                    synTodayResult.setStepCount(stepCount);
                    synTodayResult.setDeviceType(5);
                    synTodayResult.setRecoderType(11);
                    synTodayResult.setMeasureDt(System.currentTimeMillis());
                    synTodayResult.setUploadDt(DateUtils.getTimesmorning());
                    measureResults.add(synTodayResult);
                    // 存储步数同步数据
                    StepSyncInfo stepSyncInfo = new StepSyncInfo();
                    stepSyncInfo.setUserId(userId);
                    stepSyncInfo.setStepNum(stepCount);
                    stepSyncInfo.setSyncDt(DateUtils.millisecondToDate(timesMorning));
                    stepSyncInfo.setIsSyncComplete(0);
                    MesureDataSaveManager.getInstance().saveStepSyncData(stepSyncInfo);
                } else { // 同步完第二次的数据 也就是今天的数据
                    // With two phases the second buffer is today and is saved as incomplete. The
                    // first buffer is yesterday, summed from its segments and saved as complete
                    // (1).
                    BraceletMeasureResult synTodayResult = new BraceletMeasureResult();
                    ArrayList<StepSegmentData> todaySegmentDatas = MeasureDataHanlder.getSegmentDataList(DateUtils.getTimesmorning(), secondDayStepHex);
                    int todayStepCount = 0;// 总的步数
                    for (int i = 0; i < secondDayStepHex.length(); i += 4) {
                        String dayStepHex = secondDayStepHex.substring(i, i + 4);
                        int dayStep = Integer.parseInt(dayStepHex, 16);
                        todayStepCount += dayStep;
                    }
                    synTodayResult.setStepCount(todayStepCount);
                    synTodayResult.setDeviceType(5);
                    synTodayResult.setRecoderType(11);
                    synTodayResult.setMeasureDt(System.currentTimeMillis());
                    synTodayResult.setUploadDt(DateUtils.getTimesmorning());
                    synTodayResult.setStepSegmentDatas(MeasureDataHanlder.getSegMentDataJson(todaySegmentDatas));
                    measureResults.add(synTodayResult);
                    Loger.log(logTag, logTag + "->handleBraceletData()-> 同步计步数据完成，今天的数据:" + synTodayResult.toString());
                    // 存储步数同步数据
                    StepSyncInfo stepSyncInfo = new StepSyncInfo();
                    stepSyncInfo.setUserId(userId);
                    stepSyncInfo.setStepNum(todayStepCount);
                    stepSyncInfo.setSyncDt(DateUtils.millisecondToDate(System.currentTimeMillis()));
                    stepSyncInfo.setIsSyncComplete(0);
                    MesureDataSaveManager.getInstance().saveStepSyncData(stepSyncInfo);

                    BraceletMeasureResult synYestdayResult = new BraceletMeasureResult();
                    int yesterdayStepCount = 0;// 总的步数
                    // Yesterday's total is taken from the parsed segments rather than the raw hex,
                    // and its measure and upload times are both yesterday morning.
                    ArrayList<StepSegmentData> yesterdaySegmentDatas = MeasureDataHanlder.getSegmentDataList(DateUtils.getYesterdayTimesmorning(), firstDayStepHex);
                    for (StepSegmentData segMentData : yesterdaySegmentDatas) {
                        int step = segMentData.getStepCount();
                        yesterdayStepCount += step;
                    }
                    synYestdayResult.setStepCount(yesterdayStepCount);
                    synYestdayResult.setDeviceType(5);
                    synYestdayResult.setRecoderType(11);
                    synYestdayResult.setUploadDt(DateUtils.getYesterdayTimesmorning());
                    synYestdayResult.setMeasureDt(DateUtils.getYesterdayTimesmorning());
                    synYestdayResult.setStepSegmentDatas(MeasureDataHanlder.getSegMentDataJson(yesterdaySegmentDatas));
                    measureResults.add(synYestdayResult);

                    Loger.log(logTag, logTag + "->handleBraceletData()-> 同步计步数据完成，昨天的数据:" + synYestdayResult.toString());
                    // 存储步数同步数据
                    StepSyncInfo stepSync = new StepSyncInfo();
                    stepSync.setUserId(userId);
                    stepSync.setStepNum(yesterdayStepCount);
                    stepSync.setSyncDt(DateUtils.millisecondToDate(DateUtils.getYesterdayTimesmorning()));
                    stepSync.setIsSyncComplete(1);
                    MesureDataSaveManager.getInstance().saveStepSyncData(stepSync);
                }
                // Step sync ends here, and the 5A0700 request for sleep data is written on the
                // same characteristic.
                writeCharacteristic.setValue(MeasureDataHanlder.getSyncStepCmd("5A0700", deviceNumber));// 5A0700指令
                bleInterface.requestWriteCharacteristic(address, writeCharacteristic, "");// 发送同步睡眠的指令
                Loger.log(logTag, logTag + "->handleBraceletData()-> 开始同步睡眠");
            } else if (hexStr.startsWith("5A05FE") && stepSyncPhase <= 2) {
                // A day boundary advances the phase, so later payload goes to the second buffer.
                // Then 5B0500 with the sequence and 30 zeros asks for the next day. The guard lets
                // the phase rise only while it is 1 or 2.
                stepSyncPhase++;
                StringBuffer authBuffer = new StringBuffer("5B0500");// 同步完昨天的数据了，发送确认指令开始同步今天的数据
                authBuffer.append(syncSequenceHex);
                authBuffer.append("000000000000000000000000000000");
                Loger.log(logTag, logTag + "->handleBraceletData()->同步完昨天的数据了，发送确认指令开始同步今天的数据,确认指令:" + authBuffer.toString());
                writeCharacteristic.setValue(CommonUtils.hexStringToBytes(authBuffer.toString()));
                bleInterface.requestWriteCharacteristic(address, writeCharacteristic, "");
            }
        }
    }

    /**
     * True only while the first of two sleep days is arriving, as decided by sequence 0001. It
     * gates both the half-hour countdown and the padding.
     */
    private boolean isFirstSleepDay = false;

    /**
     * 睡眠数据同步部分
     *
     * @param address
     * @param bs
     */
    final void handleSleepData(String address, byte[] bs) {
        if (bs == null || bs.length == 0) {
            return;
        }
        String hexStr = CommonUtils.bytesToHexString(bs, bs.length);
        Loger.log(logTag, logTag + "->handleSleepPackage()-> 手环设备返回十六进制数据:" + hexStr);

        // Reply to the sleep request. Status 00 ends the session with the results gathered so far,
        // 02 announces two days and resets the countdown to 48, and 01 announces one day.
        if (hexStr.startsWith("5B0700")) {// 确认指令反馈
            if (hexStr.endsWith("00")) {
                syncTimeout.cancel(deviceType);
                callback.onMeasureFinish(5, false, measureResults);
            } else if (hexStr.endsWith("02")) {// 同步两天的睡眠数据
                isSyncSleepTwoDays = true;
                remainingHalfHours = 48.0f;
                Loger.log(logTag, logTag + "->handleSleepPackage()->同步两天睡眠数据 mIsSyncSleep2Days = true; mRestSyncHalfHoursInFirstDay = 48f;");
            } else if (hexStr.endsWith("01")) {// 同步一天的睡眠数据
                Loger.log(logTag, logTag + "->handleSleepPackage()->同步一天睡眠数据");
                isSyncSleepTwoDays = false;
            }
        } else if (hexStr.startsWith("5A0500")) {// 确认同步指令5A0600XX
        } else if (hexStr.startsWith("5A0501") && hexStr.length() > 14) {// 同步期间的第一个包是 5A0501XXXX,XXXX就是序列号，后面好多同步指令需要用到,截取序列号
            // The sequence comes from hex chars 10 to 13. With two days, 0001 marks the first day.
            sleepSequenceHex = hexStr.substring(10, 14);
            if (isSyncSleepTwoDays) {// 同步两天的睡眠数据
                isFirstSleepDay = sleepSequenceHex.equals("0001");// 同步的是第一天的睡眠
                if (isFirstSleepDay) {
                    Loger.log(logTag, logTag + "->handleSleepPackage()->开始同步两天中的第一天睡眠数据");
                }
            } else {// 同步的是一天的睡眠
                isFirstSleepDay = false;
            }
        } else if (hexStr.startsWith("5A0500")) {// 确认同步指令5A0600XX
        } else if (hexStr.startsWith("5A0501") && hexStr.length() > 14) {// 同步期间的第一个包是 5A0501XXXX,XXXX就是序列号，后面好多同步指令需要用到,截取序列号
            sleepSequenceHex = hexStr.substring(10, 14);
            Loger.log(logTag, logTag + "->handleSleepPackage()->永远不会进入这里吧!!!!!!!!!!!!!!!!!!!!!!");
        } else {
            // For both days, the payload after the 6-char header is appended to one buffer.
            sleepDataHex = sleepDataHex + hexStr.substring(6, hexStr.length());
            if (isSyncSleepTwoDays) {// 同步两天的睡眠数据
                if (isFirstSleepDay) {// 同步两天的睡眠数据 第一天数据
                    Loger.log(logTag, logTag + "->handleSleepPackage()->半小时睡眠包字符串" + hexStr.substring(6, hexStr.length()));
                    // Each 8 hex chars of payload is one half-hour slot, so a 32-char payload
                    // lowers 48 to 44.
                    remainingHalfHours = remainingHalfHours - hexStr.substring(6, hexStr.length()).length() / 8f;
                    Loger.log(logTag, logTag + "->handleSleepPackage()->这天剩余半小时数" + remainingHalfHours);
                }
            }
            if (hexStr.startsWith("5A05FF")) {// 备注：这个FF并不是一定的，最后的16进制，标识已经同步完 所有睡眠数据
                StringBuffer syncCompleteBuffer = new StringBuffer("5A0600");// 确认同步指令5A0600XX,数据同步结束之后，发送同步最后一个包，标识app端已经收到所有数据。
                syncCompleteBuffer.append(sleepSequenceHex);
                syncCompleteBuffer.append("000000000000000000000000000000");
                Loger.log(logTag, logTag + "->handleSleepPackage()->同步所有睡眠数据了，发送确认指令！！");
                writeCharacteristic.setValue(CommonUtils.hexStringToBytes(syncCompleteBuffer.toString()));
                bleInterface.requestWriteCharacteristic(address, writeCharacteristic, "");
                Loger.log(logTag, logTag + "->handleBraceletData()-> 同步睡眠数据完成，十六进制数值:" + sleepDataHex);
                // On the final packet the code acknowledges with 5A0600 and stops the sync timer.
                // It then parses the whole buffer into sleep records and stores them before
                // reporting.
                syncTimeout.cancel(deviceType);
                isSleepSyncDone = true;
                ArrayList<SleepSyncInfo> SleepSyncs = MeasureDataHanlder.getSleepSyncList(sleepDataHex);
                DBManager.getInstance().getHealthDBHelper().getDbSleepSync().addSleepSyncInfos(SleepSyncs);
                // isFinallySync is true only at or after DateUtils.getTodayTime(12), and only when
                // exactly one day boundary has passed (sleepSyncPhase 2).
                boolean isFinallySync = System.currentTimeMillis() >= DateUtils.getTodayTime(12)// 过了今日12点
                        && sleepSyncPhase == 2;
                callback.onMeasureFinish(5, isFinallySync, measureResults);
            } else if (hexStr.startsWith("5A05FE")) {// 睡眠数据同步完一天的数据，若同步两天的数据 则接着进行下一天的数据同步
                if (isSyncSleepTwoDays && isFirstSleepDay) {
                    Loger.log(logTag, logTag + "->handleBraceletData()-> 这天所差半小时数:" + remainingHalfHours);
                    // Padding fills each missing slot of the first day with 8 zero chars, so 44
                    // slots left adds 352 zeros. The float-to-int cast drops any fraction, and the
                    // countdown is then cleared.
                    int rest = (int) (remainingHalfHours * 8);// 需要补充的0的个数
                    Loger.log(logTag, logTag + "->handleBraceletData()-> 需要补0数:" + rest);
                    while (rest-- > 0) {
                        sleepDataHex = sleepDataHex + "0";
                    }
                    remainingHalfHours = 0f;
                }
                // The phase count feeds isFinallySync. The 5B0500 acknowledgement asks for the
                // next day.
                sleepSyncPhase++;
                StringBuffer nextTodaySleepData = new StringBuffer("5B0500");// 同步完昨天的数据了，发送确认指令开始同步今天的数据
                nextTodaySleepData.append(sleepSequenceHex);
                nextTodaySleepData.append("000000000000000000000000000000");
                Loger.log(logTag, logTag + "->handleBraceletData()->同步完昨天的数据了，发送确认指令开始同步今天的数据,确认指令:" + nextTodaySleepData.toString());
                writeCharacteristic.setValue(CommonUtils.hexStringToBytes(nextTodaySleepData.toString()));
                bleInterface.requestWriteCharacteristic(address, writeCharacteristic, "");
            }
        }
    }

    /**
     * 39体重秤数据处理
     *
     * @param address
     * @param bs
     */
    final void handleScaleData(String address, byte[] bs) {
        String hexBuffer = CommonUtils.bytesToHexString(bs, bs.length);
        // Three fixed reply prefixes are handled before parsing: the first resends the request,
        // the second reports a measure error and the third reports a timeout.
        if (hexBuffer.startsWith("FD31000000000031")) {
            // retryCount goes to 1 and then 2 with a resend each time. The third such reply resets
            // it to 0 and reports an error.
            retryCount++;
            if (retryCount < 3) {
                writeCharacteristic.setValue(CommonUtils.hexStringToBytes(MeasureDataHanlder.get39ScaleSendData()));
                bleInterface.requestWriteCharacteristic(address, writeCharacteristic, "");
            } else {
                retryCount = 0;
                callback.onMeasureError();
            }
        } else if (hexBuffer.startsWith("FD33000000000033")) {// Unit Err
            callback.onMeasureError();
        } else if (hexBuffer.startsWith("FD35000000000035")) {
            callback.onTimeOut();
        } else {
            // Any other frame is a reading. A weight outside 1 to 500 is reported as an error.
            retryCount = 0;
            WeightMeasureResult weightResult = MeasureDataHanlder.handle39ScaleResultData(hexBuffer);
            if (weightResult.getWeight() < 1 || weightResult.getWeight() > 500) {// 公斤
                callback.onMeasureError();
            } else {// 正常范围内
                // A new local list is used, so scale results are never mixed into the session
                // list. They are reported under device type 1.
                ArrayList<MeasureResultBase> measureResults = new ArrayList<MeasureResultBase>();
                measureResults.add(weightResult);
                callback.onMeasureFinish(1, false, measureResults);
            }
        }
    }

    @Override
    public void onTimeout(TimeoutHelper<Integer> helper, Integer id) {
        // If the scan timer expires after the older scale was seen, that scale is offered. Every
        // other expiry, whether connect or sync, reports a timeout.
        if (helper.getId() == ID_SCAN && isOldScale) {// 电子称 搜索完毕 没有发现新秤但发现了老秤
            Loger.log(logTag, logTag + "->onTimeout()->扫描完成，没有扫描到新称但是扫描到老称，回调给界面开始连接老称！");
            callback.onOldScaleFound();
        } else {
            callback.onTimeOut();
        }
    }
}
