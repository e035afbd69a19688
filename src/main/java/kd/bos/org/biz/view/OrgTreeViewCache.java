/*
 * Wraps an IPageCache for the org tree, choosing plain text or JSON by the put overload called.
 */
package kd.bos.org.biz.view;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;

/**
 * 组织树的页面缓存：文本原样保存，对象保存为JSON，null清除缓存。
 */
public class OrgTreeViewCache {

    private final IPageCache pageCache;

    public OrgTreeViewCache(IPageCache pageCache) {
        this.pageCache = pageCache;
    }

    public String get(String key) {
        return this.pageCache.get(key);
    }

    /**
     * 文本原样保存（如根节点ID），读取时不需反序列化
     */
    public void put(String key, String value) {
        // Null is never written; it removes the key instead, as the object overload does.
        if (value == null) {
            remove(key);
        } else {
            this.pageCache.put(key, value);
        }
    }

    /**
     * 对象保存为JSON，读取时用SerializationUtils.fromJsonString还原
     */
    public void put(String key, Object value) {
        if (value == null) {
            remove(key);
        } else {
            // Any non-null object is serialized, so a caller must read it back with the matching
            // type.
            this.pageCache.put(key, SerializationUtils.toJsonString(value));
        }
    }

    public void remove(String key) {
        this.pageCache.remove(key);
    }
}
