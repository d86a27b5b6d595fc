package eu.elnerex.mapi.opi.core;

/**
 * Former name of the terminal display callbacks; use the core TerminalOutputDelegate.
 */
@Deprecated
public interface TerminalOutputDelegate extends eu.elnerex.mapi.core.payment.TerminalOutputDelegate {
}
