/*
 * Collects a user identification, checks it against the server in the background, and on an "OK"
 * reply saves the returned value in the "perfil" preferences and opens MainActivity. A click on
 * the enter button checks connectivity and a non-empty id, disables the button, then starts
 * askIniSes. The task builds and sends the request in doInBackground, and onPostExecute reads the
 * reply on the UI thread. The fields ctx, datosEqp and modfecha are set in onCreate and shared
 * with the task.
 */
package com.welrinia.administracionlotteryventas;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class Instalacion extends AppCompatActivity implements View.OnClickListener{

    Button btnEntrar;
    Button btnSalir;
    EditText edtUsuario;

    /**
     * Holds the activity itself so the inner task can build dialogs and ServerResponses with it.
     */
    Context ctx;
    DatosEquipos datosEqp;
    ServerResponses clsResp;
    ModFecha modfecha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instalacion);

        ctx=this;

        btnEntrar = (Button)findViewById(R.id.btnEntrar);
        btnEntrar.setOnClickListener(this);

        btnSalir = (Button)findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(this);

        edtUsuario = (EditText)findViewById(R.id.edtUsuario);

        datosEqp = new DatosEquipos(ctx);
        modfecha = new ModFecha();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onClick(View v) {
        // The two checks are separate ifs, so a click on btnSalir finishes the activity and then
        // simply fails the second comparison.
        if (v==btnSalir){
            finish();
        }

        if (v==btnEntrar){
            // Without connectivity no request is made, and datosEqp reports it instead.
            if (datosEqp.isInternetHab()) {
                if (edtUsuario.getText().toString().trim().equals("")){
                    edtUsuario.requestFocus();
                    datosEqp.showMsg("Info","Digite su identificacion",android.R.drawable.ic_dialog_info);
                    return;
                }
                // The button stays disabled until onPostExecute re-enables it, so repeated taps
                // cannot start overlapping requests while one is running.
                btnEntrar.setEnabled(false);
                new askIniSes().execute();
            } else {
                datosEqp.getSmsNoIntDisp();
            }
        }
    }

    /**
     * finish() removes this screen from the back stack, so Back from MainActivity does not return
     * here.
     */
    private void Entrar(){
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }

    // Validates the user identification against the server and stores the returned code
    public class askIniSes extends AsyncTask<Void, Void, Void> {
        /**
         * This stays empty unless doInBackground assigns a reply, and onPostExecute treats empty
         * as no answer from the server.
         */
        String responseText="";

        ProgressDialog dialog = null;
        final DlgHandler handler = new DlgHandler();

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ctx,  Html.fromHtml("<font color='#ffffff'>Configurando</font>"), Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }

        @Override
        protected void onPostExecute(Void result) {
            if(dialog!=null){
                dialog.dismiss();
            }
            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText, ctx);
                // Only an "OK" result stores the value and leaves this screen; any other result
                // shows resp as the dialog title and msg as its text.
                if(clsResp.getResp().equals("OK")) {
                    SharedPreferences settings = getSharedPreferences("perfil", MODE_PRIVATE);
                    SharedPreferences.Editor prefsPrivateEditor = settings.edit();
                    // The value from getSms() is kept under "cdc" in the "perfil" file opened with
                    // mode 0, and commit() writes it synchronously before MainActivity starts.
                    prefsPrivateEditor.putString("cdc", clsResp.getSms());
                    prefsPrivateEditor.commit();

                    Entrar();

                } else {
                    datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);
                }
            }else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
                alertDialogBuilder.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                                // An AsyncTask instance can run only once, so a retry needs a new
                                // askIniSes.
                                new askIniSes().execute();
                            }
                        });
                alertDialogBuilder.show();
            }
            // This runs after every outcome, including after a retry has been started from the
            // dialog.
            btnEntrar.setEnabled(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            String URLString;

            // Example: with getUrl() returning BASE and the input " 123 ", the request URL is
            // BASE/validcli_lv.php?u=123.
            URLString = datosEqp.getUrl()+"/validcli_lv.php?u="+edtUsuario.getText().toString().trim();

            Transporte clstran = new Transporte();
            // The URL passes through modfecha.getStrUrl before Transporte sends it, and the text
            // that comes back becomes responseText.
            responseText = clstran.enviar(modfecha.getStrUrl(URLString));
            // The URL and the reply are logged only when the showtraza string resource is "1".
            if(getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI","[URLString]: "+URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {}
    }
}
