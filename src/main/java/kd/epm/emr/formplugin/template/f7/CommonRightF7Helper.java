/*
 * Decides whether an entry row matches a search text. The name must contain the text exactly as
 * typed. The number is compared case-insensitively after both sides are lowercased, and an empty
 * name or number never matches.
 */
package kd.epm.emr.formplugin.template.f7;

import kd.bos.dataentity.entity.DynamicObject;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class CommonRightF7Helper {

    public static boolean equalsSearchText(@NotNull DynamicObject member, @NotNull String searchTxt) {
        String name = member.getString("name");
        String number = member.getString("number");
        String _searchTxt = searchTxt.toLowerCase();
        return (StringUtils.isNotEmpty(name) && name.contains(searchTxt))
                || (StringUtils.isNotEmpty(number) && number.toLowerCase().contains(_searchTxt));
    }

}
