/*
 * Carries one postal address, with its owner and contact fields, between screens as a Parcelable.
 * Fields are filled through setters or the twelve-argument constructor. They travel through a
 * Parcel by writeToParcel and the Parcel constructor, which CREATOR calls. The write and read
 * order of the sixteen values must match exactly, because a Parcel holds no field names.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A customer's postal address.
 */
public class AddressModel implements Parcelable {

    private String id;
    private String encoded_id;
    private String user_id;
    private String first_name;
    private String last_name;
    private String company;
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String country;
    private String country_code;
    private String pincode;
    private String mobile;
    private String email;
    /**
     * The getter is isDefault and the setter is setIsDefault; the field travels as a single byte.
     */
    private boolean isDefault;

    /**
     * Leaves every String null and isDefault false, for filling by setters.
     */
    public AddressModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEncoded_id() {
        return encoded_id;
    }

    public void setEncoded_id(String encoded_id) {
        this.encoded_id = encoded_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * Leaves encoded_id, user_id and email null and isDefault false. The argument order differs
     * from the field order; e.g. mobile comes fourth and pincode eighth.
     */
    public AddressModel(String id, String address1, String address2, String mobile, String company, String first_name, String last_name, String pincode, String country, String city, String state, String country_code) {
        this.id = id;
        this.address1 = address1;
        this.address2 = address2;
        this.mobile = mobile;
        this.company = company;
        this.first_name = first_name;
        this.last_name = last_name;
        this.pincode = pincode;
        this.country = country;
        this.city = city;
        this.state = state;
        this.country_code = country_code;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a new field must go at the same position in
     * both methods, or every later value shifts.
     */
    protected AddressModel(Parcel in) {
        id = in.readString();
        encoded_id = in.readString();
        user_id = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        company = in.readString();
        address1 = in.readString();
        address2 = in.readString();
        city = in.readString();
        state = in.readString();
        country = in.readString();
        country_code = in.readString();
        pincode = in.readString();
        mobile = in.readString();
        email = in.readString();
        // Any nonzero byte reads as true.
        isDefault = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null; writeString records the null, so readString returns null on the
        // other side.
        dest.writeString(id);
        dest.writeString(encoded_id);
        dest.writeString(user_id);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(company);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeString(country_code);
        dest.writeString(pincode);
        dest.writeString(mobile);
        dest.writeString(email);
        // 1 or 0, matching the readByte test in the Parcel constructor.
        dest.writeByte((byte) (isDefault ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    /**
     * The static field the Parcelable framework looks up to rebuild single objects and arrays.
     */
    public static final Creator<AddressModel> CREATOR = new Creator<AddressModel>() {
        @Override
        public AddressModel createFromParcel(Parcel in) {
            return new AddressModel(in);
        }

        @Override
        public AddressModel[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new AddressModel[size];
        }
    };
}
