/*
 * Declares an empty final class that has no fields or methods.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

public final class OnlineAgentStateMachine$$ExternalSyntheticBackport1 {
}
