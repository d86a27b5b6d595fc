package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.api.response.result.DeviceTarget;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Input part of a device exchange. In a DeviceRequest it names the command (GetChar, GetMenu,
 * GetConfirmation, GetDecimals, ...) and the expected length; in the DeviceResponse it carries the
 * keyboard, the result and the value typed.
 */
public class Input {

    @Attribute(name = "Command", required = false)
    private String command;

    @Attribute(name = "Length", required = false)
    private Integer length;

    @Attribute(name = "InDeviceTarget", required = false)
    private DeviceTarget deviceTarget;

    @Attribute(name = "InResult", required = false)
    private String result;

    @Attribute(name = "Key", required = false)
    private String key;

    @Element(name = "InputValue", required = false)
    private InputValue inputValue;

    public String command() {
        return command;
    }

    /**
     * 0 when the request gives no length.
     */
    public int length() {
        return length != null ? length : 0;
    }

    public DeviceTarget deviceTarget() {
        return deviceTarget;
    }

    public String result() {
        return result;
    }

    public String key() {
        return key;
    }

    public InputValue inputValue() {
        return inputValue;
    }

    public Input deviceTarget(DeviceTarget deviceTarget) {
        this.deviceTarget = deviceTarget;
        return this;
    }

    public Input result(String result) {
        this.result = result;
        return this;
    }

    public Input key(String key) {
        this.key = key;
        return this;
    }

    public Input inputValue(InputValue inputValue) {
        this.inputValue = inputValue;
        return this;
    }

    @Override
    public String toString() {
        return "Input{command='" + command + "', length=" + length + ", deviceTarget=" + deviceTarget + ", result='" + result + "'}";
    }
}
