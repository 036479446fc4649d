/*
 * Maps the element selected in a REST API editor viewer to a help context id from
 * GloopApiHelpContexts. getContextId tests the element against a fixed sequence of observable
 * types. The first match sets contextId and raises the _matched flag, which blocks every later
 * test, so the order of the checks decides the result. Field and property observables are mapped
 * by their parent, and anything unmatched falls back to the editor id.
 */
package io.toro.coder.gloop.apidesign.ui.help;

import com.google.common.base.Objects;

import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ExternalDocumentationObservable;
import io.toro.coder.gloop.apidesign.core.MockDataObservable;
import io.toro.coder.gloop.apidesign.core.OperationConsumeListObservable;
import io.toro.coder.gloop.apidesign.core.OperationListObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterListObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.OperationProduceListObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseListObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.OperationServiceObservable;
import io.toro.coder.gloop.apidesign.core.OperationTagListObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.help.provider.AbstractStructuredSelectionContextProvider;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;

@SuppressWarnings("all")
public class GloopRestApiHelpContextProvider extends AbstractStructuredSelectionContextProvider {
  /**
   * The viewer goes to the base class, and defaultContextId gets the same editor id that
   * getContextId returns for unmatched elements, including null.
   */
  public GloopRestApiHelpContextProvider(final StructuredViewer viewer) {
    super(viewer);
    this.defaultContextId = GloopApiHelpContexts.REST_API_EDITOR;
  }
  
  /**
   * Each block below runs only while _matched is false, so an element that passes several
   * instanceof tests gets the id of the earliest one; moving a block changes which id wins. The
   * selection argument is not read.
   */
  @Override
  public String getContextId(final Object element, final IStructuredSelection selection) {
    String contextId = null;
    boolean _matched = false;
    // A path node maps to the path context; this instanceof test, like every one below, is false
    // for null.
    if (element instanceof PathObservable) {
      _matched=true;
      contextId = GloopApiHelpContexts.REST_API_EDITOR_PATH;
    }
    if (!_matched) {
      boolean _or = false;
      // The single operation and the operation list both map to the operation context; the
      // parameter and response pairs below follow the same pattern.
      if ((element instanceof OperationObservable)) {
        _or = true;
      } else {
        _or = ((element instanceof OperationListObservable) || _matched);
      }
      if (_or) {
        _matched=true;
        contextId = GloopApiHelpContexts.REST_API_EDITOR_OPERATION;
      }
    }
    if (!_matched) {
      if (element instanceof OperationServiceObservable) {
        _matched=true;
        contextId = GloopApiHelpContexts.REST_API_EDITOR_OPERATION_SERVICE;
      }
    }
    if (!_matched) {
      boolean _or_1 = false;
      if ((element instanceof OperationParameterListObservable)) {
        _or_1 = true;
      } else {
        _or_1 = ((element instanceof OperationParameterObservable) || _matched);
      }
      if (_or_1) {
        _matched=true;
        contextId = GloopApiHelpContexts.REST_API_EDITOR_PARAMETER;
      }
    }
    if (!_matched) {
      boolean _or_2 = false;
      if ((element instanceof OperationResponseListObservable)) {
        _or_2 = true;
      } else {
        _or_2 = ((element instanceof OperationResponseObservable) || _matched);
      }
      if (_or_2) {
        _matched=true;
        contextId = GloopApiHelpContexts.REST_API_EDITOR_RESPONSE;
      }
    }
    // Tag list, external documentation, consume list, produce list and mock data elements each map
    // directly onto their own context id.
    if (!_matched) {
      if (element instanceof OperationTagListObservable) {
        _matched=true;
        contextId = GloopApiHelpContexts.REST_API_EDITOR_OPERATION_TAG;
      }
    }
    if (!_matched) {
      if (element instanceof ExternalDocumentationObservable) {
        _matched=true;
        contextId = GloopApiHelpContexts.REST_API_EDITOR_OPERATION_DOCUMENTATION;
      }
    }
    if (!_matched) {
      if (element instanceof OperationConsumeListObservable) {
        _matched=true;
        contextId = GloopApiHelpContexts.REST_API_EDITOR_CONSUME;
      }
    }
    if (!_matched) {
      if (element instanceof OperationProduceListObservable) {
        _matched=true;
        contextId = GloopApiHelpContexts.REST_API_EDITOR_PRODUCE;
      }
    }
    if (!_matched) {
      if (element instanceof MockDataObservable) {
        _matched=true;
        contextId = GloopApiHelpContexts.REST_API_EDITOR_RESPONSE_MOCK_DATA;
      }
    }
    // Field properties are checked before plain ApiPropertyObservable elements, so an element that
    // is both takes this branch. Once here _matched is true, so if the parent is none of the five
    // types below, subContextId stays null and the method returns null instead of the editor
    // fallback.
    if (!_matched) {
      if (element instanceof ApiFieldPropertyObservable) {
        _matched=true;
        String _xblockexpression = null;
        {
          String subContextId = null;
          // The parent decides the context: a field on a path maps to the path id, on a parameter
          // to the parameter id, and on external documentation to the documentation id.
          ApiPropertyObservable<?> _parent = ((ApiFieldPropertyObservable) element).getParent();
          boolean _matched_1 = false;
          if (_parent instanceof PathObservable) {
            _matched_1=true;
            subContextId = GloopApiHelpContexts.REST_API_EDITOR_PATH;
          }
          if (!_matched_1) {
            ApiPropertyObservable<?> _parent_1 = ((ApiFieldPropertyObservable) element).getParent();
            if (_parent_1 instanceof OperationObservable) {
              _matched_1=true;
              String _xifexpression = null;
              String _property = ((ApiFieldPropertyObservable) element).getProperty();
              // Example: a field whose property is "responseCodeField" under an
              // OperationObservable maps to REST_API_EDITOR_RESPONSE_CODES. Any other property
              // name under the same parent, or a null one, maps to REST_API_EDITOR_OPERATION.
              boolean _equals = Objects.equal(_property, "responseCodeField");
              if (_equals) {
                _xifexpression = GloopApiHelpContexts.REST_API_EDITOR_RESPONSE_CODES;
              } else {
                _xifexpression = GloopApiHelpContexts.REST_API_EDITOR_OPERATION;
              }
              subContextId = _xifexpression;
            }
          }
          if (!_matched_1) {
            ApiPropertyObservable<?> _parent_2 = ((ApiFieldPropertyObservable) element).getParent();
            if (_parent_2 instanceof OperationParameterObservable) {
              _matched_1=true;
              subContextId = GloopApiHelpContexts.REST_API_EDITOR_PARAMETER;
            }
          }
          if (!_matched_1) {
            ApiPropertyObservable<?> _parent_3 = ((ApiFieldPropertyObservable) element).getParent();
            if (_parent_3 instanceof OperationResponseObservable) {
              _matched_1=true;
              String _xifexpression_1 = null;
              String _property_1 = ((ApiFieldPropertyObservable) element).getProperty();
              // Likewise, under a response the "headers" property selects the response-headers
              // context and every other property selects the response context.
              boolean _equals_1 = Objects.equal(_property_1, "headers");
              if (_equals_1) {
                _xifexpression_1 = GloopApiHelpContexts.REST_API_EDITOR_RESPONSE_HEADERS;
              } else {
                _xifexpression_1 = GloopApiHelpContexts.REST_API_EDITOR_RESPONSE;
              }
              subContextId = _xifexpression_1;
            }
          }
          if (!_matched_1) {
            ApiPropertyObservable<?> _parent_4 = ((ApiFieldPropertyObservable) element).getParent();
            if (_parent_4 instanceof ExternalDocumentationObservable) {
              _matched_1=true;
              subContextId = GloopApiHelpContexts.REST_API_EDITOR_OPERATION_DOCUMENTATION;
            }
          }
          _xblockexpression = subContextId;
        }
        contextId = _xblockexpression;
      }
    }
    if (!_matched) {
      // Plain properties are mapped only when their parent is a tag, consume or produce list. For
      // any other parent, or a null one, subContextId stays null and the method returns null.
      if (element instanceof ApiPropertyObservable) {
        _matched=true;
        String _xblockexpression = null;
        {
          String subContextId = null;
          ApiPropertyObservable<?> _parent_5 = ((ApiPropertyObservable) element).getParent();
          boolean _matched_1 = false;
          if (_parent_5 instanceof OperationTagListObservable) {
            _matched_1=true;
            subContextId = GloopApiHelpContexts.REST_API_EDITOR_OPERATION_TAG;
          }
          if (!_matched_1) {
            ApiPropertyObservable<?> _parent_6 = ((ApiPropertyObservable) element).getParent();
            if (_parent_6 instanceof OperationConsumeListObservable) {
              _matched_1=true;
              subContextId = GloopApiHelpContexts.REST_API_EDITOR_CONSUME;
            }
          }
          if (!_matched_1) {
            ApiPropertyObservable<?> _parent_7 = ((ApiPropertyObservable) element).getParent();
            if (_parent_7 instanceof OperationProduceListObservable) {
              _matched_1=true;
              subContextId = GloopApiHelpContexts.REST_API_EDITOR_PRODUCE;
            }
          }
          _xblockexpression = subContextId;
        }
        contextId = _xblockexpression;
      }
    }
    // Reached for null and for every element no block above claimed, giving the same id as
    // defaultContextId.
    if (!_matched) {
      contextId = GloopApiHelpContexts.REST_API_EDITOR;
    }
    return contextId;
  }
}
