/*
 * Carries one store's configuration strings (ids, name, keys, analytics credentials, languages and
 * domain) as a Parcelable bean. writeToParcel and the Parcel constructor move all seven fields in
 * the same order, and toString renders them as a brace-wrapped list of key:value pairs.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StoreModel implements Parcelable {
    private String app_id;
    private String name;
    private String api_key;
    private String clevertap_account_id;
    private String clevertap_token;
    private String languages;
    private String domain;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getLanguages() {
        return languages;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApi_key() {
        return api_key;
    }

    public void setApi_key(String api_key) {
        this.api_key = api_key;
    }

    public String getClevertap_account_id() {
        return clevertap_account_id;
    }

    public void setClevertap_account_id(String clevertap_account_id) {
        this.clevertap_account_id = clevertap_account_id;
    }

    public String getClevertap_token() {
        return clevertap_token;
    }

    public void setClevertap_token(String clevertap_token) {
        this.clevertap_token = clevertap_token;
    }

    @Override
    public String toString() {
        // Wraps name in double quotes and every other value in single quotes, inserting values
        // without escaping; null fields print as the word null. Example: app_id "7", name "Shop"
        // and the rest null gives {app_id:'7', name:"Shop", api_key:'null', ...}.
        return "{app_id:'" + app_id +"', name:\""+ name +"\", api_key:'"+ api_key +"', clevertap_account_id:'"+clevertap_account_id +"', clevertap_token:'"+ clevertap_token +"', languages:'"+ languages +"', domain:'"+ domain +"'}";
    }

    public StoreModel() {
    }

    /**
     * Reads all seven strings in the exact order writeToParcel writes them; both methods must
     * change together or later fields land in the wrong place.
     */
    protected StoreModel(Parcel in) {
        this.app_id = in.readString();
        this.name = in.readString();
        this.api_key = in.readString();
        this.clevertap_account_id = in.readString();
        this.clevertap_token = in.readString();
        this.languages = in.readString();
        this.domain = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(app_id);
        dest.writeString(name);
        dest.writeString(api_key);
        dest.writeString(clevertap_account_id);
        dest.writeString(clevertap_token);
        dest.writeString(languages);
        dest.writeString(domain);
    }

    /**
     * Android finds this field by name to rebuild StoreModel from a parcel, so its name and type
     * must not change.
     */
    public static final Parcelable.Creator<StoreModel> CREATOR = new Parcelable.Creator<StoreModel>() {
        @Override
        public StoreModel createFromParcel(Parcel source) {
            return new StoreModel(source);
        }

        @Override
        public StoreModel[] newArray(int size) {
            return new StoreModel[size];
        }
    };
}
