package app.exif;

import java.util.ArrayList;

/**
 * Interoperability IFD tags kept when stripping: InteroperabilityIndex (1) and
 * InteroperabilityVersion (2), stored as Short like IfdEntry.tag.
 */
public final class TagList extends ArrayList<Short> {

    public TagList() {
        add((short) 1);
        add((short) 2);
    }
}
