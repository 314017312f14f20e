/*
 * Exposes coordinate values and conversions by forwarding every call to a com.openlapi.Coordinates
 * held in a package-visible field. Other classes in this package read that field to unwrap an
 * instance, or use the package-private constructor to wrap one they receive. Static conversions
 * forward directly without creating an instance.
 */
package javax.microedition.location;

public class Coordinates {

    public static String convert(double coordinate, int outputType)
	throws IllegalArgumentException
    {
	return com.openlapi.Coordinates.convert(coordinate, outputType);
    }

    public static double convert(String coordinate)
	throws IllegalArgumentException, NullPointerException
    {
	return com.openlapi.Coordinates.convert(coordinate);
    }

    final com.openlapi.Coordinates wrapped;

    public Coordinates(double latitude, double longitude,
                           float altitude)
	throws IllegalArgumentException
    {
	wrapped = new com.openlapi.Coordinates(latitude,longitude,altitude);
    }

    /**
     * Adopts an existing OpenLAPI object rather than copying it, so setters called through this
     * wrapper change that same object.
     */
    Coordinates(com.openlapi.Coordinates w)
    {
	wrapped = w;
    }

    public float azimuthTo(Coordinates toCoordinate)
    {
	// Reading toCoordinate.wrapped throws NullPointerException for a null argument before OpenLAPI
	// is reached.
	return wrapped.azimuthTo(toCoordinate.wrapped);
    }

    public float distance(Coordinates toCoordinate)
	throws NullPointerException
    {
	return wrapped.distance(toCoordinate.wrapped);
    }

    public float getAltitude()
    {
	return wrapped.getAltitude();
    }

    public double getLatitude()
    {
	return wrapped.getLatitude();
    }

    public double getLongitude()
    {
	return wrapped.getLongitude();
    }

    public void setAltitude(float altitude)
    {
	wrapped.setAltitude(altitude);
    }

    public void setLatitude(double latitude)
	throws IllegalArgumentException
    {
	wrapped.setLatitude(latitude);
    }

    public void setLongitude(double longitude)
    {
	wrapped.setLongitude(longitude);
    }

    /**
     * Format selectors for the outputType argument of convert(double, int), forwarded unchanged.
     */
    public static final int DD_MM      = 2;
    public static final int DD_MM_SS   = 1;
}
