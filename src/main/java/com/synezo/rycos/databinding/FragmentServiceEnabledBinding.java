/*
 * Gives typed access to the service-enabled screen's views: four buttons, status texts, a
 * countdown progress bar, two cards and a title. The inflate overloads build
 * R.layout.fragment_service_enabled and pass the root to bind, which looks up thirteen ids in a
 * fixed order and builds the instance through the private constructor. A missing id stops the
 * lookup at once and raises a NullPointerException with that id's resource name, so every field of
 * a returned instance is non-null and stays fixed for its lifetime.
 */
package com.synezo.rycos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.synezo.rycos.R;

/**
 * Final with a private constructor, so instances come only from bind or the inflate overloads that
 * call it.
 */
public final class FragmentServiceEnabledBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final TextView apiStatusText;

  @NonNull
  public final TextView appLinkStatusText;

  @NonNull
  public final TextView batteryOptStatusText;

  @NonNull
  public final MaterialButton chatButton;

  /**
   * Typed as the general ProgressBar, so only its API is available through this field without a
   * cast.
   */
  @NonNull
  public final ProgressBar countdownProgressBar;

  @NonNull
  public final MaterialButton hideButton;

  @NonNull
  public final MaterialButton licenseButton;

  @NonNull
  public final TextView mqttStatusText;

  @NonNull
  public final CardView serviceStatusCard;

  @NonNull
  public final TextView serviceUptimeText;

  @NonNull
  public final CardView statusCard;

  @NonNull
  public final TextView statusTitle;

  private FragmentServiceEnabledBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton actionButton, @NonNull TextView apiStatusText,
      @NonNull TextView appLinkStatusText, @NonNull TextView batteryOptStatusText,
      @NonNull MaterialButton chatButton, @NonNull ProgressBar countdownProgressBar,
      @NonNull MaterialButton hideButton, @NonNull MaterialButton licenseButton,
      @NonNull TextView mqttStatusText, @NonNull CardView serviceStatusCard,
      @NonNull TextView serviceUptimeText, @NonNull CardView statusCard,
      @NonNull TextView statusTitle) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.apiStatusText = apiStatusText;
    this.appLinkStatusText = appLinkStatusText;
    this.batteryOptStatusText = batteryOptStatusText;
    this.chatButton = chatButton;
    this.countdownProgressBar = countdownProgressBar;
    this.hideButton = hideButton;
    this.licenseButton = licenseButton;
    this.mqttStatusText = mqttStatusText;
    this.serviceStatusCard = serviceStatusCard;
    this.serviceUptimeText = serviceUptimeText;
    this.statusCard = statusCard;
    this.statusTitle = statusTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentServiceEnabledBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, or addView throws a NullPointerException
   * after the layout has been inflated.
   */
  @NonNull
  public static FragmentServiceEnabledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout's own top view; a non-null parent only
    // supplies matching layout params until the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_service_enabled, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ScrollView at runtime, or the cast before the constructor throws
   * ClassCastException once all thirteen lookups have passed.
   */
  @NonNull
  public static FragmentServiceEnabledBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks to the throw after this block; full success returns from inside it.
    missingId: {
      id = R.id.actionButton;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.apiStatusText;
      TextView apiStatusText = ViewBindings.findChildViewById(rootView, id);
      if (apiStatusText == null) {
        break missingId;
      }

      id = R.id.appLinkStatusText;
      TextView appLinkStatusText = ViewBindings.findChildViewById(rootView, id);
      if (appLinkStatusText == null) {
        break missingId;
      }

      id = R.id.batteryOptStatusText;
      TextView batteryOptStatusText = ViewBindings.findChildViewById(rootView, id);
      if (batteryOptStatusText == null) {
        break missingId;
      }

      id = R.id.chatButton;
      MaterialButton chatButton = ViewBindings.findChildViewById(rootView, id);
      if (chatButton == null) {
        break missingId;
      }

      id = R.id.countdownProgressBar;
      ProgressBar countdownProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (countdownProgressBar == null) {
        break missingId;
      }

      id = R.id.hideButton;
      MaterialButton hideButton = ViewBindings.findChildViewById(rootView, id);
      if (hideButton == null) {
        break missingId;
      }

      id = R.id.licenseButton;
      MaterialButton licenseButton = ViewBindings.findChildViewById(rootView, id);
      if (licenseButton == null) {
        break missingId;
      }

      id = R.id.mqttStatusText;
      TextView mqttStatusText = ViewBindings.findChildViewById(rootView, id);
      if (mqttStatusText == null) {
        break missingId;
      }

      id = R.id.serviceStatusCard;
      CardView serviceStatusCard = ViewBindings.findChildViewById(rootView, id);
      if (serviceStatusCard == null) {
        break missingId;
      }

      id = R.id.serviceUptimeText;
      TextView serviceUptimeText = ViewBindings.findChildViewById(rootView, id);
      if (serviceUptimeText == null) {
        break missingId;
      }

      // actionButton, statusCard and statusTitle use the same R.id constants as
      // FragmentServiceDisabledBinding; each bind searches only below its own root, so the shared
      // ids do not clash.
      id = R.id.statusCard;
      CardView statusCard = ViewBindings.findChildViewById(rootView, id);
      if (statusCard == null) {
        break missingId;
      }

      id = R.id.statusTitle;
      TextView statusTitle = ViewBindings.findChildViewById(rootView, id);
      if (statusTitle == null) {
        break missingId;
      }

      // Reached only when all thirteen views were found.
      return new FragmentServiceEnabledBinding((ScrollView) rootView, actionButton, apiStatusText,
          appLinkStatusText, batteryOptStatusText, chatButton, countdownProgressBar, hideButton,
          licenseButton, mqttStatusText, serviceStatusCard, serviceUptimeText, statusCard,
          statusTitle);
    }
    // Turns the id of the first failed lookup into its resource name, for example
    // countdownProgressBar, instead of reporting a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
