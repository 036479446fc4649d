/*
 * Wizard page where the user picks an HTTP status code not yet used by the response and writes a
 * Markdown description. The constructor subtracts existingStatuses from the keys of
 * HttpStatus.HTTP_STATUS and preselects the first code that remains. createPage binds a status
 * combo and a Markdown source viewer to the status and description fields through one
 * DataBindingContext, whose validation drives page completion via WizardPageSupport.
 * getResponseStatus and getResponseDescription return the bound values.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response;

import io.toro.coder.gloop.apidesign.core.HttpStatus;
import io.toro.coder.gloop.apidesign.ui.ApiMessages;
import io.toro.coder.messages.Messages;
import io.toro.coder.ui.control.SourceViewerFactory;
import io.toro.coder.ui.databind.DataBindingContext;
import io.toro.coder.ui.markdown.MarkdownViewer;
import io.toro.coder.ui.markdown.MarkdownViewerToolBar;
import io.toro.coder.ui.wizard.AbstractCoderWizardPage;
import io.toro.coder.xtend.common.ui.control.ConfigurableLabelProvider;
import io.toro.coder.xtend.common.ui.control.Controls;

import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.databinding.wizard.WizardPageSupport;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

@SuppressWarnings("all")
public class ResponseWizardStatusDescriptionPage extends AbstractCoderWizardPage {
  @Extension
  private final DataBindingContext bindingContext = new DataBindingContext();
  
  /**
   * The initial -1 is replaced in the constructor by the first available code, or by null when
   * every code is already in use.
   */
  private final IObservableValue<Integer> status = new WritableValue<Integer>(Integer.valueOf((-1)), Integer.class);
  
  private final IObservableValue<String> description = new WritableValue<String>("", String.class);
  
  private final Set<Integer> availableStatuses;
  
  protected ResponseWizardStatusDescriptionPage(final Set<Integer> existingStatuses) {
    super("status", ApiMessages.responseWizardTitle(), ApiMessages.responseWizardStatusPageDesc());
    this.setHelpContextId("io.toro.coder.gloop.apidesign.ui.rest_api_response_wizard");
    Objects.<Set<Integer>>requireNonNull(existingStatuses, "null existingStatus");
    final Functions.Function1<Integer, Boolean> _function = (Integer it) -> {
      boolean _contains = existingStatuses.contains(it);
      return Boolean.valueOf((!_contains));
    };
    // For example, with keys 200 and 404 and existingStatuses {200}, the only choice left is 404;
    // the order follows the set's iteration.
    this.availableStatuses = IterableExtensions.<Integer>toSet(IterableExtensions.<Integer>filter(HttpStatus.HTTP_STATUS.keySet(), _function));
    // head of an empty set gives null, which the combo validator later reports as the
    // noAvailableStatus error.
    this.status.setValue(IterableExtensions.<Integer>head(this.availableStatuses));
    this.setPageComplete(false);
  }
  
  @Override
  protected Composite createPage(final Composite parent) {
    final Procedures.Procedure1<Composite> _function = (Composite composite) -> {
      Controls.fillGridLayout(composite, 2);
      Controls.grabBoth(Controls.fillGridData(composite));
      Controls.newLabel(composite, "Status:");
      final Procedures.Procedure1<ComboViewer> _function_1 = (ComboViewer viewer) -> {
        Controls.hGrab(Controls.fillHGridData(viewer.getControl()));
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        final Procedures.Procedure1<ConfigurableLabelProvider<Integer>> _function_2 = (ConfigurableLabelProvider<Integer> it) -> {
          final Functions.Function1<Integer, String> _function_3 = (Integer code) -> {
            // A -1 is shown as HttpStatus's text alone; any other code gets a prefix, so 404
            // appears as "(404) " followed by HttpStatus.get(404).
            if (((code).intValue() == (-1))) {
              return HttpStatus.get((code).intValue());
            }
            StringConcatenation _builder = new StringConcatenation();
            _builder.append("(");
            _builder.append(code);
            _builder.append(") ");
            String _get = HttpStatus.get((code).intValue());
            _builder.append(_get);
            return _builder.toString();
          };
          it.setText(_function_3);
        };
        Controls.labelProvider(viewer, Integer.class, _function_2);
        viewer.setInput(this.availableStatuses);
        final Function<Integer, IStatus> validator = (Integer value) -> {
          IStatus result = null;
          // A null value is possible only when no status is left, and the resulting error keeps
          // the page incomplete.
          if ((value == null)) {
            result = ValidationStatus.error(ApiMessages.noAvailableStatus());
          }
          return result;
        };
        this.bindingContext.bind(viewer, this.status, validator);
      };
      Controls.newComboViewer(composite, (SWT.READ_ONLY | SWT.BORDER), _function_1);
      Controls.newLabel(composite, "Description:");
      final MarkdownViewer markdownViewer = new MarkdownViewer(composite, MarkdownViewer.Layout.SOURCE_PREVIEW, SWT.BORDER);
      final Procedures.Procedure1<MarkdownViewer> _function_2 = (MarkdownViewer viewer) -> {
        // Spans two rows in the second column, so the toolbar created next falls into the first
        // column below the Description label.
        Controls.vSpan(Controls.grabBoth(Controls.fillGridData(viewer)), 2);
        SourceViewerFactory.supportUndo(viewer.getSourceViewer());
        SourceViewerFactory.addBasicSourceViewerActions(viewer.getSourceViewer());
        final MarkdownViewerToolBar toolBar = new MarkdownViewerToolBar(composite, SWT.VERTICAL);
        final Procedures.Procedure1<MarkdownViewerToolBar> _function_3 = (MarkdownViewerToolBar it) -> {
          Controls.topRight(Controls.fillGridData(it));
          it.setMarkdownViewer(viewer);
          // The viewer's layout is set from the toolbar's preferred layout only after the toolbar
          // is linked to it.
          viewer.setViewerLayout(it.getPreferredLayout());
        };
        ObjectExtensions.<MarkdownViewerToolBar>operator_doubleArrow(toolBar, _function_3);
        final Function<String, IStatus> validator = (String value) -> {
          IStatus result = null;
          // More than 1024 characters gives a warning rather than an error, so the page can still
          // complete; 1025 characters triggers it and 1024 does not.
          if (((value != null) && (value.length() > 1024))) {
            result = ValidationStatus.warning(Messages.maximumLengthIs(1024));
          }
          return result;
        };
        // The 300 is passed as a delay, so the description value trails the typed text slightly.
        this.bindingContext.bindDelayed(viewer.getSourceViewer(), 300, this.description, validator);
      };
      ObjectExtensions.<MarkdownViewer>operator_doubleArrow(markdownViewer, _function_2);
      // Created only after both bindings exist so their validation statuses are included.
      WizardPageSupport.create(this, this.bindingContext);
      this.bindingContext.refreshValidationStatus();
    };
    return Controls.newComposite(parent, _function);
  }
  
  /**
   * Returns an empty string if nothing has been typed, since the field starts as "".
   */
  public String getResponseDescription() {
    return this.description.getValue();
  }
  
  public Integer getResponseStatus() {
    return this.status.getValue();
  }
}
