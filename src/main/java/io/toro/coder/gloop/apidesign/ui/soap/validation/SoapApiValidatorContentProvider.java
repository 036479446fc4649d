/*
 * Supplies the elements the validator checks for an input. A SoapApi yields an immutable copy of
 * its operations; anything else, including null, yields an empty list.
 */
package io.toro.coder.gloop.apidesign.ui.soap.validation;

import com.google.common.collect.ImmutableList;

import io.toro.gloop.api.soap.SoapApi;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import org.eclipse.xtext.xbase.lib.CollectionLiterals;

class SoapApiValidatorContentProvider implements Function<Object, Collection<Object>> {
	@Override
	public Collection<Object> apply(final Object element) {
		List<Object> _xblockexpression = null;
		{
			List<Object> result = null;
			if ((element instanceof SoapApi)) {
				return ImmutableList.copyOf(((SoapApi)element).getOperations());
			} else {
				result = CollectionLiterals.<Object>emptyList();
			}
			_xblockexpression = result;
		}
		return _xblockexpression;
	}
}
