/*
 * Raw ArrayList of boxed tag numbers: one constructor wraps a single caller-given int, the other
 * fills a fixed list of short values in a set order.
 */
package app.iptc;

import java.util.ArrayList;

public final class ExifTagList extends ArrayList {

    /**
     * Autoboxing stores an Integer here, not a Short, and Integer.equals never matches a Short, so
     * contains or indexOf must be called with the boxed type that matches the constructor used.
     */
    public ExifTagList(int tag) {
        add(tag);
    }

    /**
     * Adds 81 Short values: 49 listed first in unsorted order, then the consecutive values 0
     * through 31, so callers can't rely on the list being sorted.
     */
    public ExifTagList() {
        add((short) 271);
        add((short) 272);
        add((short) 274);
        add((short) 306);
        add((short) 315);
        add((short) 318);
        add((short) 319);
        add((short) 529);
        add((short) 531);
        // Negative literals are 16-bit values with the top bit set; read as unsigned, each equals
        // 65536 plus its value, and an int above 32767 only matches one after that same
        // conversion.
        add((short) -32104);
        add((short) -30871);
        add((short) -30683);
        add((short) -32102);
        add((short) -32099);
        add((short) -30686);
        add((short) -30681);
        add((short) -30672);
        add((short) -30670);
        add((short) -30669);
        add((short) -28669);
        add((short) -28668);
        add((short) -28656);
        add((short) -28655);
        add((short) -28654);
        add((short) -28415);
        add((short) -28159);
        add((short) -28158);
        add((short) -28156);
        add((short) -28153);
        add((short) -28151);
        add((short) -28150);
        add((short) -28026);
        add((short) -28016);
        add((short) -28015);
        add((short) -28014);
        add((short) -24575);
        add((short) -24574);
        add((short) -24573);
        add((short) -24571);
        add((short) -23551);
        add((short) -23550);
        add((short) -23549);
        add((short) -23546);
        add((short) -23504);
        add((short) -23503);
        add((short) -23502);
        add((short) -23500);
        add((short) -23499);
        add((short) -23296);
        add((short) 0);
        add((short) 1);
        add((short) 2);
        add((short) 3);
        add((short) 4);
        add((short) 5);
        add((short) 6);
        add((short) 7);
        add((short) 8);
        add((short) 9);
        add((short) 10);
        add((short) 11);
        add((short) 12);
        add((short) 13);
        add((short) 14);
        add((short) 15);
        add((short) 16);
        add((short) 17);
        add((short) 18);
        add((short) 19);
        add((short) 20);
        add((short) 21);
        add((short) 22);
        add((short) 23);
        add((short) 24);
        add((short) 25);
        add((short) 26);
        add((short) 27);
        add((short) 28);
        add((short) 29);
        add((short) 30);
        add((short) 31);
    }
}
