/*
 * Read-only map of the terminal's named configuration parameters, filled by Simple XML.
 */
package eu.elnerex.mapi.core.api.response.result;

import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Terminal configuration returned for a GetConfigData request: &lt;Parameter Name="..."&gt;value&lt;/Parameter&gt;
 * entries.
 */
@Root(name = "ConfigData", strict = false)
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@ToString
public class ConfigData {

    /**
     * Each inline Parameter element becomes one entry keyed by its Name attribute, with the
     * element text as value; the field starts as an empty map.
     */
    @ElementMap(entry = "Parameter", key = "Name", attribute = true, inline = true, required = false)
    private Map<String, String> parameters = new LinkedHashMap<>();
}
