package org.brileria.wbem.repository;

import com.ws.utilities.WSIStandardMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.cim.CIMClass;
import javax.cim.CIMClassProperty;
import javax.cim.CIMDataType;
import javax.cim.CIMQualifier;
import javax.wbem.WBEMException;

/**
 * Verifies the properties of a class and merges in the properties
 * inherited from its superclass.
 */
 
class PropertyChecker {

	CIMOMUtils mUtils;

	public PropertyChecker(CIMOMUtils cu){
		mUtils = cu;
	}
	// this array must be sorted!!!
	private static final String[] mReservedCIMWords =
	new String[] { "and", "from", "not", "or", "select", "where" }; 
	
	/** 
	 * Do basic sanity checking on the properties of a class.
	 * @param namespace The namespace in which the class and properties reside.
	 * @param cc The CIMClass to validate.
	 * @param mintKeys number of keys still required
	 * @param mintRefs number of references still required
	 * @throws WBEMException, IllegalArgumentException
	 * @return The modified CIMClass
	 */
	CIMClass checkPropertiesSanity(String namespace, 
								   CIMClass cc, 
								   int mintKeys, 
								   int mintRefs, 
								   CIMClass superclass, 
								   boolean isIndication) 
	throws WBEMException, IllegalArgumentException
	{

		// Each local property is checked and rebuilt, then the class is rebuilt with them and with
		// inherited properties appended. Failures on a single property throw
		// IllegalArgumentException; missing keys or references throw WBEMException.
		CIMClassProperty[] prt = cc.getProperties();
		Hashtable<String, String> overrideMap = new Hashtable<String, String>(); // stores override and overridden property names
		Hashtable<String, String> propNames = new Hashtable<String, String>(); // stores property names for duplicate check

		for(int i = 0; prt != null && i < prt.length; i++) {

			CIMClassProperty pe = prt[i];
			if(pe.getName() == null) {
				Object[] o = {cc.getName()};
				throw new IllegalArgumentException(WSIStandardMessages.getMessage("ERROR_PROPERTY_INVALID_NAME", o));
			}

			CIMDataType cdt = pe.getDataType();
			if(cdt == null) {
				Object[] o = {pe.getName(), cc.getName()};
				throw new IllegalArgumentException(WSIStandardMessages.getMessage("ERROR_PROPERTY_INVALID_TYPE", o));
			}
			int cdtt = cdt.getType();
			// Only type codes 0 to 15 pass; 16 or more and negatives are refused.
			if(cdtt >= 16 || cdtt <= -1) {  // must be basic type
				Object[] o = {pe.getName(), cc.getName()};
				throw new IllegalArgumentException(WSIStandardMessages.getMessage("ERROR_PROPERTY_INVALID_TYPE", o));
			}

			// The name is lowercased before the search, so "Select" and "SELECT" are refused too.
			// binarySearch finds entries only in a sorted array.
			if(Arrays.binarySearch(mReservedCIMWords, pe.getName().toLowerCase()) >= 0) {
				Object[] o = {pe.getName(), cc.getName()};
				throw new IllegalArgumentException(WSIStandardMessages.getMessage("ERROR_PROPERTY_RESERVED_NAME", o));
			}
			
			// check for duplicate property names
			if(propNames.get(pe.getName().toLowerCase()) != null) {                                        
				Object[] o = {pe.getName(), cc.getName()};
				throw new IllegalArgumentException(WSIStandardMessages.getMessage("ERROR_PROPERTY_DUPLICATE", o));
			}
			// Lowercased keys make "Name" and "name" duplicates.
			propNames.put(pe.getName().toLowerCase(), "");  // add to duplication hashtable
		
						
			//don't cope with the properties superclass information
			pe = new CIMClassProperty(pe.getName(), pe.getDataType(), pe.getValue(),pe.getQualifiers(), pe.isKey(), false);
		
			// now verify qualifiers
			CIMQualifier[] qt = pe.getQualifiers();

			// A reference, which only an association may hold. Each one lowers the count of
			// references still required.
			if(pe.getDataType().getType() == CIMDataType.REFERENCE) {
				if(cc.isAssociation()) {
					qt = mUtils.doCommonQualifierChecks(namespace, pe.getName(), qt, 16);
					// mark this reference requirement as off
					mintRefs--;     
				} else {
					Object[] o = {pe.getName(), cc.getName()};
					throw new IllegalArgumentException(WSIStandardMessages.getMessage("ERROR_PROPERTY_INVALID_TYPE_REF", o));
				}
			} else {
				qt = mUtils.doCommonQualifierChecks(namespace, pe.getName(), qt, 8);
			}

			// must have at least one of the keys
			boolean isKey = pe.isKey();
			if (isKey) {
				// Key properties must not be arrays.
				if(pe.getDataType().isArray()) {
					Object[] o = {pe.getName(), cc.getName()};
					throw new IllegalArgumentException(WSIStandardMessages.getMessage("ERROR_PROPERTY_INVALID_TYPE_KEY", o));
				}
			}

			// check for property name duplication with ci_property override name
			boolean newKey = false;
			
						
			// Must run before the key check below, which reads the Override qualifier of the
			// returned property.
			pe = handlePropertyOverride(namespace, cc, pe, overrideMap, superclass);
			CIMQualifier qe = pe.getQualifier("Override");
					
			// A key without Override marks the class as keyed by setting mintKeys to -1. An
			// indication may not declare a key.
			if ((qe == null && isKey) || (qe != null && newKey)) {
				if (isIndication) {
					Object[] o = {pe.getName(), cc.getName()};
					throw new IllegalArgumentException(WSIStandardMessages.getMessage("ERROR_PROPERTY_INVALID_KEY_INDICATION", o));
				} else { 
					mintKeys = -1;
				}
			}
			

			mUtils.verifyQualifiers(pe, cc.getName(), namespace, superclass, 
							pe.getName(), pe.getDataType(), pe.isKey());

			// The checked copy replaces the entry so the rebuilt class below carries it.
			prt[i] = pe;		
	
		}
		
		if (prt!=null) {
			cc = new CIMClass(cc.getObjectPath(), cc.getSuperClassName(), cc.getQualifiers(), prt, cc.getMethods(), cc.isAssociation(), cc.isKeyed());
		}

		// -1 means a local key was seen, so the class is rebuilt as keyed.
		if (mintKeys == -1 && !isIndication) {
			cc = new CIMClass(cc.getObjectPath(), cc.getSuperClassName(), cc.getQualifiers(), cc.getProperties(),
							  cc.getMethods(), cc.isAssociation(), true); // key qualifier
		}
				

		// Example: mintKeys 1 with no local key stays 1 and fails; 0 never fails.
		if (mintKeys > 0) {  // >0 means none of the matching keys were seen
			Object[] o = {cc.getName()};
			throw new WBEMException(WBEMException.CIM_ERR_FAILED,
					WSIStandardMessages.getMessage("ERROR_CLASS_MISSING_KEYS", o));
		}

		// Example: mintRefs 2 with one reference property ends at 1 and fails.
		if (mintRefs > 0) {  // >0 means none of the references were seen
			Object[] o = {cc.getName()};
			throw new WBEMException(WBEMException.CIM_ERR_FAILED,
					WSIStandardMessages.getMessage("ERROR_CLASS_MISSING_REFS", o));
		}

		// assign SuperClass properties by copy
		cc = assignInheritedProperties(namespace, cc, overrideMap, superclass);
				
		return cc;
	}

	/**
	 * Without Override, a property named like a superclass property is refused only when the
	 * system property com.ws.jserver.strict is "true" in any case. Otherwise it is returned
	 * unchanged.
	 */
	private CIMClassProperty handlePropertyOverride(String namespace, CIMClass cc, CIMClassProperty pe, 
							Hashtable<String, String> overrideMap, CIMClass superclass)
	throws WBEMException, IllegalArgumentException
	{	
		String trennzeichen = ".";
		int trenner = 0;                             
		CIMQualifier qe = pe.getQualifier("Override");
		boolean overrideInvalid = false;
		
		if(qe == null) {
			if (superclass != null && superclass.getProperty(pe.getName()) != null) {
				String strict = System.getProperty("com.ws.jserver.strict");
				if (strict != null && strict.equalsIgnoreCase("true")) {
					overrideInvalid = true;
						}
			}
			if (overrideInvalid) {
				Object[] o = {cc.getName(), pe.getName()};
				throw new IllegalArgumentException(WSIStandardMessages.getMessage("ERROR_QUALIFIER_OVERRIDE_NOT_USED", o));
			} else {
				return pe;
			}
		}
			
		Object rawValue = qe.getValue();
		String stringValue = null;
		if (rawValue != null)
		  stringValue = (String) rawValue;
			
		// An Override qualifier with no value or an empty string is refused.
		if((rawValue == null) || (stringValue == null)
			|| stringValue.equals("")) {
			Object[] o = {pe.getName(), cc.getName()};
			throw new IllegalArgumentException(WSIStandardMessages.getMessage("ERROR_PROPERTY_INVALID_QUALIFIER_OVERRIDE", o));
		} 
		else {
			String originClass = null;
			String overriddenName = null;
			CIMClassProperty ope = null;
			// "CIM_A.Size" and "Size" both give "Size". originClass is set only when text precedes
			// the dot and is used only in the error message.
			trenner = stringValue.indexOf(trennzeichen);   // find trennzeichen
			overriddenName = stringValue.substring(trenner + 1, stringValue.length());
			if(trenner > 0) {

				originClass = stringValue.substring(0, trenner);   // class name must not be empty
			} // a missing class-origin is allowed
		
			if(superclass == null) {
				Object[] o = {pe.getName(), cc.getName()};
				throw new IllegalArgumentException(WSIStandardMessages.getMessage("ERROR_PROPERTY_INVALID_QUALIFIER_OVERRIDE_NO_SUPERCLASS", o));
			}
				ope = superclass.getProperty(overriddenName);  // in this/superclass
				if(ope == null) {
					Object[] o = {pe.getName(), cc.getName(), superclass.getName()};
					throw new IllegalArgumentException(WSIStandardMessages.getMessage("ERROR_PROPERTY_INVALID_QUALIFIER_OVERRIDE_NO_PROPERTY", o));
				}
			if(!ope.getName().equalsIgnoreCase(overriddenName)) {  // property.name is case insensitive                              
				Object[] o = {pe.getName(), cc.getName(), originClass};
				throw new IllegalArgumentException(WSIStandardMessages.getMessage("ERROR_PROPERTY_INVALID_QUALIFIER_OVERRIDE_NO_CLASSORIGIN", o));
			}
			// A second local property overriding the same superclass property fails, since key
			// "CIM_A.Size" already maps to "B.Size".
			if(overrideMap.get(superclass.getName() + trennzeichen + ope.getName()) != null) {     // key is the qualified overridden name                                   
				Object[] o = {pe.getName(), cc.getName()};
				throw new IllegalArgumentException(WSIStandardMessages.getMessage("ERROR_PROPERTY_INVALID_QUALIFIER_OVERRIDE", o));
			}
	
			// Qualifiers are merged from the overridden property, and the result replaces the
			// local property's qualifiers.
			CIMQualifier[] uq = mUtils.assignInheritedQualifiers(pe.getQualifiers(), ope.getQualifiers());
			pe = new CIMClassProperty(pe.getName(), pe.getDataType(), pe.getValue(),uq, pe.isKey(), pe.isPropagated());

			// A key qualifier, local or merged, makes the property a key.
			if(pe.getQualifier("key") != null) {
				pe = new CIMClassProperty(pe.getName(), pe.getDataType(), pe.getValue(),pe.getQualifiers(), true, pe.isPropagated());  // key qualifier
			}
	
			// Overriding a key property with a non-key one is refused.
			if(ope.isKey() && !pe.isKey()) {                              
				Object[] o = {cc.getName(), pe.getName(), superclass.getName(), ope.getName()};
				throw new IllegalArgumentException(WSIStandardMessages.getMessage("ERROR_PROPERTY_INVALID_QUALIFIER_OVERRIDE_NOT_KEY", o));
				}
			// add ope and pe to list for checking deeper nested overrides
		
			StringBuilder key = new StringBuilder(superclass.getName());
			key.append(trennzeichen);
			key.append(ope.getName());
			StringBuilder value = new StringBuilder(cc.getName());
			value.append(trennzeichen);
			value.append(pe.getName());
			overrideMap.put(key.toString(), value.toString()); // save key and value
								
		}
			
	return pe;
		
	}
	
		/**
		 * Local properties come first, then superclass properties marked propagated. A superclass
		 * property is skipped only when a same-named local one carries Override. With no
		 * superclass, or a superclass without properties, cc is returned as is.
		 */
		private CIMClass assignInheritedProperties(String namespace, CIMClass cc, Hashtable<String, String> overrideMap, 
						   CIMClass superclass) {
	// now copy inherited properties to this class.            
	// A property in the class which has an Override has already succeeded the test for an invalid name in superclass
			ArrayList<CIMClassProperty> l=new ArrayList<CIMClassProperty>();

			// assemble
			if(superclass != null) {
			  CIMClassProperty[] superProperties = superclass.getProperties();
			  if(cc.getProperties() != null) {
				for (int i =0; i<cc.getProperties().length; i++) {
					l.add(cc.getProperties()[i]);
				}
			}
				 
			  if(superProperties != null) {                          
				  for (int i = 0; i < superProperties.length; i++) {                                                 
						CIMClassProperty pe = superProperties[i];        
						// only copy if no local override!
						// the local new name may be the name of a property's real name below the one defined from the superclass
						if(cc.getProperty(pe.getName()) == null                  // property not redefined below
						   || cc.getProperty(pe.getName()).getQualifier("Override") == null) {    // if propnames are equal, there must be an override         
							l.add(new CIMClassProperty(pe.getName(), pe.getDataType(), pe.getValue(),pe.getQualifiers(), pe.isKey(), true));                
					}
				}
			cc = new CIMClass(cc.getObjectPath(), cc.getSuperClassName(), cc.getQualifiers(), l.toArray(new CIMClassProperty[l.size()]),
								   cc.getMethods(), cc.isAssociation(), cc.isKeyed());
			  }
			}
			return cc;

			  }
			  
	
}
