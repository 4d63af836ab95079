package com.sap.jdsr.writer;

/**
 * A sub record certificate from which a passport can be set ({@link DsrIPassport#setByCert}) and
 * which a passport can hand out ({@link DsrIPassport#getSubRecordCert}).
 */
public interface DsrISubRecordCert {
}
