/*
 * Models a device response with an Output element and an optional Input, plus static helpers that
 * build the Input a cashier device sends back. buildInput starts from a base input marked
 * successful and fills the one value field that the command selects. buildAbortInput builds an
 * input marked aborted instead.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.api.response.result.DeviceTarget;
import eu.elnerex.mapi.core.requests.ResultState;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@NoArgsConstructor
@AllArgsConstructor
@XmlRootElement
@Root(name = "DeviceResponse")
@SuperBuilder
public class DeviceResponse extends AbstractResponse {

	/**
	 * Unlike Input, this element keeps the Simple XML default of required, so reading a response
	 * without Output fails.
	 */
	@Element(name = "Output")
    @XmlElement(name = "Output")
    private Output output;
	
	@Element(name = "Input", required = false)
    @XmlElement(name = "Input")
    private Input input;

	public Output output() {
		return output;
	}

	public Input input() {
		return input;
	}
	
	/**
	 * The command picks the field and the cast; for example, GetAmount with 250 sets inNumber to
	 * 250. A value of another type throws ClassCastException, and an unknown command prints a
	 * notice and returns the base input with no value set. A null command throws
	 * NullPointerException at the switch.
	 */
	public static <T> Input buildInput(T input, String command) {
		Input.InputBuilder inputBuilder = buildBaseInput();
		
		switch (command) {
		case "GetMenu":
			// fall through
		case "GetAmount":
			// fall through
		case "GetDecimals":
			inputBuilder.inNumber((Integer) input);
			break;
		case "GetChar":
			inputBuilder.inString((String) input);
			break;
		case "GetConfirmation":
			inputBuilder.inBoolean((Boolean) input);
			break;
		default:
			System.out.println("Input value not supported");
		}
		return inputBuilder.build();
	}
	
	public static Input buildAbortInput() {
		return Input.builder()
				.inDeviceTarget(DeviceTarget.CASHIER_KEYBOARD.toString())
				.inResult(ResultState.ABORTED.toString())
				.build();
	}
	
	/**
	 * Presets the keyboard device target and a SUCCESS result, which buildInput then extends.
	 */
	private static Input.InputBuilder buildBaseInput() {
		return Input.builder()
				.inDeviceTarget("CashierKeyboard")
				.inResult(ResultState.SUCCESS.toString());
	}
	
    public static Output buildOutput(OutDeviceTargetType outDeviceTarget, OutResultType outResult) {
        return Output.builder()
                .outDeviceTarget(outDeviceTarget)
                .outResult(outResult)
                .build();
    }
}
