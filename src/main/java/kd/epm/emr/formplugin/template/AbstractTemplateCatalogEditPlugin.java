/*
 * Edit form for a template catalog entry. On new data it copies the parent and model ids from the
 * show parameters into the fields. On Save it validates the number's format and its uniqueness
 * within the model, and gives new entries a sequence. After a successful save it returns the saved
 * primary keys to the parent and closes.
 */
package kd.epm.emr.formplugin.template;

import java.util.EventObject;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Save;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.emr.business.template.service.ITemplateCatalogService;
import kd.epm.emr.business.template.service.impl.TemplateCatalogServiceImpl;
import kd.epm.epbs.common.util.IDUtils;
import kd.epm.epbs.common.util.NumberRuleUtils;

public abstract class AbstractTemplateCatalogEditPlugin extends AbstractBasePlugIn {
    protected static final String BTNOK = "btnok";

    protected ITemplateCatalogService getTemplateCatalogService() {

        return TemplateCatalogServiceImpl.getInstance();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTNOK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // IDUtils.toLong converts the raw custom parameter, and the base-data fields are set by
        // id.
        Long parentId = IDUtils.toLong(this.getView().getFormShowParameter().getCustomParam("parent"));
        this.getModel().setValue("parent", parentId);
        Long modelId = IDUtils.toLong(this.getView().getFormShowParameter().getCustomParam("KEY_MODEL_ID"));
        this.getModel().setValue("model", modelId);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        // 校验保存
        if (evt.getSource() instanceof Save) {
            // Cancelling the event stops the save, so no record is written when validation fails.
            if (!this.validateInput()) {
                evt.setCancel(true);
                return;
            }
            // Only new entries get a sequence, taken from the service for this entity, model and
            // parent. Edits keep their stored sequence.
            if (this.getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {
                int seq = this.getTemplateCatalogService().getCurrentSequence(this.getModel().getDataEntityType().getName(), this.getModelId(), this.getParendId());
                this.getModel().setValue("sequence", seq);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        boolean isSuccess = e.getOperationResult().getValidateResult().isSuccess();
        List<Object> ids = e.getOperationResult().getSuccessPkIds();

        // A save that fails validation leaves the form open so the user can correct the input.
        if (e.getSource() instanceof Save && isSuccess) {
            this.getView().returnDataToParent(ids);
            this.getView().close();
        }

    }

    /**
     * 校验输入
     */
    protected boolean validateInput() {
        // The pk id is null for a new record. When editing, it excludes the record itself from the
        // duplicate check.
        String number = (String) this.getModel().getValue("number");

        Long modelId = getModelId();
        Long pkId = (Long) ((BillShowParameter) this.getView().getFormShowParameter()).getPkId();

        // The format check runs before the database query, so a badly formed number never reaches
        // the uniqueness check.
        if (!NumberRuleUtils.checkNumber(number)) {
            this.getView().showTipNotification(NumberRuleUtils.getMessage());
            return false;
        }
        // Numbers need only be unique within one model. For example, editing record 100 with
        // number A01 in model m queries number = A01, model = m and id != 100, so re-saving an
        // unchanged number passes.
        QFilter filter = new QFilter("number", "=", number).and("model", "=", modelId);
        if (IDUtils.isNotNull(pkId)) {
            filter.and("id", "!=", pkId);
        }
        if (QueryServiceHelper.exists(getModel().getDataEntityType().getName(), filter.toArray())) {
            this.getView().showTipNotification(ResManager.loadKDString("编码已存在。", "AbstractTemplateCatalogEditPlugin_0", "epm-emr-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    protected Long getModelId() {
        // The model field must hold a DynamicObject. If it is empty, the cast and getPkValue throw
        // a NullPointerException.
        return (Long) ((DynamicObject) this.getModel().getValue("model")).getPkValue();
    }

    protected Long getParendId() {
        // Same contract as getModelId, but for the parent field, which afterCreateNewData filled
        // from the parent custom parameter.
        return (Long) ((DynamicObject) this.getModel().getValue("parent")).getPkValue();
    }
}
