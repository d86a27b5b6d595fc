/*
 * Binds the receipt's closing message block to typed fields: paired Arabic and English text lines,
 * two star separator lines and an included contactless section. It can be inflated on its own, and
 * the reconciliation receipt binding also binds it as an included layout. bind finds every id
 * under the root and hands the contactless view to that layout's own binding. The private
 * constructor runs only when all views are found, and any missing view stops bind with a
 * NullPointerException naming the resource.
 */
package io.weldaria.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.weldaria.sdk.R;

/**
 * Holds the root LinearLayoutCompat of layout_receipt_transaction_message: the two star separators,
 * the two merchant lines and the thanks and keep-receipt messages in Arabic and English, and the
 * included contactless data lines.
 */
public final class LayoutReceiptTransactionMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Built from the view with id contactless by that layout's own bind, so its inner views are
   * checked there, not here.
   */
  @NonNull
  public final LayoutReceiptTransactionContactlessBinding contactless;

  /**
   * Each message is split into an Ar and an En TextView with no link between them, so filling one
   * leaves the other as the layout set it.
   */
  @NonNull
  public final TextView firstMerchantMessageAr;

  @NonNull
  public final TextView firstMerchantMessageEn;

  @NonNull
  public final TextView pleaseRetainReceiptAr;

  @NonNull
  public final TextView pleaseRetainReceiptEn;

  @NonNull
  public final TextView secondMerchantMessageAr;

  @NonNull
  public final TextView secondMerchantMessageEn;

  /**
   * Both star separators are required like the text lines; a layout without either one fails bind.
   */
  @NonNull
  public final TextView textviewStarsFirst;

  @NonNull
  public final TextView textviewStarsTwo;

  @NonNull
  public final TextView thanksForUsingMadaAr;

  @NonNull
  public final TextView thanksForUsingMadaEn;

  /**
   * Private; bind is the only caller, passing views it has already checked for null.
   */
  private LayoutReceiptTransactionMessageBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LayoutReceiptTransactionContactlessBinding contactless,
      @NonNull TextView firstMerchantMessageAr, @NonNull TextView firstMerchantMessageEn,
      @NonNull TextView pleaseRetainReceiptAr, @NonNull TextView pleaseRetainReceiptEn,
      @NonNull TextView secondMerchantMessageAr, @NonNull TextView secondMerchantMessageEn,
      @NonNull TextView textviewStarsFirst, @NonNull TextView textviewStarsTwo,
      @NonNull TextView thanksForUsingMadaAr, @NonNull TextView thanksForUsingMadaEn) {
    this.rootView = rootView;
    this.contactless = contactless;
    this.firstMerchantMessageAr = firstMerchantMessageAr;
    this.firstMerchantMessageEn = firstMerchantMessageEn;
    this.pleaseRetainReceiptAr = pleaseRetainReceiptAr;
    this.pleaseRetainReceiptEn = pleaseRetainReceiptEn;
    this.secondMerchantMessageAr = secondMerchantMessageAr;
    this.secondMerchantMessageEn = secondMerchantMessageEn;
    this.textviewStarsFirst = textviewStarsFirst;
    this.textviewStarsTwo = textviewStarsTwo;
    this.thanksForUsingMadaAr = thanksForUsingMadaAr;
    this.thanksForUsingMadaEn = thanksForUsingMadaEn;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutReceiptTransactionMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, which also rules out attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutReceiptTransactionMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached. parent, when given, only supplies layout params.
    View root = inflater.inflate(R.layout.layout_receipt_transaction_message, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    // When attachToParent is true, the root is already in parent when bind runs, so a missing view
    // throws after the add.
    return bind(root);
  }

  /**
   * Views are checked in field order and the first missing one is reported. The included contactless
   * layout is bound by its own bind, which reports a view missing inside it.
   */
  @NonNull
  public static LayoutReceiptTransactionMessageBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is set before each lookup, so at a break it holds the id of the view that was not found.
    missingId: {
      // The include tag gives the included root the id contactless.
      id = R.id.contactless;
      View contactless = ViewBindings.findChildViewById(rootView, id);
      if (contactless == null) {
        break missingId;
      }
      // This nested bind runs before the text lines are checked, so a view missing inside the
      // contactless layout is reported ahead of any missing text line here.
      LayoutReceiptTransactionContactlessBinding binding_contactless = LayoutReceiptTransactionContactlessBinding.bind(contactless);

      // The remaining lookups follow field order; only the first missing one is reported, even
      // when several are absent.
      id = R.id.first_merchant_message_ar;
      TextView firstMerchantMessageAr = ViewBindings.findChildViewById(rootView, id);
      if (firstMerchantMessageAr == null) {
        break missingId;
      }

      id = R.id.first_merchant_message_en;
      TextView firstMerchantMessageEn = ViewBindings.findChildViewById(rootView, id);
      if (firstMerchantMessageEn == null) {
        break missingId;
      }

      id = R.id.please_retain_receipt_ar;
      TextView pleaseRetainReceiptAr = ViewBindings.findChildViewById(rootView, id);
      if (pleaseRetainReceiptAr == null) {
        break missingId;
      }

      id = R.id.please_retain_receipt_en;
      TextView pleaseRetainReceiptEn = ViewBindings.findChildViewById(rootView, id);
      if (pleaseRetainReceiptEn == null) {
        break missingId;
      }

      id = R.id.second_merchant_message_ar;
      TextView secondMerchantMessageAr = ViewBindings.findChildViewById(rootView, id);
      if (secondMerchantMessageAr == null) {
        break missingId;
      }

      id = R.id.second_merchant_message_en;
      TextView secondMerchantMessageEn = ViewBindings.findChildViewById(rootView, id);
      if (secondMerchantMessageEn == null) {
        break missingId;
      }

      id = R.id.textview_stars_first;
      TextView textviewStarsFirst = ViewBindings.findChildViewById(rootView, id);
      if (textviewStarsFirst == null) {
        break missingId;
      }

      id = R.id.textview_stars_two;
      TextView textviewStarsTwo = ViewBindings.findChildViewById(rootView, id);
      if (textviewStarsTwo == null) {
        break missingId;
      }

      id = R.id.thanks_for_using_mada_ar;
      TextView thanksForUsingMadaAr = ViewBindings.findChildViewById(rootView, id);
      if (thanksForUsingMadaAr == null) {
        break missingId;
      }

      id = R.id.thanks_for_using_mada_en;
      TextView thanksForUsingMadaEn = ViewBindings.findChildViewById(rootView, id);
      if (thanksForUsingMadaEn == null) {
        break missingId;
      }

      // Casting here requires the root to be a LinearLayoutCompat; another root type throws
      // ClassCastException once all lookups have passed.
      return new LayoutReceiptTransactionMessageBinding((LinearLayoutCompat) rootView,
          binding_contactless, firstMerchantMessageAr, firstMerchantMessageEn,
          pleaseRetainReceiptAr, pleaseRetainReceiptEn, secondMerchantMessageAr,
          secondMerchantMessageEn, textviewStarsFirst, textviewStarsTwo, thanksForUsingMadaAr,
          thanksForUsingMadaEn);
    }
    // getResourceName gives the full package:id/name form of the missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning a partly bound object, so every field of a returned binding
    // holds a real view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
