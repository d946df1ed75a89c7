/*
 * Narrows template records to the highest version per template number, while whole groups holding
 * an exempt template id keep all their records. filterVersionTemplateTree groups records by
 * number, keeps the record with the largest version number, and removes the others from the given
 * collection in place. versionControlFilter queries the records, makes them unique by id and
 * filters them through the same routine. Property lookups go through getDTProperty, which caches
 * each form and key pair in a table created for each filter call. The other helpers find
 * neighbouring versions in a descending list and format a version label.
 */
package kd.epm.emr.formplugin.template.helper;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.emr.business.template.TemplateInfo;

import org.apache.commons.collections4.CollectionUtils;

public class TemplateVersionHelper {

    /**
     * 过滤版本控制模板树
     * 
     * @param templateColls
     * @param templateEntity
     * @param noFilterIds
     */
    public static void filterVersionTemplateTree(Collection<DynamicObject> templateColls, String templateEntity,
        List<Long> noFilterIds) {
        Set<Long> passes = new HashSet<>();
        // Property cache for this call only; every record is assumed to share the entity type of
        // the first one looked up under templateEntity.
        Table<String, String, IDataEntityProperty> form2key2DTProps = HashBasedTable.create();
        // Records are grouped by their number field; each group holds every version of one
        // template.
        Map<String, List<DynamicObject>> templateGroups =
            templateColls.stream().collect(Collectors.groupingBy(e -> e
                .getString(getDTProperty(form2key2DTProps, templateEntity, "number", e))));
        templateGroups.forEach((number, tmpList) -> {
            // A lone version passes directly.
            if (tmpList.size() == 1) {
                passes.add(tmpList.get(0).getLong(
                    getDTProperty(form2key2DTProps, templateEntity, "id", tmpList.get(0))));
            } else {
                // The group list is sorted in place, highest version number first, so the first
                // entry is the latest version.
                tmpList.sort(new Comparator<DynamicObject>() {
                    @Override
                    public int compare(DynamicObject o1, DynamicObject o2) {
                        return -1
                            * o1.getBigDecimal(
                                getDTProperty(form2key2DTProps, templateEntity, "versionnumber", o1))
                                .compareTo(o2.getBigDecimal(getDTProperty(form2key2DTProps, templateEntity,
                                    "versionnumber", o2)));
                    }
                });
                passes.add(tmpList.get(0).getLong(
                    getDTProperty(form2key2DTProps, templateEntity, "id", tmpList.get(0))));
            }
        });
        // 无需过滤的分组集合
        Set<Long> noFilterGroups = CollectionUtils.isEmpty(noFilterIds) ? Sets.newHashSet()
            : templateColls.stream().filter(e -> noFilterIds.contains(e.getLong("id")))
                .map(e -> e.getLong("group")).collect(Collectors.toSet());
        // Records whose group contains a template id from noFilterIds are all kept; other records
        // are removed unless they are the latest of their number. For example, ids 10 and 11 share
        // a number with versions 1 and 2, so 10 is removed unless its group is exempt.
        templateColls.removeIf(t -> {
            // 如果该属性组不存在在过滤数据中并且不在有效id集合中，则过滤掉
            boolean noFilter = noFilterGroups.contains(t.getLong("group"));
            return !noFilter && !passes
                .contains(t.getLong(getDTProperty(form2key2DTProps, templateEntity, "id", t)));
        });
    }

    /**
     * 过滤版本控制模板树
     * 
     * @param templateColls
     * @param templateEntity
     */
    public static void filterVersionTemplateTree(Collection<DynamicObject> templateColls, String templateEntity) {
        filterVersionTemplateTree(templateColls, templateEntity, null);
    }

    /**
     * 获取紧密相关的版本配置
     * 
     * @param entityNumber
     * @param qfs
     * @return
     */
    public static Collection<DynamicObject> versionControlFilter(String entityNumber, QFilter[] qfs) {
        // The query fetches only the fields the filter reads: id, number, versionnumber and group,
        // plus name and templatecatalog.
        DynamicObjectCollection dynamicObjects =
            QueryServiceHelper.query(entityNumber, "id,number,name,versionnumber,group,templatecatalog", qfs);
        // id:template
        Map<Long, DynamicObject> templateMap =
            dynamicObjects.stream().collect(Collectors.toMap(e -> e.getLong("id"), e -> e));
        // Records are keyed by id, and Collectors.toMap throws on a repeated id; the filter
        // removes through the map's values view, so the returned collection is the filtered view.
        Collection<DynamicObject> values = templateMap.values();
        // 过滤数据
        filterVersionTemplateTree(values, entityNumber);
        return values;
    }

    public static IDataEntityProperty getDTProperty(
        Table<String, String, IDataEntityProperty> form2key2DTProps, String form, String key, DynamicObject obj) {
        // The first lookup of a form and key reads the property from the object's entity type and
        // stores it; later lookups reuse it, even a null result.
        IDataEntityProperty property = form2key2DTProps.get(form, key);
        if (property == null) {
            property = (IDataEntityProperty) obj.getDataEntityType().getProperties().get(key);
            form2key2DTProps.put(form, key, property);
        }
        return property;
    }

    /**
     * 获取上一个版本
     * 
     * @param templateId
     * @param templateInfos 排序的版本模板集合属性（倒序）
     * @return
     */
    public static <T extends TemplateInfo> Tuple<T, T> getLastAndNextVersion(Long templateId, List<T> templateInfos) {
        // Both sides stay null for an empty list.
        Tuple<T, T> result = new Tuple<T, T>(null, null);
        if (CollectionUtils.isEmpty(templateInfos)) {
            return result;
        }
        // An id not in the list leaves index 0, so the first entry is treated as the current one.
        int index = 0;
        for (int i = 0; i < templateInfos.size(); i++) {
            if (templateInfos.get(i).getId() == templateId.longValue()) {
                index = i;
                break;
            }
        }
        // The list is newest first, so item2 is the newer neighbour and item1 the older one; e.g.
        // in [v3, v2, v1] with v2 current, item1 is v1 and item2 is v3.
        if ((index - 1) >= 0) {
            result = new Tuple<>(result.item1, templateInfos.get(index - 1));
        }
        if ((index + 1) < templateInfos.size()) {
            result = new Tuple<>(templateInfos.get(index + 1), result.item2);
        }
        return result;
    }

    /**
     * 格式化版本号
     * 
     * @param versionNumber
     * @return
     */
    public static String formatVersionNumber(BigDecimal versionNumber) {
        // Only the integer part is printed, with one decimal place; e.g. 3 gives "V3.0".
        return String.format("V%.1f", versionNumber.longValue() / 1.0F);
    }

}
