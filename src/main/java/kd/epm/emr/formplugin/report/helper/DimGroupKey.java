/*
 * Maps each dimension number in the given list to its position. A repeated number keeps its last
 * position. Asking for a number not in the list throws IllegalArgumentException with a localized
 * message.
 */
package kd.epm.emr.formplugin.report.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class DimGroupKey {

    private Map<String, Integer> map;

    public DimGroupKey(List<String> dims) {
        this.map = new HashMap<>(dims.size());
        for (int index = 0; index < dims.size(); index++) {
            map.put(dims.get(index), index);
        }
    }

    public int getIndex(String dimNumber){
        Integer index = this.map.get(dimNumber);
        if (index == null) {
            throw new IllegalArgumentException(String.format(ResManager.loadKDString("维度编码：%s异常。", "DimGroupKey_0", "epm-emr-formplugin"), dimNumber));
        }
        return index;
    }
}
