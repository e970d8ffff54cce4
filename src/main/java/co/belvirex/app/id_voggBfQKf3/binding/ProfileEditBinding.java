/*
 * Abstract holder for a profile editing form with four labelled input groups, for first name, last
 * name, email and mobile. Each group has a wrapper LinearLayout, a label TextView, a
 * TextInputLayout and an EditText. The form also has an edit control with its own dot progress
 * bar, a divider, an image and the root layout. The constructor stores all twenty-one views in
 * public final fields for callers to use directly.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;

import privaza.android.baselib.customView.DotProgressBar;

public abstract class ProfileEditBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnEditProfile;

  @NonNull
  public final DotProgressBar btnEditProfileProgressBar;

  @NonNull
  public final View checkoutHeaderDivider;

  @NonNull
  public final EditText editTextEmail;

  @NonNull
  public final EditText editTextFirstname;

  @NonNull
  public final EditText editTextLastname;

  /**
   * Input field of the mobile group, paired with txtMobile as its label.
   */
  @NonNull
  public final EditText editTextMobile;

  @NonNull
  public final LinearLayout emailLayout;

  @NonNull
  public final TextInputLayout emailTextInputLayout;

  @NonNull
  public final LinearLayout firstnameLayout;

  @NonNull
  public final TextInputLayout firstnameTextInputLayout;

  @NonNull
  public final LinearLayout lastnameLayout;

  @NonNull
  public final TextInputLayout lastnameTextInputLayout;

  /**
   * The layout root. The subclass clears its tag after the super call, relying on this field being
   * set first.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  /**
   * Wrapper layout of the mobile input group; the subclass fills it from the mobile id slot.
   */
  @NonNull
  public final LinearLayout template2;

  /**
   * TextInputLayout of that same mobile group, from the mobile_TextInputLayout slot.
   */
  @NonNull
  public final TextInputLayout template2TextInputLayout;

  @NonNull
  public final ImageView temp;

  @NonNull
  public final TextView txtEmail;

  @NonNull
  public final TextView txtFirstname;

  @NonNull
  public final TextView txtLastname;

  @NonNull
  public final TextView txtMobile;

  /**
   * Parameter order must match the subclass's super call, because many parameters share a type and
   * a swap would compile but bind the wrong view.
   */
  protected ProfileEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnEditProfile, DotProgressBar btnEditProfileProgressBar, View checkoutHeaderDivider,
      EditText editTextEmail, EditText editTextFirstname, EditText editTextLastname,
      EditText editTextMobile, LinearLayout emailLayout, TextInputLayout emailTextInputLayout,
      LinearLayout firstnameLayout, TextInputLayout firstnameTextInputLayout,
      LinearLayout lastnameLayout, TextInputLayout lastnameTextInputLayout,
      RelativeLayout rootLayout, LinearLayout template2,
      TextInputLayout template2TextInputLayout, ImageView temp, TextView txtEmail,
      TextView txtFirstname, TextView txtLastname, TextView txtMobile) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnEditProfile = btnEditProfile;
    this.btnEditProfileProgressBar = btnEditProfileProgressBar;
    this.checkoutHeaderDivider = checkoutHeaderDivider;
    this.editTextEmail = editTextEmail;
    this.editTextFirstname = editTextFirstname;
    this.editTextLastname = editTextLastname;
    this.editTextMobile = editTextMobile;
    this.emailLayout = emailLayout;
    this.emailTextInputLayout = emailTextInputLayout;
    this.firstnameLayout = firstnameLayout;
    this.firstnameTextInputLayout = firstnameTextInputLayout;
    this.lastnameLayout = lastnameLayout;
    this.lastnameTextInputLayout = lastnameTextInputLayout;
    this.rootLayout = rootLayout;
    this.template2 = template2;
    this.template2TextInputLayout = template2TextInputLayout;
    this.temp = temp;
    this.txtEmail = txtEmail;
    this.txtFirstname = txtFirstname;
    this.txtLastname = txtLastname;
    this.txtMobile = txtMobile;
  }
}
