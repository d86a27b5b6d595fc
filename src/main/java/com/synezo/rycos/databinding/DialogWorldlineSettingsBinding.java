/*
 * Binds the worldline_settings dialog layout: a LinearLayout root with a TextInputEditText and a
 * TextInputLayout. inflate creates the view tree and passes it to bind, which fetches both
 * children by id and either returns a binding with all fields set or throws NullPointerException
 * naming the missing id.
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
 * Binding class wrapping up views in worldline_settings dialog
 */
public final class DialogWorldlineSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText etWorldlineTid;

  @NonNull
  public final TextInputLayout tilWorldlineTid;

  private DialogWorldlineSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText etWorldlineTid, @NonNull TextInputLayout tilWorldlineTid) {
    this.rootView = rootView;
    this.etWorldlineTid = etWorldlineTid;
    this.tilWorldlineTid = tilWorldlineTid;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWorldlineSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root takes no layout params from a parent and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWorldlineSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_worldline_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWorldlineSettingsBinding bind(@NonNull View rootView) {
    // id records the most recent lookup; after a break it identifies which of et_worldline_tid or
    // til_worldline_tid was absent, checked in that order.
    int id;
    missingId: {
      id = R.id.et_worldline_tid;
      TextInputEditText etWorldlineTid = ViewBindings.findChildViewById(rootView, id);
      if (etWorldlineTid == null) {
        break missingId;
      }

      id = R.id.til_worldline_tid;
      TextInputLayout tilWorldlineTid = ViewBindings.findChildViewById(rootView, id);
      if (tilWorldlineTid == null) {
        break missingId;
      }

      return new DialogWorldlineSettingsBinding((LinearLayout) rootView, etWorldlineTid,
          tilWorldlineTid);
    }
    // Reached only through a break, never after the return above, so id always refers to a view
    // that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
