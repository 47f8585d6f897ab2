package javax.cim;

/**
 * Stand-in for the JSR 48 method parameter.
 */
public class CIMParameter extends CIMTypedElement {

	public CIMParameter(String name, CIMDataType type, CIMQualifier[] qualifiers) {
		super(name, type, qualifiers);
	}
}
