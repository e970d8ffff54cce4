/*
 * Immutable record of a gift card applied to an order: the constructor sets all four strings once,
 * because every field is final, and only the amount used is read back through a getter.
 */
package privaza.android.baselib.model;

/**
 * A gift card applied to an order: the amount used, the balance left and its last characters.
 */
public class GiftCard {

    private final String amount_used;
    private final String balance;
    private final String id;
    private final String last_characters;

    public GiftCard(String amount_used, String balance, String id, String last_characters) {
        this.amount_used = amount_used;
        this.balance = balance;
        this.id = id;
        this.last_characters = last_characters;
    }

    public String getAmount_used() {
        return amount_used;
    }
}
