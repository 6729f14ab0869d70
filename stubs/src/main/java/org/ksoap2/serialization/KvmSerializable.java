/* Stand-in for the SOAP library's serialization interface (outside code, not served by any registry reached here): only the members the entities use. */
package org.ksoap2.serialization;

import java.util.Hashtable;

/** An entity whose properties are read and written by index. */
public interface KvmSerializable {
	Object getProperty(int index);

	int getPropertyCount();

	void setProperty(int index, Object value);

	void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info);
}
