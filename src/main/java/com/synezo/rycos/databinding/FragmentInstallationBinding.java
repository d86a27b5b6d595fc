/*
 * Holds typed references to the views of the fragment_installation layout, whose root is a
 * NestedScrollView. Either inflate overload builds the view tree and hands its root to bind. bind
 * finds each child view by id and only then calls the private constructor, so every instance has
 * all fields set. A layout without one of those ids fails in bind with a NullPointerException
 * rather than giving a partly filled binding.
 */
package com.synezo.rycos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.synezo.rycos.R;

public final class FragmentInstallationBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot, which narrows the ViewBinding return type to
   * NestedScrollView so callers need no cast.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Each public view field is assigned once by the constructor from the lookups in bind, so
   * callers read it directly instead of calling findViewById.
   */
  @NonNull
  public final MaterialButton btnClaim;

  @NonNull
  public final MaterialButton btnSkipToLegacy;

  @NonNull
  public final TextInputEditText etCoupon;

  @NonNull
  public final ProgressBar progressClaim;

  @NonNull
  public final TextInputLayout tilCoupon;

  @NonNull
  public final TextView tvClaimed;

  @NonNull
  public final TextView tvCouponError;

  @NonNull
  public final TextView tvInstallationId;

  @NonNull
  public final TextView tvRegistering;

  @NonNull
  public final TextView tvStatusInfo;

  /**
   * Private, so bind is the only way to build an instance, and its null checks cover every
   * argument passed here.
   */
  private FragmentInstallationBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnClaim, @NonNull MaterialButton btnSkipToLegacy,
      @NonNull TextInputEditText etCoupon, @NonNull ProgressBar progressClaim,
      @NonNull TextInputLayout tilCoupon, @NonNull TextView tvClaimed,
      @NonNull TextView tvCouponError, @NonNull TextView tvInstallationId,
      @NonNull TextView tvRegistering, @NonNull TextView tvStatusInfo) {
    this.rootView = rootView;
    this.btnClaim = btnClaim;
    this.btnSkipToLegacy = btnSkipToLegacy;
    this.etCoupon = etCoupon;
    this.progressClaim = progressClaim;
    this.tilCoupon = tilCoupon;
    this.tvClaimed = tvClaimed;
    this.tvCouponError = tvCouponError;
    this.tvInstallationId = tvInstallationId;
    this.tvRegistering = tvRegistering;
    this.tvStatusInfo = tvStatusInfo;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is attached
   * nowhere.
   */
  @NonNull
  public static FragmentInstallationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only so it can build the root's layout params, and the root is
   * never attached there. Attaching happens through addView below, so attachToParent true needs a
   * non-null parent.
   */
  @NonNull
  public static FragmentInstallationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_installation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInstallationBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its resource name.
    int id;
    // The labeled block lets any failed lookup jump past the return to the throw, with id still
    // holding the id that was just tried.
    missingId: {
      // Lookups run in this fixed order, so if btnClaim and tvStatusInfo were both absent, the
      // message would name btnClaim only.
      id = R.id.btnClaim;
      MaterialButton btnClaim = ViewBindings.findChildViewById(rootView, id);
      if (btnClaim == null) {
        break missingId;
      }

      id = R.id.btnSkipToLegacy;
      MaterialButton btnSkipToLegacy = ViewBindings.findChildViewById(rootView, id);
      if (btnSkipToLegacy == null) {
        break missingId;
      }

      id = R.id.etCoupon;
      TextInputEditText etCoupon = ViewBindings.findChildViewById(rootView, id);
      if (etCoupon == null) {
        break missingId;
      }

      id = R.id.progressClaim;
      ProgressBar progressClaim = ViewBindings.findChildViewById(rootView, id);
      if (progressClaim == null) {
        break missingId;
      }

      id = R.id.tilCoupon;
      TextInputLayout tilCoupon = ViewBindings.findChildViewById(rootView, id);
      if (tilCoupon == null) {
        break missingId;
      }

      id = R.id.tvClaimed;
      TextView tvClaimed = ViewBindings.findChildViewById(rootView, id);
      if (tvClaimed == null) {
        break missingId;
      }

      id = R.id.tvCouponError;
      TextView tvCouponError = ViewBindings.findChildViewById(rootView, id);
      if (tvCouponError == null) {
        break missingId;
      }

      id = R.id.tvInstallationId;
      TextView tvInstallationId = ViewBindings.findChildViewById(rootView, id);
      if (tvInstallationId == null) {
        break missingId;
      }

      id = R.id.tvRegistering;
      TextView tvRegistering = ViewBindings.findChildViewById(rootView, id);
      if (tvRegistering == null) {
        break missingId;
      }

      id = R.id.tvStatusInfo;
      TextView tvStatusInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusInfo == null) {
        break missingId;
      }

      // The cast is the last check: a root of another type passes every lookup and then fails here
      // with ClassCastException.
      return new FragmentInstallationBinding((NestedScrollView) rootView, btnClaim,
          btnSkipToLegacy, etCoupon, progressClaim, tilCoupon, tvClaimed, tvCouponError,
          tvInstallationId, tvRegistering, tvStatusInfo);
    }
    // getResourceName gives the id in package:id/name form, such as
    // com.synezo.rycos:id/btnClaim, so the message names the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    // The thrown type is NullPointerException, not an inflation exception, so a handler must catch
    // that type to see this message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
