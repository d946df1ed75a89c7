// Replacement for the base module's auth set source list: a list whose chosen rows become the columns of an auth set.
package kd.epm.epbs.formplugin.permission.data.authset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.epm.epbs.business.permission.data.AuthSetDetailBean;
import kd.epm.epbs.common.util.IDUtils;
import kd.epm.epbs.formplugin.AbstractBaseFormPlugin;

public interface IAuthSetF7Plugin extends IListPlugin {
    String KEY_BTNOK = "btnok";
    /** Custom param: the list is opened to pick the columns of an auth set. */
    String KEY_IS_SOURCE = "isSource";

    IFormView getView();

    /** The auth set columns the chosen rows stand for. */
    Collection<AuthSetDetailBean> formatAuthSetRecord(ListSelectedRowCollection rows);

    /** OK hands the chosen rows, as auth set columns, to the opener. */
    default void initialize() {
        getView().getControl(KEY_BTNOK).addClickListener(new ClickListener() {
            @Override
            public void click(EventObject evt) {
                ListSelectedRowCollection rows = ((ListView) getView()).getSelectedRows();
                getView().returnDataToParent(new ArrayList<>(formatAuthSetRecord(rows)));
                getView().close();
            }
        });
    }

    @Override
    default void setFilter(SetFilterEvent e) {
        setAuthSetQFilter(Boolean.TRUE.equals(getView().getFormShowParameter().getCustomParam(KEY_IS_SOURCE)), e);
    }

    /** Only the rows of the opener's model. */
    default void setAuthSetQFilter(boolean isSource, SetFilterEvent e) {
        Object modelId = getView().getFormShowParameter().getCustomParam(AbstractBaseFormPlugin.KEY_MODEL_ID);
        if (IDUtils.isNotNull(modelId)) {
            e.getQFilters().add(new QFilter("model", "=", IDUtils.toLong(modelId)));
        }
    }
}
