package eu.elnerex.mapi.core.api.response.result.privateData;

/**
 * Content of an OPI-DE &lt;PrivateData&gt; element: either structured entries (DefaultPrivateData) or
 * raw text.
 */
public interface PrivateData {
}
