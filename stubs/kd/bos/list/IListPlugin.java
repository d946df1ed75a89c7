// Stand-in for the host platform's list plug-in events.
package kd.bos.list;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;

public interface IListPlugin {
    default void setFilter(SetFilterEvent e) {
    }

    default void packageData(PackageDataEvent e) {
    }

    default void billListHyperLinkClick(HyperLinkClickArgs args) {
    }

    default void listRowDoubleClick(kd.bos.list.events.ListRowClickEvent e) {
    }
}
