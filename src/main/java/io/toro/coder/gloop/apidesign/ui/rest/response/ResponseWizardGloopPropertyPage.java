/*
 * Wizard page that lets the user pick one of a parent's properties, a "None" placeholder or a
 * "New" placeholder, and for "New" enter a name and choose a type. The constructor builds the
 * combo input from the two placeholders followed by the given properties that pass filterProperty,
 * then preselects "New" and the first type proposal. createPage binds the property combo, name
 * text and type combo to observable fields through one DataBindingContext, and a side effect hides
 * every control after the first two unless "New" is selected. Callers read the result through
 * isNoneProperty, isNewProperty and getGloopObject, or call makeGloopObject to build the new
 * object with the typed name.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;

import io.toro.coder.gloop.apidesign.ui.ApiMessages;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.MockGloopObject;
import io.toro.coder.gloop.ui.handlers.AddGloopObjectParameterValues;
import io.toro.coder.gloop.ui.modelviewer.GloopObjectLabelProvider;
import io.toro.coder.gloop.ui.modelviewer.contentassist.AddGloopObjectContentProposal;
import io.toro.coder.gloop.ui.modelviewer.contentassist.GloopObjectContentProposalProvider;
import io.toro.coder.messages.Messages;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.contentassist.ContentAssistLabelProvider;
import io.toro.coder.ui.contentassist.ContentProposalListener;
import io.toro.coder.ui.databind.DataBindingContext;
import io.toro.coder.ui.util.GridUtil;
import io.toro.coder.ui.wizard.AbstractCoderWizardPage;
import io.toro.coder.xtend.common.ui.control.ConfigurableLabelProvider;
import io.toro.coder.xtend.common.ui.control.Controls;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.observable.sideeffect.ISideEffect;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.databinding.wizard.WizardPageSupport;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.nebula.jface.tablecomboviewer.TableComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

@SuppressWarnings("restriction")
public class ResponseWizardGloopPropertyPage extends AbstractCoderWizardPage {
	/**
	 * Shared by every binding on the page; WizardPageSupport later turns its combined validation
	 * status into the page message and completion state.
	 */
	@Extension
	private final DataBindingContext bindingContext = new DataBindingContext();

	/**
	 * Starts empty and is validated only while the "New" placeholder is selected.
	 */
	private final IObservableValue<String> name = new WritableValue<String>("", String.class);

	/**
	 * Compared by identity against the two placeholders, so it must hold the exact instances
	 * stored in gloopProperties.
	 */
	private final IObservableValue<GloopObjectObservable<?>> selectedGloopObject =
			new WritableValue<GloopObjectObservable<?>>();

	private final IObservableValue<AddGloopObjectContentProposal> selectedType =
			new WritableValue<AddGloopObjectContentProposal>();

	/**
	 * Combo input in fixed order: noneProperty at index 0, newProperty at index 1, then the
	 * filtered parent properties in their given order.
	 */
	private final List<GloopObjectObservable<?>> gloopProperties = CollectionLiterals.newArrayList();

	/**
	 * Built once in the constructor and never changed afterwards; may be empty, in which case
	 * selectedType starts as null.
	 */
	private final List<AddGloopObjectContentProposal> gloopTypes;

	private final MockGloopObject newProperty;

	private final MockGloopObject noneProperty;

	/**
	 * Creates a wizard page for choosing an existing property or create a new
	 * one as an entity property.
	 *
	 * @param gloopProperties
	 *            the parent entity's properties
	 */
	public ResponseWizardGloopPropertyPage(final String title, //
			final List<GloopObjectObservable<?>> gloopProperties) {
		// Passes header false, so filterProperty keeps every property and makeGloopTypes excludes
		// no type.
		this(title, gloopProperties, false);
	}

	/**
	 * Creates a wizard page for choosing an existing property or create a new
	 * one.
	 *
	 * @param gloopProperties
	 *            the parent entity's properties
	 * @param header
	 *            if true then only properties allowed in header
	 */
	public ResponseWizardGloopPropertyPage(final String title, //
			final List<GloopObjectObservable<?>> gloopProperties, final boolean header) {
		super("property", title, ApiMessages.responseWizardPropertyPageDesc());

		// add none dummy
		noneProperty = new MockGloopObject("None");
		// Added before any real property so the placeholders always head the combo list.
		this.gloopProperties.add(noneProperty);

		// add add-new dummy
		newProperty = new MockGloopObject("New");
		this.gloopProperties.add(newProperty);

		// filter properties
		Functions.Function1<GloopObjectObservable<?>, Boolean> filter = gloopObject -> filterProperty(gloopObject, header);
		// In header mode only non-array model properties survive; for example, a string, a model
		// and a model array yield just the model.
		List<GloopObjectObservable<?>> filtered = IterableExtensions.toList(IterableExtensions.filter(gloopProperties, filter));
		Iterables.addAll(this.gloopProperties, filtered);

		// select the new property by default
		selectedGloopObject.setValue(newProperty);

		// list of supported gloop types
		gloopTypes = makeGloopTypes(header);

		// select the first type
		selectedType.setValue(IterableExtensions.head(gloopTypes));

		// can't be done at this time
		setPageComplete(false);
	}

	/**
	 * Rows are added as label/control pairs in a two-column grid, and the exclusion side effect
	 * depends on the property label and combo being the first two children.
	 */
	@Override
	protected Composite createPage(Composite parent) {
		Procedures.Procedure1<Composite> function = composite -> {
			Controls.fillGridLayout(composite, 2);
			Controls.fillGridData(composite);

			/* property */
			Controls.newLabel(composite, "Property:");
			TableComboViewer propertyViewer = new TableComboViewer(composite, SWT.READ_ONLY | SWT.BORDER);
			Procedures.Procedure1<TableComboViewer> propertyFn = viewer -> {
				Controls.hGrab(Controls.fillHGridData(viewer.getTableCombo()));
				viewer.setContentProvider(ArrayContentProvider.getInstance());

				GloopObjectLabelProvider delegate = new GloopObjectLabelProvider() {
					@Override
					public Image getImage(Object element) {
						// Identity check, so only the "New" placeholder shows the add icon while
						// every other entry keeps the delegate's normal image.
						if (element == ResponseWizardGloopPropertyPage.this.newProperty) {
							return CoderUIPlugin.getImage("add");
						}
						return super.getImage(element);
					}
				};

				Procedures.Procedure1<ConfigurableLabelProvider<GloopObjectObservable>> labelFn = labelProvider -> {
					labelProvider.setStyledText(object -> {
						// The combo text is the alias, while the duplicate check in the name
						// validator compares names.
						String alias = object.getAlias();
						return new StyledString(alias);
					});
					labelProvider.setImage(object -> delegate.getImage(object));
					labelProvider.setDecorateImage((image, object) -> delegate.decorateImage(image, object));
				};
				Controls.styledLabelProvider(viewer, GloopObjectObservable.class, labelFn);

				viewer.setInput(gloopProperties);
				// Two-way binding of the combo selection, so isNewProperty and isNoneProperty
				// follow what the user picks.
				bindingContext.bindSelection(viewer, selectedGloopObject);
			};
			ObjectExtensions.operator_doubleArrow(propertyViewer, propertyFn);

			/* name */
			Controls.defaultGridData(Controls.newLabel(composite, "Name:"));
			Procedures.Procedure1<Text> nameFn = nameText -> {
				Controls.hGrab(Controls.fillHGridData(nameText));
				// Returns null to mean valid; when another property is selected, any name is
				// accepted because the field is hidden.
				Function<String, IStatus> validator = value -> {
					if (isNewProperty()) {
						boolean isBlank = StringUtils.isBlank(value);
						if (isBlank) {
							return ValidationStatus.error(Messages.cannotBeBlank("Name"));
						}

						// duplicates
						Functions.Function1<GloopObjectObservable<?>, Boolean> nameExists = gloopObject -> //
								Objects.equal(gloopObject.getName(), value);
						// Exact, case-sensitive match against every entry; with a property named
						// "id", typing "id" gives "'id' already exists" but "Id" passes.
						if (IterableExtensions.exists(gloopProperties, nameExists)) {
							return ValidationStatus.error(String.format("'%s' already exists", value));
						}
					}

					return null;
				};
				bindingContext.bind(nameText, name, validator);
			};
			Controls.newText(composite, SWT.SINGLE | SWT.BORDER, nameFn);

			/* new property type */
			Controls.defaultGridData(Controls.newLabel(composite, "Property Type:"));
			TableComboViewer typeViewer = new TableComboViewer(composite, SWT.READ_ONLY | SWT.BORDER);
			Procedures.Procedure1<TableComboViewer> typeFn = viewer -> {
				Controls.hGrab(Controls.fillHGridData(viewer.getControl()));
				viewer.setContentProvider(ArrayContentProvider.getInstance());

				ContentAssistLabelProvider labelProvider = new ContentAssistLabelProvider();
				DelegatingStyledCellLabelProvider delegatingLabelProvider = new DelegatingStyledCellLabelProvider(labelProvider);
				viewer.setLabelProvider(delegatingLabelProvider);

				viewer.setInput(gloopTypes);
				bindingContext.bindSelection(viewer, selectedType);
			};
			ObjectExtensions.operator_doubleArrow(typeViewer, typeFn);

			// toggle name and property-type visibility
			Runnable exclusion = () -> {
				// Reading selectedGloopObject here makes the side effect track it, so it runs
				// again each time the property selection changes.
				boolean isNew = isNewProperty();
				boolean exclude = !isNew;
				Consumer<Control> excludeControl = control -> GridUtil.setExcluded(control, exclude);

				// first two are property label and combo
				Control[] children = composite.getChildren();
				// Skips the property label and combo and applies the flag to the name label, name
				// text, type label and type combo.
				IterableExtensions.drop((Iterable<Control>) Conversions.doWrapArray(children), 2).forEach(excludeControl);
			};
			// Runs once at creation, so the initial "New" selection shows the name and type rows
			// straight away.
			ISideEffect.create(exclusion);

			// Must follow all the bindings; the refresh then shows the starting status, for
			// example the blank-name error while "New" is selected with an empty name.
			WizardPageSupport.create(this, bindingContext);
			bindingContext.refreshValidationStatus();
		};

		return Controls.newComposite(parent, function);
	}

	/**
	 * Builds an object from the selected type proposal whether or not "New" is selected, and
	 * returns null when no type is selected. A blank name leaves whatever name the proposal gives;
	 * otherwise the typed name replaces it.
	 */
	public GloopObjectObservable<?> makeGloopObject() {
		GloopObjectObservable<?> result = null;

		AddGloopObjectContentProposal value = selectedType.getValue();
		if (value != null) {
			Procedures.Procedure1<GloopObjectObservable<?>> setName = it -> {
				boolean isBlank = StringUtils.isBlank(name.getValue());
				if (!isBlank) {
					it.setName(name.getValue());
				}
			};
			result = ObjectExtensions.operator_doubleArrow(selectedType.getValue().makeGloopObject(), setName);
		}

		return result;
	}

	// is 'none' property choosen?
	public boolean isNoneProperty() {
		// Identity comparison against the placeholder instance, not an equality check on names.
		return selectedGloopObject.getValue() == noneProperty;
	}
	
	// is 'new' property choosen?
	public boolean isNewProperty() {
		return selectedGloopObject.getValue() == newProperty;
	}

	/**
	 * May return one of the placeholders, so callers check isNoneProperty or isNewProperty before
	 * treating it as a real property.
	 */
	public GloopObjectObservable<?> getGloopObject() {
		return selectedGloopObject.getValue();
	}

	// make all gloop type proposals
	private List<AddGloopObjectContentProposal> makeGloopTypes(boolean header) {
		List<AddGloopObjectContentProposal> result = null;

		GloopObjectContentProposalProvider gloopObjectProvider = new GloopObjectContentProposalProvider(0);

		// in headers exclude every type except model, and arrays
		if (header) {
			// In header mode every value of AddGloopObjectParameterValues.values except "model" is
			// excluded, and "array" is added as well, so only model proposals remain.
			Functions.Function1<String, Boolean> notModel = given -> !Objects.equal(given, "model");
			Set<String> excludes = IterableExtensions.toSet(IterableExtensions.filter(AddGloopObjectParameterValues.values.values(), notModel));
			excludes.add("array");
			gloopObjectProvider.addExcludedTypes((String[]) Conversions.unwrapArray(excludes, String.class));
		}

		// make all proposals
		List<AddGloopObjectContentProposal> gloopObjectProposals = CollectionLiterals.newArrayList();
		// The listener appends each batch it receives, so the result holds whatever getProposals
		// delivered through it before returning.
		ContentProposalListener listener = proposals -> Iterables.addAll(gloopObjectProposals, proposals);
		gloopObjectProvider.getProposals(null, null, null, listener);
		result = gloopObjectProposals;

		return result;
	}

	// whether or not allow given gloop object as parameter
	private boolean filterProperty(GloopObjectObservable<?> gloopObject, boolean header) {
		if (header) {
			// Header mode accepts only non-array model observables; outside header mode every
			// property passes.
			if (gloopObject instanceof GloopModelObservable && !gloopObject.isArray()) {
				return true;
			}

			return false;
		} else {
			// don't filter anything
			return true;
		}
	}
}
