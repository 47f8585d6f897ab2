/*
 * Keeps a class definition as given; getProperty and getMethod share a search that returns the
 * first match, or null if none or the array is null.
 */
package javax.cim;

/**
 * Stand-in for the JSR 48 class definition. Properties and methods are found by name ignoring
 * case, as CIM names are compared.
 */
public class CIMClass {

	private CIMObjectPath mPath;
	private String mSuperClassName;
	private CIMQualifier[] mQualifiers;
	private CIMClassProperty[] mProperties;
	private CIMMethod[] mMethods;
	private boolean mAssociation;
	private boolean mKeyed;

	public CIMClass(CIMObjectPath path, String superClassName, CIMQualifier[] qualifiers,
			CIMClassProperty[] properties, CIMMethod[] methods, boolean isAssociation, boolean isKeyed) {
		mPath = path;
		mSuperClassName = superClassName;
		mQualifiers = qualifiers;
		mProperties = properties;
		mMethods = methods;
		mAssociation = isAssociation;
		mKeyed = isKeyed;
	}

	public String getName() {
		return mPath.getObjectName();
	}

	public CIMObjectPath getObjectPath() {
		return mPath;
	}

	public String getSuperClassName() {
		return mSuperClassName;
	}

	public CIMQualifier[] getQualifiers() {
		return mQualifiers;
	}

	public CIMClassProperty[] getProperties() {
		return mProperties;
	}

	public CIMClassProperty getProperty(String name) {
		return find(mProperties, name);
	}

	public CIMMethod[] getMethods() {
		return mMethods;
	}

	public CIMMethod getMethod(String name) {
		return find(mMethods, name);
	}

	public boolean isAssociation() {
		return mAssociation;
	}

	public boolean isKeyed() {
		return mKeyed;
	}

	private static <T extends CIMTypedElement> T find(T[] elements, String name) {
		for (int i = 0; elements != null && i < elements.length; i++) {
			if (elements[i].getName().equalsIgnoreCase(name)) {
				return elements[i];
			}
		}
		return null;
	}
}
