/*
 * Chooses one of two serial port implementations from which external class loaders are present and
 * exposes it as a normal connection. open must run first, because it builds m_uart on first use
 * and reuses it afterwards, and reset and syncWrite call m_uart directly. syncRead repeats chunked
 * port reads until the requested length arrives, a read fails, or the timeout passes.
 */
package com.pax.poslink.uart;

import com.pax.poslink.ASerialPort;
import com.pax.poslink.ExternalClass;
import com.pax.poslink.connection.INormalConnection;

public class UartConnection implements INormalConnection
{
	private String portName = "";

	private String baudRate = "";

	/**
	 * Public, so a caller can install a port before open and skip the loader-based choice.
	 */
	public ASerialPort m_uart = null;

	public UartConnection(String sPortName, String sBaudRate)
	{
		portName = sPortName;
		baudRate = sBaudRate;
	}

	/**
	 * Returns the bytes gathered, which is fewer than size if time runs out, or -1 as soon as any
	 * read fails, discarding bytes already copied. A read returning 0 is retried at once. Example:
	 * size 100 with chunks of 60 and 40 returns 100.
	 */
	private int readWithTimeout(byte[] sourcebuf, int size, int timeout_ms)
	{
		int sum = 0;
		int ret;
		long startTime = System.currentTimeMillis();
		long currentTime;

		// Each chunk lands here before being copied, so one readData call asks for no more than
		// 1024 bytes.
		byte[] temp_buf = new byte[1024];

		while (true) {
			// check whether timeout occurs
			currentTime = System.currentTimeMillis();
			// Time is checked before each read, so a timeout of 0 or less returns 0 without
			// reading. A read that starts just before the deadline can still run past it.
			if (currentTime - startTime >= timeout_ms) {
				break;
			}

			// check whether end of reading
			if (sum >= size) {
				break;
			}
			// read data from com port
			ret = m_uart.readData(temp_buf, Math.min(size - sum, temp_buf.length));
			// check read result
			if (ret == 0) {

			} else if (ret < 0) {
				sum = -1;
				break;
			} else {

				System.arraycopy(temp_buf, 0, sourcebuf, sum, ret);
				sum += ret;
			}
		}
		return sum;
	}


	@Override
	public void close() {
		if (m_uart != null)
		{
			m_uart.close();
		}
	}

	@Override
	public int open() {
		// -10 means neither loader is available and -9 means both are. Otherwise the result is the
		// port's own code: 0, -1, -2 or -3.
		int iRet = -10;
		// Once a port exists, later opens reuse it, even if the available loaders have changed.
		if (m_uart != null) {
			iRet = m_uart.open(portName, baudRate);
		} else {
            // VR100 or VR7000 uart
            if (ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR100) != null
                    && ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR7000) == null) {
                m_uart = new CasioVr100Port();
                iRet = m_uart.open(portName, baudRate);
            } else if (ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR100) == null
                    && ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR7000) != null) {
                m_uart = new CasioVr7000Port();
                iRet = m_uart.open(portName, baudRate);
            } else {
                if (ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR100) != null
                        && ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR7000) != null) {
                    iRet = -9;
                } else {
                    iRet = -10;
                }
            }
		}
		return iRet;
	}

	@Override
	public void reset() {
		// com should be connected
		m_uart.reset();
	}

	@Override
	public boolean portTxPoolCheck()
	{
		return true;

	}

	@Override
	public int syncRead(byte[] buf, int length, int nTimeout)
	{
		return readWithTimeout(buf, length, nTimeout);
	}

	@Override
	public int syncWrite(String data, int nTimeout)
	{
		// nTimeout is not used. The result is the port's 0 or -1.
		return m_uart.writeData(data);

	}
}
