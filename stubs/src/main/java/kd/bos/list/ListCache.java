// Stand-in for the platform's ListCache: what a list keeps for a control in its page cache.
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;

public class ListCache {

    private final IPageCache pageCache;
    private final String key;

    public ListCache(IPageCache pageCache, String key) {
        this.pageCache = pageCache;
        this.key = key;
    }

    public void setFilterContainerTitle(LocaleString title) {
        pageCache.put(key + ".title", SerializationUtils.toJsonString(title));
    }

    public LocaleString getFilterContainerTitle() {
        String title = pageCache.get(key + ".title");
        return title == null ? null : SerializationUtils.fromJsonString(title, LocaleString.class);
    }
}
