/*
 * Gives typed access to the views of the fragment_service_starting layout: two cards, a
 * FrameLayout, a ProgressBar and a status title. The inflate overloads inflate that layout and
 * delegate to bind. bind finds the five required children by ID, in order from infoCard to
 * statusTitle, and constructs the binding only when none is missing.
 */
package com.synezo.rycos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synezo.rycos.R;

public final class FragmentServiceStartingBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind's cast means the layout root must be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView infoCard;

  @NonNull
  public final FrameLayout loadingContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final CardView statusCard;

  @NonNull
  public final TextView statusTitle;

  /**
   * Reachable only from bind, which passes it five views that have all been found.
   */
  private FragmentServiceStartingBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView infoCard, @NonNull FrameLayout loadingContainer,
      @NonNull ProgressBar progressBar, @NonNull CardView statusCard,
      @NonNull TextView statusTitle) {
    this.rootView = rootView;
    this.infoCard = infoCard;
    this.loadingContainer = loadingContainer;
    this.progressBar = progressBar;
    this.statusCard = statusCard;
    this.statusTitle = statusTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentServiceStartingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentServiceStartingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; attachToParent triggers a manual addView below, which assumes
    // parent is non-null whenever the flag is true.
    View root = inflater.inflate(R.layout.fragment_service_starting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after attaching, so on a missing view the exception leaves the root already
    // inside parent.
    return bind(root);
  }

  @NonNull
  public static FragmentServiceStartingBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its ID can be reported.
    int id;
    // Lookups stop at the first failure: if loadingContainer is absent, progressBar, statusCard
    // and statusTitle are never searched for, and id keeps loadingContainer's value.
    missingId: {
      id = R.id.infoCard;
      CardView infoCard = ViewBindings.findChildViewById(rootView, id);
      if (infoCard == null) {
        break missingId;
      }

      id = R.id.loadingContainer;
      FrameLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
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

      // The cast throws ClassCastException if rootView is not a ConstraintLayout.
      return new FragmentServiceStartingBinding((ConstraintLayout) rootView, infoCard,
          loadingContainer, progressBar, statusCard, statusTitle);
    }
    // Reports the ID that failed, e.g. "com.synezo.rycos:id/infoCard".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
