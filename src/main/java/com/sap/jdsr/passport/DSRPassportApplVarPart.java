/*
 * Holds one variable item of a passport (application id, key, datatype tag and value) and
 * serializes it as a 7-byte header followed by the value bytes. Each constructor fixes the
 * datatype, stores the value, sets length to 7 plus the payload size and marks the item as an
 * application item. getByteArray then writes exactly length bytes. The value and type setters
 * leave length as it is, so a caller that changes a value must also call the matching setLength
 * before getByteArray.
 */
package com.sap.jdsr.passport;

import com.sap.jdsr.util.ConvertHelper;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class DSRPassportApplVarPart {
	public static final int VARIABLE_PART_TYPE_SYSTEM = 1;
	public static final int VARIABLE_PART_TYPE_APPLICATION = 2;

	private int applId;
	private int applKey;
	private int type;
	/**
	 * Total encoded size of the item, including its 7-byte header; getByteArray allocates exactly
	 * this many bytes.
	 */
	private int length = 0; 
	private byte[] byteValue = null;
	private int intValue;
	private String strValue = "";
	/**
	 * Stays 0 until a constructor or setVarPartType sets it; passport code reads it to put the
	 * item in the system or the application list.
	 */
	private int varPartType = 0;
	public static final int BYTE_TYPE = 1;
	public static final int INTEGER_TYPE = 2;
	public static final int GUID_TYPE = 3;
	public static final int STRING_TYPE = 4;
	
	public DSRPassportApplVarPart(int applId, int key, byte[] value) {
		this.applId = applId;
		this.applKey = key;
		type = BYTE_TYPE;
		if (value != null) {
			byteValue = new byte[value.length];
			System.arraycopy(value, 0, byteValue, 0, value.length);
			setLength(byteValue);
		} else {
			// A null array gives a header-only item of 7 bytes, and getByteArray then writes no
			// value.
			length = 7;
		}
		varPartType = DSRPassportApplVarPart.VARIABLE_PART_TYPE_APPLICATION;
	}
	
	public DSRPassportApplVarPart(int applId, int key, int value) {
		this.applId = applId;
		this.applKey = key;
		type = DSRPassportApplVarPart.INTEGER_TYPE;
		this.intValue = value;
		setLength(value);
		varPartType = DSRPassportApplVarPart.VARIABLE_PART_TYPE_APPLICATION;
	}

	public DSRPassportApplVarPart(int applId, int key, String value) {
		this.applId = applId;
		this.applKey = key;
		type = STRING_TYPE;
		this.strValue = value;
		setLength(value);
		varPartType = DSRPassportApplVarPart.VARIABLE_PART_TYPE_APPLICATION;
	}

	/**
	 * The application id goes at offset 0 and the key at 2, two bytes each; the type takes one
	 * byte at 4, the length two bytes at 5, and the value starts at 7. For the string "abc",
	 * length is 10 and bytes 7 to 9 hold its UTF-8 form. A type outside the four constants leaves
	 * the value area zero.
	 */
	public byte[] getByteArray() {
		byte[] res = new byte[length];
		ConvertHelper.int2TwoByte( applId, res, 0);
		ConvertHelper.int2TwoByte( applKey, res, 2);
		ConvertHelper.int2OneByte( type, res, 4);
		ConvertHelper.int2TwoByte( length, res, 5);
		switch (type) {
			case DSRPassportApplVarPart.BYTE_TYPE: 
			case DSRPassportApplVarPart.GUID_TYPE:
				if (byteValue != null) {
					System.arraycopy(byteValue, 0, res, 7, byteValue.length); 
				}
				break;
			case DSRPassportApplVarPart.STRING_TYPE:
				// Length was computed from UTF-8 bytes, so the same charset is used here.
				byte[] retVal = strValue.getBytes(Charset.forName("UTF-8"));
				System.arraycopy(retVal, 0, res, 7, retVal.length);
				break;
			case DSRPassportApplVarPart.INTEGER_TYPE:
				ConvertHelper.int2FourByte(intValue, res, 7);
				break;	
		}			
		return res;
	}

	public int getApplId() {
		return applId;
	}

	public int getKey() {
		return applKey;
	}

	public int getType() {
		return type;
	}

	public int getLength() {
		return length;
	}

	/**
	 * Returns the stored array itself, not a copy, so changes made by the caller show up in later
	 * getByteArray output.
	 */
	public byte[] getBytes() {
		return byteValue;
	}

	public int getIntValue() {
		return intValue;
	}

	public String getStrValue() {
		return strValue;
	}
	public void setApplId(int applId) {
		this.applId = applId;
	}

	public void setKey(int key) {
		this.applKey = key;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * A null array throws here; the byte constructor skips this call on null, setting the header-only length 7.
	 */
	public void setLength(byte[] value) {
		length = 7 + value.length;
	}
	
	/**
	 * The argument is ignored; an integer item is always 7 plus 4, that is 11 bytes.
	 */
	public void setLength(int value) {
		length = 7 + 4;
	}

	public void setLength(String value) {
		try {
			length = 7 + value.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public void setByteValue(byte[] value) {
		if (value != null) {
			byteValue = new byte[value.length];
			System.arraycopy(value, 0, byteValue, 0, value.length);
		}
	}
	
	public void setIntValue(int value) {
		this.intValue = value;
	}

	public void setStrValue(String value) {
		strValue = value;
	}

	public int getVarPartType() {
		return varPartType;
	}

	public void setVarPartType(int type) {
		varPartType = type;
	}
}
