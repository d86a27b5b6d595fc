/*
 * Builds the reply to a terminal DeviceRequest, which Simple XML writes as a DeviceResponse root
 * element. The static from factory copies the request id and the workstation id and then picks one
 * of three shapes. An abort sets only a failure overall result. Supplied input produces an Input
 * element that carries the entered value. Otherwise a success is answered, either as a plain
 * overall result for a dispenser request or as an Output element for the request's display target.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.result.DeviceTarget;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@NamespaceList({
    @Namespace(reference = "http://www.nrf-arts.org/IXRetail/namespace")
})
@Root(name = "DeviceResponse")
public class DeviceResponse {

  @Element(name = "Input", required = false)
  private Input input;

  @Element(name = "Output", required = false)
  private Output output;

  // When this field is left null, as on the input and output paths, the serialiser writes the
  // empty value Success for the attribute.
  @Attribute(empty = "Success", name = "OverallResult")
  private String overallResult;

  @Attribute(name = "RequestID")
  private String requestId;

  @Attribute(empty = "Output", name = "RequestType")
  private RequestType requestType;

  @Attribute(name = "WorkstationID", required = false)
  protected String workstationID;

  // Overload without a command, so any input value goes through the default branch and is sent as
  // a string.
  public static DeviceResponse from(DeviceRequest deviceRequest, String inputParameters, boolean isAbort, String workstationId) {
    return from(deviceRequest, inputParameters, isAbort, null, workstationId);
  }

  public static DeviceResponse from(DeviceRequest deviceRequest, String inputParameters, boolean isAbort, String command, String workstationId) {
    DeviceResponse deviceResponse = new DeviceResponse();
    deviceResponse.requestId = deviceRequest.requestId();
    deviceResponse.workstationID = workstationId;
    // An abort takes priority, so any input parameters passed along with it are dropped.
    if (isAbort) {
      deviceResponse.overallResult = OverallResultType.FAILURE.value();
    } else if (inputParameters != null) {
      deviceResponse.input = new Input();
      deviceResponse.input.result(OverallResultType.SUCCESS.value());
      deviceResponse.input.key("Ok");
      deviceResponse.input.deviceTarget(DeviceTarget.CASHIER_KEYBOARD);
      // This placeholder is replaced by every branch of the switch below.
      deviceResponse.input.inputValue(new InputValue());
      // A missing command is answered like any other text input
      switch (command != null ? command : "") {
        // Decimal and menu answers carry the value in the number field, while confirmation and
        // character answers carry it in the string field.
        case "GetDecimals", "GetMenu"
            -> deviceResponse.input.inputValue(InputValue.builder().inNumber(inputParameters).build());
        case "GetConfirmation", "GetChar"
            -> deviceResponse.input.inputValue(InputValue.builder().inString(inputParameters).build());
        default -> deviceResponse.input.inputValue(InputValue.builder().inString(inputParameters).build());
      }
    } else {
      if (deviceRequest.isDispenser()) {
        deviceResponse.overallResult = OverallResultType.SUCCESS.value();
      } else {
        // Precondition: a non-dispenser request without input must have an output element, because
        // its device target is read directly.
        deviceResponse.output = new Output(deviceRequest.output().deviceTarget(), OverallResultType.SUCCESS.value(), null, null, null);
      }
    }
    return deviceResponse;
  }
}
