/*
 * Stand-in for the RT Bluetooth receipt printer driver, a device that can't be had here. It
 * "connects" to the device it is given, reporting to the caller's Handler as the real driver does
 * (4: device name under "device_name"; 1 with arg1 2 connecting, then 3 connected), and keeps every
 * byte the print calls send, so a run can read the printed pass with getSentBytes().
 */
package com.RT_Printer.BluetoothPrinter.BLUETOOTH;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;

public class BluetoothPrintDriver {

    private static boolean sConnected;
    private static ByteArrayOutputStream sSent = new ByteArrayOutputStream();
    private final Handler mHandler;

    /**
     * A new driver starts a new session: not connected, nothing sent.
     */
    public BluetoothPrintDriver(Context context, Handler handler) {
        mHandler = handler;
        sConnected = false;
        sSent = new ByteArrayOutputStream();
    }

    public void connect(BluetoothDevice device) {
        mHandler.obtainMessage(1, 2, -1).sendToTarget();
        sConnected = true;
        Message name = mHandler.obtainMessage(4);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName() != null ? device.getName() : device.getAddress());
        name.setData(bundle);
        mHandler.sendMessage(name);
        mHandler.obtainMessage(1, 3, -1).sendToTarget();
    }

    public static boolean IsNoConnection() {
        return !sConnected;
    }

    public static synchronized byte[] getSentBytes() {
        return sSent.toByteArray();
    }

    public static synchronized void BT_Write(byte[] data) {
        sSent.write(data, 0, data.length);
    }

    /**
     * ESC @: initialise the printer.
     */
    public static void Begin() {
        BT_Write(new byte[]{0x1B, 0x40});
    }

    public static void LF() {
        BT_Write(new byte[]{0x0A});
    }

    public static void CR() {
        BT_Write(new byte[]{0x0D});
    }

    /**
     * ESC a n: 0 left, 1 centre, 2 right.
     */
    public static void SetAlignMode(byte mode) {
        BT_Write(new byte[]{0x1B, 0x61, mode});
    }

    /**
     * ESC E n: 1 bold on, 0 off.
     */
    public static void SetBold(byte bold) {
        BT_Write(new byte[]{0x1B, 0x45, bold});
    }
}
