/*
 * Checks the lottery list screen against the back end's loteria rows. Renaming the first of its
 * two lotteries through the row menu's "Cambiar Nombre" dialog must store the new name with its
 * inner space, and the row must show it again. A lottery whose idlotesuper is empty must still be
 * listed.
 */
package com.welrinia.administracionlotteryventas;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The lottery list: what is changed there reaches the back end as typed. */
public class LoteriasTest extends BackendTest {

    @Test
    public void aRenamedLotteryKeepsItsSpaces() throws Exception {
        signIn("admin", "1234");
        ListadodeLoterias screen = open(ListadodeLoterias.class);
        ListView list = screen.findViewById(R.id.lvJugadas);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        clickRow(list, 0);
        choose("Cambiar Nombre");
        Dialog d = ShadowDialog.getLatestDialog();
        type(d, R.id.edtNombre, "Nacional Tarde");
        d.findViewById(R.id.btnAceptar).performClick();
        // The stored name is awaited first, then the adapter is awaited again, because the first
        // row's text only matches once the list is rebuilt after the save.
        waitFor(() -> "Nacional Tarde".equals(backend.rows("loteria").get(0).get("nombre")));
        waitFor(() -> list.getAdapter() != null
                && ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt4)).getText().toString().equals("Nacional Tarde"));
    }

    @Test
    public void aLotteryWithoutSuperPalePartnerIsListed() throws Exception {
        // Empties the second lottery's super pale partner before sign-in, so the list loads that
        // row already changed.
        backend.rows("loteria").get(1).put("idlotesuper", "");
        signIn("admin", "1234");
        ListadodeLoterias screen = open(ListadodeLoterias.class);
        ListView list = screen.findViewById(R.id.lvJugadas);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }
}
