package io.toro.coder.gloop.apidesign.ui.rest.httpclient;

import static io.toro.coder.core.util.ExceptionUtil.createMultiStatus;
import static io.toro.coder.core.util.ExceptionUtil.toStatus;
import static io.toro.coder.gloop.apidesign.core.RestApiUtil.getOperations;
import static io.toro.coder.gloop.core.util.GloopUtil.getRawDefaultValue;
import static io.toro.coder.gloop.ui.httpclient.GloopRequestUtil.FILE_TYPES;
import static io.toro.coder.httpclient.request.HttpRequest.HttpMethod.METHOD_WITH_BODY;
import static io.toro.coder.httpclient.request.pair.NameValuePair.PairType.HEADER;
import static java.util.Collections.emptyMap;
import static org.apache.commons.lang3.StringUtils.defaultString;
import static org.apache.commons.lang3.StringUtils.isBlank;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

import com.google.common.net.MediaType;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.contenttype.GloopRestApiContentDescriber;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.ui.httpclient.GloopRequestUtil;
import io.toro.coder.httpclient.request.HttpRequest;
import io.toro.coder.httpclient.request.HttpRequest.HttpMethod;
import io.toro.coder.httpclient.request.auth.AbstractAuth.AuthType;
import io.toro.coder.httpclient.request.body.AbstractHttpBody;
import io.toro.coder.httpclient.request.body.AbstractHttpBody.BodyType;
import io.toro.coder.httpclient.request.body.RawTextBody;
import io.toro.coder.httpclient.request.body.RawTextBody.Type;
import io.toro.coder.httpclient.request.pair.NameValuePair;
import io.toro.coder.httpclient.ui.view.AbstractInvokeInHttpClientHandler;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.coder.integrate.api.http.CoderURIBuilder;
import io.toro.coder.job.AbstractCoderJob;
import io.toro.coder.job.CoderJob;
import io.toro.coder.job.ui.CoderUIJobRunner;
import io.toro.coder.ui.text.DocumentReader;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.ApiAuthType;
import io.toro.gloop.api.rest.Operation;
import io.toro.gloop.api.rest.OperationParameter;
import io.toro.gloop.api.rest.OperationParameterType;
import io.toro.gloop.api.rest.Path;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.property.GloopByteArray;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.object.property.GloopObjectObject;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.AbstractGloopService;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.statushandlers.StatusManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This handler turns REST API files or editor-selected operations into HTTP Client requests, one
 * per operation.
 */
public class InvokeRestApiInHttpClientHandler extends AbstractInvokeInHttpClientHandler {

	private static final Logger logger = LoggerFactory.getLogger(InvokeRestApiInHttpClientHandler.class);

	/**
	 * Generate an HTTP Client request for a REST API operation.
	 *
	 * @param restApi        The REST API
	 * @param path           The REST API's path that this operation will be invoked
	 *                       from
	 * @param operation      The operation being invoked
	 * @param inputModel     The input model for the operation
	 * @param request        The request to be populated
	 * @param instance       The Integrate instance to use when creating the request
	 *                       URL
	 * @return Flag indicating if the HTTP Client request was generated.
	 */
	public static boolean generateHttpRequest(RestApi restApi, Path path, Operation operation, GloopModel inputModel,
			HttpRequest request, IntegrateInstance instance) {

		// The operation must occupy one of path's method slots. Otherwise false is returned
		// before the request is touched.
		Optional<HttpMethod> methodOptional = getMethod(path, operation);
		if (!methodOptional.isPresent()) {
			return false;
		}

		request.setHttpMethod(methodOptional.get());
		request.setName(path.getPath());

		CoderURIBuilder uriBuilder = CoderURIBuilder.make().instance(instance);
		uriBuilder.path("api").path(restApi.getBasePath()).path(path.getPath());

		// Every QUERY parameter is placed both in the URL and in the parameter table. The value is
		// empty when the input model has no direct child of that name.
		for (OperationParameter parameter : filterParametersByType(operation.getParameters(),
				OperationParameterType.QUERY)) {
			String value = "";
			String description = "";
			Optional<GloopObject<?>> inputProperty = getProperty(parameter.getName(), inputModel);

			if (inputProperty.isPresent()) {
				value = defaultString(getRawDefaultValue(inputProperty.get()));
				description = defaultString(inputProperty.get().getComments());
			}
			uriBuilder.param(parameter.getName(), value);
			request.getParameters().add(new NameValuePair(parameter.getName(), value, description,
					NameValuePair.PairType.QUERY, NameValuePair.ValueType.TEXT));
		}

		// Mock operations get a response code of 200, unless a query parameter of that name
		// already set one.
		if (operation.isMock() && !uriBuilder.getParams().containsKey("$gloopResponseCode")) {
			uriBuilder.param("$gloopResponseCode", "200");
		}

		
		// The builder percent-encodes braces and dollar signs, so they are restored here to keep
		// path templates literal. For example, a path "/users/{id}" would otherwise read
		// "/users/%7Bid%7D", and the PATH pairs added below would not match it. The replacement
		// runs over the whole URL, so an encoded brace or dollar inside a query value is restored
		// as well.
		request.setUrl(
				uriBuilder.build().toString().replace("%7B", "{").replace("%7D", "}")
				.replace("%24", "$"));

		// Path parameters are only listed as pairs. They fill the "{name}" placeholders kept
		// literal in the URL above.
		for (OperationParameter parameter : filterParametersByType(operation.getParameters(),
				OperationParameterType.PATH)) {
			String value = "";
			String description = "";
			Optional<GloopObject<?>> inputProperty = getProperty(parameter.getName(), inputModel);

			if (inputProperty.isPresent()) {
				value = defaultString(getRawDefaultValue(inputProperty.get()));
				description = defaultString(inputProperty.get().getComments());
			}

			request.getParameters().add(new NameValuePair(parameter.getName(), value, description,
					NameValuePair.PairType.PATH, NameValuePair.ValueType.TEXT));
		}

		generateHeaders(filterParametersByType(operation.getParameters(), OperationParameterType.HEADER),
				operation.getProduces(), inputModel, request);
		generateFormUrlEncodedFromParameters(filterParametersByType(operation.getParameters(), OperationParameterType.FORM),
				inputModel, request);
		// This runs after the form parameters so that a body parameter can replace the
		// FORM_URLENCODED body type they set.
		if (METHOD_WITH_BODY.contains(request.getHttpMethod()) && operation.getBodyParameter() != null) {
			generateBodyParameter(operation.getBodyParameter(), inputModel, operation, request);
		}

		return true;
	}

	/**
	 * Generate an HTTP Client request for a REST API operation.
	 *
	 * @param restApi        The REST API
	 * @param path           The REST API's path that this operation will be invoked
	 *                       from
	 * @param operation      The operation being invoked
	 * @param inputModel     The input model for the operation
	 * @param request        The request to be populated
	 * @param integrateInstanceStore The store for the set of Integrate instances in the workspace.
	 * @param instance       The Integrate instance to use when creating the request
	 *                       URL
	 * @param resolver       The gloop resolver
	 * @return Flag indicating if the HTTP Client request was generated.
	 */
	static boolean generateHttpRequest(RestApi restApi, Path path, Operation operation, GloopModel inputModel,
			HttpRequest request, IntegrateInstanceStore integrateInstanceStore, IntegrateInstance instance, GloopResolver resolver) {

		// When both types are listed, BASIC takes priority over OAUTH2. Username and password get
		// the same variable text; an instance named "dev" gives "[[dev.activeUser]]".
		if (!restApi.getAuthTypes().isEmpty()) {
			if (restApi.getAuthTypes().contains(ApiAuthType.BASIC)) {
				request.setAuthType(AuthType.BASIC_AUTH);
				String userPassVariable = String.format("[[%s.activeUser]]", instance.getName());
				request.getBasicAuth().setUsername(userPassVariable);
				request.getBasicAuth().setPassword(userPassVariable);
			} else if (restApi.getAuthTypes().contains(ApiAuthType.OAUTH2)) {
				request.setAuthType(AuthType.OAUTH2);
			}
		}

		return generateHttpRequest(restApi, path, operation, inputModel, request, instance);
	}

	/**
	 * Generate an HTTP Client request for a REST API operation.
	 *
	 * @param file          The file containing the REST API.
	 * @param requestSupplier The supplier which creates empty HTTP Client requests.
	 * @param integrateInstanceStore The store used to look up the Integrate instance of the
	 *                      file's project.
	 * @return Flag indicating if an HTTP Client request was generated.
	 */
	static boolean generateHttpRequest(IFile file, Supplier<HttpRequest> requestSupplier, IntegrateInstanceStore integrateInstanceStore) {
		
		
		/* Sanity check that the file exists and is a REST API file */
		try {
			// Only existing ".api" files whose content description marks them as REST APIs pass.
			// Anything else returns false without a message.
			if (!file.exists() || !("api".equals(file.getFileExtension()) && file.getContentDescription()
					.getProperty(GloopRestApiContentDescriber.GLOOP_REST_API_CONTENT_TYPE) == Boolean.TRUE)) {
				return false;
			}
		} catch (CoreException e) {
			StatusManager.getManager().handle(
					createMultiStatus(
							String.format("Failed to get content description of '%s'", file.getFullPath().toString()),
							e),
					StatusManager.LOG | StatusManager.SHOW);
			return false;
		}
		
		/* Ensure the Integrate instance exists for this file */
		String instanceName = file.getProject().getName();
		Optional<IntegrateInstance> restApiIntegrateInstanceOptional = integrateInstanceStore.getInstanceByName(instanceName);
		if (!restApiIntegrateInstanceOptional.isPresent()) {
			StatusManager.getManager()
					.handle(toStatus(String.format("Failed to retrieve Integrate instance '%s'", instanceName), null),
							StatusManager.LOG | StatusManager.SHOW);
			return false;
		}

		/**
		 * REST API operations may reference a gloop service file that exists in the file, package, or application resolution paths.
		 */
		CoderGloopResolver resolver = CoderGloopResolver.from(file);

		Map<String, GloopModel> serviceToInputModel = new HashMap<String, GloopModel>();

		/** A job that parses the REST API and resolves the input models of its operations' services */
		CoderJob<RestApi> restApiJob = AbstractCoderJob.createJob(m -> {
			try (DocumentReader reader = DocumentReader.read(file)) {
				// A cancel before parsing returns null, so no requests are made.
				if (m.isCanceled()) {
					return null;
				}
				Api api = Api.unmarshall(file.getName(), reader.getDocument().get());
				if (!(api instanceof RestApi)) {
					return null;
				}
				RestApi restApi = (RestApi) api;

				Set<Operation> operations = getOperations(restApi);
				SubMonitor resolvingOperationSubMonitor = SubMonitor.convert(m, "Resolving operations",
						operations.size());
				for (Operation operation : operations) {

					// On cancel the loop stops early, but the partly resolved restApi is still
					// returned. Only the restApiJob.isCanceled() check after the job has run
					// prevents its use.
					if (resolvingOperationSubMonitor.isCanceled()) {
						break;
					}
					// The cache is keyed by operation location, so operations backed by the same
					// service resolve it only once. It is filled by the job and read after it
					// runs.
					if (!serviceToInputModel.containsKey(operation.getOperationLocation())) {
						try {
							AbstractGloopService service = resolver.resolveService(operation.getOperationLocation());
							serviceToInputModel.put(operation.getOperationLocation(), service.getInput());
							for (GloopObject<?> property : service.getInput().getGloopProperties()) {
								if (resolvingOperationSubMonitor.isCanceled()) {
									break;
								}
								// Only referenced models at the top level of the input are
								// resolved; nested references are left as they are.
								if (property instanceof GloopModel) {
									GloopModel gloopModel = (GloopModel) property;
									if (gloopModel.isReference() && !gloopModel.isReferenceModelLoaded()) {
										gloopModel.resolveModel(resolver);
									}
								}
							}
						} catch (GloopException e1) {
							logger.error(String.format("Failed to retrieve service with location '%s'",
									operation.getOperationLocation()), e1);
							// A failed resolution stores an empty "input" model, so the operation
							// still gets a request, with blank values, instead of being dropped.
							serviceToInputModel.put(operation.getOperationLocation(), new GloopModel("input"));
						}
					}

					resolvingOperationSubMonitor.worked(1);
				}
				return restApi;
			} catch (GloopException e) {
				StatusManager.getManager().handle(toStatus("Failed to parse REST API file", e),
						StatusManager.LOG | StatusManager.SHOW);
				return null;
			} catch (CoreException e) {
				StatusManager.getManager().handle(e.getStatus(), StatusManager.LOG | StatusManager.SHOW);
			}

			return null;
		});

		CoderUIJobRunner.getInstance().runUIJob("Retrieving REST API file", null, restApiJob, true);
		// A null result covers cancel before parsing, parse failure, a non-REST API and
		// CoreException.
		if (restApiJob.isCanceled() || restApiJob.getResult() == null) {
			return false;
		}
		RestApi restApi = restApiJob.getResult();
		boolean result = false;

		/* For each operation construct an HTTP request */
		for (Operation operation : getOperations(restApi)) {

			Optional<Path> pathOptional = getPath(operation, restApi);
			if (!pathOptional.isPresent()) {
				continue;
			}
			
			GloopModel inputModel = serviceToInputModel.get(operation.getOperationLocation());

			/* Construct the request by generating from the Rest API and its operation */
			if (generateHttpRequest(restApi, pathOptional.get(), operation, inputModel, requestSupplier.get(),
					integrateInstanceStore, restApiIntegrateInstanceOptional.get(), resolver)) {
				// The result is true if at least one operation produced a request. Each call takes
				// a fresh request from the supplier.
				result = true;
			}
		}

		return result;
	}

	@Override
	protected boolean generateRequest(ExecutionEvent event, Supplier<HttpRequest> requestSupplier) {
		IStructuredSelection selection = HandlerUtil.getCurrentStructuredSelection(event);

		IntegrateInstanceStore integrateInstanceStore = HandlerUtil.getActiveWorkbenchWindow(event).getService(IntegrateInstanceStore.class);

		/* Invoke in HTTP Client from the file in the Project Explorer */
		boolean requestOpened = false;
		// The branch is chosen by the first element only. In a file selection, non-file elements
		// are skipped.
		if (selection.getFirstElement() instanceof IFile) {

			for (Object obj : selection.toArray()) {
				if (obj instanceof IFile && generateHttpRequest((IFile) obj, requestSupplier, integrateInstanceStore)) {
					requestOpened = true;
				}
			}
		}

		/* Invoke in HTTP Client from the operation in the REST API editor */
		else if (selection.getFirstElement() instanceof ApiPropertyObservable) {

			IEditorPart editor = HandlerUtil.getActiveEditor(event);
			if (editor == null) {
				return false;
			}
			CoderGloopResolver resolver = editor.getAdapter(CoderGloopResolver.class);
			IProject project = editor.getAdapter(IProject.class);
			if (project == null) {
				return false;
			}
			Optional<IntegrateInstance> instance = Optional.empty();
			if (project != null) {
				instance = integrateInstanceStore.getInstanceByName(project.getName());
			}

			if (!instance.isPresent()) {
				return false;
			}

			for (Object obj : selection.toArray()) {
				if (!(obj instanceof ApiPropertyObservable)) {
					continue;
				}

				// One selected observable can expand to several operations, and each gets its own
				// request.
				Set<OperationObservable> operations = getOperations(Collections.singletonList(obj));
				for (OperationObservable operationObs : operations) {

					RestApi restApi = operationObs.getPathObservable().getRestApi().getModel();
					Path path = operationObs.getPathObservable().getModel();
					Operation operation = operationObs.getModel();

					GloopModel inputModel;

					// Only "gloop" operations have a service input; others get an empty model, so
					// all values stay blank.
					if ("gloop".equals(operationObs.getOperationType())) {
						inputModel = operationObs.getService().getInput();
					} else {
						inputModel = new GloopModel("input");

					}

					/* Construct the request by generating from the REST API and its operation */
					if (generateHttpRequest(restApi, path, operation, inputModel, requestSupplier.get(),
							integrateInstanceStore, instance.get(), resolver)) {
						requestOpened = true;
					}
				}
			}
		}

		return requestOpened;
	}

	/**
	 * Get the REST method based on whether the method was developed inside the PATH
   	 * properties in the API.
   	 *
   	 * @param path Specifies the PATH within api definition
   	 * @param operation The operation for the API
   	 * @return HTTP method to invoke operation in REST client
   	 */
	private static Optional<HttpMethod> getMethod(Path path, Operation operation) {

		HttpMethod httpMethod = null;
		// Slots are compared by identity. If one operation object fills several slots, the last
		// match wins, so TRACE beats PATCH and PATCH beats GET.
		if (path.getDelete() == operation) {
			httpMethod = HttpMethod.DELETE;
		}

		if (path.getGet() == operation) {
			httpMethod = HttpMethod.GET;
		}

		if (path.getPost() == operation) {
			httpMethod = HttpMethod.POST;
		}

		if (path.getPut() == operation) {
			httpMethod = HttpMethod.PUT;
		}

		if (path.getOptions() == operation) {
			httpMethod = HttpMethod.OPTIONS;
		}

		if (path.getHead() == operation) {
			httpMethod = HttpMethod.HEAD;
		}

		if (path.getPatch() == operation) {
			httpMethod = HttpMethod.PATCH;
		}

		if (path.getTrace() == operation) {
			httpMethod = HttpMethod.TRACE;
		}

		return Optional.ofNullable(httpMethod);
	}

	/**
	 * Generate a request body given a body parameter.
	 *
	 * @param bodyParameter The body parameter.
	 * @param inputModel    The operation's input model
	 * @param operation     The operation the body is being generated for
	 * @param request       The request to be populated.
	 */
	private static void generateBodyParameter(OperationParameter bodyParameter, GloopModel inputModel,
			Operation operation,
			HttpRequest request) {

		Set<BodyType> availableBodyTypes = new HashSet<AbstractHttpBody.BodyType>();
		availableBodyTypes.add(BodyType.RAW_TEXT);
		Optional<GloopObject<?>> inputProperty = getProperty(bodyParameter.getName(), inputModel);

		if (inputProperty.isPresent()) {
			if (inputProperty.get() instanceof GloopModel) {
				GloopModel inputPropertyModel = (GloopModel) inputProperty.get();
				/*
				 * Identify whether the body parameter can populate the form data
				 * table or the form URL encoded table based on a set of restricting criteria.
				 */
				if (!"io.toro.integrate.http.MultipartFile".equals(inputPropertyModel.getReference())) {

					/*
					 * The body parameter can populate the form data table as long as it
					 * doesn't have any model properties other than multipart files.
					 */
					if (inputPropertyModel.getGloopProperties().stream()
							.noneMatch(p -> p instanceof GloopModel
									&& !"io.toro.integrate.http.MultipartFile".equals(((GloopModel) p).getReference()))) {
						availableBodyTypes.add(BodyType.FORM_DATA);
					}

					/*
					 * The body parameter can only populate the form URL encoded table if it doesn't
					 * have any model properties.
					 */
					if (inputPropertyModel.getGloopProperties().stream()
							.noneMatch(p -> p instanceof GloopModel)) {
						availableBodyTypes.add(BodyType.FORM_URLENCODED);
					}
				} else {
					availableBodyTypes.add(BodyType.BINARY);
				}
			}

			/* If the property is of file type, add the binary body type */
			if (inputProperty.get() instanceof GloopObjectObject) {
				GloopObjectObject go = (GloopObjectObject) inputProperty.get();
				if (FILE_TYPES.contains(go.getObjectClassName())) {
					availableBodyTypes.add(BodyType.BINARY);
				}
			}

			/*
			 * Make the correct abstract body type selection based on the input properties
			 */
			if (availableBodyTypes.contains(BodyType.FORM_DATA)) {
				request.setBodyType(BodyType.FORM_DATA);
			} else if (availableBodyTypes.contains(BodyType.BINARY)) {
				request.setBodyType(BodyType.BINARY);
			} else {
				request.setBodyType(BodyType.RAW_TEXT);
			}

			if (availableBodyTypes.contains(BodyType.FORM_DATA)) {
				request.getFormDataBody().getData()
						.addAll(GloopRequestUtil.getFormData((GloopModel) inputProperty.get()));
			}

			if (availableBodyTypes.contains(BodyType.FORM_URLENCODED)) {
				request.getFormUrlEncodedBody().getData()
						.addAll(GloopRequestUtil.getFormUrlEncodedData((GloopModel) inputProperty.get()));
			}

			// RAW_TEXT is always in the set, so this block always runs when the property exists.
			// For a model with XML or JSON in consumes, it resets the body type to RAW_TEXT,
			// overriding a FORM_DATA or BINARY choice made above.
			if (availableBodyTypes.contains(BodyType.RAW_TEXT)) {
				RawTextBody rawText = request.getRawTextBody();
				if (inputProperty.get() instanceof GloopModel) {
					if (!operation.getConsumes().isEmpty()) {
						for (String mediaTypeStr : operation.getConsumes()) {
							MediaType foundMediaType = MediaType.parse(mediaTypeStr);
							if (MediaType.XML_UTF_8.is(foundMediaType)
									|| MediaType.APPLICATION_XML_UTF_8.is(foundMediaType)) {
								request.setBodyType(BodyType.RAW_TEXT);
								request.getRawTextBody()
										.setRawText(
												inputProperty.get().asXml(false, emptyMap(), false, true),
												Type.XML);
								return;
							}

							if (MediaType.JSON_UTF_8.is(foundMediaType) || MediaType.ANY_TEXT_TYPE.is(foundMediaType)) {
								request.setBodyType(BodyType.RAW_TEXT);
								request.getRawTextBody().setRawText(inputProperty.get().asJson(true, false), Type.JSON);
								return;
							}

							/* YAML is used unless a later media type selects XML or JSON */
							switch (mediaTypeStr) {
							case "application/yaml":
							case "application/x-yaml":
							case "text/yaml":
							case "text/x-yaml":
								request.setBodyType(BodyType.RAW_TEXT);
								request.getRawTextBody().setRawText(inputProperty.get().asYaml(true), Type.YAML);
								break;
							}
						}
					} else {
						// With no consumes list, the model defaults to pretty JSON.
						rawText.setRawText(inputProperty.get().asJson(true, false), Type.JSON);
						rawText.setType(Type.JSON);
					}
				} else {
					// For a non-model property, only the raw type is set and the text is left
					// unchanged.
					rawText.setType(Type.RAW);
				}
			}
		}
	}

	/**
	 * Generate headers given a set of header parameters.
	 *
	 * @param headerParameters The set of header parameters.
	 * @param acceptHeaders    The content types the operation produces
	 * @param inputModel       The operation's input model
	 * @param request          The request to be populated.
	 */
	private static void generateHeaders(List<OperationParameter> headerParameters, List<String> acceptHeaders,
			GloopModel inputModel, HttpRequest request) {

		/*
		 * Produces will map to the Accept header. We will select the first from the
		 * list of possible content types
		 */
		if (!acceptHeaders.isEmpty()) {
			// Only the first produced content type is sent as Accept. For example,
			// ["application/xml", "application/json"] gives "application/xml".
			request.getHeaders().add(new NameValuePair("Accept", acceptHeaders.get(0), HEADER));
		}

		for (OperationParameter parameter : headerParameters) {
			NameValuePair pair = new NameValuePair(parameter.getName(), "", HEADER);
			pair.setDescription(parameter.getDescription());
			Optional<GloopObject<?>> inputProperty = getProperty(parameter.getName(), inputModel);
			if (inputProperty.isPresent()) {
				pair.setValue(getRawDefaultValue(inputProperty.get()));
				// The parameter's own description wins; the property comment is used only when it
				// is blank.
				if (isBlank(pair.getDescription())) {
					pair.setDescription(inputProperty.get().getComments());
				}
			}
			request.getHeaders().add(pair);
		}
	}

	/**
	 * Generate form URL encoded body from a set of parameters.
	 *
	 * @param parameters   The set of parameters.
	 * @param inputModel   The operation's input model
	 * @param request      The request to be populated.
	 */
	private static void generateFormUrlEncodedFromParameters(List<OperationParameter> parameters,
			GloopModel inputModel, HttpRequest request) {

		// Any FORM parameter switches the body to FORM_URLENCODED, even if no value is found for
		// it.
		if (!parameters.isEmpty()) {
			request.setBodyType(BodyType.FORM_URLENCODED);
		}

		for (OperationParameter parameter : parameters) {
			NameValuePair pair = new NameValuePair(parameter.getName(), "", NameValuePair.PairType.FORM);
			pair.setDescription(parameter.getDescription());
			Optional<GloopObject<?>> inputProperty = getProperty(parameter.getName(), inputModel);
			// Only scalar properties supply a value. Models, byte arrays and arrays still get a
			// row, but with an empty value.
			if (inputProperty.isPresent() && !(inputProperty.get() instanceof GloopModel)
					&& !(inputProperty.get() instanceof GloopByteArray) && !inputProperty.get().isArray()) {
				pair.setValue(getRawDefaultValue(inputProperty.get()));
				if (isBlank(pair.getDescription())) {
					pair.setDescription(inputProperty.get().getComments());
				}
			}
			request.getFormUrlEncodedBody().getData().add(pair);
		}
	}

	/**
	 * Filter a set of parameters by type.
	 *
	 * @param parameters The set of parameters to be filtered.
	 * @param type       The type of parameter to filter on.
	 * @return The filtered set of parameters.
	 */
	private static List<OperationParameter> filterParametersByType(List<OperationParameter> parameters,
			OperationParameterType type) {
		// Parameters with blank names are dropped, and the original order is kept.
		return parameters.stream().filter(p -> isNotBlank(p.getName())).filter(p -> type == p.getType())
				.collect(Collectors.toList());
	}

	/**
	 * Find the child property within a gloop object graph by its property name.
	 *
	 * @param parameterName The property name
	 * @param model         The gloop object graph.
	 * @return The gloop object if it exists in the graph otherwise, an empty
	 *         optional.
	 */
	private static Optional<GloopObject<?>> getProperty(String parameterName, GloopModel model) {
		// Only direct children are searched, and the first exact name match is returned.
		for (GloopObject<?> gloopObject : model.children()) {
			if (Objects.equals(parameterName, gloopObject.getName())) {
				return Optional.of(gloopObject);
			}
		}

		return Optional.empty();
	}

	/**
	 * Get the path for an operation.
	 *
	 * @param operation The operation.
	 * @param restApi   The REST API the operation exists in.
	 * @return The path if it can be found in the API. Otherwise, an empty
	 *         optional.
	 */
	private static Optional<Path> getPath(Operation operation, RestApi restApi) {

		// This returns the first path whose operations contain the operation. Operations found in
		// no path are skipped by the caller.
		for (Path path : restApi.getPaths()) {
			if (getOperations(path).contains(operation)) {
				return Optional.of(path);
			}
		}

		return Optional.empty();
	}
	
}
