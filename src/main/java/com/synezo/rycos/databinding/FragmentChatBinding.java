/*
 * Holds typed references to the fourteen views of the fragment_chat layout under its
 * ConstraintLayout root: four buttons, three text views, two edit texts, a RecyclerView, a card
 * and three containers. inflate creates the tree and passes it to bind, which resolves every child
 * by id in the order the fields are declared and stops at the first one missing, throwing
 * NullPointerException with its resource name. Once bind returns, every public final field is
 * non-null.
 */
package com.synezo.rycos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.synezo.rycos.R;

/**
 * Binding class wrapping up views in the fragment_chat layout
 */
public final class FragmentChatBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind requires the supplied root to be a ConstraintLayout and casts it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton backButton;

  @NonNull
  public final CardView chatHeader;

  @NonNull
  public final RecyclerView chatRecyclerView;

  @NonNull
  public final TextView chatSubtitle;

  @NonNull
  public final MaterialButton clearChatButton;

  @NonNull
  public final LinearLayout inputBar;

  @NonNull
  public final EditText messageInput;

  @NonNull
  public final TextView peerCountText;

  /**
   * peersContainer and peersScrollView are separate fields resolved by their own ids; the binding
   * does not record how they are nested.
   */
  @NonNull
  public final LinearLayout peersContainer;

  @NonNull
  public final HorizontalScrollView peersScrollView;

  @NonNull
  public final MaterialButton scanPeersButton;

  @NonNull
  public final MaterialButton sendButton;

  @NonNull
  public final EditText targetDeviceInput;

  @NonNull
  public final TextView transportBadge;

  /**
   * Private, so the only way to obtain an instance is through bind, which passes each argument
   * after checking it for null.
   */
  private FragmentChatBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton backButton, @NonNull CardView chatHeader,
      @NonNull RecyclerView chatRecyclerView, @NonNull TextView chatSubtitle,
      @NonNull MaterialButton clearChatButton, @NonNull LinearLayout inputBar,
      @NonNull EditText messageInput, @NonNull TextView peerCountText,
      @NonNull LinearLayout peersContainer, @NonNull HorizontalScrollView peersScrollView,
      @NonNull MaterialButton scanPeersButton, @NonNull MaterialButton sendButton,
      @NonNull EditText targetDeviceInput, @NonNull TextView transportBadge) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.chatHeader = chatHeader;
    this.chatRecyclerView = chatRecyclerView;
    this.chatSubtitle = chatSubtitle;
    this.clearChatButton = clearChatButton;
    this.inputBar = inputBar;
    this.messageInput = messageInput;
    this.peerCountText = peerCountText;
    this.peersContainer = peersContainer;
    this.peersScrollView = peersScrollView;
    this.scanPeersButton = scanPeersButton;
    this.sendButton = sendButton;
    this.targetDeviceInput = targetDeviceInput;
    this.transportBadge = transportBadge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload: no parent, so the root is neither attached nor given parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the returned view as the fragment_chat root;
    // LayoutInflater would otherwise return the parent, and bind needs the layout's own root.
    View root = inflater.inflate(R.layout.fragment_chat, parent, false);
    // When attachToParent is true the parent must be non-null, as addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChatBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup assigns id before searching, so a break leaves id on the failing view; if
    // chatSubtitle is missing, backButton, chatHeader and chatRecyclerView were found and the
    // message names chatSubtitle.
    missingId: {
      id = R.id.backButton;
      MaterialButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.chatHeader;
      CardView chatHeader = ViewBindings.findChildViewById(rootView, id);
      if (chatHeader == null) {
        break missingId;
      }

      id = R.id.chatRecyclerView;
      RecyclerView chatRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (chatRecyclerView == null) {
        break missingId;
      }

      id = R.id.chatSubtitle;
      TextView chatSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (chatSubtitle == null) {
        break missingId;
      }

      id = R.id.clearChatButton;
      MaterialButton clearChatButton = ViewBindings.findChildViewById(rootView, id);
      if (clearChatButton == null) {
        break missingId;
      }

      id = R.id.inputBar;
      LinearLayout inputBar = ViewBindings.findChildViewById(rootView, id);
      if (inputBar == null) {
        break missingId;
      }

      id = R.id.messageInput;
      EditText messageInput = ViewBindings.findChildViewById(rootView, id);
      if (messageInput == null) {
        break missingId;
      }

      id = R.id.peerCountText;
      TextView peerCountText = ViewBindings.findChildViewById(rootView, id);
      if (peerCountText == null) {
        break missingId;
      }

      id = R.id.peersContainer;
      LinearLayout peersContainer = ViewBindings.findChildViewById(rootView, id);
      if (peersContainer == null) {
        break missingId;
      }

      id = R.id.peersScrollView;
      HorizontalScrollView peersScrollView = ViewBindings.findChildViewById(rootView, id);
      if (peersScrollView == null) {
        break missingId;
      }

      id = R.id.scanPeersButton;
      MaterialButton scanPeersButton = ViewBindings.findChildViewById(rootView, id);
      if (scanPeersButton == null) {
        break missingId;
      }

      id = R.id.sendButton;
      MaterialButton sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.targetDeviceInput;
      EditText targetDeviceInput = ViewBindings.findChildViewById(rootView, id);
      if (targetDeviceInput == null) {
        break missingId;
      }

      id = R.id.transportBadge;
      TextView transportBadge = ViewBindings.findChildViewById(rootView, id);
      if (transportBadge == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeed; the root is cast here, so a root that is
      // not a ConstraintLayout fails with ClassCastException after the lookups.
      return new FragmentChatBinding((ConstraintLayout) rootView, backButton, chatHeader,
          chatRecyclerView, chatSubtitle, clearChatButton, inputBar, messageInput, peerCountText,
          peersContainer, peersScrollView, scanPeersButton, sendButton, targetDeviceInput,
          transportBadge);
    }
    // getResourceName converts the failing id into a readable name for the message, so the
    // exception points at the missing view rather than at a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
