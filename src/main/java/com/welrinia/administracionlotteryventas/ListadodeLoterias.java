/*
 * Shows the client's lotteries from a local SQLite table LOTERIAS that is refreshed from a server,
 * and lets the user change each lottery's settings through server calls. Each server action is an
 * AsyncTask. It builds a query URL from the base URL, the "cdc" preference and activity fields
 * such as idLote, setEst or the tj flags, then sends it via Transporte on a background thread. On
 * an "OK" reply most tasks pass the payload to getLotFromServ, which rewrites LOTERIAS and starts
 * askCarListLoteMain to reload the list. Fields act as state shared between tap handlers and
 * tasks, so a field must be set before the task that reads it starts, and an empty reply offers a
 * retry that runs the same task again.
 */
package com.welrinia.administracionlotteryventas;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ListadodeLoterias extends AppCompatActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {
    /**
     * The one database handle for this screen. OpendbConn opens it in onCreate and only Go closes
     * it, just before the activity finishes. Every cursor query and the LOTERIAS rewrite run on
     * it, including askCarListLoteMain's query on its worker thread.
     */
    SQLiteDatabase Conn = null;
    Context ctx;
    Button btnSalir, btnAgregar;
    DatosEquipos datosEqp;
    SharedPreferences settings;
    ModFecha modfecha;
    ListView lvJugadas, lvLotser;
    TextView txt1, txt4, tvregistro;
    /**
     * Position of the row tapped in the add-lottery dialog. After the server accepts that lottery,
     * askSetLotCli removes this index from resultslbs, so it must still match the list as it was
     * shown.
     */
    int posLot = -1;
    /**
     * isOpenHr picks askModHr's mode: true fetches the current closing times to fill the hours
     * dialog, and false sends the edited la, sa and dom. AplicatTipoaTodas picks whether
     * askSettpJug targets the tapped lottery or sends l=-1 with aplt=1.
     */
    boolean isOpenHr, AplicatTipoaTodas;
    /**
     * 0 or 1, sent as the st parameter by askInaban and askInaSort. The row menu assigns it
     * immediately before starting either task, because the task reads the field later on a worker
     * thread.
     */
    int setEst;
    /**
     * idLote is the lottery the current action targets, taken from the tapped row. lsLoteSeld
     * holds the ids now in LOTERIAS in the form ";a;b;" so that a search for ";id;" matches whole
     * ids only. nmlote is a lottery name, URL-encoded when renaming. la, sa and dom hold the
     * weekday, Saturday and Sunday closing times.
     */
    String idLote, lsLoteSeld = "", nmlote, la, sa, dom;
    ServerResponses clsResp;
    /**
     * Candidate lotteries offered in the add dialog. askDescLotxCli rebuilds this list and
     * askSetLotCli removes entries from it as they are added.
     */
    ArrayList<buscResNota> resultslbs = new ArrayList<buscResNota>();

    /**
     * One 0/1 flag per play-type checkbox. showdlgJugadas resets and fills them before askSettpJug
     * sends them as q, t, s, p3, p and p4.
     */
    int tjQ = 0, tjT = 0, tjS = 0, tjP3 = 0, tjP = 0, tjP4 = 0;

    TimePickerDialog timePickerDialog;

    Calendar calendar;
    int hour;
    int minute;
    /**
     * Selects the field onTimeSet fills: 1 weekday, 2 Saturday, 3 Sunday. Each field's click
     * listener sets it just before opening the time picker.
     */
    int hr;
    /**
     * Fields of the hours dialog shown most recently. showdlgcntHor reassigns them each time it
     * runs, so onTimeSet always writes into the latest dialog.
     */
    EditText edtLunVie, edtSab, edtDom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The database is opened before any helper or task exists, because getCantPremProcesar3
        // and askCarListLoteMain query Conn directly.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listadode_loterias);
        ctx = ListadodeLoterias.this;
        OpendbConn();
        datosEqp = new DatosEquipos(ctx);
        modfecha = new ModFecha();
        settings = getSharedPreferences("perfil", Context.MODE_PRIVATE);
        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(this);
        btnAgregar = (Button) findViewById(R.id.btnAgregar);
        btnAgregar.setOnClickListener(this);
        lvJugadas = (ListView) findViewById(R.id.lvJugadas);
        tvregistro = (TextView) findViewById(R.id.tvregistro);

        // Tapping a row builds that lottery's action menu from the row's text views. txt7 carries
        // the lottery id, txt5 the state label, txt8 the draw flag and txt4 the name used as
        // title.
        lvJugadas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                txt1 = (TextView) view.findViewById(R.id.txt1);
                TextView txt2 = (TextView) view.findViewById(R.id.txt2);
                TextView txt5 = (TextView) view.findViewById(R.id.txt5);
                TextView txt7 = (TextView) view.findViewById(R.id.txt7);
                txt4 = (TextView) view.findViewById(R.id.txt4);
                TextView txt8 = (TextView) view.findViewById(R.id.txt8);

                // Stored in the field before any action runs, because every task reads idLote
                // itself rather than taking it as a parameter.
                idLote = txt7.getText().toString();
                final ArrayList<String> MemberList = new ArrayList<String>();
                MemberList.add("Tipos de Jugadas a Vender");
                MemberList.add("Cambiar Nombre");
                MemberList.add("Cambiar Horario");
                MemberList.add("Eliminar Loteria");
                // The label is "Activa" only when ESTADO was "1" (see getStado), so the menu
                // offers the opposite of the current state.
                if (txt5.getText().toString().equals("Activa")) {
                    MemberList.add("Inactivar Loteria");
                } else {
                    MemberList.add("Activar Loteria");
                }

                // txt8 carries the SORTEO value. "1" offers the close action, and any other value
                // offers the open action.
                if (txt8.getText().toString().equals("1")) {
                    MemberList.add("Cerrar Sorteo");
                } else {
                    MemberList.add("Abrir Sorteo");
                }

                // The method returns true when the stored prize count is 3 or 0, so the menu then
                // offers switching to one prize. For any other count it offers three.
                if (getCantPremProcesar3(idLote)) {
                    MemberList.add("Procesar 1 Solo Premio");
                } else {
                    MemberList.add("Procesar 3 Premios");
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle(txt4.getText().toString());
                builder.setIcon(R.drawable.ic_icono);
                // setItems passes the index of the tapped entry. The handler compares the label at
                // that index, so each label here must match the one compared below exactly.
                builder.setItems(MemberList.toArray(new String[0]),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, final int arg1) {
                                if (MemberList.get(arg1).equals("Tipos de Jugadas a Vender")) {
                                    nmlote = txt4.getText().toString();
                                    // nmlote is set first because askgetTpJug puts it in the title
                                    // of the dialog it opens.
                                    new askgetTpJug().execute();
                                } else if (MemberList.get(arg1).equals("Eliminar Loteria")) {
                                    new askdelLote().execute();
                                } else if (MemberList.get(arg1).equals("Inactivar Loteria")) {
                                    // setEst must be assigned before execute, since doInBackground
                                    // reads the field later.
                                    setEst = 0;
                                    new askInaban().execute();
                                } else if (MemberList.get(arg1).equals("Activar Loteria")) {
                                    setEst = 1;
                                    new askInaban().execute();
                                } else if (MemberList.get(arg1).equals("Cambiar Nombre")) {
                                    showdlgNombre("Nombre-" + txt4.getText().toString());
                                } else if (MemberList.get(arg1).equals("Cerrar Sorteo")) {
                                    setEst = 0;
                                    new askInaSort().execute();
                                } else if (MemberList.get(arg1).equals("Abrir Sorteo")) {
                                    setEst = 1;
                                    new askInaSort().execute();
                                } else if (MemberList.get(arg1).equals("Cambiar Horario")) {
                                    // Fetch mode: the task downloads the current times and then
                                    // opens showdlgcntHor. No dialog is passed yet, because there
                                    // is nothing for the task to close.
                                    isOpenHr = true;
                                    new askModHr(null).execute();
                                } else if (MemberList.get(arg1).equals("Procesar 1 Solo Premio")) {
                                    // The count is stored inside the task, so a retry resends the
                                    // same value even if the menu is used again meanwhile.
                                    new askSetCantPremLot(1).execute();
                                } else if (MemberList.get(arg1).equals("Procesar 3 Premios")) {
                                    new askSetCantPremLot(3).execute();
                                }


                            }

                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }


        });

        // First load: downloads the client's lottery list, which ends by filling lvJugadas from
        // the local table.
        new askDescListLoteMain().execute();
    }

    /**
     * Reads CANTPREMPROCESAR for the id from the local table. If no row matches, cantPr stays 0.
     * It returns true for 3 or 0, so a stored 3 gives true, 1 gives false, and an unknown id gives
     * true.
     */
    private boolean getCantPremProcesar3(String idloter) {
        int cantPr = 0;
        Cursor c = Conn.rawQuery("SELECT  CANTPREMPROCESAR FROM LOTERIAS WHERE IDLOTERIA=?", new String[]{idloter});
        if (c != null && c.moveToFirst()) {
            cantPr = c.getInt(0);
        }
        c.deactivate();
        c.close();

        if (cantPr == 3 || cantPr == 0) {
            return true;
        }
        return false;
    }

    /**
     * Rename dialog. It is not cancelable, so only its two buttons close it.
     */
    private void showdlgNombre(String ePts) {
        LayoutInflater factory = LayoutInflater.from(ctx);
        final View DialogView = factory.inflate(R.layout.dlgcambnomlote, null);
        final AlertDialog dialog = new AlertDialog.Builder(ctx).setView(DialogView).setCancelable(false)
                .show();

        TextView tvTitulo = (TextView) DialogView.findViewById(R.id.tvTitulo);
        final EditText edtNombre = (EditText) DialogView.findViewById(R.id.edtNombre);

        Button aceptar = (Button) DialogView.findViewById(R.id.btnAceptar);
        Button cancelar = (Button) DialogView.findViewById(R.id.btnCancelar);

        tvTitulo.setText(ePts);
        edtNombre.requestFocus();

        aceptar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input keeps the dialog open and shows a message. Any
                // other text closes it before the request starts.
                if (edtNombre.getText().toString().trim().equals("")) {
                    edtNombre.requestFocus();
                    datosEqp.showMsg("Info", "Digite el Nombre", android.R.drawable.ic_dialog_info);
                } else {
                    dialog.dismiss();
                    // The name is URL-encoded so spaces and symbols survive as the nl query
                    // parameter; for example "Loto Real" becomes "Loto+Real".
                    nmlote = UrlEncode(edtNombre.getText().toString());

                    // UrlEncode returns "xxxx" when encoding fails. Since encoding leaves "xxxx"
                    // unchanged, typing exactly that name is also rejected here.
                    if (!nmlote.equals("xxxx")) {
                        new askCambNom().execute();
                    } else {
                        datosEqp.showMsg("Error en el Nombre, Por favor verifique");
                    }

                }


            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Uses URLEncoder's form encoding with UTF-8: a space becomes '+' and non-ASCII characters
     * become %XX bytes. It returns "xxxx" only when the charset is reported as unsupported.
     */
    private String UrlEncode(String text1) {
        try {
            return URLEncoder.encode(text1, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "xxxx";
        }
    }

    /**
     * joads is ';'-separated, in the order Q, P, T, S, P3, P4, and "1" checks a box. For example
     * "1;0;1;0;0;1" checks Q, T and P4. The reply must hold at least six fields, because indexes 0
     * to 5 are read.
     */
    private void showdlgJugadas(String ePts, String joads) {
        LayoutInflater factory = LayoutInflater.from(ctx);
        final View DialogView = factory.inflate(R.layout.dlgjugadasx, null);
        final AlertDialog dialog = new AlertDialog.Builder(ctx).setView(DialogView).setCancelable(false)
                .show();

        TextView tvTitulo = (TextView) DialogView.findViewById(R.id.tvTitulo);
        final CheckBox chkQ = (CheckBox) DialogView.findViewById(R.id.chkQ);
        final CheckBox chkP = (CheckBox) DialogView.findViewById(R.id.chkP);
        final CheckBox chkT = (CheckBox) DialogView.findViewById(R.id.chkT);
        final CheckBox chkS = (CheckBox) DialogView.findViewById(R.id.chkS);

        final CheckBox chkP3 = (CheckBox) DialogView.findViewById(R.id.chkP3);
        final CheckBox chkP4 = (CheckBox) DialogView.findViewById(R.id.chkP4);

        Button acc = (Button) DialogView.findViewById(R.id.btnAceptar);
        Button aplAccAllLot = (Button) DialogView.findViewById(R.id.btnAplicarTodasLoterias);
        Button cancelar = (Button) DialogView.findViewById(R.id.btnCancelar);

        // Any value other than "1", such as "0", leaves that box unchecked, its default state.
        String[] mCont = joads.split(";");
        if (mCont[0].equals("1")) {
            chkQ.setChecked(true);
        }
        if (mCont[1].equals("1")) {
            chkP.setChecked(true);
        }
        if (mCont[2].equals("1")) {
            chkT.setChecked(true);
        }
        if (mCont[3].equals("1")) {
            chkS.setChecked(true);
        }

        if (mCont[4].equals("1")) {
            chkP3.setChecked(true);
        }
        if (mCont[5].equals("1")) {
            chkP4.setChecked(true);
        }

        tvTitulo.setText(ePts);

        // Works like the accept button, but sets AplicatTipoaTodas true so the task sends the
        // flags for every lottery with l=-1 instead of idLote.
        aplAccAllLot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // All flags are reset to 0 first, so an unchecked box sends 0 and not a value left
                // from an earlier dialog.
                tjQ = 0;
                tjP = 0;
                tjT = 0;
                tjS = 0;
                tjP3 = 0;
                tjP4 = 0;
                AplicatTipoaTodas = true;

                if (chkQ.isChecked()) {
                    tjQ = 1;
                }
                if (chkP.isChecked()) {
                    tjP = 1;
                }
                if (chkT.isChecked()) {
                    tjT = 1;
                }
                if (chkS.isChecked()) {
                    tjS = 1;
                }
                if (chkP3.isChecked()) {
                    tjP3 = 1;
                }
                if (chkP4.isChecked()) {
                    tjP4 = 1;
                }

                // Started only after the flags and mode are set, because the task reads these
                // fields when it builds the URL.
                new askSettpJug().execute();


            }


        });


        // Applies the checked play types to the tapped lottery only, by clearing AplicatTipoaTodas
        // before the task starts.
        acc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                tjQ = 0;
                tjP = 0;
                tjT = 0;
                tjS = 0;
                tjP3 = 0;
                tjP4 = 0;
                AplicatTipoaTodas = false;

                if (chkQ.isChecked()) {
                    tjQ = 1;
                }
                if (chkP.isChecked()) {
                    tjP = 1;
                }
                if (chkT.isChecked()) {
                    tjT = 1;
                }
                if (chkS.isChecked()) {
                    tjS = 1;
                }
                if (chkP3.isChecked()) {
                    tjP3 = 1;
                }
                if (chkP4.isChecked()) {
                    tjP4 = 1;
                }

                new askSettpJug().execute();

            }

        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Maps the stored ESTADO text to a label: "1" gives "Activa", and any other string, "0"
     * included, gives "Inactiva".
     */
    private String getStado(String ed) {

        if (ed.equals("1")) {
            return "Activa";
        } else {
            return "Inactiva";
        }

    }

    /**
     * sm holds records separated by '!' and fields by ';', eleven fields each: id, abbreviation,
     * name, three closing times, state, order, draw, super id and prize count. The table is
     * emptied first so that it mirrors the reply exactly. Each row's ID column is its position in
     * the reply.
     */
    private void getLotFromServ(String sm) {
        // With an empty where clause, delete removes every row of LOTERIAS.
        Conn.delete("LOTERIAS", "", null);
        // Restarts the id list with a leading ';'. Each id is then followed by ';', so ids 7 and
        // 12 give ";7;12;".
        lsLoteSeld = ";";
        String[] reg = sm.split("!");
        for (int y = 0; y < reg.length; y++) {
            String[] dat = reg[y].split(";");
            // Values are bound so quotes in names do not break the statement
            String INSERTSQL = "INSERT INTO  LOTERIAS (ID,IDLOTERIA,ABREVIATURA,NOMBRE,CIERRELAV,CIERRESAB,CIERREDOM,ESTADO ,ORDEN,SORTEO,IDLOTESUPER, CANTPREMPROCESAR)" +
                    "VALUES ( " + y + ",?,?,?,?,?" +
                    ",?,?,?,?,?,? );";
            // Values are numbered by field: 0 goes to IDLOTERIA, 3 to 5 get ":00" seconds appended
            // (so "12:55" becomes "12:55:00"), 6 is ESTADO, 7 is ORDEN, and 8 to 10 are SORTEO,
            // IDLOTESUPER and CANTPREMPROCESAR, passed through numValor; an empty IDLOTESUPER
            // is stored as -1.
            Conn.execSQL(INSERTSQL, new Object[]{numValor(dat[0]), dat[1], dat[2], dat[3] + ":00", dat[4] + ":00",
                    dat[5] + ":00", dat[6], dat[7], numValor(dat[8]), numValor(issuper(dat[9])), numValor(dat[10])});
            lsLoteSeld += dat[0] + ";";
        }
        // Started only after every insert is done, so the list is built from the table just
        // written.
        new askCarListLoteMain().execute();
    }

    /**
     * Trims the text, then returns a Long when it is an integer and a Double otherwise, so SQLite
     * binds a number. For example " 3 " gives 3L and "2.5" gives 2.5. Text that is neither throws
     * NumberFormatException from Double.valueOf, and this method does not catch it.
     */
    private Object numValor(String v) {
        String t = v.trim();
        try {
            return Long.valueOf(t);
        } catch (NumberFormatException e) {
            return Double.valueOf(t);
        }
    }

    /**
     * Returns es unchanged, or "-1" when es is null or empty.
     */
    private String issuper(String es) {
        if (es != null && !es.equals("")) {
            return es;
        } else {
            return "-1";
        }
    }

    /**
     * Shows resultslbs in a list. Each tap adds that lottery through askSetLotCli while the dialog
     * stays open, so several can be added in a row. lvLotser is kept in a field so the task can
     * rebind it.
     */
    private void showdlgcntPagos(String ePts) {
        LayoutInflater factory = LayoutInflater.from(ctx);
        final View DialogView = factory.inflate(R.layout.dlgloterias, null);
        final AlertDialog dialog = new AlertDialog.Builder(ctx).setView(DialogView).setCancelable(false)
                .show();

        TextView tvTitulo = (TextView) DialogView.findViewById(R.id.tvTitulo);
        lvLotser = (ListView) DialogView.findViewById(R.id.lvJugadas);
        lvLotser.setAdapter(new AdapBaseNota(ctx, resultslbs, 0));

        Button cancelar = (Button) DialogView.findViewById(R.id.btnCancelar);

        lvLotser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                txt1 = (TextView) view.findViewById(R.id.txt1);
                TextView txt2 = (TextView) view.findViewById(R.id.txt2);
                TextView txt5 = (TextView) view.findViewById(R.id.txt5);

                // In this list the lottery id sits in txt5, where askDescLotxCli put it with
                // setTxt5. The main list uses txt7 instead.
                idLote = txt5.getText().toString();
                // Saved together with idLote, so a successful add can drop this exact entry from
                // resultslbs.
                posLot = position;
                new askSetLotCli().execute();
            }

        });

        tvTitulo.setText(ePts);


        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Closes the database, starts the target activity with an empty "id" extra, then finishes this
     * one. Nothing here may use Conn afterwards.
     */
    void Go(Class cls) {
        ClosedbConn();
        Intent i = new Intent(ctx, cls);
        Bundle b = new Bundle();
        b.putString("id", "");
        i.putExtras(b);
        startActivity(i);
        finish();
    }

    @Override
    public void onClick(View view) {

        // Agregar downloads the lotteries that can still be assigned and opens the add dialog.
        if (view == btnAgregar) {
            new askDescLotxCli().execute();
        }


        if (view == btnSalir) {
            Go(Configuracion.class);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_listadode_loterias, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed and does nothing else.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void OpendbConn() {
        // Opens only once. CREATE_IF_NECESSARY creates the file at the dbpath resource path when
        // it does not exist.
        if (Conn == null) {
            Conn = SQLiteDatabase.openDatabase(getString(R.string.dbpath), null, SQLiteDatabase.CREATE_IF_NECESSARY);
        }
    }

    private void ClosedbConn() {
        // Only Go calls this, right before the activity finishes.
        if (Conn != null) {
            Conn.close();
        }
    }

    // Controla el boton BACK del equipo
    @Override
    public boolean onKeyDown(int nKeyCode, KeyEvent oEvent) {

        if (nKeyCode == KeyEvent.KEYCODE_BACK) {
            // Back is routed through the Salir button, so both ways out share Go's handling of the
            // database and navigation.
            btnSalir.performClick();
            return true;
        } else {
            return super.onKeyDown(nKeyCode, oEvent);
        }
    }

    /**
     * Two modes chosen by isOpenHr. Fetch mode sends b=1 and expects "weekday;saturday;sunday"
     * times, then opens the hours dialog. Save mode sends la, sa and do, expects the full lottery
     * list, closes dlgLocal and rewrites the table.
     */
    public class askModHr extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog = null;
        final DlgHandler handler = new DlgHandler();
        AlertDialog dlgLocal;

        public askModHr(AlertDialog dlg) {
            // The hours dialog to close after a successful save. It is null in fetch mode, where
            // it is never used.
            dlgLocal = dlg;
        }

        protected void onPreExecute() {

            // Shown on the UI thread before the request. onPostExecute dismisses it before it
            // handles the reply.
            dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Buscando Loterias</font>"), Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }

        protected void onPostExecute(Void unused) {


            if (dialog != null) {
                dialog.dismiss();
            }

            // An empty responseText counts as no reply at all. The user is asked whether to retry
            // rather than being shown a server message.
            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText, ctx);
                if (clsResp.getResp().equals("OK")) {
                    if (isOpenHr) {
                        // The payload is split on ';': index 0 is Monday to Friday, 1 is Saturday
                        // and 2 is Sunday, for example "12:55;12:55;11:55".
                        String[] hr = clsResp.getSms().split(";");

                        la = hr[0];
                        sa = hr[1];
                        dom = hr[2];

                        // txt4 is the name view of the row tapped last, so the title names the
                        // lottery being edited.
                        showdlgcntHor("Horarios-" + txt4.getText().toString());

                    } else {
                        Toast.makeText(ctx, "Se han modificado los horarios exitosamente", Toast.LENGTH_LONG).show();
                        // The hours dialog closes only after the server confirms, so on an error
                        // the user can still correct the times.
                        dlgLocal.dismiss();
                        getLotFromServ(clsResp.getSms());
                    }

                } else {
                    datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);

                }
            } else {
                AlertDialog.Builder d = new AlertDialog.Builder(ctx);
                d.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // The retry passes the same dialog, so a save can still close it.
                                // isOpenHr is unchanged, so the retry repeats the same mode.
                                new askModHr(dlgLocal).execute();
                            }
                        });
                d.show();
            }

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String URLString;
            if (isOpenHr) {

                URLString = datosEqp.getUrl() + "/mn_lotecli_lv.php?c=" + settings.getString("cdc", "") + "&l=" + idLote + "&b=1&h=1";
            } else {
                // The times are appended as typed in the dialog, in HH:mm form.
                URLString = datosEqp.getUrl() + "/mn_lotecli_lv.php?c=" + settings.getString("cdc", "") + "&l=" + idLote + "&la=" + la + "&sa=" + sa + "&do=" + dom + "&h=1";
            }

            // The reply is kept for onPostExecute, where an empty string is treated as no reply.
            responseText = new Transporte().enviar(modfecha.getStrUrl(URLString));
            // The URL and reply are logged only when the showtraza string resource is "1".
            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }

            return null;
        }

        protected void onProgressUpdate(Void... unsued) {

        }

    }

    /**
     * Downloads the client's whole lottery list with ls=1. On OK it rewrites the local table,
     * which then refreshes the screen.
     */
    public class askDescListLoteMain extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog = null;
        final DlgHandler handler = new DlgHandler();

        protected void onPreExecute() {

            dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Buscando Loterias</font>"), Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
            // The list is cleared before the request, so stale rows are not shown while it loads
            // or after a failure.
            lvJugadas.setAdapter(null);
        }

        protected void onPostExecute(Void unused) {


            if (dialog != null) {
                dialog.dismiss();
            }

            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText, ctx);
                if (clsResp.getResp().equals("OK")) {
                    getLotFromServ(clsResp.getSms());
                } else {
                    datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);

                }
            } else {
                AlertDialog.Builder d = new AlertDialog.Builder(ctx);
                d.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // A retry builds a new task, because an AsyncTask instance can
                                // only be executed once.
                                new askDescListLoteMain().execute();
                            }
                        });
                d.show();
            }

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String URLString = datosEqp.getUrl() + "/mn_lotecli_lv.php?c=" + settings.getString("cdc", "") + "&ls=1";

            responseText = new Transporte().enviar(modfecha.getStrUrl(URLString));
            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }

            return null;
        }

        protected void onProgressUpdate(Void... unsued) {

        }

    }

    /**
     * Adds lottery idLote to the client with r=1. On OK it removes the entry at posLot from the
     * add dialog's list, rebinds that list and rewrites the table with the returned list.
     */
    public class askSetLotCli extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog = null;
        final DlgHandler handler = new DlgHandler();

        protected void onPreExecute() {

            dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Buscando Loterias</font>"), Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
            lvJugadas.setAdapter(null);
        }

        protected void onPostExecute(Void unused) {


            if (dialog != null) {
                dialog.dismiss();
            }

            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText, ctx);
                if (clsResp.getResp().equals("OK")) {
                    // ArrayList.remove(int) removes by index, so posLot must still point at the
                    // tapped entry.
                    resultslbs.remove(posLot);
                    // The new adapter goes on lvLotser, the add dialog's list, so the added
                    // lottery disappears there while the dialog stays open.
                    lvLotser.setAdapter(new AdapBaseNota(ctx, resultslbs, 0));
                    // Rebuilds lsLoteSeld as well, so the next download of candidates also leaves
                    // this lottery out.
                    getLotFromServ(clsResp.getSms());
                } else {
                    datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);

                }
            } else {
                AlertDialog.Builder d = new AlertDialog.Builder(ctx);
                d.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // The retry reuses the current idLote and posLot, which a tap in
                                // the add list may have changed meanwhile.
                                new askSetLotCli().execute();
                            }
                        });
                d.show();
            }

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String URLString = datosEqp.getUrl() + "/mn_lotecli_lv.php?c=" + settings.getString("cdc", "") + "&l=" + idLote + "&r=1";

            responseText = new Transporte().enviar(modfecha.getStrUrl(URLString));
            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }


            return null;
        }

        protected void onProgressUpdate(Void... unsued) {

        }

    }

    /**
     * Sends e=1 for idLote. On OK the returned list replaces the local table.
     */
    public class askdelLote extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog = null;
        final DlgHandler handler = new DlgHandler();

        protected void onPreExecute() {

            dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Buscando Loterias</font>"), Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
            lvJugadas.setAdapter(null);
        }

        protected void onPostExecute(Void unused) {


            if (dialog != null) {
                dialog.dismiss();
            }

            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText, ctx);
                if (clsResp.getResp().equals("OK")) {
                    getLotFromServ(clsResp.getSms());
                } else {
                    datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);

                }
            } else {
                AlertDialog.Builder d = new AlertDialog.Builder(ctx);
                d.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                new askdelLote().execute();
                            }
                        });
                d.show();
            }

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String URLString = datosEqp.getUrl() + "/mn_lotecli_lv.php?c=" + settings.getString("cdc", "") + "&l=" + idLote + "&e=1";

            responseText = new Transporte().enviar(modfecha.getStrUrl(URLString));
            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }


            return null;
        }

        protected void onProgressUpdate(Void... unsued) {

        }

    }

    /**
     * Sends st=setEst with i=1 to set the lottery's state. The menu uses 0 for "Inactivar" and 1
     * for "Activar".
     */
    public class askInaban extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog = null;
        final DlgHandler handler = new DlgHandler();

        protected void onPreExecute() {

            dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Buscando Loterias</font>"), Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
            lvJugadas.setAdapter(null);
        }

        protected void onPostExecute(Void unused) {


            if (dialog != null) {
                dialog.dismiss();
            }

            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText, ctx);
                if (clsResp.getResp().equals("OK")) {
                    getLotFromServ(clsResp.getSms());
                } else {
                    datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);

                }
            } else {
                AlertDialog.Builder d = new AlertDialog.Builder(ctx);
                d.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                new askInaban().execute();
                            }
                        });
                d.show();
            }

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String URLString = datosEqp.getUrl() + "/mn_lotecli_lv.php?c=" + settings.getString("cdc", "") + "&l=" + idLote + "&st=" + setEst + "&i=1";

            responseText = new Transporte().enviar(modfecha.getStrUrl(URLString));
            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }


            return null;
        }

        protected void onProgressUpdate(Void... unsued) {

        }

    }

    /**
     * Sends st=setEst with s=1 to change the draw state. Unlike the other list-changing tasks, it
     * leaves the list visible while it waits.
     */
    public class askInaSort extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog = null;
        final DlgHandler handler = new DlgHandler();

        protected void onPreExecute() {

            dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Buscando Loterias</font>"), Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);

        }

        protected void onPostExecute(Void unused) {


            if (dialog != null) {
                dialog.dismiss();
            }

            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText, ctx);
                if (clsResp.getResp().equals("OK")) {
                    Toast.makeText(ctx, "Se ha modificado el sorteo exitosamente", Toast.LENGTH_LONG).show();
                    getLotFromServ(clsResp.getSms());
                } else {
                    datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);

                }
            } else {
                AlertDialog.Builder d = new AlertDialog.Builder(ctx);
                d.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                new askInaSort().execute();
                            }
                        });
                d.show();
            }

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String URLString = datosEqp.getUrl() + "/mn_lotecli_lv.php?c=" + settings.getString("cdc", "") + "&l=" + idLote + "&st=" + setEst + "&s=1";

            responseText = new Transporte().enviar(modfecha.getStrUrl(URLString));
            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }


            return null;
        }

        protected void onProgressUpdate(Void... unsued) {

        }

    }

    /**
     * Sends the prize count to a separate script, mn_stcntprmlt_lv.php, as cp. cpre is fixed when
     * the task is built, so a retry resends the same count.
     */
    public class askSetCantPremLot extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog = null;
        final DlgHandler handler = new DlgHandler();

        int cpre;

        public askSetCantPremLot(int cp) {

            cpre = cp;
        }

        protected void onPreExecute() {

            dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'> enviando CANT PREMIOS</font>"), Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }

        protected void onPostExecute(Void unused) {


            if (dialog != null) {
                dialog.dismiss();
            }

            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText, ctx);
                if (clsResp.getResp().equals("OK")) {
                    Toast.makeText(ctx, "Se ha modificado la cantidad exitosamente", Toast.LENGTH_LONG).show();
                    getLotFromServ(clsResp.getSms());

                } else {
                    datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);

                }
            } else {
                AlertDialog.Builder d = new AlertDialog.Builder(ctx);
                d.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                new askSetCantPremLot(cpre).execute();
                            }
                        });
                d.show();
            }

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String URLString = datosEqp.getUrl() + "/mn_stcntprmlt_lv.php?c=" + settings.getString("cdc", "") + "&l=" + idLote + "&cp=" + cpre;

            responseText = new Transporte().enviar(modfecha.getStrUrl(URLString));
            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }


            return null;
        }

        protected void onProgressUpdate(Void... unsued) {

        }

    }

    /**
     * Local only: reads LOTERIAS on a worker thread, builds one row object per record, then binds
     * the adapter and shows the count on the UI thread.
     */
    public class askCarListLoteMain extends AsyncTask<Void, Void, Void> {
        /**
         * A new list per task, so each reload starts empty and never appends to an earlier result.
         */
        ArrayList<buscResCuota> results = new ArrayList<buscResCuota>();
        int cantReg = 0;

        float total = 0;

        protected void onPreExecute() {


        }

        protected void onPostExecute(Void unused) {

            lvJugadas.setAdapter(new AdapBaseCuota(ctx, results, 3));
            tvregistro.setText("" + cantReg);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            buscResCuota wr;
            cantReg = 0;
            // Column indexes: 0 ID, 1 IDLOTERIA, 2 NOMBRE, 3 ABREVIATURA, 4 to 6 closing times, 7
            // ORDEN, 8 ESTADO, 9 SORTEO. The getString and getInt calls below depend on this
            // order.
            Cursor c = Conn.rawQuery("SELECT ID,IDLOTERIA,NOMBRE,ABREVIATURA,CIERRELAV,CIERRESAB,CIERREDOM,ORDEN ,ESTADO,SORTEO FROM LOTERIAS ORDER BY ORDEN ASC", null);
            if (c != null) {

                if (c.moveToFirst()) {
                    // The total number of rows, shown in tvregistro. It stays 0 when the table is
                    // empty.
                    cantReg = c.getCount();
                    // A do-while is correct here because moveToFirst succeeded, so at least one
                    // row exists.
                    do {

                        wr = new buscResCuota();
                        wr.set7(c.getString(1));//ID
                        wr.set4(c.getString(2));//loteria
                        wr.set1(c.getString(3));//ABREV
                        wr.set2("L/V: " + c.getString(4));//cieres l/v
                        wr.set6("SAB: " + c.getString(5));//cierre sabado
                        wr.set3("Dom: " + c.getString(6));//cierre Dom
                        wr.set5(getStado(c.getString(8)));//estado

                        wr.set8(c.getString(9));//SORTEO
                        // Reads ESTADO as a number: 1 gives colour flag 1 and any other value
                        // gives 0. This matches the "Activa" label from getStado.
                        if (c.getInt(8) == 1) {
                            wr.setCol(1);
                        } else {
                            wr.setCol(0);
                        }
                        results.add(wr);
                        c.moveToNext();
                    } while (!c.isAfterLast());

                }
            }
            c.deactivate();
            c.close();
            return null;
        }

    }


    /**
     * Sends the six play-type flags with j=1. On OK it only shows a toast, because play types are
     * not part of LOTERIAS and the list needs no reload.
     */
    public class askSettpJug extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog = null;
        final DlgHandler handler = new DlgHandler();

        protected void onPreExecute() {

            dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Buscando Loterias</font>"), Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }

        protected void onPostExecute(Void unused) {


            if (dialog != null) {
                dialog.dismiss();
            }

            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText, ctx);
                if (clsResp.getResp().equals("OK")) {
                    Toast.makeText(ctx, "Se han modificado las jugadas exitosamente", Toast.LENGTH_LONG).show();

                } else {
                    datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);

                }
            } else {
                AlertDialog.Builder d = new AlertDialog.Builder(ctx);
                d.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                new askSettpJug().execute();
                            }
                        });
                d.show();
            }

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String URLString;
            // Apply-to-all mode sends aplt=1 and l=-1 in place of idLote. Otherwise the flags go
            // to the tapped lottery only.
            if (AplicatTipoaTodas) {
                URLString = datosEqp.getUrl() + "/mn_lotecli_lv.php?c=" + settings.getString("cdc", "") + "&aplt=1&l=-1&q=" + tjQ + "&p=" + tjP + "&t=" + tjT + "&s=" + tjS + "&p3=" + tjP3 + "&p4=" + tjP4 + "&j=1";
            } else {
                URLString = datosEqp.getUrl() + "/mn_lotecli_lv.php?c=" + settings.getString("cdc", "") + "&l=" + idLote + "&q=" + tjQ + "&p=" + tjP + "&t=" + tjT + "&s=" + tjS + "&p3=" + tjP3 + "&p4=" + tjP4 + "&j=1";
            }

            responseText = new Transporte().enviar(modfecha.getStrUrl(URLString));
            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }

            return null;
        }

        protected void onProgressUpdate(Void... unsued) {

        }

    }

    /**
     * Fetches idLote's play-type flags with tj=1. On OK it opens showdlgJugadas with the payload,
     * titled with nmlote.
     */
    public class askgetTpJug extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog = null;
        final DlgHandler handler = new DlgHandler();

        protected void onPreExecute() {

            dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Buscando Loterias</font>"), Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }

        protected void onPostExecute(Void unused) {


            if (dialog != null) {
                dialog.dismiss();
            }

            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText, ctx);
                if (clsResp.getResp().equals("OK")) {
                    showdlgJugadas("Jugadas-" + nmlote, clsResp.getSms());
                } else {
                    datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);

                }
            } else {
                AlertDialog.Builder d = new AlertDialog.Builder(ctx);
                d.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                new askgetTpJug().execute();
                            }
                        });
                d.show();
            }

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String URLString = datosEqp.getUrl() + "/mn_lotecli_lv.php?c=" + settings.getString("cdc", "") + "&l=" + idLote + "&tj=1";

            responseText = new Transporte().enviar(modfecha.getStrUrl(URLString));
            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }

            return null;
        }

        protected void onProgressUpdate(Void... unsued) {

        }

    }

    /**
     * Downloads the lotteries the client can choose from via get_list_lotexcli_lv.php. It keeps
     * only those not already in LOTERIAS and opens the add dialog with them.
     */
    public class askDescLotxCli extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog = null;
        final DlgHandler handler = new DlgHandler();

        protected void onPreExecute() {

            dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Buscando Loterias</font>"), Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }

        protected void onPostExecute(Void unused) {


            if (dialog != null) {
                dialog.dismiss();
            }

            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText, ctx);
                if (clsResp.getResp().equals("OK")) {
                    // Emptied first, so the dialog reflects only this reply.
                    resultslbs.clear();
                    String[] reg = clsResp.getSms().split("!");
                    for (int y = 0; y < reg.length; y++) {
                        String[] datx = reg[y].split(";");
                        if (getString(R.string.showtraza).equals("1")) {
                            Log.e("ERR INI", "[lsLoteSeld]: " + "" + lsLoteSeld);
                            Log.e("ERR INI", "[dat[0]]: " + "" + datx[0]);
                        }
                        // Only lotteries not yet assigned are offered
                        if (lsLoteSeld.indexOf(";" + datx[0] + ";") < 0) {
                            buscResNota wr = new buscResNota();

                            // The candidate fields map to the row views: 0 goes to txt5 (the id
                            // read on tap), 1 to txt1, 2 to txt4, and 3 to 5 are the three closing
                            // times.
                            wr.setTxt4(datx[2]);
                            wr.setTxt1(datx[1]);
                            wr.setTxt5(datx[0]);
                            wr.setTxt2("L/V: " + datx[3]);
                            wr.setTxt6("SAB: " + datx[4]);
                            wr.setTxt3("DOM: " + datx[5]);

                            resultslbs.add(wr);

                        }
                    }
                    // Opens even when every candidate was filtered out, which leaves an empty
                    // list.
                    showdlgcntPagos("Agregar Loterias");
                } else {
                    datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);

                }
            } else {
                AlertDialog.Builder d = new AlertDialog.Builder(ctx);
                d.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                new askDescLotxCli().execute();
                            }
                        });
                d.show();
            }

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String URLString = datosEqp.getUrl() + "/get_list_lotexcli_lv.php?c=" + settings.getString("cdc", "");

            responseText = new Transporte().enviar(modfecha.getStrUrl(URLString));
            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }

            return null;
        }

        protected void onProgressUpdate(Void... unsued) {

        }

    }

    /**
     * Sends nmlote as nl with n=1. showdlgNombre encoded the name already, so it goes into the URL
     * as it is. On OK the returned list replaces the local table.
     */
    public class askCambNom extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog = null;
        final DlgHandler handler = new DlgHandler();

        protected void onPreExecute() {

            dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Buscando Loterias</font>"), Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
            lvJugadas.setAdapter(null);
        }

        protected void onPostExecute(Void unused) {


            if (dialog != null) {
                dialog.dismiss();
            }

            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText, ctx);
                if (clsResp.getResp().equals("OK")) {
                    getLotFromServ(clsResp.getSms());
                } else {
                    datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);

                }
            } else {
                AlertDialog.Builder d = new AlertDialog.Builder(ctx);
                d.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                new askCambNom().execute();
                            }
                        });
                d.show();
            }

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String URLString = datosEqp.getUrl() + "/mn_lotecli_lv.php?c=" + settings.getString("cdc", "") + "&l=" + idLote + "&nl=" + nmlote + "&n=1";

            responseText = new Transporte().enviar(modfecha.getStrUrl(URLString));
            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }


            return null;
        }

        protected void onProgressUpdate(Void... unsued) {

        }

    }


    /**
     * Opens a 24-hour TimePickerDialog set to the current hour and minute. The activity is its
     * listener, so onTimeSet receives the choice.
     */
    public void timePicker() {
        calendar = Calendar.getInstance(Locale.US);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        timePickerDialog = new TimePickerDialog(this, R.style.TimePickerTheme, this, hour, minute, true);
        timePickerDialog.getWindow().setBackgroundDrawableResource(R.color.blue);
        timePickerDialog.show();
    }


    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (hr == 1) {

            edtLunVie.setText(modfecha.isMenor(hourOfDay) + ":" + modfecha.isMenor(minute));
            edtLunVie.requestFocus();

        } else if (hr == 2) {
            edtSab.setText(modfecha.isMenor(hourOfDay) + ":" + modfecha.isMenor(minute));
            edtSab.requestFocus();
        } else if (hr == 3) {
            edtDom.setText(modfecha.isMenor(hourOfDay) + ":" + modfecha.isMenor(minute));
            edtDom.requestFocus();
        }
    }


    /**
     * Hours dialog. Tapping a field opens the time picker for it, and in fetch mode the fields
     * start filled with la, sa and dom. Accept checks the three fields in order, stops at the
     * first failure, and only then saves.
     */
    private void showdlgcntHor(String ePts) {
        LayoutInflater factory = LayoutInflater.from(ctx);
        final View DialogView = factory.inflate(R.layout.dlghorario, null);
        final AlertDialog dialog = new AlertDialog.Builder(ctx).setView(DialogView).setCancelable(false)
                .show();

        TextView tvTitulo = (TextView) DialogView.findViewById(R.id.tvTitulo);
        edtLunVie = (EditText) DialogView.findViewById(R.id.edtLunVie);
        edtSab = (EditText) DialogView.findViewById(R.id.edtSab);
        edtDom = (EditText) DialogView.findViewById(R.id.edtDom);


        // Each field sets hr before opening the picker, so onTimeSet knows which field to fill.
        edtLunVie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hr = 1;
                timePicker();
            }
        });

        edtSab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hr = 2;
                timePicker();
            }
        });


        edtDom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hr = 3;
                timePicker();
            }
        });


        Button aceptar = (Button) DialogView.findViewById(R.id.btnAceptar);
        Button cancelar = (Button) DialogView.findViewById(R.id.btnCancelar);

        TimePicker timePicker1 = (TimePicker) DialogView.findViewById(R.id.time_picker);
        // Shown in 24-hour format. The times sent come only from the three text fields.
        timePicker1.setIs24HourView(true);

        // Only fetch mode prefills the fields. The dialog is opened only from the fetch-mode
        // reply, so in practice they are always filled.
        if (isOpenHr) {
            setValHr(edtLunVie, la);
            setValHr(edtSab, sa);
            setValHr(edtDom, dom);
        }

        tvTitulo.setText(ePts);
        edtLunVie.requestFocus();

        aceptar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (validarhr(edtLunVie, "Lunes a Viernes")) {
                    if (validarhr(edtSab, "Sabado")) {
                        if (validarhr(edtDom, "Domingo")) {
                            // Switches askModHr to save mode before the task starts, since it
                            // reads isOpenHr in doInBackground.
                            isOpenHr = false;
                            la = getValHr(edtLunVie);
                            sa = getValHr(edtSab);
                            dom = getValHr(edtDom);

                            // Passes this dialog so the task closes it only after the server
                            // accepts the times.
                            new askModHr(dialog).execute();
                        }
                    }
                }
            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Returns true only when the text is not empty, contains ':', splits into exactly two parts
     * and both range checks pass. Each failure shows a message and moves focus back to the field.
     */
    boolean validarhr(EditText etd, String sTAG) {
        boolean[] ex = {false};

        if (etd.getText().toString().equals("")) {
            datosEqp.showMsg("Complete el Horario de (" + sTAG + ") no puede estar vacio");
            etd.requestFocus();
        } else if (etd.getText().toString().indexOf(":") < 0) {
            datosEqp.showMsg("EL horario de (" + sTAG + ") no es valido");
            etd.requestFocus();
        } else {
            // split drops trailing empty strings, so "12:" yields one part and fails the two-part
            // check, and "1:2:3" yields three parts and fails it as well.
            String[] hr = etd.getText().toString().split(":");
            Log.e("ERR INI", "LEN Z: " + hr.length);
            if (hr.length != 2) {
                datosEqp.showMsg("El formato de la hora no es valido (" + etd.getText().toString() + ") en el horario de (" + sTAG + ") no es valido, debe ser HH:mm");
                etd.requestFocus();
            } else {
                if (modfecha.getTextInttVal(hr[0]) < 0 || modfecha.getTextInttVal(hr[0]) > 23) {
                    datosEqp.showMsg("La Hora (" + hr[0] + ") en el horario de (" + sTAG + ") no es valido");
                    etd.requestFocus();
                } else if (modfecha.getTextInttVal(hr[1]) < 0 || modfecha.getTextInttVal(hr[1]) > 59) {
                    datosEqp.showMsg("Lo minutos (" + hr[1] + ") en el horario de (" + sTAG + ") no es valido");
                    etd.requestFocus();
                } else {
                    ex[0] = true;
                }
            }

        }

        return ex[0];
    }


    /**
     * Returns the field's text exactly as typed, with no trimming.
     */
    private String getValHr(EditText edt) {
        return edt.getText().toString();
    }

    private void setValHr(EditText edt, String val) {
        // Concatenating with an empty string turns a null value into the text "null" instead of
        // throwing.
        edt.setText("" + val);
    }


}
