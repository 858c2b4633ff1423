/*
 * Issues device queries through the static native calls inherited from UsbDriverCaller, picking a
 * request style by getUsbVer(). When it returns 10, a command is sent first and its reply is
 * fetched by a separate readCommandData call. Otherwise executeCommandGetData sends the command
 * and returns the data in one call. Replies are little-endian 16-bit values, and each query
 * returns null when a transfer fails or yields a different byte count; recover reads a marker one
 * byte at a time and reports whether it was seen in full.
 */
package com.dorteren.pulsarpicture;

class Usb extends UsbDriverCaller
{

    // Номера запросов
    private static final int VENDOR_GET_PRODUCT_SPECIFICATION = 1;
    private static final int USB_VENDOR_RESTORE = 50;
    private static final int USB_VENDOR_GET_SCREEN_WIDTH = 100;
    private static final int USB_VENDOR_GET_SCREEN_HEIGHT = 101;
    private static final int USB_VENDOR_GET_SCREEN_DOT = 102;

    // Коды ошибок
    public static final int ERROR_NO = 0;
    public static final int ERROR_TIMEOUT = 1;
    public static final int ERROR_UNKNOWN = 2;


    // Запрос через VENDOR_GET_PRODUCT_SPECIFICATION (для Puslar 2)
    public static int[] getProductSpecification(Handle handle){
        // Читаем данные о прибора
        byte []data = new byte[256];

        if (getUsbVer() == 10)
        {
            // Two-step path: the command status only needs to be non-negative, then exactly 6
            // bytes must arrive within READ_TIMEOUT.
            if (executeCommand(handle, VENDOR_GET_PRODUCT_SPECIFICATION,
                0, 0, IOCTL_TIMEOUT) < 0) return null;

            if (readCommandData(handle, data, 6, READ_TIMEOUT) != 6)
                return null;
        }
        else
        {
            // One-step path: the returned count must be exactly 6.
            if (executeCommandGetData(handle, VENDOR_GET_PRODUCT_SPECIFICATION,
                0, 0, data, 6, IOCTL_TIMEOUT) != 6) return null;
        }

        // Возвращаем данные
        int[] res = new int[3];

        res[0] = UsbDriverCaller.bytesToInt(
            data[0], data[1], 0, 0);
        res[1] = UsbDriverCaller.bytesToInt(
            data[2], data[3], 0, 0);
        res[2] = UsbDriverCaller.bytesToInt(
            data[4], data[5], 0, 0);

        return res;
    }

    // Запрос через USB_VENDOR_GET_SCREEN_WIDTH
    public static Integer getScreenWidth(Handle handle){
        // Читаем данные о прибора
        byte[] data = new byte[256];

        // Only the first two bytes of the 256-byte buffer are used; makeInt joins them low byte
        // first, so 0x40, 0x01 gives 320.
        if (getUsbVer() == 10)
        {
            if (executeCommand(handle, USB_VENDOR_GET_SCREEN_WIDTH,
                0, 0, IOCTL_TIMEOUT) < 0) return null;

            if (readCommandData(handle, data, 2, READ_TIMEOUT) != 2)
                return null;
        }
        else
        {
            if (executeCommandGetData(handle, USB_VENDOR_GET_SCREEN_WIDTH,
                0, 0, data, 2, IOCTL_TIMEOUT) != 2) return null;
        }

        // Возвращаем данные
        return new Integer(makeInt(new byte[] {data[0], data[1]}));
    }

    // Получить высоту экрана
    public static Integer getScreenHeight(Handle handle){
        // Читаем данные о прибора
        byte[] data= new byte[256];

        if (getUsbVer() == 10)
        {
            if (executeCommand(handle, USB_VENDOR_GET_SCREEN_HEIGHT,
                0, 0, IOCTL_TIMEOUT) < 0) return null;

            if (readCommandData(handle, data, 2, READ_TIMEOUT) != 2)
                return null;
        }
        else
        {
            if (executeCommandGetData(handle, USB_VENDOR_GET_SCREEN_HEIGHT,
            0, 0, data, 2, IOCTL_TIMEOUT) != 2) return null;
        }

        // Возвращаем данные
        return new Integer(makeInt(new byte[] {data[0], data[1]}));
    }

    // Получить точку на экране
    public static Integer getScreenDot(Handle handle, int x, int y) {
        // Читаем данные о прибора
        byte []data = new byte[256];

        // x and y travel as the command's two parameters, and the two-byte reply is decoded like
        // the width and height.
        if (getUsbVer() == 10)
        {
            if (executeCommand(handle, USB_VENDOR_GET_SCREEN_DOT,
                x, y, IOCTL_TIMEOUT) < 0) return null;

            if (readCommandData(handle, data, 2, READ_TIMEOUT) != 2)
                return null;
        }
        else
        {
            if (executeCommandGetData(handle, USB_VENDOR_GET_SCREEN_DOT,
                x, y, data, 2, IOCTL_TIMEOUT) != 2) return null;
        }

        // Возвращаем данные
        return new Integer(makeInt(new byte[] {data[0], data[1]}));
    }

    /**
     * getUsbVer of 0 gives false and 10 gives true with no request sent. Otherwise it asks for one
     * byte at a time, passing iCounter as the position within strRecover, and counts consecutive
     * matches; a mismatch restarts at position 0. It succeeds once all eight characters match in a
     * row and fails on a transfer error or after 256 reads without that.
     */
    public static boolean recover(Handle handle) {
        int ver = getUsbVer();
        if (ver == 0) return false;

        if (ver == 10)
        {
            return true;
        }

        byte[] arbData = new byte[256];
        String strRecover = "DORTEREN";
        int iCounter = 0;

        // Example: if positions 0 to 2 match and position 3 does not, iCounter drops to 0 and the
        // next request asks for position 0 again; the byte that did not match is not rechecked
        // against the first character.
        for (int i=0; i<256; i++)
        {
            // Читаем очередной символ
            if (executeCommandGetData(handle, USB_VENDOR_RESTORE,
                0, iCounter, arbData, 1, IOCTL_TIMEOUT) != 1)
            {
                return false;
            }

            // Сравниваем с текущим символом ожидаемой последовательности
            if (strRecover.charAt(iCounter) == (char)arbData[0])
                iCounter++;
            else iCounter = 0;

            // Последовательность прочитана?
            if (iCounter == strRecover.length())
            {
                return true;
            }
        }

        // Последовательность не прочитана
        return false;
    }

    /**
     * Byte i is masked to 0..255 and shifted by 8*i bits, so {0xFF, 0x00} gives 255 rather than
     * -1.
     */
    private static int makeInt(byte[] bytes){
        int res = 0;
        for(int i=0; i<bytes.length; i++)
            res |= (bytes[i]&0xFF)<<(8*i);

        return res;
    }

}
