/*
 * Signs in as admin, opens ReportedeTicket and acts on the first listed ticket, checking the
 * outcome against backend.rows. Annulling sets the ticket's estado to "0" and raises the annulled
 * count. Paying succeeds once and is refused the second time. Viewing opens DetTicket, which
 * reprints on a Bluetooth address taken from the "perfil" preferences. Each test calls openReport
 * first.
 */
package com.welrinia.administracionlotteryventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/** The ticket report: annulling, paying, and viewing a ticket to reprint it. */
public class TicketsTest extends BackendTest {

    /**
     * Set by openReport, which each of the three tests calls before touching them.
     */
    private ReportedeTicket report;
    private ListView list;

    private void openReport() throws Exception {
        signIn("admin", "1234");
        report = open(ReportedeTicket.class);
        list = report.findViewById(R.id.lvJugadas);
        // The list is used only once its adapter exists and holds three rows. The assertions on
        // ticket 1001 below take row 0 to be that ticket.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
    }

    private Map<String, String> ticket(String numero) {
        // Optional.get throws NoSuchElementException when no ticket row has that numero, which
        // fails the test.
        return backend.rows("ticket").stream().filter(t -> t.get("numero").equals(numero)).findFirst().get();
    }

    @Test
    public void annullingATicketCountsItAsAnnulled() throws Exception {
        openReport();
        // All three tickets count as valid before anything is annulled.
        assertEquals("3", ((TextView) report.findViewById(R.id.tvCantVal)).getText().toString());
        clickRow(list, 0);
        choose("Anularlo");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ((TextView) report.findViewById(R.id.tvCantNul)).getText().toString().equals("1"));
        // An annulled ticket keeps its row, with estado set to "0".
        assertEquals("0", ticket("1001").get("estado"));
        assertTrue(lastMessage().contains("1001"));
    }

    @Test
    public void aPrizedTicketIsPaidOnceOnly() throws Exception {
        openReport();
        // The same payment runs twice on row 0. The first reply must mention success and the
        // second must say the ticket was already paid.
        for (String expected : new String[]{"exitosamente", "ya fue pagado"}) {
            clickRow(list, 0);
            choose("Pagarlo");
            press(DialogInterface.BUTTON_POSITIVE);
            waitFor(() -> lastMessage().contains(expected));
        }
        assertEquals("1", ticket("1001").get("pagado"));
    }

    @Test
    public void aViewedTicketIsReprintedOnTheChosenPrinter() throws Exception {
        openReport();
        clickRow(list, 0);
        choose("Verlo");
        // Choosing Verlo finishes the report. The Intent it started is then used below to build
        // DetTicket by hand.
        waitFor(report::isFinishing);
        Intent next = shadowOf(report).getNextStartedActivity();
        assertEquals(DetTicket.class.getName(), next.getComponent().getClassName());

        ctx.getSharedPreferences("perfil", Context.MODE_PRIVATE).edit().putString("dirimp", "bth://00:11:22:33:44:55").commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DetTicket det = Robolectric.buildActivity(DetTicket.class, next).setup().get();
        ListView plays = det.findViewById(R.id.lvJugadas);
        waitFor(() -> plays.getAdapter() != null && plays.getAdapter().getCount() == 3);
        click(det, R.id.btnCrearTicket);
        // The printed text is read from the log tag DatecsPrinter. The test waits for the first
        // entry, then checks the heading, the reprint mark, one play line and the totals line with
        // their exact spacing.
        waitFor(() -> ShadowLog.getLogsForTag("DatecsPrinter").size() > 0);
        String printed = ShadowLog.getLogsForTag("DatecsPrinter").get(0).msg;
        assertTrue(printed, printed.contains("TICKET NO.") && printed.contains("**REIMPRESO**") && printed.contains("25-47     PALE    50.00")
                && printed.contains("CANT JUG: 3        MONTO: 170.00"));
    }
}
