/*
 * Lets the user pick one property type from a read-only combo. The combo lists every registered
 * parameter type in both single and array form. The constructor builds that list once from the
 * AddGloopObjectParameterValues map. createDialogArea shows the list, hides entries the caller's
 * predicate rejects and keeps selectedProperty in step with the combo's selection.
 * selectedProperty stays null until the dialog area has been created.
 */
package io.toro.coder.gloop.apidesign.ui.rest.quickfix;

import com.google.common.collect.Iterables;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.ui.handlers.AddGloopObjectParameterValues;
import io.toro.coder.gloop.ui.modelviewer.GloopObjectLabelProvider;
import io.toro.coder.ui.util.SearchPatternFilter;
import io.toro.coder.xtend.common.ui.control.ConfigurableLabelProvider;
import io.toro.coder.xtend.common.ui.control.Controls;
import io.toro.gloop.object.GloopObjectRegistry;
import io.toro.gloop.object.property.GloopObject;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.nebula.jface.tablecomboviewer.TableComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SearchPattern;
import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.Pure;

@SuppressWarnings({ "rawtypes", "unchecked" })
class PropertyTypePickerDialog extends Dialog {
	// The combo's input: the single entries first, in the map's iteration order, then one array
	// copy of each in the same order.
	private final List<GloopObjectObservable<?>> properties;
	
	// Decides which entries the combo shows and which entry is selected first.
	private final Predicate<GloopObjectObservable<?>> filter;
	
	@Accessors(AccessorType.PUBLIC_GETTER)
	private GloopObjectObservable<?> selectedProperty;
	
	public PropertyTypePickerDialog(final Shell parentShell, final Predicate<GloopObjectObservable<?>> filter) {
		super(parentShell);
		this.filter = filter;
		// Looks up each registered GloopObject, passing the entry's value as the first argument
		// and its key as the second.
		Functions.Function1<Map.Entry<String, String>, GloopObject<?>> toGloopObject = registered ->
			GloopObjectRegistry.getRegisteredObjectByType(registered.getValue(), registered.getKey());
		// Each object gets its own observable built with an empty resolver, so the entries are not
		// tied to any project's resolver.
		Functions.Function1<GloopObject<?>, GloopObjectObservable<?>> toObservable = object -> GloopObservableFactory.make(CoderGloopResolver.empty(), false, null, object);
		properties = IterableExtensions.toList(IterableExtensions.map(IterableExtensions.map(AddGloopObjectParameterValues.values.entrySet(), toGloopObject), toObservable));
		// Add an array variant of every property type
		Functions.Function1<GloopObjectObservable<?>, GloopObjectObservable<?>> toArray = original -> {
			// Clones the entry rather than flagging it, so the original stays single-valued beside
			// its array copy.
			GloopObjectObservable<?> copy = (GloopObjectObservable) GloopObservableFactory.clone(CoderGloopResolver.empty(), original);
			Procedures.Procedure1<GloopObjectObservable<?>> makeArray = copied -> copied.setArray(true);
			return ObjectExtensions.operator_doubleArrow(copy, makeArray);
		};
		// Appends the copies after all the singles, doubling the list; for example, three
		// registered types give six entries.
		Iterables.addAll(properties, ListExtensions.map(properties, toArray));
	}
	
	@Override
	protected Control createDialogArea(final Composite parent) {
		// The shell exists here, once the dialog is being created, which is not yet the case in
		// the constructor.
		getShell().setText("Select Property Type");
		Composite area = (Composite) super.createDialogArea(parent);
		Procedures.Procedure1<Composite> content = it -> {
			Controls.grabBoth(Controls.fillGridData(it));
			// Two columns: the label on the left and the combo taking the remaining width.
			Controls.fillGridLayout(it, 2);
			Controls.newLabel(it, "Property Type:");
			TableComboViewer combo = new TableComboViewer(it, SWT.READ_ONLY | SWT.BORDER);
			Procedures.Procedure1<TableComboViewer> configureCombo = viewer -> {
				Controls.hGrab(Controls.fillHGridData(viewer.getControl()));
				viewer.setContentProvider(ArrayContentProvider.getInstance());
				GloopObjectLabelProvider delegate = new GloopObjectLabelProvider();
				Procedures.Procedure1<ConfigurableLabelProvider<GloopObjectObservable>> configureLabels = labels -> {
					// Each row shows the type's alias, with the model viewer's icon and its
					// decoration.
					Functions.Function1<GloopObjectObservable, StyledString> styledText = observable -> new StyledString(observable.getAlias());
					labels.setStyledText(styledText);
					Functions.Function1<GloopObjectObservable, Image> image = observable -> delegate.getImage(observable);
					labels.setImage(image);
					Functions.Function2<Image, GloopObjectObservable, Image> decorateImage = (img, observable) -> delegate.decorateImage(img, observable);
					labels.setDecorateImage(decorateImage);
				};
				Controls.styledLabelProvider(viewer, GloopObjectObservable.class, configureLabels);
				viewer.setInput(properties);
				// The search pattern argument is ignored; an entry is shown only when the caller's
				// predicate accepts it.
				BiFunction<SearchPattern, GloopObjectObservable, Boolean> matches = (pattern, property) -> filter.test(property);
				viewer.addFilter(SearchPatternFilter.filter(GloopObjectObservable.class, matches));
				Functions.Function1<GloopObjectObservable<?>, Boolean> accepted = property -> filter.test(property);
				// Preselects the first entry the predicate accepts, in list order, and records it
				// as the result, so closing without touching the combo still yields that entry.
				viewer.setSelection(new StructuredSelection(selectedProperty = IterableExtensions.head(IterableExtensions.filter(properties, accepted))));
				// Every later change of selection replaces the result with the first selected
				// element.
				Procedures.Procedure1<SelectionChangedEvent> onSelection = event ->
					selectedProperty = (GloopObjectObservable) event.getStructuredSelection().getFirstElement();
				Controls.onSelection(viewer, onSelection);
			};
			ObjectExtensions.operator_doubleArrow(combo, configureCombo);
		};
		Controls.newComposite(area, content);
		return area;
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed initial width; the height fits one label and combo row plus the buttons.
		return getShell().computeSize(320, SWT.DEFAULT, true);
	}
	
	// Result of the dialog; it is null before createDialogArea has run.
	@Pure
	public GloopObjectObservable<?> getSelectedProperty() {
		return selectedProperty;
	}
}
