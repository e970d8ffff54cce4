/*
 * Renders a JSONArray of feature objects as drawer rows with a name and a circular icon loaded
 * with Glide, and decides what a tap on each row does. The login feature's label changes to logout
 * when both the access token and the user id are set, and a tap on it goes to showLogoutDialog. A
 * tap on any other feature starts MainMenuContainerActivity with the feature object passed as JSON
 * text. Choosing yes in the logout dialog starts a LogoutTask on the application context.
 */
package co.belvirex.app.id_voggBfQKf3.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;
import co.belvirex.app.store.MainMenuContainerActivity;
import co.belvirex.app.store.MyApplication;
import co.belvirex.app.store.R;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.LogoutTask;
import privaza.android.baselib.model.UserBasicInfo;

public class DrawerLoginAdapter extends RecyclerView.Adapter<DrawerLoginAdapter.DrawerLoginViewHolder> {

    protected final int viewTypeId;

    private Context context;
    private JSONArray features;
    private androidx.fragment.app.Fragment mFragmentManger;

    public DrawerLoginAdapter(Context context, JSONArray features, androidx.fragment.app.Fragment fragmentManager) {
        // Fixed at 10 for the life of the adapter, since the field is final.
        viewTypeId = 10;
        this.context = context;
        this.features = features;
        mFragmentManger = fragmentManager;
    }

    @Override
    public DrawerLoginViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_list_item_3, null);
        return new DrawerLoginViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DrawerLoginViewHolder holder, final int position) {

        try {
            final JSONObject feature = features.getJSONObject(position);

            String name = feature.getString("feature_name");
            // A missing icon_path key throws before any text is set, so the row is left with its
            // recycled name and icon.
            String icon_path = feature.getString("icon_path");

            String feature_id = feature.getString("feature_id");
            if (feature_id.equals(context.getResources().getString(R.string.config_login))) {

                if (!TextUtils.isEmpty(UserBasicInfo.getPlobalAccessToken()) && !TextUtils.isEmpty(UserBasicInfo.getPlobalUserId())) {
                    holder.nameView.setText(context.getResources().getString(R.string.logout));
                } else {
                    holder.nameView.setText(name);
                }
            } else {
                holder.nameView.setText(name);
            }


            // Unlike the name, the icon is loaded for every feature without an empty-path check.
            com.bumptech.glide.Glide.with(context).load(icon_path).centerCrop().circleCrop().into(holder.iconView);

            // The listener captures this feature object and reads feature_id from it again at tap
            // time.
            holder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String feature_id = feature.getString("feature_id");
                        if (feature_id.equals(context.getResources().getString(R.string.config_login))) {
                            // The login row opens the logout dialog, or the login screen when
                            // the dialog's condition does not hold.
                            showLogoutDialog();
                        } else {
                            Intent intent = new Intent(context, MainMenuContainerActivity.class);
                            // toString gives compact JSON text, so the receiving activity can
                            // rebuild the object with new JSONObject.
                            intent.putExtra("feature_details", feature.toString());
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        new CrashReportTask(context, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
                    }
                }
            });


        } catch (Exception e) {
            new CrashReportTask(context, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
        }

    }

    @Override
    public int getItemCount() {
        // One row per object in the features array.
        return features.length();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows use the drawer_list_item_3 layout.
        return 0;
    }

    /**
     * Shows the dialog only when both the Facebook user name and the user id are set. Otherwise
     * the login screen opens, unless the phone login is started instead.
     */
    private void showLogoutDialog() {
        try {
            // This check uses the Facebook user name, while the row label uses the access token. A
            // session with a token and a user id but an empty Facebook name is labelled logout yet
            // takes the login branch.
            if (!TextUtils.isEmpty(UserBasicInfo.getFbUserName()) && !TextUtils.isEmpty(UserBasicInfo.getPlobalUserId())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.dialog_logout_message));
                builder.setPositiveButton(context.getString(R.string.yes_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The task gets the application context, so through this argument it holds
                        // no reference to the Activity that showed the dialog.
                        LogoutTask task = new LogoutTask(context.getApplicationContext(), ClientCredentials.apiKey, ClientCredentials.appId);
                        task.execute();
                    }
                });
                builder.setNegativeButton(context.getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
            } else if (!MyApplication.getInstance().checkOtpLogin((Activity) context)) {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("app_id", ClientCredentials.appId);
                // The login screen gets the client credentials as extras, not from shared state.
                intent.putExtra("api_key", ClientCredentials.apiKey);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are both printed and reported.
            new CrashReportTask(context, e, ClientCredentials.appId, ClientCredentials.apiKey, "").execute();
        }

    }

    /**
     * Caches the row's icon and name views, and keeps the whole row as the tap target.
     */
    public class DrawerLoginViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        View rowView;

        public DrawerLoginViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.drawer_3_item_icon_imageview);
            nameView = (TextView) itemView.findViewById(R.id.drawer_3_item_name_textView);
        }
    }
}
