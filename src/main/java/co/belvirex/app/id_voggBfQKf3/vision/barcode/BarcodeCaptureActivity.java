/*
 * Takes a code typed into the search box and sends it through BaseActivity's sendMessageTo as
 * request 57, passing the messenger whose handler receives the request 57 answer. The reply is
 * routed one of two ways: when a product is found, ProductDetailsActivity opens, and otherwise the
 * text goes to the search container. Both ways finish this activity, so Back from the next screen
 * goes past it. The messenger field is the only link between sending the request and handling its
 * answer.
 */
package co.belvirex.app.id_voggBfQKf3.vision.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import co.belvirex.app.id_voggBfQKf3.activities.BaseActivity;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import co.belvirex.app.store.R;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * The barcode screen (activity_barcode_main): a code read or typed here is looked up as a
 * barcode (request 57); the product that has it opens on its page at the variant that has it,
 * and any other text is searched for in the store's search screen, as a search deep link is. The
 * callers' "AutoFocus" and "UseFlash" extras are for a camera reader; no barcode reading library
 * is available in this build, so codes are typed.
 */
public class BarcodeCaptureActivity extends BaseActivity {

    /**
     * Handler() with no Looper argument binds to the thread that constructs the activity, which is
     * the main thread, so the reply is handled on the UI thread and can start activities.
     */
    private final Messenger messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other code are ignored.
            if (msg.what == 57) {
                Bundle data = msg.getData();
                ProductModel product = data.getParcelable(getString(R.string.dataKey));
                // The reply needs both a true status and a product in the bundle; a true status
                // with no product still goes to the text search.
                if (data.getBoolean("REQUEST_STATUS") && product != null) {
                    Intent intent = new Intent(BarcodeCaptureActivity.this, ProductDetailsActivity.class);
                    intent.putExtra("TAG", product);
                    // the variant that has the code
                    for (Variant variant : product.getVariantList()) {
                        // The loop does not stop at the first match, so when several variants
                        // share the code, the last one's id is the "ID" extra. When no variant
                        // matches, no "ID" extra is set and the product opens without a chosen
                        // variant.
                        if (data.getString(getString(R.string.barcodeKey)).equals(variant.getBarcode())) intent.putExtra("ID", variant.getVariants_Id());
                    }
                    startActivity(intent);
                    // Finishing here takes the capture screen off the back stack, so Back from the
                    // product page does not return to it.
                    finish();
                } else {
                    searchFor(data.getString(getString(R.string.barcodeKey)));
                }
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_main);
        findViewById(R.id.barcode_backarrow_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.barcode_search_imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before it is sent, so a box holding only spaces sends
                // nothing.
                onBarcodeRead(((TextView) findViewById(R.id.barcode_search_editText)).getText().toString().trim());
            }
        });
    }

    private void onBarcodeRead(String code) {
        // Empty input is dropped before any request is sent.
        if (TextUtils.isEmpty(code)) return;
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.searchKey), code);
        sendMessageTo(57, bundle, messenger);
    }

    private void searchFor(String text) {
        if (TextUtils.isEmpty(text)) return;
        try {
            JSONObject jsonObject = new JSONObject();
            // The container receives these fields as one JSON string in feature_details: the
            // container id selects the search container, and search_key carries the scanned or
            // typed text.
            jsonObject.put("container_id", "CONTAINER_SEARCH");
            jsonObject.put("feature_name", getString(R.string.search));
            jsonObject.put("search_key", text);
            jsonObject.put("is_deeplink", true);
            Intent intent = new Intent(this, MainActivityContainer.class);
            intent.putExtra("feature_details", jsonObject.toString());
            startActivity(intent);
            finish();
        } catch (Exception e) {
        }
    }
}
