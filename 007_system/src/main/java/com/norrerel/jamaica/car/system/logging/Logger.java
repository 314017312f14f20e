package com.norrerel.jamaica.car.system.logging;

/**
 * The Logger class is responsible for writing application- and service-specific 
 * logging messages.
 * The service layer loggers provide logging capabilities. 
 * Each logger has a set of LogLevels, which control what type of logging messages are written. 
 * Each LoggerManager has a set of LogFilters, which control what kind of messages are logged at the different levels.
 * 
 * <p>It is not expected that the implemented methods of this interface have to be thread-safe.
 */
public interface Logger {

    /**
     * <p>Log the corresponding LogLevel and Message.
     * <p>Logs the given message only if the LoggerManager and any connected LogFilters are set to the 
     * same or lower LogLevel. For example: if the LoggerManager's LogFilter is set to the DEBUG LogLevel, 
     * only DEBUG, INFO, WARN and ERROR messages will be logged.
     *
     * @param level The LogLevel of the message to be logged.
     * @param msg The message containing additional information.
     */
    public void log(LogLevel level, String msg);
    
    /**
     * <p>Log the corresponding LogLevel and Message.
     * Logs the given exception only if the LoggerManager and any connected LogFilters are set to the same or lower LogLevel.
     * For example: if the LoggerManager's LogFilter is set to the DEBUG LogLevel, only DEBUG, INFO, WARN and ERROR messages
     * will be logged.
     *
     * @param level The LogLevel of the message to be logged.
     * @param throwable The throwable that should be logged.
     */
    public void log(LogLevel level, Throwable throwable);
    
	/**
	 * <p>Log the corresponding LogLevel, Message and Exception.
     * <p>Logs the given message only if the LoggerManager and any connected LogFilters are set to the 
     * same or lower LogLevel. For example: if the LoggerManager's LogFilter is set to the DEBUG LogLevel, 
     * only DEBUG, INFO, WARN and ERROR messages will be logged.
	 *
	 * @param level The LogLevel of the message to be logged.
	 * @param msg Additional information.
	 * @param throwable The throwable that is to be logged. 
	 */
    public void log(LogLevel level, String msg, Throwable throwable);

   
    /**
     * Returns whether a message for the given level would be logged or not. If this method returns 
     * true messages for the given level would be logged, otherwise not. This is useful when you 
     * generate a costly log message. Thus, you can generate the message to log if and only if it will actually 
     * be logged, avoiding the cost of unnecessary constructing messages that are not needed. 
     *
     * @param level the LogLevel to determine if the message should be logged or not.
     * @return true if messages are logged for the LogLevel supplied, otherwise false.
     */
    public boolean isEnabled(LogLevel level);
}
