/*
 * Adapts the OpenLAPI location provider to this package's types in both directions. Static methods
 * forward to com.openlapi.LocationProvider and convert its LocationException into this package's
 * exception. OpenLAPIWrapperProvider is the concrete subclass handed to callers, and it forwards
 * instance calls to the held provider. Application listeners are first wrapped so that each
 * callback is submitted to XletCallback.action as a Runnable. They are then wrapped again in an
 * OpenLAPI listener that turns OpenLAPI providers, locations and coordinates into new wrapper
 * objects before delegating.
 */
package javax.microedition.location;

import com.norrerel.xlet.manager.XletCallback;

public abstract class LocationProvider {

    /**
     * Each callback builds a new OpenLAPIWrapperProvider and Location, so one listener receives a
     * different provider object on every event.
     */
    static class OpenLAPIWrappedLocationListener
	implements com.openlapi.LocationListener
    {
	final LocationListener wrappedLis;

	OpenLAPIWrappedLocationListener(LocationListener wrappedLis)
	{
	    this.wrappedLis = wrappedLis;
	}

	public void locationUpdated(com.openlapi.LocationProvider provider,
					    final com.openlapi.Location location)
	{
	    wrappedLis.locationUpdated(new OpenLAPIWrapperProvider(provider),
				       new Location(location) );
	}

	public void providerStateChanged(com.openlapi.LocationProvider provider,
						 int newState)
	{
	    wrappedLis.providerStateChanged(new OpenLAPIWrapperProvider(provider),
					    newState);
	}

    }

    static class OpenLAPIWrappedProximityListener
	implements com.openlapi.ProximityListener
    {
	final ProximityListener wrappedLis;

	OpenLAPIWrappedProximityListener(ProximityListener wrappedLis)
	{
	    this.wrappedLis = wrappedLis;
	}

	public void monitoringStateChanged(boolean isMonitoringActive)
	{
            wrappedLis.monitoringStateChanged(isMonitoringActive);
	}

	public void proximityEvent(
            final com.openlapi.Coordinates coordinates,
            final com.openlapi.Location location
        ) {
	    wrappedLis.proximityEvent(new Coordinates(coordinates),
				      new Location(location) );
	}

	/**
	 * Equality follows the wrapped listener, so a freshly built wrapper equals an earlier one
	 * whenever their wrapped listeners compare equal.
	 */
	@Override
	public boolean equals(Object object) {
	    if (object == null || !(object instanceof OpenLAPIWrappedProximityListener)) return false;
	    return this.wrappedLis.equals(((OpenLAPIWrappedProximityListener)object).wrappedLis);
	}
    }

public static void addProximityListener(
            ProximityListener listener,
            Coordinates coordinates,
            float proximityRadius
        ) throws LocationException, IllegalArgumentException,
            NullPointerException, SecurityException {
        
        // The anonymous listener captures the caller's listener, and its field initializer
        // captures the XletCallback current at registration. Later callbacks therefore run through
        // that context, whichever thread raises them.
        final ProximityListener originalListener = listener;
        // dispatch the callbacks through the xlet's callback context
        listener = new ProximityListener() {

          XletCallback callback = XletCallback.get();

          public void monitoringStateChanged(final boolean isMonitoringActive) {
               callback.action("LocationListener.monitoringStateChanged", new Runnable() {
                   public void run() {
                      originalListener.monitoringStateChanged(isMonitoringActive);
                   }
                });
          }

          public void proximityEvent(final Coordinates coordinates, final Location location) {
               callback.action("LocationListener.proximityEvent", new Runnable() {
                   public void run() {
                      originalListener.proximityEvent(coordinates, location);
                   }
                });
          }

          // Returns whatever the original listener's equals gives for the same argument, so this
          // wrapper reports itself equal to the original listener whenever the original does.
          @Override
          public boolean equals(Object object) {
              return originalListener.equals(object);
          }
        };
	try {
	    // Reading coordinates.wrapped throws NullPointerException for null coordinates before
	    // OpenLAPI is called.
	    com.openlapi.LocationProvider
		.addProximityListener(new OpenLAPIWrappedProximityListener(listener),
				      coordinates.wrapped, proximityRadius);
	} catch(com.openlapi.LocationException e) {
	    throw new LocationException(e);
	}
    }

    public static LocationProvider getInstance(Criteria criteria)
	throws LocationException
    {
	try {
	    // A null criteria is passed on as null explicitly, because reading criteria.wrapped would
	    // throw. A null provider result stays null instead of being wrapped.
	    com.openlapi.LocationProvider w
		= ((criteria == null)
		    ? com.openlapi.LocationProvider.getInstance(null)
		    : com.openlapi.LocationProvider.getInstance(criteria.wrapped));
	    return (w == null) ? null : new OpenLAPIWrapperProvider(w);
	} catch(com.openlapi.LocationException e) {
	    throw new LocationException(e);
	}
    }

    public static Location getLastKnownLocation()
	throws SecurityException
    {
	com.openlapi.Location w = com.openlapi.LocationProvider.getLastKnownLocation();
	return (w == null) ? null : new Location(w);
    }

    public static void removeProximityListener(ProximityListener listener)
	throws NullPointerException
    {
	// Builds a new wrapper on each call. Matching it against the registered listener depends on
	// the equals overrides above.
	com.openlapi.LocationProvider.removeProximityListener(new OpenLAPIWrappedProximityListener(listener));
    }


    /**
     * Passes w to the package-private base constructor, so the inherited wrapped field and
     * wrappedProv both hold the same provider. The overrides use the inherited wrapped.
     */
    static class OpenLAPIWrapperProvider extends LocationProvider
    {
        final com.openlapi.LocationProvider wrappedProv;

        public OpenLAPIWrapperProvider
            (com.openlapi.LocationProvider w)
        {
            super(w);
            wrappedProv = w;
        }

        @Override
        public Location getLocation(int timeout)
            throws LocationException,InterruptedException,SecurityException, IllegalArgumentException
        {
            try {
                // OpenLAPI's checked LocationException is rethrown as this package's type.
                // InterruptedException and unchecked exceptions propagate unchanged.
                return new Location(wrapped.getLocation(timeout));
            } catch(com.openlapi.LocationException e) {
                throw new LocationException (e);
            }
        }

        @Override
        public int getState()
        {
            return wrapped.getState();
        }

        @Override
        public void reset()
        {
            wrapped.reset();
        }

        @Override
        public void setLocationListener(LocationListener listener,
            int interval,int timeout,int maxAge)
        {
            // A null listener is forwarded as null without wrapping, so OpenLAPI receives null
            // rather than a wrapper around null.
            if (listener == null) {
                wrapped.setLocationListener(null,interval,timeout,maxAge);
            } else {
                final LocationListener originalListener = listener;
                listener = new LocationListener() {

                  // Captured when setLocationListener is called, so updates are dispatched through
                  // the caller's XletCallback context.
                  com.norrerel.xlet.manager.XletCallback callback = com.norrerel.xlet.manager.XletCallback.get();

                  public void locationUpdated(final LocationProvider provider, final Location location) {
                       callback.action("LocationListener.locationUpdated", new Runnable() {
                           public void run() {
                              originalListener.locationUpdated(provider, location);
                           }
                        });
                  }

                  public void providerStateChanged(final LocationProvider provider, final int newState) {
                       callback.action("LocationListener.providerStateChanged", new Runnable() {
                           public void run() {
                              originalListener.providerStateChanged(provider, newState);
                           }
                        });
                  }
                };

               final com.openlapi.LocationListener lis
                    = new OpenLAPIWrappedLocationListener(listener);
               wrapped.setLocationListener(lis,interval,timeout,maxAge);
            }
        }
    }


    final com.openlapi.LocationProvider wrapped;

    /**
     * Always throws, so any working subclass has to use the package-private constructor and
     * therefore has to live in this package.
     */
    protected LocationProvider()
    {
        throw new RuntimeException("Sorry, I can't let you do that Dave...");
    }

    LocationProvider(com.openlapi.LocationProvider w)
    {
        wrapped = w;
    }

    public abstract Location getLocation (int timeout)
        throws LocationException,InterruptedException,SecurityException, IllegalArgumentException;

    public abstract int getState();

    public abstract void reset();

    public abstract void setLocationListener(LocationListener listener,
            int interval,int timeout,int maxAge);

    /**
     * State codes returned by getState, passed through from the OpenLAPI provider unchanged.
     */
    public static final int AVAILABLE	= 1;
    public static final int OUT_OF_SERVICE	= 3;
    public static final int TEMPORARILY_UNAVAILABLE	= 2;



}
