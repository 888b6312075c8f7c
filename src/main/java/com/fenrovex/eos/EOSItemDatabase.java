/*
 * Keeps every item reported for one camera volume in items and derives two views from it: folders
 * (folders on the current volume, except the four reserved names) and visibleItems (displayable
 * files of that volume). In visibleItems, adjacent members of the same group are merged, and the
 * result passes through filterSpec. setItems rebuilds both views from scratch, while addItem and
 * removeItem patch them one item at a time. These three methods read volume.handle, so volume must
 * be set first, and each of them can discard the cached dateIndex. loadVolume fills the database
 * asynchronously: its command callback sets volume, then calls setItems, then publishes an event.
 */
package com.fenrovex.eos;

import app.iptc.CameraCodeNames;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import app.iptc.CameraCodeNames;

public class EOSItemDatabase {

    /**
     * The constructor reads five ints from val by fixed position, so val needs at least five
     * elements or it throws ArrayIndexOutOfBoundsException. addVisibleItem interprets kind, days,
     * subKind, minValue, maxValue and date.
     */
    public static final class FilterSpec {
        public FilterSpec(int[] val, Date date) {
            this.kind     = val[0];
            this.days     = val[1];
            this.subKind  = val[2];
            this.minValue = val[3];
            this.maxValue = val[4];
            this.date     = date;
        }
        
        public final int kind;     // 1: recent days / 2: rating / 3: object id range
        public final int days;     // for date filter only
        public final int subKind;  // for rating only: value to match, 6 matches any non-zero value
        /**
         * For kind 3 these are inclusive bounds, checked against objectId with its low four bits
         * cleared.
         */
        public final int minValue;
        public final int maxValue;

        /**
         * For kind 1 this is the reference day; it is compared at day precision in UTC.
         */
        public final Date date;
    }
    
////////////////////////////////////////////////////////////////////////////////

    public final static class ModelGroup {
        public ModelGroup(int model) {
            this.model = model;
            this.groupItems = new LinkedList<CameraItem>();
        }
        
        public int model;
        public LinkedList<CameraItem> groupItems;
    }
    
    /**
     * Bucket keyed by year, month and day; getItemsByDate matches month against 1 to 12 in both
     * its cached and uncached paths.
     */
    public final static class DateGroup {
        public DateGroup(int year, int month, int day) {
            this.year  = year;
            this.month = month;
            this.day   = day;
            
            this.groupItems = new LinkedList<CameraItem>();
        }
        
        public int year;
        public int month;
        public int day;
        public LinkedList<CameraItem> groupItems;
    }
    
    /**
     * Retains the SDK handle on construction and releases it in finalize, so each instance owns
     * exactly one reference.
     */
    public final static class SdkRef {
        public SdkRef(String name, long handle) {
            this.handle = handle;
            SDK.EdsRetain(this.handle);
            
            this.name = name;
            this.groupItems = new LinkedList<CameraItem>();
        }
        
        @Override
        public final void finalize() throws Throwable {
            try {
                if(this.handle != 0) {
                    SDK.EdsRelease(this.handle);
                    // Zeroing the handle makes a second finalize skip the release instead of
                    // releasing twice.
                    this.handle = 0;
                }                    
            }
            finally {
                super.finalize();
            }
        }
        
        public long handle;
        public String name;
        public LinkedList<CameraItem> groupItems;
    }
    
    /**
     * In filterGroups, EOS_GROUP_FILTER_NONE returns the input unchanged whatever else the set
     * contains.
     */
    public enum GroupFilter {
        EOS_GROUP_FILTER_NONE,
        EOS_GROUP_FILTER_RAW_AND_JPEG,
        EOS_GROUP_FILTER_CREATIVE_SHOT,
        EOS_GROUP_FILTER_CONTI_SHOT,
        EOS_GROUP_FILTER_TIME_LAPSE,
    };
    
    public enum SortOrder {
        EOS_ORDER_LOW_TO_HIGH,
        EOS_ORDER_HIGH_TO_LOW
    };
    
    /**
     * Chooses which fields ItemComparator reads and which grouping a DateIndex holds.
     */
    public enum InfoType {
        EOS_DATABASE_INFO_DIRECTORY,
        EOS_DATABASE_INFO_RATING,
        EOS_DATABASE_INFO_DATE_YEAR_MONTH_DAY,
        EOS_DATABASE_INFO_DATE_YEAR_MONTH,
        EOS_DATABASE_INFO_DATE_YEAR,
    };
    
    /**
     * Cached grouping of items. getItemsByDate uses it only when its infoType equals the one
     * implied by the query. Nothing in this class builds it; setItems, removeItem and addItem
     * (when it reaches the end) set it to null.
     */
    public static final class DateIndex {
        public DateIndex(SortOrder order, InfoType infoType, LinkedList entries) {
            this.order    = order;
            this.infoType = infoType;
            this.entries  = entries;
        }
        
        public SortOrder order;
        public InfoType infoType;
        public List<Object> entries;
    }//#end class#

    
    /**
     * The objects compared must match infoType: SdkRef for DIRECTORY, ModelGroup for RATING,
     * DateGroup for the three date modes; any other object throws ClassCastException. In
     * LOW_TO_HIGH, nulls sort after non-null objects.
     */
    public static final class ItemComparator implements Comparator<Object> {
        public ItemComparator(InfoType infoType, SortOrder order) {
            this.order    = order;
            this.infoType = infoType;
        }
        
        @Override
        public final int compare(Object o1, Object o2) {
            int tmpResult;
            if(o1 == null && o2 == null) {
                tmpResult = 0;
            }
            else if(o1 == null && o2 != null) {
                tmpResult = +1;
            }
            else if(o1 != null && o2 == null) {
                tmpResult = -1;
            }
            else {
                tmpResult = 0;
                switch(this.infoType) {
                case EOS_DATABASE_INFO_DIRECTORY:
                    tmpResult = ((SdkRef)o1).name.compareTo(((SdkRef)o2).name);
                    break;
                case EOS_DATABASE_INFO_RATING: {
                    final int rating1 = CameraCodeNames.getFlagValue(((ModelGroup)o1).model);
                    final int rating2 = CameraCodeNames.getFlagValue(((ModelGroup)o2).model);
                    
                    tmpResult = rating1 - rating2;
                    break; }
                case EOS_DATABASE_INFO_DATE_YEAR_MONTH_DAY: {
                    DateGroup dateGroup1 = (DateGroup)o1;
                    DateGroup dateGroup2 = (DateGroup)o2;
                    // Fields are compared most significant first. With equal year and month, days
                    // 10 and 2 give 8, so the first group sorts later.
                    tmpResult = dateGroup1.year - dateGroup2.year;
                    if(tmpResult == 0) {
                        tmpResult = dateGroup1.month - dateGroup2.month;
                        if(tmpResult == 0 ) {
                            tmpResult = dateGroup1.day - dateGroup2.day;
                        }
                    }
                    break; }
                case EOS_DATABASE_INFO_DATE_YEAR_MONTH: {
                    DateGroup dateGroup1 = (DateGroup)o1;
                    DateGroup dateGroup2 = (DateGroup)o2;
                    tmpResult = dateGroup1.year - dateGroup2.year;
                    if(tmpResult == 0 ) {
                        tmpResult = dateGroup1.month - dateGroup2.month;
                    }
                    break; }
                case EOS_DATABASE_INFO_DATE_YEAR: {
                    DateGroup dateGroup1 = (DateGroup)o1;
                    DateGroup dateGroup2 = (DateGroup)o2;
                    tmpResult = dateGroup1.year - dateGroup2.year;
                    break; }        
                }
            }

            // Negation reverses everything, null placement included: a result of 3 becomes -3
            // under HIGH_TO_LOW, and nulls move to the front.
            return (this.order == SortOrder.EOS_ORDER_LOW_TO_HIGH) ? tmpResult : -tmpResult;
        }
        
        public SortOrder order;
        public InfoType infoType;
    }//#end inner class#

////////////////////////////////////////////////////////////////////////////////

    public LinkedList<CameraItem> items = new LinkedList<>();
    /**
     * Displayable items in objectId order; a merged group shows as one entry, whose parent field
     * links to the hidden partner.
     */
    public LinkedList<CameraItem> visibleItems = new LinkedList<>();
    public LinkedList<CameraItem> folders = new LinkedList<>();

    public VolumeState volume = null;
    public int     count = 0;

    /**
     * Null means no valid cache, and getItemsByDate then scans visibleItems directly.
     */
    public DateIndex dateIndex = null;

    /**
     * Null disables filtering in addVisibleItem.
     */
    public FilterSpec filterSpec = null;

    public boolean enableGrouping = false;

    /**
     * Sorts ascending by objectId in place. addVisibleItem merges only with the last visible
     * entry, so this order decides which group members become neighbours.
     */
    public void sortItems(LinkedList<CameraItem> targetList) {
        final BaseComparator itemInfoOrder = new AttributeComparator(SortOrder.EOS_ORDER_LOW_TO_HIGH);
        Collections.sort(targetList, itemInfoOrder);
    }

    /**
     * Returns the same list object when NONE is present. Null items return null only after that
     * check. The first item is kept. Each later item is checked only against the last kept item,
     * not the last one seen. Example with RAW_AND_JPEG set: three items in group 7, the second
     * having code index 0. The second is dropped, and the third is then compared with the first.
     */
    public static List filterGroups(EnumSet eosGroupFilter, LinkedList<CameraItem> items)
    {
        if (eosGroupFilter.contains(GroupFilter.EOS_GROUP_FILTER_NONE)) {
            return items;
        }

        if (items == null) {
            return null;
        }

        LinkedList<CameraItem> filtered = new LinkedList<>();

        for (CameraItem item : items) {
            boolean add = true;

            if (filtered.size() != 0) {
                CameraItem last = filtered.getLast();

                // an item of the same group as the previous one may be hidden by the filter
                if (!item.equals(last) && (item.groupId == last.groupId)) {
                    // Code indexes 1 and those outside 0 to 5 match no case, so add stays true.
                    switch (CameraCodeNames.getCodeIndex(item.displayType)) {
                        case 0:
                            add = !eosGroupFilter.contains(GroupFilter.EOS_GROUP_FILTER_RAW_AND_JPEG);
                            break;

                        case 2:
                        case 3:
                            add = !eosGroupFilter.contains(GroupFilter.EOS_GROUP_FILTER_CONTI_SHOT);
                            break;

                        case 4:
                            add = !eosGroupFilter.contains(GroupFilter.EOS_GROUP_FILTER_CREATIVE_SHOT);
                            break;

                        case 5:
                            add = !eosGroupFilter.contains(GroupFilter.EOS_GROUP_FILTER_TIME_LAPSE);
                            break;
                    }
                }
            }

            if (add) {
                filtered.add(item);
            }
        }

        return filtered;
    }

    /**
     * Replaces the whole content and rebuilds folders and visibleItems. Items from other volumes
     * are stored but appear in neither view. A null argument leaves every list empty.
     */
    public final void setItems(List<CameraItem> items) {
        this.dateIndex = null;

        // update total items
        synchronized (this.items) {
            // Only the replacement of items is done under the items lock. The rebuild below reads
            // items without holding it.
            this.items.clear();

            if (items != null) {
                this.items.addAll(items);
            }
        }

        // update visible items
        this.visibleItems.clear();
        this.folders.clear();
        // Sorting must come before the rebuild because addVisibleItem's merging depends on which
        // item was added just before.
        this.sortItems(this.items);

        for (CameraItem ci : this.items) {
            if (ci.getThumbRef() == this.volume.handle) {
                if (ci.mediaType == 0) {   // folder
                    // Reserved folder names are compared case-sensitively.
                    if (!ci.fileName.equals("DCIM") && !ci.fileName.equals("MISC") && !ci.fileName.equals("EOSMISC") && !ci.fileName.equals("MUSIC")) {
                        this.folders.add(ci);
                    }
                }
                else {
                    String ext = CameraItem.getExtension(ci.fileName);
                    // we don't add markers or FI2
                    if (!ext.equalsIgnoreCase("MRK") && !ext.equalsIgnoreCase("FI2")) {
                        this.addVisibleItem(ci);
                    }
                }
            }
        }
    }

    /**
     * Duplicates, by equals, return early and change nothing, not even dateIndex. New items are
     * appended unsorted, so addVisibleItem merges against whatever entry is currently last.
     */
    public final void addItem(CameraItem ci) {
        synchronized (this.items) {
            if(items.contains(ci)) {
                return;
            }
            this.items.add(ci);
        }

        if (ci.getThumbRef() != this.volume.handle) {
            return;    // doesn't belong to this volume
        }

        if (ci.mediaType == 0) {   // folder
            if (!ci.fileName.equals("DCIM") && !ci.fileName.equals("MISC") && !ci.fileName.equals("EOSMISC") && !ci.fileName.equals("MUSIC")) {
                this.folders.add(ci);
            }
        }
        else {
            String ext = CameraItem.getExtension(ci.fileName);
            // we don't add markers or FI2
            if (!ext.equalsIgnoreCase("MRK") && !ext.equalsIgnoreCase("FI2")) {
                this.addVisibleItem(ci);
            }
        }

        // Reached only by items of the current volume; the earlier returns leave the cached index
        // in place.
        this.dateIndex = null;
    }

    /**
     * Removes ci from items and from the views. When a visible entry still has a hidden partner in
     * items, that partner takes its slot. When an invisible non-image is removed, any partner
     * links pointing at it are cleared. A null ci only clears dateIndex.
     */
    public final void removeItem(CameraItem ci) {
        if(ci != null) {
            synchronized (this.items) {
                this.items.remove(ci);
            }

            if (ci.getThumbRef() == this.volume.handle) {
                if (ci.mediaType == 0) {   // folder
                    this.folders.remove(ci);
                }
                else {
                    int index = this.visibleItems.indexOf(ci);
                    if (index != -1) {
                        CameraItem parent = ci.getParent();
                        if(parent != null) {
                            // Check if parent still in the original items list, if not, just remove it
                            if (!this.items.contains(parent)) {
                                synchronized (ci) {
                                    ci.parent = null;
                                }
                                this.visibleItems.remove(index);
                            }
                            else {
                                // The parent is still in the original items list:
                                // - put the parent at the item's place
                                // - update parents image quality
                                int imgQ;
                                synchronized (parent) {
                                    imgQ = parent.imageQuality;
                                }
                                // The high 16 bits of imageQuality are kept; only the low 16 bits
                                // are replaced.
                                imgQ &= 0xffff0000;
                                imgQ |= 0xff0f;
                                synchronized (parent) {
                                    parent.imageQuality = imgQ;
                                }

                                // also make shooting/modification date of the parent the same as the child
                                Date imgShootDate = ci.getShootingDate();
                                if (imgShootDate != null && parent.getShootingDate() == null) {
                                    synchronized (parent) {
                                        parent.shootingDate = imgShootDate;
                                        if (parent.modifiedDate != null) {
                                            parent.modifiedDate = imgShootDate;
                                        }
                                    }
                                    synchronized (parent) {
                                        parent.modifiedDate = imgShootDate;
                                        parent.updatedDate = imgShootDate;
                                    }
                                }

                                // set keeps the list position, so the objectId order of
                                // visibleItems is unchanged.
                                this.visibleItems.set(index, parent);
                            }
                        }
                        else {
                            this.visibleItems.remove(index);
                        }
                    }
                    else {
                        // ext keeps the leading dot, hence the ".jpg" and ".hif" comparisons
                        // below.
                        String ext = "";
                        int dotOffset = ci.fileName.lastIndexOf(".");
                        if (dotOffset != -1) {
                            ext = ci.fileName.substring(dotOffset);
                        }
                        // look if we are a parent
                        boolean isImage = (ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".hif"));
                        // A hidden non-image partner may still be referenced by visible images of
                        // its group. Clearing those links stops a later removal from promoting an
                        // item that is gone.
                        if (!isImage) {
                            for (CameraItem child : this.visibleItems) {
                                if (child != ci && (child.groupId == ci.groupId) &&
                                    (child.displayType == 1) &&
                                    (ci.displayType == 1) &&
                                    (child.getParent() != null)) {

                                    synchronized (child) {
                                        child.parent = null;
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }

        // Runs on every call, including a null ci.
        this.dateIndex = null;
    }

/**
 * Appends ci to visibleItems, merging it with the last entry when both share groupId and have
 * displayType 1. If the last entry is a .jpg or .hif, ci becomes its hidden parent and the filter
 * is skipped. Otherwise the last entry is removed and becomes ci's parent, and ci goes through the
 * filter. If the filter rejects ci, neither item stays visible.
 */
public final void addVisibleItem(CameraItem ci) {
    if (ci.mediaType == 4)   // media type 4 is never listed
        return;

    boolean includedByFilter = false;

    // an item of the same group as the last visible one is merged with it
    boolean isInsert = true;

    int visibleCount = this.visibleItems.size();
    if (visibleCount != 0) {
        CameraItem last = this.visibleItems.get(visibleCount - 1);

        if ((ci != last) && (ci.groupId == last.groupId) &&
            (last.displayType == 1) &&
            (ci.displayType == 1)) {

            String ext = "";
            int dotOffset = last.fileName.lastIndexOf(".");
            if (dotOffset != -1) {
                ext = last.fileName.substring(dotOffset);
            }

            boolean isImage = (ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".hif"));
            if (isImage) {

                // attach new item as parent of the last image
                synchronized (last) {
                    last.parent = ci;
                }

                // mark parent as CR3
                if (ext.equalsIgnoreCase(".jpg") &&
                    ci.format == CameraItem.ItemFormat.EOS_FORMAT_HDR_CR3) {
                    last.getParent().format = CameraItem.ItemFormat.EOS_FORMAT_CR3;
                }
                isInsert = false;
            }

            else {
                // new item replaces the last one
                synchronized (ci) {
                    ci.parent = last;
                }

                this.visibleItems.removeLast();
                isInsert = true;
            }
        }
    }

    if(isInsert){
        if(this.filterSpec == null){
            includedByFilter = true;
        } else {
            switch(this.filterSpec.kind) {
                case 1: // recent days
                    // Both calendars use UTC. The item passes if its modified day is not after the
                    // reference day and not before the reference day minus days. With days 7 and
                    // reference day D, days D-7 to D pass and D+1 fails.
                    Calendar beforeDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    beforeDate.setTime(this.filterSpec.date);

                    Calendar afterDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    Date modifiedDate = ci.getModifiedDate();
                    if (modifiedDate == null) {
                        break;    // items without a modified date never match
                    }
                    afterDate.setTime(modifiedDate);

                    // remove the time stamp, compare date only
                    for (int field = Calendar.AM_PM; field <= Calendar.MILLISECOND; field++) {
                        beforeDate.clear(field);
                        afterDate.clear(field);
                    }

                    if(!afterDate.after(beforeDate)) {
                        beforeDate.add(Calendar.DAY_OF_MONTH, (-1 * this.filterSpec.days));
                        includedByFilter = (beforeDate.compareTo(afterDate) <= 0);
                    }
                    break;
                case 2: // rating
                    // subKind 6 accepts any non-zero flag value; any other subKind must equal the
                    // flag value exactly.
                    if(this.filterSpec.subKind == 6) {
                        includedByFilter = (CameraCodeNames.getFlagValue(ci.getRating()) != 0);
                    } else {
                        includedByFilter = (this.filterSpec.subKind == CameraCodeNames.getFlagValue(ci.getRating()));
                    }
                    break;
                case 3: // object id range
                    includedByFilter = false;
                    // Clearing the low four bits puts all 16 ids sharing the upper bits in or out
                    // together: objectId 0x123 is tested as 0x120.
                    int refId = (ci.objectId & 0xfffffff0);
                    if(refId >= this.filterSpec.minValue && this.filterSpec.maxValue >= refId) {
                        includedByFilter = true;
                    }
                    break;
                default: // we don't know about it, so just allow, or will not see anything
                    includedByFilter = true;
            }
        }
    }

    if(isInsert && includedByFilter) {
        this.visibleItems.add(ci);
    }
}

////////////////////////////////////////////////////////////////////////////////

    public static class BaseComparator implements Comparator {
        public BaseComparator(SortOrder order) {
            this.order = order;
        }

        @Override
        public final int compare(Object o1, Object o2) {
            CameraItem item1 = (CameraItem) o1;
            CameraItem item2 = (CameraItem) o2;
            int tmpResult;
            if(item1 == null && item2 == null) {
                tmpResult = 0;
            }
            else if(item1 == null && item2 != null) {
                tmpResult = +1;
            }
            else if(item1 != null && item2 == null) {
                tmpResult = -1;
            }
            else {
                tmpResult = compareItems(item1, item2);
            }
            return (this.order == SortOrder.EOS_ORDER_LOW_TO_HIGH) ? tmpResult : -tmpResult;
        }

        // overridden by each comparator
        public int compareItems(CameraItem o1, CameraItem o2) {
            throw null;
        }
        
        public SortOrder order;
    }//#end inner class#
    
    public static final class AttributeComparator extends BaseComparator {
        public AttributeComparator(SortOrder order) {
            super(order);
        }
        
        @Override
        public final int compareItems(CameraItem o1, CameraItem o2) {
            return o1.objectId - o2.objectId;
        }
    }//#end inner class#

    public static final class DateComparator extends BaseComparator {
        public DateComparator(SortOrder order) {
            super(order);
        }

        @Override
        public final int compareItems(CameraItem o1, CameraItem o2) {
            // Orders by modified date, with ties broken by fileNumber.
            int tmpResult = o1.getModifiedDate().compareTo(o2.getModifiedDate());
            return (tmpResult == 0) ? (o1.fileNumber - o2.fileNumber) : tmpResult;
        }
    }//#end inner class#

    public static final class ModelDateComparator extends BaseComparator {
        public ModelDateComparator(SortOrder order) {
            super(order);
        }

        @Override
        public final int compareItems(CameraItem o1, CameraItem o2) {
            // Orders by rating flag value, then modified date, then fileNumber.
            int tmpResult = CameraCodeNames.getFlagValue(o1.getRating()) - CameraCodeNames.getFlagValue(o2.getRating());
            tmpResult = (tmpResult == 0) ? (o1.getModifiedDate().compareTo(o2.getModifiedDate())) : tmpResult;
            tmpResult = (tmpResult == 0) ? (o1.fileNumber - o2.fileNumber) : tmpResult;
            return tmpResult;
        }
    }//#end inner class#

    public static final class IndexComparator extends BaseComparator {
        public IndexComparator(SortOrder order) {
            super(order);
        }

        @Override
        public final int compareItems(CameraItem o1, CameraItem o2) {
            return o1.fileNumber - o2.fileNumber;
        }
    }//#end inner class#

    /**
     * Sorts the given list in place by fileNumber and returns that same list.
     */
    public List<CameraItem> sortList(SortOrder order, List<CameraItem> targetList) {
        Collections.sort(targetList, new IndexComparator(order));
        return targetList;
    }

////////////////////////////////////////////////////////////////////////////////
    public EOSItemDatabase() {
        this.enableGrouping = false;
    }
    
    /**
     * Grouping is enabled by default with this constructor.
     */
    public EOSItemDatabase(VolumeState volume, FilterSpec filterSpec) {
        this(volume, filterSpec, true);
    }

    public EOSItemDatabase(VolumeState volume, FilterSpec filterSpec, boolean enableGrouping) {
        this();

        this.volume = volume;
        synchronized(this.volume) {
        }

        if(filterSpec != null) {
            this.filterSpec = filterSpec;
        }
        
        this.enableGrouping = enableGrouping;
    }

/////////////////////////////////////////////////////////////////////    
    public final ResultCode loadVolume(final VolumeState volume) {

        ResultCode result = ResultCode.NO_ERROR;
        
        // Asking again for the volume already loaded does nothing and returns NO_ERROR.
        if(this.volume != volume) {

            // get camera
            EOSCamera camera = EOSCore.INSTANCE.camera;

            try {

                // A missing or disconnected camera yields ERROR_BUSY through the SdkException
                // catch below.
                SdkException.throwIfNull(ResultCode.ERROR_BUSY, camera);
                SdkException.throwIf(!camera.connected, ResultCode.ERROR_BUSY);

                SdkException.throwIfNull(new ResultCode(1, 268436225), volume);

                // create command
                final AsyncCommand2 command = new EOSDirectoryTreeCommand(camera, volume.handle, 0L);
                command.callback = new CommandCallback() {
    
                    @Override
                    public final void onComplete(AsyncCommand2 asyncCommand) {
                        EOSDirectoryTreeCommand treeCommand = (EOSDirectoryTreeCommand)asyncCommand;
                        if(treeCommand.result.code == 0) {
                            // volume must be assigned before setItems, because setItems keeps only
                            // items whose thumb ref equals volume.handle.
                            EOSItemDatabase.this.volume = volume;
                            EOSItemDatabase.this.setItems(treeCommand.items);

                            // publish new tree
                            CoreEvent event = new CoreEvent(48, EOSItemDatabase.this);
                            EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, ((CameraCommand)asyncCommand).camera, event);
                        }
                    }
                };

                // enqueue command
                CommandQueue.INSTANCE.enqueue(command);
            }
            catch (SdkException exception){
                result = exception.error;
            }
            catch(Exception ex) {
                // set result
                result = ResultCode.ERROR_FAILED;
            }
        }

        return result;
    }
    
/////////////////////////////////////////////////////////////////////    
    public final void collectChildren(long dataRef, LinkedList<CameraItem> dest) {
        for(CameraItem instance : items) {
            // add parent directly, add folder items recursively
            if(dataRef == instance.getImageRef()) {
                if (instance.mediaType == 0) {   // folder
                    collectChildren(instance.dataRef, dest);
                }
                else {
                    dest.add(instance);
                }
            }
            // always add itself
            if(dataRef == instance.dataRef) {
                dest.add(instance);
            }
        }
    }

    /**
     * Matches the argument against each item's dataRef, not objectId, and returns the first match
     * or null.
     */
    public final CameraItem findItemById(long objectId) {

        CameraItem tmpResult = null;
        
        for(CameraItem instance : this.items) {
            if(instance.dataRef == objectId) {
                tmpResult = instance;
                break;
            }
        }
        
        return tmpResult;
    }
    
    /**
     * A value of -1 acts as a wildcard; mon == -1 selects YEAR mode even when day is set. Example:
     * (year, 3, -1) selects YEAR_MONTH mode. The cached path returns only the first matching
     * group; otherwise visibleItems are scanned by their UTC modified date. Any exception returns
     * null.
     */
    public final LinkedList getItemsByDate(int year, int mon, int day) {

        LinkedList<CameraItem> itemList = null;
        InfoType infoType = InfoType.EOS_DATABASE_INFO_DATE_YEAR_MONTH_DAY;
        
        try{
            itemList = new LinkedList<CameraItem>();
            infoType = (day == -1) ? InfoType.EOS_DATABASE_INFO_DATE_YEAR_MONTH : infoType;
            infoType = (mon == -1) ? InfoType.EOS_DATABASE_INFO_DATE_YEAR : infoType;
            
            if(this.dateIndex != null && this.dateIndex.infoType == infoType) {
                
                // only the first matching entry is taken
                for(Object item : this.dateIndex.entries) {
                    final DateGroup dateEntry = ((DateGroup)item);
                    if(year == dateEntry.year && (mon == -1 || mon == dateEntry.month) && (day == -1 || day == dateEntry.day)) {
                        itemList.addAll(dateEntry.groupItems);
                        break;
                    }
                }
            } else {
                
                Calendar dateTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

                for(CameraItem item : this.visibleItems) {
                    Date modifiedDate = item.getModifiedDate();
                    if (modifiedDate != null) {
                        dateTime.setTime(modifiedDate);

                        final int tmpYear = dateTime.get(Calendar.YEAR);
                        final int tmpMon  = dateTime.get(Calendar.MONTH) + 1;
                        final int tmpDay  = dateTime.get(Calendar.DAY_OF_MONTH);

                        if (year == tmpYear && (mon == -1 || mon == tmpMon) && (day == -1 || day == tmpDay)) {
                            itemList.add(item);
                        }
                    }
                }
            }
        } catch (Exception e){
            itemList = null;
        }

        return itemList;
    }

    /**
     * Matches storeId against groupId and returns null instead of an empty list.
     */
    public final LinkedList getItemsByStorage(int storeId) {

        LinkedList<CameraItem> itemList = new LinkedList<CameraItem>();

        for(CameraItem item : this.visibleItems) {
            if(item.groupId == storeId) {
                itemList.add(item);
            }
        }

        return (itemList.size() > 0) ? itemList : null;
    }

/////////////////////////////////////////////////////////////////////
}
