/*
 * Holds an immutable set of five optional proxy settings (type, host, port, username and
 * password), with a Builder to create and copy them. build() hands the Builder's current Optionals
 * to the private constructor. toBuilder() starts a Builder from an existing value, so one setting
 * can be changed without touching the original. Getters carry Jackson property names, and equals
 * and hashCode cover all five fields.
 */
package com.google.genai.types;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

final class AutoValue_ProxyOptions extends ProxyOptions {

  /**
   * Every field is empty when unset and never null in a built value, because the Builder starts
   * each one empty and rejects null Optionals.
   */
  private final Optional<ProxyType> type;

  private final Optional<String> host;

  private final Optional<Integer> port;

  private final Optional<String> username;

  private final Optional<String> password;

  private AutoValue_ProxyOptions(
      Optional<ProxyType> type,
      Optional<String> host,
      Optional<Integer> port,
      Optional<String> username,
      Optional<String> password) {
    this.type = type;
    this.host = host;
    this.port = port;
    this.username = username;
    this.password = password;
  }

  @JsonProperty("type")
  @Override
  public Optional<ProxyType> type() {
    return type;
  }

  @JsonProperty("host")
  @Override
  public Optional<String> host() {
    return host;
  }

  @JsonProperty("port")
  @Override
  public Optional<Integer> port() {
    return port;
  }

  @JsonProperty("username")
  @Override
  public Optional<String> username() {
    return username;
  }

  @JsonProperty("password")
  @Override
  public Optional<String> password() {
    return password;
  }

  @Override
  public String toString() {
    return "ProxyOptions{"
        + "type=" + type + ", "
        + "host=" + host + ", "
        + "port=" + port + ", "
        + "username=" + username + ", "
        + "password=" + password
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any ProxyOptions holding the same five Optional values is equal, whatever class implements
    // it, since the other side is read through its accessors.
    if (o instanceof ProxyOptions) {
      ProxyOptions that = (ProxyOptions) o;
      return this.type.equals(that.type())
          && this.host.equals(that.host())
          && this.port.equals(that.port())
          && this.username.equals(that.username())
          && this.password.equals(that.password());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is mixed in by multiplying by 1000003 and then XORing its Optional hash, with int
    // overflow wrapping. Field order matters: the same value held by a different field gives a
    // different result, because each XOR is followed by a different number of later
    // multiplications.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.type.hashCode();
    h$ *= 1000003;
    h$ ^= this.host.hashCode();
    h$ *= 1000003;
    h$ ^= this.port.hashCode();
    h$ *= 1000003;
    h$ ^= this.username.hashCode();
    h$ *= 1000003;
    h$ ^= this.password.hashCode();
    return h$;
  }

  @Override
  public ProxyOptions.Builder toBuilder() {
    return new AutoValue_ProxyOptions.Builder(this);
  }

  static final class Builder extends ProxyOptions.Builder {
    private Optional<ProxyType> type = Optional.empty();
    private Optional<String> host = Optional.empty();
    private Optional<Integer> port = Optional.empty();
    private Optional<String> username = Optional.empty();
    private Optional<String> password = Optional.empty();
    Builder() {
    }
    /**
     * Copies the source's Optionals directly. Optional cannot be changed, so sharing them means
     * neither the Builder nor the source sees the other's later setter calls.
     */
    Builder(ProxyOptions source) {
      this.type = source.type();
      this.host = source.host();
      this.port = source.port();
      this.username = source.username();
      this.password = source.password();
    }
    @Override
    public ProxyOptions.Builder type(ProxyType type) {
      this.type = Optional.of(type);
      return this;
    }

    @Override
    ProxyOptions.Builder type(Optional<ProxyType> type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }

    @Override
    public ProxyOptions.Builder host(String host) {
      this.host = Optional.of(host);
      return this;
    }

    @Override
    ProxyOptions.Builder host(Optional<String> host) {
      if (host == null) {
        throw new NullPointerException("Null host");
      }
      this.host = host;
      return this;
    }

    @Override
    public ProxyOptions.Builder port(Integer port) {
      this.port = Optional.of(port);
      return this;
    }

    @Override
    ProxyOptions.Builder port(Optional<Integer> port) {
      // Rejecting null keeps the field non-null. Passing Optional.empty() here is how a field,
      // such as a port copied in by toBuilder(), is cleared.
      if (port == null) {
        throw new NullPointerException("Null port");
      }
      this.port = port;
      return this;
    }

    @Override
    public ProxyOptions.Builder username(String username) {
      this.username = Optional.of(username);
      return this;
    }

    @Override
    ProxyOptions.Builder username(Optional<String> username) {
      if (username == null) {
        throw new NullPointerException("Null username");
      }
      this.username = username;
      return this;
    }

    @Override
    public ProxyOptions.Builder password(String password) {
      this.password = Optional.of(password);
      return this;
    }

    @Override
    ProxyOptions.Builder password(Optional<String> password) {
      if (password == null) {
        throw new NullPointerException("Null password");
      }
      this.password = password;
      return this;
    }

    @Override
    public ProxyOptions build() {
      return new AutoValue_ProxyOptions(
          this.type,
          this.host,
          this.port,
          this.username,
          this.password);
    }
  }

}
