// Stand-in for the host platform's control style: margin and padding of a control.
package kd.bos.metadata.form;

public class Style {
    private Margin margin = new Margin();
    private final Padding padding = new Padding();

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public Padding getPadding() {
        return padding;
    }
}
