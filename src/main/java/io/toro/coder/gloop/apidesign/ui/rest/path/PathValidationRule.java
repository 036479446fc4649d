/*
 * Validates the key path of a REST path entry and returns warning and error statuses. A single
 * chain of checks runs first, and the first one that fails stops it: a duplicate key path among
 * sibling paths, a blank value, the generic string rules, a lone slash, and then an asynchronous
 * check with the project's Integrate mapping API that the base path plus key path is not already
 * in use. Only when that chain reports nothing are the `{name}` placeholders inspected. Their
 * names are checked, and each must be declared as a PATH parameter on every operation of the path.
 * Missing ones get Levenshtein-ranked rename suggestions.
 */
package io.toro.coder.gloop.apidesign.ui.rest.path;

import io.toro.coder.core.databind.model.PropertyObservable;
import io.toro.coder.core.databind.model.validation.ValidationContext;
import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.validation.PropertyValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.validation.RestApiValidationContext;
import io.toro.coder.gloop.apidesign.ui.rest.validation.RestApiValidationStatus;
import io.toro.coder.gloop.apidesign.ui.rest.validation.RestApiValidationStatus.RestValidationStatusBuilder;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceManager;
import io.toro.coder.job.CoderJobRunner;
import io.toro.coder.ui.util.ValidationUtil;
import io.toro.gloop.api.rest.OperationParameter;
import io.toro.gloop.api.rest.OperationParameterType;
import io.toro.integrate.core.IntegrateApiFactory;
import io.toro.integrate.mapping.MappingApi;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PathValidationRule extends PropertyValidationRule {

	private static final Logger logger = LoggerFactory.getLogger(PathValidationRule.class);
	/**
	 * The non-greedy group captures the text between each brace pair, so "/a/{id}/{name}" yields
	 * "id" then "name", and "{}" yields an empty name.
	 */
	private static final Pattern PATH_PARAM_PATTERN = Pattern.compile("\\{(.*?)\\}");
	private static final String MSG_INVALID_PARAMETER = "Path parameter '%s' uses invalid characters";
	public static final String MSG_SLASH_PATH = "Path is invalid, cannot have only one '/'";
	public static final String MSG_PATH_ALREADY_IN_USE = "'%s' is already used";
	public static final String RESERVED_PATH = "restApiProblem.reservedPath";
	public static final String PROBLEM_PATH_HAS_INVALID_CHARACTERS = "restApiProblem.pathHasInvalidCharacters";
	public static final String PROBLEM_PATH_PARAMETER_HAS_INVALID_CHARACTERS = "restApiProblem.pathParameterHasInvalidCharacters";
	public static final String PROBLEM_PATH_PARAMETER_NOT_FOUND = "restApiProblem.pathParameterObjectNotFound";
	/**
	 * Upper bound, inclusive, on the edit distance for a declared parameter to be offered as a
	 * suggestion.
	 */
	private static final int MAX_DISTANCE = 3;
	/**
	 * Resolved once per rule instance; when it is null the mapping-API check is skipped entirely.
	 */
	private IntegrateInstanceManager instanceManager = CoderServiceUtil.getBundleService(IntegrateInstanceManager.class);

	@Override
	public boolean match(Object property, ValidationContext context) {
		return property instanceof PathObservable;
	}

	@Override
	public List<IStatus> doValidation(PropertyObservable property, RestApiValidationContext context) {
		List<IStatus> statuses = new ArrayList<>();
		Object value = property.getPropertyValue("keyPath");
		PathObservable pathObservable = (PathObservable) property;
		// Base path and key path are each sanitized and then concatenated; this combined path is
		// what the mapping API checks and what the "already used" message shows.
		String fullPath = RestApiUtil.sanitizePath(pathObservable.getRestApi().getBasePath())
			+ RestApiUtil.sanitizePath((String) value);

		// Siblings are excluded by identity, not equality, so the entry never matches itself. Two
		// entries whose key paths are both null also count as duplicates. A duplicate is only a
		// warning, and it stops every other check below.
		if (pathObservable.getRestApi().getListPath().stream().filter(path -> path != pathObservable).anyMatch(path -> Objects.equals(path.getKeyPath(), pathObservable.getKeyPath()))) {
			statuses.add(RestValidationStatusBuilder.warning(String.format("'%s' already exists", pathObservable.getKeyPath()))
				.problemId(PROBLEM_PATH_HAS_INVALID_CHARACTERS).path(ApiPropertyObservable.class.cast(property).getPath()).build());
		} else {
			if (StringUtils.isBlank((String) value)) {
				statuses.add(RestValidationStatusBuilder.error(String.format("%s cannot be blank", "Path")).problemId(PROBLEM_PATH_HAS_INVALID_CHARACTERS)
					.path(ApiPropertyObservable.class.cast(property).getPath()).build());
			} else {
				// Any non-blank message returned here becomes a warning with that text, and the
				// slash and mapping checks are skipped.
				String errorMessage = ValidationUtil.validateString((String) value, -1, 255);
				if (StringUtils.isNotBlank(errorMessage)) {
					statuses.add(RestValidationStatusBuilder.warning(errorMessage).problemId(PROBLEM_PATH_HAS_INVALID_CHARACTERS)
						.path(ApiPropertyObservable.class.cast(property).getPath()).build());
				} else {
					// Trimming first means " / " is rejected just like "/".
					if (((String) value).trim().equals("/")) {
						statuses.add(RestValidationStatusBuilder.error(MSG_SLASH_PATH).problemId(PROBLEM_PATH_HAS_INVALID_CHARACTERS)
							.path(ApiPropertyObservable.class.cast(property).getPath()).build());
					} else {
						// All three must be present, and a project Integrate instance must exist,
						// for the mapping check to run; otherwise it is skipped without adding a
						// status.
						if (context != null && context.getApiFile() != null && instanceManager != null) {
							Optional<IntegrateInstance> instance = instanceManager.getIntegrateInstanceStore()
								.getInstanceByName(context.getApiFile().getProject().getName());
							if (instance.isPresent()) {
								IntegrateApiFactory integrateApiFactory = instanceManager.getApiFactory(instance.get()).get();
								MappingApi mappingApi = integrateApiFactory.getMappingApi();
								if (mappingApi != null) {
									try {
										CompletableFuture<Boolean> validMappingFuture = mappingApi.validMappingAsync(fullPath);
										// The context monitor and the pending future are handed to
										// the job runner before the blocking get below.
										CoderJobRunner.getInstance().checkMonitorCanceled(context.getMonitor(), validMappingFuture, 500L);
										Boolean valid = validMappingFuture.get();
										// Only an explicit false adds the reserved-path warning;
										// true or null adds nothing.
										if (valid != null && !valid) {
											statuses.add(RestValidationStatusBuilder.warning(String.format(MSG_PATH_ALREADY_IN_USE, fullPath)).problemId(RESERVED_PATH)
												.path(ApiPropertyObservable.class.cast(property).getPath()).build());
										}
									} catch (Exception e) {
										// Only execution failures are logged; any other exception
										// is dropped with no log entry and no status.
										if (e instanceof ExecutionException) {
											logger.error("Failed to validate path using MappingApi", e);
										}
									}
								} else {
									logger.error("null mappingApi");
								}
							} else {
								logger.error("null instance");
							}
						}
					}
				}
			}
		}
		// Placeholder checks run only when the chain above added nothing, which also guarantees
		// that value is non-blank here. Invalid-name warnings added in the loop do not stop the
		// operation matching below.
		if (statuses.isEmpty()) {
			Matcher matcher = PATH_PARAM_PATTERN.matcher((String) value);
			String path = ApiPropertyObservable.class.cast(property).getPath();
			List<String> pathParamNames = new ArrayList<>();
			while (matcher.find()) {
				String pathParamName = matcher.group(1);
				if (!RestApiUtil.isValidPathParameterName(pathParamName)) {
					statuses.add(RestValidationStatusBuilder.warning(String.format(MSG_INVALID_PARAMETER, pathParamName)).problemId(PROBLEM_PATH_PARAMETER_HAS_INVALID_CHARACTERS)
						.path(path).build());
				}
				// Names are kept even when invalid, and a repeated placeholder is kept twice.
				pathParamNames.add(pathParamName);
			}
			// The operations are copied into a new list before iterating; nothing happens when the
			// path has no operations.
			List<OperationObservable> operations = new ArrayList<>(pathObservable.getOperationList().getList());
			if (!operations.isEmpty()) {
				for (OperationObservable operation : operations) {
					// Only parameters of type PATH with non-blank names count as declared for
					// matching.
					List<String> paramNames = operation.getParameters().stream().filter(param -> param.getType() == OperationParameterType.PATH)
						.map(OperationParameter::getName).filter(StringUtils::isNotBlank).collect(Collectors.toList());
					validateParams(pathParamNames, paramNames, statuses, path, operation.getMethod().name());
				}
			}
		}
		return statuses;
	}

	/**
	 * For each placeholder missing from this operation's declared names, an error keyed by that
	 * name is added. The status key check means a name missing from several operations is reported
	 * once, naming the first operation that lacks it. Example: "/users/{id}" where GET declares
	 * "id" and POST declares "uid" gives one error for POST, suggesting "uid".
	 */
	private void validateParams(List<String> pathParamNames, List<String> paramNames, List<IStatus> statuses, String path, String methodName) {
		for (String pathParamName : pathParamNames) {
			if (!paramNames.contains(pathParamName)) {
				// if status already exists, then don't add problem again
				if (statuses.stream().noneMatch(status -> Objects.equals(((RestApiValidationStatus) status).getKey(), pathParamName))) {
					statuses.add(RestValidationStatusBuilder.error(String.format("Unable to find parameter name '%s' from operation '%s'", pathParamName, methodName))
						.problemId(PROBLEM_PATH_PARAMETER_NOT_FOUND).key(pathParamName).pathParameterSuggestions(getSuggestedNames(pathParamName, paramNames)).targetPathParameter(pathParamName)
						.path(path).build());
				}
			}
		}
	}

	/**
	 * Keeps declared names within MAX_DISTANCE edits of the unmatched name and orders them closest
	 * first in an insertion-ordered set. Example: "userId" against "userid" (1), "user" (2) and
	 * "id" (5) yields [userid, user]. Names with equal distance come out in hash-map order, and
	 * duplicate declared names collapse into one entry.
	 */
	private Set<String> getSuggestedNames(String invalidName, List<String> paramNames) {
		Map<String, Integer> suggestions = new HashMap<>();
		for (String paramName : paramNames) {
			int score = StringUtils.getLevenshteinDistance(paramName, invalidName);
			if (score <= MAX_DISTANCE) {
				suggestions.put(paramName, score);
			}
		}
		return suggestions.entrySet().stream().sorted(Comparator.comparing(Map.Entry::getValue)).map(Map.Entry::getKey)
			.collect(Collectors.toCollection(LinkedHashSet::new));
	}

}
