/*
 * Shared string constants for data-type dimension caching. They include the cache keys, plus the
 * separator and suffix that form the per-page thread-cache key.
 */
package kd.epm.emr.formplugin.report.helper;

public interface IDataTypeConstant {
    /** 存放数据类型维度数据cacheKey */
    String DATATYPE_CACHE_KEY="DataTypeCacheInfo";
    /** 拼接符 */
    String SPILT_SIGN = "|";
    String EMUN_SUFFIX_SIGN = "enumitem";
    /** 缓存的数据类型维度编码 */
    String CACHE_DATATYPEDIMNUMS = "dataTypeDimNums";
    /**缓存后缀*/
    String CACHE_SUFFIX = "dt";
    /** 维度类别与存储在实体的缓存  */
    String DIMDATATYPECACHE="dimCacheInfo";
}
