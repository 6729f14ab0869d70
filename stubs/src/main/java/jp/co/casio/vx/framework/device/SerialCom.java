/* Stand-in for the Casio VR7000 device library's serial port: its cable leads to the stand-in terminal (standin.Cable). */
package jp.co.casio.vx.framework.device;

import standin.CasioSerialLine;

public class SerialCom extends CasioSerialLine {
	public int open(int port, int mode, String host) {
		return mode == DeviceCommon.DEVICE_MODE_COMMON ? openLine(port) : -1;
	}

	public int connectCom(int baudRate, int bitLength, int parity, int stopBits, int flowControl) {
		return connectLine() ? 0 : -1;
	}

	public int disconnectCom() {
		return disconnectLine();
	}

	public int close() {
		return 0;
	}

	public int readData(byte[] buffer) {
		return readLine(buffer);
	}

	public int writeData(byte[] data, int len) {
		return writeLine(data, len);
	}

	public int getEndStatus() {
		return endStatus();
	}
}
