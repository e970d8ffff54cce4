/*
 * Shows chat messages in a RecyclerView. Messages from the current user get a sender bubble layout
 * and other messages get a plain bubble. getItemViewType compares the part of each message's
 * userId after a delimiter with the same part of the adapter's userId, and onCreateViewHolder
 * inflates the matching layout. ChatViewHolder fills in a round letter avatar, the display name,
 * the text and an optional reply block. New messages arrive through addMessage, which swaps in a
 * longer list and redraws everything.
 */
package co.belvirex.app.id_voggBfQKf3.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.belvirex.app.store.R
import co.belvirex.app.id_voggBfQKf3.features.AppUtils
import co.belvirex.app.id_voggBfQKf3.view.avatar.AvatarColors
import co.belvirex.app.id_voggBfQKf3.view.avatar.AvatarDrawable
import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.model.livestream.ChatInfo

class ChatAdapter(
    private val context: Context,
    private var chatList: List<ChatInfo>,
    private val userId: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 1 (same sender as the current user) gets the sender bubble, and every other
        // value gets the ordinary bubble. Both layouts are bound by the same ChatViewHolder, so
        // both must contain all seven view IDs it looks up.
        val view: View = if (viewType == 1) {
            LayoutInflater.from(context).inflate(R.layout.item_chat_bubble_sender, parent, false)
        } else {
            LayoutInflater.from(context).inflate(R.layout.item_chat_bubble, parent, false)
        }
        return ChatViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = chatList[position]
        when (holder) {
            is ChatViewHolder -> {
                holder.bind(model)
            }
        }
    }

    // 1 when the message was sent by the current user
    override fun getItemViewType(position: Int): Int {
        val messageUserId = chatList[position].userId
        // Both IDs are cut just after the position AppUtils.indexOfDelimiter gives for '-', so
        // only their trailing parts are compared and anything before the cut is ignored.
        val msgSenderId = messageUserId.substring(AppUtils.indexOfDelimiter(messageUserId, "-") + 1)
        val curUserId = userId.substring(AppUtils.indexOfDelimiter(userId, "-") + 1)
        return if (msgSenderId == curUserId) {
            1
        } else 0
    }

    override fun getItemCount(): Int {
        return chatList.size
    }

    /**
     * Replaces chatList with a new list that ends with the appended message, so the item count
     * grows by one.
     */
    fun addMessage(chatInfo: ChatInfo) {
        chatList = chatList + chatInfo
        // Redraws every row, not just the appended one.
        notifyDataSetChanged()
    }

    class ChatViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val profileImage = itemView.findViewById<View>(R.id.ivPic) as ImageView
        private val nameText = itemView.findViewById<View>(R.id.tvName) as TextView
        private val messageText = itemView.findViewById<View>(R.id.tvMsg) as TextView
        private val replyImage = itemView.findViewById<View>(R.id.ivReplyPic) as ImageView
        private val replyNameText = itemView.findViewById<View>(R.id.tvReplyName) as TextView
        private val replyMessageText = itemView.findViewById<View>(R.id.tvReplyMsg) as TextView
        private val replyLayout = itemView.findViewById<View>(R.id.clReply) as RelativeLayout
        private val context = itemView.context!!

        /**
         * The argument is nullable but is dereferenced with !!, so a null model throws here.
         */
        fun bind(chatInfo: ChatInfo?) {
            profileImage.setImageDrawable(createAvatar(chatInfo!!.userId))
            messageText.text = chatInfo.text
            nameText.text = displayName(chatInfo.userId)
            if (chatInfo.replyInfo != null) {
                replyLayout.visibility = View.VISIBLE
                // The reply header uses the client's configured name whenever it is set and
                // non-empty. Otherwise it uses the reply's own userId, which is shown without the
                // prefix trimming that displayName applies.
                val userName = if (AppConfig.clientInfo != null
                    && (AppConfig.clientInfo.name.isNotEmpty())
                ) AppConfig.clientInfo.name
                else chatInfo.replyInfo.userId!!
                replyImage.setImageDrawable(createAvatar(userName))
                replyMessageText.text = chatInfo.replyInfo.text
                replyNameText.text = userName
            } else {
                // Holders are recycled, so a row bound earlier with a reply would keep showing
                // that reply block unless it is hidden here.
                replyLayout.visibility = View.GONE
            }
        }

        /**
         * Drops everything up to and including the first '-'. For example, "web-sam" becomes "sam"
         * and "a-b-c" becomes "b-c". A name without '-' is returned unchanged.
         */
        private fun displayName(userName: String): String {
            var name = userName
            if (name.contains("-")) name = name.substring(
                name.indexOf("-")+1, name.length)
            return name
        }

        private fun createAvatar(userName: String): AvatarDrawable {
            val trimmed = displayName(userName)
            // The initial is the first character of the trimmed name. "NA" is used only when the
            // untrimmed ID is empty.
            var char = "NA"
            if (!TextUtils.isEmpty(userName)) char = trimmed.substring(0, 1)
            // The color is keyed on the full ID, not the trimmed one, so IDs that share a trimmed
            // name but differ in prefix can get different colors.
            val color = AvatarColors.colorFor(userName)
            val avatar = AvatarDrawable.builder()
                .withDefaults()
                .textColor(Color.WHITE)
                .typeface(Typeface.DEFAULT)
                .textSize(30)
                .withBorder()
                .withBackground()
                .withRound()
                .buildRound(char, color)
            return avatar
        }
    }
}
