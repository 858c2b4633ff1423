/*
 * Talks to one USB device over the ch.ntb.usb libusb binding through a single shared instance.
 * open locates the device by the VID_PULSAR2/PID_PULSAR2 ids and opens it. read and write then run
 * bulk transfers on fixed endpoints, record the outcome in an error code and reset the device
 * after a failure. getProductSpecification and readScreenRow build small request packets, write
 * them and read the reply, so open must succeed before either is called.
 */
package com.dorteren.pulsarpicture;

import ch.ntb.usb.Device;
import ch.ntb.usb.LibusbJava;
import ch.ntb.usb.USB;
import ch.ntb.usb.USBException;
import ch.ntb.usb.USBTimeoutException;

public class USBHandler {

    // Номера запросов на Vendor
    private static final int VENDOR_GET_PRODUCT_SPECIFICATION = 1;
    public static final int VENDOR_GET_SCREENSHOT = 30;

    private static final int VENDOR_RESTORE = 40;
    private static final int VENDOR_GET_SCREEN_WIDTH = 100;
    private static final int VENDOR_GET_SCREEN_HEIGHT = 101;
    private static final int VENDOR_GET_SCREEN_DOT = 102;

    // Коды ошибок:
    public static final int ERROR_NO = 0;
    public static final int ERROR_TIMEOUT = 1;
    public static final int ERROR_UNKNOWN = 2;

    // Идентификаторы Пульсара 2
    public static final int VID_PULSAR2 = 0x0483;
    public static final int PID_PULSAR2 = 0x1200;

    // Номера конечных точек чтения и записи:
    private static final int READ_ENDPOINT_ID = 0x81;
    private static final int WRITE_ENDPOINT_ID = 0x01;

    /**
     * Set by every read and write: ERROR_NO on success, ERROR_TIMEOUT or ERROR_UNKNOWN after a
     * failed transfer.
     */
    private int m_iError = ERROR_NO;
    /**
     * Null until open finds the device; read, write and close dereference it, so they need a
     * successful open first.
     */
    private Device m_usbDevice = null;

    /**
     * Created when the class loads; getInstance returns this one object, so all callers share the
     * device and the error code.
     */
    private static USBHandler m_instance = new USBHandler();

    private USBHandler(){

    }



    public static USBHandler getInstance() {
        return m_instance;
    }

    public int getError() {
        return m_iError;
    }

    public boolean isOpened() {
        if (m_usbDevice == null) return false;
        return m_usbDevice.isOpen();
    }



    public void open() throws USBException, Exception{
        initialize();
    }

    /**
     * The three libusb calls scan buses and devices before the lookup. If no device with the
     * configured ids is present, a plain Exception is thrown and m_usbDevice is null.
     */
    private void initialize() throws USBException, Exception {
        LibusbJava.usb_init();
        LibusbJava.usb_find_busses();
        LibusbJava.usb_find_devices();


        m_usbDevice = USB.getDevice((short)VID_PULSAR2, (short)PID_PULSAR2);
        if (m_usbDevice == null)
            throw new Exception ();
        m_usbDevice.open(1, 0, -1);
    }


    public void close() throws USBException{
        m_usbDevice.close();
    }


    // чтение из USB
    public int read(byte[] data, int count, int timeout) {
        int len = -1; // количество прочитанных байтов
        try {
            // The returned byte count can be smaller than count, so callers compare it with what
            // they expect; on an exception len stays -1.
            len = m_usbDevice.readBulk(READ_ENDPOINT_ID, data, count, timeout, false);
            m_iError = ERROR_NO;
        }
        catch(USBException ex) {
            if (ex instanceof USBTimeoutException)
                m_iError = ERROR_TIMEOUT;
            else
                m_iError = ERROR_UNKNOWN;
            try{
                // After any failed transfer the device is reset, and an exception from the reset
                // itself is ignored.
                m_usbDevice.reset();
            }catch(USBException ex1){

            }
            ex.printStackTrace();
        }

        return len;
    }

    public int write(byte[] data, int count, int timeout) {
        int len = -1; // количество переданных байтов
        try {
            len = m_usbDevice.writeBulk(WRITE_ENDPOINT_ID, data, count, timeout, false);
            m_iError = ERROR_NO;
        }
        catch(USBException ex) {
            if (ex instanceof USBTimeoutException)
                m_iError = ERROR_TIMEOUT;
            else
                m_iError = ERROR_UNKNOWN;

            try{
                m_usbDevice.reset();
            }catch(USBException ex1){

            }
            ex.printStackTrace();
        }
        return len;
    }





    // запрос через VENDOR_GET_PRODUCT_SPECIFICATION (для Puslar 2)
    public int[] getProductSpecification(){
        // Читаем данные о прибора
        byte []data = new byte [6];
        // The request is the VENDOR_GET_PRODUCT_SPECIFICATION byte; the reply is three 16-bit
        // little-endian words.
        byte[] specData = new byte[]{VENDOR_GET_PRODUCT_SPECIFICATION};
        if (this.write(specData, 1, 1000) < 0) return null;

        // The request goes out with a fixed 1000 ms timeout, and the reply must be exactly 6 bytes
        // within READ_TIMEOUT; otherwise the result is null.
        if (this.read(data, data.length, UsbDriverCaller.READ_TIMEOUT) != 6)
            return null;

        // Возвращаем данные
        int[] res = new int[3];

        // bytesToInt masks each byte, so sign extension does no harm: data[0]=0x34 and
        // data[1]=(byte)0x80 give 0x8034.
        res[0] = UsbDriverCaller.bytesToInt(data[0], data[1], 0, 0);
        res[1] = UsbDriverCaller.bytesToInt(data[2], data[3], 0, 0);
        res[2] = UsbDriverCaller.bytesToInt(data[4], data[5], 0, 0);

        return res;
    }






    // точка чтения снимка экрана
    public boolean readScreenRow(byte[] arbData, int iRow, int iBytesCount){

        // Byte 0 is the screenshot command and bytes 1 to 4 hold the row number low byte first;
        // for example row 258 becomes 30, 2, 1, 0, 0.
        byte[] req = new byte[5];
        req[0] = (byte)VENDOR_GET_SCREENSHOT;
        intToBytes(iRow, req, 1, 4);
        // записываем данные запроса в порт
        if (write(req, 5, 1000) < 0) return false;
        // читаем данные экрана
        if (read(arbData, iBytesCount, UsbDriverCaller.IOCTL_TIMEOUT) != iBytesCount)	return false;

        // Reached only when the request was written and exactly iBytesCount bytes arrived within
        // IOCTL_TIMEOUT.
        return true;

    }

    /**
     * Writes iLength bytes, lowest first, from iStartPos, and throws IllegalArgumentException if
     * they would run past the array. The shift is arithmetic, so -1 fills every byte with 0xFF,
     * and bytes past the fourth get 0 or 0xFF by sign.
     */
    private static void intToBytes(int iValue, byte arrbtDestination[], int iStartPos, int iLength) {
        int i, iEndPos = iStartPos+iLength;

        if ( iEndPos > arrbtDestination.length ) throw new IllegalArgumentException();

        for(i=iStartPos; i<iEndPos; ++i) {
            arrbtDestination[i] = (byte)(iValue & 0x000000FF);
            iValue = iValue >> 8;
        }
    }


}
