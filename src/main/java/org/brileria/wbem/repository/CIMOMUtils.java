/*
 * Validates qualifiers for PropertyChecker and MethodVerification, which the tests build from one
 * CIMOMUtils. Every declaration is read from the repository in mHandle, by namespace and qualifier
 * name. doCommonQualifierChecks checks each qualifier's uniqueness, declaration and scope.
 * verifyQualifiers checks each value against the declared type, and assignInheritedQualifiers
 * merges a subclass element's qualifiers with those of the element it redefines. Every refusal is
 * a WBEMException with CIM_ERR_FAILED and a catalog message naming the qualifier and element.
 */
package org.brileria.wbem.repository;

import com.ws.utilities.WSIStandardMessages;
import com.ws.wbem.jserver.CIMRepository;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.cim.CIMClass;
import javax.cim.CIMDataType;
import javax.cim.CIMObjectPath;
import javax.cim.CIMQualifier;
import javax.cim.CIMQualifierType;
import javax.cim.CIMTypedElement;
import javax.wbem.WBEMException;

/**
 * Checks the qualifiers of properties, methods and parameters against their declarations
 * in the repository, and merges inherited qualifiers.
 */

class CIMOMUtils {

	/**
	 * Repository the qualifier declarations are read from; it is set once by the constructor.
	 */
	CIMRepository mHandle;

	public CIMOMUtils(CIMRepository handle) {
		mHandle = handle;
	}

	/**
	 * Each qualifier must be given once, be declared in the namespace and have the scope
	 * (8 property, 16 reference, 32 method, 64 parameter) among those of its declaration.
	 * @return the checked qualifiers
	 */
	CIMQualifier[] doCommonQualifierChecks(String namespace, String elementName, CIMQualifier[] qualifiers, int scope)
	throws WBEMException
	{
		// Names are lowercased, so "Key" and "KEY" count as duplicates. The map is used only for
		// membership.
		Hashtable<String, String> names = new Hashtable<String, String>();
		for(int i = 0; qualifiers != null && i < qualifiers.length; i++) {
			String qname = qualifiers[i].getName();
			// put returns the previous value, so a non-null result means the name was already
			// seen. Duplicates are found before the declaration lookup.
			if(names.put(qname.toLowerCase(), "") != null) {
				Object[] o = {qname, elementName};
				throw new WBEMException(WBEMException.CIM_ERR_FAILED,
					WSIStandardMessages.getMessage("ERROR_QUALIFIER_DUPLICATE", o));
			}
			// For example, In is declared with scope 64. On a property (scope 8), 64 & 8 = 0, so
			// it is refused as not allowed.
			if((getQualifierType(namespace, qname, elementName).getScope() & scope) == 0) {
				Object[] o = {qname, elementName};
				throw new WBEMException(WBEMException.CIM_ERR_FAILED,
					WSIStandardMessages.getMessage("ERROR_QUALIFIER_INVALID_SCOPE", o));
			}
		}
		// The same array comes back unchanged, and null stays null.
		return qualifiers;
	}

	/**
	 * The value of each qualifier must fit the data type of its declaration; a null value passes.
	 */
	void verifyQualifiers(CIMTypedElement element, String className, String namespace, CIMClass superclass,
						  String elementName, CIMDataType type, boolean isKey)
	throws WBEMException
	{
		CIMQualifier[] qt = element.getQualifiers();
		for(int i = 0; qt != null && i < qt.length; i++) {
			Object value = qt[i].getValue();
			CIMDataType dt = getQualifierType(namespace, qt[i].getName(), elementName).getDataType();
			int t = dt.getType();
			// A null value always fits. An array declaration accepts any Java array. Boolean and
			// string declarations need Boolean and String, type codes up to SINT64 and the real
			// types need a Number, and other types pass unchecked. For example, Description
			// declared as STRING but given true fails.
			boolean fits = value == null
				|| (dt.isArray() ? value.getClass().isArray()
				: t == CIMDataType.BOOLEAN ? value instanceof Boolean
				: t == CIMDataType.STRING ? value instanceof String
				: t <= CIMDataType.SINT64 || t == CIMDataType.REAL32 || t == CIMDataType.REAL64 ? value instanceof Number
				: true);
			if(!fits) {
				Object[] o = {qt[i].getName(), elementName, className};
				throw new WBEMException(WBEMException.CIM_ERR_FAILED,
					WSIStandardMessages.getMessage("ERROR_QUALIFIER_INVALID_TYPE", o));
			}
		}
	}

	/**
	 * The local qualifiers, then each inherited one whose name is not among them.
	 */
	CIMQualifier[] assignInheritedQualifiers(CIMQualifier[] local, CIMQualifier[] inherited) {
		// Local qualifiers come first in their order, then inherited ones not named locally
		// (ignoring case). Local [Override, Description=Disk] with inherited [Key,
		// Description=Device] gives [Override, Description=Disk, Key].
		ArrayList<CIMQualifier> l = new ArrayList<CIMQualifier>();
		Hashtable<String, String> names = new Hashtable<String, String>();
		for(int i = 0; local != null && i < local.length; i++) {
			l.add(local[i]);
			names.put(local[i].getName().toLowerCase(), "");
		}
		for(int i = 0; inherited != null && i < inherited.length; i++) {
			if(names.get(inherited[i].getName().toLowerCase()) == null) {
				l.add(inherited[i]);
			}
		}
		return l.toArray(new CIMQualifier[l.size()]);
	}

	/**
	 * Any repository failure, including not found, is rethrown as CIM_ERR_FAILED with
	 * ERROR_QUALIFIER_NOT_DECLARED, and the original exception is dropped.
	 */
	private CIMQualifierType getQualifierType(String namespace, String qname, String elementName) throws WBEMException {
		try {
			return mHandle.getQualifierType(new CIMObjectPath(null, null, null, namespace, qname, null));
		} catch (WBEMException e) {
			Object[] o = {qname, elementName, namespace};
			throw new WBEMException(WBEMException.CIM_ERR_FAILED,
				WSIStandardMessages.getMessage("ERROR_QUALIFIER_NOT_DECLARED", o));
		}
	}
}
