/*
 * Keeps report tab models and the tab manager in the page cache as serialized strings, and builds
 * a model through the data provider when none is cached. A model is stored under its own cache
 * key, but lookups read the entry named by the tab key. The manager lives under one fixed key.
 * Callers get deserialized copies, so changes to the manager must be written back with
 * cacheReportTabInfoManager.
 */
package kd.epm.emr.formplugin.report.multi;

import java.util.Iterator;

import kd.bos.form.IPageCache;
import kd.bos.util.StringUtils;
import kd.epm.epbs.common.util.ObjectSerialUtil;

public class ReportCacheService {
    private IPageCache cache;
    private IReportTabModelDataProvider dataProvider;
    private static final String KEY_TAB_MANAGER = "KEY_TAB_MANAGER";
    public ReportCacheService(IPageCache cache,IReportTabModelDataProvider dataProvider) {
        this.cache = cache;
        this.dataProvider = dataProvider;
    }

    public ReportTabModel getReportTabModel(ReportTabInfo tab){
        // Deserialization drops the model's transient page cache, so it is reattached here;
        // without it the model's lazy getters would have no cache to read from.
        String serial = cache.get(tab.getTabKey());
        ReportTabModel ci = null;
        if(StringUtils.isNotEmpty(serial)){
            ci =  (ReportTabModel) ObjectSerialUtil.deSerializedBytes(serial);
            ci.setPageCache(cache);
        } else {
            ci = queryAndCache(tab);
        }
        return ci;
    }

    public ReportTabModel getReportModelByForce(ReportTabInfo tab){
        return queryAndCache(tab);
    }

    public ReportTabModel queryAndCache(ReportTabInfo tab){
        ReportTabModel ci = dataProvider.query4Cache(tab, this.cache);
        cacheReportTabModel(ci);
        return ci;
    }

    /**
     * Stores only the serialized model, whose non-transient state is its cache key and template
     * id; sheet and spread data are not written here.
     */
    public void cacheReportTabModel(ReportTabModel item){
        item.lightCache();
    }

    public void cacheReportTabInfoManager(ReportTabManager manager){
        cache.put(KEY_TAB_MANAGER, ObjectSerialUtil.toByteSerialized(manager));
    }

    public ReportTabManager getReportTabInfoManager(){
        String serial = cache.get(KEY_TAB_MANAGER);
        if(StringUtils.isNotEmpty(serial))
            return (ReportTabManager) ObjectSerialUtil.deSerializedBytes(serial);
        return null;
    }

    public void releaseTabManager(ReportTabManager m){
        Iterator<ReportTabInfo> it = m.iterator();
        while(it.hasNext()){
            release(it.next().getTabKey());
        }
        cache.remove(KEY_TAB_MANAGER);
    }

    public void release(String ... cacheKeys){
        for(String k : cacheKeys){
            cache.remove(k);
        }
    }
}
