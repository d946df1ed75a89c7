// Replacement for the base module's page cache proxy: writes are kept in the proxy and handed to the page cache on push.
package kd.epm.epbs.formplugin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IPageCache;

public interface IPageCacheProxy {
    class PageCacheProxy implements IPageCache {
        private final IPageCache original;
        /** Pending writes; a null value is a pending removal. */
        private final Map<String, String> pending = new LinkedHashMap<>();

        public PageCacheProxy(IPageCache original) {
            this.original = original;
        }

        public IPageCache getProxy() {
            return this;
        }

        public IPageCache getOriginalPageCache() {
            return original;
        }

        @Override
        public String getPageId() {
            return original.getPageId();
        }

        public void pushCache() {
            pending.forEach(original::put);
            pending.clear();
        }

        @Override
        public String get(String key) {
            return pending.containsKey(key) ? pending.get(key) : original.get(key);
        }

        @Override
        public void put(String key, String value) {
            pending.put(key, value);
        }

        @Override
        public void put(Map<String, String> map) {
            pending.putAll(map);
        }

        @Override
        public void remove(String key) {
            pending.put(key, null);
        }

        @Override
        public Map<String, String> getAll() {
            Map<String, String> all = new HashMap<>(original.getAll());
            pending.forEach((k, v) -> {
                if (v == null) {
                    all.remove(k);
                } else {
                    all.put(k, v);
                }
            });
            return all;
        }
    }
}
