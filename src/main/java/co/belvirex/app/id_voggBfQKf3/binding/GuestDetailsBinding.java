/*
 * Abstract holder for a guest details form with three labelled input groups, for first name, last
 * name and email. Each group has a wrapper LinearLayout, a label TextView, a TextInputLayout and
 * an EditText. The form also has title, close, cancel and login controls. All twenty views are
 * passed into the constructor and kept in public final fields, so callers read and write the form
 * through them directly.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;

public abstract class GuestDetailsBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnLogin;

  /**
   * Separate from btnCancel; the subclass fills each from its own slot.
   */
  @NonNull
  public final TextView cancelActionButtonTextView;

  @NonNull
  public final EditText editTextEmail;

  @NonNull
  public final EditText editTextFirstname;

  @NonNull
  public final EditText editTextLastname;

  @NonNull
  public final LinearLayout emailLayout;

  @NonNull
  public final TextInputLayout emailTextInputLayout;

  @NonNull
  public final LinearLayout firstnameLayout;

  @NonNull
  public final TextInputLayout firstnameTextInputLayout;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final LinearLayout lastnameLayout;

  @NonNull
  public final TextInputLayout lastnameTextInputLayout;

  /**
   * The layout root. The subclass clears its tag right after the super call, so it must be
   * assigned here first.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final LinearLayout titleLayout;

  @NonNull
  public final View newBorderView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView txtEmail;

  @NonNull
  public final TextView txtFirstname;

  @NonNull
  public final TextView txtLastname;

  /**
   * Each argument is stored unchanged in its matching field. The parameter order must match the
   * subclass's super call exactly, because several parameters share a type and a swap would
   * compile but mix up the views.
   */
  protected GuestDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnCancel, TextView btnLogin, TextView cancelActionButtonTextView,
      EditText editTextEmail, EditText editTextFirstname, EditText editTextLastname,
      LinearLayout emailLayout, TextInputLayout emailTextInputLayout,
      LinearLayout firstnameLayout, TextInputLayout firstnameTextInputLayout, ImageView ivClose,
      LinearLayout lastnameLayout, TextInputLayout lastnameTextInputLayout,
      LinearLayout rootLayout, LinearLayout titleLayout, View newBorderView, TextView title,
      TextView txtEmail, TextView txtFirstname, TextView txtLastname) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.btnLogin = btnLogin;
    this.cancelActionButtonTextView = cancelActionButtonTextView;
    this.editTextEmail = editTextEmail;
    this.editTextFirstname = editTextFirstname;
    this.editTextLastname = editTextLastname;
    this.emailLayout = emailLayout;
    this.emailTextInputLayout = emailTextInputLayout;
    this.firstnameLayout = firstnameLayout;
    this.firstnameTextInputLayout = firstnameTextInputLayout;
    this.ivClose = ivClose;
    this.lastnameLayout = lastnameLayout;
    this.lastnameTextInputLayout = lastnameTextInputLayout;
    this.rootLayout = rootLayout;
    this.titleLayout = titleLayout;
    this.newBorderView = newBorderView;
    this.title = title;
    this.txtEmail = txtEmail;
    this.txtFirstname = txtFirstname;
    this.txtLastname = txtLastname;
  }
}
