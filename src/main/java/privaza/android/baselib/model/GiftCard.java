package privaza.android.baselib.model;

public class GiftCard {
}
