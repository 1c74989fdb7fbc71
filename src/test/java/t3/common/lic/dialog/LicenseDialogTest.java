/*
 * Drives the licence dialogs through their real SWT widgets. Each test queues steps with script
 * and then opens a dialog whose modal loop runs on the test thread, and a display timer acts on
 * whichever shell appears. Steps find widgets by walking the control tree, fire Selection events
 * directly and record what they read into seen, which the test checks once the dialog returns. A
 * step that throws runs inside the dialog's event loop, not the test method, so its error is kept
 * in failure and rethrown after all shells are disposed.
 */
package t3.common.lic.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.common.account.AccountSession;
import t3.common.lic.LicenseManager;
import t3.common.lic.NoLicense;
import t3.common.lic.account.AccountLicense;
import t3.dataman.gui.AppSession;
import t3.dataman.gui.AppWindowComponent;
import t3.utils.state.ParamMap;

/** The licence dialogs driven as a user does, through scripted steps on the open shells. */
class LicenseDialogTest {

    @TempDir
    Path home;

    /**
     * Display.getDefault gives this thread's display, so every dialog and timer in a test shares
     * the test thread.
     */
    private final Display display = Display.getDefault();
    /**
     * Holds the texts read by steps, in the order the steps ran; tests assert on it after the
     * dialog returns.
     */
    private final List<String> seen = new ArrayList<>();
    /**
     * script sets this when a step throws or runs out of time, and closeLeftShells rethrows it.
     */
    private Throwable failure;

    @BeforeEach
    void freshDataFolder() {
        System.setProperty("dataman.home", home.toString());
        LicenseManager.clearCache();
    }

    @AfterEach
    void closeLeftShells() throws Throwable {
        // Disposes any shell a failing step or dialog left open, so the next test starts with
        // none.
        for (Shell s : display.getShells()) {
            s.dispose();
        }
        if (failure != null) {
            throw failure;
        }
    }

    @Test
    void startsOnATrialAndMyLicenseShowsEachRowWithItsPanel() {
        // With an empty data folder, the start check begins a trial and reports a usable licence.
        assertTrue(LicenseCheck.run(null));

        // The three tree rows are account, trial and extended trial, and selecting each one must
        // bring its own panel to the top of the stack.
        script(step("My License", s -> {
            Tree tree = find(s, Tree.class).get(0);
            assertEquals(3, tree.getItemCount());
            String[] panels = { "ActionPanel", "TrialLicensePanel", "TrialExtensionDialog" };
            for (int i = 0; i < 3; i++) {
                seen.add(tree.getItem(i).getText());
                select(tree, i);
                assertEquals(panels[i], topPanel(s).getClass().getSimpleName());
            }
            // The extension request is refused here, and the panel's labels or links must say
            // "refused".
            click(s, "Request trial extension");
            assertTrue(texts(topPanel(s)).contains("refused"));
            click(s, "Close");
        }));
        // show blocks until Close ends the dialog, so the asserts below see everything the step
        // recorded.
        LicenseDialog.show(null, false);
        assertTrue(seen.get(0).endsWith("Not logged in"));
        assertTrue(seen.get(1).startsWith("Trial License - Valid until"));
        assertEquals("Trial License (extended) - Available", seen.get(2));
    }

    @Test
    void disablingTheTrialLeavesNoValidLicenceAndEnablingItRestoresIt() {
        script(step("My License", s -> {
            Tree tree = find(s, Tree.class).get(0);
            select(tree, 1);
            // Disabling takes effect for a new LicenseManager straight away and removes the
            // extended-trial row, leaving two rows.
            click(s, "Disable my trial license");
            assertFalse(new LicenseManager().hasValidLicense());
            assertEquals("Trial License - Disabled", tree.getItem(1).getText());
            assertEquals(2, tree.getItemCount());
            click(s, "Close");
        }));
        LicenseDialog.show(null, false);

        script(step("My License", s -> {
            select(find(s, Tree.class).get(0), 1);
            // Pressing OK in the same shell has to end the dialog so that show returns; after
            // that, the start check finds a valid licence again.
            click(s, "Enable my trial license");
            click(s, "OK");
        }));
        assertTrue(LicenseCheck.run(null));
    }

    @Test
    void importedKeysAreRefusedWithTheMessageOfTheirCase() {
        // Each row holds key text, first name, last name, email and a phrase the error must
        // contain. key wraps terms in the BEGIN/END frame, so the first, third and fourth rows
        // reach term parsing. The second is not a key, the fifth is empty, and the last two fail
        // field checks with an empty first name and an incomplete email.
        String[][] cases = {
            { key("format=1\ncustomer=A\neditions=PRO\nseats=1\nexpires=2099-01-01\ntimeLimited=true\nsignature=AAAA"),
                "Ann", "Lee", "ann@example.org", "corrupted" },
            { "not a key", "Ann", "Lee", "ann@example.org", "corrupted" },
            { key("format=1\neditions=PRO\nexpires=2020-01-01\ntimeLimited=true"), "Ann", "Lee", "ann@example.org",
                "expired on" },
            { key("format=99\neditions=PRO"), "Ann", "Lee", "ann@example.org", "newer versions" },
            { "", "Ann", "Lee", "ann@example.org", "could not find any license" },
            { "x", "", "Lee", "ann@example.org", "mandatory" },
            { "x", "Ann", "Lee", "ann@", "mandatory" } };
        // Each case adds three steps: open the import dialog, fill its four text fields and press
        // OK, then record and dismiss the error shell.
        List<Step> steps = new ArrayList<>();
        for (String[] c : cases) {
            steps.add(step("My License", s -> click(s, "Import license key...")));
            steps.add(step("Import License Key", s -> {
                List<Text> fields = find(s, Text.class);
                // This assumes the first four Text controls in tree order are key, first name,
                // last name and email.
                for (int i = 0; i < 4; i++) {
                    fields.get(i).setText(c[i]);
                }
                click(s, "OK");
            }));
            steps.add(step("Error", s -> {
                seen.add(texts(s));
                click(s, "OK");
            }));
        }
        steps.add(step("My License", s -> click(s, "Close")));
        script(steps.toArray(new Step[0]));
        LicenseDialog.show(null, false);

        for (int i = 0; i < cases.length; i++) {
            // The recorded text is passed as the message, so a failing case shows the whole error.
            assertTrue(seen.get(i).contains(cases[i][4]), seen.get(i));
        }
        // None of the refused keys may become the primary licence.
        assertTrue(new LicenseManager().getPrimaryLicense() instanceof NoLicense);
    }

    @Test
    void theLoginCodeDialogShowsItsErrorForARefusedCode() {
        script(step("My License", s -> click(s, "Sign in with a login code...")),
                step("Paste login code here", s -> {
                    find(s, Text.class).get(0).setText("123-456");
                    click(s, "OK");
                }),
                new Step(s -> s.getText().equals("Paste login code here") && errorShown(s), s -> {
                    seen.add("error");
                    click(s, "Cancel");
                }),
                step("My License", s -> click(s, "Close")));
        LicenseDialog.show(null, false);
        assertEquals(List.of("error"), seen);
    }

    @Test
    void aLoginCodeRefusedAfterCancelTouchesNoDisposedWidget() throws InterruptedException {
        // A future that the test completes by hand lets it refuse the code only after Cancel has
        // disposed the dialog.
        CompletableFuture<Void> pending = new CompletableFuture<>();
        script(step("Paste login code here", s -> {
            find(s, Text.class).get(0).setText("123-456");
            click(s, "OK");
            click(s, "Cancel");
        }));
        // open returns once Cancel disposes the dialog, and the lambda hands every submitted code
        // the same pending future.
        new LoginCodeDialog(null, code -> pending).open();
        // The future is completed from another thread, like a reply arriving off the UI thread,
        // and join makes sure it has finished before dispatching.
        Thread refuse = new Thread(() -> pending.completeExceptionally(new IllegalStateException("refused")));
        refuse.start();
        refuse.join();
        // Running the queued events lets the dialog react to the failure after it is disposed; SWT
        // rethrows an exception raised there, which would fail the test.
        while (display.readAndDispatch()) {
            // the failure's update runs here
        }
    }

    @Test
    void signingOutWithTheMainWindowOpenAsksToCloseAndClosesTheDialog() {
        // An open main window makes sign-out ask for confirmation in a shell titled "Sign out and
        // close".
        AppSession app = new AppWindowComponent().createAppWindow(new ParamMap());
        script(step("My License", s -> click(s, "Sign out")),
                step("Sign out and close", s -> {
                    seen.add(s.getText());
                    click(s, "OK");
                }));
        LicenseDialog.show(app.getShell(), false);
        assertEquals(List.of("Sign out and close"), seen);
        app.getShell().close();
        assertTrue(app.getShell().isDisposed());
    }

    @Test
    void theStartCheckShowsTheNoticeForTheAccountState() {
        // titles[i] is the notice title expected for states[i].
        String[] titles = { "Why can't I use my license?", "License usage limit reached", "No seat assigned",
            "License information out of date" };
        AccountSession.State[] states = { AccountSession.State.NO_LICENSE, AccountSession.State.USAGE_LIMIT,
            AccountSession.State.NO_SEAT, AccountSession.State.STALE };
        for (int i = 0; i < states.length; i++) {
            AccountSession.State state = states[i];
            script(step(titles[i], s -> {
                seen.add(s.getText());
                click(s, "OK");
            }));
            // The inline session gives only an email and one state with no licence, which is all
            // the notice needs to pick its title.
            LicenseCheck.showAccountNotice(null, new AccountSession() {
                public String getEmail() {
                    return "ann@example.org";
                }

                public State getState() {
                    return state;
                }

                public AccountLicense getLicense() {
                    return null;
                }
            });
        }
        assertEquals(List.of(titles), seen);
    }

    private static boolean errorShown(Shell s) {
        // Only a visible label counts, so an error label that exists but is hidden is not taken as
        // shown.
        return find(s, Label.class).stream().anyMatch(l -> l.isVisible() && l.getText().startsWith("Sorry"));
    }

    /**
     * Frames terms as an importable key: the UTF-8 bytes in MIME Base64, which breaks lines at 76
     * characters, placed between the BEGIN and END lines.
     */
    private static String key(String terms) {
        return "--- BEGIN LICENSE KEY ---\n"
                + Base64.getMimeEncoder().encodeToString(terms.getBytes(StandardCharsets.UTF_8))
                + "\n--- END LICENSE KEY ---";
    }

    private static Control topPanel(Shell s) {
        // Returns the top control of the first composite with a StackLayout in tree order, which
        // is the panel currently shown; it throws NoSuchElementException if there is no such
        // composite.
        return find(s, Composite.class).stream().filter(c -> c.getLayout() instanceof StackLayout)
                .map(c -> ((StackLayout) c.getLayout()).topControl).findFirst().get();
    }

    private static void select(Tree tree, int index) {
        TreeItem item = tree.getItem(index);
        // setSelection alone fires no event, so a Selection event carrying the item is sent to run
        // the dialog's listener.
        tree.setSelection(item);
        Event e = new Event();
        e.item = item;
        tree.notifyListeners(SWT.Selection, e);
    }

    private static void click(Shell s, String text) {
        for (Control c : find(s, Control.class)) {
            // Labels are compared with mnemonic ampersands and outer spaces removed, and hidden
            // buttons are skipped, so the first visible match in tree order is the one clicked.
            if (c instanceof Button && ((Button) c).getText().replace("&", "").trim().equals(text) && c.isVisible()) {
                // A radio button is selected before the event so its listener sees the state that
                // a real click leaves.
                if ((c.getStyle() & SWT.RADIO) != 0) {
                    ((Button) c).setSelection(true);
                }
                c.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Collects the texts of labels and links, one per line in tree order, and ignores other
     * controls.
     */
    private static String texts(Control root) {
        StringBuilder sb = new StringBuilder();
        for (Control c : find(root, Control.class)) {
            if (c instanceof Label) {
                sb.append(((Label) c).getText()).append('\n');
            } else if (c instanceof Link) {
                sb.append(((Link) c).getText()).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Searches depth first, starting with root itself and visiting parents before children;
     * callers that index into the result rely on this order.
     */
    private static <T> List<T> find(Control root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    /**
     * when picks the shell a step applies to, and action then acts on that shell.
     */
    private record Step(Predicate<Shell> when, Consumer<Shell> action) {
    }

    private static Step step(String title, Consumer<Shell> action) {
        return new Step(s -> s.getText().equals(title), action);
    }

    /**
     * Runs each step, in order, on the first visible shell it matches. A failed step, or steps left
     * after 20 s, close all shells and fail the test.
     */
    private void script(Step... steps) {
        // The timer takes steps off the front of this copy, so steps run strictly in order.
        List<Step> queue = new ArrayList<>(List.of(steps));
        long deadline = System.currentTimeMillis() + 20_000;
        // The timer re-arms itself every 50 ms before it works, so it keeps polling while no
        // matching shell is shown and while a step's click opens a nested modal loop.
        display.timerExec(50, new Runnable() {
            @Override
            public void run() {
                // Once the queue is empty the timer stops, because it no longer re-arms itself.
                if (queue.isEmpty()) {
                    return;
                }
                display.timerExec(50, this);
                try {
                    if (System.currentTimeMillis() > deadline) {
                        throw new AssertionError("steps left: " + queue.size());
                    }
                    for (Shell s : display.getShells()) {
                        // Only the head step is tried, and at most one step runs per tick.
                        if (!s.isDisposed() && s.isVisible() && queue.get(0).when().test(s)) {
                            queue.remove(0).action().accept(s);
                            return;
                        }
                    }
                } catch (Throwable th) {
                    // Clearing the queue stops the timer, and closing every shell lets the dialog
                    // call blocking the test return so that closeLeftShells can rethrow.
                    failure = th;
                    queue.clear();
                    for (Shell s : display.getShells()) {
                        s.close();
                    }
                }
            }
        });
    }
}
