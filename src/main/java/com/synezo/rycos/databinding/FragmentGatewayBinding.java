/*
 * Gives typed access to three card views and a header layout in the fragment_gateway layout.
 * inflate inflates the layout, optionally adds it to a parent, and calls bind. bind finds the four
 * views by id in a fixed order and returns a binding only if every one is present; otherwise it
 * throws NullPointerException naming the missing id.
 */
package com.synezo.rycos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.synezo.rycos.R;

public final class FragmentGatewayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardGatewayBuy;

  @NonNull
  public final MaterialCardView cardGatewayConfigure;

  @NonNull
  public final MaterialCardView cardGatewayDemo;

  @NonNull
  public final LinearLayout layoutGatewayHeader;

  private FragmentGatewayBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardGatewayBuy, @NonNull MaterialCardView cardGatewayConfigure,
      @NonNull MaterialCardView cardGatewayDemo, @NonNull LinearLayout layoutGatewayHeader) {
    this.rootView = rootView;
    this.cardGatewayBuy = cardGatewayBuy;
    this.cardGatewayConfigure = cardGatewayConfigure;
    this.cardGatewayDemo = cardGatewayDemo;
    this.layoutGatewayHeader = layoutGatewayHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGatewayBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the returned root has no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGatewayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here keeps the return value the inflated root rather than the parent, which
    // bind relies on. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_gateway, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGatewayBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If card_gateway_buy and card_gateway_configure are found but card_gateway_demo is not, id
    // still equals R.id.card_gateway_demo at the break. Its resource name then ends the exception
    // message.
    missingId: {
      id = R.id.card_gateway_buy;
      MaterialCardView cardGatewayBuy = ViewBindings.findChildViewById(rootView, id);
      if (cardGatewayBuy == null) {
        break missingId;
      }

      id = R.id.card_gateway_configure;
      MaterialCardView cardGatewayConfigure = ViewBindings.findChildViewById(rootView, id);
      if (cardGatewayConfigure == null) {
        break missingId;
      }

      id = R.id.card_gateway_demo;
      MaterialCardView cardGatewayDemo = ViewBindings.findChildViewById(rootView, id);
      if (cardGatewayDemo == null) {
        break missingId;
      }

      id = R.id.layout_gateway_header;
      LinearLayout layoutGatewayHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutGatewayHeader == null) {
        break missingId;
      }

      // The cast of rootView to ConstraintLayout throws ClassCastException if the layout root is
      // some other type.
      return new FragmentGatewayBinding((ConstraintLayout) rootView, cardGatewayBuy,
          cardGatewayConfigure, cardGatewayDemo, layoutGatewayHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
