// Stand-in for the host platform's layout metadata of a reference field.
package kd.bos.metadata.form.control;

public class EntryFieldAp extends FieldAp {
    public void setFieldStyle(int style) {
        properties.put("fieldStyle", style);
    }
}
