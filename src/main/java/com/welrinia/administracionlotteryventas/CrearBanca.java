/*
 * Shows and edits the settings of one entry in the local BANCAS table, chosen by the station id
 * that arrives in the launching intent under "id". onCreate binds the form, opens the shared
 * SQLite connection and fills the fields from that row. The save button sends every field to the
 * server in one pipe-separated URL parameter and, on an OK reply, replaces the local row with the
 * fields the server returns. A second background task asks the server to reset the entry's sales
 * balance. The exit button and the back key both close the connection before returning to
 * ListadodeBancas.
 */
package com.welrinia.administracionlotteryventas;

import android.app.AlertDialog;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CrearBanca extends AppCompatActivity implements View.OnClickListener {

    /**
     * Activity reference used for dialogs, intents and helpers created inside the inner AsyncTask
     * classes, where "this" would be the task.
     */
    Context ctx;
    Button btnGuardar,btnResetVenta,btnSalir;
    EditText edtEstacion,edtNombre,edtEslogan,edtDireccion,edtTelefono,edtMensaje,edtTiempoAnul;
    EditText edtLimVenta,edtCantJugMaxTick,edtMontMaxTicket,edtLimVentaxDia, edtVendedor;
    CheckBox chkEstado,chkAnul,chkReqSerAnul,chkReqSerPagar,chkPueImpTicket;
    CheckBox chkPueEnvWhaTicket,chkPueCombNum,chkImpTckCol;

    DatosEquipos datosEqp;
    ModFecha modfecha;
    /**
     * The "perfil" preferences; both tasks read the "cdc" and "idusu" values from here, each
     * defaulting to the empty string.
     */
    SharedPreferences settings;
    /**
     * Single connection shared by cargaDatos and the save task's onPostExecute; it stays null
     * until OpendbConn runs.
     */
    SQLiteDatabase Conn = null;

    /**
     * Station id taken from the intent; stays empty if the activity is started without extras.
     */
    String estacion="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crear_banca);
        ctx = this;
        settings 		     = 		getSharedPreferences("perfil", Context.MODE_PRIVATE);

        // Read only when some extras exist. From here on the station travels through edtEstacion,
        // which is what the query and both requests read.
        if (getIntent().getExtras()!=null) {
            estacion = getIntent().getStringExtra("id");
        }
        datosEqp 			 = 		new DatosEquipos(ctx);
        modfecha 			 = 		new ModFecha();

        btnGuardar           =      (Button) findViewById(R.id.btnGuardar);
        btnGuardar.setOnClickListener(this);

        btnSalir           =      (Button) findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(this);

        btnResetVenta        =      (Button) findViewById(R.id.btnResetVenta);
        btnResetVenta.setOnClickListener(this);



        edtEstacion          =      (EditText) findViewById(R.id.edtEstacion);
        // Later code reads the station from this field rather than from estacion, so a value typed
        // here before saving is what gets sent and what the local row is replaced under.
        edtEstacion.setText(estacion);
        edtNombre            =      (EditText) findViewById(R.id.edtNombre);
        edtEslogan           =      (EditText) findViewById(R.id.edtEslogan);
        edtDireccion         =      (EditText) findViewById(R.id.edtDireccion);
        edtTelefono          =      (EditText) findViewById(R.id.edtTelefono);
        edtMensaje           =      (EditText) findViewById(R.id.edtMensaje);
        edtTiempoAnul        =      (EditText) findViewById(R.id.edtTiempoAnul);

        edtLimVenta          =      (EditText) findViewById(R.id.edtLimVenta);
        edtCantJugMaxTick    =      (EditText) findViewById(R.id.edtCantJugMaxTick);
        edtMontMaxTicket     =      (EditText) findViewById(R.id.edtMontMaxTicket);
        edtVendedor          =      (EditText) findViewById(R.id.edtVendedor);
        edtLimVentaxDia      =      (EditText) findViewById(R.id.edtLimVentaxDia);



        chkEstado            =      (CheckBox) findViewById(R.id.chkEstado);
        chkAnul              =      (CheckBox) findViewById(R.id.chkAnul);
        chkReqSerAnul        =      (CheckBox) findViewById(R.id.chkReqSerAnul);
        chkReqSerPagar       =      (CheckBox) findViewById(R.id.chkReqSerPagar);
        chkPueImpTicket      =      (CheckBox) findViewById(R.id.chkPueImpTicket);
        chkPueEnvWhaTicket   =      (CheckBox) findViewById(R.id.chkPueEnvWhaTicket);
        chkPueCombNum        =      (CheckBox) findViewById(R.id.chkPueCombNum);
        chkImpTckCol         =      (CheckBox) findViewById(R.id.chkImpTckCol);

        // Order matters: cargaDatos queries through Conn, so the connection must be opened first.
        OpendbConn();
        cargaDatos();


    }

    /**
     * Fills the form from the first BANCAS row whose ESTACION equals the station field; if no row
     * matches, the fields keep their layout defaults. Columns are read by position in the SELECT
     * list, so adding or reordering selected columns shifts every index used below.
     */
    private void cargaDatos() {
        Cursor c  = Conn.rawQuery("SELECT " +
                "NOMBRE,ESLOGAN,DIRECCION,TELEFONO,TIEMPOANULACION,ESTADO,PIERECIBO," +
                "REQSERIEANUL,REQSERIEPAGO,PERMGUARDAR,PERMANULTCK,PERMPAGARTCK," +
                "IMPTCKVER,PERMIMPRIMIR,PERMENVWHAT,PERMCOMBNUM," +
                "IDCONTROLPAGO,IDCONTROLPRECIO,IDCONTROLCOMISIONES,LIMITEVENTA, " +
                "CANTJUGXTICKET  ,LIMMAXTICKET,VENDEDORPIETICKET,LIMMAXDIA  " +
                " FROM  BANCAS  " +
                " WHERE ESTACION = ? ", new String[]{edtEstacion.getText().toString()});

        if (c != null)
            if(c.moveToFirst()){
                edtNombre.setText(c.getString(0));
                edtEslogan.setText(c.getString(1));
                edtDireccion.setText(c.getString(2));
                edtTelefono.setText(c.getString(3));
                edtTiempoAnul.setText(c.getString(4));

                // Index 6 is PIERECIBO, shown in the message field; indices 9, 11 and 16 to 18 are
                // selected but not placed on this screen.
                edtMensaje.setText(c.getString(6));
                chkState(chkEstado, c.getInt(5));
                chkState(chkReqSerAnul, c.getInt(7));
                chkState(chkReqSerPagar, c.getInt(8));
                chkState(chkAnul, c.getInt(10));
                chkState(chkImpTckCol, c.getInt(12));
                chkState(chkPueImpTicket, c.getInt(13));
                chkState(chkPueEnvWhaTicket, c.getInt(14));
                chkState(chkPueCombNum, c.getInt(15));

                // Numeric columns are read as float or int and formatted through the modfecha
                // helpers before being shown.
                edtLimVenta.setText(modfecha.getNumDec(c.getFloat(19)));
                edtCantJugMaxTick.setText(modfecha.getNumEnt( c.getInt(20)));
                edtMontMaxTicket.setText(modfecha.getNumDec(c.getFloat(21)));
                edtVendedor.setText(c.getString(22));

                edtLimVentaxDia.setText(modfecha.getNumDec(c.getFloat(23)));


            }
        c.deactivate();
        c.close();


    }

    /**
     * Maps a stored flag to a check state: 0 gives unchecked, any other value, such as 1 or -1,
     * gives checked.
     */
    private void chkState(CheckBox chk, int i) {
        if(i==0){
            chk.setChecked(false);
        }
        else
            chk.setChecked(true);
    }



    /* ########################################################################################################
    ##
    ##		T O D O   D E L   M A N E J O    D E   L A   D B
    ##
    ######################################################################################################## */
    private void OpendbConn() {
        // Opens the database at the dbpath string resource only when no connection exists yet,
        // read-write and created if absent; later calls reuse the open connection.
        if(Conn==null)
            Conn = SQLiteDatabase.openDatabase(getString(R.string.dbpath), null, SQLiteDatabase.OPEN_READWRITE+SQLiteDatabase.CREATE_IF_NECESSARY);
    }
    /**
     * Closes the shared connection if one was opened; Conn itself is left pointing at the closed
     * object.
     */
    private void ClosedbConn(){
        if(Conn!=null)
            Conn.close();
    }
    /* ########################################################################################################
    ##
    ##		P E T I C I O N E S   A L   S E R V I D O R
    ##
    ######################################################################################################## */

    private String getEstChk(CheckBox chk){
        // Encodes a check box as "1" or "0", the same convention chkState reads back.
        if(chk.isChecked())
            return "1";
        else
            return "0";
    }
    /**
     * Prepares a form value for the pipe-separated d parameter: a literal "|" would be read as a
     * field separator, so it becomes "-", and commas are dropped. Example: "Calle 5, #3|A" becomes
     * "Calle 5 #3-A", then "Calle+5+%233-A" after encoding.
     */
    private String getData(EditText edt){
        String retorno = edt.getText().toString().replace("|", "-").replace(",","");
        return UrlEncode(retorno);
    }
    /**
     * URL-encodes with UTF-8, which every Java platform must support, so the "xxxx" fallback is
     * only reached if that charset lookup fails.
     */
    private String UrlEncode(String valort) {
        String encodedurl = null;
        try {
            encodedurl = URLEncoder.encode(valort,"utf-8");
        } catch (UnsupportedEncodingException e) {e.printStackTrace();encodedurl	=		"xxxx";	}
        return encodedurl;
    }

    /**
     * Handles the three buttons; each branch compares the clicked view by identity.
     */
    @Override
    public void onClick(View v) {
        // Resetting needs explicit confirmation: only "SI" starts askResetBalBanca, and the dialog
        // cannot be dismissed by tapping outside it.
        if(v==btnResetVenta){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("ALERTA")
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage("Realmente quiere Resetear el valor de la venta de la Banca\n\nPara que comience en 0?")
                    .setNegativeButton("NO",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }
                    })
                    .setPositiveButton("SI",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            new askResetBalBanca().execute();
                        }
                    })
            ;
            builder.show();
        }
        // Closes the connection before going back to the list, passing i as empty and ini as true
        // in the bundle.
        if(v==btnSalir){
            ClosedbConn();
            Intent myIntent = new Intent(ctx, ListadodeBancas.class);
            Bundle bundle = new Bundle();
            bundle.putString("i","");
            bundle.putBoolean("ini"	       ,true);
            myIntent.putExtras(bundle);
            startActivity(myIntent);
            finish();

        }
        //ENVÍA LOS DATOS DE LA BANCA AL SERVIDOR
        if(v==btnGuardar){
            // Saving needs connectivity and a non-blank name, where whitespace-only counts as
            // blank; otherwise a message is shown, focus moves to the name, and no request is
            // made.
            if(datosEqp.isInternetHab()){
                if(edtNombre.getText().toString().trim().equals("")){
                    edtNombre.requestFocus();
                    datosEqp.showMsg("Info", "Digite el nombre de la Banca", android.R.drawable.ic_dialog_info);
                }
                else{
                    new askCreaBanca().execute();
                }
            }
            else{
                datosEqp.getSmsNoIntDisp();
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is redirected through the exit button so the same close-and-navigate steps run.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {	btnSalir.performClick();	return true;	}
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_crear_banca, menu);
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
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {    }




    /**
     * Background request that asks the server to zero the sales balance of the station in the
     * form. onPreExecute shows a non-cancelable progress dialog, doInBackground builds and sends
     * the request, and onPostExecute interprets the reply on the UI thread.
     */
    public class askResetBalBanca extends AsyncTask<Void, Void, Void> {

        ProgressDialog dialog = null;
        final DlgHandler	handler		= new DlgHandler();
        /**
         * Reply text; left empty when nothing comes back, which onPostExecute treats as a failed
         * attempt.
         */
        String					responseText		= "";
        ServerResponses clsResp;
        @Override
        protected void onPreExecute() {
            dialog 		    =   ProgressDialog.show(
                    ctx,
                    Html.fromHtml("<font color='#ffffff'>Reseteando Balance de Banca</font>"),
                    Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"),
                    false
            );
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }

        @Override
        protected void onPostExecute(Void result) {

            if(dialog!=null)
                dialog.dismiss();
            // An empty reply offers a retry, which starts a fresh task instance because an
            // AsyncTask can execute only once.
            if(!responseText.equals("")){
                clsResp 	= 		new ServerResponses(responseText, ctx);
                // "OK" as the response code confirms the reset; any other code is shown together
                // with its message.
                if(clsResp.getResp().equals("OK")){
                    datosEqp.showMsg("El balance de la banca se ha colocado en 0 ");



                }
                else
                    datosEqp.showMsg(clsResp.getResp(),clsResp.getMsg(),android.R.drawable.ic_dialog_info);
            }
            else{
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }
                        })
                        .setPositiveButton("SI",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                new askResetBalBanca().execute();
                            }
                        })
                ;
                builder.show();

            }
            // Runs after every outcome, including the retry prompt.
            btnGuardar.setEnabled(true);

        }

        @Override
        protected Void doInBackground(Void... params) {


            String URLString="";

            String ip                   =       datosEqp.getUrl() ;
            // Credentials from the "perfil" preferences; a missing key sends an empty value.
            String cdc 				    =	    settings.getString("cdc","");
            String idusu 		        =	    settings.getString("idusu","");



            // Only the station goes in d; it passes through getData, so it is cleaned and
            // URL-encoded like the save fields.
            URLString	=		ip+"/set_rstblc_ban_lv.php?c="+cdc+"&u="+idusu+"&d="+getData(edtEstacion);

            // Tracing is active only when the showtraza resource is "1"; at this point
            // responseText has not yet been assigned.
            if(getString(R.string.showtraza).equals("1")){
                Log.e("ERR INI","[URLString]: " +	URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            // Sends on the worker thread and waits; whatever text comes back is kept for
            // onPostExecute.
            responseText	=       new Transporte().enviar(modfecha.getStrUrl(URLString));
            return null;

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }


    /**
     * Sends the whole form to the server and, on success, mirrors the server's copy of the entry
     * into the local BANCAS table before returning to the list. Follows the same three-step flow
     * and empty-reply retry as askResetBalBanca.
     */
    public class askCreaBanca extends AsyncTask<Void, Void, Void> {

        ProgressDialog dialog = null;
        final DlgHandler	handler		= new DlgHandler();
        String					responseText		= "";
        ServerResponses clsResp;
        @Override
        protected void onPreExecute() {
            dialog 		    =   ProgressDialog.show(
                    ctx,
                    Html.fromHtml("<font color='#ffffff'>Modificando Banca</font>"),
                    Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"),
                    false
            );
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }

        @Override
        protected void onPostExecute(Void result) {

            if(dialog!=null)
                dialog.dismiss();
            if(!responseText.equals("")){
                clsResp 	= 		new ServerResponses(responseText, ctx);
                // On OK, the getSms payload carries the saved entry as "~"-separated fields.
                if(clsResp.getResp().equals("OK")){
                    // Campos de la banca separados por "~"
                    String[] 	msg  =       clsResp.getSms().split("~");

                    // Removes every row for the form's station before inserting the server's copy,
                    // so repeated saves do not pile up rows for it.
                    Conn.delete("BANCAS", "ESTACION= ?", new String[]{edtEstacion.getText().toString()});
                    // Values bind by position: msg[i] fills the i-th listed column, from ID at 0
                    // to LIMMAXDIA at 21. The reply must split into at least 22 parts, or indexing
                    // msg throws. The sales limit, plays per ticket and ticket maximum, which the
                    // reply lacks, are kept as the form sent them.
                    Conn.execSQL("INSERT INTO  BANCAS " +
                            "(ID,ESTACION,IDESTACION,NOMBRE,DIRECCION,IDCONTROLPAGO,ESTADO, ESLOGAN, " +
                            "TELEFONO ,TIEMPOANULACION,  " +
                            "PIERECIBO," +
                            "REQSERIEANUL,  REQSERIEPAGO,   PERMGUARDAR, PERMIMPRIMIR, PERMENVWHAT, PERMCOMBNUM,   " +
                            "PERMANULTCK, PERMPAGARTCK, IMPTCKVER,VENDEDORPIETICKET,LIMMAXDIA," +
                            "LIMITEVENTA,CANTJUGXTICKET,LIMMAXTICKET)" +
                            "VALUES " +
                            "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                            new Object[]{msg[0],msg[1],msg[2],msg[3],msg[4],msg[5],
                                    msg[6],msg[7],msg[8],msg[9],msg[10],msg[11],
                                    msg[12],msg[13],msg[14],msg[15],msg[16],
                                    msg[17],msg[18],msg[19],
                                    msg[20],msg[21],modfecha.getTextFloatVal(edtLimVenta.getText().toString()),
                                    modfecha.getTextInttVal(edtCantJugMaxTick.getText().toString()),
                                    modfecha.getTextFloatVal(edtMontMaxTicket.getText().toString())});

                    // Closed here because the activity finishes right after; unlike the exit
                    // button, only i is put in the bundle.
                    ClosedbConn();

                    Intent myIntent = new Intent(ctx, ListadodeBancas.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("i","");
                    myIntent.putExtras(bundle);
                    startActivity(myIntent);
                    finish();



                }
                else
                    datosEqp.showMsg(clsResp.getResp(),clsResp.getMsg(),android.R.drawable.ic_dialog_info);
            }
            else{
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }
                        })
                        .setPositiveButton("SI",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                 dialog.cancel();
                                 new askCreaBanca().execute();
                            }
                        })
                ;
                builder.show();

            }
            btnGuardar.setEnabled(true);

        }

        @Override
        protected Void doInBackground(Void... params) {

            String URLString="";

            String ip                   =       datosEqp.getUrl() ;
            String cdc 				    =	    settings.getString("cdc","");
            String idusu 		        =	    settings.getString("idusu","");



            // d carries 20 values joined by "|" with a trailing "|": the seven text fields from
            // edtEstacion to edtTiempoAnul, the eight check boxes as "1" or "0", then edtLimVenta,
            // edtCantJugMaxTick, edtMontMaxTicket, edtVendedor and edtLimVentaxDia. Reordering
            // these shifts every later value's position in d.
            URLString	=		ip+"/set_mod_ban_lv.php?c="+cdc+"&u="+idusu+"&d="+
                    getData(edtEstacion)+"|"+
                    getData(edtNombre)+"|"+
                    getData(edtEslogan)+"|"+
                    getData(edtDireccion)+"|"+
                    getData(edtTelefono)+"|"+
                    getData(edtMensaje)+"|"+
                    getData(edtTiempoAnul)+"|"+
                    getEstChk(chkEstado)+"|"+
                    getEstChk(chkAnul)+"|"+
                    getEstChk(chkReqSerAnul)+"|"+
                    getEstChk(chkReqSerPagar)+"|"+
                    getEstChk(chkPueImpTicket)+"|"+
                    getEstChk(chkPueEnvWhaTicket)+"|"+
                    getEstChk(chkPueCombNum)+"|"+
                    getEstChk(chkImpTckCol)+"|"+
                    getData(edtLimVenta)+"|"+
                    getData(edtCantJugMaxTick)+"|"+
                    getData(edtMontMaxTicket)+"|"+
                    getData(edtVendedor)+"|"+
                    getData(edtLimVentaxDia)+"|"
            ;
            // Same tracing switch as the reset task; responseText is still empty when logged here.
            if(getString(R.string.showtraza).equals("1")){
                Log.e("ERR INI","[URLString]: " +	URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            responseText	=       new Transporte().enviar(modfecha.getStrUrl(URLString));
            return null;

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
