package com.sap.jdsr.writer;

import com.sap.jdsr.passport.DSRPassportApplVarPart;

/**
 * A passport that travels with a request through the components of a distributed system: the
 * fixed fields (trace flag, component names, service, user, action, transaction, client, system
 * type, root context and connection ids, connection counter) and the variable items.
 */
public interface DsrIPassport {

	/**
	 * @return the transaction id
	 */
	String getTransId();

	/**
	 * @return the trace flag
	 */
	int getTraceFlag();

	/**
	 * @return the service type
	 */
	int getService();

	/**
	 * @return the action type
	 */
	int getActionType();

	/**
	 * @return the system id (component name) of this component
	 */
	String getCompName();

	/**
	 * @return the system id (component name) of the component that sent the passport
	 */
	String getPrevCompName();

	/**
	 * @return the action
	 */
	String getAction();

	/**
	 * @return the user id
	 */
	String getUserId();

	/**
	 * @return the client number
	 */
	String getClientNumber();

	/**
	 * @return the system type
	 */
	int getSystemType();

	/**
	 * @return the root context id (a GUID of at most 16 bytes)
	 */
	byte[] getRootContextIdBytes();

	/**
	 * @return the root context id as hex text
	 */
	String getRootContextIdHex();

	/**
	 * @return the connection id (a GUID of at most 16 bytes)
	 */
	byte[] getConnectionIdBytes();

	/**
	 * @return the connection id as hex text
	 */
	String getConnectionIdHex();

	/**
	 * @return the variable items, system items first
	 */
	DSRPassportApplVarPart[] getVarItems();

	/**
	 * @return whether the passport is valid
	 */
	boolean isValid();
}
