package app.dialog2;

public final class ListEntry {

    public int itemId;
    public int groupId;
    public String label;
    public String detail;
    public int priority;

    /**
     * Both constructors start detail empty and priority at 1. Only label can be passed in as null.
     */
    public ListEntry() {
        this.itemId = 0;
        this.groupId = 0;
        this.label = "";
        this.detail = "";
        this.priority = 1;
    }

    public ListEntry(int id, int groupId, String label) {
        this.detail = "";
        this.priority = 1;
        this.itemId = id;
        this.groupId = groupId;
        this.label = label;
    }
}
