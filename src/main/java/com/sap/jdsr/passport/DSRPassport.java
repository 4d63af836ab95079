package com.sap.jdsr.passport;

import com.sap.jdsr.util.ConvertHelper;
import com.sap.jdsr.writer.DsrIPassport;
import com.sap.jdsr.writer.DsrISubRecordCert;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain Java implementation of {@link DsrIPassport} interface. This 
 * implementation is independent of Java SAP specific stuff and thus most 
 * suitable for projects which can not/want not use those additional
 * libraries.
 *
 */

public class DSRPassport implements DsrIPassport {

	// Client number reported when the client bytes start with a zero byte
	private static final String NA_STRING = "N.A";

	
	private int						trcfg	 		= 0;				
	private int						servicetype	 	= 0;
	private int						acttype	 		= 0;
	private String					systemid 		= null;
	private String					prevsystemid 	= null;
	private String					action 			= null;
	private String					userid 			= null;
	private String					transid 		= null;
	private String					client 			= null;
	private String					connectionID 	= null;
	private String					rootcontextID	= null;
	protected int					connectionCounter = 0;

	private byte[]					systemidB 		= null;
	private byte[]					prevsystemidB 	= null;
	private byte[]					actionB 		= null;
	private byte[]					useridB 		= null;
	private byte[]					transidB 		= null;
	private byte[]					clientB 		= null;
	protected byte[] 				connectionIDB = null;
	private int						systemType = 2;
	private byte[] 					rootcontextIDB = null;
	private int						version = 0;

	private ArrayList<DSRPassportApplVarPart> varItemsSys = new ArrayList<DSRPassportApplVarPart>();
	private ArrayList<DSRPassportApplVarPart> varItemsUser = new ArrayList<DSRPassportApplVarPart>();
	
	// total length of all user variable items
	private int						usrVarItemsLength = 0;
	// total length of all system variable items
	private int						sysVarItemsLength = 0;

	/**
	 * Create empty passport
	 */
	public DSRPassport() {
		
	}
	
	/**
	 * Create passport from a fixed set of strings, truncated to their maximum lengths
	 * 
	 * @param version		Version number of passport
	 * @param trcfg			Trace flag setting
	 * @param SysId			System Id (maximum 32 bytes)
	 * @param serviceType	Service Type
	 * @param userId		User Id (maximum 32 bytes)
	 * @param action		Action (maximum 40 bytes)
	 * @param acttype		Action Type
	 * @param prevComponent	previous component system Id (maximum 32 bytes)
	 * @param transId		Transaction Id (maximum 32 bytes)
	 * @param clientnr		Client number (maximum 3 bytes)
	 * @param systemtype	System type (default is 2)
	 * @param rootContextID	Root context id, GUID (maximum 16 bytes)
	 * @param connectionID	Connection id, GUID (maximum 16 bytes)
	 * @param connectionCounter Connection counter
	 */
	public DSRPassport(
			int version,
			int trcfg,
			String SysId,
			int serviceType,
			String userId,
			String action,
			int acttype,
			String prevComponent,
			String transId,
			String clientnr,
			int systemtype,
			byte[] rootContextID,
			byte[] connectionID,
			int connectionCounter
			) 
	{
		// String arguments are turned into bytes with the platform default charset before
		// truncation, so the byte limits apply to encoded bytes, not characters.
		this.setByFields(version, trcfg,
				SysId == null ? null : SysId.getBytes(),
				serviceType,
				userId == null ? null : userId.getBytes(),
				action == null ? null : action.getBytes(),
				acttype,
				prevComponent == null ? null : prevComponent.getBytes(),
						transId == null ? null : transId.getBytes(),
								clientnr == null ? null : clientnr.getBytes(),
										systemtype, rootContextID, connectionID, connectionCounter);
	}

	/**
	 * Create passport from a fixed set of byte sequences, truncated to their maximum lengths
	 * 
	 * @param version		Version number of passport
	 * @param trcfg			Trace flag setting
	 * @param SysId			System Id (maximum 32 bytes)
	 * @param serviceType	Service Type
	 * @param userId		User Id (maximum 32 bytes)
	 * @param action		Action (maximum 40 bytes)
	 * @param acttype		Action Type
	 * @param prevComponent	previous component system Id (maximum 32 bytes)
	 * @param TrId			Transaction Id (maximum 32 bytes)
	 * @param clientnr		Client number (maximum 3 bytes)
	 * @param systemType	System type (default is 2)
	 * @param rootContextID	Root context id, GUID (maximum 16 bytes)
	 * @param connectionID	Connection id, GUID (maximum 16 bytes)
	 * @param connectionCounter Connection counter
	 */
	public DSRPassport(
			int version,
			int trcfg,
			byte[] SysId,
			int serviceType,
			byte[] userId,
			byte[] action,
			int acttype,
			byte[] prevComponent,
			byte[] TrId,
			byte[] clientnr,
			int systemType,
			byte[] rootContextID,
			byte[] connectionID,
			int connectionCounter
			){

		this.setByFields(version, trcfg, SysId, serviceType, userId, action, acttype, prevComponent,
				TrId, clientnr, systemType, rootContextID, connectionID, connectionCounter);
	}

	// documented in DsrIPassport
	public byte[] getNetPassport(){

		return EncodeDecode.encodeBytePassport(this);
	}

	/**
	 * Encodes this passport using the given DSR header.
	 * 
	 * @param dsrHeader	the DSR header
	 * @param length	the header length
	 * @return the encoded passport
	 */
	public byte[] getNetPassport(byte[] dsrHeader, int length){

		return EncodeDecode.encodeBytePassport(this, dsrHeader, length);
	}
	
	// documented in DsrIPassport
	public String getTransId(){

		// The string form is built lazily from the bytes and cached; trailing spaces are trimmed
		// here, unlike the other getters.
		if (transid == null && transidB != null)
			transid = new String(transidB, 0, transidB.length).trim();

		return transid;
	}
	
	// documented in DsrIPassport
	public void setTraceFlag(int trcfg)
	{
		this.trcfg = trcfg;
	}

	// documented in DsrIPassport
	public int getTraceFlag()
	{
		return trcfg;
	}

	// documented in DsrIPassport
	public int getService()
	{
		return servicetype;
	}

	// documented in DsrIPassport
	public int getActionType()
	{
		return acttype;
	}
	
	// documented in DsrIPassport
	public String getCompName(){

		// Cached string wins; the byte form is only decoded when no string was set, so a string
		// set earlier stays even if the bytes were later truncated.
		if (systemid != null)
			return systemid;

		if (systemidB != null){
			systemid = new String(systemidB);
		}
		return systemid;
	}

	// documented in DsrIPassport
	public String getPrevCompName(){

		if (prevsystemid != null)
			return prevsystemid;

		if (prevsystemidB != null){
			prevsystemid = new String(prevsystemidB);
		}
		return prevsystemid;
	}

	// documented in DsrIPassport
	public String getAction(){

		if (action != null)
			return action;

		if (actionB != null){
			action = new String(actionB);
		}

		return action;
	}

	// documented in DsrIPassport
	public String getUserId(){

		if (userid != null)
			return userid;

		if (useridB != null){
			userid = new String(useridB);
		}

		return userid;
	}

	// documented in DsrIPassport
	public int getConnectionCounter() {

		return connectionCounter;
	}

	/**
	 * Returns a byte array which contains the client number. The maximum size of the 
	 * array is 3 byte.
	 * 
	 * @return the client number as byte array
	 */
	public byte[] getClientNumberBytes() {
		return clientB;
	}
	
	// documented in DsrIPassport
	public String getClientNumber()
	{
		if (client == null)
		{
			if (clientB != null && clientB.length > 0 )
			{
				// A leading zero byte means no client number was filled in; such a value is
				// reported as "N.A" instead of decoding the zero bytes.
				if( clientB[0] == 0 )
					client = NA_STRING;
				else
					client = new String(clientB);
			}
			
		}
		return client;
	}

	// documented in DsrIPassport
	public int getSystemType()
	{
		return systemType;
	}

	/**
	 * Returns a byte array which contains the system id (component id). The maximum size of the 
	 * array is 32 byte.
	 * 
	 * @return the system id as byte array
	 * 
	 */
	public byte[] getSystemIdBytes() {
		return systemidB;

	}

	/**
	 * Returns a byte array which contains the system id (component id) of the previous component (The
	 * component which sent the current passport. The maximum size of the 
	 * byte array is 32 byte.
	 * 
	 * @return the system id of the previous component (The
	 * component which sent the current passport) as byte array
	 * 
	 */
	public byte[] getPrevSystemIdBytes() {
		return prevsystemidB;

	}

	/**
	 * Returns a byte array which contains the user id. The maximum size of the 
	 * byte array is 32 byte.
	 * 
	 * @return the user id as byte array
	 * 
	 */
	public byte[] getUserIdBytes() {
		return useridB;

	}

	/**
	 * Returns a byte array which contains the transaction id. The maximum size of the 
	 * byte array is 32 byte.
	 * 
	 * @return the transaction id as byte array
	 * 
	 */
	public byte[] getTransIdBytes() {
		return transidB;
	}

	/**
	 * Returns a byte array which contains the action. The maximum size of the 
	 * byte array is 40 byte.
	 * 
	 * @return the action as byte array
	 * 
	 */
	public byte[] getActionBytes() {
		return actionB;

	}

	// documented in DsrIPassport
	public byte[] getRootContextIdBytes() {
		return rootcontextIDB;

	}

	// documented in DsrIPassport
	@Override
	public byte[] getConnectionIdBytes() {
		return connectionIDB;

	}

	// documented in DsrIPassport
	@Override
	public String getConnectionIdHex() {
		if (connectionID == null && connectionIDB != null)
		{
			connectionID = ConvertHelper.byteArrayToHex(connectionIDB);

		}
		return connectionID;
	}

	// documented in DsrIPassport
	@Override
	public String getRootContextIdHex() {
		if (rootcontextID == null && rootcontextIDB != null)
		{
			rootcontextID = ConvertHelper.byteArrayToHex(rootcontextIDB);
		}
		return rootcontextID;
	}
	
	/**
	 * Sets the version of the passport internally.
	 * 
	 * @param version	version of the passport
	 */
	public void setVesrionInternal(int version){
		this.version = version;
	}
	
	/**
	 * Sets the trace flags of the passport internally.
	 * 
	 * @param trcfg	trace flags of the passport
	 */
	public void setTraceFlagInternal(int trcfg){
		this.trcfg = trcfg;
	}
	
	/**
	 * Set the system id; the byte form is truncated to 32 bytes.
	 * 
	 * @param systemid the system id to set
	 */
	public void setSystemIdInternal(String systemid) {
		if (systemid!=null) {
			// truncate to 32 Byte
			int iByteLendomainname = systemid.length();
			if (iByteLendomainname > 32)
				iByteLendomainname = 32;
		
			this.systemid = systemid;
			this.systemidB = new byte[iByteLendomainname];
			System.arraycopy(systemid.getBytes(), 0, this.systemidB, 0, iByteLendomainname);
		}
	}

	/**
	 * Set the service type for the passport being set up.
	 * 
	 * @param service_type the service type to be set for the passport to be set up.
	 */
	public void setServiceTypeInternal(int service_type) {
		servicetype = service_type;
	}

	/**
	 * Set the user id; the byte form is truncated to 32 bytes.
	 * 
	 */
	public void setUserIdInternal(String userid) {
		if (userid != null) {
			// truncate to 32 Byte
			int iByteLenUser = userid.length();
			if (iByteLenUser > 32)
				iByteLenUser = 32;
		
			this.userid = userid;
			this.useridB = new byte[iByteLenUser];  
			System.arraycopy(userid.getBytes(), 0, this.useridB, 0, iByteLenUser);
		}
	}

	/**
	 * Set the action part of the passport.
	 * The byte form will be truncated behind 40 characters.
	 * 
	 * @param action a string which describes the activity. This is needed to allow any diagnostic tools to discriminate various received passport records.
	 */
	public void setActionInternal(String action) {
		if (action != null) {
			// truncate to 40 Byte 
			int iByteLenAction = action.length();
			if (iByteLenAction > 40)
				iByteLenAction = 40;
		
			this.action = action;
			this.actionB = new byte[iByteLenAction];
			System.arraycopy(action.getBytes(), 0, this.actionB, 0, iByteLenAction);
		}
	}

	public void setActionTypeInternal(int acttype) {
		this.acttype = acttype;
	}

	/** 
	 * Set the previous system id (component id).
	 * The byte form will be cut behind 32 characters.
	 * 
	 * @param prevCompName	previous system
	 */
	public void setPrevSystemIdInternal(String prevCompName) {
		if (prevCompName!=null) {
			int iByteLenPrev = prevCompName.length();
			if (iByteLenPrev > 32)
				iByteLenPrev = 32; // truncate
		
			this.prevsystemid = prevCompName;
			this.prevsystemidB = new byte[iByteLenPrev];
			System.arraycopy(prevCompName.getBytes(), 0, this.prevsystemidB, 0, iByteLenPrev);
		}
	}

	/**
	 * Set the transaction id.
	 * The byte form will be truncated after 32 characters.
	 * 
	 * @param transid  the transaction id
	 */
	public void setTransIdInternal(String transid) {
		if (transid != null){
			int iByteLenTransid = transid.length();
			if (iByteLenTransid > 32)
				iByteLenTransid = 32;
		
			this.transid = transid;
			this.transidB = new byte[iByteLenTransid];
			System.arraycopy(transid.getBytes(), 0, this.transidB, 0, iByteLenTransid);
		}
	}

	/**
	 * This method sets the transaction ID given as byte array - it will internally be truncated after 32 characters
	 * @param transidB 	transaction id as byte array
	 */
	public void setTransIdBytesInternal(byte[] transidB){
		// A null array throws NullPointerException here. The cached string is reset so that
		// getTransId decodes it again from the new bytes.
		int iByteLenTransid = transidB.length;
		if (iByteLenTransid > 32)
		    iByteLenTransid = 32;

		this.transidB = new byte[iByteLenTransid];
		System.arraycopy(transidB, 0, this.transidB, 0, iByteLenTransid);
		this.transid = null;
	}

	/**
	 * This method sets the client id given as byte array - it will internally be truncated after 3 characters
	 * @param client 	client id as byte array
	 */
	public void setClientBytesInternal(byte[] client){
		// Example: a 5-byte input keeps bytes 0 to 2; the cached string is cleared so
		// getClientNumber rebuilds it.
		int iByteLenclient = client.length;
		if (iByteLenclient > 3)
			iByteLenclient = 3;

		this.clientB = new byte[iByteLenclient];
		System.arraycopy(client, 0, this.clientB, 0, iByteLenclient); 
		this.client  = null;

	}

	/**
	 * Set the system type
	 * @param systemType
	 */
	public void setSystemTypeInternal(int systemType) {
		this.systemType = systemType;
	}

	/**
	 * This method sets the root context ID given as byte array - it will internally be truncated after 16 characters
	 * @param rootcontextIDB 	root context id as byte array
	 */
	public void setRootContextIdBytesInternal(byte[] rootcontextIDB) {
		// Longer arrays are cut to the first 16 bytes; the hex cache is cleared so
		// getRootContextIdHex recomputes it.
		int iByteLenrootContextID = rootcontextIDB.length;
		if (iByteLenrootContextID > 16)
			iByteLenrootContextID = 16;

		this.rootcontextIDB = new byte[iByteLenrootContextID];
		System.arraycopy(rootcontextIDB, 0, this.rootcontextIDB, 0, iByteLenrootContextID); 
		this.rootcontextID  = null;

	}

	/**
	 * This method sets the connection ID given as byte array - it will internally be truncated after 16 characters
	 * @param connectionIDB 	connection id as byte array
	 */
	public void setConnectionIdBytesInternal(byte[] connectionIDB) {
		// The hex cache is cleared so getConnectionIdHex reflects the new bytes.
		int iByteLenconnectionID = connectionIDB.length;
		if (iByteLenconnectionID > 16)
			iByteLenconnectionID = 16;

		this.connectionIDB = new byte[iByteLenconnectionID];
		System.arraycopy(connectionIDB, 0, this.connectionIDB, 0, iByteLenconnectionID); 
		this .connectionID  = null;
	}

	/**
	 * Set the connection counter to the passport being set up.
	 * 
	 * @param connectionCounter the connection counter at the time passport creation.
	 */
	public void setConnectionCounterInternal(int connectionCounter) {
		this.connectionCounter = connectionCounter;
		
	}

	/**
	 * This method sets the passport according to the passed one.
	 * @param passport  The DSRPassport instance the new outgoing DSRPassport has to be set from
	 */
	public void setPassport(DSRPassport passport) {
		// The copy always uses version 3, drops the connection id and resets the connection
		// counter to 0; only the other fixed fields and the variable items come from the source
		// passport.
		setByFields(3, passport.getTraceFlag(), passport.getSystemIdBytes(), passport.getService(),
				passport.getUserIdBytes(), passport.getActionBytes(), passport.getActionType(), passport.getPrevSystemIdBytes(), 
				passport.getTransIdBytes(), passport.getClientNumberBytes(), passport.getSystemType(),
				passport.getRootContextIdBytes(), null, 0);

		// copy the variable items from the other passport
		DSRPassportApplVarPart[] varItems = passport.getVarItems();
		// Items are split by their own var part type into the system or user list; the totals are
		// then copied from the source rather than summed, so they only match if the source kept
		// them consistent.
		if (varItems.length > 0)
		{
			for (int i = 0; i < varItems.length; i++)
			{
				
				// var part type 1 marks a system variable part
				if( varItems[i].getVarPartType() == 1)
				{
					// add to system variable parts
					this.varItemsSys.add(varItems[i]);
										
				}
				else
				{
					// add to user variable parts
					this.varItemsUser.add(varItems[i]);
				}
			}
			
			// copy the length of the variable parts from the other passport
			this.sysVarItemsLength = passport.getSysVarItemsLength();
			this.usrVarItemsLength = passport.getAppVarItemsLength();
		}
	}
	
	/**
	 * Set the passport by handed fields, truncating byte sequences to their maximum lengths
	 * 
	 * @param version			Version number of passport
	 * @param trcflag			Trace flag setting
	 * @param systemIdByte		System Id
	 * @param servicetype		Service type
	 * @param userIdByte		User Id
	 * @param actionByte		Action
	 * @param acttype			Action type
	 * @param prevSystemIdByte	previous component system
	 * @param transidByte		Transaction Id
	 * @param clientByte		Client number
	 * @param systemType		System type
	 * @param rootcontextIDByte	Root context id
	 * @param connectionIDByte	Connection id
	 * @param connectionCounter	Connection counter
	 */
	public void setByFields(
			int version,
			int trcflag,
			byte[] systemIdByte,
			int servicetype,
			byte[] userIdByte,
			byte[] actionByte,
			int acttype,
			byte[] prevSystemIdByte,
			byte[] transidByte,
			byte[] clientByte,
			int systemType,
			byte[] rootcontextIDByte,
			byte[] connectionIDByte,
			int connectionCounter
			){
		
		// first item is the version number
		this.version = version;
		
		// second item is the trace flag
		this.trcfg=trcflag;
		
		// third item (32 Byte) is the domain / component name
		if (systemIdByte != null) {
			// Null arguments leave the current value unchanged rather than clearing it. The cached
			// string forms are not reset here, so a getter may still return a string set earlier.
			int iByteLendomainname = systemIdByte.length;
			if (iByteLendomainname > 32)
				iByteLendomainname = 32; 
		
			this.systemidB = new byte[iByteLendomainname];
			System.arraycopy(systemIdByte, 0, this.systemidB, 0, iByteLendomainname);
		}

		// fourth item is the service type
		this.servicetype = servicetype;
		
		// fifth item (32 Byte) is the user
		if (userIdByte != null) {
			int iByteLenUser = userIdByte.length;
			if (iByteLenUser > 32)
				iByteLenUser = 32;
		
			this.useridB = new byte[iByteLenUser];
			System.arraycopy(userIdByte, 0, this.useridB, 0, iByteLenUser);  
		}

		// sixth item (40 Byte) is the action
		if (actionByte != null) {
			// truncate to 40 Byte 
			int iByteLenAction = actionByte.length;
			if (iByteLenAction > 40)
				iByteLenAction =40;
			
			this.actionB = new byte[iByteLenAction];
			System.arraycopy(actionByte, 0, this.actionB, 0, iByteLenAction);
		}
		
		// seventh item is the action type
		this.acttype = acttype;
	
		// eigth item (32 Byte) is the previous domain
		if (prevSystemIdByte != null) {
			int iByteLenPrev = prevSystemIdByte.length;
			if (iByteLenPrev > 32)
				iByteLenPrev = 32; // truncate
			
			this.prevsystemidB = new byte[iByteLenPrev];
			System.arraycopy(prevSystemIdByte, 0, this.prevsystemidB, 0, iByteLenPrev);
		}

		// ninth item (32 Byte) is the transaction id
		if (transidByte != null) {
			int iByteLenTransid = transidByte.length;
			if (iByteLenTransid > 32)
				iByteLenTransid = 32;
		
			this.transidB = new byte[iByteLenTransid];
			System.arraycopy(transidByte, 0, this.transidB, 0, iByteLenTransid);
		}

		// tenth item (3 Byte) is the client number
		if (clientByte != null) {
			// truncate to 3 Byte 
			int iByteLenclient = clientByte.length;
			if (iByteLenclient > 3)
				iByteLenclient = 3;
		
			this .clientB = new byte[iByteLenclient];
			System.arraycopy(clientByte, 0, this.clientB, 0, iByteLenclient); 
		}

		// eleventh item is the system type
		this.systemType = systemType;


		// twelth item (16 Byte) is the rootContextID
		if (rootcontextIDByte != null) {			
			int iByteLenrootcontextID = rootcontextIDByte.length;
			if (iByteLenrootcontextID > 16)
				iByteLenrootcontextID = 16;

			this.rootcontextIDB = new byte[iByteLenrootcontextID];
			System.arraycopy(rootcontextIDByte, 0, this.rootcontextIDB, 0, iByteLenrootcontextID); 
		}

		// thirteenth item (16 Byte) is the connectionID
		if (connectionIDByte != null) {						
			int iByteLenconnectionID = connectionIDByte.length;
			if (iByteLenconnectionID > 16)
				iByteLenconnectionID = 16; 

			this.connectionIDB = new byte[iByteLenconnectionID];
			System.arraycopy(connectionIDByte, 0, this.connectionIDB, 0, iByteLenconnectionID); 	
		}
		
		// fourteenth item is the connection Counter
		this.connectionCounter = connectionCounter;

	}

	/**
	 * Returns an array of variable items.
	 * 
	 * @return the variable items
	 */
	public DSRPassportApplVarPart[] getVarItems() {
		// System items always come before user items in the result, in the order they were added.
		DSRPassportApplVarPart varPart[] = new DSRPassportApplVarPart[varItemsSys.size() +  varItemsUser.size()];
		int index = 0;
		
		// add the system items first
		for(int i = 0; i < varItemsSys.size(); i++){
			varPart[index++] = varItemsSys.get(i);
		}
		
		// add the user items
		for(int i = 0; i < varItemsUser.size(); i++){
			varPart[index++] = varItemsUser.get(i);
		}
		
		return varPart;
	}

	/**
	 * Add the passed {@link DSRPassportApplVarPart} to the user variable 
	 * part of the passport.
	 * 
	 * @param varPart	the variable part to be added
	 */
	public void addVarItem(DSRPassportApplVarPart varPart) {
		// Null parts are ignored. The part is added as given, so its own var part type is not
		// changed to mark it as a user item.
		if ((varPart == null)) {
			return;
		}
		
		varItemsUser.add(varPart);
		this.usrVarItemsLength += varPart.getLength();
	}

	/**
	 * Add a user variable item of type Byte
	 * 
	 * @param applId
	 * @param varItemId
	 * @param varItemValue
	 */
	public void addVarItemBytes(int applId, int varItemId,
			byte[] varItemValue) {
		DSRPassportApplVarPart varPart = new DSRPassportApplVarPart(applId, varItemId, varItemValue);
		varItemsUser.add(varPart);
		// store the total length of all user parts 
		this.usrVarItemsLength += varPart.getLength();

	}

	/**
	 * Add a user variable item of type Integer
	 * 
	 * @param applId
	 * @param varItemId
	 * @param varItemValue
	 */
	public void addVarItemInteger(int applId, int varItemId,
			int varItemValue) {
		DSRPassportApplVarPart varPart = new DSRPassportApplVarPart(applId, varItemId, varItemValue);
		varItemsUser.add(varPart);
		// store the total length of all user parts 
		this.usrVarItemsLength += varPart.getLength();

	}

	/**
	 * Add a user variable item of type String
	 * 
	 * @param applId
	 * @param varItemId
	 * @param varItemValue
	 */
	public void addVarItemString(int applId, int varItemId,
			String varItemValue) {
		DSRPassportApplVarPart varPart = new DSRPassportApplVarPart(applId, varItemId, varItemValue);
		varItemsUser.add(varPart);
		// store the total length of all user parts
		this.usrVarItemsLength += varPart.getLength();
	}

	/**
	 * Add a user variable item of type GUID (truncated to 16 bytes)
	 * 
	 * @param applId
	 * @param varItemId
	 * @param varItemValue
	 */
	public void addVarItemGUID(int applId, int varItemId,
			byte[] varItemValue) {
		DSRPassportApplVarPart part;
		
		// Longer GUIDs keep their first 16 bytes; shorter ones are stored as they are, not padded.
		// A null value throws NullPointerException.
		if (varItemValue.length > 16) {
			byte[] sGuidTruncate = new byte[16];
			System.arraycopy(varItemValue, 0, sGuidTruncate, 0, 16);
			part = new DSRPassportApplVarPart(applId, varItemId, sGuidTruncate);
		} else {
			part = new DSRPassportApplVarPart(applId, varItemId, varItemValue);
		}
		
		// type 3 marks a GUID value
		part.setType(3);
		varItemsUser.add(part);
		// store the total length of all user parts
		this.usrVarItemsLength += part.getLength();

	}

	/**
	 * Add the passed {@link DSRPassportApplVarPart} to the system variable part of the passport.
	 * 
	 * @param varPart	the variable part to be added
	 */
	public void addSystemVarItem(DSRPassportApplVarPart varPart) {
		if ((varPart == null)) {
			return;
		}

		varPart.setVarPartType(1);
		varItemsSys.add(varPart);
		this.sysVarItemsLength += varPart.getLength();
	}
		
	/**
	 * Add a system variable item of type byte
	 * 
	 * @param applId
	 * @param varItemId
	 * @param varItemValue
	 */
	public void addSystemVarItemBytes(int applId, int varItemId,
			byte[] varItemValue) {
		DSRPassportApplVarPart varPart = new DSRPassportApplVarPart(applId, varItemId, varItemValue);
		// Type 1 marks the part as a system item; setPassport relies on this mark to sort copied
		// items back into the system list.
		varPart.setVarPartType(1);
		varItemsSys.add(varPart);
		// store the total length of all system parts
		this.sysVarItemsLength += varPart.getLength();
		
	}

	/**
	 * Add a system variable item of type Integer
	 * 
	 * @param applId
	 * @param varItemId
	 * @param varItemValue
	 */
	public void addSystemVarItemInteger(int applId, int varItemId,
			int varItemValue) {
		DSRPassportApplVarPart varPart = new DSRPassportApplVarPart(applId, varItemId, varItemValue);		
		varPart.setVarPartType(1);
		varItemsSys.add(varPart);
		// store the total length of all system parts
		this.sysVarItemsLength += varPart.getLength();
		
	}

	/**
	 * Add a system variable item of type String
	 * 
	 * @param applId
	 * @param varItemId
	 * @param varItemValue
	 */
	public void addSystemVarItemString(int applId, int varItemId,
			String varItemValue) {
		DSRPassportApplVarPart varPart = new DSRPassportApplVarPart(applId, varItemId, varItemValue);
		varPart.setVarPartType(1);
		varItemsSys.add(varPart);
		// store the total length of all system parts
		this.sysVarItemsLength += varPart.getLength();
	}

	/**
	 * Add a system variable item of type GUID (truncated to 16 bytes)
	 * 
	 * @param applId
	 * @param varItemId
	 * @param varItemValue
	 */
	public void addSystemVarItemGUID(int applId, int varItemId,
			byte[] varItemValue) {
		DSRPassportApplVarPart part;
		if (varItemValue.length > 16) {
			byte[] sGuidTruncate = new byte[16];
			System.arraycopy(varItemValue, 0, sGuidTruncate, 0, 16);
			part = new DSRPassportApplVarPart(applId, varItemId, sGuidTruncate);
		} else {
			part = new DSRPassportApplVarPart(applId, varItemId, varItemValue);
		}

		part.setType(3);
		part.setVarPartType(1);
		varItemsSys.add(part);
		// store the total length of all system parts
		this.sysVarItemsLength += part.getLength();
	}
	/**
	 * Get a variable part identified by it's applicationId and it's variableItemId
	 * 
	 * @param applicationId the ID of the application the variable part belongs to
	 * @param variableItemId the ID of the variable part
	 * @return the found variable part or null
	 */
	public DSRPassportApplVarPart getItem(int applicationId, int variableItemId) {

		//search in system items
		for (int i = 0; i < varItemsSys.size(); i++){
			DSRPassportApplVarPart varPart = varItemsSys.get(i);
			// System items are searched first, so when both lists hold the same application and
			// item id, the system item is returned.
			if ( varPart.getApplId()==applicationId
					&& varPart.getKey()==variableItemId ){
				return varPart;
			}
		}
		
		//search in user items
		for (int i = 0; i < varItemsUser.size(); i++){
			DSRPassportApplVarPart varPart = varItemsUser.get(i);
			if ( varPart.getApplId()==applicationId
					&& varPart.getKey()==variableItemId ){
				return varPart;
			}
		}
		
		return null;
	}
	
	

	/**
	 * Returns the overall length of the variable part 
	 * - including one variable part header information
	 * - including variable part types (system or user)
	 * 
	 * @return length of the variable part
	 */
	public int getVarItemsLength(){

		int length = 0;
		// add the length of the system parts and it's 12 byte header
		if( varItemsSys.size() > 0 ){
			// Each non-empty group adds one 12-byte header. Example: system parts totalling 20
			// bytes and user parts totalling 30 give 20+12 + 30+12 = 74; with no items at all the
			// length is 0.
			length += sysVarItemsLength + 12; 
		} 
		
		// add the length of the user parts and it's 12 byte header
		if(varItemsUser.size() > 0 ){
			length += usrVarItemsLength + 12;
		}
		
		return length;
	}

	/**
	 * Returns the number of variable items.
	 * - number of part headers (1 for system and 1 for user parts)
	 * 
	 * @return the number of variable items
	 */
	public int getVarItemsCount(){
		int counter = 0;

		// This counts part groups, not single items: at most 2, one for system and one for user
		// items.
		if( varItemsSys.size() > 0 ){
			counter++;
		} 

		if(varItemsUser.size() > 0 ){
			counter++;
		}

		return counter;
	}

	/**
	 * @return a copy of the list of all contained system variable items
	 */
	public List<DSRPassportApplVarPart> getSystemVariablePartItems()
	{
		// Changes to the returned list do not change this passport, but the items inside are
		// shared.
		return new ArrayList<DSRPassportApplVarPart>(this.varItemsSys);
	}

	/**
	 * @return a copy of the list of all contained application variable items
	 */
	public List<DSRPassportApplVarPart> getApplicationVariablePartItems()
	{
		return new ArrayList<DSRPassportApplVarPart>(this.varItemsUser);
	}

	/**
	 * @return length of all application variable parts
	 */
	public int getAppVarItemsLength()
	{
		return usrVarItemsLength;
	}

	/**
	 * @return length of all system variable parts
	 */
	public int getSysVarItemsLength()
	{
		return sysVarItemsLength;
	}

	/**
	 * The following interface methods do nothing and return fixed values; setters such as
	 * setAction or setCompName leave the passport unchanged, unlike the Internal variants above.
	 */
	public void addSATToTraceFlag() {

	}

	public void clear() {

	}

	public DsrISubRecordCert getSubRecordCert() {
		return null;
	}

	public boolean isSATSetInTraceFlag() {
		return false;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	public void removeSATFromFraceFlag() {
		
	}

	public boolean setAction(String action) {
		return false;
	}

	public void setActionType(int actionType) {
		
	}

	public void setByCert(DsrISubRecordCert cert) {
		
	}

	public boolean setByNetPassport(byte[] netPassport) {
		return false;
	}

	public void setByPassport(DsrIPassport dsrPassport) {
		
	}

	public boolean setCompName(String compName) {
		return false;
	}

	public void setConnectionCounter(int connectionCounter) {
		
	}

	public void setConnectionIdBytes(byte[] connectionIdBytes) {
		
	}

	public boolean setPrevCompName(String prevCompName) {
		return false;
	}

	public void setService(int sapServiceType) {
		
	}

	public boolean setTransId(String transId) {
		return true;
	}

	public boolean setUserId(String userId) {
		return false;
	}

}
