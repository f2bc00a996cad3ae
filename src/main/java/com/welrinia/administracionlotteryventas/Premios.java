/*
 * Shows, for a chosen date, one row per entry of the local SQLite table LOTERIAS, filled with
 * numbers fetched from the server, and lets the user send a set of numbers back for one entry.
 * askDescListPreLote is the main loop: it calls get_lst_prmxcl_lv.php (a plain listing, or a
 * publication when isPubPre is true), writes the returned numbers into LOTERIAS, then reads the
 * table back in the order of today's CIERRE column to build lvJugadas. Row taps go through
 * showdlgPubPre, which validates its fields, copies them into the shared String fields and reruns
 * that task with isPubPre set. The other AsyncTasks call mn_lotecli_lv.php with one flag each, and
 * most of them finish in getLotFromServ, which rewrites LOTERIAS and rebuilds the list through
 * askCarListLoteMain. Dialogs and tasks share state only through activity fields such as idLote,
 * fec and isPubPre, and every database call needs Conn, which is opened in onCreate and closed by
 * Go.
 */
package com.welrinia.administracionlotteryventas;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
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

/**
 * The activity is its own click listener only for btnSalir and btnAgregar. Every other widget gets
 * an anonymous listener.
 */
public class Premios extends AppCompatActivity implements View.OnClickListener {
    Button btnSalir, btnAgregar, btnFecha;
    EditText edtLunVie, edtSab, edtDom;

    ListView lvJugadas, lvLotser;
    TextView tvregistro, txt4;

    /**
     * Date helper used for the current date and time, zero padding, number parsing, time
     * differences and URL preparation. Its results are passed through as they come.
     */
    ModFecha modfecha;
    DatosEquipos datosEqp;
    Context ctx;
    /**
     * fec holds the selected date as year-month-day text, starting from getFecActIng. The other
     * five are copied from a tapped row and from the publish dialog, and askDescListPreLote sends
     * them as query parameters when isPubPre is true.
     */
    String fec,p1,p2,p3,pp3,pp4;
    DatePickerDialog datePickerDialog;
    Calendar calendar;
    /**
     * These prefill the schedule dialog when isOpenHr is true and receive its three fields before
     * askModHr sends them as la, sa and do.
     */
    String la,sa,dom;
    SharedPreferences settings;
    SQLiteDatabase Conn = null;
    ServerResponses clsResp;
    /**
     * idLote is the id sent as the l parameter by every server task. It is set from a name lookup
     * or from a tapped row just before the task starts. lsLoteSeld is a ";"-wrapped id list built
     * by getLotFromServ, empty until it runs.
     */
    String idLote,nmlote,lsLoteSeld="";

    /**
     * Each tj field is 0 or 1 from a checkbox in showdlgJugadas. hr is set to 1, 2 or 3 depending
     * on which schedule field was tapped.
     */
    int tjQ,tjP,tjT,tjS,hr;
    /**
     * Index into resultslbs of the row tapped in the add dialog. askSetLotCli removes that index
     * on success, so the list must not change between the tap and the response.
     */
    int posLot=-1;
    /**
     * Chooses between askModHr's read request and its update request. It is set to false before
     * the update is sent.
     */
    boolean isOpenHr;
    /**
     * Tells askDescListPreLote whether to send the publish parameters or only list by date. A
     * retry reuses whatever value it holds at that moment.
     */
    boolean isPubPre;
    TimePickerDialog timePickerDialog;
    int hour, minute;
    /**
     * Rows for the add dialog, refilled by askDescLotxCli and reduced by askSetLotCli. The adapter
     * is recreated after each change.
     */
    ArrayList<buscResNota> resultslbs = new ArrayList<buscResNota>();
    /**
     * Sent as the st parameter by askInaban and askInaSort.
     */
    int setEst;
    /**
     * Cached from getCantPremProcesar3 on each row tap. showdlgPubPre and its Aceptar checks read
     * it later.
     */
    boolean isProcesa3P;
    /**
     * Setup order matters. Conn is opened before anything queries LOTERIAS, and settings must
     * exist before any task reads "cdc" from it. The method ends by starting a plain listing for
     * today's date.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premios);

        ctx=this;
        OpendbConn();
        datosEqp = new DatosEquipos(ctx);
        modfecha = new ModFecha();

        settings = getSharedPreferences("perfil", MODE_PRIVATE);

        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(this);

        btnAgregar=(Button) findViewById (R.id.btnAgregar);
        btnAgregar.setOnClickListener(this);

        btnFecha = (Button) findViewById(R.id.btnFecha);
        btnFecha.setOnClickListener(this);

        // fec begins as today's date, so the first request lists today until the user picks
        // another date.
        fec = modfecha.getFecActIng();

        btnFecha.setText(modfecha.getFecActEsp());

        lvJugadas = (ListView) findViewById(R.id.lvJugadas);
        tvregistro = (TextView)findViewById(R.id.tvregistro);

        // This replaces the listener set on btnFecha a few lines above, because a View keeps only
        // its last OnClickListener. The activity's onClick therefore never receives btnFecha
        // clicks.
        btnFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on the current date, not on the date already held in
                // fec.
                final Calendar cal = Calendar.getInstance();

                int mYear = cal.get(Calendar.YEAR);
                int mMonth = cal.get(Calendar.MONTH);
                int mDay = cal.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new DatePickerDialog(Premios.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // DatePicker months are zero-based, hence the +1. For example,
                                // picking day 5 of March gives monthOfYear 2, which becomes month
                                // 3 on the button (day/month/year) and in fec (year-month-day).
                                btnFecha.setText(modfecha.isMenor( dayOfMonth)+ "/" + modfecha.isMenor( (monthOfYear + 1)) + "/" + year);
                                fec=year+"-"+modfecha.isMenor( (monthOfYear + 1))+"-"+modfecha.isMenor( dayOfMonth);
                                // The old list is cleared and isPubPre is reset, so changing the
                                // date only lists and never resends the last publication.
                                lvJugadas.setAdapter(null);
                               isPubPre=false;
                                new askDescListPreLote().execute();
                            }
                        }, mYear, mMonth, mDay);
                // DatePickerDialog is itself a DialogInterface.OnClickListener, so passing it
                // keeps Aceptar delivering the date to onDateSet with relabelled buttons.
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar", datePickerDialog);
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar",datePickerDialog);
                datePickerDialog.setTitle("Seleccione la fecha");
                datePickerDialog.show();
            }
        });
        lvJugadas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView txt1 = view.findViewById(R.id.txt1);
                TextView txt2 = view.findViewById(R.id.txt2);
                TextView txt3 = view.findViewById(R.id.txt3);

                TextView txt4 = view.findViewById(R.id.txt4);
                TextView txt5 = view.findViewById(R.id.txt5);
                TextView txt6 = view.findViewById(R.id.txt6);

                TextView txt7 = view.findViewById(R.id.txt7);
                TextView txt8 = view.findViewById(R.id.txt8);

               // The id is found by the displayed name in txt6. If no LOTERIAS row has that
               // NOMBRE, getIdLote returns 0 and idLote becomes "0".
               idLote = getIdLote(txt6.getText().toString()) + "";
                // This must run before showdlgPubPre, which reads isProcesa3P to decide which
                // fields to show and require.
                isProcesa3P=getCantPremProcesar3(idLote);
               // Only rows whose txt8 text is exactly "1" open the dialog. Any other row just
               // shows a message naming the entry.
               if(txt8.getText().toString().equals("1") ) {
                    p1 = "";
                    p2 ="";
                    p3 ="";
                    pp3 = "";
                    pp4 ="";
                    p1 = txt1.getText().toString();
                    p2 = txt2.getText().toString();
                    p3 = txt3.getText().toString();
                    pp3 = txt4.getText().toString();

                    pp4 = txt5.getText().toString();
                    // The row's current texts prefill the dialog, so a row that already has
                    // numbers can be edited and resent.
                    showdlgPubPre(txt6.getText().toString());
                }else {datosEqp.showMsg("Aun no ha cerrado esta loteria "+txt6.getText().toString()+", no se pueden publicar los premios");}
            }
        });
        // The initial load is a plain listing: isPubPre false makes doInBackground send only fec
        // with ls=1.
        isPubPre=false;
        new askDescListPreLote().execute();
    }
    /**
     * Returns the ISPEGASUP value of the first LOTERIAS row with that IDLOTERIA, or 0 when there
     * is no row. askDescListPreLote fills that column from the server.
     */
    private int isPega(String Loteria){
        int tmp=0;
        Cursor cr2=Conn.rawQuery("SELECT  ISPEGASUP FROM  LOTERIAS WHERE IDLOTERIA ='" + Loteria + "' ",null);
        if (cr2 != null ) {
            if(cr2.moveToFirst()) { tmp = cr2.getInt(0);	 }
        }
        cr2.deactivate();
        cr2.close();
        return tmp;
    }
    /**
     * Builds the condition from CANTPREMPROCESAR. A missing row leaves cantProc3 at 0, so an
     * unknown id also counts as true.
     */
    private boolean getCantPremProcesar3(String Loteria) {
        int cantProc3=0;
        Cursor cr2=Conn.rawQuery("SELECT  CANTPREMPROCESAR FROM LOTERIAS WHERE IDLOTERIA="+Loteria,null);
        if (cr2 != null ) {
            if(cr2.moveToFirst()) { cantProc3 = cr2.getInt(0);	 }
        }
        cr2.deactivate();
        cr2.close();
        // For example, a stored 3 or 0 gives true, while 1 gives false, which hides the extra
        // fields in showdlgPubPre.
        return cantProc3 == 3 || cantProc3 == 0;
    }
    /**
     * Modal entry form for one row. The only exits are Cancelar and a successful Aceptar, because
     * setCancelable(false) blocks back and outside taps.
     */
    private void showdlgPubPre(String nomLot){
        LayoutInflater li = LayoutInflater.from(ctx);
        View promptsView = li.inflate(R.layout.dlgpubprem, null);
        final AlertDialog dlg = new AlertDialog.Builder(ctx).setView(promptsView)
                .setCancelable(false).show();
        TextView tvTitulo = (TextView) promptsView.findViewById(R.id.tvTitulo);
        final EditText edtP1= (EditText) promptsView.findViewById(R.id.edtP1);
        final EditText edtP2= (EditText) promptsView.findViewById(R.id.edtP2);
        final EditText edtP3= (EditText) promptsView.findViewById(R.id.edtP3);
        final EditText edtPP3= (EditText) promptsView.findViewById(R.id.edtPP3);
        final EditText edtPP4= (EditText) promptsView.findViewById(R.id.edtPP4);
        final TextView tvseg = (TextView) promptsView.findViewById(R.id.tvseg);
        final TextView tvter = (TextView) promptsView.findViewById(R.id.tvter);
        final LinearLayout lysuper= (LinearLayout) promptsView.findViewById(R.id.lysuper);

        edtP1.setText(p1);
       // When isProcesa3P is true, all five fields start with the tapped row's values.
       if (isProcesa3P){
           edtP2.setText(p2);
           edtP3.setText(p3);
           edtPP3.setText(pp3);
           edtPP4.setText(pp4);
       }   else{
           // When isProcesa3P is false, the hidden fields still hold "-4". This keeps their
           // emptiness checks passing, and "-4" is what Aceptar copies and sends for those
           // parameters.
           edtP2.setText("-4");
           edtP3.setText("-4");
           edtPP3.setText("-4");
           edtPP4.setText("-4");
           edtP2.setVisibility(View.GONE);
           edtP3.setVisibility(View.GONE);
           edtPP3.setVisibility(View.GONE);
           edtPP4.setVisibility(View.GONE);
           lysuper.setVisibility(View.GONE);
           tvter.setVisibility(View.GONE);
           tvseg.setVisibility(View.GONE);
       }

        Button btnAceptar = (Button) promptsView.findViewById(R.id.btnAceptar);
        Button btnCancelar = (Button) promptsView.findViewById(R.id.btnCancelar);
        // PegaSup is read after the isProcesa3P branch, so its check below decides lysuper's
        // visibility last and can show it even when that branch hid it.
        final int PegaSup=isPega(idLote+"");

        if (PegaSup==1){
            lysuper.setVisibility(View.VISIBLE);
        }else{
            lysuper.setVisibility(View.GONE);
        }
        tvTitulo.setText(nomLot);
        edtP1.requestFocus();
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in field order and stop at the first empty one, focusing it. The
                // second and third fields are required only when isProcesa3P is true.
                if( edtP1.getText().toString().trim().equals("") ){
                    edtP1.requestFocus();
                    datosEqp.showMsg("Digite el Primer Premio");
                }
                else if( edtP2.getText().toString().trim().equals("") && isProcesa3P){
                    edtP2.requestFocus();
                    datosEqp.showMsg("Digite el Segundo Premio");
                }
                else if( edtP3.getText().toString().trim().equals("") && isProcesa3P){
                    edtP3.requestFocus();
                    datosEqp.showMsg("Digite el Tercer Premio");
                }
                else if( PegaSup==1 &&  edtPP3.getText().toString().trim().equals(""  )){
                    edtPP3.requestFocus();
                    datosEqp.showMsg("Digite el Premio del Pega 3");
                }
                else if( PegaSup==1 && edtPP4.getText().toString().trim().equals("") ){
                    edtPP4.requestFocus();
                    datosEqp.showMsg("Digite el Premio del Pega 4");
                }
                else{
                    // The fields are copied before isPubPre is set and the task starts, because
                    // doInBackground reads them from the shared activity fields.
                    p1=edtP1.getText().toString();
                    p2=edtP2.getText().toString();
                    p3=edtP3.getText().toString();
                    pp3=edtPP3.getText().toString();
                    pp4=edtPP4.getText().toString();

                    dlg.dismiss();
                    isPubPre=true;
                    new askDescListPreLote().execute();
                }
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override  public void onClick(View v) { dlg.dismiss(); }
        });
    }
    /**
     * Dialog that asks for a new name and sends it through askCambNom for the current idLote.
     * Empty input keeps the dialog open.
     */
    private void showdlgNombre(String nomLot){
        LayoutInflater li = LayoutInflater.from(ctx);
        View promptsView = li.inflate(R.layout.dlgcambnomlote, null);
        final AlertDialog dlg = new AlertDialog.Builder(ctx).setView(promptsView)
                .setCancelable(false).show();
        TextView tvTitulo = (TextView) promptsView.findViewById(R.id.tvTitulo);
        final EditText edtNombre= (EditText) promptsView.findViewById(R.id.edtNombre);

        Button btnAceptar = (Button) promptsView.findViewById(R.id.btnAceptar);
        Button btnCancelar = (Button) promptsView.findViewById(R.id.btnCancelar);

        tvTitulo.setText(nomLot);
        edtNombre.requestFocus();
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if( edtNombre.getText().toString().trim().equals("") ){
                    edtNombre.requestFocus();
                    datosEqp.showMsg("Info", "Digite el Nombre", android.R.drawable.ic_dialog_info);
                }
                else{
                    dlg.dismiss();
                    // The name is URL-encoded here, so askCambNom appends it to the query as it
                    // is. "xxxx" is the value UrlEncode returns when encoding fails.
                    nmlote=UrlEncode(edtNombre.getText().toString());
                    // Input that encodes to "xxxx" itself, such as typing xxxx, is also reported
                    // as a name error.
                    if(!nmlote.equals("xxxx")){
                        new askCambNom().execute();
                    }else{
                        datosEqp.showMsg( "Error en el Nombre, Por favor verifique");
                    }
                }
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override  public void onClick(View v) { dlg.dismiss(); }
        });
    }
    /**
     * Encodes with URLEncoder's form rules, where a space becomes "+": for example, "Noche 1"
     * gives "Noche+1". The "xxxx" default is returned only if the charset name is rejected.
     */
    private String UrlEncode(String d1){
        String tmp="xxxx";
        try {
            tmp= URLEncoder.encode(d1, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return tmp;
    }
    /**
     * Shows four checkboxes preset from a ";"-separated string, then sends their states through
     * askSettpJug.
     */
    private void showdlgJugadas(String nomLot,String JugPemit){
        LayoutInflater li = LayoutInflater.from(ctx);
        View promptsView = li.inflate(R.layout.dlgjugadasx, null);
        final AlertDialog dlg = new AlertDialog.Builder(ctx).setView(promptsView)
                .setCancelable(false).show();
        TextView tvTitulo = (TextView) promptsView.findViewById(R.id.tvTitulo);
        final CheckBox chkQ= (CheckBox) promptsView.findViewById(R.id.chkQ);
        final CheckBox chkP= (CheckBox) promptsView.findViewById(R.id.chkP);
        final CheckBox chkT= (CheckBox) promptsView.findViewById(R.id.chkT);
        final CheckBox chkS= (CheckBox) promptsView.findViewById(R.id.chkS);

        Button btnAceptar = (Button) promptsView.findViewById(R.id.btnAceptar);
        Button btnCancelar = (Button) promptsView.findViewById(R.id.btnCancelar);

        // JugPemit needs at least four ";"-separated parts. A part checks its box only when it is
        // exactly "1", so "1;0;1;0" checks the first and third.
        String[] vals=JugPemit.split(";");
        if(vals[0].equals("1")) {  chkQ.setChecked(true); }
        if(vals[1].equals("1")) { chkP.setChecked(true);  }
        if(vals[2].equals("1")) { chkT.setChecked(true); }
        if(vals[3].equals("1")) { chkS.setChecked(true); }

        tvTitulo.setText(nomLot);

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // All four are reset to 0 before reading the boxes, so an unchecked box always
                // sends 0 instead of a value left from an earlier dialog.
                tjQ=0;tjP=0;tjT=0;tjS=0;
                if(chkQ.isChecked()){tjQ=1;}
                if(chkP.isChecked()){tjP=1;}
                if(chkT.isChecked()){tjT=1;}
                if(chkS.isChecked()){tjS=1;}
                new askSettpJug().execute();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override  public void onClick(View v) { dlg.dismiss(); }
        });
    }
    /**
     * Maps "1" to "Activa" and any other text to "Inactiva". A null argument would throw on
     * equals.
     */
    private String getStado(String t){
        String tmp="Inactiva";
        if(t.equals("1")){
            tmp="Activa";
        }else{
            tmp="Inactiva";
        }
        return tmp;
    }
    /**
     * Looks up the IDLOTERIA of the first row whose NOMBRE equals the argument, passed as a bound
     * parameter. Returns 0 when there is no match.
     */
    private int getIsPegaSup(String Loteria){
        int tmp=0;
        Cursor cr2=Conn.rawQuery("SELECT  IDLOTERIA FROM  LOTERIAS WHERE NOMBRE = ? ",new String[]{Loteria});
        if (cr2 != null ) {
            if(cr2.moveToFirst()) { tmp = cr2.getInt(0);	 }
        }
        cr2.deactivate();
        cr2.close();
        return tmp;
    }
    /**
     * Same lookup as getIsPegaSup. The row tap uses it to turn a displayed name into the id sent
     * to the server.
     */
    private int getIdLote(String Loteria){
        int tmp=0;
        Cursor cr2=Conn.rawQuery("SELECT  IDLOTERIA FROM  LOTERIAS WHERE NOMBRE = ? ",new String[]{Loteria});
        if (cr2 != null ) {
            if(cr2.moveToFirst()) { tmp = cr2.getInt(0);	 }
        }
        cr2.deactivate();
        cr2.close();
        return tmp;
    }
    /**
     * Returns the NOMBRE for an IDLOTERIA, or "" when no row matches.
     */
    private String getNomLote(int idLote){
        String tmp="";
        Cursor cr2=Conn.rawQuery("SELECT NOMBRE  FROM  LOTERIAS WHERE IDLOTERIA ='" + idLote + "' ",null);
        if (cr2 != null ) {
            if(cr2.moveToFirst()) { tmp = cr2.getString(0);	 }
        }
        cr2.deactivate();
        cr2.close();
        return tmp;
    }
    /**
     * Returns the ABREVIATURA for an IDLOTERIA, or "" when no row matches.
     */
    private String getAbreLote(int idLote){
        String tmp="";
        Cursor cr2=Conn.rawQuery("SELECT ABREVIATURA  FROM  LOTERIAS WHERE IDLOTERIA ='" + idLote + "' ",null);
        if (cr2 != null ) {
            if(cr2.moveToFirst()) { tmp = cr2.getString(0);	 }
        }
        cr2.deactivate();
        cr2.close();
        return tmp;
    }

    /**
     * Left-pads a value to two characters with one "0". Values containing "-", such as the "-4"
     * filler, and empty text pass through unchanged. For example, "7" becomes "07" when
     * getTextInttVal reads it as below 10, while "12" is returned as it is.
     */
    private String getNumQuin(String val){
        String tmp ="";
        tmp=val;
        if(tmp.indexOf("-")<=-1){
            if(modfecha.getTextInttVal(tmp )<10){
                if(!tmp.equals("") && tmp.length() < 2  ) {
                    tmp =("0" + tmp);
                }
            }
        }
        return tmp;
    }
    /**
     * Adds at most one leading zero when the value has fewer than three characters and reads below
     * 99. So "45" becomes "045", but "5" becomes only "05".
     */
    private String getNumP3(String val){
        String tmp ="";
        tmp=val;
        if(tmp.indexOf("-")<=-1){
            if( modfecha.getTextInttVal(tmp )<99){
                if(!tmp.equals("") && tmp.length() < 3 ) {
                    tmp =("0" + tmp);
                }
            }
        }
        return tmp;
    }
    /**
     * Same rule for four characters and a bound of 999. So "123" becomes "0123", and "12" becomes
     * "012".
     */
    private String getNumP4(String val){
        String tmp ="";
        tmp=val;
        if(tmp.indexOf("-")<=-1){
            if(modfecha.getTextInttVal(tmp )<999){
                if(!tmp.equals("") && tmp.length() < 4 ) {
                    tmp =("0" + tmp);
                }
            }
        }
        return tmp;
    }
    /**
     * Replaces the whole LOTERIAS table with the records in ValCust and then redraws the list.
     * Records are separated by "!" and fields by ";", and each record needs at least ten fields or
     * the split index throws.
     */
    private void getLotFromServ(String ValCust) {

        // Every row is removed first, so any entry missing from ValCust disappears locally.
        // Columns not named in the insert, such as P1 or ISPEGASUP, are not set by it.
        Conn.delete("LOTERIAS", "", null);
        // lsLoteSeld is rebuilt with a leading ";" and a trailing ";" after each id. For ids 3 and
        // 8 it becomes ";3;8;", so a lookup of ";8;" cannot also match an id like 18.
        lsLoteSeld=";";
        String  dat_reg[]=null,dat[]=null;
        dat_reg=ValCust.split("!");
        for(int i=0;i<dat_reg.length;i++){
            dat=dat_reg[i].split(";");

            // ID takes the record's position in ValCust, starting at 0. The ten fields map in
            // order from IDLOTERIA to IDLOTESUPER.
            Conn.execSQL("INSERT INTO  LOTERIAS (ID,IDLOTERIA,ABREVIATURA,NOMBRE,CIERRELAV,CIERRESAB,CIERREDOM,ESTADO ,ORDEN,SORTEO,IDLOTESUPER)" +
                    "VALUES ( ?,?,?,?,?,?,?,?,?,?,? );",
                    new Object[]{i, dat[0], dat[1], dat[2], dat[3], dat[4], dat[5], dat[6], dat[7], dat[8], dat[9]});
            lsLoteSeld=lsLoteSeld+dat[0]+";";
        }
        // The list is rebuilt from the freshly written table, in ORDEN order, by a separate task.
        new askCarListLoteMain().execute();
    }

    /**
     * Turns null or empty text into "-1" and returns anything else unchanged.
     */
    private String issuper(String v){
        if(v==null || v.equals("") ){
            v="-1";
        }
        return v;
    }
    /**
     * Lists resultslbs in a modal dialog. Tapping an entry requests it from the server, and the
     * dialog stays open so several entries can be added in a row.
     */
    private void showdlgcntPagos(String nomLot){
        LayoutInflater li = LayoutInflater.from(ctx);
        View promptsView = li.inflate(R.layout.dlgloterias, null);
        final AlertDialog dlg = new AlertDialog.Builder(ctx).setView(promptsView)
                .setCancelable(false).show();
        TextView tvTitulo = (TextView) promptsView.findViewById(R.id.tvTitulo);
        lvLotser = (ListView) promptsView.findViewById(R.id.lvJugadas);
        // The adapter receives resultslbs itself, which askSetLotCli later shrinks and rebinds.
        lvLotser.setAdapter(new AdapBaseNota(ctx,
                resultslbs,0)
        );

        Button btnCancelar = (Button) promptsView.findViewById(R.id.btnCancelar);

        lvLotser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView txt1 = view.findViewById(R.id.txt1);
                TextView txt2 = view.findViewById(R.id.txt2);

                TextView txt5 = view.findViewById(R.id.txt5);
                // The id comes from the row's txt5, and the position is kept so the same entry can
                // be removed from resultslbs once the server confirms.
                idLote =txt5.getText().toString();
                posLot=position;
                new askSetLotCli().execute();
            }
        });
        tvTitulo.setText(nomLot);

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override  public void onClick(View v) { dlg.dismiss(); }
        });
    }

    /**
     * Closes Conn before leaving, since this activity finishes and no later code here reopens it.
     * An empty "id" extra goes to the target activity.
     */
    void Go(Class go){
        ClosedbConn();
        Intent vas = new Intent(ctx, go);
        Bundle b = new Bundle();
        b.putString("id","");
        vas.putExtras(b);
        startActivity(vas);
        finish();
    }


    /**
     * btnFecha is absent here because its listener was replaced in onCreate.
     */
    @Override
    public void onClick(View v) {
        if( v == btnAgregar ) {new askDescLotxCli().execute();}
        if( v == btnSalir ) { Go(MenuPrincipal.class); }
    }
    /**
     * Inflates the action bar menu. Selecting action_settings is consumed without doing anything
     * else.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_listadode_loterias, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Opens the database at the path stored in the dbpath string resource, creating it if needed.
     * The null check keeps it from opening twice.
     */
    private void OpendbConn() {
        if(Conn == null)
            Conn = SQLiteDatabase.openDatabase(this.getString(R.string.dbpath), null, SQLiteDatabase.CREATE_IF_NECESSARY);
    }
    /**
     * Closes the connection but leaves the field set. No shown code reopens Conn after this, since
     * Go also finishes the activity.
     */
    private void ClosedbConn(){
        if(Conn != null)
            Conn.close();
    }
    /**
     * Back is routed through btnSalir, so it also closes the database and returns to MenuPrincipal
     * instead of simply finishing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            btnSalir.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Schedule editor with three text fields, shown after askModHr reads the current values.
     * Aceptar validates all three before sending them.
     */
    private void showdlgcntHor(String nomLot){
        LayoutInflater li = LayoutInflater.from(ctx);
        View promptsView = li.inflate(R.layout.dlghorario, null);
        final AlertDialog dlg = new AlertDialog.Builder(ctx).setView(promptsView)
                .setCancelable(false).show();
        TextView tvTitulo = (TextView) promptsView.findViewById(R.id.tvTitulo);

        edtLunVie = (EditText) promptsView.findViewById(R.id.edtLunVie);

        edtSab = (EditText) promptsView.findViewById(R.id.edtSab);
        edtDom = (EditText) promptsView.findViewById(R.id.edtDom);

        // Each field records 1, 2 or 3 in hr before calling timePicker, so the picker code can
        // tell which field to fill.
        edtLunVie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hr=1;
                timePicker();
            }
        });
        edtSab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hr=2;
                timePicker();
            }
        });
        edtDom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hr=3;
                timePicker();
            }
        });

        Button btnAceptar = (Button) promptsView.findViewById(R.id.btnAceptar);
        Button btnCancelar = (Button) promptsView.findViewById(R.id.btnCancelar);

        TimePicker tp = (TimePicker) promptsView.findViewById(R.id.time_picker);
        tp.setIs24HourView(true);
        // The fields are prefilled only on the read path. Otherwise they show whatever the layout
        // provides.
        if(isOpenHr==true){
            setValHr( edtLunVie,la );
            setValHr( edtSab,sa );
            setValHr( edtDom,dom );
        }
        tvTitulo.setText(nomLot);
        edtLunVie.requestFocus();
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation stops at the first bad field, and validarhr has already shown its
                // message and focused that field.
                if (validarhr(edtLunVie, "Lunes a Viernes")) {
                    if (validarhr(edtSab, "Sabado")) {
                        if (validarhr(edtDom, "Domingo")) {
                            // isOpenHr is cleared before the task starts, so askModHr builds the
                            // update URL with la, sa and do rather than the read URL.
                            isOpenHr=false;
                            la=getValHr(edtLunVie);
                            sa=getValHr(edtSab);
                            dom=getValHr(edtDom);
                            new askModHr(dlg).execute();
                        }else return;
                    }else return;
                }else return;
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override  public void onClick(View v) { dlg.dismiss(); }
        });
    }

    public void  timePicker(){
    }

    /**
     * Accepts text of the form H:M with exactly one colon, rejecting an hour above 23 or minutes
     * above 59 as read by getTextInttVal. On each failure it shows a message naming dia, focuses
     * the field and returns false.
     */
    boolean validarhr(EditText str,String dia){
        if(str.getText().toString().equals("")) {
            datosEqp.showMsg("Complete el Horario de ("+dia+") no puede estar vacio");
            str.requestFocus();
            return false;
        } else if(str.getText().toString().indexOf(":")<0){
            datosEqp.showMsg( "EL horario de ("+dia+") no es valido");
            str.requestFocus();
            return false;
        } else {
            // String.split drops trailing empty parts. So "12:" gives one part and fails the
            // length check, "12:30:00" gives three and fails too, and "7:30" gives two and goes on
            // to the range checks.
            String hrPartes[] = str.getText().toString().split(":");

            Log.e("ERR INI","LEN Z: "+hrPartes.length);
            if(hrPartes.length!=2){
                datosEqp.showMsg( "El formato de la hora no es valido ("+str.getText().toString()+") en el horario de ("+dia+") no es valido, debe ser HH:mm");
                str.requestFocus();
                return false;
            }else {
                // For example, "24:10" stops here because 24 is above 23.
                if(modfecha.getTextInttVal(hrPartes[0])>-1 && modfecha.getTextInttVal(hrPartes[0])>23){
                    datosEqp.showMsg("La Hora ("+hrPartes[0]+") en el horario de ("+dia+") no es valido");
                    str.requestFocus();
                    return false;
                }else{
                    if(modfecha.getTextInttVal(hrPartes[1])>-1 && modfecha.getTextInttVal(hrPartes[1])>59){
                        datosEqp.showMsg("Lo minutos ("+hrPartes[1]+") en el horario de ("+dia+") no es valido");
                        str.requestFocus();
                        return false;
                    } else{
                        return true;
                    }
                }
            }
        }
    }
    private String getValHr(EditText edt){

        return edt.getText().toString()+"";
    }
    /**
     * String concatenation turns a null v into the text "null", so the fields show "null" when la,
     * sa or dom were never set.
     */
    private void setValHr(EditText edt,String v){
        edt.setText(v+"");
    }

    /**
     * Serves both sides of the schedule editor. With isOpenHr true it fetches the current values
     * and opens showdlgcntHor; otherwise it sends the edited values and closes the editor on
     * success.
     */
    public class askModHr extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog = null;
        String URLString, responseText = "";
        final DlgHandler handler = new DlgHandler();
        /**
         * The editor dialog, kept so it is dismissed only after the server accepts the update. On
         * the read path it is not used.
         */
        AlertDialog dlg;
        public askModHr(AlertDialog dlg) {
            super();
            this.dlg = dlg;
        }

        /**
         * Runs on the UI thread before the request. The progress dialog stays up until
         * onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ctx,
                    Html.fromHtml("<font color='#ffffff'>Buscando Loterias</font>")
                    , Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>")
                    , false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }

        @Override
        protected void onPostExecute(Void result) {
            if ( dialog != null )
                dialog.dismiss();

            // An empty response is treated as no answer and offers a retry. Any other text is
            // handed to ServerResponses and branches on its "OK" status.
            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText, ctx);

                if (clsResp.getResp().equals("OK")) {

                    if(isOpenHr){
                        // On the read path the reply must hold at least three ";"-separated
                        // values, which go in order into la, sa and dom.
                        String val[] = clsResp.getSms().split(";");
                        la=val[0];
                        sa=val[1];
                        dom=val[2];
                        showdlgcntHor("Horarios-"+txt4.getText().toString());
                    }else {

                        Toast.makeText(ctx, "Se han modificado los horarios exitosamente", Toast.LENGTH_LONG).show();
                        // Only on success is the editor dismissed. A rejected update leaves it
                        // open with the values still entered.
                        dlg.dismiss();
                        // The update reply carries the full list of entries, which replaces
                        // LOTERIAS and redraws the list.
                        getLotFromServ(clsResp.getSms());
                    }
                } else {
                    datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);
                }
            } else {
                // An AsyncTask instance can run only once, so SI starts a new instance with the
                // same editor dialog. The current isOpenHr decides again which request is sent.
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        new askModHr(dlg).execute();
                    }
                });
                builder.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The read URL is built first and then replaced on the update path, so isOpenHr alone
            // picks between them.
            URLString =
                    datosEqp.getUrl() + "/mn_lotecli_lv.php?c=" + settings.getString("cdc","")
                            +"&l="+idLote+"&b=1&h=1";
            if(!isOpenHr){
                URLString =
                        datosEqp.getUrl() + "/mn_lotecli_lv.php?c=" + settings.getString("cdc","")
                                +"&l="+idLote+"&la="+la+"&sa="+sa+"&do="+dom+"&h=1";
            }
            Transporte trans = new Transporte();
            // Transporte.enviar runs here on the worker thread. Its reply, or an empty string, is
            // kept for onPostExecute.
            responseText = trans.enviar(modfecha.getStrUrl(URLString));

            // When the showtraza resource is "1", the full URL and reply are written to the error
            // log.
            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }



    /**
     * Lists the numbers for fec, or publishes one entry's numbers when isPubPre is true. Either
     * way it refreshes LOTERIAS from the reply and rebuilds lvJugadas in the order of today's
     * CIERRE column.
     */
    public class askDescListPreLote extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog = null;
        String responseText = "";
        final DlgHandler handler = new DlgHandler();
        /**
         * Collects ids of records whose eighth field is "1", each wrapped as ";id;". For ids 4 and
         * 9 it becomes ";4;;9;".
         */
        String listLotProc="";
        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ctx,
                    Html.fromHtml("<font color='#ffffff'>Buscando Loterias</font>")
                    , Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>")
                    , false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
            // The list is emptied before the request, so no stale rows can be tapped while it
            // runs.
            lvJugadas.setAdapter(null);
        }

        @Override
        protected void onPostExecute(Void result) {
            if ( dialog != null )
                dialog.dismiss();
            lvJugadas.setAdapter(null);
            ArrayList<buscResCuota> results = new ArrayList<buscResCuota>();
            // All five number columns are blanked before the reply is applied. Entries absent from
            // the reply therefore show empty values, not numbers from a previous date.
            Conn.execSQL("UPDATE LOTERIAS SET P1='',P2='',P3='',PP3='',PP4='' ");
            listLotProc="";
            if (!responseText.equals("")) {
                clsResp=new ServerResponses(responseText,ctx);

                if(clsResp.getResp().equals("OK")){
                    // A reply whose sms part is "0" skips parsing, but the list is still drawn
                    // from LOTERIAS with the blanked numbers.
                    if(!clsResp.getSms().equals("0")) {
                        // Records come from getMsgOnly, separated by "!" with ";" fields. Each
                        // record needs at least eight fields, since index 7 is read.
                        String dat_reciv[] = clsResp.getMsgOnly().split("!");
                        String dat[] = null;
                        for (int i = 0; i < dat_reciv.length; i++) {
                            dat = dat_reciv[i].split(";");
                            Log.e("SHOW", "dat[" + i + "]" + dat_reciv[i] + " : ");
                            if(dat[7].equals("1")){
                                listLotProc=listLotProc+";"+dat[5]+";";
                            }
                            // The numbers are padded by getNumQuin, getNumP3 and getNumP4 before
                            // storage. The update matches on the record's sixth field as
                            // IDLOTERIA, so records with unknown ids change nothing.
                            Conn.execSQL("UPDATE LOTERIAS SET P1=?,P2=?,P3=?,PP3=?,PP4=?,ISPEGASUP=? WHERE  IDLOTERIA= ?  ;",
                                    new Object[]{getNumQuin(dat[0]), getNumQuin(dat[1]), getNumQuin(dat[2]),
                                            getNumP3(dat[3]), getNumP4(dat[4]), dat[6], dat[5]});
                        }
                    }
                    // The weekday comes from the device clock, not from fec. A past date picked on
                    // a Saturday is still ordered and compared by CIERRESAB.
                    calendar = Calendar.getInstance(Locale.US);
                    int day_wek=calendar.get(Calendar.DAY_OF_WEEK);
                    int esLabor=0,esSab=0,esDom=0;
                    switch (day_wek) {
                        case Calendar.MONDAY:    esLabor=1;esSab=0;esDom=0;   break;
                        case Calendar.TUESDAY:   esLabor=1;esSab=0;esDom=0;   break;
                        case Calendar.WEDNESDAY: esLabor=1;esSab=0;esDom=0;   break;
                        case Calendar.THURSDAY:  esLabor=1;esSab=0;esDom=0;   break;
                        case Calendar.FRIDAY:    esLabor=1;esSab=0;esDom=0;   break;
                        case Calendar.SATURDAY:  esLabor=0;esSab=1;esDom=0;   break;
                        case Calendar.SUNDAY:    esLabor=0;esSab=0;esDom=1;   break;
                    }
                    Cursor cr;
                    // Monday to Friday orders by CIERRELAV, Saturday by CIERRESAB and Sunday by
                    // CIERREDOM.
                    if(esLabor!=0){
                        cr=Conn.rawQuery("SELECT NOMBRE,ABREVIATURA,CIERRELAV,CIERRESAB,CIERREDOM,P1,P2,P3,PP3,PP4,IDLOTERIA,CANTPREMPROCESAR FROM  LOTERIAS ORDER BY CIERRELAV ASC ",null);
                    }
                    else if(esSab!=0){
                        cr=Conn.rawQuery("SELECT NOMBRE,ABREVIATURA,CIERRELAV,CIERRESAB,CIERREDOM,P1,P2,P3,PP3,PP4,IDLOTERIA,CANTPREMPROCESAR FROM  LOTERIAS ORDER BY CIERRESAB ASC ",null);
                    }else {
                        cr=Conn.rawQuery("SELECT NOMBRE,ABREVIATURA,CIERRELAV,CIERRESAB,CIERREDOM,P1,P2,P3,PP3,PP4,IDLOTERIA,CANTPREMPROCESAR FROM  LOTERIAS ORDER BY CIERREDOM ASC ",null);
                    }
                    String sld="";
                    if(cr!=null) {
                        // The counter shows every LOTERIAS row, including rows the server did not
                        // return.
                        tvregistro.setText(cr.getCount()+"");
                        if(cr.moveToFirst()) {
                            while (!cr.isAfterLast()) {
                                sld = "";
                                buscResCuota resultsjug = new buscResCuota();

                                resultsjug.set6(cr.getString(0));
                                resultsjug.set7(cr.getString(1));

                                // sld takes the same day column that chose the sort order, so
                                // comparisons and ordering use one schedule.
                                if(esLabor!=0){
                                    sld = cr.getString(2);
                                }
                                else if(esSab!=0){
                                    sld = cr.getString(3);
                                }else if(esDom!=0){
                                    sld = cr.getString(4);
                                }
                                float tmpCIERRE=0;
                                // The difference is computed between fec joined with the day's
                                // CIERRE time and the current date and time. Its sign and unit
                                // come from getDiffSeconInDates.
                                tmpCIERRE=modfecha.getDiffSeconInDates(fec+" "+sld,modfecha.getFecActIng()+" "+modfecha.getHora());
                                // Rows whose difference exceeds 1 get set8 "1" and show their
                                // numbers. Any other row gets set8 "0", colour 3 and "??" in the
                                // first three positions.
                                if(tmpCIERRE>1) {
                                    // set9 is "1" when the id was collected in listLotProc from a
                                    // record flagged "1", and "0" otherwise.
                                    if (listLotProc.indexOf(";"+cr.getString(10)+";")>-1) {
                                        resultsjug.set9("1");
                                    }else{
                                        resultsjug.set9("0");
                                    }
                                    resultsjug.setCol(4);
                                    resultsjug.set8("1");

                                    resultsjug.set1(cr.getString(5));
                                    // The extra numbers are shown only when CANTPREMPROCESAR is
                                    // exactly 3. A stored 0 shows blanks here even though
                                    // getCantPremProcesar3 treats 0 like 3.
                                    if(cr.getInt(11)==3) {
                                        resultsjug.set2(cr.getString(6));
                                        resultsjug.set3(cr.getString(7));
                                        resultsjug.set4(cr.getString(8));
                                        resultsjug.set5(cr.getString(9));
                                    }else{
                                        resultsjug.set2("");
                                        resultsjug.set3("");
                                        resultsjug.set4("");
                                        resultsjug.set5("");
                                    }
                                }else{
                                    // These rows get set9 "2", which sets them apart from both
                                    // kinds of open row.
                                    resultsjug.set9("2");
                                    resultsjug.set8("0");
                                    resultsjug.setCol(3);
                                    resultsjug.set1("??");
                                    resultsjug.set2("??");
                                    resultsjug.set3("??");
                                    resultsjug.set4("");
                                    resultsjug.set5("");
                                }

                                results.add(resultsjug);
                                cr.moveToNext();
                            }
                        }
                    }
                    // The cursor is closed only after the loop, once all of its values have been
                    // copied into results.
                    cr.deactivate();
                    cr.close();
                    // Mode 13 of AdapBaseCuota draws these rows. askCarListLoteMain uses mode 3
                    // for its own layout.
                    lvJugadas.setAdapter(new AdapBaseCuota(ctx,results,13));
                }else{
                    datosEqp.showMsg( clsResp.getMsg());
                }

            } else {
                // On no reply, SI reruns a new instance with the current isPubPre. A failed
                // publication is therefore resent with the same fields.
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                new askDescListPreLote().execute();
                            }
                        });
                builder.show();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            String URLString="";

                // The publish request sends fec, the five values and idLote. The listing request
                // sends only fec with ls=1.
                if(isPubPre==true){

                     URLString = datosEqp.getUrl() + "/get_lst_prmxcl_lv.php?c=" + settings.getString("cdc","") +  "&f="+fec +
                             "&p1="+p1+ "&p2="+ p2+ "&p3="+ p3+ "&pp3="+ pp3+ "&pp4="+ pp4 +"&l="+ idLote;
                }else {
                     URLString = datosEqp.getUrl() + "/get_lst_prmxcl_lv.php?c=" + settings.getString("cdc","") + "&ls=1&f="+fec ;
                }

            Transporte trans = new Transporte();
            responseText = trans.enviar(modfecha.getStrUrl(URLString));

            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

    }


    /**
     * Asks the server to attach the entry in idLote (flag r=1). On success it removes the tapped
     * row from the add dialog and rebuilds LOTERIAS from the reply.
     */
    public class askSetLotCli extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog = null;
        String URLString, responseText = "";
        final DlgHandler handler = new DlgHandler();


        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ctx,
                    Html.fromHtml("<font color='#ffffff'>Buscando Loterias</font>")
                    , Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>")
                    , false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
            lvJugadas.setAdapter(null);
        }

        @Override
        protected void onPostExecute(Void result) {
            if ( dialog != null )
                dialog.dismiss();

            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText, ctx);
                if (clsResp.getResp().equals("OK")) {
                    // posLot must still point at the tapped row. resultslbs is not rebuilt between
                    // the tap and this point, so the index stays valid.
                    resultslbs.remove(posLot);
                    lvLotser.setAdapter(new AdapBaseNota(ctx,
                            resultslbs,0)
                    );
                    // The reply holds the full list of entries, so the local table and main list
                    // reflect the addition right away.
                    getLotFromServ(clsResp.getSms());
                } else {
                    datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        new askSetLotCli().execute();
                    }
                });
                builder.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each mn_lotecli_lv.php task adds a single flag like this one to c and l, and this
            // task adds nothing else.
            String r="&r=1";

            URLString =
                    datosEqp.getUrl() + "/mn_lotecli_lv.php?c=" + settings.getString("cdc","")
                            +"&l="+idLote+ r;

            Transporte trans = new Transporte();
            responseText = trans.enviar(modfecha.getStrUrl(URLString));

            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }


    /**
     * Sends idLote with flag e=1 and, on success, replaces LOTERIAS with the list in the reply.
     */
    public class askdelLote extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog = null;
        String URLString, responseText = "";
        final DlgHandler handler = new DlgHandler();


        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ctx,
                    Html.fromHtml("<font color='#ffffff'>Buscando Loterias</font>")
                    , Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>")
                    , false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
            lvJugadas.setAdapter(null);
        }

        @Override
        protected void onPostExecute(Void result) {
            if ( dialog != null )
                dialog.dismiss();

            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText, ctx);

                if (clsResp.getResp().equals("OK")) {
                    // As in the other list-returning tasks, the reply must hold complete records
                    // with ten fields each, or getLotFromServ throws.
                    getLotFromServ(clsResp.getSms());
                } else {
                    datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        new askdelLote().execute();
                    }
                });
                builder.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            String e="&e=1";

            URLString =
                    datosEqp.getUrl() + "/mn_lotecli_lv.php?c=" + settings.getString("cdc","")
                            +"&l="+idLote+ e;

            Transporte trans = new Transporte();
            responseText = trans.enviar(modfecha.getStrUrl(URLString));

            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
    /**
     * Sends idLote with st set to setEst and flag i=1, then rebuilds the table from the reply on
     * success.
     */
    public class askInaban extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog = null;
        String URLString, responseText = "";
        final DlgHandler handler = new DlgHandler();


        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ctx,
                    Html.fromHtml("<font color='#ffffff'>Buscando Loterias</font>")
                    , Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>")
                    , false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
            lvJugadas.setAdapter(null);
        }

        @Override
        protected void onPostExecute(Void result) {
            if ( dialog != null )
                dialog.dismiss();

            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText, ctx);

                if (clsResp.getResp().equals("OK")) {
                    getLotFromServ(clsResp.getSms());
                } else {
                    datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        new askInaban().execute();
                    }
                });
                builder.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            String i="&i=1";

            URLString =
                    datosEqp.getUrl() + "/mn_lotecli_lv.php?c=" + settings.getString("cdc","")
                            +"&l="+idLote+ "&st="+setEst + i;

            Transporte trans = new Transporte();
            responseText = trans.enviar(modfecha.getStrUrl(URLString));

            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
    /**
     * Same request shape as askInaban but with flag s=1. It leaves lvJugadas untouched while
     * running and shows a toast before the table is rebuilt.
     */
    public class askInaSort extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog = null;
        String URLString, responseText = "";
        final DlgHandler handler = new DlgHandler();


        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ctx,
                    Html.fromHtml("<font color='#ffffff'>Buscando Loterias</font>")
                    , Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>")
                    , false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }

        @Override
        protected void onPostExecute(Void result) {
            if ( dialog != null )
                dialog.dismiss();

            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText, ctx);

                if (clsResp.getResp().equals("OK")) {
                    Toast.makeText(ctx, "Se ha modificado el sorteo exitosamente", Toast.LENGTH_LONG).show();
                    getLotFromServ(clsResp.getSms());
                } else {
                    datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        new askInaSort().execute();
                    }
                });
                builder.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            String s="&s=1";

            URLString =
                    datosEqp.getUrl()     + "/mn_lotecli_lv.php?c=" + settings.getString("cdc","")
                            +"&l="+idLote+ "&st="+setEst + s;

            Transporte trans = new Transporte();
            responseText = trans.enviar(modfecha.getStrUrl(URLString));

            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }


    /**
     * Sends the name held in nmlote for idLote with flag n=1, then rebuilds the table from the
     * reply.
     */
    public class askCambNom extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog = null;
        String URLString, responseText = "";
        final DlgHandler handler = new DlgHandler();

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ctx,
                    Html.fromHtml("<font color='#ffffff'>Buscando Loterias</font>")
                    , Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>")
                    , false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
            lvJugadas.setAdapter(null);
        }

        @Override
        protected void onPostExecute(Void result) {
            if ( dialog != null )
                dialog.dismiss();

            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText, ctx);

                if (clsResp.getResp().equals("OK")) {
                    getLotFromServ(clsResp.getSms());
                } else {
                    datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        new askCambNom().execute();
                    }
                });
                builder.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            String n="&n=1";

            // nmlote was already URL-encoded in showdlgNombre, so it is appended without further
            // encoding.
            URLString =
                    datosEqp.getUrl() + "/mn_lotecli_lv.php?c=" + settings.getString("cdc","")
                            +"&l="+idLote+ "&nl="+nmlote + n;

            Transporte trans = new Transporte();
            responseText = trans.enviar(modfecha.getStrUrl(URLString));

            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }


    /**
     * Sends the four checkbox values with flag j=1. On success it shows only a toast and does not
     * reload the list.
     */
    public class askSettpJug extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog = null;
        String URLString, responseText = "";
        final DlgHandler handler = new DlgHandler();


        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ctx,
                    Html.fromHtml("<font color='#ffffff'>Buscando Loterias</font>")
                    , Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>")
                    , false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);

        }

        @Override
        protected void onPostExecute(Void result) {

            if ( dialog != null )
                dialog.dismiss();

            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText, ctx);

                if (clsResp.getResp().equals("OK")) {
                    Toast.makeText(ctx, "Se han modificado las jugadas exitosamente", Toast.LENGTH_LONG).show();
                } else {
                    datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        new askSettpJug().execute();
                    }
                });
                builder.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            String j="&j=1";

            URLString =
                    datosEqp.getUrl() + "/mn_lotecli_lv.php?c=" + settings.getString("cdc","")
                            +"&l="+idLote+ "&q="+tjQ +"&p="+tjP +"&t="+tjT +"&s="+tjS + j;

            Transporte trans = new Transporte();
            responseText = trans.enviar(modfecha.getStrUrl(URLString));

            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Fetches the four states for idLote (flag tj=1) and, on success, opens showdlgJugadas with
     * them. So reading and saving are two separate requests.
     */
    public class askgetTpJug extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog = null;
        String URLString, responseText = "";
        final DlgHandler handler = new DlgHandler();


        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ctx,
                    Html.fromHtml("<font color='#ffffff'>Buscando Loterias</font>")
                    , Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>")
                    , false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);

        }

        @Override
        protected void onPostExecute(Void result) {

            if ( dialog != null )
                dialog.dismiss();

            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText, ctx);

                if (clsResp.getResp().equals("OK")) {
                    // The dialog title uses nmlote as it stands, which may still be in URL-encoded
                    // form if showdlgNombre set it.
                    showdlgJugadas("Jugadas-"+nmlote,clsResp.getSms());
                } else {
                    datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        new askgetTpJug().execute();
                    }
                });
                builder.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            String tj="&tj=1";

            URLString =
                    datosEqp.getUrl() + "/mn_lotecli_lv.php?c=" + settings.getString("cdc","")
                            +"&l="+idLote + tj;
            Transporte trans = new Transporte();
            responseText = trans.enviar(modfecha.getStrUrl(URLString));

            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }


    /**
     * Fetches the server's list of entries and opens the add dialog with only those not already
     * present locally.
     */
    public class askDescLotxCli extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog = null;
        String URLString, responseText = "";
        final DlgHandler handler = new DlgHandler();

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ctx,
                    Html.fromHtml("<font color='#ffffff'>Buscando Loterias</font>")
                    , Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>")
                    , false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }

        @Override
        protected void onPostExecute(Void result) {
            if ( dialog != null )
                dialog.dismiss();

            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText, ctx);

                if (clsResp.getResp().equals("OK")) {

                    // resultslbs is cleared first so repeated presses of btnAgregar do not pile up
                    // duplicate rows.
                    resultslbs.clear();
                    String dat_reciv[] = clsResp.getSms().split("!");
                    String dat[] = null;
                    for (int i = 0; i < dat_reciv.length; i++) {
                        dat = dat_reciv[i].split(";");
                        // An id is skipped when ";id;" occurs in lsLoteSeld, which getLotFromServ
                        // fills; before it runs no id is skipped.
                        if(lsLoteSeld.indexOf(";"+dat[0]+";")<0){
                            buscResNota resultsjug = new buscResNota();
                            resultsjug.setTxt4(dat[2]);
                            resultsjug.setTxt1(dat[1]);
                            resultsjug.setTxt5(dat[0]);

                            // Each record needs at least six ";" fields: the id, two texts and
                            // three schedule values, which are shown with L/V, SAB and DOM
                            // prefixes.
                            resultsjug.setTxt2("L/V: "+dat[3]);
                            resultsjug.setTxt6("SAB: "+dat[4]);
                            resultsjug.setTxt3("DOM: "+dat[5]);

                            resultslbs.add(resultsjug);
                        }
                    }
                    // The dialog opens even when every entry was filtered out, showing an empty
                    // list.
                    showdlgcntPagos("Agregar Loterias");
                } else {
                    datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);
                }

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                new askDescLotxCli().execute();
                            }
                        });
                builder.show();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {

            URLString = datosEqp.getUrl() + "/get_list_lotexcli_lv.php?c=" + settings.getString("cdc","");

            Transporte trans = new Transporte();
            responseText = trans.enviar(modfecha.getStrUrl(URLString));

            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

    }


    /**
     * Rebuilds lvJugadas from LOTERIAS alone, in ORDEN order, without a network call. It runs
     * after getLotFromServ rewrites the table.
     */
    public class askCarListLoteMain extends AsyncTask<Void, Void, Void> {
        ArrayList<buscResCuota> results = new ArrayList<buscResCuota>();
        float totMon=0;
        int cantReg=0;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, so the adapter and counter are set there rather
            // than in doInBackground.
            lvJugadas.setAdapter(new AdapBaseCuota(ctx,results,3));
            tvregistro.setText(cantReg+"");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The query runs on the worker thread, using the same Conn the UI thread uses.
            Cursor cr;
            cantReg=0;

            cr = Conn.rawQuery("SELECT ID,IDLOTERIA,NOMBRE,ABREVIATURA,CIERRELAV,CIERRESAB,CIERREDOM,ORDEN ,ESTADO,SORTEO,CANTPREMPROCESAR FROM LOTERIAS ORDER BY ORDEN ASC",null);
            if (cr != null ) {
                if(cr.moveToFirst()) {
                    // The count is taken only when the cursor has a first row, so an empty table
                    // leaves cantReg at 0.
                    cantReg = cr.getCount();
                    while (!cr.isAfterLast()) {
                        buscResCuota resultsjug = new buscResCuota();

                        resultsjug.set7(cr.getString(1));
                        resultsjug.set4 (cr.getString(2));
                        resultsjug.set1 (cr.getString(3));
                        // Each schedule column is shown as text with a prefix, so a null time
                        // appears as "L/V: null".
                        resultsjug.set2("L/V: "+cr.getString(4));
                        resultsjug.set6("SAB: "+cr.getString(5));
                        resultsjug.set3("Dom: "+cr.getString(6));
                        // ESTADO is read twice: as text for the Activa or Inactiva label, and as
                        // an int where 1 gives colour 1 and anything else colour 0.
                        resultsjug.set5(getStado(cr.getString(8)) );
                        resultsjug.set8(cr.getString(9) );
                        if(cr.getInt(8)==1){
                            resultsjug.setCol(1);
                        }else{
                            resultsjug.setCol(0);
                        }
                        results.add(resultsjug);
                        cr.moveToNext();
                    }
                }
            }
            cr.deactivate();
            cr.close();
            return null;
        }
    }

}
