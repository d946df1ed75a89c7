/*
 * Dialog where the user enters a value range and picks a business model, then confirms. On confirm
 * it writes the range into the parent's show parameters, calls communicateMsg on each parent
 * plugin that implements ICommunicateBtwForm, and reads a verify flag from the parent's page
 * cache. Only when that flag is "true" and a model is chosen does it return the model id and
 * close. The model picker is narrowed by model, by an optional business domain, and by type and
 * enable filters.
 */
package kd.epm.emr.formplugin.template;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.epm.epbs.common.util.IDUtils;
import kd.epm.epbs.formplugin.AbstractBaseFormPlugin;
import kd.epm.epbs.formplugin.ICommunicateBtwForm;

public class SelectDataAreaModelPlugin extends AbstractBaseFormPlugin implements BeforeF7SelectListener {

    /**
     * Used both as the custom-param key passed in by the opener and as the key of the range field.
     */
    public static final String PAGESIGN_AREA = "area";
    /**
     * Page-cache key of the parent page that holds the verify result.
     */
    public static final String VERIFY_AREA = "verifyArea";
    public static final String BIZMODEL = "bizmodel";

    @Override
    public void initialize() {
        super.initialize();
        addItemClickListeners("toolbarap");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The null check lets the plugin run on a form without a bizmodel field.
        BasedataEdit basedataEdit = (BasedataEdit)this.getControl(BIZMODEL);
        if (basedataEdit != null) {
            basedataEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Prefills the range field from the value the opener passed in, if there is one.
        String area = (String)getFormCustomParam(PAGESIGN_AREA);
        if (StringUtils.isNotEmpty(area)) {
            getModel().setValue(PAGESIGN_AREA, area);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        switch (itemKey) {
            case "btn_confirm" :
                doHandleAreaSetting();
                break;
        }
    }

    /**
     * 处理取值范围、过滤维度设置
     */
    protected void doHandleAreaSetting() {
        // Runs before the cache read, so the parent plugins notified here can set the verify flag
        // first.
        sendMsg2Parent();
        IPageCache pageCache = (IPageCache) this.getView().getParentView().getService(IPageCache.class);
        String success = pageCache.get(VERIFY_AREA);
        // A missing flag or any value other than "true" keeps the dialog open without a message.
        if (success != null && "true".equals(success)) {
            Long id = IDUtils.toLong(getModel().getValue("bizmodel_id"));
            if (IDUtils.isNull(id)) {
                getView().showErrorNotification(ResManager.loadKDString("请选择业务模型。", "SelectDataAreaModelPlugin_0", "epm-emr-formplugin"));
                return;
            }
            // Returns the model id as a Long to the parent's close callback and then closes.
            getView().returnDataToParent(id);
            getView().close();
        }
    }

    /**
     * 发送消息给父页面
     */
    protected void sendMsg2Parent() {
        IFormView pv = getView().getParentView();
        // The range goes into the parent's show parameters before its plugins are notified, so
        // they can read it there.
        pv.getFormShowParameter().setCustomParam(PAGESIGN_AREA, getModel().getValue(PAGESIGN_AREA));
        FormViewPluginProxy proxy = (FormViewPluginProxy) pv.getService(FormViewPluginProxy.class);
        proxy.getPlugIns().forEach(e -> {
            if (ICommunicateBtwForm.class.isAssignableFrom(e.getClass())) {
                ICommunicateBtwForm communicator = ICommunicateBtwForm.class.cast(e);
                communicator.communicateMsg();
            }
        });
        // Sends the changes made on the parent during communicateMsg to its client.
        getView().sendFormAction(pv);
    }

    @Override
    public void beforeF7Select(final BeforeF7SelectEvent beforeF7SelectEvent) {
        ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        // Starts from the field's own filters, so those stay in force together with the ones added
        // below.
        List<QFilter> qFilterList = ((BasedataEdit) this.getControl(BIZMODEL)).getQFilters();
        if (qFilterList == null) {
            qFilterList = new ArrayList<>();
        }
        qFilterList.add(new QFilter("model", "=", getModelId()));
        // The business-domain filter is added only when the opener passed a domain id.
        if( IDUtils.isNotNull(getBizDomainId()) ){
            qFilterList.add( new QFilter("businessdomainid", "=", getBizDomainId()) );
        }
        // Restricts the list to type 2 and excludes records whose enable value is 2.
        qFilterList.add( new QFilter("type", "=", "2") );
        qFilterList.add( new QFilter("enable", "!=", "2" ));
        showParameter.setListFilterParameter(new ListFilterParameter(qFilterList, null));
    }

    public Long getBizDomainId() {
        // Reads the KEY_BIZDOMAIN_ID custom param and converts it to a Long through IDUtils.
        return IDUtils.toLong(this.getView().getFormShowParameter().getCustomParam("KEY_BIZDOMAIN_ID"));
    }
}
