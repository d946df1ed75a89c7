// Replacement for the base module's spreadsheet position helper ("B3" <-> column 1, row 2).
package kd.epm.epbs.common.util;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExcelUtils {
    private static final Pattern POS = Pattern.compile("([A-Za-z]+)(\\d+)");

    public static Point pos2Point(String pos) {
        Matcher m = POS.matcher(pos.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("Invalid cell position: " + pos);
        }
        int x = 0;
        for (char ch : m.group(1).toUpperCase().toCharArray()) {
            x = x * 26 + (ch - 'A' + 1);
        }
        return new Point(x - 1, Integer.parseInt(m.group(2)) - 1);
    }

    public static int pos2X(String pos) {
        return pos2Point(pos).x;
    }

    public static int pos2Y(String pos) {
        return pos2Point(pos).y;
    }

    /** A negative row or column comes out as it is, e.g. (0,-1) gives "A0". */
    public static String xy2Pos(int x, int y) {
        return colName(x) + (y + 1);
    }

    public static String colName(int x) {
        StringBuilder sb = new StringBuilder();
        for (int n = x + 1; n > 0; n = (n - 1) / 26) {
            sb.insert(0, (char) ('A' + (n - 1) % 26));
        }
        return sb.toString();
    }

    public static boolean isOverlap(String range1, String range2) {
        RangeModel a = new RangeModel(range1);
        RangeModel b = new RangeModel(range2);
        return a.getX_start() <= b.getX_end() && b.getX_start() <= a.getX_end()
                && a.getY_start() <= b.getY_end() && b.getY_start() <= a.getY_end();
    }

    /** An empty string when the range is well formed, else the reason. */
    public static String validateRange(String range) {
        if (range == null || !range.matches("[A-Za-z]+\\d+(:[A-Za-z]+\\d+)?")) {
            return "请输入正确的单元格范围。";
        }
        RangeModel r = new RangeModel(range);
        return r.getX_start() > r.getX_end() || r.getY_start() > r.getY_end() ? "起始单元格不能在结束单元格之后。" : "";
    }

    /** Row numbers (from 1) or column letters of the indices, e.g. [0,2] as rows gives [1, 3]. */
    public static List<String> spiltToExcelIndex(List<Integer> indexes, boolean isRow) {
        return indexes.stream().map(i -> isRow ? String.valueOf(i + 1) : colName(i)).collect(java.util.stream.Collectors.toList());
    }
}
