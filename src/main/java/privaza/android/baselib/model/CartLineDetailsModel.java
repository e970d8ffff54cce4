/*
 * Holds a discount amount and its title for a cart line and moves them through a Parcel. A new
 * object comes from CREATOR and the Parcel constructor; an existing one is refilled by
 * readFromParcel. Both readers must follow writeToParcel's order: a double, then a string.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CartLineDetailsModel implements Parcelable, Cloneable {

    private Double discountedAmount;
    private String discountTile;

    public Double getDiscountedAmount() {
        return discountedAmount;
    }

    public void setDiscountedAmount(Double discountedAmount) {
        this.discountedAmount = discountedAmount;
    }

    public String getDiscountTile() {
        return discountTile;
    }

    public void setDiscountTile(String discountTile) {
        this.discountTile = discountTile;
    }

    public CartLineDetailsModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // discountedAmount is a boxed Double, so a null amount is written as NaN and read back as null.
        dest.writeDouble(discountedAmount != null ? discountedAmount : Double.NaN);
        dest.writeString(discountTile);
    }

    /**
     * Refills this object in place with the same steps as the Parcel constructor; a
     * discountedAmount that was itself NaN also comes back as null.
     */
    public void readFromParcel(Parcel source) {
        double amount = source.readDouble();
        discountedAmount = Double.isNaN(amount) ? null : amount;
        discountTile = source.readString();
    }

    public static final Parcelable.Creator<CartLineDetailsModel> CREATOR
            = new Parcelable.Creator<CartLineDetailsModel>() {
        public CartLineDetailsModel createFromParcel(Parcel in) {
            return new CartLineDetailsModel(in);
        }

        public CartLineDetailsModel[] newArray(int size) {
            return new CartLineDetailsModel[size];
        }
    };

    public CartLineDetailsModel(Parcel in) {

            double amount = in.readDouble();
            discountedAmount = Double.isNaN(amount) ? null : amount;
            discountTile = in.readString();

    }

    @Override
    public String toString() {
        // Returns an empty string when there is no title, even if an amount is set; for an amount
        // of 5.0 and title Sale it gives {discountedAmount:5.0, title:Sale}.
        if (discountTile != null) {
            try {
                return "{" + "discountedAmount:" + discountedAmount + ", title:" + discountTile + "}";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
