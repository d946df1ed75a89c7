// Replacement for the base module's tree helpers: the text a node shows.
package kd.epm.epbs.common.tree;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.epbs.common.enums.ShowTypeEnum;

public final class TreeBuilderUtils {
    private TreeBuilderUtils() {
    }

    public static String getShowText(ShowTypeEnum type, DynamicObject row) {
        return showText(type, row.getString("number"), row.getString("name"));
    }

    public static String getShowText(ShowTypeEnum type, Row row) {
        return showText(type, row.getString("number"), row.getString("name"));
    }

    private static String showText(ShowTypeEnum type, String number, String name) {
        if (type == ShowTypeEnum.NUMBER) {
            return number;
        }
        return type == ShowTypeEnum.NUMNAME ? number + " " + name : name;
    }
}
