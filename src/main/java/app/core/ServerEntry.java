package app.core;

/**
 * Mutable holder; the adapter hides the label when title is null.
 */
public final class ServerEntry {
    /**
     * Row title; the server code and the secondary label are derived from it.
     */
    public String title;

    public String cid;
}
