/*
 * Holds an immutable value of six optional fields and the builder that makes it: a null marker, a
 * number, a string, a boolean, a JSON path and a continuation flag. Values are made only through
 * the nested Builder, whose build() passes its current fields to the private constructor.
 * toBuilder() goes the other way, seeding a new Builder from an existing value. Each accessor
 * carries a Jackson property name, so serialization uses those keys, and equals and hashCode
 * compare all six fields by value.
 */
package com.google.genai.types;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

final class AutoValue_PartialArg extends PartialArg {

  /**
   * Each field is an Optional that is empty when unset. The Builder starts every field empty and
   * rejects a null Optional, so no field is null in a built value.
   */
  private final Optional<NullValue> nullValue;

  private final Optional<Double> numberValue;

  private final Optional<String> stringValue;

  private final Optional<Boolean> boolValue;

  private final Optional<String> jsonPath;

  private final Optional<Boolean> willContinue;

  /**
   * Private, so build() is the only shown caller; it stores the given Optionals as they are, with
   * no checks.
   */
  private AutoValue_PartialArg(
      Optional<NullValue> nullValue,
      Optional<Double> numberValue,
      Optional<String> stringValue,
      Optional<Boolean> boolValue,
      Optional<String> jsonPath,
      Optional<Boolean> willContinue) {
    this.nullValue = nullValue;
    this.numberValue = numberValue;
    this.stringValue = stringValue;
    this.boolValue = boolValue;
    this.jsonPath = jsonPath;
    this.willContinue = willContinue;
  }

  /**
   * The annotation makes Jackson write this getter's result under the key nullValue; the other
   * accessors follow the same pattern with their own keys.
   */
  @JsonProperty("nullValue")
  @Override
  public Optional<NullValue> nullValue() {
    return nullValue;
  }

  @JsonProperty("numberValue")
  @Override
  public Optional<Double> numberValue() {
    return numberValue;
  }

  @JsonProperty("stringValue")
  @Override
  public Optional<String> stringValue() {
    return stringValue;
  }

  @JsonProperty("boolValue")
  @Override
  public Optional<Boolean> boolValue() {
    return boolValue;
  }

  @JsonProperty("jsonPath")
  @Override
  public Optional<String> jsonPath() {
    return jsonPath;
  }

  @JsonProperty("willContinue")
  @Override
  public Optional<Boolean> willContinue() {
    return willContinue;
  }

  @Override
  public String toString() {
    return "PartialArg{"
        + "nullValue=" + nullValue + ", "
        + "numberValue=" + numberValue + ", "
        + "stringValue=" + stringValue + ", "
        + "boolValue=" + boolValue + ", "
        + "jsonPath=" + jsonPath + ", "
        + "willContinue=" + willContinue
        + "}";
  }

  /**
   * Accepts any PartialArg, not only this class, and reads the other side through its accessors.
   * Optional.equals treats two empty values as equal and otherwise compares the contained values
   * with equals.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PartialArg) {
      PartialArg that = (PartialArg) o;
      return this.nullValue.equals(that.nullValue())
          && this.numberValue.equals(that.numberValue())
          && this.stringValue.equals(that.stringValue())
          && this.boolValue.equals(that.boolValue())
          && this.jsonPath.equals(that.jsonPath())
          && this.willContinue.equals(that.willContinue());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field multiplies by 1000003 and XORs that field's Optional hash,
    // letting int overflow wrap. An empty Optional hashes to 0, so a value with all six fields
    // empty hashes to 1000003 to the sixth power, cut to 32 bits.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.nullValue.hashCode();
    h$ *= 1000003;
    h$ ^= this.numberValue.hashCode();
    h$ *= 1000003;
    h$ ^= this.stringValue.hashCode();
    h$ *= 1000003;
    h$ ^= this.boolValue.hashCode();
    h$ *= 1000003;
    h$ ^= this.jsonPath.hashCode();
    h$ *= 1000003;
    h$ ^= this.willContinue.hashCode();
    return h$;
  }

  @Override
  public PartialArg.Builder toBuilder() {
    // The new Builder copies this value's six Optionals, so setters called on it change only the
    // Builder and leave this instance as it is.
    return new AutoValue_PartialArg.Builder(this);
  }

  static final class Builder extends PartialArg.Builder {
    private Optional<NullValue> nullValue = Optional.empty();
    private Optional<Double> numberValue = Optional.empty();
    private Optional<String> stringValue = Optional.empty();
    private Optional<Boolean> boolValue = Optional.empty();
    private Optional<String> jsonPath = Optional.empty();
    private Optional<Boolean> willContinue = Optional.empty();
    Builder() {
    }
    Builder(PartialArg source) {
      this.nullValue = source.nullValue();
      this.numberValue = source.numberValue();
      this.stringValue = source.stringValue();
      this.boolValue = source.boolValue();
      this.jsonPath = source.jsonPath();
      this.willContinue = source.willContinue();
    }
    @Override
    public PartialArg.Builder nullValue(NullValue nullValue) {
      this.nullValue = Optional.of(nullValue);
      return this;
    }

    @Override
    PartialArg.Builder nullValue(Optional<NullValue> nullValue) {
      // Rejecting a null Optional here keeps every field non-null; an empty Optional is allowed
      // and unsets the field.
      if (nullValue == null) {
        throw new NullPointerException("Null nullValue");
      }
      this.nullValue = nullValue;
      return this;
    }

    @Override
    public PartialArg.Builder numberValue(Double numberValue) {
      this.numberValue = Optional.of(numberValue);
      return this;
    }

    @Override
    PartialArg.Builder numberValue(Optional<Double> numberValue) {
      if (numberValue == null) {
        throw new NullPointerException("Null numberValue");
      }
      this.numberValue = numberValue;
      return this;
    }

    @Override
    public PartialArg.Builder stringValue(String stringValue) {
      this.stringValue = Optional.of(stringValue);
      return this;
    }

    @Override
    PartialArg.Builder stringValue(Optional<String> stringValue) {
      if (stringValue == null) {
        throw new NullPointerException("Null stringValue");
      }
      this.stringValue = stringValue;
      return this;
    }

    @Override
    public PartialArg.Builder boolValue(boolean boolValue) {
      this.boolValue = Optional.of(boolValue);
      return this;
    }

    @Override
    PartialArg.Builder boolValue(Optional<Boolean> boolValue) {
      if (boolValue == null) {
        throw new NullPointerException("Null boolValue");
      }
      this.boolValue = boolValue;
      return this;
    }

    @Override
    public PartialArg.Builder jsonPath(String jsonPath) {
      this.jsonPath = Optional.of(jsonPath);
      return this;
    }

    @Override
    PartialArg.Builder jsonPath(Optional<String> jsonPath) {
      if (jsonPath == null) {
        throw new NullPointerException("Null jsonPath");
      }
      this.jsonPath = jsonPath;
      return this;
    }

    @Override
    public PartialArg.Builder willContinue(boolean willContinue) {
      this.willContinue = Optional.of(willContinue);
      return this;
    }

    @Override
    PartialArg.Builder willContinue(Optional<Boolean> willContinue) {
      if (willContinue == null) {
        throw new NullPointerException("Null willContinue");
      }
      this.willContinue = willContinue;
      return this;
    }

    @Override
    public PartialArg build() {
      return new AutoValue_PartialArg(
          this.nullValue,
          this.numberValue,
          this.stringValue,
          this.boolValue,
          this.jsonPath,
          this.willContinue);
    }
  }

}
