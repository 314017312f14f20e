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

    public float getHorizontalAccuracy()
    {
	return wrapped.getHorizontalAccuracy();
    }

    public float getVerticalAccuracy()
    {
	return wrapped.getVerticalAccuracy();
    }

    public void setHorizontalAccuracy(float horizontalAccuracy)
	throws IllegalArgumentException
    {
	wrapped.setHorizontalAccuracy(horizontalAccuracy);
    }

    public void setVerticalAccuracy(float verticalAccuracy)
	throws IllegalArgumentException
    {
	wrapped.setVerticalAccuracy(verticalAccuracy);
    }
}
