/*
 * Three-stage callback for a task: started, then completed or failed, each outcome carrying an
 * untyped result Object.
 */
package privaza.android.baselib.callback;

public interface TaskListener {
    void onTaskStarted();

    void onTaskCompleted(Object result);

    void onTaskFailed(Object result);
}
