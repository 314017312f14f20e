/*
 * Coordinates with accuracies, backed by a com.openlapi.QualifiedCoordinates; the public
 * constructor builds one, so its argument checks belong to that class, and the same object is
 * handed to the Coordinates superclass.
 */
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates {

    final com.openlapi.QualifiedCoordinates wrapped;

    public QualifiedCoordinates(double latitude, double longitude,
				float altitude, float horizontalAccuracy,
				float verticalAccuracy)
	throws IllegalArgumentException
    {
	this(new com.openlapi.QualifiedCoordinates(latitude, longitude,
						   altitude,
						   horizontalAccuracy,
						   verticalAccuracy));
    }

    QualifiedCoordinates(com.openlapi.QualifiedCoordinates w)
    {
	super(w);
	wrapped = w;
    }
}
