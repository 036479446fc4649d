/*
 * Builds a composite with a flat toolbar, whose items come from menu contributions at a location
 * URI, next to an "Enabled" check button linked to the current API's enabled property. The
 * apiEnabled value passes state both ways. Model changes reach it through enabledListener, and
 * from there it sets the button's selection. A click runs a SetPropertyOperation through the undo
 * manager, and the resulting model change returns through the same listener. setApi chooses which
 * API is watched, and clicks do nothing until both an API and an undo manager are set. Disposing
 * the composite removes the model listener.
 */
package io.toro.coder.gloop.apidesign.ui;

import io.toro.coder.core.databind.model.ModelPropertyChangeEvent;
import io.toro.coder.core.databind.model.ModelPropertyChangeListener;
import io.toro.coder.core.databind.model.PropertyObservable;
import io.toro.coder.core.operation.SetPropertyOperation;
import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiObservable;
import io.toro.coder.ui.theme.CoderStyleUtil;
import io.toro.coder.xtend.common.ui.control.Controls;

import java.util.Objects;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.menus.IMenuService;
import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.Pure;

/**
 * Toolbar with menu contributions and a check button that enables or disables the API.
 *
 */
public class OperationViewerToolBar {

	@Extension
	private final IMenuService menuService;

	/**
	 * This is the root composite created by createToolbar, and callers place it in their layouts.
	 */
	@Accessors(AccessorType.PUBLIC_GETTER)
	private Control control;

	private ApiObservable<?> api;
	
	@Extension
	@Accessors(AccessorType.PUBLIC_SETTER)
	private UndoManager undoManager;

	/**
	 * Created once in the constructor, so that the same instance can be registered on an API and
	 * later removed from it.
	 */
	private ModelPropertyChangeListener enabledListener;

	/**
	 * Holds false until setApi supplies an API. It is the only path by which the check button's
	 * selection is set from the model.
	 */
	private final IObservableValue<Boolean> apiEnabled = new WritableValue<>(false, Boolean.class);

	public OperationViewerToolBar(Composite parent, IMenuService menuService, String locationUri, int style) {
		Objects.requireNonNull(locationUri, "null locationUri");
		this.menuService = Objects.requireNonNull(menuService, "null menuService");
		// The new value is cast to Boolean, so any other type throws ClassCastException, while
		// null is stored as is.
		this.enabledListener = (ModelPropertyChangeEvent it) -> {
			Object _newValue = it.getNewValue();
			apiEnabled.setValue(((Boolean) _newValue));
		};
		createToolbar(locationUri, parent, style);
	}

	private void createToolbar(String locationUri, Composite parent, int style) {
		final Procedures.Procedure1<Composite> _function = (Composite it) -> {
			// Uses a two-column grid, which puts the toolbar and the check button side by side.
			Controls.noSpacing(Controls.margins(Controls.fillGridLayout(it, 2), 0, 0));
			Controls.hSpan(Controls.hGrab(Controls.fillHGridData(it)), 2);
			// When the composite is disposed, the listener on the current API is removed, so the
			// model no longer refers to this toolbar.
			final DisposeListener _function_2 = (DisposeEvent e) -> {
				this.dispose();
			};
			it.addDisposeListener(_function_2);
			final ToolBarManager toolbarManager = new ToolBarManager(SWT.FLAT);
			CoderStyleUtil.styleFlatButton(toolbarManager.createControl(it));
			this.menuService.populateContributionManager(toolbarManager, locationUri);
			Controls.hGrab(Controls.fillHGridData(toolbarManager.getControl()));
			// The manager is filled before this update runs, so the contributed items are in place
			// before the update.
			toolbarManager.update(false);
			final Procedures.Procedure1<Button> _function_3 = (Button it_1) -> {
				it_1.setToolTipText("Enable or disable the API, a disabled API cannot be invoked, nor will the REST API appear in the API Explorer");
				final Button btn = it_1;
				// SWT's setSelection does not fire selection events, so this update does not
				// trigger the click handler and cannot start a loop.
				final IValueChangeListener<Boolean> _function_4 = (ValueChangeEvent<? extends Boolean> change) -> {
					btn.setSelection((change.diff.getNewValue()).booleanValue());
				};
				this.apiEnabled.addValueChangeListener(_function_4);
				final Procedures.Procedure1<SelectionEvent> _function_5 = (SelectionEvent e) -> {
					// If the API or undo manager is still missing, the click changes only the
					// button, and neither the model nor apiEnabled changes.
					if (((this.api != null) && (this.undoManager != null))) {
						final boolean selected = Controls.isSelected(e);
						// Running the change through the undo manager makes toggling undoable.
						// This requires the API to also be a PropertyObservable, because the cast
						// fails otherwise.
						this.undoManager.execute(new SetPropertyOperation((PropertyObservable) this.api, "enabled", Boolean.valueOf(selected)));
					}
				};
				Controls.onSelection(it_1, _function_5);
			};
			Controls.newCheckButton(it, "Enabled", _function_3);
		};
		this.control = Controls.newComposite(parent, style, _function);
	}

	/**
	 * The listener is detached from the old API before the new one is stored. When a non-null API
	 * is set, apiEnabled is set from isEnabled() at once. Setting null leaves the button showing
	 * its last state.
	 */
	public void setApi(final ApiObservable<?> api) {
		if (this.api!=null) {
			this.api.removePropertyChangeListener("enabled", this.enabledListener);
		}
		this.api = api;
		if (api!=null) {
			this.api.addModelPropertyChangeListener("enabled", this.enabledListener);
			this.apiEnabled.setValue(this.api.isEnabled());
		}
	}

	/**
	 * Only removes the listener; the api reference is kept.
	 */
	private void dispose() {
		if (api!=null) {
			api.removePropertyChangeListener("enabled", this.enabledListener);
		}
	}

	@Pure
	public Control getControl() {
		return this.control;
	}

	public void setUndoManager(final UndoManager undoManager) {
		this.undoManager = undoManager;
	}

}
