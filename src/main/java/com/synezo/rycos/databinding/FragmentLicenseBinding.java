/*
 * Holds typed references to every view in the license screen layout, so the screen's code reaches
 * its buttons, cards and text fields without repeated id lookups. Both inflate overloads build the
 * view tree from R.layout.fragment_license and pass its root to bind. bind resolves twenty-one
 * child ids in a fixed order and hands them, with the root, to the private constructor. If any id
 * is absent, the lookup stops at the first miss and throws a NullPointerException naming that id,
 * so an instance exists only when every field is non-null. The instance keeps no state beyond
 * these final references.
 */
package com.synezo.rycos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.synezo.rycos.R;

/**
 * Implements ViewBinding so callers can treat it generically through getRoot; the class is final
 * and its constructor private, so the static bind method is the only way to obtain one.
 */
public final class FragmentLicenseBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, which narrows the return type to ScrollView; bind
   * casts the supplied root to this type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnBack;

  @NonNull
  public final MaterialButton btnEnterCoupon;

  @NonNull
  public final MaterialButton btnRePair;

  @NonNull
  public final MaterialButton btnRefreshLicense;

  @NonNull
  public final MaterialButton btnScanQrCoupon;

  @NonNull
  public final MaterialCardView cardCompanyInfo;

  @NonNull
  public final MaterialCardView cardLicenseStatus;

  @NonNull
  public final MaterialCardView cardPairingInfo;

  @NonNull
  public final TextView licenseTierBadge;

  @NonNull
  public final TextView licenseValidUntilText;

  /**
   * Typed as a plain View rather than a widget subclass, so only generic View operations such as
   * background or visibility changes are available without a cast.
   */
  @NonNull
  public final View pairingStatusDot;

  @NonNull
  public final TextView pairingStatusText;

  @NonNull
  public final TextView pairingTokenHintText;

  @NonNull
  public final LinearLayout sectionCoupon;

  @NonNull
  public final TextView tvCompanyName;

  @NonNull
  public final TextView tvCompanyNameLabel;

  @NonNull
  public final TextView tvCompanyNip;

  @NonNull
  public final TextView tvCompanyNipLabel;

  @NonNull
  public final TextView tvCouponStatus;

  @NonNull
  public final TextView tvInstallationIdLicense;

  @NonNull
  public final TextView tvLicenseTitle;

  private FragmentLicenseBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnBack,
      @NonNull MaterialButton btnEnterCoupon, @NonNull MaterialButton btnRePair,
      @NonNull MaterialButton btnRefreshLicense, @NonNull MaterialButton btnScanQrCoupon,
      @NonNull MaterialCardView cardCompanyInfo, @NonNull MaterialCardView cardLicenseStatus,
      @NonNull MaterialCardView cardPairingInfo, @NonNull TextView licenseTierBadge,
      @NonNull TextView licenseValidUntilText, @NonNull View pairingStatusDot,
      @NonNull TextView pairingStatusText, @NonNull TextView pairingTokenHintText,
      @NonNull LinearLayout sectionCoupon, @NonNull TextView tvCompanyName,
      @NonNull TextView tvCompanyNameLabel, @NonNull TextView tvCompanyNip,
      @NonNull TextView tvCompanyNipLabel, @NonNull TextView tvCouponStatus,
      @NonNull TextView tvInstallationIdLicense, @NonNull TextView tvLicenseTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnEnterCoupon = btnEnterCoupon;
    this.btnRePair = btnRePair;
    this.btnRefreshLicense = btnRefreshLicense;
    this.btnScanQrCoupon = btnScanQrCoupon;
    this.cardCompanyInfo = cardCompanyInfo;
    this.cardLicenseStatus = cardLicenseStatus;
    this.cardPairingInfo = cardPairingInfo;
    this.licenseTierBadge = licenseTierBadge;
    this.licenseValidUntilText = licenseValidUntilText;
    this.pairingStatusDot = pairingStatusDot;
    this.pairingStatusText = pairingStatusText;
    this.pairingTokenHintText = pairingTokenHintText;
    this.sectionCoupon = sectionCoupon;
    this.tvCompanyName = tvCompanyName;
    this.tvCompanyNameLabel = tvCompanyNameLabel;
    this.tvCompanyNip = tvCompanyNip;
    this.tvCompanyNipLabel = tvCompanyNipLabel;
    this.tvCouponStatus = tvCouponStatus;
    this.tvInstallationIdLicense = tvInstallationIdLicense;
    this.tvLicenseTitle = tvLicenseTitle;
  }

  /**
   * Returns the exact view that was passed to bind, the top of the inflated tree.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach, so the root gets no layout params from a container
   * until something adds it.
   */
  @NonNull
  public static FragmentLicenseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, or parent.addView throws a
   * NullPointerException after inflation has already happened.
   */
  @NonNull
  public static FragmentLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here: the parent, if given, still lets the inflater build
    // matching layout params, and adding the view separately below keeps root as the layout's own
    // top view rather than the parent that an attaching inflate would return.
    View root = inflater.inflate(R.layout.fragment_license, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing id throws while the view is already attached to
    // parent.
    return bind(root);
  }

  /**
   * Accepts a tree inflated elsewhere; rootView must be a ScrollView at runtime, or the cast at
   * the end throws ClassCastException, and that cast is reached only after all lookups pass.
   */
  @NonNull
  public static FragmentLicenseBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up; after a break it still names the view that was not
    // found, which the error message depends on.
    int id;
    // Labeled block used as a forward jump: a failed lookup breaks out to the throw below, while
    // full success returns from inside, so the code after the block runs only on failure.
    missingId: {
      id = R.id.btnBack;
      // ViewBindings.findChildViewById searches below the root for the id; each lookup repeats the
      // same steps of set id, find, break on null.
      MaterialButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnEnterCoupon;
      MaterialButton btnEnterCoupon = ViewBindings.findChildViewById(rootView, id);
      if (btnEnterCoupon == null) {
        break missingId;
      }

      id = R.id.btnRePair;
      MaterialButton btnRePair = ViewBindings.findChildViewById(rootView, id);
      if (btnRePair == null) {
        break missingId;
      }

      id = R.id.btnRefreshLicense;
      MaterialButton btnRefreshLicense = ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshLicense == null) {
        break missingId;
      }

      id = R.id.btnScanQrCoupon;
      MaterialButton btnScanQrCoupon = ViewBindings.findChildViewById(rootView, id);
      if (btnScanQrCoupon == null) {
        break missingId;
      }

      // The layout ids card_company_info, card_license_status, card_pairing_info and
      // tv_license_title use underscores while the fields are camel case, so renaming a view in
      // the layout must be matched here by its R.id constant, not by field name.
      id = R.id.card_company_info;
      MaterialCardView cardCompanyInfo = ViewBindings.findChildViewById(rootView, id);
      if (cardCompanyInfo == null) {
        break missingId;
      }

      id = R.id.card_license_status;
      MaterialCardView cardLicenseStatus = ViewBindings.findChildViewById(rootView, id);
      if (cardLicenseStatus == null) {
        break missingId;
      }

      id = R.id.card_pairing_info;
      MaterialCardView cardPairingInfo = ViewBindings.findChildViewById(rootView, id);
      if (cardPairingInfo == null) {
        break missingId;
      }

      id = R.id.licenseTierBadge;
      TextView licenseTierBadge = ViewBindings.findChildViewById(rootView, id);
      if (licenseTierBadge == null) {
        break missingId;
      }

      id = R.id.licenseValidUntilText;
      TextView licenseValidUntilText = ViewBindings.findChildViewById(rootView, id);
      if (licenseValidUntilText == null) {
        break missingId;
      }

      id = R.id.pairingStatusDot;
      View pairingStatusDot = ViewBindings.findChildViewById(rootView, id);
      if (pairingStatusDot == null) {
        break missingId;
      }

      id = R.id.pairingStatusText;
      TextView pairingStatusText = ViewBindings.findChildViewById(rootView, id);
      if (pairingStatusText == null) {
        break missingId;
      }

      id = R.id.pairingTokenHintText;
      TextView pairingTokenHintText = ViewBindings.findChildViewById(rootView, id);
      if (pairingTokenHintText == null) {
        break missingId;
      }

      id = R.id.sectionCoupon;
      LinearLayout sectionCoupon = ViewBindings.findChildViewById(rootView, id);
      if (sectionCoupon == null) {
        break missingId;
      }

      id = R.id.tvCompanyName;
      TextView tvCompanyName = ViewBindings.findChildViewById(rootView, id);
      if (tvCompanyName == null) {
        break missingId;
      }

      id = R.id.tvCompanyNameLabel;
      TextView tvCompanyNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCompanyNameLabel == null) {
        break missingId;
      }

      id = R.id.tvCompanyNip;
      TextView tvCompanyNip = ViewBindings.findChildViewById(rootView, id);
      if (tvCompanyNip == null) {
        break missingId;
      }

      id = R.id.tvCompanyNipLabel;
      TextView tvCompanyNipLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCompanyNipLabel == null) {
        break missingId;
      }

      id = R.id.tvCouponStatus;
      TextView tvCouponStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvCouponStatus == null) {
        break missingId;
      }

      id = R.id.tvInstallationIdLicense;
      TextView tvInstallationIdLicense = ViewBindings.findChildViewById(rootView, id);
      if (tvInstallationIdLicense == null) {
        break missingId;
      }

      id = R.id.tv_license_title;
      TextView tvLicenseTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLicenseTitle == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups returned a view; the cast is where a layout whose
      // top element is not a ScrollView would fail.
      return new FragmentLicenseBinding((ScrollView) rootView, btnBack, btnEnterCoupon, btnRePair,
          btnRefreshLicense, btnScanQrCoupon, cardCompanyInfo, cardLicenseStatus, cardPairingInfo,
          licenseTierBadge, licenseValidUntilText, pairingStatusDot, pairingStatusText,
          pairingTokenHintText, sectionCoupon, tvCompanyName, tvCompanyNameLabel, tvCompanyNip,
          tvCompanyNipLabel, tvCouponStatus, tvInstallationIdLicense, tvLicenseTitle);
    }
    // Turns the numeric id into its full resource name, so if btnRePair is the first view absent,
    // the message ends with a name of the form package:id/btnRePair instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is reported even when several are absent, because the block exits
    // on the first null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
