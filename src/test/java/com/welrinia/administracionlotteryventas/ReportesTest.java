package com.welrinia.administracionlotteryventas;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

/** The sales reports, read from the back end's replies. */
public class ReportesTest extends BackendTest {

    @Test
    public void thePlayReportFiltersByBancaAndLottery() throws Exception {
        signIn("admin", "1234");
        ReportedeJugadas report = open(ReportedeJugadas.class);
        TextView total = report.findViewById(R.id.edtTotal);
        waitFor(() -> total.getText().toString().equals("415.00"));
        // Central sells no Pick 4, Loteka only tripletas and super pales: the reply's last sections are empty.
        click(report, R.id.btnBancas);
        choose("Central-B001");
        waitFor(() -> total.getText().toString().equals("210.00"));
        click(report, R.id.btnLoterias);
        choose("Loteka");
        waitFor(() -> total.getText().toString().equals("50.00"));
        assertEquals("30.00", ((TextView) report.findViewById(R.id.tvtotsup)).getText().toString());
    }
}
