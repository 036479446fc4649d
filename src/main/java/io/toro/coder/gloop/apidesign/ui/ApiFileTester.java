package io.toro.coder.gloop.apidesign.ui;

import io.toro.coder.gloop.apidesign.core.contenttype.GloopRestApiContentDescriber;
import io.toro.coder.gloop.apidesign.core.contenttype.GloopSoapApiContentDescriber;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * Expression property tester that tells REST and SOAP .api files apart by their content
 * description.
 */
public class ApiFileTester extends PropertyTester {
    public static final String IS_REST_API = "isRestApi";
    public static final String IS_SOAP_API = "isSoapApi";

    /**
     * Tests the given <code>receiver</code> to determine if its
     * corresponding file is an api file with the right content.
     *
     * @param receiver the receiver of the property test
     * @param property the property to test
     * @param args additional arguments to evaluate the property
     * @param expectedValue the expected value of the property
     */
    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        // Anything that is not an existing IFile with the .api extension fails every property.
        // Arguments and expectedValue are ignored.
        if ((receiver instanceof IFile) && ((IFile)receiver).exists() && (ApiEditor.EXTENSION.equals(((IFile)receiver).getFileExtension()))) {
            IFile file = (IFile)receiver;

            if (IS_REST_API.equals(property)) {
                try {
                    // Matches only when the describer stored the Boolean.TRUE instance under the
                    // key; an unknown property name returns false.
                    if (file.getContentDescription().getProperty(GloopRestApiContentDescriber.GLOOP_REST_API_CONTENT_TYPE) == Boolean.TRUE) {
                        return true;
                    }
                } catch (CoreException e) {
                    // content could not be read, treat as not matching
                }
            } else if (IS_SOAP_API.equals(property)) {
                try {
                    if (file.getContentDescription().getProperty(GloopSoapApiContentDescriber.GLOOP_SOAP_API_CONTENT_TYPE) == Boolean.TRUE) {
                        return true;
                    }
                } catch (CoreException e) {
                    // content could not be read, treat as not matching
                }
            }
        }

        return false;
    }
}
