/*
 * Lists the lottery outlets ("bancas") kept in the local SQLite table BANCAS, and runs per-outlet
 * administration against a remote server. On start the list comes from the table if it has rows;
 * otherwise it is downloaded first. Tapping a row stores that row's views in txt1/txt2 and opens
 * an action menu. Most actions run twice through the same AsyncTask: first with an isOpen flag
 * set, so the request carries b=1 and the reply fills shared fields and opens an edit dialog; then
 * the dialog's accept clears the flag and reruns the task to save. An empty reply always ends in a
 * retry prompt.
 */
package com.welrinia.administracionlotteryventas;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for btnMenu and btnSalir. Every inner AsyncTask reads and writes
 * the fields below, and the dialogs read them back, so the fields carry data between one request's
 * reply and the next dialog.
 */
public class ListadodeBancas extends AppCompatActivity implements OnClickListener {
    /**
     * The isOpen flags pick between loading and saving inside the tasks. True means the task sends
     * a load request and its reply opens a dialog. The dialog's accept sets the flag to false, so
     * the same task class sends the edited values. iselim marks a deletion in askContNumJugLot.
     */
    boolean isOpenUs,isOpenCom,isOpenContComsInt,isOpenPag,isOpenCont,isOpenContEsp,iselim;
    /**
     * setEst is 1 or 0 once a menu choice sets it, and -1 before that. q1 through p41 carry values
     * between replies and dialogs; q1, p1, t1 and s are used by both the payments flow and the
     * per-bank numbers flow, and each flow reloads them before it shows its dialog. idlotsel is -1
     * while no lottery is selected.
     */
    int setEst=-1,q1,q2,q3,p1,p2,t1,t2,s,p31,p41,comxvent,comxben,idlotsel=-1, ljug;
    ListView lvJugadas;
    Button btnMenu,btnSalir;
    /**
     * usu, ps and nom are collected by the user dialog and sent by askModUsr. juglim is the play
     * sent to askContNumJugLot: either the normalised input or the play read from a tapped row.
     */
    String ps,usu,nom,juglim="";
    /**
     * txt1 and txt2 are replaced on each row tap and read by every task, so they always refer to
     * the bank tapped last. The text of txt1 is sent as the bank key (e, p or d) and matched
     * against BANCAS.ESTACION. The text of txt2 builds dialog titles.
     */
    TextView txt1,txt2,tvregistro;
    Context ctx;
    ModFecha modfecha;
    /**
     * Opened once in onCreate and closed before this activity starts another one. Every local
     * query, insert and update below goes through this connection.
     */
    SQLiteDatabase Conn=null;
    DatosEquipos datosEqp;
    ServerResponses clsResp;
    /**
     * idIntermLoad holds the intermediary id from the server's load reply, with "-1" meaning none
     * loaded. locIdInt is the id confirmed in the intermediary dialog, either from that lookup or
     * from the picker, and it is sent on save.
     */
    String idIntermLoad="-1",locIdInt="";
    SharedPreferences settings;
    /**
     * Kept as fields, not locals. dlgcontnum lets the delete confirmation pass the numbers dialog
     * to askContNumBan. dialogcontespexnumxloteban lets askContNumJugLot close the lottery picker
     * once a reply arrives.
     */
    AlertDialog dlgcontnum,dialogcontespexnumxloteban;
    /**
     * The database must be opened before isBancaas runs at the end of this method. The item click
     * listener is the entry point for every per-bank action. The long-click listener only consumes
     * the gesture.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listadode_bancas);
        ctx=this;
        // The "perfil" preferences supply the "cdc" value that every request below appends as the
        // c parameter.
        settings = getSharedPreferences("perfil",MODE_PRIVATE);
        OpendbConn();
        datosEqp=new DatosEquipos(ctx);
        modfecha=new ModFecha();
        btnMenu=(Button)findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(this);
        btnSalir=(Button)findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(this);
        tvregistro=(TextView)findViewById(R.id.tvregistro);
        lvJugadas=(ListView)findViewById(R.id.lvJugadas);
        lvJugadas.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int arg2, long arg3) {
                // Stored in activity fields, not locals, because the menu handler and the tasks
                // started later read txt1 and txt2 to know which bank was tapped.
                txt1=(TextView)view.findViewById(R.id.txt1);
                txt2=(TextView)view.findViewById(R.id.txt2);
                TextView txt5=(TextView)view.findViewById(R.id.txt5);
                // Menu entries are matched by their exact text in onClick below. Renaming an entry
                // here needs the same change in the matching equals test, or the choice silently
                // does nothing.
                final ArrayList<String> MemberList = new ArrayList<String>();
                MemberList.add("Datos de la Banca");
                MemberList.add("Control de Usuario");
                MemberList.add("Control de Pagos");
                MemberList.add("Control de Comision");
                MemberList.add("Control de Comision de Intermediario");
                MemberList.add("Control de Numeros por Banca");
                MemberList.add("Control de Numeros por Loteria");
                // txt5 shows the text that getStado produced for the row. Exactly "Activa" offers
                // inactivation; any other text offers activation.
                if(txt5.getText().toString().equals("Activa"))
                    MemberList.add("Inactivar Banca");
                else
                    MemberList.add("Activar Banca");
                MemberList.add("Autorizar uso Nueva Banca");
                CharSequence[] cs = MemberList.toArray(new CharSequence[MemberList.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle(txt2.getText().toString());
                builder.setIcon(R.drawable.ic_icono);
                builder.setCancelable(true);
                builder.setItems(cs, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int item) {
                        if(MemberList.get(item).equals("Control de Comision de Intermediario")){
                            // The flag must be set before the task runs, so that doInBackground
                            // builds the b=1 load URL and onPostExecute opens the intermediary
                            // dialog with the reply.
                            isOpenContComsInt=true;
                            idlotsel=-1;
                            // Reset so that a value from a previously tapped bank is not reused.
                            // The third field of the load reply sets it again before the dialog
                            // opens.
                            idIntermLoad="-1";
                            new askModComIntermediario(null,idIntermLoad).execute();
                        }
                        else if(MemberList.get(item).equals("Control de Numeros por Loteria")){
                            isOpenContEsp=true;
                            // With iselim false and isOpenContEsp true, the task sends a load
                            // request. Because idlotsel is -1, the dialog that follows opens with
                            // its inputs disabled until a lottery is picked.
                            iselim=false;
                            idlotsel=-1;
                            new askContNumJugLot(null,txt1.getText().toString(),idlotsel).execute();
                        }
                        else if(MemberList.get(item).equals("Control de Numeros por Banca")){
                            isOpenCont=true;
                            // The bank key from txt1 travels as est and becomes the e parameter.
                            // The third argument false means this is not a deletion.
                            new askContNumBan(null,txt1.getText().toString(),false).execute();

                        }
                        else if(MemberList.get(item).equals("Datos de la Banca"))
                            new askDescDetBan().execute();
                        else if(MemberList.get(item).equals("Activar Banca")) {
                            // Must be set before the task starts. onPreExecute picks the progress
                            // title from it, and doInBackground appends it to the p parameter.
                            setEst = 1;
                            new askActInaBan().execute();
                        }
                        else if(MemberList.get(item).equals("Inactivar Banca")){
                            setEst=0;
                            new askActInaBan().execute();

                        }
                        else if(MemberList.get(item).equals("Control de Usuario")){
                            isOpenUs=true;
                            // isOpenUs is true here, so askModUsr only fetches the current name
                            // and user, and its reply opens showdlgUsuario with them.
                            new askModUsr().execute();

                        }
                        else if(MemberList.get(item).equals("Control de Numeros")){


                        }
                        else if(MemberList.get(item).equals("Control de Pagos")){
                            isOpenPag=true;
                            // A null dialog is passed because nothing needs closing yet. Only the
                            // save run started from showdlgcntPagos passes the dialog it must
                            // dismiss.
                            new askModcrlPagos(null).execute();

                        }
                        else if(MemberList.get(item).equals("Control de Comision")){
                            isOpenCom=true;
                            new askModCom(null).execute();
                        }
                        else if(MemberList.get(item).equals("Control de Loterias")){

                        }
                        else if(MemberList.get(item).equals("Control de Jugadas")){
                            showdlgJugadas("Jugadas-"+txt2.getText().toString());
                        }
                        else if(MemberList.get(item).equals("Autorizar uso Nueva Banca")){
                            new askAutBan().execute();
                        }
                    }
                });
                AlertDialog alertdialog = builder.create();
                alertdialog.show();
            }
        });
        lvJugadas.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int arg2, long arg3) {
                // Returning true marks the long press as handled, so it does nothing and the item
                // click menu is not opened as well.
                return true;
            }
        });
        // Rows already cached in BANCAS are shown straight away without a network call. Only an
        // empty table triggers the download, which then fills the table and the list.
        if(isBancaas())
            new askCargaList().execute();
        else
            new askDescBancas().execute();
    }
    /**
     * Shows a title and four check boxes. Both buttons only dismiss the dialog; no box state is
     * read or stored.
     */
    private void showdlgJugadas(String x){
        final View formElementsView = LayoutInflater.from(this).inflate(R.layout.dlgjugadasx, null);
        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).setView(formElementsView).setCancelable(false).show();
        TextView tvTitulo=(TextView)formElementsView.findViewById(R.id.tvTitulo);
        CheckBox chkQ=(CheckBox)formElementsView.findViewById(R.id.chkQ);
        CheckBox chkP=(CheckBox)formElementsView.findViewById(R.id.chkP);
        CheckBox chkT=(CheckBox)formElementsView.findViewById(R.id.chkT);
        CheckBox chkS=(CheckBox)formElementsView.findViewById(R.id.chkS);
        Button btnAceptar=(Button)formElementsView.findViewById(R.id.btnAceptar);
        Button btnCancelar=(Button)formElementsView.findViewById(R.id.btnCancelar);
        tvTitulo.setText(x);
        btnAceptar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });
        btnCancelar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });
    }
    /**
     * Opens the payout editor for the tapped bank. It is prefilled from q1..s while isOpenPag is
     * still true, which is the case when it is opened from askModcrlPagos's load reply. Accept
     * validates the eight fields in order, enforces the prize ordering, and hands the dialog to
     * the save task.
     */
    private void showdlgcntPagos(String x){
        final View formElementsView = LayoutInflater.from(this).inflate(R.layout.dlgpagos, null);
        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).setView(formElementsView).setCancelable(false).show();
        TextView tvTitulo=(TextView)formElementsView.findViewById(R.id.tvTitulo);
        final EditText edtPQ1=(EditText)formElementsView.findViewById(R.id.edtPQ1);
        final EditText edtPQ2=(EditText)formElementsView.findViewById(R.id.edtPQ2);
        final EditText edtPQ3=(EditText)formElementsView.findViewById(R.id.edtPQ3);
        final EditText edtPP1=(EditText)formElementsView.findViewById(R.id.edtPP1);
        final EditText edtPP2=(EditText)formElementsView.findViewById(R.id.edtPP2);
        final EditText edtPT1=(EditText)formElementsView.findViewById(R.id.edtPT1);
        final EditText edtPT2=(EditText)formElementsView.findViewById(R.id.edtPT2);
        final EditText edtPS1=(EditText)formElementsView.findViewById(R.id.edtPS1);
        Button btnAceptar=(Button)formElementsView.findViewById(R.id.btnAceptar);
        Button btnCancelar=(Button)formElementsView.findViewById(R.id.btnCancelar);
        // setVal shows a zero as an empty field, so a bank whose reply was "0" opens with all
        // eight fields blank.
        if(isOpenPag){
            setVal(edtPQ1,q1);
            setVal(edtPQ2,q2);
            setVal(edtPQ3,q3);
            setVal(edtPP1,p1);
            setVal(edtPP2,p2);
            setVal(edtPT1,t1);
            setVal(edtPT2,t2);
            setVal(edtPS1,s);
        }
        tvTitulo.setText(x);
        edtPQ1.requestFocus();
        btnAceptar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nested checks stop at the first invalid field. validarp has already shown
                // the message and moved focus there, so nothing else runs on that tap.
                if(validarp(edtPQ1,"Quiniela en Primera")){
                    if(validarp(edtPQ2,"Quiniela en Segunda")){
                        if(validarp(edtPQ3,"Quiniela en Tercera")){
                            if(validarp(edtPP1,"Pale en Primera")){
                                if(validarp(edtPP2,"Pale en Segunda")){
                                    if(validarp(edtPT1,"Tripleta en Primera")){
                                        if(validarp(edtPT2,"Tripleta en Segunda")){
                                            if(validarp(edtPS1,"Super Pale")){
                                                // Cleared before the request so askModcrlPagos
                                                // builds the save URL. If an ordering check below
                                                // fails, the flag stays false and the dialog stays
                                                // open for correction.
                                                isOpenPag=false;
                                                q1=getVal(edtPQ1);
                                                q2=getVal(edtPQ2);
                                                q3=getVal(edtPQ3);
                                                p1=getVal(edtPP1);
                                                p2=getVal(edtPP2);
                                                t1=getVal(edtPT1);
                                                t2=getVal(edtPT2);
                                                s=getVal(edtPS1);
                                                // Each tier must be strictly greater than the next;
                                                // equal values take the error branch. Example:
                                                // q1=60, q2=8, q3=4 passes; q2=8 with q3=8 shows the
                                                // third-prize message. s is not compared with
                                                // anything.
                                                if(q1>q2){
                                                    if(q2>q3){
                                                        if(p1>p2){
                                                            if(t1>t2)
                                                                new askModcrlPagos(alertDialog).execute();
                                                            else
                                                                datosEqp.showMsg("El pago de Tripleta del segundo premio no puede ser mayor que el primero");
                                                        }
                                                        else
                                                            datosEqp.showMsg("El pago de Pale del segundo premio no puede ser mayor que el primero");
                                                    }
                                                    else
                                                        datosEqp.showMsg("El pago de Quiniela del tercer premio no puede ser mayor que el segundo");
                                                }
                                                else
                                                    datosEqp.showMsg("El pago de Quiniela del segundo premio no puede ser mayor que el primero");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        btnCancelar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });
    }
    /**
     * A zero value leaves the field empty instead of showing 0. Any other value is shown through
     * modfecha.getNumEnt.
     */
    private void setVal(EditText edt, int val){
        if(val==0)
            edt.setText("");
        else
            edt.setText(modfecha.getNumEnt(val));
    }
    /**
     * Returns whatever modfecha.getTextInttVal yields for the field's text. Callers check the
     * field first, with validarp or an empty test, before reading it.
     */
    private int getVal(EditText edt){
        return modfecha.getTextInttVal(edt.getText().toString());

    }
    /**
     * Edits the commission of an intermediary for the tapped bank. Entry requires both an
     * intermediary id from the load reply and a selected intermediary. The selection can come from
     * the local INTERMEDIARIOS table or from the name picker behind btnLoterias.
     */
    private void showdlgComisIntermediario(String x){
        final View formElementsView = LayoutInflater.from(this).inflate(R.layout.dlgcomisionintermediario, null);
        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).setView(formElementsView).setCancelable(false).show();
        TextView tvTitulo=(TextView)formElementsView.findViewById(R.id.tvTitulo);
        final EditText edtCxV=(EditText)formElementsView.findViewById(R.id.edtCxV);
        final EditText edtCxB=(EditText)formElementsView.findViewById(R.id.edtCxB);
        // Only positive values are prefilled. A zero from the reply leaves the field empty.
        if(comxvent>0)
            edtCxV.setText(modfecha.getNumEnt(comxvent));
        if(comxben>0)
            edtCxB.setText(modfecha.getNumEnt(comxben));
        Button btnAceptar=(Button)formElementsView.findViewById(R.id.btnAceptar);
        Button btnCancelar=(Button)formElementsView.findViewById(R.id.btnCancelar);
        tvTitulo.setText(x);
        edtCxV.requestFocus();
        btnCancelar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        final Button btnLoterias=(Button)formElementsView.findViewById(R.id.btnLoterias);
        btnAceptar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs both a selected intermediary (locIdInt) and a loaded id
                // (idIntermLoad other than "-1"). Otherwise the user is asked to select the
                // intermediary.
                if(!locIdInt.equals("")&&!idIntermLoad.equals("-1")){
                    // At least one of the two percentages must be typed; either one alone is
                    // accepted.
                    if(edtCxV.getText().toString().trim().equals("")&&edtCxB.getText().toString().trim().equals(""))
                        datosEqp.showMsg("Debe digitar el porciento que desea poner al intermediario<br><br>Ya sea este por:<br>* Comision por venta<br>* O Comision por Beneficio (Caida)");
                    else{

                        comxvent=modfecha.getTextInttVal(edtCxV.getText().toString());
                        comxben=modfecha.getTextInttVal(edtCxB.getText().toString());
                        // Cleared so askModComIntermediario sends v, cb and id=locIdInt instead of
                        // a lookup. The dialog is passed so it closes only after an OK reply.
                        isOpenContComsInt=false;
                        new askModComIntermediario(alertDialog,locIdInt).execute();
                    }
                }
                else
                    datosEqp.showMsg("Info", "Debe seleccionar el intermediario", android.R.drawable.ic_dialog_info);
            }
        });
        // isOpenContComsInt is still true when this dialog opens from the load reply. So the
        // button shows the name of the active intermediary whose id the server returned. An
        // inactive or unknown id leaves the button text and locIdInt as they were.
        if(isOpenContComsInt){
            Cursor c=Conn.rawQuery("SELECT  ID,NOMBRE   FROM INTERMEDIARIOS WHERE   ESTADO = 1 AND ID= ? ", new String[]{String.valueOf(idIntermLoad)});
            if(c!=null){
                if(c.moveToFirst()){
                    locIdInt =idIntermLoad;
                    btnLoterias.setText(c.getString(1));
                }
            }
            c.deactivate();
            c.close();
        }
        btnLoterias.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two lists are filled in step, so the position the user picks maps to the id
                // at the same index.
                final ArrayList<String> nominter=new ArrayList<String>();
                final ArrayList<String> idinter=new ArrayList<String>();
                // Only intermediaries with ESTADO = 1 are offered, sorted by name. An empty result
                // gives a picker with no items.
                Cursor c=Conn.rawQuery("SELECT  ID,NOMBRE   FROM INTERMEDIARIOS WHERE   ESTADO = 1  ORDER BY NOMBRE ASC",null);
                if(c!=null){
                    if(c.moveToFirst()){
                        do{
                            idinter.add(c.getString(0));
                            nominter.add(c.getString(1));
                        }while(c.moveToNext());
                    }
                }
                c.deactivate();
                c.close();
                CharSequence[] cs = nominter.toArray(new CharSequence[nominter.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Seleccione el Intermediario  ");
                builder.setIcon(R.drawable.ic_icono);
                builder.setCancelable(true);
                builder.setItems(cs, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // This choice replaces any id set by the load lookup. The new id is what
                        // the next accept sends.
                        locIdInt =idinter.get(item).toString();
                        btnLoterias.setText(nominter.get(item).toString());
                    }
                });
                AlertDialog alertdialog = builder.create();
                alertdialog.show();
            }
        });

    }

    /**
     * Edits the sales and benefit commission of the tapped bank. It prefills from comxvent and
     * comxben set by askModCom's load reply. Accept parses each non-empty field, rejects negative
     * results, and sends both values with this dialog so it can close on success.
     */
    private void showdlgComis(String x){
        final View formElementsView = LayoutInflater.from(this).inflate(R.layout.dlgcomision, null);
        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).setView(formElementsView).setCancelable(false).show();
        TextView tvTitulo=(TextView)formElementsView.findViewById(R.id.tvTitulo);
        final EditText edtCxV=(EditText)formElementsView.findViewById(R.id.edtCxV);
        final EditText edtCxB=(EditText)formElementsView.findViewById(R.id.edtCxB);
        if(comxvent>0)
            edtCxV.setText(modfecha.getNumEnt(comxvent));
        if(comxben>0)
            edtCxB.setText(modfecha.getNumEnt(comxben));
        Button btnAceptar=(Button)formElementsView.findViewById(R.id.btnAceptar);
        Button btnCancelar=(Button)formElementsView.findViewById(R.id.btnCancelar);
        tvTitulo.setText(x);
        edtCxV.requestFocus();
        btnAceptar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared on every accept, even when validation then fails. So any later accept in
                // this dialog still sends a save request.
                isOpenCom=false;
                    if(edtCxV.getText().toString().trim().equals("")&&edtCxB.getText().toString().trim().equals("")){
                        edtCxV.requestFocus();
                        datosEqp.showMsg("Info", "Digite la Comision por Venta o por Banca", android.R.drawable.ic_dialog_info);
                }
                else{
                    // Both are reset so that a blank field is sent as 0 instead of the loaded
                    // value. Example: sales "10" with benefit blank gives v=10 and cb=0.
                    comxvent=0;
                    comxben=0;
                    if(!edtCxV.getText().toString().trim().equals("")){
                        // A negative result from getTextInttVal means the text is not usable. The
                        // field is cleared and nothing is sent.
                        if(modfecha.getTextInttVal(edtCxV.getText().toString())>-1){
                            comxvent=modfecha.getTextInttVal(edtCxV.getText().toString());
                            // The benefit field is checked as well. A false return means its error
                            // message is already shown, so the request is skipped.
                            if(!getComxBen(edtCxB)) return;
                        }
                        else{
                            edtCxV.setText("");
                            edtCxV.requestFocus();
                            datosEqp.showMsg("Info", "El monto de la comision por venta no es valido", android.R.drawable.ic_dialog_info);
                            return;
                        }
                    }
                    else if(!getComxBen(edtCxB)) return;
                    new askModCom(alertDialog).execute();
                }
            }
        });
        btnCancelar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });
    }
    /**
     * Leaves comxben untouched and returns true for a blank field; showdlgComis has already reset
     * it to 0. A negative value clears and focuses the field, shows a message and returns false.
     * Any other value is stored.
     */
    private boolean getComxBen(EditText edt){
        if(!edt.getText().toString().trim().equals("")){
            if(modfecha.getTextInttVal(edt.getText().toString())>-1)
                comxben=modfecha.getTextInttVal(edt.getText().toString());
            else{
                edt.setText("");
                edt.requestFocus();
                datosEqp.showMsg("Info", "El monto de la comision por beneficio no es valido", android.R.drawable.ic_dialog_info);
                return false;
            }
        }
        return true;
    }
    /**
     * Edits the per-bank limits for six play types. est is the bank key from the tapped row and is
     * handed unchanged to every askContNumBan this dialog starts, whether to save or to delete.
     */
    private void showdlgNumeros(String x,final String est){
        final View formElementsView = LayoutInflater.from(ctx).inflate(R.layout.dlgcontrolnumerosporbanca, null);
        // Stored in the field, not in a local, so the delete confirmation built after this dialog
        // closes can still pass it on.
        dlgcontnum = new android.app.AlertDialog.Builder(ctx).setView(formElementsView).setCancelable(false).show();
        TextView tvTitulo=(TextView)formElementsView.findViewById(R.id.tvTitulo);
        final EditText edtLMQ=(EditText)formElementsView.findViewById(R.id.edtLMQ);
        final EditText edtLMP=(EditText)formElementsView.findViewById(R.id.edtLMP);
        final EditText edtLMT=(EditText)formElementsView.findViewById(R.id.edtLMT);
        final EditText edtLMS=(EditText)formElementsView.findViewById(R.id.edtLMS);
        final EditText edtLMP3=(EditText)formElementsView.findViewById(R.id.edtLMP3);
        final EditText edtLMP4=(EditText)formElementsView.findViewById(R.id.edtLMP4);
        Button btnAceptar=(Button)formElementsView.findViewById(R.id.btnAceptar);
        Button btnCancelar=(Button)formElementsView.findViewById(R.id.btnCancelar);
        Button btnEliminar=(Button)formElementsView.findViewById(R.id.btnEliminar);
        // isOpenCont is true when the dialog opens from the load reply, so the six fields show the
        // limits just loaded. Zeros appear as empty fields.
        if(isOpenCont){
            setVal(edtLMQ,q1);
            setVal(edtLMP,p1);
            setVal(edtLMT,t1);
            setVal(edtLMS,s);
            setVal(edtLMP3,p31);
            setVal(edtLMP4,p41);
        }
        tvTitulo.setText(x);
        edtLMQ.requestFocus();
        btnEliminar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The numbers dialog is closed before the confirmation appears. Answering NO only
                // closes the prompt, so the numbers dialog does not come back.
                if(dlgcontnum!=null)
                    dlgcontnum.dismiss();
                final android.app.AlertDialog.Builder builderd=new android.app.AlertDialog.Builder(ctx);
                builderd.setTitle(getString(R.string.app_name))
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("Realmente desea eliminar el control de numeros para esta banca ("+txt1.getText().toString()+")?")
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // The true flag makes askContNumBan send dc=1 no matter how isOpenCont is
                        // set. Its reply is shown as a message, with no dialog reopened.
                        new askContNumBan(dlgcontnum,est,true).execute();
                    }
                });
                builderd.show();
            }

        });
        btnAceptar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // All six limits are required. The first blank field gets focus and a message, and
                // nothing is sent.
                if(edtLMQ.getText().toString().trim().equals("")){
                    edtLMQ.requestFocus();
                    datosEqp.showMsg("Info", "Digite el Limite en Quinielas", android.R.drawable.ic_dialog_info);
                }
                else if(edtLMP.getText().toString().trim().equals("")){
                    datosEqp.showMsg("Info", "Digite el Limite en Pale", android.R.drawable.ic_dialog_info);
                    edtLMP.requestFocus();
                }
                else if(edtLMT.getText().toString().trim().equals("")){
                    datosEqp.showMsg("Info", "Digite el Limite en Tripleta", android.R.drawable.ic_dialog_info);
                    edtLMT.requestFocus();
                }
                else if(edtLMS.getText().toString().trim().equals("")){
                    datosEqp.showMsg("Info", "Digite el Limite en Super Pale", android.R.drawable.ic_dialog_info);
                    edtLMS.requestFocus();
                }
                else if(edtLMP3.getText().toString().trim().equals("")){
                    datosEqp.showMsg("Info", "Digite el Limite en Pega 3", android.R.drawable.ic_dialog_info);
                    edtLMP3.requestFocus();
                }
                else if(edtLMP4.getText().toString().trim().equals("")){
                    datosEqp.showMsg("Info", "Digite el Limite en Pega 4", android.R.drawable.ic_dialog_info);
                    edtLMP4.requestFocus();
                }
                else{
                    // Cleared so askContNumBan sends the six values read just below. The dialog is
                    // dismissed only after an OK reply.
                    isOpenCont=false;
                    q1=getVal(edtLMQ);
                    p1=getVal(edtLMP);
                    t1=getVal(edtLMT);
                    s=getVal(edtLMS);
                    p31=getVal(edtLMP3);
                    p41=getVal(edtLMP4);
                    new askContNumBan(dlgcontnum,est,false).execute();

                }
            }
        });
        btnCancelar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgcontnum.dismiss();

            }
        });
    }
    /**
     * Edits the login of the tapped bank. n and u come from askModUsr's lookup reply and prefill
     * the name and user; the password fields always start empty.
     */
    private void showdlgUsuario(String x,String n,String u){
        final View formElementsView = LayoutInflater.from(this).inflate(R.layout.dlgusuario, null);
        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).setView(formElementsView).setCancelable(false).show();
        TextView tvTitulo=(TextView)formElementsView.findViewById(R.id.tvTitulo);
        final EditText edtUsuario=(EditText)formElementsView.findViewById(R.id.edtUsuario);
        final EditText edtContrasena=(EditText)formElementsView.findViewById(R.id.edtContrasena);
        final EditText edtReContrasena=(EditText)formElementsView.findViewById(R.id.edtReContrasena);
        final EditText edtNombre=(EditText)formElementsView.findViewById(R.id.edtNombre);
        Button btnAceptar=(Button)formElementsView.findViewById(R.id.btnAceptar);
        Button btnCancelar=(Button)formElementsView.findViewById(R.id.btnCancelar);
        edtNombre.setText(n);
        edtUsuario.setText(u);
        tvTitulo.setText(x);
        edtNombre.requestFocus();
        btnAceptar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(edtNombre.getText().toString().trim().equals("")){
                    edtNombre.requestFocus();
                    datosEqp.showMsg("Info", "Digite el Nombre de la Persona que usara esta Banca", android.R.drawable.ic_dialog_info);
                }
                else if(edtUsuario.getText().toString().trim().equals("")){
                    edtUsuario.requestFocus();
                    datosEqp.showMsg("Info", "Digite el usuario", android.R.drawable.ic_dialog_info);
                }
                else if(edtContrasena.getText().toString().trim().equals("")){
                    datosEqp.showMsg("Info", "Digite la contraseña", android.R.drawable.ic_dialog_info);
                    edtContrasena.requestFocus();
                }
                else if(edtReContrasena.getText().toString().trim().equals("")){
                    datosEqp.showMsg("Info", "Digite la Re-contraseña", android.R.drawable.ic_dialog_info);
                    edtReContrasena.requestFocus();
                }
                else if(!edtContrasena.getText().toString().trim().equals(edtReContrasena.getText().toString().trim())){
                    datosEqp.showMsg("Info", "Las contraseñas no coinciden", android.R.drawable.ic_dialog_info);
                    edtReContrasena.setText("");
                    edtContrasena.setText("");
                    edtContrasena.requestFocus();
                }
                else{
                    // This dialog closes before the request is sent. If the server then rejects
                    // the change, the entries are gone and must be typed again.
                    alertDialog.dismiss();
                    // With the flag false, askModUsr sends u, p and n instead of the b=1 lookup,
                    // and on OK shows the server's text in a toast.
                    isOpenUs=false;
                    usu=edtUsuario.getText().toString();
                    ps=edtContrasena.getText().toString();
                    nom=edtNombre.getText().toString();
                    new askModUsr().execute();
                }
            }
        });
        btnCancelar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });
    }
    /**
     * Closes the database, opens CrearBanca with the bank key in the "id" extra, and finishes this
     * activity.
     */
    void Go(String id){
        ClosedbConn();
        Intent intent = new Intent(ctx,CrearBanca.class);
        Bundle b = new Bundle();
        b.putString("id", id);
        intent.putExtras(b);
        startActivity(intent);
        finish();
    }
    /**
     * Turns the ESTADO column into display text. Only "1" becomes "Activa"; every other value,
     * including "0", becomes "Inactiva". The row menu compares against exactly this text.
     */
    private String getStado(String est){
        String desc="";
        if(est.equals("1"))
            desc="Activa";
        else
            desc="Inactiva";
        return desc;
    }
    /**
     * Returns true as soon as BANCAS has at least one row; only the first row is examined.
     * onCreate uses it to choose between the cached list and a download.
     */
    private boolean isBancaas(){
        Cursor c=Conn.rawQuery("SELECT   ID   FROM BANCAS    ", null);
        boolean ret=false;
        if(c!=null)
            if(c.moveToFirst())
                ret=true;
        c.deactivate();
        c.close();
        return ret;
    }
    /**
     * Opens the connection only when none exists yet. CREATE_IF_NECESSARY makes SQLite create the
     * file at the path in the dbpath resource if it is absent.
     */
    private void OpendbConn(){
        if(Conn==null)
            Conn=SQLiteDatabase.openDatabase(getString(R.string.dbpath), null, SQLiteDatabase.CREATE_IF_NECESSARY);
    }
    /**
     * Closes the connection if one was opened. Callers run it right before starting another
     * activity and finishing this one.
     */
    private void ClosedbConn(){
        if(Conn!=null)
            Conn.close();
    }
    /**
     * Routes the back key through btnSalir, so leaving always closes the database and opens
     * MenuPrincipal. Returning true stops the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            btnSalir.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Opens CrearBanca with an empty "i" extra and "ini" set to true, then finishes this activity.
     */
    private void Entrar(){
        Intent intent = new Intent(ctx,CrearBanca.class);
        Bundle b = new Bundle();
        b.putString("i", "");
        b.putBoolean("ini", true);
        intent.putExtras(b);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_listadode_bancas, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings entry is consumed without doing anything. Other items go to the default
        // handler.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

	/**
	 * btnMenu opens the list menu. btnSalir closes the database, starts MenuPrincipal with the
	 * same "i" and "ini" extras as Entrar, and finishes this activity.
	 */
	@Override
	public void onClick(View v) {
        if(v==btnMenu){
            dlgmenu();
        }
		if(v==btnSalir){
            Intent intent = new Intent(ctx,MenuPrincipal.class);
            Bundle b = new Bundle();
            b.putString("i", "");
            b.putBoolean("ini", true);
            intent.putExtras(b);
            ClosedbConn();
            startActivity(intent);
            finish();
		}
	}
    /**
     * Checks one payout field. Empty text shows a message naming the field x, and a negative
     * getTextInttVal result shows an invalid-amount message; either case moves focus there and
     * returns false. The text is not trimmed before the empty test.
     */
    boolean validarp(EditText edt,String x){
        if(edt.getText().toString().equals("")){
            datosEqp.showMsg("El Campo de pago de ("+x+") no puede estar vacio");
            edt.requestFocus();
        }
        else{
            if(modfecha.getTextInttVal(edt.getText().toString())<0){
                datosEqp.showMsg("El Monto digitado en pago  de ("+x+") no es valido");
                edt.requestFocus();
            }
            else
                return true;
        }
        return false;
    }
    /**
     * Offers one entry, which downloads the bank list again. That run replaces the BANCAS rows and
     * rebuilds the list.
     */
    private void dlgmenu(){
        final ArrayList<String> MemberList = new ArrayList<String>();
        MemberList.add("Actualizar Listado");
        CharSequence[] cs = MemberList.toArray(new CharSequence[MemberList.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("Listado de Bancas");
        builder.setIcon(R.drawable.ic_icono);
        builder.setCancelable(true);
        builder.setItems(cs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int item) {
                if(MemberList.get(item).equals("Actualizar Listado"))
                    new askDescBancas().execute();
            }
        });
        AlertDialog alertdialog = builder.create();
        alertdialog.show();
    }

    /**
     * Checks a play typed for a per-lottery limit and returns false after showing a message. Any
     * text with C or L needs 5 or 6 characters ending in " C" or " L", with a number before the
     * space: "123 C" passes, "1234L" fails. Other text must be a number of 2, 4 or 6 characters:
     * "12", "1235" and "123456" pass, "123" fails.
     */
    private boolean validJug(String jug){
        boolean ret=false;
        if(jug.indexOf("C")>-1||jug.indexOf("L")>-1){//verificando que sea un p3 o un p4
            if(jug.length()!=5&&jug.length()!=6)
                datosEqp.showMsg("Info", "Formato de la Jugada no es valido, verifique de nuevo", android.R.drawable.ic_dialog_info);
            else
                if(jug.endsWith(" C")||jug.endsWith(" L")){
                    String[] x=jug.split(" ");
                    if(modfecha.isNumero(x[0]))
                        if(x[1].equals("C")||x[1].equals("L"))
                            ret=true;
                        else
                            datosEqp.showMsg("Info", "La jugada P3 o P4 no termina en L o C, verifique de nuevo", android.R.drawable.ic_dialog_info);

                    else
                        datosEqp.showMsg("Info", "La jugada no es un numero, verifique de nuevo", android.R.drawable.ic_dialog_info);
                }
                else
                    datosEqp.showMsg("Info", "Formato de la Jugada no es valido, Los P3 o P4 deben Terminar en (L o C) con su espacio entre la jugada verifique de nuevo", android.R.drawable.ic_dialog_info);
        }
        else{//verificando una quiniela,pale,super pale,pegaQui...
            if(jug.length()==2||jug.length()==4||jug.length()==6){
                if(jug.length()==2){
                    if(modfecha.isNumero(jug))
                        ret=true;
                    else
                        datosEqp.showMsg("Info", "La jugada ("+jug+") tipo QUINIELA no es un numero, verifique de nuevo", android.R.drawable.ic_dialog_info);

                }
                else if(jug.length()==4){
                    if(modfecha.isNumero(jug))
                        ret=true;
                    else
                        datosEqp.showMsg("Info", "La jugada ("+jug+") tipo  PALE O SUPER PALE no es un numero, verifique de nuevo", android.R.drawable.ic_dialog_info);

                }
                else if(jug.length()==6){
                    if(modfecha.isNumero(jug))
                        ret=true;
                    else
                        datosEqp.showMsg("Info", "La jugada  ("+jug+") tipo TRIPLETA no es un numero, verifique de nuevo", android.R.drawable.ic_dialog_info);

                }
            }
            else
                datosEqp.showMsg("Info", "Formato de la Jugada no es valido<br> Ej:QUINIELA: ##<br>PALE: ####<br>TRIPLETA: ######<br>PEGA 3: ### L o C<br>PEGA 4: #### L o C verifique de nuevo", android.R.drawable.ic_dialog_info);

        }
        return ret;
    }//VALID JUG
    /**
     * Shows the specific play limits of one lottery for the bank key est. y is the server's list
     * text, empty when there is none. The dialog is rebuilt from a new reply after every load,
     * save or delete, and never updated in place.
     */
    private void showdlgNumerosEspxlotBan(String x,String y,final String est){
        final View formElementsView = LayoutInflater.from(ctx).inflate(R.layout.dlgcontrolnumerosporjugadaloteria, null);
        final android.app.AlertDialog alertDialogctnlesp = new android.app.AlertDialog.Builder(ctx).setView(formElementsView).setCancelable(false).show();
        final TextView tvcant=(TextView)formElementsView.findViewById(R.id.tvcant);
        final TextView tvTitulo=(TextView)formElementsView.findViewById(R.id.tvTitulo);
        final EditText edtJug=(EditText)formElementsView.findViewById(R.id.edtLJugada);
        final EditText edtCant=(EditText)formElementsView.findViewById(R.id.edtLCantidad);
        final ListView lvJugadasdlg=(ListView)formElementsView.findViewById(R.id.lvJugadas);
        final Button btnLoterias=(Button)formElementsView.findViewById(R.id.btnLoterias);
        Button btnAceptar=(Button)formElementsView.findViewById(R.id.btnAceptar);
        Button btnCancelar=(Button)formElementsView.findViewById(R.id.btnCancelar);
        List<Map<String,String>> data=new ArrayList<Map<String,String>>();
        // Until a lottery is chosen the inputs and accept are disabled, so no limit can be sent
        // with lote=-1. With one chosen, the button shows its name.
        if(idlotsel==-1){
            lvJugadasdlg.setAdapter(null);
            edtCant.setEnabled(false);
            edtJug.setEnabled(false);
            btnAceptar.setEnabled(false);
        }
        else{
            edtCant.setEnabled(true);
            edtJug.setEnabled(true);
            btnAceptar.setEnabled(true);
            btnLoterias.setText(getDescLote(""+idlotsel));
        }
        Log.e("ERR INI", "[XRES]: "+y );
        if(!y.equals("")){
            // Records are separated by "!" and each holds "play;limit". Example: "12;500!1235;100"
            // gives two rows and tvcant shows 2. A text with no "!" is one record.
            if(y.indexOf("!")>-1){
                String[] nums=y.split("\\!");
                tvcant.setText(modfecha.getNumEnt(nums.length));
                for (int i = 0; i < nums.length; i++) {

                    String [] v=nums[i].split(";");
                    Map<String,String> mapped1=new HashMap<String,String>();
                    mapped1.put("jug",v[0]);
                    // The limit is shown through getTextFloatVal and getNumDec. Every row's
                    // lottery column uses the activity's current idlotsel.
                    mapped1.put("lim",modfecha.getNumDec(modfecha.getTextFloatVal(v[1])));
                    mapped1.put("lote",getDescLote(""+idlotsel));
                    data.add(mapped1);
                }
            }
            else{

                String [] v=y.split(";");
                Map<String,String> mapped1=new HashMap<String,String>();
                mapped1.put("jug",v[0]);
                mapped1.put("lim",modfecha.getNumDec(modfecha.getTextFloatVal(v[1])));
                mapped1.put("lote",getDescLote(""+idlotsel));
                data.add(mapped1);
            }
            // Maps each row's keys to the three text views of the row layout, in the same order.
            String[] from={"lote","jug","lim"};
            int[] to={R.id.txt2,R.id.txt3,R.id.txt4};
            lvJugadasdlg.setAdapter(new SimpleAdapter(this, data,R.layout.lycontnumloteesp, from,to));
        }
        btnLoterias.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<String> lisloteprin = new ArrayList<String>();
                // Only lotteries whose IDLOTESUPER is '-1' are offered, in ORDEN order. Only names
                // are kept; the id is looked up again by name when one is picked.
                Cursor c=Conn.rawQuery("SELECT  NOMBRE,ABREVIATURA  FROM LOTERIAS WHERE IDLOTESUPER = '-1' ORDER BY ORDEN ASC",null);
                if(c!=null){
                    if(c.moveToFirst()){
                        do{
                            lisloteprin.add(c.getString(0));
                        }while(c.moveToNext());
                    }
                }
                c.deactivate();
                c.close();
                CharSequence[] cs = lisloteprin.toArray(new CharSequence[lisloteprin.size()]);
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx);
                builder.setTitle("Seleccione la Loteria");
                builder.setIcon(R.drawable.ic_icono);
                builder.setCancelable(true);
                builder.setItems(cs, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        lvJugadasdlg.setAdapter(null);
                        // The id comes from getIdLote by name, which uses the first matching row
                        // and returns 0 if there is none.
                        idlotsel=getIdLote(lisloteprin.get(item).toString());
                        btnLoterias.setText(lisloteprin.get(item).toString());
                        // Set to load mode so the reply reopens this dialog with the chosen
                        // lottery's limits. This dialog is passed along to be dismissed at that
                        // point.
                        isOpenContEsp=true;
                        iselim=false;
                        new askContNumJugLot(alertDialogctnlesp,txt1.getText().toString(),idlotsel).execute();
                    }
                });
                dialogcontespexnumxloteban = builder.create();
                dialogcontespexnumxloteban.show();
            }
        });
        lvJugadasdlg.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int arg2, long arg3) {
                // Tapping a row offers to delete that play's limit for the selected lottery. txt3
                // holds the play as it was listed.
                final TextView txt3=(TextView)view.findViewById(R.id.txt3);
                TextView txt4=(TextView)view.findViewById(R.id.txt4);
                android.app.AlertDialog.Builder builderd=new android.app.AlertDialog.Builder(ctx);
                builderd.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("En realidad desea eliminar este control de la jugada ("+txt3.getText().toString()+") para la loteria ("+getDescLote(""+idlotsel)+")?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                isOpenContEsp=true;
                                // isOpenContEsp and iselim both true make askContNumJugLot send
                                // d=1 with this play as j. The reply reopens the dialog with the
                                // remaining limits.
                                iselim=true;
                                juglim=txt3.getText().toString().trim();
                                new askContNumJugLot(alertDialogctnlesp,est,idlotsel).execute();
                            }
                        });
                Dialog mostrar= builderd.create();
                mostrar.show();
                ((android.app.AlertDialog)mostrar).getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(ctx, R.color.col_text));
                mostrar.getWindow().setBackgroundDrawableResource(R.color.col_app_back_sms);
            }
        });
        tvTitulo.setText(x);
        edtJug.requestFocus();
        btnAceptar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: lottery chosen, play typed, play valid per validJug, then
                // limit typed. Only the first failure is reported.
                if(idlotsel==-1)
                    datosEqp.showMsg("Seleccione la Loteria");
                else if(edtJug.getText().toString().trim().equals("")){
                    edtJug.requestFocus();
                    datosEqp.showMsg("Info", "Digite la Jugada a Limitar", android.R.drawable.ic_dialog_info);
                }
                else if(validJug(edtJug.getText().toString().trim())){
                    if(edtCant.getText().toString().trim().equals("")){
                        edtCant.requestFocus();
                        datosEqp.showMsg("Info", "Digite el Limite de la Jugada  ", android.R.drawable.ic_dialog_info);
                    }
                    else{
                        // Save mode: the task sends l and j. getJugada normalises the play first,
                        // so "3512" and "1235" are both sent as "1235".
                        isOpenContEsp=false;
                        ljug=getVal(edtCant);
                        juglim=edtJug.getText().toString().trim();
                        juglim=getJugada(juglim);
                        new askContNumJugLot(alertDialogctnlesp,est,idlotsel).execute();
                    }

                }
            }
        });
        btnCancelar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogctnlesp.dismiss();

            }
        });
    }
    /**
     * Returns the NOMBRE for a lottery id, or "Loteria No Encontrada" when no row matches.
     */
    private String getDescLote(String id){
        String def="Loteria No Encontrada";
        Cursor c=Conn.rawQuery("SELECT NOMBRE  FROM  LOTERIAS WHERE  IDLOTERIA=? ",new String[]{String.valueOf(id)});
        if(c!=null)
            if(c.moveToFirst())
                def=c.getString(0);
        c.deactivate();
        c.close();
        return def;
    }
    /**
     * Returns the IDLOTERIA of the first lottery with this exact name, or 0 when none matches.
     */
    private int getIdLote(String desc){
        int def=0;
        Cursor c=Conn.rawQuery("SELECT  IDLOTERIA FROM  LOTERIAS WHERE NOMBRE =? ",new String[]{String.valueOf(desc)});
        if(c!=null)
            if(c.moveToFirst())
                def=c.getInt(0);
        c.deactivate();
        c.close();
        return def;
    }
    /**
     * Returns null for a null array. Otherwise each element goes through Integer.parseInt, so any
     * non-numeric element throws NumberFormatException to the caller. Each element is logged
     * before parsing.
     */
    public static int[] convertStringArraytoIntArray(String values[]) throws Exception {
        if(values!=null){
            int[] intArray = new int[values.length];
            for(int i = 0; i < values.length; i++) {
                Log.e("***CHECK*** A: ", i+"ORDENADO: "+values[i]);
                intArray[i] = Integer.parseInt( values[i] );
            }
            return intArray;
        }
        return null;
    }
    // Sorts the numbers ascending and joins them as two-digit groups
    public String ordenarMayMen(String[] num){
        // Example: "35", "12" and "5" parse to 35, 12 and 5. Each inner pass carries the smallest
        // remaining value down to position i, giving 5, 12, 35, which is joined as "051235".
        DecimalFormat formateador = new DecimalFormat("00");
        int arr[]=null;
        int swap;
        try {
            arr=convertStringArraytoIntArray(num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for(int i=0;i<arr.length-1;i++){
            for(int j=arr.length-1;j>i;j--){
                if(arr[j]<arr[j-1]){
                    swap=arr[j-1];
                    arr[j-1]=arr[j];
                    arr[j]=swap;
                }
            }
        }
        String jugada="";
        for(int i=0;i<arr.length;i++){
            // The "00" pattern pads single digits, so 7 becomes "07". Values above 99 keep all
            // their digits.
            jugada+=formateador.format(Integer.parseInt(""+arr[i]));
        }
        return jugada;
    }
    /**
     * Returns P3/P4 plays ending in " C" or " L" unchanged. A 4- or 6-character play is split into
     * pairs, then sorted and rejoined by ordenarMayMen. Example: "3512" becomes "35 12" and then
     * "1235"; "050301" becomes "010305". A 2-character play comes back as the same two digits.
     */
    private String getJugada(String jug){
        if(jug.endsWith(" C") || jug.endsWith(" L")) return jug;
        if(jug.length()==4)
            jug=jug.substring(0,2)+" "+jug.substring(2,4);
        else if(jug.length()==6)
            jug=jug.substring(0,2)+" "+jug.substring(2,4)+" "+jug.substring(4,6);
        String [] xjug=jug.split(" ");
        jug=ordenarMayMen(xjug);
        return jug;
    }
    /**
     * Downloads the bank list for the "cdc" account, replaces the BANCAS rows with it, and then
     * refreshes the list through askCargaList.
     */
    public class askDescBancas extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog=null;
        final DlgHandler handler = new DlgHandler();
        @Override
        protected void onPreExecute(){
            dialog= ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Cargando Bancas</font>"),Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
            // The list is emptied while loading. It stays empty if the reply is "0" or an error,
            // because askCargaList runs only after rows are inserted.
            lvJugadas.setAdapter(null);
        }
        @Override
        protected Void doInBackground(Void... params){
            final String URLString=datosEqp.getUrl()+"/"+"get_list_ban_lv.php?c="+settings.getString("cdc", "");
            responseText = new Transporte().enviar(modfecha.getStrUrl(URLString));
            // Request and reply are logged only when the showtraza resource is "1".
            if(getString(R.string.showtraza).equals("1")){
                Log.e("ERR INI", "[URLString]: "+URLString );
                Log.e("ERR INI", "[responseText]: "+responseText );
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Void... values){
        }
        @Override
        protected void onPostExecute(Void result){
            if(dialog!=null)
                dialog.dismiss();
            if(!responseText.equals("")){
                clsResp=new ServerResponses(responseText,ctx);
                if(clsResp.getResp().equals("OK")){
                    // The delete runs on every OK reply, before the "0" check, so the local rows
                    // match only this reply.
                    Conn.delete("BANCAS", "", null);
                    if (clsResp.getSms().equals("0"))
                        datosEqp.showMsg("No tienes bancas disponibles");
                    else{
                        // Records are split on "!" and fields on "~". The first seven fields are
                        // stored in order as ID, ESTACION, IDESTACION, NOMBRE, DIRECCION,
                        // IDCONTROLPAGO and ESTADO.
                        String[] reg=clsResp.getSms().split("!");
                        for (int i = 0; i <reg.length; i++) {
                            String[] reg2=reg[i].split("~");
                            Conn.execSQL("INSERT INTO  BANCAS (ID,ESTACION,IDESTACION,NOMBRE,DIRECCION,IDCONTROLPAGO,ESTADO)VALUES "+
                                            "(?,?,?,?,?,?,?);",
                                    new Object[]{reg2[0],reg2[1],reg2[2],reg2[3],reg2[4],reg2[5],reg2[6]});
                        }
                        // Rebuilds the list from the table that was just refilled, rather than
                        // straight from the reply.
                        new askCargaList().execute();
                    }
                }
                else
                    datosEqp.showMsg(clsResp.getResp(),clsResp.getMsg(), android.R.drawable.ic_dialog_info);
            }
            else{
                // An empty reply leads to a retry prompt. SI starts a new task instance, because
                // an AsyncTask can run only once.
                android.app.AlertDialog.Builder builderd=new android.app.AlertDialog.Builder(ctx);
                builderd.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                new askDescBancas().execute();
                            }
                        });
                builderd.show();
            }
        }
    }
    /**
     * Reads BANCAS ordered by ESTACION into rows for AdapBaseCuota. The query runs in
     * doInBackground, and the adapter and row count are set in onPostExecute on the UI thread.
     */
    public class askCargaList extends AsyncTask<Void, Void, Void> {
        ArrayList<buscResCuota> results = new ArrayList<buscResCuota>();
        int cantReg=0;
        float total=0;
        @Override
        protected void onPreExecute(){

        }
        @Override
        protected Void doInBackground(Void... params){
            cantReg=0;
            Cursor c =  Conn.rawQuery("SELECT ESTACION, NOMBRE,DIRECCION,IDCONTROLPRECIO,ESTADO FROM BANCAS ORDER BY ESTACION ASC",null);
            if(c!=null){
                if(c.moveToFirst()){
                    // getCount gives the number of rows, which onPostExecute shows in tvregistro.
                    cantReg=c.getCount();
                    do{
                        buscResCuota objfilas= new buscResCuota();
                        objfilas.set1(c.getString(0));
                        objfilas.set2(c.getString(1));
                        objfilas.set3(c.getString(2));
                        objfilas.set4(c.getString(3));
                        // The status column is stored as the text from getStado, and the row menu
                        // later reads it back through txt5.
                        objfilas.set5(getStado(c.getString(4)));
                        // Active rows, ESTADO 1, get 99 as the colour value and all others get 0;
                        // the adapter receives it with each row.
                        if(c.getInt(4)==1)
                            objfilas.setCol(99);
                        else
                            objfilas.setCol(0);
                        results.add(objfilas);
                    }while(c.moveToNext());
                }
            }
            c.deactivate();
            c.close();
            return null;
        }
        @Override
        protected void onPostExecute(Void result){
            lvJugadas.setAdapter(new AdapBaseCuota(ctx,results,2));
            tvregistro.setText(""+cantReg);
        }
    }
    /**
     * Sends the new state for the tapped bank, then stores the state the server returns in BANCAS
     * and reloads the list.
     */
    public class askActInaBan extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog=null;
        final DlgHandler handler = new DlgHandler();
        @Override
        protected void onPreExecute(){
            if(setEst==1)
                dialog= ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Activando Banca</font>"),Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            else
                dialog= ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Desactivando Banca</font>"),Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
            // The list is cleared here and refilled only on an OK reply. After an error it stays
            // empty until the list is refreshed.
            lvJugadas.setAdapter(null);
        }
        @Override
        protected Void doInBackground(Void... params){
            // p joins the bank key and setEst with "|". For example, a row whose txt1 reads 7 and
            // a choice of inactivation give p=7|0.
            final String URLString=datosEqp.getUrl()+"/"+"set_actina_ban_lv.php?c="+
                    settings.getString("cdc", "")+"&p="+txt1.getText().toString()+"|"+setEst;
            responseText = new Transporte().enviar(modfecha.getStrUrl(URLString));
            if(getString(R.string.showtraza).equals("1")){
                Log.e("ERR INI", "[URLString]: "+URLString );
                Log.e("ERR INI", "[responseText]: "+responseText );
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Void... values){
        }
        @Override
        protected void onPostExecute(Void result){
            if(dialog!=null)
                dialog.dismiss();
            if(!responseText.equals("")){
                clsResp=new ServerResponses(responseText,ctx);
                if(clsResp.getResp().equals("OK")){
                    // The server's text, not setEst, becomes the new ESTADO of the rows matching
                    // the bank key. The rebuilt list then shows the state and menu label the
                    // server reports.
                    String act=clsResp.getSms();
                    Conn.execSQL("UPDATE BANCAS SET ESTADO=? WHERE  ESTACION=?",new Object[]{String.valueOf(act),txt1.getText().toString()});
                    new askCargaList().execute();
                }
                else
                    datosEqp.showMsg(clsResp.getResp(),clsResp.getMsg(), android.R.drawable.ic_dialog_info);
            }
            else{
                android.app.AlertDialog.Builder builderd=new android.app.AlertDialog.Builder(ctx);
                builderd.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                new askActInaBan().execute();
                            }
                        });
                builderd.show();
            }
        }
    }
    /**
     * Sends the bank key as d. On OK only a toast is shown and no local row changes. The progress
     * title follows whatever setEst was last set to.
     */
    public class askAutBan extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog=null;
        final DlgHandler handler = new DlgHandler();
        @Override
        protected void onPreExecute(){
            if(setEst==1)
                dialog= ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Activando Banca</font>"),Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            else
                dialog= ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Desactivando Banca</font>"),Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }
        @Override
        protected Void doInBackground(Void... params){
            final String URLString=datosEqp.getUrl()+"/"+"set_autban_lv.php?c="+
                    settings.getString("cdc", "")+"&d="+txt1.getText().toString();
            responseText = new Transporte().enviar(modfecha.getStrUrl(URLString));
            if(getString(R.string.showtraza).equals("1")){
                Log.e("ERR INI", "[URLString]: "+URLString );
                Log.e("ERR INI", "[responseText]: "+responseText );
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Void... values){
        }
        @Override
        protected void onPostExecute(Void result){
            if(dialog!=null)
                dialog.dismiss();
            if(!responseText.equals("")){
                clsResp=new ServerResponses(responseText,ctx);
                if(clsResp.getResp().equals("OK"))
                    Toast.makeText(ctx, "Se ha Autrizado el uso de la banca", Toast.LENGTH_LONG).show();
                else
                    datosEqp.showMsg(clsResp.getResp(),clsResp.getMsg(), android.R.drawable.ic_dialog_info);
            }
            else{
                android.app.AlertDialog.Builder builderd=new android.app.AlertDialog.Builder(ctx);
                builderd.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                new askAutBan().execute();
                            }
                        });
                builderd.show();
            }
        }
    }
    /**
     * Fetches the tapped bank's detail settings, writes them into BANCAS, and leaves for
     * CrearBanca through Go.
     */
    public class askDescDetBan extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog=null;
        final DlgHandler handler = new DlgHandler();
        @Override
        protected void onPreExecute(){
            dialog= ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Cargando Bancas</font>"),Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
            lvJugadas.setAdapter(null);
        }
        @Override
        protected Void doInBackground(Void... params){
            final String URLString=datosEqp.getUrl()+"/"+"get_deta_ban_lv.php?c="+
                     settings.getString("cdc", "")+"&p="+txt1.getText().toString();
            responseText = new Transporte().enviar(modfecha.getStrUrl(URLString));
            if(getString(R.string.showtraza).equals("1")){
                Log.e("ERR INI", "[URLString]: "+URLString );
                Log.e("ERR INI", "[responseText]: "+responseText );
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Void... values){
        }
        @Override
        protected void onPostExecute(Void result){
            if(dialog!=null)
                dialog.dismiss();
            if(!responseText.equals("")){
                clsResp=new ServerResponses(responseText,ctx);
                if(clsResp.getResp().equals("OK")){
                    // The reply must have at least 18 "~" fields. They fill ESLOGAN through
                    // LIMMAXDIA in the order listed in the statement.
                    String[] det=clsResp.getSms().split("~");
                    Conn.execSQL("UPDATE BANCAS SET ESLOGAN=?,  TELEFONO=?,  "
                            + "TIEMPOANULACION=?,  PIERECIBO=?, REQSERIEANUL=?,  "
                            + "REQSERIEPAGO=?,   PERMGUARDAR=?, PERMIMPRIMIR=?, "
                            + "PERMENVWHAT=?, PERMCOMBNUM =?,   PERMANULTCK=?, "
                            + "PERMPAGARTCK=?, IMPTCKVER=?, LIMITEVENTA=?, "
                            + " CANTJUGXTICKET =?, LIMMAXTICKET=?  , VENDEDORPIETICKET=? , LIMMAXDIA=?     ",
                            new Object[]{det[0],det[1],det[2],det[3],det[4],det[5],det[6],det[7],det[8],
                                    det[9],det[10],det[11],det[12],det[13],det[14],det[15],det[16],det[17]});
                    // Go closes the database and finishes this activity, so no later step here may
                    // use Conn.
                    Go(txt1.getText().toString());
                }
                else
                    datosEqp.showMsg(clsResp.getResp(),clsResp.getMsg(), android.R.drawable.ic_dialog_info);
            }
            else{
                android.app.AlertDialog.Builder builderd=new android.app.AlertDialog.Builder(ctx);
                builderd.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                new askDescDetBan().execute();
                            }
                        });
                builderd.show();
            }
        }
    }
    /**
     * Either looks up the bank's login or saves a new one, depending on isOpenUs when the task
     * runs.
     */
    public class askModUsr extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog=null;
        final DlgHandler handler = new DlgHandler();
        @Override
        protected void onPreExecute(){
            dialog= ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Modificando usuario  </font>"),Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }
        @Override
        protected Void doInBackground(Void... params){
            String URLString;
            // A lookup sends only b=1 and the bank key. A save sends user, password and name.
            if(isOpenUs)
                URLString=datosEqp.getUrl()+"/"+"set_modus_lv.php?c="+settings.getString("cdc", "")+"&b=1&e="+txt1.getText().toString();
            else
                URLString=datosEqp.getUrl()+"/"+"set_modus_lv.php?c="+settings.getString("cdc", "")+"&u="+usu+"&p="+ps+"&n="+nom+"&e="+txt1.getText().toString();
            responseText = new Transporte().enviar(modfecha.getStrUrl(URLString));
            if(getString(R.string.showtraza).equals("1")){
                // The password is masked in the trace
                Log.e("ERR INI", "[URLString]: "+URLString.replace("&p="+ps+"&n=","&p=***&n=") );
                Log.e("ERR INI", "[responseText]: "+responseText );
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Void... values){
        }
        @Override
        protected void onPostExecute(Void result){
            if(dialog!=null)
                dialog.dismiss();

            if(!responseText.equals("")){
                clsResp=new ServerResponses(responseText,ctx);
                if(clsResp.getResp().equals("OK")){
                    if(isOpenUs){
                        // The lookup reply is "name;user", and both parts are trimmed before they
                        // prefill the dialog.
                        String[] us=clsResp.getSms().split(";");
                        showdlgUsuario("Usuario-"+txt2.getText().toString(),us[0].trim(),us[1].trim());
                    }
                    else
                        Toast.makeText(ctx, clsResp.getSms(), Toast.LENGTH_LONG).show();
                }
                else
                    datosEqp.showMsg(clsResp.getResp(),clsResp.getMsg(), android.R.drawable.ic_dialog_info);
            }
            else{
                android.app.AlertDialog.Builder builderd=new android.app.AlertDialog.Builder(ctx);
                builderd.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                new askModUsr().execute();
                            }
                        });
                builderd.show();
            }
        }
    }
    /**
     * Loads or saves the bank's sales and benefit commission. A null dialog means a load; a save
     * passes the dialog to close on success.
     */
    public class askModCom extends AsyncTask<Void, Void, Void> {
        AlertDialog alertDialog;
        public askModCom(AlertDialog d){
            this.alertDialog=d;
        }
        String responseText = "";
        ProgressDialog dialog=null;
        final DlgHandler handler = new DlgHandler();
        @Override
        protected void onPreExecute(){
            dialog= ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Modificando Comision  </font>"),Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }
        @Override
        protected Void doInBackground(Void... params){
            String URLString;
            // isOpenCom is read when the request is built, so the load URL is sent only before the
            // dialog's accept has cleared it.
            if(isOpenCom)
                URLString=datosEqp.getUrl()+"/"+"set_modcms_lv.php?c="+settings.getString("cdc", "")+"&b=1&e="+txt1.getText().toString();
            else
                URLString=datosEqp.getUrl()+"/"+"set_modcms_lv.php?c="+settings.getString("cdc", "")+"&v="+comxvent+"&cb="+comxben+"&e="+txt1.getText().toString();
            responseText = new Transporte().enviar(modfecha.getStrUrl(URLString));
            if(getString(R.string.showtraza).equals("1")){
                Log.e("ERR INI", "[URLString]: "+URLString );
                Log.e("ERR INI", "[responseText]: "+responseText );
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Void... values){
        }
        @Override
        protected void onPostExecute(Void result){
            if(dialog!=null)
                dialog.dismiss();
            if(!responseText.equals("")){
                clsResp=new ServerResponses(responseText,ctx);
                if(clsResp.getResp().equals("OK")){
                    if(isOpenCom){
                        // The load reply is "sales;benefit". Example: "10;5" sets comxvent 10 and
                        // comxben 5, and both then appear prefilled.
                        String[] x=clsResp.getSms().split(";");
                        comxvent=modfecha.getTextInttVal(x[0]);
                        comxben=modfecha.getTextInttVal(x[1]);
                        showdlgComis("Comision-"+txt2.getText().toString());
                    }
                    else{
                        // Reached only on a save, so the dialog passed in by showdlgComis is
                        // present here.
                        alertDialog.dismiss();
                        Toast.makeText(ctx, clsResp.getSms(), Toast.LENGTH_LONG).show();
                    }
                }
                else
                    datosEqp.showMsg(clsResp.getResp(),clsResp.getMsg(), android.R.drawable.ic_dialog_info);
            }
            else{
                android.app.AlertDialog.Builder builderd=new android.app.AlertDialog.Builder(ctx);
                builderd.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                new askModCom(alertDialog).execute();
                            }
                        });
                builderd.show();
            }
        }
    }
    /**
     * Loads or saves the eight payout values of the tapped bank. A save carries the dialog so it
     * can close after an OK reply.
     */
    public class askModcrlPagos extends AsyncTask<Void, Void, Void> {
        AlertDialog dlgLocal;
        String responseText = "";
        ProgressDialog dialog=null;
        final DlgHandler handler = new DlgHandler();
        public askModcrlPagos(AlertDialog d){
            this.dlgLocal=d;
        }
        @Override
        protected void onPreExecute(){
            dialog= ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Modificando usuario  </font>"),Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }
        @Override
        protected Void doInBackground(Void... params){
            String URLString;
            // A load sends b=1. A save sends q1, q2, q3, p1, p2, t1, t2 and s together with the
            // bank key.
            if(isOpenPag)
                URLString=datosEqp.getUrl()+"/"+"set_modctlpgs_lv.php?c="+settings.getString("cdc", "")+"&b=1&e="+txt1.getText().toString();
            else
            URLString=datosEqp.getUrl()+"/"+"set_modctlpgs_lv.php?c="+settings.getString("cdc", "")+"&q1="+q1+"&q2="
                    +q2+"&q3="+q3+"&p1="+p1+"&p2="+p2+"&t1="+t1+"&t2="+t2+"&s="+s+"&e="+txt1.getText().toString();
            responseText = new Transporte().enviar(modfecha.getStrUrl(URLString));
            if(getString(R.string.showtraza).equals("1")){
                    Log.e("ERR INI", "[URLString]: "+URLString );
                    Log.e("ERR INI", "[responseText]: "+responseText );
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Void... values){
        }
        @Override
        protected void onPostExecute(Void result){
            if(dialog!=null)
                dialog.dismiss();
            if(!responseText.equals("")){
                clsResp=new ServerResponses(responseText,ctx);
                if(clsResp.getResp().equals("OK")){
                    if(isOpenPag){
                        // A "0" reply zeroes all eight values, so the payout dialog opens with
                        // empty fields.
                        if(clsResp.getSms().equals("0")){
                            q1=0;
                            q2=0;
                            q3=0;
                            p1=0;
                            p2=0;
                            t1=0;
                            t2=0;
                            s=0;
                            showdlgcntPagos("Pagos-"+txt2.getText().toString());
                        }
                        else{
                            // Otherwise the reply holds eight ";" values in the order q1, q2, q3,
                            // p1, p2, t1, t2, s.
                            String[] p=clsResp.getSms().split(";");
                            q1=modfecha.getTextInttVal(p[0]);
                            q2=modfecha.getTextInttVal(p[1]);
                            q3=modfecha.getTextInttVal(p[2]);
                            p1=modfecha.getTextInttVal(p[3]);
                            p2=modfecha.getTextInttVal(p[4]);
                            t1=modfecha.getTextInttVal(p[5]);
                            t2=modfecha.getTextInttVal(p[6]);
                            s=modfecha.getTextInttVal(p[7]);
                            showdlgcntPagos("Pagos-"+txt2.getText().toString());
                        }
                    }
                    else{
                        // Only the save path reaches this line, and it closes the payout dialog
                        // once the server accepts the change.
                        dlgLocal.dismiss();
                        Toast.makeText(ctx, clsResp.getSms(), Toast.LENGTH_LONG).show();
                    }

                }
                else
                    datosEqp.showMsg(clsResp.getResp(),clsResp.getMsg(), android.R.drawable.ic_dialog_info);
            }
            else{
                android.app.AlertDialog.Builder builderd=new android.app.AlertDialog.Builder(ctx);
                builderd.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                new askModcrlPagos(dlgLocal).execute();
                            }
                        });
                builderd.show();
            }
        }
    }
    /**
     * Loads or saves an intermediary's commission for the tapped bank. idInter is sent as id on a
     * save; "-1" turns the request into a lookup.
     */
    public class askModComIntermediario extends AsyncTask<Void, Void, Void> {
        AlertDialog alertDialog;
        String idInter="";
        public askModComIntermediario(AlertDialog d,String id){
            this.alertDialog=d;
            this.idInter=id;
        }
        String responseText = "";
        ProgressDialog dialog=null;
        final DlgHandler handler = new DlgHandler();
        @Override
        protected void onPreExecute(){
            dialog= ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Modificando Comision Intermediario </font>"),Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }
        @Override
        protected Void doInBackground(Void... params){
            String URLString;
            // Three URL shapes exist: a lookup while the flag is true, a save with id when an id
            // is given, and a b=1 lookup when idInter is "-1".
            if(isOpenContComsInt)
                URLString=datosEqp.getUrl()+"/"+"set_modcmsintrm_lv.php?c="+settings.getString("cdc", "")+"&b=1&e="+txt1.getText().toString();
            else{
                if(!idInter.equals("-1"))
                    URLString=datosEqp.getUrl()+"/"+"set_modcmsintrm_lv.php?c="+settings.getString("cdc", "")+"&v="+comxvent+"&cb="+comxben+"&e="+txt1.getText().toString()+"&id="+idInter;
                else
                    URLString=datosEqp.getUrl()+"/"+"set_modcmsintrm_lv.php?c="+settings.getString("cdc", "")+"&e="+txt1.getText().toString()+"&b=1";
            }
            responseText = new Transporte().enviar(modfecha.getStrUrl(URLString));
            if(getString(R.string.showtraza).equals("1")){
                Log.e("ERR INI", "[URLString]: "+URLString );
                Log.e("ERR INI", "[responseText]: "+responseText );
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Void... values){
        }
        @Override
        protected void onPostExecute(Void result){
            if(dialog!=null)
                dialog.dismiss();
            if(!responseText.equals("")){
                clsResp=new ServerResponses(responseText,ctx);
                if(clsResp.getResp().equals("OK")){
                    if(isOpenContComsInt){
                        // The load reply is "sales;benefit;id". The id goes to idIntermLoad, which
                        // the dialog uses to find and label the intermediary.
                        String[] x=clsResp.getSms().split(";");
                        comxvent=modfecha.getTextInttVal(x[0]);
                        comxben=modfecha.getTextInttVal(x[1]);
                        idIntermLoad=x[2];
                        showdlgComisIntermediario("Comision Interm-"+txt2.getText().toString());
                    }
                    else{
                        alertDialog.dismiss();
                        Toast.makeText(ctx, clsResp.getSms(), Toast.LENGTH_LONG).show();
                    }
                }
                else
                    datosEqp.showMsg(clsResp.getResp(),clsResp.getMsg(), android.R.drawable.ic_dialog_info);
            }
            else{
                android.app.AlertDialog.Builder builderd=new android.app.AlertDialog.Builder(ctx);
                builderd.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                new askModComIntermediario(alertDialog,idInter).execute();
                            }
                        });
                builderd.show();
            }
        }
    }
    /**
     * Runs the three requests of the per-bank numbers control: delete, load and save. est is the
     * bank key, and ise marks a delete.
     */
    public class askContNumBan extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog=null;
        final DlgHandler handler = new DlgHandler();
        AlertDialog dlgLocal;
        String est="";
        boolean iselimcont;
        public askContNumBan(AlertDialog d,String est,boolean ise){
            this.dlgLocal=d;
            this.est=est;
            this.iselimcont=ise;
        }
        @Override
        protected void onPreExecute(){
            dialog= ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Modificando Control Numeros  </font>"),Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }
        @Override
        protected Void doInBackground(Void... params){
            String URLString;
            // The delete flag is tested first, so a delete is sent even while isOpenCont is true.
            if(iselimcont)
                URLString=datosEqp.getUrl()+"/"+"set_modctlnmrsxban_lv.php?c="+settings.getString("cdc", "")+"&dc=1&e="+est;
            else if(isOpenCont)
                URLString=datosEqp.getUrl()+"/"+"set_modctlnmrsxban_lv.php?c="+settings.getString("cdc", "")+"&b=1&e="+est;
            else
                URLString=datosEqp.getUrl()+"/"+"set_modctlnmrsxban_lv.php?c="+settings.getString("cdc", "")+"&q1="+q1+"&p1="
                        +p1+"&t1="+t1+"&s="+s+"&p3="+p31+"&p4="+p41+"&e="+est;
            responseText = new Transporte().enviar(modfecha.getStrUrl(URLString));
            if(getString(R.string.showtraza).equals("1")){
                Log.e("ERR INI", "[URLString]: "+URLString );
                Log.e("ERR INI", "[responseText]: "+responseText );
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Void... values){
        }
        @Override
        protected void onPostExecute(Void result){
            if(dialog!=null)
                dialog.dismiss();
            if(!responseText.equals("")){
                clsResp=new ServerResponses(responseText,ctx);
                if(clsResp.getResp().equals("OK")){
                    // After a delete only the server's message is shown. The numbers dialog was
                    // already closed before the confirmation.
                    if(iselimcont)
                        datosEqp.showMsg(clsResp.getResp(),clsResp.getMsg(), android.R.drawable.ic_dialog_info);
                    else if(isOpenCont){
                        // A "0" reply zeroes the six limits, so the dialog opens with empty
                        // fields.
                        if(clsResp.getSms().equals("0")){
                            q1=0;
                            p1=0;
                            t1=0;
                            s=0;
                            p31=0;
                            p41=0;
                            showdlgNumeros("Control de Numeros por Banca",est);
                        }
                        else{
                            // Otherwise the reply holds six ";" values in the order q1, p1, t1, s,
                            // p31, p41.
                            String[] p=clsResp.getSms().split(";");
                            q1=modfecha.getTextInttVal(p[0]);
                            p1=modfecha.getTextInttVal(p[1]);
                            t1=modfecha.getTextInttVal(p[2]);
                            s=modfecha.getTextInttVal(p[3]);
                            p31=modfecha.getTextInttVal(p[4]);
                            p41=modfecha.getTextInttVal(p[5]);
                            showdlgNumeros("Control de Numeros por Banca",est);
                        }
                    }
                    else{
                        // dlgLocal can be null when this task was not started from the dialog,
                        // hence the check before dismissing.
                        if(dlgLocal!=null)
                            dlgLocal.dismiss();
                        Toast.makeText(ctx, clsResp.getSms(), Toast.LENGTH_LONG).show();
                    }
                }
                else
                    datosEqp.showMsg(clsResp.getResp(),clsResp.getMsg(), android.R.drawable.ic_dialog_info);
            }
            else{
                android.app.AlertDialog.Builder builderd=new android.app.AlertDialog.Builder(ctx);
                builderd.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                new askContNumBan(dlgLocal,est,iselimcont).execute();
                            }
                        });
                builderd.show();
            }
        }
    }
    /**
     * The task's idlotsel field hides the activity field of the same name. The value given to the
     * constructor is sent as lote and reused on retry.
     */
    public class askContNumJugLot extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog=null;
        final DlgHandler handler = new DlgHandler();
        AlertDialog dlgLocal;
        String est="";
        int idlotsel;
        public askContNumJugLot(AlertDialog d,String est,int idlots){
            this.dlgLocal=d;
            this.est=est;
            this.idlotsel=idlots;
        }
        @Override
        protected void onPreExecute(){
            dialog= ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Modificando control Jugada por Loteria </font>"),Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }
        @Override
        protected Void doInBackground(Void... params){
            String URLString;
            // Loading and deleting both need isOpenContEsp true, with iselim choosing between
            // them. The flag false means a save of ljug for juglim.
            if(isOpenContEsp){
                if(iselim)
                    URLString=datosEqp.getUrl()+"/"+"set_modctlnmrsbca_spc_lv.php?c="+settings.getString("cdc", "")+"&d=1&j="+juglim+"&e="+est+"&lote="+idlotsel;
                else
                    URLString=datosEqp.getUrl()+"/"+"set_modctlnmrsbca_spc_lv.php?c="+settings.getString("cdc", "")+"&b=1&e="+est+"&lote="+idlotsel;

            }
            else
                URLString=datosEqp.getUrl()+"/"+"set_modctlnmrsbca_spc_lv.php?c="+settings.getString("cdc", "")+"&l="+ljug+"&j="+juglim+"&e="+est+"&lote="+idlotsel;
            responseText = new Transporte().enviar(modfecha.getStrUrl(URLString));
            if(getString(R.string.showtraza).equals("1")){
                Log.e("ERR INI", "[URLString]: "+URLString );
                Log.e("ERR INI", "[responseText]: "+responseText );
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Void... values){
        }
        @Override
        protected void onPostExecute(Void result){
            if(dialog!=null)
                dialog.dismiss();
            if(!responseText.equals("")){
                clsResp=new ServerResponses(responseText,ctx);
                if(clsResp.getResp().equals("OK")){
                    // Any OK reply closes the lottery picker and the current dialog, then opens a
                    // fresh one. So after a save or delete, the list shows what the server now
                    // holds.
                    if(dialogcontespexnumxloteban!=null)
                        dialogcontespexnumxloteban.dismiss();
                    if(dlgLocal!=null)
                        dlgLocal.dismiss();
                    // A "0" reply means no limits for this lottery, and the new dialog opens with
                    // an empty list.
                    if(clsResp.getSms().equals("0")){
                        ljug=0;
                        showdlgNumerosEspxlotBan("Control de Numeros Especificos","",est);
                    }
                    else{
                        // ljug goes back to 0 so a later save cannot reuse this limit by accident.
                        ljug=0;
                        if(dlgLocal!=null)
                            dlgLocal.dismiss();
                        showdlgNumerosEspxlotBan("Control de Numeros Especificos",clsResp.getSms(),est);
                    }
                }
                else
                    datosEqp.showMsg(clsResp.getResp(),clsResp.getMsg(), android.R.drawable.ic_dialog_info);
            }
            else{
                android.app.AlertDialog.Builder builderd=new android.app.AlertDialog.Builder(ctx);
                builderd.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                new askContNumJugLot(dlgLocal,est,idlotsel).execute();
                            }
                        });
                builderd.show();
            }
        }
    }
}
