/*
 * Drives a terminal sub-menu session: it sends a start-menu service request, turns each
 * cashier-display device request into a Menu shown through the delegate, and answers the terminal
 * once the cashier acts on that menu. The callback from callback() is the path back from the UI.
 * It sends an input device response, an empty output acknowledgement, or an abort. Several methods
 * share state through context().deviceRequest(): sendEmptyResponse clears it, after which
 * isRequestOutputToNonPrinterDevice returns null. The field out keeps the last built menu between
 * display requests. When the final service response arrives, the state moves on and the delegate
 * is told to stop the menu.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Menu;
import eu.elnerex.mapi.core.MenuInputCallback;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.payment.TextlineFormatting;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.LogLevel;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.DeviceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.DeviceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.OutDeviceTargetType;
import eu.elnerex.mapi.opi.nl.transfer_objects.OutResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.PosData;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.TargetType;
import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class SubMenuStateMachine extends AbstractOpiNlStateMachine<SubMenuStateMachine, ServiceResponse> {

    /**
     * Input command of the last request answered by sendResponse; it picks the branch of the
     * switch.
     */
    private String command;
    /**
     * Last values sent back for GetMenu, GetDecimals and GetAmount respectively.
     */
    private Integer selectedItem;
    public Integer decimal;
    public int amount = 0;
    /**
     * Last menu built from a display request, kept so a later request that yields no menu shows
     * this one again.
     */
    private Optional<Menu> out = Optional.empty();

    /**
     * Opens the session with a START_MENU request aimed at the EXTERN target, carrying the
     * workstation id and an empty PosData.
     */
    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext opiNlStateMachineContext) {
        return ServiceRequest.builder()
                .requestType(RequestType.START_MENU.value())
                .target(TargetType.EXTERN.value())
                .workstationId(opiNlStateMachineContext.workstationId())
                .posData(new PosData())
                .build();
    }

    /**
     * Builds the menu from the current device request and shows it with a fresh callback; nothing
     * is shown until some request has produced a titled menu.
     */
    @Override
    protected void handleDisplayCashier() {
        handleOutput();
        if (out.isPresent()) {
            context().delegate().showTerminalOutputMenu(callback(), out.get());
        }
    }

    /**
     * Hands the device response to the superclass in two cases: plain output to a non-printer
     * device, or a request with input or printer output that has no text lines. Because && binds
     * tighter than ||, the text-line test applies only to the second case. If there is no device
     * request, the helper returns null, matches neither case, and nothing is passed on.
     */
    @Override
    protected void handleSuccessDeviceResponse() {
        if (isRequestOutputToNonPrinterDevice() == Boolean.TRUE ||           // plain output to a non-printer device
            isRequestOutputToNonPrinterDevice() == Boolean.FALSE &&         //  input requested or output to the printer
                (context().deviceRequest().output().textLines() == null ||  //  and no text lines to show
                context().deviceRequest().output().textLines().size() == 0)) {
            super.handleSuccessDeviceResponse();
        }
    }

    /**
     * Three-valued answer: null with no device request, TRUE when no input is asked and the target
     * is not PRINTER, FALSE otherwise. Autoboxing goes through Boolean.valueOf, so callers can
     * compare the result with == against Boolean.TRUE and Boolean.FALSE.
     */
    private Boolean isRequestOutputToNonPrinterDevice() {
        var deviceRequest = context().deviceRequest();
        if (deviceRequest == null) {
            return null;
        }
        return deviceRequest.input() == null && deviceRequest.output().outDeviceTarget() != OutDeviceTargetType.PRINTER;
    }

    /**
     * Back only acknowledges when the request wants input or prints; plain display requests get no
     * reply on back. Stop aborts the request, and anything else answers with the menu's values.
     */
    private MenuInputCallback callback() {
        return new MenuInputCallback() {

            @Override
            public void execute(Menu menu, boolean isBack, boolean isStop) {
                if (isBack) {
                    if (isRequestOutputToNonPrinterDevice() == Boolean.FALSE) {
                        sendEmptyResponse();
                    }
                } else if (isStop) {
                    nextState(OpiNlStateMachineStateType.ABORT_REQUEST);
                } else {
                    sendResponse(menu);
                }
            }
        };
    }

    /**
     * Answers only when the device request asks for input; the command name picks which menu value
     * is returned, and unknown commands get an empty output acknowledgement instead.
     */
    private void sendResponse(Menu menu) {
        if (context().deviceRequest().input() != null) {
            command = context().deviceRequest().input().command().command();
            switch (command) {
                case "GetMenu":
                    selectedItem = menu.selectedItem();
                    sendInputDeviceResponse(selectedItem);
                    break;
                case "GetDecimals":
                    decimal = menu.decimal();
                    sendInputDeviceResponse(decimal);
                    break;
                case "GetChar":
                    sendPasswordResponse(menu);
                    break;
                case "GetAmount":
                    amount = menu.amount().intValue();
                    sendInputDeviceResponse(amount);
                    break;
                case "GetConfirmation":
                    sendInputDeviceResponse(menu.confirmation());
                    break;
                default:
                    sendEmptyResponse();
                    break;
            }

        }
    }

    /**
     * Sends the typed characters as they are unless the command carries an unpredictable number,
     * in which case a hash made from the characters and that number is sent. If the hash algorithm
     * is missing, the delegate gets SEND_PASSWORD_ERROR and the terminal receives no response.
     */
    private void sendPasswordResponse(Menu menu) {
        if (context().deviceRequest().input() == null || context().deviceRequest().input().command().unpredicatableNumber() == null) {
            sendInputDeviceResponse(menu.chars());
        } else {
            try {
                sendInputDeviceResponse(menu.generateHash(context().deviceRequest().input().command().unpredicatableNumber()));
            } catch (NoSuchAlgorithmException e) {
                context().delegate().onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.SEND_PASSWORD_ERROR));
            }
        }
    }

    /**
     * Only a present result replaces out, so an empty result leaves the previous menu in place.
     */
    private void handleOutput() {
        Optional<Menu> result = processCashierDisplayOutputRequest();
        if (result.isPresent()) {
            out = result;
        }
    }

    /**
     * The first text line becomes the title ("Info" if its text is null) and each later line
     * becomes an item keyed by its position. For example, lines "Main", "Sale", "Refund" give the
     * title "Main" and the items {"1":"Sale","2":"Refund"}.
     */
    private Optional<Menu> processCashierDisplayOutputRequest() {
        Menu menu = new Menu();
        Map<String, String> items = new HashMap<>();
        List<TextLine> textLines = context().deviceRequest().output().textLines();
        int i = 0;
        if (context().deviceRequest().output().textLines() != null && context().deviceRequest().output().textLines().size() > 0) {
            for (TextLine textLine : textLines) {
                if (i == 0) {
                    if (textLine.text() == null) {
                        menu.title("Info");
                    } else {
                        menu.title(textLine.text());
                    }
                    i++;
                } else {
                    items.put(String.valueOf(i), textLine.text());
                    i++;
                }
            }
            // Length and unpredictable number are copied only together, when a number is present;
            // the command alone is copied for every input request.
            if (context().deviceRequest().input() != null) {
                menu.command(context().deviceRequest().input().command().command());
                if (context().deviceRequest().input().command().unpredicatableNumber() != null) {
                    menu.length(context().deviceRequest().input().command().maxLength());
                    menu.unpredictableNumber(context().deviceRequest().input().command().unpredicatableNumber());
                }
            }
            menu.item(items);
            // Every line, the title line included, is also copied into core TextLines. Text is
            // trimmed (null becomes ""), and height and width are mapped through
            // TextlineFormatting.
            List<eu.elnerex.mapi.core.payment.TextLine> output = new ArrayList<>();
            if (textLines != null) {
                for (TextLine textLine : textLines) {
                    eu.elnerex.mapi.core.payment.TextLine textline = new eu.elnerex.mapi.core.payment.TextLine(
                            textLine.text() != null ? textLine.text().trim() : "",
                            TextlineFormatting.findByValue(textLine.height()),
                            TextlineFormatting.findByValue(textLine.width()),
                            textLine.menuItem()
                    );
                    output.add(textline);
                }
            }
            menu.textLines(output);

            // A title that is an empty string yields no menu even though items were built.
            if (!menu.title().isEmpty()) {
                return Optional.of(menu);
            }
        } else {
            if (textLines != null && textLines.size() == 1) {
                sendEmptyResponse();
            }
        }
        return Optional.empty();
    }

    /**
     * Acknowledges the current request as a successful OUTPUT, echoing its target device and
     * request id. The request fields are read before the request is cleared at the end. Clearing
     * it makes later checks treat the state as having no device request.
     */
    private void sendEmptyResponse() {
        var deviceResponse = DeviceResponse.builder()
                .requestType(RequestType.OUTPUT.value())
                .output(DeviceResponse.buildOutput(context().deviceRequest().output().outDeviceTarget(), OutResultType.SUCCESS))
                .requestId(context().deviceRequest().requestId())
                .workstationId(context().workstationId())
                .overallResult(OverallResultType.SUCCESS.value())
                .build();
        var deviceResponseText = xmlMapper.convertToString(deviceResponse);
        log(LogLevel.TRACE, deviceResponseText);
        communicationDelegate.write(deviceResponseText.getBytes(characterEncoding));
        context().deviceResponse(deviceResponse);
        context().deviceRequest(null);
    }

    @Override
    protected Class<ServiceResponse> getServiceResponseClass() {
        return ServiceResponse.class;
    }

    /**
     * Logs the sub-menu action and maps the overall result value into an administration result;
     * the failure conversion below does the same.
     */
    @Override
    protected Result convertServiceResponseToSuccessResult(ServiceResponse serviceResponse) {
        ElkLogger.instance().log(
                LogRequest.builder()
                        .terminal_action_type("display sub menu")
                        .protocol(context().terminal().terminalType().toString())
                        .terminal_action_result(serviceResponse.overallResultType().value())
                        .terminal_action_status(LogStatus.COMPLETED)
                        .type(LogType.TERMINAL_ACTION)
                        .build()
        );
        return Result.builder().initialiseAsAdministrationResult().withState(serviceResponse.overallResultType().value()).build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(ServiceResponse serviceResponse) {
        ElkLogger.instance().log(
                LogRequest.builder()
                        .terminal_action_type("display sub menu")
                        .protocol(context().terminal().terminalType().toString())
                        .terminal_action_result(serviceResponse.overallResultType().value())
                        .terminal_action_status(LogStatus.COMPLETED)
                        .type(LogType.TERMINAL_ACTION)
                        .build()
        );
        return Result.builder().initialiseAsAdministrationResult().withState(serviceResponse.overallResultType().value()).build();
    }

    @Override
    protected boolean requestCustomerSignature(ServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected boolean requestMerchantSignature(ServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected boolean requestCustomerIdentification(ServiceResponse serviceResponse) {
        return false;
    }

    /**
     * Parses the latest terminal message as a ServiceResponse and stores it in the context.
     * Customer identification is never requested here, so the next state is always
     * ASKING_SIGNATURE. Only after the state is set is the delegate's menu stopped.
     */
    @Override
    protected void handleServiceResponse() {
        var serviceResponse = xmlMapper.convertToInstance(
                context().newTerminalMessageText(),
                getServiceResponseClass()
        );
        context().serviceResponse(serviceResponse);
        if (requestCustomerIdentification(serviceResponse)) {
            nextState(OpiNlStateMachineStateType.ASKING_CUSTOMER_IDENTIFICATION);
        } else {
            nextState(OpiNlStateMachineStateType.ASKING_SIGNATURE);
        }
        context().delegate().stopMenu();
    }

    public static class Builder extends AbstractAdministrationFlowBuilder<SubMenuStateMachine, SubMenuStateMachine.Builder, ServiceResponse> {

        @Override
        protected SubMenuStateMachine createConstruction() {
            return new SubMenuStateMachine();
        }
    }
}
