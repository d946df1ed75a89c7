// Replacement for the base module's data permission grid: one column per auth set column, a role's stored cells loaded into rows.
package kd.epm.epbs.formplugin.permission.data;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.RowPaths;
import kd.epm.epbs.business.permission.bean.PermMemberBean;
import kd.epm.epbs.business.permission.bean.TabManagerBean;
import kd.epm.epbs.business.permission.data.AuthSetDetailBean;
import kd.epm.epbs.business.permission.util.DataRoleUtils;
import kd.epm.epbs.common.enums.AuthTypeEnum;
import kd.epm.epbs.common.enums.AuthTypeTabEnum;
import kd.epm.epbs.common.util.ObjectSerialUtil;
import kd.epm.epbs.formplugin.AbstractBaseFormPlugin;

public class DataRoleRightAuthPlugin extends AbstractBaseFormPlugin {
    /** Custom params: the tab (a serialized TabManagerBean) and the role whose permissions are shown. */
    public static final String KEY_TAB = "tabmanager";
    public static final String KEY_ROLE = "role";
    public static final String ENTRY = "entryentity";
    /** Stored cells: model, role, bizid, rowindex, colindex, memberid, membernumber, entitynumber, scope. */
    public static final String RECORD_ENTITY = "epbs_datapermrecord";
    private static final String DIM = "dim";

    protected TabManagerBean getTabManager() {
        return ObjectSerialUtil.deSerializedBytes(getFormCustomParam(KEY_TAB));
    }

    protected List<AuthSetDetailBean> getDetails() {
        return getTabManager().getAuthSetRowBean().getDetails();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        for (int i = 0; i < getDetails().size(); i++) {
            addClickListeners(DataRoleUtils.NAME + DIM + i);
        }
    }

    /** The role's stored cells, row by row, named by formatFillDatas, fill the grid. */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        TabManagerBean tab = getTabManager();
        int columns = tab.getAuthSetRowBean().getDetails().size();
        List<List<PermMemberBean>> rows = new ArrayList<>();
        QFilter filter = new QFilter("model", "=", getModelId()).and("role", "=", getFormCustomParam(KEY_ROLE)).and("bizid", "=", tab.getBizId());
        for (DynamicObject record : RowPaths.order(RowPaths.filter(RECORD_ENTITY, filter.toArray()), "rowindex,colindex")) {
            int row = record.getInt("rowindex");
            while (rows.size() <= row) {
                List<PermMemberBean> cells = new ArrayList<>();
                for (int i = 0; i < columns; i++) {
                    cells.add(new PermMemberBean());
                }
                rows.add(cells);
            }
            PermMemberBean cell = rows.get(row).get(record.getInt("colindex"));
            cell.setMemberid(record.getString("memberid"));
            cell.setDimnumber(record.getString("membernumber"));
            cell.setEntityNumber(record.getString("entitynumber"));
            cell.setScope(record.getInt("scope"));
        }
        formatFillDatas(tab, rows);
        for (int r = 0; r < rows.size(); r++) {
            getModel().createNewEntryRow(ENTRY);
            for (int c = 0; c < columns; c++) {
                fillEntryRowValue(rows.get(r).get(c), c, r);
            }
        }
    }

    /** Fills what the stored cells do not hold (names, view names, fields to lock) before they are shown. */
    protected void formatFillDatas(TabManagerBean tab, List<List<PermMemberBean>> list) {
    }

    /** The column of a key ending in "dim" and its index. */
    public int getIndex(String key) {
        return Integer.parseInt(key.substring(key.lastIndexOf(DIM) + DIM.length()));
    }

    /** Whether the column is the business column: the first one of a business tab (or an admin tab for business). */
    public boolean isBizSetColumn(String key) {
        TabManagerBean tab = getTabManager();
        boolean hasBiz = tab.getAuthType() == AuthTypeEnum.BIZ.getType()
                || tab.getAuthType() == AuthTypeEnum.ADMIN.getType() && tab.getBizId() == AuthTypeTabEnum.ADMIN_BIZ.getBizId();
        return hasBiz && getIndex(key) == 0;
    }

    public AuthSetDetailBean getDimNumberMap(int index) {
        return getDetails().get(index);
    }

    /** Shows a cell in column col of row row, locking the fields it names. */
    public void fillEntryRowValue(PermMemberBean bean, int col, int row) {
        String dim = DIM + col;
        getModel().setValue(DataRoleUtils.NAME + dim, bean.getName(), row);
        getModel().setValue(DataRoleUtils.MEMBER_ID + dim, bean.getMemberid(), row);
        getModel().setValue(DataRoleUtils.MEMBER_NUMBER + dim, bean.getDimnumber(), row);
        getModel().setValue(DataRoleUtils.ENTITY + dim, bean.getEntityNumber(), row);
        getModel().setValue(DataRoleUtils.VIEW_NAME + dim, bean.getViewName(), row);
        if (bean.getScope() != null) {
            getModel().setValue(DataRoleUtils.RANGE + dim, bean.getScope(), row);
        }
        if (bean.getDisableFields().length > 0) {
            getView().setEnable(false, row, bean.getDisableFields());
        }
    }
}
