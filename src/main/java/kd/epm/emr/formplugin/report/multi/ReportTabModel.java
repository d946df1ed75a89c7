/*
 * Holds one tab's sheet manager, template model and spread JSON, and persists them in the page
 * cache under the model's cache key plus fixed suffixes. Everything except the cache key and
 * template id is transient. After the object is deserialized, its getters rebuild the sheet
 * manager, original sheet serial and spread JSON lazily, first from the suffixed cache entries and
 * then from the template model. The page cache must be set, by the constructor or setPageCache,
 * before any of those getters run.
 */
package kd.epm.emr.formplugin.report.multi;

import java.io.Serializable;

import kd.bos.cache.ThreadCache;
import kd.bos.form.IPageCache;
import kd.bos.util.StringUtils;
import kd.epm.emr.business.template.ISheetManager;
import kd.epm.emr.business.template.ITemplateModel;
import kd.epm.emr.business.template.TemplateInfo;
import kd.epm.emr.business.template.TemplateModelJSONUtil;
import kd.epm.emr.business.template.service.ITemplateMemberService;
import kd.epm.emr.business.template.service.impl.TemplateMemberServiceImpl;
import kd.epm.emr.business.template.service.impl.TemplateServiceImpl;
import kd.epm.epbs.common.util.IDUtils;
import kd.epm.epbs.common.util.ObjectSerialUtil;

public class ReportTabModel implements Serializable{

    private static final long serialVersionUID = 1L;
    public static final String SPREAD_SERIAL ="_spreadserial";
    public static final String SPREAD_JSON ="_spreadjson";
    public static final String ORI_SPREAD_SERIAL = "_ori_spreadserial";
    public static final String REPORT_TAB_MODEL ="report_tab_model";
    /**
     * These transient fields are rebuilt on demand after deserialization, and
     * isOverWriteOriginalData comes back false.
     */
    private transient ISheetManager sm;
    private transient ITemplateModel templateModel;
    private String cacheKey;
    private transient String spreadJson;
    private transient String initSheetManagerSerial;
    private transient IPageCache cache;
    private transient boolean isOverWriteOriginalData = false;
    /**
     * Serialized with the model so getTemplateModel can reload the template after the transient
     * model is lost.
     */
    private Long templateId;
    public static final String TEMPLATE_CLASS = "templateClass";
    public static final String TEMPLATE_MEMBER_SERVICE_CLASS = "templateMemberServiceClass";

    public ReportTabModel(String cacheKey,IPageCache cache) {
        this.cacheKey = cacheKey;
        this.cache = cache;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setPageCache(IPageCache cache){
        this.cache = cache;
    }

    public void setSheetManager(ISheetManager sm) {
        this.sm = sm;
    }

    public <T extends TemplateInfo> ITemplateModel getTemplateModel() {
        if(this.templateModel == null) {
            // The member service class, model id and template class are all read from page-cache
            // entries, so those entries must be present for the template to load.
            ITemplateMemberService templateMemberService = TemplateMemberServiceImpl.newInstance(
                    cache.get(TEMPLATE_MEMBER_SERVICE_CLASS),
                    IDUtils.toLong(cache.get("KEY_MODEL_ID")));
            templateModel =  TemplateServiceImpl.getInstance(templateMemberService).getTemplateModel(cache.get(TEMPLATE_CLASS),templateId);
        }
        return this.templateModel;
    }


    public void setTemplateModel(ITemplateModel templateModel) {
        this.templateModel = templateModel;
        this.templateId = templateModel.getTemplateBaseInfo().getId();
    }

    public void setSpreadJson(String spreadJson) {
        this.spreadJson = spreadJson;
    }

    public void setSpreadJson(String spreadJson, ISheetManager spread){
        this.spreadJson = spreadJson;
        setInitSheetManagerSerial(TemplateModelJSONUtil.toJsonSheetManager(spread));
        isOverWriteOriginalData = true;
    }

    public void setSpreadJson(String spreadJson, String spread){
        this.spreadJson = spreadJson;
        setInitSheetManagerSerial(spread);
        isOverWriteOriginalData = true;
    }

    /**
     * Uses the given sheet manager when one is passed, otherwise parses the serial. Any filter
     * view is stripped and the serial rebuilt, so the original kept here has no filter view.
     */
    public void initReportTabModel(String spreadJson, String spread,ISheetManager psm,boolean isOverWriteOriginalData){
        this.spreadJson = spreadJson;
        this.isOverWriteOriginalData = isOverWriteOriginalData;
        if (psm == null)
            this.sm = TemplateModelJSONUtil.parseSheetManager(spread);
        else
            this.sm = psm;
        if(this.sm.getFilterView() !=null) {
            this.sm.setFilterView(null);
            spread = TemplateModelJSONUtil.toJsonSheetManager(this.sm);
        }
        setInitSheetManagerSerial(spread);
    }

    public void setInitSheetManagerSerial(String initSheetManagerSerial) {
        this.initSheetManagerSerial = initSheetManagerSerial;
    }

    public ISheetManager getSheetManager() {
        if(this.sm == null) {
            String spreadSerial =  cache.get(getCacheKey() + SPREAD_SERIAL);

            // Current sheet state saved by cache() takes priority over the original serial.
            if(spreadSerial!=null)
                this.sm = TemplateModelJSONUtil.parseSheetManager(spreadSerial);
            else
                this.sm = TemplateModelJSONUtil.parseSheetManager(getOriginalSheetManagerSerial());
        }
        return this.sm;
    }

    private String getOriginalSheetManagerSerial() {
        if(initSheetManagerSerial==null){
            initSheetManagerSerial = cache.get(getCacheKey() + ORI_SPREAD_SERIAL);
            if(StringUtils.isEmpty(initSheetManagerSerial))
                initSheetManagerSerial = getTemplateModel().getTemplateBaseInfo().getData();
        }
        return initSheetManagerSerial;
    }

    public String getSpreadJson() {
        if(this.spreadJson == null){
            this.spreadJson = cache.get(getCacheKey() + SPREAD_JSON);
            if(StringUtils.isEmpty(spreadJson))
                spreadJson = getTemplateModel().getTemplateBaseInfo().getSpreadJson();
        }
        return this.spreadJson;
    }

    /**
     * Resets the sheet to the original serial but keeps the current filter view. getSheetManager
     * runs before the field is replaced, so the filter comes from the old sheet, which is loaded
     * from cache if needed.
     */
    public void reInitSheetManager(){
        ISheetManager initSm = TemplateModelJSONUtil.parseSheetManager(getOriginalSheetManagerSerial());
        //筛选缓存的过滤条件增量更新
        initSm.setFilterView(getSheetManager().getFilterView());
        this.sm = initSm;
    }

    /**
     * Writes the model to the thread cache and the page cache. It writes the original serial and
     * spread JSON only when the overwrite flag is set, and the current sheet as JSON only when one
     * is loaded.
     */
    public void cache(){
        ThreadCache.put(REPORT_TAB_MODEL + cacheKey ,this);
        this.cache.put(getCacheKey(), ObjectSerialUtil.toByteSerialized(this));
        if (isOverWriteOriginalData){
            if(this.initSheetManagerSerial != null)
                this.cache.put(getCacheKey() + ORI_SPREAD_SERIAL, this.initSheetManagerSerial);
            if(this.spreadJson != null)
                this.cache.put(getCacheKey() + SPREAD_JSON, this.spreadJson);
        }
        if(this.sm!=null)
            this.cache.put(getCacheKey() + SPREAD_SERIAL, TemplateModelJSONUtil.toJsonSheetManager(this.sm));
    }

    /**
     * Writes only the serialized object and leaves the suffixed sheet and spread entries as they
     * are.
     */
    public void lightCache(){
        this.cache.put(getCacheKey(), ObjectSerialUtil.toByteSerialized(this));
    }



}
