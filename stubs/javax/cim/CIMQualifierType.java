package javax.cim;

/**
 * Stand-in for the JSR 48 qualifier declaration: its path (namespace and name), its data type and
 * the scope bits of the elements that may carry it.
 */
public class CIMQualifierType {

	private CIMObjectPath mPath;
	private CIMDataType mType;
	private int mScope;

	/**
	 * JSR 48 also takes default value and flavor.
	 */
	public CIMQualifierType(CIMObjectPath path, CIMDataType type, int scope) {
		mPath = path;
		mType = type;
		mScope = scope;
	}

	public CIMObjectPath getObjectPath() {
		return mPath;
	}

	public CIMDataType getDataType() {
		return mType;
	}

	public int getScope() {
		return mScope;
	}
}
