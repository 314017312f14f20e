package com.norrerel.kapark.manager;

import com.norrerel.kapark.exception.CurrentPositionException;
import com.openlapi.QualifiedCoordinates;

/**
 * <p>
 * Interface for manager that can interact with location service.
 * </p>
 */
public interface LocationManagerInterface {

	/**
	 * It retrieves phone location
	 * 
	 * @return mobile device phone position
	 */
	public QualifiedCoordinates retrieveCurrentPosition() throws CurrentPositionException;
}
