package com.norrerel.kapark.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Expresses durations and distances between a starting point and the parking lots. 
 */
public class GoogleDistanceMatrix {

    /**
     * The starting address ordered according to the matrix rows.
     */
    private List<String> originAddresses = null;

    /**
     * The destination addresses ordered according to the matrix columns.
     */
    private List<String> destinationAddresses = null;

    /**
     * The distances/durations matrix representing rows of elements.
     */
    private List<GoogleDistanceMatrixRow> distanceMatrix = null;

    /**
     * Creates a default instance.
     */
    public GoogleDistanceMatrix() {
        originAddresses = new ArrayList<String>();
        destinationAddresses = new ArrayList<String>();
        distanceMatrix = new ArrayList<GoogleDistanceMatrixRow>();
    }

    /**
     * Gets the starting addresses ordered according to the matrix rows.
     *
     * @return the  originAddresses
     */
    public List<String> getOriginAddresses() {
        return originAddresses;
    }

    /**
     * Gets the destination addresses ordered according to the matrix columns.
     *
     * @return the  destinationAddresses
     */
    public List<String> getDestinationAddresses() {
        return destinationAddresses;
    }

    /**
     * @param origin      - the origin 1-based index
     * @param destination - the destination 1-based index
     * @return the distance matrix element indexed by rows [origin] and columns [destination]
     */
    public GoogleDistanceMatrixElement getMatrixElement(int origin, int destination) {
        GoogleDistanceMatrixRow row = distanceMatrix.get(origin - 1);
        return row.get(destination - 1);
    }

    /**
     * @param origin - the 1-base index origin
     * @return origin's row
     */
    public GoogleDistanceMatrixRow getDistanceMatrixRow(int origin) {
        return distanceMatrix.get(origin - 1);
    }

    /**
     * Sets the starting addresses according to the matrix rows ordering. No checking for ordering!
     *
     * @param originAddresses the  originAddresses to set
     */
    public void setOriginAddresses(List<String> originAddresses) {
        this.originAddresses = originAddresses;
    }

    /**
     * Sets the destination addresses according to the matrix columns ordering. No checking for ordering!
     *
     * @param destinationAddresses the  destinationAddresses to set
     */
    public void setDestinationAddresses(List<String> destinationAddresses) {
        this.destinationAddresses = destinationAddresses;
    }

    /**
     * Adds an origin row.
     *
     * @param row - the row to add
     */
    public void addDistanceMatrixRow(GoogleDistanceMatrixRow row) {
        distanceMatrix.add(row);
    }

    /**
     * Utility method to set the matrix. It overwrites previously set elements if any.
     *
     * @param distanceMatrix - the distance matrix to set
     */
    public void setMatrix(List<GoogleDistanceMatrixRow> distanceMatrix) {
        this.distanceMatrix = distanceMatrix;
    }
}
