/*
 * Backs a spinner with subscription plans, one row per plan. getView reuses a row's ItemHolder
 * through the view tag and sets its text according to subscriptionType. "native" shows optionName
 * followed by planValue, while "recharge" or any other type shows planValue alone. getItem returns
 * planName, not the displayed text.
 */
package co.belvirex.app.id_voggBfQKf3.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import co.belvirex.app.store.R
import privaza.android.baselib.model.integrations.subscriptions.SubscriptionPlanModel

class SubscriptionSpinnerAdapter (
    private val context: Context,
    private var selectionInfo: List<SubscriptionPlanModel>,
    private val subscriptionType: String
) : BaseAdapter() {

    /**
     * The inflater is fetched once from the context's system service and used for every new row.
     */
    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return selectionInfo.size
    }

    override fun getItem(position: Int): Any {
        return selectionInfo[position].planName
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ItemHolder
        val view: View

        // A new row is inflated unattached and its holder stored in the tag; a recycled
        // convertView hands that holder back, so the TextView lookup happens once per view.
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_item_spinner, parent, false)
            holder = ItemHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ItemHolder
        }

        val selection = when {
            // Matching ignores case, so "Recharge" and "RECHARGE" both take this branch.
            subscriptionType.equals("recharge", ignoreCase = true) -> {
                selectionInfo[position].planValue
            }
            // An optionName of "Every" and a planValue of "2 weeks" give "Every 2 weeks".
            subscriptionType.equals("native", ignoreCase = true) -> {
                "${selectionInfo[position].optionName} ${selectionInfo[position].planValue}"
            }
            else -> {
                selectionInfo[position].planValue
            }
        }

        holder.titleView.text = selection
        return view
    }

    private class ItemHolder(view: View?) {
        /**
         * A null view or a missing tvSpinnerTitle makes the cast throw when the holder is built.
         */
        val titleView: TextView = view?.findViewById<View>(R.id.tvSpinnerTitle) as TextView
    }
}
