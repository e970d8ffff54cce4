/*
 * Exposes methods that page JavaScript can call once an instance is added to a WebView. Each
 * method takes a string, JSON in most cases, and turns it into an Android action: opening a
 * product or collection screen, showing a share chooser or showing a toast. Parse errors and start
 * failures are swallowed, so the page gets no signal that a call failed.
 */
package co.belvirex.app.id_voggBfQKf3.features;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;
import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;

import org.json.JSONObject;

import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ProductModel;

public class JsBridge {
    private Context context;

    public JsBridge(Context context) {
        this.context = context;
    }

    /**
     * Expects JSON such as {"product_id":"7","title":"Cap"}. Missing keys leave those model fields
     * unset, and the ID extra is always the int 0.
     */
    @JavascriptInterface
    public void openProductDetails(String jsonParameter) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        try {
            Intent productIntent = new Intent(context, ProductDetailsActivity.class);
            ProductModel productModel = new ProductModel();
            JSONObject data = new JSONObject(jsonParameter);
            if (data.has("product_id"))
                productModel.setProduct_id(data.getString("product_id"));
            if (data.has("title"))
                productModel.setTitle(data.getString("title"));
            productIntent.putExtra("TAG", productModel);
            productIntent.putExtra("ID", 0);
            context.startActivity(productIntent);
        } catch (Exception e) {
        }
    }

    /**
     * collection_id becomes both the category id and the string ID extra, and title is stored
     * under the R.string.title key. The model is always marked available at position 0 and is
     * passed under the R.string.categorymodel key.
     */
    @JavascriptInterface
    public void openCollection(String jsonParameter) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

        try {
            JSONObject data = new JSONObject(jsonParameter);
            Intent productIntent = new Intent(context, ProductActivity.class);
            CategoryModel categoryModel = new CategoryModel();
            if (data.has("collection_id")) {
                String id = data.getString("collection_id");
                categoryModel.setCategory_id(id);
                productIntent.putExtra("ID", id);
            }
            if (data.has("title")) {
                String title = data.getString("title");
                categoryModel.setCategory_name(title);
                productIntent.putExtra(context.getString(R.string.title), title);
            }
            if (data.has("sort_order")) {
                String sortOrder = data.getString("sort_order");
                categoryModel.setSortOrder(sortOrder);
            }
            categoryModel.setIsAvailable(true);
            categoryModel.setPosition(0);
            productIntent.putExtra(context.getString(R.string.categorymodel), categoryModel);
            context.startActivity(productIntent);
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void shareData(String shareContent) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
            context.startActivity(
                    Intent.createChooser(sharingIntent,
                            "Sharing via " + context.getString(R.string.app_name)));
        } catch (Exception e) {
        }

    }

    @JavascriptInterface
    public void showToast(String jsonParameter) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        try {
            JSONObject data = new JSONObject(jsonParameter);

            // isNull is true both for a missing message key and for a JSON null, so neither case
            // shows a toast.
            if (!data.isNull("message")) {
                String toastString = data.getString("message");
                Toast.makeText(context, toastString, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            //got some exception in showToast
        }
    }
}
