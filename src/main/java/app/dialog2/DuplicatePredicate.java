package app.dialog2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Predicate;

// Matches values that occur more than once in the list.
public final class DuplicatePredicate implements Predicate<String> {
    public final ArrayList values;

    @Override
    public final boolean test(String value) {
        // Scans the whole list on each call, so every copy of a repeated value matches. A null
        // value counts the nulls in the list.
        return Collections.frequency(this.values, value) > 1;
    }

    public DuplicatePredicate(ArrayList values) {
        this.values = values;
    }
}
