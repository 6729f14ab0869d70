package icg.android.devices.gateway.webservice.base.encoders;

public class Base16 {

	private static final char[] UPPER_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * Two upper-case hex digits per byte, no separators, as the BAC Credomatic authorizer takes track data and KSN.
	 */
	public static String byteArrayToHexStringCredomatic(byte[] data) {
		StringBuilder hex = new StringBuilder(data.length * 2);
		for (byte b : data)
			hex.append(UPPER_DIGITS[(b >> 4) & 0x0F]).append(UPPER_DIGITS[b & 0x0F]);
		return hex.toString();
	}
}
