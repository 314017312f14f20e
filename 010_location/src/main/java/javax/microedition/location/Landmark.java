package javax.microedition.location;

public class Landmark {

    final com.openlapi.Landmark wrapped;

    public Landmark(String name, String description,
                    QualifiedCoordinates coordinates,
                    AddressInfo addressInfo)
	throws NullPointerException
    {
	wrapped
	    = new com.openlapi.Landmark(name,description,
					coordinates.wrapped,addressInfo.wrapped);
    }

    Landmark(com.openlapi.Landmark w)
    {
	wrapped = w;
    }

    public AddressInfo getAddressInfo()
    {
	return new AddressInfo(wrapped.getAddressInfo());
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
	return new QualifiedCoordinates(wrapped.getQualifiedCoordinates());
    }

    public void setAddressInfo(AddressInfo addressInfo)
    {
	wrapped.setAddressInfo(addressInfo.wrapped);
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
	wrapped.setQualifiedCoordinates(coordinates.wrapped);
    }

}
