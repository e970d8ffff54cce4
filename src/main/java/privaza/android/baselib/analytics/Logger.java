package privaza.android.baselib.analytics;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/** Static logging facade that forwards each call to the installed trees. */
public final class Logger {
  /**
   * A destination for log calls. Subclasses decide where a formatted message is written.
   */
  public abstract static class  LogTree {
    /**
     * This is a per-thread, one-shot tag. consumeTag clears it, so it applies to a single call on
     * that thread.
     */
    final ThreadLocal<String> explicitTag = new ThreadLocal<>();

    /** Return the next log tag to use, or `null`. */
    String consumeTag() {
      String tag = explicitTag.get();
      if (tag != null) {
        explicitTag.remove();
      }
      return tag;
    }

    /**
     * Write a verbose message to the log.
     */
    public void verbose(Throwable t, String message, Object... args) {
      prepareAndLog(Log.VERBOSE, t, message, args);
    }

    /**
     * Write a debug message to the log.
     */
    public void debug(String message, Object... args) {
      prepareAndLog(Log.DEBUG, null, message, args);
    }

    /**
     * Write a warning message to the log.
     */
    public void warn(Throwable t, String message, Object... args) {
      prepareAndLog(Log.WARN, t, message, args);
    }

    /**
     * Whether the specified tag should have the specified priority to be printed to the log.
     *
     * @param tag The tag to check.
     * @param priority The log level, per {@link Log}.
     */
    protected boolean isLoggable(String tag, int priority) {
      // By default this defers to the priority-only check, which lets every priority through.
      return isLoggable(priority);
    }

    /**
     * Whether the specified priority should be printed to the log.
     *
     * @param priority The log level, per {@link Log}.
     */
    @SuppressWarnings({"DeprecatedIsStillUsed"})
    @Deprecated protected boolean isLoggable(int priority) {
      return true;
    }

    private void prepareAndLog(int priority, Throwable t, String message,
        Object... args) {
      String tag = consumeTag();

      if (!isLoggable(tag, priority)) {
        return;
      }

      // An empty message is handled like null. It is dropped unless a throwable is given, in which
      // case the stack trace becomes the message.
      if (message != null && message.length() == 0) {
        message = null;
      }

      if (message == null) {
        if (t == null) {
          return; // Swallow message if it's null and there's no throwable.
        }
        message = stackTraceToString(t);
      } else {
        // Formatting runs only when there are arguments, so a message containing "%" logged
        // without args passes through unchanged.
        if (args.length > 0) {
          message = formatMessage(message, args);
        }
        if (t != null) {
          String newMessage = message + "\n" + stackTraceToString(t);
          message = newMessage;
        }
      }

      log(priority, tag, message, t);
    }

    /** Formats a log message with optional arguments. */
    protected String formatMessage(String message, Object[] args) {
      return String.format(message, args);
    }

    private String stackTraceToString(Throwable t) {
      StringWriter sw = new StringWriter(256);
      // The writer has no auto-flush, so the flush is needed before the buffer is read.
      PrintWriter pw = new PrintWriter(sw, false);
      t.printStackTrace(pw);
      pw.flush();
      return sw.toString();
    }

    /**
     * Write a log message to its destination. Called for all level-specific methods by default.
     *
     * @param priority Log level. See {@link Log} for constants.
     * @param tag Explicit or inferred tag. May be `null`.
     * @param message message to log.
     * @param t Accompanying exceptions. May be `null`.
     */
    protected abstract void  log(int priority, String tag, String message, Throwable t);
  }

  private static final LogTree[] EMPTY_TREES = new LogTree[0];

  private static final List<LogTree> trees = new ArrayList<>();
  /**
   * The volatile array is read without a lock, and each broadcast loops over one whole snapshot.
   * With no trees installed the loops do nothing.
   */
  static volatile LogTree[] treeSnapshot = EMPTY_TREES;

  /**
   * Forwards each level call to every tree, so its own log is never reached through these methods.
   */
  private static final LogTree broadcastTree = new LogTree() {

    @Override public void  verbose(Throwable t, String message,
        Object... args) {
      for (LogTree tree : treeSnapshot) {
        tree.verbose(t, message, args);
      }
    }

    @Override public void debug(String message, Object... args) {
      for (LogTree tree : treeSnapshot) {
        tree.debug(message, args);
      }
    }

    @Override public void warn(Throwable t, String message,
        Object... args) {
      for (LogTree tree : treeSnapshot) {
        tree.warn(t, message, args);
      }
    }

    @Override protected void log(int priority, String tag, String message, Throwable t) {
      throw new AssertionError("Missing override for log method.");
    }
  };

  /** Log a verbose message with optional format args. */
  public static void verbose(Throwable t, String message, Object... args) {
    broadcastTree.verbose(t, message, args);
  }

  /** log a debug message with optional format args. */
  public static void debug(String message, Object... args) {
    broadcastTree.debug(message, args);
  }

  /** Log a warning message with optional format args. */
  public static void warn(Throwable t, String  message, Object... args) {
    broadcastTree.warn(t, message, args);
  }

  /** Log a debug message under the given tag. */
  public static void debug(String tag, String message) {
    logTagged(Log.DEBUG, tag, message);
  }

  /** Log a debug message under the given tag; kept for the callers of the older name. */
  public static void debugLegacy(String tag, String message) {
    logTagged(Log.DEBUG, tag, message);
  }

  /** Log a debug message under the given tag. */
  public static void log(String tag, String message) {
    logTagged(Log.DEBUG, tag, message);
  }

  /** Log a verbose message under the given tag. */
  public static void verbose(String tag, String message) {
    logTagged(Log.VERBOSE, tag, message);
  }

  /** Log an info message under the given tag. */
  public static void info(String tag, String message) {
    logTagged(Log.INFO, tag, message);
  }

  /** Log an error message under the given tag. */
  public static void error(String tag, String message) {
    logTagged(Log.ERROR, tag, message);
  }

  /** Hands the message to every tree with the tag as that tree's one-shot tag. */
  private static void logTagged(int priority, String tag, String message) {
    for (LogTree tree : treeSnapshot) {
      tree.explicitTag.set(tag);
      tree.prepareAndLog(priority, null, message);
    }
  }
}
