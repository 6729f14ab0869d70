package icg.android.devices.gateway;

import com.pax.poslink.CommSetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Keeps the terminal link settings in an INI file ([COMMUNICATE] section, one KEY=VALUE a line).
 */
public class SettingINI {
	private static final String SECTION = "[COMMUNICATE]";
	private static final String TYPE = "CommType";
	private static final String IP = "DestIP";
	private static final String PORT = "DestPort";
	private static final String TIMEOUT = "TimeOut";

	/** The settings in the file; empty settings when it is missing or unreadable. */
	public static CommSetting getCommSettingFromFile(String iniPath) {
		CommSetting commSetting = new CommSetting();
		Properties values = new Properties();
		try (InputStream in = new FileInputStream(iniPath)) {
			values.load(in);
		} catch (IOException e) {
			return commSetting;
		}
		commSetting.setType(values.getProperty(TYPE, ""));
		commSetting.setDestIP(values.getProperty(IP, ""));
		commSetting.setDestPort(values.getProperty(PORT, ""));
		commSetting.setTimeOut(values.getProperty(TIMEOUT, ""));
		return commSetting;
	}

	/** Writes the settings; false when the file can't be written. */
	public static boolean saveCommSettingToFile(String iniPath, CommSetting commSetting) {
		File file = new File(iniPath);
		if (file.getParentFile() == null || !file.getParentFile().isDirectory()) {
			return false;
		}
		String text = SECTION + "\n" + TYPE + "=" + commSetting.getType() + "\n" + IP + "=" + commSetting.getDestIP()
				+ "\n" + PORT + "=" + commSetting.getDestPort() + "\n" + TIMEOUT + "=" + commSetting.getTimeOut() + "\n";
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("ISO-8859-1"));
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
