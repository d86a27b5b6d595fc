/*
 * Declares an empty final class with no fields or methods.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

public final class Backport0 {
}
