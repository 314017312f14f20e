package com.norrerel.jamaica.car.system.logging;

/**
 * The LoggingManager class manages the how and what is being logged. 
 */
public interface LoggerManager {
    /**
     * Returns the default Logger.
     *
     * @return The default Logger.
     */
    public Logger getLogger();
    
    /**
     * Returns or creates the Logger with the given name.
     * <p>
     * Due to security restraints the caller must have the "getLogger" LoggerManagerPermission. 
     * This is in order to hide the actual name of the caller.
     *
     * @param  name The name of the Logger.  If multiple CARBundles ask for a Logger 
     * by the same name, it is expected that only one logger is allocated. 
     * This is handled by mapping the caller's name into (prepending to) the provided name. 
     * This allows different tasks to share the same objects.
     *
     * @return The corresponding Logger.
     *
     * @throws NullPointerException If the name is null.
     * @throws SecurityException Since Logging is never mandatory, if the caller does not have the correct security permissions 
     * to access the Logger, a logger without any functionality is returned.
     */
    public Logger getLogger(String name);

    /**
     * Returns or creates the Logger with the name of the given class.
     * <p>
     * Due to security restraints the caller must have the "getLogger" LoggerManagerPermission. 
     * This is in order to hide the actual name of the caller.
     *
     * @return The corresponding Logger.
     * @throws NullPointerException If the class is null.
     * @throws SecurityException Since Logging is never mandatory, if the caller does not have the correct security permissions 
     * to access the Logger, a logger without any functionality is returned.
     */
    public Logger getLogger(Class<?> clazz);
}
