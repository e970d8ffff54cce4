/*
 * Runs one address operation against the local ShopifyDatabaseHelper store. The operation is
 * chosen by comparing the action string, ignoring case, with the list, add, update and delete
 * action resources. Each branch reports either through the TaskCallback when one was given, or,
 * when callback is null, as a Message with code messageWhat sent to the reply Messenger, carrying
 * a "REQUEST_STATUS" boolean and a "TAG" string in its data Bundle. Every branch runs
 * synchronously on the calling thread. An exception in a branch, including a failed send, goes
 * only to CrashReportTask, so the caller then receives no reply.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.cart2.ShopifyDatabaseHelper;

import java.util.ArrayList;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.AddressModel;

public class AddressTask {

    /**
     * Used only when callback is null; it must then be non-null, or send throws and the reply is
     * lost to the crash report.
     */
    private Messenger messenger = null;
    private Context context = null;
    private TaskCallback callback;
    private int messageWhat;
    private String action;
    private AddressModel address;

    public AddressTask(int messageWhat, Messenger replyTo, Context context, AddressModel address, String action, TaskCallback callback) {
        this.messageWhat = messageWhat;
        this.messenger = replyTo;
        this.context = context;
        this.address = address;
        this.action = action;
        this.callback = callback;
    }
    /**
     * Starts the task: same as execute().
     */
    public void start() {
        execute();
    }


    /**
     * An action that matches none of the four resources does nothing and sends no reply. A null
     * action throws here, because this dispatch has no try block.
     */
    public void execute() {

        if (action.equalsIgnoreCase(context.getString(AppResources.StringKeys.action_list)))
            listAddresses();
        else if (action.equalsIgnoreCase(context.getString(AppResources.StringKeys.action_add)))
            insertAddress();
        else if (action.equalsIgnoreCase(context.getString(AppResources.StringKeys.action_update)))
            saveAddress();
        else if (action.equalsIgnoreCase(context.getString(AppResources.StringKeys.action_delete)))
            checkDefaultAddress();
    }

    /**
     * Deletes the address identified by both its id and its user id.
     */
    private void checkDefaultAddress() {
        try {
            ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(context);
            // The boolean from deleteAddress only chooses between the deleted and delete-failed
            // texts and fills REQUEST_STATUS.
            boolean paid = helper.deleteAddress(address.getId(), address.getUser_id());
            String message;
            if (paid)
                message = context.getString(AppResources.StringKeys.address_deleted);
            else
                message = context.getString(AppResources.StringKeys.address_delete_failed);


            if (callback == null) {
                Message msg = Message.obtain(null, messageWhat);
                Bundle b = new Bundle();
                b.putBoolean("REQUEST_STATUS", paid);
                // The text is stored under a key equal to the delete action string, so the
                // receiver reads it with that same resource; the user id is returned with it.
                b.putString(context.getResources().getString(AppResources.StringKeys.action_delete), message);
                b.putString(context.getString(AppResources.StringKeys.key_user_id), address.getUser_id());
                b.putString("TAG", context.getResources().getString(AppResources.StringKeys.action_delete));
                msg.setData(b);
                messenger.send(msg);
            } else {
                callback.onTaskCompleted(message);
            }

        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    private void saveAddress() {

        try {
            ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(context);
            // Passes the whole model to the helper, which decides from its fields which row to
            // update.
            boolean paid = helper.updateAddress(address);
            String message;
            if (paid)
                message = context.getString(AppResources.StringKeys.address_updated);
            else
                message = context.getString(AppResources.StringKeys.address_update_failed);


            if (callback == null) {
                Message msg = Message.obtain(null, messageWhat);
                Bundle b = new Bundle();
                b.putBoolean("REQUEST_STATUS", paid);
                b.putString(context.getResources().getString(AppResources.StringKeys.action_update), message);
                // TAG echoes the caller's own action string rather than the resource, so it keeps
                // whatever letter case the caller passed, because the dispatch ignored case.
                b.putString("TAG", action);
                msg.setData(b);
                messenger.send(msg);
            } else {
                callback.onTaskCompleted(message);
            }
        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    private void listAddresses() {
        try {
            // The lookup key is the model's email, not its user id, so the caller must fill the
            // email field.
            String userId = address.getEmail();
            ShopifyDatabaseHelper db = new ShopifyDatabaseHelper(context);
            ArrayList<AddressModel> addresses = db.getAddresses(-1L, userId);

            if (callback == null) {
                Message msg = Message.obtain(null, messageWhat);
                Bundle b = new Bundle();
                b.putBoolean("REQUEST_STATUS", true);
                // The list is sent serialized under the list action key, and the index is always
                // 0. REQUEST_STATUS is true even when the list is empty.
                b.putSerializable(context.getResources().getString(AppResources.StringKeys.action_list), addresses);
                b.putInt(context.getResources().getString(AppResources.StringKeys.key_index), 0);
                b.putString("TAG", action);
                msg.setData(b);
                messenger.send(msg);
            } else {
                callback.onTaskCompleted(addresses);
            }

        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }


    private void insertAddress() {
        try {
            ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(context);
            // The new row id returned by insertAddress reaches only the callback. The Messenger
            // path sends an empty string and a true status whatever id came back.
            long lastAddrId = helper.insertAddress(address);
            if (callback == null) {
                Message msg = Message.obtain(null, messageWhat);
                Bundle b = new Bundle();
                b.putString(context.getResources().getString(AppResources.StringKeys.action_add), "");
                b.putBoolean("REQUEST_STATUS", true);
                b.putString("TAG", context.getResources().getString(AppResources.StringKeys.action_add));
                msg.setData(b);
                messenger.send(msg);
            } else {
                callback.onTaskCompleted(lastAddrId);
            }
        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

}
