/*
 * Keeps the drag-and-drop points of a template page in the page cache as a JSON list of string
 * maps under the key "allPoint", and keeps each point's member or property value in its own cache
 * entry keyed by the point's sign. Dimensions, properties, table fields and dimension members are
 * flattened into such maps and rebuilt from them, and buildSign joins entity, number, panel and
 * quote type into the sign that identifies a point. elementDrop reorders or moves a map inside a
 * list the caller supplies, and lets an optional ITemplateDynamicPage choose insert positions and
 * remove the old entry. Lists read from the cache are fresh copies, so callers must write changes
 * back with updateAllPoint. It also zeroes the padding and margin of ControlAp styles.
 */
package kd.epm.emr.formplugin.template.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.ControlAp;
import kd.bos.util.StringUtils;
import kd.epm.emr.business.template.dimension.DefaultDimension;
import kd.epm.emr.business.template.dimension.IDimension;
import kd.epm.emr.business.template.quote.QuoteTypeEnum;
import kd.epm.emr.common.template.EmrDefaultDimMember;
import kd.epm.emr.formplugin.template.ITemplateDynamicPage;
import kd.epm.epbs.common.constant.TemplateConstant;
import kd.epm.epbs.common.model.IDimensionMember;
import kd.epm.epbs.common.model.PropertyEntry;
import kd.epm.epbs.common.model.bean.relation.FieldBean;
import kd.epm.epbs.common.util.IDUtils;

/**
 * 模版点位（拖拽）帮助类
 */
public class TemplateDynamicPageHelper implements TemplateConstant {

    private static final Log log = LogFactory.getLog(TemplateDynamicPageHelper.class);

    /**
     * Holds all cached state apart from dropPanel; getInstance builds a new helper on each call,
     * so dropPanel has to be set again on every instance before drop handling.
     */
    private IPageCache pageCache;

    /**
     * elementDrop and getPanelForEventArgs read a key found in this set as a container, and any
     * other key as a point sign.
     */
    private Set<String> dropPanel = Sets.newHashSet(); // 可拖入容器集合

    private TemplateDynamicPageHelper(IPageCache pageCache) {
        this.pageCache = pageCache;
    }

    public static TemplateDynamicPageHelper getInstance(IPageCache pageCache) {
        return new TemplateDynamicPageHelper(pageCache);
    }

    public IPageCache getPageCache() {
        return pageCache;
    }


    // ==== 点位缓存部分====
    //清空缓存中的点位集合
    public void cleanAllPoint() {
        // Once the key is removed, getAllPoint returns a new empty list.
        getPageCache().remove("allPoint");
    }


    // 修改allPoint
    public void updateAllPoint(List<Map<String, String>> list) {
        // Replaces the whole stored list, because edits made to lists returned by getAllPoint
        // reach the cache only through this call.
        getPageCache().put("allPoint", SerializationUtils.toJsonString(list));
    }


    // 将指定点位列表保存到缓存中
    public void cacheAllPoint(List<Map<String, String>> list) {
        // An empty input leaves the cache untouched; otherwise the new maps are appended after the
        // stored ones with no duplicate check, so caching the same sign twice stores two maps.
        if (!list.isEmpty()) {
            List<Map<String, String>> mapList = new ArrayList<>(16);
            List<Map<String, String>> ap = getAllPoint();
            if (ap != null) {
                mapList.addAll(ap);
            }
            mapList.addAll(list);
            updateAllPoint(mapList);
        }
    }

    // 编辑点位后更新点位集合中的值
    public void updateAllPointMapBySign(String sign, String value) {
        // Every map whose sign matches gets the new value, and the list is then written back; with
        // nothing cached, an empty list is stored.
        List<Map<String, String>> ap = getAllPoint();
        if (ap != null) {
            ap.forEach(map -> {
                if (map.get("sign").equals(sign)) {
                    map.put("value", value);
                }
            });
            updateAllPoint(ap);
        }
    }

    // 获取集合中所有map
    public List<Map<String, String>> getAllPoint() {
        List<Map<String, String>> list = null;
        String seria = getPageCache().get("allPoint");
        if (StringUtils.isNotEmpty(seria)) {
            // Deserialised as a raw List, so the element types come from the JSON and the cast is
            // unchecked; each call returns a new mutable list and never returns null.
            list = (List<Map<String, String>>) SerializationUtils.fromJsonString(seria, List.class);
        } else {
            list = Lists.newArrayList();
        }
        return list;
    }

    // 通过panelSign过滤指定数据
    public List<Map<String, String>> getAllPoint(String panelSign) {
        return getAllPoint(getAllPoint(), panelSign);
    }

    // 通过panelSign过滤指定数据
    public List<Map<String, String>> getAllPoint(List<Map<String, String>> allPoint, String panelSign) {
        // Keeps the cache order; panelSign must be non-null, while maps lacking a "panel" key are
        // just skipped.
        return allPoint.stream().filter(e -> panelSign.equals(e.get("panel"))).collect(Collectors.toList());
    }

    // 从list中通过sign获取指定数据
    public Map<String, String> getPointBySign(String sign) {
        // Takes the first match in cache order; an unknown sign gives an empty map, so callers get
        // null for every key instead of an exception.
        return getAllPoint().stream().filter(e -> sign.equals(e.get("sign"))).findFirst()
                .orElseGet(Maps::newHashMap);
    }

    // 维度实体转缓存数据
    public Map<String, String> getDimMessageMap(String panelSign, IDimension dimension) {
        return getDimMessageMap(panelSign, dimension, false);
    }

    // 维度实体转缓存数据
    public Map<String, String> getDimMessageMap(String panelSign, IDimension dimension, boolean isFilterDim) {
        Map<String, String> map = new HashMap<>(10);
        map.put("id",String.valueOf(dimension.getId()));
        map.put("name", dimension.getName());
        map.put("number", dimension.getNumber());
        map.put("shortnumber", dimension.getShortNumber());
        map.put("entity", dimension.getMemberModel());
        map.put("seq", String.valueOf(dimension.getDSeq()));
        map.put("panel", panelSign);
        // The sign uses the member model as entity and the dimension number, tagged with the
        // MEMBER quote type.
        map.put("sign", buildSign(dimension.getMemberModel(), dimension.getNumber(), panelSign, QuoteTypeEnum.MEMBER.getValue()));
        return map;
    }

    // 属性实体转缓存数据
    public Map<String, String> getPropertyMessageMap(String panelSign, PropertyEntry property, String propertyEntity) {
        Map<String, String> map = new HashMap<>(10);
        map.put("id", String.valueOf(property.getId()));
        map.put("name", property.getName());
        map.put("number", property.getNumber());
        map.put("seq",String.valueOf(property.getDseq()));
        map.put("panel", panelSign);
        // Unlike dimensions and fields, the second sign segment here is the property id, not its
        // number.
        map.put("sign", buildSign(propertyEntity, String.valueOf(property.getId()), panelSign, QuoteTypeEnum.PROPERTY.getValue()));
        return map;
    }


    // 表模型字段转缓存数据
    public Map<String, String> getFieldMessageMap(String panelSign, FieldBean field) {
        // Field maps carry no "seq", so they cannot be passed to buildDimension.
        Map<String, String> map = new HashMap<>(10);
        map.put("id",String.valueOf(field.getId()));
        map.put("name", field.getName());
        map.put("number", field.getNumber());
        map.put("panel", panelSign);
        map.put("sign", buildSign(field.getDataEntityNumber(), field.getNumber(), panelSign, QuoteTypeEnum.FIELD.getValue()));
        return map;
    }

    // 获取维度成员缓存数据
    public Map<String, String> getDimMemberMessageMap(Long memberId, String memberNumber, String memberName, int scope, String type, Long viewId, String parentNum) {
        Map<String, String> map = new HashMap<>(8);
        map.put("id", IDUtils.toString(memberId));
        map.put("number", memberNumber);
        map.put("name", memberName);
        map.put("scope", String.valueOf(scope));
        // An empty type is left out, and buildDimensionMember then falls back to the MEMBER quote
        // type.
        if (StringUtils.isNotEmpty(type)) {
            map.put("type", type);
        }
        map.put("view", IDUtils.toString(viewId));
        map.put("parentnum", parentNum);
        return map;
    }

    // 获取维度实体
    public IDimension buildDimension(Map<String, String> map) {
        // Requires a numeric "seq"; a missing or non-numeric value makes parseInt throw
        // NumberFormatException.
        return new DefaultDimension(IDUtils.toLong(map.get("id")),
                map.get("name"),
                map.get("number"),
                Integer.valueOf(Integer.parseInt(map.get("seq"))));
    }

    // 获取维度成员实体
    public IDimensionMember buildDimensionMember(Map<String, String> map) {
        // "scope" must be numeric, as written by getDimMemberMessageMap.
        IDimensionMember member = new EmrDefaultDimMember(IDUtils.toLong(map.get("id")),
                map.get("name"),
                map.get("number"),
                Integer.parseInt(map.get("scope")));
        String type = map.get("type");
        if (StringUtils.isEmpty(type)) {
            type = QuoteTypeEnum.MEMBER.getValue();
        }
        member.setType(type);
        member.setViewId(IDUtils.toLong(map.get("view")));
        member.setParentNum(map.get("parentnum"));
        return member;
    }

    /**
     * The type is appended to the panel segment before joining, and the result is lower-cased; for
     * example ("Ent", "Acc", "PanelA", "T") gives "ent!acc!panela!t", and an empty type gives
     * "ent!acc!panela".
     */
    public String buildSign(String entity, String number, String panelSign, String signType) {
        if (StringUtils.isNotEmpty(signType)) {
            panelSign = panelSign + "!" + signType;
        }
        return (entity + "!" + number + "!" + panelSign).toLowerCase(Locale.ENGLISH);
    }

    public QuoteTypeEnum getSignType(String sign) {
        if (StringUtils.isNotEmpty(sign)) {
            String[] p = sign.split("!");
            // The type is read from the fourth "!" segment, so a sign built without a type yields
            // null, and a "!" inside the entity or number would shift the segments.
            if (p.length >= 4) {
                return QuoteTypeEnum.getByValule(p[3]);
            }
        }
        return null;
    }

    // 获取可拖入panel容器
    public Set<String> getDropPanel() {
        return dropPanel;
    }

    // 设置可拖入panel容器
    public void setDropPanel(Set<String> dropPanel) {
        this.dropPanel = dropPanel;
    }

    // 通过eventArgs获取目标点位panel
    public String getPanelForEventArgs(String ekey) {
        // A drop-panel key is returned as is; any other key is looked up as a sign, and an unknown
        // sign yields null.
        if (getDropPanel() != null && getDropPanel().contains(ekey)) {
            return ekey;
        }
        Map<String, String> targetElementMap = getPointBySign(ekey);
        return targetElementMap.get("panel");
    }

    // 克隆map
    public Map<String, String> cloneMap(Map<String, String> sourceMap) {
        // A shallow copy is enough here because the values are strings, so elementDrop can edit
        // the clone without touching the source map.
        Map<String, String> newMap = new HashMap<>(sourceMap.size());
        newMap.putAll(sourceMap);
        return newMap;
    }

    private void putValue(String sign, Object value) {
        String valueStr;
        if (value instanceof String) {
            valueStr = (String) value;
        } else {
            // Non-string values are stored as JSON and null is stored as "", which getValue treats
            // as absent.
            valueStr = value != null ? SerializationUtils.toJsonString(value) : "";
        }
        getPageCache().put(sign, valueStr);
    }

    private <T> T getValue(String sign, Class<T> valueType) {
        T t = null;
        String seria = getPageCache().get(sign);
        // Returns null for a missing or empty entry; the public getters turn that into an empty
        // collection.
        if (StringUtils.isNotEmpty(seria)) {
            t = SerializationUtils.fromJsonString(seria, valueType);
        }
        return t;
    }

    // 缓存维度成员
    public void putDimMemberValue(String sign, Object value) {
        putValue(sign, value);
    }

    // 保存点位的同时更新allPoint
    public void putDimMemberValueAndUpdateAllPoint(String sign, Object value, String mapValue) {
        // Stores the value under the sign's own cache key and copies mapValue into that point's
        // "value" field in allPoint.
        putDimMemberValue(sign, value);
        updateAllPointMapBySign(sign, mapValue);
    }

    // 清除维度成员
    public void removeDimMemberValue(String sign) {
        getPageCache().remove(sign);
    }

    // 获取维度成员
    public List<Map<String, String>> getDimMemberValue(String sign) {
        // Deserialised as a raw List, so the cast to string maps is unchecked.
        List<Map<String, String>> list = getValue(sign, List.class);
        if (list == null) {
            list = Lists.newArrayList();
        }
        return list;
    }

    // 获取维度成员Map
    public Map<String, String> getDimMemberValueMap(String sign) {
        Map<String, String> map = getValue(sign, Map.class);
        if (map == null) {
            map = Maps.newHashMap();
        }
        return map;
    }

    // 缓存维度属性
    public void putDimProperty(String sign, Object value) {
        // Properties share one key space with dimension members, so storing both under the same
        // sign overwrites the first.
        putValue(sign, value);
    }

    // 获取维度属性
    public Map<String, String> getDimProperty(String sign) {
        Map<String, String> map = getValue(sign, Map.class);
        if (map == null) {
            map = Maps.newHashMap();
        }
        return map;
    }

    // 清除维度属性
    public void removeDimProperty(String sign) {
        getPageCache().remove(sign);
    }

    /**
     * 元素拖拽，返回拖拽后元素的sign
     * 1、拖入本元素所在容器的空白处
     * 2、拖入其他容器的空白处
     * 3、跨容器拖到其他元素上
     * 4、同容器内拖到其他元素上
     */
    public String elementDrop(String source, String target, List<Map<String, String>> mapList, ITemplateDynamicPage page) {
        String targetPanel = target;
        String sourcePanel = "";
        int sourceNum = -1;
        int targetNum = -1;
        // When the target is a container key, the loop below does not look for a target element
        // and targetNum stays -1.
        boolean isPanel = getDropPanel().contains(target);
        Map<String, String> sourceMap = new HashMap<>(16);
        // One pass finds the source map, its index and panel, and, when the target is an element,
        // the target's index and panel.
        for (int i = 0; i < mapList.size(); i++) {
            Map<String, String> map = mapList.get(i);
            String s = map.get("sign");
            if (source.equals(s)) {
                sourcePanel = map.get("panel");
                sourceNum = i;
                sourceMap = map;
            } else if (!isPanel && target.equals(s)) {
                targetPanel = map.get("panel");
                targetNum = i;
            }
        }
        // The hook receives the list itself, so during customInsertIndex it still sees the list
        // before the insert.
        List<Object> params = Lists.newArrayList(source, target, mapList);
        String elementSign = sourceMap.get("sign");
        // Dropping an element onto itself changes nothing and returns its sign.
        if (!isPanel && source.equals(target)) {
            return elementSign;
        }
        Map<String, String> cloneMap = cloneMap(sourceMap);
        // Case 1, a blank drop in the source's own panel, appends at the end by default; the clone
        // is added first, so an insert at or before the source shifts it right, e.g. source 2,
        // insert 0, then remove index 3.
        if (isPanel && sourcePanel.equals(target)) {
            int insertIndex = customInsertIndex(1, params, mapList.size(), page);
            if (insertIndex <= sourceNum) {
                sourceNum = sourceNum + 1;
            }
            mapList.add(insertIndex, cloneMap);
            mapList.remove(sourceNum);
        } else if (isPanel) {
            cloneMap.put("panel", target);
            cloneMap.put("sign", elementSign.replace(sourcePanel, targetPanel));
            cloneMap.put("value", "");
            int insertIndex = customInsertIndex(2, params, mapList.size(), page);
            mapList.add(insertIndex, cloneMap);
            deleteElementMap(mapList, source, page);
            elementSign = cloneMap.get("sign");
        } else if (!targetPanel.equals(sourcePanel)) {
            cloneMap.put("panel", targetPanel);
            cloneMap.put("value", "");
            cloneMap.put("sign", elementSign.replace(sourcePanel, targetPanel));
            int insertIndex = customInsertIndex(3, params, targetNum, page);
            mapList.add(insertIndex, cloneMap);
            deleteElementMap(mapList, source, page);
            elementSign = cloneMap.get("sign");
        } else {
            int insertIndex = customInsertIndex(4, params, targetNum, page);
            if (insertIndex <= sourceNum) {
                sourceNum = sourceNum + 1;
            }
            mapList.add(insertIndex, cloneMap);
            mapList.remove(sourceNum);
        }
        return elementSign;
    }


    // 自定义元素插入位置
    public Integer customInsertIndex(int type, List<Object> params, int defIndex, ITemplateDynamicPage page) {
        Integer index = null;
        if (page != null) {
            // The page may return null to keep the default index.
            index = page.customInsertIndex(type, params, defIndex);
        }
        return index != null ? index : defIndex;
    }

    // 删除allPoint对应的元素
    public void deleteElementMap(List<Map<String, String>> mapList, String sign, ITemplateDynamicPage page) {
        // Removal is left entirely to the page; with no page the list is not changed.
        if (null != page) {
            page.deleteElementMap(mapList, sign);
        }
    }

    // 动态样式处理-清空内外边距
    public void setStyleZero(ControlAp ap) {
        // Sets all four sides of both padding and margin to "0px".
        setStylePaddingZero(ap);
        setStyleMarginZero(ap);
    }

    // 动态样式处理-清空内边距
    public void setStylePaddingZero(ControlAp ap) {
        ap.getStyle().getPadding().setRight("0px");
        ap.getStyle().getPadding().setLeft("0px");
        ap.getStyle().getPadding().setTop("0px");
        ap.getStyle().getPadding().setBottom("0px");
    }

    // 动态样式处理-清空外边距
    public void setStyleMarginZero(ControlAp ap) {
        ap.getStyle().getMargin().setLeft("0px");
        ap.getStyle().getMargin().setBottom("0px");
        ap.getStyle().getMargin().setRight("0px");
        ap.getStyle().getMargin().setTop("0px");
    }
}
