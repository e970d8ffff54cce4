/*
 * getChar returns each constant's one-character key: 'a' for adding an item, 'd' for deleting one.
 */
package privaza.android.baselib.model.integrations;

/**
 * Changes to a wishlist, with the key the wishlist service expects for each in an update request.
 */
public enum WishListOperations {
    WISH_LIST_ITEM_ADD('a'),
    WISH_LIST_ITEM_DELETE('d');

    private final char key;

    WishListOperations(char key) {
        this.key = key;
    }

    public char getChar() {
        return key;
    }
}
