package com.norrerel.kapark.entity;

/**
 * Holds map data for a parking lot.
 */
public class ParkingLotMapData {
    private byte[] googleStaticMapBytes;

    /**
     * @return the  googleStaticMapBytes
     */
    public byte[] getGoogleStaticMapBytes() {
        return googleStaticMapBytes;
    }

    /**
     * @param googleStaticMapBytes - the bytes for the google static map.
     */
    public void setGoogleStaticMapBytes(byte[] googleStaticMapBytes) {
        this.googleStaticMapBytes = googleStaticMapBytes;
    }
}
