/*
 * Hands out groups of rows page by page. The key order is fixed from the map's key iteration order
 * at construction, and currentIndex is a cursor that only moves forward.
 */
package kd.epm.emr.formplugin.report.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.epm.epbs.business.olap.bean.Row;

/**
 *  按页返回分组结果
 *
 */
public class ResultPage implements Serializable{

    private static final long serialVersionUID = -392038235856288403L;
    int currentIndex = 0;
    String keyIndex;
    int size;

    Map<MemberGroupKey, List<Row>> rowMap;

    List<MemberGroupKey> keys = new ArrayList<>(16);


    public ResultPage(Map<MemberGroupKey, List<Row>> rowMap) {
        this.rowMap = rowMap;
        this.size = rowMap.size();
        this.keys.addAll(rowMap.keySet());
    }

    public Map<MemberGroupKey, List<Row>> getNextPageRowMap(int pageSize) {
        // Example: with 10 keys, currentIndex 8 and pageSize 5, only 2 keys remain, so 2 entries
        // are returned and the cursor moves to 10. A negative pageSize means all remaining keys,
        // and once the cursor reaches the end each call returns an empty map.
        int noPopRowsize = size - currentIndex;

        if(pageSize<0){
            pageSize = keys.size();
        }
        if (pageSize > noPopRowsize) {
            pageSize = noPopRowsize;
        }
        Map<MemberGroupKey, List<Row>> pageRowMap = new LinkedHashMap<>(pageSize);
        MemberGroupKey groupKey;
        for (int i = 0; i < pageSize; i++) {
            groupKey = keys.get(currentIndex + i);
            pageRowMap.put(groupKey, rowMap.get(groupKey));
        }
        currentIndex += pageSize;
        return pageRowMap;
    }

    public Map<MemberGroupKey, List<Row>> getRowMap() {
        return rowMap;
    }

}
