package javax.cim;

/**
 * Stand-in for the JSR 48 class property.
 */
public class CIMClassProperty extends CIMTypedElement {

	private Object mValue;
	private boolean mKey;
	private boolean mPropagated;

	/**
	 * JSR 48's constructor also takes the origin class.
	 */
	public CIMClassProperty(String name, CIMDataType type, Object value, CIMQualifier[] qualifiers,
			boolean key, boolean propagated) {
		super(name, type, qualifiers);
		mValue = value;
		mKey = key;
		mPropagated = propagated;
	}

	public Object getValue() {
		return mValue;
	}

	public boolean isKey() {
		return mKey;
	}

	public boolean isPropagated() {
		return mPropagated;
	}
}
