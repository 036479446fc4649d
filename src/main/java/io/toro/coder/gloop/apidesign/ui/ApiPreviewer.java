/*
 * Shows a live preview of an API file inside an editor, using a stack that switches between a
 * preview pane filled by a subclass and a logo pane with a status message and a Details button.
 * The constructor takes the namespace and instance name from the file path, gets the instance and
 * HTTP services from the editor site, and builds the widgets. It then listens for the editor's
 * dirty flag, so unsaved edits hide the preview. apiChanged, which the refresh button also calls,
 * clears the document and runs a background job that fetches the preview from the subclass's URI.
 * The job's outcome is posted to the UI thread, where it sets the document, the status and the
 * visible pane.
 */
package io.toro.coder.gloop.apidesign.ui;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.toro.coder.core.util.ExceptionUtil;
import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.coder.integrate.api.http.APIResponse;
import io.toro.coder.integrate.api.http.CoderHttpClient;
import io.toro.coder.integrate.api.http.CoderHttpResponse;
import io.toro.coder.integrate.api.http.CoderHttpService;
import io.toro.coder.job.CoderJobRunner;
import io.toro.coder.job.FutureCoderJob;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.control.builder.ButtonBuilder;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.theme.CoderStyleUtil;
import io.toro.coder.ui.util.ISelectionListener;

import java.io.IOException;
import java.net.URI;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;

public abstract class ApiPreviewer extends Composite 
{
	private static final String FAILED_TO_PREVIEW = "Failed to preview the API";
	private static final String SAVE_FILE_TO_PREVIEW_INFO = "Save the file to see the preview";

	/**
	 * Editor whose dirty flag decides which pane is shown; setEditor replaces it.
	 */
	private IEditorPart editor;
	private IPropertyListener propertyListener;
	
	private Link link;
	
	protected Composite previewComposite;
	protected Composite logoComposite;
	protected StackLayout stackLayout;
	protected Composite stackComposite;
	
	/**
	 * Looked up once in the constructor; setApiFilePath changes instanceName but does not refresh
	 * this value.
	 */
	protected Optional<IntegrateInstance> integrateInstance;
	protected String namespace;
	
	protected Label infoLbl;
	private Button detailsBtn;
	
	/**
	 * Derived from the file path; it picks the HTTP client that apiChanged sends the preview
	 * request through.
	 */
	private String instanceName;
	/**
	 * Last preview outcome; the Details button opens a dialog only when its severity is ERROR.
	 */
	private IStatus previewStatus;

	private CoderHttpService httpService;
	private ObjectMapper objMapper;

	public ApiPreviewer(IEditorPart editor, Composite parent, IPath apiFilePath) 
	{
		super(parent, SWT.NONE);

		this.editor = editor;
		
		GridDataFactory.swtDefaults().align(GridData.FILL, GridData.FILL).grab(true,  true).applyTo(this);
		GridLayoutFactory.fillDefaults().spacing(0,0).applyTo(this);
		
		// Must run before the instance lookup below, which reads instanceName; before this call
		// that field is still null.
		setApiFilePath(apiFilePath);
		
		IntegrateInstanceStore instanceStore = editor.getSite().getService(IntegrateInstanceStore.class);
		this.integrateInstance = instanceStore.getInstanceByLocation(instanceName);
		
		httpService = editor.getSite().getService(CoderHttpService.class);
		objMapper = editor.getSite().getService(ObjectMapper.class);
		
		createPreviewer();
		
		// Registered after createPreviewer, so the panes it switches already exist; events other
		// than PROP_DIRTY are ignored.
		propertyListener = (source, propertyId) -> 
		{
			if(propertyId == IEditorPart.PROP_DIRTY)
			{
				editorStateChanged(editor.isDirty());
			}
		};
		
		editor.addPropertyListener(propertyListener);
	}

	/**
	 * Clears the document first so stale content is not shown while the request runs; subclasses
	 * can add headers through configurePreviewRequest before the job sends the request to
	 * makeUri() on instanceName's client.
	 */
	public void apiChanged()
	{
		updateDocument("");
		
		CoderHttpClient httpClient = httpService.from(instanceName).get().url(makeUri());
		configurePreviewRequest(httpClient);
		
		CoderJobRunner.getInstance().runJob("Updating API Preview Content", new GetPreviewFileContentJob(httpClient));
	}
	
	/**
	 * Returns early on a disposed stack, because job results are posted asynchronously and may
	 * arrive after the widgets are gone.
	 */
	protected void showPreview()
	{
		if(stackComposite.isDisposed())
		{
			return;
		}
		
		stackLayout.topControl = previewComposite;
		stackComposite.layout();
	}
	
	/**
	 * Checks disposal of this composite, whose disposal also disposes the stack and its panes.
	 */
	protected void showLogo()
	{
		if(isDisposed())
		{
			return;
		}
		
		stackLayout.topControl = logoComposite;
		stackComposite.layout();
	}
	
	protected abstract void createPreviewContentViewer(Composite parent);
	protected abstract URI makeUri();
	
	protected void configurePreviewRequest(CoderHttpClient httpClient)
	{
//		Use this method if need to set custom header to the request
	}
	
	/**
	 * A dirty editor gets a WARNING status, which shows the save hint and hides Details, then the
	 * logo pane. A clean editor only brings the preview pane back without refetching, so it shows
	 * whatever the last fetch left.
	 */
	protected void editorStateChanged(boolean isEditorDirty)
	{
		if(isEditorDirty)
		{
			setPreviewStatus(new Status(IStatus.WARNING, "io.toro.coder.gloop.ui", SAVE_FILE_TO_PREVIEW_INFO));
			showLogo();
		}	
		else
		{
			showPreview();
		}
	}

	protected abstract IDocument getDocument();

	/**
	 * Updates only these two fields; the link text changes only when updateLink is called.
	 */
	public void setApiFilePath(IPath apiFilePath) 
	{
		namespace = CoderResourceUtil.getNamespace(apiFilePath);
		instanceName = CoderResourceUtil.getInstanceName(apiFilePath);
	}
	
	/**
	 * The link bar goes on top and the stack fills the rest; both panes are children of the stack
	 * so StackLayout can switch them, and the logo starts on top.
	 */
	private void createPreviewer()
	{
		createLinkBar(this);

		stackComposite = new Composite(this, SWT.NONE);

		stackLayout = new StackLayout();
		stackComposite.setLayout(stackLayout = new StackLayout());
		GridDataFactory.swtDefaults().align(GridData.FILL,GridData.FILL).grab(true, true).applyTo(stackComposite);
		
		logoComposite = createLogo(stackComposite);
		
		previewComposite = new Composite(stackComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(previewComposite);
		
		createPreviewContentViewer(previewComposite);
		
		stackLayout.topControl = logoComposite;
	}

	/**
	 * infoLbl and detailsBtn must exist before setPreviewStatus(OK_STATUS) runs; with an OK status
	 * the label keeps its empty text and the button is hidden.
	 */
	protected Composite createLogo(Composite parent)
	{
		Composite logoComposite = (Composite) CompositeBuilder.newComposite(parent)
				.layout(GridLayoutFactory.swtDefaults().margins(0,0).create())
				.layoutData(GridDataFactory.swtDefaults().align(GridData.FILL,GridData.FILL).grab(true, true).create())
				.build();

		Label logoLbl = (Label) LabelBuilder.newLabel(logoComposite)
				.layoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.BOTTOM).grab(true, true).create())
				.build();
		logoLbl.setImage(CoderUIPlugin.getImage(Images.API_BIG));

		infoLbl = (Label) LabelBuilder.newLabel(logoComposite)
				.layoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.TOP).grab(true, false).create())
				.build();

		detailsBtn = (Button) ButtonBuilder.newButton(logoComposite, SWT.BORDER, "Details")
				.selectionListener(SelectionListener.widgetSelectedAdapter((e) -> 
				{
					if(previewStatus.getSeverity() == IStatus.ERROR)
					{
						ErrorDialog.openError(getShell(), "Preview Error", null, previewStatus);
					}
				}))
				.layoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.TOP).grab(true, false).create())
				.build();
		
		setPreviewStatus(Status.OK_STATUS);

		CompositeBuilder.newComposite(logoComposite)
			.layout(GridLayoutFactory.swtDefaults().create())
			.layoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.TOP).grab(true, true).create());
		
		return logoComposite;
	}
	
	/**
	 * Two columns: the refresh toolbar and a link that stretches across the remaining width.
	 * Clicking the link opens the URI with the system's default program when makeUri returns
	 * non-null.
	 */
	protected Composite createLinkBar(Composite parent) 
	{
		Composite linkBarComposite = (Composite) CompositeBuilder.newComposite(parent)
			.layout(GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 0).spacing(0, 0).create())
			.layoutData(GridDataFactory.swtDefaults().align(GridData.FILL, SWT.CENTER).grab(true, false).create())
			.build();
		
		ToolBar toolbar = new ToolBar(linkBarComposite, SWT.FLAT);
		CoderStyleUtil.styleFlatButton(toolbar);
		ToolItem refresh = new ToolItem(toolbar, SWT.PUSH);
		refresh.setImage(CoderUIPlugin.getImage(Images.REFRESH));
		refresh.addSelectionListener((ISelectionListener) (e) -> {apiChanged();});
			
		link  = new Link(linkBarComposite, SWT.BORDER);
		link.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		link.setText(String.format("<A>%s</A>", makeUri()));
		link.setLayoutData(GridDataFactory.swtDefaults().hint(SWT.DEFAULT, 15).align(GridData.FILL, SWT.CENTER).grab(true, false).create());
		link.addSelectionListener((ISelectionListener)(e) -> 
		{
			URI uri = makeUri();
			if(uri != null) Program.launch(makeUri().toString());
		});
		
		return linkBarComposite;
	}

	/**
	 * Unregisters the dirty listener so the editor stops calling into this disposed widget.
	 */
	@Override
	public void dispose() 
	{
		if(propertyListener != null)
			editor.removePropertyListener(propertyListener);
		
		super.dispose();
	}

	/**
	 * Registers a fresh dirty listener on the given editor; dispose removes only the listener
	 * stored last.
	 */
	public void setEditor(IEditorPart editor) 
	{
		this.editor = editor;
		propertyListener = (source, propertyId) -> 
		{
			if(propertyId == IEditorPart.PROP_DIRTY)
			{
				editorStateChanged(editor.isDirty());
			}
		};
		
		editor.addPropertyListener(propertyListener);	
	}
	
	protected void updateLink()
	{
		link.setText(String.format("<A>%s</A>", makeUri()));;
	}

	/**
	 * The label text changes only for non-OK statuses, so an OK status keeps the previous message.
	 * For example, ERROR sets the message and shows Details, WARNING sets the message and hides
	 * Details, and OK only hides Details.
	 */
	private void setPreviewStatus(IStatus status) 
	{
		this.previewStatus = status;
		if(infoLbl != null && !infoLbl.isDisposed() && !status.isOK())
		{
			infoLbl.setText(status.getMessage());
			infoLbl.requestLayout();
		}
		
		if(detailsBtn != null && !detailsBtn.isDisposed())
		{
			detailsBtn.setVisible(status.getSeverity() == IStatus.ERROR);
		}
	}

	/**
	 * Does nothing when the subclass has no document yet.
	 */
	private void updateDocument(String content)
	{
		if(getDocument() != null)
		{
			getDocument().set(content);
		}
	}
	
	/**
	 * Sends the preview request and maps its result to the UI: executeJob blocks on the async
	 * response, jobCompleted handles any HTTP status, and handleException handles thrown failures.
	 * Every widget change is posted with asyncExec.
	 */
	private class GetPreviewFileContentJob extends FutureCoderJob<CoderHttpResponse<String>> 
	{
		private CoderHttpClient httpClient;

		public GetPreviewFileContentJob(CoderHttpClient httpClient)
		{
			this.httpClient = httpClient;
		}
		
		@Override
		public CoderHttpResponse<String> executeJob(IProgressMonitor monitor) throws Exception 
		{
			CompletableFuture<CoderHttpResponse<String>> futureResponse = httpClient.executeAsync(String.class);
			setFuture(futureResponse);

			return futureResponse.get();
		}

		@Override
		public void jobCompleted(IProgressMonitor monitor, CoderHttpResponse<String> response) 
		{
			String content = response.getContent();

			// Only status 200 counts as success; any other code, including other 2xx codes, goes
			// down the failure path.
			if(response.getStatus() == 200)
			{
				// Disposal is checked before posting and again inside the runnable, since the
				// widget may be disposed in between.
				if(!isDisposed())
				{
					getDisplay().asyncExec(() ->
					{
						if(!isDisposed())
						{
							updateDocument(content);
							setPreviewStatus(Status.OK_STATUS);
							showPreview();
						}
					});
				}
			}
			else
			{
				IStatus status;
				
				// Status -1 with a cause means no HTTP response arrived, so the cause's message
				// and exception become the error.
				if(response.getStatus() == -1 && response.getCause() != null)
				{
					//Unable to connect the server
					status = new Status(IStatus.ERROR, "io.toro.coder.gloop.ui", response.getCause().getLocalizedMessage(), response.getCause());
				}
				else
				{
					try
					{
						// A blank body gives an error built from the status text. Otherwise the
						// body is parsed as an APIResponse and converted, and a parse failure
						// falls back to the bare status message.
						if(StringUtils.isBlank(content))
						{
							status = new Status(IStatus.ERROR, "io.toro.coder.gloop.ui", "Response content is empty, " + response.getStatusMessage());
						}
						else
						{
							APIResponse apiResponse = objMapper.readValue(content, APIResponse.class);
							status = apiResponse.toStatus();
						}
					}
					catch(IOException e)
					{
						status = new Status(IStatus.ERROR, "io.toro.coder.gloop.ui", response.getStatusMessage());
					}
				}
				
				// Wraps the specific status under the FAILED_TO_PREVIEW headline, so the Details
				// dialog shows the headline with the cause as its child.
				IStatus failedStatus = makeFailedStatus(status);
				
				getDisplay().asyncExec(() ->
				{
					updateDocument("");
					setPreviewStatus(failedStatus);
					showLogo();
				});
			}
		}
		
		@Override
		public CoderHttpResponse<String> handleException(IProgressMonitor monitor, Throwable jobException) 
		{
			// Returns null as the job result after posting an error status built from the
			// exception.
			getDisplay().asyncExec(() ->
			{
				updateDocument("");
				setPreviewStatus(ExceptionUtil.createMultiStatus(FAILED_TO_PREVIEW, jobException));
				showLogo();
			});
			
			return null;
		}
		
		private IStatus makeFailedStatus(IStatus status) 
		{
			MultiStatus multiStatus = new MultiStatus("io.toro.coder.gloop.ui", -1, FAILED_TO_PREVIEW, null);
			multiStatus.add(status);
			return multiStatus;
		}
	}
}
