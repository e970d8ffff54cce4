package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;

/** As ReviewsTest, with the reviews service out of reach when the review is sent: the form stays open with what was typed, says so, and can be sent again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class ReviewSendFailureTest extends WithServerStandIn {

    @Test
    public void aReviewThatCantBeSentStaysInItsForm() throws Exception {
        Activity home = AppStart.run(out, 2, 20000).get(1);
        AppStart.tap(home, "Ceramic Mug");
        ProductDetailsActivity page = AppStart.openNext(home, ProductDetailsActivity.class, 5000);
        AppStart.waitForText(page, "Wheel-thrown stoneware mug, 12 oz.", 20000);

        Dialog form = ReviewsTest.writeReview(page);
        // the reviews service can't be reached
        server.stop();
        // Resetting first makes the toast count below include only toasts shown after Submit.
        ShadowToast.reset();
        AppStart.tap(form.getWindow().getDecorView(), "Submit");
        // Polls at most 100 times, 100 ms each, which is about 10 s, and stops at the first toast.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) idle(100);

        assertTrue(ShadowToast.shownToastCount() > 0);
        assertTrue(form.isShowing());
        // "Sturdy" is the title writeReview typed, so the text the user entered survived the
        // failure.
        assertEquals("Sturdy", ((EditText) form.findViewById(R.id.editText_title)).getText().toString());
        assertTrue(form.findViewById(R.id.rating_dialog_button).isEnabled());
        // The new server is stored in the field, replacing the stopped one.
        server = AppStart.startServer();
    }
}
