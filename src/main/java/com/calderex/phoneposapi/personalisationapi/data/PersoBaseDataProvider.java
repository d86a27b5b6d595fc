/*
 * Base for personalisation payloads. Subclasses declare the fields to send, provideData serialises
 * the whole object through JsonUtils, and options are stored and returned on their own path.
 */
package com.calderex.phoneposapi.personalisationapi.data;

import com.calderex.phoneposapi.personalisationapi.PersonalisationDataProvider;
import com.calderex.phoneposapi.utils.JsonUtils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public abstract class PersoBaseDataProvider implements PersonalisationDataProvider {
  /**
   * Marked transient so it is skipped by Java serialization. Options are stored only through
   * setOptions or the constructor.
   */
  private transient PersonalisationOptions options;

  @Override
  public String getOptions() {
    // Null options give null, not a JSON string.
    return options == null ? null : JsonUtils.toJson(options);
  }

  @Override
  public void setOptions(PersonalisationOptions options) {
    this.options = options;
  }

  @Override
  public String provideData() {
    return JsonUtils.toJson(this);
  }
}
