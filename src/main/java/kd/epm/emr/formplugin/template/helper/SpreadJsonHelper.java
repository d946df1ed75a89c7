package kd.epm.emr.formplugin.template.helper;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.base.CharMatcher;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.epm.emr.business.template.ISheetManager;
import kd.epm.emr.common.spread.sheet.Cell;
import kd.epm.emr.common.spread.sheet.ISheet;
import kd.epm.emr.common.spread.sheet.Sheet;
import kd.epm.emr.common.spread.util.CellUserObjectHelper;
import kd.epm.epbs.common.util.ExcelUtils;
import kd.epm.epbs.common.util.ObjectSerialUtil;
import kd.epm.epbs.common.util.Pair;

import org.apache.commons.lang3.StringUtils;

public class SpreadJsonHelper {
    private static final String CELL_FORMULA = "formula";
    private static final String CELL_VALUE = "value";
    private static final String CELL_LOCKED = "locked";
    private static final String CELL_STYLE = "style";
    private static final String SHEETS = "sheets";
    private static final String DATA = "data";
    private static final String DATATABLE = "dataTable";

    /**
     * 同步单元格的锁定状态、公式和数值到sm
     */

    public static void syncSpreadCellToSm(String spreadJson, ISheetManager sm, String sheetName){
        if(StringUtils.isEmpty(spreadJson)){
            return;
        }

        JSONObject jsonObject = parseObjectOrder(spreadJson);

        JSONObject dataTable = getDataTable(jsonObject, sheetName);

        if(dataTable == null){
            return;
        }

        //锁定状态需要同步luckysheet的锁定状态
        setTemplateLockedCellStatus(dataTable,sm);
        //设置公式和数值
        syncValueAndFormulaToSm(sm, collectValuesAndFormulas(dataTable), true,true,false);
    }

    private static boolean isValueChanged(Object value, Object ovalue,boolean isOnlyExcel) {
        boolean isChange;
        if (value instanceof Number && ovalue instanceof Number) {
            BigDecimal bigDecimal = new BigDecimal(value.toString());
            BigDecimal bigDecimal2 = new BigDecimal(ovalue.toString());
            isChange = bigDecimal.compareTo(bigDecimal2)!=0;
        } else if (value == ovalue) {
            isChange = false;
        } else if (value != null) {
            if (ovalue == null) {
                isChange = true;
            } else {
                isChange = !value.toString().trim().equals(ovalue.toString().trim());
            }
        } else {
            if(isOnlyExcel){
                isChange = !ovalue.toString().equals("0");
            }else {
                isChange = true;
            }
        }
        return isChange;
    }

    /**
     * 更新值和公式到sm
     * @param isNeedTips 是否收集提示信息 用来提示前台公式是存在修改
     */
    private static Object syncValueAndFormulaToSm(ISheetManager sm
            , Table<String, String, Pair<Object, String>> table,boolean isUpdateValue,boolean isUpdateFormula,boolean isNeedTips) {
        StringBuilder stringBuffer = new StringBuilder();
        AtomicBoolean flag = new AtomicBoolean(false);

        if (!table.isEmpty()) {
            List<String> areas = new ArrayList<>(16);
            sm.getAreaRanges().forEach(ps -> areas.add(ps.getAreaRange()));

            Sheet sheet = (Sheet) sm.getSheet();
            sheet.iteratorCells(cell -> {
                Pair<Object, String> pair = table.remove(cell.getRow() + "", cell.getCol() + "");
                String formula = null;
                String cellFormula = cell.getFormula() == null ? "" : cell.getFormula().trim();
                boolean isChange = false;
                boolean isOnlyExcel = false;
                if (pair != null) {
                    if(isUpdateFormula) {
                        formula = pair.p2 == null ? "" : pair.p2.trim();
                        if (!formula.equals(cellFormula)) {
                            cell.setFormula(StringUtils.isNotEmpty(formula) ? formula : null);
                            isChange = true;
                        }
                    }
                    if (cell.hasFormula()) {
                    }
                    if (isUpdateValue) {
                        Object value = pair.p1;
                        Object cellValue = cell.getValue();
                        if (isValueChanged(cellValue, value, isOnlyExcel)) {
                            cell.setValue(value);
                            flag.set(true);
                        }
                    }
                } else {
                    isChange = cell.hasFormula();
                    if (cell.getValue() != null || isChange) {
                        flag.set(true);
                        cell.setValue(null);
                        cell.setFormula(null);
                    }
                }

                if(isNeedTips && isUpdateFormula && isChange){
                    String str = String.format(ResManager.loadKDString("单元格%s后端公式由%1$s改为%2$s",
                            "SpreadJsonHelper_0", "epm-emr-formplugin"),
                            ExcelUtils.xy2Pos(cell.getCol(), cell.getRow()),
                            kd.bos.util.StringUtils.isEmpty(cellFormula) ? "null": cellFormula,
                            kd.bos.util.StringUtils.isNotEmpty(formula) ? formula: "null");
                    stringBuffer.append(str).append(";");
                }
            });


            if(!table.isEmpty()){
                table.rowMap().forEach((row,v)->{
                    v.forEach((col,pair)->{
                        if(pair != null){
                            Cell cell = sheet.getCell(Integer.parseInt(row), Integer.parseInt(col));
                            if(isUpdateValue) {
                                if(pair.p1 != null && StringUtils.isNotEmpty(pair.p1.toString())) {
                                    flag.set(true);
                                    cell.setValue(pair.p1);
                                }

                            }
                            if(isUpdateFormula && StringUtils.isNotEmpty(pair.p2)) {
                                cell.setFormula(pair.p2.trim());
                                if(isNeedTips) {
                                    String str = String.format(ResManager.loadKDString("单元格%s后端公式由%1$s改为%2$s",
                                            "SpreadJsonHelper_0", "epm-emr-formplugin"),
                                            ExcelUtils.xy2Pos(cell.getCol(), cell.getRow()),
                                            "null",
                                            pair.p2.trim());
                                    stringBuffer.append(str).append(";");
                                }
                            }
                        }
                    });
                });
            }
        }
        //如果更新公式且不更新值需要提示公式存在修改
        if(isUpdateFormula && !isUpdateValue && isNeedTips){
            return stringBuffer.toString();
        }else if(isUpdateValue && !isUpdateFormula){
            return flag.get();
        }else {
            return null;
        }
    }

    public static void setTemplateLockedCellStatus(JSONObject dataTable, ISheetManager sm){

        if(dataTable ==null){
            return ;
        }
        ISheet sheet = sm.getSheet();
        int maxRowCount = sheet.getMaxRowCount();
        int maxColumnCount = sheet.getMaxColumnCount();

        dataTable.forEach((row,v) -> {
            if(v instanceof JSONObject){
                JSONObject cols = (JSONObject)v;
                cols.forEach((col,o) -> {
                    if(!(o instanceof JSONObject)){
                        return ;
                    }
                    JSONObject cell = (JSONObject)o;
                    if(!(cell.get("style") instanceof JSONObject)){
                        return ;
                    }
                    JSONObject style = (JSONObject)cell.get("style");
                    Boolean locked = false;
                    if(style.get(CELL_LOCKED) instanceof Boolean){
                        locked = (Boolean)style.get(CELL_LOCKED);
                    }
                    Cell c = null;
                    if(locked ||  (Integer.parseInt(row)<=maxRowCount -1 && Integer.parseInt(col) <= maxColumnCount -1)){
                        c = sheet.getCell(Integer.parseInt(row),Integer.parseInt(col),locked);
                    }
                    if(c !=null && !Boolean.valueOf(CellUserObjectHelper.isLock(c)).equals(locked)){
                        CellUserObjectHelper.setLock(c, locked);
                        c.setUserObject("c_l", true);
                    }
                });
            }

        });
    }

    private static Table<String, String, Pair<Object, String>> collectValuesAndFormulas(JSONObject dataJsonObj) {
        Table<String, String, Pair<Object, String>> table = HashBasedTable.create();

        for (Map.Entry<String, Object> row : dataJsonObj.entrySet()) {
            if (row == null) {
                continue;
            }
            for (Map.Entry<String, Object> cell : ((JSONObject) row.getValue()).entrySet()) {
                if (cell == null) {
                    continue;
                }
                if(!(cell.getValue() instanceof JSONObject)) {
                    continue;
                }
                Object value = null;
                String formula = null;

                Object formulaObj = ((JSONObject)cell.getValue()).get(CELL_FORMULA);
                Object valueObj  = ((JSONObject)cell.getValue()).get(CELL_VALUE);
                if(valueObj instanceof String && !valueObj.toString().contains("_calcError")){
                    value = trim(valueObj.toString());
                }else if (valueObj instanceof Number || valueObj instanceof Character || valueObj == null){
                    value = valueObj;
                }

                if(formulaObj != null ){
                    formula = formulaObj.toString();
                }
                if (value == null && formula == null) {
                    continue;
                }
                value = dealValue(value);
                table.put(row.getKey(), cell.getKey(), Pair.onePair(value, formula));
            }
        }
        return table;
    }

    public static JSONObject parseObjectOrder(String spreadJson){
        return JSONObject.parseObject(ObjectSerialUtil.uncompress(spreadJson), Feature.OrderedField);
    }

    public static JSONObject getDataTable(JSONObject object, String sheetname){
        JSONObject sheets = (JSONObject) object.get(SHEETS);
        JSONObject sheet =  (JSONObject) sheets.values().iterator().next();
        if(sheets.containsKey(sheetname)){
            sheet = (JSONObject) sheets.get(sheetname);
        }
        JSONObject data =  (JSONObject) sheet.get(DATA);
        return (JSONObject) data.get(DATATABLE);
    }






    /**
     * 去除特殊空白字符，如Unicode中的\u00A0
     */
    public static String trim(String str) {
        String SPACE_CHARS = " \u000B\f\u00A0\u0085\u1680\u180E\uFEFF" +
                "\u2000\u2001\u2002\u2003\u2004\u2005\u2006\u2007\u2008\u2009\u200A" +
                "\u200B\u2028\u2029\u202F\u205F\u3000";
        return CharMatcher.anyOf(SPACE_CHARS).trimFrom(str);
    }

    /**
     * 根据格式处理数据
     */
    public static Object dealValue(Object val) {
        if (val instanceof String && isNotSupportExcelFormat(val.toString()) && !StringUtils.isNumeric(val.toString())) {
            String vdata = removeAmountSign(val.toString().trim()).trim();
            boolean isNegative = vdata.startsWith("(");
            String validateData = vdata.replaceAll("\\(", "").replaceAll("\\)", "").replaceAll(",", "");
            if (!validateData.startsWith("-") && isNegative) {
                validateData = "-" + validateData;
            }
            val = new BigDecimal(validateData);
        }
        return val;
    }

    private static String AMOUNT_PATTERN = "^\\(?((-?([0-9]+|[0-9]{1,3}(,[0-9]{3})*))(\\.[0-9]{1,})?)\\)?$";

    /**
     * 不支持的Excel格式
     */
    protected static boolean isNotSupportExcelFormat(String data) {
        return StringUtils.isNotEmpty(data) && Pattern.matches(AMOUNT_PATTERN, data.trim());
    }

    /**
     * 去除金额中的特殊字符
     */
    private static String removeAmountSign(String data) {
        return data.replaceAll("[\\\\$,S\\\\$,£,¥]", "");
    }

}
