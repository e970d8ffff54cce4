/*
 * Adapts a list of inbox messages to RecyclerView rows built in code. onCreateViewHolder makes a
 * vertical row with two TextViews. The holder picks those views up by index, and onBindViewHolder
 * fills them from the message's first content entry. A tap calls back into the inbox fragment with
 * the row position.
 */
package co.belvirex.app.id_voggBfQKf3.ct_inbox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import co.belvirex.app.id_voggBfQKf3.cart.ClevertapInboxFragment;

/**
 * Lists inbox messages (title and text of each message's first content); a tap runs the message's
 * first button action on the inbox screen.
 */
public class InboxMessageAdapter extends RecyclerView.Adapter<InboxMessageAdapter.MessageViewHolder> {

    private final ArrayList<InboxMessage> messages;
    private final ClevertapInboxFragment fragment;

    /**
     * The list is kept by reference, so the caller must call a notify method after changing it.
     */
    public InboxMessageAdapter(ArrayList<InboxMessage> messages, ClevertapInboxFragment fragment) {
        this.messages = messages;
        this.fragment = fragment;
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView messageText;

        MessageViewHolder(LinearLayout itemView) {
            super(itemView);
            // The child indexes depend on the order in which onCreateViewHolder adds the two
            // TextViews; changing one side breaks the other.
            titleText = (TextView) itemView.getChildAt(0);
            messageText = (TextView) itemView.getChildAt(1);
        }
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.addView(new TextView(parent.getContext()));
        row.addView(new TextView(parent.getContext()));
        return new MessageViewHolder(row);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, final int position) {
        InboxMessage message = messages.get(position);
        // Only the first content entry is shown. A message with null or empty contents gets no
        // text and no click listener from this call.
        if (message.getContents() != null && message.getContents().size() > 0) {
            holder.titleText.setText(message.getContents().get(0).getTitle());
            holder.messageText.setText(message.getContents().get(0).getMessage());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the bound position and button index 0, so the fragment runs the first
                    // button's action for that message.
                    fragment.handleButtonClick(position, 0);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
