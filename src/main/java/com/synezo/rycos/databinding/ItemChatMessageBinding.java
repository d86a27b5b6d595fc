/*
 * Gives typed access to the views of one item_chat_message row, whose root is a LinearLayout. The
 * row carries separate received and sent bubbles, each with its own text, time and transport
 * TextViews, plus a sender name and a system message view. bind requires all ten of these to exist
 * in every inflated row. Both inflate overloads inflate the layout and delegate to bind, which
 * looks the children up by ID in a fixed order. It throws a NullPointerException naming the first
 * missing one, and otherwise returns a binding whose public fields are all set.
 */
package com.synezo.rycos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synezo.rycos.R;

public final class ItemChatMessageBinding implements ViewBinding {
  /**
   * Top-level row view returned by getRoot; bind casts to LinearLayout, so the layout root must be
   * one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bubbleReceived;

  @NonNull
  public final LinearLayout bubbleSent;

  @NonNull
  public final TextView senderName;

  @NonNull
  public final TextView systemMessage;

  @NonNull
  public final TextView textReceived;

  @NonNull
  public final TextView textSent;

  @NonNull
  public final TextView timeReceived;

  @NonNull
  public final TextView timeSent;

  @NonNull
  public final TextView transportReceived;

  @NonNull
  public final TextView transportSent;

  /**
   * Private; bind calls it only once all ten children have been found, so no field is left null.
   */
  private ItemChatMessageBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bubbleReceived, @NonNull LinearLayout bubbleSent,
      @NonNull TextView senderName, @NonNull TextView systemMessage, @NonNull TextView textReceived,
      @NonNull TextView textSent, @NonNull TextView timeReceived, @NonNull TextView timeSent,
      @NonNull TextView transportReceived, @NonNull TextView transportSent) {
    this.rootView = rootView;
    this.bubbleReceived = bubbleReceived;
    this.bubbleSent = bubbleSent;
    this.senderName = senderName;
    this.systemMessage = systemMessage;
    this.textReceived = textReceived;
    this.textSent = textSent;
    this.timeReceived = timeReceived;
    this.timeSent = timeSent;
    this.transportReceived = transportReceived;
    this.transportSent = transportSent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the row is inflated without a container's layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false; attachToParent instead triggers addView below, which requires a
    // non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.item_chat_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Because attaching comes first, a missing child makes bind throw after the row has already
    // been added to parent.
    return bind(root);
  }

  @NonNull
  public static ItemChatMessageBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its ID can be reported.
    int id;
    // Checks run in field order, bubbleReceived first and transportSent last, and stop at the
    // first miss, so only one missing ID is reported even if several are absent.
    missingId: {
      id = R.id.bubbleReceived;
      LinearLayout bubbleReceived = ViewBindings.findChildViewById(rootView, id);
      if (bubbleReceived == null) {
        break missingId;
      }

      id = R.id.bubbleSent;
      LinearLayout bubbleSent = ViewBindings.findChildViewById(rootView, id);
      if (bubbleSent == null) {
        break missingId;
      }

      id = R.id.senderName;
      TextView senderName = ViewBindings.findChildViewById(rootView, id);
      if (senderName == null) {
        break missingId;
      }

      id = R.id.systemMessage;
      TextView systemMessage = ViewBindings.findChildViewById(rootView, id);
      if (systemMessage == null) {
        break missingId;
      }

      id = R.id.textReceived;
      TextView textReceived = ViewBindings.findChildViewById(rootView, id);
      if (textReceived == null) {
        break missingId;
      }

      id = R.id.textSent;
      TextView textSent = ViewBindings.findChildViewById(rootView, id);
      if (textSent == null) {
        break missingId;
      }

      id = R.id.timeReceived;
      TextView timeReceived = ViewBindings.findChildViewById(rootView, id);
      if (timeReceived == null) {
        break missingId;
      }

      id = R.id.timeSent;
      TextView timeSent = ViewBindings.findChildViewById(rootView, id);
      if (timeSent == null) {
        break missingId;
      }

      id = R.id.transportReceived;
      TextView transportReceived = ViewBindings.findChildViewById(rootView, id);
      if (transportReceived == null) {
        break missingId;
      }

      id = R.id.transportSent;
      TextView transportSent = ViewBindings.findChildViewById(rootView, id);
      if (transportSent == null) {
        break missingId;
      }

      // The LinearLayout cast throws ClassCastException when rootView has another type, before the
      // constructor runs.
      return new ItemChatMessageBinding((LinearLayout) rootView, bubbleReceived, bubbleSent,
          senderName, systemMessage, textReceived, textSent, timeReceived, timeSent,
          transportReceived, transportSent);
    }
    // getResourceName gives "package:type/entry", e.g. "com.synezo.rycos:id/bubbleReceived".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
