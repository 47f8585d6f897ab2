/*
 * Runs the class-creation checks end to end against an in-memory repository. main builds a
 * repository of qualifier declarations and EX_Volume, then passes each class through create.
 * create looks up the superclass, lets PropertyChecker and then MethodVerification return a
 * checked class, and stores that result so a later subclass can fetch it. The order of calls
 * matters: EX_Device must be stored before EX_Disk is created. The third class is expected to be
 * refused, and print and qualifiers only format what was stored.
 */
package org.brileria.wbem.repository;

import com.ws.wbem.jserver.CIMRepository;

import javax.cim.CIMClass;
import javax.cim.CIMClassProperty;
import javax.cim.CIMDataType;
import javax.cim.CIMMethod;
import javax.cim.CIMObjectPath;
import javax.cim.CIMParameter;
import javax.cim.CIMQualifier;
import javax.cim.CIMQualifierType;
import javax.cim.CIMTypedElement;
import javax.wbem.WBEMException;

/**
 * Does the server's part when classes are created in a namespace: declares the qualifiers, checks
 * a superclass and a subclass with PropertyChecker and MethodVerification, stores them, prints
 * them, and shows the refusal of a faulty class.
 */
public class ClassCheckExample {

	/**
	 * Every path, declaration and check uses this one namespace, because repository entries are
	 * keyed by namespace plus the lowercased name, so a lookup under another namespace would miss
	 * them.
	 */
	static final String NS = "root/example";
	/**
	 * Return type shared by every method built here and by MethodVerificationTest.
	 */
	static final CIMDataType UINT32 = new CIMDataType(4, false);

	public static void main(String[] args) throws WBEMException {
		// utils and MethodVerification share this repository, so qualifier lookups and superclass
		// lookups see the declarations made here and the classes create stores.
		CIMRepository repository = repository();
		CIMOMUtils utils = new CIMOMUtils(repository);
		PropertyChecker properties = new PropertyChecker(utils);
		MethodVerification methods = new MethodVerification(utils, repository);

		// A root class, so create demands one key. Name sets both the key flag and a Key
		// qualifier.
		CIMClass device = cimClass("EX_Device", null,
			new CIMClassProperty[] {
				property("Name", CIMDataType.STRING, true, qualifier("Key", true)),
				property("Status", CIMDataType.STRING, false, qualifier("Description", "Operational status")) },
			new CIMMethod("Reset", UINT32, null, new CIMParameter[0], false));
		// EX_Device is stored here, before EX_Disk is built; otherwise create's superclass lookup
		// for EX_Disk would throw.
		print(create(repository, properties, methods, device));

		// Name and Reset are redefined with Override, and Mount's parameter refers to EX_Volume,
		// which repository() already stored. The tests expect a reference to a class that is not
		// stored to be refused.
		CIMClass disk = cimClass("EX_Disk", "EX_Device",
			new CIMClassProperty[] {
				property("Name", CIMDataType.STRING, false, qualifier("Override", "EX_Device.Name")),
				property("Capacity", 6 /* uint64 */, false) },
			new CIMMethod("Reset", UINT32, new CIMQualifier[] { qualifier("Override", "Reset") },
				new CIMParameter[0], false),
			new CIMMethod("Mount", UINT32, null, new CIMParameter[] {
				new CIMParameter("Volume", new CIMDataType("EX_Volume"), new CIMQualifier[] { qualifier("In", true) }) },
				false));
		print(create(repository, properties, methods, disk));

		CIMClass faulty = cimClass("EX_Query", null,
			new CIMClassProperty[] { property("Select", CIMDataType.STRING, true, qualifier("Key", true)) });
		// PropertyCheckerTest expects a reserved property name such as Select to raise
		// IllegalArgumentException, and qualifier or count faults to raise WBEMException, so both
		// are caught.
		try {
			create(repository, properties, methods, faulty);
		} catch (IllegalArgumentException | WBEMException e) {
			System.out.println("Refused " + faulty.getName() + ": " + e.getMessage());
		}
	}

	/**
	 * A repository holding the qualifier declarations (scope bits: 8 property, 16 reference,
	 * 32 method, 64 parameter) and EX_Volume, the class that Mount's parameter refers to.
	 */
	static CIMRepository repository() {
		CIMRepository repository = new CIMRepository();
		declare(repository, "Key", CIMDataType.BOOLEAN, 8 | 16);
		declare(repository, "Override", CIMDataType.STRING, 8 | 16 | 32);
		declare(repository, "Description", CIMDataType.STRING, 8 | 16 | 32 | 64);
		declare(repository, "In", CIMDataType.BOOLEAN, 64);
		repository.createClass(cimClass("EX_Volume", null, new CIMClassProperty[0]));
		return repository;
	}

	/** Checks a root class (one key needed) or a subclass of a stored class, then stores it. */
	static CIMClass create(CIMRepository repository, PropertyChecker properties, MethodVerification methods,
						   CIMClass cc) throws WBEMException {
		// getClass as shown throws WBEMException (CIM_ERR_NOT_FOUND) when the named superclass is
		// not stored yet.
		CIMClass superclass = cc.getSuperClassName() == null ? null
			: repository.getClass(path(cc.getSuperClassName()), false, true);
		// The keys argument is 1 for a root class and 0 for a subclass, which inherits its keys: 1
		// for EX_Device, 0 for EX_Disk. No references are required, and the class is not an
		// indication. cc is replaced because the checker returns the merged class.
		cc = properties.checkPropertiesSanity(NS, cc, superclass == null ? 1 : 0, 0, superclass, false);
		// Receives the output of the property check, so the methods are merged into the class that
		// already has its inherited properties.
		cc = methods.verifyAndUpdateMethod(NS, cc, superclass);
		// The merged class is stored, so a subclass created later inherits its members from it.
		repository.createClass(cc);
		return cc;
	}

	static void declare(CIMRepository repository, String name, int type, int scope) {
		// The scope is a bit set, for example Override's 8|16|32 = 56, which allows it on
		// properties, references and methods but not on parameters (64).
		repository.setQualifierType(new CIMQualifierType(path(name), new CIMDataType(type, false), scope));
	}

	static CIMObjectPath path(String name) {
		return new CIMObjectPath(null, null, null, NS, name, null);
	}

	static CIMQualifier qualifier(String name, Object value) {
		return new CIMQualifier(name, value);
	}

	static CIMClassProperty property(String name, int type, boolean key, CIMQualifier... qualifiers) {
		// The value is null and propagated is false; the key flag is separate from any Key
		// qualifier passed in.
		return new CIMClassProperty(name, new CIMDataType(type, false), null, qualifiers, key, false);
	}

	static CIMClass cimClass(String name, String superClassName, CIMClassProperty[] properties, CIMMethod... methods) {
		// The class has no class qualifiers, is not an association, and isKeyed is false. methods
		// may be an empty array or, as in the tests, null.
		return new CIMClass(path(name), superClassName, null, properties, methods, false, false);
	}

	static void print(CIMClass cc) {
		System.out.println("Class " + cc.getName() + (cc.getSuperClassName() == null ? "" : " : " + cc.getSuperClassName()));
		for (CIMClassProperty p : cc.getProperties()) {
			System.out.println("  property " + p.getName() + " key=" + p.isKey() + " propagated=" + p.isPropagated()
				+ qualifiers(p));
		}
		for (CIMMethod m : cc.getMethods()) {
			StringBuilder parameters = new StringBuilder();
			for (CIMParameter p : m.getParameters()) {
				// getRefClassName is non-null only for a type built with the String constructor,
				// so only reference parameters get " ref Class".
				parameters.append(parameters.length() == 0 ? "" : ", ").append(p.getName())
					.append(p.getDataType().getRefClassName() == null ? "" : " ref " + p.getDataType().getRefClassName());
			}
			System.out.println("  method " + m.getName() + "(" + parameters + ") propagated=" + m.isPropagated()
				+ qualifiers(m));
		}
	}

	private static String qualifiers(CIMTypedElement element) {
		StringBuilder s = new StringBuilder();
		// Null or empty qualifiers give "". Otherwise the result is, for example, " [Key=true,
		// Description=Operational status]": the bracket opens at index 0 and is closed on return.
		for (int i = 0; element.getQualifiers() != null && i < element.getQualifiers().length; i++) {
			CIMQualifier q = element.getQualifiers()[i];
			s.append(i == 0 ? " [" : ", ").append(q.getName()).append('=').append(q.getValue());
		}
		return s.length() == 0 ? "" : s.append(']').toString();
	}
}
