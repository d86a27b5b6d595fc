package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.result.DeviceTarget;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A request of the terminal to a POS device: output to a display, printer or dispenser
 * (RequestType "Output"), or input from the cashier keyboard (RequestType "Input", with an Output
 * holding the prompt lines).
 */
@Root(name = "DeviceRequest", strict = false)
public class DeviceRequest {

    @Attribute(name = "RequestID", required = false)
    private String requestId;

    @Attribute(name = "RequestType", required = false)
    private RequestType requestType;

    @Attribute(name = "WorkstationID", required = false)
    private String workstationId;

    @Element(name = "Output", required = false)
    private Output output;

    @Element(name = "Input", required = false)
    private Input input;

    public String requestId() {
        return requestId;
    }

    public RequestType requestType() {
        return requestType;
    }

    public String workstationId() {
        return workstationId;
    }

    public Output output() {
        return output;
    }

    public Input input() {
        return input;
    }

    public boolean isInput() {
        return RequestType.INPUT.equals(requestType) && input != null;
    }

    public boolean isDispenser() {
        return isOutputTo(DeviceTarget.DISPENSER);
    }

    /**
     * Output for the cashier or the customer display.
     */
    public boolean isDisplayOut() {
        return isOutDeviceTargetCashierDisplay() || isOutDeviceTargetCustomerDisplay();
    }

    /**
     * Printer output: the merchant receipt.
     */
    public boolean isPrinterOut() {
        return isOutputTo(DeviceTarget.PRINTER);
    }

    /**
     * Receipt printer output: the customer receipt, possibly with a digital receipt QR code.
     */
    public boolean isPrinterReceiptOutput() {
        return isOutputTo(DeviceTarget.PRINTER_RECEIPT);
    }

    public boolean isOutDeviceTargetCashierDisplay() {
        return isOutputTo(DeviceTarget.CASHIER_DISPLAY);
    }

    public boolean isOutDeviceTargetCustomerDisplay() {
        return isOutputTo(DeviceTarget.CUSTOMER_DISPLAY);
    }

    private boolean isOutputTo(DeviceTarget deviceTarget) {
        return !RequestType.INPUT.equals(requestType) && output != null && deviceTarget.equals(output.deviceTarget());
    }

    @Override
    public String toString() {
        return "DeviceRequest{requestId='" + requestId + "', requestType=" + requestType + ", output=" + output + ", input=" + input + '}';
    }
}
