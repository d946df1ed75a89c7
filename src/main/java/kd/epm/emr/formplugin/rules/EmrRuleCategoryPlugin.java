/*
 * Supports a rule category form. When a new category is saved, it receives a sequence one higher
 * than the highest sequence already stored for the same model. When new data is created, the
 * parent and model are copied from the form's custom parameters. After binding, the model,
 * longnumber, sequence and parent fields are hidden.
 */
package kd.epm.emr.formplugin.rules;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.epbs.formplugin.AbstractBaseListPlugin;

/**
 * 规则分类管理
 */
public class EmrRuleCategoryPlugin extends AbstractBaseListPlugin {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only the "save" operation is handled here; every other operation passes through after
        // the base class runs.
        if (args.getSource() instanceof FormOperate  && "save".equals(((FormOperate) args.getSource()).getOperateKey())) {
            // Existing categories opened for editing keep their stored sequence. Only forms opened
            // in ADDNEW status get a new one.
            if (getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {
                // The query finds the largest sequence among the model's categories. For example,
                // with a stored maximum of 4, the new category gets 5.
                DynamicObject query = QueryServiceHelper.queryOne("emr_rule_category", "max(sequence) as maxSequence", new QFilter("model", "=", getModel().getValue("model_id")).toArray());
                getModel().setValue("sequence", query.getInt("maxSequence") + 1);
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        if (getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW ){
            // The parent comes in as a String custom parameter, and the model comes in as a boxed
            // long.
            String parentId = (String) getFormCustomParam("parent");
            getModel().setValue("parent",parentId);
            // Casting to primitive long unboxes the parameter, so "model" must be passed as a
            // non-null Long.
            long modelId = (long) getFormCustomParam("model");
            getModel().setValue("model",modelId);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.getView().setVisible(false, new String[]{"model", "longnumber", "sequence", "parent"});

    }

}
