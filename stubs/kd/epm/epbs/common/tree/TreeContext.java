// Replacement for the base module's tree context: the switches and focus of a tree, serializable for the page cache.
package kd.epm.epbs.common.tree;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

import kd.epm.epbs.common.enums.ShowTypeEnum;

public class TreeContext implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Map<TreePropEnum, Boolean> booleanProps = new EnumMap<>(TreePropEnum.class);
    private String focusTreeId;
    private String rootName;
    private ShowTypeEnum showTypeEnum = ShowTypeEnum.NAME;

    public void addTreeBooleanProp(boolean value, TreePropEnum prop) {
        booleanProps.put(prop, value);
    }

    /** The switch's value, or the given default when it was never set. */
    public boolean getTreeBooleanProp(TreePropEnum prop, boolean defaultValue) {
        return booleanProps.getOrDefault(prop, defaultValue);
    }

    public boolean isMulti() {
        return getTreeBooleanProp(TreePropEnum.TREEVIEW_Multi, false);
    }

    public String getFocusTreeId() {
        return focusTreeId;
    }

    public void setFocusTreeId(String focusTreeId) {
        this.focusTreeId = focusTreeId;
    }

    public String getRootName() {
        return rootName;
    }

    public void setRootName(String rootName) {
        this.rootName = rootName;
    }

    public ShowTypeEnum getShowTypeEnum() {
        return showTypeEnum;
    }

    public void setShowTypeEnum(ShowTypeEnum showTypeEnum) {
        this.showTypeEnum = showTypeEnum;
    }
}
