/*
 * A wizard page where the user either picks an existing gloop property for a new parameter or
 * defines a new one by name and type. The property combo lists a sentinel "New" entry first, then
 * the supplied properties. Choosing the sentinel shows the name field and type combo; choosing
 * anything else removes them from the grid. setParameterType fills the type combo with proposals
 * filtered by parameter type, but only once the page controls exist. setParameterName must be
 * called before createPage to prefill and lock the name. validate reports blank or duplicate names
 * as the page error.
 */
package io.toro.coder.gloop.apidesign.ui.rest.parameter;

import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.MockGloopObject;
import io.toro.coder.gloop.ui.modelviewer.GloopObjectLabelProvider;
import io.toro.coder.gloop.ui.modelviewer.contentassist.AddGloopObjectContentProposal;
import io.toro.coder.gloop.ui.modelviewer.contentassist.GloopObjectContentProposalProvider;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.contentassist.ContentAssistLabelProvider;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.control.builder.TextBuilder;
import io.toro.coder.ui.util.GridUtil;
import io.toro.coder.ui.wizard.AbstractCoderWizardPage;
import io.toro.gloop.api.rest.OperationParameterType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DecoratingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.jface.tablecomboviewer.TableComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ParameterWizardGloopPropertyPage extends AbstractCoderWizardPage {
    /**
     * Always holds newProperty at index 0, followed by the constructor's properties in their given
     * order; it is both the property combo's input and the pool that validate searches for
     * duplicate names.
     */
    private List<GloopObjectObservable<?>> gloopProperties = new ArrayList<>();
    /**
     * Sentinel entry that stands for "create a new property"; it is recognised by identity (==),
     * not by equality or by name.
     */
    private MockGloopObject newProperty;
    private Text nameTxt;
    private TableComboViewer gloopPropertyCombo;
    private TableComboViewer gloopObjectTypeCombo;
    /**
     * Last type applied by setParameterType, so a repeated call with the same type returns before
     * the proposals are rebuilt.
     */
    private OperationParameterType parameterType;
    /**
     * Read only inside createPage, so it takes effect only if set before the page controls are
     * built.
     */
    private String parameterName;

    /**
     * The sentinel is added before the caller's list, so it is always the first row of the combo.
     */
    public ParameterWizardGloopPropertyPage(List<GloopObjectObservable<?>> gloopProperties) {
        super("Gloop Property", "New Parameter", "Select a property from the service or create a new one");
        this.gloopProperties.add(this.newProperty = new MockGloopObject("New"));
        this.gloopProperties.addAll(gloopProperties);
    }

    @Override
    protected Composite createPage(Composite composite) {
        Composite page = CompositeBuilder
                .newComposite(composite)
                .layout(GridLayoutFactory.fillDefaults().numColumns(2).create())
                .layoutData(GridDataFactory.fillDefaults().grab(true, true).create())
                .build();
        LabelBuilder.newLabel(page, "Property:");
        this.gloopPropertyCombo = new TableComboViewer(page, SWT.READ_ONLY | SWT.BORDER);
        GridDataFactory.swtDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .applyTo(gloopPropertyCombo.getTableCombo());
        this.gloopPropertyCombo.setContentProvider(ArrayContentProvider.getInstance());
        // Same labels as the base provider, but the sentinel row gets the ADD icon instead of its
        // own image.
        GloopObjectLabelProvider labelProvider = new GloopObjectLabelProvider() {
            @Override
            public Image getImage(Object element) {
                if (element == newProperty) {
                    return CoderUIPlugin.getImage(Images.ADD);
                }
                return super.getImage(element);
            }
        };
        this.gloopPropertyCombo.setLabelProvider(new DecoratingStyledCellLabelProvider(labelProvider, labelProvider, null));
        this.gloopPropertyCombo.setInput(gloopProperties);

        Label nameLbl = LabelBuilder.newLabel(page, "Name:").build();
        this.nameTxt = TextBuilder.newText(page)
                .modifyDelayedListener(text -> validate())
                .layoutData(GridDataFactory.swtDefaults()
                        .align(SWT.FILL, SWT.CENTER)
                        .grab(true, false)
                        .create())
                .build();
        Label propTypeLbl = LabelBuilder.newLabel(page, "Property Type:").build();
        this.gloopObjectTypeCombo = new TableComboViewer(page, SWT.READ_ONLY | SWT.BORDER);
        GridDataFactory.swtDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .applyTo(gloopObjectTypeCombo.getControl());
        this.gloopObjectTypeCombo.setContentProvider(ArrayContentProvider.getInstance());
        this.gloopObjectTypeCombo.setLabelProvider(new DelegatingStyledCellLabelProvider(new ContentAssistLabelProvider()));
        this.gloopObjectTypeCombo.addSelectionChangedListener(e -> validate());

        // Selecting the sentinel before the listener is attached means no validation or exclusion
        // runs at start-up, and the name and type controls stay visible.
        this.gloopPropertyCombo.setSelection(new StructuredSelection(newProperty));
        // On each selection change, validate runs first; then the four new-property controls are
        // excluded from the grid whenever an existing property is chosen, and restored when "New"
        // is chosen again.
        this.gloopPropertyCombo.addSelectionChangedListener(e -> {
            validate();
            GridUtil.setExcluded(nameLbl, !isNewGloopProperty());
            GridUtil.setExcluded(nameTxt, !isNewGloopProperty());
            GridUtil.setExcluded(propTypeLbl, !isNewGloopProperty());
            GridUtil.setExcluded(gloopObjectTypeCombo.getTableCombo(), !isNewGloopProperty());
        });

        // With a preset name, both the name text and the property combo are disabled, which pins
        // the page to the new-property path with that name.
        if (StringUtils.isNotBlank(this.parameterName)) {
            this.nameTxt.setEnabled(false);
            this.nameTxt.setText(this.parameterName);
            this.gloopPropertyCombo.getTableCombo().setEnabled(false);
        }

        this.setPageComplete(false);

        return page;
    }

    /**
     * Compares the first selected element to the sentinel by identity; an empty selection gives
     * null, so the result is false.
     */
    public boolean isNewGloopProperty() {
        if (this.gloopPropertyCombo.getStructuredSelection().getFirstElement() == newProperty) {
            return true;
        }
        return false;
    }

    /**
     * Returns null both for the sentinel and for an empty selection, so callers must check
     * isNewGloopProperty to tell the two apart.
     */
    public GloopObjectObservable<?> getSelectedGloopProperty() {
        if (isNewGloopProperty() || this.gloopPropertyCombo.getSelection().isEmpty()) {
            return null;
        }
        GloopObjectObservable<?> gloopProperty = (GloopObjectObservable<?>) this.gloopPropertyCombo.getStructuredSelection().getFirstElement();
        return gloopProperty;
    }

    /**
     * Builds a fresh object from the selected type proposal, and returns null if no type is
     * selected; the cast assumes the combo holds only AddGloopObjectContentProposal items.
     */
    public GloopObjectObservable<?> makeGloopObject() {
        AddGloopObjectContentProposal gloopObjectProposal = (AddGloopObjectContentProposal) this.gloopObjectTypeCombo.getStructuredSelection().getFirstElement();
        if (gloopObjectProposal != null) {
            return gloopObjectProposal.makeGloopObject();
        }
        return null;
    }

    public String getName() {
        return this.nameTxt.getText();
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    /**
     * The provider is created before the same-type check, so an unchanged type costs an allocation
     * but nothing else.
     */
    public void setParameterType(OperationParameterType parameterType) {
        GloopObjectContentProposalProvider gloopObjectProvider = new GloopObjectContentProposalProvider(0);
        if (this.parameterType == parameterType) {
            return;
        }
        this.parameterType = parameterType;
        // Form parameters allow every type; query parameters additionally allow arrays
        if (parameterType != OperationParameterType.FORM) {
            // Worked cases: HEADER, PATH or COOKIE exclude array, model and byte[]; QUERY excludes
            // only model and byte[]; FORM excludes nothing.
            if (parameterType != OperationParameterType.QUERY) {
                gloopObjectProvider.addExcludedTypes("array");
            }
            gloopObjectProvider.addExcludedTypes("model", "byte[]");
        }
        List<ContentProposal> gloopObjectProposals = new ArrayList<ContentProposal>();
        // The null arguments request every proposal the provider offers, apart from the excluded
        // types, and collect them into the list.
        gloopObjectProvider.getProposals(null, null, null, gloopObjectProposals::addAll);
        // Before createPage runs, or after the combo is disposed, only the type is recorded and no
        // proposals are shown.
        if (this.gloopObjectTypeCombo != null && !this.gloopObjectTypeCombo.getTableCombo().isDisposed()) {
            this.gloopObjectTypeCombo.setInput(gloopObjectProposals);
            // The first proposal becomes the default type, which fires the combo's listener and so
            // runs validate.
            this.gloopObjectTypeCombo.setSelection(new StructuredSelection(gloopObjectProposals.get(0)));
        }
    }

    /**
     * Only the new-property path is checked; selecting an existing property always clears the
     * error. Blank is tested before duplicate, so an empty name shows just the blank message.
     */
    private void validate() {
        if (isNewGloopProperty()) {
            if (StringUtils.isBlank(nameTxt.getText())) {
                updateErrorMessage(String.format("%s cannot be blank", "Name"));
                return;
            }
            else if (this.gloopProperties.stream()
                    .map(GloopObjectObservable::getName)
                    .anyMatch(name -> Objects.equals(name, nameTxt.getText()))) {
                updateErrorMessage(String.format("'%s' already exists", nameTxt.getText()));
                return;
            }
        }
        // Clearing the message signals that the page currently has no error.
        updateErrorMessage(null);
    }
}
