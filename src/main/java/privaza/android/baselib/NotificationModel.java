package privaza.android.baselib;

public class NotificationModel {
}
