/*
 * Gives typed access to twenty-three views of the fragment_home layout, whose root is a
 * ScrollView. They include buttons, two cards, a connections grid with its header, a countdown
 * progress bar, a status dot with its pulse and container, a service switch and text views for
 * version, device id, friendly name and statuses. The inflate overloads inflate the layout
 * unattached, optionally add it to a parent and pass the root to bind. bind looks up every view by
 * id in a fixed order, stopping at the first absent one with a NullPointerException that names it.
 */
package com.synezo.rycos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.synezo.rycos.R;

public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Private root, exposed through getRoot as a ScrollView so callers can use scroll methods
   * without a cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnEditFriendlyName;

  @NonNull
  public final MaterialButton btnHideHome;

  @NonNull
  public final MaterialButton btnRefreshHome;

  @NonNull
  public final MaterialCardView cardFriendlyName;

  @NonNull
  public final MaterialCardView cardServiceStatus;

  @NonNull
  public final GridLayout gridConnections;

  @NonNull
  public final ConstraintLayout layoutGridHeader;

  @NonNull
  public final ProgressBar pbCountdownHome;

  /**
   * statusDot and statusPulse are plain Views, so only View methods such as setVisibility,
   * setBackground or animate are available on them without a cast.
   */
  @NonNull
  public final View statusDot;

  @NonNull
  public final FrameLayout statusDotContainer;

  @NonNull
  public final View statusPulse;

  /**
   * A MaterialSwitch, so its checked state is read and set through the CompoundButton methods it
   * inherits.
   */
  @NonNull
  public final MaterialSwitch switchService;

  @NonNull
  public final TextView tvAppVersion;

  @NonNull
  public final TextView tvDeviceId;

  @NonNull
  public final TextView tvFriendlyLabel;

  @NonNull
  public final TextView tvFriendlyName;

  @NonNull
  public final TextView tvGridTitle;

  @NonNull
  public final TextView tvServiceStatus;

  @NonNull
  public final TextView tvServiceTitle;

  @NonNull
  public final TextView tvStatusBattery;

  @NonNull
  public final TextView tvStatusKtor;

  @NonNull
  public final TextView tvStatusLan;

  @NonNull
  public final TextView tvStatusMqtt;

  /**
   * Takes the resolved views in the same order bind finds them. It is private, so every instance
   * comes from bind and carries non-null references.
   */
  private FragmentHomeBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnEditFriendlyName, @NonNull MaterialButton btnHideHome,
      @NonNull MaterialButton btnRefreshHome, @NonNull MaterialCardView cardFriendlyName,
      @NonNull MaterialCardView cardServiceStatus, @NonNull GridLayout gridConnections,
      @NonNull ConstraintLayout layoutGridHeader, @NonNull ProgressBar pbCountdownHome,
      @NonNull View statusDot, @NonNull FrameLayout statusDotContainer, @NonNull View statusPulse,
      @NonNull MaterialSwitch switchService, @NonNull TextView tvAppVersion,
      @NonNull TextView tvDeviceId, @NonNull TextView tvFriendlyLabel,
      @NonNull TextView tvFriendlyName, @NonNull TextView tvGridTitle,
      @NonNull TextView tvServiceStatus, @NonNull TextView tvServiceTitle,
      @NonNull TextView tvStatusBattery, @NonNull TextView tvStatusKtor,
      @NonNull TextView tvStatusLan, @NonNull TextView tvStatusMqtt) {
    this.rootView = rootView;
    this.btnEditFriendlyName = btnEditFriendlyName;
    this.btnHideHome = btnHideHome;
    this.btnRefreshHome = btnRefreshHome;
    this.cardFriendlyName = cardFriendlyName;
    this.cardServiceStatus = cardServiceStatus;
    this.gridConnections = gridConnections;
    this.layoutGridHeader = layoutGridHeader;
    this.pbCountdownHome = pbCountdownHome;
    this.statusDot = statusDot;
    this.statusDotContainer = statusDotContainer;
    this.statusPulse = statusPulse;
    this.switchService = switchService;
    this.tvAppVersion = tvAppVersion;
    this.tvDeviceId = tvDeviceId;
    this.tvFriendlyLabel = tvFriendlyLabel;
    this.tvFriendlyName = tvFriendlyName;
    this.tvGridTitle = tvGridTitle;
    this.tvServiceStatus = tvServiceStatus;
    this.tvServiceTitle = tvServiceTitle;
    this.tvStatusBattery = tvStatusBattery;
    this.tvStatusKtor = tvStatusKtor;
    this.tvStatusLan = tvStatusLan;
    this.tvStatusMqtt = tvStatusMqtt;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the root captured in bind, the same instance on every call.
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached and without layout params from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false: with true, the inflater would return the parent instead
    // of the inflated root, and bind would then search and cast the wrong view. Attaching is done
    // by addView instead, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets every failed lookup jump to one shared error path, with id already
    // holding the id being sought. If the first eight views resolve but status_dot is absent, id
    // equals R.id.status_dot at the break. The remaining fourteen lookups are skipped, and the
    // message names status_dot.
    missingId: {
      id = R.id.btn_edit_friendly_name;
      // The view type is taken from the assignment. A view with this id but another class throws
      // ClassCastException here rather than reaching the null check.
      MaterialButton btnEditFriendlyName = ViewBindings.findChildViewById(rootView, id);
      if (btnEditFriendlyName == null) {
        break missingId;
      }

      id = R.id.btn_hide_home;
      MaterialButton btnHideHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHideHome == null) {
        break missingId;
      }

      id = R.id.btn_refresh_home;
      MaterialButton btnRefreshHome = ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshHome == null) {
        break missingId;
      }

      id = R.id.card_friendly_name;
      MaterialCardView cardFriendlyName = ViewBindings.findChildViewById(rootView, id);
      if (cardFriendlyName == null) {
        break missingId;
      }

      id = R.id.card_service_status;
      MaterialCardView cardServiceStatus = ViewBindings.findChildViewById(rootView, id);
      if (cardServiceStatus == null) {
        break missingId;
      }

      id = R.id.grid_connections;
      GridLayout gridConnections = ViewBindings.findChildViewById(rootView, id);
      if (gridConnections == null) {
        break missingId;
      }

      id = R.id.layout_grid_header;
      ConstraintLayout layoutGridHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutGridHeader == null) {
        break missingId;
      }

      id = R.id.pb_countdown_home;
      ProgressBar pbCountdownHome = ViewBindings.findChildViewById(rootView, id);
      if (pbCountdownHome == null) {
        break missingId;
      }

      id = R.id.status_dot;
      View statusDot = ViewBindings.findChildViewById(rootView, id);
      if (statusDot == null) {
        break missingId;
      }

      id = R.id.status_dot_container;
      FrameLayout statusDotContainer = ViewBindings.findChildViewById(rootView, id);
      if (statusDotContainer == null) {
        break missingId;
      }

      id = R.id.status_pulse;
      View statusPulse = ViewBindings.findChildViewById(rootView, id);
      if (statusPulse == null) {
        break missingId;
      }

      id = R.id.switch_service;
      MaterialSwitch switchService = ViewBindings.findChildViewById(rootView, id);
      if (switchService == null) {
        break missingId;
      }

      id = R.id.tv_app_version;
      TextView tvAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvAppVersion == null) {
        break missingId;
      }

      id = R.id.tv_device_id;
      TextView tvDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceId == null) {
        break missingId;
      }

      id = R.id.tv_friendly_label;
      TextView tvFriendlyLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvFriendlyLabel == null) {
        break missingId;
      }

      id = R.id.tv_friendly_name;
      TextView tvFriendlyName = ViewBindings.findChildViewById(rootView, id);
      if (tvFriendlyName == null) {
        break missingId;
      }

      id = R.id.tv_grid_title;
      TextView tvGridTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvGridTitle == null) {
        break missingId;
      }

      id = R.id.tv_service_status;
      TextView tvServiceStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvServiceStatus == null) {
        break missingId;
      }

      id = R.id.tv_service_title;
      TextView tvServiceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvServiceTitle == null) {
        break missingId;
      }

      id = R.id.tv_status_battery;
      TextView tvStatusBattery = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusBattery == null) {
        break missingId;
      }

      id = R.id.tv_status_ktor;
      TextView tvStatusKtor = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusKtor == null) {
        break missingId;
      }

      id = R.id.tv_status_lan;
      TextView tvStatusLan = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusLan == null) {
        break missingId;
      }

      id = R.id.tv_status_mqtt;
      TextView tvStatusMqtt = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusMqtt == null) {
        break missingId;
      }

      // All twenty-three lookups have succeeded here; the cast to ScrollView throws
      // ClassCastException if the layout root has another type.
      return new FragmentHomeBinding((ScrollView) rootView, btnEditFriendlyName, btnHideHome,
          btnRefreshHome, cardFriendlyName, cardServiceStatus, gridConnections, layoutGridHeader,
          pbCountdownHome, statusDot, statusDotContainer, statusPulse, switchService, tvAppVersion,
          tvDeviceId, tvFriendlyLabel, tvFriendlyName, tvGridTitle, tvServiceStatus, tvServiceTitle,
          tvStatusBattery, tvStatusKtor, tvStatusLan, tvStatusMqtt);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so the message shows
    // a resource name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
