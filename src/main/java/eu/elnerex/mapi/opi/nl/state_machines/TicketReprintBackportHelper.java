/*
 * Declares an empty final class with no members.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

public final class TicketReprintBackportHelper {
}
