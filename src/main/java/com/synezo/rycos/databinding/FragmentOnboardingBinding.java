/*
 * Holds typed references to the views of the onboarding layout, so callers reach each one through
 * a field instead of repeated id lookups. The inflate overloads build the view tree from
 * R.layout.fragment_onboarding and hand its root to bind. bind looks up every required child in a
 * fixed order and only then calls the private constructor. A lookup that comes back null stops the
 * chain and throws NullPointerException naming the first absent id, so no instance ever holds a
 * null field, and every reference points into the single tree returned by getRoot.
 */
package com.synezo.rycos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.synezo.rycos.R;

/**
 * Meets the ViewBinding contract with the stored root. The class is final and its constructor
 * private, so bind, directly or through the inflate overloads, is the only way to obtain an
 * instance.
 */
public final class FragmentOnboardingBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. Its declared type relies on the cast in bind,
   * so a layout whose top element is not a ConstraintLayout makes bind fail with
   * ClassCastException, and only after every child lookup has succeeded.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Like every public field below, this is final, set once in the constructor, and non-null for
   * the life of the binding, because bind throws rather than construct with a missing view. The
   * binding only stores the reference; listeners, text and visibility are left to callers.
   */
  @NonNull
  public final MaterialButton btnDisableBatteryOpt;

  @NonNull
  public final MaterialButton btnGrantCamera;

  @NonNull
  public final MaterialButton btnGrantNotif;

  @NonNull
  public final MaterialButton btnOnboardingBack;

  @NonNull
  public final MaterialButton btnOnboardingInstallAplikasa;

  @NonNull
  public final MaterialButton btnOnboardingInstallWorldline;

  @NonNull
  public final MaterialButton btnOnboardingNext;

  @NonNull
  public final MaterialButton btnOnboardingPair;

  @NonNull
  public final MaterialButton btnSaveOnboardingName;

  /**
   * The declared MaterialCardView type is enforced when bind assigns the lookup result. A view
   * with this id but of another class therefore makes bind throw ClassCastException instead of
   * returning.
   */
  @NonNull
  public final MaterialCardView cardAplikasaPasswordInfo;

  @NonNull
  public final MaterialCardView cardClaimedLicenseOnboarding;

  @NonNull
  public final MaterialCardView cardOnboardingAplikasa;

  @NonNull
  public final MaterialCardView cardOnboardingWorldline;

  @NonNull
  public final MaterialCardView cardPortalInstructions;

  @NonNull
  public final MaterialCardView cardWorldlineTidInfo;

  /**
   * The checked state of the checkboxes is neither read nor set here. Any rule that ties
   * acceptance to moving on has to live in the code that uses this binding.
   */
  @NonNull
  public final MaterialCheckBox cbAcceptPrivacy;

  @NonNull
  public final MaterialCheckBox cbAcceptTerms;

  /**
   * This class does not tie an edit text to a TextInputLayout; each is a separate reference found
   * by its own id. Code that sets an error on a layout and reads text from an edit text is working
   * with two independent fields.
   */
  @NonNull
  public final TextInputEditText etOnboardingCustomName;

  @NonNull
  public final TextInputEditText etOnboardingPin;

  /**
   * The five indicator fields are typed as plain View, so bind accepts any view class for these
   * ids, and callers get only View methods without a cast of their own. They share the indexes 0
   * to 4 with the layoutStep fields, and that numbering is the only link between the two sets
   * here.
   */
  @NonNull
  public final View indicatorStep0;

  @NonNull
  public final View indicatorStep1;

  @NonNull
  public final View indicatorStep2;

  @NonNull
  public final View indicatorStep3;

  @NonNull
  public final View indicatorStep4;

  /**
   * Container views are bound as single references; their children get fields only if they carry
   * one of the ids looked up in bind.
   */
  @NonNull
  public final LinearLayout layoutPairingProgress;

  /**
   * Each step layout must be a ScrollView. Changing a step's top element to another class means
   * changing this type, the constructor parameter and the local in bind together, or bind throws
   * ClassCastException.
   */
  @NonNull
  public final ScrollView layoutStep0;

  @NonNull
  public final ScrollView layoutStep1;

  @NonNull
  public final ScrollView layoutStep2;

  @NonNull
  public final ScrollView layoutStep3;

  @NonNull
  public final ScrollView layoutStep4;

  @NonNull
  public final LinearLayout onboardingNavigationContainer;

  @NonNull
  public final LinearLayout onboardingProgressContainer;

  /**
   * Whether the step layouts sit inside this frame is decided by the layout resource, not by
   * anything in this class; bind finds each of them by id on its own.
   */
  @NonNull
  public final FrameLayout stepContentFrame;

  @NonNull
  public final TextInputLayout tilOnboardingName;

  @NonNull
  public final TextInputLayout tilOnboardingPin;

  /**
   * The TextView fields differ only by id. A text view added to the layout gets no field here
   * unless a matching field, constructor parameter, lookup and constructor argument are all added
   * in step.
   */
  @NonNull
  public final TextView tvClaimedCompanyAddress;

  @NonNull
  public final TextView tvClaimedCompanyContact;

  @NonNull
  public final TextView tvClaimedCompanyName;

  @NonNull
  public final TextView tvClaimedCompanyNip;

  @NonNull
  public final TextView tvClaimedLicenseTier;

  @NonNull
  public final TextView tvClaimedPairedAt;

  @NonNull
  public final TextView tvLinkPrivacy;

  @NonNull
  public final TextView tvLinkTerms;

  @NonNull
  public final TextView tvOnboardingAplikasaVer;

  @NonNull
  public final TextView tvOnboardingInstallId;

  @NonNull
  public final TextView tvOnboardingIntegrationsDesc;

  @NonNull
  public final TextView tvOnboardingNoAppsNeeded;

  @NonNull
  public final TextView tvOnboardingPairDesc;

  @NonNull
  public final TextView tvOnboardingPairSubtitle;

  @NonNull
  public final TextView tvOnboardingStepTitle;

  @NonNull
  public final TextView tvOnboardingWorldlineVer;

  @NonNull
  public final TextView tvPairingPollingStatus;

  @NonNull
  public final TextView tvPermissionBatteryStatus;

  @NonNull
  public final TextView tvPermissionCameraStatus;

  @NonNull
  public final TextView tvPermissionNotifStatus;

  @NonNull
  public final TextView tvPortalInstructionStep3;

  /**
   * Private, so only bind can build an instance, and only after it has checked every view.
   * Parameters are positional and many share a type, so the argument list at the call in bind must
   * keep exactly this order; swapping two TextView arguments still compiles but points each field
   * at the other view.
   */
  private FragmentOnboardingBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnDisableBatteryOpt, @NonNull MaterialButton btnGrantCamera,
      @NonNull MaterialButton btnGrantNotif, @NonNull MaterialButton btnOnboardingBack,
      @NonNull MaterialButton btnOnboardingInstallAplikasa,
      @NonNull MaterialButton btnOnboardingInstallWorldline, @NonNull MaterialButton btnOnboardingNext,
      @NonNull MaterialButton btnOnboardingPair, @NonNull MaterialButton btnSaveOnboardingName,
      @NonNull MaterialCardView cardAplikasaPasswordInfo,
      @NonNull MaterialCardView cardClaimedLicenseOnboarding,
      @NonNull MaterialCardView cardOnboardingAplikasa,
      @NonNull MaterialCardView cardOnboardingWorldline,
      @NonNull MaterialCardView cardPortalInstructions,
      @NonNull MaterialCardView cardWorldlineTidInfo, @NonNull MaterialCheckBox cbAcceptPrivacy,
      @NonNull MaterialCheckBox cbAcceptTerms, @NonNull TextInputEditText etOnboardingCustomName,
      @NonNull TextInputEditText etOnboardingPin, @NonNull View indicatorStep0,
      @NonNull View indicatorStep1, @NonNull View indicatorStep2, @NonNull View indicatorStep3,
      @NonNull View indicatorStep4, @NonNull LinearLayout layoutPairingProgress,
      @NonNull ScrollView layoutStep0, @NonNull ScrollView layoutStep1,
      @NonNull ScrollView layoutStep2, @NonNull ScrollView layoutStep3,
      @NonNull ScrollView layoutStep4, @NonNull LinearLayout onboardingNavigationContainer,
      @NonNull LinearLayout onboardingProgressContainer, @NonNull FrameLayout stepContentFrame,
      @NonNull TextInputLayout tilOnboardingName, @NonNull TextInputLayout tilOnboardingPin,
      @NonNull TextView tvClaimedCompanyAddress, @NonNull TextView tvClaimedCompanyContact,
      @NonNull TextView tvClaimedCompanyName, @NonNull TextView tvClaimedCompanyNip,
      @NonNull TextView tvClaimedLicenseTier, @NonNull TextView tvClaimedPairedAt,
      @NonNull TextView tvLinkPrivacy, @NonNull TextView tvLinkTerms,
      @NonNull TextView tvOnboardingAplikasaVer, @NonNull TextView tvOnboardingInstallId,
      @NonNull TextView tvOnboardingIntegrationsDesc, @NonNull TextView tvOnboardingNoAppsNeeded,
      @NonNull TextView tvOnboardingPairDesc, @NonNull TextView tvOnboardingPairSubtitle,
      @NonNull TextView tvOnboardingStepTitle, @NonNull TextView tvOnboardingWorldlineVer,
      @NonNull TextView tvPairingPollingStatus, @NonNull TextView tvPermissionBatteryStatus,
      @NonNull TextView tvPermissionCameraStatus, @NonNull TextView tvPermissionNotifStatus,
      @NonNull TextView tvPortalInstructionStep3) {
    // Plain assignments with no checks. The @NonNull annotations are not enforced at run time, so
    // the guarantee that no field is null comes only from bind having broken out on any missing
    // view.
    this.rootView = rootView;
    this.btnDisableBatteryOpt = btnDisableBatteryOpt;
    this.btnGrantCamera = btnGrantCamera;
    this.btnGrantNotif = btnGrantNotif;
    this.btnOnboardingBack = btnOnboardingBack;
    this.btnOnboardingInstallAplikasa = btnOnboardingInstallAplikasa;
    this.btnOnboardingInstallWorldline = btnOnboardingInstallWorldline;
    this.btnOnboardingNext = btnOnboardingNext;
    this.btnOnboardingPair = btnOnboardingPair;
    this.btnSaveOnboardingName = btnSaveOnboardingName;
    this.cardAplikasaPasswordInfo = cardAplikasaPasswordInfo;
    this.cardClaimedLicenseOnboarding = cardClaimedLicenseOnboarding;
    this.cardOnboardingAplikasa = cardOnboardingAplikasa;
    this.cardOnboardingWorldline = cardOnboardingWorldline;
    this.cardPortalInstructions = cardPortalInstructions;
    this.cardWorldlineTidInfo = cardWorldlineTidInfo;
    this.cbAcceptPrivacy = cbAcceptPrivacy;
    this.cbAcceptTerms = cbAcceptTerms;
    this.etOnboardingCustomName = etOnboardingCustomName;
    this.etOnboardingPin = etOnboardingPin;
    this.indicatorStep0 = indicatorStep0;
    this.indicatorStep1 = indicatorStep1;
    this.indicatorStep2 = indicatorStep2;
    this.indicatorStep3 = indicatorStep3;
    this.indicatorStep4 = indicatorStep4;
    this.layoutPairingProgress = layoutPairingProgress;
    this.layoutStep0 = layoutStep0;
    this.layoutStep1 = layoutStep1;
    this.layoutStep2 = layoutStep2;
    this.layoutStep3 = layoutStep3;
    this.layoutStep4 = layoutStep4;
    this.onboardingNavigationContainer = onboardingNavigationContainer;
    this.onboardingProgressContainer = onboardingProgressContainer;
    this.stepContentFrame = stepContentFrame;
    this.tilOnboardingName = tilOnboardingName;
    this.tilOnboardingPin = tilOnboardingPin;
    this.tvClaimedCompanyAddress = tvClaimedCompanyAddress;
    this.tvClaimedCompanyContact = tvClaimedCompanyContact;
    this.tvClaimedCompanyName = tvClaimedCompanyName;
    this.tvClaimedCompanyNip = tvClaimedCompanyNip;
    this.tvClaimedLicenseTier = tvClaimedLicenseTier;
    this.tvClaimedPairedAt = tvClaimedPairedAt;
    this.tvLinkPrivacy = tvLinkPrivacy;
    this.tvLinkTerms = tvLinkTerms;
    this.tvOnboardingAplikasaVer = tvOnboardingAplikasaVer;
    this.tvOnboardingInstallId = tvOnboardingInstallId;
    this.tvOnboardingIntegrationsDesc = tvOnboardingIntegrationsDesc;
    this.tvOnboardingNoAppsNeeded = tvOnboardingNoAppsNeeded;
    this.tvOnboardingPairDesc = tvOnboardingPairDesc;
    this.tvOnboardingPairSubtitle = tvOnboardingPairSubtitle;
    this.tvOnboardingStepTitle = tvOnboardingStepTitle;
    this.tvOnboardingWorldlineVer = tvOnboardingWorldlineVer;
    this.tvPairingPollingStatus = tvPairingPollingStatus;
    this.tvPermissionBatteryStatus = tvPermissionBatteryStatus;
    this.tvPermissionCameraStatus = tvPermissionCameraStatus;
    this.tvPermissionNotifStatus = tvPermissionNotifStatus;
    this.tvPortalInstructionStep3 = tvPortalInstructionStep3;
  }

  /**
   * Narrows the View return type of ViewBinding.getRoot to ConstraintLayout, so callers get the
   * root without a cast. It is the same object bind received, and it is the view to attach to, or
   * return to, whatever hosts this layout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so layout parameters declared on the layout's root element are not
   * applied, because LayoutInflater needs a parent to build them. The root is left detached until
   * a caller adds it somewhere.
   */
  @NonNull
  public static FragmentOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so this path never reaches parent.addView in the
    // three-argument overload.
    return inflate(inflater, null, false);
  }

  /**
   * When a parent is given, inflate uses it only to generate layout parameters for the root;
   * attaching, if requested, happens afterwards. A true attachToParent with a null parent reaches
   * parent.addView on null and throws NullPointerException, so callers must pass a parent whenever
   * they ask for attachment.
   */
  @NonNull
  public static FragmentOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because LayoutInflater.inflate returns the parent, not the
    // inflated root, when it attaches. Passing false keeps root pointing at the layout's own top
    // view, which is what bind needs.
    View root = inflater.inflate(R.layout.fragment_onboarding, parent, false);
    if (attachToParent) {
      // The root is added as the last child of parent, carrying the layout parameters that were
      // generated from parent during inflation.
      parent.addView(root);
    }
    // Binding happens after attachment, so if a required view is missing, the root has already
    // been added to parent when bind throws.
    return bind(root);
  }

  /**
   * Works on any view already inflated from this layout, for example one inflated elsewhere and
   * passed in. Each required id is looked up below rootView and the result is cast to the field's
   * type. A null leads to the throw at the end, while a type mismatch throws ClassCastException at
   * the lookup itself.
   */
  @NonNull
  public static FragmentOnboardingBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block, so the id of the failing lookup survives the break and
    // can be turned into a name for the exception message.
    int id;
    // A labeled block rather than a loop: each failed check does break missingId, which skips the
    // return and falls through to the throw. Only a run in which all lookups succeed reaches the
    // constructor call.
    missingId: {
      // The lookups run in this fixed order and stop at the first null, so when several views are
      // absent only the earliest is reported. For example, with both btn_grant_camera and
      // tv_link_terms absent, the message names btn_grant_camera, and tv_link_terms is never
      // looked up.
      id = R.id.btn_disable_battery_opt;
      // ViewBindings.findChildViewById searches the children of rootView and their descendants,
      // not rootView itself, and returns null when nothing matches. Its generic result is cast to
      // MaterialButton at this assignment, so a view of another class under this id throws
      // ClassCastException here rather than taking the missing-view path.
      MaterialButton btnDisableBatteryOpt = ViewBindings.findChildViewById(rootView, id);
      if (btnDisableBatteryOpt == null) {
        break missingId;
      }

      id = R.id.btn_grant_camera;
      MaterialButton btnGrantCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnGrantCamera == null) {
        break missingId;
      }

      id = R.id.btn_grant_notif;
      MaterialButton btnGrantNotif = ViewBindings.findChildViewById(rootView, id);
      if (btnGrantNotif == null) {
        break missingId;
      }

      id = R.id.btn_onboarding_back;
      MaterialButton btnOnboardingBack = ViewBindings.findChildViewById(rootView, id);
      if (btnOnboardingBack == null) {
        break missingId;
      }

      id = R.id.btn_onboarding_install_aplikasa;
      MaterialButton btnOnboardingInstallAplikasa = ViewBindings.findChildViewById(rootView, id);
      if (btnOnboardingInstallAplikasa == null) {
        break missingId;
      }

      id = R.id.btn_onboarding_install_worldline;
      MaterialButton btnOnboardingInstallWorldline = ViewBindings.findChildViewById(rootView, id);
      if (btnOnboardingInstallWorldline == null) {
        break missingId;
      }

      id = R.id.btn_onboarding_next;
      MaterialButton btnOnboardingNext = ViewBindings.findChildViewById(rootView, id);
      if (btnOnboardingNext == null) {
        break missingId;
      }

      id = R.id.btn_onboarding_pair;
      MaterialButton btnOnboardingPair = ViewBindings.findChildViewById(rootView, id);
      if (btnOnboardingPair == null) {
        break missingId;
      }

      id = R.id.btn_save_onboarding_name;
      MaterialButton btnSaveOnboardingName = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveOnboardingName == null) {
        break missingId;
      }

      id = R.id.card_aplikasa_password_info;
      MaterialCardView cardAplikasaPasswordInfo = ViewBindings.findChildViewById(rootView, id);
      if (cardAplikasaPasswordInfo == null) {
        break missingId;
      }

      id = R.id.card_claimed_license_onboarding;
      MaterialCardView cardClaimedLicenseOnboarding = ViewBindings.findChildViewById(rootView, id);
      if (cardClaimedLicenseOnboarding == null) {
        break missingId;
      }

      id = R.id.card_onboarding_aplikasa;
      MaterialCardView cardOnboardingAplikasa = ViewBindings.findChildViewById(rootView, id);
      if (cardOnboardingAplikasa == null) {
        break missingId;
      }

      id = R.id.card_onboarding_worldline;
      MaterialCardView cardOnboardingWorldline = ViewBindings.findChildViewById(rootView, id);
      if (cardOnboardingWorldline == null) {
        break missingId;
      }

      id = R.id.card_portal_instructions;
      MaterialCardView cardPortalInstructions = ViewBindings.findChildViewById(rootView, id);
      if (cardPortalInstructions == null) {
        break missingId;
      }

      id = R.id.card_worldline_tid_info;
      MaterialCardView cardWorldlineTidInfo = ViewBindings.findChildViewById(rootView, id);
      if (cardWorldlineTidInfo == null) {
        break missingId;
      }

      id = R.id.cb_accept_privacy;
      MaterialCheckBox cbAcceptPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (cbAcceptPrivacy == null) {
        break missingId;
      }

      id = R.id.cb_accept_terms;
      MaterialCheckBox cbAcceptTerms = ViewBindings.findChildViewById(rootView, id);
      if (cbAcceptTerms == null) {
        break missingId;
      }

      id = R.id.et_onboarding_custom_name;
      TextInputEditText etOnboardingCustomName = ViewBindings.findChildViewById(rootView, id);
      if (etOnboardingCustomName == null) {
        break missingId;
      }

      id = R.id.et_onboarding_pin;
      TextInputEditText etOnboardingPin = ViewBindings.findChildViewById(rootView, id);
      if (etOnboardingPin == null) {
        break missingId;
      }

      // Typed as View, so this lookup and the four after it accept a view of any class and can
      // fail only by being absent.
      id = R.id.indicator_step_0;
      View indicatorStep0 = ViewBindings.findChildViewById(rootView, id);
      if (indicatorStep0 == null) {
        break missingId;
      }

      id = R.id.indicator_step_1;
      View indicatorStep1 = ViewBindings.findChildViewById(rootView, id);
      if (indicatorStep1 == null) {
        break missingId;
      }

      id = R.id.indicator_step_2;
      View indicatorStep2 = ViewBindings.findChildViewById(rootView, id);
      if (indicatorStep2 == null) {
        break missingId;
      }

      id = R.id.indicator_step_3;
      View indicatorStep3 = ViewBindings.findChildViewById(rootView, id);
      if (indicatorStep3 == null) {
        break missingId;
      }

      id = R.id.indicator_step_4;
      View indicatorStep4 = ViewBindings.findChildViewById(rootView, id);
      if (indicatorStep4 == null) {
        break missingId;
      }

      id = R.id.layout_pairing_progress;
      LinearLayout layoutPairingProgress = ViewBindings.findChildViewById(rootView, id);
      if (layoutPairingProgress == null) {
        break missingId;
      }

      // Unlike the indicators, these views must be ScrollView instances; the cast at assignment
      // enforces it.
      id = R.id.layout_step_0;
      ScrollView layoutStep0 = ViewBindings.findChildViewById(rootView, id);
      if (layoutStep0 == null) {
        break missingId;
      }

      id = R.id.layout_step_1;
      ScrollView layoutStep1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutStep1 == null) {
        break missingId;
      }

      id = R.id.layout_step_2;
      ScrollView layoutStep2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutStep2 == null) {
        break missingId;
      }

      id = R.id.layout_step_3;
      ScrollView layoutStep3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutStep3 == null) {
        break missingId;
      }

      id = R.id.layout_step_4;
      ScrollView layoutStep4 = ViewBindings.findChildViewById(rootView, id);
      if (layoutStep4 == null) {
        break missingId;
      }

      id = R.id.onboarding_navigation_container;
      LinearLayout onboardingNavigationContainer = ViewBindings.findChildViewById(rootView, id);
      if (onboardingNavigationContainer == null) {
        break missingId;
      }

      id = R.id.onboarding_progress_container;
      LinearLayout onboardingProgressContainer = ViewBindings.findChildViewById(rootView, id);
      if (onboardingProgressContainer == null) {
        break missingId;
      }

      // Looked up by id like the rest; nothing here checks that the step layouts are children of
      // this frame.
      id = R.id.step_content_frame;
      FrameLayout stepContentFrame = ViewBindings.findChildViewById(rootView, id);
      if (stepContentFrame == null) {
        break missingId;
      }

      id = R.id.til_onboarding_name;
      TextInputLayout tilOnboardingName = ViewBindings.findChildViewById(rootView, id);
      if (tilOnboardingName == null) {
        break missingId;
      }

      id = R.id.til_onboarding_pin;
      TextInputLayout tilOnboardingPin = ViewBindings.findChildViewById(rootView, id);
      if (tilOnboardingPin == null) {
        break missingId;
      }

      // Every lookup from here on is typed TextView, so a view of any TextView subclass found
      // under these ids passes the cast.
      id = R.id.tv_claimed_company_address;
      TextView tvClaimedCompanyAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvClaimedCompanyAddress == null) {
        break missingId;
      }

      id = R.id.tv_claimed_company_contact;
      TextView tvClaimedCompanyContact = ViewBindings.findChildViewById(rootView, id);
      if (tvClaimedCompanyContact == null) {
        break missingId;
      }

      id = R.id.tv_claimed_company_name;
      TextView tvClaimedCompanyName = ViewBindings.findChildViewById(rootView, id);
      if (tvClaimedCompanyName == null) {
        break missingId;
      }

      id = R.id.tv_claimed_company_nip;
      TextView tvClaimedCompanyNip = ViewBindings.findChildViewById(rootView, id);
      if (tvClaimedCompanyNip == null) {
        break missingId;
      }

      id = R.id.tv_claimed_license_tier;
      TextView tvClaimedLicenseTier = ViewBindings.findChildViewById(rootView, id);
      if (tvClaimedLicenseTier == null) {
        break missingId;
      }

      id = R.id.tv_claimed_paired_at;
      TextView tvClaimedPairedAt = ViewBindings.findChildViewById(rootView, id);
      if (tvClaimedPairedAt == null) {
        break missingId;
      }

      id = R.id.tv_link_privacy;
      TextView tvLinkPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvLinkPrivacy == null) {
        break missingId;
      }

      id = R.id.tv_link_terms;
      TextView tvLinkTerms = ViewBindings.findChildViewById(rootView, id);
      if (tvLinkTerms == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_aplikasa_ver;
      TextView tvOnboardingAplikasaVer = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingAplikasaVer == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_install_id;
      TextView tvOnboardingInstallId = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingInstallId == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_integrations_desc;
      TextView tvOnboardingIntegrationsDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingIntegrationsDesc == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_no_apps_needed;
      TextView tvOnboardingNoAppsNeeded = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingNoAppsNeeded == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_pair_desc;
      TextView tvOnboardingPairDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingPairDesc == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_pair_subtitle;
      TextView tvOnboardingPairSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingPairSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_step_title;
      TextView tvOnboardingStepTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingStepTitle == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_worldline_ver;
      TextView tvOnboardingWorldlineVer = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingWorldlineVer == null) {
        break missingId;
      }

      id = R.id.tv_pairing_polling_status;
      TextView tvPairingPollingStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPairingPollingStatus == null) {
        break missingId;
      }

      id = R.id.tv_permission_battery_status;
      TextView tvPermissionBatteryStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionBatteryStatus == null) {
        break missingId;
      }

      id = R.id.tv_permission_camera_status;
      TextView tvPermissionCameraStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionCameraStatus == null) {
        break missingId;
      }

      id = R.id.tv_permission_notif_status;
      TextView tvPermissionNotifStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionNotifStatus == null) {
        break missingId;
      }

      // Last lookup in the chain, so an absent view here is reported only when every earlier id
      // was found.
      id = R.id.tv_portal_instruction_step_3;
      TextView tvPortalInstructionStep3 = ViewBindings.findChildViewById(rootView, id);
      if (tvPortalInstructionStep3 == null) {
        break missingId;
      }

      // The cast of rootView to ConstraintLayout happens here, after all lookups, so a wrong root
      // type shows up only once the children are known to be present. The arguments must follow
      // the constructor's parameter order exactly.
      return new FragmentOnboardingBinding((ConstraintLayout) rootView, btnDisableBatteryOpt,
          btnGrantCamera, btnGrantNotif, btnOnboardingBack, btnOnboardingInstallAplikasa,
          btnOnboardingInstallWorldline, btnOnboardingNext, btnOnboardingPair,
          btnSaveOnboardingName, cardAplikasaPasswordInfo, cardClaimedLicenseOnboarding,
          cardOnboardingAplikasa, cardOnboardingWorldline, cardPortalInstructions,
          cardWorldlineTidInfo, cbAcceptPrivacy, cbAcceptTerms, etOnboardingCustomName,
          etOnboardingPin, indicatorStep0, indicatorStep1, indicatorStep2, indicatorStep3,
          indicatorStep4, layoutPairingProgress, layoutStep0, layoutStep1, layoutStep2, layoutStep3,
          layoutStep4, onboardingNavigationContainer, onboardingProgressContainer, stepContentFrame,
          tilOnboardingName, tilOnboardingPin, tvClaimedCompanyAddress, tvClaimedCompanyContact,
          tvClaimedCompanyName, tvClaimedCompanyNip, tvClaimedLicenseTier, tvClaimedPairedAt,
          tvLinkPrivacy, tvLinkTerms, tvOnboardingAplikasaVer, tvOnboardingInstallId,
          tvOnboardingIntegrationsDesc, tvOnboardingNoAppsNeeded, tvOnboardingPairDesc,
          tvOnboardingPairSubtitle, tvOnboardingStepTitle, tvOnboardingWorldlineVer,
          tvPairingPollingStatus, tvPermissionBatteryStatus, tvPermissionCameraStatus,
          tvPermissionNotifStatus, tvPortalInstructionStep3);
    }
    // Reached only through a break, so id is the first required view that was not found.
    // getResourceName gives the full package:type/entry form. For example, a missing
    // btn_grant_camera is reported as "com.synezo.rycos:id/btn_grant_camera".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull return of bind and of both inflate
    // overloads intact. Callers that want to recover from a missing view have to catch
    // NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
