/*
 * Holds typed references to the sixteen views of the activity_login layout and its ScrollView
 * root, so callers reach each widget as a field. inflate creates the hierarchy and passes its root
 * to bind, and bind can also be called on a root that already exists. bind checks every required
 * ID in a fixed order and throws on the first absent one, so an instance exists only with every
 * field set.
 */
package com.qualavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.qualavo.app.R;
import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBindings;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnRequestOtp;

  @NonNull
  public final Button btnVerifyOtp;

  @NonNull
  public final TextView forgotPasswordText;

  @NonNull
  public final LinearLayout llOtpCodeContainer;

  @NonNull
  public final LinearLayout llOtpLogin;

  @NonNull
  public final LinearLayout llPasswordLogin;

  @NonNull
  public final Button loginBtn;

  @NonNull
  public final TabLayout loginTabLayout;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final EditText mobileEdit;

  @NonNull
  public final EditText otpCodeEdit;

  @NonNull
  public final EditText passwordEdit;

  @NonNull
  public final TextView registerText;

  @NonNull
  public final ImageView showPassBtn;

  @NonNull
  public final TextView txtTimer;

  @NonNull
  public final EditText usernameEdit;

  /**
   * Private so that only bind creates instances; it stores each reference without checking it.
   */
  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull Button btnRequestOtp,
      @NonNull Button btnVerifyOtp, @NonNull TextView forgotPasswordText,
      @NonNull LinearLayout llOtpCodeContainer, @NonNull LinearLayout llOtpLogin,
      @NonNull LinearLayout llPasswordLogin, @NonNull Button loginBtn,
      @NonNull TabLayout loginTabLayout, @NonNull ImageView logoImage,
      @NonNull EditText mobileEdit, @NonNull EditText otpCodeEdit, @NonNull EditText passwordEdit,
      @NonNull TextView registerText, @NonNull ImageView showPassBtn, @NonNull TextView txtTimer,
      @NonNull EditText usernameEdit) {
    this.rootView = rootView;
    this.btnRequestOtp = btnRequestOtp;
    this.btnVerifyOtp = btnVerifyOtp;
    this.forgotPasswordText = forgotPasswordText;
    this.llOtpCodeContainer = llOtpCodeContainer;
    this.llOtpLogin = llOtpLogin;
    this.llPasswordLogin = llPasswordLogin;
    this.loginBtn = loginBtn;
    this.loginTabLayout = loginTabLayout;
    this.logoImage = logoImage;
    this.mobileEdit = mobileEdit;
    this.otpCodeEdit = otpCodeEdit;
    this.passwordEdit = passwordEdit;
    this.registerText = registerText;
    this.showPassBtn = showPassBtn;
    this.txtTimer = txtTimer;
    this.usernameEdit = usernameEdit;
  }

  /**
   * Narrows the interface's View return type to ScrollView, so callers need no cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false here and done by hand below: with true, inflate would return the
    // parent instead of the layout root, and bind would then search the wrong view. The parent is
    // still passed so the root's LayoutParams are built for it.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup, so after a break it holds the ID that failed.
    int id;
    // Finishing every lookup returns from inside this labeled block, so the code after it runs
    // only when some break fired.
    missingId: {
      id = R.id.btnRequestOtp;
      // The value ViewBindings.findChildViewById returns for the root and this ID is checked for null, and null counts as
      // the view being absent.
      Button btnRequestOtp = ViewBindings.findChildViewById(rootView, id);
      if (btnRequestOtp == null) {
        break missingId;
      }

      id = R.id.btnVerifyOtp;
      Button btnVerifyOtp = ViewBindings.findChildViewById(rootView, id);
      if (btnVerifyOtp == null) {
        break missingId;
      }

      id = R.id.forgotPasswordText;
      TextView forgotPasswordText = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordText == null) {
        break missingId;
      }

      id = R.id.llOtpCodeContainer;
      LinearLayout llOtpCodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (llOtpCodeContainer == null) {
        break missingId;
      }

      id = R.id.llOtpLogin;
      LinearLayout llOtpLogin = ViewBindings.findChildViewById(rootView, id);
      if (llOtpLogin == null) {
        break missingId;
      }

      id = R.id.llPasswordLogin;
      LinearLayout llPasswordLogin = ViewBindings.findChildViewById(rootView, id);
      if (llPasswordLogin == null) {
        break missingId;
      }

      id = R.id.loginBtn;
      Button loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.loginTabLayout;
      TabLayout loginTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginTabLayout == null) {
        break missingId;
      }

      id = R.id.logoImage;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.mobileEdit;
      EditText mobileEdit = ViewBindings.findChildViewById(rootView, id);
      if (mobileEdit == null) {
        break missingId;
      }

      id = R.id.otpCodeEdit;
      EditText otpCodeEdit = ViewBindings.findChildViewById(rootView, id);
      if (otpCodeEdit == null) {
        break missingId;
      }

      id = R.id.passwordEdit;
      EditText passwordEdit = ViewBindings.findChildViewById(rootView, id);
      if (passwordEdit == null) {
        break missingId;
      }

      id = R.id.registerText;
      TextView registerText = ViewBindings.findChildViewById(rootView, id);
      if (registerText == null) {
        break missingId;
      }

      id = R.id.showPassBtn;
      ImageView showPassBtn = ViewBindings.findChildViewById(rootView, id);
      if (showPassBtn == null) {
        break missingId;
      }

      id = R.id.txtTimer;
      TextView txtTimer = ViewBindings.findChildViewById(rootView, id);
      if (txtTimer == null) {
        break missingId;
      }

      // usernameEdit is last, so it is reported only when all fifteen earlier IDs were found.
      id = R.id.usernameEdit;
      EditText usernameEdit = ViewBindings.findChildViewById(rootView, id);
      if (usernameEdit == null) {
        break missingId;
      }

      // The cast needs the given root to be a ScrollView; otherwise a ClassCastException follows
      // even though every lookup succeeded. Arguments must keep the constructor's order, because
      // many share a type and a swap would still compile.
      return new ActivityLoginBinding((ScrollView) rootView, btnRequestOtp, btnVerifyOtp,
          forgotPasswordText, llOtpCodeContainer, llOtpLogin, llPasswordLogin, loginBtn,
          loginTabLayout, logoImage, mobileEdit, otpCodeEdit, passwordEdit, registerText,
          showPassBtn, txtTimer, usernameEdit);
    }
    // getResourceName turns the numeric ID into its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
