/*
 * Turns a title, long text, date string, launch intent and optional image URL, channel id, actions
 * JSON, coupon code and product ids into a posted system notification. showNotification first
 * prepares the tap intent. On Android O and later it then resolves or creates the channel, and it
 * hands one shared builder to either the big-picture path or the big-text path. Both paths take a
 * notification id, add action buttons built with that id, set the shown time from
 * parseDateToMillis and post under that id. The only shared state is the Context given to the
 * constructor.
 */
package co.belvirex.app.id_voggBfQKf3.background;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.HandleNotificationActivity;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import privaza.android.baselib.analytics.PlobalFunctions;

/**
 * NotificationHelper - Using to display the notification
 */
public class NotificationHelper {

    private static String TAG = "b";

    /**
     * Used for system services, resources, the package name, and as the owner of every
     * PendingIntent built here.
     */
    private Context context;

    /**
     * NotificationHelper
     *
     * @param c - Context
     */
    public NotificationHelper(Context c) {
        this.context = c;
    }

    /**
     * The Intent passed in is changed in place by setFlags. The date should follow the yyyy-MM-dd
     * HH:mm:ss pattern, or the shown time falls back to 0.
     */
    public void showNotification(String message, String bigText, String date, Intent intent,
                                 String imagePath, String channelId, String notificationActions,
                                 String couponCode, String productId, String variantId, String targetUrl) {
        // A null or empty bigText posts nothing, so a payload with only a title or only an image
        // is never shown.
        if (TextUtils.isEmpty(bigText)) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        int icon = R.drawable.push_notification_icon;

        // Notification Channel
        int currentApiVersion = Build.VERSION.SDK_INT;

        // setFlags replaces any flags the caller already set on the intent. With CLEAR_TOP and
        // SINGLE_TOP, an instance of the target activity already in the task is brought forward,
        // with the activities above it cleared, rather than a second one being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code is the millisecond clock masked to its low 28 bits, so it is a
        // non-negative int below 0x10000000. Because a fresh code differs from earlier ones,
        // FLAG_CANCEL_CURRENT does not cancel the tap intents of notifications already on screen.
        PendingIntent pIntent = PendingIntent.getActivity(this.context,
                (int) (System.currentTimeMillis() & 0xfffffff), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder;

        // Channels exist only from Android O onward; below that, the builder is created without a
        // channel id.
        if (currentApiVersion >= android.os.Build.VERSION_CODES.O) {
            String defaultNotificationChannelId = context.getString(R.string.notification_channel_id);
            String defaultNotificationChannelName = context.getString(R.string.notification_channel_default);

            // Check if notification has channel and if it's in out array
            if (!TextUtils.isEmpty(channelId)) {
                // A requested channel id is used only when StoreHelper returns an entry for it.
                // Otherwise the default id and name from resources stay in place.
                JSONObject notificationChannel = StoreHelper.INSTANCE.findNotificationChannel(channelId);

                if (notificationChannel != null) {
                    defaultNotificationChannelId = channelId;
                    // If the entry has no notification_channel_name, the exception is swallowed.
                    // The requested id is still used, with the resource default name.
                    try {
                        defaultNotificationChannelName = notificationChannel.getString("notification_channel_name");
                    } catch (Exception ignored) {
                    }
                }
            }

            // The channel is created only the first time its id is seen. A channel that already
            // exists keeps its name and importance, because this code never updates it.
            if (notificationManager.getNotificationChannel(defaultNotificationChannelId) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(
                        defaultNotificationChannelId,
                        defaultNotificationChannelName,
                        NotificationManager.IMPORTANCE_DEFAULT);

                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                notificationManager.createNotificationChannel(notificationChannel);
            }

            notificationBuilder = new NotificationCompat.Builder(context,
                    defaultNotificationChannelId);

        } else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }

        // Refers to res/raw/notification in this package. Both build paths pass it to setSound,
        // but on Android O and later the channel's own sound applies instead.
        String uriString = "android.resource://" + this.context.getPackageName() + "/raw/notification";
        Uri uri = Uri.parse(uriString);

        if (!TextUtils.isEmpty(imagePath)) {
            // Only a string longer than four characters that matches WEB_URL is downloaded. When a
            // URL passes the check but the download or decode yields no bitmap, the text-only
            // notification is built instead.
            if (imagePath != null && (imagePath.length() > 4) && (Patterns.WEB_URL.matcher(imagePath).matches())) {
                Bitmap b = downloadBitmap(imagePath);
                if (b != null) {
                    buildBigPictureNotification(b, notificationBuilder, icon, message, bigText, date, pIntent, uri, notificationActions, couponCode, productId, variantId, targetUrl);
                } else {
                    buildNotification(notificationBuilder, icon, bigText, message, date, pIntent, uri, notificationActions, couponCode, productId, variantId, targetUrl);
                }
            }
        } else {
            buildNotification(notificationBuilder, icon, bigText, message, date, pIntent, uri, notificationActions, couponCode, productId, variantId, targetUrl);
        }
    }

    /**
     * Builds the add-to-cart button intent, which opens HandleNotificationActivity with the
     * product, variant and notification ids. An empty productId returns null, leaving that button
     * without an intent.
     */
    private PendingIntent createProductIntent(String productId, String variantId, int notificationId) {
        // Same 28-bit clock mask as the content intent, with a bit of its own set, so the request
        // code differs from the content and coupon intents built in the same millisecond.
        int uniqueInt = ((int) (System.currentTimeMillis() & 0xfffffff)) | 0x20000000;

        if (!productId.isEmpty()) {
            Intent intent = new Intent(this.context, HandleNotificationActivity.class);

            intent.putExtra("product_id", productId);
            intent.putExtra("variant_id", variantId);
            intent.putExtra("notification_id", notificationId);
            // setFlags has to come before the addFlags calls, because it overwrites every flag set
            // earlier. NEW_TASK is there because the activity is launched from a notification
            // rather than from inside an existing activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            return PendingIntent.getActivity(this.context,
                    uniqueInt, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        return null;
    }

    /**
     * Builds the copy-code button intent. The coupon is written to the clipboard here, when the
     * notification is built, not when the button is tapped. target_url is added only when it is
     * non-empty, and an empty couponCode returns null.
     */
    private PendingIntent createCouponIntent(String couponCode, int notificationId, String targetUrl) {

        // Example: if the masked clock is 0x0ABCDEF, the content, coupon and product intents get
        // 0x0ABCDEF, 0x1ABCDEF and 0x2ABCDEF. Bits 28 and 29 keep them apart.
        int uniqueInt = ((int) (System.currentTimeMillis() & 0xfffffff)) | 0x10000000;

        if (!couponCode.isEmpty()) {
            ClipboardManager manager = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = ClipData.newPlainText("Coupon Code", couponCode);
            manager.setPrimaryClip(data);

            Intent intent = new Intent(this.context, HandleNotificationActivity.class);

            intent.putExtra("coupon_code", couponCode);
            intent.putExtra("notification_id", notificationId);
            if (!TextUtils.isEmpty(targetUrl)) {
                intent.putExtra("target_url", targetUrl);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            return PendingIntent.getActivity(this.context,
                    uniqueInt, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        return null;
    }

    /**
     * Gson parses allActions as a JSON array of NotificationActionsModel. One button is added per
     * entry whose id is NotificationAddToCart or NotificationCopyCode, in array order and with no
     * icon. Other ids are skipped, a repeated id adds the button again, and an empty string adds
     * nothing.
     */
    private void addNotificationActions(String allActions, NotificationCompat.Builder notificationBuilder, String productId, String variantId, String couponCode, int notificationId, String targetUrl) {
        if (!allActions.isEmpty()) {
            Gson gson = new Gson();
            final NotificationActionsModel[] array = gson.fromJson(allActions, NotificationActionsModel[].class);
            List<NotificationActionsModel> actionsList = Arrays.asList(array);

            if (actionsList.size() > 0) {
                for (int count = 0; count < actionsList.size(); count++) {
                    switch (actionsList.get(count).getId()) {
                        case "NotificationAddToCart": {
                            notificationBuilder.addAction(
                                    0,
                                    context.getString(R.string.notification_action_add_to_cart),
                                    createProductIntent(productId, variantId, notificationId)
                            );
                            break;
                        }
                        case "NotificationCopyCode": {
                            notificationBuilder.addAction(
                                    0,
                                    context.getString(R.string.notification_action_copy_code),
                                    createCouponIntent(couponCode, notificationId, targetUrl)
                            );
                            break;
                        }
                    }
                }
            }
        }
    }

    private void buildNotification(NotificationCompat.Builder notificationBuilder, int icon, String bigText, String message,
                                   String date, PendingIntent pIntent, Uri uri, String allActions, String couponCode, String productId, String variantId, String targetUrl) {

        // The id is fetched before the actions are added, so the notification_id extra in each
        // button intent equals the id the notification is posted under.
        int nId = PlobalFunctions.getInstance(this.context).getNotificationId();
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(bigText);

        addNotificationActions(allActions, notificationBuilder, productId, variantId, couponCode, nId, targetUrl);

        // The second setWhen overrides setWhen(0), so the shown time is the parsed date, or 0 when
        // it does not parse. message fills both the title and the collapsed text, while bigText
        // appears in the expanded style and as the subtext.
        Notification n = notificationBuilder
                .setSmallIcon(icon)
                .setContentTitle(message)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentText(message)
                .setContentIntent(pIntent)
                .setSound(uri)
                .setStyle(bigTextStyle)
                .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(),
                        R.drawable.ic_launcher))
                .setWhen(parseDateToMillis(date))
                .setColor(ContextCompat.getColor(this.context, R.color.colorPrimary))
                .setSubText(bigText)
                .build();


        NotificationManager manager =
                (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(nId, n);


    }

    /**
     * Follows the same steps as buildNotification but with a BigPictureStyle. title is the heading
     * in both the collapsed and expanded views.
     */
    private void buildBigPictureNotification(Bitmap bmImage, NotificationCompat.Builder mBuilder, int smallImage, String title, String text,
                                             String date, PendingIntent pIntent, Uri uri, String allActions, String couponCode, String productId, String variantId, String targetUrl) {

        int nId = PlobalFunctions.getInstance(this.context).getNotificationId();

        addNotificationActions(allActions, mBuilder, productId, variantId, couponCode, nId, targetUrl);

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        // The expanded summary shows text with its HTML markup removed, while setSubText below
        // keeps text exactly as given.
        bigPictureStyle.setSummaryText(Html.fromHtml(text).toString());
        bigPictureStyle.bigPicture(bmImage);
        Notification n = mBuilder.setSmallIcon(smallImage)
                .setContentTitle(title)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentText(title)
                .setContentIntent(pIntent)
                .setSound(uri)
                .setStyle(bigPictureStyle)
                .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(),
                        R.drawable.ic_launcher))
                .setWhen(parseDateToMillis(date))
                .setColor(ContextCompat.getColor(this.context, R.color.colorPrimary))
                .setSubText(text)
                .build();

        NotificationManager manager =
                (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(nId, n);
    }

    /**
     * downloadBitmap
     *
     * @param url - raw image URL
     * @return the decoded bitmap, or null if the download failed
     */
    public Bitmap downloadBitmap(String url) {
        // Connects and decodes on the calling thread, so it must be called off the main thread. An
        // IOException is printed and null is returned; decodeStream also returns null for data
        // that is not an image.
        try {
            URL uri = new URL(url);

            HttpURLConnection connection = (HttpURLConnection) uri.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();

            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * parseDateToMillis
     *
     * @param date - date string
     * @return - long - timestamp in millis when the notification  sent
     */
    public static long parseDateToMillis(String date) {

        // The pattern carries no zone, so the string is read in the device's default time zone. A
        // new formatter per call means no instance is shared across threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date dateObj;
            dateObj = sdf.parse(date);

            return dateObj.getTime();
        } catch (ParseException e) {

            e.printStackTrace();
        }

        // Reached only after a ParseException; the caller then passes 0 to setWhen.
        return 0;
    }
}
