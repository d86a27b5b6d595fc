package com.google.genai.types;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Optional;

/** The configuration for the white space chunking algorithm. */
@AutoValue
@JsonDeserialize(builder = WhiteSpaceConfig.Builder.class)
public abstract class WhiteSpaceConfig extends com.google.genai.JsonSerializable {
  /** A builder for creating a {@code WhiteSpaceConfig} instance. */
  @AutoValue.Builder
  public abstract static class Builder {
    /** Creates a new {@code Builder} instance via a JSON creator (for internal use only). */
    @com.fasterxml.jackson.annotation.JsonCreator
    private static Builder create() {
      // Jackson uses this private @JsonCreator factory, so JSON input passes through the same
      // setters as code.
      return new AutoValue_WhiteSpaceConfig.Builder();
    }

    /** Sets the `maxTokensPerChunk` field of the WhiteSpaceConfig. */
    @com.fasterxml.jackson.annotation.JsonProperty("maxTokensPerChunk")
    public abstract Builder maxTokensPerChunk(Integer maxTokensPerChunk);

    /**
     * The Optional form is package-private and exists so the clear method can store an empty
     * value.
     */
    @CanIgnoreReturnValue
    abstract Builder maxTokensPerChunk(Optional<Integer> maxTokensPerChunk);

    @CanIgnoreReturnValue
    public Builder clearMaxTokensPerChunk() {
      // After clearing, maxTokensPerChunk() returns empty on the built instance.
      return maxTokensPerChunk(Optional.empty());
    }

    /** Sets the `maxOverlapTokens` field of the WhiteSpaceConfig. */
    @com.fasterxml.jackson.annotation.JsonProperty("maxOverlapTokens")
    public abstract Builder maxOverlapTokens(Integer maxOverlapTokens);

    @CanIgnoreReturnValue
    abstract Builder maxOverlapTokens(Optional<Integer> maxOverlapTokens);

    @CanIgnoreReturnValue
    public Builder clearMaxOverlapTokens() {
      // After clearing, maxOverlapTokens() returns empty; this class checks neither value against
      // the other.
      return maxOverlapTokens(Optional.empty());
    }

    public abstract com.google.genai.types.WhiteSpaceConfig build();
  }

  /** Instantiates a builder for WhiteSpaceConfig. */
  public static com.google.genai.types.WhiteSpaceConfig.Builder builder() {
    return new AutoValue_WhiteSpaceConfig.Builder();
  }

  /**
   * Creates a builder with the current instance's values.
   *
   * @return A new builder instance.
   */
  public abstract Builder toBuilder();

  /** Deserializes a JSON string to a WhiteSpaceConfig object. */
  public static com.google.genai.types.WhiteSpaceConfig fromJson(String jsonString) {
    // Fields bind by the "maxTokensPerChunk" and "maxOverlapTokens" names; values are stored as
    // given, with no range check.
    return com.google.genai.JsonSerializable.fromJsonString(jsonString,
        com.google.genai.types.WhiteSpaceConfig.class);
  }

  /** Maximum number of tokens per chunk. */
  @com.fasterxml.jackson.annotation.JsonProperty("maxTokensPerChunk")
  public abstract Optional<Integer> maxTokensPerChunk();
  /**
   * Maximum number of tokens that can overlap between two
   * consecutive chunks.
   */
  @com.fasterxml.jackson.annotation.JsonProperty("maxOverlapTokens")
  public abstract Optional<Integer> maxOverlapTokens();
}
