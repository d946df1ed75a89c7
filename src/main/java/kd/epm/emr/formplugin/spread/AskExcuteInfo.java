/*
 * Holds one row or column insert/delete request from the spreadsheet client, plus the data needed
 * to send the result back. A request arrives as the post data's invoke parameters. The constructor
 * reads the undo flag, and cacheInfo turns the 'data' payload into a list of indexes sorted in
 * descending order. cacheInfo also maps the 'method' string to the row/column flag, the action
 * name and the execution enum. Positions can instead be given as a BatchOperationList of
 * start/size pairs, which iterates in ascending position order.
 * SpreadBasePlugin.updateRowAndCol2View later reads these fields to build the control call.
 */
package kd.epm.emr.formplugin.spread;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.spread.SpreadPostDataInfo;
import kd.epm.emr.common.spread.domain.view.event.EventConstant;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties;
import kd.epm.emr.common.template.enums.RowColExcuteEnum;

/**
 * 请求执行的信息
 */
public class AskExcuteInfo {
    /**
     * -1 means not yet known; cacheInfo sets 0 for rows and 1 for columns, and insertCopiedCell
     * picks INSERTROW only when it is 0.
     */
    private int operation = -1;// 0-row(行)，1-col(列)
    private RowColExcuteEnum excutemethod;//新增行还是新增列
    private EventConstant.ActionName actionname;
    /**
     * The constructors that fill this list sort it in descending order. When isCon is true it is
     * read as one contiguous run; otherwise each entry is a single position.
     */
    private List<Integer> operationdata = new ArrayList<>(1);//操作的位置 连续 index  count；离散 只有index
    /**
     * Raw map payload of a copied-cell insert; it stays empty unless the 'data' parameter was a
     * map.
     */
    private Map<String, Object> operationDataMap = new HashMap<>(10);
    private BatchOperationList batchOperationData = new BatchOperationList();
    /**
     * Chooses how updateRowAndCol2View encodes operationdata: true sends one index/count range,
     * false sends the indexes as a list.
     */
    private boolean isCon = false;//true：连续 false：离散

    //是否检查到取数区域的影响情况
    private boolean isCheck = true;

    //是否为Undo操作 客户端使用
    private boolean isUndo = false;

    public boolean isUndo() {
        return isUndo;
    }

    public final void setUndo(boolean undo) {
        isUndo = undo;
    }

    //是否是行被复制
    private boolean isRev = false;

    public AskExcuteInfo(){}

    /**
     * 新建，仅限于离散
     *
     * @param excutemethod
     * @param operationdata
     */
    public AskExcuteInfo(int operation, RowColExcuteEnum excutemethod, List<Integer> operationdata) {
        this.operation = operation;
        this.excutemethod = excutemethod;
        // Sorts the caller's list in place in descending order, so both the argument and the
        // stored field become e.g. [7,4,2] from [2,7,4].
        operationdata.sort(compare());
        this.operationdata = operationdata;
    }

    public AskExcuteInfo(int operation, RowColExcuteEnum excutemethod, BatchOperationList batchOperationData) {
        this.operation = operation;
        this.excutemethod = excutemethod;
        this.batchOperationData = batchOperationData;
    }

    public AskExcuteInfo(SpreadPostDataInfo data) {
        // The undo flag is read before cacheInfo, so it is kept whatever the payload holds; the
        // value must be a Boolean for the cast.
        if (data.getInvokeParams() != null && data.getInvokeParams().get("isUndo") != null) {
            setUndo((Boolean) data.getInvokeParams().get("isUndo"));
        }
        cacheInfo(data);
    }


    private void cacheInfo(SpreadPostDataInfo data) {
        LinkedHashMap<String, Object> e = data.getInvokeParams();
        List<Integer> val = new ArrayList<>(8);
        // A list payload is taken as the positions themselves; any other payload type leaves val
        // empty.
        if(e.get("data") instanceof List) {
            val = (List) e.get("data");
        }else if(e.get("data") instanceof Map){
            operationDataMap = (Map<String, Object>) e.get("data");
            if (operationDataMap.get("area") != null) {
                // Only the 'area' entry decides rows versus columns here: 'colHeader' in any
                // letter case gives 1, anything else gives 0; without the entry, operation keeps
                // its current value.
                operation = dealOperation();
            }
            // Both count and start index are unboxed in the loop below, so the map must hold the
            // entries for the chosen direction.
            Integer count = (Integer) (operation == 0 ?
                    operationDataMap.get(SpreadProperties.CopyCellsToMethod.RC.k()) :
                    operationDataMap.get(SpreadProperties.CopyCellsToMethod.CC.k()));
            Integer startIndex = (Integer) (operation == 0 ?
                    operationDataMap.get(SpreadProperties.CopyCellsToMethod.TOROW.k()) :
                    operationDataMap.get(SpreadProperties.CopyCellsToMethod.TOCOL.k()));

            // Repeats the start index count times, e.g. count 3 at column 5 gives [5,5,5], one
            // entry per inserted copy at the same position.
            for (int i = 0; i < count; i++) {
                val.add(startIndex);
            }
        }

        val.sort(compare());
        this.operationdata = val;

        //row 0,col 1
        final String method = (String) e.get("method");
        // Plain insert/delete methods fix the direction themselves, while insertCopiedCell keeps
        // the direction derived from the map; an unknown method leaves the action name and enum
        // unchanged.
        switch (method){
            case "deleteCol":
                this.operation = 1;
                this.actionname = EventConstant.ActionName.REMOVE_COL;
                this.excutemethod = RowColExcuteEnum.DELETECOL;
                break;
            case "insertCol":
                this.operation = 1;
                this.actionname = EventConstant.ActionName.ADD_COL;
                this.excutemethod = RowColExcuteEnum.INSERTCOL;
                break;
            case "deleteRow":
                this.operation = 0;
                this.actionname = EventConstant.ActionName.REMOVE_ROW;
                this.excutemethod = RowColExcuteEnum.DELETEROW;
                break;
            case "insertRow":
                this.operation = 0;
                this.actionname = EventConstant.ActionName.ADD_ROW;
                this.excutemethod = RowColExcuteEnum.INSERTROW;
                break;
            case "insertCopiedCell":
                // With operation still -1 (no 'area' given), this picks INSERTCOL.
                this.excutemethod = operation == 0 ? RowColExcuteEnum.INSERTROW : RowColExcuteEnum.INSERTCOL;
                this.actionname = EventConstant.ActionName.INSERT_COPIED_CELL;
                break;
        }
    }

    private int dealOperation() {
        return "colHeader".equalsIgnoreCase(operationDataMap.get("area").toString()) ? 1 : 0;
    }

    public Map<String, Object> getOperationDataMap() {
        return operationDataMap;
    }

    public void setOperationDataMap(Map<String, Object> operationDataMap) {
        this.operationDataMap = operationDataMap;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public EventConstant.ActionName getActionname() {
        return actionname;
    }

    public void setActionname(EventConstant.ActionName actionname) {
        this.actionname = actionname;
    }

    public List<Integer> getOperationdata() {
        return operationdata;
    }

    public BatchOperationList getBatchOperationData() {
        return batchOperationData;
    }

    public void setOperationdata(List<Integer> operationdata) {
        this.operationdata = operationdata;
    }

    public void setBatchOperateData(BatchOperationList batchOperationData) {
        this.batchOperationData = batchOperationData;
    }

    public RowColExcuteEnum getMethod() {
        return excutemethod;
    }

    public void setMethod(RowColExcuteEnum excutemethod) {
        this.excutemethod = excutemethod;
    }

    /**
     * 按降序排列
     *
     * @return
     */
    private static Comparator<Integer> compare() {
        return new Comparator<Integer>() {
            @Override
            public int compare(Integer x, Integer y) {
                return Integer.compare(y, x);
            }
        };
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCon(boolean con) {
        isCon = con;
    }

    public boolean isCon() {
        return isCon;
    }

    public boolean isRev() {
        return isRev;
    }

    public void setRev(boolean rev) {
        isRev = rev;
    }

    /**
     * One batch entry: a start position and how many rows or columns it covers; within this file
     * only addBatchOperationInfo creates it.
     */
    public static class BatchOperateInfo {
        private int oprtPosition = -1;
        private int size = 0;

        private BatchOperateInfo(int oprtPosition, int size) {
            this.oprtPosition = oprtPosition;
            this.size = size;
        }

        public int getOprtPosition() {
            return oprtPosition;
        }

        public int getSize() {
            return size;
        }
    }

    public static class BatchOperationList implements Iterable<BatchOperateInfo> {
        private List<BatchOperateInfo> batchOperationData = new ArrayList<>();

        /**
         * Sorts the backing list in place by start position on every call, so for-each loops and
         * forEach see ascending positions, e.g. entries added at 9 then 2 are visited as 2 then 9.
         */
        @Override
        public Iterator<BatchOperateInfo> iterator() {
            batchOperationData.sort(Comparator.comparingInt(c -> c.oprtPosition));
            return batchOperationData.iterator();
        }

        public void addBatchOperationInfo(int oprtPosition, int batchSize) {
            batchOperationData.add(new BatchOperateInfo(oprtPosition, batchSize));
        }

        public boolean isEmpty() {
            return batchOperationData.isEmpty();
        }

        /**
         * Returns the live backing list, which stays in insertion order until iterator() has been
         * called.
         */
        public List<BatchOperateInfo> getBatchOperateInfos() {
            return batchOperationData;
        }
    }
}
