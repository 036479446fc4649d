/*
 * Builds a wizard page where the user picks a Gloop service from the target instance by typing a
 * name pattern. setFocus derives the instance and package names from the location given to
 * setTargetLocation and loads that instance's service metadata into the table. Typing in the
 * search box schedules a delayed UI job that updates the shared SearchPattern and refreshes the
 * table. The table's filter then hides invalid services and names that do not match. Each
 * selection change re-validates: it sets an error when nothing is selected, and otherwise shows
 * the service's file path in the path label; getService returns the selection.
 */
package io.toro.coder.gloop.apidesign.ui.rest.service;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.core.indexing.GloopResourceMetadataCache;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.control.builder.TextBuilder;
import io.toro.coder.ui.wizard.AbstractCoderWizardPage;
import io.toro.gloop.develop.model.GloopServiceMetadata;

import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SearchPattern;
import org.eclipse.ui.progress.UIJob;

public class NewGloopApiWizardRestServicePage extends AbstractCoderWizardPage {

	private TableViewer serviceTable;
	/**
	 * Written by the filter job and read by the table filter; it starts at "*" so the first pass
	 * shows every valid service.
	 */
	private SearchPattern searchPattern = new SearchPattern();
	private FilterJob filterJob;
	
	private String location;
	/**
	 * Null until setFocus loads it, so the table created in createPage starts with no input.
	 */
	private List<GloopServiceMetadata> serviceMetadata;
	private CLabel pathLabel;
	private String instanceName;
	private String packageName;
	
	
	public NewGloopApiWizardRestServicePage() {
		this("restApiOperationService", "Rest Api Operation Service", "Select a service for the operation");
	}
	
	public NewGloopApiWizardRestServicePage(String pageName, String title, String description) {
		super(pageName, title, description);
		searchPattern.setPattern("*");
	}

	@Override
	public void clear() {
		serviceTable.setSelection(null);
	}
	
	public String getLocation() {
		return location;
	}
	
	public void setTargetLocation(String location) {
		this.location = location;
	}

	@Override
	protected Composite createPage(Composite parent) {
		Composite composite = CompositeBuilder.newComposite(parent)
				.layout(GridLayoutFactory.fillDefaults().create())
				.layoutData(GridDataFactory.fillDefaults().create())
				.build();
		
		LabelBuilder.newLabel(composite, "Enter service name prefix, or pattern (? = any character, * = any string)");
		// Each keystroke passes the whole text to runFilter, which defers the table refresh to
		// FilterJob instead of filtering here.
		Text searchText = TextBuilder.newText(composite, SWT.BORDER | SWT.SINGLE | SWT.SEARCH | SWT.CANCEL)
				.message("")
				.modifyListener(e -> runFilter(((Text)e.widget).getText()))
				.layoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).create())
				.build();
		
		LabelBuilder.newLabel(composite, "Matching items:");
		
		serviceTable = new TableViewer(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		serviceTable.getTable().setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(500, 250).create());
		serviceTable.setContentProvider(ArrayContentProvider.getInstance());
		serviceTable.setLabelProvider(new ServiceLabelProvider());
		// Only GloopServiceMetadata entries that are valid services and whose name matches the
		// current pattern are shown; other element types are hidden too.
		serviceTable.setFilters(new ViewerFilter[] { new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (element instanceof GloopServiceMetadata) {
					
					GloopServiceMetadata serviceMetadata = (GloopServiceMetadata) element;
					String serviceName = serviceMetadata.getName();
					
					if(RestApiUtil.isValidService(serviceMetadata) && searchPattern != null) {

						return searchPattern.matches(serviceName);
						
					}
				}
				return false;
			}
		} });

		// Selection changes drive validation, so the error message and path label follow the
		// table's selection.
		serviceTable.addSelectionChangedListener(e -> validateService() );

		serviceTable.setInput(serviceMetadata);
		
		
		pathLabel = new CLabel(composite, SWT.BORDER);
		pathLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		pathLabel.setImage(CoderUIPlugin.getImage(Images.FOLDER));
		
		// Setting the text fires the modify listener, so a filter job with pattern "**" is
		// scheduled; validateService then reports the empty selection straight away.
		searchText.setText("**");
		validateService();
		return composite;
	}

	public void setPath(String path) {
		pathLabel.setText(path);
		pathLabel.requestLayout();
	}
	
	public Optional<GloopServiceMetadata> getService() {
		
		if(!serviceTable.getStructuredSelection().isEmpty()) {
			// The cast holds because the table input is the List<GloopServiceMetadata> loaded from
			// the metadata cache.
			return Optional.of((GloopServiceMetadata)serviceTable.getStructuredSelection().getFirstElement());
		}
		return Optional.empty();
		
	}
	@Override
	protected void setFocus() {
		
		// The instance and package names come from location and feed both the metadata lookup here
		// and the path built in validateService.
		instanceName = CoderResourceUtil.getInstanceName(location);
		packageName = CoderResourceUtil.getIntegratePackageName(location);
		GloopResourceMetadataCache metadataCache = (GloopResourceMetadataCache) CoderServiceUtil.getBundleService(GloopResourceMetadataCache.class);
		serviceMetadata = metadataCache.getGloopServiceMetadata(instanceName);
		serviceTable.setInput(serviceMetadata);
		super.setFocus();
	}

	private void validateService() {
		
		String errorMessage = null;

		if(serviceTable.getStructuredSelection().isEmpty()){
			errorMessage = "Select a valid service";
		}
		else {
			
			Object firstElement = serviceTable.getStructuredSelection().getFirstElement();
			
			// The path is instance/package/ followed by the service name with dots turned into
			// folders; for a service a.b.Svc under instance i and package p it reads
			// i/p/a/b/Svc.gloop.
			String prePath = instanceName + "/" + packageName + "/"; 

			if (firstElement instanceof GloopServiceMetadata){
				
				setPath(prePath + (((GloopServiceMetadata) firstElement).getName()).replaceAll("\\.", "/") + ".gloop");
				
			}
			else {
				// A selected element that is not service metadata shows only the instance/package
				// prefix.
				setPath(prePath);
			}
		}
		
		updateErrorMessage(errorMessage);
	}
	
	private void runFilter(String pattern) {
		// A new job is created unless the current one is still waiting out its 300 ms delay
		// (SLEEPING); in that case only its pattern is replaced, so quick typing yields one
		// refresh with the latest text.
		if (filterJob == null || filterJob.getState() != Job.SLEEPING) {
			filterJob = new FilterJob();
		}
		filterJob.setPattern(pattern);
	}
	
	private class FilterJob extends UIJob {

		private String pattern;

		/**
		 * Scheduling in the constructor is why runFilter sets the pattern right after creating the
		 * job; both happen on the UI thread, before this UI job can run.
		 */
		public FilterJob() {
			super("Filter service");
			schedule(300);
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			// The job cancels only when the monitor is cancelled and the table is already
			// disposed; otherwise the pattern is still applied, and the refresh is skipped if the
			// table is gone.
			if (monitor.isCanceled() && serviceTable.getTable().isDisposed()) {
				return Status.CANCEL_STATUS;
			}
			searchPattern.setPattern(pattern);
			if (!serviceTable.getTable().isDisposed()) {
				serviceTable.refresh();
			}
			return Status.OK_STATUS;
		}

		public void setPattern(String pattern) {
			this.pattern = pattern;
		}
	}
	
	/**
	 * Returns the text after the last dot, or the whole string when there is no dot; for "a.b.Svc"
	 * it gives "Svc".
	 */
	private String getFileNameFromPath(String path){
		
		String[] paths = path.split("\\.");
		
		if(paths.length > 1){
			return paths[paths.length-1];
		}
		return paths[0];
	}
	
	private class ServiceLabelProvider extends LabelProvider {
		
		@Override
		public Image getImage(Object element) {
			if(element instanceof GloopServiceMetadata) {
				return CoderUIPlugin.getImage(((GloopServiceMetadata)element).iconName());
			}
			else {
				return null;
			}
			
		}

		@Override
		public String getText(Object element) {
			if (element instanceof GloopServiceMetadata) {
				// Labels show only the last dotted segment plus .gloop, so services with the same
				// simple name in different packages look alike; the full path appears in pathLabel
				// once one is selected.
				return getFileNameFromPath(((GloopServiceMetadata) element).getName())  + ".gloop";
			}
			return null;
		}
	}

}
