/* Stand-in for the SOAP library's property description (outside code, not served by any registry reached here): only the members the entities use. */
package org.ksoap2.serialization;

/** Name, namespace and type of one property of a KvmSerializable entity. */
public class PropertyInfo {
	public static final Class<String> STRING_CLASS = String.class;
	public static final Class<Integer> INTEGER_CLASS = Integer.class;
	public static final Class<Boolean> BOOLEAN_CLASS = Boolean.class;
	public static final Class<java.util.Vector> VECTOR_CLASS = java.util.Vector.class;

	public String name;
	public String namespace;
	public Object type;

	public void setName(String name) {
		this.name = name;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public void setType(Object type) {
		this.type = type;
	}
}
