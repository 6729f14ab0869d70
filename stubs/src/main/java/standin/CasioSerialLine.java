/*
 * Stand-in for what the Casio device libraries' serial ports (jp.co.casio.caios/vx.framework.device.SerialCom) share:
 * their constants, and a line whose cable leads to the stand-in terminal (see Cable).
 */
package standin;

import java.io.IOException;

public class CasioSerialLine {
	public static final int SERIAL_TYPE_COM1 = 1, SERIAL_TYPE_COM2 = 2, SERIAL_TYPE_COM3 = 3, SERIAL_TYPE_COM4 = 4,
			SERIAL_TYPE_COM5 = 5, SERIAL_TYPE_COM6 = 6;
	public static final int SERIAL_BOUDRATE_1200 = 1200, SERIAL_BOUDRATE_2400 = 2400, SERIAL_BOUDRATE_4800 = 4800,
			SERIAL_BOUDRATE_9600 = 9600, SERIAL_BOUDRATE_14400 = 14400, SERIAL_BOUDRATE_19200 = 19200,
			SERIAL_BOUDRATE_38400 = 38400, SERIAL_BOUDRATE_115000 = 115200;
	public static final int SERIAL_BITLEN_8 = 8, SERIAL_PARITY_NON = 0, SERIAL_STOP_1 = 1, SERIAL_FLOW_NON = 0;

	private Cable cable;
	private int endStatus;

	/** 0 for ports COM1..COM6, -1 otherwise. */
	protected int openLine(int port) {
		return port >= SERIAL_TYPE_COM1 && port <= SERIAL_TYPE_COM6 ? 0 : -1;
	}

	protected boolean connectLine() {
		try {
			cable = new Cable();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	protected int disconnectLine() {
		try {
			if (cable != null) {
				cable.close();
			}
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}

	/** What arrived within a few milliseconds: the count, -1 when the line is down. */
	protected int readLine(byte[] buffer) {
		try {
			endStatus = 0;
			return cable.read(buffer, 0, buffer.length, 10);
		} catch (IOException | RuntimeException e) {
			endStatus = -1;
			return -1;
		}
	}

	protected int writeLine(byte[] data, int len) {
		try {
			cable.write(data, len);
			endStatus = 0;
		} catch (IOException | RuntimeException e) {
			endStatus = -1;
		}
		return endStatus;
	}

	/** 0 when the last read or write went well. */
	protected int endStatus() {
		return endStatus;
	}
}
