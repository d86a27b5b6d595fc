package com.google.genai.types;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Optional;

/** An image that can be used as a reference. */
@AutoValue
@JsonDeserialize(builder = VideoGenerationReferenceImage.Builder.class)
public abstract class VideoGenerationReferenceImage extends com.google.genai.JsonSerializable {
  /** A builder for creating a {@code VideoGenerationReferenceImage} instance. */
  @AutoValue.Builder
  public abstract static class Builder {
    /** Creates a new {@code Builder} instance via a JSON creator (for internal use only). */
    @com.fasterxml.jackson.annotation.JsonCreator
    private static Builder create() {
      // Jackson calls this private factory through @JsonCreator, so JSON input fills the same
      // builder the public builder() returns.
      return new AutoValue_VideoGenerationReferenceImage.Builder();
    }

    /** Sets the `image` field of the VideoGenerationReferenceImage. */
    @com.fasterxml.jackson.annotation.JsonProperty("image")
    public abstract Builder image(com.google.genai.types.Image image);

    /** Sets the `image` field of the VideoGenerationReferenceImage using a builder. */
    @CanIgnoreReturnValue
    public Builder image(com.google.genai.types.Image.Builder builder) {
      // The nested builder is built immediately; later edits to it are not seen here.
      return image(builder.build());
    }

    /**
     * The package-private Optional setter lets clearImage store an empty value, which the public
     * overloads do not accept.
     */
    abstract Builder image(Optional<com.google.genai.types.Image> image);

    @CanIgnoreReturnValue
    public Builder clearImage() {
      // Resets the field, so image() on the built instance is empty.
      return image(Optional.empty());
    }

    /** Sets the `referenceType` field of the VideoGenerationReferenceImage. */
    @com.fasterxml.jackson.annotation.JsonProperty("referenceType")
    public abstract Builder referenceType(
        com.google.genai.types.VideoGenerationReferenceType referenceType);

    /**
     * Sets the `referenceType` field of the VideoGenerationReferenceImage using a
     * known enum type.
     */
    @CanIgnoreReturnValue
    public Builder referenceType(
        com.google.genai.types.VideoGenerationReferenceType.Known knownType) {
      // The known constant is wrapped, so referenceType always holds a
      // VideoGenerationReferenceType.
      return referenceType(new com.google.genai.types.VideoGenerationReferenceType(knownType));
    }

    /**
     * Sets the `referenceType` field of the VideoGenerationReferenceImage using a string.
     */
    @CanIgnoreReturnValue
    public Builder referenceType(String string) {
      // The plain string is wrapped in the same type the enum overload produces.
      return referenceType(new com.google.genai.types.VideoGenerationReferenceType(string));
    }

    abstract Builder referenceType(
        Optional<com.google.genai.types.VideoGenerationReferenceType> referenceType);

    @CanIgnoreReturnValue
    public Builder clearReferenceType() {
      // Leaves referenceType() empty on the next build().
      return referenceType(Optional.empty());
    }

    public abstract com.google.genai.types.VideoGenerationReferenceImage build();
  }

  /** Instantiates a builder for VideoGenerationReferenceImage. */
  public static com.google.genai.types.VideoGenerationReferenceImage.Builder builder() {
    return new AutoValue_VideoGenerationReferenceImage.Builder();
  }

  /**
   * Creates a builder with the current instance's values.
   *
   * @return A new builder instance.
   */
  public abstract Builder toBuilder();

  /** Deserializes a JSON string to a VideoGenerationReferenceImage object. */
  public static com.google.genai.types.VideoGenerationReferenceImage fromJson(String jsonString) {
    // Deserializes through the annotated Builder, keyed by the "image" and "referenceType"
    // property names.
    return com.google.genai.JsonSerializable.fromJsonString(jsonString,
        com.google.genai.types.VideoGenerationReferenceImage.class);
  }

  /** Optional. The reference image. */
  @com.fasterxml.jackson.annotation.JsonProperty("image")
  public abstract Optional<com.google.genai.types.Image> image();
  /** Optional. The type of the reference image. */
  @com.fasterxml.jackson.annotation.JsonProperty("referenceType")
  public abstract Optional<com.google.genai.types.VideoGenerationReferenceType>
      referenceType();
}
