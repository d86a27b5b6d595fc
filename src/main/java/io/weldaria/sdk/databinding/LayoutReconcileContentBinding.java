/*
 * Binds layout_reconcile_content. Inflate builds the layout without attaching it, adds it to the
 * parent on request, then hands the root to bind. Bind looks up rv_card_scheme and either builds
 * the binding or throws with the missing view's resource name. Callers then reach the list through
 * rvCardScheme and the whole layout through getRoot.
 */
package io.weldaria.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.weldaria.sdk.R;

/**
 * Holds the root LinearLayoutCompat of layout_reconcile_content and its card-scheme list.
 */
public final class LayoutReconcileContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final RecyclerView rvCardScheme;

  private LayoutReconcileContentBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull RecyclerView rvCardScheme) {
    this.rootView = rootView;
    this.rvCardScheme = rvCardScheme;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutReconcileContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutReconcileContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding the view afterwards keeps the inflated root in hand for
    // bind; attaching here would make inflate return the parent instead.
    View root = inflater.inflate(R.layout.layout_reconcile_content, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a LinearLayoutCompat; rv_card_scheme must be inside it.
   */
  @NonNull
  public static LayoutReconcileContentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.rv_card_scheme;
      RecyclerView rvCardScheme = ViewBindings.findChildViewById(rootView, id);
      if (rvCardScheme == null) {
        break missingId;
      }

      return new LayoutReconcileContentBinding((LinearLayoutCompat) rootView, rvCardScheme);
    }
    // getResourceName gives the package:type/name form of the id, so the message names
    // rv_card_scheme rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
