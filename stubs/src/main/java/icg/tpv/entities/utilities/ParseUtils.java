/* Stand-in for the point-of-sale host application's plug-in API (outside code): only what the plug-ins use. */
package icg.tpv.entities.utilities;

import java.math.BigDecimal;

public class ParseUtils {
	public static BigDecimal stringToBigDecimal(String s, BigDecimal defaultValue) {
		try {
			return new BigDecimal(s.trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}
}
