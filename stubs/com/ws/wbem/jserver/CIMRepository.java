package com.ws.wbem.jserver;

import java.util.HashMap;
import java.util.Map;

import javax.cim.CIMClass;
import javax.cim.CIMObjectPath;
import javax.cim.CIMQualifierType;
import javax.wbem.WBEMException;

/**
 * Stand-in for the server's class repository: an in-memory store of classes and qualifier
 * declarations, by namespace and by name ignoring case. The localOnly and includeQualifiers flags
 * of getClass are not applied: the stored class is returned as it is.
 */
public class CIMRepository {

	private Map<String, CIMClass> mClasses = new HashMap<String, CIMClass>();
	private Map<String, CIMQualifierType> mQualifierTypes = new HashMap<String, CIMQualifierType>();

	public void createClass(CIMClass cc) {
		mClasses.put(key(cc.getObjectPath()), cc);
	}

	public void setQualifierType(CIMQualifierType qt) {
		mQualifierTypes.put(key(qt.getObjectPath()), qt);
	}

	public CIMClass getClass(CIMObjectPath path, boolean localOnly, boolean includeQualifiers) throws WBEMException {
		return get(mClasses, path);
	}

	public CIMQualifierType getQualifierType(CIMObjectPath path) throws WBEMException {
		return get(mQualifierTypes, path);
	}

	private static <T> T get(Map<String, T> store, CIMObjectPath path) throws WBEMException {
		T found = store.get(key(path));
		if (found == null) {
			throw new WBEMException(WBEMException.CIM_ERR_NOT_FOUND, path.getNamespace() + ":" + path.getObjectName());
		}
		return found;
	}

	private static String key(CIMObjectPath path) {
		return path.getNamespace() + ":" + path.getObjectName().toLowerCase();
	}
}
