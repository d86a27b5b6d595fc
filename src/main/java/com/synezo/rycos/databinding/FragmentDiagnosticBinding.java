/*
 * Gives typed access to ten views of the fragment_diagnostic layout, among them two buttons, a
 * logs scroll view with its text view, status text views and a portal status badge. The inflate
 * overloads inflate the layout without letting the inflater attach it, optionally add it to a
 * parent, and pass the root to bind. bind resolves the views one by one in a fixed order. It
 * either returns a binding holding all ten or throws NullPointerException naming the first id it
 * could not find.
 */
package com.synezo.rycos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.synezo.rycos.R;

public final class FragmentDiagnosticBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, typed as the layout's LinearLayout root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnPortalPairing;

  @NonNull
  public final ProgressBar emailProgressBar;

  @NonNull
  public final TextView emailStatusTextView;

  @NonNull
  public final TextView integrityStatusTextView;

  @NonNull
  public final ScrollView logsScrollView;

  @NonNull
  public final TextView logsTextView;

  /**
   * Declared as a plain View, so callers get only View methods such as setBackground or
   * setVisibility without a cast.
   */
  @NonNull
  public final View portalDot;

  @NonNull
  public final LinearLayout portalStatusBadge;

  @NonNull
  public final MaterialButton sendEmailButton;

  @NonNull
  public final TextView tvPortalStatus;

  private FragmentDiagnosticBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnPortalPairing, @NonNull ProgressBar emailProgressBar,
      @NonNull TextView emailStatusTextView, @NonNull TextView integrityStatusTextView,
      @NonNull ScrollView logsScrollView, @NonNull TextView logsTextView, @NonNull View portalDot,
      @NonNull LinearLayout portalStatusBadge, @NonNull MaterialButton sendEmailButton,
      @NonNull TextView tvPortalStatus) {
    this.rootView = rootView;
    this.btnPortalPairing = btnPortalPairing;
    this.emailProgressBar = emailProgressBar;
    this.emailStatusTextView = emailStatusTextView;
    this.integrityStatusTextView = integrityStatusTextView;
    this.logsScrollView = logsScrollView;
    this.logsTextView = logsTextView;
    this.portalDot = portalDot;
    this.portalStatusBadge = portalStatusBadge;
    this.sendEmailButton = sendEmailButton;
    this.tvPortalStatus = tvPortalStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiagnosticBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiagnosticBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing true here would make the inflater return the parent instead of the inflated root,
    // and bind would then search the wrong view. Attaching is left to addView, and a true
    // attachToParent with a null parent fails at that call.
    View root = inflater.inflate(R.layout.fragment_diagnostic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDiagnosticBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id first, so a break leaves id on the view that was missing. If the
    // first three views are found and integrityStatusTextView is not, the exception names
    // integrityStatusTextView and the later views are never looked up.
    missingId: {
      id = R.id.btnPortalPairing;
      // The view's type comes from the assignment target. A view with this id but a different
      // class throws ClassCastException here instead of reaching the null check.
      MaterialButton btnPortalPairing = ViewBindings.findChildViewById(rootView, id);
      if (btnPortalPairing == null) {
        break missingId;
      }

      id = R.id.emailProgressBar;
      ProgressBar emailProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (emailProgressBar == null) {
        break missingId;
      }

      id = R.id.emailStatusTextView;
      TextView emailStatusTextView = ViewBindings.findChildViewById(rootView, id);
      if (emailStatusTextView == null) {
        break missingId;
      }

      id = R.id.integrityStatusTextView;
      TextView integrityStatusTextView = ViewBindings.findChildViewById(rootView, id);
      if (integrityStatusTextView == null) {
        break missingId;
      }

      id = R.id.logsScrollView;
      ScrollView logsScrollView = ViewBindings.findChildViewById(rootView, id);
      if (logsScrollView == null) {
        break missingId;
      }

      id = R.id.logsTextView;
      TextView logsTextView = ViewBindings.findChildViewById(rootView, id);
      if (logsTextView == null) {
        break missingId;
      }

      id = R.id.portalDot;
      View portalDot = ViewBindings.findChildViewById(rootView, id);
      if (portalDot == null) {
        break missingId;
      }

      id = R.id.portalStatusBadge;
      LinearLayout portalStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (portalStatusBadge == null) {
        break missingId;
      }

      id = R.id.sendEmailButton;
      MaterialButton sendEmailButton = ViewBindings.findChildViewById(rootView, id);
      if (sendEmailButton == null) {
        break missingId;
      }

      id = R.id.tvPortalStatus;
      TextView tvPortalStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPortalStatus == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, matching getRoot; a layout with another root type fails
      // here after all ten lookups succeed.
      return new FragmentDiagnosticBinding((LinearLayout) rootView, btnPortalPairing,
          emailProgressBar, emailStatusTextView, integrityStatusTextView, logsScrollView,
          logsTextView, portalDot, portalStatusBadge, sendEmailButton, tvPortalStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
