/*
 * Shows hover content for a path parameter in a URL source viewer. It looks up the first Gloop
 * object whose name equals the parameter and shows a label with that object's type image and the
 * parameter name. When no object matches, it shows an error image and a message instead.
 */
package io.toro.coder.gloop.apidesign.ui.rest.celleditor;

import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.ui.GloopUIPlugin;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.text.UrlSourceViewerConfiguration;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class GloopPathParameterPresenter implements UrlSourceViewerConfiguration.PathParameterPresenter {

    private List<GloopObjectObservable<?>> gloopObjects;

    public GloopPathParameterPresenter(List<GloopObjectObservable<?>> gloopObjects) {
        this.gloopObjects = gloopObjects;
    }

    @Override
    public Control present(Composite parent, String pathParameter) {
        // The parent gets a default fill grid layout before the label is added, so the single
        // label fills the hover area.
        GridLayoutFactory.fillDefaults().applyTo(parent);

        CLabel label = new CLabel(parent, SWT.NONE);

        // Objects.equals tolerates a null parameter or name, and findFirst means the earliest
        // object in the list wins when names repeat.
        Optional<GloopObjectObservable<?>> match = gloopObjects.stream().filter(o -> Objects.equals(pathParameter, o.getName()))
                .findFirst();

        if (match.isPresent()) {
            label.setImage(GloopUIPlugin.getObjectTypeImage(match.get().getTypeClass()));
            label.setText(pathParameter);
        } else {
            label.setImage(CoderUIPlugin.getImage(Images.ERROR_WARNING));
            label.setText("Not a valid path parameter");
        }

        return label;

    }

}
