package javax.realtime;

import java.io.Serializable;

/**
 * Realtime specific Error that replaces an exception thrown across a
 * boundary.
 */
public class ThrowBoundaryError extends Error implements Serializable
{

	/**
	 * Constructs a ThrowBoundaryError.
	 */
	public ThrowBoundaryError()
	{
		super();
	}

	/**
	 * Constructs a ThrowBoundaryError with the specified detail
	 * message.
	 *
	 * @param description - the detailed message
	 */
	public ThrowBoundaryError(String description)
	{
		super(description);
	}

	/**
	 * Constructs a ThrowBoundaryError for the given original class, which
	 * is also used as the detail message.
	 *
	 * @param originalClass - the class of the original throw
	 */
	ThrowBoundaryError(Class<?> originalClass)
	{
		super(originalClass.toString());
		this.originalClass = originalClass;
	}

	/**
	 * Returns the class that was thrown before this error
	 * replaced it, or null if it is not known.
	 * @return the class of the original throw
	 */
	Class<?> originalClass()
	{
		return originalClass;
	}

	/*
	 * Fields
	 */
	private static final long serialVersionUID = 4173128930958725163L;

	/**
	 * The class that was thrown.
	 */
	private Class<?> originalClass;

}
