/*
 * Passport subclass that builds a version 3 passport from any DsrIPassport and can rebuild itself
 * from received bytes. The copying constructor takes the header fields, with no connection id and
 * a zero counter. Variable items are copied only when the source is a DSRPassport, and each one
 * goes into the system or application list according to its variable-part type.
 */
package com.sap.jdsr.passport;

import com.sap.jdsr.writer.DsrIPassport;

public class DSRPassportJco extends DSRPassport {

	public DSRPassportJco() {}
	public DSRPassportJco(DsrIPassport passport) {
		super(3, passport.getTraceFlag(), 
				passport.getCompName(),
				passport.getService(), 
				passport.getUserId(), 
				passport.getAction(),
				passport.getActionType(), 
				passport.getPrevCompName(), 
				passport.getTransId(),
				passport.getClientNumber(), 
				passport.getSystemType(), 
				passport.getRootContextIdBytes(), 
				null, 
				0
		);
		
		if (passport instanceof DSRPassport) {
			DSRPassportApplVarPart[] varItems = passport.getVarItems();
			if (varItems.length > 0) {
				for (int i = 0; i < varItems.length; i++) {
					if (varItems[i].getVarPartType() == DSRPassportApplVarPart.VARIABLE_PART_TYPE_SYSTEM) {
						this.addSystemVarItem(varItems[i]);
					}else {
						this.addVarItem(varItems[i]);
					}
				}
			}
		}
	}
	
	@Override
	public void setConnectionCounter(int counter) {
		connectionCounter = counter;
	}
	
	@Override
	public void setConnectionIdBytes(byte[] connId) {
		int len = connId.length;
		if (len > 16) {
			len = 16;
		}
		connectionIDB = new byte[len];
		System.arraycopy(connId, 0, connectionIDB, 0, len);
	}
	
	@Override
	public boolean setByNetPassport(byte[] data) {
		DSRPassport dSRPassport = EncodeDecode.decodeBytePassport(data);
		
		if (dSRPassport == null) {
			return false;
		}
		super.setPassport(dSRPassport);
		return true;
	}
	
}
