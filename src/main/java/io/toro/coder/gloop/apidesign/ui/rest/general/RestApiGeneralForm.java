/*
 * Builds an SWT form that edits a REST API's general information: version, title and license name,
 * plus description, terms of service, contact details and license URL unless the form is minimal.
 * The constructor lays out label and control pairs in a two-column grid and keeps each widget in a
 * field. setRestApi then binds every widget to a property of the API's info, contact or license
 * observable through one shared DataBindingContext. Edits reach the model only through an
 * UndoableConverter, or through a document listener for the markdown description, and both use the
 * UndoManager. Rebinding or disposing tears down the bindings and their validation decorations.
 */
package io.toro.coder.gloop.apidesign.ui.rest.general;

import com.google.common.base.Strings;

import io.toro.coder.core.databind.model.PropertyObservable;
import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ContactObservable;
import io.toro.coder.gloop.apidesign.core.InfoObservable;
import io.toro.coder.gloop.apidesign.core.LicenseObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.ui.rest.UndoableConverter;
import io.toro.coder.gloop.core.operation.GloopOperationFactory;
import io.toro.coder.ui.control.SourceViewerFactory;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.control.builder.TextBuilder;
import io.toro.coder.ui.markdown.MarkdownViewer;
import io.toro.coder.ui.markdown.MarkdownViewerToolBar;
import io.toro.coder.ui.text.DelayedDocumentListener;
import io.toro.coder.ui.util.DocumentListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.jface.databinding.fieldassist.ControlDecorationSupport;
import org.eclipse.jface.databinding.swt.IWidgetValueProperty;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.fieldassist.AutoCompleteField;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RestApiGeneralForm extends Composite {

    /**
     * Completions for the license name field, wired up by the AutoCompleteField in the
     * constructor; they are suggestions only, so any typed name is still accepted.
     */
    private static final String[] licenseProposals = new String[] { 
            "BSD 2 Clause", "BSD 3 Clause", "AFL 3.0", "APL 1.0", "Apache 2.0", 
            "APSL 2.0", "Artistic 2.0", "AAL", "BSL 1.0", "BSD 2 Clause Patent",
            "CECILL 2.1", "CATOSL 1.1", "CDDL 1.0", "CPAL 1.0", "CPAL 1.0", 
            "CUA OPL 1.0", "EUDatagrid", "EPL 1.0", "EPL 2.0",
            "eCos License version 2.0", "ECL 2.0", "EFL 2.0", "Entessa",
            "EUPL 1.1", "Fair", "Frameworx 1.0", "0BSD",
            "AGPL 3.0", "GPL 2.0", "GPL 3.0", "LPGL 2.1",
            "LGPL 3.0", "HPND", "IPL 1.0", "IPA",
            "ISC", "LPPL 1.3c", "LiLiQ P", "LiLiQ R", "LiLiQ R+",
            "LPL 1.02", "MirOS", "MS PL", "MIT", "Motosoto", "MPL 1.0", "MPL 1.1", "MPL 2.0",
            "Multics", "NASA 1.3", "NTP", "Naumen", "NGPL", "Naumen",
            "NGPL", "Nokia", "NPOSL 3.0", "OCLC 2.0", "OGTSL", "OSL 3.0",
            "OSET Public License version 2.1", "PHP 3.0", "PostgreSQL", "Python 2.0", "CNRI Python",
            "QPL 1.0", "RPSL 1.0", "RPL 1.5", "RSCPL", "OFL 1.1",
            "SimPL 2.0", "Sleepycat", "SPL 1.0", "Watcom 1.0", "NCSA",
            "UPL", "Upstream Compatibility License v1.0", "VSL 1.0", "W3C", "WXwindows",
            "Xnet", "ZPL 2.0", "Zlib"
    };

    /**
     * Each tooltip constant is used twice: as the label's tooltip and as the hint message its text
     * field shows while empty.
     */
    private static final String VERSION_TOOLTIP = 
            "Provides the version of the application API (not to be confused with the specification version).";

    private static final String TITLE_TOOLTIP = "The title of the application.";

    private static final String DESCRIPTION_TOOLTIP = 
            "A short description of the application. GFM syntax can be used for rich text representation.";

    private static final String TOS_TOOLTIP = "The Terms of Service for the API.";

    private static final String CONTACT_NAME_TOOLTIP = "The identifying name of the contact person/organization.";

    private static final String CONTACT_URL_TOOLTIP = 
            "The URL pointing to the contact information. MUST be in the format of a URL.";

    private static final String CONTACT_EMAIL_TOOLTIP =
            "The email address of the contact person/organization. MUST be in the format of an email address.";

    private static final String LICENSE_NAME_TOOLTIP = "The license name used for the API.";

    private static final String LICENSE_URL_TOOLTIP = 
            "A URL to the license used for the API. MUST be in the format of a URL.";

    private Text titleTxt; 

    /**
     * Null when the form is minimal, as are tosTxt, the contact fields and licenseUrlTxt; every
     * use sits behind a !minimal check or a non-null descriptionListener, which is only created
     * when not minimal.
     */
    private MarkdownViewer descriptionTxt; 

    private Text tosTxt; 

    private Text contactNameTxt; 

    private Text contactUrlTxt;

    private Text contactEmailTxt;

    private Text licenseNameTxt; 

    private Text licenseUrlTxt; 

    private Text versionTxt;

    /**
     * The API whose properties the widgets are bound to; null means the form is unbound.
     */
    private RestApiObservable restApi;

    /**
     * Created once in the constructor and shared by every binding setRestApi makes, so disposing
     * it removes all of them together.
     */
    private DataBindingContext dataBinding;

    /** The decorations of the current bindings, which disposing a binding leaves in place. */
    private final List<ControlDecorationSupport> decorations = new ArrayList<>();

    private Pattern emailPattern; 

    /**
     * Fixed at construction; it decides both which widgets exist and which bindings setRestApi
     * creates.
     */
    private boolean minimal;

    /**
     * createBindValue hands the current value to each converter at bind time, so it must be set
     * before setRestApi; the description listener reads it only when it fires.
     */
    private UndoManager undoManager;

    /**
     * At most one listener is attached to the description document; it is replaced on each bind
     * and removed when the API is set to null.
     */
    private DelayedDocumentListener descriptionListener;

    public RestApiGeneralForm(Composite parent, int style) {
        // Delegates with minimal false, building every field.
        this(parent, style, false);
    }

    public RestApiGeneralForm(Composite parent, int style, boolean minimal) {
        super(parent, style);
        this.minimal = minimal;
        
        // Two columns hold one label and one control per row; widgets fill cells left to right in
        // creation order, so the order of the calls below is the visual order.
        setLayout(GridLayoutFactory.swtDefaults()
                .numColumns(2)
                .create());

        emailPattern = Pattern.compile(
                "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", 
                Pattern.CASE_INSENSITIVE);
        
        dataBinding = new DataBindingContext();
        
        createDefaultLabel(this, "Version:", VERSION_TOOLTIP); 
        
        versionTxt = createDefaultText(this);
        versionTxt.setMessage(VERSION_TOOLTIP);
        
        createDefaultLabel(this, "Title:", TITLE_TOOLTIP);
        
        titleTxt = createDefaultText(this);
        titleTxt.setMessage(TITLE_TOOLTIP);

        if (!minimal) {

            createDefaultLabel(this, "Description:", DESCRIPTION_TOOLTIP);
            
            // The description viewer uses a source-plus-preview layout that the toolbar later
            // replaces with its own preferred layout.
            descriptionTxt = new MarkdownViewer(this, 
                    MarkdownViewer.Layout.SOURCE_PREVIEW, 
                    SWT.BORDER);
            // Spanning two rows in the right column leaves the left cell of the next row free, and
            // the toolbar created below drops into that cell beneath the "Description:" label.
            GridDataFactory
                    .fillDefaults()
                    .span(1, 2)
                    .grab(true, true)
                    .applyTo(descriptionTxt);
            
            // Gives the markdown source viewer its own undo support and basic editing actions,
            // which plain Text fields get from the platform.
            SourceViewerFactory.supportUndo(descriptionTxt.getSourceViewer());
            SourceViewerFactory.addBasicSourceViewerActions(descriptionTxt.getSourceViewer());

            MarkdownViewerToolBar mkToolBar = new MarkdownViewerToolBar(this, SWT.VERTICAL);
            GridDataFactory
                    .fillDefaults()
                    .align(SWT.RIGHT, SWT.TOP)
                    .applyTo(mkToolBar);
            mkToolBar.setMarkdownViewer(descriptionTxt);
            // Called after setMarkdownViewer so the viewer takes whatever layout the toolbar
            // prefers.
            descriptionTxt.setViewerLayout(mkToolBar.getPreferredLayout());
            
            createDefaultLabel(this, "Terms Of Service:", TOS_TOOLTIP);
            
            tosTxt = createDefaultText(this);
            tosTxt.setMessage(TOS_TOOLTIP);

            createDefaultLabel(this, "Contact Name:", CONTACT_NAME_TOOLTIP);
            
            contactNameTxt = createDefaultText(this);
            contactNameTxt.setMessage(CONTACT_NAME_TOOLTIP);
            
            createDefaultLabel(this, "Contact URL:", CONTACT_URL_TOOLTIP);
            
            contactUrlTxt = createDefaultText(this);
            contactUrlTxt.setMessage(CONTACT_URL_TOOLTIP);

            createDefaultLabel(this, "Contact Email:", CONTACT_EMAIL_TOOLTIP);
            
            contactEmailTxt = createDefaultText(this);
            contactEmailTxt.setMessage(CONTACT_EMAIL_TOOLTIP);
        }

        createDefaultLabel(this, "License Name:", LICENSE_NAME_TOOLTIP);
        
        licenseNameTxt = createDefaultText(this);
        licenseNameTxt.setMessage(LICENSE_NAME_TOOLTIP);
        
        // Autocomplete only fills the text; the value still travels to the model through the
        // binding and its converter.
        new AutoCompleteField(licenseNameTxt, 
                new TextContentAdapter(), 
                RestApiGeneralForm.licenseProposals);

        if (!minimal) {
            createDefaultLabel(this, "License URL:", LICENSE_URL_TOOLTIP);
            
            licenseUrlTxt = createDefaultText(this);
            licenseUrlTxt.setMessage(LICENSE_URL_TOOLTIP);
        }
    }

    /**
     * Rebinds the form to a new API: old bindings go first, then the new widgets are loaded from
     * the model and bound; passing null leaves every widget unbound and detaches the description
     * listener.
     */
    public void setRestApi(RestApiObservable restApi) {

        // Skipped on the first call, when no API has been bound yet.
        if (this.restApi != null) {
            disposeBindings();
        }

        // Unbound, the form writes no description; a new API replaces the listener below.
        if (restApi == null && descriptionListener != null) {
            descriptionTxt.getDocument().removeDocumentListener(descriptionListener);
            descriptionListener = null;
        }

        this.restApi = restApi;

        if (this.restApi != null) {

            // The after-get validator checks the raw widget text before conversion: "1.0" passes
            // and "" fails, while "  " passes because the check does not trim; a failing status
            // stops the update, so the model keeps its old version and the field's decoration
            // shows the message.
            UpdateValueStrategy versionUpdateStrategy = new UpdateValueStrategy();
            versionUpdateStrategy.setAfterGetValidator(value -> {
                if (value == null || Strings.isNullOrEmpty((String) value)) {
                    return ValidationStatus.error("Version must not be blank");
                }
                return ValidationStatus.ok();
            });

            // Binds the text to the "version" bean property of the info observable, with the
            // validator above guarding writes.
            createBindValue("version",
                    versionTxt,
                    restApi.getInfoObservable(),
                    WidgetProperties.text(SWT.Modify),
                    InfoObservable.class,
                    versionUpdateStrategy);

            UpdateValueStrategy titleUpdateStrategy = new UpdateValueStrategy();
            titleUpdateStrategy.setAfterGetValidator(value -> {
                if (value == null || Strings.isNullOrEmpty((String) value)) {
                    return ValidationStatus.error("Title must not be blank");
                }
                return ValidationStatus.ok();
            });

            createBindValue("title", 
                    titleTxt,
                    restApi.getInfoObservable(),
                    WidgetProperties.text(SWT.Modify),
                    InfoObservable.class,
                    titleUpdateStrategy);

            UpdateValueStrategy licenseNameUpdateStrategy = new UpdateValueStrategy();
            licenseNameUpdateStrategy.setAfterGetValidator(value -> {
                if (value == null || Strings.isNullOrEmpty((String) value)) {
                    return ValidationStatus.error("License name must not be blank");
                }
                return ValidationStatus.ok();
            });

            // Targets "name" on the license observable; the contact name below uses the same
            // property name on a different bean class.
            createBindValue("name",
                    licenseNameTxt,
                    restApi.getInfoObservable().getLicenseObservable(),
                    WidgetProperties.text(SWT.Modify),
                    LicenseObservable.class,
                    licenseNameUpdateStrategy);

            // Minimal forms bind only version, title and license name.
            if (!minimal) {
                
                // The listener of the previous API goes first, so showing this API's description
                // writes nothing.
                if (descriptionListener != null) {
                    descriptionTxt.getDocument().removeDocumentListener(descriptionListener);
                }
                // nullToEmpty makes a missing description load as an empty document.
                descriptionTxt.setMarkdown(Strings.nullToEmpty(restApi.getInfoObservable().getDescription()));
                // Each time this listener fires it sends the whole document text as one
                // set-property operation through the undo manager; it is built with the value 800,
                // and its lambda captures this call's restApi.
                descriptionTxt.getDocument().addDocumentListener(descriptionListener = new DelayedDocumentListener(800,
                        (DocumentListener) (DocumentEvent e) -> {
                            undoManager.execute(GloopOperationFactory.createSetProperty(
                                    restApi.getInfoObservable(),
                                    "description",
                                    descriptionTxt.getDocument().get()));
                        }));
                
                UpdateValueStrategy tosUpdateStrategy = new UpdateValueStrategy();
                tosUpdateStrategy.setAfterGetValidator(value -> {
                    if (value != null && !Strings.isNullOrEmpty((String) value)) {
                        try {
                            new URL((String) value);
                        } catch (MalformedURLException e) {
                            return ValidationStatus.error(e.getLocalizedMessage());
                        }
                    }
                    return ValidationStatus.ok();
                });

                createBindValue("termsOfService",
                        tosTxt,
                        restApi.getInfoObservable(),
                        WidgetProperties.text(SWT.Modify),
                        InfoObservable.class,
                        tosUpdateStrategy);

                // No validator is passed, so createBindValue makes a default strategy and still
                // installs the undoable converter.
                createBindValue("name", contactNameTxt,
                        restApi.getInfoObservable().getContactObservable(),
                        WidgetProperties.text(SWT.Modify),
                        ContactObservable.class,
                        null);

                UpdateValueStrategy contactUrlUpdateStrategy = new UpdateValueStrategy();
                contactUrlUpdateStrategy.setAfterGetValidator(value -> {
                    if (value != null && !Strings.isNullOrEmpty((String) value)) {
                        try {
                            new URL((String) value);
                        } catch (MalformedURLException e) {
                            // Unlike the other URL checks, this status also carries the exception
                            // itself.
                            return ValidationStatus.error(e.getLocalizedMessage(), e);
                        }
                    }
                    return ValidationStatus.ok();
                });

                createBindValue("url",
                        contactUrlTxt,
                        restApi.getInfoObservable().getContactObservable(),
                        WidgetProperties.text(SWT.Modify),
                        ContactObservable.class,
                        contactUrlUpdateStrategy);

                // An empty email is allowed; any other text must match emailPattern in full.
                UpdateValueStrategy contactEmailUpdateStrategy = new UpdateValueStrategy();
                contactEmailUpdateStrategy.setAfterGetValidator(value -> {
                    if (value != null && !Strings.isNullOrEmpty((String) value) && !emailPattern
                            .matcher((String) value)
                            .matches()) {
                        return ValidationStatus.error("Invalid email format");
                    }
                    return ValidationStatus.ok();
                });

                createBindValue("email",
                        contactEmailTxt,
                        restApi.getInfoObservable().getContactObservable(),
                        WidgetProperties.text(SWT.Modify),
                        ContactObservable.class,
                        contactEmailUpdateStrategy);

                UpdateValueStrategy licenseUrlUpdateStrategy = new UpdateValueStrategy();
                licenseUrlUpdateStrategy.setAfterGetValidator(value -> {
                    if (value != null && !Strings.isNullOrEmpty((String) value)) {
                        try {
                            new URL((String) value);
                        } catch (MalformedURLException e) {
                            return ValidationStatus.error(e.getLocalizedMessage());
                        }
                    }
                    return ValidationStatus.ok();
                });

                // Same URL rule as the terms of service, applied to the license observable's
                // "url".
                createBindValue("url",
                        licenseUrlTxt,
                        restApi.getInfoObservable().getLicenseObservable(),
                        WidgetProperties.text(SWT.Modify),
                        LicenseObservable.class,
                        licenseUrlUpdateStrategy);
            }
        }
    }

    public RestApiObservable getRestApiObservable() {
        return restApi;
    }

    public DataBindingContext getDataBinding() {
        return dataBinding;
    }
    
    public UndoManager getUndoManager() {
        return undoManager;
    }

    public void setUndoManager(UndoManager undoManager) {

        this.undoManager = undoManager;
    }

    /**
     * Binds one text field to one bean property: it loads the model value into the widget,
     * installs an UndoableConverter so edits go through the undo manager, and records the
     * binding's decoration for later disposal.
     */
    private <T> void createBindValue(
            String property,
            Text text, 
            PropertyObservable model, 
            IWidgetValueProperty valueProperty, 
            Class<?> clazz, 
            UpdateValueStrategy targetToModel) {

        // The delayed observable reports a change only once typing pauses for 500 ms or the field
        // loses focus, so each pause produces one model update instead of one per keystroke.
        IObservableValue<T> targetObservable = (IObservableValue<T>) valueProperty.observeDelayed(500, text);
        // The raw Class cast lets the wildcard class pass to BeanProperties.value; the property
        // must exist on that bean class.
        IObservableValue<T> modelObservable = (IObservableValue<T>) BeanProperties
                .value((Class) clazz, property).observe(model);

        // Only a non-null model value is copied into the widget, and the cast assumes the property
        // holds a String.
        if (modelObservable.getValue() != null) {
            text.setText((String) modelObservable.getValue());
        }
        
        if (targetToModel == null) {
            targetToModel = new UpdateValueStrategy();
        }
        // setConverter replaces any converter already on the strategy but keeps the caller's
        // validators; the undo manager is captured now, which is why it must be set before
        // binding.
        targetToModel.setConverter(new UndoableConverter(String.class, 
                String.class, 
                text, model, property, undoManager));
        
        // A null model-to-target strategy gives the binding its default behaviour in that
        // direction, so model changes still reach the widget.
        Binding binding = dataBinding.bindValue(
                targetObservable,
                modelObservable,
                targetToModel,
                null);

        // Kept in the list so disposeBindings can remove the icon that ControlDecorationSupport
        // adds for validation status.
        decorations.add(ControlDecorationSupport.create(binding, SWT.TOP | SWT.LEFT));
    }
    
    /**
     * Labels align to the top-left and take no extra space, so a tall control such as the
     * description viewer does not center its label.
     */
    private Label createDefaultLabel(Composite parent, String text, String tooltip) {
        
        return (Label) LabelBuilder.newLabel(parent, text)
                .toolTipText(tooltip)
                .layoutData(GridDataFactory.swtDefaults()
                        .align(SWT.LEFT, SWT.TOP)
                        .grab(false, false)
                        .create())
                .build();
    }

    /**
     * Text fields fill and grab horizontally, so the right column takes every width the form
     * gains.
     */
    private Text createDefaultText(Composite parent) {

        return (Text) TextBuilder.newText(parent)
                .layoutData(GridDataFactory.swtDefaults()
                        .align(SWT.FILL, SWT.CENTER)
                        .grab(true, false)
                        .create())
                .build();
    }

    /**
     * Bindings and decorations are disposed before the widgets, so no binding outlives the
     * controls it observes.
     */
    @Override
    public void dispose() {
        disposeBindings();
        super.dispose();
    }

    /**
     * Disposing the context disposes every binding in it, but the decorations must be disposed one
     * by one from the list; the null check guards a context that was never created.
     */
    private void disposeBindings() {

        if (dataBinding != null) {
            dataBinding.dispose();
            decorations.forEach(ControlDecorationSupport::dispose);
            decorations.clear();
            // a disposed decoration leaves its icon on the form until the form is painted again
            redraw();
        }
    }
}
