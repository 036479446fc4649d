/*
 * Warns about the URL of external documentation, but only once a description has been entered.
 * match ignores the field while the description is empty. doValidate then reports either a missing
 * URL or one that ValidationUtil rejects, so each check yields at most one warning.
 */
package io.toro.coder.gloop.apidesign.ui.rest.validation;

import static io.toro.coder.gloop.apidesign.ui.rest.validation.RestApiValidationStatus.RestValidationStatusBuilder.warning;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ExternalDocumentationObservable;
import io.toro.coder.ui.util.ValidationUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;

public class UrlValidationRule extends ApiFieldPropertyValidationRule {

	public static final String PROBLEM_URL_SHOULD_NOT_BE_BLANK = "restApiProblem.urlShouldNotBeBlank";
	public static final String PROBLEM_URL_IS_INVALID = "restApiProblem.urlIsInvalid";

	@Override
	public boolean match(String propertyName, ApiPropertyObservable<?> source, ApiPropertyObservable<?> property) {
		// For example, a description of "API guide" with a url of "" matches and yields the
		// required-URL warning, while an empty description never matches, whatever the url.
		if("url".equals(propertyName) && source instanceof ExternalDocumentationObservable) {
			if(StringUtils.isNotEmpty(((ExternalDocumentationObservable)source).getDescription())) {
				return true;
			}
		}
		return false;
	}


	@Override
	public List<IStatus> doValidate(String propertyName, ApiPropertyObservable<?> source, ApiPropertyObservable<?> property) {
		List<IStatus> statuses = new ArrayList<>();
		// Reads "url" directly instead of using propertyName, since match only accepts that name.
		Object value = source.getPropertyValue("url");
				
		// The blank check comes first, so whitespace-only input reports the missing-URL problem
		// rather than an invalid URL.
		if(StringUtils.isBlank((String)value)) {
			statuses.add(warning(String.format(ValidationMessages.REQUIRED, "URL"))
					.problemId(PROBLEM_URL_SHOULD_NOT_BE_BLANK)
					.path(property.getPath())
					.build());
		}
		else if(!ValidationUtil.isValidURL((String)value)) {
			statuses.add(warning(String.format(ValidationMessages.INVALID_URL, value))
					.problemId(PROBLEM_URL_IS_INVALID)
					.path(property.getPath())
					.build());
		}
		return statuses;
	}


}
