/*
 * Converts a passport to and from its network byte form: a fixed 226-byte header, optional
 * variable-item blocks and a closing 4-byte eye catcher. encodeBytePassport writes fields at fixed
 * offsets and gets the item blocks from getBytesVarItems. decodeBytePassport checks the frame,
 * reads the same offsets back for version 2 or for version 3 and later, and hands the item bytes
 * to readVarItems, which adds each item to the new passport. arrayCmp checks eye catchers on both
 * paths.
 */
package com.sap.jdsr.passport;

import com.sap.jdsr.util.ConvertHelper;
import com.sap.jdsr.util.DSRTrace;

import java.nio.charset.Charset;

public class EncodeDecode {
	
	public static byte[] encodeBytePassport(DSRPassport dSRPassport) {
		return encodeBytePassport(dSRPassport, null, 0);
	}	
	
	/**
	 * Offsets: eye catcher 0-3, version 4, length 5-6, trace 7-8, system id 9-40, service 41-42,
	 * user id 43-74, action 75-114, action type 115-116, previous system id 117-148, transaction
	 * id 149-180, client 181-183, system type 184-185, root context 186-201, connection id
	 * 202-217, counter 218-221, item count 222-223, item offset 224-225, items from 226. Each
	 * array is copied at its full length, so it must fit its slot.
	 */
	public static byte[] encodeBytePassport(DSRPassport dSRPassport, byte[] connId, int connCounter) {
		// 226 header bytes plus 4 for the closing eye catcher give 230; with no items the closing
		// eye catcher starts at 226.
		int len = 230 + dSRPassport.getVarItemsLength();
		byte[] buffer = new byte[len];
		
		for (int i = 0; i < len; i++) {
			buffer[i] = 0;
		}
		
		// eyecatch
		System.arraycopy(Constants.eyeCatcher, 0, buffer, 0, 4);
		// version
		buffer[4] = (byte) 3;
		// len
		buffer[5] = (byte)((len & 0xff00) >> 8);
		buffer[6] = (byte)(len & 0x00ff);
		// trace
		buffer[8] = (byte)((dSRPassport.getTraceFlag() & 0xff00) >> 8) ;
		buffer[7] = (byte)(dSRPassport.getTraceFlag() & 0x00ff);
		// compName
		byte[] arrDataTmp = dSRPassport.getSystemIdBytes();
		if (arrDataTmp != null) System.arraycopy(arrDataTmp, 0, buffer, 9, arrDataTmp.length);
		// service
		buffer[42] = (byte)(dSRPassport.getService() & 0x00ff);
		buffer[41] = (byte)((dSRPassport.getService() & 0xff00) >> 8);
		
		// UserId
		arrDataTmp = dSRPassport.getUserIdBytes();
		if (arrDataTmp != null) System.arraycopy(arrDataTmp, 0, buffer, 43, arrDataTmp.length);
		
		// Action
		arrDataTmp = dSRPassport.getActionBytes();
		if (arrDataTmp != null) System.arraycopy(arrDataTmp, 0, buffer, 75, arrDataTmp.length);
		
		// ActionType
		buffer[115] = (byte)((dSRPassport.getActionType() & 0xff00) >> 8);
		buffer[116] = (byte)(dSRPassport.getActionType() & 0x00ff);
		
		// prevCompName
		arrDataTmp = dSRPassport.getPrevSystemIdBytes();
		if (arrDataTmp != null) System.arraycopy(arrDataTmp, 0, buffer, 117, arrDataTmp.length);
		
		// transId
		arrDataTmp = dSRPassport.getTransIdBytes();
		if (arrDataTmp != null) System.arraycopy(arrDataTmp, 0, buffer, 149, arrDataTmp.length);
		
		// clientNumber
		arrDataTmp = dSRPassport.getClientNumberBytes();
		if (arrDataTmp != null) System.arraycopy(arrDataTmp, 0, buffer, 181, arrDataTmp.length);		
		
		// system type
		buffer[185] = (byte)(dSRPassport.getSystemType() & 0x00ff);
		buffer[184] = (byte)((dSRPassport.getSystemType() & 0xff00) >> 8);
		
		// rootContextID
		arrDataTmp = dSRPassport.getRootContextIdBytes();
		if (arrDataTmp != null) System.arraycopy(arrDataTmp, 0, buffer, 186, arrDataTmp.length);
		
		// connectionID
		if (connId == null) {
			connId = dSRPassport.getConnectionIdBytes();
		}
		if (connId != null) {
			System.arraycopy(connId, 0, buffer, 202, connId.length);
		}
		int cnt = connCounter;
		if (cnt == 0) {
			cnt = dSRPassport.getConnectionCounter();
		}
		byte[] c = new byte[4];
		ConvertHelper.int2FourByte(cnt, c, 0);
		System.arraycopy(c, 0, buffer, 218, 4);
		int index = 226;
		int varItemsCount = dSRPassport.getVarItemsCount();
		arrDataTmp = getBytesVarItems(dSRPassport);
		// With no items, bytes 222 to 225 stay zero and the decoder skips the item area.
		if (varItemsCount != 0 && arrDataTmp != null) {
			buffer[222] = (byte) ((varItemsCount & 0xff00) >> 8);
			buffer[223] = (byte) (varItemsCount & 0x00ff);
			// offset var items (offset in byte)
			buffer[224] = (byte) 0;
			// The offset is always 226, the first byte after the header; the decoder drops the
			// items when it reads any other value.
			buffer[225] = (byte) 226;
			System.arraycopy(arrDataTmp, 0, buffer, index, arrDataTmp.length);
			index += arrDataTmp.length;
		}
		// write final eye catch
		System.arraycopy(Constants.eyeCatcher, 0, buffer, index, 4);
		return buffer;
	}
	
	/**
	 * Returns null rather than throwing on a bad frame. That covers null input or fewer than 7
	 * bytes, a wrong leading eye catcher, or a declared length that differs from the array length.
	 * It also covers version 2 not being exactly 185 bytes, version 3 or later being under 230
	 * bytes, any lower version, and a wrong trailing eye catcher.
	 */
	public static DSRPassport decodeBytePassport(byte[] data) {

		if (data == null)
			return null;

		if (data.length < 7)
			return null;
		
		// check beginning eye catch
		if (arrayCmp(data, 0, Constants.eyeCatcher, 0, 4) != 0) {
			return null;
		}
		// Java bytes are signed, so a negative value is shifted into 0 to 255; the trace flag
		// bytes use the same idiom.
		int version = (data[4] < 0 ? (256 + data[4]) : (data[4]));
		int len = ConvertHelper.twoByte2Int(data, 5);
		if (data.length != len) {
			return null;
		}
		if (version == 2) {
			if (185 != len) {
				return null;
			}
		} else if (version >= 3) {
			if (len < 230) {
				return null;
			}
		} else {
			return null;
		}
		// check ending eye catch
		if (arrayCmp(data, len - 4, Constants.eyeCatcher, 0, 4) != 0) {
			return null;
		}
		int i = 0;
		// 2 Bytes Trace Flags
		int hv = (data[8] < 0 ? (256 + data[8]) : (data[8]));
		int lv = (data[7] < 0 ? (256 + data[7]) : (data[7]));
		// Example: byte 7 = 0x34 and byte 8 = 0x12 give 0x1234.
		int traceFlag = (hv * 256) + lv;

		// systemId
		i = 31;
		while (i >= 0 && data[9 + i] == 0) i--;
		i++;
		byte[] compName = new byte[i];
		System.arraycopy(data, 9, compName, 0, i);
		
		// 2 Bytes Service Name
		int serviceName = ConvertHelper.twoByte2Int(data, 41);

		// UserId
		i = 31;
		while (i >= 0 && data[43 + i] == 0) i--;
		i++;
		byte[] userId = new byte[i];
		System.arraycopy(data, 43, userId, 0, i);

		// Action
		i = 39;
		while (i >= 0 && data[75 + i] == 0) i--;
		i++;
		byte[] action = new byte[i];
		System.arraycopy(data, 75, action, 0, i);

		// ActionType
		int actionType = ConvertHelper.twoByte2Int(data, 115);
		
		// prevCompName
		i = 31;
		while (i >= 0 && data[117 + i] == 0) i--;
		i++;
		byte[] prevCompName = new byte[i];
		System.arraycopy(data, 117, prevCompName, 0, i);

		// Running offset of the next field. After the 32-byte transaction id it is 181, where
		// version 2 frames end (185 = 181 + 4 for the closing eye catcher); the transaction id
		// keeps its zero bytes.
		int prevOrig = 149;
		byte[] transId = null;
		if (version >= 2) {
			// Transaction ID
			i = 32;
			transId = new byte[i];
			System.arraycopy(data, 149, transId, 0, i);
			prevOrig = 181;
		}
		byte[] clientNumber = null;
		int systemType = 0;
		byte[] rootContextID = null;
		byte[] connectionID = null;
		int connectionCounter = 0;
		int varItemsCount = 0;
		byte[] varItems = null;
		if (version >= 3) {
			// client number
			i = 3;
			clientNumber = new byte[i];
			System.arraycopy(data, prevOrig, clientNumber, 0, i);
			//System type
			systemType = ConvertHelper.twoByte2Int(data, prevOrig + 3);
			// rootcontext ID
			i = 16;
			rootContextID = new byte[i];
			System.arraycopy(data, prevOrig + 5, rootContextID, 0, i);
			// connection ID
			connectionID = new byte[i];
			System.arraycopy(data, prevOrig + 21, connectionID, 0, i);
			// connection counter
			connectionCounter = ConvertHelper.fourByte2Int(data, prevOrig + 37);
			// var items count
			varItemsCount = ConvertHelper.twoByte2Int(data, prevOrig + 41);
			//offset of var items
			prevOrig += 43;
			if (varItemsCount != 0) {
				int offsetVarItems = ConvertHelper.twoByte2Int(data, prevOrig);
				// The offset must point right after the header (224 + 2 = 226). Any other value
				// drops the items, but the passport is still returned. The item bytes are
				// everything from 226 up to the closing eye catcher.
				if (offsetVarItems == prevOrig + 2) {
					i = data.length - offsetVarItems - 4;
					if (i > 0) {
						varItems = new byte[i];
						System.arraycopy(data, offsetVarItems, varItems, 0, i);
					}
				}
			}
		}
			
		// DSRPassport
		DSRPassport dSRPassport = new DSRPassport(
				version, 
				traceFlag, 
				compName,
				serviceName, 
				userId, 
				action, 
				actionType, 
				prevCompName, 
				transId, 
				clientNumber, 
				systemType,
				rootContextID, 
				connectionID, 
				connectionCounter
		);
		
		// Items are parsed only once the passport exists, because readVarItems adds them to it;
		// after a parse error the passport keeps the items read so far.
		if (varItems != null && varItemsCount != 0) {
			readVarItems(dSRPassport, varItemsCount, varItems);
		}
		
		return dSRPassport;
	}
	
	/**
	 * Builds at most two blocks, system first, each with eye catcher (4), block type 1 (1), block
	 * length (2), attribute (1), part type (2) and entry count (2), followed by the items. The
	 * block length counts those 12 bytes plus the items, so one 11-byte integer item gives 23. The
	 * buffer is sized by getVarItemsLength, which must cover every byte written.
	 */
	private static byte[] getBytesVarItems(DSRPassport dSRPassport) {
		int len = dSRPassport.getVarItemsLength();
		byte[] varItemsCompressed = new byte[len];
		
		int index = 0;
		if (dSRPassport.getSystemVariablePartItems().size() > 0) {
			// eye catcher
			System.arraycopy(Constants.eyeCatcher, 0, varItemsCompressed, index, 4);
			index += 4;
			varItemsCompressed[index++] = (byte) 1;
			// length of the block with eye catcher
			ConvertHelper.int2TwoByte(
					4// eye catcher
					+ 1// type of the block
					+ 2// length of the block
					+ 1// attribute
					+ 2// part type
					+ 2// total entries
					+ dSRPassport.getSysVarItemsLength(),
					varItemsCompressed, 
					index
			);
			index += 2;
			boolean isAppTypeExist = dSRPassport.getApplicationVariablePartItems().size() > 0;
			// The system block's attribute is 0 when an application block follows and 1 when it is
			// the last block; the application block always uses 1.
			if (isAppTypeExist) {
				// var items attribut, not-contiguous
				varItemsCompressed[index++] = (byte) 0;
			} else {
				// var items attribut, contiguous
				varItemsCompressed[index++] = (byte) 1;
			}
			// variable part type
			ConvertHelper.int2TwoByte(DSRPassportApplVarPart.VARIABLE_PART_TYPE_SYSTEM, varItemsCompressed, index);
			index += 2;
			// total entries
			ConvertHelper.int2TwoByte(dSRPassport.getSystemVariablePartItems().size(), varItemsCompressed, index);
			index += 2;
			// variable items application id, key, datatype, value, length
			for (int i = 0; i < dSRPassport.getSystemVariablePartItems().size(); i++) {
			
				byte[] arr = ((DSRPassportApplVarPart) dSRPassport.getSystemVariablePartItems().get(i)).getByteArray();
				System.arraycopy(arr, 0, varItemsCompressed, index, arr.length);				
				index += arr.length;
			}
		}
		if (dSRPassport.getApplicationVariablePartItems().size() > 0) {
			// eye catcher
			System.arraycopy(Constants.eyeCatcher, 0, varItemsCompressed, index, 4);
			index += 4;
			varItemsCompressed[index++] = (byte) 1;
			// length of the block with eye catcher
			ConvertHelper.int2TwoByte(
					4// eye catcher
					+ 1// type of the block
					+ 2// length of the block
					+ 1// attribute
					+ 2// part type
					+ 2// total entries
					+ dSRPassport.getAppVarItemsLength(),
					varItemsCompressed, 
					index
			);
			index += 2;
			// var items attribut, contiguous
			varItemsCompressed[index++] = (byte) 1;
			// variable part type
			ConvertHelper.int2TwoByte(DSRPassportApplVarPart.VARIABLE_PART_TYPE_APPLICATION, varItemsCompressed, index);
			index += 2;
			// total entries
			ConvertHelper.int2TwoByte(dSRPassport.getApplicationVariablePartItems().size(), varItemsCompressed, index);
			index += 2;
			// variable items application id, key, datatype, value, length
			for (int i = 0; i < dSRPassport.getApplicationVariablePartItems().size(); i++) {
			
				byte[] arr = ((DSRPassportApplVarPart)dSRPassport.getApplicationVariablePartItems().get(i)).getByteArray();
				System.arraycopy(arr, 0, varItemsCompressed, index, arr.length );		
				index += arr.length;
			}
		}
		return varItemsCompressed;
	}		
	
	/**
	 * Each outer pass reads one block and runs at most varItemsCount times, stopping early when
	 * fewer than 12 bytes remain. Every bound check returns at once and keeps the items already
	 * added. The block length and attribute are not read. The part type at +8 picks the list, and
	 * any value other than the system type goes to the application list.
	 */
	private static void readVarItems(DSRPassport dSRPassport, int varItemsCount, byte[] varItems) {

		int i = 0;
		int tmp;
		int type = 0;
		int datatype = 0;
		byte[] guidBuffer = null;
		int applId = 0;
		int key = 0;
		int pos = 0;
		for (int j = 0; j < varItemsCount; j++) {
			if (pos < 0 || pos + 12 > varItems.length) {
				if (DSRTrace.isDumpActive()) {
					DSRTrace.dump("Parsing variable part of the passport failed. Block header exceeds data length!");
				}
				return;
			}
			tmp = arrayCmp(varItems, pos, Constants.eyeCatcher, 0, 4);
			if (tmp != 0) {
				if (DSRTrace.isDumpActive()) {
					DSRTrace.dump("Parsing variable part of teh passport faild. Eyecatcher is not correct!");
				}
				return;	
			}		
			type  = ConvertHelper.twoByte2Int(varItems, pos + 8);
			i = ConvertHelper.twoByte2Int(varItems, pos + 10);
			
			pos += 12;
			for (int k = 0; k < i; k++) {
				if (pos + 7 > varItems.length) {
					if (DSRTrace.isDumpActive()) {
						DSRTrace.dump("Parsing variable part of the passport failed. Item header exceeds data length!");
					}
					return;
				}
				applId = ConvertHelper.twoByte2Int(varItems, pos);
				key = ConvertHelper.twoByte2Int(varItems, pos + 2);
				datatype = ConvertHelper.oneByte2Int(varItems, pos + 4);
				// The item length includes the 7-byte header, so it must be at least 7 and its
				// payload must fit in the remaining bytes; an integer item, for example, has
				// length 11 and 4 payload bytes.
				int length = ConvertHelper.twoByte2Int(varItems, pos + 5);
				pos += 7;
				if (length < 7 || length - 7 > varItems.length - pos) {
					if (DSRTrace.isDumpActive()) {
						DSRTrace.dump("Parsing variable part of the passport failed. Item length is not correct!");
					}
					return;
				}
				if (datatype == 2 && length - 7 < 4) {
					if (DSRTrace.isDumpActive()) {
						DSRTrace.dump("Parsing variable part of the passport failed. Integer item is too short!");
					}
					return;
				}
				guidBuffer = new byte[length - 7];
				System.arraycopy(varItems, pos, guidBuffer, 0, guidBuffer.length);
				pos += guidBuffer.length;
				// A datatype outside 1 to 4 still consumes its payload but adds nothing.
				switch (datatype) {
				case 1: // bytes
					if (type == DSRPassportApplVarPart.VARIABLE_PART_TYPE_SYSTEM) {
						dSRPassport.addSystemVarItemBytes(applId, key, guidBuffer);
					} else {
						dSRPassport.addVarItemBytes(applId, key, guidBuffer);
					}
					break;
				case 2: // int
					int ivalue = ConvertHelper.fourByte2Int(guidBuffer, 0);
					if (type == DSRPassportApplVarPart.VARIABLE_PART_TYPE_SYSTEM) {
						dSRPassport.addSystemVarItemInteger(applId, key, ivalue);
					} else {
						dSRPassport.addVarItemInteger(applId, key, ivalue);
					}
					break;
				case 3: // guid bytes
					if (type == DSRPassportApplVarPart.VARIABLE_PART_TYPE_SYSTEM) {
						dSRPassport.addSystemVarItemGUID(applId, key, guidBuffer);
					} else {
						dSRPassport.addVarItemGUID(applId, key, guidBuffer);
					}
					break;
				case 4: // string
					if (type == DSRPassportApplVarPart.VARIABLE_PART_TYPE_SYSTEM) {
						// Strings are decoded as UTF-8, the charset they are encoded with.
						dSRPassport.addSystemVarItemString(applId, key, new String(guidBuffer, Charset.forName("UTF-8")));
					} else {
						dSRPassport.addVarItemString(applId, key, new String(guidBuffer, Charset.forName("UTF-8")));
					}
					break;
				}
			}
		}
	}
			
    /**
     * Returns 0 when all cnt bytes match, and otherwise the difference of the first differing
     * signed bytes; callers only test for nonzero. The caller must keep both ranges inside their
     * arrays.
     */
    private static int arrayCmp(byte[] buf1, int offset1, byte[] buf2, int offset2, int cnt) {
        for (int i = 0; i < cnt; i++) {
            if (buf1[offset1 + i] != buf2[offset2 + i]) {
                return (buf1[offset1 + i] - buf2[offset2 + i]);
            }
        }
        return 0;
    }	
	
}
