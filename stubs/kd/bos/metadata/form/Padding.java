// Stand-in for the host platform's padding of a control.
package kd.bos.metadata.form;

public class Padding extends Margin {
}
