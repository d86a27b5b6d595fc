package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.payment.OriginalHeader;
import eu.elnerex.mapi.core.requests.ResultState;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Common part of the terminal's answers (CardServiceResponse, ServiceResponse): request type,
 * overall result and, for a repeated message, the original header.
 */
public class Response {

    @Element(name = "OriginalHeader", required = false)
    protected OriginalHeader originalHeader;

    @Attribute(name = "RequestType", required = false)
    protected RequestType requestType;

    @Attribute(name = "OverallResult", required = false)
    protected String overallResult;

    public RequestType requestType() {
        return requestType;
    }

    /**
     * The OverallResult attribute as a state; UNKNOWN when absent or not an OPI result.
     */
    public ResultState overallResult() {
        return ResultState.from(overallResult);
    }

    @Override
    public String toString() {
        return "Response{requestType=" + requestType + ", overallResult=" + overallResult + ", originalHeader=" + originalHeader + '}';
    }
}
