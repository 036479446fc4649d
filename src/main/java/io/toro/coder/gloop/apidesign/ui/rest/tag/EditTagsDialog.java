/*
 * Edits a list of items as lines of plain text in a titled dialog and, on OK, works out which
 * entries were dropped and which are new. The constructor keeps the given list as is.
 * createDialogArea writes one line per item. okPressed splits the text back into lines and fills
 * the removed and added lists, which callers read after the dialog closes.
 */
package io.toro.coder.gloop.apidesign.ui.rest.tag;

import io.toro.coder.ui.control.builder.CompositeBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class EditTagsDialog<T> extends TitleAreaDialog {

	private StyledText textArea;
	private List<T> items;
	private List<T> added;
	private List<T> removed;

	public EditTagsDialog(Shell parentShell, List<T> list) {
		super(parentShell);
		items = list;
		added = new ArrayList<>();
		removed = new ArrayList<>();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogComposite = (Composite) super.createDialogArea(parent);
		setTitle("Tags");
		setMessage("Enter a new line to add a tag");

		Composite composite = (Composite) CompositeBuilder.newComposite(dialogComposite)
				.layout(GridLayoutFactory.swtDefaults().create())
				.layoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create())
				.build();

		textArea = new StyledText(composite, SWT.MULTI | SWT.BORDER);
		textArea.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		// String.valueOf turns a null item into the text null rather than failing.
		textArea.setText(String.join("\n",
				items.stream().map(item -> String.valueOf(item)).toArray(String[]::new)));


		return composite;
	}

	// Each line of the text area becomes one entry
	@SuppressWarnings("unchecked")
	public List<T> makeNewList() {
		// String.split drops trailing empty strings, so "a\nb\n\n" gives [a, b], while an empty
		// text area gives one empty string. The strings are cast to T unchecked, and Arrays.asList
		// returns a fixed-size list.
		return (List<T>) (List<?>) Arrays.asList(textArea.getText().split("\n"));
	}

	public List<T> getList() {
		return items;
	}

	public List<T> getAdded() {
		return added;
	}

	public List<T> getRemoved() {
		return removed;
	}

	@Override
	protected void okPressed() {
		List<T> newList = makeNewList();
		// Removed holds the original items with no matching line. Added holds new, non-blank
		// lines, each once.
		items.forEach(item -> {
			if (!newList.contains(item)) {
				removed.add(item);
			}
		});
		newList.forEach(item -> {
			if (!items.contains(item) && !added.contains(item)) {
				// Blank or whitespace-only lines never reach added. A line such as " a" is added
				// untrimmed, and it does not match an item "a".
				if (!String.valueOf(item).trim().isEmpty()) {
					added.add(item);
				}
			}
		});

		super.okPressed();
	}


}
