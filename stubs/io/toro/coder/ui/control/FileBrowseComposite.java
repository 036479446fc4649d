// Small working replacement of the maker's UI library (controls), written from its callers.
package io.toro.coder.ui.control;

import io.toro.coder.ui.util.ValidationUtil;

import java.io.File;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** A text for a file path or URL with a Browse button that picks a local file. */
public class FileBrowseComposite extends Composite {
    private final Text text;
    private String[] extensions = {"*.*"};
    private String[] names = {"All (*.*)"};

    public FileBrowseComposite(Composite parent, int style, Shell shell) {
        super(parent, style);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(this);
        text = new Text(this, SWT.SINGLE | SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(text);
        Button browse = new Button(this, SWT.PUSH);
        browse.setText("Browse...");
        browse.addListener(SWT.Selection, e -> {
            FileDialog dialog = new FileDialog(shell != null ? shell : getShell(), SWT.OPEN);
            dialog.setFilterExtensions(extensions);
            dialog.setFilterNames(names);
            String path = dialog.open();
            if (path != null) {
                text.setText(path);
            }
        });
    }

    public Text getTextControl() {
        return text;
    }

    public String getText() {
        return text.getText();
    }

    public File getFile() {
        return new File(text.getText().trim());
    }

    public boolean isValidFile() {
        return !text.getText().isBlank() && getFile().isFile();
    }

    public boolean isValidUrl() {
        return ValidationUtil.isValidURL(text.getText().trim());
    }

    public boolean isValidFileOrUrl() {
        return isValidFile() || isValidUrl();
    }

    /** Alternating filter extension and name, e.g. {"*.json", "JSON (*.json)"}. */
    public void setExtensionsAndNames(String[] extensionsAndNames) {
        extensions = new String[extensionsAndNames.length / 2];
        names = new String[extensions.length];
        for (int i = 0; i < extensions.length; i++) {
            extensions[i] = extensionsAndNames[2 * i];
            names[i] = extensionsAndNames[2 * i + 1];
        }
    }

    public void setMessage(String message) {
        text.setMessage(message);
    }
}
