/*
 * Builds a new Gloop API from a multi-page wizard, either by writing a local .api file or by
 * asking an integrate server to generate services. The pages are registered in addPages, and
 * getNextPage routes between them from the choices made on the type, publish and source pages.
 * canFinish allows finishing only on terminal pages. performFinish then picks a path:
 * createApiFile marshals a RestApi or SoapApi model built from the page values. generateFiles
 * instead posts a source file or URL to a server command, runs it as a job, reports the response,
 * and reveals the location and opens the result.
 */
package io.toro.coder.gloop.apidesign.ui;

import io.toro.coder.core.util.ExceptionUtil;
import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.ui.rest.NewGloopApiWizardRestSourcePage;
import io.toro.coder.gloop.apidesign.ui.rest.doc.NewGloopApiWizardRestDocumentationPage;
import io.toro.coder.gloop.apidesign.ui.rest.general.NewGloopApiWizardRestGeneralPage;
import io.toro.coder.gloop.apidesign.ui.rest.mediatype.NewGloopApiWizardConsumePage;
import io.toro.coder.gloop.apidesign.ui.rest.mediatype.NewGloopApiWizardPublishPage;
import io.toro.coder.gloop.apidesign.ui.rest.mediatype.NewGloopApiWizardTypePage;
import io.toro.coder.gloop.apidesign.ui.rest.operation.NewGloopApiWizardRestOperationPage;
import io.toro.coder.gloop.apidesign.ui.rest.path.NewGloopApiWizardRestPathPage;
import io.toro.coder.gloop.apidesign.ui.rest.service.NewGloopApiWizardRestServicePage;
import io.toro.coder.gloop.apidesign.ui.rest.tag.NewGloopApiWizardRestTagPage;
import io.toro.coder.gloop.apidesign.ui.soap.wizard.NewGloopApiWizardSoapOperationsPage;
import io.toro.coder.gloop.apidesign.ui.soap.wizard.NewGloopApiWizardSoapSourcePage;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.integrate.api.http.APIResponse;
import io.toro.coder.integrate.api.http.CoderHttpClient;
import io.toro.coder.integrate.api.http.CoderHttpResponse;
import io.toro.coder.integrate.ui.resource.AbstractNewFileWizard;
import io.toro.coder.job.FutureCoderJob;
import io.toro.coder.job.ui.CoderUIJobRunner;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.util.WorkbenchUtil;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.rest.Path;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.api.soap.SoapApi;
import io.toro.gloop.exception.GloopException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * Methods not declared here, such as createFile, getHttpService, getIntegrateInstanceStore and the
 * workbench field, are inherited from AbstractNewFileWizard.
 */
public class NewGloopApiWizard extends AbstractNewFileWizard {
	
	/**
	 * Pages report their selection as one of these values. getCommand maps each *_CLIENT and
	 * *_SERVER value to a server command, and every other value to null. NONE on a source page
	 * means the API is built from scratch in the wizard's own pages.
	 */
	public enum Source {
		UNKNOWN,
		NONE,
		SWAGGER_CLIENT, 
		OPENAPI_CLIENT_V3,
		WSDL_CLIENT,
		WADL_CLIENT,
		SWAGGER_SERVER,
		OPENAPI_SERVER_V3,
		RAML_CLIENT,
		POSTMAN_CLIENT,
		RAML_SERVER,
		NEW_GLOOP_SOAP_API,
		NEW_GLOOP_REST_API,
		WSDL_SERVER,
		EXISTING_GLOOP_REST_API,
		EXISTING_GLOOP_SOAP_API
	}
	
	/**
	 * Only client sources have keywords, and every keyword is lower case, which is why the lookup
	 * lowers the input before matching.
	 */
	private static Map<Source, List<String>> keywords = null;
	static {
		keywords = new HashMap<>();
		keywords.put(Source.SWAGGER_CLIENT, Collections.unmodifiableList(Arrays.asList("swagger")));
		keywords.put(Source.OPENAPI_CLIENT_V3, Collections.unmodifiableList(Arrays.asList("openapi")));
		keywords.put(Source.WSDL_CLIENT, Collections.unmodifiableList(Arrays.asList("soap","wsdl")));
		keywords.put(Source.WADL_CLIENT, Collections.unmodifiableList(Arrays.asList("wadl")));
		keywords.put(Source.RAML_CLIENT, Collections.unmodifiableList(Arrays.asList("raml")));
		keywords.put(Source.POSTMAN_CLIENT, Collections.unmodifiableList(Arrays.asList("postman","collection")));
	}
	
	// Returns the first source whose keyword appears in the text (case-insensitive), or null.
	public static Source findSourceWithKeywords(String value) {
		// A null input returns null. For example, "My Postman Collection" becomes "my postman
		// collection", which contains "postman" and so yields POSTMAN_CLIENT.
		if(value != null) {
		value = value.toLowerCase();
			// Iteration follows HashMap order, so when text holds keywords of two sources, such as
			// "swagger" and "openapi", insertion order does not decide which one is returned.
			for(Map.Entry<Source, List<String>> entry : keywords.entrySet()) {
				for(String keyword : entry.getValue()) {
					if(value.contains(keyword)) {
						return entry.getKey();
					}
				}
			}
		}
		return null;
	}
	

	/**
	 * Each page field is assigned in addPages, and every other method dereferences them, so the
	 * wizard framework must call addPages before navigation or finishing.
	 */
	private NewGloopApiWizardTypePage apiTypePage;
	private NewGloopApiWizardConsumePage consumeApiPage;
	private NewGloopApiWizardPublishPage publishApiPage;
	private NewGloopApiWizardRestSourcePage restSourcePage;
	private NewGloopApiWizardRestGeneralPage restGeneralPage;
	private NewGloopApiWizardRestDocumentationPage restDocumentationPage;
	private NewGloopApiWizardRestTagPage restTagPage;
	private NewGloopApiWizardRestPathPage restPathPage;
	private NewGloopApiWizardRestServicePage restServicePage;
	private NewGloopApiWizardRestOperationPage restOperationPage;
	private NewGloopApiWizardSoapSourcePage soapSourcePage;
	private NewGloopApiWizardSoapOperationsPage soapOperationsPage;

	public NewGloopApiWizard() {
		super("New Gloop API",CoderUIPlugin.getImageDescriptor(Images.API_WIZARD));
	}

	@Override
	public void addPages() {
		// The first page added is the starting page. After that, flow is driven by getNextPage,
		// not by this list order, which is why the SOAP operations page can be added before its
		// source page.
		addPage(apiTypePage = new NewGloopApiWizardTypePage());
		addPage(publishApiPage = new NewGloopApiWizardPublishPage());
		addPage(consumeApiPage = new NewGloopApiWizardConsumePage());
		addPage(restSourcePage = new NewGloopApiWizardRestSourcePage());
		addPage(restGeneralPage = new NewGloopApiWizardRestGeneralPage());
		addPage(restDocumentationPage = new NewGloopApiWizardRestDocumentationPage());
		addPage(restTagPage = new NewGloopApiWizardRestTagPage());
		addPage(restPathPage = new NewGloopApiWizardRestPathPage());
		addPage(restServicePage = new NewGloopApiWizardRestServicePage());
		addPage(restOperationPage = new NewGloopApiWizardRestOperationPage());
		addPage(soapOperationsPage = new NewGloopApiWizardSoapOperationsPage());
		addPage(soapSourcePage = new NewGloopApiWizardSoapSourcePage());
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		// A null return disables Next. The first two branches also require the current page to be
		// complete. A from-scratch REST API runs general, documentation, tags, path, service and
		// operations, with the operations page as the last. A from-scratch SOAP API goes from the
		// source page to the operations page.
		if (page == apiTypePage && apiTypePage.isPageComplete()) {
			// There is no default case, so any other type value falls through to the final null.
			switch (apiTypePage.getApiType()) {
			case CONSUME:
				return consumeApiPage;
			case PUBLISH:
				publishApiPage.setTargetFolder(apiTypePage.getFolder());
				return publishApiPage;
			}
		} else if (page == publishApiPage && publishApiPage.isPageComplete()) {
			if (publishApiPage.getSelectedSource() == Source.NEW_GLOOP_REST_API) {
				return restSourcePage;
			} else if (publishApiPage.getSelectedSource() == Source.NEW_GLOOP_SOAP_API) {
				return soapSourcePage;
			}
		} else if (page == restSourcePage && restSourcePage.getSelectedSource() == Source.NONE) {
			return restGeneralPage;
		} else if (page == restGeneralPage) {
			return restDocumentationPage;
		} else if (page == restDocumentationPage) {
			return restTagPage;
		} else if(page == restTagPage) {
			// The server check maps the path under the base path makeRestApi gives the new API.
			restPathPage.setBasePath("/" + publishApiPage.getFileName());
			return restPathPage;
		} else if(page == restPathPage) {
			// The service page and the SOAP operations page both receive the workspace location
			// chosen on the type page, the same location used when files are written.
			restServicePage.setTargetLocation(apiTypePage.getLocation());
			return restServicePage;
		} else if(page == restServicePage) {
			return restOperationPage;
		} else if (page == soapSourcePage && soapSourcePage.getSelectedSource() == Source.NONE) {
			soapOperationsPage.setTargetLocation(apiTypePage.getLocation());
			return soapOperationsPage;
		}
		return null;
	}

	@Override
	public boolean canFinish() {
		// The intermediate REST pages, general through service, never allow finishing, even when
		// complete.
		final IWizardPage currentPage = getContainer().getCurrentPage();
		if (currentPage == publishApiPage
			|| currentPage == consumeApiPage
			|| currentPage == restSourcePage
			|| currentPage == soapSourcePage
			|| currentPage == restOperationPage
			|| currentPage == soapOperationsPage)
			return currentPage.isPageComplete();

		return false;
	}
	
	@Override
	public boolean performFinish() {
		// Consuming always goes through server generation. Publishing goes to the server only for
		// Swagger or OpenAPI v3 REST sources and WSDL SOAP sources; all other publish choices
		// write a local .api file. Returning false keeps the dialog open.
		if (apiTypePage.getApiType() == NewGloopApiWizardTypePage.Type.CONSUME) {
			return generateFiles();
		} else if (apiTypePage.getApiType() == NewGloopApiWizardTypePage.Type.PUBLISH) {
			if (
				(publishApiPage.getSelectedSource() == Source.NEW_GLOOP_REST_API
					&& (
						restSourcePage.getSelectedSource() == Source.SWAGGER_SERVER || restSourcePage.getSelectedSource() == Source.OPENAPI_SERVER_V3)
					)
					|| (publishApiPage.getSelectedSource() == Source.NEW_GLOOP_SOAP_API
					&& soapSourcePage.getSelectedSource() == Source.WSDL_SERVER
					)
			) {
				return generateFiles();
			} else {
				return createApiFile();
			}
		}
		return false;
	}
	
	/**
	 * The publish page's file name is used both as the API name and as the file name, giving
	 * "<name>.api" under the type page's location. It returns false when no model could be built,
	 * for example after an unmarshal error.
	 */
	private boolean createApiFile() {
		final String name = this.publishApiPage.getFileName();
		Api api = null;
		if(publishApiPage.getSelectedSource() == Source.NEW_GLOOP_SOAP_API) {
			api = makeSoapApi();
		} else if (publishApiPage.getSelectedSource() == Source.NEW_GLOOP_REST_API) {
			api = makeRestApi(name);
		}
		if(api == null) {
			return false;
		}
		api.setName(name);
		return createFile(api.marshall(), name, "api", this.apiTypePage.getLocation());
	}
	
	/**
	 * Precedence: an existing source file comes first, then a from-scratch model from the
	 * operations page when the source is NONE, and otherwise an empty SoapApi. If the file fails
	 * to parse, a dialog is shown and null is returned.
	 */
	private SoapApi makeSoapApi() {
		SoapApi api = null;
		if (this.soapSourcePage.getSourceApiFile() != null) {
			File file = this.soapSourcePage.getSourceApiFile();
			try {
				api = (SoapApi) Api.unmarshall(file);
			} catch (GloopException e) {
				ErrorDialog.openError(getShell(), "Error",
						String.format("Error retrieving api file '%s'", file.getPath()),
						ExceptionUtil.createMultiStatus(e.getLocalizedMessage(), e));
			}
		} else if (this.soapSourcePage.getSelectedSource() == Source.NONE) {
			api = this.soapOperationsPage.getSoapApi().getModel();
		} else {
			api = new SoapApi();
		}
		return api;
	}
	
	/**
	 * It follows the same precedence as makeSoapApi. For NONE, a fresh RestApi is wrapped in an
	 * observable with an empty resolver, filled from the page values, and its underlying model is
	 * returned.
	 */
	private RestApi makeRestApi(String name) {
		RestApi api = null;
		if (this.restSourcePage.getSourceApiFile() != null) {
			File file = this.restSourcePage.getSourceApiFile();
			try {
				api = (RestApi) Api.unmarshall(file);
			} catch (GloopException e) {
				ErrorDialog.openError(getShell(), "Error",
						String.format("Error retrieving api file '%s'", file.getPath()),
						ExceptionUtil.createMultiStatus(e.getLocalizedMessage(), e));
			}
		} else if (this.restSourcePage.getSelectedSource() == Source.NONE) {
			RestApiObservable restApi = RestApiObservableFactory.make(CoderGloopResolver.empty(), new RestApi());
			// A name "orders" gives the base path "/orders".
			restApi.setBasePath(new StringBuilder("/").append(name).toString());
			restApi.getInfo().setVersion(this.restGeneralPage.getVersion());
			restApi.getInfo().setTitle(this.restGeneralPage.getApiTitle());
			restApi.getInfo().getLicense().setName(this.restGeneralPage.getLicenseName());
			restApi.getExternalDocumentationObservable().setUrl(this.restDocumentationPage.getURL());
			restApi.getExternalDocumentationObservable().setDescription(this.restDocumentationPage.getApiDescription());
			restApi.getTagsObservable().addAll(this.restTagPage.getTags());
			// A path is added only when operations exist and the user finished on the operations
			// page. If the service page has no service, the path is still added but gets no
			// operations.
			if(!this.restOperationPage.getOperations().isEmpty() && getContainer().getCurrentPage() == this.restOperationPage) {
				final PathObservable path = RestApiObservableFactory.makePath(restApi, new Path(this.restPathPage.getPath()));
				restApi.getPathsObservable().add(path);
				this.restServicePage.getService().ifPresent((service) -> {
					RestApiObservableFactory.populatePathObservable(path, this.restOperationPage.getOperations(), service, service.getOutput());
				});
			}
			api = restApi.getModel();
		} else {
			api = new RestApi();
		}
		return api;
	}

	/**
	 * The URL is built from the coder API root plus the segments command, package name, gloop,
	 * command name and resource path. For example, genSwaggerClient for package "pkg" and resource
	 * path "a/b" yields …/command/pkg/gloop/genSwaggerClient/a/b.
	 */
	private boolean generateFiles() {
		final String command = this.getCommand();
		final String locationPath = this.apiTypePage.getLocation();
		final String packageName = CoderResourceUtil.getIntegratePackageName(locationPath);
		final boolean track = this.consumeApiPage.isLogging();
		final String resourcePath = CoderResourceUtil.getPathFromIntegratePackage(locationPath).toString();
		// An integrate instance must exist for the location. Otherwise Optional.get throws
		// NoSuchElementException.
		final CoderHttpClient client = this.getHttpService().from(this.getIntegrateInstanceStore().getInstanceByLocation(locationPath).get())
		.url(url -> url.withCoderApi().path("command").path(packageName).path("gloop").path(command).path(resourcePath));
		// Publishing sends the file name as "name". Consuming instead sends the consume page's
		// logging flag as "track".
		if(this.apiTypePage.getApiType() == NewGloopApiWizardTypePage.Type.PUBLISH) {
			client.url(url -> url.param("name", this.publishApiPage.getFileName()));
		} else {
			client.url(url -> url.param("track", Boolean.toString(track)));
		}
		// A source file takes precedence over a URL. Its bytes are read fully into memory and sent
		// as the body, and a read failure shows a dialog and keeps the wizard open.
		if(this.getSourceApiFile() != null) {
			try {
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
				Files.copy(this.getSourceApiFile().toPath(), out);
				client.bodyByteArray(out);
			} catch (final IOException e) {
				ErrorDialog.openError(getShell(), "Error", "Could not generate files", ExceptionUtil.createMultiStatus(e.getLocalizedMessage(), e));
				return false;
			}
		} else {
			client.url(url -> url.param("url", this.getSourceApiUrl()));
		}
		client.post().acceptJSON();
		ExecuteCommandJob job = new ExecuteCommandJob(client);
		// The result is read as soon as runUIJob returns, so the job must have completed by then.
		CoderUIJobRunner.getInstance().runUIJob("Generating Service(s)", getShell(), job, true);
		// Four outcomes: no content shows the job's status message and fails. OK with no logs
		// shows a success message. Any log messages show a detail dialog titled "Success" and
		// still finish. Not OK with no logs shows an error and fails.
		if(job.getResult().getContent() != null) {
			final APIResponse response = job.getResult().getContent();
			if(response.isOk() && response.getLogMessages().isEmpty()) {
				MessageDialog.openInformation(getShell(), "Success", response.getMessage());
				this.refreshAndRevealFolder(locationPath);
				this.openGeneratedFile();
				return true;
			} else if(!response.getLogMessages().isEmpty()) {
				ErrorDialog.openError(getShell(), "Success", response.getMessage(), createStatus(response));
				this.refreshAndRevealFolder(locationPath);
				this.openGeneratedFile();
				return true;
			} else {
				MessageDialog.openError(getShell(), "Error", response.getMessage());
			}
		} else {
			ErrorDialog.openError(getShell(), "Error", "Could not generate files", new Status(Status.ERROR, "io.toro.coder.gloop.ui", job.getResult().getStatusMessage()));
		}
		return false;
	}
	
	/**
	 * The path is resolved against the workspace root. A depth-one refresh makes files generated
	 * directly in that folder visible. A CoreException is swallowed, so a refresh failure never
	 * changes the finish result.
	 */
	private void refreshAndRevealFolder(final String path) {
		final IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
		if(resource != null && resource.exists()) {
			try {
				resource.refreshLocal(org.eclipse.core.resources.IResource.DEPTH_ONE, null);
				BasicNewResourceWizard.selectAndReveal(resource, this.workbench.getActiveWorkbenchWindow());
			} catch (final CoreException ignore) {}
		}
	}
	
	/**
	 * Only a published new Gloop API has a known file to open. For example, location "proj/apis"
	 * and name "orders" give "proj/apis/orders.api". The member is cast to IFile, so it must be a
	 * file.
	 */
	private void openGeneratedFile() {
		if(this.apiTypePage.getApiType() == NewGloopApiWizardTypePage.Type.PUBLISH
			&& (
				(this.publishApiPage.getSelectedSource() == Source.NEW_GLOOP_REST_API) 
				|| this.publishApiPage.getSelectedSource() == Source.NEW_GLOOP_SOAP_API
				)
			) {
			final IPath path = new org.eclipse.core.runtime.Path(this.apiTypePage.getLocation())
					.append(this.publishApiPage.getFileName())
					.addFileExtension("api");
			final IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
			if(resource != null && resource.exists()) {
				WorkbenchUtil.openEditor(new FileEditorInput((IFile) resource));
			}
		}
	}
	
	/**
	 * The source comes from the consume page, or from the REST or SOAP source page depending on
	 * the publish choice. Sources without a generator, such as NONE, return null.
	 */
	private String getCommand() {
		Source source = Source.UNKNOWN;
		if (this.apiTypePage.getApiType() == NewGloopApiWizardTypePage.Type.CONSUME) {
			source = this.consumeApiPage.getSelectedSource();
		} else if (this.publishApiPage.getSelectedSource() == Source.NEW_GLOOP_REST_API) {
			source = this.restSourcePage.getSelectedSource();
		} else {
			source = this.soapSourcePage.getSelectedSource();
		}
		switch (source) {
			case SWAGGER_CLIENT:
				return "genSwaggerClient";
			case OPENAPI_CLIENT_V3:
				return "genOpenAPIClient";
			case WSDL_CLIENT:
				return "genSoapClient";
			case WADL_CLIENT:
				return "genWadlClient";
			case SWAGGER_SERVER:
				return "genSwaggerServer";
			case OPENAPI_SERVER_V3:
				return "genOpenAPIServer";
			case RAML_CLIENT:
				return "genRamlClient";
			case POSTMAN_CLIENT:
				return "genPostmanClient";
			case RAML_SERVER:
				return "genRamlServer";
			case WSDL_SERVER:
				return "genSoapServer";
			default:
				return null;
		}
	}
	
	/**
	 * These conditions mirror performFinish, so each server-generated publish case reads its URL
	 * from the page the user actually filled in.
	 */
	private String getSourceApiUrl() {
		if (this.apiTypePage.getApiType() == NewGloopApiWizardTypePage.Type.CONSUME) {
			return this.consumeApiPage.getSourceApiUrl();
		} else if (
			(this.publishApiPage.getSelectedSource() == Source.NEW_GLOOP_REST_API
			&& (this.restSourcePage.getSelectedSource() == Source.SWAGGER_SERVER
			|| this.restSourcePage.getSelectedSource() == Source.OPENAPI_SERVER_V3
			))
		) {
			return this.restSourcePage.getSourceApiUrl();
		} else if (
			this.publishApiPage.getSelectedSource() == Source.NEW_GLOOP_SOAP_API
			&& 
			this.soapSourcePage.getSelectedSource() == Source.WSDL_SERVER
		) {
			return this.soapSourcePage.getSourceApiUrl();
		}
		return null;
	}
	
	/**
	 * This follows the same case split as getSourceApiUrl. A non-null result makes generateFiles
	 * send the file instead of a URL.
	 */
	private File getSourceApiFile() {
		if (this.apiTypePage.getApiType() == NewGloopApiWizardTypePage.Type.CONSUME) {
			return this.consumeApiPage.getSourceApiFile();
		}	 else if (
			this.publishApiPage.getSelectedSource() == Source.NEW_GLOOP_REST_API
			&& (this.restSourcePage.getSelectedSource() == Source.SWAGGER_SERVER
			|| this.restSourcePage.getSelectedSource() == Source.OPENAPI_SERVER_V3
			)
		) {
			return this.restSourcePage.getSourceApiFile();
		} else if (
			this.publishApiPage.getSelectedSource() == Source.NEW_GLOOP_SOAP_API
			&& 
			this.soapSourcePage.getSelectedSource() == Source.WSDL_SERVER
		) {
			return this.soapSourcePage.getSourceApiFile();
		}
		return null;
	}
	
	/**
	 * Each log message becomes a child status, with severity taken from its log type. ErrorDialog
	 * lists these children in its details area under the summary message.
	 */
	private IStatus createStatus(final APIResponse response) {
		final List<IStatus> childStatuses = new ArrayList<>();
		response.getLogMessages().forEach((log) -> {
			childStatuses.add(new Status(log.getType().getSeverity(), "io.toro.coder.gloop.ui", log.getMessage()));
		});
		return new MultiStatus("io.toro.coder.gloop.ui", -1, childStatuses.toArray(new IStatus[0]),
				"Completed with warnings, see details", null);
	}
	
	/**
	 * It wraps a prepared client so the request runs inside the job runner.
	 */
	private class ExecuteCommandJob extends FutureCoderJob<CoderHttpResponse<APIResponse>> {
		private CoderHttpClient httpClient;
		
		public ExecuteCommandJob(CoderHttpClient httpClient) {
			this.httpClient = httpClient;
		}
		
		@Override
		public CoderHttpResponse<APIResponse> executeJob(IProgressMonitor monitor) throws Exception {
			// The future is handed to the base job before blocking on get(). That call waits for
			// the response, and any failure propagates as an exception from executeJob.
			CompletableFuture<CoderHttpResponse<APIResponse>> futureResponse = httpClient.executeAsync(APIResponse.class);
			setFuture(futureResponse);
			return futureResponse.get();
		}
	}
	
}
