/*
 * Binds the reconciliation receipt screen's views to typed fields, so callers can fill in
 * merchant, terminal and date values without id lookups. inflate builds the view tree from
 * activity_reconciliation_receipt, can add it to a parent, and passes it to bind. bind looks up
 * each id under the root and hands the three included layouts to their own binding classes. It
 * calls the private constructor only once every view is found. A missing view ends bind with a
 * NullPointerException naming that view's resource.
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

/**
 * Holds the root LinearLayoutCompat of activity_reconciliation_receipt: the merchant header, the
 * date, time and terminal fields, the card-scheme list and the shared message layout.
 */
public final class ActivityReconciliationReceiptBinding implements ViewBinding {
  /**
   * Returned by getRoot with its concrete type, so callers get LinearLayoutCompat methods without
   * a cast.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Wraps the included reconcile content layout; its rvCardScheme field is the card-scheme
   * RecyclerView.
   */
  @NonNull
  public final LayoutReconcileContentBinding layoutReconcileContent;

  @NonNull
  public final MaterialTextView merchantCategoryCode;

  @NonNull
  public final MaterialTextView merchantId;

  @NonNull
  public final LayoutMerchantInfoBinding merchantInfo;

  @NonNull
  public final MaterialTextView posSoftwareVersionNumber;

  /**
   * Wraps the included message layout, whose binding in turn wraps the contactless lines.
   */
  @NonNull
  public final LayoutReceiptTransactionMessageBinding receiptTransactionMessage;

  @NonNull
  public final MaterialTextView startDate;

  @NonNull
  public final MaterialTextView startTime;

  @NonNull
  public final MaterialTextView systemTraceAuditNumber;

  @NonNull
  public final MaterialTextView terminalId;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded.
   */
  private ActivityReconciliationReceiptBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LayoutReconcileContentBinding layoutReconcileContent,
      @NonNull MaterialTextView merchantCategoryCode, @NonNull MaterialTextView merchantId,
      @NonNull LayoutMerchantInfoBinding merchantInfo,
      @NonNull MaterialTextView posSoftwareVersionNumber,
      @NonNull LayoutReceiptTransactionMessageBinding receiptTransactionMessage,
      @NonNull MaterialTextView startDate, @NonNull MaterialTextView startTime,
      @NonNull MaterialTextView systemTraceAuditNumber, @NonNull MaterialTextView terminalId) {
    this.rootView = rootView;
    this.layoutReconcileContent = layoutReconcileContent;
    this.merchantCategoryCode = merchantCategoryCode;
    this.merchantId = merchantId;
    this.merchantInfo = merchantInfo;
    this.posSoftwareVersionNumber = posSoftwareVersionNumber;
    this.receiptTransactionMessage = receiptTransactionMessage;
    this.startDate = startDate;
    this.startTime = startTime;
    this.systemTraceAuditNumber = systemTraceAuditNumber;
    this.terminalId = terminalId;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReconciliationReceiptBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReconciliationReceiptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached. parent, when given, only supplies layout params.
    View root = inflater.inflate(R.layout.activity_reconciliation_receipt, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    // bind runs after addView, so if a view is missing the exception is thrown with the root
    // already attached to parent.
    return bind(root);
  }

  /**
   * Views are checked in field order and the first missing one is reported. Included layouts are
   * bound by their own bind, which reports a view missing inside them.
   */
  @NonNull
  public static ActivityReconciliationReceiptBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each step stores its id before searching, so when a lookup fails the break leaves id holding
    // the missing view's id.
    missingId: {
      id = R.id.layout_reconcile_content;
      View layoutReconcileContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutReconcileContent == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups here, so a view missing inside the
      // included layout is reported first: if both rv_card_scheme and terminal_id are missing, the
      // message names rv_card_scheme.
      LayoutReconcileContentBinding binding_layoutReconcileContent = LayoutReconcileContentBinding.bind(layoutReconcileContent);

      id = R.id.merchant_category_code;
      MaterialTextView merchantCategoryCode = ViewBindings.findChildViewById(rootView, id);
      if (merchantCategoryCode == null) {
        break missingId;
      }

      id = R.id.merchant_id;
      MaterialTextView merchantId = ViewBindings.findChildViewById(rootView, id);
      if (merchantId == null) {
        break missingId;
      }

      id = R.id.merchant_info;
      View merchantInfo = ViewBindings.findChildViewById(rootView, id);
      if (merchantInfo == null) {
        break missingId;
      }
      LayoutMerchantInfoBinding binding_merchantInfo = LayoutMerchantInfoBinding.bind(merchantInfo);

      id = R.id.pos_software_version_number;
      MaterialTextView posSoftwareVersionNumber = ViewBindings.findChildViewById(rootView, id);
      if (posSoftwareVersionNumber == null) {
        break missingId;
      }

      id = R.id.receipt_transaction_message;
      View receiptTransactionMessage = ViewBindings.findChildViewById(rootView, id);
      if (receiptTransactionMessage == null) {
        break missingId;
      }
      LayoutReceiptTransactionMessageBinding binding_receiptTransactionMessage = LayoutReceiptTransactionMessageBinding.bind(receiptTransactionMessage);

      id = R.id.start_date;
      MaterialTextView startDate = ViewBindings.findChildViewById(rootView, id);
      if (startDate == null) {
        break missingId;
      }

      id = R.id.start_time;
      MaterialTextView startTime = ViewBindings.findChildViewById(rootView, id);
      if (startTime == null) {
        break missingId;
      }

      id = R.id.system_trace_audit_number;
      MaterialTextView systemTraceAuditNumber = ViewBindings.findChildViewById(rootView, id);
      if (systemTraceAuditNumber == null) {
        break missingId;
      }

      id = R.id.terminal_id;
      MaterialTextView terminalId = ViewBindings.findChildViewById(rootView, id);
      if (terminalId == null) {
        break missingId;
      }

      // The cast needs the root to be a LinearLayoutCompat; any other root type throws
      // ClassCastException, and only after every lookup has passed.
      return new ActivityReconciliationReceiptBinding((LinearLayoutCompat) rootView,
          binding_layoutReconcileContent, merchantCategoryCode, merchantId, binding_merchantInfo,
          posSoftwareVersionNumber, binding_receiptTransactionMessage, startDate, startTime,
          systemTraceAuditNumber, terminalId);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message ends
    // in something like id/terminal_id rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a NullPointerException, never a null field, when the layout and this class
    // disagree.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
