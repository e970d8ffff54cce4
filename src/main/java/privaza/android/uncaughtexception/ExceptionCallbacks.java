/*
 * Holds the broadcast action shared by the sender and any receiver.
 */
package privaza.android.uncaughtexception;

public class ExceptionCallbacks {
  /**
   * A receiver's intent filter must use this exact action string to get the error broadcast.
   */
  public static String actionName = "privaza.android.uncaughtexception.callback" + ".ACTION";
}
