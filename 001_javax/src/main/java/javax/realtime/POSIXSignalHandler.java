package javax.realtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sun.misc.Signal;
import sun.misc.SignalHandler;

/**
 * Binds POSIX signals to AsyncEvents (AsyncEvent.bindTo("SIGINT")): when the
 * process receives a signal, every event bound to it fires. The signal
 * numbers are those of Linux.
 */
public final class POSIXSignalHandler
{
  public static final int SIGHUP = 1;
  public static final int SIGINT = 2;
  public static final int SIGQUIT = 3;
  public static final int SIGILL = 4;
  public static final int SIGTRAP = 5;
  public static final int SIGABRT = 6;
  public static final int SIGBUS = 7;
  public static final int SIGFPE = 8;
  public static final int SIGKILL = 9;
  public static final int SIGUSR1 = 10;
  public static final int SIGSEGV = 11;
  public static final int SIGUSR2 = 12;
  public static final int SIGPIPE = 13;
  public static final int SIGALRM = 14;
  public static final int SIGTERM = 15;
  public static final int SIGSTKFLT = 16;
  public static final int SIGCHLD = 17;
  public static final int SIGCONT = 18;
  public static final int SIGSTOP = 19;
  public static final int SIGTSTP = 20;
  public static final int SIGTTIN = 21;
  public static final int SIGTTOU = 22;
  public static final int SIGURG = 23;
  public static final int SIGXCPU = 24;
  public static final int SIGXFSZ = 25;
  public static final int SIGVTALRM = 26;
  public static final int SIGPROF = 27;
  public static final int SIGWINCH = 28;
  public static final int SIGIO = 29;
  public static final int SIGPWR = 30;
  public static final int SIGSYS = 31;

  /** Signal names without "SIG", indexed by signal number - 1. */
  private static final String[] NAMES = { "HUP", "INT", "QUIT", "ILL", "TRAP", "ABRT", "BUS", "FPE", "KILL", "USR1", "SEGV", "USR2", "PIPE", "ALRM", "TERM", "STKFLT", "CHLD", "CONT", "STOP", "TSTP", "TTIN", "TTOU", "URG", "XCPU", "XFSZ", "VTALRM", "PROF", "WINCH", "IO", "PWR", "SYS" };

  /** The events bound to each signal number. */
  private static final Map<Integer, List<AsyncEvent>> events =
    new HashMap<Integer, List<AsyncEvent>>();

  /** The handler that was installed before the first event was bound. */
  private static final Map<Integer, SignalHandler> previous =
    new HashMap<Integer, SignalHandler>();

  private POSIXSignalHandler()
  {
  }

  static boolean isSignalDefined(int signal)
  {
    return signal >= 1 && signal <= NAMES.length;
  }

  /**
   * Makes event fire whenever the process receives the signal.
   *
   * @throws UnknownHappeningException if the signal cannot be caught
   *         (e.g. SIGKILL, or a signal the Java VM uses itself).
   */
  static void addEvent(int signal, AsyncEvent event)
  {
    synchronized (events) {
      List<AsyncEvent> list = events.get(signal);
      if (list == null) {
        SignalHandler old;
        try {
          old = Signal.handle(new Signal(NAMES[signal - 1]), new SignalHandler() {
              public void handle(Signal s) {
                fire(s.getNumber());
              }
            });
        } catch (IllegalArgumentException e) {
          UnknownHappeningException u =
            new UnknownHappeningException("SIG" + NAMES[signal - 1]
                                          + " cannot be caught: " + e.getMessage());
          u.initCause(e);
          throw u;
        }
        previous.put(signal, old);
        list = new ArrayList<AsyncEvent>();
        events.put(signal, list);
      }
      list.add(event);
    }
  }

  /** Event no longer fires on the signal. */
  static void removeEvent(int signal, AsyncEvent event)
  {
    synchronized (events) {
      List<AsyncEvent> list = events.get(signal);
      if (list != null && list.remove(event) && list.isEmpty()) {
        events.remove(signal);
        Signal.handle(new Signal(NAMES[signal - 1]), previous.remove(signal));
      }
    }
  }

  private static void fire(int signal)
  {
    AsyncEvent[] toFire;
    synchronized (events) {
      List<AsyncEvent> list = events.get(signal);
      if (list == null) {
        return;
      }
      toFire = list.toArray(new AsyncEvent[list.size()]);
    }
    for (AsyncEvent e : toFire) {
      e.fire();
    }
  }
}
