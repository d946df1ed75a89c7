/*
 * Base list plugin for report schemes that handles toolbar clicks to add or delete schemes. An add
 * click opens the scheme edit form in a new main tab, whose form id and extra parameters come from
 * overridable hooks. A delete click first asks the subclass for the selected ids and for a
 * blocking message, then either shows that message or asks the user to confirm. The base hooks
 * return null or an empty map, so subclasses must supply a form id and a selection before either
 * button does anything useful.
 */
package kd.epm.emr.formplugin.report.scheme;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.epm.epbs.common.util.IDUtils;
import kd.epm.epbs.formplugin.AbstractBaseListPlugin;

public class AbstractReportSchemeListPlugin extends AbstractBaseListPlugin {

    /**
     * Key of the toolbar control; only its item clicks reach itemClick.
     */
    private static final String TOOLBAR = "toolbar";
    private static final String ADD = "btn_add";
    private static final String ENABLE = "btn_enable";
    private static final String CLOSE = "btn_close";
    private static final String DELETE = "btn_delete";
    private static final String REFRESH = "btn_refresh";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, toolbar buttons would never trigger itemClick.
        addItemClickListeners(TOOLBAR);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        switch (key) {
            case ADD:
                // A null id makes openSchemeEditPage open the form in add-new mode.
                openSchemeEditPage(null);
                break;
            case DELETE: {
                List<Long> list = getSelectScheme();
                // The default getSelectScheme returns null, so delete does nothing unless a
                // subclass returns a list.
                if (list == null) {
                    return;
                }
                String msg = beforeDeleteScheme(list);
                // A null message means nothing blocks the delete, so the user is asked to confirm.
                // The answer returns to confirmCallBack under the key "confirmDelete".
                if (msg == null) {
                    getView().showConfirm(ResManager.loadKDString("请确认是否删除数据?",
                                    "AbstractReportSchemeListPlugin_0", "epm-emr-formplugin", new Object[0]),
                            MessageBoxOptions.YesNo, new ConfirmCallBackListener("confirmDelete", this));
                } else {
                    getView().showTipNotification(msg);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
    }

    /**
     * Hook that returns a message explaining why the given schemes cannot be deleted, or null to
     * let the delete go on.
     */
    protected String beforeDeleteScheme(List<Long> list) {
        return null;
    }

    /**
     * Hook that returns the ids of the selected schemes, or null to cancel the delete.
     */
    protected List<Long> getSelectScheme() {
        return null;
    }

    private void openSchemeEditPage(String id) {
        Long modelId = getModelId();
        // A scheme needs a model, so nothing opens until one is chosen.
        if (IDUtils.isNull(modelId)) {
            getView().showTipNotification(ResManager.loadKDString("请先选择体系。",
                    "AbstractReportSchemeListPlugin_1", "epm-emr-formplugin", new Object[0]));
            return;
        }
        BaseShowParameter showParameter = new BaseShowParameter();
        // The page id joins form id, current page id and scheme id. With id null, Java string
        // concatenation appends the text "null", for example "emr_rptscheme" + pageId + "null".
        showParameter.setPageId(getRptSchemeFormId() + getView().getPageId() + id);
        showParameter.setFormId(getRptSchemeFormId());
        // Extra parameters from the getCustomParams hook are copied into the form's own parameter
        // map.
        showParameter.getCustomParams().putAll(this.getCustomParams());
        // The edit form's close event comes back to closedCallBack with the key
        // "openSchemeEditPage".
        CloseCallBack closeCallBack = new CloseCallBack(this, "openSchemeEditPage");
        showParameter.setCloseCallBack(closeCallBack);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setShowTitle(true);
        // A non-empty id opens that record in edit mode and also passes it as the custom parameter
        // "id". Null or empty ids open a blank form in add-new mode.
        if (StringUtils.isNotEmpty(id)) {
            showParameter.setPkId(id);
            showParameter.setStatus(OperationStatus.EDIT);
            showParameter.setCustomParam("id", id);
            showParameter.setCaption(ResManager.loadKDString("方案修改",
                    "AbstractReportSchemeListPlugin_2", "epm-emr-formplugin", new Object[0]));
        } else {
            showParameter.setStatus(OperationStatus.ADDNEW);
            showParameter.setCaption(ResManager.loadKDString("方案新增",
                    "AbstractReportSchemeListPlugin_3", "epm-emr-formplugin", new Object[0]));
        }
        this.getView().showForm(showParameter);
    }

    /**
     * Returns a new empty map each call, so callers may change it freely. Subclasses override it
     * to pass more parameters to the edit form.
     */
    protected Map<String, Object> getCustomParams() {
        return new HashMap<>(16);
    }

    /**
     * Form id of the scheme edit page. It is null here, so a subclass must override it.
     */
    protected String getRptSchemeFormId() {
        return null;
    }
}
