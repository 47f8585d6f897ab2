/*
 * Tests MethodVerification.verifyAndUpdateMethod with the example's repository and helpers. Each
 * test builds classes in memory and passes the superclass directly instead of storing it. Refusals
 * go through PropertyCheckerTest.failed, so each one must be a WBEMException with CIM_ERR_FAILED,
 * matched by message text.
 */
package org.brileria.wbem.repository;

import static org.brileria.wbem.repository.ClassCheckExample.*;
import static org.brileria.wbem.repository.PropertyCheckerTest.failed;
import static org.brileria.wbem.repository.PropertyCheckerTest.names;
import static org.junit.Assert.*;

import com.ws.wbem.jserver.CIMRepository;

import javax.cim.CIMClass;
import javax.cim.CIMDataType;
import javax.cim.CIMMethod;
import javax.cim.CIMParameter;
import javax.cim.CIMQualifier;
import javax.wbem.WBEMException;

import org.junit.Test;

public class MethodVerificationTest {

	/**
	 * JUnit 4 makes a new instance per test, so each test gets a fresh repository and verifier.
	 */
	CIMRepository repository = repository();
	MethodVerification verification = new MethodVerification(new CIMOMUtils(repository), repository);
	/**
	 * The superclass for the subclass tests: Reset carries a Description qualifier, and Stop has
	 * none.
	 */
	CIMClass device = cimClass("EX_Device", null, null,
		new CIMMethod("Reset", UINT32, new CIMQualifier[] { qualifier("Description", "Restart") }, null, false),
		method("Stop", null));

	static CIMMethod method(String name, String override, CIMParameter... parameters) {
		// Without an override the method gets no qualifiers at all (null), not an empty array.
		CIMQualifier[] qualifiers = override == null ? null : new CIMQualifier[] { qualifier("Override", override) };
		return new CIMMethod(name, UINT32, qualifiers, parameters, false);
	}

	static CIMParameter parameter(String name, CIMDataType type) {
		return new CIMParameter(name, type, null);
	}

	String refused(CIMClass superclass, CIMMethod... methods) {
		// EX_Bad names no superclass, so only the superclass argument decides whether overrides
		// can be resolved.
		return failed(() -> verification.verifyAndUpdateMethod(NS, cimClass("EX_Bad", null, null, methods), superclass));
	}

	@Test
	public void subclassGetsLocalMethodsThenInheritedOnes() throws WBEMException {
		CIMClass disk = verification.verifyAndUpdateMethod(NS, cimClass("EX_Disk", "EX_Device", null,
			method("Reset", "EX_Device.Reset"),
			method("Mount", null, parameter("Volume", new CIMDataType("EX_Volume")))), device);
		CIMMethod[] m = disk.getMethods();
		// The local Reset and Mount come first, then the inherited Stop. The inherited Reset is
		// dropped because the local one overrides it.
		assertEquals("Reset Mount Stop", names(m));
		assertFalse(m[0].isPropagated() || m[1].isPropagated());
		assertTrue(m[2].isPropagated());
		assertEquals("Volume", m[1].getParameters()[0].getName());
		// The local Override comes first, and the inherited Description=Restart is merged behind
		// it.
		assertEquals("Override", m[0].getQualifiers()[0].getName());
		assertEquals("Restart", m[0].getQualifier("Description").getValue());
		// A subclass with null methods still gets every inherited method.
		CIMClass tape = verification.verifyAndUpdateMethod(NS, cimClass("EX_Tape", "EX_Device", null, (CIMMethod[]) null), device);
		assertEquals("Reset Stop", names(tape.getMethods()));
	}

	@Test
	public void namesAndReferencesAreChecked() {
		// Method names are compared ignoring case.
		assertTrue(refused(null, method("Start", null), method("start", null)).contains("start is given more than once"));
		CIMDataType string = new CIMDataType(CIMDataType.STRING, false);
		assertTrue(refused(null, method("Start", null, parameter("Id", string), parameter("Id", string)))
			.contains("Parameter Id is given more than once"));
		assertTrue(refused(null, method("Mount", null, parameter("Volume", new CIMDataType("EX_Missing"))))
			.contains("EX_Missing, which does not exist"));
	}

	@Test
	public void overridesAreChecked() {
		assertTrue(refused(null, method("Reset", "Reset")).contains("no superclass"));
		assertTrue(refused(device, method("Halt", "Halt")).contains("no method of superclass EX_Device"));
		// Two local methods may not override the same superclass method, whether it is named bare
		// or qualified by class.
		assertTrue(refused(device, method("Reset", "Reset"), method("Restart", "EX_Device.Reset"))
			.contains("Reset is given more than once"));
		// For methods a redefinition without Override is always refused, unlike properties, where
		// PropertyCheckerTest shows this only in strict mode.
		assertTrue(refused(device, method("Stop", null)).contains("redefines method Stop of its superclass without Override"));
	}
}
