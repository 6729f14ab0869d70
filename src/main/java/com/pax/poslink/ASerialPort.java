package com.pax.poslink;

import java.lang.reflect.Method;

/**
 * A serial port of an external device library, driven by reflection through the library's
 * SerialCom and DeviceCommon classes. Bytes read past a caller's size wait in m_uart_buffer.
 */
public abstract class ASerialPort {
    protected Class<?> SerialCom;
    protected Class<?> DeviceCommon;
    protected Object mSerialPort;
    protected Method method;
    protected byte[] m_uart_buffer;
    protected int m_uart_bufferLen = 0;

    /** 0 when open; -1 bad port name, -2 the device would not open, -3 the line would not connect. */
    public abstract int open(String portName, String baudRate);

    public abstract void close();

    /** Up to size bytes into sourcebuf: the count, 0 when none arrived, -1 on failure. */
    public abstract int readData(byte[] sourcebuf, int size);

    /** Drops what has arrived and was not read. */
    public abstract void reset();

    /** 0 when written, -1 on failure. */
    public abstract int writeData(String data);
}
