// Replacement for the base module's cell point: x is the column, y the row, both from 0.
package kd.epm.epbs.common.util;

import java.io.Serializable;

public class Point implements Serializable {
    private static final long serialVersionUID = 1L;
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
