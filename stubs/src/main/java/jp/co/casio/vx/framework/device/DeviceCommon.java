/* Stand-in for the Casio VR7000 device library's common device constants. */
package jp.co.casio.vx.framework.device;

public class DeviceCommon {
	public static final int DEVICE_MODE_COMMON = 0;
	public static final String DEVICE_HOST_LOCALHOST = "localhost";
}
