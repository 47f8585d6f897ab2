package javax.cim;

/**
 * Stand-in for the JSR 48 qualifier: a name and a value.
 */
public class CIMQualifier {

	private String mName;
	private Object mValue;

	/**
	 * JSR 48 adds data type and flavor.
	 */
	public CIMQualifier(String name, Object value) {
		mName = name;
		mValue = value;
	}

	public String getName() {
		return mName;
	}

	public Object getValue() {
		return mValue;
	}
}
