/*
 * Checks the sales reports against the back end's sample rows. It covers play totals filtered by
 * banca and lottery, Excel exports of the play report and of the intermediary commission, and
 * sales by banca with the caida. It also covers the detailed sales per play type, a pago in
 * Movimientos and a cuadre with nothing to print. Most tests load a report, wait for a known
 * total, then move its dates to a day without sales and expect zeros. Exports go through the
 * Downloads provider, which turns each inserted row into a real file that jxl then reads back.
 */
package com.welrinia.administracionlotteryventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

/** The sales reports, read from the back end's replies. */
public class ReportesTest extends BackendTest {

    /** Moves a report to 1 January 2020, a day without sales: its start date first, then its end. */
    private static void pickDayWithoutSales(Activity report, int start) {
        // The start button differs by report, while the end button is btnFechaFin in each of them.
        pickDate(report, start, 2020, 0, 1);
        pickDate(report, R.id.btnFechaFin, 2020, 0, 1);
    }

    @Test
    public void thePlayReportFiltersByBancaAndLottery() throws Exception {
        signIn("admin", "1234");
        ReportedeJugadas report = open(ReportedeJugadas.class);
        TextView total = report.findViewById(R.id.edtTotal);
        // 415.00 is the total of all plays before any filter is chosen.
        waitFor(() -> total.getText().toString().equals("415.00"));
        // Central sells no Pick 4, Loteka only tripletas and super pales: the reply's last sections are empty.
        click(report, R.id.btnBancas);
        choose("Central-B001");
        waitFor(() -> total.getText().toString().equals("210.00"));
        click(report, R.id.btnLoterias);
        choose("Loteka");
        // Each filter narrows the one before: Central alone gives 210.00, and Central with Loteka
        // gives 50.00, of which 30.00 are super pales.
        waitFor(() -> total.getText().toString().equals("50.00"));
        assertEquals("30.00", ((TextView) report.findViewById(R.id.tvtotsup)).getText().toString());
        pickDayWithoutSales(report, R.id.btnFecha);
        waitFor(() -> total.getText().toString().equals("0.00"));
        // A day without sales must clear the super pale total as well as the main one.
        assertEquals("0.00", ((TextView) report.findViewById(R.id.tvtotsup)).getText().toString());
    }

    /** Lets the exports write into Downloads, as the device's media store does. */
    private static void shareThroughDownloads() {
        // Registers Downloads under the media store's authority, so the rows the export inserts
        // land in it.
        Robolectric.setupContentProvider(Downloads.class, MediaStore.AUTHORITY);
        // On a device Downloads lies in the external storage that the app's FileProvider shares.
        ShadowEnvironment.setExternalStorageDirectory(Downloads.folder().getParentFile().toPath());
        // The FileProvider keeps the folders it shares for the whole run; each test has its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Test
    public void thePlayReportsLastSheetRowHoldsOnlyItsOwnPlay() throws Exception {
        signIn("admin", "1234");
        ReportedeJugadas report = open(ReportedeJugadas.class);
        waitFor(() -> ((TextView) report.findViewById(R.id.edtTotal)).getText().toString().equals("415.00"));
        shareThroughDownloads();
        click(report, R.id.btnCompartir);
        choose("EXCEL");
        File[] xls = Downloads.folder().listFiles((dir, name) -> name.endsWith(".xls"));
        // Opens the first .xls file in the folder that shareThroughDownloads set for this test.
        Sheet sheet = Workbook.getWorkbook(xls[0]).getSheet(0);
        // Seven plays: two full rows of three, then the last one alone.
        assertEquals("4321|$5.00||||", sheet.getCell(0, 15).getContents().trim() + "|" + sheet.getCell(1, 15).getContents().trim()
                + "|" + sheet.getCell(3, 15).getContents() + "|" + sheet.getCell(4, 15).getContents()
                + "|" + sheet.getCell(6, 15).getContents() + "|" + sheet.getCell(7, 15).getContents());
    }

    /** The device's media store, as far as the exports use it: a file in Downloads for each row inserted. */
    public static class Downloads extends ContentProvider {
        /**
         * The folder is taken from the external storage directory, so it follows the one
         * shareThroughDownloads sets.
         */
        static File folder() {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // The file is named by the DISPLAY_NAME the export inserts, and the returned Uri is
            // the insert Uri with that name appended.
            File file = new File(folder(), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            Uri row = uri.buildUpon().appendPath(file.getName()).build();
            // The stream is made only when it is asked for on that Uri. The folder is created
            // then, and FileNotFoundException is rethrown unchecked because the supplier cannot
            // throw a checked exception.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
                folder().mkdirs();
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new UncheckedIOException(e);
                }
            });
            return row;
        }
        /**
         * Only insert does any work; the other operations return null or 0.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void theIntermediaryCommissionIsExportedToExcel() throws Exception {
        signIn("admin", "1234");
        Configuracion config = open(Configuracion.class);
        click(config, R.id.btnIntermediarios);
        waitForDialogWith(R.id.lvJugadas);
        shareThroughDownloads();

        ReportedeComisionIntermediario report = open(ReportedeComisionIntermediario.class);
        click(report, R.id.btnBancas);
        choose("1-Pedro Perez");
        ListView list = report.findViewById(R.id.lvJugadas);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        click(report, R.id.btnCompartir);
        choose("EXCEL");

        File[] xls = Downloads.folder().listFiles((dir, name) -> name.endsWith(".xls"));
        // One export must write exactly one file.
        assertEquals(1, xls.length);
        Sheet sheet = Workbook.getWorkbook(xls[0]).getSheet(0);
        // Row 8 holds the single commission line: intermediary, banca code, banca name and its
        // 210.00.
        assertEquals("Pedro Perez B001 Central 210.00", sheet.getCell(0, 8).getContents() + " " + sheet.getCell(1, 8).getContents()
                + " " + sheet.getCell(2, 8).getContents() + " " + sheet.getCell(3, 8).getContents());
        // The cell at column 6, row 10 must carry the same total the screen shows.
        assertEquals("TOTAL:" + ((TextView) report.findViewById(R.id.edtTotal)).getText(), sheet.getCell(6, 10).getContents());
        Intent chooser = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The file is shared through a chooser whose inner intent carries the stream.
        assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void salesByBancaTakeTheCaidaOffAPositiveBalanceOnly() throws Exception {
        // With no premio rows there are no prizes to take off the balances.
        backend.rows("premio").clear();
        signIn("admin", "1234");
        Reportes menu = open(Reportes.class);
        click(menu, R.id.btnRepVentaxBanca);
        ReporteVentasXBancas report = Robolectric.buildActivity(ReporteVentasXBancas.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        TextView ventas = report.findViewById(R.id.tvTotVent);
        waitFor(() -> ventas.getText().toString().equals("415.00"));
        // Central: 210 - 21 of commission leaves 189, 5% of it falls; Norte has no caida.
        assertEquals("369.40 9.45 359.95", ((TextView) report.findViewById(R.id.tvTotBal)).getText() + " "
                + ((TextView) report.findViewById(R.id.tvCaida)).getText() + " " + ((TextView) report.findViewById(R.id.tvneto)).getText());
        pickDayWithoutSales(report, R.id.btnFecha);
        waitFor(() -> ventas.getText().toString().equals("0.00"));
        // With no sales the list gets no adapter at all, and the net falls to 0.00.
        assertEquals(null, ((ListView) report.findViewById(R.id.lvJugadas)).getAdapter());
        assertEquals("0.00", ((TextView) report.findViewById(R.id.tvneto)).getText().toString());
    }

    @Test
    public void aPagoToABancaIsRegisteredUpToItsBalance() throws Exception {
        // The hyphen in the name checks that the banca is chosen by its full label,
        // Central-Sur-B001.
        backend.rows("banca").get(0).put("nombre", "Central-Sur");
        signIn("admin", "1234");
        Movimientos movs = open(Movimientos.class);
        choose("Central-Sur-B001");
        click(movs, R.id.btnCrear);
        Dialog d = waitForDialogWith(R.id.edtLCantidad);
        assertEquals("Pago", ((TextView) d.findViewById(R.id.tvCobPag)).getText().toString());
        ((TextView) d.findViewById(R.id.edtLCantidad)).setText("70000");
        d.findViewById(R.id.btnAceptar).performClick();
        // 70000 is above the balance and refused, while 100 fits and is then registered.
        assertTrue(lastMessage().contains("no puede ser mayor"));
        ((TextView) d.findViewById(R.id.edtLCantidad)).setText("100");
        d.findViewById(R.id.btnAceptar).performClick();
        waitFor(() -> ((TextView) movs.findViewById(R.id.tvTotpagos)).getText().toString().equals("100.00"));
        assertEquals("Pago a banca", backend.rows("movimiento").get(0).get("desc"));
    }

    @Test
    public void theDetailedSalesSumEachPlayType() throws Exception {
        signIn("admin", "1234");
        ReporteVentasXBancasDet report = open(ReporteVentasXBancasDet.class);
        TextView quinielas = report.findViewById(R.id.tvtotquin);
        waitFor(() -> quinielas.getText().toString().equals("300.00"));
        int[] ids = {R.id.tvTtvtotpal, R.id.tvtottrip, R.id.tvtotsup, R.id.tvtotp3, R.id.tvtotp4};
        StringBuilder totals = new StringBuilder();
        for (int id : ids) totals.append(((TextView) report.findViewById(id)).getText()).append(' ');
        // These 115.00 plus the 300.00 of quinielas give the 415.00 of all plays.
        assertEquals("50.00 20.00 30.00 10.00 5.00 ", totals.toString());
        pickDayWithoutSales(report, R.id.btnFecha);
        waitFor(() -> quinielas.getText().toString().equals("0.00"));
        // The record count drops to 0 along with the totals.
        assertEquals("0", ((TextView) report.findViewById(R.id.edtReg)).getText().toString());
    }

    @Test
    public void aCuadreOfADayWithoutTicketsHasNothingToPrint() throws Exception {
        // The second ticket's estado is set to 0, and the cuadre must then show 1 in tvCanAnul
        // before the date is moved.
        backend.rows("ticket").get(1).put("estado", "0");
        signIn("admin", "1234");
        Cuadre cuadre = open(Cuadre.class);
        choose("Central-B001");
        waitFor(() -> ((TextView) cuadre.findViewById(R.id.tvCanAnul)).getText().toString().equals("1"));
        pickDayWithoutSales(cuadre, R.id.btnFechaIni);
        // The empty day is reported by a toast, and printing is then refused with a message.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("No se han encontrado ticket"));
        click(cuadre, R.id.btnImprimir);
        assertEquals("Lo sentimos, pero no encontramos nada para imprimir", lastMessage());
    }
}
