/*
 * Offers address suggestions to an autocomplete text field by querying the Places SDK as the user
 * types. The Filter's performFiltering calls fetchPredictions on the filter's worker thread, which
 * blocks on the Places task and turns each result into a Prediction. publishResults then swaps the
 * shared predictions list on the UI thread and refreshes the list. getCount, getPrediction and
 * getView all read that list and add one trailing footer row that shows only the Google image.
 */
package co.belvirex.app.id_voggBfQKf3.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import co.belvirex.app.store.R;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import privaza.android.baselib.model.CountryModel;

public class AddressAutocompleteAdapter extends ArrayAdapter implements Filterable {

    private Context context;
    /**
     * Null until the first filter result; publishResults replaces it with a non-null list each
     * time.
     */
    private ArrayList<AddressAutocompleteAdapter.Prediction> predictions;
    private PlacesClient placesClient;
    /**
     * Number of rows after the predictions; the one extra row is the footer at index
     * predictions.size().
     */
    private int footerCount = 1;
    /**
     * Source of the country codes that restrict queries; may be null, and then no restriction is
     * applied.
     */
    private ArrayList<CountryModel> countries;

    public AddressAutocompleteAdapter(Context context, PlacesClient placesClient,
                                      ArrayList<CountryModel> list) {
        super(context, R.layout.autocomplete_address_item, R.id.autocomplete_address_item_title);
        this.placesClient = placesClient;
        this.context = context;
        this.countries = list;
    }

    @Override
    public int getCount() {
        // With 3 predictions this returns 4, the last row being the footer; with none it returns
        // 0, so the footer never shows on its own.
        return predictions != null && predictions.size() > 0 ? predictions.size() + footerCount : 0;
    }

    @Override
    public Object getItem(int position) {
        return getPrediction(position);
    }

    public boolean isFooterPosition(int position) {
        // With no predictions position 0 counts as the footer, which keeps getPrediction from
        // indexing a null or empty list.
        return predictions != null && predictions.size() > 0 ? position == predictions.size() : position == 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterPosition(position)) {
            return 2;
        } else {
            return 1;
        }
    }

    public Prediction getPrediction(int position) {
        return isFooterPosition(position) ? null : predictions.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both row kinds share this layout; the switch below only chooses which of its three views
        // are visible.
        View view = inflater.inflate(R.layout.autocomplete_address_item, parent, false);
        TextView titleView = (TextView) view.findViewById(R.id.autocomplete_address_item_title);
        TextView addressView = (TextView) view.findViewById(R.id.autocomplete_address_item_address);
        ImageView googleImageView = (ImageView) view.findViewById(R.id.autocomplete_address_item_google_imageView);

        final int viewType = getItemViewType(position);

        switch (viewType) {
            case 1:
                Prediction prediction = getPrediction(position);
                titleView.setVisibility(View.VISIBLE);
                addressView.setVisibility(View.VISIBLE);
                googleImageView.setVisibility(View.GONE);
                if (prediction != null) {
                    titleView.setText(prediction.primaryText);
                    addressView.setText(prediction.secondaryText);
                }
                break;

            case 2:
                // Footer row: both text views hidden, only the Google image shown.
                titleView.setVisibility(View.GONE);
                addressView.setVisibility(View.GONE);
                googleImageView.setVisibility(View.VISIBLE);
            default:
                break;
        }

        return view;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter runs this off the UI thread, so the blocking call in fetchPredictions is
                // allowed here; a null constraint skips the query and gives an empty result.
                FilterResults filterResults = new FilterResults();
                ArrayList<Prediction> predictionList = new ArrayList<>();
                if (constraint != null) {
                    // Query the autocomplete API for the entered constraint
                    predictionList = fetchPredictions(constraint);
                }

                // Assign the data to the FilterResults
                filterResults.values = predictionList;
                // fetchPredictions returns null when the Places task did not succeed, so null is
                // reported as zero results.
                if (predictionList != null) {
                    filterResults.count = predictionList.size();
                } else {
                    filterResults.count = 0;
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread; an empty or failed result installs an empty list, which
                // drops getCount to 0 and hides the footer as well.
                if (results != null && results.count > 0) {
                    predictions = (ArrayList<Prediction>) results.values;
                    notifyDataSetChanged();
                } else {
                    predictions = new ArrayList<>();
                    notifyDataSetChanged();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The adapter's items are Prediction objects, not AutocompletePrediction, so they
                // take the super path, which uses toString() and so the primary text.
                if (resultValue instanceof AutocompletePrediction) {
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }
        };

        return filter;
    }

    private ArrayList<Prediction> fetchPredictions(CharSequence constraint) {

        ArrayList<Prediction> resultList = new ArrayList<>();

        // A new session token is created for every query.
        FindAutocompletePredictionsRequest.Builder builder = FindAutocompletePredictionsRequest.builder()
                .setQuery(constraint.toString())
                .setSessionToken(AutocompleteSessionToken.newInstance());

        // Restricts results only when the list holds fewer than 6 countries; e.g. codes "US" and
        // "CA" limit results to those two, while 6 or more countries leave the query open.
        if (countries != null && countries.size() < 6) {

            List<String> codes = new ArrayList<>();

            for (int i = 0; i < countries.size(); i++) {

                String code = countries.get(i).getCode();

                // Blank codes are skipped; if all are blank, no restriction is set.
                if (!TextUtils.isEmpty(code)) {
                    codes.add(code);
                }

            }

            if (codes.size() > 0) {
                builder.setCountries(codes);
            }

        }

        // Submit the query to the autocomplete API and retrieve a Task that can be awaited for predictions
        Task<FindAutocompletePredictionsResponse> task = placesClient.findAutocompletePredictions(builder.build());

        try {
            // Waits up to 60 seconds; any exception, a timeout included, is only printed, and
            // task.isSuccessful() below decides the outcome.
            Tasks.await(task, 60, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
        }

        // isSuccessful() is false for a failed or unfinished task, so a timed-out request returns
        // null.
        if (task.isSuccessful()) {
            FindAutocompletePredictionsResponse predictionsResponse = task.getResult();
            if (predictionsResponse != null) {
                for (AutocompletePrediction p : predictionsResponse.getAutocompletePredictions()) {
                    // toString() turns the styled texts into plain strings, so the bold and normal
                    // spans are not kept.
                    resultList.add(new Prediction(p.getPlaceId(), p.getPrimaryText(new StyleSpan(Typeface.BOLD)).toString(), p.getSecondaryText(new StyleSpan(Typeface.NORMAL)).toString()));
                }
            }
            return resultList;
        }

        return null;
    }

    /**
     * Holder for a Places autocomplete prediction.
     */
    public class Prediction {

        /**
         * primaryText fills the title view and secondaryText the address view in getView.
         */
        public CharSequence placeId, primaryText, secondaryText;

        Prediction(CharSequence placeId, CharSequence primaryText, CharSequence secondaryText) {
            this.placeId = placeId;
            this.primaryText = primaryText;
            this.secondaryText = secondaryText;
        }

        @Override
        public String toString() {
            // Supplies the text the filter's default conversion uses for a chosen suggestion.
            return primaryText.toString();
        }
    }
}
