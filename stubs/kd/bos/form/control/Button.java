// Stand-in for the host platform's button: a click goes to its click listeners.
package kd.bos.form.control;

public class Button extends Control {
}
