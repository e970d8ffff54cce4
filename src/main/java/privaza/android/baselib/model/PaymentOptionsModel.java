/*
 * Describes one checkout payment option (id, name, label, image URL) and carries it through a
 * Parcel. writeToParcel writes the four strings, the protected constructor reads them back in the
 * same order, and Android rebuilds instances through CREATOR.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A payment option offered at checkout.
 */
public class PaymentOptionsModel implements Parcelable {

    private String id;
    private String name;
    private String label;
    private String image_url;

    public PaymentOptionsModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    /**
     * Reads id, name, label and image_url in exactly the order writeToParcel writes them. All four
     * are strings, so a mismatch does not throw; it just puts values into the wrong fields.
     */
    protected PaymentOptionsModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        label = in.readString();
        image_url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(label);
        dest.writeString(image_url);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<PaymentOptionsModel> CREATOR = new Creator<PaymentOptionsModel>() {
        @Override
        public PaymentOptionsModel createFromParcel(Parcel in) {
            return new PaymentOptionsModel(in);
        }

        @Override
        public PaymentOptionsModel[] newArray(int size) {
            return new PaymentOptionsModel[size];
        }
    };
}
