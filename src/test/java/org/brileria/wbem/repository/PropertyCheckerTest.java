/*
 * Tests PropertyChecker.checkPropertiesSanity on classes built in memory with the example's
 * helpers. check passes the device field as superclass whenever the class names any superclass.
 * Name and override faults are expected as IllegalArgumentException through refused, and qualifier
 * and count faults as WBEMException with CIM_ERR_FAILED through failed. MethodVerificationTest
 * reuses failed and names. One test sets a system property and clears it in finally so the others
 * run non-strict.
 */
package org.brileria.wbem.repository;

import static org.brileria.wbem.repository.ClassCheckExample.*;
import static org.junit.Assert.*;

import com.ws.wbem.jserver.CIMRepository;

import javax.cim.CIMClass;
import javax.cim.CIMClassProperty;
import javax.cim.CIMDataType;
import javax.cim.CIMQualifier;
import javax.cim.CIMTypedElement;
import javax.wbem.WBEMException;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class PropertyCheckerTest {

	static final int STRING = CIMDataType.STRING;
	static final CIMQualifier KEY = qualifier("Key", true);

	CIMRepository repository = repository();
	PropertyChecker checker = new PropertyChecker(new CIMOMUtils(repository));
	/**
	 * Name is a key with Key and Description qualifiers, and Status is plain. overridesAreChecked
	 * replaces this field, which is safe only because each test gets its own instance.
	 */
	CIMClass device = cimClass("EX_Device", null, new CIMClassProperty[] {
		property("Name", STRING, true, KEY, qualifier("Description", "Device")), property("Status", STRING, false) });

	CIMClass check(CIMClass cc, int keys, int refs, boolean indication) throws WBEMException {
		// Only the presence of a superclass name matters; its value is not looked up.
		CIMClass superclass = cc.getSuperClassName() == null ? null : device;
		return checker.checkPropertiesSanity(NS, cc, keys, refs, superclass, indication);
	}

	String refused(String superClassName, CIMClassProperty... properties) {
		return assertThrows(IllegalArgumentException.class,
			() -> check(cimClass("EX_Bad", superClassName, properties), 0, 0, false)).getMessage();
	}

	static String failed(ThrowingRunnable check) {
		// Also asserts the code, so a CIM_ERR_NOT_FOUND from the repository would fail the test.
		WBEMException e = assertThrows(WBEMException.class, check);
		assertEquals(WBEMException.CIM_ERR_FAILED, e.getID());
		return e.getMessage();
	}

	/**
	 * Space-separated names in array order; an empty array gives "".
	 */
	static String names(CIMTypedElement[] elements) {
		StringBuilder s = new StringBuilder();
		for (CIMTypedElement e : elements) {
			s.append(s.length() == 0 ? "" : " ").append(e.getName());
		}
		return s.toString();
	}

	@Test
	public void subclassGetsLocalPropertiesThenInheritedOnes() throws WBEMException {
		CIMClass disk = check(cimClass("EX_Disk", "EX_Device", new CIMClassProperty[] {
			property("Name", STRING, false, qualifier("Override", "EX_Device.Name"), qualifier("Description", "Disk")),
			property("Slot", 2, true, KEY) }), 0, 0, false);
		CIMClassProperty[] p = disk.getProperties();
		// Local Name and Slot come first, then the inherited Status. The inherited Name is dropped
		// as overridden.
		assertEquals("Name Slot Status", names(p));
		assertEquals("Override", p[0].getQualifiers()[0].getName());
		// There are three qualifiers: Override and Description=Disk are local, and Key is
		// inherited; the inherited Description is dropped.
		assertEquals(3, p[0].getQualifiers().length);
		assertEquals("Disk", p[0].getQualifier("Description").getValue());
		// Name's key flag is false locally, yet the merged property is a key carrying the Key
		// qualifier.
		assertTrue("overriding a Key property makes a key", p[0].isKey() && p[0].getQualifier("key") != null);
		assertFalse(p[0].isPropagated() || p[1].isPropagated());
		assertTrue(p[2].isPropagated());
		// The result is keyed although cimClass builds the class with isKeyed false.
		assertTrue(disk.isKeyed());
	}

	@Test
	public void namesAndTypesAreChecked() {
		// Reserved names are matched ignoring case.
		assertTrue(refused(null, property("sElEcT", STRING, false)).contains("reserved"));
		assertTrue(refused(null, property("Name", STRING, false), property("NAME", STRING, false))
			.contains("NAME is given more than once"));
		// A reference property is refused in a class that is not an association.
		assertTrue(refused(null, property("Disk", CIMDataType.REFERENCE, false)).contains("no association"));
		// A key property may not be an array.
		assertTrue(refused(null, new CIMClassProperty("Ids", new CIMDataType(STRING, true), null, null, true, false))
			.contains("is an array"));
	}

	@Test
	public void overridesAreChecked() {
		CIMQualifier override = qualifier("Override", "Name");
		assertTrue(refused(null, property("Name", STRING, true, override)).contains("no superclass"));
		assertTrue(refused("EX_Device", property("Size", STRING, false, qualifier("Override", "Size")))
			.contains("no property of superclass EX_Device"));
		// Name and Label both override EX_Device.Name, and the message names the second one,
		// Label.
		assertTrue(refused("EX_Device", property("Name", STRING, false, override),
			property("Label", STRING, false, qualifier("Override", "EX_Device.Name"))).contains("Label"));
		// Name keeps the key flag but has no Key qualifier, so overriding it is refused as having
		// no key.
		device = cimClass("EX_Device", null, new CIMClassProperty[] { property("Name", STRING, true) });
		assertTrue(refused("EX_Device", property("Name", STRING, false, override)).contains("no key"));
	}

	@Test
	public void keysAndReferencesAreCounted() throws WBEMException {
		// An indication may not declare a key.
		assertTrue(assertThrows(IllegalArgumentException.class, () -> check(cimClass("EX_Alert", null,
			new CIMClassProperty[] { property("Id", STRING, true, KEY) }), 0, 0, true)).getMessage().contains("indication"));
		assertTrue(failed(() -> check(cimClass("EX_Thing", null, new CIMClassProperty[] {
			property("Label", STRING, false) }), 1, 0, false)).contains("no key"));
		CIMClass link = new CIMClass(path("EX_Link"), null, null, new CIMClassProperty[] {
			property("Disk", CIMDataType.REFERENCE, false) }, null, true, false);
		// The refs argument is a minimum: EX_Link has one reference, so requiring 2 fails and
		// requiring 1 passes.
		assertTrue(failed(() -> check(link, 0, 2, false)).contains("too few references"));
		assertNotNull(check(link, 0, 1, false));
	}

	@Test
	public void redefinitionWithoutOverrideIsRefusedOnlyWhenStrict() throws WBEMException {
		CIMClass disk = cimClass("EX_Disk", "EX_Device", new CIMClassProperty[] { property("Status", STRING, false) });
		// Non-strict: the local Status is kept beside the inherited one, giving "Status Name
		// Status".
		assertEquals("Status Name Status", names(check(disk, 0, 0, false).getProperties()));
		// Strictness is read from this system property. It is cleared in finally so tests that run
		// later, in any order, are not strict.
		System.setProperty("com.ws.jserver.strict", "TRUE");
		try {
			assertTrue(refused("EX_Device", property("Status", STRING, false)).contains("without Override"));
		} finally {
			System.clearProperty("com.ws.jserver.strict");
		}
	}

	@Test
	public void qualifiersMustBeDeclaredInScopeOnceAndOfTheirType() {
		// Units is not declared by repository(), In is allowed only on parameters, and KEY
		// duplicates the Key qualifier ignoring case.
		String[][] cases = { { "Units", "not declared" }, { "In", "not allowed" }, { "KEY", "more than once" } };
		for (String[] c : cases) {
			String message = failed(() -> check(cimClass("EX_Bad", null, new CIMClassProperty[] {
				property("Name", STRING, true, KEY, qualifier(c[0], true)) }), 0, 0, false));
			assertTrue(message, message.contains("Qualifier " + c[0]) && message.contains(c[1]));
		}
		// Description is declared as a string, so the Boolean value true does not fit.
		assertTrue(failed(() -> check(cimClass("EX_Bad", null, new CIMClassProperty[] {
			property("Name", STRING, true, qualifier("Description", true)) }), 0, 0, false))
			.contains("Description on Name of class EX_Bad has a value that does not fit"));
	}
}
