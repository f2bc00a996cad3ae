package com.welrinia.administracionlotteryventas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import lvbackend.Backend;

/** Runs the app's screens against the back-end stand-in of stubs/backend, started on R.string.urlcon's port. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    protected Context ctx;
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        File db = new File(ctx.getString(R.string.dbpath));
        db.getParentFile().mkdirs();
        db.delete();
        // A device has an ANDROID_ID, which DatosEquipos.getIdEqp sends; Robolectric's has none.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        backend = new Backend(8089, Paths.get("stubs/backend/seed.txt"));
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
    }

    /** Lets the app's AsyncTasks reach the back end and run their onPostExecute. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the screen did not get its reply", done.getAsBoolean());
    }

    /** Signs in through MainActivity, as a user does, and returns the screen it opened. */
    protected Intent signIn(String user, String password) throws InterruptedException {
        ctx.getSharedPreferences("perfil", Context.MODE_PRIVATE).edit().putString("cdc", "82L26").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.edtUsuario)).setText(user);
        ((EditText) main.findViewById(R.id.edtContrasena)).setText(password);
        main.findViewById(R.id.btnEntrar).performClick();
        waitFor(() -> main.findViewById(R.id.btnEntrar).isEnabled() || main.isFinishing());
        return shadowOf(main).getNextStartedActivity();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("i", "").putExtra("ini", true)).setup().get();
    }

    protected static void click(Activity a, int id) {
        ((Button) a.findViewById(id)).performClick();
    }

    /** Taps a row of a list, as the user does. */
    protected static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Waits until the screen shows a dialog holding the view id, and returns it. */
    protected static Dialog waitForDialogWith(int id) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Sets a date (month from 0) through the picker that a button of the screen opens. */
    protected static void pickDate(Activity a, int button, int year, int month, int day) {
        click(a, button);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a text into an edit box of a dialog. */
    protected static void type(Dialog d, int id, String text) {
        ((android.widget.EditText) d.findViewById(id)).setText(text);
    }

    /** Picks an entry of the item list that the screen opened last. */
    protected static void choose(String entry) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView items = d instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) d).getListView() : ((android.app.AlertDialog) d).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (items.getAdapter().getItem(i).toString().equals(entry)) clickRow(items, i);
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog that the screen showed last. */
    protected static void press(int button) {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(button)
                : ((android.app.AlertDialog) d).getButton(button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the message dialog that the screen showed last, progress dialogs aside. */
    protected static String lastMessage() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof android.app.ProgressDialog) continue;
            TextView t = shown.get(i).findViewById(android.R.id.message);
            return t == null ? "" : t.getText().toString();
        }
        return "";
    }
}
