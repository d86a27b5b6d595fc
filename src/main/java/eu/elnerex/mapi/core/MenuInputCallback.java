package eu.elnerex.mapi.core;

/**
 * Answer to a terminal menu shown by the application: the filled menu, or back / stop.
 */
@FunctionalInterface
public interface MenuInputCallback {

    void execute(Menu menu, boolean isBack, boolean isStop);
}
