package javax.cim;

/**
 * Stand-in for the JSR 48 method.
 */
public class CIMMethod extends CIMTypedElement {

	private CIMParameter[] mParameters;
	private boolean mPropagated;

	public CIMMethod(String name, CIMDataType type, CIMQualifier[] qualifiers, CIMParameter[] parameters,
			boolean propagated) {
		// JSR 48's constructor also takes the origin class.
		super(name, type, qualifiers);
		mParameters = parameters;
		mPropagated = propagated;
	}

	public CIMParameter[] getParameters() {
		return mParameters;
	}

	public boolean isPropagated() {
		return mPropagated;
	}
}
