package com.welrinia.administracionlotteryventas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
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

    /** Picks an entry of the item list that the screen opened last. */
    protected static void choose(String entry) {
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf(entry));
    }

    /** The text of the message dialog that the screen showed last. */
    protected static String lastMessage() {
        TextView t = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return t == null ? "" : t.getText().toString();
    }
}
