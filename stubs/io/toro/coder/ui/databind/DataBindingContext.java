// Small working replacement of the maker's UI library (data binding), written from its callers.
package io.toro.coder.ui.databind;

import java.util.Objects;
import java.util.function.Function;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.nebula.jface.tablecomboviewer.TableComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;

/**
 * Two-way bindings of controls to observable values. A validator checks each value going from the
 * control to the model; it answers null when the value is fine.
 */
public class DataBindingContext extends org.eclipse.core.databinding.DataBindingContext {
    public <T> Binding bind(ComboViewer viewer, IObservableValue<T> value, Function<T, IStatus> validator) {
        return bindValue(ViewerProperties.<ComboViewer, T> singleSelection().observe(viewer), value,
            validating(validator), null);
    }

    public Binding bind(Text text, IObservableValue<String> value, Function<String, IStatus> validator) {
        return bindValue(WidgetProperties.text(SWT.Modify).observe(text), value, validating(validator), null);
    }

    /** The model follows the viewer's text once typing pauses for the delay. */
    public Binding bindDelayed(SourceViewer viewer, int delay, IObservableValue<String> value,
            Function<String, IStatus> validator) {
        return bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(delay, viewer.getTextWidget()), value,
            validating(validator), null);
    }

    public <T> Binding bindSelection(TableComboViewer viewer, IObservableValue<T> value) {
        return bindValue(ViewerProperties.<TableComboViewer, T> singleSelection().observe(viewer), value);
    }

    /** Validates every binding's current control value again, so messages show before any edit. */
    public void refreshValidationStatus() {
        getBindings().forEach(Binding::validateTargetToModel);
    }

    private static <T> UpdateValueStrategy<T, T> validating(Function<T, IStatus> validator) {
        UpdateValueStrategy<T, T> strategy = new UpdateValueStrategy<>();
        strategy.setAfterGetValidator(value -> Objects.requireNonNullElse(validator.apply(value), ValidationStatus.ok()));
        return strategy;
    }
}
