/*
 * Walks a map of phone numbers to cached display names, looks each number up again and saves any
 * changed, non-empty name through the cache. It signals ContactCache once the walk ends.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class ValueRefreshTask implements Runnable {
    final ContactCache cache;
    private ConcurrentHashMap entries;

    public ValueRefreshTask(ContactCache cache, ConcurrentHashMap entries)
    {
        this.cache = cache;
        this.entries = entries;
    }

    public final void run()
    {
        // ConcurrentHashMap iteration tolerates concurrent changes, and the map holds no null keys
        // or values, so value is never null here.
        for (Map.Entry entry : (Set<Map.Entry>) entries.entrySet())
        {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            // An entry is skipped only when both key and value are empty; a number with an empty
            // value is still looked up.
            if (TextUtils.isEmpty(key) && TextUtils.isEmpty(value))
                continue;
            String displayName = ThemeSettings.getDisplayNameFromPhoneNumber(cache.context, key);
            // store the looked-up name only when it differs from the cached one
            if (!TextUtils.isEmpty(displayName) && !value.equals(displayName))
                cache.savePhoneName(key, displayName);
        }

        ContactCache.onRefreshFinished();
    }
}
