package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.cart.VariantChooserFragment;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;

/** The variant chooser on the main menu (as the wishlist opens it): the chosen variant goes into the cart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class VariantChooserHostTest extends FromMainMenu {

    @Test
    public void aVariantChosenOnTheMainMenuGoesIntoTheCart() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        // the home's Ceramic Mug (Sand, Slate), loaded in full as the wishlist loads it for the chooser
        ProductModel[] mug = new ProductModel[1];
        AppHelper.getInstance().fetchProduct(main, homeProduct(main, "Ceramic Mug"), new ConfigModel(), "favorite", new TaskCallback() {
            public void onTaskCompleted(Object data) { mug[0] = (ProductModel) data; }
            public void onTaskFailed(Object error) { }
        });
        for (int i = 0; i < 100 && mug[0] == null; i++) idle(100);
        assertEquals(2, mug[0].getVariantList().size());

        VariantChooserFragment chooser = new VariantChooserFragment();
        Bundle args = new Bundle();
        args.putParcelable("TAG", mug[0]);
        chooser.setArguments(args);
        chooser.show(main.getSupportFragmentManager(), null);
        idle(1000);
        AppStart.tap(chooser.getDialog().findViewById(R.id.btn_add_to_cart));
        idle(1000);
        assertEquals("1", ((TextView) main.findViewById(R.id.main_menu_7_cart_count_textView)).getText().toString());
        assertEquals(mug[0].getVariantList().get(0).getVariants_Id(), main.getSimpleCartItems().get(0).getVariant_id());
    }

    /** The product a tap on its title on the home screen opens. */
    private static ProductModel homeProduct(Activity main, String title) {
        for (View v : main.getWindow().getDecorView().getTouchables()) {
            if (AppStart.visibleTexts(v).contains(title)) {
                AppStart.tap(v);
                return Shadows.shadowOf(main).getNextStartedActivity().getParcelableExtra("TAG");
            }
        }
        return null;
    }
}
