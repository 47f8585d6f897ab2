package javax.cim;

/**
 * Stand-in for the JSR 48 data type: a type code, an array flag and, for a reference, the class
 * it refers to.
 */
public class CIMDataType {

	public static final int SINT64 = 7;
	public static final int STRING = 8;
	public static final int BOOLEAN = 9;
	public static final int REAL32 = 10;
	public static final int REAL64 = 11;
	public static final int REFERENCE = 14;

	private int mType;
	private boolean mArray;
	private String mRefClassName;

	public CIMDataType(int type, boolean isArray) {
		mType = type;
		mArray = isArray;
	}

	public CIMDataType(String refClassName) {
		this(REFERENCE, false);
		mRefClassName = refClassName;
	}

	public int getType() {
		return mType;
	}

	public boolean isArray() {
		return mArray;
	}

	public String getRefClassName() {
		return mRefClassName;
	}
}
