/*
 * Holds typed references to the views of the activity_bridge layout: a FrameLayout root, a
 * TextView and a LinearLayout. Callers either inflate the layout through inflate, which creates
 * the view tree and hands it to bind, or pass an already inflated tree straight to bind. bind
 * looks up each required child by id and throws if one is absent, so a returned binding never has
 * a null view.
 */
package com.synezo.rycos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synezo.rycos.R;

/**
 * Binding class wrapping up views in the activity_bridge layout
 */
public final class ActivityBridgeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView fullscreenContent;

  @NonNull
  public final LinearLayout fullscreenContentControls;

  private ActivityBridgeBinding(@NonNull FrameLayout rootView,
      @NonNull TextView fullscreenContent,
      @NonNull LinearLayout fullscreenContentControls) {
    this.rootView = rootView;
    this.fullscreenContent = fullscreenContent;
    this.fullscreenContentControls = fullscreenContentControls;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBridgeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBridgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToParent false lets the parent supply layout params while
    // leaving attachment to the explicit addView below, so bind always receives the new root
    // rather than the parent.
    View root = inflater.inflate(R.layout.activity_bridge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBridgeBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it still holds the id that failed; if
    // fullscreen_content is missing, the message names that id.
    missingId: {
      id = R.id.fullscreen_content;
      TextView fullscreenContent = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenContent == null) {
        break missingId;
      }

      id = R.id.fullscreen_content_controls;
      LinearLayout fullscreenContentControls = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenContentControls == null) {
        break missingId;
      }

      return new ActivityBridgeBinding((FrameLayout) rootView, fullscreenContent,
          fullscreenContentControls);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
