/*
 * Adjusts the base-data filter for template catalog tree lists. When the event comes from a
 * TemplateTreePlugin, it adds the list show parameter's own QFilters to the core filter, orders
 * both the list and the tree query by sequence, and hides the tree root. Events from other sources
 * are left unchanged.
 */
package kd.epm.emr.formplugin.template;

import java.util.List;

import kd.bos.base.AbstractBasedataController;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.TreeView;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.plugin.TemplateTreePlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;

import org.apache.commons.collections4.CollectionUtils;

public class TemplateCatalogBasedataController extends AbstractBasedataController {

    @Override
    public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent event) {
        if( event.getSource() instanceof TemplateTreePlugin ){
            FormShowParameter showParameter = ((TemplateTreePlugin) event.getSource()).getView().getFormShowParameter();
            if( showParameter instanceof ListShowParameter ){
                // Filters that the opener put on the list show parameter are carried into the core
                // filter of the query.
                List<QFilter> list = ((ListShowParameter) showParameter).getListFilterParameter().getQFilters();
                if( CollectionUtils.isNotEmpty(list) )
                    event.getQfilters().addAll(list);
                ((ListShowParameter) showParameter).getListFilterParameter().setOrderBy("sequence");
            }
            ((TreeView)((TemplateTreePlugin) event.getSource()).getControl("treeview")).setRootVisible(false);

            ((TreeListModel)((TemplateTreePlugin) event.getSource()).getTreeListView().getTreeModel()).getQueryParas().put( "order", "sequence");

        }
    }
}
