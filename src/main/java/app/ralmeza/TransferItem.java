/*
 * Holds one transfer list entry: a filter type, a name and a path, with a checked flag that starts
 * false.
 */
package app.ralmeza;

public final class TransferItem {
    public boolean checked = false;
    public RalmeZaView.FilterType file;
    public String name;
    public String path;

    public TransferItem(RalmeZaView.FilterType filterType, String name, String path) {
        this.file = filterType;
        this.name = name;
        this.path = path;
    }
}
