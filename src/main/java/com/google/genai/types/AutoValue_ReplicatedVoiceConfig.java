/*
 * Holds an immutable pair of optional settings, a MIME type string and a byte array of voice
 * sample audio. Values are built and copied through the nested Builder: build() passes the
 * Builder's Optionals to the private constructor, and toBuilder() seeds a new Builder from an
 * existing value.
 */
package com.google.genai.types;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

final class AutoValue_ReplicatedVoiceConfig extends ReplicatedVoiceConfig {

  private final Optional<String> mimeType;

  private final Optional<byte[]> voiceSampleAudio;

  private AutoValue_ReplicatedVoiceConfig(
      Optional<String> mimeType,
      Optional<byte[]> voiceSampleAudio) {
    this.mimeType = mimeType;
    this.voiceSampleAudio = voiceSampleAudio;
  }

  @JsonProperty("mimeType")
  @Override
  public Optional<String> mimeType() {
    return mimeType;
  }

  @JsonProperty("voiceSampleAudio")
  @Override
  public Optional<byte[]> voiceSampleAudio() {
    return voiceSampleAudio;
  }

  @Override
  public String toString() {
    return "ReplicatedVoiceConfig{"
        + "mimeType=" + mimeType + ", "
        + "voiceSampleAudio=" + voiceSampleAudio
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ReplicatedVoiceConfig) {
      ReplicatedVoiceConfig that = (ReplicatedVoiceConfig) o;
      // Both fields must match as Optional values, and the other side may be any
      // ReplicatedVoiceConfig implementation.
      return this.mimeType.equals(that.mimeType())
          && this.voiceSampleAudio.equals(that.voiceSampleAudio());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field multiplies by 1000003 and XORs the field's Optional hash.
    // With both fields empty each hash is 0, so the result is 1000003 squared, 1000006000009,
    // wrapped to the int -721379959.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.mimeType.hashCode();
    h$ *= 1000003;
    h$ ^= this.voiceSampleAudio.hashCode();
    return h$;
  }

  @Override
  public ReplicatedVoiceConfig.Builder toBuilder() {
    return new AutoValue_ReplicatedVoiceConfig.Builder(this);
  }

  static final class Builder extends ReplicatedVoiceConfig.Builder {
    private Optional<String> mimeType = Optional.empty();
    private Optional<byte[]> voiceSampleAudio = Optional.empty();
    Builder() {
    }
    Builder(ReplicatedVoiceConfig source) {
      this.mimeType = source.mimeType();
      this.voiceSampleAudio = source.voiceSampleAudio();
    }
    @Override
    public ReplicatedVoiceConfig.Builder mimeType(String mimeType) {
      this.mimeType = Optional.of(mimeType);
      return this;
    }

    @Override
    ReplicatedVoiceConfig.Builder mimeType(Optional<String> mimeType) {
      if (mimeType == null) {
        throw new NullPointerException("Null mimeType");
      }
      this.mimeType = mimeType;
      return this;
    }

    @Override
    public ReplicatedVoiceConfig.Builder voiceSampleAudio(byte[] voiceSampleAudio) {
      this.voiceSampleAudio = Optional.of(voiceSampleAudio);
      return this;
    }

    @Override
    ReplicatedVoiceConfig.Builder voiceSampleAudio(Optional<byte[]> voiceSampleAudio) {
      if (voiceSampleAudio == null) {
        throw new NullPointerException("Null voiceSampleAudio");
      }
      this.voiceSampleAudio = voiceSampleAudio;
      return this;
    }

    @Override
    public ReplicatedVoiceConfig build() {
      return new AutoValue_ReplicatedVoiceConfig(
          this.mimeType,
          this.voiceSampleAudio);
    }
  }

}
