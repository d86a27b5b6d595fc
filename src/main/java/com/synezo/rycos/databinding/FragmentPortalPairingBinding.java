/*
 * Gives typed access to the portal pairing screen's views: the pair and unpair buttons, PIN input,
 * progress bar, status indicators and error text. The inflate overloads build
 * R.layout.fragment_portal_pairing and delegate to bind, which looks up twelve child ids in order
 * and builds the instance through the private constructor. The first id that cannot be found
 * aborts binding with a NullPointerException carrying that id's resource name, so every field of a
 * returned instance is non-null.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.synezo.rycos.R;

/**
 * Final with a private constructor; instances come only from bind or the inflate overloads that
 * call it.
 */
public final class FragmentPortalPairingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnPair;

  @NonNull
  public final MaterialButton btnUnpair;

  @NonNull
  public final CardView cardPin;

  @NonNull
  public final CardView cardStatus;

  /**
   * Resolved by its own id, independently of tilPin; the code does not check that one view sits
   * inside the other.
   */
  @NonNull
  public final TextInputEditText etPin;

  @NonNull
  public final ProgressBar progressPair;

  /**
   * A plain View, so only generic View properties can be changed through this reference without a
   * cast.
   */
  @NonNull
  public final View statusDot;

  @NonNull
  public final TextInputLayout tilPin;

  @NonNull
  public final TextView tvCompanyInfo;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvStatusLabel;

  @NonNull
  public final TextView tvTitle;

  private FragmentPortalPairingBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnPair, @NonNull MaterialButton btnUnpair,
      @NonNull CardView cardPin, @NonNull CardView cardStatus, @NonNull TextInputEditText etPin,
      @NonNull ProgressBar progressPair, @NonNull View statusDot, @NonNull TextInputLayout tilPin,
      @NonNull TextView tvCompanyInfo, @NonNull TextView tvError, @NonNull TextView tvStatusLabel,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnPair = btnPair;
    this.btnUnpair = btnUnpair;
    this.cardPin = cardPin;
    this.cardStatus = cardStatus;
    this.etPin = etPin;
    this.progressPair = progressPair;
    this.statusDot = statusDot;
    this.tilPin = tilPin;
    this.tvCompanyInfo = tvCompanyInfo;
    this.tvError = tvError;
    this.tvStatusLabel = tvStatusLabel;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPortalPairingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, or addView throws a NullPointerException
   * after inflation.
   */
  @NonNull
  public static FragmentPortalPairingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps root pointing at the layout's top view; the parent
    // only supplies layout params, and the explicit addView below performs the attach.
    View root = inflater.inflate(R.layout.fragment_portal_pairing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a ConstraintLayout at runtime, or the cast before the constructor call throws
   * ClassCastException, which is checked only after all twelve lookups pass.
   */
  @NonNull
  public static FragmentPortalPairingBinding bind(@NonNull View rootView) {
    int id;
    // A break from any failed lookup skips the return and falls through to the throw; id then
    // still holds the value that failed.
    missingId: {
      id = R.id.btnPair;
      MaterialButton btnPair = ViewBindings.findChildViewById(rootView, id);
      if (btnPair == null) {
        break missingId;
      }

      id = R.id.btnUnpair;
      MaterialButton btnUnpair = ViewBindings.findChildViewById(rootView, id);
      if (btnUnpair == null) {
        break missingId;
      }

      id = R.id.cardPin;
      CardView cardPin = ViewBindings.findChildViewById(rootView, id);
      if (cardPin == null) {
        break missingId;
      }

      id = R.id.cardStatus;
      CardView cardStatus = ViewBindings.findChildViewById(rootView, id);
      if (cardStatus == null) {
        break missingId;
      }

      id = R.id.etPin;
      TextInputEditText etPin = ViewBindings.findChildViewById(rootView, id);
      if (etPin == null) {
        break missingId;
      }

      id = R.id.progressPair;
      ProgressBar progressPair = ViewBindings.findChildViewById(rootView, id);
      if (progressPair == null) {
        break missingId;
      }

      id = R.id.statusDot;
      View statusDot = ViewBindings.findChildViewById(rootView, id);
      if (statusDot == null) {
        break missingId;
      }

      id = R.id.tilPin;
      TextInputLayout tilPin = ViewBindings.findChildViewById(rootView, id);
      if (tilPin == null) {
        break missingId;
      }

      id = R.id.tvCompanyInfo;
      TextView tvCompanyInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvCompanyInfo == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tvStatusLabel;
      TextView tvStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusLabel == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Runs only when all twelve lookups succeeded.
      return new FragmentPortalPairingBinding((ConstraintLayout) rootView, btnPair, btnUnpair,
          cardPin, cardStatus, etPin, progressPair, statusDot, tilPin, tvCompanyInfo, tvError,
          tvStatusLabel, tvTitle);
    }
    // Converts the failing id, for example R.id.tilPin, into its readable resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view in lookup order is named, even if later ones are also absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
