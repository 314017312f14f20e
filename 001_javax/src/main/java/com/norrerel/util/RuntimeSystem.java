/*
 * Runs an external command to completion, copying its standard output and error to the given
 * streams on separate pipe threads, and returns the exit code. The shorter overloads default to no
 * extra environment variables and to System.out and System.err.
 */
package com.norrerel.util;

import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

public class RuntimeSystem
{
    public static int execute(
        List<String> command, String commandName) throws IOException
    {
        return execute(command, null, commandName);
    }
    
    public static int execute(
        List<String> command, Map<String,String> environment, String commandName) throws IOException
    {
        return execute(command, environment, commandName, System.out, System.err);
    }

    public static int execute(
        List<String> command, Map<String, String> environment,
        String commandName, PrintStream out, PrintStream err)
        throws IOException
    {
        if (command == null) {
            throw new IOException("No command given for execution of " + commandName + "?");
        }
        ProcessBuilder pb = new ProcessBuilder(command);
        if (environment != null) {
            // Adds to the inherited environment rather than replacing it.
            pb.environment().putAll(environment);
        }
        Process p = pb.start();

        if (p == null) {
            throw new IOException("Could not call sub-process for " + commandName);
        }
        OutputPipe outPipe = new OutputPipe(commandName + " out", p.getInputStream(), out);
        outPipe.start();
        OutputPipe errPipe = new OutputPipe(commandName + " err", p.getErrorStream(), err);
        errPipe.start();
        // Closing stdin gives the child end-of-input at once, so a command that reads its input
        // does not wait forever.
        p.getOutputStream().close();
        try {
            p.waitFor();
        } catch (InterruptedException e) {
            p.destroy();
            // Restores the interrupt flag, which is cleared when the exception is thrown, before
            // reporting the interruption as an IOException.
            Thread.currentThread().interrupt();
            throw new IOException("Error while executing " + commandName + ": " + e);
        }
        outPipe.finish();
        errPipe.finish();
        return p.exitValue();
    }
    
}
