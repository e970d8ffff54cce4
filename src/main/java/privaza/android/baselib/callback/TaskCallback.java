/*
 * Two-outcome callback where success and failure each deliver an untyped result.
 */
package privaza.android.baselib.callback;

public interface TaskCallback {
    void onTaskCompleted(Object result);

    void onTaskFailed(Object result);
}
