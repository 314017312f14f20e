/*
 * Public AddressInfo type that forwards every field read and write to a wrapped
 * com.openlapi.AddressInfo, which the public constructor creates fresh and the package constructor
 * takes from its caller. Fields are named by the int constants 1 to 17. What an unknown field code
 * does, including whether IllegalArgumentException is thrown, is decided by the wrapped object.
 */
package javax.microedition.location;

public class AddressInfo {

    /**
     * Final and set once per instance, so every call on this object reaches the same underlying
     * one.
     */
    final com.openlapi.AddressInfo wrapped;

    public AddressInfo()
    {
	wrapped = new com.openlapi.AddressInfo();
    }

    AddressInfo(com.openlapi.AddressInfo w)
    {
	wrapped = w;
    }

    public String getField(int field)
	throws IllegalArgumentException
    {
	return wrapped.getField(field);
    }

    public void setField(int field, String value)
	throws IllegalArgumentException
    {
	wrapped.setField(field, value);
    }

    public static final int EXTENSION      = 1;
    public static final int STREET         = 2;
    public static final int POSTAL_CODE    = 3;
    public static final int CITY           = 4;
    public static final int COUNTY         = 5;
    public static final int STATE          = 6;
    public static final int COUNTRY        = 7;
    public static final int COUNTRY_CODE   = 8;
    public static final int DISTRICT       = 9;
    public static final int BUILDING_NAME  = 10;
    public static final int BUILDING_FLOOR = 11;
    public static final int BUILDING_ROOM  = 12;
    public static final int BUILDING_ZONE  = 13;
    public static final int CROSSING1      = 14;
    public static final int CROSSING2      = 15;
    public static final int URL            = 16;
    public static final int PHONE_NUMBER   = 17;
}
