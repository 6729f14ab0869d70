/*
 * Wraps a serial device class that an external class loader supplies and drives it only through
 * reflection, so the port calls work without compile-time access to that class. The constructor
 * resolves SerialCom and DeviceCommon. open must succeed before readData, writeData or reset,
 * since they invoke methods on the instance that open creates. readData first hands out bytes left
 * over from earlier calls in a 1024-byte carry buffer (m_uart_buffer with length
 * m_uart_bufferLen), then reads the device and stores any surplus back into that buffer. Each
 * device method is looked up by name on every call and kept in the shared method field.
 */
package com.pax.poslink.uart;

import com.pax.poslink.ASerialPort;
import com.pax.poslink.ExternalClass;
import com.pax.poslink.Log;

import java.util.Arrays;

class CasioVr100Port extends ASerialPort
{

    public CasioVr100Port() {
        try {
            // A null loader or a class that fails to load is only logged here, so the constructor
            // never throws.
            ClassLoader loader = ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR100);
            SerialCom = loader.loadClass("jp.co.casio.caios.framework.device.SerialCom");
            DeviceCommon = loader.loadClass("jp.co.casio.caios.framework.device.DeviceCommon");

		} catch (Exception e) {
			Log.exceptionLog(e);
		}
	}

	@Override
	public void close() {
		// The device is disconnected before it is closed. The instance, carry buffer and length
		// are cleared so a later open starts from nothing. A second close is a no-op through the
		// null check, but an exception part way leaves mSerialPort set.
		try {
			if (mSerialPort != null) {
				method = SerialCom.getDeclaredMethod("disconnectCom");
				method.invoke(mSerialPort);
				
				method = SerialCom.getDeclaredMethod("close");
				method.invoke(mSerialPort);
				
				mSerialPort = null;
				m_uart_buffer = null;
				m_uart_bufferLen = 0;

			}
		} catch (Exception e) {
			Log.exceptionLog(e);
		}
	}

	@Override
	public int open(String portName, String baudRate) {
		try {
			// The value read here is discarded. The lookup throws if the class lacks this
			// constant, which sends open to its catch and -2 before any instance is made.
			SerialCom.getField("SERIAL_BOUDRATE_9600").getInt(SerialCom);
			mSerialPort = SerialCom.newInstance();

			// Sized to the 1024-byte chunk that readData pulls from the device in one call, which
			// is where every carried byte comes from.
			m_uart_buffer = new byte[1024];

			int port_number = 0;
			// Only COM1 to COM6 in all upper or all lower case are accepted. "Com1" takes the -1
			// branch without opening the device, while a null name throws and ends in -2.
			if ((portName.compareTo("COM1") == 0) || (portName.compareTo("com1") == 0)) {
				port_number = SerialCom.getField("SERIAL_TYPE_COM1").getInt(SerialCom);
			} else if ((portName.compareTo("COM2") == 0) || (portName.compareTo("com2") == 0)) {
				port_number = SerialCom.getField("SERIAL_TYPE_COM2").getInt(SerialCom);
			} else if ((portName.compareTo("COM3") == 0) || (portName.compareTo("com3") == 0)) {
				port_number = SerialCom.getField("SERIAL_TYPE_COM3").getInt(SerialCom);
			} else if ((portName.compareTo("COM4") == 0) || (portName.compareTo("com4") == 0)) {
				port_number = SerialCom.getField("SERIAL_TYPE_COM4").getInt(SerialCom);
			} else if ((portName.compareTo("COM5") == 0) || (portName.compareTo("com5") == 0)) {
				port_number = SerialCom.getField("SERIAL_TYPE_COM5").getInt(SerialCom);
			} else if ((portName.compareTo("COM6") == 0) || (portName.compareTo("com6") == 0)) {
				port_number = SerialCom.getField("SERIAL_TYPE_COM6").getInt(SerialCom);
			} else {

				// The instance created above is dropped without having been opened, so nothing
				// needs closing.
				mSerialPort = null;
				m_uart_buffer = null;
				return -1;
			}

			// Any rate not listed below, such as 57600, falls back to 9600; a non-numeric string
			// throws, which is caught and ends in -2.
			int boudrate = 0;

			switch (Integer.parseInt(baudRate)) {
			case 9600:
				boudrate = SerialCom.getField("SERIAL_BOUDRATE_9600").getInt(SerialCom);
				break;

			case 19200:
				boudrate = SerialCom.getField("SERIAL_BOUDRATE_19200").getInt(SerialCom);
				break;

			case 38400:
				boudrate = SerialCom.getField("SERIAL_BOUDRATE_38400").getInt(SerialCom);
				break;

			case 115200:
				boudrate = SerialCom.getField("SERIAL_BOUDRATE_115000").getInt(SerialCom);
				break;

			case 1200:
				boudrate = SerialCom.getField("SERIAL_BOUDRATE_1200").getInt(SerialCom);
				break;

			case 2400:
				boudrate = SerialCom.getField("SERIAL_BOUDRATE_2400").getInt(SerialCom);
				break;

			case 4800:
				boudrate = SerialCom.getField("SERIAL_BOUDRATE_4800").getInt(SerialCom);
				break;

			case 14400:
				boudrate = SerialCom.getField("SERIAL_BOUDRATE_14400").getInt(SerialCom);
				break;

			default:
				boudrate = SerialCom.getField("SERIAL_BOUDRATE_9600").getInt(SerialCom);
				break;
			}
			
			method = SerialCom.getDeclaredMethod("open", int.class, int.class, String.class);
						
			// A negative result from the device open means the port could not be claimed and gives
			// -2, the same code as an exception.
			int ret = (Integer) method.invoke(mSerialPort, port_number,
					DeviceCommon.getField("DEVICE_MODE_COMMON").getInt(DeviceCommon),
					(String) DeviceCommon.getField("DEVICE_HOST_LOCALHOST").get(DeviceCommon));
			
			if (ret < 0) {
				mSerialPort = null;
				m_uart_buffer = null;
				return -2;
			}
			
			method = SerialCom.getDeclaredMethod("connectCom", 
						int.class, int.class, int.class, int.class, int.class);
						
				// Only the rate varies between calls. Data bits, parity, stop bits and flow
				// control are fixed at 8, none, 1 and none.
				boolean connected = (Boolean)(method.invoke(mSerialPort, boudrate,
					SerialCom.getField("SERIAL_BITLEN_8").getInt(SerialCom),
					SerialCom.getField("SERIAL_PARITY_NON").getInt(SerialCom),
					SerialCom.getField("SERIAL_STOP_1").getInt(SerialCom),
					SerialCom.getField("SERIAL_FLOW_NON").getInt(SerialCom)));

			// Unlike the earlier failures, the device is already open here, so it is closed before
			// the instance is dropped. -3 lets callers tell a failed line setup from a failed
			// open.
			if (connected == false) {
				method = SerialCom.getDeclaredMethod("close");
				method.invoke(mSerialPort);
				mSerialPort = null;
				m_uart_buffer = null;
				return -3;
			}

		} catch (Exception e) {
			// Any reflection or parse failure lands here. The instance is dropped without calling
			// close, even if open had already succeeded on it.
			Log.exceptionLog(e);
			mSerialPort = null;
			m_uart_buffer = null;
			return -2;
		}

		return 0;
	}

	@Override
	public int readData(byte[] sourcebuf, int size) {
		// Returns the number of bytes put into sourcebuf, at most size, or -1 when the device read
		// fails. Example: with 10 carried bytes and size 4, four are copied, six are shifted to
		// the front and 4 is returned without touching the device.
		byte temp_buf[] = new byte[1024];
		int sum = 0;
		if (m_uart_bufferLen > 0) {
			if (m_uart_bufferLen > size) {
				System.arraycopy(m_uart_buffer, 0, sourcebuf, 0, size);
				sum += size;

				// move the remaining buffered bytes to the front
				System.arraycopy(m_uart_buffer, size, temp_buf, 0, m_uart_bufferLen - size);

				// The carry buffer is zeroed before the shifted bytes are written back, so stale
				// bytes never sit past the new length.
				Arrays.fill(m_uart_buffer, 0, m_uart_buffer.length, (byte) 0);
				System.arraycopy(temp_buf, 0, m_uart_buffer, 0, m_uart_bufferLen);
				m_uart_bufferLen -= size;

			} else {
				System.arraycopy(m_uart_buffer, 0, sourcebuf, 0, m_uart_bufferLen);
				sum += m_uart_bufferLen;
				m_uart_bufferLen = 0;
			}
		}
		// This also catches size 0 with nothing carried (0 == 0), which returns 0 without a device
		// read, and a carry that exactly matches size.
		if (sum == size) {
			return sum;
		}

		Arrays.fill(temp_buf, 0, temp_buf.length, (byte) 0);
		int ret = 0;
		try {
			// A negative count or an exception gives -1, even if carried bytes were already copied
			// into sourcebuf during this call.
			method = SerialCom.getDeclaredMethod("readData", new Class[]{byte[].class});
			ret = (Integer) method.invoke(mSerialPort, new Object[] {temp_buf});			
		} catch (Exception e) {
			Log.exceptionLog(e);
			ret = -1;
		}
		
		if (ret < 0) {
			return -1;
		}
		// Example: 3 bytes came from the carry, size is 8 and the device returns 9. Since 12 > 8,
		// five bytes fill sourcebuf[3..8), the other four become the new carry, and 8 is returned.
		if (ret + sum <= size) {
			System.arraycopy(temp_buf, 0, sourcebuf, sum, ret);
			sum += ret;
		} else {
			System.arraycopy(temp_buf, 0, sourcebuf, sum, size - sum);
			m_uart_bufferLen = ret - (size - sum);
			Arrays.fill(m_uart_buffer, 0, m_uart_buffer.length, (byte) 0);
			System.arraycopy(temp_buf, size - sum, m_uart_buffer, 0, m_uart_bufferLen);
			sum = size;
		}

		return sum;
	}
	
	@Override
	public void reset() {

		// Reads into a 5120-byte throwaway buffer to drain pending input, then fetches the end
		// status, and ignores both results. The carry buffer is left as it is.
		byte[] buf = new byte[5120];
		
		
		try {
			method = SerialCom.getDeclaredMethod("readData", new Class[]{byte[].class});
			method.invoke(mSerialPort, new Object[] {buf});

			method = SerialCom.getDeclaredMethod("getEndStatus");
			method.invoke(mSerialPort);

		} catch (Exception e) {
			Log.exceptionLog(e);
		}
	}

	@Override
	public int writeData(String data) {
		
		// Encodes with the platform default charset. The return value of the device writeData is
		// ignored. Success is judged only by getEndStatus returning 0, giving 0, otherwise -1.
		byte[] buf = data.getBytes();
		
		int iRet = 0;
		try {

			method = SerialCom.getDeclaredMethod("writeData", new Class[]{byte[].class, int.class});
			method.invoke(mSerialPort, new Object[] {buf, buf.length});
		
			method = SerialCom.getDeclaredMethod("getEndStatus");
			if ((Integer)method.invoke(mSerialPort) == 0) {
				iRet = 0;
			} else {
				iRet = -1;
			}
		} catch (Exception e) {
			Log.exceptionLog(e);
			iRet = -1;
		}
		
		return iRet;
	}
}
