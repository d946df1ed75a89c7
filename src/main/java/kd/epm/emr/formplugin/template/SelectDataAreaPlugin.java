/*
 * Dialog for entering a value range. On confirm it writes the range into the parent page's show
 * parameters, calls communicateMsg on each parent plugin that implements ICommunicateBtwForm, and
 * closes only if the parent's page cache then holds "true" under verifyArea. It follows the same
 * flow as the model-selection dialog but has no model choice and returns no data.
 */
package kd.epm.emr.formplugin.template;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.util.StringUtils;
import kd.epm.epbs.formplugin.AbstractBaseFormPlugin;
import kd.epm.epbs.formplugin.ICommunicateBtwForm;

/**
 * 选择取值范围
 */
public class SelectDataAreaPlugin extends AbstractBaseFormPlugin {

    public static final String PAGESIGN_AREA = "area";
    public static final String VERIFY_AREA = "verifyArea";

    @Override
    public void initialize() {
        super.initialize();
        addItemClickListeners("toolbarap"); // 可在此处添加多个按钮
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
        // Notifying the parent comes first, so its plugins can set the verify flag before it is
        // read.
        sendMsg2Parent();
        IPageCache pageCache = (IPageCache) this.getView().getParentView().getService(IPageCache.class);
        String success = pageCache.get(VERIFY_AREA);
        // Without a "true" flag the dialog stays open and shows no message.
        if (success != null && "true".equals(success)) {
            this.getView().close();
        }
    }

    /**
     * 发送消息给父页面
     */
    protected void sendMsg2Parent() {
        IFormView pv = getView().getParentView();
        // Writes the range into the parent's show parameters, which is where the parent plugins
        // read it.
        pv.getFormShowParameter().setCustomParam(PAGESIGN_AREA, getModel().getValue(PAGESIGN_AREA));
        FormViewPluginProxy proxy = (FormViewPluginProxy) pv.getService(FormViewPluginProxy.class);
        proxy.getPlugIns().forEach(e -> {
            if (ICommunicateBtwForm.class.isAssignableFrom(e.getClass())) {
                ICommunicateBtwForm communicator = ICommunicateBtwForm.class.cast(e);
                communicator.communicateMsg();
            }
        });
        // Sends the parent's pending changes to its client.
        getView().sendFormAction(pv);
    }

}
