package com.pax.poslink.proxy;

import java.util.Arrays;

public interface ProxyPosConnection {

	public int writeData(String data, int timeout);

	class RecvHandler {
		/**
		 * Reads one byte at a time and discards bytes until STX is seen. STX itself is not stored;
		 * every later byte up to and including ETX and the following LRC byte is appended to
		 * strResp; a read of no bytes adds nothing. Returns 0 on a full frame, or the negative read
		 * result.
		 */
		public static int doRecv(StringBuffer strResp, int timeOut, RecvHandlerExecutor handlerExecutor) {
			byte[] tmpBuff = new byte[1];
			int read = 0;
			StringBuilder msgAfterSTX = new StringBuilder();
			boolean startRead = false;
			boolean barrier = false;
			while(true) {
				Arrays.fill(tmpBuff, (byte)0);
				read = handlerExecutor.onDoRecv(tmpBuff, 1, timeOut);
				if (read < 0) {
					break;
				}
				if (!startRead) {
					int stxIndex = 0;
					for (int i=0; i<read; i++) {
						// 0x02 = STX
						if (tmpBuff[i] == 0x02) {
							startRead = true;
							stxIndex = i;
							break;
						}
					}
					if (!startRead) {
						continue;
					}
					int result = MsgAfterSTXHandler.handleMsgAfterSTX(tmpBuff, stxIndex + 1, msgAfterSTX);
					// ETX was the last byte in the buffer, so the next byte read is taken as the
					// LRC.
					if (result == MsgAfterSTXHandler.ETX_BUT_NO_LRC) {
						barrier = true;
					} else if (result == MsgAfterSTXHandler.RECV_ALL) {
						strResp.append(msgAfterSTX);
						return 0;
					}
				} else if (read > 0) {
					if (barrier) {
						// This byte is the LRC that follows ETX; it completes the frame without
						// being checked for ETX.
						strResp.append(msgAfterSTX.append((char)tmpBuff[0]));
						return 0;
					}
					int result = MsgAfterSTXHandler.handleMsgAfterSTX(tmpBuff, 0, msgAfterSTX);
					if (result == MsgAfterSTXHandler.ETX_BUT_NO_LRC) {
						barrier = true;
						continue;
					} else if (result == MsgAfterSTXHandler.RECV_ALL) {
						strResp.append(msgAfterSTX);
						return 0;
					}
				}
			}

			return read;
		}
	}

	interface RecvHandlerExecutor{
		int onDoRecv(byte[] tmpBuff, int size, int optTimeout);
	}

	class MsgAfterSTXHandler {
		public static final int NO_ETX = 1;
		public static final int ETX_BUT_NO_LRC = 2;
		public static final int RECV_ALL = 3;
		/**
		 * Appends bytes from index "from" onward. Returns RECV_ALL when ETX and the following byte
		 * are both in buff, ETX_BUT_NO_LRC when ETX is the last byte, and otherwise NO_ETX.
		 */
		public static int handleMsgAfterSTX(byte[] buff, int from, StringBuilder sb) {
			for (int i=from; i<buff.length; i++) {
				// 0x03 = ETX, followed by the LRC byte
				if (buff[i] == 0x03) {
					sb.append((char)buff[i]);
					if (i+1 < buff.length) {
						sb.append((char)buff[i+1]);
						return MsgAfterSTXHandler.RECV_ALL;
					} else {
						return MsgAfterSTXHandler.ETX_BUT_NO_LRC;
					}
				}
				sb.append((char)buff[i]);
			}
			return MsgAfterSTXHandler.NO_ETX;
		}
	}

	public int open();

	public void close();

	public int recvData(final StringBuffer strResp, final int optTimeout);

	public int exchange(String reqData, final StringBuffer strResp);

}
