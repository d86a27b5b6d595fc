/*
 * Wraps the card-scheme details layout so callers get each child as a typed field instead of
 * calling findViewById. The layout has a LinearLayout root holding one card view, one nested
 * LinearLayout and ten text views. Both inflate overloads inflate
 * R.layout.layout_card_scheme_details and pass its root to bind, and bind can also be called on a
 * view the caller already has. bind resolves all twelve ids in a fixed order and either hands the
 * views to the private constructor or throws for the first id it cannot find, so a returned
 * binding never has a null field.
 */
package io.weldaria.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import io.weldaria.sdk.R;

public final class LayoutCardSchemeDetailsBinding implements ViewBinding {
  /**
   * Private, and returned by getRoot typed as LinearLayout, which is narrower than the View that
   * ViewBinding declares.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView availableDataLayout;

  @NonNull
  public final MaterialTextView creditHost;

  @NonNull
  public final MaterialTextView creditPos;

  @NonNull
  public final MaterialTextView debitHost;

  @NonNull
  public final MaterialTextView debitPos;

  @NonNull
  public final LinearLayout noDataLayout;

  @NonNull
  public final MaterialTextView schemeTextAr;

  @NonNull
  public final MaterialTextView schemeTextEn;

  @NonNull
  public final MaterialTextView totalHost;

  @NonNull
  public final MaterialTextView totalPos;

  @NonNull
  public final MaterialTextView transactionsCountAr;

  @NonNull
  public final MaterialTextView transactionsCountEn;

  /**
   * Private, so only bind creates instances; it stores its arguments without checking them and
   * relies on bind having found every view first.
   */
  private LayoutCardSchemeDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView availableDataLayout, @NonNull MaterialTextView creditHost,
      @NonNull MaterialTextView creditPos, @NonNull MaterialTextView debitHost,
      @NonNull MaterialTextView debitPos, @NonNull LinearLayout noDataLayout,
      @NonNull MaterialTextView schemeTextAr, @NonNull MaterialTextView schemeTextEn,
      @NonNull MaterialTextView totalHost, @NonNull MaterialTextView totalPos,
      @NonNull MaterialTextView transactionsCountAr,
      @NonNull MaterialTextView transactionsCountEn) {
    this.rootView = rootView;
    this.availableDataLayout = availableDataLayout;
    this.creditHost = creditHost;
    this.creditPos = creditPos;
    this.debitHost = debitHost;
    this.debitPos = debitPos;
    this.noDataLayout = noDataLayout;
    this.schemeTextAr = schemeTextAr;
    this.schemeTextEn = schemeTextEn;
    this.totalHost = totalHost;
    this.totalPos = totalPos;
    this.transactionsCountAr = transactionsCountAr;
    this.transactionsCountEn = transactionsCountEn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the view is built detached, and the caller must add
   * getRoot() to a hierarchy itself.
   */
  @NonNull
  public static LayoutCardSchemeDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCardSchemeDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the layout's own root; a non-null
    // parent only supplies its layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.layout_card_scheme_details, parent, false);
    // If attachToParent is true, parent must not be null, because addView is then called on it
    // before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup stores its id in id first, so whichever check fails leaves the right id to report.
   * The cast to LinearLayout happens only after all twelve lookups succeed, so a missing child is
   * reported before a root of the wrong type.
   */
  @NonNull
  public static LayoutCardSchemeDetailsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Only a break reaches the throw after this block; running to its end returns. If credit_pos
    // is absent, available_data_layout and credit_host are found, id is left at R.id.credit_pos,
    // and no later id is checked even if more are missing.
    missingId: {
      id = R.id.available_data_layout;
      MaterialCardView availableDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (availableDataLayout == null) {
        break missingId;
      }

      id = R.id.credit_host;
      MaterialTextView creditHost = ViewBindings.findChildViewById(rootView, id);
      if (creditHost == null) {
        break missingId;
      }

      id = R.id.credit_pos;
      MaterialTextView creditPos = ViewBindings.findChildViewById(rootView, id);
      if (creditPos == null) {
        break missingId;
      }

      id = R.id.debit_host;
      MaterialTextView debitHost = ViewBindings.findChildViewById(rootView, id);
      if (debitHost == null) {
        break missingId;
      }

      id = R.id.debit_pos;
      MaterialTextView debitPos = ViewBindings.findChildViewById(rootView, id);
      if (debitPos == null) {
        break missingId;
      }

      id = R.id.no_data_layout;
      LinearLayout noDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (noDataLayout == null) {
        break missingId;
      }

      id = R.id.scheme_text_ar;
      MaterialTextView schemeTextAr = ViewBindings.findChildViewById(rootView, id);
      if (schemeTextAr == null) {
        break missingId;
      }

      id = R.id.scheme_text_en;
      MaterialTextView schemeTextEn = ViewBindings.findChildViewById(rootView, id);
      if (schemeTextEn == null) {
        break missingId;
      }

      id = R.id.total_host;
      MaterialTextView totalHost = ViewBindings.findChildViewById(rootView, id);
      if (totalHost == null) {
        break missingId;
      }

      id = R.id.total_pos;
      MaterialTextView totalPos = ViewBindings.findChildViewById(rootView, id);
      if (totalPos == null) {
        break missingId;
      }

      id = R.id.transactions_count_ar;
      MaterialTextView transactionsCountAr = ViewBindings.findChildViewById(rootView, id);
      if (transactionsCountAr == null) {
        break missingId;
      }

      id = R.id.transactions_count_en;
      MaterialTextView transactionsCountEn = ViewBindings.findChildViewById(rootView, id);
      if (transactionsCountEn == null) {
        break missingId;
      }

      return new LayoutCardSchemeDetailsBinding((LinearLayout) rootView, availableDataLayout,
          creditHost, creditPos, debitHost, debitPos, noDataLayout, schemeTextAr, schemeTextEn,
          totalHost, totalPos, transactionsCountAr, transactionsCountEn);
    }
    // getResourceName maps the numeric id back to its package:id/entry name, so in that case the
    // message ends in id/credit_pos.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
