package eu.elnerex.mapi.core.machine;

/**
 * Answer to a terminal input command (OPI-DE): the typed value, or an abort.
 */
public interface InputCommandCallback {

    void input(String input);

    void abort();
}
