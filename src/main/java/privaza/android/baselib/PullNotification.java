package privaza.android.baselib;

public class PullNotification {
}
