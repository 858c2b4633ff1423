/*
 * Declares the JNI entry points of the native USB driver plus two helpers that assemble
 * little-endian bytes into an int or a float. Handle wraps a driver handle whose invalid value
 * comes from native code, and Usb builds its device queries on these static methods.
 */
package com.dorteren.pulsarpicture;

public class UsbDriverCaller {

    /**
     * Timeouts in milliseconds, passed to the native calls by Usb and USBHandler.
     */
    public static final int IOCTL_TIMEOUT = 1000;
    public static final int WRITE_TIMEOUT = 500;
    public static final int READ_TIMEOUT = 500;


    // Дескриптор устройства
    public static class Handle
    {
        /**
         * Obtained from native code when Handle is first initialized, so the native library has to
         * be loaded before then.
         */
        private static final int INVALID_HANDLE = UsbDriverCaller.getInvalidHandleValue();
        private int readCommandHandle = INVALID_HANDLE;
        /**
         * A Handle built in Java starts with the invalid value, so isValid is false for it.
         */
        public boolean isValid()
        {
            if (readCommandHandle != INVALID_HANDLE) return true;
            return false;
        }
    };

    /**
     * All methods from here to getUsbVer are implemented in native code; Java only declares their
     * signatures.
     */
    public static native int getDebugValue();

    public static native String getDebugString();

    public static native int getInvalidHandleValue();

    public static native int getError();

    public static native Handle open(int[] iProductId);

    public static native void close(Handle hDev);

    public static native int read(Handle hDev, byte[] arbRecvData, int iBytesToRead, int iTimeoutMilliseconds);

    public static native int write(Handle hDev, byte[] arbSendData, int iBytesToWrite, int iTimeoutMilliseconds);

    public static native int executeCommand(Handle hDev, int iCmdCode, int lParam, int wParam, int iTimeoutMilliseconds);

    public static native int executeCommandGetData(Handle hDev, int iCmdCode, int lParam, int wParam, byte[] arbData, int iBytesToRead, int iTimeoutMilliseconds);

    public static native int executeCommandSetData(Handle hDev, int iCmdCode, int lParam, int wParam, byte[] arbData, int iBytesToRead, int iTimeoutMilliseconds);

    public static native int readCommandData(Handle hDev, byte[] arbRecvData, int iBytesToRead, int iTimeoutMilliseconds);

    public static native int writeCommandData(Handle hDev, byte[] arbSendData, int iBytesToWrite, int iTimeoutMilliseconds);

    public static native int getUsbVer();

    protected static int bytesToInt(int b0, int b1, int b2, int b3) {
        // Each part is masked after shifting, so a negative, sign-extended argument adds only its
        // own 8 bits; (0x78, 0x56, 0x34, 0x12) gives 0x12345678.
        return (0x000000FF & b0) | (0x0000FF00 & (b1<<8)) | (0x00FF0000 & (b2<<16)) | (0xFF000000 & (b3<<24));
    }

    protected static float bytesToFloat(int b0, int b1, int b2, int b3)
    {
        // Reinterprets the assembled bits as an IEEE 754 float; bytes 0, 0, 0x80, 0x3F give 1.0f.
        return Float.intBitsToFloat(bytesToInt(b0, b1, b2, b3));
    }

};
