/*
 * Keeps one shared map from group ID to the name a JPEG was sent under. put takes the group ID
 * first, and a later put for the same group replaces the name.
 */
package app.transfer;

import java.util.HashMap;
import java.util.Map;

/** グループIDごとに JPEG を送った名前を覚え、同じグループの WAV をその名前で送る。 */
public final class WavNameCache {
    private static final WavNameCache INSTANCE = new WavNameCache();
    public final Map<Integer, String> entries = new HashMap<>();

    public static WavNameCache getInstance() {
        return INSTANCE;
    }

    public final void put(int groupId, String sentName) {
        entries.put(groupId, sentName);
    }

    @Override
    public final void finalize() {
        entries.clear();
    }
}
