// Stand-in for the host platform's icon button metadata: style, colour and font size.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.Style;

public class VectorAp {
    private Style style;
    private String foreColor;
    private int fontSize;

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }
}
