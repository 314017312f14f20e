package javax.microedition.location;

public class Location {

    final com.openlapi.Location wrapped;

    protected Location()
    {
	throw new RuntimeException("Locations come from a LocationProvider");
    }

    Location(com.openlapi.Location w)
    {
	wrapped = w;
    }

    public AddressInfo getAddressInfo()
    {
	com.openlapi.AddressInfo w = wrapped.getAddressInfo();
	return (w == null) ? null : new AddressInfo(w);
    }

    public float getCourse()
    {
	return wrapped.getCourse();
    }

    public String getExtraInfo(String mimetype)
    {
	return wrapped.getExtraInfo(mimetype);
    }

    public int getLocationMethod()
    {
	return wrapped.getLocationMethod();
    }

    public QualifiedCoordinates getQualifiedCoordinates()
    {
	com.openlapi.QualifiedCoordinates w = wrapped.getQualifiedCoordinates();
	return (w == null) ? null : new QualifiedCoordinates(w);
    }

    public float getSpeed()
    {
	return wrapped.getSpeed();
    }

    public long getTimestamp()
    {
	return wrapped.getTimestamp();
    }

    public boolean isValid()
    {
	return wrapped.isValid();
    }

    public static final int MTA_ASSISTED       = 0x00040000;
    public static final int MTA_UNASSISTED     = 0x00080000;
    public static final int MTE_ANGLEOFARRIVAL = 0x00000020;
    public static final int MTE_CELLID         = 0x00000008;
    public static final int MTE_SATELLITE      = 0x00000001;
    public static final int MTE_SHORTRANGE     = 0x00000010;
    public static final int MTE_TIMEDIFFERENCE = 0x00000002;
    public static final int MTE_TIMEOFARRIVAL  = 0x00000004;
    public static final int MTY_NETWORKBASED   = 0x00020000;
    public static final int MTY_TERMINALBASED  = 0x00010000;
}
