package kd.epm.emr.formplugin.template;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.util.StringUtils;
import kd.epm.emr.business.template.ISheetManager;
import kd.epm.emr.business.template.TemplateInfo;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.dimension.IDimension;
import kd.epm.emr.business.template.headerarea.IHeaderInfo;
import kd.epm.emr.business.template.quote.QuoteTypeEnum;
import kd.epm.emr.business.template.viewpointdim.IViewPointDimensionEntry;
import kd.epm.emr.common.template.enums.TemplateShowTypeEnum;
import kd.epm.emr.formplugin.template.helper.TemplateVersionHelper;
import kd.epm.epbs.common.enums.OperationTypeEnum;
import kd.epm.epbs.common.enums.RangeEnum;
import kd.epm.epbs.common.model.IBaseEntry;
import kd.epm.epbs.common.model.IDimensionMember;
import kd.epm.epbs.common.model.PropertyEntry;
import kd.epm.epbs.common.model.bean.ViewBean;
import kd.epm.epbs.common.model.bean.relation.FieldBean;
import kd.epm.epbs.common.util.IDUtils;
import kd.epm.epbs.common.util.OperationLogUtil;
import kd.epm.epbs.common.util.OperationMsgUtil;
import kd.epm.epbs.formplugin.ICommunicateBtwForm;
import kd.epm.epbs.formplugin.pageinteraction.MainPage;

import org.apache.commons.collections4.CollectionUtils;

public abstract class AbstractTemplateProcessPlugin<T extends TemplateInfo> extends AbstractTemplateBasePlugin<T> implements BeforeF7SelectListener, AfterF7SelectListener, ITemplateOpenPage,
        ITemplateDynamicPage, ICommunicateBtwForm, MainPage {


    protected List<String> getViewEntry(){
        // The "view" page cache entry is written only after a full build, so later calls return
        // the cached keys without reloading area settings and without putting member values again.
        if(this.getPageCache().get("view")==null){
            List<String> list = Lists.newArrayList();
            IDataAreaSetting ae = getMultiAreaSetting();
            // An absent area setting or an empty viewpoint entry list returns an empty list
            // without writing "view", so the next call tries the build again.
            if (null == ae || ae.getAreaViewpointmembentry() == null || ae.getAreaViewpointmembentry().isEmpty())
                return  new ArrayList<>(16);
            for (IViewPointDimensionEntry viewPointDimensionEntry: ae.getAreaViewpointmembentry()){
                IDimension dimension = getDimByNumber(viewPointDimensionEntry.getDimension().getNumber());
                // Viewpoint entries whose dimension is not found by number are skipped and add no
                // key.
                if (dimension == null){
                    continue;
                }
                // The key is added to the list and to the name and number maps before the member
                // is looked up, so a dimension with no member set still gets a key.
                String cacheKey = setDimInfoMapCache(dimension, list);
                if (viewPointDimensionEntry.getMember() != null){
                    IBaseEntry member = getTemplateMemberService().getMemberEntry(
                            QuoteTypeEnum.MEMBER,
                            dimension.getNumber(),
                            viewPointDimensionEntry.getMember().getNumber(),
                            viewPointDimensionEntry.getMember().getViewNumber()
                    );
                    if (null != member){
                        // Only dimension members carry a view id; other entries pass null.
                        Long viewId = member instanceof IDimensionMember ? ((IDimensionMember) member).getViewId() : null;
                        getDynamicPageHelper().putDimMemberValue(reverseConvertSign("areaviewpanel",cacheKey), getDynamicPageHelper().getDimMemberMessageMap(
                                member.getId(),
                                member.getNumber(),
                                member.getName(),
                                RangeEnum.ONLY.getIndex(),
                                viewPointDimensionEntry.getMember().getType(),
                                viewId,
                                null
                        ));
                    }
                }
            }
            // The name and number maps are stored together with the key list, because later calls
            // turn a cached key back into a number through getNumberMap and read a fresh page
            // cache.
            this.getPageCache().put("view",SerializationUtils.toJsonString(list));
            this.getPageCache().put("map",SerializationUtils.toJsonString(getNameMap()));
            this.getPageCache().put("cache_all_number",SerializationUtils.toJsonString(getNumberMap()));
            return list;
        }
        List cp = SerializationUtils.fromJsonString(this.getPageCache().get("view"), List.class);
        return cp;
    }

    protected List<String> getRelationEntry(){
        String cacheKey = "col";
        // The column list is built once per page cache; later calls only deserialize "col".
        if(this.getPageCache().get(cacheKey)==null){
            List<String> list = new ArrayList<>();
            IDataAreaSetting ae = getMultiAreaSetting();
            if (ae == null){
                List<FieldBean> rank =
                        getRelaFieldMap().entrySet().stream().map(e-> e.getValue()).collect(Collectors.toList());
                // Drops the last field in the map's iteration order, so with no area setting every
                // relation field except the final one becomes a column; an empty field map makes
                // size()-1 equal -1 and the remove call throws.
                rank.remove(rank.size()-1);
                rank.forEach(e-> setDimInfoMapCache(e, list));
            } else {
                List<IHeaderInfo> rowColHeaders = ae.getColHeaders();
                if (CollectionUtils.isNotEmpty(rowColHeaders)){
                    for(IHeaderInfo headerInfo : rowColHeaders){
                        // Only "RelField" headers add a key; "Property" headers and other types
                        // add nothing.
                        if ("RelField".equals(headerInfo.getType())){
                            // A header number missing from the relation field map gives null, and
                            // setDimInfoMapCache then adds nothing.
                            setDimInfoMapCache(getRelaFieldMap().get(headerInfo.getNumber()), list);
                        } else if ("Property".equals(headerInfo.getType())){
                        }
                    }
                } else {
                    // Used only when no column headers are set; each column dimension number that
                    // cannot be resolved is skipped.
                    List<String> dims = ae.getColdims();
                    dims.forEach(e-> setDimInfoMapCache(getDimByNumber(e), list));
                }
            }
            this.getPageCache().put(cacheKey,SerializationUtils.toJsonString(list));
            this.getPageCache().put("map",SerializationUtils.toJsonString(getNameMap()));
            this.getPageCache().put("cache_all_number",SerializationUtils.toJsonString(getNumberMap()));
        }
        List rp = SerializationUtils.fromJsonString(this.getPageCache().get(cacheKey), List.class);
        return rp;
    }

    protected List<String> getRelationEntryNumbers() {
        List<String> entries = getRelationEntry();
        Map<String,String> numberMap = getNumberMap();
        // Maps each column key back to its number, giving null for a key missing from the number
        // map.
        return entries.stream().map(e-> numberMap.get(e)).collect(Collectors.toList());
    }


    /**
     * Builds keys such as "epm_account!" followed by the type value: the number is lower-cased, a
     * null number becomes the text "null", and a null type counts as MEMBER.
     */
    protected String getItemCacheKey(String number, QuoteTypeEnum type) {
        number = null != number ? number.toLowerCase() : null;
        type = null != type ? type : QuoteTypeEnum.MEMBER;
        return "epm_" + number + "!" + type.getValue();
    }

    /**
     * Returns the key it added, or null without touching the list or the maps when the entry is
     * null. Other entry types add an empty key with an empty name and number.
     */
    protected String setDimInfoMapCache(Object entry, List<String> list) {
        if(null == entry){
            return null;
        }
        String cacheKey = "";
        String number = "";
        String name = "";
        if (entry instanceof IDimension){
            cacheKey = getItemCacheKey(((IDimension) entry).getNumber(), QuoteTypeEnum.MEMBER);
            number = ((IBaseEntry) entry).getNumber();
            name = ((IBaseEntry) entry).getName();
        } else if (entry instanceof PropertyEntry) {
            cacheKey = getPropertySign((PropertyEntry) entry);
            number = ((IBaseEntry) entry).getNumber();
            name = ((IBaseEntry) entry).getName();
        } else if (entry instanceof FieldBean) {
            cacheKey = getItemCacheKey(((FieldBean) entry).getNumber(), QuoteTypeEnum.FIELD);
            number = ((FieldBean) entry).getNumber();
            // A field name that is not a String leaves the name empty.
            Object nameObj = ((FieldBean) entry).getName();
            if (nameObj instanceof String) {
                name = (String)nameObj;
            }
        }
        list.add(cacheKey);
        this.getNameMap().put(cacheKey,name);
        this.getNumberMap().put(cacheKey,number);
        return cacheKey;
    }

    private Map<String,String> getCacheMap(String cacheKey){
        Map<String,String> map = null;
        String seria = this.getPageCache().get(cacheKey);
        // An absent or empty entry stores an empty map at once, so later reads of the same key
        // find valid JSON.
        if(StringUtils.isEmpty(seria)){
            map = new HashMap<>(16);
            getPageCache().put(cacheKey,SerializationUtils.toJsonString(map));
        }else{
            map = SerializationUtils.fromJsonString(seria, Map.class);
        }
        return map;
    }

    /**
     * Filled once from the page cache; writes go to this in-memory map and reach the cache only
     * when a caller serializes it again.
     */
    private Map<String, String> nameMap = null;

    protected Map<String,String> getNameMap(){
        if(nameMap == null){
            nameMap = getCacheMap("map");
        }
        return nameMap;
    }

    private Map<String, String> numberMap = null;

    protected Map<String,String> getNumberMap(){
        if(numberMap == null){
            numberMap =  getCacheMap("cache_all_number");
        }
        return numberMap;
    }

    protected String convertSign(Map<String, String> map) {
        QuoteTypeEnum type = getDynamicPageHelper().getSignType(map.get("sign"));
        if (type == QuoteTypeEnum.PROPERTY){
            PropertyEntry prop = getPropertyByNumber(map.get("number"));
            // A property that cannot be found still gives a sign, built with an empty reference
            // dimension.
            String refNumber = null != prop ? prop.getRefDimNumber() : "";
            return getPropertySign(map.get("number"), refNumber);
        }
        return getItemCacheKey(map.get("number"), type);
    }

    protected String reverseConvertSign(String panelSign, String sign){
        String convertSign = null;
        QuoteTypeEnum type = getSignType(sign);
        // The switch has no default; any other type leaves the result null.
        switch (type){
            case PROPERTY:
                convertSign = getPropertyItemMap(panelSign, sign).get("sign");
                break;
            case MEMBER:
                convertSign = getDimItemMap(panelSign, sign).get("sign");
                break;
            case FIELD:
                convertSign = getFieldItemMap(panelSign, sign).get("sign");
                break;
        }
        return  convertSign;
    }

    protected String getPropertySign(String propertyNumber, String dimNumber){
        PropertyEntry property = new PropertyEntry(null, null, propertyNumber);
        property.setRefDimNumber(dimNumber);
        return getPropertySign(property);
    }

    protected String getPropertySign(PropertyEntry property){
        if(property == null) {
            return "";
        }
        // Joins entity, property number and reference dimension number, both lower-cased, with "_"
        // before the "!" type suffix. A null reference dimension number throws here.
        return String.join("_", getPropertyEntity(), property.getNumber().toLowerCase(), property.getRefDimNumber().toLowerCase(), "!" + QuoteTypeEnum.PROPERTY.getValue());
    }

    protected Map<String,String> getDimItemMap(String panelSign, String dimNumber){
        // The sign is turned back into a dimension number through the number map, so the sign must
        // have been registered by setDimInfoMapCache first.
        IDimension dimension = getDimByNumber(getNumberMap().get(dimNumber));
        if (dimension == null)
            throw new KDBizException(ResManager.loadKDString("维度%s不存在。", "AbstractTemplateProcessPlugin_42", "epm-emr-formplugin", new Object[] {dimNumber}));
        return getDynamicPageHelper().getDimMessageMap(panelSign, dimension);
    }

    protected Map<String,String> getPropertyItemMap(String panelSign, String propertyNumber){
        PropertyEntry property =getPropertyByNumber(getNumberMap().get(propertyNumber));
        if (property == null){
            throw new KDBizException(ResManager.loadKDString("维度属性%s不存在。", "AbstractTemplateProcessPlugin_43", "epm-emr-formplugin", new Object[] {getNumberMap().get(propertyNumber)}));
        }
        return getDynamicPageHelper().getPropertyMessageMap(panelSign, property, getPropertyEntity());
    }

    protected Map<String,String> getFieldItemMap(String panelSign, String fieldNumber){
        FieldBean field = getRelaFieldMap().get(getNumberMap().get(fieldNumber));
        if (field == null) {
            throw new KDBizException(ResManager.loadKDString("关系字段%s不存在。", "AbstractTemplateProcessPlugin_44", "epm-emr-formplugin", new Object[] {getNumberMap().get(fieldNumber)}));
        }
        return getDynamicPageHelper().getFieldMessageMap(panelSign, field);
    }

    /**
     * Removes the area's cached property rows whose "dimnum" matches the dimension being dropped,
     * but only when at least one property depends on it.
     */
    protected List<String> clearPropertyByHasPropertyDimDrop(String source, List<String> sorlist){
        List<String> delProperty = getPropertyByHasPropertyDimDrop(source, sorlist);
        if (CollectionUtils.isEmpty(delProperty)){
            return delProperty;
        }
        String sourceNumber = (String) getDynamicPageHelper().getPointBySign(source).get("number");
        String areaCacheKey = getAreaCacheKey();
        String propertyCache = getPageCache().get(areaCacheKey);
        if (StringUtils.isNotEmpty(propertyCache)){
            List<Map<String, String>> propertyMap = SerializationUtils.fromJsonString(propertyCache, List.class);
            propertyMap.removeIf(e -> sourceNumber.equals(e.get("dimnum")));
            getPageCache().put(areaCacheKey, SerializationUtils.toJsonString(propertyMap));
        }
        return delProperty;
    }

    protected List<String> getPropertyByHasPropertyDimDrop(String source, List<String> sorlist){
        List<String> delProperty = Lists.newArrayList();
        if (source==null || sorlist==null){
            return delProperty;
        }
        Set<String> hasPropertyDimNumberSet = getTemplateMemberService().getAllPropertyRefDimNumbers(getTemplateModel().getBizModelId());
        String sourceNumber = (String) getDynamicPageHelper().getPointBySign(source).get("number");
        // Only a dimension, not a property, that some property refers to in this business model
        // can make properties depend on it.
        if (!isProperty(source) && hasPropertyDimNumberSet.contains(sourceNumber)){
            sorlist.forEach(e->{
                if (isProperty(e)){
                    PropertyEntry propertyEntry = getPropertyByNumber(getNumberMap().get(e));
                    if (propertyEntry != null){
                        // A property whose number no longer resolves is kept, since it cannot be
                        // matched to its reference dimension.
                        if (sourceNumber.equals(propertyEntry.getRefDimNumber())){
                            delProperty.add(e);
                        }
                    }
                }
            });
        }
        return delProperty;
    }


    protected String getViewNumber(Long viewId) {
        // A null view id, as IDUtils judges it, gives null without a lookup.
        if (IDUtils.isNull(viewId)) {
            return null;
        }
        ViewBean view = getTemplateMemberService().getView(viewId);
        return (null == view) ? null : view.getNumber();
    }

    protected Long getMemberF7ViewId(String f7Key) {
        // Reads the view id stored under the F7 key with the suffix "viewId".
        Long viewId = IDUtils.toLong(getPageCache().get(f7Key + "viewId"));
        return viewId;
    }

    /**
     * 获取当前模板是展示类型
     * */
    protected String getTemplateShowType(ISheetManager sm) {
        TemplateShowTypeEnum type = TemplateShowTypeEnum.ONLY_TABLE;
        int areaCount = sm.getAreaRanges().size();
        //重点关注数据区域
        int floatCount = 0;
        int relationCount = 0;
        // A sheet counts once for each data area that has float rows and once for each area marked
        // as relation, so one area can add to both counts.
        for (IDataAreaSetting as: sm.getAreaRanges()) {
            if (CollectionUtils.isNotEmpty(as.getFloatInfos())){
                floatCount++;
            }
            if (as.isRelation()){
                relationCount++;
            }
        }
        // Order matters: float wins over relation, and MULTI_SHEET can only be chosen when the
        // sheet has no data areas. An empty single-sheet template stays ONLY_TABLE.
        if (floatCount == 0 && relationCount == 0 && areaCount > 0){
            type = TemplateShowTypeEnum.FIX;
        } else {
            if (floatCount > 0){
                type = TemplateShowTypeEnum.FIX_FLOAT;
            } else if (relationCount > 0){
                type = TemplateShowTypeEnum.FIX_RELA;
            } else if (getMultiSheetTemplateModel().getSheetNames().size() > 1){
                type = TemplateShowTypeEnum.MULTI_SHEET;
            }
        }
        return type.getValue();
    }

    protected void writeSaveLog(T template, boolean isAdd) {
        String versionNumber = template.getVersionNumber();
        // The version number is formatted here, but the log message below uses only the template
        // number.
        versionNumber = TemplateVersionHelper.formatVersionNumber(versionNumber);

        OperationTypeEnum op = isAdd ? OperationTypeEnum.ADD : OperationTypeEnum.UPDATE;
        OperationLogUtil.writeLog(getBizAppId(), template.getDataEntityNumber(), op, OperationMsgUtil.getSaveSucTipWithNumber(template.getNumber()), (long) getModelId());
    }


}
