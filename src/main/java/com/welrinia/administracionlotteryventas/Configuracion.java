/*
 * Drives a settings screen whose buttons load values from a server, show them in dialogs and send
 * the edited values back: number limits, prices, specific-play limits, extra flags, super-pale
 * lottery pairs, users, intermediaries, user permissions and the banks assigned to each user. Each
 * area has its own AsyncTask, which runs twice. With the area's isOpen* flag set true it fetches
 * the current data (b=1) and opens the dialog. The dialog's accept clears the flag, stores the
 * input in activity fields and starts the same task again, which builds a save URL from those
 * fields. Lottery pairs, intermediaries and user-bank ownership are also written to the local
 * SQLite tables LOTERIAS, INTERMEDIARIOS and BANCAS. A printer test runs in one of three print
 * modes, one of them through BluetoothService.
 */
package com.welrinia.administracionlotteryventas;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import com.zj.btsdk.BluetoothService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The activity shares one set of fields between dialogs and background tasks: dialogs write input
 * into fields on the UI thread and then start a task, and the task's doInBackground reads them.
 * Change a field's meaning only together with every task that reads it.
 */
public class Configuracion extends AppCompatActivity implements View.OnClickListener{

	int idest = -1;
	Button btCrearUsuario;
	/**
	 * -1 means no role has been picked yet, and the create/update accept handler refuses to
	 * continue in that case. Values 1 to 4 come from the role picker or from getIdTipUsuario.
	 */
	int idTipoUsuario = -1;
	Button btnIntermediarios;
	/**
	 * Previous password typed in showdlgUsuario; askModUsrAdm sends it as the pa parameter when
	 * saving the admin account.
	 */
	String oldps;
	Button btnVolver,btnLoterias,btnNumeros,btnNumerosEsp,btnControlPrecio,btnMasConf,btnLoteSuper;
	TextView txt1;
	/**
	 * The first six ints are the per-type number limits parsed from, and sent to,
	 * set_modctlnmrs_lv.php. ljug is the limit for one specific play. idlotpsup and idlotesup are
	 * the lottery ids that askLotSuper sends as lp and le.
	 */
	int q1,p1,t1,s,p31,p41,ljug,idlotesup,idlotpsup;
	/**
	 * Six prices, in the same order as the six limits. askModcrlPrec fills them from reply codes 1
	 * to 6, and showdlgPrec requires each of them to be above zero before saving.
	 */
	float preq,prep,pret,pres,prep3,prep4; 
	Context ctx;
	Button btnConfiguracion;
	/**
	 * Rebuilt in dEQPListener.Salida after a printer is chosen, because the Bluetooth address and
	 * print mode it was built with may have changed.
	 */
	Impresion_Ticket clsImpresion;
	DatosEquipos datosEqp;
	ModFecha modfecha;
	/**
	 * Created lazily by KeyListenerInit and set back to null by TEST after a test print, so each
	 * Bluetooth test connects again through ConnectDevice.
	 */
	private BluetoothService mService = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	// Intent request codes
	
	  private static final int REQUEST_CONNECT_DEVICE = 1;
	  /**
	   * Passed with the enable-Bluetooth request that onStart starts when the adapter is off.
	   */
	  private static final int REQUEST_ENABLE_BT = 2;
	  private static final int REQUEST_CHOSE_BMP = 3;
	  private static final int REQUEST_CAMER = 4;
	  
	/**
	 * Values of msg.what that mHandler switches on. It acts on MESSAGE_STATE_CHANGE, where arg1
	 * equal to 3 means connected, and on MESSAGE_UNABLE_CONNECT.
	 */
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_CONNECTION_LOST = 6;
	public static final int MESSAGE_UNABLE_CONNECT = 7;
	public static final int MESSAGE_STATE_CHANGE = 1;

	  /**
	   * 0 or 1 flag loaded by askMasConf from the second reply field and shown as the
	   * chkContNumLote checkbox.
	   */
	  int connumlote=0;
	  CheckBox chkRepJugadas;
	  /**
	   * Bound only in showdlgPermisosUsuario and read later by askModPermisUsu.doInBackground.
	   * They are fields because the save task reads their state after the dialog has been
	   * dismissed. Their order matches the indexes 0 to 13 of the permission reply and the p0 to
	   * p13 URL parameters.
	   */
	  CheckBox chkBancas,chkPremios,chkCuadreBancas,chkMovimientos,chkReportes,chkConfiguracion,chkRepVentasxBanca,chkRepVentasporBancaDet,chkRepTicket,chkRepComisInterme,chkMovCobrarMenos,chkMovPagarMenos;
	  /**
	   * Shared between dialogs and tasks. usu holds the selected user's id text for the banks and
	   * permissions tasks, or the login typed in the user and admin forms. Whichever dialog ran
	   * last decides what the next task sends.
	   */
	  String nom,ps,usu;
	  /**
	   * Each isOpen* flag chooses the mode of its task: true fetches and opens a dialog, false
	   * sends the stored values. isdeLotSuper selects the delete request in askLotSuper, and
	   * iselim selects it in askModcrlNumsEsp.
	   */
	  boolean isdeLotSuper,isOpenMasCon,isOpenListBan,askModCrearusuario,isOpenCont,isOpenContEsp,isOpenInterme,isOpenCrearUsuario,iselim,isOpenUs,isOpenPre,isOpenLotSuper,isOpenPermisUsuarios;
	
	CheckBox chkUsarSistema;
	/**
	 * Play string sent as the j parameter. It is normalised by getJugada when adding a limit, and
	 * taken as shown in the row when deleting one.
	 */
	String juglim="";
	/**
	 * 0 or 1 flag from the first field of the extra-settings reply, shown in chkSupLoteEsp.
	 */
	int suploteesp=0;
	//Settings       
    SharedPreferences settings;
    /**
     * Parsed form of the most recent server reply; each task's onPostExecute overwrites it before
     * reading its result code and message.
     */
    ServerResponses clsResp;
    /**
     * 0 or 1 flags carried in the third and fourth fields of the extra-settings reply and sent
     * back as bsnumat and clnumat.
     */
    int isBuscaGanAuto,isCalcGanAuto;
    //Manejo Base de Datos
   	SQLiteDatabase Conn=null;
   	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configuracion);
		ctx=this;
		// Created before anything else because both the dialogs and the printer object built at
		// the end of onCreate read the device data and the number/text conversion helpers.
		this.datosEqp=new DatosEquipos(ctx);
		this.modfecha=new ModFecha();
		//Manejo Settings Usuario
	    this.settings=this.getSharedPreferences("perfil", MODE_PRIVATE);
	    //Manejo Base de datos
		this.OpendbConn();
		// Every button is wired to this activity's onClick, which tells them apart by comparing
		// the clicked view with each button field.
		this.btCrearUsuario = (Button) findViewById(R.id.btCrearUsuario);
		this.btCrearUsuario.setOnClickListener(this);
	
		this.btnIntermediarios = (Button) findViewById(R.id.btnIntermediarios);
		this.btnIntermediarios.setOnClickListener(this);
		
		
		this.btnVolver = (Button) findViewById(R.id.btnVolver);
		this.btnVolver.setOnClickListener(this);
		
		this.btnLoterias = (Button) findViewById(R.id.btnLoterias);
		this.btnLoterias.setOnClickListener(this);
		
		this.btnNumeros = (Button) findViewById(R.id.btnNumeros);
		this.btnNumeros.setOnClickListener(this);
				
		this.btnNumerosEsp = (Button) findViewById(R.id.btnNumerosEsp);
		this.btnNumerosEsp.setOnClickListener(this);
		
		this.btnControlPrecio = (Button) findViewById(R.id.btnControlPrecio);
		this.btnControlPrecio.setOnClickListener(this);
		
		this.btnMasConf = (Button) findViewById(R.id.btnMasConf);
		this.btnMasConf.setOnClickListener(this);
		
		this.btnLoteSuper = (Button) findViewById(R.id.btnLoteSuper);
		this.btnLoteSuper.setOnClickListener(this);
		
		// The field is declared further down in the class; Java allows that, so the button is
		// bound here like the others.
		this.btnCambiarContrasena = (Button) findViewById(R.id.btnCambiarContrasena);
		this.btnCambiarContrasena.setOnClickListener(this); 
           
		this.btnConfiguracion = (Button) findViewById(R.id.btnConfiguracion);
		this.btnConfiguracion.setOnClickListener(this);
			
		// Built from the Bluetooth address and print mode saved by DatosEquipos, so a test print
		// made before reselecting a printer uses the stored choice.
		clsImpresion = new Impresion_Ticket(this,datosEqp.getBTdir(),datosEqp.getModPrint()); // crear objeto y pasar este - Contexto de Activity    
		// Get local Bluetooth adapter
	       mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	Button btnCambiarContrasena;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_configuracion, menu);
		return true;
	}

	/**
	 * The back key is turned into a click on btnVolver, so leaving always goes through
	 * Go(MenuPrincipal.class), which closes the database and finishes this activity. Returning
	 * true stops the default back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			   this.btnVolver.performClick();
			    return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Opened by askMasConf in fetch mode, while isOpenMasCon is still true. That is why the four
	 * checkboxes are prefilled only in that state. Accept does not dismiss the dialog; askMasConf
	 * in save mode dismisses it when the server answers OK.
	 */
	private void showdlgMasConf(String title){
			final View itemView = LayoutInflater.from(this.ctx).inflate(R.layout.dlgmasconf, null);
			final AlertDialog aldMasConf = new AlertDialog.Builder(this.ctx)
             .setView(itemView)
             .setCancelable(false)
             .show();
			final TextView tvTitulo = (TextView) itemView.findViewById(R.id.tvTitulo);
			final CheckBox chkSupLoteEsp = (CheckBox) itemView.findViewById(R.id.chkSupLoteEsp);
			final CheckBox chkContNumLote = (CheckBox) itemView.findViewById(R.id.chkContNumLote);
			final CheckBox chkBuscPreAuto = (CheckBox) itemView.findViewById(R.id.chkBuscPreAuto);
			final CheckBox chkCalPreAuto = (CheckBox) itemView.findViewById(R.id.chkCalPreAuto);
    
			final Button btnAceptar = (Button) itemView.findViewById(R.id.btnAceptar);
			final Button btnCancelar = (Button) itemView.findViewById(R.id.btnCancelar);
			
			// Checkboxes start unchecked and are only ever checked here, so a stored 0 leaves them
			// as the layout defines them.
			if(this.isOpenMasCon){
				if(this.suploteesp==1) chkSupLoteEsp.setChecked(true);
				if(this.connumlote==1) chkContNumLote.setChecked(true);
				
				if(this.isBuscaGanAuto==1) chkBuscPreAuto.setChecked(true);
				if(this.isCalcGanAuto==1) chkCalPreAuto.setChecked(true);
			}
			tvTitulo.setText(title);
			btnAceptar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
		 		// Clearing isOpenMasCon before execute switches askMasConf to save mode, which
		 		// sends these four 0/1 values as sple, cnmlt, bsnumat and clnumat.
		 		suploteesp= getValchk(chkSupLoteEsp);
		 		connumlote= getValchk(chkContNumLote);
		 		isBuscaGanAuto= getValchk(chkBuscPreAuto);
		 		isCalcGanAuto= getValchk(chkCalPreAuto);
		 		 isOpenMasCon=false;
		 		new askMasConf(aldMasConf).execute();
				}
			});
			btnCancelar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					aldMasConf.dismiss();
					
				}
			});
	}
	
	/**
	 * Maps a checkbox to the 0/1 form the server endpoints expect.
	 */
	private int getValchk(CheckBox chk){
		return (chk.isChecked())?1:0;
	}
	/**
	 * Lists the lotteries in local LOTERIAS whose IDLOTESUPER is not '-1', meaning already paired,
	 * each with the name of its partner lottery. Tapping a row offers to delete that pair. The
	 * lotteries button inside the dialog picks a new pair in two steps: a main lottery, then a
	 * partner.
	 */
	private void showdlgLoteSupa(String title){
		final View itemView = LayoutInflater.from(this.ctx).inflate(R.layout.dlgsuperpalloteesp, null);
		final AlertDialog aldLoteSupa = new AlertDialog.Builder(this.ctx)
        .setView(itemView)
        .setCancelable(false)
        .show();
		final TextView tvTitulo = (TextView) itemView.findViewById(R.id.tvTitulo);
		final Button btnLotDlg = (Button) itemView.findViewById(R.id.btnLoterias);
		
		final Button btnAceptar = (Button) itemView.findViewById(R.id.btnAceptar);
		// Accept is hidden; the row taps and the lotteries button are the dialog's only actions.
		btnAceptar.setVisibility(View.INVISIBLE);
		final Button btnCancelar = (Button) itemView.findViewById(R.id.btnCancelar);	
		final ListView lvJugadas = (ListView) itemView.findViewById(R.id.lvJugadas);
		final ArrayList<buscResCuota> alCuota = new ArrayList<buscResCuota>();
		//Llenar Lista
		Cursor cur;
		// ORDEN gives the display order. Columns 0 to 3 are read by index below, so the SELECT
		// list order must not change.
		cur = Conn.rawQuery("SELECT  IDLOTERIA,NOMBRE,ABREVIATURA,IDLOTESUPER   FROM LOTERIAS WHERE IDLOTESUPER <> '-1' ORDER BY ORDEN ASC", null);
		if (cur != null ) {
			if  (cur.moveToFirst()) {
		     	do {
		    		buscResCuota  row = new buscResCuota();
		    		row.set1(cur.getString(1));
		    		row.set2(cur.getString(2));
		    		row.set5(cur.getString(0));
		    		// Loteria con la que forma el super pale
		    		Cursor c1= Conn.rawQuery("SELECT  NOMBRE,ABREVIATURA   FROM LOTERIAS WHERE IDLOTESUPER <> '-1' AND IDLOTERIA="+cur.getInt(3)+" ORDER BY ORDEN ASC", null);
		    		if (c1 != null ) {
		    			if (c1.moveToFirst()) {
		    				row.set3(c1.getString(0));
		    				row.set4(c1.getString(1));
		    			}
		    		}
		    		// The inner cursor is closed on every pass, so one cursor per row is never
		    		// left open.
		    		c1.deactivate();c1.close();
		    		row.setCol(1);
		     		alCuota.add(row);
		     	} while (cur.moveToNext());
			 }
		}
		cur.deactivate();cur.close();
		// Adapter mode 7 is the layout used for the pair list; the tap handler then reads the row
		// texts back from views txt1, txt3 and txt5.
		lvJugadas.setAdapter(new AdapBaseCuota(this.ctx,alCuota,7));
		lvJugadas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				// Values come from the tapped row's views rather than from alCuota, so txt5 has to
				// carry the lottery id that set5 stored.
				final TextView txtNombre = (TextView) v.findViewById(R.id.txt1);
				final TextView txtAbrev = (TextView) v.findViewById(R.id.txt2);
				final TextView txt5 = (TextView) v.findViewById(R.id.txt5);
				final TextView txtConsulta = (TextView) v.findViewById(R.id.txt3);
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle(ctx.getString(R.string.app_name)).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setMessage("En realidad desea eliminar este super pale de  ("+txtNombre.getText().toString()+")\ncon("+txtConsulta.getText().toString()+") ?")
						.setNegativeButton("NO", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
						.setPositiveButton("SI", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								aldLoteSupa.dismiss();
								// isdeLotSuper makes askLotSuper send the delete request for
								// idlotpsup. isOpenLotSuper makes its reply rebuild LOTERIAS and
								// reopen this list, since the list dialog was just dismissed.
								isOpenLotSuper=true;
								isdeLotSuper=true;
								idlotpsup=modfecha.getTextInttVal(txt5.getText().toString());
								new askLotSuper(null).execute();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
		tvTitulo.setText(title);
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				aldLoteSupa.dismiss();
				
			}
		});
		// Step one of adding a pair: only lotteries with IDLOTESUPER = '-1', that is not yet
		// paired, are offered as the main lottery.
		btnLotDlg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ArrayList<String> lisloteprin= new ArrayList<String>();
				Cursor cur;
				cur = Conn.rawQuery("SELECT  NOMBRE,ABREVIATURA  FROM LOTERIAS WHERE IDLOTESUPER = '-1' ORDER BY ORDEN ASC", null);
				if (cur != null ) {
					if  (cur.moveToFirst()) {
				     	do {
				     		lisloteprin.add(cur.getString(0));
				     	} while (cur.moveToNext());
					 }
				}
				cur.deactivate();cur.close();
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle("Seleccione la Loteria");
				builder.setIcon(R.drawable.ic_icono);
				builder.setCancelable(true);
				builder.setItems(lisloteprin.toArray(new String[0]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The choice is mapped back to an id by name through getIdLote, so two
						// lotteries with the same NOMBRE resolve to whichever row the query
						// returns first.
						idlotpsup=getIdLote(lisloteprin.get(item).toString());
						final ArrayList<String> lislotesup= new ArrayList<String>();
						Cursor cur;
						// Step two offers the remaining unpaired lotteries, leaving out the one
						// just chosen, so a lottery cannot be paired with itself.
						cur = Conn.rawQuery("SELECT  NOMBRE,ABREVIATURA  FROM LOTERIAS WHERE   IDLOTESUPER = '-1' AND IDLOTERIA <> "+idlotpsup+"  ORDER BY ORDEN ASC", null);
						if (cur != null ) {
							if  (cur.moveToFirst()) {
						     	do {
						     		lislotesup.add(cur.getString(0));
						     	} while (cur.moveToNext());
							 }
						}
						cur.deactivate();cur.close();
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setTitle("Super Pale con la:");
						builder.setIcon(R.drawable.ic_icono);
						builder.setCancelable(true);
						builder.setItems(lislotesup.toArray(new String[0]), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								idlotesup=getIdLote(lislotesup.get(item).toString());
								// With both flags false askLotSuper sends lp and le. Its
								// onPostExecute then only rewrites LOTERIAS from the reply and
								// opens no dialog in this mode.
								isOpenLotSuper=false;
								isdeLotSuper=false;
								new askLotSuper(null).execute();
					        }
					    });
						AlertDialog alert = builder.create();
						alert.show();
			        }
			    });
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
	}
	/**
	 * Returns the IDLOTERIA of the first row whose NOMBRE equals the given text, or 0 when no row
	 * matches.
	 */
	private int getIdLote(String datoLote){
		int idlot=0;
		Cursor cur;
		cur = Conn.rawQuery("SELECT  IDLOTERIA FROM  LOTERIAS WHERE NOMBRE = ? ", new String[]{datoLote});
		if (cur != null ) {
			if  (cur.moveToFirst()) {
		     	idlot=cur.getInt(0);
			 }
		}
		cur.deactivate();cur.close();
		return idlot;
	}
	/**
	 * Price dialog. It is opened by askModcrlPrec in fetch mode, and accept runs two passes. The
	 * first pass rejects blank fields one at a time, in order. The second parses all six values
	 * and rejects any value of zero or less, so "0" or text that parses to 0 gets past the blank
	 * check but is cleared here.
	 */
	private void showdlgPrec(String title){
		final View itemView = LayoutInflater.from(this.ctx).inflate(R.layout.dlgcontrolprecio, null);
		final AlertDialog aldprec = new AlertDialog.Builder(this.ctx)
        .setView(itemView)
        .setCancelable(false)
        .show();
		final TextView tvTitulo = (TextView) itemView.findViewById(R.id.tvTitulo);
		final EditText edtPrecQ = (EditText) itemView.findViewById(R.id.edtPrecQ);
		final EditText edtPrecP = (EditText) itemView.findViewById(R.id.edtPrecP);
		final EditText edtPrecT = (EditText) itemView.findViewById(R.id.edtPrecT);
		final EditText edtPrecS = (EditText) itemView.findViewById(R.id.edtPrecS);
		final EditText edtPrecP3 = (EditText) itemView.findViewById(R.id.edtPrecP3);
		final EditText edtPrecP4 = (EditText) itemView.findViewById(R.id.edtPrecP4);
		final Button btnAceptar = (Button) itemView.findViewById(R.id.btnAceptar);
		final Button btnCancelar = (Button) itemView.findViewById(R.id.btnCancelar);
		// Prefilled only in fetch mode; setVal shows a stored 0 as an empty field, which the blank
		// check then catches.
		if(this.isOpenPre){
			this.setVal(edtPrecQ, this.preq);this.setVal(edtPrecP, this.prep);this.setVal(edtPrecT, this.pret);
			this.setVal(edtPrecS, this.pres);this.setVal(edtPrecP3, this.prep3);this.setVal(edtPrecP4, this.prep4);
		}
		tvTitulo.setText(title);
		edtPrecQ.requestFocus();
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(edtPrecQ.getText().toString().trim().equals("")){
	    			edtPrecQ.requestFocus();
	    			datosEqp.showMsg("Info", "Digite el Precio de las Quinielas", android.R.drawable.ic_dialog_info);
	    		}else if (edtPrecP.getText().toString().trim().equals("")){
	    			datosEqp.showMsg("Info", "Digite el Precio de los Pale", android.R.drawable.ic_dialog_info);
	    			edtPrecP.requestFocus();
	    		}else if (edtPrecT.getText().toString().trim().equals("")){
		    		datosEqp.showMsg("Info", "Digite el Precio de las Tripleta", android.R.drawable.ic_dialog_info);
		    		edtPrecT.requestFocus();
		    	}else if (edtPrecS.getText().toString().trim().equals("")){
				    datosEqp.showMsg("Info", "Digite el Precio de los Super Pale", android.R.drawable.ic_dialog_info);
		    		edtPrecS.requestFocus();
		    	}else if (edtPrecP3.getText().toString().trim().equals("")){
		    		datosEqp.showMsg("Info", "Digite el Precio de los Pega 3", android.R.drawable.ic_dialog_info);
		    		edtPrecP3.requestFocus();
		    	}else if (edtPrecP4.getText().toString().trim().equals("")){
				    datosEqp.showMsg("Info", "Digite el Precio de los Pega 4", android.R.drawable.ic_dialog_info);
		    		edtPrecP4.requestFocus();
		    	}else{
		    		// isOpenPre is cleared before the range checks. If one fails the dialog stays
		    		// open with the flag already false, and the next accept re-validates before
		    		// anything is sent.
		    		isOpenPre=false;preq=getValf(edtPrecQ);prep=getValf(edtPrecP);pret=getValf(edtPrecT);pres=getValf(edtPrecS);prep3=getValf(edtPrecP3);prep4=getValf(edtPrecP4);
		    		if(preq<=0){
		    			edtPrecQ.setText("");
		    			edtPrecQ.requestFocus();
		    			datosEqp.showMsg("Info", "El Precio de las Quinielas no es valido", android.R.drawable.ic_dialog_info);
		    		 }else if(prep<=0){
		    			 edtPrecP.setText("");
		    			 edtPrecP.requestFocus();
			    		datosEqp.showMsg("Info", "El Precio de las Pales no es valido", android.R.drawable.ic_dialog_info);
		    		}else if (pret<=0){
			    		edtPrecT.setText("");
		    			edtPrecT.requestFocus();
		    			datosEqp.showMsg("Info", "El Precio de las Tripletas no es valido", android.R.drawable.ic_dialog_info);
			    	}else if (pres<=0){
			    		edtPrecS.setText("");
			    		edtPrecS.requestFocus();
					    datosEqp.showMsg("Info", "El Precio de los Super Pales no es valido", android.R.drawable.ic_dialog_info);
			    	}else if (prep3<=0){
			    		edtPrecP3.setText("");
			    		edtPrecP3.requestFocus();
			    		datosEqp.showMsg("Info", "El Precio de los Pega 3 no es valido", android.R.drawable.ic_dialog_info);
			    	}else if (prep4<=0){
		    			edtPrecP4.setText("");
		    			edtPrecP4.requestFocus();
					    datosEqp.showMsg("Info", "El Precio de los Pega 4 no es valido", android.R.drawable.ic_dialog_info);
			    	}else{
			    		// The dialog is passed in so that the save-mode reply can dismiss it once
			    		// the server answers OK.
			    		new askModcrlPrec(aldprec).execute();
			    	}
		    	}
			}
		});
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				aldprec.dismiss();
				
			}
		});
	}
	/**
	 * Parses the field text through modfecha.getTextFloatVal; the number returned for text that
	 * cannot be parsed depends on that helper.
	 */
	private float getValf(EditText edtPrec){
		return modfecha.getTextFloatVal(edtPrec.getText().toString());
	}
	/**
	 * User dialog. data holds records separated by '!' with ';' fields: 0 name, 1 login, 2 state,
	 * 3 id, 4 role code. For example "Ana;ana1;1;7;3" becomes a row with set1 "7", set2 "1", set3
	 * "Ana", set4 "ana1" and set5 "Cobrador". The form creates a user, or updates one after
	 * "Modificar Usuario" has filled it.
	 */
	private void showdlgCrearUsuario(String title,String data){
	   final View itemView = LayoutInflater.from(this.ctx).inflate(R.layout.dlgcrearusuariosadmin, null);
	   final AlertDialog aldJug = new AlertDialog.Builder(this.ctx)
                .setView(itemView)
                .setCancelable(false)
                .show();
    final TextView tvCant = (TextView) itemView.findViewById(R.id.tvcant);
    final TextView tvTitulo = (TextView) itemView.findViewById(R.id.tvTitulo);
    final EditText edtNombre = (EditText) itemView.findViewById(R.id.edtNombre);
    final EditText edtUsuario = (EditText) itemView.findViewById(R.id.edtUsuario);
    final EditText edtPass1 = (EditText) itemView.findViewById(R.id.edtPass1);
    final EditText edtPass2 = (EditText) itemView.findViewById(R.id.edtPass2);
    final ListView lvJugadas = (ListView) itemView.findViewById(R.id.lvJugadas);
    final Button btnTipoUsuario = (Button) itemView.findViewById(R.id.btnTipoUsuario);
    final Button btnAceptar = (Button) itemView.findViewById(R.id.btnAceptar);
    final Button btnCancelar = (Button) itemView.findViewById(R.id.btnCancelar);	
    // Reset on every opening, so a role picked in an earlier dialog cannot carry into a new create
    // request.
    this.idTipoUsuario=-1;
	//Llenar Lista
	final ArrayList<buscResCuota> alCuota = new ArrayList<buscResCuota>();	
	// An empty reply gives an empty list and leaves the count label as the layout sets it.
	if(! data.equals("")){
		// A reply with no '!' is a single record. This path parses it the same way but leaves the
		// count label unset.
		if(data.indexOf("!")>-1){
			String listCuota[] = data.split("\\!");
			tvCant.setText(modfecha.getNumEnt(listCuota.length));
			for(int i=0;i<listCuota.length;i++){
				String camposEvento[] = listCuota[i].split(";");
		 		buscResCuota  row = new buscResCuota();
		    	row.set3(camposEvento[0]);
		    	row.set4(camposEvento[1]);
		    	row.set5(getRol(camposEvento[4]));
		    	row.set1(camposEvento[3]);
		 		row.set2(camposEvento[2]);
		 		row.setCol(1);
		 		// State "0" gives colour 0 and any other state colour 1, so the adapter can show
		 		// inactive users differently.
		 		if(camposEvento[2].equals("0"))	row.setCol(0);
		 		alCuota.add(row);
			}
		}else{
			String camposEvento[] = data.split(";");
	 		buscResCuota  row = new buscResCuota();
	    	row.set3(camposEvento[0]);
	    	row.set4(camposEvento[1]);
	    	row.set5(getRol(camposEvento[4]));
	    	row.set1(camposEvento[3]);
	 		row.set2(camposEvento[2]);
	 		row.setCol(1);
	 		if(camposEvento[2].equals("0"))	row.setCol(0);
	 		alCuota.add(row);
		}
	}
	// The picker maps each label to the same 1 to 3 codes that getIdTipUsuario uses and writes the
	// label on the button.
	btnTipoUsuario.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			final ArrayList<String> ListRan = new ArrayList<String>();
			ListRan.add("Administrador");
			ListRan.add("Supervisor");
			ListRan.add("Cobrador");
			
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle("Tipo de Usuario");
			builder.setIcon(R.drawable.ic_icono);
			builder.setCancelable(true);
			builder.setItems(ListRan.toArray(new String[0]), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if(ListRan.get(item).equals("Administrador"))
						idTipoUsuario=1;
					else if(ListRan.get(item).equals("Supervisor"))
						idTipoUsuario=2;
					else if(ListRan.get(item).equals("Cobrador"))
						idTipoUsuario=3;
					else if(ListRan.get(item).equals("Intermediario"))
						idTipoUsuario=4;
					btnTipoUsuario.setText(ListRan.get(item));
		        }
		    });
			AlertDialog alert = builder.create();
			alert.show(); 
		}
	});
	// Adapter mode 15 is shared with the intermediaries list; both dialogs read the same txt1 to
	// txt5 views back from the tapped row.
	lvJugadas.setAdapter(new AdapBaseCuota(this.ctx,alCuota,15));
	lvJugadas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
			final TextView txt3 = (TextView) v.findViewById(R.id.txt3);
			final TextView txt4 = (TextView) v.findViewById(R.id.txt4);
			final TextView txt2 = (TextView) v.findViewById(R.id.txt2);
			// Stored in the activity field rather than a local so that the accept handler can
			// read, at update time, the id of the last row tapped.
			txt1 = (TextView) v.findViewById(R.id.txt1);
			final TextView txt5 = (TextView) v.findViewById(R.id.txt5);
			final ArrayList<String> MemberList = new ArrayList<String>();
			MemberList.add("Modificar Usuario");
			// State text "1" counts as active, so the menu offers to inactivate it; any other
			// state offers to activate.
			if(txt2.getText().toString().equals("1")) MemberList.add("Inactivar Usuario");
			else MemberList.add("Activar Usuario");
			MemberList.add("Permisos de Usuario");
			// Users whose role text is "Administrador" get no bank-assignment entry.
			if(!txt5.getText().toString().equals("Administrador")) {
			MemberList.add("Bancas del usuario");
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle("Datos de Usuario");
			builder.setIcon(R.drawable.ic_icono);
			builder.setCancelable(true);
			builder.setItems(MemberList.toArray(new String[0]), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if(MemberList.get(item).equals("Bancas del usuario")){
						usu=txt1.getText().toString();
						isOpenListBan=true;
						// usu carries the user id, which the banks task sends as u. The user's
						// name travels as the task's nom and ends up in the banks dialog's user
						// field.
						new askBancasXUsuarios(txt3.getText().toString(),"").execute();
					}else if(MemberList.get(item).equals("Modificar Usuario")){
						edtNombre.setText(txt3.getText().toString());
						edtUsuario.setText(txt4.getText().toString());
						btnTipoUsuario.setText(txt5.getText().toString());
						idTipoUsuario=getIdTipUsuario(txt5.getText().toString());
						btnAceptar.setText("Actualizar");
					}else if(MemberList.get(item).equals("Inactivar Usuario")){
						 // goActivarUsu receives 0 to inactivate or 1 to activate, and
						 // askModCrearusuario sends that value as i with the user id.
						 idest=1;
						 goActivarUsu(aldJug,0,modfecha.getTextInttVal(txt1.getText().toString()),txt3.getText().toString());
					 }else if(MemberList.get(item).equals("Activar Usuario")){
						 idest=0;
						 goActivarUsu(aldJug,1,modfecha.getTextInttVal(txt1.getText().toString()),txt3.getText().toString());
					 }else if(MemberList.get(item).equals("Permisos de Usuario")){
						 // Fetches the user's permission flags; askModPermisUsu then opens
						 // showdlgPermisosUsuario with the tapped name.
						 usu=txt1.getText().toString();
						 isOpenPermisUsuarios=true;
						 new askModPermisUsu(txt3.getText().toString()).execute();
					 }
		        }
		    });
			AlertDialog alert = builder.create();
			alert.show();	
		}
	});
	tvTitulo.setText(title);
	edtNombre.requestFocus();
	// Checks, in order: name, login, both passwords, that they match after trimming, and that a
	// role is set. Only the first failing check is reported each time.
	btnAceptar.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
    		if(edtNombre.getText().toString().trim().equals("")){
    			edtNombre.requestFocus();
    			datosEqp.showMsg("Info", "Digite el Nombre de la Persona que usara esta Banca", android.R.drawable.ic_dialog_info);
    		}
    		else if (edtUsuario.getText().toString().trim().equals("")){
	    		edtUsuario.requestFocus();
	    		datosEqp.showMsg("Info", "Digite el usuario", android.R.drawable.ic_dialog_info);
	    	}else if (edtPass1.getText().toString().trim().equals("")){
			    datosEqp.showMsg("Info", "Digite la contrase\u00f1a", android.R.drawable.ic_dialog_info);
	    		edtPass1.requestFocus();
	    	}else if (edtPass2.getText().toString().trim().equals("")){
	    		datosEqp.showMsg("Info", "Digite la Re-contrase\u00f1a", android.R.drawable.ic_dialog_info);
	    		edtPass2.requestFocus();
	    	}else if (!edtPass1.getText().toString().trim().equals(edtPass2.getText().toString().trim())){
	    		datosEqp.showMsg("Info", "Las contrase\u00f1as no coinciden", android.R.drawable.ic_dialog_info);
	    		edtPass1.setText("");
	    		edtPass2.setText("");
	    		edtPass1.requestFocus();
	    	}else if (idTipoUsuario==-1){
	    		datosEqp.showMsg("Info", "Seleccione el Tipo de Usuario", android.R.drawable.ic_dialog_info);
	    	}
	    	else{
	    		// isOpenCrearUsuario must be false before execute so doInBackground builds a
	    		// create or update URL. The id for an update is read from the txt1 of the last
	    		// tapped row.
	    		aldJug.dismiss();
	    		isOpenCrearUsuario=false;
	    		if(btnAceptar.getText().toString().equals("Actualizar"))
	    			new askModCrearusuario(aldJug,edtNombre.getText().toString(),edtUsuario.getText().toString(),edtPass1.getText().toString(),-2,modfecha.getTextInttVal(txt1.getText().toString()),idTipoUsuario).execute();
	    		else
	    			new askModCrearusuario(aldJug,edtNombre.getText().toString(),edtUsuario.getText().toString(),edtPass1.getText().toString(),-1,-1,idTipoUsuario).execute();
	    		// These shared fields are overwritten here, so a later banks or permissions
	    		// request uses whatever value usu holds at that moment.
	    		usu=edtUsuario.getText().toString();ps=edtPass1.getText().toString();nom=edtNombre.getText().toString();
    		}
		}
	});
	btnCancelar.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			aldJug.dismiss();
			
		}
	});

}
	/**
	 * Inverse of getRol. Any other label returns -1, which the accept handler treats as no role
	 * chosen.
	 */
	int getIdTipUsuario(String datorol){
		int idrol=-1;
		if(datorol.equals("Administrador"))
			idrol=1;
		else if(datorol.equals("Supervisor"))
			idrol=2;
		else if(datorol.equals("Cobrador"))
			idrol=3;
		else if(datorol.equals("Intermediario"))
			idrol=4;
		return idrol;
	}
	/**
	 * Turns a role code "1" to "4" into its label; any other code becomes "Rol Desconocido".
	 */
	String getRol(String datorol){
		String rol="Rol Desconocido";
		if(datorol.equals("1"))
			rol="Administrador";
		else if(datorol.equals("2"))
			rol="Supervisor";
		else if(datorol.equals("3"))
			rol="Cobrador";
		else if(datorol.equals("4"))
			rol="Intermediario";
		return rol;
	}
	/**
	 * Intermediary dialog. Reply records use '!' between records and ';' between fields: 0 name, 1
	 * phone, 2 note, 3 state, 4 id. Each record goes both into the list and into the local
	 * INTERMEDIARIOS table. The form adds an intermediary, or updates one after "Modificar
	 * Intermediario" has filled it.
	 */
	private void showdlgIntermediarios (String title,String data){
	   final View itemView = LayoutInflater.from(this.ctx).inflate(R.layout.dlgcontroldeintermediarios, null);
	   final AlertDialog aldJug = new AlertDialog.Builder(this.ctx)
                .setView(itemView)
                .setCancelable(false)
                .show();
    final TextView tvCant = (TextView) itemView.findViewById(R.id.tvcant);
    final TextView tvTitulo = (TextView) itemView.findViewById(R.id.tvTitulo);
    final EditText edtNombre = (EditText) itemView.findViewById(R.id.edtNombre);
    final EditText edtTelefono = (EditText) itemView.findViewById(R.id.edtTelefono);
    final EditText edtNota = (EditText) itemView.findViewById(R.id.edtNota);
    final ListView lvJugadas = (ListView) itemView.findViewById(R.id.lvJugadas);
    final Button btnAceptar = (Button) itemView.findViewById(R.id.btnAceptar);
    final Button btnCancelar = (Button) itemView.findViewById(R.id.btnCancelar);
	//Llenar Lista
	final ArrayList<buscResCuota> alCuota = new ArrayList<buscResCuota>();	
	if(! data.equals("")){	
		// The local table is emptied and refilled so that it matches the latest list. An empty
		// reply skips this and leaves the table as it was.
		Conn.execSQL("DELETE FROM INTERMEDIARIOS");
		if(data.indexOf("!")>-1){
			String listCuota[] = data.split("\\!");
			tvCant.setText(modfecha.getNumEnt(listCuota.length));
			for(int i=0;i<listCuota.length;i++){
				String camposEvento[] = listCuota[i].split(";");
		 		// Argument order is id, name, phone, note, state, so reply field 4 becomes ID and
		 		// field 3 becomes ESTADO.
		 		GuardarInermediario(camposEvento[4],camposEvento[0],camposEvento[1],camposEvento[2],camposEvento[3]); 						 	
		 		buscResCuota  row = new buscResCuota();
		    	row.set3(camposEvento[0]);
		    	row.set4(camposEvento[1]);
		    	row.set5(camposEvento[2]);
		    	row.set1(camposEvento[4]);
		 		row.set2(camposEvento[3]);
		 		row.setCol(1);
		 		if(camposEvento[3].equals("0"))	row.setCol(0);
		 		alCuota.add(row);
			}
		}else{
			String camposEvento[] = data.split(";");
	 		buscResCuota  row = new buscResCuota();
	 		GuardarInermediario(camposEvento[4],camposEvento[0],camposEvento[1],camposEvento[2],camposEvento[3]);
	    	row.set3(camposEvento[0]);
	    	row.set4(camposEvento[1]);
	    	row.set5(camposEvento[2]);
	    	row.set1(camposEvento[4]);
	 		row.set2(camposEvento[3]);
	 		row.setCol(1);
	 		if(camposEvento[3].equals("0"))	row.setCol(0);
	 		alCuota.add(row);
		}		
	}
	
	lvJugadas.setAdapter(new AdapBaseCuota(this.ctx,alCuota,15)); //trae la lista de intermediarios que fueron ya ingresados 
	lvJugadas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
			final TextView txt3 = (TextView) v.findViewById(R.id.txt3);
			final TextView txt4 = (TextView) v.findViewById(R.id.txt4);
			final TextView txt2 = (TextView) v.findViewById(R.id.txt2);
			// Kept in the activity field so that the update request can read the id of the last
			// tapped row.
			txt1 = (TextView) v.findViewById(R.id.txt1);
			final TextView txt5 = (TextView) v.findViewById(R.id.txt5);
			final ArrayList<String> MemberList = new ArrayList<String>();
			MemberList.add("Modificar Intermediario");
			if(txt2.getText().toString().equals("1")) MemberList.add("Inactivar Intermediario");
			else MemberList.add("Activar Intermediario");
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle("Datos de Intermediario");
			builder.setIcon(R.drawable.ic_icono);
			builder.setCancelable(true);
			builder.setItems(MemberList.toArray(new String[0]), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if(MemberList.get(item).equals("Modificar Intermediario")){
						edtNombre.setText(txt3.getText().toString());
						edtTelefono.setText(txt4.getText().toString());
						edtNota.setText(txt5.getText().toString());
						btnAceptar.setText("Actualizar");
					}else if(MemberList.get(item).equals("Inactivar Intermediario")){
						 // 0 inactivates and 1 activates; goActivarInt passes it to
						 // askModIntermediario, which sends it as i.
						 idest=1;
						 goActivarInt(aldJug,0,modfecha.getTextInttVal(txt1.getText().toString()),txt3.getText().toString());
					 }else if(MemberList.get(item).equals("Activar Intermediario")){
						 idest=0;
						 goActivarInt(aldJug,1,modfecha.getTextInttVal(txt1.getText().toString()),txt3.getText().toString());
					 } 
		        }
		    });
			AlertDialog alert = builder.create();
			alert.show();	
		}
	});
	tvTitulo.setText(title);
	edtNombre.requestFocus();
	// Name and phone are required; the note may be empty. The dialog is passed along and dismissed
	// by the task on an OK reply, which then reopens the list from that reply.
	btnAceptar.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
    		if(edtNombre.getText().toString().trim().equals("")){
    			edtNombre.requestFocus();
    			datosEqp.showMsg("Info", "Digite el nombre del Intermediario", android.R.drawable.ic_dialog_info);
    		}
    		else if (edtTelefono.getText().toString().trim().equals("")){
	    		edtTelefono.requestFocus();
	    		datosEqp.showMsg("Info", "Digite el numero de telefono  ", android.R.drawable.ic_dialog_info);
	    	}
	    	else{
	    		isOpenInterme=false;
	    		if(btnAceptar.getText().toString().equals("Actualizar"))
	    			new askModIntermediario(aldJug,edtNombre.getText().toString(),edtTelefono.getText().toString(),edtNota.getText().toString(),-2,modfecha.getTextInttVal(txt1.getText().toString())).execute();
	    		else
	    			new askModIntermediario(aldJug,edtNombre.getText().toString(),edtTelefono.getText().toString(),edtNota.getText().toString(),-1,-1).execute();
    		}
		}
	});
	btnCancelar.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			aldJug.dismiss();
			
		}
	});
}
	/**
	 * Confirmation step before a user state change. est becomes the task's idest, so its URL
	 * carries i=est and id. The idTipoUsuario passed along is not part of that URL.
	 */
	private void goActivarUsu(AlertDialog aldJug,final int est,int id,String nom){
		String estado="Inactivar";
		if(est==1) estado="Activar";
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
   	    builder.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setMessage("En realidad desea ("+estado.toUpperCase()+") este usuario ("+nom+")?")
            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.cancel();
		    }
		    })
		    .setPositiveButton("SI", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		   	  dialog.cancel();
	
		   	  new askModCrearusuario(aldJug,"","","",est,id,idTipoUsuario).execute();
		    }
		    });
		    final Dialog dlgLital =builder.create();
		    ((AlertDialog) dlgLital).show();
		    ((AlertDialog) dlgLital).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.col_text));
		    dlgLital.getWindow().setBackgroundDrawableResource(R.color.col_app_back_sms);
	}
	/**
	 * Same confirmation flow as goActivarUsu, for intermediaries; askModIntermediario sends est as
	 * i with the intermediary id.
	 */
	private void goActivarInt(AlertDialog aldJug,final int est,int id,String nom){
		String estado="Inactivar";
		if(est==1) estado="Activar";
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
   	    builder.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setMessage("En realidad desea ("+estado.toUpperCase()+") este intermediario ("+nom+")?")
            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.cancel();
		    }
		    })
		    .setPositiveButton("SI", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		   	  dialog.cancel();
		   	  
		   	  new askModIntermediario(aldJug,"","","",est,id).execute();
		    }
		    });
		    final Dialog dlgLital =builder.create();
		    ((AlertDialog) dlgLital).show();
		    ((AlertDialog) dlgLital).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.col_text));
		    dlgLital.getWindow().setBackgroundDrawableResource(R.color.col_app_back_sms);
	}
	/**
	 * Parameters are bound through the argument array, so quotes in names or notes do not break
	 * the INSERT.
	 */
	private void GuardarInermediario(String id,String nombre,String telefono,String nota,String estado){
		Conn.execSQL("INSERT INTO  INTERMEDIARIOS (ID,NOMBRE,TELEFONO,NOTA,ESTADO)VALUES (?,?,?,?,?);", new Object[]{id,nombre,telefono,nota,estado});
	}
	
	/**
	 * Specific-play limits dialog. Reply records use '!' between records and ';' between fields: 0
	 * play, 1 limit, with the limit reformatted as a decimal. Tapping a row deletes its limit
	 * after confirmation. Accept validates and normalises the typed play, then saves a new limit.
	 */
	private void showdlgNumerosEsp(String title,String data){
		final View itemView = LayoutInflater.from(this.ctx).inflate(R.layout.dlgcontrolnumerosporjugada, null);
		final AlertDialog aldJug = new AlertDialog.Builder(this.ctx)
                .setView(itemView)
                .setCancelable(false)
                .show();
        final TextView tvCant = (TextView) itemView.findViewById(R.id.tvcant);
        final TextView tvTitulo = (TextView) itemView.findViewById(R.id.tvTitulo);
		final EditText edtLJugada = (EditText) itemView.findViewById(R.id.edtLJugada);
		final EditText edtLCantidad = (EditText) itemView.findViewById(R.id.edtLCantidad);
		final ListView lvJugadas = (ListView) itemView.findViewById(R.id.lvJugadas);
		final Button btnAceptar = (Button) itemView.findViewById(R.id.btnAceptar);
		final Button btnCancelar = (Button) itemView.findViewById(R.id.btnCancelar);
		//Llenar Lista
		final ArrayList<buscResCuota> alCuota = new ArrayList<buscResCuota>();	
		if(! data.equals("")){	
			if(data.indexOf("!")>-1){
				String listCuota[] = data.split("\\!");
				tvCant.setText(modfecha.getNumEnt(listCuota.length));
				for(int i=0;i<listCuota.length;i++){
					String camposEvento[] = listCuota[i].split(";");
			 		buscResCuota  row = new buscResCuota();
			    	row.set3(camposEvento[0]);
			    	row.set4(modfecha.getNumDec(modfecha.getTextFloatVal((camposEvento[1]))));
			    	row.setCol(1);
			 		alCuota.add(row);
				}
			}else{
				String camposEvento[] = data.split(";");
		 		buscResCuota  row = new buscResCuota();
		    	row.set3(camposEvento[0]);
		    	row.set4(modfecha.getNumDec(modfecha.getTextFloatVal((camposEvento[1]))));
		    	row.setCol(1);
		 		alCuota.add(row);
			}		
		}
		// Adapter mode 6 renders the play in txt3 and the limit in txt4, which the tap handler
		// reads back.
		lvJugadas.setAdapter(new AdapBaseCuota(this.ctx,alCuota,6));
		lvJugadas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				final TextView txt3 = (TextView) v.findViewById(R.id.txt3);
				final TextView txt4 = (TextView) v.findViewById(R.id.txt4);
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
           	    builder.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setMessage("En realidad desea eliminar este control de la jugada ("+txt3.getText().toString()+")?")
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			        dialog.cancel();
			    }
			    })
			    .setPositiveButton("SI", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			      dialog.cancel();
			   	  // iselim with isOpenContEsp still true from the last fetch makes
			   	  // askModcrlNumsEsp send d=1 for this play. Its reply then reopens the dialog
			   	  // with the list it returns.
			   	  iselim=true;
			      juglim=txt3.getText().toString().trim();
			      new askModcrlNumsEsp(aldJug).execute();
			    }
			    });
			    final Dialog dlgLital =builder.create();
			    ((AlertDialog) dlgLital).show();
			    ((AlertDialog) dlgLital).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(ctx, R.color.col_text));
			    dlgLital.getWindow().setBackgroundDrawableResource(R.color.col_app_back_sms);
			}
		});
		tvTitulo.setText(title);
		edtLJugada.requestFocus();
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(edtLJugada.getText().toString().trim().equals("")){
	    			edtLJugada.requestFocus();
				    datosEqp.showMsg("Info", "Digite la Jugada a Limitar", android.R.drawable.ic_dialog_info);
	    		}else if (validJug(edtLJugada.getText().toString().trim())){ //VAlida Jugada
					if (edtLCantidad.getText().toString().trim().equals("")){
		    			edtLCantidad.requestFocus();
		    		    datosEqp.showMsg("Info", "Digite el Limite de la Jugada  ", android.R.drawable.ic_dialog_info);
		    		} else{
		    			// Clearing isOpenContEsp puts the task in save mode, sending l=ljug and
		    			// j=juglim. juglim is normalised by getJugada first, so "3512" is stored
		    			// as "1235".
		    			isOpenContEsp=false;ljug = getVal(edtLCantidad);juglim=edtLJugada.getText().toString().trim();
		    			juglim=getJugada(juglim);
		    			new askModcrlNumsEsp(aldJug).execute();
		    		}
	    		}
			}
		});
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				aldJug.dismiss();
				
			}
		});
	}
    /**
     * Parses each string with Integer.parseInt. A part that is not a plain integer throws
     * NumberFormatException, and a null array returns null. Each element is also written to the
     * error log.
     */
    public static int[] convertStringArraytoIntArray(String s[]) throws Exception 
    {	
    if(s != null){
         int i,intarr[]=new int[s.length];
         for(i=0; i <s.length;i++)
         {
        	 Log.e("***CHECK*** A: ",""+i+"ORDENADO: "+s[i]);
             intarr[i]=Integer.parseInt(s[i]);
         }
         return intarr;
	 }
    return null;
     }
    
    /**
     * Plays ending in " C" or " L" are returned unchanged. A 4- or 6-digit play is split into
     * 2-digit numbers, sorted ascending and joined back, so the same numbers in any order give the
     * same key. Example: "3512" becomes "35 12", then [35,12], then [12,35], giving "1235".
     */
    private String getJugada(String numjug){
    	if(numjug.endsWith(" C") || numjug.endsWith(" L")) return numjug;
    	if(numjug.length()==4){
		numjug=numjug.substring(0, 2)+" "+numjug.substring(2, 4);
		}else if(numjug.length()==6){
		numjug=numjug.substring(0, 2)+" "+numjug.substring(2, 4)+" "+numjug.substring(4, 6);
		}
		return ordenarMayMen(numjug.split(" "));
    }
    
    //Metodo para Ordenar de menor a mayor 
    public String ordenarMayMen(String args[]){
    	int arreglo[] = null;
        DecimalFormat df = new DecimalFormat("00"); 
	    try{   
	    	arreglo = convertStringArraytoIntArray(args);   //Pasar String a entero
	    }catch (Exception e)
	    	{
	            e.printStackTrace();
	    	}
	        
	    //Algoritmo de Burbuja que ordena los numeros
	    for (int i=0;i < (arreglo.length-1);i++){ 
	      for (int j=(arreglo.length-1);j > i;j--){
	        if (arreglo[j] < arreglo[j-1]){
	          int aux = arreglo[j];
	          arreglo[j] = arreglo[j-1];
	          arreglo[j-1] = aux;
	    		}
	        }
	      }
	    String formatj="";
	    for (int i=0;i < arreglo.length;i++){
	    	int res = Integer.parseInt(arreglo[i]+""); 
	    	// DecimalFormat "00" pads single digits, so 5 becomes "05" and every number adds
	    	// exactly two characters while it is below 100.
	    	formatj=formatj+df.format(res);
		}
		return formatj;

    }


    
	/**
	 * Any 'C' or 'L' anywhere sends the play down the Pega path, which needs length 5 or 6 ending
	 * in " C" or " L", such as "123 L" or "1234 C". Other plays must be 2, 4 or 6 characters
	 * accepted by modfecha.isNumero. Each failure shows a message, and the method returns true
	 * only on the accepting branches.
	 */
	private boolean	validJug(String jugada){
		if(jugada.indexOf("C")>-1 || jugada.indexOf("L")>-1){
			if (jugada.length()==5 || jugada.length()==6 ){  //TAMANO en String
				if(jugada.endsWith(" C") || jugada.endsWith(" L") ){
					String[] jugadaPales = jugada.split(" ");
					if (modfecha.isNumero(jugadaPales[0])) {
						   // This test fails when extra spaces split the play into more parts: for
						   // "1 2 L" the second token is "2", not the letter.
						   if (jugadaPales[1].equals("C") || jugadaPales[1].equals("L")){
						   	return true;
						   }else{
							   datosEqp.showMsg("Info", "La jugada P3 o P4 no termina en L o C, verifique de nuevo", android.R.drawable.ic_dialog_info);
						   }
					}else{
						datosEqp.showMsg("Info", "La jugada no es un numero, verifique de nuevo", android.R.drawable.ic_dialog_info);
					}
				}else{
					datosEqp.showMsg("Info", "Formato de la Jugada no es valido, Los P3 o P4 deben Terminar en (L o C) con su espacio entre la jugada verifique de nuevo", android.R.drawable.ic_dialog_info);	
				}
			}else{
				datosEqp.showMsg("Info", "Formato de la Jugada no es valido, verifique de nuevo", android.R.drawable.ic_dialog_info);	
			}
		}else if(!(jugada.length()==2 || jugada.length()==4 || jugada.length()==6)){
			datosEqp.showMsg("Info", "Formato de la Jugada no es valido<br> Ej:QUINIELA: ##<br>PALE: ####<br>TRIPLETA: ######<br>PEGA 3: ### L o C<br>PEGA 4: #### L o C verifique de nuevo", android.R.drawable.ic_dialog_info);
		}else{
			if(jugada.length()==2){
  		      if (modfecha.isNumero(jugada)){
		  		   return true;
  		      }else{
		 			datosEqp.showMsg("Info", "La jugada ("+jugada+") tipo QUINIELA no es un numero, verifique de nuevo", android.R.drawable.ic_dialog_info);
		 		}
		     }else if(jugada.length()==4){
		  		if  (modfecha.isNumero(jugada)){
		  			return true;
		  		}else {
		  			datosEqp.showMsg("Info", "La jugada ("+jugada+") tipo  PALE O SUPER PALE no es un numero, verifique de nuevo", android.R.drawable.ic_dialog_info);  //Esta Puede ser Pale o super
		  		}
		     }else if(jugada.length()==6){
		  		if  (modfecha.isNumero(jugada)){
		  			return true;
		  		}else {
		  			datosEqp.showMsg("Info", "La jugada  ("+jugada+") tipo TRIPLETA no es un numero, verifique de nuevo", android.R.drawable.ic_dialog_info);
		  		}
		     }
		}
	     return false;
	}
    
    
	/**
	 * Number-limit dialog: opened by askModcrlNums in fetch mode and prefilled only while
	 * isOpenCont is true. Unlike the price dialog it only rejects blank fields, so a typed 0 is
	 * sent as a limit of 0.
	 */
	private void showdlgNumeros(String title){
		
		final View itemView = LayoutInflater.from(this.ctx).inflate(R.layout.dlgcontrolnumeros, null);
		final AlertDialog aldnums = new AlertDialog.Builder(this.ctx)
                .setView(itemView)
                .setCancelable(false)
                .show();
        final TextView tvTitulo = (TextView) itemView.findViewById(R.id.tvTitulo);
		final EditText edtLMQ = (EditText) itemView.findViewById(R.id.edtLMQ);
		final EditText edtLMP = (EditText) itemView.findViewById(R.id.edtLMP);
		final EditText edtLMT = (EditText) itemView.findViewById(R.id.edtLMT);
		final EditText edtLMS = (EditText) itemView.findViewById(R.id.edtLMS);
		final EditText edtLMP3 = (EditText) itemView.findViewById(R.id.edtLMP3);
		final EditText edtLMP4 = (EditText) itemView.findViewById(R.id.edtLMP4);
		final Button btnAceptar = (Button) itemView.findViewById(R.id.btnAceptar);
		final Button btnCancelar = (Button) itemView.findViewById(R.id.btnCancelar);
		if(this.isOpenCont){
			this.setVal(edtLMQ, this.q1);this.setVal(edtLMP, this.p1);this.setVal(edtLMT, this.t1);
			this.setVal(edtLMS, this.s);this.setVal(edtLMP3, this.p31);this.setVal(edtLMP4, this.p41);
		}
		tvTitulo.setText(title);
		edtLMQ.requestFocus();
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(edtLMQ.getText().toString().trim().equals("")){
	    			edtLMQ.requestFocus();
	    			datosEqp.showMsg("Info", "Digite el Limite en Quinielas", android.R.drawable.ic_dialog_info);
	    		}else if (edtLMP.getText().toString().trim().equals("")){
	    		    datosEqp.showMsg("Info", "Digite el Limite en Pale", android.R.drawable.ic_dialog_info);
	    			edtLMP.requestFocus();
	    		}else if (edtLMT.getText().toString().trim().equals("")){
		    		datosEqp.showMsg("Info", "Digite el Limite en Tripleta", android.R.drawable.ic_dialog_info);
		    		edtLMT.requestFocus();
		    	}else if (edtLMS.getText().toString().trim().equals("")){
				    datosEqp.showMsg("Info", "Digite el Limite en Super Pale", android.R.drawable.ic_dialog_info);
		    		edtLMS.requestFocus();
		    	}else if (edtLMP3.getText().toString().trim().equals("")){
		    		datosEqp.showMsg("Info", "Digite el Limite en Pega 3", android.R.drawable.ic_dialog_info);
		    		edtLMP3.requestFocus();
		    	}else if (edtLMP4.getText().toString().trim().equals("")){
				    datosEqp.showMsg("Info", "Digite el Limite en Pega 4", android.R.drawable.ic_dialog_info);
		    		edtLMP4.requestFocus();
		    	}else{
		    		// Clearing isOpenCont before execute makes askModcrlNums send the six values.
		    		// On an OK reply it dismisses aldnums and shows the server message.
		    		isOpenCont=false;q1=getVal(edtLMQ);p1=getVal(edtLMP);t1=getVal(edtLMT);s=getVal(edtLMS);p31=getVal(edtLMP3);p41=getVal(edtLMP4);
		    		new askModcrlNums(aldnums).execute();
		    	}
			}
		});
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				aldnums.dismiss();
				
			}
		});
	}
	/**
	 * Float fields reach this overload by boxing, because a float cannot be narrowed to int. A
	 * value of 0 is shown as an empty field, which the blank checks then catch.
	 */
	private void setVal(EditText edt,Float valor){
		if(valor==0) edt.setText("");
		else edt.setText(modfecha.getNumDec(valor));
	}
	/**
	 * Zero is shown empty here too, so a limit of 0 returned by the server looks the same as a
	 * limit that was never set.
	 */
	private void setVal(EditText edt,int valor){
		if(valor==0) edt.setText("");
		else edt.setText(modfecha.getNumEnt(valor));
	}
	/**
	 * Parses the field through modfecha.getTextInttVal; what it returns for text that does not
	 * parse depends on that helper.
	 */
	private int getVal(EditText edt){
		return modfecha.getTextInttVal(edt.getText().toString());
	}
	/**
	 * Closes the database before leaving, sends extras i="" and ini=true, and finishes, so this
	 * activity is not kept on the back stack.
	 */
	void Go(Class c){
		ClosedbConn();
		Intent intent = new Intent(ctx, c);
		Bundle bundle = new Bundle();
		bundle.putString("i", "");
		bundle.putBoolean("ini", true);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	/**
	 * Number-limit task. In fetch mode a reply of "0" clears all six limits; otherwise six ';'
	 * fields fill them in order and the dialog opens. In save mode an OK reply dismisses the
	 * dialog and shows the message. An empty reply offers a retry with the same dialog and flags.
	 */
	public class askModcrlNums extends AsyncTask<Void, Void, Void>{    
		 ProgressDialog dialog=null;   
		 String responseText="";     
		 final DlgHandler handler = new DlgHandler(); 
		 AlertDialog dlgLocal; 
		 public askModcrlNums(AlertDialog aldnums) {
			 dlgLocal=aldnums;
		  }

		  @Override
		  protected void onPreExecute() { 		  	  
			  dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Modificando usuario  </font>"), Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"),false);   
			  dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
			  handler.setDialog(dialog);
		  }
		   @Override
		   protected void onPostExecute(Void result) {
			   if(dialog!=null) dialog.dismiss();
			   if(!responseText.equals("")){
				   clsResp = new ServerResponses(responseText,ctx);
				   if(clsResp.getResp().equals("OK")){
					   if(isOpenCont){
						   if(clsResp.getSms().equals("0")){
							  q1=0;p1=0;t1=0;s=0;p31=0;p41=0;
							  showdlgNumeros("Control de Numeros"); 
						   }else{
							  // The reply must carry at least six fields; fewer raises
							  // ArrayIndexOutOfBoundsException on the UI thread.
							  String[] limites = clsResp.getSms().split(";");
							  
							  q1 = modfecha.getTextInttVal(limites[0]);
							  p1 = modfecha.getTextInttVal(limites[1]);
							  t1 = modfecha.getTextInttVal(limites[2]);
							  s = modfecha.getTextInttVal(limites[3]);
							  p31 = modfecha.getTextInttVal(limites[4]);
							  p41 = modfecha.getTextInttVal(limites[5]);
							  showdlgNumeros("Control de Numeros");
							  
						   }
					   }else{
						   // Only reached in save mode, where the dialog was passed in. Fetch mode
						   // is started with null.
						   dlgLocal.dismiss();
						   Toast.makeText(ctx, clsResp.getSms(), Toast.LENGTH_LONG).show(); 
					   }
				   }
				   else
					   datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);
					    
			   }else{
			  	  AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
 				builder.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                 .setNegativeButton("NO", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			            dialog.cancel();
			        }
			        })
			        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
			       		public void onClick(DialogInterface dialog, int id) {
			       			dialog.cancel();
			       			// The retry reads isOpenCont as it stands, so it repeats the same
			       			// request only while nothing has changed the flag.
			       			new askModcrlNums(dlgLocal).execute();
			        }
			        });

			  	AlertDialog alert = builder.create();
			  	alert.show();						   
			   }
		   } 
		   
		 @Override
		 protected void onProgressUpdate(Void... values) {}

		 @Override
		 protected Void doInBackground(Void... params) {
			String URLString="";
			// The flag and the six limits are read on the background thread; they were written on
			// the UI thread before execute was called.
			if(isOpenCont)
		  		URLString=  datosEqp.getUrl()+"/set_modctlnmrs_lv.php?c="+settings.getString("cdc", "")+"&b=1&e=xxxx";
  			else
  		  		URLString=  datosEqp.getUrl()+"/set_modctlnmrs_lv.php?c="+settings.getString("cdc", "")+"&q1="+q1+"&p1="+p1+"&t1="+t1+"&s="+s+"&p3="+p31+"&p4="+p41+"&e=xxxx";
  			Transporte transporte = new Transporte();
  			// An empty string from enviar is treated by onPostExecute as no reply from the server.
  			responseText = transporte.enviar(modfecha.getStrUrl(URLString));
  			if(getString(R.string.showtraza).equals("1")){ Log.e("ERR INI", "[URLString]: " + URLString);
														 Log.e("ERR INI", "[responseText]: " + responseText);
			}
  				   
  		    return null;
  		 }   
      } 
	
	/**
	 * Specific-play task with three requests: list (b=1), delete one play (d=1), or add a limit (l
	 * and j). After a successful add it starts itself again in list mode, so the dialog is rebuilt
	 * from fresh data.
	 */
	public class askModcrlNumsEsp extends AsyncTask<Void, Void, Void>{    
		 ProgressDialog dialog=null;   
		 String responseText="";     
		 final DlgHandler handler = new DlgHandler(); 
		 AlertDialog dlgLocal; 
		 public askModcrlNumsEsp(AlertDialog aldJug) {
			 dlgLocal=aldJug;
		  }

		  @Override
		  protected void onPreExecute() { 		  	  
			  dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Modificando usuario  </font>"), Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"),false);   
			  dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
			  handler.setDialog(dialog);
		  }
		   @Override
		   protected void onPostExecute(Void result) {
			   if(dialog!=null) dialog.dismiss();
			   if(!responseText.equals("")){
				   clsResp = new ServerResponses(responseText,ctx);
				   if(clsResp.getResp().equals("OK")){
					   if(isOpenContEsp){
						   if(clsResp.getSms().equals("0")){
							   ljug=0;
						if (dlgLocal != null ) dlgLocal.dismiss();
								showdlgNumerosEsp("Control de Numeros Especificos","");
						   }else{
							   ljug=0;
						if (dlgLocal != null ) dlgLocal.dismiss();
						 showdlgNumerosEsp("Control de Numeros Especificos",clsResp.getSms());
						   }
					   }else{
						   
						   // After an add the old dialog is closed and a list fetch is started
						   // with no dialog; that fetch opens a new one.
						   if (dlgLocal != null ) dlgLocal.dismiss();
						   
						   isOpenContEsp=true;iselim=false;
						   new askModcrlNumsEsp(null).execute();
						   Toast.makeText(ctx, clsResp.getSms(), Toast.LENGTH_LONG).show(); 
					   }
				   }
				   else
					   datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);
					    
			   }else{
			  	  AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
 				builder.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                 .setNegativeButton("NO", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			            dialog.cancel();
			        }
			        })
			        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
			       		public void onClick(DialogInterface dialog, int id) {
			       			dialog.cancel();
			       			new askModcrlNumsEsp(dlgLocal).execute();
			        }
			        });

			  	AlertDialog alert = builder.create();
			  	alert.show();						   
			   }
		   } 
		   
		 @Override
		 protected void onProgressUpdate(Void... values) {}

		 @Override
		 protected Void doInBackground(Void... params) {
			String URLString="";
			// The unbraced else clauses pair with the nearest open if: the first goes with iselim
			// and the second with isOpenContEsp.
			if(isOpenContEsp)
				if(iselim)
					URLString=  datosEqp.getUrl()+"/set_modctlnmrs_spc_lv.php?c="+settings.getString("cdc", "")+"&d=1&j="+juglim+"&e=xxxx"; 
				else
					URLString=  datosEqp.getUrl()+"/set_modctlnmrs_spc_lv.php?c="+settings.getString("cdc", "")+"&b=1&e=xxxx";
  			else
  		  		URLString=  datosEqp.getUrl()+"/set_modctlnmrs_spc_lv.php?c="+settings.getString("cdc", "")+"&l="+ljug+"&j="+juglim+"&e=xxxx";
  			Transporte transporte = new Transporte();
  			responseText = transporte.enviar(modfecha.getStrUrl(URLString));
  			if(getString(R.string.showtraza).equals("1")){ Log.e("ERR INI", "[URLString]: " + URLString);
														 Log.e("ERR INI", "[responseText]: " + responseText);
			}
  				   
  		    return null;
  		 }   
      } 
	
	/**
	 * Intermediary task. idest chooses the request: -1 lists (isOpenInterme true) or adds a new
	 * intermediary (false); -2 updates the one with idintmer; any other value sends it as state i
	 * for that id.
	 */
	public class askModIntermediario extends AsyncTask<Void, Void, Void>{    
		 ProgressDialog dialog=null;   
		 String responseText="";     
		 final DlgHandler handler = new DlgHandler(); 
		 AlertDialog dlgLocal;
		 String nombre="";
		 String telefono="";
		 String nota="";
		 /**
		  * This field hides the activity's idest inside the task; the request uses the value
		  * passed to the constructor.
		  */
		 int idest=-1;
		 int idintmer=-1;
		 public askModIntermediario(AlertDialog aldJug,String nombre,String telefono,String nota,int idest,int idintmer) {
			 dlgLocal=aldJug;
			 this.nombre=nombre;
			 this.telefono=telefono;
			 this.nota=nota;
			 this.idest=idest;
			 this.idintmer=idintmer;
		  }

		  @Override
		  protected void onPreExecute() { 		  	  
			  dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Modificando usuario  </font>"), Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"),false);   
			  dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
			  handler.setDialog(dialog);
		  }
		   @Override
		   protected void onPostExecute(Void result) {
			   if(dialog!=null) dialog.dismiss();
			   if(!responseText.equals("")){
				   clsResp = new ServerResponses(responseText,ctx);
				   if(clsResp.getResp().equals("OK")){
					   // In both modes the list dialog is rebuilt from the reply message. After a
					   // save the flag goes back to true so that the next accept starts from list
					   // mode.
					   if(isOpenInterme){
						   if(clsResp.getSms().equals("0")){
							   ljug=0;
						if (dlgLocal != null ) dlgLocal.dismiss();
								showdlgIntermediarios("Comision Intermediario","");
						   }else{
							   ljug=0;
						if (dlgLocal != null ) dlgLocal.dismiss();
						 showdlgIntermediarios("Comision Intermediario",clsResp.getSms());
						   }
					   }else{
						   
						   if (dlgLocal != null ) dlgLocal.dismiss();
						   showdlgIntermediarios("Comision Intermediario",clsResp.getSms()); 
						   isOpenInterme=true;iselim=false;
						   Toast.makeText(ctx, clsResp.getSms(), Toast.LENGTH_LONG).show(); 
					   }
				   }
				   else
					   datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);
					    
			   }else{
			  	  AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
 				builder.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                 .setNegativeButton("NO", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			            dialog.cancel();
			        }
			        })
			        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
			       		public void onClick(DialogInterface dialog, int id) {
			       			dialog.cancel();
			       			new askModIntermediario(dlgLocal,nombre,telefono,nota,idest,idintmer).execute();
			        }
			        });

			  	AlertDialog alert = builder.create();
			  	alert.show();						   
			   }
		   } 
		   
		 @Override
		 protected void onProgressUpdate(Void... values) {}

		 @Override
		 protected Void doInBackground(Void... params) {
			String URLString="";
			// The unbraced else clauses pair with the nearest open if, as in askModcrlNumsEsp: the
			// last else, which sends n, t and nt, runs when isOpenInterme is false.
			if(idest==-1){
				if(isOpenInterme)
					if(iselim)
						URLString=  datosEqp.getUrl()+"/set_modintrmdr_spc_lv.php?c="+settings.getString("cdc", "")+"&d=1&j="+juglim+"&e=xxxx"; 
					else
						URLString=  datosEqp.getUrl()+"/set_modintrmdr_spc_lv.php?c="+settings.getString("cdc", "")+"&b=1&e=xxxx";
					else
	  		  		URLString=  datosEqp.getUrl()+"/set_modintrmdr_spc_lv.php?c="+settings.getString("cdc", "")+"&n="+nombre+"&t="+telefono+"&nt="+nota;
			}else if(idest==-2){
				// u=1 marks an update; nombre, telefono and nota are the edited values from the
				// form.
				URLString=  datosEqp.getUrl()+"/set_modintrmdr_spc_lv.php?c="+settings.getString("cdc", "")+"&n="+nombre+"&t="+telefono+"&nt="+nota+"&u=1&id="+idintmer;
			}
			else{
				// State change request: i is 0 or 1 from goActivarInt.
				URLString=  datosEqp.getUrl()+"/set_modintrmdr_spc_lv.php?c="+settings.getString("cdc", "")+"&i="+this.idest+"&id="+idintmer;
			}
  			Transporte transporte = new Transporte();
  			responseText = transporte.enviar(modfecha.getStrUrl(URLString));
  			if(getString(R.string.showtraza).equals("1")){ Log.e("ERR INI", "[URLString]: " + URLString);
														 Log.e("ERR INI", "[responseText]: " + responseText);
			}
  				   
  		    return null;
  		 }   
      } 
	
	/**
	 * User task with the same idest scheme as askModIntermediario: -1 lists or creates, -2 updates
	 * the user with iduser, and any other value is sent as the state i. Create and update also
	 * send the role code as tp.
	 */
	public class askModCrearusuario extends AsyncTask<Void, Void, Void>{    
		 ProgressDialog dialog=null;   
		 String responseText="";     
		 final DlgHandler handler = new DlgHandler(); 
		 AlertDialog dlgLocal;
		 String nombre="";
		 String usu="";
		 String pass="";
		 int idest=-1;
		 int iduser=-1;
		 int idTPUsu=-1;
		 public askModCrearusuario(AlertDialog aldJug,String nombre,String usu,String pass,int idest,int iduser,int idTPUsu) {
			 dlgLocal=aldJug;
			 this.nombre=nombre;
			 this.usu=usu;
			 this.pass=pass;
			 this.idest=idest;
			 this.iduser=iduser;
			 this.idTPUsu=idTPUsu;
		  }

		  @Override
		  protected void onPreExecute() { 		  	  
			  dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Crear usuario  </font>"), Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"),false);   
			  dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
			  handler.setDialog(dialog);
		  }
		   @Override
		   protected void onPostExecute(Void result) {
			   if(dialog!=null) dialog.dismiss();
			   if(!responseText.equals("")){
				   clsResp = new ServerResponses(responseText,ctx);
				   if(clsResp.getResp().equals("OK")){
					   // In both modes the user dialog is rebuilt from the reply, which is parsed
					   // as the user list.
					   if(isOpenCrearUsuario){
						   if(clsResp.getSms().equals("0")){
							   ljug=0;
						if (dlgLocal != null ) dlgLocal.dismiss();
								showdlgCrearUsuario("Crear usuario","");
						   }else{
							   ljug=0;
						if (dlgLocal != null ) dlgLocal.dismiss();
								showdlgCrearUsuario("Crear usuario",clsResp.getSms());
						   }
					   }else{
						   
						   if (dlgLocal != null ) dlgLocal.dismiss();
							showdlgCrearUsuario("Crear usuario",clsResp.getSms());
						   
						   // Resets to list mode after a save, so the next button press or accept
						   // starts from the right state.
						   isOpenCrearUsuario=true;iselim=false;
					   }
				   }
				   else
					   datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);
					    
			   }else{
			  	  AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
 				builder.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                 .setNegativeButton("NO", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			            dialog.cancel();
			        }
			        })
			        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
			       		public void onClick(DialogInterface dialog, int id) {
			       			dialog.cancel();
			       			new askModCrearusuario(dlgLocal,nombre,usu,pass,idest,iduser,idTPUsu).execute();
			        }
			        });

			  	AlertDialog alert = builder.create();
			  	alert.show();						   
			   }
		   } 
		   
		 @Override
		 protected void onProgressUpdate(Void... values) {}

		 @Override
		 protected Void doInBackground(Void... params) {
			String URLString="";
			// The unbraced else clauses pair with the nearest open if; with isOpenCrearUsuario
			// false the request carries n, u, p and tp to create a user.
			if(idest==-1){
				if(isOpenCrearUsuario)
					if(iselim)
						URLString=  datosEqp.getUrl()+"/set_crusustm_spc_lv.php?c="+settings.getString("cdc", "")+"&d=1&j="+juglim+"&e=xxxx"; 
					else
						URLString=  datosEqp.getUrl()+"/set_crusustm_spc_lv.php?c="+settings.getString("cdc", "")+"&b=1&e=xxxx";
					else
	  		  		URLString=  datosEqp.getUrl()+"/set_crusustm_spc_lv.php?c="+settings.getString("cdc", "")+"&n="+nombre+"&u="+usu+"&p="+pass+ "&tp=" +idTPUsu;
			}else if(idest==-2){
				// m=1 marks an update of user iduser; the password typed in the form is sent
				// again.
				URLString=  datosEqp.getUrl()+"/set_crusustm_spc_lv.php?c="+settings.getString("cdc", "")+"&n="+nombre+"&u="+usu+"&p="+pass+"&m=1"+"&id="+iduser+ "&tp=" +idTPUsu;
			}
			else{
				// State change: i is 0 or 1 from goActivarUsu.
				URLString=  datosEqp.getUrl()+"/set_crusustm_spc_lv.php?c="+settings.getString("cdc", "")+"&i="+this.idest+"&id="+iduser;
			}
  			Transporte transporte = new Transporte();
  			responseText = transporte.enviar(modfecha.getStrUrl(URLString));
  			// la contrasena no se escribe en la traza
  			if(getString(R.string.showtraza).equals("1")){ Log.e("ERR INI", "[URLString]: " + URLString.replace("&p="+pass, "&p=****"));
														 Log.e("ERR INI", "[responseText]: " + responseText);
			}
  				   
  		    return null;
  		 }   
      } 
	
	/**
	 * Price task. In fetch mode the reply has '!' records of "code;value", with codes 1 to 6 going
	 * to the six prices in order. Unknown codes are skipped. For example "1;10!2;25" gives 10 and
	 * 25 for the first two prices, and the next two stay at 0.
	 */
	public class askModcrlPrec extends AsyncTask<Void, Void, Void>{    
		 ProgressDialog dialog=null;   
		 String responseText="";     
		 final DlgHandler handler = new DlgHandler(); 
		 AlertDialog dlgLocal; 
		 public askModcrlPrec(AlertDialog aldprec) {
			 dlgLocal=aldprec;
		  }

		  @Override
		  protected void onPreExecute() { 		  	  
			  dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Modificando usuario  </font>"), Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"),false);   
			  dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
			  handler.setDialog(dialog);
		  }
		   @Override
		   protected void onPostExecute(Void result) {
			   if(dialog!=null) dialog.dismiss();
			   if(!responseText.equals("")){
				   clsResp = new ServerResponses(responseText,ctx);
				   if(clsResp.getResp().equals("OK")){
					   if(isOpenPre){
						   // Only the first four prices are reset here. A reply without codes 5 or
						   // 6 leaves those two prices at their previous values.
						   preq=0;prep=0;pret=0;pres=0;
						   if(clsResp.getSms().equals("0")){
							   showdlgPrec("Control de Precios");
						   }else{
							   String[] camposPrec = clsResp.getSms().split("\\!");
							   for (int a=0;a<camposPrec.length;a++){
								   String camposEvento[] = camposPrec[a].split(";");
							  
								if(camposEvento[0].equals("1"))
									   preq=modfecha.getTextFloatVal(camposEvento[1]);
								
								
								if(camposEvento[0].equals("2"))
									   prep=modfecha.getTextFloatVal(camposEvento[1]);
								
								 if(camposEvento[0].equals("3"))
									    pret=modfecha.getTextFloatVal(camposEvento[1]);
								
								 if(camposEvento[0].equals("4"))
									   pres=modfecha.getTextFloatVal(camposEvento[1]);
								  
								 if(camposEvento[0].equals("5"))
									   prep3=modfecha.getTextFloatVal(camposEvento[1]);

								 if(camposEvento[0].equals("6"))
									   prep4=modfecha.getTextFloatVal(camposEvento[1]);

							   }
							   showdlgPrec("Control de Precios");
						   }
					   }else{
						   // Save mode: closes the price dialog passed in and shows the server's
						   // message.
						   dlgLocal.dismiss();
						   Toast.makeText(ctx, clsResp.getSms(), Toast.LENGTH_LONG).show(); 
					   }
				   }
				   else
					   datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);
					    
			   }else{
			  	  AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
 				builder.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                 .setNegativeButton("NO", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			            dialog.cancel();
			        }
			        })
			        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
			       		public void onClick(DialogInterface dialog, int id) {
			       			dialog.cancel();
			       			new askModcrlPrec(dlgLocal).execute();
			        }
			        });

			  	AlertDialog alert = builder.create();
			  	alert.show();						   
			   }
		   } 
		   
		 @Override
		 protected void onProgressUpdate(Void... values) {}

		 @Override
		 protected Void doInBackground(Void... params) {
			String URLString="";
			if(isOpenPre)
		  		URLString=  datosEqp.getUrl()+"/set_modctlprec_lv.php?c="+settings.getString("cdc", "")+"&b=1&e=xxxx";
  			else
  		  		URLString=  datosEqp.getUrl()+"/set_modctlprec_lv.php?c="+settings.getString("cdc", "")+"&q="+preq+"&p="+prep+"&t="+pret+"&s="+pres+"&p3="+prep3+"&p4="+prep4+"&e=xxxx";
  			Transporte transporte = new Transporte();
  			responseText = transporte.enviar(modfecha.getStrUrl(URLString));
  			if(getString(R.string.showtraza).equals("1")){ Log.e("ERR INI", "[URLString]: " + URLString);
														 Log.e("ERR INI", "[responseText]: " + responseText);
			}
  				   
  		    return null;
  		 }   
      } 
	/**
	 * Extra-settings task. In fetch mode the reply carries four ';' fields in the order
	 * suploteesp, connumlote, isBuscaGanAuto, isCalcGanAuto. A reply of "0" opens the dialog with
	 * those fields left as they were, because only the price fields are reset here.
	 */
	public class askMasConf extends AsyncTask<Void, Void, Void>{    
		 ProgressDialog dialog=null;   
		 String responseText="";     
		 final DlgHandler handler = new DlgHandler(); 
		 AlertDialog dlgLocal; 
		 public askMasConf(AlertDialog aldprec) {
			 dlgLocal=aldprec;
		  }

		  @Override
		  protected void onPreExecute() { 		  	  
			  dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Configuracion </font>"), Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"),false);   
			  dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
			  handler.setDialog(dialog);
		  }
		   @Override
		   protected void onPostExecute(Void result) {
			   if(dialog!=null) dialog.dismiss();
			   if(!responseText.equals("")){
				   clsResp = new ServerResponses(responseText,ctx);
				   if(clsResp.getResp().equals("OK")){
					   if(isOpenMasCon){
						   preq=0;prep=0;pret=0;pres=0;
						   if(clsResp.getSms().equals("0")){
							   showdlgMasConf("Mas Configuracion");
						   }else{
							   String[] camposPrec = clsResp.getSms().split("\\;");
							   
							   suploteesp=modfecha.getTextInttVal(camposPrec[0]);
							   connumlote=modfecha.getTextInttVal(camposPrec[1]);
							   isBuscaGanAuto=modfecha.getTextInttVal(camposPrec[2]);
							   isCalcGanAuto=modfecha.getTextInttVal(camposPrec[3]);
							   showdlgMasConf("Mas Configuracion");
						   }
					   }else{
						   // Save mode: dlgLocal is the settings dialog, which accept left open
						   // until now.
						   dlgLocal.dismiss();
						   Toast.makeText(ctx, clsResp.getSms(), Toast.LENGTH_LONG).show(); 
					   }
				   }
				   else
					   datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);
					    
			   }else{
			  	  AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
 				builder.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                 .setNegativeButton("NO", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			            dialog.cancel();
			        }
			        })
			        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
			       		public void onClick(DialogInterface dialog, int id) {
			       			dialog.cancel();
			       			new askMasConf(dlgLocal).execute();
			        }
			        });

			  	AlertDialog alert = builder.create();
			  	alert.show();						   
			   }
		   } 
		   
		 @Override
		 protected void onProgressUpdate(Void... values) {}

		 @Override
		 protected Void doInBackground(Void... params) {
			String URLString="";
			if(isOpenMasCon)
		  		URLString=  datosEqp.getUrl()+"/set_cnfmscnf_lv.php?c="+settings.getString("cdc", "")+"&b=1&e=xxxx";
  			else
  		  		URLString=  datosEqp.getUrl()+"/set_cnfmscnf_lv.php?c="+settings.getString("cdc", "")+"&sple="+suploteesp+"&cnmlt="+connumlote+"&bsnumat="+isBuscaGanAuto+"&clnumat="+isCalcGanAuto+"&e=xxxx";
  			Transporte transporte = new Transporte();
  			responseText = transporte.enviar(modfecha.getStrUrl(URLString));
  			if(getString(R.string.showtraza).equals("1")){ Log.e("ERR INI", "[URLString]: " + URLString);
														 Log.e("ERR INI", "[responseText]: " + responseText);
			}
  				   
  		    return null;
  		 }   
      } 
	
	
	/**
	 * Super-pale task. On every OK reply all IDLOTESUPER values are reset to '-1' and then the
	 * pairs in the reply are applied. For example "3;5!5;3" sets row 3 to 5 and row 5 to 3. The
	 * list dialog reopens only while isOpenLotSuper is true.
	 */
	public class askLotSuper extends AsyncTask<Void, Void, Void>{    
		 ProgressDialog dialog=null;   
		 String responseText="";     
		 final DlgHandler handler = new DlgHandler(); 
		 AlertDialog dlgLocal; 
		 public askLotSuper(AlertDialog aldprec) {
			 dlgLocal=aldprec;
		  }

		  @Override
		  protected void onPreExecute() { 		  	  
			  dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Configuracion </font>"), Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"),false);   
			  dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
			  handler.setDialog(dialog);
		  }
		   @Override
		   protected void onPostExecute(Void result) {
			   if(dialog!=null) dialog.dismiss();
			   if(!responseText.equals("")){
				   clsResp = new ServerResponses(responseText,ctx);
				   if(clsResp.getResp().equals("OK")){
					    Conn.execSQL("UPDATE  LOTERIAS SET IDLOTESUPER='-1'   ");
					    // A reply without ';' is taken to hold no pairs, so after the reset every
					    // lottery is left unpaired.
					    if(clsResp.getSms().indexOf(";")>-1){
							String camposPrec[] = clsResp.getSms().split("\\!");
							for(int i=0;i<camposPrec.length;i++){
								String campos[] = camposPrec[i].split(";");
						 		// Argument order is IDLOTESUPER first and IDLOTERIA second: field
						 		// 1 of each record is the partner, field 0 the lottery.
						 		Conn.execSQL("UPDATE  LOTERIAS SET IDLOTESUPER=?  WHERE IDLOTERIA=? ", new Object[]{campos[1], campos[0]});
							}
					    }
					   if(isOpenLotSuper){
						   preq=0;prep=0;pret=0;pres=0;
						   if(clsResp.getSms().equals("0")){
							   showdlgLoteSupa("Loterias con Super Pales");
						   }else{
							   
							   showdlgLoteSupa("Loterias con Super Pales");
						   }
					   }
				   }
				   else
					   datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);
					    
			   }else{
			  	  AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
 				builder.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                 .setNegativeButton("NO", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			            dialog.cancel();
			        }
			        })
			        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
			       		public void onClick(DialogInterface dialog, int id) {
			       			dialog.cancel();
			       			new askLotSuper(dlgLocal).execute();
			        }
			        });

			  	AlertDialog alert = builder.create();
			  	alert.show();						   
			   }
		   } 
		   
		 @Override
		 protected void onProgressUpdate(Void... values) {}

		 @Override
		 protected Void doInBackground(Void... params) {
			String URLString="";
			// isdeLotSuper is checked first, so a delete takes priority over the list request even
			// while isOpenLotSuper is true.
			if(isdeLotSuper)
		  		URLString=  datosEqp.getUrl()+"/set_ltrspp_lv.php?c="+settings.getString("cdc", "")+"&lp="+idlotpsup+"&d=1&e=xxxx";
			else if(isOpenLotSuper)
  		  		URLString=  datosEqp.getUrl()+"/set_ltrspp_lv.php?c="+settings.getString("cdc", "")+"&b=1&e=xxxx";
  			else
  		  		URLString=  datosEqp.getUrl()+"/set_ltrspp_lv.php?c="+settings.getString("cdc", "")+"&lp="+idlotpsup+"&le="+idlotesup+"&e=xxxx";
  			Transporte transporte = new Transporte();
  			responseText = transporte.enviar(modfecha.getStrUrl(URLString));
  			if(getString(R.string.showtraza).equals("1")){ Log.e("ERR INI", "[URLString]: " + URLString);
														 Log.e("ERR INI", "[responseText]: " + responseText);
			}
  				   
  		    return null;
  		 }   
      } 
	
	/**
	 * Admin-account task. In fetch mode it expects "login;name" and opens showdlgUsuario; in save
	 * mode it sends login, new password, name and old password, then shows the server message.
	 */
	public class askModUsrAdm extends AsyncTask<Void, Void, Void>{    
		 ProgressDialog dialog=null;   
		 String responseText="";     
		 final DlgHandler handler = new DlgHandler(); 
		
		 public askModUsrAdm() {
			 
		  }

		  @Override
		  protected void onPreExecute() { 		  	  
			  dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Modificando Admin</font>"), Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"),false);   
			  dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
			  handler.setDialog(dialog);
		  }
		   @Override
		   protected void onPostExecute(Void result) {
			   if(dialog!=null) dialog.dismiss();
			   if(!responseText.equals("")){
				   clsResp = new ServerResponses(responseText,ctx);
				   if(clsResp.getResp().equals("OK")){
					   if(isOpenUs){
						   
						  
						   // At least two ';' fields are needed; fewer raises
						   // ArrayIndexOutOfBoundsException on the UI thread.
						   String[] usuario = clsResp.getSms().split(";");
						   showdlgUsuario("Usuario",usuario[0].trim(),usuario[1].trim());
							   
						  
					   }else  Toast.makeText(ctx, clsResp.getSms(), Toast.LENGTH_LONG).show(); 
				   }
				   else
					   datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);
					    
			   }else{
			  	  AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
 				builder.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                 .setNegativeButton("NO", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			            dialog.cancel();
			        }
			        })
			        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
			       		public void onClick(DialogInterface dialog, int id) {
			       			dialog.cancel();
			       			new askModUsrAdm().execute();
			        }
			        });

			  	AlertDialog alert = builder.create();
			  	alert.show();						   
			   }
		   } 
		   
		 @Override
		 protected void onProgressUpdate(Void... values) {}

		 @Override
		 protected Void doInBackground(Void... params) {
			String URLString="";
			if(isOpenUs)
		  		URLString=  datosEqp.getUrl()+"/set_modusdm_lv.php?c="+settings.getString("cdc", "")+"&b=1";
  			else
  		  		URLString=  datosEqp.getUrl()+"/set_modusdm_lv.php?c="+settings.getString("cdc", "")+"&u="+usu+"&p="+ps+"&n="+nom+"&pa="+oldps;
  			Transporte transporte = new Transporte();
  			responseText = transporte.enviar(modfecha.getStrUrl(URLString));
  			// las contrasenas no se escriben en la traza
  			if(getString(R.string.showtraza).equals("1")){ Log.e("ERR INI", "[URLString]: " + URLString.replace("&p="+ps, "&p=****").replace("&pa="+oldps, "&pa=****"));
														 Log.e("ERR INI", "[responseText]: " + responseText);
			}
  				   
  		    return null;
  		 }   
      }
	  /**
	   * Binds the permission checkbox fields to this dialog and checks each one whose flag is "1".
	   * Accept dismisses, clears isOpenPermisUsuarios and starts a save. The save reads these
	   * fields on its background thread, so they must stay bound to this dialog until it runs.
	   */
	  private void showdlgPermisosUsuario(String title, String NombrUsu,String[] dataPermisos){
		  
		  final View itemView = LayoutInflater.from(this).inflate(R.layout.dlgpermusuariosadm, null);
		  final AlertDialog aldPermiUsu = new AlertDialog.Builder(this)
		             .setView(itemView)
		             .setCancelable(false)
		             .show();
		  final TextView tvTitulo = (TextView) itemView.findViewById(R.id.tvTitulo);
		  final EditText edtUsuario = (EditText) itemView.findViewById(R.id.edtUsuario);
		  final EditText edtContrasena = (EditText) itemView.findViewById(R.id.edtContrasena);
		  final EditText edtReContrasena = (EditText) itemView.findViewById(R.id.edtReContrasena);
		  final EditText edtNombre = (EditText) itemView.findViewById(R.id.edtNombre);
		  final EditText edtOldContrasena = (EditText) itemView.findViewById(R.id.edtOldContrasena);	  
		  //Inicializo Check
		   chkUsarSistema = (CheckBox) itemView.findViewById(R.id.chkUsarSistema); 
		   chkBancas = (CheckBox) itemView.findViewById(R.id.chkBancas); 
		   chkPremios = (CheckBox) itemView.findViewById(R.id.chkPremios); 
		   chkReportes = (CheckBox) itemView.findViewById(R.id.chkReportes); 
		   chkConfiguracion = (CheckBox) itemView.findViewById(R.id.chkConfiguracion); 
		   chkRepVentasxBanca = (CheckBox) itemView.findViewById(R.id.chkRepVentasxBanca);
		   chkRepVentasporBancaDet = (CheckBox) itemView.findViewById(R.id.chkRepVentasporBancaDet); 
		   chkRepTicket = (CheckBox) itemView.findViewById(R.id.chkRepTicket); 
		   chkRepJugadas = (CheckBox) itemView.findViewById(R.id.chkRepJugadas);
		   chkCuadreBancas = (CheckBox) itemView.findViewById(R.id.chkCuadreBancas);
		   chkMovimientos = (CheckBox) itemView.findViewById(R.id.chkMovimientos); 
		   chkRepComisInterme = (CheckBox) itemView.findViewById(R.id.chkRepComisInterme); 
		   chkMovCobrarMenos = (CheckBox) itemView.findViewById(R.id.chkMovCobrarMenos);	
		   chkMovPagarMenos = (CheckBox) itemView.findViewById(R.id.chkMovPagarMenos);		   
		   //Seteo Permisos
		   try{
			   chkPermisos(dataPermisos[0],chkUsarSistema);
			   chkPermisos(dataPermisos[1],chkBancas);
			   chkPermisos(dataPermisos[2],chkPremios);
			   chkPermisos(dataPermisos[3],chkReportes);	
			   chkPermisos(dataPermisos[4],chkConfiguracion);
			   chkPermisos(dataPermisos[5],chkRepVentasxBanca);
			   chkPermisos(dataPermisos[6],chkRepVentasporBancaDet);
			   chkPermisos(dataPermisos[7],chkRepTicket);
			   chkPermisos(dataPermisos[8],chkRepJugadas);
			   chkPermisos(dataPermisos[9],chkCuadreBancas);
			   chkPermisos(dataPermisos[10],chkMovimientos);
			   chkPermisos(dataPermisos[11],chkRepComisInterme);
			   chkPermisos(dataPermisos[12],chkMovCobrarMenos);
			   chkPermisos(dataPermisos[13],chkMovPagarMenos);
		   }catch (Exception ex){
		   } 


		  final Button btnAceptar = (Button) itemView.findViewById(R.id.btnAceptar);
		  final Button btnCancelar = (Button) itemView.findViewById(R.id.btnCancelar);
		  // The name passed in is written to both the name and the user fields.
		  edtNombre.setText(NombrUsu);
		  edtUsuario.setText(NombrUsu);
		  tvTitulo.setText(title);
		  edtNombre.requestFocus();
		  btnAceptar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
					aldPermiUsu.dismiss();
					isOpenPermisUsuarios=false;
					new askModPermisUsu("").execute();
				}
			});
		  btnCancelar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					aldPermiUsu.dismiss();
					
				}
			});
		  
	  }
	  
	  /**
	   * Only checks the box, never unchecks it, so the starting state of a new dialog comes from
	   * its layout.
	   */
	  private void chkPermisos(String dato,CheckBox chkUsar){
		if (dato.equals("1")) chkUsar.setChecked(true);
	  }
	  /**
	   * Form for changing the admin account. Name and login come from askModUsrAdm's fetch. Checks
	   * run in order: name, login, old password, new password, repeat, and a match after trimming.
	   * Only then does it store the values in the shared fields and start the save.
	   */
	  private void showdlgUsuario(String title, String NombrUsu, String Nombre){
		  
		  final View itemView = LayoutInflater.from(this).inflate(R.layout.dlgusuarioadm, null);
		  final AlertDialog aldUsuario = new AlertDialog.Builder(this)
		             .setView(itemView)
		             .setCancelable(false)
		             .show();
		  final TextView tvTitulo = (TextView) itemView.findViewById(R.id.tvTitulo);
		  final EditText edtUsuario = (EditText) itemView.findViewById(R.id.edtUsuario);
		  final EditText edtContrasena = (EditText) itemView.findViewById(R.id.edtContrasena);
		  final EditText edtReContrasena = (EditText) itemView.findViewById(R.id.edtReContrasena);
		  final EditText edtNombre = (EditText) itemView.findViewById(R.id.edtNombre);
		  final EditText edtOldContrasena = (EditText) itemView.findViewById(R.id.edtOldContrasena);
		  final Button btnAceptar = (Button) itemView.findViewById(R.id.btnAceptar);
		  final Button btnCancelar = (Button) itemView.findViewById(R.id.btnCancelar);
		  edtNombre.setText(Nombre);
		  edtUsuario.setText(NombrUsu);
		  tvTitulo.setText(title);
		  edtNombre.requestFocus();
		  btnAceptar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(edtNombre.getText().toString().trim().equals("")){
		    			edtNombre.requestFocus();
		    			datosEqp.showMsg("Info", "Digite el Nombre de la Persona que usara esta Banca", android.R.drawable.ic_dialog_info);
		    		}
		    		else if (edtUsuario.getText().toString().trim().equals("")){
			    		edtUsuario.requestFocus();
			    		datosEqp.showMsg("Info", "Digite el usuario", android.R.drawable.ic_dialog_info);
			    	}else if(edtOldContrasena.getText().toString().trim().equals("")){ 
					    datosEqp.showMsg("Info", "Digite la contrase\u00f1a Anterior", android.R.drawable.ic_dialog_info);
			    		edtOldContrasena.requestFocus();
					}else if (edtContrasena.getText().toString().trim().equals("")){
					    datosEqp.showMsg("Info", "Digite la contrase\u00f1a Nueva", android.R.drawable.ic_dialog_info);
			    		edtContrasena.requestFocus();
			    	}else if (edtReContrasena.getText().toString().trim().equals("")){
			    		datosEqp.showMsg("Info", "Digite Nuevamente la Contrasena Nueva", android.R.drawable.ic_dialog_info);
			    		edtReContrasena.requestFocus();
			    	}else if (!edtContrasena.getText().toString().trim().equals(edtReContrasena.getText().toString().trim())){
			    		datosEqp.showMsg("Info", "Las contrase\u00f1as no coinciden", android.R.drawable.ic_dialog_info);
			    		edtReContrasena.setText("");
			    		edtContrasena.setText("");
			    		edtContrasena.requestFocus();
			    	}else{
			    		aldUsuario.dismiss();
			    		isOpenUs=false;usu=edtUsuario.getText().toString();ps=edtContrasena.getText().toString();nom=edtNombre.getText().toString();oldps=edtOldContrasena.getText().toString();
			    		new askModUsrAdm().execute();
			    	}
				}
			});
		  btnCancelar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					aldUsuario.dismiss();
					
				}
			});
		  
	  }
	  
	  
		/**
		 * Each button sets its area's flag to fetch mode and starts the task with no dialog; the
		 * task opens the dialog once the data arrives. The checks are separate ifs, but a click
		 * matches only the button it came from.
		 */
		@Override
		public void onClick(View v) {
			if(v==btCrearUsuario) {
				isOpenCrearUsuario=true;
				new askModCrearusuario(null,"","","",-1,-1,-1).execute();
			}
			if(v==btnIntermediarios) {
				isOpenInterme=true;
				new askModIntermediario(null,"","","",-1,-1).execute();
			}
			if(v==btnCambiarContrasena) {
				isOpenUs=true;
				new  askModUsrAdm().execute();
			}
			
			if(v==btnLoteSuper) {
				isOpenLotSuper=true;
				isdeLotSuper=false;
				new  askLotSuper(null).execute();
			}
			if(v==btnMasConf) {
				isOpenMasCon=true;
				new  askMasConf(null).execute();
			}
			if(v==btnControlPrecio) {
				isOpenPre=true;
				new  askModcrlPrec(null).execute();
			}
			if(v==btnNumeros) {
				isOpenCont=true;
				new  askModcrlNums(null).execute();
			}
			if(v==btnNumerosEsp) {
				isOpenContEsp=true;iselim=false;
				new  askModcrlNumsEsp(null).execute();
			}
			if(v==btnLoterias) {
				this.Go(ListadodeLoterias.class);
			}			
			if(v==btnVolver) {
				this.Go(MenuPrincipal.class);
			}
			if(v==btnConfiguracion) {
				
				// The listener's Salida rebuilds the printer object and runs the test print for
				// the print mode now selected.
				datosEqp.selPrintSelected(new dEQPListener());	
			}
		}
		public class dEQPListener implements DatosEquipos.dEQPListener{
			@Override
			public void Salida(boolean exito){
				clsImpresion = new Impresion_Ticket(Configuracion.this,datosEqp.getBTdir(),datosEqp.getModPrint());
				// Mode 1 prints a tagged buffer, mode 2 connects over Bluetooth and prints from
				// mHandler once connected, and mode 3 prints over a socket. Any other mode prints
				// nothing.
				if (datosEqp.getModPrint()==1) {PrintDpp();} else
				if (datosEqp.getModPrint()==2) {ConnectDevice();} else
				if (datosEqp.getModPrint()==3) {TestImp3();}
					
			} 
		}
	    /**
	     * Builds a text buffer with brace tags such as {center} and {br} and hands it to
	     * setImprimir2. The user name comes from the "nomb" preference, with "Usuari@" when it is
	     * unset.
	     */
	    private void PrintDpp()
	    {
	    	StringBuffer nivel0=new StringBuffer()
			.append("{reset}{center}{b}"+getString(R.string.app_name)+"{/b}{br}")
			.append("{reset}{center}Hola "+settings.getString("nomb", "Usuari@")+". Gracias por usar Lottery Ventas, ya tu dispositivo esta configurado para imprimir{br}")
			.append("{reset} {br}")
			.append("{reset} {br}");
			clsImpresion.setImprimir2(nivel0);
	   }
	    
		  /**
		   * Does nothing when the stored address is not a valid Bluetooth address. connect returns
		   * at once; success or failure arrives later as a message to mHandler.
		   */
		  private void ConnectDevice() {
		        // Get the device MAC address
		        String address = datosEqp.getBTdir();
		        // Get the BluetoothDevice object
		        if (BluetoothAdapter.checkBluetoothAddress(address)) {
		        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		        // Attempt to connect to the device
		        if (mService == null) KeyListenerInit();
		        mService.connect(device);
		        }
		  }
		  /**
		   * The service posts its state changes to mHandler, which is where the test print is
		   * started.
		   */
		  private void KeyListenerInit() 
		  {
	            mService = new BluetoothService(this, mHandler);
		  }
		/**
		 * With no Bluetooth adapter nothing happens. With the adapter off, the system enable
		 * dialog is requested with REQUEST_ENABLE_BT; otherwise the service is created ahead of
		 * any connection.
		 */
		@Override
		  public void onStart() {
		      super.onStart();
		      if (mBluetoothAdapter != null)
		      {
		            if (!mBluetoothAdapter.isEnabled()) 
		            {
		        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		            // Otherwise, setup the session
		            }  else 
		    {
		                 if (mService == null) KeyListenerInit();
		            }
		      }
		  }		  	
		  @Override
		  public synchronized void onResume(){
		      super.onResume();
		      // mService can still be null here when Bluetooth was off during onStart.
		      if (mService != null) {
		      // Only if the state is none (0), do we know that we haven't started already
		          if (mService.getState() == 0) {
		            // Start the Bluetooth chat services
		        	mService.start();
		          }

		        }
		  }
		  /**
		   * On MESSAGE_STATE_CHANGE with arg1 3 it shows "Conectado" and prints the test page;
		   * other states are ignored.
		   */
		  private final Handler mHandler = new Handler() {
				@Override
		        public void handleMessage(Message msg) {
		            switch (msg.what) {
		   
		            case MESSAGE_STATE_CHANGE:
		                // 3: conectado
		                if (msg.arg1 == 3) {
		                	Toast.makeText(getApplicationContext(), "Conectado", Toast.LENGTH_SHORT).show();  
		                	TEST();
		                }
		            break;
		            case MESSAGE_UNABLE_CONNECT:
		            	Toast.makeText(getApplicationContext(), "No se pudo conectar, el dispositivo", Toast.LENGTH_SHORT).show(); 
		            break;
		            }
		        }
		   };

		   /**
		    * setImprimirSocket must come before any data and setCloseSocket last. The commands
		    * between them set alignment, bold and text size before each printed line.
		    */
		   private void TestImp3(){
		   clsImpresion.setImprimirSocket();

		   clsImpresion.setDataCmd(clsImpresion.center());
		   clsImpresion.setDataCmd(clsImpresion.bold(true));
		   clsImpresion.setDataCmd(clsImpresion.ZH());
		   clsImpresion.printData(getString(R.string.app_name));		   
		   clsImpresion.setDataCmd(clsImpresion.bold(false));
  		   clsImpresion.setDataCmd(clsImpresion.normal());
	   	   clsImpresion.printData("Hola "+settings.getString("nomb", "Usuari@")+". Gracias por usar Lottery Ventas, ya tu dispositivo esta configurado para imprimir");	 
		   clsImpresion.printData(datosEqp.getNomEqp());

		    clsImpresion.printData("\n");

		    clsImpresion.setDataCmd(clsImpresion.NL());
		    
		    clsImpresion.setCloseSocket();
		    
		   }
		   /**
		    * Pads to maxChar by alternating a space on the left and on the right, starting on the
		    * left. "ABC" with 8 gets 5 spaces, 3 left and 2 right: "   ABC  ". A string already at
		    * or above maxChar is returned unchanged.
		    */
		   public String CentrarEspacio(String var, int maxChar){		    	
		    	String newVar = var; 
		    	
		    	for(int i = 0; i < (maxChar - var.length()); i++){
		    		if(i % 2 == 0){
		    			newVar=  " " + newVar;
		    		}else{
		    			newVar = newVar + " ";
		    		}
		    	}
		    	
		    	return newVar;
		    	
		    }
		   private void TEST() {
		    	
			   	
            	// 32 is the column count the title is centred to. The text is encoded with the
            	// CHINESE charset.
            	SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio(getString(R.string.app_name),32)+"\n", CHINESE, 0, 0, 2, 0));
            	String bufDatTck2 = "Hola "+settings.getString("nomb", "Usuari@")+". Gracias por usar Lottery Ventas, ya tu dispositivo esta configurado para imprimir\n";
            	bufDatTck2 += "\n";
            	bufDatTck2 += "\n";
	            SendDataByte(PrinterCommand.POS_Print_Text(bufDatTck2+"\n", CHINESE, 0, 0, 1, 0));
  			    // The service is stopped and dropped after printing, so the next Bluetooth test
  			    // goes through ConnectDevice and KeyListenerInit again.
  			    if (mService != null) {
			           
			            mService.stop();
			            mService = null;
		        }
		   }
		    /**
		     * Sends only while the service state is 3, connected; otherwise it shows
		     * "not_connected" and the bytes are discarded.
		     */
		    private void SendDataByte(byte[] data)
		    {
		        // 3: conectado
		        if (mService.getState() != 3) {
		        	Toast.makeText(this, "not_connected", Toast.LENGTH_SHORT).show();
		            return;
		        }

		            mService.write(data);

		    }
		    /**
		     * Charset name handed to PrinterCommand.POS_Print_Text when encoding the test text.
		     */
		    private static final String CHINESE = "GBK";
	
	    /**
	     * Lists the active banks (ESTADO=1) from local BANCAS and checks those whose
	     * PERTENECEAUSUARIO is 1, as set just before by askBancasXUsuarios. Accept joins the ids
	     * of the checked banks with ';', for example "4;9", or "" when none are checked. It then
	     * sends them in save mode for the user in usu.
	     */
	    private void showdlgListadoBancasUsuario(String title, String NombrUsu,String[] listebanca){
		  
		  final View itemView = LayoutInflater.from(this).inflate(R.layout.dlglistbanxusuarios, null);
		  final AlertDialog AldBancUsu = new AlertDialog.Builder(this)
		             .setView(itemView)
		             .setCancelable(false)
		             .show();
		  final TextView tvTitulo = (TextView) itemView.findViewById(R.id.tvTitulo);
		  final ListView lvListBancas = (ListView) itemView.findViewById(R.id.lvListBancas);
		  final EditText edtUsuario = (EditText) itemView.findViewById(R.id.edtUsuario);	
		  final Button btnAceptar = (Button) itemView.findViewById(R.id.btnAceptar);
		  final Button btnCancelar = (Button) itemView.findViewById(R.id.btnCancelar);	
		 
		  edtUsuario.setText(NombrUsu);
		final ArrayList<buscAdpBanxUsu> alistaBancas = new ArrayList<buscAdpBanxUsu>();
        //Llena Lista
          Cursor cur;
          cur = Conn.rawQuery("SELECT ID,ESTACION, NOMBRE,PERTENECEAUSUARIO  FROM BANCAS WHERE ESTADO=1 ORDER BY ESTACION ASC", null);
          if (cur != null ) {
          	 if  (cur.moveToFirst()) {
        		 do {
 				    // getchecked turns PERTENECEAUSUARIO into the initial checkbox state: 1 is
 				    // checked and any other value is unchecked.
 				    alistaBancas.add(new buscAdpBanxUsu(cur.getString(0), //Id
				    		 								cur.getString(1), //Estacion
				    		 								cur.getString(2), //Nombre
				    		 								this.getchecked(cur.getInt(3)))
 				    									);						    		    				    	
 				     
 				     } while (cur.moveToNext());
 				 }
 			}  
          cur.deactivate();cur.close();
        //Adaptador Lista
        final CustomAdapterListBancasXUsuarios adpJugadas = new CustomAdapterListBancasXUsuarios(this.ctx, alistaBancas);
 	    lvListBancas.setAdapter(adpJugadas);

		  tvTitulo.setText(title);
		  btnAceptar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AldBancUsu.dismiss();
		    		isOpenListBan=false;
		    		String listaban="";
		    		for(int i=0;i<alistaBancas.size();i++) {
		    			if (alistaBancas.get(i).isChecked()==true) {
		    				if(!listaban.equals("")) listaban+=";";
		    				listaban+=alistaBancas.get(i).getId();
		    			}
		    		}
		    		// isOpenListBan is cleared just before, so the task sends lsb with the list
		    		// built here instead of fetching.
		    		new askBancasXUsuarios(title,listaban).execute();
				}
			});
		  btnCancelar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AldBancUsu.dismiss();
					
				}
			});
		  
	  }	

		/**
		 * Marks one bank as belonging to the user being edited; the id is bound as a parameter.
		 */
		private void setperteneceUsuario(String IdBanca) {
				Conn.execSQL("UPDATE  BANCAS SET PERTENECEAUSUARIO=1 where ID=?", new Object[]{IdBanca});
		}

		/**
		 * Same 0/1 mapping as getValchk, used for the permission parameters.
		 */
		private int getChkVal(CheckBox chkVal){
		return (chkVal.isChecked())?1:0;
		}
	/**
	 * Opens the database only when no connection has been set, at the path from the dbpath string
	 * resource, creating the file if it does not exist.
	 */
	private void OpendbConn(){
		if(Conn==null){			
			Conn = SQLiteDatabase.openDatabase(getString(R.string.dbpath), null, SQLiteDatabase.CREATE_IF_NECESSARY);
		}
	}
	/**
	 * Called by Go just before the activity finishes.
	 */
	private void ClosedbConn(){
		if(Conn!=null){
			Conn.close();
		}
	}	
	/**
	 * User-banks task. Every OK reply first sets PERTENECEAUSUARIO to -1 for all banks. In fetch
	 * mode the reply lists the user's bank ids: "0" for none, "a;b" for several, otherwise one id.
	 * Each listed id is marked 1, and then the checklist opens.
	 */
	public class askBancasXUsuarios extends AsyncTask<Void, Void, Void> {
		String responseText = "";
		ProgressDialog dialog = null;
		final DlgHandler handler = new DlgHandler();
		String nom = "";
		String listban="";
		public askBancasXUsuarios(String nom,String listban) {
			this.nom = nom;
			this.listban=listban;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(Configuracion.this.ctx, Html.fromHtml("<font color='#ffffff'>Bancas por Usuario</font>"), Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
			dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
			handler.setDialog(dialog);
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog != null) dialog.dismiss();
			if (!responseText.equals("")) {
			clsResp = new ServerResponses(responseText, ctx);
			if (clsResp.getResp().equals("OK")) {
				Conn.execSQL("UPDATE  BANCAS SET PERTENECEAUSUARIO=-1");
				if(isOpenListBan) {	
						String rsmebancas=clsResp.getSms();
						
							String [] listebanca=null;
							// "0" marks no bank, and listebanca stays null.
							if(rsmebancas.equals("0")){
							}else if(rsmebancas.indexOf(";")>-1){
								listebanca = rsmebancas.split(";");
									for (int i=0;i<listebanca.length;i++){										
										setperteneceUsuario(listebanca[i]);
									}
							}else{
								listebanca= new String[1];
								listebanca[0]=rsmebancas;
								setperteneceUsuario(listebanca[0]);
								
							}
							showdlgListadoBancasUsuario("Listado de Bancas",nom.trim(),listebanca);
				}
			} else datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
					.setNegativeButton("NO", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
				}).setPositiveButton("SI", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						new askBancasXUsuarios(nom,listban).execute();
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected Void doInBackground(Void... params) {
			String URLString = "";
			// usu holds the user id taken from the tapped row's txt1; lsb is the ';' joined list
			// of checked bank ids.
			if (isOpenListBan) URLString =datosEqp.getUrl() + "/get_banxusrs_lv.php?c="+ settings.getString("cdc", "") + "&b=1&u="+usu;   
			else URLString = datosEqp.getUrl() + "/get_banxusrs_lv.php?c="+ settings.getString("cdc", "") + "&u="+usu+ "&lsb="+listban;  
				
			Transporte transporte = new Transporte();
			responseText = transporte.enviar(modfecha.getStrUrl(URLString));
			if (getString(R.string.showtraza).equals("1")) {
				Log.e("ERR INI", "[URLString]: " + URLString);
				Log.e("ERR INI", "[responseText]: " + responseText);
			}

			return null;
		}
	}
	// Permisos de Usuarios
	public class askModPermisUsu extends AsyncTask<Void, Void, Void>{    
		 /**
		  * Permissions task. In fetch mode (b=1) it expects ';' separated 0/1 flags for the user
		  * in usu and opens the checkbox dialog. In save mode it sends the state of the 14
		  * checkbox fields as p0 to p13. An OK save reply opens nothing and shows no message.
		  */
		 ProgressDialog dialog=null;   
		 String responseText="";     
		 final DlgHandler handler = new DlgHandler(); 
		 String nom="";
		 public askModPermisUsu(String nom) {
			 this.nom=nom;
		  }
		 

		  @Override
		  protected void onPreExecute() { 		  	  
			  dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Permisos de usuarios</font>"), Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"),false);   
			  dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
			  handler.setDialog(dialog);
		  }
		   @Override
		   protected void onPostExecute(Void result) {
			   if(dialog!=null) dialog.dismiss();
			   if(!responseText.equals("")){
				   clsResp = new ServerResponses(responseText,ctx);
				   if(clsResp.getResp().equals("OK")){
					   if(isOpenPermisUsuarios){
						   
						   // Flags arrive in the order the dialog indexes them, 0 to 13, matching
						   // the p0 to p13 parameters used when saving.
						   String[] dataPermisos = clsResp.getSms().split(";");
						   showdlgPermisosUsuario("Permios de Usuario",nom.trim(),dataPermisos);
							   
						  
					   }
				   }
				   else
					   datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);
					    
			   }else{
			  	  AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
 				builder.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                 .setNegativeButton("NO", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			            dialog.cancel();
			        }
			        })
			        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
			       		public void onClick(DialogInterface dialog, int id) {
			       			dialog.cancel();
			       			new askModPermisUsu(nom).execute();
			        }
			        });

			  	AlertDialog alert = builder.create();
			  	alert.show();						   
			   }
		   } 
		   
		 @Override
		 protected void onProgressUpdate(Void... values) {}

		 @Override
		 protected Void doInBackground(Void... params) {
			String URLString="";
			if(isOpenPermisUsuarios)
		  		URLString=  datosEqp.getUrl()+"/set_modpermusdm_lv.php?c="+settings.getString("cdc", "")+"&b=1&u="+usu;
  			else
  		  		URLString=  datosEqp.getUrl()+"/set_modpermusdm_lv.php?c="+settings.getString("cdc", "")+"&u="+usu+"&p0="+getChkVal(chkUsarSistema)+"&p1="+getChkVal(chkBancas)+"&p2="+getChkVal(chkPremios)+"&p3="+getChkVal(chkReportes)+"&p4="+getChkVal(chkConfiguracion)+"&p5="+getChkVal(chkRepVentasxBanca)+"&p6="+getChkVal(chkRepVentasporBancaDet)+"&p7="+getChkVal(chkRepTicket)+"&p8="+getChkVal(chkRepJugadas)+"&p9="+getChkVal(chkCuadreBancas)+"&p10="+getChkVal(chkMovimientos)+"&p11="+getChkVal(chkRepComisInterme)+"&p12="+getChkVal(chkMovCobrarMenos)+"&p13="+getChkVal(chkMovPagarMenos);
			Transporte transporte = new Transporte();
  			responseText = transporte.enviar(modfecha.getStrUrl(URLString));
  			if(getString(R.string.showtraza).equals("1")){ Log.e("ERR INI", "[URLString]: " + URLString);
														 Log.e("ERR INI", "[responseText]: " + responseText);
			}
  				   
  		    return null;
  		 }   
      } 
	

		/**
		 * PERTENECEAUSUARIO is 1 for banks assigned to the user and -1 for the rest; only 1 gives
		 * true.
		 */
		private boolean getchecked(int est) {
			if (est == 1) {
				return true;
			} else {
				return false;
			}
		}

	}
