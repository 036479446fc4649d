/*
 * Error status carrying SOAP details: the failing operation's name, an optional problem id, and
 * string attributes meant for the problem marker. Instances can only be built through error, which
 * sets the message and ERROR severity, then runs the caller's builder to fill in the details
 * before returning the status.
 */
package io.toro.coder.gloop.apidesign.ui.soap.validation;

import io.toro.coder.ui.validation.ValidationStatus;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.Pure;

@Accessors
public class SoapApiValidationStatus extends ValidationStatus {
	private String operationName;

	private String problemId;

	/**
	 * Starts as an empty mutable map so builders can put entries straight into it; the marker
	 * adapter copies every entry onto the marker.
	 */
	private Map<String, String> extraAttributes = CollectionLiterals.<String, String>newHashMap();

	private SoapApiValidationStatus() {
		super(IStatus.OK, "");
	}

	public static SoapApiValidationStatus error(final String message, final Procedures.Procedure1<? super SoapApiValidationStatus> builder) {
		SoapApiValidationStatus _xblockexpression = null;
		{
			final SoapApiValidationStatus status = new SoapApiValidationStatus();
			status.setMessage(message);
			status.setSeverity(IStatus.ERROR);
			builder.apply(status);
			_xblockexpression = status;
		}
		return _xblockexpression;
	}
	
	@Pure
	public String getOperationName() {
	    return this.operationName;
	}
	
	public void setOperationName(final String operationName) {
	    this.operationName = operationName;
	}
	
	@Pure
	public String getProblemId() {
	    return this.problemId;
	}
	
	public void setProblemId(final String problemId) {
	    this.problemId = problemId;
	}
	
	@Pure
	public Map<String, String> getExtraAttributes() {
	    return this.extraAttributes;
	}
	
	public void setExtraAttributes(final Map<String, String> extraAttributes) {
	    this.extraAttributes = extraAttributes;
	}
}
