/*
 * Binds the aplikasa_settings dialog layout: a LinearLayout root holding a TextInputEditText and a
 * TextInputLayout. inflate builds the views and passes them to bind, which resolves the two
 * children by id and throws if either is missing.
 */
package com.synezo.rycos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.synezo.rycos.R;

/**
 * Binding class wrapping up views in aplikasa_settings dialog
 */
public final class DialogAplikasaSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText etAplikasaPassword;

  @NonNull
  public final TextInputLayout tilAplikasaPassword;

  private DialogAplikasaSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText etAplikasaPassword,
      @NonNull TextInputLayout tilAplikasaPassword) {
    this.rootView = rootView;
    this.etAplikasaPassword = etAplikasaPassword;
    this.tilAplikasaPassword = tilAplikasaPassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAplikasaSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAplikasaSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses the dialog_aplikasa_settings layout; the parent only provides layout params unless
    // attachToParent is true, in which case it must be non-null for addView.
    View root = inflater.inflate(R.layout.dialog_aplikasa_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAplikasaSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The edit text is looked up before its layout, so if both are missing the exception names
      // et_aplikasa_password.
      id = R.id.et_aplikasa_password;
      TextInputEditText etAplikasaPassword = ViewBindings.findChildViewById(rootView, id);
      if (etAplikasaPassword == null) {
        break missingId;
      }

      id = R.id.til_aplikasa_password;
      TextInputLayout tilAplikasaPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilAplikasaPassword == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after both children are found, so a missing child is
      // reported before any ClassCastException from a wrong root type.
      return new DialogAplikasaSettingsBinding((LinearLayout) rootView, etAplikasaPassword,
          tilAplikasaPassword);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
