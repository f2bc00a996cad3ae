/*
 * Runs the login screen of the administration app and prepares its local SQLite store. onCreate
 * restores remembered credentials from the "perfil" preferences and sends the user to Instalacion
 * when no "cdc" code is stored; otherwise it creates or upgrades the schema through creardb and
 * addtables. Pressing Entrar saves or clears the remembered credentials and starts askIniSes. That
 * task fetches the server reply in the background, then on the UI thread rebuilds LOTERIAS, BANCAS
 * and PERMISOS from it before opening MenuPrincipal. The Conn field is shared: addtables opens it,
 * onPostExecute writes through it, and Entrar or btnSalir close it.
 */
package com.welrinia.administracionlotteryventas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{

    EditText edtUsuario,edtContrasena;
    Button btnEntrar,btnSalir, btnServidor;
	/**
	 * Stays null until creardb or addtables opens it; ClosedbConn closes it without setting it
	 * back to null, so OpendbConn would not reopen it afterwards.
	 */
	SQLiteDatabase Conn =null;
	/**
	 * Holds the parsed reply of the last login attempt, replaced on each non-empty response in
	 * onPostExecute.
	 */
	ServerResponses clsResp;

	Context ctx;
    DatosEquipos datosEqp;
	CheckBox chkGuardarusuario,chkGuardarContrasena;
    /**
     * Same "perfil" file that other methods fetch again through getSharedPreferences; every key
     * used here (nomusu, pass, cdc, ismserv, vdb, idusu, rol) lives in it.
     */
    SharedPreferences settings;
    ModFecha modfecha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ctx=this;
		settings = getSharedPreferences("perfil", MODE_PRIVATE);
		datosEqp=new DatosEquipos(ctx);
		modfecha = new ModFecha();

		btnEntrar=(Button)findViewById(R.id.btnEntrar);
        btnEntrar.setOnClickListener(this);
        btnSalir=(Button)findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(this);
        edtUsuario=(EditText)findViewById(R.id.edtUsuario);
        edtContrasena=(EditText)findViewById(R.id.edtContrasena);
        btnServidor=(Button) findViewById(R.id.btnServidor);

        // When the showtraza string resource is "1", both fields are prefilled with "a"; the same
        // flag turns on request logging in doInBackground.
        if (getString(R.string.showtraza).equals("1")){
            edtUsuario.setText("a");
            edtContrasena.setText("a");
        }

        chkGuardarusuario=(CheckBox)findViewById(R.id.chkGuardarusuario);
        chkGuardarContrasena=(CheckBox)findViewById(R.id.chkGuardarContrasena);

        SharedPreferences perfil = getSharedPreferences("perfil",MODE_PRIVATE);
        perfil.edit();
        // A remembered user name checks its box, fills the field and moves focus to the empty
        // password. The next block runs after it, so a remembered password overrides that and
        // moves focus to Entrar instead.
        if(!perfil.getString("nomusu","").equals("")){
            chkGuardarusuario.setChecked(true);
            edtUsuario.setText(perfil.getString("nomusu",""));
        	edtContrasena.setText("");
        	edtContrasena.requestFocus();
        }
        if(!perfil.getString("pass","").equals("")){
            chkGuardarContrasena.setChecked(true);
            edtContrasena.setText(perfil.getString("pass",""));
        	btnEntrar.requestFocus();
        }
        // Without a "cdc" code nothing else can work, so control passes to Instalacion. The early
        // return skips creardb and all listener setup; Conn is still null here, so ClosedbConn
        // does nothing.
        if (perfil.getString("cdc","").equals("")){
        	ClosedbConn();
        	startActivity( new Intent( ctx, Instalacion.class));
        	finish();
        	return;
        }


        creardb();

        // Lists the public Downloads folder and logs each entry's path under the tag "DEL:";
        // dir.list() can return null, hence the null check before the loop.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (dir.exists()) {
            String[] children = dir.list();

            if (children !=null && children.length > 0){
                for (int i = 0; i < children.length; i++) {
                     File file = new File(dir.getPath() + "/" + children[i]);
                    Log.v("DEL:",file.getPath());
                    if(children[i].startsWith("Rep_") ){
                        if (!(children[i].endsWith(".pdf") || children[i].endsWith(".PDF"))) {

                            if((children[i].endsWith(".xls"))){ }
                        }

                    }
                }
            }
        }


        // The server picker stays hidden unless "ismserv" was set earlier by typing "#mserv" in
        // the user field.
        btnServidor.setVisibility(View.INVISIBLE);
        if ( perfil.getBoolean("ismserv",false)){
            btnServidor.setVisibility(View.VISIBLE);
        }

        btnServidor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> servidores = new ArrayList<>();
                servidores.add("Servidor Viejo");
                servidores.add("Servidor Nuevo");

                AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                alert.setTitle("Servidor");
                alert.setIcon(R.drawable.ic_icono);
                alert.setCancelable(true);
                alert.setItems(servidores.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String cdc = "";
                        // Maps the chosen label to a fixed code stored as "cdc"; doInBackground
                        // sends it as the c parameter, so the change applies from the next login
                        // attempt.
                        cdc = servidores.get(which).equals("Servidor Viejo") ? "BR8HG" :
                                servidores.get(which).equals("Servidor Nuevo") ? "82L26" : "";
                        SharedPreferences perfil = getSharedPreferences("perfil",MODE_PRIVATE);
                        SharedPreferences.Editor editor=perfil.edit();
                        editor.putString("cdc", cdc );
                        editor.commit();
                    }

                });
                AlertDialog alertDiag = alert.create();
                alertDiag.show();
            }
        });


        edtUsuario.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, final int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // afterTextChanged fires on every edit, so these actions trigger only when the
                // whole field equals one of the two codes. The setText("") below fires the watcher
                // again with an empty string, which matches neither code.
                if (editable.toString().equals("#act") ){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://descargas.example/ventas/AdministracionVentas.apk"));
                    startActivity(intent);
                } else if ( editable.toString().equals("#mserv") ){
                    SharedPreferences settings = getSharedPreferences("perfil", MODE_PRIVATE);
                    SharedPreferences.Editor settedit = settings.edit();
                    // Persisted, so the server button also shows on later launches through the
                    // check in onCreate.
                    settedit.putBoolean("ismserv", true);
                    settedit.commit();

                    datosEqp.showMsg("Se ha activado multiples servidores");

                    btnServidor.setVisibility(View.VISIBLE);
                    edtUsuario.setText("");
                }
            }
        });

    }

    /**
     * If the database file at the dbpath resource is missing, creates the base tables, marks
     * schema version 1 and then runs addtables. If the file exists, only addtables runs. On a
     * fresh install, Conn is opened here, so OpendbConn in addtables keeps this connection.
     */
    private void creardb(){

        File dbFile=new File(getString(R.string.dbpath));

        if(!dbFile.exists()) {

            //crear base de datos si no existe
            Conn=openOrCreateDatabase(getString(R.string.dbpath),MODE_PRIVATE,null);

            Conn.execSQL("CREATE TABLE IF NOT EXISTS USUARIOS (ID INT," +
                    "NOMBRE TEXT," +
                    "USUARIO TEXT," +
                    "ROL INT," +
                    "ESTADO INT" +
                    ");");
            Conn.execSQL("CREATE TABLE IF NOT EXISTS BANCAS (ID INT," +
                    "ESTACION TEXT," +
                    "IDESTACION TEXT," +
                    "NOMBRE TEXT," +
                    "ESLOGAN TEXT," +
                    "DIRECCION TEXT, " +
                    "TELEFONO TEXT," +
                    "IDCONTROLPAGO INT," +
                    "IDCONTROLPRECIO INT," +
                    "IDCONTROLCOMISIONES INT, " +
                    "TIEMPOANULACION INT," +
                    "LIMITEVENTA REAL," +
                    "    ESTADO INT," +
                    "PIERECIBO TEXT," +
                    "REQSERIEANUL INT," +
                    "REQSERIEPAGO INT," +
                    "PERMGUARDAR INT,"+
                    "PERMANULTCK  INT,"+
                    "PERMPAGARTCK  INT,"+
                    "IMPTCKVER INT,"+
                    "PERMIMPRIMIR INT,"+
                    "PERMENVWHAT INT,"+
                    "PERMCOMBNUM INT,"+

                    "  CANTJUGXTICKET INT,"+
                    "LIMMAXTICKET INT"+
                    ");");
            Conn.execSQL("CREATE TABLE IF NOT EXISTS LOTERIAS (ID INT," +
                    "IDLOTERIA INT," +
                    "NOMBRE TEXT," +
                    "ABREVIATURA TEXT," +
                    "CIERRELAV TEXT," +
                    "CIERRESAB TEXT," +
                    "CIERREDOM TEXT," +
                    "ORDEN INT," +
                    "ESTADO INT," +
                    "SORTEO INT," +
                    "IDLOTESUPER INT," +
                    "P1 TEXT," +
                    "P2 TEXT," +
                    "P3 TEXT," +
                    "PP3 TEXT," +
                    "PP4 TEXT,"+
                    "ISPEGASUP INT "+
                    ");");

            // These three tables are created without IF NOT EXISTS; this is only reached when the
            // file did not exist, so they cannot already be present.
            Conn.execSQL("CREATE TABLE REPXNUM (ID INT,IDJUGADA INT,JUGADA TEXT,IMPORTE TEXT );");

            Conn.execSQL("CREATE TABLE TEMPJUGADAS (ID INT,JUGADA TEXT, CANTIDAD INT,PRECIO REAL, " +
                    "IMPORTE REAL,IDJUGADA INT,IDLOTERIA INT, ORDEN INT , PREMIO REAL,IDLOTESUP TEXT );");

            Conn.execSQL("CREATE TABLE TICKET (ID INT,NUMERO INT,FECHA DATE, HORA TEXT, MONTO REAL," +
                    "CANTJUG INT,ESTADO INT,PREMIO REAL,PAGADO INT,ANULADOPOR TEXT,FECHAANUl TEXT, " +
                    "HORAANUL TEXT,PAGADOPOR TEXT,FECHAPAG TEXT,HORAPAG TEXT,REGISTRADOPOR TEXT);");

            // version de la base de datos
            SharedPreferences settings = getSharedPreferences("perfil", MODE_PRIVATE);
            SharedPreferences.Editor settedit = settings.edit();

            // Resets "vdb" to 1 whenever the file had to be recreated. Example: preferences still
            // say 8 but the file was deleted; vdb becomes 1 and addtables adds steps 2 through 8
            // to the new tables again.
            if ( settings.getInt("vdb",0)!=1 ){
                settedit.putInt("vdb", 1);
                settedit.commit();
            }
            addtables();

        } else {
            addtables();
        }

    }

    /**
     * Applies schema steps in order, keyed by the "vdb" preference. Each step commits its new
     * version right after its SQL, so a step that completed is not repeated on the next start; an
     * ALTER TABLE ADD of an existing column would fail. Example: vdb=3 runs steps 4 to 8 and
     * leaves vdb at 8.
     */
    private void addtables() {

        OpendbConn();

        SharedPreferences settings = getSharedPreferences("perfil", MODE_PRIVATE);
        SharedPreferences.Editor settedit = settings.edit();

        // Defaults to 1, so an existing file with no stored version is treated as version 1 and
        // receives every step.
        int ver = settings.getInt("vdb",1);


        if (ver<2){
            //  Tabla BANCAS agregar columna VENDEDORPIETICKET
            Conn.execSQL("ALTER TABLE  BANCAS  ADD  VENDEDORPIETICKET TEXT;");
            settedit.putInt("vdb", 2);
            settedit.commit();
            ver=2;
        }
        if (ver<3){
            //  Tabla BANCAS agregar columna LIMMAXDIA
            Conn.execSQL("ALTER TABLE  BANCAS  ADD  LIMMAXDIA REAL;");
            settedit.putInt("vdb", 3);
            settedit.commit();
            ver=3;
        }
        if (ver<4){
			//  Tabla LOTERIAS
            Conn.execSQL("ALTER TABLE  LOTERIAS  ADD  CANTPREMPROCESAR INT;");
            settedit.putInt("vdb", 4);
            settedit.commit();
            ver=4;
        }
        if (ver<5){
			//  Tabla INTERMEDIARIOS
            Conn.execSQL("CREATE TABLE INTERMEDIARIOS (ID INT,NOMBRE TEXT, TELEFONO TEXT,NOTA TEXT,ESTADO INT);");
            settedit.putInt("vdb", 5);
            settedit.commit();
            ver=5;
        }
        if (ver<6){
			Conn.execSQL("CREATE TABLE PERMISOS (" +
                    "ID    INT," +
                    "ENTRAALSISTEMA   INT, " +
                    "ENTRARABANCA  INT, " +
                    "ENTRARAPREMIOS  INT, " +
                    "ENTRARAREPORTES   INT, " +
                    "ENTRARACONFIGURACION   INT, " +
                    "VERREPVENTAXBANCA   INT, " +
                    "VERREPVENTAXBANCADET  INT, " +
                    "VERREPTICKET  INT, " +
                    "VERREPJUGADAS   INT, " +
                    "VERREPCUADREBANCAS   INT, " +
                    "VERREPMOVIMIENTOS   INT, " +
                    "VERREPCOMISIONINERM   INT, " +
                    "MOVCPCOBRARMENOS   INT, " +
                    "MOVCPPAGARMENOS INT " +
                    ");");
            settedit.putInt("vdb", 6);
            settedit.commit();
            ver=6;
        }
		
		
        // Unlike the earlier steps, this one leaves the local ver unchanged. The next check still
        // passes because ver is at most 6 here, so step 8 runs in the same pass.
        if (ver<7){
            Conn.execSQL("ALTER TABLE  BANCAS  ADD  PERTENECEAUSUARIO INT;");
            settedit.putInt("vdb", 7);
            settedit.commit();
        }
        if (ver<8){
            // SECUENCIAS is seeded with a single row holding PROXSEC 1; the version guard keeps
            // the insert from running twice.
            Conn.execSQL("CREATE TABLE IF NOT EXISTS SECUENCIAS (PROXSEC INT);");
            Conn.execSQL("INSERT INTO SECUENCIAS (PROXSEC) VALUES (1);");
            settedit.putInt("vdb", 8);
            settedit.commit();
        }

		
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


	/**
	 * btnSalir closes the database and ends the activity. For btnEntrar, the internet check comes
	 * first, then trimmed blank user or password is rejected with a message and focus. Only then
	 * are the remembered values saved and the request started.
	 */
	@Override
	public void onClick(View v) {
		if (v==btnSalir){
		  ClosedbConn();
		  finish();
		}
		if (v==btnEntrar){
			if (datosEqp.isInternetHab()){

				if(edtUsuario.getText().toString().trim().equals("")){
                    edtUsuario.requestFocus();
					datosEqp.showMsg("Digite el usuario");
				}
				else if(edtContrasena.getText().toString().trim().equals("")){
					datosEqp.showMsg("Digite la contraseña");
                    edtContrasena.requestFocus();
				}
				else {
					SharedPreferences.Editor editor = settings.edit();

					// An unchecked box stores an empty string rather than removing the key;
					// onCreate treats an empty string as nothing remembered.
					if(chkGuardarusuario.isChecked()){
                        editor.putString("nomusu", edtUsuario.getText().toString());}
                    else{
                    	editor.putString("nomusu", "");
                    }
                    if(chkGuardarContrasena.isChecked()){
                        editor.putString("pass", edtContrasena.getText().toString());}
                    else{
                    	editor.putString("pass", "");
                    }
                    editor.commit();

                    // Disabled so a second tap cannot start a parallel request; onPostExecute
                    // re-enables it in every outcome.
                    btnEntrar.setEnabled(false);
					
					askIniSes ini= new askIniSes();
					ini.execute();
				}
			}else{
				datosEqp.getSmsNoIntDisp();
			}
		}
	}

	/**
	 * Closes the database before leaving because MenuPrincipal is started as a new activity and
	 * this one finishes, so Back does not return to the login. The extras pass i as an empty
	 * string and ini as true.
	 */
	private void Entrar(){
		ClosedbConn();
		Intent myIntent=new Intent(ctx,MenuPrincipal.class);
		Bundle myData=new Bundle();
		myData.putString("i","");
		myData.putBoolean("ini",true);

		myIntent.putExtras(myData);
		startActivity(myIntent);    //Inicio el form inicial
		finish();
	}

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * doInBackground only performs the network call and stores the text in responseText. All
     * database writes, dialogs and navigation happen in onPostExecute on the UI thread, using Conn
     * as opened by creardb or addtables.
     */
    public class askIniSes extends AsyncTask<Void,Void,Void> {

        String responseText="";
        ProgressDialog	dialog=null;
        final DlgHandler   handler = new DlgHandler();

        @Override
        protected void onPreExecute() {

            dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Entrando al Sistema</font>"),
                    Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"),
                    false);

            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);

            // The DlgHandler receives the progress dialog here, before doInBackground starts.
            handler.setDialog( dialog );
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog != null ){
                 dialog.dismiss();
            }

            // An empty responseText is treated as no server reply and leads to the retry dialog
            // below.
            if(!responseText.equals("")){
                clsResp = new ServerResponses(responseText,ctx);

                if (clsResp.getResp().equals("OK")){
					// LOTERIAS is emptied on every OK reply, so old rows disappear even when P2
					// carries no records.
					Conn.delete("LOTERIAS","",null);
					
                    if (clsResp.getP2()!=null && clsResp.getP2()!="" ){
						
                        // P2 records are separated by "!" and their fields by ";", and each record
                        // needs at least 11 fields. ID is the record index, and field 1 goes to
                        // ABREVIATURA and field 2 to NOMBRE per the column list. Closing times get
                        // ":00" appended, so "12:55" is stored as "12:55:00". A P2 with one record
                        // and no "!" inserts nothing.
                        if (clsResp.getP2().indexOf("!")>-1){

                            String [] partes=clsResp.getP2().split("!");

                            for (int i=0;i<partes.length;i++){

                                String [] loteria=partes[i].split(";");

                                Conn.execSQL("INSERT INTO  LOTERIAS (ID,IDLOTERIA,ABREVIATURA,NOMBRE,CIERRELAV,CIERRESAB,CIERREDOM,ESTADO ,ORDEN,SORTEO,IDLOTESUPER,CANTPREMPROCESAR)"+
                                        "VALUES (?,?,?,?,?,?,?,?,?,?,?,?);",
                                        new Object[]{ i,
                                        loteria[0],
                                        loteria[1],
                                        loteria[2],
                                        loteria[3]+":00",
                                        loteria[4]+":00",
                                        loteria[5]+":00",
                                        loteria[6],
                                        loteria[7],
                                        loteria[8],
                                        loteria[9],
										loteria[10] });
                            }
                        }
                    }

						// idusu comes from parameter 4 and rol from parameter 6 converted by
						// getTextInttVal. nomusu is written whatever the checkbox state, so after
						// a successful login the name is prefilled next time. Any exception in
						// this block is ignored and login continues.
						try {
							SharedPreferences.Editor   editor = settings.edit();
							editor.putString("idusu", clsResp.getParam(4));
							editor.putString("nomusu", edtUsuario.getText().toString());

							editor.putInt("rol",  modfecha.getTextInttVal(clsResp.getParam(6)));

							editor.commit();
						} catch( Exception ex){}
		
						Conn.delete("BANCAS","",null);

                    // P3 records are split on "!" and fields on "~", with seven fields per banca.
                    // The branch is entered only when "~" occurs somewhere in P3; if P3 is null or
                    // empty, nothing further happens and the user stays on this screen.
                    if (clsResp.getP3()!=null && clsResp.getP3()!="" ){
						
                        String [] partes=clsResp.getP3().split("!");
						
                        if (clsResp.getP3().indexOf("~")>-1){
							
                            for (int i=0;i<partes.length;i++){

                                String [] banca = partes[i].split("~");

                                Conn.execSQL("INSERT INTO  BANCAS (ID,ESTACION,IDESTACION,NOMBRE,DIRECCION,IDCONTROLPAGO,ESTADO)"+
                                        "VALUES (?,?,?,?,?,?,?);",
                                        new Object[]{ banca[0],
                                        banca[1],
                                        banca[2],
                                        banca[3],
                                        banca[4],
                                        banca[5],
                                        banca[6] });
                                }

								//permisos por usuario banca

								Conn.delete("PERMISOS","",null);

                                // Parameter 5 must yield at least 14 ";"-separated values; they
                                // fill the single PERMISOS row with ID 0 after the table is
                                // cleared.
                                String [] perm = clsResp.getParam(5).split(";");
								Conn.execSQL("INSERT  INTO PERMISOS (ID    ,ENTRAALSISTEMA   , ENTRARABANCA  , ENTRARAPREMIOS  , ENTRARAREPORTES   , ENTRARACONFIGURACION   , VERREPVENTAXBANCA   , VERREPVENTAXBANCADET  , VERREPTICKET  , VERREPJUGADAS   , VERREPCUADREBANCAS   , VERREPMOVIMIENTOS   , VERREPCOMISIONINERM   , MOVCPCOBRARMENOS   , MOVCPPAGARMENOS  )"+
										 "VALUES(0,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
										 new Object[]{ perm[0],perm[1],perm[2],perm[3],perm[4],perm[5],perm[6],perm[7],perm[8],perm[9],perm[10],perm[11],perm[12],perm[13] });

								
                                // Reached only when bancas were loaded; Entrar closes Conn and
                                // finishes this activity.
                                Entrar();
                        }else {
                            datosEqp.showMsg("Aun no tiene bancas disponibles " );
                        }
                    }
                }else{
                    // The "VNV" message shows an update notice whose OK button only reports a
                    // missing connection, followed by a storage permission check. Any other
                    // failure shows the reply's status and message. Either way the password field
                    // is cleared.
                    if (clsResp.getMsg().equals("VNV")){
                        Dialog dialog = new AlertDialog.Builder(ctx)
                                .setTitle(Html.fromHtml("<font color='#ffffff'>Info</font>"))
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setMessage(Html.fromHtml("<font color='#fffa65'>Hay una actualizacion del sistema.  Actualizar Ahora.</font>"))
                                .setPositiveButton(Html.fromHtml("<font color='#ffffff'>OK</font>"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (!datosEqp.isInternetHab()){
                                            datosEqp.showMsg("No hay conexion a Internet");
                                        }
                                    }
                                }).create();
                                dialog.show();
                                dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
                        verifyStoragePermissions(MainActivity.this);

                    }else{
                        datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(),android.R.drawable.ic_dialog_info);
                    }
                    //no se ha podido iniciar sesion
                    
                    edtContrasena.setText("");
                }
            }else{
                //No hubo respuesta del servidor

                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                // The dialog is not cancelable, so the user must choose. SI starts a fresh
                // askIniSes because an AsyncTask instance can execute only once.
                builder.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id){
                                        dialog.cancel();
                                    }
                                })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                askIniSes ini= new askIniSes();
                                ini.execute();
                            }
                        });

                builder.show();
            }
            // Runs in every outcome, including after Entrar, when the activity is already
            // finishing.
            btnEntrar.setEnabled(true);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // User and password are trimmed and the version resource loses its "V", so "V12" is
            // sent as "12". The whole URL passes through modfecha.getStrUrl before
            // Transporte.enviar sends it.
            String URLString=datosEqp.getUrl()+"/inicio3_lv.php?u="+ edtUsuario.getText().toString().trim()+
					"&p="+edtContrasena.getText().toString().trim()+
					"&v="+getString(R.string.intversion).replace("V","").trim()+
					"&c="+settings.getString("cdc","");

            responseText=new Transporte().enviar(modfecha.getStrUrl(URLString));
			
			// Before logging, the password is masked by replacing "&p=" plus the trimmed password
			// with "&p=****"; the reply text is logged as received.
			if (getString(R.string.showtraza).equals("1")){
				// la contraseña no se escribe en el log
				Log.e("ERR INI","[URLString]: " +URLString.replace("&p="+edtContrasena.getText().toString().trim(), "&p=****") +"");
				Log.e("ERR INI","[responseText]: " + responseText+"");
			}

            return null;
        }
    }

	/**
	 * Opens the database only if no connection object exists yet; CREATE_IF_NECESSARY lets the
	 * call succeed even when the file is missing.
	 */
	private void OpendbConn(){
		if( Conn==null){
			Conn = SQLiteDatabase.openDatabase(getString(R.string.dbpath), null, SQLiteDatabase.CREATE_IF_NECESSARY);
		}
	}

	/**
	 * Safe to call when the database was never opened, as in the Instalacion redirect in onCreate.
	 */
	private void ClosedbConn(){
		if(Conn!=null){
			Conn.close();
		}
	}

    /**
     * Checks if the app has permission to write to device storage
     *
     * @param activity
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

}
