package javax.wbem;

/**
 * Stand-in for the JSR 48 WBEM exception: a DMTF error code and a message.
 */
public class WBEMException extends Exception {

	public static final int CIM_ERR_FAILED = 1;
	public static final int CIM_ERR_NOT_FOUND = 6;

	private int mID;

	public WBEMException(int id, String message) {
		super(message);
		mID = id;
	}

	public int getID() {
		return mID;
	}
}
