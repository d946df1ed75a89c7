/*
 * Builds and reads the spread JSON described below with fastjson. getEmptySpreadJson writes a
 * one-sheet spread with no cells, and fromSpreadJson parses a string while keeping its key order.
 * getSelectedSheet then picks the sheet to work on from a parsed spread.
 */
package kd.epm.emr.common.spread.util;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

/**
 * The client spread's JSON: {"activeSheetIndex", "sheets": {name: {"name", "isSelected",
 * "rowCount", "columnCount", "leftCellIndex", "topCellIndex", "data": {"dataTable": {row: {col:
 * {"value", "formula", "style": {"locked"}}}}}}}}, rows and columns from 0.
 */
public class DataAndJsonTranslator {
    /**
     * Default grid of 50 rows by 26 columns; getEmptySpreadJson takes its sizes as arguments and
     * does not read these.
     */
    public static final int DEFAULT_ROWCOUNT = 50;
    public static final int DEFAULT_COLUMNCOUNT = 26;
    private static final String DEFAULT_SHEETNAME = "Sheet1";

    public static String getEmptySpreadJson(int rowCount, int columnCount, int leftCellIndex, int topCellIndex) {
        // The true flag makes the JSONObject ordered, so keys are written in the order they are
        // put here.
        JSONObject jsonSheet = new JSONObject(true);
        jsonSheet.put("name", DEFAULT_SHEETNAME);
        jsonSheet.put("isSelected", true);
        jsonSheet.put("rowCount", rowCount);
        jsonSheet.put("columnCount", columnCount);
        jsonSheet.put("leftCellIndex", leftCellIndex);
        jsonSheet.put("topCellIndex", topCellIndex);
        jsonSheet.put("data", new JSONObject().fluentPut("dataTable", new JSONObject()));
        JSONObject spread = new JSONObject(true);
        spread.put("activeSheetIndex", 0);
        spread.put("sheets", new JSONObject(true).fluentPut(DEFAULT_SHEETNAME, jsonSheet));
        return spread.toJSONString();
    }

    public static JSONObject fromSpreadJson(String spreadJson) {
        // OrderedField keeps the sheets in document order, which getSelectedSheet depends on when
        // it falls back to the first sheet.
        return JSONObject.parseObject(spreadJson, Feature.OrderedField);
    }

    /** The selected sheet, else the first one; null when there is none. */
    public static JSONObject getSelectedSheet(JSONObject spread) {
        JSONObject sheets = spread == null ? null : spread.getJSONObject("sheets");
        if (sheets == null || sheets.isEmpty()) {
            return null;
        }
        for (Object sheet : sheets.values()) {
            if (((JSONObject) sheet).getBooleanValue("isSelected")) {
                return (JSONObject) sheet;
            }
        }
        // Reached when no sheet has isSelected true; getBooleanValue treats a missing flag as
        // false.
        return (JSONObject) sheets.values().iterator().next();
    }
}
