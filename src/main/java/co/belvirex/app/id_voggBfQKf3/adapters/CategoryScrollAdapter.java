/*
 * Binds a horizontal strip of category chips in a RecyclerView and highlights the chip whose id
 * matches the selected category id. Each bind sets the stroke and text colour on the
 * GradientDrawable behind the chip's name. The selected chip gets a 3-pixel border. Other chips
 * get a 1-pixel border styled by the global AppConfig.searchQuery value. A tap stores the new
 * selected id, passes the view and position to the caller's listener, then rebinds every row so
 * the highlight moves to the tapped chip.
 */
package co.belvirex.app.id_voggBfQKf3.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;

import java.util.ArrayList;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.callback.ItemClickListener;
import privaza.android.baselib.model.CategoryModel;

public class CategoryScrollAdapter extends RecyclerView.Adapter<CategoryScrollAdapter.CategoryViewHolder> {
    private final Context context;
    private final ArrayList<CategoryModel> categories;
    /**
     * Changed on click, so the full rebind that follows highlights the tapped chip; it is compared
     * ignoring case.
     */
    private String selectedCategoryId;
    private ItemClickListener clickListener;
    /**
     * When true, every chip container is given a transparent background at bind time.
     */
    private boolean transparent = false;

    public CategoryScrollAdapter(Context context, ArrayList<CategoryModel> categories, String selectedCategoryId, ItemClickListener clickListener, boolean transparentFrame) {
        this.context = context;
        this.categories = categories;
        this.selectedCategoryId = selectedCategoryId;
        this.clickListener = clickListener;
        transparent = transparentFrame;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View layoutView;
        layoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.product_category_scroll_item_layout, viewGroup, false);
        CategoryScrollAdapter.CategoryViewHolder pvh = new CategoryScrollAdapter.CategoryViewHolder(layoutView);
        return pvh;
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        RelativeLayout container;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.textview_category_name);
            container = itemView.findViewById(R.id.rlCategoryPlp);
        }
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder view, int i) {
        final CategoryModel category = categories.get(i);
        // The name view's background must be a GradientDrawable for this cast to succeed.
        GradientDrawable shape = (GradientDrawable) view.nameText.getBackground();

        // Widths are pixels passed straight to setStroke: 3 for the selected chip, 1 in every
        // other branch.
        int borderWidth = 3;
        // The category id must be non-null here. Matching ignores case, so "ABC" selects the
        // category "abc".
        if (category.getCategory_id().equalsIgnoreCase(selectedCategoryId)) {
            shape.setStroke(borderWidth, context.getResources().getColor(R.color.plp_category_horizontal_scroll_selected_border_color));
            view.nameText.setTextColor(context.getResources().getColor(R.color.plp_category_horizontal_scroll_selected_text_color));

        } else if (!TextUtils.isEmpty(AppConfig.searchQuery)) {
            // A "rectangle" value gives a white 1-pixel border and square corners. Any other
            // non-empty value uses the regular border colour and leaves the corner radius as it
            // is.
            if (AppConfig.searchQuery.equalsIgnoreCase("rectangle")) {

                borderWidth = 1;
                shape.setStroke(borderWidth, context.getResources().getColor(R.color.white));
                shape.setCornerRadius(0);
                view.nameText.setTextColor(context.getResources().getColor(R.color.plp_category_horizontal_scroll_text_color));

            } else {
                borderWidth = 1;
                shape.setStroke(borderWidth, context.getResources().getColor(R.color.plp_category_horizontal_scroll_border_color));
                view.nameText.setTextColor(context.getResources().getColor(R.color.plp_category_horizontal_scroll_text_color));
            }
        } else {
            borderWidth = 1;
            shape.setStroke(borderWidth, context.getResources().getColor(R.color.plp_category_horizontal_scroll_border_color));
            view.nameText.setTextColor(context.getResources().getColor(R.color.plp_category_horizontal_scroll_text_color));
        }

        view.nameText.setText(category.getCategory_name());

        // The lambda keeps the position from bind time; each click ends with a full rebind, which
        // refreshes every captured position.
        view.itemView.setOnClickListener(v -> onCategoryClicked(category, i, v));

        // Only applied when the flag is set; otherwise the container keeps its layout background.
        if (transparent) {
            view.container.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
    }

    /**
     * The id is stored before the listener runs, and the rebind comes after it, so the listener
     * already sees the new selection. Any exception is printed and swallowed, including one from a
     * null listener, and the rebind is then skipped.
     */
    private void onCategoryClicked(CategoryModel category, int i, View v) {
        try {
            selectedCategoryId = category.getCategory_id();
            clickListener.onClicked(v, i);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
