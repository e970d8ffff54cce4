/*
 * Shows a paged list of notifications, with an optional footer row that shows either a loading
 * indicator or an end-of-list message. The footer is not a separate slot: showFooterLoader and
 * showFooterMessage append a placeholder NotificationModel and set a flag. While a flag is set,
 * getItemViewType treats whatever item sits last as the footer. hideFooter clears both flags and
 * removes the last item. Notification rows bind the title, the message, an optional image about
 * half the screen width tall and a relative time, and report clicks through the supplied
 * ItemClickListener.
 */
package co.belvirex.app.id_voggBfQKf3.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import co.belvirex.app.store.R
import co.belvirex.app.store.ResourceIds.ViewIds
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper
import privaza.android.baselib.NotificationModel
import privaza.android.baselib.analytics.PlobalFunctions
import privaza.android.baselib.analytics.TimeAgo
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.callback.ItemClickListener

class NotificationsAdapter(private val context: Context, private val clickListener: ItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val notifications: ArrayList<NotificationModel> = arrayListOf()
    private var footerMessage = false
    private val functions: PlobalFunctions = PlobalFunctions.getInstance(context.applicationContext)
    /**
     * Computed once at construction, so a 1080 px wide screen gives 540. The value is a val and
     * does not change afterwards.
     */
    private val halfScreenWidth = functions.screenWidth / 2
    private var footerLoading: Boolean = false

    companion object {
        private const val TYPE_ITEM = 1
        private const val TYPE_FOOTER = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.notification_line_item, parent, false)
        holder = NotificationViewHolder(view)
        if (viewType == TYPE_FOOTER) {
            // Footer rows get their own layout, and every other type uses the notification row.
            val view = inflater.inflate(R.layout.home_page_footer, parent, false)
            holder = FooterViewHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        if (itemViewType == TYPE_ITEM) {
            val holder = viewHolder as NotificationViewHolder
            // The position indexes notifications directly because the footer, when present, is
            // itself an entry in that list.
            val model = notifications[position]
            holder.bind(model, position, context)
        } else if (itemViewType == TYPE_FOOTER) {
            val holder = viewHolder as FooterViewHolder
            // The end message takes precedence over the loader when both flags are set.
            if (footerMessage)
                holder.showEndMessage(position, context)
            else
                holder.showLoading(position, context)
        }
    }

    override fun getItemCount(): Int {
        return if (notifications != null && notifications.size > 0) notifications.size else 0
    }

    // the last item is the footer while loading or showing the end message
    override fun getItemViewType(position: Int): Int {
        // The footer is whatever item is last, so new notifications must be added only after
        // hideFooter. Otherwise the newest real item would render as the footer and the
        // placeholder would render as an empty notification row.
        return if (position == notifications.size - 1 && footerLoading) TYPE_FOOTER
        else if (position == notifications.size - 1 && footerMessage) TYPE_FOOTER
        else TYPE_ITEM
    }

    fun addNotification(mc: NotificationModel) {
        notifications.add(mc)
        // Each item is announced on its own, so addNotifications on n items issues n insert
        // notifications.
        notifyItemInserted(notifications.size - 1)
    }

    fun addNotifications(mcList: List<NotificationModel>) {
        for (notification in mcList) {
            addNotification(notification)
        }
    }
    // footer loader state
    fun showFooterLoader() {
        footerLoading = true
        val mc = NotificationModel()
        mc.type = "footer_loader"
        addNotification(mc)
    }
    fun showFooterMessage() {
        footerMessage = true
        val mc = NotificationModel()
        mc.type = "footer_message"
        addNotification(mc)
    }
    // remove footer
    fun hideFooter() {
        // Both footer flags are cleared, so the new last item renders as a notification.
        footerLoading = false
        footerMessage = false
        // Reads the last item first, so the list must not be empty here. The last item is removed
        // whatever it is, so the footer placeholder has to be last when this is called.
        if (getNotification(notifications.size - 1) != null) {
            notifications.removeAt(notifications.size - 1)
            // After removal the size equals the old last index. For example, 5 items drop to 4,
            // and position 4 is reported as removed.
            notifyItemRemoved(notifications.size)
        }
    }

    fun getNotification(position: Int): NotificationModel {
        return notifications[position]
    }

    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun showLoading(position: Int, context: Context) {
            (itemView.findViewById<View>(ViewIds.dotProgress) as DotProgressBar).visibility = View.VISIBLE
        }
        /**
         * Hides the dots and shows the end text. showLoading only turns the dots on and leaves the
         * end text as the layout or an earlier bind left it.
         */
        fun showEndMessage(position: Int, context: Context) {
            (itemView.findViewById<View>(ViewIds.dotProgress) as DotProgressBar).visibility = View.GONE
            (itemView.findViewById<View>(ViewIds.endMessage) as TextView).visibility = View.VISIBLE
            (itemView.findViewById<View>(ViewIds.endMessage) as TextView)
                .text = this@NotificationsAdapter.context.getString(R.string.notifications_list_end)
        }
    }

    inner class NotificationViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(notificationModel: NotificationModel, position: Int, context: Context) {
            (itemView.findViewById<View>(ViewIds.title) as TextView).text = notificationModel.title
            (itemView.findViewById<View>(ViewIds.message) as TextView).text = notificationModel.message
            val layout = (itemView.findViewById<View>(ViewIds.itemLayout) as ConstraintLayout)
            // The position is captured at bind time. The shown methods only append items or remove
            // the last one, so earlier positions stay valid.
            layout.setOnClickListener {
                clickListener.onClicked(it, position)
            }
            // With an image URL, the image is made visible and its height is set to half the
            // screen width minus the top_margin_15 dimension, so 540 minus 45 px gives 495.
            // Without one, the image is hidden so recycled rows drop old images.
            if (!TextUtils.isEmpty(notificationModel.image_url)) {
                (itemView.findViewById<View>(ViewIds.image) as ImageView).visibility = View.VISIBLE
                (itemView.findViewById<View>(ViewIds.image) as ImageView).layoutParams.height =
                    halfScreenWidth - context.resources.getDimension(R.dimen.top_margin_15).toInt()
                StoreHelper.loadImageOrGif(
                    this@NotificationsAdapter.context,
                    itemView.findViewById<View>(ViewIds.image) as ImageView, notificationModel.image_url)
            } else
                (itemView.findViewById<View>(ViewIds.image) as ImageView).visibility = View.GONE

            // Only a positive timestamp gets a relative time label, passed to TimeAgo as a string.
            // Zero or a negative value hides the label.
            if (notificationModel.timestamp > 0) {
                (itemView.findViewById<View>(ViewIds.timeLabel) as TextView).text =
                    TimeAgo.getInstance().formatTimeAgo(
                        this@NotificationsAdapter.context,
                        notificationModel.timestamp.toString())

                (itemView.findViewById<View>(ViewIds.timeLabel) as TextView).visibility = View.VISIBLE
            } else {
                (itemView.findViewById<View>(ViewIds.timeLabel) as TextView).visibility = View.GONE
            }
        }
    }
}
