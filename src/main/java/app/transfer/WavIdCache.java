/*
 * Keeps one shared map from group ID to the failing result code. put takes the code first and the
 * group ID second, and a later put for the same group replaces the code.
 */
package app.transfer;

import java.util.HashMap;
import java.util.Map;

/** 送信に失敗したグループIDとその結果コード。同じグループの WAV は送らずに同じコードで失敗させる。 */
public final class WavIdCache {
    private static final WavIdCache INSTANCE = new WavIdCache();
    public final Map<Integer, Integer> entries = new HashMap<>();

    public static WavIdCache getInstance() {
        return INSTANCE;
    }

    public final void put(int resultCode, int groupId) {
        entries.put(groupId, resultCode);
    }

    @Override
    public final void finalize() {
        entries.clear();
    }
}
