/*
 * Configures an emr template list: it supplies the form and entity keys the generic base plugin
 * works with, opens a report-process tab for each selected template, and narrows queries, the
 * catalog tree and edit actions by management permission. The toolbar button always leads to
 * openReportPage; the hyperlink click and the row double-click lead there only when fromReport()
 * holds. openReportPage keys each tab by this page id plus the template id, so an open tab is
 * reused instead of duplicated. Each permission check builds an EmrBizPermContext with the manager
 * handler and compares what BizPermFactory returns with the ids it asked about. A failed check
 * shows a tip and returns false.
 */
package kd.epm.emr.formplugin.template;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.emr.business.dataperm.EmrBizPermContext;
import kd.epm.emr.business.dataperm.EmrBizTmpManagerPermHandler;
import kd.epm.emr.business.template.EmrTemplateInfo;
import kd.epm.epbs.business.permission.data.factory.BizPermFactory;
import kd.epm.epbs.common.enums.DataPermTypeEnum;
import kd.epm.epbs.common.tree.DynamicTreeContext;
import kd.epm.epbs.common.util.IDUtils;

import org.apache.commons.collections4.CollectionUtils;

public class TemplateListPlugin extends AbstractTemplateListPlugin<EmrTemplateInfo> {

    /**
     * The getters below give the base plugin the emr-specific catalog, entity, process, version,
     * dimension and float-setting keys.
     */
    @Override
    public String getEpbsTemplateCatalog() {
        return "emr_templatecatalog";
    }

    @Override
    public String getEpbsTemplateEntity() {
        return "emr_templateentity";
    }

    @Override
    public String getEpbsTemplateProcess() {
        return "emr_templateprocess";
    }

    @Override
    public String getEpbsTplVersionList() {
        return "emr_tplversionlist";
    }

    @Override
    public String getEpbsTplVersionEdit() {
        return "emr_tplversionedit";
    }

    @Override
    public String getEpbsDimSetting() {
        return "emr_tpldimsetting";
    }

    @Override
    public String getEpbsFloatSetting() {
        return "emr_floatsetting";
    }


    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemkey = evt.getItemKey();
        // Only btn_openreport is handled here; every other key is left to super.itemClick, which
        // has already run.
        switch (itemkey) {
            case "btn_openreport":
                openReportPage();
                break;
            default:
                break;
        }
    }
    /**
     * Passes no preferred row, so the last selected row becomes the one activated if its tab is
     * already open.
     */
    protected void openReportPage() {
        openReportPage(null);
    }

    /**
     * Opens the emr_reportprocess form in a new main tab for every selected row whose tab is not
     * yet shown, and brings forward an existing tab only when its template equals selectedId. For
     * example, with rows 11, 12 and 13 selected and nothing passed, selectedId becomes 13. Tabs
     * still open for any of the three not yet shown, but only an existing tab 13 is activated.
     */
    protected void openReportPage(Long selectedId){
        ListSelectedRowCollection selectedRows = getBillList().getSelectedRows();
        if(CollectionUtils.isNotEmpty(selectedRows)){
            if(IDUtils.isNull(selectedId)) {
                selectedId = IDUtils.toLong(selectedRows.get(selectedRows.size() - 1).getPrimaryKeyValue());
            }
            for(Object value : selectedRows.getPrimaryKeyValues()){
                Long templateId = IDUtils.toLong(value);
                // Looks the tab up in the main view when one exists, so tabs opened from here are
                // found again; otherwise it searches this view.
                IFormView mainview = getPlugin().getView().getMainView();
                // This is string concatenation, not addition: page id "abc" and template 42 give
                // "abc42", one tab id per template.
                String pageid = getPlugin().getView().getPageId()+templateId;
                IFormView toshowview = null;
                if(mainview!=null){
                    toshowview = mainview.getView(pageid);
                }else{
                    toshowview = getPlugin().getView().getView(pageid);
                }
                if(toshowview == null){
                    // The page id, form id, template id and model id are set on the returned
                    // parameter before it is shown, so the new tab can be found again by pageid.
                    FormShowParameter formShowParameter = openPage("openReportPage", null, ShowType.MainNewTabPage);
                    formShowParameter.setPageId(pageid);
                    formShowParameter.setFormId("emr_reportprocess");
                    formShowParameter.setCustomParam("KEY_TEMPLATE_ID", templateId);
                    formShowParameter.setCustomParam("KEY_MODEL_ID" , getModelId());
                    getPlugin().getView().showForm(formShowParameter);
                }else{
                    // Existing tabs that are not the preferred template are left as they are.
                    if(IDUtils.equals(templateId,selectedId)) {
                        // 激活当前页签
                        toshowview.activate();
                        getPlugin().getView().sendFormAction(toshowview);
                    }
                }
            }
        } else {

            // An empty selection opens nothing and only shows a tip asking for one record.
            getView().showTipNotification(ResManager.loadKDString("请选择一条记录。", "TemplateListPlugin_0",
                "epm-emr-formplugin", new Object[0]));
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The clicked row, not the whole selection, becomes the preferred tab; cancelling keeps
        // the base hyperlink handling from also running.
        if(fromReport()){
            ListSelectedRow currentRow = ((BillListHyperLinkClickEvent) args.getHyperLinkClickEvent()).getCurrentRow();
            openReportPage(IDUtils.toLong(currentRow.getPrimaryKeyValue()));
            args.setCancel(true);
        } else {
            super.billListHyperLinkClick(args);
        }
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        if(fromReport()){
            // Same as the hyperlink case: the double-clicked row is preferred and the base
            // handling is cancelled.
            openReportPage(IDUtils.toLong(evt.getCurrentListSelectedRow().getPrimaryKeyValue()));
            evt.setCancel(true);
        } else {
            super.listRowDoubleClick(evt);
        }
    }

    @Override
    protected QFilter getTemplateIdsQFilter(QFilter filter) {
        // Builds a type-4 context and puts a "group in" condition with the returned ids in front
        // of the incoming filter. When the factory returns null, no group condition is added and
        // the filter passes on unchanged.
        EmrBizPermContext tplentity = new EmrBizPermContext(getModelId(), "tplentity", DataPermTypeEnum.MANAGE);
        tplentity.setHandler(new EmrBizTmpManagerPermHandler());
        tplentity.setType(4);
        Collection<Long> allBizRecords = BizPermFactory.getInstance().getAllBizRecords(tplentity);
        if(allBizRecords != null) {
            filter = new QFilter("group", "in", allBizRecords).and(filter);
        }
        return super.getTemplateIdsQFilter(filter);
    }

    @Override
    protected DynamicTreeContext createTreeContext() {
        // Sets the tree filter to the current model, and also to "id in" the managed records when
        // the factory returns a list. Unlike the other contexts here, no setType call is made.
        DynamicTreeContext context = super.createTreeContext();
        EmrBizPermContext tplentity = new EmrBizPermContext(getModelId(), "tplentity", DataPermTypeEnum.MANAGE);
        tplentity.setHandler(new EmrBizTmpManagerPermHandler());
        Collection<Long> allBizRecords = BizPermFactory.getInstance().getAllBizRecords(tplentity);
        QFilter qFilter = new QFilter("model", "=", getModelId());
        if(allBizRecords != null) {
            qFilter.and("id","in", allBizRecords);
        }
        context.setqFilters(qFilter.toArray());
        return context;
    }

    @Override
    protected boolean hasTmplateManagerPerm(Collection<Long> tplIds) {
        // Maps the template ids to their distinct group ids, then asks for the managed subset of
        // those groups (type 3). For example, templates 1, 2 and 3 in groups 10 and 20 give {10,
        // 20}. If only 10 comes back, the sizes 1 and 2 differ and the check fails. Templates
        // sharing a group count once because the groups are held in a set.
        Set<Long> collect = QueryServiceHelper.query(getEpbsTemplateEntity(), "group", new QFilter("id","in",tplIds).toArray())
                .stream().map(e-> e.getLong("group")).collect(Collectors.toSet());
        EmrBizPermContext pCatagoryContext = new EmrBizPermContext(getModelId(), "tplentity", DataPermTypeEnum.MANAGE);
        pCatagoryContext.setHandler(new EmrBizTmpManagerPermHandler());
        pCatagoryContext.setType(3);
        Collection<Long> allBizRecords = BizPermFactory.getInstance().getBizRecords(pCatagoryContext, collect);
        if (allBizRecords.size() != collect.size()) {
            this.getView().showTipNotification(ResManager.loadKDString("存在无管理权模板，无权操作。",
                "TemplateListPlugin_1", "epm-emr-formplugin",
                new Object[0]));
            return false;
        }
        return true;
    }

    @Override
    protected boolean hasCategoryManagerPerm(Long cateId) {
        // Asks with type 2 whether the single category cateId is managed; an empty result shows a
        // tip and returns false.
        EmrBizPermContext catagoryContext = new EmrBizPermContext(getModelId(), "tplentity", DataPermTypeEnum.MANAGE);
        catagoryContext.setHandler(new EmrBizTmpManagerPermHandler());
        catagoryContext.setType(2);
        Collection<Long> allBizRecords = BizPermFactory.getInstance().getBizRecords(catagoryContext, Collections.singleton(cateId));
        if (allBizRecords.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("当前节点无管理权，无权操作。",
                "TemplateListPlugin_2", "epm-emr-formplugin",
                new Object[0]));
            return false;
        }
        return true;
    }
}
