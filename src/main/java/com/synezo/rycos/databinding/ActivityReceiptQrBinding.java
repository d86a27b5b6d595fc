/*
 * Holds typed references to the activity_receipt_qr layout: two buttons, an image view and ten
 * text views under a LinearLayout root. inflate creates the view tree and hands it to bind. bind
 * looks each view up by id in the order the fields are declared, and either returns a binding with
 * every field set or throws naming the first id it could not find.
 */
package com.synezo.rycos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synezo.rycos.R;

/**
 * Binding class wrapping up views in the activity_receipt_qr layout
 */
public final class ActivityReceiptQrBinding implements ViewBinding {
  /**
   * The layout's top-level view, returned by getRoot; bind casts the given root to LinearLayout,
   * so a differently typed root fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final Button btnPrint;

  @NonNull
  public final ImageView ivQrCode;

  @NonNull
  public final TextView tvCashRegisterId;

  @NonNull
  public final TextView tvExternalRef;

  @NonNull
  public final TextView tvGrossAmount;

  @NonNull
  public final TextView tvIssuerNip;

  @NonNull
  public final TextView tvJpkId;

  @NonNull
  public final TextView tvReceiptDate;

  @NonNull
  public final TextView tvReceiptNumber;

  @NonNull
  public final TextView tvTimer;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvVatAmount;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private ActivityReceiptQrBinding(@NonNull LinearLayout rootView, @NonNull Button btnClose,
      @NonNull Button btnPrint, @NonNull ImageView ivQrCode, @NonNull TextView tvCashRegisterId,
      @NonNull TextView tvExternalRef, @NonNull TextView tvGrossAmount,
      @NonNull TextView tvIssuerNip, @NonNull TextView tvJpkId, @NonNull TextView tvReceiptDate,
      @NonNull TextView tvReceiptNumber, @NonNull TextView tvTimer, @NonNull TextView tvTitle,
      @NonNull TextView tvVatAmount) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnPrint = btnPrint;
    this.ivQrCode = ivQrCode;
    this.tvCashRegisterId = tvCashRegisterId;
    this.tvExternalRef = tvExternalRef;
    this.tvGrossAmount = tvGrossAmount;
    this.tvIssuerNip = tvIssuerNip;
    this.tvJpkId = tvJpkId;
    this.tvReceiptDate = tvReceiptDate;
    this.tvReceiptNumber = tvReceiptNumber;
    this.tvTimer = tvTimer;
    this.tvTitle = tvTitle;
    this.tvVatAmount = tvVatAmount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReceiptQrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReceiptQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, supplies layout params but is not attached to here; attaching happens
    // only through addView below, and the method returns the binding for the inflated root, not
    // for the parent.
    View root = inflater.inflate(R.layout.activity_receipt_qr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReceiptQrBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is a single exit for all failed lookups: each check breaks out with id
    // still set to the view just tried, so if tvGrossAmount is missing, btnClose through
    // tvExternalRef were found and the exception names tvGrossAmount.
    missingId: {
      id = R.id.btnClose;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnPrint;
      Button btnPrint = ViewBindings.findChildViewById(rootView, id);
      if (btnPrint == null) {
        break missingId;
      }

      id = R.id.ivQrCode;
      ImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      id = R.id.tvCashRegisterId;
      TextView tvCashRegisterId = ViewBindings.findChildViewById(rootView, id);
      if (tvCashRegisterId == null) {
        break missingId;
      }

      id = R.id.tvExternalRef;
      TextView tvExternalRef = ViewBindings.findChildViewById(rootView, id);
      if (tvExternalRef == null) {
        break missingId;
      }

      id = R.id.tvGrossAmount;
      TextView tvGrossAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvGrossAmount == null) {
        break missingId;
      }

      id = R.id.tvIssuerNip;
      TextView tvIssuerNip = ViewBindings.findChildViewById(rootView, id);
      if (tvIssuerNip == null) {
        break missingId;
      }

      id = R.id.tvJpkId;
      TextView tvJpkId = ViewBindings.findChildViewById(rootView, id);
      if (tvJpkId == null) {
        break missingId;
      }

      id = R.id.tvReceiptDate;
      TextView tvReceiptDate = ViewBindings.findChildViewById(rootView, id);
      if (tvReceiptDate == null) {
        break missingId;
      }

      id = R.id.tvReceiptNumber;
      TextView tvReceiptNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvReceiptNumber == null) {
        break missingId;
      }

      id = R.id.tvTimer;
      TextView tvTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvTimer == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvVatAmount;
      TextView tvVatAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvVatAmount == null) {
        break missingId;
      }

      return new ActivityReceiptQrBinding((LinearLayout) rootView, btnClose, btnPrint, ivQrCode,
          tvCashRegisterId, tvExternalRef, tvGrossAmount, tvIssuerNip, tvJpkId, tvReceiptDate,
          tvReceiptNumber, tvTimer, tvTitle, tvVatAmount);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
