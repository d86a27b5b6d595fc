/*
 * Exposes the merchant info layout's four text views, the name and address views in ar and en
 * variants, plus its LinearLayoutCompat root as typed fields. inflate inflates
 * R.layout.layout_merchant_info and forwards the root to bind. bind finds each text view by id and
 * throws, naming the first one missing.
 */
package io.weldaria.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import io.weldaria.sdk.R;

public final class LayoutMerchantInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialTextView merchantAddressAr;

  @NonNull
  public final MaterialTextView merchantAddressEn;

  /**
   * The same object as rootView; bind does no lookup for it.
   */
  @NonNull
  public final LinearLayoutCompat merchantInfo;

  @NonNull
  public final MaterialTextView merchantNameAr;

  @NonNull
  public final MaterialTextView merchantNameEn;

  private LayoutMerchantInfoBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialTextView merchantAddressAr, @NonNull MaterialTextView merchantAddressEn,
      @NonNull LinearLayoutCompat merchantInfo, @NonNull MaterialTextView merchantNameAr,
      @NonNull MaterialTextView merchantNameEn) {
    this.rootView = rootView;
    this.merchantAddressAr = merchantAddressAr;
    this.merchantAddressEn = merchantAddressEn;
    this.merchantInfo = merchantInfo;
    this.merchantNameAr = merchantNameAr;
    this.merchantNameEn = merchantNameEn;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMerchantInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Never attaches during inflation; parent, if given, only supplies layout params. Attaching is
   * done by addView when attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static LayoutMerchantInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_merchant_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMerchantInfoBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.merchant_address_ar;
      MaterialTextView merchantAddressAr = ViewBindings.findChildViewById(rootView, id);
      if (merchantAddressAr == null) {
        break missingId;
      }

      id = R.id.merchant_address_en;
      MaterialTextView merchantAddressEn = ViewBindings.findChildViewById(rootView, id);
      if (merchantAddressEn == null) {
        break missingId;
      }

      // Taken from the root rather than found by id, so id is not updated here. If the root is not
      // a LinearLayoutCompat, this cast throws ClassCastException, but only once both address
      // views have been found; a missing address view is reported first.
      LinearLayoutCompat merchantInfo = (LinearLayoutCompat) rootView;

      id = R.id.merchant_name_ar;
      MaterialTextView merchantNameAr = ViewBindings.findChildViewById(rootView, id);
      if (merchantNameAr == null) {
        break missingId;
      }

      id = R.id.merchant_name_en;
      MaterialTextView merchantNameEn = ViewBindings.findChildViewById(rootView, id);
      if (merchantNameEn == null) {
        break missingId;
      }

      return new LayoutMerchantInfoBinding((LinearLayoutCompat) rootView, merchantAddressAr,
          merchantAddressEn, merchantInfo, merchantNameAr, merchantNameEn);
    }
    // Gives the package:id/entry name; for example, a missing merchant_name_en produces a message
    // ending in id/merchant_name_en.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
