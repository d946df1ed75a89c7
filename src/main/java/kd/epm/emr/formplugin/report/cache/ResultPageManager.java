/*
 * Maps position keys to paged group results and keeps the whole map in the page cache as one
 * serialized string under CACHEKEY. A request rebuilds the manager with getOrInitResultPageManager
 * and reads rows with getNextPageRows, which moves that page's cursor. It then writes the manager
 * back with cacheManager so the next request continues from there. clearCache drops the stored
 * state.
 */
package kd.epm.emr.formplugin.report.cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IPageCache;
import kd.epm.epbs.business.olap.bean.Row;
import kd.epm.epbs.common.util.ObjectSerialUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 分页信息缓存
 *
 */
public class ResultPageManager extends HashMap<String, ResultPage> {

    private static final long serialVersionUID = -392038235856288403L;

    public static final String CACHEKEY = "ResultPageManagerCache";

    int pageSize;

    public ResultPageManager(int pageSize) {
        super();
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * 从pageCache加载缓存
     * 
     * @param pageCache
     */
    public void initResultPageManager(IPageCache pageCache) {
        String cacheStr = pageCache.get(CACHEKEY);
        if (StringUtils.isNotEmpty(cacheStr)) {
            // Only the map entries are copied. The page size stored with the serialized manager is
            // not restored, so the size passed to the constructor applies.
            this.putAll((Map<? extends String, ? extends ResultPage>) ObjectSerialUtil.deSerializedBytes(cacheStr));
        }
    }

    /**
     * pageCache中是否有缓存，有则从缓存中加载
     * 
     * @param pageSize
     * @param pageCache
     * @return
     */
    public static ResultPageManager getOrInitResultPageManager(int pageSize, IPageCache pageCache) {
        ResultPageManager resultPageManager = new ResultPageManager(pageSize);
        resultPageManager.initResultPageManager(pageCache);
        return resultPageManager;
    }

    public Map<MemberGroupKey, List<Row>> getNextPageRows(String posKey) {
        ResultPage resultPage = get(posKey);
        if (resultPage == null) {
            // An unknown key yields a fresh empty map that is not stored in the manager.
            return new HashMap<>(16);
        }
        return resultPage.getNextPageRowMap(this.pageSize);
    }

    public Map<MemberGroupKey, List<Row>> getAllRows(String posKey) {
        ResultPage resultPage = get(posKey);
        if (resultPage == null) {
            return new HashMap<>(16);
        }
        return resultPage.getRowMap();
    }

    public static void clearCache(IPageCache pageCache) {
        pageCache.remove(CACHEKEY);
    }

    public void cacheManager(IPageCache pageCache) {
        // Serializes the whole manager, including every page's cursor. Without this call, the
        // cursor advance from getNextPageRows is lost when the manager is next rebuilt from the
        // cache.
        String cacheStr = ObjectSerialUtil.toByteSerialized(this);
        pageCache.put(CACHEKEY, cacheStr);
    }
}
