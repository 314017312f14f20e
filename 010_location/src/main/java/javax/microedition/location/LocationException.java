/*
 * Checked location error; the package-private constructor converts an OpenLAPI exception by
 * copying only its message.
 */
package javax.microedition.location;

public class LocationException extends Exception {

    public LocationException()
    {
	super();
    }

    public LocationException(String message)
    {
	super(message);
    }

    LocationException(com.openlapi.LocationException wrapped)
    {
	super(wrapped.getMessage());
    }

}
