/*
 * Fixed resource ids for the error layout and its send button.
 */
package privaza.android.uncaughtexception;

public final class ResourceIds {
    public  static final class LayoutIds {
        /**
         * These literal values must match the ids in the compiled app resources; they are not
         * regenerated when the resources change.
         */
        public static final int errorScreenLayout=2131558556;
    }
    public static final class ViewIds {
        public static final int sendButtonId=2131362106;
    }
}
