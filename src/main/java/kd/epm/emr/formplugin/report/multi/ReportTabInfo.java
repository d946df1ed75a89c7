/*
 * Holds the state of one report tab: its key, name, report and template ids, model type, selection
 * flags, selected cell, page filter maps, common parameters and a pending report-list record.
 * Identity rests on the tab key alone, which lets the tab manager reject duplicate keys and find
 * tabs by key. The filter maps can be turned into a string and back, so they can be stored apart
 * from the object. The report-list record only accepts field updates once an id has been stored in
 * it.
 */
package kd.epm.emr.formplugin.report.multi;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.util.StringUtils;
import kd.epm.epbs.common.util.ObjectSerialUtil;
import kd.epm.epbs.common.util.ToStringHelper;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ReportTabInfo implements Serializable {


    private static final long serialVersionUID = -8065859910169822267L;

    private String tabKey;

    private String tabName;

    private Object reportId;

    private Object templateId;

    /**
     * Stays TEMPLATE unless the five-argument constructor sets it, since there is no setter.
     */
    private ReportModelTypeEnum modelType = ReportModelTypeEnum.TEMPLATE;

    private boolean isSelected = false;

    /**
     * Maps a filter key to its value map; revertPageViewFromString replaces the whole map.
     */
    private Map<String,Map<String,Object>> pageViewFilterCache = new HashMap();

    private Map<String,Map<String,Object>> commonParams = new HashMap<>();

	/**
	 * Created on demand by getListRecordInfo; setReportListInfo ignores writes until the map
	 * exists and holds an id.
	 */
	private Map<String, Object> reportListRecordInfo = null;

    /**
     * Set by setReportListInfo after a write; nothing in this class resets it.
     */
    private boolean isReportListRecordModified = false;

    private String sourcetype="";

    /**
     * Row and column stay -1 until setSelectCell is called.
     */
    private int selRow = -1;

    private int selCol = -1;

    private boolean isSaveDim = false;

    private boolean isOnlyRead = false;
    public ReportTabInfo(String tabKey, String tabName, Object reportId, Object templateId) {
        super();
        this.tabKey = tabKey;
        this.tabName = tabName;
        this.reportId = reportId;
        this.templateId = templateId;
    }

    public ReportTabInfo(String tabKey, String tabName, Object reportId, Object templateId,ReportModelTypeEnum modelType) {
        this(tabKey,tabName,reportId,templateId);
        this.modelType = modelType;
    }


    public void setSourcetype(String sourcetype) {
        this.sourcetype = sourcetype;
    }

    public void putFilter(String key,Map<String,Object> value){
        this.pageViewFilterCache.put(key, value);
    }
    public void removeFilter(String key){
        this.pageViewFilterCache.remove(key);
    }

    public void putCommonParam(String key,Map<String,Object> value){
        this.commonParams.put(key, value);
    }

    public Map<String,Object> getCommonParamByKey(String key){
        return this.commonParams.get(key);
    }

    /**
     * Iterates over the live filter map, so removing an entry through the iterator removes that
     * filter.
     */
    public Iterator<Map.Entry<String,Map<String,Object>>> filterIterator(){
        return this.pageViewFilterCache.entrySet().iterator();
    }
    public boolean containsFilterKey(String key){
        return this.pageViewFilterCache.containsKey(key);
    }
    public Map<String,Object> getFilterVal(String key){
        return this.pageViewFilterCache.get(key);
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getTabKey() {
        return tabKey;
    }

    public void setTabKey(String tabKey) {
        this.tabKey = tabKey;
    }

    public Object getReportId() {
        return reportId;
    }

    public void setReportId(Object reportId) {
        this.reportId = reportId;
    }

    public ReportModelTypeEnum getModelType() {
        return modelType;
    }

    public Object getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Object templateId) {
        this.templateId = templateId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String toString() {
        return ToStringHelper.reflectionToString(this);
    }


    /**
     * Hash and equality use only the tab key, so two tabs with the same key but different names or
     * ids count as equal in list and map lookups.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(tabKey)
                .toHashCode();
    }


    @Override
    public boolean equals(Object obj) {
        boolean isEquals = false;
        if (obj instanceof ReportTabInfo) {
            ReportTabInfo o = (ReportTabInfo) obj;
            isEquals = new EqualsBuilder()
                    .append(this.tabKey, o.getTabKey())
                    .isEquals();
        }
        return isEquals;
    }

    public void setReportListStatus(String status){
        setReportListInfo( "reportstatus", status);
    }

    public void setReportListModifier(Long userId){
        setReportListInfo("modifier", userId);
    }

    /**
     * Writes the id directly, creating the map if needed; this is the call that enables the other
     * setReportList methods. For example, a setReportListStatus call made before any
     * setReportListId is dropped, while one made after it stores the status and marks the record
     * modified.
     */
    public void setReportListId(Long rptListId){
        this.getListRecordInfo().put("id", rptListId);
    }

    public void setReportListModifytime(Date modifytime){
        setReportListInfo("modifytime",modifytime);
    }

    /**
     * Both checks guard the write: a null map, or a map without an id, leaves the record and the
     * modified flag untouched.
     */
    public void setReportListInfo(String key, Object v){
        if (this.reportListRecordInfo != null && this.reportListRecordInfo.containsKey("id")) {

            this.getListRecordInfo().put(key, v);
            this.isReportListRecordModified =true;
        }
    }

    public void setReportListRptId(Object v){
        setReportListInfo("report", v);
    }

	public Map<String, Object> getListRecordInfo() {
		if (this.reportListRecordInfo == null)
			this.reportListRecordInfo = new HashMap<String, Object>();
		return this.reportListRecordInfo;
	}

    public boolean isModifiedReportListRecord() {

        return isReportListRecordModified;
    }
    /**
     * 是否有页面过滤缓存
     */
    public boolean hasPageFilterCache(){
        if(this.pageViewFilterCache.isEmpty()) return false;
        return true;
    }
    public void setSelectCell(int selRow,int selCol) {
        this.selRow=selRow;
        this.selCol=selCol;
    }

    public int getSelRow() {
        return selRow;
    }

    public int getSelCol() {
        return selCol;
    }

    /**
     * Serializes the whole filter map so revertPageViewFromString can restore it later.
     */
    public String getPageViewFilterString(){
        return ObjectSerialUtil.toByteSerialized(pageViewFilterCache);
    }

    @SuppressWarnings("unchecked")
    public void revertPageViewFromString(String cacheStr){
        if(StringUtils.isNotEmpty(cacheStr))
            pageViewFilterCache = (Map<String, Map<String, Object>>) ObjectSerialUtil.deSerializedBytes(cacheStr);
    }

    public boolean isSaveDim() {
        return isSaveDim;
    }

    public void setSaveDim(boolean saveDim) {
        isSaveDim = saveDim;
    }

    public boolean isOnlyRead() {
        return isOnlyRead;
    }

    public void setOnlyRead(boolean onlyRead) {
        isOnlyRead = onlyRead;
    }
}
