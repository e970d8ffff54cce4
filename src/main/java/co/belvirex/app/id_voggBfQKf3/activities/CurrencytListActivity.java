/*
 * Shows a sorted list of either currencies or languages, split into sections by first letter, with
 * a vertical A–Z side index for jumping between sections. The boolean "currency" extra chooses
 * which list is shown. onCreate reads the entries as JSON from the app's SharedPreferences and
 * sorts them by name. In one pass it then builds the adapter rows and the sections list of
 * {letter, start row, end row} entries, and buildSideIndex draws the 26 letters from that list.
 * Touches on the index and scroll gestures both store a point in the static touchX/touchY and call
 * openLiveStreamList, which maps touchY to a letter and selects that section's header row.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.adapters.FeatureListAdapter;
import co.belvirex.app.id_voggBfQKf3.adapters.LanguageListAdapter;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.LanguageModel;

public class CurrencytListActivity extends BaseActivity implements AppActionListener {

    /**
     * Only one of the two adapters is filled and attached, depending on showCurrencies.
     */
    private FeatureListAdapter currencyAdapter = new FeatureListAdapter();
    private LanguageListAdapter languageAdapter = new LanguageListAdapter();
    private ListView listView;

    /**
     * Each entry is {upper-cased section letter or "#", index of its header row, index of its last
     * item row}, in list order; hasSection and openLiveStreamList search it by the first element.
     */
    private List<Object[]> sections = new ArrayList<>();


    /**
     * Filled with "A" to "Z" in onCreate; its order sets the top-to-bottom order of the index
     * views and the slot number that openLiveStreamList maps a touch to.
     */
    private List<String> letters = new ArrayList<>();

    private GestureDetector gestureDetector;

    private int sectionCount;
    private int sideIndexHeight;
    /**
     * Static, so the last touch point is shared by every instance of this activity; the index
     * touch listener sets it and ScrollListener moves it by each scroll delta.
     */
    private static float touchY;
    private static float touchX;
    /**
     * Set from the "currency" extra; false, the default, shows languages.
     */
    private boolean showCurrencies = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.currencylist);

        listView = findViewById(R.id.listView);
        gestureDetector = new GestureDetector(this, new ScrollListener());

        // Char 65 is 'A', so this adds the 26 capital letters A to Z.
        for (int i = 0; i < 26; i++) {
            letters.add(String.valueOf((char) (65 + i)));
        }

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("currency")) {
            showCurrencies = intent.getBooleanExtra("currency", false);
        }


        // Shared by both branches: the start row of the open section and its letter, which is null
        // until the first entry is seen.
        int sectionStartPosition = 0;
        String lastSection = null;
        // A leading digit puts an entry in the "#" section; that section has no letter in the A–Z
        // index, so it is listed but cannot be jumped to.
        Pattern pattern = Pattern.compile("[0-9]");

        if (showCurrencies) {

            List<FeatureListAdapter.FeatureRow> currencyRows = new ArrayList<>();

            ArrayList<CurrencyModel> languageArray = buildAnalyticsBundles();
            // String.compareTo is case-sensitive, so digits sort before upper-case initials and
            // those before lower-case ones; every name must be non-null.
            Collections.sort(languageArray, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByName((CurrencyModel) o1, (CurrencyModel) o2);
                }

                public int compareByName(CurrencyModel o1, CurrencyModel o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });

            for (int i = 0; i < languageArray.size(); i++) {
                CurrencyModel currency = languageArray.get(i);

                // Names must be non-empty, because substring(0, 1) throws on an empty string and
                // aborts onCreate.
                String sectionName = currency.getName().substring(0, 1);
                if (pattern.matcher(sectionName).matches()) {
                    sectionName = "#";
                }
                // When the letter changes, the previous section ends at the last row added.
                // Example: Dollar, Euro give rows [D, Dollar, E, Euro] and sections {D,0,1}, then
                // {E,2,3} after the loop.
                if (lastSection != null && !sectionName.equals(lastSection)) {
                    Object[] section = {lastSection.toUpperCase(Locale.getDefault()), sectionStartPosition, currencyRows.size() - 1};
                    sections.add(section);
                    // The next header is added at exactly this index, so a section's start
                    // position is always its header row.
                    sectionStartPosition = currencyRows.size();
                }

                // A header row goes in before the first entry of each new letter; the very first
                // entry always gets one because lastSection is still null.
                if (!sectionName.equals(lastSection)) {
                    currencyRows.add(new FeatureListAdapter.SectionRow(sectionName));
                }
                currencyRows.add(new FeatureListAdapter.CurrencyRow(currency.getName(), currency));

                lastSection = sectionName;

            }

            // Closes the final section, which the loop only closes on a letter change; with no
            // entries nothing is added and buildSideIndex draws no letters.
            if (lastSection != null) {
                Object[] section = {lastSection.toUpperCase(Locale.getDefault()), sectionStartPosition, currencyRows.size() - 1};
                sections.add(section);
            }

            currencyAdapter.setRows(currencyRows);
            listView.setAdapter(currencyAdapter);

        } else {
            List<LanguageListAdapter.ListRow> languageRows = new ArrayList<>();

            // Language rows are built the same way as the currency rows above, using the
            // LanguageListAdapter row types.
            ArrayList<LanguageModel> languageArray = resetPaymentFlag();
            Collections.sort(languageArray, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByName((LanguageModel) o1, (LanguageModel) o2);
                }

                public int compareByName(LanguageModel o1, LanguageModel o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });

            for (int i = 0; i < languageArray.size(); i++) {
                LanguageModel language = languageArray.get(i);

                String sectionName = language.getName().substring(0, 1);
                if (pattern.matcher(sectionName).matches()) {
                    sectionName = "#";
                }
                if (lastSection != null && !sectionName.equals(lastSection)) {
                    Object[] section = {lastSection.toUpperCase(Locale.getDefault()), sectionStartPosition, languageRows.size() - 1};
                    sections.add(section);
                    sectionStartPosition = languageRows.size();
                }

                if (!sectionName.equals(lastSection)) {
                    languageRows.add(new LanguageListAdapter.SectionHeader(sectionName));
                }
                languageRows.add(new LanguageListAdapter.LanguageItem(language.getName(), language));

                lastSection = sectionName;

            }

            if (lastSection != null) {
                Object[] section = {lastSection.toUpperCase(Locale.getDefault()), sectionStartPosition, languageRows.size() - 1};
                sections.add(section);
            }

            languageAdapter.setRows(languageRows);
            listView.setAdapter(languageAdapter);
        }
        // Runs after sections is complete, since each letter's colour and enabled state depend on
        // it.
        buildSideIndex();
    }

    /**
     * Closes this screen with RESULT_OK and an empty Intent; both arguments are ignored.
     */
    @Override
    public void loadLogo(String logoUrl, String path) {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onActionWithExtras(String action, Bundle extras) {

    }

    @Override
    public void onConfigAction(String config, String action, ConfigModel menu) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Touches the activity receives go through gestureDetector so ScrollListener can follow a
     * drag; events it does not handle return false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (gestureDetector.onTouchEvent(me)) {
            return true;
        }
        return false;
    }

    @Override
    public void openSearch() {

    }

    @Override
    public void setupToolbar() {

    }

    /**
     * Rebuilds the index with one equal-weight TextView per letter. A letter is bold black when
     * sections holds it, and grey and disabled otherwise. With no sections the index is left
     * empty.
     */
    public void buildSideIndex() {
        LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
        sideIndex.removeAllViews();
        sectionCount = sections.size();

        if (sectionCount < 1) return;

        int maxLetters = (int) Math.floor(sideIndex.getHeight() / 20);

        // the reduced count is not used
        for (int count = sectionCount; count > maxLetters; count /= 2) {
        }

        for (int i = 0; i < letters.size(); i++) {
            String currentLetter = letters.get(i).toUpperCase();
            TextView tv = new TextView(this);
            tv.setText(currentLetter);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(15.0f);

            if (hasSection(currentLetter)) {
                tv.setTextColor(Color.BLACK);
                tv.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                tv.setTextColor(Color.GRAY);
                tv.setTypeface(Typeface.DEFAULT);
                tv.setEnabled(false);
            }

            // Weight 1.0 on every view gives each letter an equal share of the index, which the
            // per-letter slot maths in openLiveStreamList relies on.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            tv.setLayoutParams(lp);
            sideIndex.addView(tv);
        }
        sideIndexHeight = sideIndex.getHeight();
        // Records the touch point and jumps to it; returning false leaves the event unconsumed.
        sideIndex.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = event.getX();
                touchY = event.getY();
                openLiveStreamList();
                return false;
            }

        });

    }

    /**
     * Case-insensitive linear search of sections for currentLetter; the "#" section never matches
     * a letter A–Z.
     */
    public boolean hasSection(String currentLetter) {
        boolean flag = false;
        for (int i = 0; i < sections.size(); i++) {
            Object[] section = sections.get(i);
            String letter = section[0].toString();
            if (letter.equalsIgnoreCase(String.valueOf(currentLetter))) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Maps the touch Y to one of the 26 letter views, then jumps to the section for that letter.
     * Example: height 520 gives 20 px per letter, so touchY 130 selects "G". Greyed letters have
     * no section, so touching them does nothing.
     */
    public void openLiveStreamList() {
        LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
        sideIndexHeight = sideIndex.getHeight();
        // Every letter view takes an equal slot, so the touch is mapped to a letter first.
        double itemHeight = (double) sideIndexHeight / letters.size();
        // A touch at or past the full height gives slot 26 or more and is ignored by the check
        // below.
        int listItemPosition = (int) (touchY / itemHeight);

        if (listItemPosition < letters.size()) {
            String letter = letters.get(listItemPosition);
            for (int i = 0; i < sections.size(); i++) {
                Object[] section = sections.get(i);
                if (!letter.equalsIgnoreCase(section[0].toString())) continue;

                // The section's first row position is the row of its header.
                int position = (Integer) section[1];

                listView.setSelection(position);
                break;
            }
        }


    }

    /**
     * Keeps the stored touch point moving with a drag. distanceX/Y are the distance scrolled since
     * the last call (previous minus current), so subtracting them gives the new point, and each
     * step re-runs the jump. A point that moves left of or above zero is kept but not jumped to.
     */
    class ScrollListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {

            touchX = touchX - distanceX;
            touchY = touchY - distanceY;
            if (touchX < 0 || touchY < 0) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            openLiveStreamList();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The title follows the same flag as the list contents.
        if (showCurrencies)
            setStyledTitle(Html.fromHtml(getString(R.string.change_currency)));
        else
            setStyledTitle(Html.fromHtml(getString(R.string.change_language)));
    }

    /**
     * Reads the stored JSON array of currencies. Each entry needs value (the currency code),
     * format, decimal and label; url is optional.
     */
    private ArrayList<CurrencyModel> buildAnalyticsBundles() {
        SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        String moreData = "";
        moreData = sp.getString(getString(R.string.tag_multi_currency_list), "");
        ArrayList<CurrencyModel> countryCodeList = new ArrayList<>();

        if (!TextUtils.isEmpty(moreData)) {
            try {
                JSONArray jArray = new JSONArray(moreData);
                for (int i = 0; i < jArray.length(); i++) {
                    CurrencyModel model = new CurrencyModel();
                    JSONObject jsonObject = jArray.getJSONObject(i);
                    String codes = jsonObject.getString("value");
                    String decimal = jsonObject.getString("format");
                    model.setDecimal(jsonObject.getString("decimal"));
                    model.setCurrency_code(codes);
                    model.setCurrency_format(decimal);

                    if (jsonObject.has("url")) {
                        String url = jsonObject.getString("url");
                        model.setUrl(url);
                    }

                    // The label is only a fallback. When value is a code Currency knows, its
                    // display name in the default locale replaces the label; an unknown code
                    // throws and the label stays.
                    String label = jsonObject.getString("label");
                    try {
                        label = Currency.getInstance(codes).getDisplayName();
                    } catch (Exception e) {

                    }
                    model.setName(label);
                    countryCodeList.add(model);
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
        return countryCodeList;
    }

    /**
     * Reads the stored JSON array of the store's languages; each entry must have value and label,
     * while language_namespace is optional.
     */
    private ArrayList<LanguageModel> resetPaymentFlag() {
        String appConfigData = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString(getString(R.string.tag_multi_lang_list), "");
        // While a restart is pending, the stored text may be an object that wraps the array under
        // "languages", and it is unwrapped only when that array is non-empty. Otherwise the object
        // text stays, fails to parse as an array below, and the list comes back empty.
        if (AppConfig.RestartState.restartPending && !TextUtils.isEmpty(appConfigData)) {
            try {
                JSONObject jsonObject = new JSONObject(appConfigData);
                if (!jsonObject.isNull("languages")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("languages");
                    if (jsonArray.length() > 0) {
                        appConfigData = jsonArray.toString();
                    }
                }
            } catch (Exception e) {
            }
        }
        String moreData = "";
        moreData = appConfigData;
        ArrayList<LanguageModel> countryCodeList = new ArrayList<>();

        if (!TextUtils.isEmpty(moreData)) {
            try {
                JSONArray jArray = new JSONArray(moreData);
                for (int i = 0; i < jArray.length(); i++) {
                    LanguageModel model = new LanguageModel();
                    JSONObject jsonObject = jArray.getJSONObject(i);
                    String codes = jsonObject.getString("value");
                    if (jsonObject.has("language_namespace")) {
                        String languageNamespace = jsonObject.getString("language_namespace");
                        model.setLanguage_namespace(languageNamespace);
                    }
                    model.setCountry_code(codes);
                    model.setName(jsonObject.getString("label"));
                    countryCodeList.add(model);
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
        return countryCodeList;
    }


}
