// Replacement for the base module's spreadsheet cell: position and value.
package kd.epm.epbs.common.util;

public interface ICell {
    int getRow();

    int getCol();

    Object getValue();
}
