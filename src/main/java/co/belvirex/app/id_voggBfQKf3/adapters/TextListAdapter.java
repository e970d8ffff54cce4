/*
 * Shows a list of strings in a RecyclerView. The row whose text equals the selected value is bold,
 * and the row at the last position has no divider. In loading mode each row hides its title and
 * out-of-stock layout and shows the sold-out layout instead. Row clicks pass the view and the
 * bound position to the caller's listener.
 */
package co.belvirex.app.id_voggBfQKf3.adapters;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;

import java.util.ArrayList;

import privaza.android.baselib.callback.ItemClickListener;

public class TextListAdapter extends RecyclerView.Adapter<TextListAdapter.TextViewHolder> {
    private ArrayList<String> items;
    /**
     * Set once at construction; when true, every row shows the sold-out layout in place of its
     * text.
     */
    boolean loading;
    private int selectedIndex;
    private String selectedValue;
    private ItemClickListener clickListener;

    public TextListAdapter(ArrayList<String> items, boolean loading, String selectedValue, int selectedIndex, ItemClickListener clickListener) {
        this.items = items;
        this.loading = loading;
        this.selectedIndex = selectedIndex;
        this.selectedValue = selectedValue;
        this.clickListener = clickListener;
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Inflated without a parent, so the root's XML layout parameters are not applied and the
        // RecyclerView assigns default ones.
        return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_text_2, null));

    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        TextView title, divider;
        LinearLayout outOfStockLayout, soldOutLayout;

        public TextViewHolder(View itemView) {
            super(itemView);
            divider = (TextView) itemView.findViewById(R.id.view_divder);
            title = (TextView) itemView.findViewById(R.id.txtListHeader);
            outOfStockLayout = itemView.findViewById(R.id.layout_out_of_stock);
            soldOutLayout = itemView.findViewById(R.id.layout_sold_out);
        }
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        if (!loading) {
            holder.title.setText(items.get(position));
        } else {
            holder.title.setVisibility(View.GONE);
            holder.outOfStockLayout.setVisibility(View.GONE);
            holder.soldOutLayout.setVisibility(View.VISIBLE);
        }

        // Only the last position hides its divider, e.g. with 4 items only position 3. Every other
        // row sets it visible explicitly, so a recycled row never keeps a hidden divider.
        if (position == (items.size() - 1)) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }


        // An empty or null selected value bolds nothing. Matching uses exact, case-sensitive
        // equals, and the style is set on every bind so recycling does not carry bold over.
        if (TextUtils.isEmpty(selectedValue) || !items.get(position).equals(selectedValue)) {
            holder.title.setTypeface(holder.title.getTypeface(), Typeface.NORMAL);
        } else {
            holder.title.setTypeface(holder.title.getTypeface(), Typeface.BOLD);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Uses the position captured at bind time; any exception from the listener,
                    // including a null listener, is swallowed.
                    clickListener.onClicked(v, position);
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same single view type.
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
