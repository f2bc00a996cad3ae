/*
 * Shows a server-side ticket report for a chosen date range and bank, and lets the user view, void
 * or pay any listed ticket. The report task sends the dates and optional station in a request,
 * splits the reply into rows, fills the list and sums counts and totals for voided, valid and
 * prized tickets. Tapping a row stores its device and ticket number in fields that the view, void
 * and pay tasks read when they build their requests. Viewing copies the ticket and its plays into
 * the local SQLite tables TICKET and TEMPJUGADAS and then opens DetTicket. The database opens in
 * onCreate and is closed before this screen hands off to another activity.
 */
package com.welrinia.administracionlotteryventas;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Report screen whose fields carry state between UI callbacks and background tasks: the date range
 * and station choose what the list task requests, and disp and idTicket pick the ticket the
 * detail, void and pay tasks act on.
 */
public class ReportedeTicket extends AppCompatActivity implements View.OnClickListener {
    /**
     * Local database handle, opened lazily by OpendbConn and used on the UI thread for the bank
     * list and the ticket detail tables; ClosedbConn closes it before another activity starts.
     */
    SQLiteDatabase Conn=null;
    ListView lvJugadas;
    TextView tvTotPrem,tvTotVent,tvTotBal,tvCantNul,tvTotNul,tvCantVal,tvTotPre,tvCantPre,tvbal,tvtotcoms;
    /**
     * Start and end dates in the form sent to the server, year first and joined with hyphens; the
     * date buttons show the same dates day first with slashes.
     */
    String fechInic="";
    String fechFin="";
    ModFecha modfecha;
    Context ctx;
    Button btnVolver, btnFechaIni,btnFechaFin,btnLoterias,btnRepVentaxBanca;
    DatosEquipos datosEqp;
    /**
     * Empty means every bank, and the request then has no e parameter; otherwise it holds the
     * station taken from the chosen "NOMBRE-ESTACION" entry.
     */
    String estacion="";
    ServerResponses clsResp;
    SharedPreferences settings;
    DatePickerDialog datePickerDialog;
    /**
     * Set from the tapped row (txt1 and txt3) and read by askLisdetaTick, askAnulTckCent and
     * askPagTicket; askLisdetaTick replaces idTicket with the number the server returns.
     */
    String disp,idTicket;
    ViewGroup insertPoint;
    EditText edtReg;
    Class goClass;
    boolean isLote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportede_ticket);
        ctx = this;
        btnVolver   =(Button) findViewById(R.id.btnVolver);
        btnVolver.setOnClickListener(this);
        datosEqp    =new DatosEquipos(ctx);
        modfecha    =new ModFecha();
        // The "perfil" preferences supply "cdc", which is sent with every request, and "vend", the
        // seller name shown in the payment prompt.
        settings = getSharedPreferences("perfil", MODE_PRIVATE);

        edtReg   = (EditText)findViewById(R.id.edtReg);
        btnLoterias   = (Button) findViewById(R.id.btnLoterias);
        btnFechaIni  = (Button) findViewById(R.id.btnFecha);
        btnFechaFin   = (Button) findViewById(R.id.btnFechaFin);

        // Both ends of the range start on the current date, so the first report covers one day
        // until the user picks other dates.
        btnFechaIni.setText(modfecha.getFecActEsp());
        fechInic=modfecha.getFecActIng();
        btnFechaFin.setText(modfecha.getFecActEsp());
        fechFin =modfecha.getFecActIng();

        lvJugadas   =(ListView)findViewById(R.id.lvJugadas);

        tvTotVent = (TextView) findViewById(R.id.tvTotVent);
        tvTotPrem = (TextView) findViewById(R.id.tvTotPrem);
        tvTotBal = (TextView) findViewById(R.id.tvTotBal);
        tvbal = (TextView) findViewById(R.id.tvbal);
        tvtotcoms = (TextView) findViewById(R.id.tvtotcoms);
        tvCantNul                   =(TextView)findViewById(R.id.tvCantNul);
        tvTotNul                    =(TextView)findViewById(R.id.tvTotNul);
        tvCantVal                   =(TextView)findViewById(R.id.tvCantVal);
        tvTotBal                    =(TextView)findViewById(R.id.tvTotBal);
        tvTotPre                    =(TextView)findViewById(R.id.tvTotPre);
        tvCantPre                   =(TextView)findViewById(R.id.tvCantPre);

        // Must run before the bank query below and before any row tap, since both use Conn
        // directly.
        OpendbConn();

        lvJugadas.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Reads the tapped row's cells: txt1 gives the device and txt3 the ticket number,
                // txt2 and txt4 feed the prompts, and txt6 holds the prize that decides whether
                // the pay option appears.
                TextView txt1       = (TextView) view.findViewById(R.id.txt1);
                TextView txt2       = (TextView) view.findViewById(R.id.txt2);
                TextView txt4       = (TextView) view.findViewById(R.id.txt4);
                TextView txt5       = (TextView) view.findViewById(R.id.txt5);
                TextView txt6       = (TextView) view.findViewById(R.id.txt6);
                TextView txt3       = (TextView) view.findViewById(R.id.txt3);
                disp=txt1.getText().toString();
                idTicket=txt3.getText().toString();

                AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Que deseas hacer con este ticket?");
                // The "Pagarlo" option is only offered when the ticket has a prize
                String[] animals = new String[modfecha.getTextFloatVal(txt6.getText().toString())>0?3:2];
                animals[0] = "Verlo";
                animals[1] = "Anularlo";
                if (modfecha.getTextFloatVal(txt6.getText().toString())>0) animals[2] = "Pagarlo";
                builder.setCancelable(true);
                builder.setItems(animals, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empties TEMPJUGADAS before the detail request, so a reply of "0" leaves
                        // no plays from an earlier ticket in the table.
                        if (animals[which].equals("Verlo")){
                            Conn.execSQL(" DELETE FROM TEMPJUGADAS");
                            new askLisdetaTick().execute();
                        }
                        else if (animals[which].equals("Anularlo")){
                            // Only "SI" starts the void request; it uses the disp and idTicket
                            // stored when the row was tapped.
                            AlertDialog.Builder builder8 = new AlertDialog.Builder(ReportedeTicket.this,R.style.AppCompatAlertDialogStyle);
                            builder8.setTitle("Anulacion de ticket ");
                            builder8.setMessage("En realidad deseas anular este ticket" +
                                    "\n\nNumero: " + idTicket +
                                    "\n\nDe la Banca: " + txt2.getText().toString() + " ?");
                            builder8.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    new askAnulTckCent().execute();
                                    dialog.dismiss();
                                }
                            });
                            builder8.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                            builder8.create().show();

                        }
                        else if (animals[which].equals("Pagarlo")) {
                            // Payment prompt built from a custom layout; the seller name falls
                            // back to "Vendedor Demo" when "vend" is not in preferences.
                            AlertDialog.Builder builder8 = new AlertDialog.Builder(ReportedeTicket.this,R.style.AppCompatAlertDialogStyle);
                            LayoutInflater inflater = LayoutInflater.from(ReportedeTicket.this);
                            final View yourCustomView = inflater.inflate(R.layout.dlginputboxtv, null);

                            TextView tvmsg = (TextView) yourCustomView.findViewById(R.id.tvMsg);
                            tvmsg.setText(settings.getString("vend", "Vendedor Demo") + ", quieres pagar este ticket?"
                                    + "\n\nNumero: " + idTicket
                                    + "\nBanca: " + txt1.getText().toString() + "-" + txt2.getText().toString()
                                    + "\nFecha:" + txt4.getText().toString()
                                    + "\nPremio: " + txt6.getText().toString()
                            );
                            builder8.setView(yourCustomView);
                            builder8.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The ok button only starts the request; the builder's default
                                    // behaviour closes the prompt.
                                    new askPagTicket().execute();
                                }
                            });
                            builder8.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            });
                            builder8.show();
                        }


                    }
                });
                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();




            }
        });

        btnFechaIni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The picker always opens on the current date, not on the start date already
                // chosen.
                final Calendar cldrFechNac = Calendar.getInstance();
                int day =cldrFechNac.get(Calendar.DAY_OF_MONTH);
                int month =cldrFechNac.get(Calendar.MONTH);
                int year =cldrFechNac.get(Calendar.YEAR);
                datePickerDialog = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        // monthOfYear is zero-based, hence the +1; the button gets a day-first
                        // date and fechInic a year-first one, and the report reloads at once with
                        // the new start.
                        btnFechaIni.setText(modfecha.isMenor(dayOfMonth) + "/" + modfecha.isMenor(monthOfYear + 1) + "/" + year);
                        fechInic=year+"-" + modfecha.isMenor(monthOfYear + 1) + "-" + modfecha.isMenor(dayOfMonth);
                        new askRepTickBans().execute();
                    }
                }, year, month, day);
                // The dialog itself is given as the button listener, so "Aceptar" triggers
                // onDateSet and "Cancelar" just closes it.
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar", datePickerDialog);
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", datePickerDialog);
                datePickerDialog.setTitle("Seleccione la fecha");
                datePickerDialog.show();
            }
        });
        btnFechaFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                final Calendar cldrFechNac = Calendar.getInstance();
                int day =cldrFechNac.get(Calendar.DAY_OF_MONTH);
                int month =cldrFechNac.get(Calendar.MONTH);
                int year =cldrFechNac.get(Calendar.YEAR);
                // Same flow as the start date but for fechFin; no step checks that the start date
                // is not after the end date.
                datePickerDialog = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        btnFechaFin.setText(modfecha.isMenor(dayOfMonth) + "/" + modfecha.isMenor(monthOfYear + 1) + "/" + year);
                        // Writes the end date year-first for the request; the reload that follows
                        // uses whatever start date is already stored.
                        fechFin=year+"-" + modfecha.isMenor(monthOfYear + 1) + "-" + modfecha.isMenor(dayOfMonth);
                        new askRepTickBans().execute();
                    }
                }, year, month, day);
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar", datePickerDialog);
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", datePickerDialog);
                datePickerDialog.setTitle("Seleccione la fecha");
                datePickerDialog.show();
            }
        });

        // Items for the bank chooser, filled here once from the local BANCAS table and not
        // refreshed while the screen is open.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ctx, android.R.layout.select_dialog_singlechoice);

        // The "Todas" option is added first, and only when getIdRol returns 1.
        if (datosEqp.getIdRol() == 1){ arrayAdapter.add("Todas");}
        String strReg="";
        // Each bank becomes "NOMBRE-ESTACION", ordered by station; for example name "Central" with
        // station "5" gives "Central-5".
        Cursor cra= Conn.rawQuery("SELECT NOMBRE,ESTACION FROM  BANCAS  ORDER BY ESTACION ASC ", null);
        if(cra!=null) {
            if (cra.moveToFirst()) {
                while (!cra.isAfterLast()) {
                    strReg = cra.getString(0)+"-"+cra.getString(1);
                    arrayAdapter.add(strReg);
                    cra.moveToNext();
                }
            }
        }
        // The cursor is released once the items are copied into the adapter, which keeps its own
        // strings.
        cra.deactivate();
        cra.close();

        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(ctx);
        builderSingle.setTitle("Seleccione: ");
        builderSingle.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The button label takes the chosen text, and the reload depends on the branch taken
        // below.
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                btnLoterias.setText(arrayAdapter.getItem(which));


                // A hyphen marks a bank entry; the text after it is the station, so "Central-5"
                // sets estacion to "5" before the reload.
                if (arrayAdapter.getItem(which).indexOf("-")>-1){
                    String String[]=arrayAdapter.getItem(which).split("-");
                    estacion=String[1];
                    new askRepTickBans().execute();
                }
                else {
                    // "Todas" clears the station so the request covers every bank; any other text
                    // without a hyphen empties the list and shows a message instead of requesting.
                    if (btnLoterias.getText().toString().equals("Todas")){
                        estacion="";
                        new askRepTickBans().execute();
                    }
                    else {
                        lvJugadas   .setAdapter(null);
                        datosEqp.showMsg("Banca no encontrada");
                    }
                }
            }
        });


        btnLoterias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builderSingle.show();
            }
        });

        // First load: current date for both ends and an empty station, so all banks.
        new askRepTickBans().execute();

    }


    /**
     * Resets the list, the record count and the six count and total views to zero; called before
     * every report result is shown.
     */
    private void cleanScreen(){
        lvJugadas   .setAdapter(null);



        edtReg.setText(modfecha.getNumEnt(0));
        tvCantNul.setText(modfecha.getNumEnt(0));
        tvTotNul.setText(modfecha.getNumDec(0.0));
        tvCantVal.setText(modfecha.getNumEnt(0));
        tvTotBal.setText(modfecha.getNumDec(0.0));
        tvCantPre.setText(modfecha.getNumEnt(0));
        tvTotPre.setText(modfecha.getNumDec(0.0));
    }
    /**
     * Opens the database only if Conn is still null, so repeated calls reuse the handle already
     * open.
     */
    private void OpendbConn(){ if(Conn==null) { Conn = SQLiteDatabase.openDatabase( getString(R.string.dbpath) , null, SQLiteDatabase.CREATE_IF_NECESSARY);}}
    private void ClosedbConn(){if(Conn!=null ){ Conn.close();}}
    /**
     * Requests the ticket list for the current dates and station, then fills the list and the
     * summary views on the UI thread.
     */
    public class askRepTickBans extends AsyncTask<Void, Void, Void> {
        String responseText="";
        ProgressDialog dialog=null;
        final DlgHandler handler = new DlgHandler();

        protected void onPreExecute() {
            // Indeterminate progress dialog shown on the UI thread before the request starts;
            // onPostExecute dismisses it.
            dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>"+"Reporte"+"</font>"), Html.fromHtml("<font color='#fffa65'>"+"Por Favor Espere"+"</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }

        @Override
        protected void onPostExecute(Void resultado) {
            if(dialog!=null)             dialog.dismiss();
            // Clearing first means that an error or a reply of "0" leaves zeros on screen, not the
            // previous report.
            cleanScreen();

            // An empty reply is treated as no answer from the server and offers a retry, which
            // starts a new task with the same dates and station.
            if (!responseText.equals("")) {
                clsResp=new ServerResponses(responseText,ctx);
                if(clsResp.getResp().equals("OK")){
                    // A message of exactly "0" means no tickets in the range; the toast shows both
                    // dates in their display form.
                    if (clsResp.getMsgOnly().equals("0")) {
                        datosEqp.Toast("No se han encontrado ticket para esta fecha ("+modfecha.getFecEsp(fechInic) + ") y ( "+modfecha.getFecEsp(fechFin) + ") ");
                    }
                    else {
                        ArrayList<buscResCuota> _items= new ArrayList<buscResCuota>();
                        // Rows are separated by "!" and fields by "~": 0 to 2 fill the first three
                        // cells, 3 is the date, 4 the amount, 5 the state flag and 6 the prize; a
                        // row with fewer than seven fields throws here.
                        String[] jug=clsResp.getMsgOnly().split("!");

                        buscResCuota itBsc;
                        String[] jBsc;

                        int cantNul=0;
                        float totNul=0;
                        int cantValidos=0;
                        float totValidos=0;
                        int cantPremiados=0;
                        float totPremiados=0;

                        for(int i=0;i<jug.length;i++) {
                            jBsc=jug[i].split("~");
                            itBsc=new buscResCuota();
                            itBsc.set1(jBsc[0]);
                            itBsc.set2(jBsc[1]);
                            itBsc.set3(jBsc[2]);
                            itBsc.set4(modfecha.getFecEspRes(jBsc[3]));
                            // Amount and prize are parsed to floats and reformatted as decimals
                            // for the cells, while the sums below use the same parsed values.
                            itBsc.set5(modfecha.getNumDec(modfecha.getTextFloatVal(jBsc[4])));
                            itBsc.set6(modfecha.getNumDec(modfecha.getTextFloatVal(jBsc[6])));
                            // State 1 counts as valid and sets colour 1; any other value counts as
                            // voided with colour 0. For example "...~10~1~50" adds 10 to valid
                            // totals and 50 to prizes, while "...~10~0~50" adds 10 to voided
                            // totals and ignores the prize.
                            if (modfecha.getTextInttVal(jBsc[5])==1){
                                 totValidos+= modfecha.getTextFloatVal(jBsc[4]);
                                cantValidos++;
                                itBsc.setCol(1);

                                // Prizes are counted only for valid tickets, and only when above
                                // zero.
                                if (modfecha.getTextFloatVal(jBsc[6])>0){
                                    totPremiados+= modfecha.getTextFloatVal(jBsc[6]);
                                    cantPremiados++;
                                }


                            }else{
                                itBsc.setCol(0);
                                totNul+= modfecha.getTextFloatVal(jBsc[4]);
                                cantNul++;
                            }
                            _items.add(itBsc);
                        }

                        AdapBaseCuota adapCuota = new AdapBaseCuota(ctx, _items,11);
                        lvJugadas   .setAdapter(adapCuota);


                        // The record count includes voided tickets, so it equals cantNul plus
                        // cantValidos.
                        edtReg.setText(modfecha.getNumEnt(jug.length));
                        tvCantNul.setText(modfecha.getNumEnt(cantNul));
                        tvTotNul.setText(modfecha.getNumDec(totNul));
                        tvCantVal.setText(modfecha.getNumEnt(cantValidos));
                        tvTotBal.setText(modfecha.getNumDec(totValidos));
                        tvCantPre.setText(modfecha.getNumEnt(cantPremiados));
                        tvTotPre.setText(modfecha.getNumDec(totPremiados));
                    }
                }
                else datosEqp.showMsg(clsResp.getMsg());



            }
            else{
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx);
                builder.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No se pudo enviar el ticket, Desea tratar de enviar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        }).setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        new ReportedeTicket.askRepTickBans().execute();
                    }
                });
                builder.show();
            }
        }

        /**
         * Runs off the UI thread but reads the date and station fields written by UI callbacks;
         * the URL has an e parameter only when a station is chosen.
         */
        protected Void doInBackground(Void... urls) {
            String URLString="";
            if (!estacion.equals(""))
                URLString = datosEqp.getUrl() + "/get_list_tck_ban_lv.php?i="+datosEqp.getIdEqp()+"&fi="+fechInic+"&ff="+fechFin+"&e="+estacion+"&c="+settings.getString("cdc","");
            else URLString = datosEqp.getUrl() + "/get_list_tck_ban_lv.php?&i="+datosEqp.getIdEqp()+"&fi="+fechInic+"&ff="+fechFin+"&c="+settings.getString("cdc","");
            Transporte ts = new Transporte();
            // getStrUrl transforms the URL before sending; the raw reply is stored for
            // onPostExecute, where an empty string means no answer.
            responseText = ts.enviar(modfecha.getStrUrl(URLString));
        // Request and reply are logged only when the showtraza resource equals "1".
        if (getString(R.string.showtraza).equals("1")) {
            Log.e("ERR INI", "[URLString]: " + URLString);
            Log.e("ERR INI", "[responseText]: " + responseText);
        }
       return null;
        }

        protected void onProgressUpdate(Void... progress) { }
    }
    /**
     * Downloads one ticket and its plays, writes them into the local tables and opens DetTicket
     * with the ticket number.
     */
    public class askLisdetaTick extends AsyncTask<Void, Void, Void> {
        String responseText="";
        ProgressDialog dialog=null;
        final DlgHandler handler = new DlgHandler();
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>"+"Lista de Tickets"+"</font>"), Html.fromHtml("<font color='#fffa65'>"+"Por Favor Espere"+"</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }
        @Override
        protected void onPostExecute(Void resultado) {
            if(dialog!=null)             dialog.dismiss();


            if (!responseText.equals("")) {
                clsResp=new ServerResponses(responseText,ctx);
                if(clsResp.getResp().equals("OK")){
                    if (clsResp.getMsgOnly().equals("0")) {
                        datosEqp.Toast("No se han encontrado las jugadas para este ticket   (" + idTicket +")");
                    }
                    else {
                        // Both tables are emptied, then one placeholder row with NUMERO -1 is
                        // inserted so the UPDATE below can fill it; TICKET therefore holds only
                        // this ticket.
                        Conn.execSQL(" DELETE FROM TEMPJUGADAS");
                        Conn.execSQL(" DELETE FROM TICKET ");
                        Conn.execSQL("INSERT INTO TICKET (NUMERO) VALUES(-1)");


                        // The "$" is escaped because split takes a regex; part 0 is the ticket
                        // header with ";" fields, and part 1 holds the plays separated by "!".
                        String[] rT=clsResp.getMsgOnly().split("\\$");

                        // NUMERO,FECHA,MONTO,ESTADO,PREMIO,CANTJUG,PAGADO,HORA,ANULADOPOR,FECHAANUl,HORAANUL,PAGADOPOR,FECHAPAG,HORAPAG,REGISTRADOPOR
                        String[] rTD=rT[0].split(";");
                        // The server's number replaces the tapped one, so DetTicket gets the
                        // number in the header that was stored.
                        idTicket=rTD[0];
                        Conn.execSQL("UPDATE TICKET SET NUMERO=? " +
                                ",FECHA=?" +
                                ",MONTO=?" +
                                ", ESTADO=?" +
                                ",PREMIO=?" +
                                ", CANTJUG=?" +
                                ",  PAGADO=?" +
                                ",  HORA=?" +
                                ", ANULADOPOR=?" +
                                ", FECHAANUl=?" +
                                ", HORAANUL=?" +
                                ", PAGADOPOR=?" +
                                ", FECHAPAG=?" +
                                ", HORAPAG=?" +
                                " , REGISTRADOPOR=?" +
                                "   WHERE NUMERO=-1",
                                new Object[]{rTD[0], rTD[1], rTD[2], rTD[3], rTD[4], rTD[5], rTD[6], rTD[7],
                                        rTD[8], rTD[9], rTD[10], rTD[11], rTD[12], rTD[13], rTD[14]});

                        String[] jug=rT[1].split("!");
                        // IDLOTERIA,IDJUGADA,JUGADA,CANTIDAD,IMPORTE,PREMIO,IDLOTESUP
                        String[] jugD;
                        for(int i=0;i<jug.length;i++) {
                            jugD=jug[i].split(";");


                            // ID gets the ticket number, which DetTicket's reprint selects the
                            // plays by; each play needs at least seven ";" fields or the index
                            // throws.
                            Conn.execSQL("INSERT INTO TEMPJUGADAS (  ID,IDLOTERIA,IDJUGADA,JUGADA,CANTIDAD , IMPORTE," +
                                    "PREMIO,IDLOTESUP)"+
                                    "VALUES(?,?,?,?,?,?,?,?);",
                                    new Object[]{idTicket, jugD[0], jugD[1], jugD[2], jugD[3], jugD[4], jugD[5], jugD[6]});
                        }
                    }

                    // Reached both after the tables are filled and after a reply of "0", so
                    // DetTicket can open with an empty TEMPJUGADAS; the database closes before the
                    // next activity starts.
                    ClosedbConn();
                    Intent i = new Intent(ctx, DetTicket.class);
                    i.putExtra("tic",idTicket);
                    startActivity(i);
                    // This screen finishes, so returning here needs a new launch, which reloads
                    // the report for the current date.
                    finish();

                }
                else datosEqp.showMsg(clsResp.getMsg());



            }
            else{
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No se pudo enviar el ticket, Desea tratar de enviar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        }).setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        new ReportedeTicket.askLisdetaTick().execute();
                    }
                });
                builder.show();
            }
        }

        protected Void doInBackground(Void... urls) {



            String URLString = datosEqp.getUrl() + "/get_dttck_lv.php?i="+datosEqp.getIdEqp()+"&c="
                    +settings.getString("cdc","")+"&d="+disp+"&t="+idTicket;


            Transporte ts = new Transporte();
            responseText = ts.enviar(modfecha.getStrUrl(URLString));
            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            return null;
        }

        protected void onProgressUpdate(Void... progress) { }
    }
    /**
     * Asks the server to void the tapped ticket, sending the device, ticket and the current user's
     * id and name, then reloads the report when the void succeeds.
     */
    public class askAnulTckCent extends AsyncTask<Void, Void, Void> {
        String responseText="";
        ProgressDialog dialog=null;
        final DlgHandler handler = new DlgHandler();
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>"+"Anulando de Tickets"+"</font>"), Html.fromHtml("<font color='#fffa65'>"+"Por Favor Espere"+"</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }
        @Override
        protected void onPostExecute(Void resultado) {
            if(dialog!=null)             dialog.dismiss();


            if (!responseText.equals("")) {
                clsResp=new ServerResponses(responseText,ctx);
                if(clsResp.getResp().equals("OK")){
                    if (clsResp.getMsgOnly().equals("0")) {
                        datosEqp.Toast("No se encontro el ticket para anularlo   (" + idTicket +")");
                    }
                    else {
                        // Confirms with the record id taken from the server reply, not with the
                        // local idTicket.
                        datosEqp.showMsg("Se ha anulado el ticket " + clsResp.getIdRec());
                        // Reloading makes the row and the voided and valid totals reflect the
                        // change.
                        new ReportedeTicket.askRepTickBans().execute();
                    }
                }
                else datosEqp.showMsg(clsResp.getMsg());



            }
            else{
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No se pudo anular el ticket, Desea tratar de enviar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        }).setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        new ReportedeTicket.askAnulTckCent().execute();
                    }
                });
                builder.show();
            }
        }

        protected Void doInBackground(Void... urls) {



            // The device goes in the e parameter here, while the detail request sends it as d.
            String URLString = datosEqp.getUrl() + "/set_anltckc_lv.php?i="+datosEqp.getIdEqp()+"&c="
                    +settings.getString("cdc","")+"&e="+disp+"&t="+idTicket+"&u="+datosEqp.getIdUsuario()+"&nu="+datosEqp.getNomUsuario();


            Transporte ts = new Transporte();
            responseText = ts.enviar(modfecha.getStrUrl(URLString));
            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            return null;
        }

        protected void onProgressUpdate(Void... progress) { }
    }
    /**
     * Asks the server to pay the tapped ticket; this task keeps its own clsResp, separate from the
     * activity field.
     */
    public class askPagTicket extends AsyncTask<Void, Void, Void> {
        String responseText="";
        ProgressDialog dialog=null;
        ServerResponses clsResp;
        final DlgHandler handler = new DlgHandler();
        protected void onPreExecute() {
            // Uses the app name and the cargando string as title and message, without the custom
            // background the other tasks set.
            dialog = ProgressDialog.show(ReportedeTicket.this, getString(R.string.app_name),getString(R.string.cargando), false);
            handler.setDialog(dialog);
        }
        @Override
        protected void onPostExecute(Void resultado) {
            if(dialog!=null)  dialog.dismiss();
            if (!responseText.equals("")) {
                clsResp=new ServerResponses(responseText,ReportedeTicket.this);
                // An OK reply shows the message but does not reload the list, so the report shows
                // the previous data until the next refresh.
                if(clsResp.getResp().equals("OK")){
                    datosEqp.showMsg("Se ha pagado el ticket exitosamente");
                }
                else datosEqp.showMsg(clsResp.getMsg());
            }
            else{
                AlertDialog.Builder builder = new AlertDialog.Builder(ReportedeTicket.this, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(getString(R.string.noresp))
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // "SI" starts a new payment attempt for the same disp and
                                // idTicket.
                                new askPagTicket().execute();
                            }
                        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        }

        protected Void doInBackground(Void... urls) {
            // Same parameters as the void request, sent to the payment endpoint.
            String URLString = datosEqp.getUrl() + "/set_pgrtckc_lv.php?i="+datosEqp.getIdEqp()+"&c="
                    +settings.getString("cdc","")+"&e="+disp+"&t="+idTicket+"&u="+datosEqp.getIdUsuario()+"&nu="+datosEqp.getNomUsuario();


            Transporte ts = new Transporte();
            responseText = ts.enviar(modfecha.getStrUrl(URLString));
            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            return null;
        }

        protected void onProgressUpdate(Void... progress) { }
    }

    /**
     * Navigation buttons: btnVolver returns to Reportes, and btnRepVentaxBanca would open the
     * sales-by-bank report.
     */
    @Override
    public void onClick(View v)
    {
        if (v==btnVolver)
            Go(Reportes.class);

        if (v==btnRepVentaxBanca)
            Go(ReporteVentasXBancas.class);
    }
    /**
     * Closes the database first, then starts the target with i set to "" and ini set to true, and
     * finishes this screen so it does not stay on the back stack.
     */
    private void Go(Class clase){
        ClosedbConn();
        Intent i = new Intent(ctx, clase);
        Bundle b = new Bundle();
        b.putString("i", "");
        b.putBoolean("ini", true);
        i.putExtras(b);
        startActivity(i);
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // Back is routed through btnVolver, so it also goes through Go and closes the
            // database.
            case KeyEvent.KEYCODE_BACK:
                btnVolver.performClick();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Inflates the screen's menu; returning true makes it show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reportede_ticket, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
