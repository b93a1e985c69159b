/*
 * Calls BluetoothDevice's setPin, createBond and cancelPairingUserInput by looking each up by name
 * on the given class and invoking it on the device, returning that call's boolean result.
 */
package cn.velmeria.health.util;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * 蓝牙配对的隐藏接口，经反射调用（BluetoothConnectReceiver 自动配对已知设备）
 */
public class ClsUtils {

    /**
     * 设置配对码
     */
    public static boolean setPin(Class<? extends BluetoothDevice> btClass, BluetoothDevice btDevice, String pin)
            throws Exception {
        // The pin goes in as its UTF-8 bytes, matching the byte[] parameter the lookup asks for.
        Method setPinMethod = btClass.getMethod("setPin", byte[].class);
        return (Boolean) setPinMethod.invoke(btDevice, new Object[]{pin.getBytes("UTF-8")});
    }

    /**
     * 发起配对
     */
    public static boolean createBond(Class<? extends BluetoothDevice> btClass, BluetoothDevice btDevice) throws Exception {
        // A method the class lacks makes getMethod throw NoSuchMethodException, and nothing here
        // catches it.
        Method createBondMethod = btClass.getMethod("createBond");
        return (Boolean) createBondMethod.invoke(btDevice);
    }

    /**
     * 取消用户输入配对码
     */
    public static boolean cancelPairingUserInput(Class<? extends BluetoothDevice> btClass, BluetoothDevice btDevice)
            throws Exception {
        Method cancelMethod = btClass.getMethod("cancelPairingUserInput");
        return (Boolean) cancelMethod.invoke(btDevice);
    }
}
