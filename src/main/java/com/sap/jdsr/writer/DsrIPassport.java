package com.sap.jdsr.writer;

import com.sap.jdsr.passport.DSRPassportApplVarPart;

/**
 * A passport that travels with a request through the components of a distributed system: the
 * fixed fields (trace flag, component names, service, user, action, transaction, client, system
 * type, root context and connection ids, connection counter) and the variable items.
 */
public interface DsrIPassport {

	/**
	 * @return the passport encoded in its binary network form
	 */
	byte[] getNetPassport();

	/**
	 * @return the transaction id
	 */
	String getTransId();

	/**
	 * @param transId the transaction id
	 * @return whether the transaction id was taken
	 */
	boolean setTransId(String transId);

	/**
	 * @param trcfg the trace flag
	 */
	void setTraceFlag(int trcfg);

	/**
	 * @return the trace flag
	 */
	int getTraceFlag();

	/**
	 * Adds the SAT bit to the trace flag.
	 */
	void addSATToTraceFlag();

	/**
	 * @return whether the SAT bit is set in the trace flag
	 */
	boolean isSATSetInTraceFlag();

	/**
	 * Removes the SAT bit from the trace flag.
	 */
	void removeSATFromFraceFlag();

	/**
	 * @return the service type
	 */
	int getService();

	/**
	 * @param sapServiceType the service type
	 */
	void setService(int sapServiceType);

	/**
	 * @return the action type
	 */
	int getActionType();

	/**
	 * @param actionType the action type
	 */
	void setActionType(int actionType);

	/**
	 * @return the system id (component name) of this component
	 */
	String getCompName();

	/**
	 * @param compName the system id (component name)
	 * @return whether the name was taken
	 */
	boolean setCompName(String compName);

	/**
	 * @return the system id (component name) of the component that sent the passport
	 */
	String getPrevCompName();

	/**
	 * @param prevCompName the system id of the previous component
	 * @return whether the name was taken
	 */
	boolean setPrevCompName(String prevCompName);

	/**
	 * @return the action
	 */
	String getAction();

	/**
	 * @param action the action
	 * @return whether the action was taken
	 */
	boolean setAction(String action);

	/**
	 * @return the user id
	 */
	String getUserId();

	/**
	 * @param userId the user id
	 * @return whether the user id was taken
	 */
	boolean setUserId(String userId);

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
	 * @param connectionIdBytes the connection id
	 */
	void setConnectionIdBytes(byte[] connectionIdBytes);

	/**
	 * @return the connection id as hex text
	 */
	String getConnectionIdHex();

	/**
	 * @return the connection counter
	 */
	int getConnectionCounter();

	/**
	 * @param connectionCounter the connection counter
	 */
	void setConnectionCounter(int connectionCounter);

	/**
	 * @return the variable items, system items first
	 */
	DSRPassportApplVarPart[] getVarItems();

	/**
	 * @return the sub record certificate of this passport
	 */
	DsrISubRecordCert getSubRecordCert();

	/**
	 * Sets this passport from a sub record certificate.
	 * 
	 * @param cert the certificate
	 */
	void setByCert(DsrISubRecordCert cert);

	/**
	 * Sets this passport from its binary network form.
	 * 
	 * @param netPassport the encoded passport
	 * @return whether the bytes held a passport
	 */
	boolean setByNetPassport(byte[] netPassport);

	/**
	 * Sets this passport from another one.
	 * 
	 * @param dsrPassport the passport to copy
	 */
	void setByPassport(DsrIPassport dsrPassport);

	/**
	 * Resets the passport.
	 */
	void clear();

	/**
	 * @return whether the passport is valid
	 */
	boolean isValid();
}
