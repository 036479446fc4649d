// Small working replacement of the maker's library: proposals of every gloop object type (and its array),
// less the excluded types; answers at once and needs no control, selection or target.
package io.toro.coder.gloop.ui.modelviewer.contentassist;

import io.toro.coder.gloop.ui.handlers.AddGloopObjectParameterValues;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.coder.ui.contentassist.ContentProposalListener;
import io.toro.coder.ui.contentassist.ContentProposalProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public class GloopObjectContentProposalProvider implements ContentProposalProvider {

    private final int priority;
    private final Set<String> excludedTypes = new HashSet<>();

    public GloopObjectContentProposalProvider(int priority) {
        this.priority = priority;
    }

    /** Types by registered name or shown name in lower case ("string", "byte[]"); "array" drops the arrays. */
    public void addExcludedTypes(String... types) {
        excludedTypes.addAll(Arrays.asList(types));
    }

    public void removeExcludedTypes(String... types) {
        excludedTypes.removeAll(Arrays.asList(types));
    }

    @Override
    public void getProposals(Control control, ISelection selection, Object target, ContentProposalListener listener) {
        List<ContentProposal> proposals = new ArrayList<>();
        for (boolean array : excludedTypes.contains("array") ? new boolean[] {false} : new boolean[] {false, true}) {
            int index = 0;
            for (Map.Entry<String, String> type : AddGloopObjectParameterValues.values.entrySet()) {
                if (!excludedTypes.contains(type.getValue()) && !excludedTypes.contains(type.getKey().toLowerCase())) {
                    proposals.add(new AddGloopObjectContentProposal(type.getKey(), type.getValue(), array, priority,
                            String.format("%d%02d", array ? 1 : 0, index)));
                }
                index++;
            }
        }
        listener.accept(proposals);
    }
}
