/*
 * Collects data-type dimension numbers and per-dimension DataTypeCacheInfo for a model. Both are
 * cached in the thread cache, and when a page cache is given, in the page cache too. The number
 * list is stored there as JSON and the info map as serialized bytes. getAllDataType reads the
 * cached map, rebuilds an entry for each current dimension number, and stores the map back.
 */
package kd.epm.emr.formplugin.report.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.ThreadCache;
import kd.bos.form.IPageCache;
import kd.epm.emr.formplugin.report.cache.DataTypeCacheInfo;
import kd.epm.epbs.common.util.ObjectSerialUtil;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class MemberDataTypeHelper implements IDataTypeConstant {

    /**
     * The caller gets a new copy of the thread-cached list, so changing it leaves the cache
     * untouched. On a thread-cache miss, the list comes from the page cache's JSON when present,
     * and otherwise from the model lookup. The resulting list, even an empty one, is then written
     * back to the page cache.
     */
    public static List<String> getDataTypeDimNums(IPageCache pageCache,long modelId){
        List<String> dimNums = new ArrayList<>(16);
        dimNums.addAll((List<String>)ThreadCache.get(CACHE_DATATYPEDIMNUMS, ()->{
            List<String> dims=new ArrayList<>(16);
            if(pageCache==null){
                dims.addAll(getDataTypeDimNums(modelId));
            }else{
                String cache = pageCache.get(CACHE_DATATYPEDIMNUMS);
                if(StringUtils.isNotEmpty(cache)){
                    dims.addAll((Collection<String>) ObjectSerialUtil.parseObject(cache, List.class));
                }else {
                    dims.addAll(getDataTypeDimNums(modelId));
                }
                pageCache.put(CACHE_DATATYPEDIMNUMS, ObjectSerialUtil.toJson(dims));
            }
            return dims;
        }));
        return dimNums;
    }

    public static Map<String, DataTypeCacheInfo> getAllDataType(long modelId,IPageCache pageCache){
        // Every current dimension number gets a newly built DataTypeCacheInfo in place of any
        // cached one, while entries under other keys are kept. The map is cached again only when
        // there is at least one dimension number.
        Map<String, DataTypeCacheInfo> cacheMap = getDataTypeFromCache(pageCache);
        List<String> dimNums = getDataTypeDimNums(pageCache,modelId);
        if(CollectionUtils.isNotEmpty(dimNums)){
            dimNums.forEach(cacheMap::remove);
        }
        if(CollectionUtils.isNotEmpty(dimNums)){
            dimNums.forEach((d)->{
                DataTypeCacheInfo info = cacheMap.put(d, new DataTypeCacheInfo(modelId,getEntityByNum(d),d));
            });
            cacheDataTypeInfo(pageCache,cacheMap);
        }
        return cacheMap;
    }
    public static void cacheDataTypeInfo(IPageCache pageCache,Map<String, DataTypeCacheInfo> cacheMap){
        // Without a page cache, the map object itself goes into the thread cache. With one, its
        // byte-serialized form is stored under the same key.
        if(pageCache==null){
            ThreadCache.put(DIMDATATYPECACHE,cacheMap);
        }else{
            pageCache.put(DIMDATATYPECACHE,ObjectSerialUtil.toByteSerialized(cacheMap));
        }
    }

    /**
     * Returns the dimension number unchanged as the entity name.
     */
    public static String getEntityByNum(String dimNum) {
        return dimNum;
    }

    /**
     * Returns a new, empty list for any model id.
     */
    public static List<String> getDataTypeDimNums(long modelId){
        return new ArrayList<>(16);
    }

    public static Map<String, DataTypeCacheInfo> getDataTypeFromCache(IPageCache pageCache) {
        // Results are copied into a new map, so the remove and put calls in getAllDataType do not
        // change the cached map directly. For a page, the deserialized map is kept in the thread
        // cache under the page id joined by "|" with "dt". This lets later calls in the same
        // thread skip deserializing again.
        Map<String, DataTypeCacheInfo> cacheInfoMap = new HashMap<>(16);
        if(pageCache==null){
            cacheInfoMap.putAll((Map<String, DataTypeCacheInfo>) ThreadCache.get(DIMDATATYPECACHE, HashMap::new));
        }else{
            // 以页面id为key缓存到线程中，避免重复反序列化页面缓存
            cacheInfoMap.putAll((Map<String, DataTypeCacheInfo>)ThreadCache.get(String.join(SPILT_SIGN, pageCache.getPageId(), CACHE_SUFFIX), () ->{
                String dimCacheInfo = pageCache.get(DIMDATATYPECACHE);
                Map<String, DataTypeCacheInfo> cachemap=new HashMap<>(16);
                if(StringUtils.isNotEmpty(dimCacheInfo)){
                    cachemap = (Map<String, DataTypeCacheInfo>) ObjectSerialUtil.deSerializedBytes(dimCacheInfo);
                }
                return cachemap;
            }));
        }
        return cacheInfoMap;
    }
}
