package com.norrerel.util;

@Deprecated
public interface VerbosityPrinter {

    /* You might be tempted to give a meaning to these msgs,
       don't. It is the program that decides to give that or that
       message a meaning, depending on the application's
       context. These are pure 'verbosity levels' */

    public static final int VERBOSELEVEL_NONE       = 0;
    public static final int VERBOSELEVEL_WARNINGS   = 1;
    public static final int VERBOSELEVEL_INFO       = 2;
    public static final int VERBOSELEVEL_COMPILE    = 3;
    public static final int VERBOSELEVEL_NATIVE     = 4;
    public static final int VERBOSELEVEL_CLASSES    = 5;
    public static final int VERBOSELEVEL_MEMORY     = 6;
    public static final int VERBOSELEVEL_TIMER      = 7;
    public static final int VERBOSELEVEL_INTERNAL   = 8; // Only for 'internal use'.

    // Upper and lower bounds
    public static final int VERBOSELEVEL_MIN = VERBOSELEVEL_NONE;
    public static final int VERBOSELEVEL_MAX = VERBOSELEVEL_TIMER;

    // Setters/getters
    public void setVerboseLevel(int newLevel);
    public boolean isVerbose(int atLeastLevel);
    public void setProgramName(String name);
    public String getProgramName();

    // Printers
    /**
     * Print according to format_str and the associated parameters but
     * only if at verbosity level_loc or higher.
     *
     * @param level_loc the verbose level
     * @param format_str the format string
     * @param arguments parameters
     */
    public void verbosePrintf(int level_loc,
                              String format_str,
                              Object... arguments);

    /**
     * Print a String but only if at verbosity level_loc or higher.
     * @param level_loc the verbose level
     * @param text a String
     */
    public void verbosePrint(int level_loc, String text);

    /**
     * Print a String followed by an EOLN but only if at verbosity
     * level_loc or higher.
     * @param level_loc the verbose level
     * @param text a String
     */
    public void verbosePrintln(int level_loc, String text);

    /**
     * Print an EOLN but only if at verbosity level_loc or higher.
     * @param level_loc the verbose level
     */
    public void verbosePrintln(int level_loc);

    /**
     * Print a warning only at level VERBOSELEVEL_WARNINGS.
     *
     * @param warning the warning string
     */
    public void verbosePrintWarning(String warning);
}
