/*
 * Keeps the selected filter dimension numbers as a JSON string under one page-cache key and moves
 * them between a template model, a modal selection form and that cache.
 * getSetFilterDimFormShowParameter opens the modal with the range dimensions and the cached
 * selection, and setFilterDimCallBack writes the form's returned selection back into the cache.
 * loadFilterDimsCache fills the cache from a template, and fillBack2TemplateModelFilterDims copies
 * the cache back into a model. removeSetFilterDimsCache drops cached dimensions that are no longer
 * in range.
 */
package kd.epm.emr.formplugin.template.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.StringUtils;
import kd.epm.emr.business.template.ITemplateModel;

import org.apache.commons.collections4.CollectionUtils;

public class SetFilterDimHelper {
    public static final String DIMMAPS_KEY = "dimMaps";
    public static final String FILTERDIMS_KEY = "filterDims";
    public static final String CACHE_SET_FILTER_DIM = "CACHE_SET_FILTER_DIM";
    public static final String SET_FILTER_DIM = "setfilterdim";
    public static final String CALLBACK_SET_FILTER_DIM = "callback_setfilterdim";

    /**
     * Holder idiom: the JVM creates the instance only when InnerClass is first initialised, which
     * happens on the first getInstance call.
     */
    private static class InnerClass {
        private static SetFilterDimHelper instance = new SetFilterDimHelper();
    }

    public static SetFilterDimHelper getInstance(){
        return InnerClass.instance;
    }

    public String getEpbsTplSetfilterDim() {
        return "epbs_tplsetfilterdim";
    }

    public FormShowParameter getSetFilterDimFormShowParameter(List<Map<String,String>> rangeDims, IPageCache pageCache, AbstractFormPlugin plugin){
        String dimMaps = SerializationUtils.toJsonString(rangeDims);
        List<String> filterDims = getFilterDimsByCache(pageCache);
        // With no cached selection the form gets an empty string here rather than a serialized
        // empty list.
        String filterDimsCache = "";
        if(filterDims.size()>0){
            filterDimsCache = SerializationUtils.toJsonString(filterDims);
        }

        FormShowParameter showParam = new FormShowParameter();
        showParam.getOpenStyle().setShowType(ShowType.Modal);
        showParam.setFormId(getEpbsTplSetfilterDim());
        Map<String, Object> params = new HashMap<>(16);
        params.put(DIMMAPS_KEY,dimMaps);
        params.put(FILTERDIMS_KEY,filterDimsCache);
        showParam.setCustomParams(params);
        // The closing form reports back to the given plugin under CALLBACK_SET_FILTER_DIM, and its
        // returned data is what setFilterDimCallBack expects.
        CloseCallBack closeCallBack = new CloseCallBack(plugin, CALLBACK_SET_FILTER_DIM);
        showParam.setCloseCallBack(closeCallBack);
        return showParam;
    }

    /**
     * Returns a fresh empty list when the key is absent or empty, so callers can test size()
     * without a null check.
     */
    public List<String> getFilterDimsByCache(IPageCache pageCache){
        List<String> filterDims = new ArrayList<>(16);
        String filterDimsCache = pageCache.get(CACHE_SET_FILTER_DIM);
        if(StringUtils.isNotEmpty(filterDimsCache)){
            filterDims = SerializationUtils.fromJsonString(filterDimsCache, List.class);
        }
        return filterDims;
    }

    public void loadFilterDimsCache(ITemplateModel template,IPageCache pageCache){
        // A null template or one without filter dims leaves any existing cache entry unchanged.
        if(template != null && CollectionUtils.isNotEmpty(template.getFilterDims())){
            List<String> filterDims = template.getFilterDims();
            if (null != filterDims && filterDims.size() > 0) {
                String f7dimSetFilterJson = SerializationUtils.toJsonString(filterDims);
                pageCache.put(CACHE_SET_FILTER_DIM, f7dimSetFilterJson);
            }else {
                pageCache.remove(CACHE_SET_FILTER_DIM);
            }
        }
    }

    public void fillBack2TemplateModelFilterDims(ITemplateModel templateModel,IPageCache pageCache){
        String f7dimFilterJson = pageCache.get(CACHE_SET_FILTER_DIM);
        // An absent cache entry clears the model's own list in place instead of replacing it.
        if(StringUtils.isNotEmpty(f7dimFilterJson)){
            List<String> filterDimNumbers = SerializationUtils.fromJsonString(f7dimFilterJson, List.class);
            templateModel.setFilterDims(filterDimNumbers);
        }else {
            templateModel.getFilterDims().clear();
        }
    }

    public void setFilterDimCallBack(ClosedCallBackEvent evt,IPageCache pageCache){
        // Null, non-string or empty return data leaves the cache as it was; a returned empty JSON
        // list reaches setSetFilterDimsCache and removes the key.
        if (evt.getReturnData() == null)
        {
            return;
        }

        if (evt.getReturnData() instanceof String && StringUtils.isNotEmpty((String) evt.getReturnData()))
        {
            String returnData = (String) evt.getReturnData();
            List<String> selDimNumbers = SerializationUtils.fromJsonString(returnData, List.class);
            setSetFilterDimsCache(selDimNumbers,pageCache);
        }
    }

    public void setSetFilterDimsCache(List<String> f7Items,IPageCache pageCache){
        //需要筛选的维度
        if (null != f7Items && f7Items.size() > 0) {
            String f7dimSetFilterJson = SerializationUtils.toJsonString(f7Items);
            pageCache.put(CACHE_SET_FILTER_DIM, f7dimSetFilterJson);
        }else {
            pageCache.remove(CACHE_SET_FILTER_DIM);
        }
    }

    public void removeSetFilterDimsCache(Collection<String> rangeDims,IPageCache pageCache){
        // Example: cache [A,B,C] with rangeDims {A,C} becomes [A,C]. If nothing remains,
        // setSetFilterDimsCache removes the key. An empty rangeDims removes it at once.
        if(CollectionUtils.isEmpty(rangeDims)){
            pageCache.remove(CACHE_SET_FILTER_DIM);
        }else {
            List<String> filterDims = getFilterDimsByCache(pageCache);
            if(CollectionUtils.isNotEmpty(filterDims)){
                filterDims.removeIf(e -> !rangeDims.contains(e));
                setSetFilterDimsCache(filterDims,pageCache);
            }
        }
    }

}
