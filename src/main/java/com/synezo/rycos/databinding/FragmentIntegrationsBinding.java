/*
 * Holds typed references to the views of the fragment_integrations layout, whose root is a
 * ScrollView. The inflate overloads build the view tree and pass its root to bind. bind looks up
 * every child view by id in a fixed order and only then calls the private constructor, so each
 * instance has all fields non-null. The first id not found stops the lookups and becomes a
 * NullPointerException naming that resource. Callers then use the public final fields directly,
 * and getRoot for the ScrollView itself.
 */
package com.synezo.rycos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.synezo.rycos.R;

public final class FragmentIntegrationsBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, which returns it as a ScrollView rather than a plain
   * View.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The badge, button, card, icon and text fields below are public and final, assigned once by the
   * constructor from the lookups in bind, so a caller reads them without findViewById.
   */
  @NonNull
  public final TextView badgeAplikasaRequirement;

  @NonNull
  public final TextView badgeAplikasaStatus;

  @NonNull
  public final TextView badgePrinterRequirement;

  @NonNull
  public final TextView badgePrinterStatus;

  @NonNull
  public final TextView badgeWorldlineRequirement;

  @NonNull
  public final TextView badgeWorldlineStatus;

  @NonNull
  public final MaterialButton btnBack;

  @NonNull
  public final MaterialButton btnInstallAplikasa;

  @NonNull
  public final MaterialButton btnInstallWorldlineDemo;

  @NonNull
  public final MaterialButton btnInstallWorldlineProd;

  @NonNull
  public final MaterialButton btnSettingsAplikasa;

  @NonNull
  public final MaterialButton btnSettingsPrinter;

  @NonNull
  public final MaterialButton btnSettingsWorldline;

  /**
   * Cards are held as MaterialCardView, so card-specific setters can be called on them without a
   * cast.
   */
  @NonNull
  public final MaterialCardView cardAplikasa;

  @NonNull
  public final MaterialCardView cardPrinter;

  @NonNull
  public final MaterialCardView cardWorldline;

  @NonNull
  public final ImageView ivAplikasaIcon;

  @NonNull
  public final ImageView ivPrinterIcon;

  @NonNull
  public final ImageView ivWorldlineIcon;

  @NonNull
  public final TextView tvAplikasaPackage;

  @NonNull
  public final TextView tvAplikasaTitle;

  @NonNull
  public final TextView tvIntegrationsDesc;

  @NonNull
  public final TextView tvIntegrationsTitle;

  @NonNull
  public final TextView tvPrinterDescSubtitle;

  @NonNull
  public final TextView tvPrinterTitle;

  @NonNull
  public final TextView tvWorldlinePackage;

  @NonNull
  public final TextView tvWorldlineTitle;

  /**
   * Parameter order matches both the field declarations and the lookup order in bind. A view added
   * to the layout binding needs an entry in all three places and in the constructor call at the
   * end of bind.
   */
  private FragmentIntegrationsBinding(@NonNull ScrollView rootView,
      @NonNull TextView badgeAplikasaRequirement, @NonNull TextView badgeAplikasaStatus,
      @NonNull TextView badgePrinterRequirement, @NonNull TextView badgePrinterStatus,
      @NonNull TextView badgeWorldlineRequirement, @NonNull TextView badgeWorldlineStatus,
      @NonNull MaterialButton btnBack, @NonNull MaterialButton btnInstallAplikasa,
      @NonNull MaterialButton btnInstallWorldlineDemo,
      @NonNull MaterialButton btnInstallWorldlineProd,
      @NonNull MaterialButton btnSettingsAplikasa, @NonNull MaterialButton btnSettingsPrinter,
      @NonNull MaterialButton btnSettingsWorldline, @NonNull MaterialCardView cardAplikasa,
      @NonNull MaterialCardView cardPrinter, @NonNull MaterialCardView cardWorldline,
      @NonNull ImageView ivAplikasaIcon, @NonNull ImageView ivPrinterIcon,
      @NonNull ImageView ivWorldlineIcon, @NonNull TextView tvAplikasaPackage,
      @NonNull TextView tvAplikasaTitle, @NonNull TextView tvIntegrationsDesc,
      @NonNull TextView tvIntegrationsTitle, @NonNull TextView tvPrinterDescSubtitle,
      @NonNull TextView tvPrinterTitle, @NonNull TextView tvWorldlinePackage,
      @NonNull TextView tvWorldlineTitle) {
    this.rootView = rootView;
    this.badgeAplikasaRequirement = badgeAplikasaRequirement;
    this.badgeAplikasaStatus = badgeAplikasaStatus;
    this.badgePrinterRequirement = badgePrinterRequirement;
    this.badgePrinterStatus = badgePrinterStatus;
    this.badgeWorldlineRequirement = badgeWorldlineRequirement;
    this.badgeWorldlineStatus = badgeWorldlineStatus;
    this.btnBack = btnBack;
    this.btnInstallAplikasa = btnInstallAplikasa;
    this.btnInstallWorldlineDemo = btnInstallWorldlineDemo;
    this.btnInstallWorldlineProd = btnInstallWorldlineProd;
    this.btnSettingsAplikasa = btnSettingsAplikasa;
    this.btnSettingsPrinter = btnSettingsPrinter;
    this.btnSettingsWorldline = btnSettingsWorldline;
    this.cardAplikasa = cardAplikasa;
    this.cardPrinter = cardPrinter;
    this.cardWorldline = cardWorldline;
    this.ivAplikasaIcon = ivAplikasaIcon;
    this.ivPrinterIcon = ivPrinterIcon;
    this.ivWorldlineIcon = ivWorldlineIcon;
    this.tvAplikasaPackage = tvAplikasaPackage;
    this.tvAplikasaTitle = tvAplikasaTitle;
    this.tvIntegrationsDesc = tvIntegrationsDesc;
    this.tvIntegrationsTitle = tvIntegrationsTitle;
    this.tvPrinterDescSubtitle = tvPrinterDescSubtitle;
    this.tvPrinterTitle = tvPrinterTitle;
    this.tvWorldlinePackage = tvWorldlinePackage;
    this.tvWorldlineTitle = tvWorldlineTitle;
  }

  /**
   * Returning ScrollView instead of View lets callers scroll the root without casting.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIntegrationsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with no parent, so the root gets no container layout
    // params and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIntegrationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater only so it can build the root's layout params.
    // attachToParent is deliberately not passed on, since attaching is done by addView below.
    View root = inflater.inflate(R.layout.fragment_integrations, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any View, but the lookups and the final cast assume the layout's ScrollView root.
   * findChildViewById searches the views inside rootView, not rootView itself.
   */
  @NonNull
  public static FragmentIntegrationsBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its resource name.
    int id;
    // A failed lookup breaks out of this block, skipping the return. id keeps the value assigned
    // just before that lookup, and the code after the block turns it into a name.
    missingId: {
      // Lookups run in this fixed order, so only the first absent view is reported. If
      // badge_printer_status and card_printer were both missing, the message would name
      // badge_printer_status, because it is checked first.
      id = R.id.badge_aplikasa_requirement;
      TextView badgeAplikasaRequirement = ViewBindings.findChildViewById(rootView, id);
      if (badgeAplikasaRequirement == null) {
        break missingId;
      }

      id = R.id.badge_aplikasa_status;
      TextView badgeAplikasaStatus = ViewBindings.findChildViewById(rootView, id);
      if (badgeAplikasaStatus == null) {
        break missingId;
      }

      id = R.id.badge_printer_requirement;
      TextView badgePrinterRequirement = ViewBindings.findChildViewById(rootView, id);
      if (badgePrinterRequirement == null) {
        break missingId;
      }

      id = R.id.badge_printer_status;
      TextView badgePrinterStatus = ViewBindings.findChildViewById(rootView, id);
      if (badgePrinterStatus == null) {
        break missingId;
      }

      id = R.id.badge_worldline_requirement;
      TextView badgeWorldlineRequirement = ViewBindings.findChildViewById(rootView, id);
      if (badgeWorldlineRequirement == null) {
        break missingId;
      }

      id = R.id.badge_worldline_status;
      TextView badgeWorldlineStatus = ViewBindings.findChildViewById(rootView, id);
      if (badgeWorldlineStatus == null) {
        break missingId;
      }

      // This id is camelCase while the other ids here are snake_case. The field name is btnBack
      // either way, as the field names are camelCase throughout.
      id = R.id.btnBack;
      MaterialButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      // findChildViewById returns a generic type that is cast on assignment. A view of another
      // class under one of these button ids would fail with ClassCastException here, not at the
      // null check.
      id = R.id.btn_install_aplikasa;
      MaterialButton btnInstallAplikasa = ViewBindings.findChildViewById(rootView, id);
      if (btnInstallAplikasa == null) {
        break missingId;
      }

      id = R.id.btn_install_worldline_demo;
      MaterialButton btnInstallWorldlineDemo = ViewBindings.findChildViewById(rootView, id);
      if (btnInstallWorldlineDemo == null) {
        break missingId;
      }

      id = R.id.btn_install_worldline_prod;
      MaterialButton btnInstallWorldlineProd = ViewBindings.findChildViewById(rootView, id);
      if (btnInstallWorldlineProd == null) {
        break missingId;
      }

      id = R.id.btn_settings_aplikasa;
      MaterialButton btnSettingsAplikasa = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingsAplikasa == null) {
        break missingId;
      }

      id = R.id.btn_settings_printer;
      MaterialButton btnSettingsPrinter = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingsPrinter == null) {
        break missingId;
      }

      id = R.id.btn_settings_worldline;
      MaterialButton btnSettingsWorldline = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingsWorldline == null) {
        break missingId;
      }

      // The card lookups follow the same pattern, and any MaterialCardView subclass under these
      // ids also satisfies the assignment.
      id = R.id.card_aplikasa;
      MaterialCardView cardAplikasa = ViewBindings.findChildViewById(rootView, id);
      if (cardAplikasa == null) {
        break missingId;
      }

      id = R.id.card_printer;
      MaterialCardView cardPrinter = ViewBindings.findChildViewById(rootView, id);
      if (cardPrinter == null) {
        break missingId;
      }

      id = R.id.card_worldline;
      MaterialCardView cardWorldline = ViewBindings.findChildViewById(rootView, id);
      if (cardWorldline == null) {
        break missingId;
      }

      // A null here means the id is absent under rootView. A present view of the wrong class
      // throws on the assignment instead.
      id = R.id.iv_aplikasa_icon;
      ImageView ivAplikasaIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAplikasaIcon == null) {
        break missingId;
      }

      id = R.id.iv_printer_icon;
      ImageView ivPrinterIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPrinterIcon == null) {
        break missingId;
      }

      id = R.id.iv_worldline_icon;
      ImageView ivWorldlineIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivWorldlineIcon == null) {
        break missingId;
      }

      // The remaining text views use the same checks. Their relative order decides which one is
      // named when several are missing.
      id = R.id.tv_aplikasa_package;
      TextView tvAplikasaPackage = ViewBindings.findChildViewById(rootView, id);
      if (tvAplikasaPackage == null) {
        break missingId;
      }

      id = R.id.tv_aplikasa_title;
      TextView tvAplikasaTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAplikasaTitle == null) {
        break missingId;
      }

      id = R.id.tv_integrations_desc;
      TextView tvIntegrationsDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvIntegrationsDesc == null) {
        break missingId;
      }

      id = R.id.tv_integrations_title;
      TextView tvIntegrationsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvIntegrationsTitle == null) {
        break missingId;
      }

      id = R.id.tv_printer_desc_subtitle;
      TextView tvPrinterDescSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPrinterDescSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_printer_title;
      TextView tvPrinterTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPrinterTitle == null) {
        break missingId;
      }

      id = R.id.tv_worldline_package;
      TextView tvWorldlinePackage = ViewBindings.findChildViewById(rootView, id);
      if (tvWorldlinePackage == null) {
        break missingId;
      }

      id = R.id.tv_worldline_title;
      TextView tvWorldlineTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvWorldlineTitle == null) {
        break missingId;
      }

      // Reached only when every lookup above found a view. The ScrollView cast is the last check
      // and throws ClassCastException if the root is another type.
      return new FragmentIntegrationsBinding((ScrollView) rootView, badgeAplikasaRequirement,
          badgeAplikasaStatus, badgePrinterRequirement, badgePrinterStatus,
          badgeWorldlineRequirement, badgeWorldlineStatus, btnBack, btnInstallAplikasa,
          btnInstallWorldlineDemo, btnInstallWorldlineProd, btnSettingsAplikasa,
          btnSettingsPrinter, btnSettingsWorldline, cardAplikasa, cardPrinter, cardWorldline,
          ivAplikasaIcon, ivPrinterIcon, ivWorldlineIcon, tvAplikasaPackage, tvAplikasaTitle,
          tvIntegrationsDesc, tvIntegrationsTitle, tvPrinterDescSubtitle, tvPrinterTitle,
          tvWorldlinePackage, tvWorldlineTitle);
    }
    // Reached only through a break above, so id holds a resource id taken from R, and
    // getResourceName turns it into a qualified name such as
    // com.synezo.rycos:id/card_printer.
    String missingId = rootView.getResources().getResourceName(id);
    // The thrown type is NullPointerException, not an inflation exception, so a handler must catch
    // that type to see the missing view's resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
