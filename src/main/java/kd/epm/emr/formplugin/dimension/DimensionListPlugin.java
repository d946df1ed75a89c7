/*
 * List plugin that also acts as an authorization-set picker for dimensions. It turns the selected
 * list rows into AuthSetDetailBean records and narrows the picker filter to dimensions of the
 * entity, account or custom type. initialize runs the list base class setup and then the
 * interface's own default setup, so both calls must stay.
 */
package kd.epm.emr.formplugin.dimension;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.epbs.business.permission.data.AuthSetDetailBean;
import kd.epm.epbs.common.enums.model.DimTypeEnum;
import kd.epm.epbs.formplugin.permission.data.authset.IAuthSetF7Plugin;

public class DimensionListPlugin extends AbstractListPlugin implements IAuthSetF7Plugin{
    
    @Override
    public void initialize() {
        super.initialize();
        // An interface default method is not reached through super.initialize(), so the
        // authorization-set setup is called by name here.
        IAuthSetF7Plugin.super.initialize();
    }
    
    
    public Collection<AuthSetDetailBean> formatAuthSetRecord(ListSelectedRowCollection cols) {
        
        // Reads id, name, number and the dimension type's member tree model for the selected
        // primary keys only. It then builds one bean per row from the tree model, number and name,
        // in that argument order.
        return QueryServiceHelper.query(((ListView) this.getView()).getBillFormId(),
                "id,name,number,dtypeid.membertreemodel", new QFilter[] { new QFilter("id", "in", cols.getPrimaryKeyValues()) })
                .stream().map(e -> new AuthSetDetailBean(
                        e.getString("dtypeid.membertreemodel")
                        ,e.getString("number"), e.getString("name")))
                .collect(Collectors.toList());
    }
    
    
    /**
     * 控制 可以引用的维度 字典表
     */
    @Override
    public void setAuthSetQFilter(boolean isSource, SetFilterEvent e) {
        IAuthSetF7Plugin.super.setAuthSetQFilter(isSource, e);
        // This filter is added after the interface's default filters, so the picker offers only
        // dimensions whose type is entity, account or custom.
        e.getQFilters().add(
                new QFilter("dtypeid.type", "in"
                        , Arrays.asList(DimTypeEnum.Entity.getValue(), DimTypeEnum.Account.getValue(),
                                DimTypeEnum.Custom.getValue())));
    }
    
}
