package app.dialog2;

public final class ListEntry {

    public int itemId;
    public int groupId;
    public String label;
    public String detail;
    public int priority;
    /**
     * 3 draws the row disabled.
     */
    public int group;

    /**
     * Both constructors start detail empty. priority holds the row type: 1 section header, 2
     * setting item. Only label can be passed in as null.
     */
    public ListEntry() {
        this.itemId = 0;
        this.groupId = 0;
        this.label = "";
        this.detail = "";
        this.priority = 1;
    }

    public ListEntry(int type, int groupId, String label) {
        this.detail = "";
        this.priority = type;
        this.groupId = groupId;
        this.label = label;
    }
}
