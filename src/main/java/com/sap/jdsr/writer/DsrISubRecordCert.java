package com.sap.jdsr.writer;

/**
 * A sub record certificate from which a passport can be set and which a passport can hand out.
 */
public interface DsrISubRecordCert {
}
