/*
 * Feeds a two-level expandable list from a list of category models. Each top-level category is a
 * group, and its sub-category list supplies the children. Group rows show the category name parsed
 * as HTML. When the group has sub-categories, they also show a chevron whose rotation follows the
 * expanded state, and the text turns all-caps when a stored "apptextstyle" preference asks for it.
 * Child rows show the sub-category name. Group and child ids are the raw positions.
 */
package co.belvirex.app.id_voggBfQKf3.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.belvirex.app.store.R;

import java.util.ArrayList;

import privaza.android.baselib.model.CategoryModel;

public class CategoryExpandableAdapter extends BaseExpandableListAdapter {
    private final Context context;
    /**
     * Keeps the caller's list reference exactly as passed in; a null list gives zero groups.
     */
    private ArrayList<CategoryModel> categories;

    public CategoryExpandableAdapter(Context context, ArrayList<CategoryModel> categories) {
        this.context = context;
        this.categories = categories;

    }

    @Override
    public int getGroupCount() {

        // A null category list counts as zero groups, so the list simply shows nothing.
        if (categories != null) {
            return categories.size();
        }

        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {


        ArrayList<CategoryModel> subCats = categories.get(groupPosition).getSubCategories();

        // A null sub-category list and an empty one both give zero children, so such groups expand
        // to nothing.
        if (subCats != null && subCats.size() > 0) {
            return subCats.size();
        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // The list only asks for children below the count from getChildrenCount, so this is
        // reached only for groups with a non-empty sub-category list.
        return categories.get(groupPosition).getSubCategories().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group 3 gets id 3, and child 0 of every group gets id 0, so child ids repeat across
        // groups.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        CategoryModel category = (CategoryModel) getGroup(groupPosition);


        String name = category.getCategory_name();

        // A fresh group view is inflated every time; convertView is not reused
        LayoutInflater infalInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = infalInflater.inflate(R.layout.list_group, null);

        // Only groups with sub-categories set a chevron; other groups keep whatever image the
        // inflated layout gives that view.
        ArrayList<CategoryModel> subCats = category.getSubCategories();
        if (subCats != null && subCats.size() > 0) {
            ImageView imageView = (ImageView) convertView.findViewById(R.id.list_group_imageView);


            // The drawable is decoded on every bind and then copied into a new rotated bitmap.
            Bitmap bMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_chevron_left);


            Matrix matrix = new Matrix();
            // The two states are 180 degrees apart (270 when expanded, 90 when collapsed), so the
            // icon flips over each time the group toggles.
            if (isExpanded) {
                matrix.postRotate(270);
            } else {
                matrix.postRotate(90);
            }

            // The whole source bitmap is used, and filtering is on so the rotated pixels are
            // smoothed.
            Bitmap bMapRotate = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix, true);

            imageView.setImageBitmap(bMapRotate);

        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.txtListHeader);

        // A null or empty name leaves the layout's default text; any other name is parsed as HTML
        // so markup and entities render.
        if (!TextUtils.isEmpty(name)) {
            lblListHeader.setText(Html.fromHtml(name));
        }
        // Reads the preferences file named after the package. A missing key gives an empty string,
        // so all-caps applies only when the stored value equals "capitalize", ignoring case.
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
        String textStyle = settings.getString("apptextstyle", "");

        if (!TextUtils.isEmpty(textStyle) && textStyle.equalsIgnoreCase("capitalize")){
            lblListHeader.setAllCaps(true);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        CategoryModel categoryModel = (CategoryModel) getChild(groupPosition,
                childPosition);

        String name = categoryModel.getCategory_name();
        LayoutInflater infalInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Unlike group rows, child rows reuse a recycled view when one is passed in.
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.list_item, null);
        }

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.txtListItem);
        // A null name sets empty text, so a recycled row does not keep the previous child's name.
        txtListChild.setText(name != null ? Html.fromHtml(name) : "");


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so child clicks reach the list's child click handling.
        return true;
    }
}
