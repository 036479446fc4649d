package io.toro.coder.gloop.apidesign.ui.rest.response;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static io.toro.coder.gloop.apidesign.ui.SwtTestSupport.findAll;
import static io.toro.coder.gloop.apidesign.ui.SwtTestSupport.spinUntil;

import io.toro.coder.gloop.apidesign.core.HttpStatus;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.gloop.object.property.GloopString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The New Response wizard's pages with their bindings, on a shell (needs a display, e.g. Xvfb). */
class ResponseWizardPagesTest {
    private final Display display = Display.getDefault();
    private final Shell shell = new Shell(display);
    private final List<Control> controls = new ArrayList<>();

    @AfterEach
    void dispose() {
        shell.dispose();
    }

    @Test
    void statusComboAndDescriptionAreBoundToThePage() {
        inRealm(() -> statusComboAndDescriptionAreBoundToThePageInRealm());
    }

    private void statusComboAndDescriptionAreBoundToThePageInRealm() {
        ResponseWizardStatusDescriptionPage page = create(new ResponseWizardStatusDescriptionPage(java.util.Set.of(200)));
        Combo combo = find(Combo.class);
        assertFalse(Arrays.stream(combo.getItems()).anyMatch(item -> item.startsWith("(200)")));
        assertTrue(page.isPageComplete());

        combo.select(1);
        combo.notifyListeners(SWT.Selection, new Event());
        assertEquals(combo.getText(), "(" + page.getResponseStatus() + ") " + HttpStatus.get(page.getResponseStatus()));

        find(StyledText.class).setText("x".repeat(1025));
        spinUntil(() -> page.getResponseDescription().length() == 1025, 5000);
        assertEquals(IMessageProvider.WARNING, page.getMessageType());
        assertEquals("Maximum length is 1024 characters", page.getMessage());
        assertTrue(page.isPageComplete());
    }

    @Test
    void withEveryStatusTakenTheStatusPageCannotComplete() {
        inRealm(() -> withEveryStatusTakenTheStatusPageCannotCompleteInRealm());
    }

    private void withEveryStatusTakenTheStatusPageCannotCompleteInRealm() {
        ResponseWizardStatusDescriptionPage page = create(new ResponseWizardStatusDescriptionPage(HttpStatus.HTTP_STATUS.keySet()));
        assertNull(page.getResponseStatus());
        // the validation error keeps the page incomplete; JFace shows it once the user edits
        assertFalse(page.isPageComplete());
    }

    @Test
    void propertyPageNeedsANameForANewPropertyOnly() {
        inRealm(() -> propertyPageNeedsANameForANewPropertyOnlyInRealm());
    }

    private void propertyPageNeedsANameForANewPropertyOnlyInRealm() {
        GloopObjectObservable<?> id = GloopObservableFactory.make(CoderGloopResolver.empty(), false, null, new GloopString("id"));
        ResponseWizardGloopPropertyPage page = create(new ResponseWizardGloopPropertyPage("Body", List.of(id)));
        assertTrue(page.isNewProperty());
        assertFalse(page.isPageComplete());

        Text name = find(Text.class);
        name.setText("id");
        assertEquals("'id' already exists", page.getErrorMessage());
        name.setText("quantity");
        assertNull(page.getErrorMessage());
        assertTrue(page.isPageComplete());
        assertEquals("quantity", page.makeGloopObject().getName());

        // the combo's rows are None, New and the properties: picking "id" hides the new-property rows
        Table table = find(TableCombo.class).getTable();
        table.setSelection(2);
        Event click = new Event();
        click.item = table.getItem(2);
        table.notifyListeners(SWT.Selection, click);
        assertSame(id, page.getGloopObject());
        spinUntil(() -> !name.getVisible(), 5000);
        assertFalse(name.getVisible());
    }

    /** The workbench gives data binding a default realm on the UI thread; a plain test must do so itself. */
    private void inRealm(Runnable test) {
        Realm.runWithDefault(DisplayRealm.getRealm(display), test);
    }

    /** The page as its wizard dialog builds it (WizardPageSupport needs the dialog). */
    private <P extends WizardPage> P create(P page) {
        Wizard wizard = new Wizard() {
            @Override
            public boolean performFinish() {
                return true;
            }
        };
        wizard.addPage(page);
        new WizardDialog(shell, wizard).create();
        controls.addAll(findAll((Composite) page.getControl(), Control.class));
        return page;
    }

    private <T extends Control> T find(Class<T> type) {
        return controls.stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }
}
