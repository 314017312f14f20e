/*
 * Read-only view over a com.openlapi.Location that only package code can create; each coordinates
 * call wraps the result in a new object and passes null through.
 */
package javax.microedition.location;

public class Location {

    final com.openlapi.Location wrapped;

    Location(com.openlapi.Location w)
    {
	wrapped = w;
    }

    public QualifiedCoordinates getQualifiedCoordinates()
    {
	com.openlapi.QualifiedCoordinates w = wrapped.getQualifiedCoordinates();
	return (w == null) ? null : new QualifiedCoordinates(w);
    }

    public boolean isValid()
    {
	return wrapped.isValid();
    }
}
