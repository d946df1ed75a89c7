/*
 * Dialog that lists dimensions and lets the user select the filter dimensions. It receives two
 * JSON custom params: dimMaps, a list of maps with number and name, and filterDims, a list of
 * numbers already chosen. afterBindData fills the entry grid and preselects the matching rows. OK
 * returns the numbers of the selected rows to the parent as a JSON array and closes the dialog.
 */
package kd.epm.emr.formplugin.template;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.util.StringUtils;
import kd.epm.epbs.formplugin.AbstractBaseFormPlugin;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 设置过滤维度插件
 */
public class SetFilterDimPlugin extends AbstractBaseFormPlugin {

    private static final String BTN_OK = "btnok";
    private static final String ENTRY = "entryentity";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String dimMaps = (String)formShowParameter.getCustomParam("dimMaps");
        String filterDims = (String)formShowParameter.getCustomParam("filterDims");
        // Without dimMaps the grid is left as bound and nothing is preselected.
        if (StringUtils.isNotEmpty(dimMaps)) {
            List<Map<String, String>> dims = (List<Map<String, String>>)SerializationUtils.fromJsonString(dimMaps, List.class);
            this.initEntryEntity(dims, filterDims);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String opKey = ((Control)evt.getSource()).getKey();
        if (BTN_OK.equals(opKey)) {
            setReturnDataToParent();
            this.getView().close();
        }
    }

    /**
     * 初始化已有维度数据
     *
     * @param dimMaps
     */
    protected void initEntryEntity(List<Map<String, String>> dimMaps, String filterDims) {
        if (CollectionUtils.isEmpty(dimMaps)) {
            return;
        }
        // The empty default lets the contains check below work when no filterDims were passed.
        List<String> filterDimNumbers = new ArrayList<>(16);
        if (StringUtils.isNotEmpty(filterDims)) {
            filterDimNumbers = (List<String>)SerializationUtils.fromJsonString(filterDims, List.class);
        }
        List<Integer> selRows = new ArrayList<>(dimMaps.size());
        IDataModel dataModel = this.getModel();
        // 初始化值
        dataModel.beginInit();
        // The grid is cleared and recreated with one row per map, so row index i matches list
        // index i.
        dataModel.deleteEntryData(ENTRY);
        dataModel.batchCreateNewEntryRow(ENTRY, dimMaps.size());
        for (int i = 0; i < dimMaps.size(); i++) {
            Map<String, String> map = dimMaps.get(i);
            String number = map.get("number");
            dataModel.setValue("number", number, i);
            dataModel.setValue("name", map.get("name"), i);
            // For example, dims with numbers A, B, C and filterDims ["C"] give selRows [2].
            if (filterDimNumbers.contains(number)) {
                selRows.add(i);
            }
        }
        dataModel.endInit();
        // The grid view is refreshed before rows are selected, so the selection applies to the new
        // rows.
        this.getView().updateView(ENTRY);
        //设置选中行数据
        if (CollectionUtils.isNotEmpty(selRows)) {
            EntryGrid entry = this.getControl(ENTRY);
            int[] rows = selRows.stream().mapToInt(x->x).toArray();
            entry.selectRows(rows, 0);
        }
    }

    /**
     * 获取过滤维度
     */
    protected List<String> getEntryEntityRows() {
        EntryGrid entryGrid = this.getControl(ENTRY);
        // With no selection the list stays empty and the parent receives "[]".
        int[] rows = entryGrid.getSelectRows();
        List<String> dimNumbers = new ArrayList<>(16);
        if (rows != null) {
            IDataModel dataModel = this.getModel();
            for(int row : rows) {
                dimNumbers.add((String)dataModel.getValue("number", row));
            }
        }
        return dimNumbers;
    }

    /**
     * 返回数据到父页面
     */
    protected void setReturnDataToParent() {
        List<String> dimNumbers = this.getEntryEntityRows();
        // The numbers go back as a JSON string, the same form in which filterDims comes in.
        this.getView().returnDataToParent(SerializationUtils.toJsonString(dimNumbers));
    }
}
