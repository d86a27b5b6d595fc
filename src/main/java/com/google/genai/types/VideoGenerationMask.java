package com.google.genai.types;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Optional;

/** A class that represents a mask image for video generation. */
@AutoValue
@JsonDeserialize(builder = VideoGenerationMask.Builder.class)
public abstract class VideoGenerationMask extends com.google.genai.JsonSerializable {
  /** A builder for creating a {@code VideoGenerationMask} instance. */
  @AutoValue.Builder
  public abstract static class Builder {
    /** Creates a new {@code Builder} instance via a JSON creator (for internal use only). */
    @com.fasterxml.jackson.annotation.JsonCreator
    private static Builder create() {
      // Jackson calls this private factory through @JsonCreator, so parsed JSON is set through the
      // same builder setters as code-built instances.
      return new AutoValue_VideoGenerationMask.Builder();
    }

    /** Sets the `image` field of the VideoGenerationMask. */
    @com.fasterxml.jackson.annotation.JsonProperty("image")
    public abstract Builder image(com.google.genai.types.Image image);

    /** Sets the `image` field of the VideoGenerationMask using a builder. */
    @CanIgnoreReturnValue
    public Builder image(com.google.genai.types.Image.Builder builder) {
      // The nested builder is built right away, so changing it later does not change this builder.
      return image(builder.build());
    }

    /**
     * The Optional form is package-private; the public clear method uses it to store an empty
     * value.
     */
    abstract Builder image(Optional<com.google.genai.types.Image> image);

    @CanIgnoreReturnValue
    public Builder clearImage() {
      // After this, build() returns an instance whose image() is empty.
      return image(Optional.empty());
    }

    /** Sets the `maskMode` field of the VideoGenerationMask. */
    @com.fasterxml.jackson.annotation.JsonProperty("maskMode")
    public abstract Builder maskMode(
        com.google.genai.types.VideoGenerationMaskMode maskMode);

    /**
     * Sets the `maskMode` field of the VideoGenerationMask using a
     * known enum type.
     */
    @CanIgnoreReturnValue
    public Builder maskMode(
        com.google.genai.types.VideoGenerationMaskMode.Known knownType) {
      // The known constant is wrapped, so the field always holds a VideoGenerationMaskMode
      // whichever overload is used.
      return maskMode(new com.google.genai.types.VideoGenerationMaskMode(knownType));
    }

    /**
     * Sets the `maskMode` field of the VideoGenerationMask using a string.
     */
    @CanIgnoreReturnValue
    public Builder maskMode(String string) {
      // The raw string is wrapped in the same VideoGenerationMaskMode type as the enum overload.
      return maskMode(new com.google.genai.types.VideoGenerationMaskMode(string));
    }

    abstract Builder maskMode(
        Optional<com.google.genai.types.VideoGenerationMaskMode> maskMode);

    @CanIgnoreReturnValue
    public Builder clearMaskMode() {
      return maskMode(Optional.empty());
    }

    public abstract com.google.genai.types.VideoGenerationMask build();
  }

  /** Instantiates a builder for VideoGenerationMask. */
  public static com.google.genai.types.VideoGenerationMask.Builder builder() {
    return new AutoValue_VideoGenerationMask.Builder();
  }

  /**
   * Creates a builder with the current instance's values.
   *
   * @return A new builder instance.
   */
  public abstract Builder toBuilder();

  /** Deserializes a JSON string to a VideoGenerationMask object. */
  public static com.google.genai.types.VideoGenerationMask fromJson(String jsonString) {
    // Parsing goes through the Builder named in @JsonDeserialize, matching the "image" and
    // "maskMode" property names.
    return com.google.genai.JsonSerializable.fromJsonString(jsonString,
        com.google.genai.types.VideoGenerationMask.class);
  }

  /** Optional. The mask image. */
  @com.fasterxml.jackson.annotation.JsonProperty("image")
  public abstract Optional<com.google.genai.types.Image> image();
  /** Optional. The mask mode to use for the mask. */
  @com.fasterxml.jackson.annotation.JsonProperty("maskMode")
  public abstract Optional<com.google.genai.types.VideoGenerationMaskMode> maskMode();
}
