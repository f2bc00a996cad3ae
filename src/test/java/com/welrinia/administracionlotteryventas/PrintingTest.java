/*
 * Prints tickets, the cuadre and the test page on each printer mode through Robolectric's
 * Bluetooth shadows. A test pairs one device at ADDRESS under a chosen name and stores the address
 * and mode in the perfil preferences. It then opens a screen and clicks print. Output is checked
 * either in the log of the tag a mode writes to, DatecsPrinter or BluetoothService, or in the
 * bytes a socket receives. socketOutput is called before the click that prints, and received reads
 * what its background reader has gathered so far.
 */
package com.welrinia.administracionlotteryventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/** Printing on the three printer kinds: Datecs (mode 1), the zj SDK (mode 2) and the inner printer's socket (mode 3). */
public class PrintingTest extends BackendTest {

    /**
     * Every test printer uses this one address; each pair call gives it a new name and makes it
     * the only bonded device.
     */
    private static final String ADDRESS = "00:11:22:33:44:01";

    /** Pairs one printer under the given name and turns Bluetooth on. */
    private static void pair(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice(ADDRESS);
        shadowOf(printer).setName(name);
        shadowOf(adapter).setBondedDevices(Set.of(printer));
    }

    private void choosePrinter(int mode) {
        // dirimp holds the printer address and modprin the mode, 1 to 3. commit writes them at
        // once, before the screen reads them.
        ctx.getSharedPreferences("perfil", Context.MODE_PRIVATE).edit().putString("dirimp", ADDRESS).putInt("modprin", mode).commit();
    }

    /** What the next socket connection to the printer receives; each connection gets a new socket, as on a device. */
    private static ByteArrayOutputStream socketOutput() throws IOException {
        ShadowBluetoothDevice.reset();
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // The sink blocks until bytes arrive, so it is drained on its own thread. Each byte is
        // written under the buffer's lock, which received also takes. The loop ends at end of
        // stream or on an IOException.
        Thread reader = new Thread(() -> {
            try {
                for (int b; (b = sink.read()) != -1; ) synchronized (got) { got.write(b); }
            } catch (IOException ended) { }
        });
        // A daemon thread does not keep the JVM running if the stream never ends.
        reader.setDaemon(true);
        reader.start();
        return got;
    }

    private static String received(ByteArrayOutputStream got) {
        synchronized (got) { return got.toString(); }
    }

    private static List<String> printed(String tag, String containing) {
        // Returns every logged message of the tag that contains the text, so the size of the list
        // tells how many prints have been made.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).filter(m -> m.contains(containing)).collect(Collectors.toList());
    }

    /** Opens a ticket of the tickets report, by its row, with "Verlo", as the user does. */
    private static DetTicket openTicket(int row) throws InterruptedException {
        ReportedeTicket report = open(ReportedeTicket.class);
        ListView tickets = report.findViewById(R.id.lvJugadas);
        waitFor(() -> tickets.getAdapter() != null && tickets.getAdapter().getCount() == 3);
        clickRow(tickets, row);
        choose("Verlo");
        // The report finishes after "Verlo", and DetTicket is then built from the intent it
        // recorded.
        waitFor(report::isFinishing);
        return Robolectric.buildActivity(DetTicket.class, shadowOf(report).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aTicketIsReprintedTwiceFromOneScreen() throws Exception {
        signIn("admin", "1234");
        pair("ZJ-5802");
        choosePrinter(2);
        DetTicket det = openTicket(0);
        ListView plays = det.findViewById(R.id.lvJugadas);
        waitFor(() -> plays.getAdapter() != null && plays.getAdapter().getCount() == 3);
        click(det, R.id.btnCrearTicket);
        waitFor(() -> printed("BluetoothService", "TICKET NO.").size() == 1);
        // A second print from the same screen must also arrive, raising the count of printed
        // tickets from one to two.
        click(det, R.id.btnCrearTicket);
        waitFor(() -> printed("BluetoothService", "TICKET NO.").size() == 2);
    }

    @Test
    public void aTicketReprintedInTwoColumnsOnTheDatecsPrinterPairsOnlyPlaysOfOneLottery() throws Exception {
        signIn("admin", "1234");
        pair("Printer");
        choosePrinter(1);
        ctx.getSharedPreferences("perfil", Context.MODE_PRIVATE).edit().putInt("impjugcol", 1).commit();
        DetTicket det = openTicket(1);
        // The returned buffer is not kept; the socket is only set up so the Datecs connection has
        // somewhere to write.
        socketOutput();
        click(det, R.id.btnCrearTicket);
        waitFor(() -> printed("DatecsPrinter", "TICKET NO.").size() == 1);
        // Ticket 1002: one Nacional play (10.00), then one Loteka play (30.00).
        String text = printed("DatecsPrinter", "TICKET NO.").get(0);
        // The 10.00 of the Nacional play must come before the name Loteka, so plays of different
        // lotteries are not put side by side.
        assertTrue(text.indexOf("10.00") < text.indexOf("Loteka"));
    }

    @Test
    public void theCuadrePrintsOnEachKindOfPrinter() throws Exception {
        signIn("admin", "1234");
        pair("Printer");
        choosePrinter(1);
        Cuadre cuadre = open(Cuadre.class);
        choose("Central-B001");
        waitFor(() -> ((TextView) cuadre.findViewById(R.id.tvCanTickVal)).getText().toString().equals("2"));

        ByteArrayOutputStream datecs = socketOutput();
        click(cuadre, R.id.btnImprimir);
        waitFor(() -> printed("DatecsPrinter", "REPORTE").size() == 1);
        // Beside the log, the raw bytes on the socket must hold the line that starts with {reset}
        // before Validos.
        assertTrue(received(datecs).contains("{reset} Validos: "));

        choosePrinter(2);
        click(cuadre, R.id.btnImprimir);
        waitFor(() -> printed("BluetoothService", "REPORTE").size() == 1);
        click(cuadre, R.id.btnImprimir);
        // Mode 2 prints again on every request, so the count rises from one to two.
        waitFor(() -> printed("BluetoothService", "REPORTE").size() == 2);

        choosePrinter(3);
        // The inner printer is checked in the socket's bytes, since this test reads no log for
        // mode 3.
        ByteArrayOutputStream inner = socketOutput();
        click(cuadre, R.id.btnImprimir);
        waitFor(() -> received(inner).contains("REPORTE") && received(inner).contains("Validos:"));
    }

    @Test
    public void aCuadreForAPrinterThatIsNotPairedGoesToNoOtherDevice() throws Exception {
        signIn("admin", "1234");
        pair("InnerPrinter");
        choosePrinter(3);
        // Only the address is changed, to one that is not paired; mode 3 stays.
        ctx.getSharedPreferences("perfil", Context.MODE_PRIVATE).edit().putString("dirimp", "00:11:22:33:44:02").commit();
        Cuadre cuadre = open(Cuadre.class);
        choose("Central-B001");
        waitFor(() -> ((TextView) cuadre.findViewById(R.id.tvCanTickVal)).getText().toString().equals("2"));
        ByteArrayOutputStream paired = socketOutput();
        click(cuadre, R.id.btnImprimir);
        // Printing to the unpaired address must end in the toast below and leave the paired
        // printer's socket empty.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ERRo openin"));
        assertEquals("", received(paired));
    }

    @Test
    public void theTestPrintReachesThePrinterJustPicked() throws Exception {
        signIn("admin", "1234");
        pair("DPP-250");
        Configuracion config = open(Configuracion.class);

        socketOutput();
        click(config, R.id.btnConfiguracion);
        // The picker lists each device as its name and address on two lines, and choosing one
        // starts the test print.
        choose("DPP-250\n" + ADDRESS);
        waitFor(() -> printed("DatecsPrinter", "Gracias por usar").size() == 1);

        pair("ZJ-5802");
        click(config, R.id.btnConfiguracion);
        choose("ZJ-5802\n" + ADDRESS);
        waitFor(() -> printed("BluetoothService", "Gracias por usar").size() == 1);

        pair("InnerPrinter");
        ByteArrayOutputStream inner = socketOutput();
        click(config, R.id.btnConfiguracion);
        choose("InnerPrinter\n" + ADDRESS);
        waitFor(() -> received(inner).contains("Gracias por usar"));
        // Picking the device named InnerPrinter must store mode 3.
        assertEquals(3, ctx.getSharedPreferences("perfil", Context.MODE_PRIVATE).getInt("modprin", 0));
    }
}
