/*
 * Renders a JSONArray of feature objects as navigation drawer rows, each with a name, a circular
 * icon loaded with Glide, a selection bar and an optional count badge. The helper supplies colours
 * per feature_id, and the active colours go only to the row at selectedPosition. Badge counts come
 * from the AppSession cart or wish list, or from AppConfig.cartCount, depending on the feature id.
 * A row tap stores its position in selectedPosition and passes the view and position to the
 * ItemClickListener; setSelectedPosition lets the owner move the highlight and redraw every row.
 */
package co.belvirex.app.id_voggBfQKf3.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.callback.ItemClickListener;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.UserBasicInfo;
import privaza.android.baselib.model.WishListItem;

public class DrawerBadgeAdapter extends RecyclerView.Adapter<DrawerBadgeAdapter.DrawerBadgeViewHolder> {

    int defaultIconColor = 0;
    int defaultTextColor = 0;
    private Context context;
    private JSONArray features;
    /**
     * -1 means no row is highlighted. It is set by the constructor, by setSelectedPosition and by
     * each row tap.
     */
    int selectedPosition = -1;
    private PlobalFunctions helper;
    private ItemClickListener listener;
    private AppSession shopData;

    public DrawerBadgeAdapter(Context context, JSONArray features, int position, int selectedPosition, ItemClickListener listener) {
        this.context = context;
        this.features = features;
        this.selectedPosition = selectedPosition;
        defaultIconColor = context.getResources().getColor(R.color.menu_7_icon_color);
        defaultTextColor = Color.BLACK;
        // The helper and the AppSession are fetched once here and reused on every bind.
        helper = PlobalFunctions.getInstance(context.getApplicationContext());
        this.listener = listener;
        this.shopData = AppSession.getInstance(context);
    }

    @Override
    public DrawerBadgeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_list_item_7, parent, false);
        return new DrawerBadgeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DrawerBadgeViewHolder holder, final int position) {

        try {
            // getJSONObject and getString throw JSONException for a bad index or a missing key.
            // The catch then leaves the row in its recycled state.
            JSONObject feature = features.getJSONObject(position);

            String name = feature.getString("feature_name");
            String feature_id = feature.getString("feature_id");
            // The login row reads as logout only when both the access token and the user id are
            // non-empty; a token with an empty user id still shows the configured name.
            if (feature_id.equals(context.getResources().getString(R.string.config_login))) {
                if (!TextUtils.isEmpty(UserBasicInfo.getPlobalAccessToken()) && !TextUtils.isEmpty(UserBasicInfo.getPlobalUserId())) {
                    holder.nameView.setText(context.getResources().getString(R.string.logout));
                } else {
                    holder.nameView.setText(name);
                }
            } else {
                holder.nameView.setText(name);
            }


            String path_selected = helper.getIconPath(features, position);
            // An empty icon path skips the Glide load and leaves iconView as it is.
            if (!TextUtils.isEmpty(path_selected)) {
                com.bumptech.glide.Glide.with(context).load(path_selected).centerCrop().circleCrop().into(holder.iconView);
            }

            // Both branches set colour and visibility because holders are recycled. With
            // selectedPosition at -1, every row gets the inactive colour and a hidden selector.
            if (selectedPosition != -1 && position == selectedPosition) {

                int color = helper.getActiveColor2(feature_id);
                holder.selectorView.setVisibility(View.VISIBLE);
                holder.selectorView.setBackgroundColor(color);
                holder.iconView.setColorFilter(color);
                holder.nameView.setTextColor(color);

            } else {
                int color = helper.getInactiveColor2(feature_id);
                holder.selectorView.setBackgroundColor(color);
                holder.iconView.setColorFilter(color);
                holder.nameView.setTextColor(color);
                holder.selectorView.setVisibility(View.INVISIBLE);
            }

            if (feature_id.equals(context.getString(R.string.config_shop_cart))) {

                ArrayList<ShoppingCartItem> itemsList = shopData.getShoppingCart();
                if (itemsList != null) {
                    // For example, 3 cart items show "3" on a tinted circle. For 0 items the text
                    // is set to "0" and then the badge is hidden; a null cart also hides it.
                    holder.cartCountView.setText(String.valueOf(itemsList.size()));

                    if (itemsList.size() == 0) {
                        // hide the badge when the cart is empty
                        holder.cartCountView.setVisibility(View.GONE);
                    } else {
                        holder.cartCountView.setVisibility(View.VISIBLE);
                    }

                    Drawable background = context.getResources().getDrawable(R.drawable.circle_background);
                    // SRC_ATOP draws the badge colour only over the circle's own pixels, so the
                    // shape keeps its outline.
                    background.setColorFilter(helper.getBadgeBgColor2(feature_id), PorterDuff.Mode.SRC_ATOP); // set background tin color
                    holder.cartCountView.setTextColor(helper.getBadgeTextColor(feature_id));
                    holder.cartCountView.setBackground(background);
                } else {
                    holder.cartCountView.setVisibility(View.GONE);
                }

            } else if (feature_id.equals(context.getString(R.string.config_shop_fav))) {
                ArrayList<WishListItem> itemsList = shopData.getWishList();

                if (itemsList != null) {
                    holder.cartCountView.setText(String.valueOf(itemsList.size()));

                    if (itemsList.size() == 0) {
                        // hide the badge when the wish list is empty
                        holder.cartCountView.setVisibility(View.GONE);
                    } else {
                        holder.cartCountView.setVisibility(View.VISIBLE);
                    }

                    Drawable background = context.getResources().getDrawable(R.drawable.circle_background);
                    background.setColorFilter(helper.getBadgeBgColor2(feature_id), PorterDuff.Mode.SRC_ATOP); // set background tin color
                    holder.cartCountView.setTextColor(helper.getBadgeTextColor(feature_id));
                    holder.cartCountView.setBackground(background);
                } else {
                    holder.cartCountView.setVisibility(View.GONE);
                }
            } else if (feature_id.equals("31")) {
                // Feature "31" takes its count from AppConfig.cartCount instead of the session.
                // Its text is only updated when the count is non-zero.
                if (AppConfig.cartCount == 0) {
                    holder.cartCountView.setVisibility(View.GONE);
                } else {
                    holder.cartCountView.setText(String.valueOf(AppConfig.cartCount));

                    holder.cartCountView.setVisibility(View.VISIBLE);
                    Drawable background = context.getResources().getDrawable(R.drawable.circle_background);
                    background.setColorFilter(helper.getBadgeBgColor2(feature_id), PorterDuff.Mode.SRC_ATOP); // set background tin color
                    holder.cartCountView.setTextColor(helper.getBadgeTextColor(feature_id));
                    holder.cartCountView.setBackground(background);
                }
            } else {
                // Every other feature hides the badge, so a recycled cart row does not keep its
                // count.
                holder.cartCountView.setVisibility(View.GONE);
            }
            holder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the layout position at tap time rather than the captured position.
                    // Storing it does not redraw; the highlight moves on the next bind or through
                    // setSelectedPosition.
                    selectedPosition = holder.getLayoutPosition();
                    listener.onClicked(v, holder.getLayoutPosition());
                }
            });
        } catch (Exception e) {
            // Any exception while binding stops here instead of propagating out of
            // onBindViewHolder.
            new CrashReportTask(context, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
        }

    }

    @Override
    public int getItemCount() {
        // One row per object in the features array.
        return features.length();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Redraws every row so the old highlight is cleared and the new one is applied.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share the single drawer_list_item_7 layout, so one view type is enough.
        return 0;
    }

    /**
     * Caches the row's icon, title, selector bar and badge views, and keeps the whole row as the
     * tap target.
     */
    public class DrawerBadgeViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView selectorView;
        TextView cartCountView;
        View rowView;

        public DrawerBadgeViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.drawer_7_icon_imageview);
            nameView = (TextView) itemView.findViewById(R.id.drawer_7_title_textView);
            selectorView = (TextView) itemView.findViewById(R.id.drawer_7_selector_textView);
            cartCountView = (TextView) itemView.findViewById(R.id.drawer_7_cart_count);
        }
    }
}
