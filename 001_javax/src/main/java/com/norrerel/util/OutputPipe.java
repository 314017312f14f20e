/*
 * Thread that copies an input stream line by line to a print stream, flushing each line, or
 * discards the lines when no output is given. Call start, then finish: finish waits for the copy
 * to end, closes the reader and rethrows any read failure wrapped with the command text, and the
 * join makes the failure stored by the pipe thread visible to the caller.
 */
package com.norrerel.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;

public class OutputPipe extends Thread
{
    private BufferedReader isr;
    private PrintStream out;

    private static class EmptyOutputStream extends OutputStream
    {
        public void write(int b) throws IOException
        {
            // Ignore.
        }
    }

    private Exception pipeException = null;
    private String command;

    public OutputPipe(String command, InputStream in, PrintStream out) {
        this.command = command;
        this.isr = new BufferedReader(new InputStreamReader(in));
        this.out = (out == null) ? new PrintStream(new EmptyOutputStream()) : out;
    }

    @Override
    public void run() {
        try {
            String line = null;
            while ((line = isr.readLine()) != null) {
                out.println(line);
                out.flush();
            }
        } catch (IOException e) {
            pipeException = e;
        }
    }

    public void finish() throws IOException {
        try {
            join();
            isr.close();
        } catch (InterruptedException e) {
            // Ignored.
        }
        if (pipeException != null) {
            throw new IOException("Error while piping output of " + command, pipeException);
        }
    }
};
