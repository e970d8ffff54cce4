/*
 * Describes one currency (code, name, format, decimal setting, country code, url, exchange rate, a
 * last-updated time and two flags) and moves it between components through Parcelable.
 * writeToParcel and the Parcel constructor must keep the same eleven-value order, ending with
 * position. toString gives a compact text form that includes only some of the fields.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class CurrencyModel implements Parcelable {
    private String currency_code, name, currency_format, decimal, countryCode;
    private long lastUpdatedTime;
    private boolean show, apiCalled;
    private double rate;
    /**
     * position starts at -1 rather than 0, so an unset position differs from index 0; the value
     * survives parceling and appears in toString.
     */
    private int position = -1;
    private String url;

    public String getCountryCode() {
        return countryCode;
    }

    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(long lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public boolean isApiCalled() {
        return apiCalled;
    }

    public void setApiCalled(boolean apiCalled) {
        this.apiCalled = apiCalled;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrency_format() {
        return currency_format;
    }

    public void setCurrency_format(String currency_format) {
        // Log.d rejects a null message, so the format is logged through String.valueOf.
        Log.d("currencyconvert", String.valueOf(currency_format));
        this.currency_format = currency_format;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getDecimal() {
        return decimal;
    }

    public void setDecimal(String decimal) {
        this.decimal = decimal;
    }

    public CurrencyModel() {
    }

    @Override
    public String toString() {
        // Leaves out rate, show, apiCalled, lastUpdatedTime and url, and quotes every value,
        // position included; with code EUR, country DE, position 0 and the rest null it returns
        // {currency_code:'EUR',country_code:'DE',position:'0',name:'null',currency_format:'null',decimal:'null'}.
        return "{" + "currency_code:" + "'" + currency_code + "',country_code:'" + countryCode + "',position:'" + position + "',name:" +
                "'" + name + "',currency_format:'" + currency_format + "'," +
                "decimal:'" + decimal + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currency_code);
        dest.writeString(name);
        dest.writeString(currency_format);
        dest.writeString(decimal);
        dest.writeByte((byte) (show ? 1 : 0));
        // rate and lastUpdatedTime are primitives, so they are written as they are, with no null
        // case; a rate that was never set goes out as 0.0.
        dest.writeDouble(rate);
        dest.writeLong(lastUpdatedTime);
        // Each boolean goes out as one byte, 1 or 0, and the reader treats any non-zero byte as
        // true.
        dest.writeByte((byte) (apiCalled ? 1 : 0));
        dest.writeString(countryCode);
        dest.writeString(url);
        dest.writeInt(position);
    }

    public static final Creator<CurrencyModel> CREATOR = new Creator<CurrencyModel>() {
        @Override
        public CurrencyModel createFromParcel(Parcel in) {
            return new CurrencyModel(in);
        }

        @Override
        public CurrencyModel[] newArray(int size) {
            return new CurrencyModel[size];
        }
    };

    protected CurrencyModel(Parcel in) {
        currency_code = in.readString();
        name = in.readString();
        currency_format = in.readString();
        decimal = in.readString();
        show = in.readByte() != 0;
        rate = in.readDouble();
        lastUpdatedTime = in.readLong();
        apiCalled = in.readByte() != 0;
        countryCode = in.readString();
        url = in.readString();
        position = in.readInt();
    }

    /**
     * Returns the stored url string; the name has an is prefix, but the result is not a boolean.
     */
    public String isUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
