/*
 * A plain holder for a mutable pair of double coordinates, whose public fields callers read and
 * set directly.
 */
package com.sap.cloud.mobile.fiori.ocr;

/**
 * A point with double coordinates, e.g. a corner of a detected word scaled to the 0..1 range of
 * the frame.
 */
public class PointD {
    public double x;
    public double y;

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
