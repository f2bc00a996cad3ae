/*
 * Lets the user type a message and send it to a server, returning to MenuPrincipal on cancel or
 * back. The send button checks connectivity and message length, then disables itself and starts an
 * AsyncTask. The task copies the text on the UI thread, builds and sends the request in the
 * background, and shows the result on the UI thread. A layout listener remembers the tallest
 * height the content layout has had and hides the button row whenever the layout is shorter than
 * that.
 */
package com.welrinia.administracionlotteryventas;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class Contacto extends AppCompatActivity {
    ModFecha modfecha;
    DatosEquipos datosEqp;
    Button btnCancelar, btnEnviar;
    EditText edtMensaje;
    LinearLayout lybtnControl, lyContent;
    /**
     * Only ever grows. It starts at 0, so the first layout pass sets it to the full height.
     */
    int maxRootViewHeight = 0;
    int currentRootViewHeight = 0;
    SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacto);
        btnCancelar = (Button) findViewById(R.id.btnCancelar);
        btnEnviar = (Button) findViewById(R.id.btnEnviar);
        edtMensaje = (EditText) findViewById(R.id.edtMensaje);
        lybtnControl=(LinearLayout)findViewById(R.id.lybtnControl);
        lyContent=(LinearLayout)findViewById(R.id.lyContent);
        datosEqp=new DatosEquipos(this);
        modfecha=new ModFecha();

        settings=getSharedPreferences("perfil", MODE_PRIVATE);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                irAtras();
            }
        });

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(datosEqp.isInternetHab()){
                    if(!edtMensaje.getText().toString().equals("")){
                        // Requires at least five characters, so "hola" (4) is rejected. The empty
                        // check above exists only to give a different message.
                        if(edtMensaje.getText().toString().length()>4){
                            // Blocks a second send while a task runs. It is re-enabled only when
                            // the send fails or gets no response.
                            btnEnviar.setEnabled(false);
                            new askBuscaNums().execute();
                        }else{
                            datosEqp.showMsg("No se puede enviar un mensaje tan pequeño");
                        }
                    }else{
                        datosEqp.showMsg("Debe escribir un mensaje");
                    }

                }else{
                    datosEqp.showMsg("Al parecer el dispositivo no esta conectado a internet");
                }
            }
        });

        lyContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                currentRootViewHeight = lyContent.getHeight();
                // Example: heights 1200 then 700 keep the max at 1200, so 700 < 1200 hides the
                // buttons. Returning to 1200 shows them again.
                if (currentRootViewHeight > maxRootViewHeight) {
                    maxRootViewHeight = currentRootViewHeight;
                }
                if (currentRootViewHeight < maxRootViewHeight) {
                    showCustomKeyboard();
                } else {
                    hideCustomKeyboard();
                }
            }
        });
    }
    public void showCustomKeyboard() {
        lybtnControl.setVisibility(View.GONE);
    }
    public void hideCustomKeyboard() {
        lybtnControl.setVisibility(View.VISIBLE);
    }

    /**
     * The target goes into the goClass field first because nextActivity reads it from there.
     */
    private void ProximaActivity(Class goClass){
        this.goClass= goClass;
        nextActivity();
    }
    Class goClass;
    private void nextActivity(){
        Intent intent = new Intent();
        intent.setClass(this, goClass);
        startActivity(intent);
        // Finishing removes this screen, so going back from MenuPrincipal does not return here.
        finish();
    }
    private void irAtras(){
        ProximaActivity(MenuPrincipal.class);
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means holding the key fires only once. Routing through the cancel
        // button keeps back and cancel on the same path.
        if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) { // Back key pressed
            btnCancelar.performClick();
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU) { // Block MENU key
            // Consumes the menu key so it does nothing on this screen.
            return true;
        }
        // Otherwise use default handling for all other keys
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each instance runs once: onPreExecute on the UI thread, then doInBackground off it, then
     * onPostExecute on the UI thread. responseText carries the server reply between the last two.
     */
    public class askBuscaNums extends AsyncTask<Void, Void, Void> {
        String responseText="";
        ProgressDialog dialog = null;
        String sms="";
        final DlgHandler handler = new DlgHandler();
        ServerResponses clsResp;
        @Override
        protected void onPreExecute() {
            // The text is copied here because the background step runs off the UI thread and reads
            // only this field.
            sms=edtMensaje.getText().toString();
            dialog = ProgressDialog.show(Contacto.this, getString(R.string.app_name),getString(R.string.cargando), false);
            handler.setDialog(dialog);
        }
        @Override
        protected void onPostExecute(final Void unused) {
            if (dialog != null)
                dialog.dismiss();
            // An empty reply offers a retry instead of parsing.
            if(!responseText.equals("")){
                clsResp=new ServerResponses(responseText,Contacto.this);
                // On OK the button stays disabled and both views turn gray, so a message can be
                // sent only once per visit to this screen.
                if(clsResp.getResp().equals("OK")){
                    edtMensaje.setEnabled(false);
                    btnEnviar.setBackgroundColor(Color.GRAY);
                    edtMensaje.setBackgroundColor(Color.GRAY);
                    clsResp.getMsgOnly().split(";");
                    datosEqp.showMsg("El mensaje se ha enviado exitosamente");
                }else{
                    btnEnviar.setEnabled(true);
                    datosEqp.showMsg(clsResp.getMsg());
                }
            }else{
                btnEnviar.setEnabled(true);
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(Contacto.this);
                dlgAlert.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(getString(R.string.noresp))
                        .setPositiveButton("SI",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        // A new task is created because an AsyncTask instance
                                        // cannot be executed twice.
                                        new askBuscaNums().execute();
                                    }
                                })
                        .setNegativeButton("NO",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.cancel();
                                    }
                                });
                dlgAlert.show();
            }
        }
        @Override
        protected Void doInBackground(final Void... unused) {
            // The p parameter packs the device id, an app label with version, the message, date
            // and time, separated by ';'. Semicolons in the message become periods so the field
            // count stays fixed, e.g. "a;b" is sent as "a.b".
            String send = datosEqp.getUrl2()+"setsms.php?p="+datosEqp.getIdEqp()+";ADMIN LOTTERY VENTAS "+getString(R.string.version)+": "+sms.replace(";",".") + ";" + modfecha.getFecActIng() + ";" + modfecha.getHora()+"&app=lv";
            Transporte t = new Transporte();
            responseText=t.enviar(modfecha.getStrUrl(send));
            return (null);
        }

        @Override
        protected void onProgressUpdate(Void... unused) {

        }
    }
}
