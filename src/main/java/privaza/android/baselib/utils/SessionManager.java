package privaza.android.baselib.utils;

public class SessionManager {
}
