// Stand-in for the host platform's data set row: values of one result row by field name.
package kd.bos.algo;

public interface Row {
    Object get(String field);

    String getString(String field);
}
