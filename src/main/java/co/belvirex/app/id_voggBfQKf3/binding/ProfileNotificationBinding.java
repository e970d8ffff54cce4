/*
 * Abstract binding for a notification settings row: a checkbox, a switch, an icon, a title and
 * their container. A subclass supplies them once through the protected constructor.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ProfileNotificationBinding extends ViewDataBinding {

  @NonNull
  public final CheckBox checkboxNotification;

  @NonNull
  public final ImageView profile35NotificationImageView;

  /**
   * Typed ConstraintLayout even though its name says RelativeLayout.
   */
  @NonNull
  public final ConstraintLayout profile35NotificationRelativeLayout;

  @NonNull
  public final TextView profile35NotificationTitleTextview;

  @NonNull
  public final Switch switchNotification;

  /**
   * The parameters follow the order of the fields, and FragmentSettingsBinding casts each of its
   * slots to the matching type. Any change here has to be mirrored in that cast list.
   */
  protected ProfileNotificationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox checkboxNotification, ImageView profile35NotificationImageView,
      ConstraintLayout profile35NotificationRelativeLayout,
      TextView profile35NotificationTitleTextview, Switch switchNotification) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkboxNotification = checkboxNotification;
    this.profile35NotificationImageView = profile35NotificationImageView;
    this.profile35NotificationRelativeLayout = profile35NotificationRelativeLayout;
    this.profile35NotificationTitleTextview = profile35NotificationTitleTextview;
    this.switchNotification = switchNotification;
  }

}
