/*
 * Base form plugin that ties a spreadsheet control on the form to server-side state and event
 * handling. The key returned by getSpreadKey gates everything. With a key, initialize registers a
 * SpreadDataModel as the ISpreadAction service, registerListener wires the default row/column
 * listeners, and afterCreateNewData hides the client's insert and delete menu items. The current
 * selection, sheet and F7-clicked cell are held in fields and mirrored as serialized strings in
 * the page cache, so later requests can restore them. Before and after notifications go through a
 * SpreadEventChain by action name, and row/column changes end in updateRowAndCol2View, which calls
 * the control's method with an index payload.
 */
package kd.epm.emr.formplugin.spread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.spread.event.ISpreadAction;
import kd.epm.emr.common.spread.control.ISpreadContainer;
import kd.epm.emr.common.spread.control.SpreadContainer;
import kd.epm.emr.common.spread.domain.view.SpreadSelector;
import kd.epm.emr.common.spread.domain.view.SpreadSheet;
import kd.epm.emr.common.spread.domain.view.event.EventConstant;
import kd.epm.emr.common.spread.domain.view.event.IAfterEventHandle;
import kd.epm.emr.common.spread.domain.view.event.IRegisterEvent;
import kd.epm.emr.common.spread.domain.view.event.ISpreadListener;
import kd.epm.emr.common.spread.domain.view.event.NotifyEvent;
import kd.epm.emr.common.spread.domain.view.event.NotifyListener;
import kd.epm.emr.common.spread.domain.view.event.SpreadEventChain;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties;
import kd.epm.emr.common.spread.listener.ISpreadBaseSupport;
import kd.epm.epbs.common.util.MapInitHelper;
import kd.epm.epbs.formplugin.AbstractBaseFormPlugin;

import org.apache.commons.lang3.StringUtils;

public class SpreadBasePlugin extends AbstractBaseFormPlugin implements ISpreadBaseSupport, IRegisterEvent, ISpreadListener, IAfterEventHandle {
    /**
     * Page-cache key for the latest selection; the selection is also stored under this key with
     * its source appended.
     */
    private static final String SPREAD_SELECTOR_CACHE_KEY = "spread_selector_cache_key";
    private static final String SPREAD_SHEET_CACHE_KEY = "spread_sheet_cache_key";

    public static final String SHEET_NAME = "Sheet1";

    @Override
    public void initialize() {
        super.initialize();
        // Without a spread key, no data-model service is registered.
        if(StringUtils.isNotEmpty(getSpreadKey())) {
            getView().addService(ISpreadAction.class, getSpreadDataModelService());
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        initDefaultSpreadListener();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        if (StringUtils.isNotEmpty(getSpreadKey())) {
            List<Map<String, Object>> menuItems = new ArrayList<>(16);
            // Both entries ask the client to hide the insert and delete row/column context-menu
            // items, so those operations are not offered from the menu.
            menuItems.add(MapInitHelper.ofMap(
                    SpreadProperties.HideContextMenuItemsMethod.NAME.k(), SpreadProperties.ContextMenuItemNamesEnum.insertRowOrColumns,
                    SpreadProperties.HideContextMenuItemsMethod.ISHIDE.k(), true));
            menuItems.add(MapInitHelper.ofMap(
                    SpreadProperties.HideContextMenuItemsMethod.NAME.k(), SpreadProperties.ContextMenuItemNamesEnum.deleteRowOrColumns,
                    SpreadProperties.HideContextMenuItemsMethod.ISHIDE.k(), true));
            SpreadClientInvoker.invokeHideContextMenuItems(getClientViewProxy(), getSpreadKey(), menuItems);
        }
    }

    /**
     * Returns null here, which turns off service registration, menu hiding, default listeners and
     * value pushes; a spreadsheet form needs this to return its control key.
     */
    public String getSpreadKey() {
        return null;
    }

    private ISpreadContainer spreadContainer = null;

    /**
     * Created on the first call and reused for this plugin instance, bound to the spread key
     * returned at that time.
     */
    public ISpreadContainer getSpreadContainer() {
        if (spreadContainer == null) {
            spreadContainer = new SpreadContainer(getView(), getSpreadKey());
        }
        return spreadContainer;
    }

    private SpreadSelector spreadSelector = null;

    public SpreadSelector getSpreadSelector() {
        return getSpreadSelector(null);
    }

    /**
     * Returns the in-memory selection only when a non-null key matches its source. Otherwise it
     * reloads from the page cache, using the plain key for an empty spreadKey and the plain key
     * plus spreadKey otherwise, and replaces the field with the result.
     */
    public SpreadSelector getSpreadSelector(String spreadKey) {
        if(spreadSelector != null && spreadKey != null && spreadKey.equals(spreadSelector.getSource())) {
            return spreadSelector;
        }
        final String selectorSerial = getPageCache().get(StringUtils.isEmpty(spreadKey) ? SPREAD_SELECTOR_CACHE_KEY : SPREAD_SELECTOR_CACHE_KEY + spreadKey);
        if(StringUtils.isNotEmpty(selectorSerial)) {
            spreadSelector = ((SpreadSelector) deSerializedBytes(selectorSerial));
            return spreadSelector;
        }
        // Reached when no selection was cached for that key, so callers such as
        // getSelectorStartRow fail with a prompt to select a cell range.
        throw new KDBizException(ResManager.loadKDString( "请选择单元格区域。", "SpreadBasePlugin_0", "epm-emr-formplugin", new Object[0]));
    }

    @Override
    public void setSpreadSelector(SpreadSelector spreadSelector) {
        this.spreadSelector = spreadSelector;
        cacheSpreadSelector();
    }

    /**
     * Writes the selection under the plain key and, when it has a source, also under the
     * source-specific key read by getSpreadSelector(spreadKey); a null selection clears only the
     * plain key.
     */
    public void cacheSpreadSelector() {
        if(spreadSelector == null) {
            getPageCache().put(SPREAD_SELECTOR_CACHE_KEY, null);
        }else {
            String value = toByteSerialized(spreadSelector);
            getPageCache().put(SPREAD_SELECTOR_CACHE_KEY, value);
            if(StringUtils.isNotEmpty(spreadSelector.getSource())) {
                getPageCache().put(SPREAD_SELECTOR_CACHE_KEY + spreadSelector.getSource(), value);
            }
        }
    }

    private SpreadSheet spreadSheet = null;

    /**
     * Loads from the page cache on first use and may return null when nothing was cached.
     */
    public SpreadSheet getSpreadSheet() {
        if (spreadSheet != null) {
            return spreadSheet;
        }
        final String sheetSerial = getPageCache().get(SPREAD_SHEET_CACHE_KEY);
        if (StringUtils.isNotEmpty(sheetSerial)) {
            spreadSheet = ((SpreadSheet) deSerializedBytes(sheetSerial));
        }
        return spreadSheet;
    }

    public void setSpreadSheet(SpreadSheet spreadSheet) {
        this.spreadSheet = spreadSheet;
        cacheSpreadSheet();
    }

    public void cacheSpreadSheet() {
        if (spreadSheet == null) {
            getPageCache().put(SPREAD_SHEET_CACHE_KEY, null);
        } else {
            getPageCache().put(SPREAD_SHEET_CACHE_KEY, toByteSerialized(spreadSheet));
        }
    }

    /**
     * Passes this plugin to the data model, so client spreadsheet actions are routed back into it.
     */
    protected ISpreadAction getSpreadDataModelService() {
        return new SpreadDataModel(this);
    }

    public SpreadSheet getActiveSheet() {
        // Returns a fresh object on each call, so changes made to it are not kept between calls.
        return new SpreadSheet(0, SHEET_NAME);//默认操作第一个sheet
    }

    private SpreadEventChain eventChain = new SpreadEventChain();
    /**
     * Filled by the merge methods and sent to the client only in afterSpreadEventHandle.
     */
    protected List<Map<String, Object>> commands; //界面更新的value

    public void registerBeforeEvent(EventConstant.ActionName name, NotifyListener ls) {
        eventChain.registerBeforeEvent(name, ls);
    }

    public void registerAfterEvent(EventConstant.ActionName name, NotifyListener ls) {
        eventChain.registerAfterEvent(name, ls);
    }

    public NotifyListener unregisterBeforeEvent(EventConstant.ActionName name) {
        return eventChain.unregisterBeforeEvent(name);
    }

    public NotifyListener unregisterAfterEvent(EventConstant.ActionName name) {
        return eventChain.unregisterAfterEvent(name);
    }

    @Override
    public void doBeforeNotify(NotifyEvent event) {
        // A listener runs only when one is registered for this action and the event has not been
        // cancelled.
        if (eventChain.containsBeforeActionName(event.getActionName()) && !event.isCancel()) {
            eventChain.getListener(true, event.getActionName()).doNotify(event);
        }
    }

    @Override
    public void doAfterNotify(NotifyEvent event) {
        if (eventChain.containsAfterActionName(event.getActionName()) && !event.isCancel()) {
            eventChain.getListener(false, event.getActionName()).doNotify(event);
        }
    }

    public void doubleClickLockedCell(int row, int col) {
        /*do nothing;*/
    }

    /**
     * 暂存待发送到界面的更新命令
     *
     * @param item
     */
    protected void mergeInvokeUpdateValueCommands(List<Map<String, Object>> item) {
        if (commands == null) {
            commands = new ArrayList<>();
        }
        commands.addAll(item);
    }

    protected void mergeInvokeUpdateValueCommands(Map<String, Object> item) {
        if (commands == null) {
            commands = new ArrayList<>();
        }
        commands.add(item);
    }

    @Override
    public void afterSpreadEventHandle(EventConstant.ActionName actionName) {
        // Commands are pushed only for UPDATE_VALUE, and only when something was merged and a
        // spread key exists.
        if (EventConstant.ActionName.UPDATE_VALUE == actionName && commands != null && getSpreadKey() != null) {
            SpreadClientInvoker.invokeUpdataValueMethod(getClientViewProxy(), getSpreadKey(), commands);
        }
    }

    /**
     * Local settings are adjusted first, and then the change is pushed to the client control.
     */
    public void updateRowAndCol(AskExcuteInfo askExcuteInfo) {
        adjustMultiAreaSetting(askExcuteInfo);
        updateRowAndCol2View(getClientViewProxy(), getSpreadKey(), askExcuteInfo);
    }

    public void adjustMultiAreaSetting(AskExcuteInfo askExcuteInfo) {
        //update local cache
    }

    /**
     * Builds one argument map with status, the undo flag, the positions under 'data' and an
     * optional 'dir', then calls the control method named by the execution enum.
     */
    public void updateRowAndCol2View(IClientViewProxy view, String spreadKey, final AskExcuteInfo excuteinfo) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("status", true);
        map.put("isUndo", excuteinfo.isUndo());

        if (excuteinfo.getOperationdata().size() > 0) {
            if (excuteinfo.isCon()) {
                // Sorts the stored list in place in ascending order, reversing the descending
                // order the info object kept, so the first entry is the smallest index. For
                // example, [7,6,5] is sent as index 5, count 3; the count is the list length, so
                // the positions are treated as one run.
                Collections.sort(excuteinfo.getOperationdata());
                List<Map<String, Object>> rangeList = new ArrayList<>();
                Map<String, Object> data = new HashMap<>();
                data.put("index", excuteinfo.getOperationdata().get(0));
                data.put("count", excuteinfo.getOperationdata().size());
                rangeList.add(data);
                map.put("data", rangeList);
            } else {
                map.put("data", excuteinfo.getOperationdata());
            }
        } else if (!excuteinfo.getBatchOperationData().isEmpty()) {
            List<Map<String, Object>> rangeList = new ArrayList<>();
            excuteinfo.getBatchOperationData().forEach(e -> {
                Map<String, Object> data = new HashMap<>();
                data.put("index", e.getOprtPosition());
                data.put("count", e.getSize());
                rangeList.add(data);
            });
            map.put("data", rangeList);
        }

        // With neither positions nor batch entries, nothing is sent to the client.
        if (map.containsKey("data")) {
            // For copied rows or columns, the client also gets the side to insert on: 'bottom' for
            // rows, 'after' for columns.
            if (excuteinfo.isRev()) {
                if (excuteinfo.getOperation() == 0) {
                    map.put("dir", "bottom");
                } else {
                    map.put("dir", "after");
                }
            }

            view.invokeControlMethod(spreadKey,
                    excuteinfo.getMethod().getMethod(),
                    new Object[]{map});
        }
    }

    private void initDefaultSpreadListener() {
        if(StringUtils.isEmpty(getSpreadKey())) {
            return;
        }
        // Before-listeners run rowColOperationCheck, which is empty here; after-listeners cast the
        // event source to AskExcuteInfo, so events for these four actions must carry one.
        registerBeforeEvent(EventConstant.ActionName.ADD_ROW, this::rowColOperationCheck);
        registerBeforeEvent(EventConstant.ActionName.ADD_COL, this::rowColOperationCheck);
        registerBeforeEvent(EventConstant.ActionName.REMOVE_COL, this::rowColOperationCheck);
        registerBeforeEvent(EventConstant.ActionName.REMOVE_ROW, this::rowColOperationCheck);

        registerAfterEvent(EventConstant.ActionName.ADD_ROW, e -> updateRowAndCol((AskExcuteInfo) e.getSource()));
        registerAfterEvent(EventConstant.ActionName.ADD_COL, e -> updateRowAndCol((AskExcuteInfo) e.getSource()));
        registerAfterEvent(EventConstant.ActionName.REMOVE_COL, e -> updateRowAndCol((AskExcuteInfo) e.getSource()));
        registerAfterEvent(EventConstant.ActionName.REMOVE_ROW, e -> updateRowAndCol((AskExcuteInfo) e.getSource()));
    }

    public void rowColOperationCheck(NotifyEvent notifyEvent) {

    }

    public void showFormulaPanel(int row, int col) {
        getView().showTipNotification(ResManager.loadKDString("不支持公式编辑。", "SpreadBasePlugin_1", "epm-emr-formplugin", new Object[0]));
    }

    /**
     * Stores a 1x1 selector for the clicked cell under 'spreadF7Click', overwriting any earlier
     * one until removeSpreadF7SelectorCache clears it.
     */
    public void cacheSpreadF7Selector(Integer row, Integer col, String source) {
        SpreadSelector spreadSelector = new SpreadSelector(row, col, 1, 1, source);
        getPageCache().put("spreadF7Click", toByteSerialized(spreadSelector));
    }

    public void cacheSpreadF7Selector(Integer row, Integer col) {
        SpreadSelector spreadSelector = new SpreadSelector(row, col, 1, 1);
        getPageCache().put("spreadF7Click", toByteSerialized(spreadSelector));
    }

    /**
     * The fallback to getSpreadSelector throws when no selection was cached either.
     */
    public SpreadSelector getSpreadF7Selector() {
        final String spreadF7ClickStr = getPageCache().get("spreadF7Click");
        SpreadSelector spreadF7Selector = null;
        if (StringUtils.isNotEmpty(spreadF7ClickStr)) {
            spreadF7Selector = ((SpreadSelector) deSerializedBytes(spreadF7ClickStr));
        } else {
            //没有缓存的F7单元格时取当前选中区域
            spreadF7Selector = getSpreadSelector();
        }
        return spreadF7Selector;
    }

    public void removeSpreadF7SelectorCache() {
        getPageCache().remove("spreadF7Click");
    }

    /**
     * 得到页面上当前的选中区域的开始行
     * @return
     */
    protected int getSelectorStartRow() {
        // Throws through getSpreadSelector when no selection has been cached.
        return getSpreadSelector().getStartRow();
    }

    /**
     * 得到页面上当前的选中区域的开始列
     * @return
     */
    protected int getSelectorStartCol() {
        return getSpreadSelector().getStartCol();
    }
}
