// Stand-in for the host platform's side of a split container.
package kd.bos.form.control;

public enum SplitDirection {
    left, up, down
}
