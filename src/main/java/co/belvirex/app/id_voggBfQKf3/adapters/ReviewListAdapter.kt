/*
 * Lists product reviews in a RecyclerView, followed by footerCount footer rows that all wrap the
 * one footerView passed in. getItemViewType uses isFooterPosition to pick between the two view
 * types. onCreateViewHolder then inflates product_review_item for reviews or wraps footerView, and
 * onBindViewHolder fills review rows through ReviewItemHolder.bindReview. The compact flag is kept
 * at construction and handed to every review holder, where it switches the row to a transparent
 * background.
 */
package co.belvirex.app.id_voggBfQKf3.adapters

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import co.belvirex.app.store.R
import co.belvirex.app.id_voggBfQKf3.views.ViewIds
import privaza.android.baselib.model.integrations.ReviewlistModel
import java.text.SimpleDateFormat

class ReviewListAdapter(
    private val footerView: View,
    private val context: Context,
    private val reviews: List<ReviewlistModel>,
    private val footerCount: Int,
    compact: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type ids returned by getItemViewType; any other value falls back to a review row in
     * onCreateViewHolder.
     */
    private val REVIEW_VIEW_TYPE = 1
    private val FOOTER_VIEW_TYPE = 2
    private val compactView: Boolean

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when(viewHolder.itemViewType) {
            FOOTER_VIEW_TYPE -> {
                // The footer view needs no binding
            }

            REVIEW_VIEW_TYPE -> {
                val holder = viewHolder as ReviewItemHolder
                // Listeners are reassigned on every bind, replacing whatever a recycled holder
                // carried.
                holder.thumbUpIcon.setOnClickListener {
                    onHelpfulClick(
                        it
                )
                }
                holder.thumbDownIcon.setOnClickListener { onUnhelpfulClick(it) }
                // The position indexes reviews directly, which holds because review rows occupy
                // positions 0 to reviews.size - 1 and all later ones are footers.
                holder.bindReview(reviews[position], position, context)
            }
        }
    }

    /**
     * The footer sits right after the last review, or at position 0 when there are none. Every
     * position from there on counts as a footer.
     */
    fun isFooterPosition(position: Int): Boolean {
        // With 3 reviews, positions 0 to 2 are reviews and 3 onward are footers; with none, the
        // test is position >= 0, true for every valid position.
        return if (reviews.size > 0) {
            position >= reviews.size
        } else {
            position >= 0
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (isFooterPosition(position)) {
            FOOTER_VIEW_TYPE
        } else {
            REVIEW_VIEW_TYPE
        }
    }

    override fun getItemCount(): Int {
        // Both branches give reviews.size + footerCount, since the empty case adds zero: 3 reviews
        // and footerCount 1 give 4 rows, and no reviews give footerCount rows.
        return if (reviews.size > 0) {
            reviews.size + footerCount
        } else {
            footerCount
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            FOOTER_VIEW_TYPE -> {
                // The same footerView instance backs every footer holder.
                FooterHolder(footerView)
            }

            REVIEW_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.product_review_item, parent, false)
                ReviewItemHolder(view, compactView)
            }

            else -> {
                // Unknown view types are built as review rows.
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.product_review_item, parent, false)
                ReviewItemHolder(view, compactView)
            }
        }
    }

    private fun onUnhelpfulClick(it: View) {
        // Intentionally empty
    }

    private fun onHelpfulClick(it: View) {
        // Intentionally empty
    }

    class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The thumb and root views are looked up once at construction; a missing or differently typed
     * view makes the cast throw when the holder is built.
     */
    class ReviewItemHolder(view: View, compact: Boolean) : RecyclerView.ViewHolder(view) {
        private val compact: Boolean
        val thumbUpIcon: ImageView = view.findViewById<View>(ViewIds.thumbUp) as ImageView
        val thumbDownIcon: ImageView = view.findViewById<View>(ViewIds.thumbDown) as ImageView
        private val root: ConstraintLayout = view.findViewById<View>(ViewIds.reviewRoot) as ConstraintLayout


        /**
         * Apart from the cached thumb and root views, each view is looked up again on every bind.
         */
        fun bindReview(reviewinfo: ReviewlistModel, position: Int, context: Context) {
            // Takes the first character of the name for the avatar; an empty display_name gives an
            // empty initial.
            val initial = reviewinfo.display_name.take(1).capitalize()
            (itemView.findViewById<View>(ViewIds.avatarInitials) as TextView)
                .setText(initial.capitalize())
            (itemView.findViewById<View>(ViewIds.displayName) as TextView)
                .setText(reviewinfo.display_name)

            val TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
            val REVIEW_DATE_FORMAT = "dd/MM/yy"
            val createdAt = reviewinfo.created_at
            // Parses created_at with no zone in the pattern and reformats it as
            // day/month/two-digit year; a string not matching the pattern makes parse throw
            // ParseException. Both formatters use the default locale and time zone.
            val formatter = SimpleDateFormat(TIMESTAMP_FORMAT)
            val date = formatter.parse(createdAt)
            val finalDateString = SimpleDateFormat(REVIEW_DATE_FORMAT).format(date)

            (itemView.findViewById<View>(ViewIds.date) as TextView).setText(finalDateString)
            (itemView.findViewById<View>(ViewIds.ratingBar) as RatingBar)
                .setRating(reviewinfo.score!!.toFloat())
            (itemView.findViewById<View>(ViewIds.title) as TextView)
                .setText(Html.fromHtml(reviewinfo.title))
            (itemView.findViewById<View>(ViewIds.content) as TextView)
                .setText(Html.fromHtml(reviewinfo.content))
            (itemView.findViewById<View>(ViewIds.votesDown) as TextView)
                .setText(reviewinfo.votes_down.toString())
            (itemView.findViewById<View>(ViewIds.votesUp) as TextView)
                .setText(reviewinfo.votes_up.toString())

            // compact is the same for every holder of one adapter, so non-compact rows keep the
            // layout's own background.
            if (compact)
                root.setBackgroundColor(context.resources.getColor(R.color.pdp_background_color_transparent))

        }

        init {
            this.compact = compact
        }
    }

    init {
        // compactView is passed to each ReviewItemHolder built in onCreateViewHolder.
        compactView = compact
    }
}
