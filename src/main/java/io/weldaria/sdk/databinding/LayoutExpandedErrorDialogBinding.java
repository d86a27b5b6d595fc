/*
 * Holds typed references to the eleven named children of the expanded error dialog, whose root is
 * a MotionLayout. inflate builds R.layout.layout_expanded_error_dialog detached, adds it to parent
 * when asked, and passes the root to bind. bind looks up each id in field order, then casts the
 * root and calls the private constructor. The first id it fails to find ends the lookups and is
 * named in the thrown exception.
 */
package io.weldaria.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.weldaria.sdk.R;

/**
 * A view binding for the layout_expanded_error_dialog XML layout.
 */
public final class LayoutExpandedErrorDialogBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as MotionLayout, so callers can drive its transitions without a
   * cast.
   */
  @NonNull
  private final MotionLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView codeText;

  @NonNull
  public final ConstraintLayout dialogHeader;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final LinearLayoutCompat expandIcon;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ConstraintLayout solutionContainer;

  @NonNull
  public final TextView solutionText;

  @NonNull
  public final TextView solutionTv;

  @NonNull
  public final CardView sourceCard;

  @NonNull
  public final TextView sourceText;

  /**
   * Private, so only bind creates instances; the arguments are stored as given.
   */
  private LayoutExpandedErrorDialogBinding(@NonNull MotionLayout rootView,
      @NonNull CardView cardView, @NonNull TextView codeText,
      @NonNull ConstraintLayout dialogHeader, @NonNull TextView errorText,
      @NonNull LinearLayoutCompat expandIcon, @NonNull ImageView imageView2,
      @NonNull ConstraintLayout solutionContainer, @NonNull TextView solutionText,
      @NonNull TextView solutionTv, @NonNull CardView sourceCard, @NonNull TextView sourceText) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.codeText = codeText;
    this.dialogHeader = dialogHeader;
    this.errorText = errorText;
    this.expandIcon = expandIcon;
    this.imageView2 = imageView2;
    this.solutionContainer = solutionContainer;
    this.solutionText = solutionText;
    this.solutionTv = solutionTv;
    this.sourceCard = sourceCard;
    this.sourceText = sourceText;
  }

  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false); the caller attaches getRoot() itself.
   */
  @NonNull
  public static LayoutExpandedErrorDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutExpandedErrorDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; a non-null parent only lends the layout params the root is
    // inflated with.
    View root = inflater.inflate(R.layout.layout_expanded_error_dialog, parent, false);
    // parent must be non-null when attachToParent is true, because addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The cast to MotionLayout comes only after every child is found. If a child is missing and the
   * root is also another type, the missing-view exception is the one thrown.
   */
  @NonNull
  public static LayoutExpandedErrorDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // For example, with dialog_header absent, cardView and codeText are found, and id holds
    // R.id.dialog_header when the break runs. error_text through source_text are then not
    // searched.
    missingId: {
      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.code_text;
      TextView codeText = ViewBindings.findChildViewById(rootView, id);
      if (codeText == null) {
        break missingId;
      }

      id = R.id.dialog_header;
      ConstraintLayout dialogHeader = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeader == null) {
        break missingId;
      }

      id = R.id.error_text;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.expand_icon;
      LinearLayoutCompat expandIcon = ViewBindings.findChildViewById(rootView, id);
      if (expandIcon == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.solution_container;
      ConstraintLayout solutionContainer = ViewBindings.findChildViewById(rootView, id);
      if (solutionContainer == null) {
        break missingId;
      }

      id = R.id.solution_text;
      TextView solutionText = ViewBindings.findChildViewById(rootView, id);
      if (solutionText == null) {
        break missingId;
      }

      id = R.id.solution_tv;
      TextView solutionTv = ViewBindings.findChildViewById(rootView, id);
      if (solutionTv == null) {
        break missingId;
      }

      id = R.id.source_card;
      CardView sourceCard = ViewBindings.findChildViewById(rootView, id);
      if (sourceCard == null) {
        break missingId;
      }

      id = R.id.source_text;
      TextView sourceText = ViewBindings.findChildViewById(rootView, id);
      if (sourceText == null) {
        break missingId;
      }

      return new LayoutExpandedErrorDialogBinding((MotionLayout) rootView, cardView, codeText,
          dialogHeader, errorText, expandIcon, imageView2, solutionContainer, solutionText,
          solutionTv, sourceCard, sourceText);
    }
    // Converts that id to its package:id/entry resource name for the message, so the example
    // reports id/dialog_header.
    String missingId = rootView.getResources().getResourceName(id);
    // Also surfaces from inflate, since both overloads end in bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
