package javax.cim;

/**
 * Stand-in for the JSR 48 object path: only the namespace and the object name are kept.
 */
public class CIMObjectPath {

	private String mNamespace;
	private String mObjectName;

	public CIMObjectPath(String scheme, String host, String port, String namespace, String objectName, Object keys) {
		mNamespace = namespace;
		mObjectName = objectName;
	}

	public String getNamespace() {
		return mNamespace;
	}

	public String getObjectName() {
		return mObjectName;
	}
}
