// Stand-in for the host platform's entry grid data-bind listener (the stand-in binds no data to a client).
package kd.bos.form.control.events;

public interface EntryGridBindDataListener {
}
