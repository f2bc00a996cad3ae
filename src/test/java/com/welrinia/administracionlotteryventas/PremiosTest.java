/*
 * Exercises the prizes screen against the back end's premio and loteria rows. The first test goes
 * from the main menu to Premios, picks yesterday in the date dialog and reads the listed numbers.
 * It then publishes three prizes for the second lottery through its dialog and returns to the
 * menu. The second test adds a lottery of the client from the Agregar dialog. The text helper
 * reads one cell of a list by building that row's view through the adapter.
 */
package com.welrinia.administracionlotteryventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Map;

/** Premios, opened from the main menu: listing, publishing and adding lotteries. */
public class PremiosTest extends BackendTest {

    private static String text(ListView list, int row, int id) {
        // getView with a null convertView builds a new row, so the text follows the adapter's
        // current data rather than a reused view.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void yesterdaysPrizesAreListedAndPublished() throws Exception {
        // Yesterday every lottery has closed, whatever the hour the test runs.
        LocalDate ayer = LocalDate.now().minusDays(1);
        backend.rows("premio").get(0).put("fecha", ayer.toString());
        signIn("admin", "1234");
        MenuPrincipal menu = open(MenuPrincipal.class);
        click(menu, R.id.btnPremios);
        Intent next = shadowOf(menu).getNextStartedActivity();
        // The next activity is not started by itself here, so Premios is built from the intent the
        // menu recorded.
        Premios premios = Robolectric.buildActivity(Premios.class, next).setup().get();
        ListView list = premios.findViewById(R.id.lvJugadas);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        click(premios, R.id.btnFecha);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(ayer.getYear(), ayer.getMonthValue() - 1, ayer.getDayOfMonth());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> list.getAdapter() != null && text(list, 0, R.id.txt1).equals("25"));
        assertEquals("Nacional", text(list, 0, R.id.txt6));

        clickRow(list, 1);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btnAceptar).performClick();
        // Accepting with all prize fields empty must be refused before anything is sent.
        assertTrue(lastMessage().contains("Digite el Primer Premio"));
        type(d, R.id.edtP1, "11");
        type(d, R.id.edtP2, "25");
        type(d, R.id.edtP3, "30");
        d.findViewById(R.id.btnAceptar).performClick();
        waitFor(() -> list.getAdapter() != null && text(list, 1, R.id.txt1).equals("11"));
        Map<String, String> loteka = backend.rows("premio").get(1);
        // The stored row must hold yesterday's date, lottery 2 and the three typed prizes in
        // order, for example the date followed by "2 11 25 30".
        assertEquals(ayer + " 2 11 25 30", String.join(" ", loteka.get("fecha"), loteka.get("idloteria"), loteka.get("p1"), loteka.get("p2"), loteka.get("p3")));

        click(premios, R.id.btnSalir);
        assertEquals(MenuPrincipal.class.getName(), shadowOf(premios).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agregarAddsALotteryOfTheClient() throws Exception {
        signIn("admin", "1234");
        Premios premios = open(Premios.class);
        waitFor(() -> ((TextView) premios.findViewById(R.id.tvregistro)).getText().toString().equals("2"));
        click(premios, R.id.btnAgregar);
        ListView candidates = waitForDialogWith(R.id.lvJugadas).findViewById(R.id.lvJugadas);
        int real = -1;
        // The candidate is found by the text "3" in txt5; if no row matches, real stays -1.
        for (int i = 0; i < candidates.getAdapter().getCount(); i++)
            if (text(candidates, i, R.id.txt5).equals("3")) real = i;
        clickRow(candidates, real);
        waitFor(() -> backend.rows("loteria").get(2).get("cli").equals("1"));
        ListView list = premios.findViewById(R.id.lvJugadas);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
    }
}
