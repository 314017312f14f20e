/*
 * Wraps a com.openlapi.Landmark and converts between this package's QualifiedCoordinates and
 * AddressInfo wrappers and their OpenLAPI counterparts on each call. Null arguments pass through
 * as null. Each getter builds a new wrapper object around what the underlying landmark returns, so
 * repeated calls yield distinct wrapper objects.
 */
package javax.microedition.location;

public class Landmark {

    final com.openlapi.Landmark wrapped;

    public Landmark(String name, String description,
                    QualifiedCoordinates coordinates,
                    AddressInfo addressInfo)
	throws NullPointerException
    {
	// Unwraps each optional argument and maps null to null, which leaves the OpenLAPI constructor
	// to decide which nulls it accepts.
	wrapped
	    = new com.openlapi.Landmark(name,description,
					(coordinates == null) ? null : coordinates.wrapped,
					(addressInfo == null) ? null : addressInfo.wrapped);
    }

    Landmark(com.openlapi.Landmark w)
    {
	wrapped = w;
    }

    public AddressInfo getAddressInfo()
    {
	com.openlapi.AddressInfo w = wrapped.getAddressInfo();
	return (w == null) ? null : new AddressInfo(w);
    }

    public String getDescription()
    {
	return wrapped.getDescription();
    }

    public String getName()
    {
	return wrapped.getName();
    }

    public QualifiedCoordinates getQualifiedCoordinates()
    {
	com.openlapi.QualifiedCoordinates w = wrapped.getQualifiedCoordinates();
	return (w == null) ? null : new QualifiedCoordinates(w);
    }

    public void setAddressInfo(AddressInfo addressInfo)
    {
	wrapped.setAddressInfo((addressInfo == null) ? null : addressInfo.wrapped);
    }

    public void setDescription(String description)
    {
	wrapped.setDescription(description);
    }

    public void setName(String name)
	throws NullPointerException
    {
	wrapped.setName(name);
    }

    public void setQualifiedCoordinates(QualifiedCoordinates coordinates)
    {
	wrapped.setQualifiedCoordinates((coordinates == null) ? null : coordinates.wrapped);
    }

}
