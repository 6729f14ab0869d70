package icg.android.devices.gateway.webservice.utils;

public class StringUtils {

	/**
	 * Cuts the text into consecutive pieces of the given length, in order; the last piece holds what is left.
	 * Example: ("142530", 2) gives {"14", "25", "30"}.
	 */
	public static String[] splitByLength(String s, int length) {
		String[] parts = new String[(s.length() + length - 1) / length];
		for (int i = 0; i < parts.length; i++)
			parts[i] = s.substring(i * length, Math.min(s.length(), (i + 1) * length));
		return parts;
	}
}
