package privaza.android.baselib.helpers;

public class ShopDataStore {
}
