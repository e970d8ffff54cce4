package co.belvirex.app.id_voggBfQKf3.activities;

import android.content.Context;
import android.view.View;

/**
 * Swipe handler for LiveStreamingActivity that reaches into the activity's product views.
 */
class LiveStreamingActivityClosure20 extends LiveStreamingActivity.SwipeTouchListener {
	final LiveStreamingActivity activity;

	LiveStreamingActivityClosure20(LiveStreamingActivity activity, Context context) {
		activity.super(context);
		this.activity = activity;
	}

	// Shows the product button again while the product list is visible
	@Override
	public void onSwipeDown() {
		// Only when the product list is showing: makes the product button visible again and calls
		// setProductListHidden with true.
		if (activity.productRecycler.getVisibility() == View.VISIBLE) {
			activity.productFab.setVisibility(View.VISIBLE);
			LiveStreamingActivity.setProductListHidden(activity, true);
		}
	}

	/**
	 * An upward swipe does nothing.
	 */
	@Override
	public void onSwipeUp() {
	}
}
