package privaza.android.baselib;

public class ILoader {
}
