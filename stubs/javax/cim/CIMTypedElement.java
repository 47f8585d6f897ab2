package javax.cim;

/**
 * Stand-in for the JSR 48 API: what a property, a method and a parameter share, a name, a data
 * type and qualifiers.
 */
public abstract class CIMTypedElement {

	private String mName;
	private CIMDataType mType;
	/**
	 * JSR 48's CIMTypedElement holds no qualifiers; subclasses do.
	 */
	private CIMQualifier[] mQualifiers;

	CIMTypedElement(String name, CIMDataType type, CIMQualifier[] qualifiers) {
		mName = name;
		mType = type;
		mQualifiers = qualifiers;
	}

	public String getName() {
		return mName;
	}

	public CIMDataType getDataType() {
		return mType;
	}

	public CIMQualifier[] getQualifiers() {
		return mQualifiers;
	}

	/** Finds a qualifier by name, ignoring case; null when there is none. */
	public CIMQualifier getQualifier(String name) {
		for (int i = 0; mQualifiers != null && i < mQualifiers.length; i++) {
			if (mQualifiers[i].getName().equalsIgnoreCase(name)) {
				return mQualifiers[i];
			}
		}
		return null;
	}
}
