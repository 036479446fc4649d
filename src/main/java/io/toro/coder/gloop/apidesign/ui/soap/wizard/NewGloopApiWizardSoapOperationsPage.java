/*
 * Wizard page that builds the operation list of a new SOAP API. A table shows the operations of a
 * SoapApiObservable; operations are added with a toolbar button or with content assist triggered
 * by '.', and removed with a toolbar button or the Delete key. createPage builds the controls, and
 * setTargetLocation must run after it because it sets the table's input and the content-assist
 * providers for the chosen location. The toolbar and Delete key edit the observable list directly,
 * and the table follows those edits through its observable content provider.
 */
package io.toro.coder.gloop.apidesign.ui.soap.wizard;

import com.google.common.collect.ImmutableSet;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.apidesign.core.SoapApiObservable;
import io.toro.coder.gloop.apidesign.core.SoapApiObservable.SoapOperation;
import io.toro.coder.gloop.apidesign.core.SoapApiObservableFactory;
import io.toro.coder.gloop.apidesign.ui.soap.AddSoapOperationHandler;
import io.toro.coder.gloop.apidesign.ui.soap.SoapOperationsLabelProvider;
import io.toro.coder.gloop.apidesign.ui.soap.contentassist.SoapApiViewerContentAssistControlAdapter;
import io.toro.coder.gloop.apidesign.ui.soap.contentassist.SoapOperationContentProposalProvider;
import io.toro.coder.gloop.core.indexing.GloopResourceMetadataCache;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.contentassist.ContentAssistAdapter;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.theme.CoderStyleUtil;
import io.toro.coder.ui.util.ISelectionListener;
import io.toro.coder.ui.wizard.AbstractCoderWizardPage;
import io.toro.gloop.api.soap.SoapApi;
import io.toro.gloop.resolver.GloopResolver;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class NewGloopApiWizardSoapOperationsPage extends AbstractCoderWizardPage {

    private TableViewer tableViewer;
    private SoapApiObservable soapApiObservable;
    private String location;
    private String instanceName;
    private IProject project;
    private GloopResolver resolver;
    /**
     * Looked up once from the bundle services and handed to every proposal provider that
     * setTargetLocation creates.
     */
    private GloopResourceMetadataCache metadataCache = (GloopResourceMetadataCache)CoderServiceUtil
            .getBundleService(GloopResourceMetadataCache.class);

    /**
     * Created without proposal providers, which setTargetLocation supplies for each location.
     */
    private ContentAssistAdapter contentProposalAdapter;

    public NewGloopApiWizardSoapOperationsPage() {
        super("Add SOAP API Operations", "New SOAP API", "Add operations to the SOAP API");
    }

    @Override
    protected Composite createPage(Composite composite) {
        Composite container = (Composite) CompositeBuilder.newComposite(composite).build();
        GridLayoutFactory.swtDefaults().margins(0, 0).applyTo(container);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(container);

        createToolBar(container);

        // MULTI lets several operations be selected and removed together.
        tableViewer = new TableViewer(container, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
        tableViewer.getTable().setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        tableViewer.setContentProvider(new ObservableListContentProvider());
        tableViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new SoapOperationsLabelProvider()));

        // Delete removes every selected row, not just the first.
        tableViewer.getTable().addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if(e.character == SWT.DEL) {
                    soapApiObservable.getOperations().removeAll(tableViewer.getStructuredSelection().toList());
                }
            }
        });

        // Applied proposals are undone through this page's own DefaultUndoManager. The empty set
        // means there are no proposals until setTargetLocation supplies a provider, and '.' is the
        // activation key.
        contentProposalAdapter = new ContentAssistAdapter(tableViewer.getControl(),
                new DefaultUndoManager(), new SoapApiViewerContentAssistControlAdapter(tableViewer),
                Collections.emptySet(), KeyStroke.getInstance('.'));

        return container;
    }

    @Override
    protected void setFocus() {
        tableViewer.getTable().setFocus();
    }

    public void setTargetLocation(String location) {
        // Choosing the same location again keeps the current operations. A new location discards
        // them by building a fresh resolver, project and empty SoapApi.
        if(Objects.equals(this.location, location)) {
            return;
        }
        this.location = location;
        this.instanceName = CoderResourceUtil.getInstanceName(location);
        this.project = ResourcesPlugin.getWorkspace().getRoot().getProject(this.instanceName);
        resolver = CoderGloopResolver.from(location);

        soapApiObservable = SoapApiObservableFactory.make(resolver, new SoapApi());
        // This requires createPage to have run, because tableViewer is created there.
        tableViewer.setInput(soapApiObservable.getOperations());
        contentProposalAdapter.setContentProposalProviders(
                ImmutableSet.of(new SoapOperationContentProposalProvider(
                        tableViewer, metadataCache, instanceName, 0)));
    }

    private void createToolBar(Composite parent) {
        Composite toolbarComposite = (Composite) CompositeBuilder.newComposite(parent)
                .layout(GridLayoutFactory.swtDefaults().margins(0, 0).create())
                .layoutData(GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.CENTER).create())
                .build();

        ToolBar toolbar = new ToolBar(toolbarComposite, SWT.FLAT);
        CoderStyleUtil.styleFlatButton(toolbar);

        ToolItem addButton = new ToolItem(toolbar, SWT.PUSH);
        addButton.setImage(CoderUIPlugin.getImage(Images.ADD));
        addButton.addSelectionListener((ISelectionListener)e -> {
            // New operations go right after the first selected row, or at the end when nothing is
            // selected. For example, with rows [a, b, c] and b selected, the index is 2.
            int index = soapApiObservable.getOperations().size();
            if(!tableViewer.getStructuredSelection().isEmpty()) {
                index = soapApiObservable.getOperations()
                        .indexOf(tableViewer.getStructuredSelection().getFirstElement()) + 1;
            }
            // Whatever list the chooser returns is inserted as a block at that index.
            List<SoapOperation> newOperations = AddSoapOperationHandler
                    .chooseSoapOperation(resolver, project, soapApiObservable, getShell());
            soapApiObservable.getOperations().addAll(index, newOperations);
        });

        ToolItem removeButton = new ToolItem(toolbar, SWT.PUSH);
        removeButton.setImage(CoderUIPlugin.getImage(Images.DELETE));
        // Removal works on the whole selection, as the Delete key does.
        removeButton.addSelectionListener((ISelectionListener)e -> soapApiObservable
                .getOperations().removeAll(tableViewer.getStructuredSelection().toList()));
    }

    public SoapApiObservable getSoapApi() {
        // Falls back to an empty API built with the current resolver when setTargetLocation has
        // not run.
        if(soapApiObservable == null) {
            soapApiObservable = SoapApiObservableFactory.make(resolver, new SoapApi());
        }
        return soapApiObservable;
    }
}
