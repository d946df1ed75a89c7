// Replacement for the base module's sparse list: set(i) past the end pads with nulls.
package kd.epm.epbs.common.util;

import java.util.ArrayList;

public class SPArrayList<E> extends ArrayList<E> {
    private static final long serialVersionUID = 1L;

    public SPArrayList() {
    }

    public SPArrayList(int size) {
        super(size);
    }

    @Override
    public E set(int index, E element) {
        while (size() <= index) {
            add(null);
        }
        return super.set(index, element);
    }

    @Override
    public E get(int index) {
        // Past the end this gives null, where ArrayList.get would throw IndexOutOfBoundsException.
        return index < size() ? super.get(index) : null;
    }
}
