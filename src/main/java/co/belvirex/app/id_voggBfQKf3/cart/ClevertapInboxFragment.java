/*
 * Builds the notification inbox screen from CleverTap inbox messages and turns taps on them into
 * clipboard copies, product screens, web links or in-app deep links. onCreateView pulls all
 * messages from the CleverTap SDK, marks each one read, parses its JSON into an InboxMessage,
 * stores the result in messages and gives that list to InboxMessageAdapter together with this
 * fragment. handleButtonClick and handleMessageAction take a position into that same messages
 * list. They copy the message's wzrk_ keys into a Bundle, pass it to the weakly referenced
 * InboxListener when one is present, and then open a URL through openUrlOrDeepLink.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import co.belvirex.app.id_voggBfQKf3.ct_inbox.InboxMessage;
import co.belvirex.app.id_voggBfQKf3.ct_inbox.InboxMessageAdapter;
import co.belvirex.app.id_voggBfQKf3.ct_inbox.InboxMessageContent;
import co.belvirex.app.id_voggBfQKf3.binding.NotificationsBinding;

import com.clevertap.android.sdk.Logger;
import com.clevertap.android.sdk.Utils;
import com.google.gson.GsonBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.PlobalFunctions;

public class ClevertapInboxFragment extends BaseUpdateFragment {
    /**
     * Static, so it is shared by every instance of this fragment; onCreateView overwrites it with
     * the current configuration orientation.
     */
    public static int orientation;
    NotificationsBinding binding;

    private WeakReference<InboxListener> listenerRef;

    /**
     * onCreateView replaces this list as a whole. The position arguments of the click handlers
     * index into it, so it must match the list given to the adapter.
     */
    ArrayList<InboxMessage> messages = new ArrayList<>();

    public interface InboxListener {
        void onMessageClicked(Context context, InboxMessage message, Bundle utmParams);
        void onMessageClickedWithData(Context context, InboxMessage message, Bundle utmParams, HashMap<String, String> data);
    }

    /**
     * Maps the "type" string inside a message's "msg" object to a constant; toString gives back
     * the same string.
     */
    public enum MessageType {

        SimpleMessage("simple"),
        IconMessage("message-icon"),
        CarouselMessage("carousel"),
        CarouselImageMessage("carousel-image");

        private final String value;

        MessageType(String value) {
            this.value = value;
        }

        /**
         * Returns null for any string not listed, so a message with no "type" key, looked up as
         * "", ends up with a null type.
         */
        static MessageType fromString(String value) {
            switch (value) {
                case "simple":
                    return SimpleMessage;
                case "message-icon":
                    return IconMessage;
                case "carousel":
                    return CarouselMessage;
                case "carousel-image":
                    return CarouselImageMessage;
                default:
                    return null;
            }
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Pretty-prints the object as JSON through a new Gson instance at debug level, prefixed with
     * "onGetDetail:" and the given message.
     */
    public static void logJson(String TAG, String msg, Object object) {
        Log.d(TAG, "onGetDetail:" + msg + " :-  " + new GsonBuilder().setPrettyPrinting().create().toJson(object));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_clevertap_notifications, container, false);
        orientation = getResources().getConfiguration().orientation;
        // The same CleverTap instance from AppSession serves the read-marking calls in the loop
        // and the unread count read after it.
        ArrayList<com.clevertap.android.sdk.inbox.CTInboxMessage> clevertapMessages = AppSession.getCleverTap(activity).getAllInboxMessages(); //Call to get the inbox messages
        ArrayList<InboxMessage> inboxMessages = new ArrayList<>();
        for (com.clevertap.android.sdk.inbox.CTInboxMessage msg: clevertapMessages) {
            // Marking happens before the JSON is parsed, so a message that later fails to parse is
            // still marked read.
            AppSession.getCleverTap(activity).markReadInboxMessage(msg.getMessageId());
            // Two keys are kept: this one comes from the SDK campaign id, while collapsKey below
            // comes from the JSON "id" field (default "0"). Both are passed to InboxMessage.
            String collapseKey = String.valueOf(msg.getCampaignId());
            JSONObject json = msg.getData();
            ArrayList<InboxMessageContent> contents = new ArrayList();
            List<String> tags = new ArrayList();
            try {
                String collapsKey = json.has("id") ?
                        json.getString("id") : "0";
                String wzrkId = json.has("wzrk_id") ?
                        json.getString("wzrk_id") : "0_0";
                // The fallback date is in seconds: a clock of 5,000 ms gives 5.
                long date = json.has("date") ?
                        json.getLong("date") : System.currentTimeMillis() / 1000L;
                // The fallback expiry is in milliseconds, unlike the date: now plus 24*60*60*1000
                // = 86,400,000 ms. This product still fits in an int.
                long expiry = json.has("wzrk_ttl") ?
                        json.getLong("wzrk_ttl") : System.currentTimeMillis() + (24 * 60 * 60 * 1000);
                // The message counts as read only when "isRead" is present and true. A missing key
                // gives false.
                boolean isRead = json.has("isRead") && json.getBoolean("isRead");
                JSONArray tagObj = json.has("tags") ? json.getJSONArray("tags") : null;

                if (tagObj != null) {
                    for (int i = 0; i < tagObj.length(); i++) {
                        tags.add(tagObj.getString(i));
                    }
                }

                // This local shadows the static orientation field. It holds the message's own
                // "orientation" string and stays empty when "msg" or the key is absent.
                String orientation = "";
                String bg = "";

                // Without a "msg" object, bg and orientation stay "" and contents stays empty.
                // Later code that reads getContents().get(0) then throws and is caught there.
                JSONObject msgJsonObj = json.has("msg") ? json.getJSONObject("msg") : null;

                if (null != msgJsonObj) {

                    MessageType messageType = msgJsonObj.has("type") ?
                            MessageType.fromString(msgJsonObj.getString("type")) : MessageType.fromString("");

                    bg = msgJsonObj.has("bg") ?
                            msgJsonObj.getString("bg") : "";

                    JSONArray contentJSONArray = msgJsonObj.has("content") ?
                            msgJsonObj.getJSONArray("content") : null;

                    if (contentJSONArray != null) {
                        for (int i = 0; i < contentJSONArray.length(); i++) {
                            InboxMessageContent content = new InboxMessageContent();
                            // Each content entry is parsed in array order. Button positions and
                            // the index 0 used by the click handlers refer to this order.
                            contents.add(content.parse(contentJSONArray.getJSONObject(i)));
                        }
                    }

                    if (msgJsonObj.has("orientation")) {
                        orientation = msgJsonObj.getString("orientation");
                    }
                }
                JSONObject wzrkParams = json.has("wzrkParams") ? json.getJSONObject("wzrkParams") : null;

                InboxMessage message = new InboxMessage(msg.getActionUrl(), bg, msg.getBody(), wzrkId, msg.getCustomData(), msg.getData(), date, expiry, msg.getImageUrl(), contents, isRead, collapsKey, orientation, tags, msg.getType(), collapseKey, wzrkParams);
                inboxMessages.add(message);

            } catch (JSONException e) {
                Logger.v("Unable to init CTInboxMessage with JSON - " + e.getLocalizedMessage());
            }
        }
        messages = inboxMessages;
        logJson("cn-", "List Data \n", inboxMessages);

        // An empty list hides the RecyclerView and shows the no-message view instead of attaching
        // an adapter.
        if (inboxMessages.size() > 0) {
            InboxMessageAdapter messageListAdapter = new InboxMessageAdapter(inboxMessages, this);
            binding.recyclerView.setAdapter(messageListAdapter);
            binding.recyclerView.setVisibility(View.VISIBLE);
            binding.noMessageFound.setVisibility(View.GONE);
        } else {
            binding.recyclerView.setVisibility(View.GONE);
            binding.noMessageFound.setVisibility(View.VISIBLE);
        }

        // Read after every message has been marked read above, so it reflects this screen having
        // been opened. The local broadcast announces the new count.
        AppConfig.cartCount = AppSession.getCleverTap(activity).getInboxMessageUnreadCount();
        Intent intent = new Intent("pull_notifications_update_broadcast");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

        PlobalFunctions.requestNotificationPermissionOrSettings(requireActivity(), this);
        return binding.getRoot();
    }

    /**
     * Any failure, such as a position out of range, is caught and logged. The listener is notified
     * before the URL is opened, with null key-values.
     */
    public void handleButtonClick(int messagePos, int buttonPos) {
        try {
            Bundle bundle = new Bundle();
            JSONObject json = messages.get(messagePos).getJson();
            Iterator iterator = json.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // Only keys starting with "wzrk_" are copied. getString converts non-string JSON
                // values to their string form.
                if (key.startsWith("wzrk_")) {
                    bundle.putString(key, json.getString(key));
                }
            }

            notifyListener(bundle, messagePos, null);
            openUrlOrDeepLink(messages.get(messagePos).getContents().get(buttonPos).getDefaultActionUrl());
        } catch (Throwable t) {
            Logger.d("Error handling notification button click: " + t.getCause());
        }
    }

    /**
     * The listener gets the activity's base context, so this must run while the fragment is
     * attached.
     */
    public void notifyListener(Bundle data, int messagePos, HashMap<String, String> keyValue) {
        InboxListener listener = checkForUpdate();
        if (listener != null) {
            listener.onMessageClickedWithData(getActivity().getBaseContext(), messages.get(messagePos), data, keyValue);
        }
    }

    public void notifyListenerBasic(Bundle data, int messagePos) {
        InboxListener listener = checkForUpdate();
        if (listener != null) {
            listener.onMessageClicked(getActivity().getBaseContext(), messages.get(messagePos), data);
        }
    }

    /**
     * Only http and https URLs open as an ACTION_VIEW intent, with CR and LF removed first.
     * Everything else, null included, goes out as a "deferred_deep_link" local broadcast carrying
     * a map under "data" with key "deep_link_value". Any error is silently dropped.
     */
    public void openUrlOrDeepLink(String url) {
        try {
            if (url != null && (url.startsWith("https://") || url.startsWith("http://"))) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("\n", "").replace("\r", "")));
                if (getActivity() != null) {
                    Utils.setPackageNameFromResolveInfoList(getActivity(), intent);
                }
                startActivity(intent);
            } else {
                Intent intent = new Intent("deferred_deep_link");
                HashMap<String, Object> values = new HashMap<>();
                values.put("deep_link_value", url);
                intent.putExtra("data", values);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        } catch (Throwable t) {
        }

    }

    /**
     * Handles a tap on a message action in this order: first the key-value side effect (a coupon
     * copy or a product screen), then the analytics Bundle and listener call, then URL handling.
     * URL handling runs only when no key-values were given, or when no action JSON was given.
     */
    public void handleMessageAction(int messagePos, String action, JSONObject jsonAction, HashMap<String, String> keyValue) {
        try {
            if(keyValue != null && !keyValue.isEmpty()) {
                // A coupon code wins over a product id. With "coupon_code" present, "product_id"
                // is never looked at.
                if (keyValue.containsKey("coupon_code")) {
                    copyToClipboard(requireActivity(), action, keyValue.get("coupon_code"));
                } else if (keyValue.containsKey("product_id")) {
                    String productID = keyValue.get("product_id");
                    String variantID = keyValue.get("variant_Id");
                    // With an empty or missing "variant_Id", ProductDetailsActivity opens.
                    // Otherwise MainActivityContainer opens with feature_details JSON naming the
                    // cart feature and container_id "2".
                    if(TextUtils.isEmpty(variantID)){
                        Intent productIntent = new Intent(this.activity, ProductDetailsActivity.class);
                        productIntent.putExtra("product_id", productID);
                        productIntent.putExtra("variant_id", variantID);
                        startActivity(productIntent);
                    }else {
                        try {
                            JSONObject featureObj = new JSONObject();
                            featureObj.put("feature_name", sessionManager.getFeatureName(getString(R.string.config_shop_cart)));
                            featureObj.put("container_id", "2");
                            Intent intent = new Intent(activity, MainActivityContainer.class);
                            intent.putExtra("feature_details", featureObj.toString());
                            intent.putExtra("product_id", productID);
                            intent.putExtra("variant_id", variantID);
                            startActivity(intent);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } catch (Exception e) {
                            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey,
                                    this.getClass().getSimpleName()).execute();
                        }
                    }
                }
            }


            Bundle bundle = new Bundle();
            JSONObject json = messages.get(messagePos).getJson();
            Iterator iterator = json.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                if (key.startsWith("wzrk_")) {
                    bundle.putString(key, json.getString(key));
                }
            }

            // A non-empty action label is added as "wzrk_c2a" next to the copied wzrk_ keys.
            if (action != null && !action.isEmpty()) {
                bundle.putString("wzrk_c2a", action);

            }

            notifyListener(bundle, messagePos, keyValue);

            // Any non-empty key-value map counts, even one with neither recognised key. In that
            // case an action JSON leads to no URL being opened.
            boolean isCode = false;
            if(keyValue != null && !keyValue.isEmpty()){
                isCode = true;
            }

            if (jsonAction != null) {
                if(!isCode){
                    // The action type and URL are read from the first content entry, whatever
                    // entry was tapped. A "copy" type stops here without opening anything.
                    String type = messages.get(messagePos).getContents().get(0).getActionType(jsonAction);
                    if(type.equalsIgnoreCase("copy")) return;
                    String fallback = messages.get(messagePos).getContents().get(0).getActionUrl(jsonAction);
                    if(fallback != null) {
                        openUrlOrDeepLink(fallback);
                    }
                }
            } else {
                // Without an action JSON, the first content's default URL opens even when
                // key-values were handled above.
                String fallback = messages.get(messagePos).getContents().get(0).getDefaultActionUrl();
                if (fallback != null) {
                    openUrlOrDeepLink(fallback);
                }
            }
        } catch (Throwable t) {
            Logger.d("Error handling notification button click: " + t.getCause());
        }
    }

    /**
     * The key becomes the clip label and the value the copied text. The confirmation toast shows
     * only when a clipboard service is returned.
     */
    private void copyToClipboard(Context context, String key, String value) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(key, value);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, getString(R.string.copy_clipboard), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any Throwable while reading the weak reference is swallowed and treated as no listener. A
     * null result is logged at verbose level, and callers then skip the notification.
     */
    InboxListener checkForUpdate() {
        InboxListener listener = null;
        try {
            listener = listenerRef.get();
        } catch (Throwable t) {

        }
        if (listener == null) {
            Logger.v("InboxListener is null for messages");
        }
        return listener;
    }
}
