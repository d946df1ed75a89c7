// Replacement for the base module's tree property enum: the switches a tree context carries.
package kd.epm.epbs.common.tree;

public enum TreePropEnum {
    TREEVIEW_Multi, TREEVIEW_RootVisible, DEFAULT_SELECT_ROOT
}
