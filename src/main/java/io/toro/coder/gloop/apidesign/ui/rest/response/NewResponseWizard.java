/*
 * A three-page wizard that gathers what is needed for a new response on one REST operation: status
 * and description, a body property and a headers property. init resolves the operation from the
 * selection, and addPages runs only after that, because it reads the operation. performFinish
 * builds the response from the status page and stores the chosen body and headers objects in
 * fields. The caller reads them afterwards through the getters. Those fields stay null until
 * performFinish has run.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response;

import com.google.common.collect.ImmutableList;

import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.ApiMessages;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.wizard.AbstractCoderWizard;
import io.toro.gloop.api.rest.OperationResponse;
import io.toro.gloop.develop.model.GloopServiceMetadata;

import java.util.Set;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.Pure;

@SuppressWarnings("all")
public class NewResponseWizard extends AbstractCoderWizard {
  private OperationObservable operation;
  
  private ResponseWizardStatusDescriptionPage statusDescriptionPage;
  
  private ResponseWizardGloopPropertyPage bodyPropertyPage;
  
  private ResponseWizardGloopPropertyPage headersPropertyPage;
  
  @Accessors(AccessorType.PUBLIC_GETTER)
  private GloopObjectObservable<?> bodyProperty;
  
  @Accessors(AccessorType.PUBLIC_GETTER)
  private GloopObjectObservable<?> headersProperty;
  
  @Accessors(AccessorType.PUBLIC_GETTER)
  private OperationResponseObservable response;
  
  public NewResponseWizard() {
    super("New Response", CoderUIPlugin.getImageDescriptor("rest_wizard"));
  }
  
  @Override
  public void init(final IWorkbench workbench, final IStructuredSelection selection) {
    super.init(workbench, selection);
    // Only the first selected element is considered.
    this.operation = RestApiUtil.getRestOperation(selection.getFirstElement());
    if ((this.operation == null)) {
      throw new IllegalStateException("The Selection must be a REST operation");
    }
    GloopServiceMetadata _service = this.operation.getService();
    boolean _tripleEquals = (_service == null);
    if (_tripleEquals) {
      throw new IllegalArgumentException("REST operation service is not set");
    }
  }
  
  @Override
  public void addPages() {
    // Both property pages offer the operation's output model properties. The list is empty when
    // there is no output model.
    final ImmutableList<GloopObjectObservable<?>> gloopProperties = (this.operation.getOutputModel() == null)
      ? ImmutableList.<GloopObjectObservable<?>>of()
      : ImmutableList.<GloopObjectObservable<?>>copyOf(this.operation.getOutputModel().getProperties());
    final Functions.Function1<OperationResponse, Integer> _function = (OperationResponse it) -> {
      return it.getCode();
    };
    // These are the status codes already used by the operation's responses, for example responses
    // 200, 404 and 200 give {200, 404}. They are handed to the status page.
    final Set<Integer> existingStatus = IterableExtensions.<Integer>toSet(ListExtensions.<OperationResponse, Integer>map(this.operation.getResponses(), _function));
    this.statusDescriptionPage = new ResponseWizardStatusDescriptionPage(existingStatus);
    this.addPage(this.statusDescriptionPage);
    final String bodyPageTitle = ApiMessages.responseWizardPropertyBodyPageTitle();
    this.bodyPropertyPage = new ResponseWizardGloopPropertyPage(bodyPageTitle, gloopProperties);
    this.addPage(this.bodyPropertyPage);
    final String headerPageTitle = ApiMessages.responseWizardPropertyHeaderPageTitle();
    // This page takes the same property choices as the body page, but is built with the extra true
    // argument.
    this.headersPropertyPage = new ResponseWizardGloopPropertyPage(headerPageTitle, gloopProperties, true);
    this.addPage(this.headersPropertyPage);
    this.bodyPropertyPage.setHelpContextId("io.toro.coder.gloop.apidesign.ui.rest_api_response_wizard");
    this.headersPropertyPage.setHelpContextId("io.toro.coder.gloop.apidesign.ui.rest_api_response_headers_wizard");
  }
  
  @Override
  public IWizardPage getNextPage(final IWizardPage page) {
    // The page order is fixed: start, then status, then body, then headers. The headers page, or
    // any other page, gets null, which ends the sequence.
    IWizardPage _xblockexpression = null;
    {
      if ((page == null)) {
        return this.statusDescriptionPage;
      } else {
        if ((page == this.statusDescriptionPage)) {
          return this.bodyPropertyPage;
        } else {
          if ((page == this.bodyPropertyPage)) {
            return this.headersPropertyPage;
          }
        }
      }
      _xblockexpression = null;
    }
    return _xblockexpression;
  }
  
  @Override
  public boolean canFinish() {
    // Only the status page must be complete, so body and headers are optional.
    return this.statusDescriptionPage.isPageComplete();
  }
  
  @Override
  public boolean performFinish() {
    final Integer status = this.statusDescriptionPage.getResponseStatus();
    final OperationResponse responseModel = new OperationResponse();
    OperationResponseObservable _makeOperationResponse = RestApiObservableFactory.makeOperationResponse(this.operation, status, responseModel);
    final Procedures.Procedure1<OperationResponseObservable> _function = (OperationResponseObservable it) -> {
      it.setDescription(this.statusDescriptionPage.getResponseDescription());
    };
    // operator_doubleArrow runs the procedure on the new response and then returns it, so response
    // holds the response with its description already set.
    this.response = ObjectExtensions.<OperationResponseObservable>operator_doubleArrow(_makeOperationResponse, _function);
    // The body is captured only when its page is complete and no "none" choice was made. Otherwise
    // bodyProperty keeps its earlier value, which is null on a fresh wizard.
    if ((this.bodyPropertyPage.isPageComplete() && (!this.bodyPropertyPage.isNoneProperty()))) {
      GloopObjectObservable<?> _buildGloopObject = null;
      final boolean isNewBody = this.bodyPropertyPage.isNewProperty();
      // A new property is built by the page, while an existing one is taken as the page's selected
      // object.
      if (isNewBody) {
        _buildGloopObject = this.bodyPropertyPage.makeGloopObject();
      } else {
        _buildGloopObject = this.bodyPropertyPage.getGloopObject();
      }
      this.bodyProperty = _buildGloopObject;
    }
    // Headers follow the same rule as the body.
    if ((this.headersPropertyPage.isPageComplete() && (!this.headersPropertyPage.isNoneProperty()))) {
      GloopObjectObservable<?> _buildGloopObject_1 = null;
      final boolean isNewHeaders = this.headersPropertyPage.isNewProperty();
      if (isNewHeaders) {
        _buildGloopObject_1 = this.headersPropertyPage.makeGloopObject();
      } else {
        _buildGloopObject_1 = this.headersPropertyPage.getGloopObject();
      }
      this.headersProperty = _buildGloopObject_1;
    }
    // Finishing never fails here. Whatever performFinish did not set stays null.
    return true;
  }
  
  /**
   * These accessors read the pages' current state directly, unlike the fields that performFinish
   * fills.
   */
  public Integer getResponseStatus() {
    return this.statusDescriptionPage.getResponseStatus();
  }
  
  public String getResponseDescription() {
    return this.statusDescriptionPage.getResponseDescription();
  }
  
  public boolean isNewBodyProperty() {
    return this.bodyPropertyPage.isNewProperty();
  }
  
  public boolean isNewHeadersProperty() {
    return this.headersPropertyPage.isNewProperty();
  }
  
  @Pure
  public GloopObjectObservable<?> getBodyProperty() {
    return this.bodyProperty;
  }
  
  @Pure
  public GloopObjectObservable<?> getHeadersProperty() {
    return this.headersProperty;
  }
  
  @Pure
  public OperationResponseObservable getResponse() {
    return this.response;
  }
}
