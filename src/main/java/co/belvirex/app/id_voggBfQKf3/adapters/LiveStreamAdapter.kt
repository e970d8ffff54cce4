/*
 * Lists live streams in a RecyclerView that mixes section headers with stream cards, chosen by
 * each item's own viewType field: 0 means a header and anything else a card. Headers take their
 * title from the item's status. Cards show the title, the start time, the first influencer and a
 * background tinted red for running streams. Tapping a card writes the stream as JSON, plus its
 * lastModified value, into AppPreferences and then opens LiveStreamingActivity. Assigning
 * liveStreams replaces the data and redraws the whole list.
 */
package co.belvirex.app.id_voggBfQKf3.adapters

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import co.belvirex.app.store.R
import co.belvirex.app.id_voggBfQKf3.activities.LiveStreamingActivity
import co.belvirex.app.id_voggBfQKf3.features.AppPreferences
import co.belvirex.app.id_voggBfQKf3.features.OrdinalDateFormatter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.gson.Gson
import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.model.livestream.LiveStreamInfo

class LiveStreamAdapter(private val context: Context, livestreamList: List<LiveStreamInfo>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only assigning a new list triggers notifyDataSetChanged. Changes made inside the current
     * list object are not announced to the RecyclerView.
     */
    var liveStreams = livestreamList
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        val holder: RecyclerView.ViewHolder
        // Header items must carry viewType 0 in the data itself, because the adapter inserts no
        // headers of its own.
        if (viewType == 0) {
            view = LayoutInflater.from(context)
                .inflate(R.layout.adapter_live_stream_section, parent, false)
            holder = SectionViewHolder(view)
        } else {
            view = LayoutInflater.from(context)
                .inflate(R.layout.adapter_live_stream, parent, false)
            holder = LiveStreamViewHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val info = liveStreams[position]
        when (holder) {
            is LiveStreamViewHolder -> {
                holder.bind(info)
            }
            is SectionViewHolder -> {
                holder.bind(info)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return liveStreams[position].viewType
    }

    override fun getItemCount(): Int {
        return liveStreams.size
    }

    class LiveStreamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val streamBackground = itemView.findViewById<View>(R.id.viewStreamPlayBg) as ImageView
        private val playIcon = itemView.findViewById<View>(R.id.ivPlay) as ImageView
        private val streamTitle = itemView.findViewById<View>(R.id.tvStreamTitle) as TextView
        private val streamTime = itemView.findViewById<View>(R.id.tvStreamTime) as TextView
        private val ownerName = itemView.findViewById<View>(R.id.tvStreamOwnerName) as TextView
        private val ownerRole = itemView.findViewById<View>(R.id.tvStreamOwnerRole) as TextView
        private val moderateGroup = itemView.findViewById<View>(R.id.groupModerate) as Group
        val context = itemView.context!!

        fun bind(liveStreamInfo: LiveStreamInfo?) {
            // Gray is the default background. Only a status of "in_progress", in any letter case,
            // switches it to red and shows the play icon.
            var color = R.color.gray_color
            // With a null item, no text or visibility is changed, so a recycled view keeps what
            // its previous item set. The background is still reset to gray.
            if (liveStreamInfo != null) {
                if (liveStreamInfo.status.equals("in_progress", ignoreCase = true)) {
                    playIcon.visibility = View.VISIBLE
                    color = R.color.red_circle
                } else {
                    playIcon.visibility = View.GONE
                }
                streamTitle.text = liveStreamInfo.name
                // startTime is in seconds and is scaled to milliseconds before formatting, so 90
                // becomes 90000.
                val startTime = OrdinalDateFormatter.formatDate(liveStreamInfo.startTime * 1000L)
                streamTime.text = startTime
                // Only the first influencer is shown. With an empty or null list, the whole
                // moderator group is hidden.
                if (liveStreamInfo.influencers != null && liveStreamInfo.influencers.size > 0) {
                    moderateGroup.visibility = View.VISIBLE
                    val influencer = liveStreamInfo.influencers[0]
                    ownerRole.text = influencer.designation
                    ownerName.text = influencer.name
                } else {
                    moderateGroup.visibility = View.GONE
                }
            }
            itemView.setOnClickListener { view ->
                openStream(this, liveStreamInfo, view)
            }
            // The solid color is loaded through Glide so it is center-cropped and given 14-pixel
            // rounded corners like an image.
            Glide.with(context)
                .load(ColorDrawable(ContextCompat.getColor(context, color)))
                .transform(CenterCrop(), RoundedCorners(14))
                .into(streamBackground)
        }

        /**
         * The Intent carries no extras. The stream reaches the next screen only through the two
         * preference entries, and both are written before startActivity.
         */
        private fun openStream(holder: LiveStreamViewHolder, liveStreamInfo: LiveStreamInfo?, view: View) {
            // The preference key is "livestreaming" followed by the app's integrations string
            // resource.
            val key = "livestreaming" + holder.context.getString(R.string.integrations)
            val liveStreamInfoJson = Gson().toJson(liveStreamInfo).toString()
            AppPreferences.getInstance(holder.context)
                .saveValue(key, liveStreamInfoJson)
            AppPreferences.getInstance(holder.context)
                .saveValue(AppConfig.livestreaming_last_modified, liveStreamInfo!!.lastModified.toString())
            val intent = Intent(holder.context, LiveStreamingActivity::class.java)
            holder.context.startActivity(intent)
        }
    }

    class SectionViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val sectionTitle = itemView.findViewById<View>(R.id.tvSeparateTitle) as TextView

        fun bind(liveStreamInfo: LiveStreamInfo?) {
            // "in_progress" maps to Live and "ended" to Ended. Every other status, including
            // unknown ones, maps to Upcoming. A null item throws.
            sectionTitle.text = if (liveStreamInfo!!.status.equals("in_progress", ignoreCase = true))
                "Live Streams"
            else if (liveStreamInfo.status.equals("ended", ignoreCase = true))
                "Ended Streams"
            else "Upcoming Streams"
        }
    }
}
