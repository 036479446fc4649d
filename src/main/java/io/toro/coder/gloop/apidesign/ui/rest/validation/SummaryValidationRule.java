/*
 * Checks an element's summary property and warns when ValidationUtil rejects its length, with 255
 * as the upper bound. The warning carries a problem id and the field's path for the marker
 * adapter.
 */
package io.toro.coder.gloop.apidesign.ui.rest.validation;

import static io.toro.coder.gloop.apidesign.ui.rest.validation.RestApiValidationStatus.RestValidationStatusBuilder.warning;

import com.google.common.base.Strings;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.ui.util.ValidationUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;

public class SummaryValidationRule extends ApiFieldPropertyValidationRule {

	public static final String PROBLEM_SUMMARY_LENGTH_IS_INVALID = "restApiProblem.summaryLengthIsInvalid";

	
	@Override
	public boolean match(String propertyName, ApiPropertyObservable<?> source, ApiPropertyObservable<?> property) {
		// The source element's type is ignored, so any element with a summary field matches.
		return "summary".equals(propertyName);
	}

	@Override
	public List<IStatus> doValidate(String propertyName, ApiPropertyObservable<?> source, ApiPropertyObservable<?> property) {
		List<IStatus> statuses = new ArrayList<>();
		// The value is read from the source element by property name, and null is checked as an
		// empty string. Any non-blank message from ValidationUtil becomes exactly one warning;
		// otherwise the returned list is empty.
		String errorMessage = ValidationUtil.validateString(Strings.nullToEmpty((String)source.getPropertyValue(propertyName)), -1, 255);
		if(StringUtils.isNotBlank(errorMessage)) {
			statuses.add(warning(errorMessage)
					.problemId(PROBLEM_SUMMARY_LENGTH_IS_INVALID)
					.path(property.getPath())
					.build());
		}
		return statuses;
	}


}
