/*
 * Shows a read-only preview of the generated REST API document from an integrate instance, in a
 * format picked from a combo. A stack layout holds one JSON and one YAML source viewer. The
 * selected PreviewType decides which viewer is on top, which content type the request accepts,
 * which document is returned for the preview and the last URI path segment. Changing the combo
 * selection swaps the viewer, lays it out again, updates the link and reruns apiChanged. An API
 * with no paths shows a hint and the logo instead of handing off to the base previewer.
 */
package io.toro.coder.gloop.apidesign.ui.rest;

import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.ui.ApiPreviewer;
import io.toro.coder.integrate.api.http.CoderHttpClient;
import io.toro.coder.integrate.api.http.CoderURIBuilder;
import io.toro.coder.ui.control.SourceViewerFactory;
import io.toro.coder.ui.text.YamlSourceViewerConfiguration;

import java.net.URI;
import java.util.EnumSet;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;

public class RestPreviewer extends ApiPreviewer {
	/**
	 * Enum containing possible 'types' of REST api 'views'. It is used to fill a
	 * combo box which allows user to switch from one type to another.
	 */
	public enum PreviewType {
		SWAGGER_JSON("swagger.json"), SWAGGER_YAML("swagger.yaml"), OPENAPI_JSON("openapi.json"),
		OPENAPI_YAML("openapi.yaml"), POSTMAN_JSON("postman.json");

		/**
		 * Format groups. Every constant is in exactly one of the two sets, so membership in JSON
		 * alone separates JSON handling from YAML handling.
		 */
		public static final EnumSet<PreviewType> JSON = EnumSet.of(PreviewType.SWAGGER_JSON, PreviewType.OPENAPI_JSON,
				PreviewType.POSTMAN_JSON);
		public static final EnumSet<PreviewType> YAML = EnumSet.of(PreviewType.SWAGGER_YAML, PreviewType.OPENAPI_YAML);

		private PreviewType(String filename) {
			this.filename = filename;
		}

		/**
		 * Returns the filename for the given REST generated content. It is used as
		 * the last path segment of the preview URI, after "rest" and the namespace.
		 * 
		 * @return the filename (URI path segment) for this type of REST API generated
		 *         content.
		 */
		String filename() {
			return filename;
		}

		private String filename;

		/**
		 * The combo's plain LabelProvider uses toString, so its entries appear as their filenames.
		 */
		@Override
		public String toString() {
			return this.filename;
		}
	}

	private SourceViewer jsonViewer;
	private SourceViewer yamlViewer;
	private StackLayout previewStackLayout;
	private ComboViewer outputCombo;
	private RestApiObservable restApi;
	/**
	 * Selected format. The shorter constructor defaults it to SWAGGER_JSON, and makeUri resets a
	 * null back to that.
	 */
	private PreviewType type;

	public RestPreviewer(IEditorPart editorPart, Composite parent, IPath filesystemPath, RestApiObservable restApi) {
		this(editorPart, parent, filesystemPath, restApi, PreviewType.SWAGGER_JSON);
	}

	public RestPreviewer(IEditorPart editorPart, Composite parent, IPath filesystemPath, RestApiObservable restApi,
			PreviewType previewType) {
		super(editorPart, parent, filesystemPath);
		this.restApi = restApi;
		this.type = previewType;
	}

	public void setRestApi(RestApiObservable restApi) {
		this.restApi = restApi;
	}

	@Override
	public void apiChanged() {
		// A null API skips the hint and goes straight to the base apiChanged.
		if (restApi != null && restApi.getPathsObservable().isEmpty()) {
			infoLbl.setText("There are no operations, switch to operations tab and add operation(s)");
			infoLbl.requestLayout();
			showLogo();
		} else {
			super.apiChanged();
		}
	}

	/**
	 * Path segments are "rest", the namespace and the type's filename, such as openapi.yaml for
	 * OPENAPI_YAML. A null type is first reset to SWAGGER_JSON, changing the field, and the result
	 * is null when no integrate instance is present.
	 */
	@Override
	protected URI makeUri() {
		if (type == null)
			type = PreviewType.SWAGGER_JSON;

		if (integrateInstance.isPresent()) {
			return CoderURIBuilder.make().instance(integrateInstance.get())
					.paths("rest", namespace, this.type.filename()).build();
		}

		return null;
	}

	@Override
	protected void configurePreviewRequest(CoderHttpClient httpClient) {
		// Asks for JSON or YAML to match the group the selected format belongs to.
		if (PreviewType.JSON.contains(this.type))
			httpClient.acceptJSON();
		else if (PreviewType.YAML.contains(this.type))
			httpClient.acceptYAML();
	}

	@Override
	protected IDocument getDocument() {
		// Anything outside the JSON set, including a null type, since EnumSet.contains(null) is
		// false, goes to the YAML viewer's document.
		if (PreviewType.JSON.contains(this.type))
			return jsonViewer.getDocument();
		else
			return yamlViewer.getDocument();
	}

	@Override
	protected void createPreviewContentViewer(Composite parent) {
		Composite previewComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(previewComposite);
		// Both viewers share one composite; the stack layout shows only its topControl.
		previewComposite.setLayout(previewStackLayout = new StackLayout());

		jsonViewer = SourceViewerFactory.makeJSONSourceViewer(previewComposite, true,
				SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		SourceViewerFactory.addBasicReadOnlySourceViewerActions(jsonViewer);

		yamlViewer = SourceViewerFactory.makeSourceViewer(previewComposite, true,
				SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY, null);

		// Gets an empty Document before configure, so getDocument has a target before any preview
		// arrives.
		yamlViewer.setDocument(new Document());
		yamlViewer.configure(new YamlSourceViewerConfiguration());
		SourceViewerFactory.addBasicReadOnlySourceViewerActions(yamlViewer);

		// The first top control follows the type given to the constructor; a null type shows the
		// YAML viewer.
		if (PreviewType.JSON.contains(this.type))
			previewStackLayout.topControl = jsonViewer.getControl();
		else
			previewStackLayout.topControl = yamlViewer.getControl();
	}

	@Override
	protected Composite createLinkBar(Composite parent) {
		Composite composite = super.createLinkBar(parent);
		GridLayout gridLayout = (GridLayout) composite.getLayout();
		// Sets four columns so the added combo fits in the bar's grid.
		gridLayout.numColumns = 4;

		outputCombo = new ComboViewer(composite, SWT.READ_ONLY);
		outputCombo.setContentProvider(ArrayContentProvider.getInstance());
		outputCombo.setLabelProvider(new LabelProvider());
		outputCombo.setInput(PreviewType.values());
		// Preselects the current type before the listener is added, so this initial selection does
		// not call setType.
		outputCombo.setSelection(new StructuredSelection(type));
		outputCombo.addSelectionChangedListener(selection -> {
			if (selection.getStructuredSelection().getFirstElement() instanceof PreviewType) {
				setType((PreviewType) selection.getStructuredSelection().getFirstElement());
			}
		});

		return composite;
	}

	/**
	 * The top control is switched and laid out before updateLink and apiChanged, so the link and
	 * the refreshed preview that follow see the new type.
	 */
	private void setType(PreviewType type) {
		this.type = type;
		if (PreviewType.JSON.contains(this.type))
			previewStackLayout.topControl = jsonViewer.getControl();
		else
			previewStackLayout.topControl = yamlViewer.getControl();

		// A StackLayout's topControl change shows only after the parent composite is laid out
		// again.
		jsonViewer.getControl().getParent().layout();
		updateLink();
		apiChanged();
	}
}
