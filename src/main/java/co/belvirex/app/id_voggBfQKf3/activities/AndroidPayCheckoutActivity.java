/*
 * Shows a checkout confirmation screen that fills its address text views from the layout, reads a
 * buy-now flag from the launching intent and logs it. A full-screen overlay starts hidden and
 * swallows taps. Pressing confirm makes the overlay visible on a white background, which covers
 * the form and blocks any further input on it.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.belvirex.app.store.R;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.common.SDKUtility;

import privaza.android.baselib.analytics.Logger;

public class AndroidPayCheckoutActivity extends BaseActivity {

    private static final String TAG = "AndroidPayCheckoutActivity";
    private SDKUtility sdkUtility;
    private boolean isFromBuyNow = false;
    private Button confirmButton;
    private RelativeLayout paymentTransparentView;

    private TextView deliveryToTextView, deliveryToAddressTextView, cityTextView, stateTextView, countryTextView, mobileNumberTextView, placeholderView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.android_pay_checkout_activity);
        sdkUtility = SDKUtility.getInstance(this);
        paymentTransparentView = findViewById(R.id.payment_transparent_view);
        // The empty handler still consumes clicks, so while the overlay is visible, taps do not
        // reach the views underneath it.
        paymentTransparentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing
            }
        });
        // Starts hidden so the form can be used until confirm is pressed.
        paymentTransparentView.setVisibility(View.GONE);

        deliveryToTextView = findViewById(R.id.delivery_to_textview);
        deliveryToAddressTextView = findViewById(R.id.delivery_to_address_textview);
        cityTextView = findViewById(R.id.address_city_textview);
        stateTextView = findViewById(R.id.address_state_textview);
        countryTextView = findViewById(R.id.address_country_textview);
        mobileNumberTextView = findViewById(R.id.mobile_number_value_textview);

        placeholderView = new TextView(this);

        confirmButton = findViewById(R.id.confirm_button);

        Intent intent = getIntent();

        // Both the null check and the hasExtra check leave isFromBuyNow at its default false when
        // the flag was not passed.
        if (intent != null && intent.hasExtra(getString(R.string.tag_is_from_buy_now))) {
            this.isFromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
        }

        Logger.debug("is_from_buy_now", getClass().getSimpleName() + " " + String.valueOf(isFromBuyNow));
        parseAddress(intent);


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once shown, the overlay is never hidden again in this class, so a second confirm
                // press cannot reach the button.
                paymentTransparentView.setVisibility(View.VISIBLE);
                paymentTransparentView.setBackgroundColor(Color.WHITE);
            }
        });
    }

    private void parseAddress(Intent intent) {

        if (intent != null && intent.hasExtra(getString(R.string.address))) {
            String addressJson = intent.getStringExtra(getString(R.string.address));

            Gson gson = new Gson();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the left-in, right-out transition so going back animates the reverse of the
        // forward navigation.
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }
}
