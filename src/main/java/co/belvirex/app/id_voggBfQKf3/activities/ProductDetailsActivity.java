package co.belvirex.app.id_voggBfQKf3.activities;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import co.belvirex.app.id_voggBfQKf3.cart.VariantChooserFragment;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.store.R;

import com.squareup.picasso.Picasso;

import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;

/**
 * The product page. Callers pass the product under "TAG" (with "ID" the chosen variant id, or 0),
 * or only its id under "product_id"; a product without all its details is fetched once the service
 * is bound. "Add to cart" adds the single variant (request 9) or opens the variant chooser.
 */
public class ProductDetailsActivity extends BaseActivity {

    public static boolean isActive;
    private static ProductDetailsActivity instance;

    private ProductModel product;
    private String variantId = "";
    private String sourcePage = "";
    private ImageView productImage;
    private TextView titleText, priceText, descriptionText;
    private Button addToCartButton;

    private final Messenger messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 9) {
                Bundle data = msg.getData();
                showToast(getString(data.getBoolean("REQUEST_STATUS") ? R.string.added_to_your_bag : R.string.no_quantity));
            }
        }
    });

    public static ProductDetailsActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        isActive = true;
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        productImage = new ImageView(this);
        productImage.setAdjustViewBounds(true);
        titleText = new TextView(this);
        priceText = new TextView(this);
        descriptionText = new TextView(this);
        addToCartButton = new Button(this);
        addToCartButton.setText(R.string.add_to_cart);
        addToCartButton.setEnabled(false);
        page.addView(productImage);
        page.addView(titleText);
        page.addView(priceText);
        page.addView(addToCartButton);
        page.addView(descriptionText);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(page);
        setContentView(scrollView);

        product = getIntent().getParcelableExtra("TAG");
        if (product == null) {
            product = new ProductModel();
            product.setProduct_id(getIntent().getStringExtra("product_id"));
        }
        if (getIntent().hasExtra("ID") && getIntent().getExtras().get("ID") instanceof String) {
            variantId = getIntent().getStringExtra("ID");
        }
        if (getIntent().hasExtra("SOURCE PAGE")) {
            sourcePage = getIntent().getStringExtra("SOURCE PAGE");
        }
        showProduct();
        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart();
            }
        });
    }

    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {
        if (product.isAllDetailsAvailable()) {
            addToCartButton.setEnabled(true);
            return;
        }
        AppHelper.getInstance().fetchProduct(getApplicationContext(), product, new ConfigModel(), sourcePage, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                if (result instanceof ProductModel) {
                    product = (ProductModel) result;
                    product.setIsAllDetailsAvailable(true);
                    showProduct();
                    addToCartButton.setEnabled(true);
                }
            }

            @Override
            public void onTaskFailed(Object result) {
                showToast(getString(R.string.check_internet));
            }
        });
    }

    private void showProduct() {
        if (!TextUtils.isEmpty(product.getTitle())) {
            titleText.setText(Html.fromHtml(product.getTitle()));
            setTitle(Html.fromHtml(product.getTitle()));
        }
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            priceText.setText(String.valueOf(product.getVariantList().get(variantIndex()).getPrice()));
        }
        if (!TextUtils.isEmpty(product.getDescription())) {
            descriptionText.setText(Html.fromHtml(product.getDescription()));
        }
        if (product.getImageInfo() != null && !TextUtils.isEmpty(product.getImageInfo().getSrc())) {
            Picasso.with(this).load(product.getImageInfo().getSrc()).into(productImage);
        }
    }

    /**
     * Index of the variant the caller chose ("ID"), else the first.
     */
    private int variantIndex() {
        for (int i = 0; i < product.getVariantList().size(); i++) {
            if (product.getVariantList().get(i).getVariants_Id().equals(variantId)) {
                return i;
            }
        }
        return 0;
    }

    private void addToCart() {
        if (product.getVariantList() == null || product.getVariantList().size() == 0 || product.isOutOfStock) {
            showToast(getString(R.string.no_quantity));
        } else if (product.getVariantList().size() > 1 && TextUtils.isEmpty(variantId)) {
            VariantChooserFragment fragment = new VariantChooserFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("TAG", product);
            bundle.putString("SOURCE PAGE", sourcePage);
            fragment.setArguments(bundle);
            fragment.show(getSupportFragmentManager(), fragment.getTag());
        } else {
            int index = variantIndex();
            ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
            shoppingCartItem.setProduct(product);
            shoppingCartItem.setSelling_plan_id("");
            shoppingCartItem.setAvailableForSale(true);
            shoppingCartItem.setQuantity(1);
            shoppingCartItem.setVariantIndex(index);
            shoppingCartItem.setVariant_id(product.getVariantList().get(index).getVariants_Id());
            Bundle bundle = new Bundle();
            bundle.putString("TAG", getString(R.string.add));
            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
            bundle.putParcelable(getString(R.string.cart_item), shoppingCartItem);
            bundle.putString("SOURCE PAGE", sourcePage);
            sendMessageTo(9, bundle, messenger);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
    }
}
