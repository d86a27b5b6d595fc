/*
 * Gives typed access to the views of the fragment_service_impossible layout, which include a
 * countdown ProgressBar alongside the error and status cards and texts. Either inflate overload
 * inflates the layout and passes its root to bind. bind searches for the six required children by
 * ID, beginning with countdownProgressBar, and constructs the binding only if all are present.
 * Otherwise it throws a NullPointerException carrying the resource name of the first one not
 * found.
 */
package com.synezo.rycos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synezo.rycos.R;

public final class FragmentServiceImpossibleBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; the cast in bind requires the layout root to be a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar countdownProgressBar;

  @NonNull
  public final CardView errorCard;

  @NonNull
  public final TextView errorCodeText;

  @NonNull
  public final TextView errorDetailsText;

  @NonNull
  public final CardView statusCard;

  @NonNull
  public final TextView statusTitle;

  /**
   * Private constructor: bind is the single path to an instance, and it calls this only with six
   * views that were all found.
   */
  private FragmentServiceImpossibleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar countdownProgressBar, @NonNull CardView errorCard,
      @NonNull TextView errorCodeText, @NonNull TextView errorDetailsText,
      @NonNull CardView statusCard, @NonNull TextView statusTitle) {
    this.rootView = rootView;
    this.countdownProgressBar = countdownProgressBar;
    this.errorCard = errorCard;
    this.errorCodeText = errorCodeText;
    this.errorDetailsText = errorDetailsText;
    this.statusCard = statusCard;
    this.statusTitle = statusTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentServiceImpossibleBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and attachToParent false, so the returned
    // root is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentServiceImpossibleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout params and never attaches; attaching is done by
    // hand below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_service_impossible, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws even though the root has already been
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentServiceImpossibleBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      id = R.id.countdownProgressBar;
      ProgressBar countdownProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (countdownProgressBar == null) {
        break missingId;
      }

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

      // Every lookup succeeded; a root that is not a ConstraintLayout fails this cast with
      // ClassCastException rather than the missing-view error.
      return new FragmentServiceImpossibleBinding((ConstraintLayout) rootView,
          countdownProgressBar, errorCard, errorCodeText, errorDetailsText, statusCard,
          statusTitle);
    }
    // Names the first absent view, e.g. "com.synezo.rycos:id/countdownProgressBar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
