package privaza.android.baselib;

public class AppBaseActivity {
}
