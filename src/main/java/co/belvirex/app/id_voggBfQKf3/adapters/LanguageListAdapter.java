/*
 * Shows a sectioned list of languages from a single list of header rows and language rows, which
 * the caller supplies through setRows. Two view types keep the recycled views of each kind apart.
 * Header rows show a title. Language rows show the language name and an optional icon with a
 * progress indicator, and they carry a click handler. Tapping a language whose country code
 * differs from the current one clears cached arrangement, store and session data and saves the
 * chosen language. It then records an analytics event with the old and new values and calls a
 * profile refresh.
 */
package co.belvirex.app.id_voggBfQKf3.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.cart.ProfileFragment3;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;

import ecommerce.plobalapps.shopify.common.Utility;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.analytics.PrefsStore;
import privaza.android.baselib.model.LanguageModel;

public class LanguageListAdapter extends BaseAdapter {


    public Object getItem(int position) {
        return getRow(position);
    }


    /**
     * Rows that are not SectionHeader are treated as language rows and cast to LanguageItem in
     * getView.
     */
    public static abstract class ListRow {
    }

    /**
     * A language row keeps both a text label and the model, but the row view shows the model's
     * name.
     */
    public static final class LanguageItem extends ListRow {
        public final String text;

        public LanguageItem(String text, LanguageModel language) {
            this.text = text;
            this.language = language;
        }

        public final LanguageModel language;


    }

    public static final class SectionHeader extends ListRow {
        public final String title;

        public SectionHeader(String title) {
            this.title = title;
        }
    }

    /**
     * Stays null until setRows is called, and getCount reads it directly, so rows must be set
     * before the list asks for its count.
     */
    private List<ListRow> rows;

    public void setRows(List<ListRow> rows) {
        this.rows = rows;
    }

    public int getCount() {
        return rows.size();
    }

    public ListRow getRow(int position) {
        return rows.get(position);
    }

    public int getViewTypeCount() {
        // Must match the two values returned by getItemViewType (0 for language rows, 1 for
        // headers), so each layout gets its own recycle pool.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (getRow(position) instanceof SectionHeader) {
            return 1;
        } else
            return 0;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, final ViewGroup parent) {
        if (getItemViewType(position) == 0) { // Item
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = (LinearLayout) vi.inflate(R.layout.row_item, parent, false);
            }

            final LanguageItem item = (LanguageItem) getRow(position);
            final TextView titleText = convertView.findViewById(R.id.textView1);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

            final ProgressBar progressBar = convertView.findViewById(R.id.icon_progressBar);

            // With no icon URL the progress bar is hidden at once; otherwise the helper receives
            // the bar together with the icon view.
            if (item.language.getUrl() != null) {

                StoreHelper.instance.loadImageWithProgressBar(parent.getContext(), icon, item.language.getUrl(), progressBar);
            } else {
                progressBar.setVisibility(View.GONE);
            }
            titleText.setText(item.language.getName());
            // The listener is set again on each bind, so a recycled row always acts on the
            // language at its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeLanguage(item.language, parent.getContext());

                }
            });
        } else { // Section Header
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = (LinearLayout) vi.inflate(R.layout.row_section, parent, false);
            }

            SectionHeader header = (SectionHeader) getRow(position);

            TextView titleText = convertView.findViewById(R.id.textView1);
            titleText.setText(header.title);
        }


        return convertView;
    }

    /**
     * Does nothing when the tapped language has the same country code as the current one, so
     * re-selecting the active language keeps every cache.
     */
    public void changeLanguage(LanguageModel model, Context context) {

        final PlobalFunctions ecommerceFunctions = PlobalFunctions.getInstance(context.getApplicationContext());
        // Requires the global client info and its selected language to be non-null.
        if (!AppConfig.clientInfo.getSelectedLanguage().getCountry_code().equals(model.getCountry_code())) {


            PrefsStore helper = PrefsStore.getInstance();

            String namespace = "caching";


            JSONArray features = ecommerceFunctions.getAppFeatures();


            if (features != null && features.length() > 0) {
                // Blanks one key per app feature in the "caching" namespace; for example, feature
                // id "12" clears "home_arrangement12". A feature whose JSON cannot be read is
                // skipped silently.
                for (int i = 0; i < features.length(); i++) {
                    try {
                        JSONObject feature = features.getJSONObject(i);
                        helper.putString(context, namespace, "home_arrangement" + feature.getString("app_feature_id"), "");
                    } catch (Exception e) {

                    }

                }
            }

            Utility.getInstance(context).clearEcomData();


            // Empties the whole "caching" preferences file; commit writes synchronously, before
            // the steps that follow.
            SharedPreferences cachingSettings = context.getSharedPreferences("caching", Activity.MODE_PRIVATE);
            SharedPreferences.Editor cachingEditor = cachingSettings.edit();
            cachingEditor.clear();
            cachingEditor.commit();

            // In the package-named preferences, blanks the stored client details, modified date
            // and page response, and saves the new language's string form under "multi_language".
            SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(context.getResources().getString(R.string.review_client_details), "");
            // with its date, so the next start stores the init reply again instead of keeping none
            editor.putString("modified_date", "");
            editor.putString("PAGE_RESPONSE", "");
            editor.putString("multi_language", model.toString());

            // Also drops the in-memory products JSON before the preferences commit.
            AppSession.productsJson = null;
            editor.commit();


            LinkedHashMap<String, Object> eventMap = new LinkedHashMap<>();

            eventMap.put("Name", model.getName());
            eventMap.put("Code", model.getCountry_code());
            // The previous code and name come from the AppConfig selection, which this method
            // never changes.
            eventMap.put("Previous Code", AppConfig.clientInfo.getSelectedLanguage().getCountry_code());
            eventMap.put("Previous Name", AppConfig.clientInfo.getSelectedLanguage().getName());

            ecommerceFunctions.trackEvent("Language Changed", eventMap);

            // Calls refresh with an empty string on a newly created fragment instance.
            ProfileFragment3 fragment = new ProfileFragment3();
            fragment.refresh("");
        }

    }
}
