package eu.elnerex.mapi.core;

/**
 * What the cashier typed for one input request, handed back through InputCallback.passInput. Only
 * the accessor matching the request's command is read: GetConfirmation reads booleanCommand,
 * GetChar reads charCommand, GetMenu/GetAmount/GetDecimals read numberCommand.
 */
public interface CashierInputCallback {

    default Boolean booleanCommand() {
        return null;
    }

    default String charCommand() {
        return null;
    }

    default Integer numberCommand() {
        return null;
    }
}
