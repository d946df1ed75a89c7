// Stand-in for the host platform's spread action service: the client spread's events, by method name.
package kd.bos.form.spread.event;

public interface ISpreadAction {
    void askExecute(SpreadEvent event);

    void updateCellValue(SpreadEvent event);
}
