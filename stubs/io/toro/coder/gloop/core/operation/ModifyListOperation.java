// Small working replacement of the maker's library: inserts an element into a list (at an index,
// -1 appends) or adds/removes it; undo reverses the change.
package io.toro.coder.gloop.core.operation;

import java.util.List;

import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ModifyListOperation<T> extends AbstractOperation {
    private final List<T> list;
    private final T element;
    private boolean add;
    private int index;

    public ModifyListOperation(String label, List<T> list, T element, int index) {
        super(label);
        this.list = list;
        this.element = element;
        this.add = true;
        this.index = index;
    }

    public ModifyListOperation(String label, List<T> list, T element, boolean add) {
        this(label, list, element, -1);
        this.add = add;
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) {
        if (add) {
            if (index < 0 || index > list.size()) {
                index = list.size();
            }
            list.add(index, element);
        } else {
            index = list.indexOf(element);
            if (index < 0) {
                return Status.CANCEL_STATUS;
            }
            list.remove(index);
        }
        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) {
        return execute(monitor, info);
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) {
        if (add) {
            list.remove(index);
        } else {
            list.add(index, element);
        }
        return Status.OK_STATUS;
    }
}
