/*
 * Binds the contactless receipt layout, whose LinearLayout root holds three text views with ids
 * data1, data2 and data3. The inflate methods inflate
 * R.layout.layout_receipt_transaction_contactless and pass the root to bind. bind looks up the
 * three views in order and throws a NullPointerException naming the first id it cannot find.
 */
package io.weldaria.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.weldaria.sdk.R;

public final class LayoutReceiptTransactionContactlessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same object as rootView; bind fills it by casting the root, not by an id lookup.
   */
  @NonNull
  public final LinearLayout contactlessLayout;

  @NonNull
  public final TextView data1;

  @NonNull
  public final TextView data2;

  @NonNull
  public final TextView data3;

  private LayoutReceiptTransactionContactlessBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contactlessLayout, @NonNull TextView data1, @NonNull TextView data2,
      @NonNull TextView data3) {
    this.rootView = rootView;
    this.contactlessLayout = contactlessLayout;
    this.data1 = data1;
    this.data2 = data2;
    this.data3 = data3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutReceiptTransactionContactlessBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutReceiptTransactionContactlessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout root itself; the parent, if any,
    // only supplies layout parameters, and addView below attaches the root when requested.
    View root = inflater.inflate(R.layout.layout_receipt_transaction_contactless, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutReceiptTransactionContactlessBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException before any missing-id check can happen.
      LinearLayout contactlessLayout = (LinearLayout) rootView;

      id = R.id.data1;
      TextView data1 = ViewBindings.findChildViewById(rootView, id);
      if (data1 == null) {
        break missingId;
      }

      id = R.id.data2;
      TextView data2 = ViewBindings.findChildViewById(rootView, id);
      if (data2 == null) {
        break missingId;
      }

      id = R.id.data3;
      TextView data3 = ViewBindings.findChildViewById(rootView, id);
      if (data3 == null) {
        break missingId;
      }

      return new LayoutReceiptTransactionContactlessBinding((LinearLayout) rootView,
          contactlessLayout, data1, data2, data3);
    }
    // Reached only after a break, with id holding the failed lookup's id; for example, if data1 is
    // found but data2 is not, the message names data2 and data3 is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
