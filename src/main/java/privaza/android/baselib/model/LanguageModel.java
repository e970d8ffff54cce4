/*
 * Describes a language the store offers (name, country code, namespace, source type, URL) and
 * moves it in two ways. As a Parcel, the constructor reads the five strings in the order
 * writeToParcel writes them. As text, toString builds a compact JSON object. That JSON keeps only
 * name, country_code and language_namespace, so source_type and url do not survive the text route.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A language the store offers.
 */
public class LanguageModel implements Parcelable {

    private String name;
    private String country_code;
    private String language_namespace;
    private String source_type;
    private String url;

    public LanguageModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getLanguage_namespace() {
        return language_namespace;
    }

    public void setLanguage_namespace(String language_namespace) {
        this.language_namespace = language_namespace;
    }

    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The JSON form the language list saves the chosen language in ("multi_language"); the start
     * reads it back.
     */
    @Override
    public String toString() {
        try {
            // JSONObject.put with a null value removes the key, so a null field is left out rather
            // than written as null. For example, name "English", country_code "en" and a null
            // namespace give {"name":"English","country_code":"en"}.
            return new JSONObject().put("name", name).put("country_code", country_code)
                    .put("language_namespace", language_namespace).toString();
        } catch (Exception e) {
            // Used if building the JSON throws; String.valueOf turns a null name into the text
            // "null".
            return String.valueOf(name);
        }
    }

    /**
     * Must read the strings in the same order writeToParcel writes them. All five are strings, so
     * a mismatch does not fail; the values simply land in the wrong fields.
     */
    protected LanguageModel(Parcel in) {
        name = in.readString();
        country_code = in.readString();
        language_namespace = in.readString();
        source_type = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(country_code);
        dest.writeString(language_namespace);
        dest.writeString(source_type);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LanguageModel> CREATOR = new Creator<LanguageModel>() {
        @Override
        public LanguageModel createFromParcel(Parcel in) {
            return new LanguageModel(in);
        }

        @Override
        public LanguageModel[] newArray(int size) {
            return new LanguageModel[size];
        }
    };
}
