/*
 * Holds an immutable latitude and longitude pair whose equality, hash and ordering all treat the
 * coordinates as exact double values, so markers can be matched and sorted by position.
 */
package com.sap.cloud.mobile.fiori.maps;

/**
 * FioriPoint represents a geographical location with latitude and longitude.
 */
public class FioriPoint implements Comparable<FioriPoint>{

    public final double latitude;

    public final double longitude;

    /**
     * Create a FioriPoint instance.
     *
     * @param latitude  Latitude
     * @param longitude Longitude
     */
    public FioriPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public int hashCode() {
        // Folds each 64-bit pattern into 32 bits and XORs the two results, so swapping latitude
        // and longitude gives the same hash.
        long longitudeBits = Double.doubleToLongBits(longitude);
        long latitudeBits = Double.doubleToLongBits(latitude);
        return (int) (longitudeBits ^ (longitudeBits >>> 32)) ^ (int) (latitudeBits ^ (latitudeBits >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        FioriPoint other = (FioriPoint) obj;
        // Bit patterns are compared, so NaN equals NaN while 0.0 and -0.0 differ, matching
        // Double.compare in compareTo.
        return Double.doubleToLongBits(this.longitude)  == Double.doubleToLongBits(other.longitude) && Double.doubleToLongBits(this.latitude) == Double.doubleToLongBits(other.latitude);
    }

    @Override
    public int compareTo(FioriPoint point) {
        // Latitude decides first, and longitude only breaks ties.
        int lat = Double.compare(latitude, point.latitude);
        if (lat == 0) {
            return Double.compare(longitude, point.longitude);
        }
        return lat;
    }
}
