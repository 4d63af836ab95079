package com.sap.cloud.mobile.fiori.maps.edit;

import android.os.Parcelable;

import java.text.DecimalFormat;

/**
 * Annotation Marker for MapEditor
 */
public interface AnnotationMarker<T> extends Parcelable {

    /**
     * Get Location name
     *
     * @return Location name
     */
    String getName();

    /**
     * Set Location name
     *
     * @param name of the location
     */
    void setName(String name);

    /**
     * Sets address for marker
     *
     * @param address result text
     */
    void setAddress(String address);

    /**
     * Gets address for marker
     *
     * @return address result text
     */
    String getAddress();

    /**
     * Gets location of marker
     */
    public T getPosition();

    /**
     * Sets location of marker
     *
     * @param position location
     *
     */
    public void setPosition(T position);

    /**
     * Returns the marker sequence
     *
     * @return marker sequence
     */
    public int getSequence();

    /**
     * Returns true if marker is selected
     *
     * @return marker selection state
     */
    public boolean isSelected();

    /**
     * Sets marker selection state
     *
     * @param selected true if selected
     */
    public void setSelected(boolean selected);

    /**
     * Used by branch edits in MapEditor, whose result is inserted right after the new point in the
     * points list.
     */
    public AnnotationMarker<T> branch();

    /**
     * Creates a string in Sexagesimal format and returns it
     *
     * @return Location in Sexagesimal format
     */
    static String toSexagesimalString(double latitude, double longitude) {
        StringBuffer buffer = new StringBuffer(60);
        // Zero counts as south or west, so a latitude of exactly 0 is printed with 'S' and a
        // longitude of 0 with 'W'.
        int isNorth = (latitude > 0) ? 1 : 0;
        int isEast = (longitude > 0) ? 1 : 0;
        DecimalFormat df = new DecimalFormat("##.##");
        // Degrees, minutes and seconds are computed from the magnitude and the hemisphere letter
        // carries the sign.
        latitude = Math.abs(latitude);
        longitude = Math.abs(longitude);
        // Truncation splits whole degrees from the fraction: 48.8584 gives 48 degrees, 51.504
        // minutes, then 51 minutes and about 30.24 seconds.
        int lat = (int) latitude;
        double remLat = latitude - lat;
        double minLat = remLat * 60;
        int latMin = (int) minLat;
        double secLat = minLat - latMin;
        secLat = secLat * 60;
        // Seconds are rounded to at most two decimals, so a value just under 60 can print as "60"
        // without carrying into the minutes.
        buffer.append(lat).append('\u00B0').append(latMin).append('\'').append(df.format(secLat)).append('\"').append((isNorth == 1) ? 'N' : 'S');
        int lon = (int) longitude;
        double remLong = longitude - lon;
        double minLong = remLong * 60;
        int lonMin = (int) minLong;
        double secLong = minLong - lonMin;
        secLong = secLong * 60;
        // Latitude and longitude parts are appended with no separator between them.
        buffer.append(lon).append('\u00B0').append(lonMin).append('\'').append(df.format(secLong)).append('\"').append((isEast == 1) ? 'E' : 'W');
        return buffer.toString();
    }

    /**
     * Formats a location into a Decimal String
     */
    static String toDecimalString(double latitude, double longitude) {
        StringBuffer buffer = new StringBuffer(60);
        // Up to eight fraction digits, with trailing zeros dropped; the sign of each value is
        // kept.
        DecimalFormat df = new DecimalFormat("##.########");
        buffer.append(df.format(latitude)).append(", ").append(df.format(longitude)).toString();
        return buffer.toString();
    }

    /**
     * Creates a string in Sexagesimal format and returns it
     *
     * @return Location in Sexagesimal format
     */
    public String toSexagesimalString();
}
