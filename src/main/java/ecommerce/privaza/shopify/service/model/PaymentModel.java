/*
 * Carries one payment's state between Android components as a Parcelable. The public constructor
 * derives the alias fields and the completed flag from its six arguments. The Parcel constructor
 * rebuilds an instance through that constructor, then sets the four mutable fields that follow in
 * the parcel. writeToParcel and the Parcel constructor must keep exactly the same field order and
 * count, or every later field is read from the wrong slot.
 */
package ecommerce.privaza.shopify.service.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Storefront payment: its id, the 3-D Secure url, whether it is ready, its idempotency key,
 * when its checkout completed and the error message if it failed.
 */
public class PaymentModel implements Parcelable {

    public final String id;
    public final String nextActionUrl;
    public final boolean ready;
    public final String idempotencyKey;
    public final String completedAt;
    public final String errorMessage;

    // The same values under the other names callers read them by.
    public final boolean isReady;
    public final String redirectUrl;
    public final String webUrl;
    /** True once the payment's checkout has completed. */
    public final boolean completed;

    /** The status the payment reached: its checkout's completion time, null until it completed. */
    public String statusKey;
    /** Set by the code that learns them (status polling); null until then. */
    public String checkoutId;
    public String orderId;
    public String errorCode;

    public PaymentModel(String id, String nextActionUrl, boolean ready, String idempotencyKey, String completedAt,
                        String errorMessage) {
        this.id = id;
        this.nextActionUrl = nextActionUrl;
        this.ready = ready;
        this.idempotencyKey = idempotencyKey;
        this.completedAt = completedAt;
        this.errorMessage = errorMessage;
        this.isReady = ready;
        this.redirectUrl = nextActionUrl;
        this.webUrl = nextActionUrl;
        // completed depends only on completedAt being non-null, not on its content.
        this.completed = completedAt != null;
        this.statusKey = completedAt;
    }

    protected PaymentModel(Parcel in) {
        // ready travels as one byte, 1 or 0, as writeByte stored it. statusKey is first set to
        // completedAt by this call and is then overwritten by the parceled value read below.
        this(in.readString(), in.readString(), in.readByte() != 0, in.readString(), in.readString(), in.readString());
        checkoutId = in.readString();
        orderId = in.readString();
        statusKey = in.readString();
        errorCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(nextActionUrl);
        dest.writeByte((byte) (ready ? 1 : 0));
        dest.writeString(idempotencyKey);
        dest.writeString(completedAt);
        dest.writeString(errorMessage);
        dest.writeString(checkoutId);
        dest.writeString(orderId);
        // statusKey is written on its own because it can be changed after construction and may no
        // longer equal completedAt.
        dest.writeString(statusKey);
        dest.writeString(errorCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentModel> CREATOR = new Creator<PaymentModel>() {
        @Override
        public PaymentModel createFromParcel(Parcel in) {
            return new PaymentModel(in);
        }

        @Override
        public PaymentModel[] newArray(int size) {
            return new PaymentModel[size];
        }
    };
}
