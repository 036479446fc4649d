/*
 * Resolves objects from the REST API design model, or the first element of a structured selection,
 * into related model objects of a requested type by walking their parent and source links.
 * getAdapter unwraps a selection and hands the element to adapt. adapt branches on the requested
 * type and does one of three things: returns the element itself, follows getParent, getSource,
 * getRestApi or getPathObservable, or recurses through adapt or getAdapter on an intermediate
 * object until a matching branch is reached. Any element and type pairing that no branch handles
 * ends in null, so callers must treat null as "not adaptable".
 */
package io.toro.coder.gloop.apidesign.ui.rest.adapter;

import io.toro.coder.gloop.apidesign.core.ApiCollectionPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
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
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.core.TagObservable;
import io.toro.coder.integrate.ui.search.reference.Reference;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.viewers.IStructuredSelection;

public class RestApiObservableAdapterFactory implements IAdapterFactory {
    /**
     * Target types advertised to the adapter framework through getAdapterList; the same array
     * instance is handed out on every call.
     */
    private Class<?>[] adapterList = new Class<?>[] {
        ApiPropertyObservable.class,
        RestApiObservable.class,
        PathObservable.class,
        OperationObservable.class,
        OperationParameterListObservable.class,
        OperationResponseListObservable.class,
        OperationTagListObservable.class,
        OperationListObservable.class,
        OperationServiceObservable.class,
        Reference.class
    };

    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
        // A null input is rejected before the selection check, so unwrapping never sees null.
        if (adaptableObject == null) {
            return null;
        }

        // If this is a selection, adapt its first element
        if (adaptableObject instanceof IStructuredSelection) {
            IStructuredSelection selection = (IStructuredSelection) adaptableObject;
            adaptableObject = selection.getFirstElement();
        }

        // An empty selection has no first element, so this second check returns null instead of
        // passing null into adapt.
        if (adaptableObject == null) {
            return null;
        }

        return adapt(adaptableObject, adapterType);
    }

    /**
     * Requested types are matched by identity (==), not assignability, so asking for a supertype
     * or subtype of a handled class returns null. The casts are unchecked because each branch
     * returns whatever its lookup found.
     */
    @SuppressWarnings("unchecked")
    private <T> T adapt(Object element, Class<T> adapterType) {
        if (adapterType == ApiPropertyObservable.class) {
            if ((element instanceof ApiPropertyObservable)) {
                return (T) element;
            }
        }

        else if (adapterType == RestApiObservable.class) {
            if (element instanceof RestApiObservable) {
                return (T) element;
            }
            
            else if (element instanceof PathObservable) {
                return (T) ((PathObservable) element).getRestApi();
            }

            else if (element instanceof TagObservable) {
                return (T) ((TagObservable) element).getRestApi();
            }

            else if (element instanceof ApiFieldPropertyObservable) {
                // Field and collection wrappers defer to their source, so a field whose source is
                // a PathObservable resolves in a second pass to that path's getRestApi result.
                return adapt(((ApiFieldPropertyObservable<?>) element).getSource(), adapterType);
            }

            else if (element instanceof ApiCollectionPropertyObservable) {
                return adapt(((ApiCollectionPropertyObservable<?, ?>) element).getSource(), adapterType);
            }

            else if (element instanceof ApiPropertyObservable) {
                // A plain property reaches the API through its path: getAdapter finds the path via
                // the PathObservable branch, then adapt on the path takes the getRestApi route; no
                // path gives null.
                PathObservable pathObservable = getAdapter(element, PathObservable.class);
                if (pathObservable != null) {
                    return adapt(pathObservable, adapterType);
                }
            }
        }

        else if (adapterType == PathObservable.class) {
            if (element instanceof PathObservable) {
                return (T) element;
            }
            else if (element instanceof OperationObservable) {
                return (T) ((OperationObservable) element).getPathObservable();
            }
            else if (element instanceof ApiPropertyObservable && ((ApiPropertyObservable<?>) element).getParent() instanceof PathObservable) {
                return (T) ((ApiPropertyObservable<?>) element).getParent();
            }

            // Fallback for anything nested under an operation: the OperationObservable branch
            // finds the owning operation, and its path is returned; null if no operation is found.
            OperationObservable operationObservable = getAdapter(element, OperationObservable.class);
            if (operationObservable != null) {
                return (T) operationObservable.getPathObservable();
            }
        }

        else if (adapterType == OperationObservable.class) {
            if (element instanceof OperationObservable) {
                return (T) element;
            }
            else if (element instanceof ApiPropertyObservable) {
                // Two shapes are accepted: a property owned directly by the operation, or a
                // property inside a collection whose source is the operation.
                if (((ApiPropertyObservable<?>) element).getParent() instanceof OperationObservable) {
                    return (T) ((ApiPropertyObservable<?>) element).getParent();
                }
                else if (((ApiPropertyObservable<?>) element).getParent() instanceof ApiCollectionPropertyObservable &&
                    ((ApiCollectionPropertyObservable<?, ?>) ((ApiPropertyObservable<?>) element).getParent()).getSource() instanceof OperationObservable) {
                    return (T) ((ApiCollectionPropertyObservable<?, ?>) ((ApiPropertyObservable<?>) element).getParent()).getSource();
                }
            }
            // This is a plain if, not else-if, so a field property whose parent matched neither
            // shape above still gets resolved through its source here.
            if (element instanceof ApiFieldPropertyObservable) {
                Object source = ((ApiFieldPropertyObservable<?>) element).getSource();
                if (source instanceof OperationObservable) {
                    return (T) source;
                }
                // When the source lives in a collection, resolution restarts from that collection,
                // which the final branch below maps to its operation if the collection's source is
                // one; otherwise it recurses on the source itself.
                if (((ApiPropertyObservable<?>) source).getParent() instanceof ApiCollectionPropertyObservable) {
                    return adapt(((ApiPropertyObservable<?>) source).getParent(), adapterType);
                }
                return adapt(source, adapterType);
            }
            else if (element instanceof OperationParameterObservable) {
                // Parameters and responses hold a direct reference to their operation, so no
                // parent walk is needed.
                return (T) ((OperationParameterObservable) element).getOperation();
            }
            else if (element instanceof OperationResponseObservable) {
                return (T) ((OperationResponseObservable) element).getOperation();
            }
            else if (element instanceof OperationTagListObservable) {
                return (T) ((OperationTagListObservable) element).getSource();
            }
            else if (element instanceof ApiCollectionPropertyObservable && ((ApiCollectionPropertyObservable<?, ?>) element).getSource() instanceof OperationObservable) {
                return (T) ((ApiCollectionPropertyObservable<?, ?>) element).getSource();
            }
        }
        
        else if (adapterType == OperationParameterListObservable.class) {
            if (element instanceof OperationParameterListObservable) {
                return (T) element;
            }
            else if (element instanceof ApiPropertyObservable && ((ApiPropertyObservable<?>) element).getParent() instanceof OperationParameterListObservable) {
                return (T) ((ApiPropertyObservable<?>) element).getParent();
            }
            else if (element instanceof ApiFieldPropertyObservable && ((ApiFieldPropertyObservable<?>) element).getSource().getParent() instanceof OperationParameterListObservable) {
                return (T) ((ApiFieldPropertyObservable<?>) element).getSource().getParent();
            }
        }
        
        else if (adapterType == OperationResponseListObservable.class) {
            if (element instanceof OperationResponseListObservable) {
                return (T) element;
            }
            else if (element instanceof ApiPropertyObservable && ((ApiPropertyObservable<?>) element).getParent() instanceof OperationResponseListObservable) {
                return (T) ((ApiPropertyObservable<?>) element).getParent();
            }
            else if (element instanceof ApiFieldPropertyObservable && ((ApiFieldPropertyObservable<?>) element).getSource().getParent() instanceof OperationResponseListObservable) {
                return (T) ((ApiFieldPropertyObservable<?>) element).getSource().getParent();
            }
        }
        
        else if (adapterType == OperationTagListObservable.class) {
            // Tag, consume and produce lists are resolved only from direct children; field
            // properties are not followed for these types.
            if (element instanceof OperationTagListObservable) {
                return (T) element;
            }
            else if (element instanceof ApiPropertyObservable && ((ApiPropertyObservable<?>) element).getParent() instanceof OperationTagListObservable) {
                return (T) ((ApiPropertyObservable<?>) element).getParent();
            }
        }
        
        else if (adapterType == OperationConsumeListObservable.class) {
            if (element instanceof OperationConsumeListObservable) {
                return (T) element;
            }
            else if (element instanceof ApiPropertyObservable && ((ApiPropertyObservable<?>) element).getParent() instanceof OperationConsumeListObservable) {
                return (T) ((ApiPropertyObservable<?>) element).getParent();
            }
        }

        else if (adapterType == OperationProduceListObservable.class) {
            if (element instanceof OperationProduceListObservable) {
                return (T) element;
            }
            else if (element instanceof ApiPropertyObservable && ((ApiPropertyObservable<?>) element).getParent() instanceof OperationProduceListObservable) {
                return (T) ((ApiPropertyObservable<?>) element).getParent();
            }
        }

        else if (adapterType == OperationListObservable.class) {
            // Delegates path lookup to RestApiUtil.getRestPath, so any element it can map to a
            // path yields that path's operation list.
            PathObservable path = RestApiUtil.getRestPath(element);
            if (path != null) {
                return (T) path.getOperationList();
            }
        }

        else if (adapterType == OperationServiceObservable.class) {
            // Only properties are considered; the explicit null for a property with no operation
            // matches the fall-through result.
            if (element instanceof ApiPropertyObservable) {
                OperationObservable operation = RestApiUtil.getRestOperation(element);
                if (operation != null) {
                    return (T) operation.getOperationService();
                }
                return null;
            }
        }

        else if (adapterType == Reference.class) {
            if (element instanceof OperationServiceObservable) {
                OperationServiceObservable service = (OperationServiceObservable) element;
                // A Reference is built only when the operation location is not null, empty or
                // whitespace; it pairs that location with the operation type.
                if (StringUtils.isNotBlank(service.getOperationLocation())) {
                    return (T) new Reference(service.getOperationLocation(), service.getOperationType());
                }
            }
        }

        return null;
    }

    @Override
    public Class<?>[] getAdapterList() {
        return adapterList;
    }
}
