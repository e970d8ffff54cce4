package privaza.android.baselib.analytics;

public class AppFunctions {
}
