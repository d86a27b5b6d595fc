/*
 * Gives typed access to the views of the fragment_service_error layout. Both inflate overloads
 * inflate that layout and pass its root to bind. bind looks up the six required children by ID in
 * a fixed order, starting with errorCard and ending with statusTitle. It builds the binding only
 * when every lookup succeeds, so each public field of a returned instance refers to a real view.
 * Otherwise the first missing child ends the call with a NullPointerException that names its ID.
 */
package com.synezo.rycos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.synezo.rycos.R;

public final class FragmentServiceErrorBinding implements ViewBinding {
  /**
   * The layout's top-level view, returned by getRoot; bind casts the view it is given to
   * ConstraintLayout, so the layout root must be of that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView errorCard;

  @NonNull
  public final TextView errorCodeText;

  @NonNull
  public final TextView errorDetailsText;

  @NonNull
  public final MaterialButton retryButton;

  @NonNull
  public final CardView statusCard;

  @NonNull
  public final TextView statusTitle;

  /**
   * Private, so instances come only from bind, after all six lookups have returned views.
   */
  private FragmentServiceErrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView errorCard, @NonNull TextView errorCodeText,
      @NonNull TextView errorDetailsText, @NonNull MaterialButton retryButton,
      @NonNull CardView statusCard, @NonNull TextView statusTitle) {
    this.rootView = rootView;
    this.errorCard = errorCard;
    this.errorCodeText = errorCodeText;
    this.errorDetailsText = errorDetailsText;
    this.retryButton = retryButton;
    this.statusCard = statusCard;
    this.statusTitle = statusTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentServiceErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentServiceErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; when attachToParent is true the root is added afterwards
    // by addView, so parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_service_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentServiceErrorBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      id = R.id.errorCard;
      CardView errorCard = ViewBindings.findChildViewById(rootView, id);
      if (errorCard == null) {
        break missingId;
      }

      id = R.id.errorCodeText;
      TextView errorCodeText = ViewBindings.findChildViewById(rootView, id);
      if (errorCodeText == null) {
        break missingId;
      }

      id = R.id.errorDetailsText;
      TextView errorDetailsText = ViewBindings.findChildViewById(rootView, id);
      if (errorDetailsText == null) {
        break missingId;
      }

      id = R.id.retryButton;
      MaterialButton retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.statusCard;
      CardView statusCard = ViewBindings.findChildViewById(rootView, id);
      if (statusCard == null) {
        break missingId;
      }

      id = R.id.statusTitle;
      TextView statusTitle = ViewBindings.findChildViewById(rootView, id);
      if (statusTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException when rootView is not a ConstraintLayout.
      return new FragmentServiceErrorBinding((ConstraintLayout) rootView, errorCard, errorCodeText,
          errorDetailsText, retryButton, statusCard, statusTitle);
    }
    // id still holds the first lookup that failed, e.g. "com.synezo.rycos:id/errorCard" when
    // errorCard is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning a partial binding, so callers never receive an instance with an
    // unset field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
