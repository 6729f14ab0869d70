/*
 * Carries a password, source IP and user name as a ksoap2 KvmSerializable, so the SOAP layer can
 * read and fill them by index. The three index constants tie each property to its element name and
 * type in one fixed namespace.
 */
package icg.android.devices.gateway.webservice.baccredomatic.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class CLSAutenticationHeader implements KvmSerializable {

	private final static int PASSWORD = 0;
	private final static int SOURCE_IP = 1;
	private final static int USER = 2;

	private final static String thisNamespace = "http://schemas.datacontract.org/2004/07/CSP.Authorizer.WCF";

	public String password;
	public String sourceIp;
	public String userName;

	@Override
	public int getPropertyCount() {
		// Must match the three indices 0 to 2 that the switches below handle.
		return 3;
	}

	@Override
	public Object getProperty(int index) {

		String out = null;
		switch (index) {
		case PASSWORD:
			out = (this.password == null) ? "" : this.password;
			break;
		case SOURCE_IP:
			// Unlike password and user name, a null sourceIp is returned as null rather than "".
			out = this.sourceIp;
			break;
		case USER:
			out = (this.userName == null) ? "" : this.userName;
			break;
		}
		return out;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.setNamespace(thisNamespace);
		switch (index) {
		case PASSWORD:
			info.setName("Password");
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case SOURCE_IP:
			info.setName("SourceIp");
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case USER:
			info.setName("UserName");
			info.type = PropertyInfo.STRING_CLASS;
			break;
		}

	}

	@Override
	public void setProperty(int index, Object value) {

		switch (index) {
		case PASSWORD:
			this.password = (String) value;
			break;
		case SOURCE_IP:
			this.sourceIp = (String) value;
			break;
		case USER:
			this.userName = (String) value;
			break;
		}
	}

}
