/*
 * Builds and runs the multi-page editor for a REST API, with General, Documentation, Operations
 * and Tags pages. Each page is bound to one shared RestApiObservable, which makeApiObservable
 * creates and which is also held in the base class's apiObservable. createApiDesignPage builds the
 * pages, binds each form or viewer to that observable and sets up validation, content assist and
 * paste handling. It then restores the tree expansion and selection that saveState stored in the
 * memento as strings of property paths. When the input is reloaded, handleEditorInputChanged
 * pushes the observable to every view again. doSave, gotoMarker, setFocus and getAdapter choose
 * their behaviour from the active page index, validator status and marker attributes.
 */
package io.toro.coder.gloop.apidesign.ui.rest;

import com.google.common.collect.ImmutableSet;

import io.toro.coder.core.databind.model.validation.ModelValidator;
import io.toro.coder.gloop.apidesign.core.ApiObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ExternalDocumentationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.core.TagObservable;
import io.toro.coder.gloop.apidesign.ui.ApiEditor;
import io.toro.coder.gloop.apidesign.ui.ApiPreviewer;
import io.toro.coder.gloop.apidesign.ui.help.GloopApiHelpContexts;
import io.toro.coder.gloop.apidesign.ui.help.GloopRestApiHelpContextProvider;
import io.toro.coder.gloop.apidesign.ui.rest.clipboard.ApiPropertyPasteAdapter;
import io.toro.coder.gloop.apidesign.ui.rest.clipboard.ApiTextPasteAdapter;
import io.toro.coder.gloop.apidesign.ui.rest.consume.ConsumeContentProposalProvider;
import io.toro.coder.gloop.apidesign.ui.rest.consume.ConsumeMediaTypeContentProposalProvider;
import io.toro.coder.gloop.apidesign.ui.rest.consume.ConsumeTemplateContentProposalProvider;
import io.toro.coder.gloop.apidesign.ui.rest.doc.RestApiDocForm;
import io.toro.coder.gloop.apidesign.ui.rest.general.RestApiGeneralForm;
import io.toro.coder.gloop.apidesign.ui.rest.operation.OperationTemplateProposalProvider;
import io.toro.coder.gloop.apidesign.ui.rest.operation.RestApiOperationOutline;
import io.toro.coder.gloop.apidesign.ui.rest.parameter.BodyParameterTemplateProposalProvider;
import io.toro.coder.gloop.apidesign.ui.rest.parameter.ParameterObjectContentProposalProvider;
import io.toro.coder.gloop.apidesign.ui.rest.parameter.ParameterTemplateProposalProvider;
import io.toro.coder.gloop.apidesign.ui.rest.path.PathContentProposalProvider;
import io.toro.coder.gloop.apidesign.ui.rest.produce.ProduceContentProposalProvider;
import io.toro.coder.gloop.apidesign.ui.rest.produce.ProduceMediaTypeContentProposalProvider;
import io.toro.coder.gloop.apidesign.ui.rest.produce.ProduceTemplateContentProposalProvider;
import io.toro.coder.gloop.apidesign.ui.rest.response.ResponseBodyObjectContentProposalProvider;
import io.toro.coder.gloop.apidesign.ui.rest.response.ResponseCodeObjectContentProposalProvider;
import io.toro.coder.gloop.apidesign.ui.rest.response.ResponseHeaderObjectContentProposalProvider;
import io.toro.coder.gloop.apidesign.ui.rest.response.ResponseStatusContentProposalProvider;
import io.toro.coder.gloop.apidesign.ui.rest.response.ResponseTemplateProposalProvider;
import io.toro.coder.gloop.apidesign.ui.rest.service.EditServiceContentProposalProvider;
import io.toro.coder.gloop.apidesign.ui.rest.service.OperationServiceContentProposalProvider;
import io.toro.coder.gloop.apidesign.ui.rest.service.ServiceModifier;
import io.toro.coder.gloop.apidesign.ui.rest.service.ServiceTemplateProposalProvider;
import io.toro.coder.gloop.apidesign.ui.rest.service.WorkspaceServiceModifier;
import io.toro.coder.gloop.apidesign.ui.rest.tag.RestTagViewer;
import io.toro.coder.gloop.apidesign.ui.rest.tag.TagTemplateProposalProvider;
import io.toro.coder.gloop.apidesign.ui.rest.validation.RestApiProblemMarkerValidationAdapter;
import io.toro.coder.gloop.apidesign.ui.rest.validation.RestApiValidator;
import io.toro.coder.gloop.core.indexing.GloopResourceMetadataCache;
import io.toro.coder.gloop.ui.util.ContextActivatingFocusListener;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.contentassist.ContentAssistAdapter;
import io.toro.coder.ui.contentassist.ContentProposalCategory;
import io.toro.coder.ui.contentassist.ContentProposalProvider;
import io.toro.coder.ui.contentassist.TreeViewerContentAssistControlAdapter;
import io.toro.coder.ui.contentassist.template.ContentAssistTemplateAdapter;
import io.toro.coder.ui.control.MenuFilter;
import io.toro.coder.ui.control.tab.TabbedPropertySheetPage;
import io.toro.coder.ui.outline.QuickContentOutlineAdapter;
import io.toro.coder.ui.quickfix.QuickFixAdapter;
import io.toro.coder.ui.validation.TreeRulerRefreshValidationAdapter;
import io.toro.coder.ui.validation.ValidationRuler;
import io.toro.gloop.api.rest.RestApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.menus.IMenuService;
import org.eclipse.ui.statushandlers.StatusManager;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

/**
 * Editor displaying a graphical view of a {@link RestApi}.
 */
public class RestApiEditor extends ApiEditor<RestApi> implements IGotoMarker, ITabbedPropertySheetPageContributor {
   /**
    * These indices must follow the order in which createApiDesignPage adds its pages after the
    * source page at index 0. setActivePage, setFocus, doSave and getAdapter compare against them,
    * so reordering the addPage calls would send those checks to the wrong page.
    */
   private static final int DOCUMENTATION_PAGE_INDEX = 2;
   private static final int OPERATIONS_PAGE_INDEX = 3;
   private static final int TAGS_PAGE_INDEX = 4;
   /** The help of each page by index, Source to Preview; the Operations page's follows its selection. */
   private static final String[] PAGE_HELP_CONTEXTS = {null, GloopApiHelpContexts.REST_API_EDITOR_GENERAL_PAGE,
         GloopApiHelpContexts.REST_API_EDITOR_DOCUMENTATION_PAGE, null, GloopApiHelpContexts.REST_API_EDITOR_TAGS_PAGE,
         GloopApiHelpContexts.API_EDITOR_SECURITY_PAGE, GloopApiHelpContexts.REST_API_EDITOR_PREVIEW_PAGE};
   /**
    * Memento keys written by saveState and read back when the design page is created, so tree
    * expansion and selection survive a restart.
    */
   private static final String KEY_EXPANDED_OPERATION_PATHS = "expandedOperationPaths";
   private static final String KEY_SELECTED_OPERATION_PATH = "selectedOperationPath";

   /**
    * General viewer.
    */
   private RestApiGeneralForm generalForm;

   /**
    * Docs viewer.
    */
   private RestApiDocForm docForm;

   /**
    * Operations viewer.
    */
   private RestOperationViewer operationsViewer;

   /**
    * Tags viewer.
    */
   private RestTagViewer tagsViewer;

   /**
    * Observable REST API that this is wrapping.
    */
   private RestApiObservable restApiObservable;

   /**
    * Content Assist for the REST operation viewer.
    */
   private ContentAssistAdapter restOperationContentAssistAdapter;

   /**
    * Cache of Gloop resource metadatas.
    */
   private GloopResourceMetadataCache metadataCache;

   /**
    * REST API model validator.
    */
   private RestApiValidator modelValidator;

   /**
    * Quick fix adapter.
    */
   private QuickFixAdapter quickFixAdapter;

   /**
    * Adapter for REST problem markers for this file.
    */
   private RestApiProblemMarkerValidationAdapter restProblemMarkerAdapter;

   /**
    * Outline view for REST operations.
    */
   private RestApiOperationOutline operationOutline;

   /**
    * Quick outline adapter for this editor.
    */
   private RestApiQuickContentOutlineAdapter quickOutlineAdapter;

   /**
    * Page containers, each laid out with a fill-default grid so that its single form or viewer can
    * grab all the space.
    */
   private Composite operationPage;
   private Composite generalPage;
   private Composite docsPage;
   private Composite tagsPage;

   /**
    * REST previewer.
    */
   private RestPreviewer restPreviewer;

   /**
    * Created in init from the API file's project name, handed to the operations viewer and
    * returned by getAdapter for ServiceModifier.
    */
   private ServiceModifier serviceModifier;

   @Override
   public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
      // The base init must run first because the lines below read apiObservable and getApiFile,
      // which the base class supplies.
      super.init(site, input);

      // The metadata cache is looked up once here and later given to the service and operation
      // content proposal providers.
      metadataCache = site.getService(GloopResourceMetadataCache.class);

      // The cast holds because makeApiObservable only ever returns a RestApiObservable.
      operationOutline = new RestApiOperationOutline((RestApiObservable) apiObservable);
      quickOutlineAdapter = new RestApiQuickContentOutlineAdapter();
      // The modifier is scoped by project name rather than by file, so every service edit made
      // through it targets the project that owns this API file.
      serviceModifier = new WorkspaceServiceModifier(getApiFile().getProject().getName());
   }

   @Override
   protected void createApiDesignPage() {

      // vomit out the general form
      generalPage = new Composite(getContainer(), SWT.NONE);
      // Each page follows the same pattern: a composite, a fill layout, a form that grabs both
      // directions, then setPageText on the index that addPage returned.
      GridLayoutFactory.fillDefaults().applyTo(generalPage);
      generalForm = new RestApiGeneralForm(generalPage, SWT.NONE);
      GridDataFactory.fillDefaults().grab(true, true).applyTo(generalForm);
      setPageText(addPage(generalPage), "General");

      // vomit out the docs
      docsPage = new Composite(getContainer(), SWT.NONE);
      GridLayoutFactory.fillDefaults().applyTo(docsPage);
      docForm = new RestApiDocForm(docsPage, SWT.NONE, this);
      GridDataFactory.fillDefaults().grab(true, true).applyTo(docForm);
      setPageText(addPage(docsPage), "Documentation");

      // vomit out our viewers
      operationPage = new Composite(getContainer(), SWT.NONE);
      GridLayoutFactory.fillDefaults().applyTo(operationPage);
      // The viewer receives the project, the site's menu service, the resolver and the shared
      // service modifier, so edits made from the tree can reach workspace services.
      operationsViewer = new RestOperationViewer(operationPage, SWT.NONE, getApiFile().getProject(),
            getSite().getService(IMenuService.class), getGloopResolver(), serviceModifier);
      GridDataFactory.fillDefaults().grab(true, true).applyTo(operationsViewer);
      // When the tree gains focus, the listener activates these four context ids, so commands and
      // key bindings scoped to them apply while the tree is focused.
      operationsViewer.getTreeViewer().getTree()
            .addFocusListener(new ContextActivatingFocusListener(getSite().getService(IContextService.class),
                  new String[] { "io.toro.coder.ui.contexts.CoderContext", "io.toro.coder.gloop.ui.contexts.GloopContext",
                        "io.toro.coder.gloop.apidesign.ui.contexts.ApiContext",
                        "io.toro.coder.gloop.apidesign.ui.contexts.EditingRestApiContext" }));
      // Operations is the third page added here; with the source page first, this places it at
      // OPERATIONS_PAGE_INDEX.
      setPageText(addPage(operationPage), "Operations");

      tagsPage = new Composite(getContainer(), SWT.NONE);
      GridLayoutFactory.fillDefaults().applyTo(tagsPage);
      tagsViewer = new RestTagViewer(tagsPage, SWT.NONE);
      GridDataFactory.fillDefaults().grab(true, true).applyTo(tagsViewer);
      setPageText(addPage(tagsPage), "Tags");

      // The editor acts as undo manager for these three views; the documentation form instead
      // received the editor through its constructor.
      generalForm.setUndoManager(this);
      operationsViewer.setUndoManager(this);
      tagsViewer.setUndoManager(this);

      // This local hides the field of the same name but refers to the same object, since
      // makeApiObservable stores its result in both places.
      final RestApiObservable restApiObservable = (RestApiObservable) apiObservable;

      generalForm.setRestApi(restApiObservable);
      // The documentation form edits only the API's external documentation, so it gets that child
      // observable, or null when there is no API.
      docForm.setRestApi(restApiObservable != null ? restApiObservable.getExternalDocumentationObservable() : null);
      operationsViewer.setRestApi(restApiObservable);
      tagsViewer.setRestApi(restApiObservable);

      // Contribution ids removed from both context menus after other plug-ins have added their
      // items.
      final String[] excludedContributionIds = new String[] { "ValidationAction",
            "org.eclipse.debug.ui.contextualLaunch.run.submenu",
            "org.eclipse.debug.ui.contextualLaunch.debug.submenu" };

      // create a context menu builder for the operations viewer, filter out debug
      // actions
      final MenuManager operationMenuManager = operationsViewer.createMenu(new Separator("restOperationViewer.edit"),
            new Separator("reference"));
      // Registering lets extensions contribute to the menu; filtering happens afterwards so that
      // excluded contributions are removed.
      getSite().registerContextMenu(operationMenuManager, operationsViewer.getTreeViewer());
      MenuFilter.filter(operationMenuManager, excludedContributionIds);

      // create a context menu builder for the tags viewer, filter out debug actions
      final MenuManager tagMenuManager = tagsViewer.createMenu(new GroupMarker("restTagViewer.edit"));
      getSite().registerContextMenu(tagMenuManager, tagsViewer.getViewer());
      MenuFilter.filter(tagMenuManager, excludedContributionIds);

      // Tag table selection becomes the editor's selection directly, while tree selection goes
      // through selectionChanged.
      tagsViewer.getViewer().addSelectionChangedListener(event -> setSelection(event.getSelection()));
      operationsViewer.getTreeViewer().addSelectionChangedListener(this::selectionChanged);

      // validation rules
      setupValidation();

      // content assist
      setupContentAssist();

      // Two paste adapters are registered, one for copied API properties and one for plain text.
      operationsViewer.addPasteAdapter(new ApiPropertyPasteAdapter(operationsViewer));
      operationsViewer.addPasteAdapter(new ApiTextPasteAdapter(operationsViewer));
      // The editor's outline is linked to the viewer only after that viewer exists; init created
      // the outline before any page was built.
      operationOutline.setOperationViewer(operationsViewer);

      // restore UI state
      restoreExpandedOperationPaths();
      // Selection is restored after expansion, so the tree is already expanded as saved before the
      // selected item is revealed.
      restoreSelectedOperationPath();
   }

   /**
    * Get the general viewer.
    * 
    * @return the viewer
    */
   public RestApiGeneralForm getGeneralViewer() {
      return generalForm;
   }

   public RestApiDocForm getDocsViewer() {
      return docForm;
   }

   /** Edits a documentation URL: a tag's in its dialog on the Tags page, else the API's on the Documentation page (focus on its URL field, the first control). */
   public void editDocumentationUrl(ExternalDocumentationObservable documentation) {
      // A documentation object whose parent is a tag belongs to that tag, so it is edited in the
      // tag dialog. Any other parent goes to the Documentation page.
      if (documentation.getParent() instanceof TagObservable) {
         setActivePage(TAGS_PAGE_INDEX);
         tagsViewer.showEditTagDialog((TagObservable) documentation.getParent());
      } else {
         setActivePage(DOCUMENTATION_PAGE_INDEX);
         docForm.setFocus();
      }
   }

   /**
    * Get the operations viewer.
    *
    * @return the viewer
    */
   public RestOperationViewer getOperationsViewer() {
      return operationsViewer;
   }

   /**
    * Get the tags viewer.
    *
    * @return the viewer
    */
   public RestTagViewer getTagsViewer() {
      return tagsViewer;
   }

   public RestApiOperationOutline getOperationOutline() {
      return operationOutline;
   }

   @Override
   public <A> A getAdapter(final Class<A> adapter) {
      // The operations viewer is exposed only while its page is active; on other pages the request
      // falls through to super.getAdapter.
      if (adapter == RestOperationViewer.class && getActivePage() == OPERATIONS_PAGE_INDEX) {
         return (A) operationsViewer;
      } else if (adapter == QuickFixAdapter.class) {
         return (A) quickFixAdapter;
      } else if (adapter == IGotoMarker.class) {
         return (A) this;
      } else if (adapter == RestApiObservable.class) {
         // This is the field set in makeApiObservable, and it stays null until that has run.
         return (A) restApiObservable;
      } else if (adapter == QuickContentOutlineAdapter.class) {
         return (A) quickOutlineAdapter;
      } else if (adapter == IFile.class) {
         return (A) getApiFile();
      } else if (adapter == IProject.class) {
         return (A) getApiFile().getProject();
      } else if (adapter == IPropertySheetPage.class) {
         // A new property sheet page is built on each request, with this editor as contributor, so
         // getContributorId decides which tabs it shows.
         return (A) new TabbedPropertySheetPage(this);
      } else if (adapter == ServiceModifier.class) {
         return (A) serviceModifier;
      } else if (adapter == IContextProvider.class) {
         // The Operations page's help follows its selection; every other page has its own.
         return (A) (getActivePage() == OPERATIONS_PAGE_INDEX ? new GloopRestApiHelpContextProvider(operationsViewer.getTreeViewer())
               : getPageHelp(PAGE_HELP_CONTEXTS, GloopApiHelpContexts.REST_API_EDITOR));
      }

      return super.getAdapter(adapter);
   }

   @Override
   public void doSave(final IProgressMonitor monitor) {

      // disallow saving if the base path is not valid
      if (!RestApiUtil.isValidBasePath(api.getBasePath())) {
         if (isDirty()) {
            MessageDialog.open(MessageDialog.ERROR, getContainer().getShell(), "Error",
                  "An error prevents you from saving.\n\nBase path can only have numbers, letters, hyphens, underscores, dots and forward slash characters.",
                  SWT.NONE);

            // put the focus on the base path
            setActivePage(OPERATIONS_PAGE_INDEX);
            // Focus is set asynchronously so that it runs after the page switch has been
            // processed; focusing at once could be lost while the page changes.
            getContainer().getDisplay().asyncExec(() -> operationsViewer.getBasePathTxt().setFocus());
            return;
         }
      } else if (modelValidator.hasStatus()) {
         // try to prevent saving if we have errors
         if (isDirty() && !MessageDialog.openQuestion(getContainer().getShell(), "Warning",
               "The API has warnings, are you sure you want to save?")) {
            // Answering no to the warning skips the save and leaves the editor dirty.
            return;
         }
      }

      // Reached when the base path is valid and the user did not decline, or when the editor has
      // nothing to save.
      super.doSave(monitor);
   }

   @Override
   public void gotoMarker(final IMarker marker) {

      try {

         // find the object that corresponds to this marker
         if (marker.getType().equals("io.toro.coder.gloop.apidesign.ui.marker.RestApiProblem")) {
            final ApiPropertyObservable<?> apiProperty = RestApiUtil.findProperty(restApiObservable,
                  marker.getAttribute("io.toro.coder.gloop.apidesign.ui.restApiPropertyPath", ""));

            // findProperty returns null when the path no longer names a property, for example
            // after the API was edited since the marker was created.
            if (apiProperty != null) {
               operationsViewer.getTreeViewer().setSelection(new StructuredSelection(apiProperty));
               operationsViewer.getTreeViewer().reveal(apiProperty);
            }
         }
      } catch (final CoreException e) {
         // CoreException comes from reading the marker's type or attribute, for example when the
         // marker no longer exists; it is reported under the core plug-in id instead of being
         // thrown.
         StatusManager.getManager().handle(e, "io.toro.coder.gloop.apidesign.core");
      }
   }

   @Override
   public void saveState(final IMemento memento) {
      // The base state is saved first; then the operations tree's expansion and selection are
      // added as strings of paths.
      super.saveState(memento);

      // expanded tree paths - use to expand rows when restoring
      saveExpandedOperationPaths(memento);

      // selected row - use to set the selection and reveal when restoring
      saveSelectedOperationPath(memento);
   }

   @Override
   public void setFocus() {
      // Pages other than Operations and Tags get no special focus handling here.
      final int activePageIndex = getActivePage();

      if (activePageIndex == OPERATIONS_PAGE_INDEX) {
         operationsViewer.setFocus();
      } else if (activePageIndex == TAGS_PAGE_INDEX) {
         // The tag table's selection is pushed to the editor before focusing, so that listeners
         // see the Tags page's selection.
         setSelection(tagsViewer.getViewer().getSelection());
         tagsViewer.getViewer().getTable().setFocus();
      }

      // refresh the link with API Explorer command
      final ICommandService service = getSite().getService(ICommandService.class);
      // The link command's UI elements are refreshed on every focus, so its checked state follows
      // whichever editor is active.
      service.refreshElements("io.toro.coder.gloop.apidesign.ui.commands.LinkToApiExplorer", null);

      // Setting a non-empty selection again re-notifies selection listeners, such as the property
      // sheet, that this editor is active.
      if (getSelection() != null && !getSelection().isEmpty()) {
         setSelection(getSelection());
      }
   }

   @Override
   protected RestApi makeDefaultApi() {
      // An empty RestApi is used when the base editor needs a default model.
      return new RestApi();
   }

   /**
    * Set up model validation.
    */
   protected void setupValidation() {

      // create model validator
      modelValidator = new RestApiValidator(operationsViewer, getApiFile());
      // The validator reads restApiObservable, so setupValidation must run after
      // makeApiObservable; createApiDesignPage calls it after the views are bound.
      modelValidator.setInput(restApiObservable);

      // create a validation ruler and add it to the operations viewer tree
      final ValidationRuler validationRuler = new ValidationRuler(modelValidator);
      // The ruler asks the validator's parent advisor how problems on child rows are shown against
      // their parents.
      validationRuler.setParentAdvisor(modelValidator.getParentAdvisor());
      // The ruler column sits beside the operations tree, so the tree's rows line up with
      // validation results.
      operationsViewer.getTreeRuler().addRulerColumn(validationRuler);

      // add validation cycle listeners
      modelValidator.addValidationCycleListener(
            restProblemMarkerAdapter = new RestApiProblemMarkerValidationAdapter(getApiFile()));
      // After each validation cycle, the marker adapter (kept in restProblemMarkerAdapter for
      // quick fixes, file moves and dispose) updates file markers, and this adapter refreshes the
      // ruler.
      modelValidator.addValidationCycleListener(new TreeRulerRefreshValidationAdapter(operationsViewer.getTreeRuler()));

      // create quick fix adapter
      quickFixAdapter = new RestApiQuickFixAdapter();

      // perform initial validation
      modelValidator.validate(restApiObservable.getPathsObservable());
   }

   @Override
   protected void setActivePage(final int pageIndex) {

      // update page state when switching pages
      switch (pageIndex) {

         // Each case updates state before super.setActivePage, so the page is already consistent
         // when it becomes visible.
         case SOURCE_PAGE_INDEX:
            // The source page shows the marshalled model, so switching to it regenerates the text
            // from the current API.
            final String content = api.marshall();

            // prevent re-setting the content if the document is already good
            if (!Objects.equals(sourceViewer.getDocument().get(), content)) {
               // An identical document is not replaced, which avoids firing document change events
               // for no real change.
               sourceViewer.getDocument().set(content);
            }

            break;

         // Entering Operations selects the whole API, so selection-driven views show the API
         // itself rather than a leftover selection.
         case OPERATIONS_PAGE_INDEX:
            if (apiObservable != null) {
               setSelection(new StructuredSelection(apiObservable));
            }

            break;

         // Tags re-publishes its own table selection as the editor selection.
         case TAGS_PAGE_INDEX:
            setSelection(tagsViewer.getViewer().getSelection());
            break;

         default:
            // doesn't matter
            break;
      }

      // The base switch runs last, after the page-specific selection or source text is in place.
      super.setActivePage(pageIndex);
   }

   @Override
   protected ModelValidator getModelValidator() {
      return modelValidator;
   }

   @Override
   protected int getDefaultPageIndex() {
      // Operations is the page shown by default.
      return OPERATIONS_PAGE_INDEX;
   }

   @Override
   protected ApiObservable<RestApi> makeApiObservable(final RestApi api) {
      // The result is kept in restApiObservable as well as returned to the base class, which holds
      // it as apiObservable; other methods use whichever copy they need.
      restApiObservable = RestApiObservableFactory.make(getGloopResolver(), api);
      return restApiObservable;
   }

   @Override
   protected ApiPreviewer makePreviewer(final Composite composite) {
      // The previewer gets the file's workspace path and the observable, and apiChanged is called
      // once so that it shows content before any edit.
      restPreviewer = new RestPreviewer(this, composite, getApiFile().getFullPath(),
            (RestApiObservable) apiObservable);
      restPreviewer.apiChanged();

      return restPreviewer;
   }

   @Override
   protected void handleEditorInputChanged(final IEditorInput input, final IDocument document, final boolean moved) {
      // A content reload (not moved) rebinds every view, the validator and the outline to the
      // current restApiObservable. A move only retargets the file used for markers and validation.
      super.handleEditorInputChanged(input, document, moved);

      if (!moved) {

         // update all sub-editors
         restPreviewer.setRestApi(restApiObservable);

         generalForm.setRestApi(restApiObservable);
         docForm.setRestApi(restApiObservable != null ? restApiObservable.getExternalDocumentationObservable() : null);
         operationsViewer.setRestApi(restApiObservable);
         tagsViewer.setRestApi(restApiObservable);

         modelValidator.setInput(restApiObservable);
         operationOutline.setRestApi(restApiObservable);

      } else {

         // update marker adapters
         restProblemMarkerAdapter.setFile(getApiFile());
         // Marker adapter and validator both need the new file, otherwise markers would be written
         // against the old resource.
         modelValidator.setApiFile(getApiFile());
      }
   }

   @Override
   public void dispose() {
      // restProblemMarkerAdapter is assigned only in setupValidation, so it is null if the design
      // page was never created.
      if (restProblemMarkerAdapter != null) {
         restProblemMarkerAdapter.dispose();
      }

      super.dispose();
   }

   /**
    * Save the currently-selected operation.
    * 
    * @param memento the memento to save to
    */
   private void saveSelectedOperationPath(final IMemento memento) {
      // Only the first selected element is saved, and only when it is an API property; otherwise
      // no key is written and restoring finds nothing.
      final Object firstElement = operationsViewer.getTreeViewer().getStructuredSelection().getFirstElement();

      if (firstElement instanceof ApiPropertyObservable) {
         final String selectedPath = ((ApiPropertyObservable) firstElement).getPath();
         memento.putString(KEY_SELECTED_OPERATION_PATH, selectedPath);
      }
   }

   /**
    * Restore the currently-selected operation.
    */
   private void restoreSelectedOperationPath() {
      // The memento field is null when there is no saved state to restore from.
      if (memento != null) {
         final String value = memento.getString(KEY_SELECTED_OPERATION_PATH);

         if (value != null) {
            // A stored path that no longer resolves to a property is ignored and leaves the
            // selection unchanged.
            final ApiPropertyObservable<?> selectedElement = RestApiUtil.findProperty(apiObservable, value);

            if (selectedElement != null) {
               operationsViewer.getTreeViewer().setSelection(new StructuredSelection(selectedElement));
               operationsViewer.getTreeViewer().reveal(selectedElement);
            }
         }
      }
   }

   /**
    * Get the currently-expanded paths from the operations viewer.
    * 
    * @return the paths
    */
   private String[] getExpandedOperationPaths() {
      // Expanded elements that are not API properties cannot be turned into paths, so they are
      // dropped.
      final Object[] elements = operationsViewer.getTreeViewer().getExpandedElements();
      return Arrays.stream(elements).filter(ApiPropertyObservable.class::isInstance)
            .map(ApiPropertyObservable.class::cast).map(ApiPropertyObservable::getPath).toArray(String[]::new);
   }

   /**
    * Save the currently-expanded paths.
    *
    * @param memento the memento to save to
    */
   private void saveExpandedOperationPaths(final IMemento memento) {
      // Paths are joined with commas into one string; for example, expanded paths a and b are
      // stored as "a,b".
      final String expandedPaths = String.join(",", getExpandedOperationPaths());
      memento.putString(KEY_EXPANDED_OPERATION_PATHS, expandedPaths);
   }

   /**
    * Get the stored expanded paths.
    *
    * @return the list of expanded paths
    */
   private List<String> getStoredExpandedOperationPaths() {
      // The result is an empty list when there is no memento or no stored key, so restoring then
      // expands nothing.
      List<String> expandedPaths = Collections.emptyList();

      if (memento != null) {
         final String value = memento.getString(KEY_EXPANDED_OPERATION_PATHS);

         if (value != null) {
            expandedPaths = new ArrayList<>();
            // Splitting reverses the join: "a,b" becomes the list a, b.
            Collections.addAll(expandedPaths, value.split(","));
         }
      }

      return expandedPaths;
   }

   /**
    * Restore the currently-expanded paths in the operations viewer.
    */
   private void restoreExpandedOperationPaths() {

      // get paths
      final List<String> expandedPaths = getStoredExpandedOperationPaths();

      // resolve paths
      final List<ApiPropertyObservable<?>> expandedApiProperties = expandedPaths.stream()
            .map(path -> RestApiUtil.findProperty(apiObservable, path)).filter(Objects::nonNull)
            .collect(Collectors.toList());

      // expand
      operationsViewer.expand(expandedApiProperties);
   }

   @Override
   public String getContributorId() {
      // The property sheet page built in getAdapter uses this id to find the tabs contributed for
      // REST APIs.
      return "io.toro.coder.gloop.apidesign.ui.rest.property.RestApiPropertyContributor";
   }

   private void setupContentAssist() {
      // This single set is shared by the content assist adapter and the template adapter below;
      // Guava's ImmutableSet iterates in this insertion order.
      final ImmutableSet<ContentProposalProvider> proposalProviders = ImmutableSet
            .of(new ParameterObjectContentProposalProvider(-1),
                  new ResponseBodyObjectContentProposalProvider(-1),
                  new ResponseHeaderObjectContentProposalProvider(-1),
                  new ResponseCodeObjectContentProposalProvider(0),
                  new ProduceMediaTypeContentProposalProvider(0),
                  new ConsumeMediaTypeContentProposalProvider(0),
                  new ResponseStatusContentProposalProvider(operationsViewer, 0),
                  new OperationServiceContentProposalProvider(metadataCache, getApiFile().getProject().getName(), -1),
                  new EditServiceContentProposalProvider(operationsViewer, -2),
                  new OperationTemplateProposalProvider(metadataCache, 1, operationsViewer),
                  new PathContentProposalProvider(restApiObservable, 2),
                  new ServiceTemplateProposalProvider(operationsViewer, metadataCache, 3),
                  new BodyParameterTemplateProposalProvider(operationsViewer, 5),
                  new ParameterTemplateProposalProvider(operationsViewer, 6),
                  new ResponseTemplateProposalProvider(operationsViewer, 7),
                  new TagTemplateProposalProvider(restApiObservable.getTags(), 8),
                  new ConsumeContentProposalProvider(9),
                  new ProduceContentProposalProvider(10),
                  new ProduceTemplateContentProposalProvider(11),
                  new ConsumeTemplateContentProposalProvider(12));

      // The tree viewer control adapter connects content assist to the operations tree, and '.' is
      // passed as the adapter's keystroke.
      restOperationContentAssistAdapter = new ContentAssistAdapter(operationsViewer.getTreeViewer().getControl(), this,
            new TreeViewerContentAssistControlAdapter(operationsViewer.getTreeViewer()), proposalProviders,
            KeyStroke.getInstance('.'));

      // add content assist listener to handle templates
      restOperationContentAssistAdapter.addContentAssistListener(
            new ContentAssistTemplateAdapter(restOperationContentAssistAdapter, proposalProviders));

      // Thirteen proposal categories are registered, each with an id, a label and an icon from the
      // UI plug-in.
      restOperationContentAssistAdapter.addCategories(
            new ContentProposalCategory("path", "Path Proposals", CoderUIPlugin.getImage(Images.REST_PATH)),
            new ContentProposalCategory("operation", "Operation Proposals", CoderUIPlugin.getImage(Images.REST_OPERATIONS)),
            new ContentProposalCategory("service", "Service Proposals", CoderUIPlugin.getImage(Images.REST_OPERATION_SERVICE)),
            new ContentProposalCategory("editService", "Edit Service Proposals", CoderUIPlugin.getImage(Images.REST_OPERATION_SERVICE)),
            new ContentProposalCategory("bodyParameter", "Body Parameter Proposals", CoderUIPlugin.getImage(Images.REST_BODY_PARAMETER)),
            new ContentProposalCategory("parameter", "Parameter Proposals", CoderUIPlugin.getImage(Images.REST_PARAMETERS)),
            new ContentProposalCategory("response", "Response Proposals", CoderUIPlugin.getImage(Images.REST_RESPONSES)),
            new ContentProposalCategory("responseBody", "Response Body Proposals", CoderUIPlugin.getImage(Images.REST_RESPONSES)),
            new ContentProposalCategory("responseHeader", "Response Header Proposals", CoderUIPlugin.getImage(Images.REST_RESPONSES)),
            new ContentProposalCategory("responseCode", "Response Code Proposals", CoderUIPlugin.getImage(Images.REST_RESPONSE_CODE_FIELD)),
            new ContentProposalCategory("consume", "Consume Proposals", CoderUIPlugin.getImage(Images.REST_CONSUMES)),
            new ContentProposalCategory("produce", "Produce Proposals", CoderUIPlugin.getImage(Images.REST_PRODUCES)),
            new ContentProposalCategory("tag", "Tag Proposals", CoderUIPlugin.getImage(Images.REST_TAGS))
            );
   }

   /**
    * REST quick fix adapter.
    *
    */
   private class RestApiQuickFixAdapter implements QuickFixAdapter {
      /**
       * Markers are looked up only for API property rows; any other target gets an empty list.
       */
      @Override
      public List<IMarker> getMarkers(final Object target) {
         if (target instanceof ApiPropertyObservable) {
            return restProblemMarkerAdapter.getMarkers(target);
         }

         return Collections.emptyList();
      }

      @Override
      public Point getInsertionPoint(final Object target) {
         // The quick fix popup is placed just below the first selected tree item: its bottom-left
         // corner, converted to display coordinates. For example, bounds x=10, y=40, height=20
         // give tree point (10, 60). With no selection, the interface default is used.
         if (operationsViewer.getTreeViewer().getTree().getSelection().length > 0) {
            final TreeItem item = operationsViewer.getTreeViewer().getTree().getSelection()[0];
            final Rectangle bounds = item.getBounds();

            return operationsViewer.getTreeViewer().getTree().toDisplay(new Point(bounds.x, bounds.y + bounds.height));
         }

         return QuickFixAdapter.super.getInsertionPoint(target);
      }
   }

   /**
    * REST quick content outline adapter.
    *
    */
   private class RestApiQuickContentOutlineAdapter implements QuickContentOutlineAdapter {

      /**
       * Each quick outline builds a fresh RestApiOperationOutline over the current observable
       * instead of reusing the editor's operationOutline.
       */
      @Override
      public void createContentOutline(final Composite parent, final ISelection selection, final Runnable closeListener) {

         // create the outline, add to parent
         final RestApiOperationOutline outline = new RestApiOperationOutline(restApiObservable);
         outline.createControl(parent);
         GridDataFactory.fillDefaults().grab(true, true).applyTo(outline.getControl());

         // Mouse-up on the table, and Enter in the table or the search box, all finish through
         // doSelectionAndClose; holding MOD1 at the same time asks for the chosen item to be
         // expanded.
         final TableViewer outlineViewer = outline.getOutlineViewer();

         // add a mouse listener and a key adapter to notify back
         outlineViewer.getTable()
               .addMouseListener(MouseListener
                     .mouseUpAdapter(e -> doSelectionAndClose(outlineViewer.getStructuredSelection(),
                           (e.stateMask & SWT.MOD1) != 0, closeListener)));

         outlineViewer.getTable().addKeyListener(KeyListener.keyPressedAdapter(e -> {
            if (e.keyCode == SWT.CR) {
               doSelectionAndClose(outlineViewer.getStructuredSelection(), (e.stateMask & SWT.MOD1) != 0,
                     closeListener);
            }
         }));

         outline.getSearchText().addKeyListener(KeyListener.keyPressedAdapter(e -> {
            if (e.keyCode == SWT.CR) {
               doSelectionAndClose(outlineViewer.getStructuredSelection(), (e.stateMask & SWT.MOD1) != 0,
                     closeListener);
            }
         }));

         // focus on the search box
         parent.getDisplay().asyncExec(() -> outline.setFocus());
      }

      @Override
      public String getInfoText(final ISelection selection) {
         // MOD1 is formatted for the platform, so the hint names the modifier key the user
         // actually presses.
         return "Navigate to a REST operation, click or press enter, "
               + KeyStroke.getInstance(SWT.MOD1).format()
               + " to expand";
      }

      private void doSelectionAndClose(final IStructuredSelection selection, final boolean expand,
            final Runnable closeListener) {
         // The chosen row is applied to the operations tree and revealed only when something was
         // chosen; with MOD1 held it is also expanded one level. The popup is always closed last.
         operationsViewer.getTreeViewer().setSelection(selection);
         if (!selection.isEmpty()) {
            operationsViewer.getTreeViewer().reveal(selection.getFirstElement());
         }

         if (expand) {
            operationsViewer.getTreeViewer().expandToLevel(selection.getFirstElement(), 1);
         }

         closeListener.run();
      }
   }
}
