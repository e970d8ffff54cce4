/*
 * Makes both the closed view and each drop-down row of this string ArrayAdapter use one Typeface
 * loaded from the default_font.ttf asset.
 */
package co.belvirex.app.id_voggBfQKf3.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class FontArrayAdapter extends ArrayAdapter<String> {
    Typeface typeface;

    public FontArrayAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        // Loaded once per adapter; if the asset cannot be found, createFromAsset throws and
        // construction fails.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "default_font.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes the layout's root is a TextView, which ArrayAdapter's single-resource
        // constructor requires anyway.
        TextView textview = (TextView) super.getView(position, convertView, parent);
        textview.setTypeface(typeface);
        return textview;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down rows get the same typeface, so the open list matches the closed view.
        TextView textview = (TextView) super.getDropDownView(position, convertView, parent);
        textview.setTypeface(typeface);
        return textview;
    }
}
