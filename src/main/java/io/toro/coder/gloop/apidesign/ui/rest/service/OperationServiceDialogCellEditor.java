/*
 * A table cell editor whose dialog button opens the service picker for a fixed project and stores
 * the chosen GloopServiceMetadata as the cell value, showing its name as the cell text. The
 * metadata cache is fetched once from the bundle services at construction and reused for every
 * dialog.
 */
package io.toro.coder.gloop.apidesign.ui.rest.service;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.gloop.core.indexing.GloopResourceMetadataCache;
import io.toro.gloop.develop.model.GloopServiceMetadata;

import java.util.ArrayList;
import java.util.Optional;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;

@SuppressWarnings("all")
public class OperationServiceDialogCellEditor extends DialogCellEditor {
  private final IContainer project;
  
  private final GloopResourceMetadataCache metadataCache;
  
  public OperationServiceDialogCellEditor(final Composite composite, final IContainer project) {
    super(composite);
    this.project = project;
    this.metadataCache = (GloopResourceMetadataCache) CoderServiceUtil.getBundleService(GloopResourceMetadataCache.class);
  }
  
  @Override
  public Object openDialogBox(final Control cellEditorWindow) {
    final ArrayList<String> excludedNamespaces = CollectionLiterals.<String>newArrayList();
    final Object currentValue = this.getValue();
    // If the current value is a String, it is passed on as an extra excluded namespace; any other
    // value adds nothing beyond the picker's own "core" exclusion.
    if ((currentValue instanceof String)) {
      final Object stringValue = this.getValue();
      excludedNamespaces.add(((String) stringValue));
    }
    final Optional<GloopServiceMetadata> service = OperationServiceDialog.openServicePicker(cellEditorWindow.getShell(), this.project, this.metadataCache, ((String[])Conversions.unwrapArray(excludedNamespaces, String.class)));
    GloopServiceMetadata selected = null;
    final boolean isPresent = service.isPresent();
    if (isPresent) {
      selected = service.get();
    }
    // Returns null when the picker gives nothing, and DialogCellEditor treats a null result as a
    // cancel, so the cell value stays as it was.
    return selected;
  }
  
  @Override
  public void doSetValue(final Object value) {
    // Only metadata values are kept, and any other value, a String included, is stored as null.
    if ((value instanceof GloopServiceMetadata)) {
      super.doSetValue(value);
      this.updateContents(((GloopServiceMetadata)value).getName());
    } else {
      super.doSetValue(null);
    }
  }
}
