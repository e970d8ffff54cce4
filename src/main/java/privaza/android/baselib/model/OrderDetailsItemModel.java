/*
 * Holds one line of order details: a name and id, a float amount, a double extra amount and an add
 * flag. It is parcelled as float, string, double, string, byte. The Parcel constructor, reached
 * through CREATOR, reads the values back in that order.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderDetailsItemModel implements Parcelable {
    public static final Creator<OrderDetailsItemModel> CREATOR = new Creator<OrderDetailsItemModel>() {
        @Override
        public OrderDetailsItemModel createFromParcel(Parcel in) {
            return new OrderDetailsItemModel(in);
        }

        @Override
        public OrderDetailsItemModel[] newArray(int size) {
            return new OrderDetailsItemModel[size];
        }
    };
    /**
     * amount is a float while extra_amount is a double, so their precision differs. For example,
     * 0.1f stored here becomes about 0.10000000149 when widened to double.
     */
    private float amount;
    private String name;
    private double extra_amount;
    private String id;
    private boolean isAdd;

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setIsAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }

    public double getExtra_amount() {
        return extra_amount;
    }

    public void setExtra_amount(double extra_amount) {
        this.extra_amount = extra_amount;
    }

    public OrderDetailsItemModel() {
    }

    /**
     * The float and the double must be read with readFloat and readDouble at exactly the positions
     * they were written; reading one as the other would misread every field after it.
     */
    protected OrderDetailsItemModel(Parcel in) {
        amount = in.readFloat();
        name = in.readString();
        extra_amount = in.readDouble();
        id = in.readString();
        isAdd = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(amount);
        dest.writeString(name);
        dest.writeDouble(extra_amount);
        dest.writeString(id);
        // Written as 1 or 0; read back as true for any non-zero byte.
        dest.writeByte((byte) (isAdd ? 1 : 0));
    }
}
