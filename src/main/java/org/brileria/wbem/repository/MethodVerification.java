package org.brileria.wbem.repository;

import com.ws.utilities.WSIStandardMessages;
import com.ws.wbem.jserver.CIMRepository;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.cim.CIMClass;
import javax.cim.CIMDataType;
import javax.cim.CIMMethod;
import javax.cim.CIMObjectPath;
import javax.cim.CIMParameter;
import javax.cim.CIMQualifier;
import javax.wbem.WBEMException;

/**
 * Verifies the methods of a class and merges in the methods inherited
 * from its superclass.
 */
 
class MethodVerification {
	
	
	
	private static final String DOT = ".";
	/**
	 * CIMOMutils
	 */
	CIMOMUtils cu;
	CIMRepository mHandle;
	public MethodVerification(CIMOMUtils cu, CIMRepository handle) {
		this.cu = cu;
		mHandle = handle;
	}
	

	
	

	/**
	 * The Override value is "Class.Method" or just "Method". Only the part after the first dot is
	 * looked up in the superclass. An overriding method is returned with the qualifiers of the
	 * overridden method merged in; any other method is returned as given.
	 */
	private CIMMethod handleMethodOverride(String namespace, CIMClass cc, CIMMethod me, Hashtable<String, String> overrideMap,
						 CIMClass superclass) throws WBEMException {
		
			CIMQualifier qe = me.getQualifier("Override");
		
			if(qe != null && qe.getValue() != null) {   
				//check override content
				
				String value = (String)qe.getValue();
				// With no dot indexOf gives -1, so substring(0) keeps the whole value:
				// "CIM_A.Stop" and "Stop" both yield "Stop".
				int trenner = value.indexOf(DOT);
				String methodName = value.substring(trenner + 1, value.length());
				CIMMethod ome = null;
				if(superclass == null) {					                 
					Object[] o = {me.getName(), cc.getName()};
					throw new WBEMException(WBEMException.CIM_ERR_FAILED,
						WSIStandardMessages.getMessage("ERROR_METHOD_INVALID_QUALIFIER_OVERRIDE_NO_SUPERCLASS", o));
				}
				ome = superclass.getMethod(methodName);
				if(ome == null) {
					Object[] o = {me.getName(), cc.getName(), superclass.getName()};
					throw new WBEMException(WBEMException.CIM_ERR_FAILED,
						WSIStandardMessages.getMessage("ERROR_METHOD_INVALID_QUALIFIER_OVERRIDE_NO_METHOD", o));
				}
				if(!ome.getName().equalsIgnoreCase(methodName)) {  // method name is case insensitive                              
					Object[] o = {cc.getName(), me.getName(), superclass.getName(), ome.getName()};
					
					throw new WBEMException(WBEMException.CIM_ERR_FAILED,
						WSIStandardMessages.getMessage("ERROR_METHOD_INVALID_QUALIFIER_OVERRIDE_METHOD_NAME", o));
				}				                
				// Keys are "Superclass.method" and values "Class.method". A second local method
				// overriding the same superclass method in one class fails here.
				if(overrideMap.get(superclass.getName() + DOT + ome.getName()) != null) {                                        
					Object[] o = {methodName, cc.getName()};
					throw new WBEMException(WBEMException.CIM_ERR_FAILED, WSIStandardMessages.getMessage("ERROR_METHOD_DUPLICATE", o));
				}
				
				me = new CIMMethod(me.getName(), me.getDataType(), cu.assignInheritedQualifiers(me.getQualifiers(), ome.getQualifiers()),
								   me.getParameters(), me.isPropagated());
				
				overrideMap.put(superclass.getName() + DOT + ome.getName(), cc.getName() + DOT + me.getName());  // save key and value                                
			} else {
				
				// no override given: a superclass method of the same name is an error
				if (superclass != null && superclass.getMethod(me.getName()) != null) {
						Object[] o = {cc.getName(), me.getName()};
							throw new WBEMException(WBEMException.CIM_ERR_FAILED, WSIStandardMessages.getMessage("ERROR_METHOD_OVERRIDE_NOT_USED", o));
						}					
			}
		return me;
	}
				
				
		
	
	
	
	private void handleMethodParameters(String namespace, CIMClass cc, CIMMethod me) throws WBEMException {
//		 now verify parameters. 
		ArrayList<String> l = new ArrayList<String>();
		CIMParameter[] pt = me.getParameters();
			// Null entries are skipped. Other names must be unique within the method, compared
			// with equals, so letter case matters here.
			for(CIMParameter element : pt) {
				
				if(element != null) {   
					if(l.contains(element.getName())) {      
						Object[] o = {element.getName(), cc.getName()};
						throw new WBEMException (WBEMException.CIM_ERR_FAILED,
							WSIStandardMessages.getMessage("ERROR_PARAMETER_DUPLICATE", o));         
					} else {
						l.add(element.getName());
					}
					// a reference parameter must refer to an existing class

					if(element.getDataType().getType() == CIMDataType.REFERENCE)     {
						try {
						CIMObjectPath p = new CIMObjectPath(null, null, null, cc.getObjectPath().getNamespace(), element.getDataType().getRefClassName(), null);
						mHandle.getClass(p, true, false);
						} catch (WBEMException e) {
						Object[] o = {cc.getName(), me.getName(), element.getName(), element.getDataType().getRefClassName()};
						throw new WBEMException(WBEMException.CIM_ERR_FAILED, WSIStandardMessages.getMessage("ERROR_METHOD_INVALID_REF", o));
						}
					}

					// find out if qualifiers are valid
					CIMQualifier[] qt = element.getQualifiers();
					qt = cu.doCommonQualifierChecks(namespace, cc.getName() + DOT + me.getName() + ":" + element.getName(),
													qt, 64);
					cu.verifyQualifiers(element, cc.getName(), namespace, null, element.getName(), element.getDataType(), false);
				}
			}
		
		
	}
	
	
	
	
	
	
	/**
	 * Checks each local method and returns a rebuilt class holding the local methods followed by
	 * the superclass methods this class does not redefine. A method name repeated in any letter
	 * case fails with CIM_ERR_FAILED. So does an Override without a matching superclass method, or
	 * a same-named superclass method without Override.
	 */
	protected CIMClass verifyAndUpdateMethod(String namespace, CIMClass cc, CIMClass superclass) throws WBEMException {
		
		Hashtable<String, String> name = new Hashtable<String, String>();
		ArrayList<CIMMethod> l=new ArrayList<CIMMethod>();
		Hashtable<String, String> overrideMap = new Hashtable<String, String>();
		CIMMethod[] mt = cc.getMethods();
				
		for(int i = 0; mt != null && i < mt.length; i++)
		{
			//reset methods in order not to write superClassMethods into the systembase
			mt[i] = new CIMMethod(mt[i].getName(),mt[i].getDataType(), mt[i].getQualifiers(), mt[i].getParameters(), false);
			// Keys are lowercased, so "Start" and "start" count as duplicates.
			if(name.get(mt[i].getName().toLowerCase()) != null) {        // throw here                              
				Object[] o = {mt[i].getName(), cc.getName()};
				throw new WBEMException(WBEMException.CIM_ERR_FAILED,
					WSIStandardMessages.getMessage("ERROR_METHOD_DUPLICATE", o));					
			}
			
			//save method name to hashmap
			name.put(mt[i].getName().toLowerCase(), "");
			//verify the methods qualifiers
			CIMQualifier[] qt = mt[i].getQualifiers();
			qt = cu.doCommonQualifierChecks(namespace, cc.getName() + DOT  + mt[i].getName(),
							qt, 32);
							
			cu.verifyQualifiers(mt[i], cc.getName(), namespace, null, 
								mt[i].getName(), mt[i].getDataType(), false);
			//handle parameter
			handleMethodParameters(namespace, cc, mt[i]);
			//handle general Method overrides
			mt[i] = handleMethodOverride(namespace, cc, mt[i], overrideMap, superclass);
			l.add(mt[i]);												
				
		}
		
		
		
							
			// Superclass methods are added only when no local method has the same name in any
			// case, and they are marked propagated.
			if(superclass != null) {
				CIMMethod[] superclassMethods = superclass.getMethods();
				if(superclassMethods != null) {
					for (CIMMethod me : superclassMethods) {
						// for all methods which appear in the superclass	
						if(name.get((me.getName()).toLowerCase()) == null) { 
						  // inherit the method as it is not redefined in this class                           
						  l.add(new CIMMethod(me.getName(), me.getDataType(), me.getQualifiers(), me.getParameters(), true));
						}
					}
				}
				
			
		}

		return  new CIMClass(cc.getObjectPath(), cc.getSuperClassName(), cc.getQualifiers(), cc.getProperties(),
							  l.toArray(new CIMMethod[l.size()]), cc.isAssociation(), cc.isKeyed());
		
			
	}
	
		
	
		
}
