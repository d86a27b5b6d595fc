/*
 * Binds the footer layout's four text views and its root to typed fields. Both inflate overloads
 * inflate R.layout.layout_weldaria_footer without attaching and forward the root to bind. bind
 * searches for install_type, weldaria, powered_by and version in that order and throws for the
 * first one absent.
 */
package io.weldaria.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.weldaria.sdk.R;

/**
 * Holds the root ConstraintLayout of layout_weldaria_footer and four required text views.
 * weldariaFooterLayout is the root itself.
 */
public final class LayoutWeldariaFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView installType;

  @NonNull
  public final TextView weldaria;

  @NonNull
  public final ConstraintLayout weldariaFooterLayout;

  @NonNull
  public final TextView poweredBy;

  @NonNull
  public final TextView version;

  /**
   * Private; only bind calls it, passing the root twice.
   */
  private LayoutWeldariaFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView installType, @NonNull TextView weldaria,
      @NonNull ConstraintLayout weldariaFooterLayout, @NonNull TextView poweredBy,
      @NonNull TextView version) {
    this.rootView = rootView;
    this.installType = installType;
    this.weldaria = weldaria;
    this.weldariaFooterLayout = weldariaFooterLayout;
    this.poweredBy = poweredBy;
    this.version = version;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWeldariaFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWeldariaFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent only supplies layout params here. Attaching happens through addView, which
    // needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_weldaria_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWeldariaFooterBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookup order is not alphabetical: if both powered_by and version are missing, id is
    // R.id.powered_by when the break runs, so only that id is reported.
    missingId: {
      id = R.id.install_type;
      TextView installType = ViewBindings.findChildViewById(rootView, id);
      if (installType == null) {
        break missingId;
      }

      id = R.id.weldaria;
      TextView weldaria = ViewBindings.findChildViewById(rootView, id);
      if (weldaria == null) {
        break missingId;
      }

      // No lookup is done for the root, so id keeps R.id.weldaria until the next step overwrites
      // it. A root that is not a ConstraintLayout fails this cast with ClassCastException, but
      // only after install_type and weldaria have been found.
      ConstraintLayout weldariaFooterLayout = (ConstraintLayout) rootView;

      id = R.id.powered_by;
      TextView poweredBy = ViewBindings.findChildViewById(rootView, id);
      if (poweredBy == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // The same view fills both rootView and weldariaFooterLayout.
      return new LayoutWeldariaFooterBinding((ConstraintLayout) rootView, installType, weldaria,
          weldariaFooterLayout, poweredBy, version);
    }
    // Resource name in package:id/entry form; in that case it ends in id/powered_by.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
