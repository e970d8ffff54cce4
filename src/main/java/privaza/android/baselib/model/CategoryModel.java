/*
 * Describes one category: text fields, position and availability, image and theme objects, nested
 * sub-categories with their layout models, a tag list and an icon JSON object. It moves between
 * screens as a Parcelable, and writeToParcel and the Parcel constructor must keep the same field
 * order. Nested values are written recursively: sub-categories through this class's own CREATOR,
 * and images, themes and layouts through their own Parcelable code. The icon JSON travels as text
 * and is parsed back on read.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A collection (category) with its sub-collections and display settings.
 */
public class CategoryModel implements Parcelable {

    private String category_id;
    private String category_name;
    private String parent_id;
    private String handle;
    private String tags;
    private String sortOrder;
    private String categoryType;
    private String description;
    private String sub_title;
    private String published_at;
    private String updated_at;
    /**
     * Typed as String, so it is stored and parcelled as raw text, unlike iconJsonObject.
     */
    private String configurationJsonObject;
    private int position;
    private boolean isAvailable;
    private ImageInfo imageInfo;
    private ThemeModel theme_model;
    /**
     * Same type as the parent, so a tree of any depth is parcelled recursively through CREATOR.
     */
    private ArrayList<CategoryModel> subCategories;
    private ArrayList<LayoutModel> subCategorieLayoutModels;
    private ArrayList<String> tagsForCategory;
    /**
     * Has a setter but no getter here; it is parcelled as its toString text.
     */
    private JSONObject iconJsonObject;

    /**
     * Leaves objects and lists null, position 0 and isAvailable false.
     */
    public CategoryModel() {
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getPublished_at() {
        return published_at;
    }

    public void setPublished_at(String published_at) {
        this.published_at = published_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getConfigurationJsonObject() {
        return configurationJsonObject;
    }

    public void setConfigurationJsonObject(String configurationJsonObject) {
        this.configurationJsonObject = configurationJsonObject;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public ThemeModel getTheme_model() {
        return theme_model;
    }

    public void setTheme_model(ThemeModel theme_model) {
        this.theme_model = theme_model;
    }

    public ArrayList<CategoryModel> getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(ArrayList<CategoryModel> subCategories) {
        this.subCategories = subCategories;
    }

    public ArrayList<LayoutModel> getSubCategorieLayoutModels() {
        return subCategorieLayoutModels;
    }

    public void setSubCategorieLayoutModels(ArrayList<LayoutModel> subCategorieLayoutModels) {
        this.subCategorieLayoutModels = subCategorieLayoutModels;
    }

    public ArrayList<String> getTagsForCategory() {
        return tagsForCategory;
    }

    public void setTagsForCategory(ArrayList<String> tagsForCategory) {
        this.tagsForCategory = tagsForCategory;
    }

    public void setIconJsonObject(JSONObject iconJsonObject) {
        this.iconJsonObject = iconJsonObject;
    }

    /**
     * Writes the same field as setTheme_model.
     */
    public void setThemeModel(ThemeModel themeModel) {
        this.theme_model = themeModel;
    }

    protected CategoryModel(Parcel in) {
        category_id = in.readString();
        category_name = in.readString();
        parent_id = in.readString();
        handle = in.readString();
        tags = in.readString();
        sortOrder = in.readString();
        categoryType = in.readString();
        description = in.readString();
        sub_title = in.readString();
        published_at = in.readString();
        updated_at = in.readString();
        configurationJsonObject = in.readString();
        position = in.readInt();
        isAvailable = in.readByte() != 0;
        // readParcelable needs a class loader that can find the stored type; a null written by
        // writeParcelable reads back as null.
        imageInfo = in.readParcelable(ImageInfo.class.getClassLoader());
        theme_model = in.readParcelable(ThemeModel.class.getClassLoader());
        // createTypedArrayList returns null when writeTypedList got a null list; otherwise it
        // builds a new list through the given CREATOR.
        subCategories = in.createTypedArrayList(CategoryModel.CREATOR);
        subCategorieLayoutModels = in.createTypedArrayList(LayoutModel.CREATOR);
        tagsForCategory = in.createStringArrayList();
        // Holds the icon as JSON text, or null when none was written.
        String iconJson = in.readString();
        if (iconJson != null) {
            try {
                iconJsonObject = new JSONObject(iconJson);
            } catch (JSONException e) {
                // Text that fails to parse is dropped, so the category is still rebuilt, only
                // without its icon.
                iconJsonObject = null;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category_id);
        dest.writeString(category_name);
        dest.writeString(parent_id);
        dest.writeString(handle);
        dest.writeString(tags);
        dest.writeString(sortOrder);
        dest.writeString(categoryType);
        dest.writeString(description);
        dest.writeString(sub_title);
        dest.writeString(published_at);
        dest.writeString(updated_at);
        dest.writeString(configurationJsonObject);
        dest.writeInt(position);
        dest.writeByte((byte) (isAvailable ? 1 : 0));
        // flags are passed on, so nested objects see the same write context.
        dest.writeParcelable(imageInfo, flags);
        dest.writeParcelable(theme_model, flags);
        dest.writeTypedList(subCategories);
        dest.writeTypedList(subCategorieLayoutModels);
        dest.writeStringList(tagsForCategory);
        // JSONObject is not Parcelable, so it goes as text; toString gives compact JSON, which the
        // constructor parses back.
        dest.writeString(iconJsonObject != null ? iconJsonObject.toString() : null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Also used by the Parcel constructor itself to read subCategories.
     */
    public static final Creator<CategoryModel> CREATOR = new Creator<CategoryModel>() {
        @Override
        public CategoryModel createFromParcel(Parcel in) {
            return new CategoryModel(in);
        }

        @Override
        public CategoryModel[] newArray(int size) {
            return new CategoryModel[size];
        }
    };
}
