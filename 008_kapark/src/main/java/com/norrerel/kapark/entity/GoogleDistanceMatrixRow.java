package com.norrerel.kapark.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list of destination for an origin.
 */
public class GoogleDistanceMatrixRow {
    /**
     * The list of destinations for the origin.
     */
    private List<GoogleDistanceMatrixElement> row = new ArrayList<GoogleDistanceMatrixElement>();

    /**
     * Creates a default instance.
     */
    public GoogleDistanceMatrixRow() {
    }

    /**
     * Get the destination at [destination] index.
     *
     * @param destination - 0-based destination.
     * @return the destination matrix element
     */
    public GoogleDistanceMatrixElement get(int destination) {
        return row.get(destination);
    }

    /**
     * Utility method to set the row. It overwrites previously set elements if any.
     *
     * @param row - the row to set
     */
    public void setRow(List<GoogleDistanceMatrixElement> row) {
        this.row = row;
    }

    /**
     * Column setter.
     *
     * @param destination - the element to be added at tail
     */
    public void addDestination(GoogleDistanceMatrixElement destination) {
        row.add(destination);
    }

    /**
     * @return the number of distances as row size.
     */
    public int destinations() {
        return row.size();
    }
}
