/*
 * Abstract binding for the pull notifications screen. It exposes the list, the dot progress bar
 * and an error screen made of an image, two texts and a continue-shopping button, plus the root
 * ConstraintLayout. The fields are set once by the protected constructor.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import privaza.android.baselib.customView.DotProgressBar;

public abstract class PullNotificationsBinding extends ViewDataBinding {

  @NonNull
  public final Button pullNotificationsErrorScreenContinueShopping;

  @NonNull
  public final ImageView pullNotificationsErrorScreenImageView;

  @NonNull
  public final ConstraintLayout pullNotificationsErrorScreenMainLayout;

  @NonNull
  public final TextView pullNotificationsErrorScreenMainTextView;

  @NonNull
  public final TextView pullNotificationsErrorScreenSubTextView;

  @NonNull
  public final DotProgressBar pullNotificationsMainProgressBar;

  @NonNull
  public final RecyclerView pullNotificationsRecylerview;



  /**
   * Public so that the concrete binding can clear its tag without declaring its own root field.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * rootLayout comes first here but last among the fields, and the remaining views follow in field
   * order. FragmentPullNotificationsBinding passes slot 0, then slots 7, 4, 3, 5, 6, 2 and 1 to
   * match.
   */
  protected PullNotificationsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout,
      Button pullNotificationsErrorScreenContinueShopping,
      ImageView pullNotificationsErrorScreenImageView,
      ConstraintLayout pullNotificationsErrorScreenMainLayout,
      TextView pullNotificationsErrorScreenMainTextView,
      TextView pullNotificationsErrorScreenSubTextView,
      DotProgressBar pullNotificationsMainProgressBar, RecyclerView pullNotificationsRecylerview) {
    // Each field is assigned exactly once and is never reassigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.pullNotificationsErrorScreenContinueShopping = pullNotificationsErrorScreenContinueShopping;
    this.pullNotificationsErrorScreenImageView = pullNotificationsErrorScreenImageView;
    this.pullNotificationsErrorScreenMainLayout = pullNotificationsErrorScreenMainLayout;
    this.pullNotificationsErrorScreenMainTextView = pullNotificationsErrorScreenMainTextView;
    this.pullNotificationsErrorScreenSubTextView = pullNotificationsErrorScreenSubTextView;
    this.pullNotificationsMainProgressBar = pullNotificationsMainProgressBar;
    this.pullNotificationsRecylerview = pullNotificationsRecylerview;
  }

}
