// Stand-in for the platform's ListRowClickListener: hears double clicks on list rows.
package kd.bos.list.events;

public interface ListRowClickListener {

    default void listRowDoubleClick(ListRowClickEvent evt) {
    }
}
