/*
 * Maps the OriginalHeader element of a terminal answer with the Simple XML framework, which fills
 * the private fields by reflection; the class has no setters, and its getters only read what
 * parsing stored.
 */
package eu.elnerex.mapi.core.payment;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Header of the message a RepeatLastMessage answer repeats: the original request id and its
 * overall result.
 */
@Root(name = "OriginalHeader", strict = false)
public class OriginalHeader {

    /**
     * With required = false, an attribute missing from the XML leaves its field null instead of
     * failing the parse; strict = false on the root likewise lets unknown attributes and elements
     * through.
     */
    @Attribute(name = "RequestID", required = false)
    private String requestID;

    @Attribute(name = "RequestType", required = false)
    private String requestType;

    @Attribute(name = "WorkstationID", required = false)
    private String workstationID;

    @Attribute(name = "OverallResult", required = false)
    private String overallResult;

    public String requestID() {
        return requestID;
    }

    public String requestType() {
        return requestType;
    }

    public String workstationID() {
        return workstationID;
    }

    public String overallResult() {
        return overallResult;
    }

    @Override
    public String toString() {
        return "OriginalHeader{requestID='" + requestID + "', requestType='" + requestType
                + "', workstationID='" + workstationID + "', overallResult='" + overallResult + "'}";
    }
}
