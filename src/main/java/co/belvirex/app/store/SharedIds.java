/*
 * Copies the gift card amount and tax amount view ids into SharedIds.ViewIds, each equal to the
 * app's R.id value of that name.
 */
package co.belvirex.app.store;

/**
 * View ids shared by the order screens, by their resource names.
 */
public final class SharedIds {

    public static final class ViewIds {
        public static final int txtGiftCardAmount = co.belvirex.app.store.R.id.txtGiftCardAmount;
        public static final int txtTaxAmount = co.belvirex.app.store.R.id.txtTaxAmount;
    }
}
