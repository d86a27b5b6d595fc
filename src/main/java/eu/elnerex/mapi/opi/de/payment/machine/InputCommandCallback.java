package eu.elnerex.mapi.opi.de.payment.machine;

/**
 * Former callback answering a terminal input command.
 */
@Deprecated
public interface InputCommandCallback extends eu.elnerex.mapi.core.machine.InputCommandCallback {
}
