/*
 * Tracks vertical scrolling of a RecyclerView and tells subclasses, through onHide and onShow,
 * when to hide or reveal controls. onScrolled adds up scroll distance, and onScrollStateChanged
 * acts on that sum whenever the state is not dragging. Both methods share the visibility flag and
 * the running distance. The layout manager must be a LinearLayoutManager, because it is cast to
 * one.
 */
package privaza.android.baselib.customView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener that hides and shows controls while a Recycler view is scrolled
 */
public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {
  private static final int HIDE_THRESHOLD = 30;
  private int mScrolledDistance = 0;
  private boolean mControlsVisible = true;

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);
    // Only movement toward a toggle is added up: downward dy while the controls are visible,
    // upward dy while they are hidden.
    if ((mControlsVisible && dy > 0) || (!mControlsVisible && dy < 0)) {
      mScrolledDistance += dy;
    }
  }

  @Override
  public final void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
    if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
    } else {
      // Reaching the first item always reveals hidden controls, whatever distance has been summed.
      if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
        if (!mControlsVisible) {
          onShow();
          mControlsVisible = true;
        }
      } else {
        // Past 30 px in the matching direction the state flips and the sum restarts; three +12
        // scrolls, for example, give 36 and trigger a hide.
        if (mScrolledDistance > HIDE_THRESHOLD && mControlsVisible) {
          onHide();
          mControlsVisible = false;
          mScrolledDistance = 0;
        } else if (mScrolledDistance < -HIDE_THRESHOLD && !mControlsVisible) {
          onShow();
          mControlsVisible = true;
          mScrolledDistance = 0;
        }
      }
    }
  }

  public abstract void onHide();

  public abstract void onShow();

}
