/*
 * Shows, for a date range, how much was bet on each played number, with optional filters for bank
 * station, lottery and play type, and exports the report as a PDF or an Excel sheet. Every filter
 * change starts an askRepVenNum task. The task builds a request URL and fetches the report in the
 * background. Back on the UI thread it rewrites the local REPXNUM table from the reply, reads it
 * back grouped by number, and fills the screen with rows and per-type totals. The PDF and Excel
 * exports read REPXNUM again with the current type filter, save into Downloads through MediaStore,
 * and then share the file through FileProvider. One SQLiteDatabase handle opened in onCreate
 * serves every query, and it is closed before moving to another activity.
 */
package com.welrinia.administracionlotteryventas;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Holds the filter state and the PDF drawing state in fields. The dialogs, the background task and
 * the exporters read these fields, so they must be set before a fetch or export starts.
 */
public class ReportedeJugadas extends AppCompatActivity {

    /**
     * The single database handle. OpendbConn opens it in onCreate and ClosedbConn sets it back to
     * null, so no query may run after ClosedbConn until OpendbConn is called again.
     */
    SQLiteDatabase Conn = null;
    DatosEquipos datosEqp;
    ServerResponses clsResp;
    ModFecha modfecha;
    SharedPreferences settings;
    /**
     * Query dates for the request URL and for the local ticket query. The pickers build them as
     * year, month and day joined by '-', with month and day passed through modfecha.isMenor. They
     * start from modfecha.getFecActIng.
     */
    String fechInic = "";
    String fechFin = "";
    Button btnLoterias, btnVolver, btnFechaIni, btnFechaFin, btnCompartir, btnTipo, btnBancas;
    TextView tvtotquin, tvTtvtotpal, tvtottrip, tvtotsup, tvtotp3, tvtotp4;
    EditText edtReg, edtTotal;
    DatePickerDialog datePickerDialog;
    Context ctx;
    /**
     * idlote is -1 when no lottery row matched the chosen name, and getIdLote sets it. idTipJug is
     * -1 for all play types or 1 to 3 from getIdLoteTipoJug, and it filters the REPXNUM queries.
     */
    int idlote = -1, idTipJug = -1;
    /**
     * True only when getIdLote found a LOTERIAS row. It decides whether doInBackground adds the l
     * parameter to the URL.
     */
    boolean isLote;
    /**
     * File name of the last export. The share step and the permission callback use it to find the
     * file again in the public Downloads folder.
     */
    String namefile;
    /**
     * Matched in onRequestPermissionsResult. The request made by askPermissions uses 200 instead,
     * so its result reaches only the superclass handler.
     */
    private static final int REQUEST_CODE_READ_STORAGE = 100;
    /**
     * Target activity that ProximaActivity stores for nextActivity to start.
     */
    Class goClass;
    /**
     * Container the report rows and type headers are inflated into. It is emptied before every
     * redraw.
     */
    ViewGroup insertPoint;
    ListView listPedidos;
    /**
     * "B999" means all banks, and the request then carries no d parameter. Any other value is the
     * station part of a "NAME-STATION" list item, or empty when the picked item had no dash.
     */
    String estacion = "B999";


    /**
     * Paging state shared by createPdf and addpdfLine. cline is the current text baseline in
     * points, linePage counts advances on the current page, and nuevapagina is the 1-based page
     * number given to each new PageInfo.
     */
    PdfDocument pdfDocument;
    Canvas canvas;
    Paint paint;
    int cline = 0, cjug = 0, linePage = 0, nuevapagina;
    PdfDocument.Page paginaPrincipal;
    PdfDocument.PageInfo pageInfo;

    /**
     * The database is opened first because the bank and lottery pickers are filled by queries in
     * this method. The method ends by fetching the report once with the default filters: today for
     * both dates, all lotteries, all types.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportede_jugadas);
        OpendbConn();
        ctx = this;
        datosEqp = new DatosEquipos(ctx);
        modfecha = new ModFecha();
        settings = getSharedPreferences("perfil", Context.MODE_PRIVATE);
        edtReg = findViewById(R.id.edtReg);
        edtTotal = findViewById(R.id.edtTotal);
        insertPoint = findViewById(R.id.lyaddedt);
        btnVolver = findViewById(R.id.btnVolver);
        btnCompartir = findViewById(R.id.btnCompartir);
        btnTipo = findViewById(R.id.btnTipo);
        btnBancas = findViewById(R.id.btnBancas);
        // Role 1 users get a "Todas-BANCAS" label and list entry. For other roles the label stays
        // as laid out, but estacion still starts as "B999" until a bank is picked.
        if (datosEqp.getIdRol() == 1) {
            btnBancas.setText("Todas-BANCAS");
        }
        if (shouldAskPermissions()) {
            askPermissions();
        }

        // Each entry is built as NOMBRE + "-" + ESTACION. The selection handler splits it back on
        // '-' to recover the station code.
        final ArrayAdapter<String> arrBancas = new ArrayAdapter<String>(ctx, android.R.layout.select_dialog_singlechoice);
        if (datosEqp.getIdRol() == 1) {
            arrBancas.add("Todas-BANCAS");
        }
        Cursor cursorbnc = Conn.rawQuery("SELECT NOMBRE,ESTACION FROM  BANCAS ORDER BY  ESTACION ASC  ", null);
        // Walks every BANCAS row in ESTACION order. An empty table leaves only the optional
        // "Todas-BANCAS" entry.
        if (cursorbnc != null && cursorbnc.moveToFirst()) {
            while (!cursorbnc.isAfterLast()) {
                arrBancas.add(cursorbnc.getString(0) + "-" + cursorbnc.getString(1));
                cursorbnc.moveToNext();
            }
        }
        cursorbnc.deactivate();
        cursorbnc.close();

        AlertDialog.Builder dlgblsBancas = new AlertDialog.Builder(ctx);
        dlgblsBancas.setTitle("Seleccione: ");
        dlgblsBancas.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dlgblsBancas.setAdapter(arrBancas,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // "Todas-BANCAS" also contains a dash, so it is matched by name before the
                        // split. For example, "Central-B003" splits into {"Central", "B003"} and
                        // estacion becomes "B003".
                        if (arrBancas.getItem(which).indexOf("-") > -1) {
                            if (arrBancas.getItem(which).equals("Todas-BANCAS")) {
                                estacion = "B999";
                            } else {
                                String[] parts = arrBancas.getItem(which).split("-");
                                estacion = parts[1];
                            }
                        } else {
                            // An entry with no dash gives an empty station. It is not "B999", so
                            // the URL is sent with an empty d parameter.
                            estacion = "";
                        }
                        btnBancas.setText(arrBancas.getItem(which));
                        // Refetches right away, so the screen and REPXNUM always follow the latest
                        // bank choice.
                        new askRepVenNum().execute();

                    }
                });

        // Inicializar el botón y mostrar el cuadro de selección
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        // The order of these two entries fixes the indexes checked in the click handler: 0 builds
        // the PDF and 1 builds the Excel file.
        adapter.add("PDF");
        adapter.add("EXCEL");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Seleccione el Formato: ");
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(adapter,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            createPdf();
                        } else if (which == 1) {
                            createExcelFile();
                        }

                    }
                });
        // The share button only opens the format picker. The chosen exporter then saves and shares
        // the file itself.
        btnCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.show();
            }
        });
        btnBancas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgblsBancas.show();
            }
        });

        final ArrayAdapter<String> arrayAdapterTipoJug = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
        arrayAdapterTipoJug.add("Todos");
        arrayAdapterTipoJug.add("Quinielas");
        arrayAdapterTipoJug.add("Pales");
        arrayAdapterTipoJug.add("Tripletas");

        AlertDialog.Builder builderTipoJugs = new AlertDialog.Builder(this);
        builderTipoJugs.setTitle("Seleccione Tipo de Jugada");
        builderTipoJugs.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builderTipoJugs.setAdapter(arrayAdapterTipoJug,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        btnTipo.setText(arrayAdapterTipoJug.getItem(which));
                        // The type is stored before the fetch because onPostExecute reads idTipJug
                        // when it queries REPXNUM.
                        idTipJug = getIdLoteTipoJug(arrayAdapterTipoJug.getItem(which));
                        new askRepVenNum().execute();
                    }
                });
        btnTipo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builderTipoJugs.show();
            }
        });
        // A view keeps only one click listener, so this handler to Configuracion is replaced
        // further down by the one that returns to Reportes.
        btnVolver.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ProximaActivity(Configuracion.class);
            }
        });

        tvtotquin = findViewById(R.id.tvtotquin);
        tvTtvtotpal = findViewById(R.id.tvTtvtotpal);
        tvtottrip = findViewById(R.id.tvtottrip);
        tvtotsup = findViewById(R.id.tvtotsup);
        tvtotp3 = findViewById(R.id.tvtotp3);
        tvtotp4 = findViewById(R.id.tvtotp4);
        btnLoterias = (Button) findViewById(R.id.btnLoterias);
        btnVolver = findViewById(R.id.btnVolver);
        btnFechaIni = findViewById(R.id.btnFecha);
        btnFechaFin = findViewById(R.id.btnFechaFin);
        // Both dates start as today. The buttons show the display form from getFecActEsp, and the
        // query fields hold the getFecActIng form.
        btnFechaIni.setText(modfecha.getFecActEsp());
        fechInic = modfecha.getFecActIng();
        btnFechaFin.setText(modfecha.getFecActEsp());
        fechFin = modfecha.getFecActIng();
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ctx, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Todas");
        // "Todas" is placed first. getIdLote then finds no LOTERIAS row for it unless a lottery
        // has that name, which leaves idlote at -1 and isLote false, so the request covers all
        // lotteries.
        Cursor cursorLst = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA FROM  LOTERIAS   ", null);
        if (cursorLst != null && cursorLst.moveToFirst()) {
            while (!cursorLst.isAfterLast()) {
                arrayAdapter.add(cursorLst.getString(0));
                cursorLst.moveToNext();
            }
        }

        cursorLst.deactivate();
        cursorLst.close();


        AlertDialog.Builder builderSingle = new AlertDialog.Builder(ctx);
        builderSingle.setTitle("Seleccione: ");
        builderSingle.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        btnLoterias.setText(arrayAdapter.getItem(which));
                        // getIdLote must set idlote and isLote before execute, because
                        // doInBackground reads them to build the URL.
                        getIdLote(arrayAdapter.getItem(which));
                        new askRepVenNum().execute();

                    }
                });
        btnLoterias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builderSingle.show();
            }
        });
        btnVolver.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the database before leaving. finish then removes this screen from the
                // back stack.
                ClosedbConn();
                Intent intent = new Intent();
                intent.setClass(ctx, Reportes.class);
                startActivity(intent);
                finish();
            }
        });
        btnFechaIni.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker always opens on today's date, not on the date already chosen.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                // date picker dialog
                datePickerDialog = new DatePickerDialog(ctx,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, so 1 is added: 0 becomes month 1. The
                                // button shows day/month/year, and fechInic keeps year-month-day
                                // for the request.
                                btnFechaIni.setText(modfecha.isMenor(dayOfMonth) + "/"
                                        + modfecha.isMenor((monthOfYear + 1)) + "/" + year);
                                fechInic = year + "-" + modfecha.isMenor((monthOfYear + 1)) + "-"
                                        + modfecha.isMenor(dayOfMonth);
                                new askRepVenNum().execute();
                            }
                        }, mYear, mMonth, mDay);
                // Passing the dialog itself as the listener keeps DatePickerDialog's own handling,
                // where the positive button still calls onDateSet. Only the labels change.
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar",
                        datePickerDialog);
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar",
                        datePickerDialog);
                datePickerDialog.setTitle("Seleccione la fecha");
                datePickerDialog.show();
            }
        });
        btnFechaFin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                // date picker dialog
                datePickerDialog = new DatePickerDialog(ctx,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                btnFechaFin.setText(modfecha.isMenor(dayOfMonth) + "/"
                                        + modfecha.isMenor((monthOfYear + 1)) + "/" + year);
                                // Same conversion as the start date. Nothing checks that fechFin
                                // is on or after fechInic.
                                fechFin = year + "-" + modfecha.isMenor((monthOfYear + 1)) + "-"
                                        + modfecha.isMenor(dayOfMonth);
                                new askRepVenNum().execute();

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar",
                        datePickerDialog);
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar",
                        datePickerDialog);
                datePickerDialog.setTitle("Seleccione la fecha");
                datePickerDialog.show();
            }
        });
        // First fetch for the initial filters.
        new askRepVenNum().execute();
    }

    /**
     * True from API 23 onward, the first level that grants these storage permissions at run time.
     */
    protected boolean shouldAskPermissions() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Requests read and write storage together. No code here waits for the answer before
     * exporting.
     */
    protected void askPermissions() {
        String[] permissions = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
        int requestCode = 200;
        requestPermissions(permissions, requestCode);
    }


    /**
     * Writes the current REPXNUM rows to an .xls in Downloads and then shares it. The name adds
     * the current date and time, with '/' turned into '-' and ':' into '_' so both are legal in a
     * file name. The sheet has a title block in column 3 for rows 1 to 9, separators and headers
     * in rows 10 to 12, and entries from row 13 as three number/amount pairs per row in columns
     * 0-1, 3-4 and 6-7, with columns 2, 5 and 8 as blank spacers.
     */
    private void createExcelFile() {
        // This File is only used for its name. The share step looks for the same name again in the
        // public Downloads folder.
        File localFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(localFile, "Rep_VentaxNumero_" + modfecha.getFecActEsp().replace("/", "-") + "_" + modfecha.getHora().replace(":", "_") + ".xls");

        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Rep_VentaxNumero_" + modfecha.getFecActEsp().replace("/", "-") + "_" + modfecha.getHora().replace(":", "_") + ".xls");
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/vnd.ms-excel");
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

        ContentResolver contentResolver = getContentResolver();
        // MediaStore.Downloads and RELATIVE_PATH need API 29 or later. A null Uri means the row
        // could not be created: a toast is shown and nothing is written or shared.
        Uri uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
        if (uri == null) {
            Toast.makeText(this, "Failed to create file", Toast.LENGTH_SHORT).show();
            return;
        }

        try (OutputStream outputStream = contentResolver.openOutputStream(uri)) {
            if (outputStream != null) {
                // Create a new Excel workbook and sheet
                WritableWorkbook workbook = Workbook.createWorkbook(outputStream);
                WritableSheet sheet = workbook.createSheet("Reporte de Venta por Numero " + modfecha.getFecActEsp() + " " + modfecha.getHora(), 0);
                // Define column headers
                sheet.addCell(new Label(3, 1, "REPORTE POR TIPO DE JUGADA"));
                sheet.addCell(new Label(3, 2, "F INICIAL:" + modfecha.getFecEsp(fechInic) + " F FINAL:" + modfecha.getFecEsp(fechFin)));
                sheet.addCell(new Label(3, 3, "IMPRESO:" + modfecha.getHora()));
                sheet.addCell(new Label(3, 4, ""));
                sheet.addCell(new Label(3, 5, ""));
                sheet.addCell(new Label(3, 6, CentrarEspacio(settings.getString("nomb", "Banca Demo"), 38)));
                sheet.addCell(new Label(3, 7, "BANCA:" + btnBancas.getText().toString()));
                sheet.addCell(new Label(3, 8, CentrarEspacio("LOTERIA: " + btnLoterias.getText().toString(), 38)));
                sheet.addCell(new Label(3, 9, CentrarEspacio("   TIPO: " + btnTipo.getText().toString().toUpperCase(), 38)));

                sheet.addCell(new Label(0, 10, "--------------"));
                sheet.addCell(new Label(1, 10, "--------------"));
                sheet.addCell(new Label(2, 10, " "));
                sheet.addCell(new Label(3, 10, "--------------"));
                sheet.addCell(new Label(4, 10, "--------------"));
                sheet.addCell(new Label(5, 10, " "));
                sheet.addCell(new Label(6, 10, "--------------"));
                sheet.addCell(new Label(7, 10, "--------------"));
                sheet.addCell(new Label(8, 10, " "));

                sheet.addCell(new Label(0, 11, "JUGADA"));
                sheet.addCell(new Label(1, 11, "MONTO"));
                sheet.addCell(new Label(2, 11, " "));
                sheet.addCell(new Label(3, 11, "JUGADA"));
                sheet.addCell(new Label(4, 11, "MONTO"));
                sheet.addCell(new Label(5, 11, " "));
                sheet.addCell(new Label(6, 11, "JUGADA"));
                sheet.addCell(new Label(7, 11, "MONTO"));
                sheet.addCell(new Label(8, 11, " "));


                sheet.addCell(new Label(0, 12, "--------------"));
                sheet.addCell(new Label(1, 12, "--------------"));
                sheet.addCell(new Label(2, 12, " "));
                sheet.addCell(new Label(3, 12, "--------------"));
                sheet.addCell(new Label(4, 12, "--------------"));
                sheet.addCell(new Label(5, 12, " "));
                sheet.addCell(new Label(6, 12, "--------------"));
                sheet.addCell(new Label(7, 12, "--------------"));
                sheet.addCell(new Label(8, 12, " "));
                int row = 13;
                Cursor cursor;

                // GROUP BY JUGADA returns one row per distinct number. IMPORTE and IDJUGADA are
                // not aggregated, so SQLite takes their values from a single row of each group.
                if (idTipJug != -1) {
                    cursor = Conn.rawQuery("SELECT IMPORTE,JUGADA,IDJUGADA   FROM REPXNUM  WHERE IDJUGADA=" + idTipJug + "  group by JUGADA  ORDER BY IDJUGADA ASC", null);
                } else {
                    cursor = Conn.rawQuery("SELECT IMPORTE,JUGADA,IDJUGADA   FROM REPXNUM    group by JUGADA  ORDER BY IDJUGADA ASC", null);

                }
                // cuenta is the number of rows returned, leidos the number read so far, and cptl
                // the slot (1 to 3) the current row fills in the output line.
                int cuenta = 0;
                int leidos = 0;
                int cptl = 1;
                float total = 0;
                String jugada1 = "", monto1 = "", jugada2 = "", monto2 = "";

                if (cursor != null && cursor.moveToFirst()) {
                    cuenta = cursor.getCount();
                    while (!cursor.isAfterLast()) {
                        leidos++;
                        total += cursor.getFloat(0);


                        // While rows remain after this one, slots 1 and 2 are only buffered and
                        // slot 3 writes the full line. Example with five rows: rows 1 to 3 fill
                        // sheet row 13. Row 4 is buffered in slot 1. Row 5 is the last, at slot 2,
                        // so sheet row 14 gets rows 4 and 5 in columns 0-1 and 3-4, with columns
                        // 6-7 left empty.
                        if (cuenta > leidos) {
                            if (cptl == 1) {
                                jugada1 = CompletarI(cursor.getString(1), 6);
                                monto1 = CompletarI("$" + modfecha.getNumDec(cursor.getFloat(0)), 7);
                            } else if (cptl == 2) {
                                jugada2 = CompletarI(cursor.getString(1), 6);
                                monto2 = CompletarI("$" + modfecha.getNumDec(cursor.getFloat(0)), 7);
                            } else if (cptl == 3) {
                                sheet.addCell(new Label(0, row, jugada1));
                                sheet.addCell(new Label(1, row, monto1));
                                sheet.addCell(new Label(2, row, " "));
                                sheet.addCell(new Label(3, row, jugada2));
                                sheet.addCell(new Label(4, row, monto2));
                                sheet.addCell(new Label(5, row, " "));
                                sheet.addCell(new Label(6, row, CompletarI(cursor.getString(1), 6)));
                                sheet.addCell(new Label(7, row, CompletarI("$" + modfecha.getNumDec(cursor.getFloat(0)), 7)));
                                sheet.addCell(new Label(8, row, " "));
                                row++;
                                cptl = 0;
                            }
                        } else {
                            if (cptl == 1) {
                                sheet.addCell(new Label(0, row, CompletarI(cursor.getString(1), 6)));
                                sheet.addCell(new Label(1, row, CompletarI("$" + modfecha.getNumDec(cursor.getFloat(0)), 7)));
                                sheet.addCell(new Label(2, row, " "));
                                sheet.addCell(new Label(3, row, ""));
                                sheet.addCell(new Label(4, row, ""));
                                sheet.addCell(new Label(5, row, " "));
                                sheet.addCell(new Label(6, row, ""));
                                sheet.addCell(new Label(7, row, ""));
                                sheet.addCell(new Label(8, row, " "));
                                row++;
                                cptl = 0;
                            } else if (cptl == 2) {
                                sheet.addCell(new Label(0, row, jugada1));
                                sheet.addCell(new Label(1, row, monto1));
                                sheet.addCell(new Label(2, row, " "));
                                sheet.addCell(new Label(3, row, CompletarI(cursor.getString(1), 6)));
                                sheet.addCell(new Label(4, row, CompletarI("$" + modfecha.getNumDec(cursor.getFloat(0)), 7)));
                                sheet.addCell(new Label(5, row, " "));
                                sheet.addCell(new Label(6, row, ""));
                                sheet.addCell(new Label(7, row, ""));
                                sheet.addCell(new Label(8, row, " "));
                                row++;
                                cptl = 0;
                            } else if (cptl == 3) {
                                sheet.addCell(new Label(0, row, jugada1));
                                sheet.addCell(new Label(1, row, monto1));
                                sheet.addCell(new Label(2, row, " "));
                                sheet.addCell(new Label(3, row, jugada2));
                                sheet.addCell(new Label(4, row, monto2));
                                sheet.addCell(new Label(5, row, " "));
                                sheet.addCell(new Label(6, row, CompletarI(cursor.getString(1), 6)));
                                sheet.addCell(new Label(7, row, CompletarI("$" + modfecha.getNumDec(cursor.getFloat(0)), 7)));
                                sheet.addCell(new Label(8, row, " "));
                                row++;
                                cptl = 0;
                            }
                        }

                        // A completed line sets cptl to 0, so this increment starts the next line
                        // at slot 1.
                        cptl++;
                        cursor.moveToNext();
                    }
                }
                cursor.deactivate();
                cursor.close();

                // Closing separator row, then a footer row. REG is the number of grouped rows and
                // TOTAL is the float sum of every IMPORTE read.
                sheet.addCell(new Label(0, row, "--------------"));
                sheet.addCell(new Label(1, row, "--------------"));
                sheet.addCell(new Label(2, row, " "));
                sheet.addCell(new Label(3, row, "--------------"));
                sheet.addCell(new Label(4, row, "--------------"));
                sheet.addCell(new Label(5, row, " "));
                sheet.addCell(new Label(6, row, "--------------"));
                sheet.addCell(new Label(7, row, "--------------"));
                sheet.addCell(new Label(8, row, " "));
                row++;

                addpdfLine(0);
                sheet.addCell(new Label(0, row, "REG:" + modfecha.getNumEnt(cuenta)));
                sheet.addCell(new Label(7, row, "TOTAL:" + modfecha.getNumDec(total)));

                // Write and close workbook

                workbook.write();
                workbook.close();

                // The share runs only after a successful write, using the name given to
                // MediaStore.
                namefile = file.getName();
                solicitarPermisoYCompartirx();
            } else {
                throw new Exception("OutputStream is null");
            }
        } catch (IOException | WriteException e) {
            e.printStackTrace();
            datosEqp.showMsg("ERROR CREANDO ARCHIVO: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            datosEqp.showMsg("ERROR CREANDO ARCHIVO: " + e.getMessage());
        }
    }

    /**
     * Divides as double and throws on a zero denominator. For example, 136 and 68 give 2.0.
     */
    public double divideWithDecimal(int numerator, int denominator) {
        if (denominator == 0) {
            throw new ArithmeticException("División por cero");
        }
        return (double) numerator / denominator;
    }

    /**
     * Draws the same three-entries-per-line report as the Excel export onto A4 pages, writes it to
     * memory, saves it to Downloads, and shares it. The page count worked out from cjug is only
     * written to the log. Actual page breaks come from addpdfLine, which finishes the page and
     * starts a new one through the shared fields.
     */
    private void createPdf() {
        pdfDocument = new PdfDocument();
        double result = divideWithDecimal(cjug, 68);
        datosEqp.showLog("result: "+result);
        int pag = roundUpToNearestInteger(result);
        // Resets the paging counters that addpdfLine reads. nuevapagina starts at 1, so the first
        // PageInfo is page 1.
        linePage = 0;
        datosEqp.showLog("cjug: "+cjug);
        datosEqp.showLog("PAGINAS: "+pag);
        nuevapagina = 1;
        pageInfo = new PdfDocument.PageInfo.Builder(595, 842, nuevapagina).create(); // Tamaño A4
        paginaPrincipal = pdfDocument.startPage(pageInfo);
        canvas = paginaPrincipal.getCanvas();

        paint = new Paint();
        // A monospace font makes every character the same width, so the space padding from
        // CompletarI and CentrarEspacio lines up into columns.
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(16);

        // First baseline at 35 points from the top. Every line is drawn at x 40 as its left
        // margin.
        cline = 35;
        canvas.drawText(CentrarEspacio("REPORTE POR TIPO DE JUGADA", 38), 40, cline, paint);
        paint.setTextSize(12);
        // Advances 15 points, because any size argument from 1 to 15 selects the middle step in
        // addpdfLine.
        addpdfLine(12);
        canvas.drawText(CentrarEspacio("F INICIAL:" + modfecha.getFecEsp(fechInic) + " F FINAL:" + modfecha.getFecEsp(fechFin), 50), 40, cline, paint);
        addpdfLine(12);
        canvas.drawText(CentrarEspacio("IMPRESO:" + modfecha.getHora(), 50), 40, cline, paint);
        // Drawing an empty string puts nothing on the page. Only the following addpdfLine calls
        // add vertical space.
        canvas.drawText("", 40, cline, paint);
        addpdfLine(12);
        canvas.drawText("", 40, cline, paint);
        addpdfLine(12);
        paint.setTextSize(16);
        canvas.drawText(CentrarEspacio(settings.getString("nomb", "Banca Demo"), 38), 40, cline, paint);
        addpdfLine(16);
        canvas.drawText(CentrarEspacio("BANCA:" + btnBancas.getText().toString(), 50), 40, cline, paint);
        addpdfLine(16);
        canvas.drawText(CentrarEspacio("LOTERIA: " + btnLoterias.getText().toString(), 38), 40, cline, paint);
        addpdfLine(16);
        canvas.drawText(CentrarEspacio("   TIPO: " + btnTipo.getText().toString().toUpperCase(), 38), 40, cline, paint);
        addpdfLine(0);
        // Each column is 14 characters wide: a 6-wide number, a space, and a 7-wide amount. That
        // matches the widths passed to CompletarI for the data lines.
        canvas.drawText("-------------- -------------- --------------", 40, cline, paint);
        addpdfLine(0);
        canvas.drawText("JUGADA   MONTO JUGADA   MONTO JUGADA   MONTO", 40, cline, paint);
        addpdfLine(0);
        canvas.drawText("-------------- -------------- --------------", 40, cline, paint);
        // After the header, the first page stands at cline 222 with linePage 11: four steps of 15,
        // three of 25 and four of 13 from 35. That leaves 24 advances before the first page break.
        addpdfLine(0);
        Cursor cursor;

        // Same two queries as the Excel export, with the branches in reverse order. -1 selects
        // every play type.
        if (idTipJug == -1) {
            cursor = Conn.rawQuery("SELECT IMPORTE,JUGADA,IDJUGADA   FROM REPXNUM    group by JUGADA  ORDER BY IDJUGADA ASC", null);
        } else {
            cursor = Conn.rawQuery("SELECT IMPORTE,JUGADA,IDJUGADA   FROM REPXNUM  WHERE IDJUGADA=" + idTipJug + "  group by JUGADA  ORDER BY IDJUGADA ASC", null);

        }
        int cuenta = 0;
        int leidos = 0;
        int cptl = 1;
        float total = 0;
        String jugada1 = "", monto1 = "", jugada2 = "", monto2 = "";

        if (cursor != null && cursor.moveToFirst()) {
            cuenta = cursor.getCount();
            while (!cursor.isAfterLast()) {
                leidos++;
                total += cursor.getFloat(0);


                // Same slot buffering as the Excel export. Each drawn data line advances 25 points
                // through addpdfLine(16).
                if (cuenta > leidos) {
                    if (cptl == 1) {
                        jugada1 = CompletarI(cursor.getString(1), 6);
                        monto1 = CompletarI("$" + modfecha.getNumDec(cursor.getFloat(0)), 7);
                    } else if (cptl == 2) {
                        jugada2 = CompletarI(cursor.getString(1), 6);
                        monto2 = CompletarI("$" + modfecha.getNumDec(cursor.getFloat(0)), 7);

                    } else if (cptl == 3) {
                        canvas.drawText(jugada1 + " " + monto1 + " " + jugada2 + " " + monto2 + " " + CompletarI(cursor.getString(1), 6) + " " + CompletarI("$" + modfecha.getNumDec(cursor.getFloat(0)), 7), 40, cline, paint);
                        addpdfLine(16);
                        cptl = 0;
                    }
                } else {
                    if (cptl == 1) {
                        canvas.drawText(CompletarI(cursor.getString(1), 6) + " " + CompletarI("$" + modfecha.getNumDec(cursor.getFloat(0)), 7), 40, cline, paint);
                        addpdfLine(16);
                        cptl = 0;
                    } else if (cptl == 2) {

                        canvas.drawText(jugada1 + " " + monto1 + " " + CompletarI(cursor.getString(1), 6) + " " + CompletarI("$" + modfecha.getNumDec(cursor.getFloat(0)), 7), 40, cline, paint);
                        addpdfLine(16);
                        cptl = 0;
                    } else if (cptl == 3) {
                        canvas.drawText(jugada1 + " " + monto1 + " " + jugada2 + " " + monto2 + " " + CompletarI(cursor.getString(1), 6) + " " + CompletarI("$" + modfecha.getNumDec(cursor.getFloat(0)), 7), 40, cline, paint);
                        addpdfLine(16);
                        cptl = 0;
                    }
                }

                cptl++;
                cursor.moveToNext();
            }
        }
        cursor.deactivate();
        cursor.close();

        canvas.drawText("-------------- -------------- --------------", 40, cline, paint);
        addpdfLine(0);
        // REG and TOTAL share one baseline, at x 40 and x 340.
        canvas.drawText("REG:" + modfecha.getNumEnt(cuenta), 40, cline, paint);
        canvas.drawText("TOTAL:" + modfecha.getNumDec(total), 340, cline, paint);

        // Restablecer el tamaño de texto
        paint.setTextSize(12);
        // The current page must be finished before writeTo. Earlier pages have already been
        // finished by addpdfLine.
        pdfDocument.finishPage(paginaPrincipal);
        boolean flg = true;

        // Deletes any file of the same name in Downloads before saving. The name includes the time
        // from getHora, so it clashes only when two exports share that value.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Rep_VentaxNumero_" + modfecha.getFecActEsp().replace("/", "-") + "_" + modfecha.getHora().replace(":", "_") + ".pdf");
        if (file.exists()) {
            file.delete();
        }

        // The whole PDF is written into memory first, then handed as bytes to savePdfToDownloads.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Save the PDF to the outputStream
        try {
            pdfDocument.writeTo(outputStream);
            // savePdfToDownloads handles its own failures, so flg stays true even when nothing was
            // saved. The share step then reports that the file was not found.
            savePdfToDownloads(outputStream.toByteArray(), file.getName(), file);
        } catch (IOException e) {
            e.printStackTrace();
            datosEqp.showMsg("Error al crear PDF: " + e.getMessage());
            flg = false;
        }

        // The PdfDocument is closed on both paths, after writing or after a failure.
        pdfDocument.close();
        if (flg) {
            namefile = file.getName();
            solicitarPermisoYCompartirx();
        }

    }

    /**
     * Shares an existing file through FileProvider. The authority string must match a provider
     * declared for this package. The content type is guessed from the extension, and read access
     * is granted to each activity that can take the intent, so the app the user picks can open the
     * Uri.
     */
    public void compartirArchivo(File file, String msg) {
        if (!file.exists()) {
            Toast.makeText(this, "Archivo no existe", Toast.LENGTH_SHORT).show();
            return;
        }

        Uri uri = FileProvider.getUriForFile(this, "com.welrinia.administracionlotteryventas.provider", file);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(URLConnection.guessContentTypeFromName(file.getName()));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(Intent.createChooser(shareIntent, msg));
    }

    /**
     * Pads text with spaces, starting on the left and then alternating sides, until it is meta
     * characters long. For example, "ABC" with 8 needs 5 spaces: i = 0, 2 and 4 go left and 1 and
     * 3 go right, giving three spaces before and two after. Text already meta long or longer is
     * returned unchanged.
     */
    public String CentrarEspacio(String jud, int meta) {
        String fse = jud;
        int cmeta = meta - jud.length();

        for (int i = 0; i < cmeta; i++) {
            if (i % 2 == 0) {
                fse = " " + fse;
            } else {
                fse = fse + " ";
            }
        }
        return fse;
    }

    /**
     * Right-aligns by adding spaces on the left until the text is meta long. For example, "25"
     * with 6 becomes four spaces plus "25". Longer text is not cut, and a null jud throws on
     * length().
     */
    public String CompletarI(String jud, int meta) {
        String fse = jud;
        int cmeta = jud.length();

        for (int i = 0; i < meta - cmeta; i++) {
            fse = " " + fse;
        }
        return fse;
    }

    /**
     * Left-aligns by adding spaces on the right until the text is meta long. Longer text is
     * returned unchanged.
     */
    public String CompletarD(String jud, int meta) {
        String fse = jud;
        int cmeta = jud.length();

        for (int i = 0; i < meta - cmeta; i++) {
            fse = fse + " ";
        }
        return fse;
    }

    /**
     * Casts after Math.ceil, so 2.1 becomes 3 and 2.0 stays 2.
     */
    public int roundUpToNearestInteger(double number) {
        return (int) Math.ceil(number);
    }

    /**
     * Saves raw bytes to Downloads under the given name with MIME type application/xls. A null Uri
     * skips the write without a message, and exceptions show a toast.
     */
    public void savePdfToExcel(byte[] data, String fileName) {
        ContentResolver resolver = getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName); // Nombre del archivo
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/xls"); // Tipo MIME
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS); // Guardar en el directorio de descargas

        try {
            Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

            if (uri != null) {
                try (OutputStream outputStream = resolver.openOutputStream(uri)) {
                    outputStream.write(data);
                    outputStream.flush();  // Asegura que todos los datos sean escritos
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "Failed to save: " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Inserts a Downloads row with the given display name and writes the bytes to it. A null Uri
     * skips the write without a message. Any exception, such as a failed insert or write, shows a
     * toast and is not passed to the caller.
     */
    public void savePdfToDownloads(byte[] data, String fileName, File compartir) {
        ContentResolver resolver = getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName); // Nombre del archivo
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf"); // Tipo MIME
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS); // Guardar en el directorio de descargas

        try {
            Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

            if (uri != null) {
                try (OutputStream outputStream = resolver.openOutputStream(uri)) {
                    outputStream.write(data);
                    outputStream.flush();  // Asegura que todos los datos sean escritos
                }
            }

        } catch (Exception e) {
            Toast.makeText(this, "Failed to save: " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Moves the baseline down by a step chosen from f: 0 gives 13 points, values under 16
     * (negatives included) give 15, and 16 or more give 25. It counts calls, not points. On the
     * 35th call on a page it finishes that page, starts the next numbered page, sets cline to 55
     * and linePage to 1, so the next text lands on the new page.
     */
    private void addpdfLine(int f) {
        linePage++;
        if (f == 0) {
            cline = cline + 13;
        } else if (f < 16) {
            cline = cline + 15;
        } else {
            cline = cline + 25;
        }
        if (linePage >= 35) {
            nuevapagina += 1;
            // The old page must be finished before startPage, because PdfDocument allows only one
            // open page at a time.
            pdfDocument.finishPage(paginaPrincipal);
            cline = 55;
            pageInfo = new PdfDocument.PageInfo.Builder(595, 842, nuevapagina).create(); // Tamaño A4
            paginaPrincipal = pdfDocument.startPage(pageInfo);
            canvas = paginaPrincipal.getCanvas();
            linePage = 1;

        }
    }

    public void compartirDesdeDownloadsx(String nombreArchivo) {

        Log.e("CCCCCC", "nombreArchivo: " + nombreArchivo);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), nombreArchivo);

        if (!file.exists()) {
            Toast.makeText(this, "Archivo no encontrado", Toast.LENGTH_SHORT).show();
            return;
        }

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.welrinia.administracionlotteryventas.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(URLConnection.guessContentTypeFromName(file.getName()));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(Intent.createChooser(shareIntent, "Compartir " + nombreArchivo));
    }

    private int getIdLoteTipoJug(String tipo) {
        int k = -1;
        if (tipo.equals("Todos")) {
            k = -1;
        } else if (tipo.equals("Quinielas")) {
            k = 1;
        } else if (tipo.equals("Pales")) {
            k = 2;
        } else if (tipo.equals("Tripletas")) {
            k = 3;
        }

        return k;
    }

    /**
     * Inflates the header layout for play types 1 to 6 and appends it to insertPoint. The view
     * parameter is only a scratch variable, so the caller's reference does not change.
     */
    private void addtpjTitle(View view, LayoutInflater inf, int tpj) {
        if (tpj == 1) {
            view = inf.inflate(R.layout.view_rpv_jug_q, insertPoint, false);
        } else if (tpj == 2) {
            view = inf.inflate(R.layout.view_rpv_jug_p, insertPoint, false);
        } else if (tpj == 3) {
            view = inf.inflate(R.layout.view_rpv_jug_t, insertPoint, false);
        } else if (tpj == 4) {
            view = inf.inflate(R.layout.view_rpv_jug_s, insertPoint, false);
        } else if (tpj == 5) {
            view = inf.inflate(R.layout.view_rpv_jug_p3, insertPoint, false);
        } else if (tpj == 6) {
            view = inf.inflate(R.layout.view_rpv_jug_p4, insertPoint, false);
        }
        insertPoint.addView(view);
    }

    /**
     * Builds the on-screen rows from the local TICKET and DETATICKET tables instead of the server.
     * It sums CANTIDAD per JUGADA inside the date range for TIPO 1 and VALIDO 1, and adds the
     * IDLOTERIA filter unless "todas" is selected. Every third grouped row writes one three-entry
     * row, and lengt counts the entries shown, up to 99. The row count and grand total go to
     * edtReg and edtTotal.
     */
    private void cargarxcc() {
        int lengt = 0;
        int total = 0;
        Cursor cursorExt;


        if (btnLoterias.getText().toString().toLowerCase().equals("todas")) {
            cursorExt = Conn.rawQuery("SELECT sum(CANTIDAD),JUGADA   FROM TICKET  join DETATICKET on DETATICKET.ID =TICKET.ID WHERE FECHA BETWEEN '" + fechInic + "' AND '" + fechFin + "'    AND TIPO=1 AND   VALIDO=1  group by JUGADA  ORDER BY JUGADA ASC", null);
        } else {
            cursorExt = Conn.rawQuery("SELECT sum(CANTIDAD), JUGADA  FROM TICKET  join DETATICKET on DETATICKET.ID =TICKET.ID WHERE FECHA BETWEEN '" + fechInic + "' AND '" + fechFin + "'  AND TIPO=1 AND VALIDO=1 AND IDLOTERIA=" + idlote + "  group by JUGADA   ORDER BY JUGADA ASC ", null);
        }
        TextView tv1, tv2, tv3;
        EditText edt1, edt2, edt3;

        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clears the previous rows before new ones are added.
        insertPoint.removeAllViews();
        View view = null;

        LayoutInflater inf = getLayoutInflater();
        String jugada1 = "", jugada2 = "";
        int monto1 = 0, monto2 = 0;
        int cuenta = 0, cptl = 1;

        if (cursorExt != null && cursorExt.moveToFirst()) {
            cuenta = cursorExt.getCount();
            while (!cursorExt.isAfterLast()) {
                total += cursorExt.getInt(0);

                if (cptl == 1) {
                    jugada1 = cursorExt.getString(1);
                    monto1 = cursorExt.getInt(0);
                } else if (cptl == 2) {
                    jugada2 = cursorExt.getString(1);
                    monto2 = cursorExt.getInt(0);
                } else if (cptl == 3) {
                    view = inf.inflate(R.layout.lydetrepnum, insertPoint, false);
                    tv1 = (TextView) view.findViewById(R.id.tv1);
                    tv2 = (TextView) view.findViewById(R.id.tv2);
                    tv3 = (TextView) view.findViewById(R.id.tv3);
                    edt1 = (EditText) view.findViewById(R.id.edt1);
                    edt2 = (EditText) view.findViewById(R.id.edt2);
                    edt3 = (EditText) view.findViewById(R.id.edt3);
                    tv1.setText(jugada1);
                    edt1.setText(modfecha.getNumEnt(monto1));
                    lengt++;
                    if (lengt < 99) {
                        tv2.setText(jugada2);
                        edt2.setText(modfecha.getNumEnt(monto2));
                        lengt++;
                        tv3.setText(modfecha.isMenor((cursorExt.getInt(1))));
                        edt3.setText(modfecha.getNumEnt(cursorExt.getInt(0)));
                        lengt++;
                    }
                    insertPoint.addView(view);
                    cptl = 0;
                }
                cptl++;
                cursorExt.moveToNext();
            }
        }
        cursorExt.deactivate();
        cursorExt.close();
        // cuenta is the number of grouped numbers and total the integer sum of CANTIDAD over all
        // of them.
        edtReg.setText(modfecha.getNumEnt(cuenta));
        edtTotal.setText(modfecha.getNumEnt(total));
    }

    /**
     * Consumes the settings item without doing anything. Other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up the lottery id by its exact name, with the name passed as a bound query argument.
     * It resets idlote to -1 first, so a name with no row leaves -1 and isLote false.
     */
    private void getIdLote(String nombreLtr) {
        idlote = -1;
        Cursor cursorLstx = Conn.rawQuery("SELECT  IDLOTERIA FROM  LOTERIAS WHERE NOMBRE = ? ", new String[]{nombreLtr});
        if (cursorLstx != null && cursorLstx.moveToFirst()) {
            idlote = cursorLstx.getInt(0);
        }
        cursorLstx.deactivate();
        cursorLstx.close();
        if (idlote > -1) {
            isLote = true;
        } else {
            isLote = false;
        }
    }

    /**
     * Saves the target class and leaves through nextActivity, which closes the database first.
     */
    private void ProximaActivity(Class cls) {
        goClass = cls;
        nextActivity();
    }

    /**
     * Fetches the report for the current filters and redraws it. onPreExecute shows a progress
     * dialog. doInBackground builds the URL and stores the raw reply in responseText off the UI
     * thread. onPostExecute, back on the UI thread, rewrites REPXNUM, inflates the rows and sets
     * the totals, or offers a retry when the reply is empty.
     */
    public class askRepVenNum extends AsyncTask<Void, Void, Void> {

        /**
         * An empty string after the fetch means no reply came back, and onPostExecute then offers
         * a retry.
         */
        String responseText = "";
        ProgressDialog dialog = null;
        final DlgHandler handler = new DlgHandler();

        @Override
        protected void onPostExecute(Void result) {
            if (dialog != null)
                dialog.dismiss();
            // Views are cleared first, so old rows disappear even when the reply is an error.
            insertPoint.removeAllViews();
            if (!responseText.equals("")) {

                clsResp = new ServerResponses(responseText, ctx);

                if (clsResp.getResp().equals("OK")) {
                    // A message of "0" means no tickets in the range. REPXNUM and the totals are
                    // emptied, so the exports hold no earlier range, and a toast is shown.
                    if (clsResp.getMsgOnly().equals("0")) {
                        Conn.execSQL("DELETE FROM REPXNUM");
                        edtReg.setText(modfecha.getNumEnt(0));
                        for (TextView tv : new TextView[]{edtTotal, tvtotquin, tvTtvtotpal, tvtottrip, tvtotsup, tvtotp3, tvtotp4}) tv.setText(modfecha.getNumDec(0));
                        datosEqp.Toast("No se han encontrado ticket para esta fecha (" + modfecha.getFecEsp(fechInic) + ") y ( " + modfecha.getFecEsp(fechFin) + ") ");
                    } else {


                        // The table is emptied before the reply is inserted, so the later queries
                        // and both exports see only this reply.
                        Conn.execSQL("DELETE FROM REPXNUM");
                        // The message holds play-type sections split on '$', items split on '!',
                        // and each item as JUGADA;IMPORTE. Section index i is stored as IDJUGADA i
                        // + 1. For example, "12;50!34;20" as the first section gives rows with ID
                        // 0 and 1, both with IDJUGADA 1. Sections 0 to 5 are all read, so the
                        // split must yield six parts, and String.split drops trailing empty parts.
                        String[] conj = clsResp.getMsgOnly().split("\\$");
                        String[] item;
                        int k;
                        if (conj[0] != null && !conj[0].equals("")) {
                            item = conj[0].split("!");
                            for (k = 0; k < item.length; k++) {
                                String[] tn = item[k].split(";");
                                // ID is the item's position within its own section, so the same ID
                                // repeats across sections.
                                Conn.execSQL("INSERT INTO REPXNUM (ID ,JUGADA ,IMPORTE,IDJUGADA )VALUES (?,?,?,1 );", new Object[]{String.valueOf(k), tn[0], tn[1]});
                            }
                        }
                        if (conj[1] != null && !conj[1].equals("")) {
                            item = conj[1].split("!");
                            for (k = 0; k < item.length; k++) {
                                String[] tn = item[k].split(";");
                                Conn.execSQL("INSERT INTO REPXNUM (ID ,JUGADA ,IMPORTE,IDJUGADA )VALUES (?,?,?,2);", new Object[]{String.valueOf(k), tn[0], tn[1]});
                            }
                        }

                        if (conj[2] != null && !conj[2].equals("")) {
                            item = conj[2].split("!");
                            for (k = 0; k < item.length; k++) {
                                String[] tn = item[k].split(";");
                                Conn.execSQL("INSERT INTO REPXNUM (ID ,JUGADA ,IMPORTE,IDJUGADA )VALUES (?,?,?,3);", new Object[]{String.valueOf(k), tn[0], tn[1]});
                            }
                        }
                        if (conj[3] != null && !conj[3].equals("")) {
                            item = conj[3].split("!");
                            for (k = 0; k < item.length; k++) {
                                String[] tn = item[k].split(";");
                                Conn.execSQL("INSERT INTO REPXNUM (ID ,JUGADA ,IMPORTE,IDJUGADA )VALUES (?,?,?,4);", new Object[]{String.valueOf(k), tn[0], tn[1]});
                            }
                        }

                        if (conj[4] != null && !conj[4].equals("")) {
                            item = conj[4].split("!");
                            for (k = 0; k < item.length; k++) {
                                String[] tn = item[k].split(";");
                                Conn.execSQL("INSERT INTO REPXNUM (ID ,JUGADA ,IMPORTE,IDJUGADA )VALUES (?,?,?,5);", new Object[]{String.valueOf(k), tn[0], tn[1]});
                            }
                        }
                        if (conj[5] != null && !conj[5].equals("")) {
                            item = conj[5].split("!");
                            for (k = 0; k < item.length; k++) {
                                String[] tn = item[k].split(";");
                                Conn.execSQL("INSERT INTO REPXNUM (ID ,JUGADA ,IMPORTE,IDJUGADA )VALUES (?,?,?,6);", new Object[]{String.valueOf(k), tn[0], tn[1]});
                            }
                        }


                        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        Cursor cursorExt;
                        // Ordering by IDJUGADA first keeps each play type together. The header
                        // logic below depends on that, because it adds a title whenever the type
                        // changes.
                        if (idTipJug == -1) {
                            cursorExt = Conn.rawQuery("SELECT IMPORTE,JUGADA,IDJUGADA   FROM REPXNUM    group by JUGADA  ORDER BY IDJUGADA,JUGADA ASC", null);
                        } else {
                            cursorExt = Conn.rawQuery("SELECT IMPORTE,JUGADA,IDJUGADA   FROM REPXNUM  WHERE IDJUGADA= " + idTipJug + "  group by JUGADA  ORDER BY IDJUGADA,JUGADA ASC", null);
                        }

                        insertPoint.removeAllViews();
                        View view = null;

                        LayoutInflater inf = getLayoutInflater();
                        String jugada1 = "", jugada2 = "";
                        float monto1 = 0, monto2 = 0;
                        // cptl is the slot the current row fills, lastTpj the type of the section
                        // being drawn, crwptl the rows read so far, and addrw how many entries one
                        // on-screen row holds in this section (2 or 3).
                        int cuenta = 0, cptl = 1, lastTpj = -1, crwptl = 0, addrw = 0;
                        float qtotal = 0;
                        float ptotal = 0;
                        float ttotal = 0;
                        float stotal = 0;
                        float p3total = 0;
                        float p4total = 0;
                        if (cursorExt != null && cursorExt.moveToFirst()) {
                            cuenta = cursorExt.getCount();
                            while (!cursorExt.isAfterLast()) {
                                crwptl++;
                                // The first row starts the first section. It adds that type's
                                // header and picks the row width: three entries for types 1, 2 and
                                // 4, and two otherwise.
                                if (lastTpj == -1) {
                                    lastTpj = cursorExt.getInt(2);
                                    addtpjTitle(view, inflater, cursorExt.getInt(2));
                                    if (lastTpj == 1 || lastTpj == 2 || lastTpj == 4) {
                                        addrw = 3;
                                    } else {
                                        addrw = 2;
                                    }
                                }

                                if (lastTpj != cursorExt.getInt(2)) {
                                    lastTpj = cursorExt.getInt(2);
                                    Log.e("ERR INI", "[EXTRA]: " + cptl + " J:" + cursorExt.getString(1) + " M:" + cursorExt.getFloat(0));
                                    // When the type changes, the row left open by the previous
                                    // type is flushed: slot 2 means one buffered entry and slot 3
                                    // means two. cptl then goes back to 1 so the current row
                                    // starts the new section.
                                    if (cptl == 1) {
                                    } else if (cptl == 2) {
                                        AddRowView(view, inflater, jugada1, monto1, "-1", -1, "-1", -1);
                                        cptl = 1;
                                    } else if (cptl == 3) {
                                        AddRowView(view, inflater, jugada1, monto1, jugada2, monto2, "-1", -1);

                                        cptl = 1;
                                    }
                                    addtpjTitle(view, inflater, cursorExt.getInt(2));
                                    // For sections after the first, types 1, 2, 4 and 5 use
                                    // three-entry rows and the others two.
                                    if (lastTpj == 1 || lastTpj == 2 || lastTpj == 4 || lastTpj == 5) {
                                        addrw = 3;
                                    } else {
                                        addrw = 2;
                                    }
                                }
                                // Each amount is added to the running total of its play type, 1 to
                                // 6. The grand total below is the sum of these six.
                                if (cursorExt.getInt(2) == 1) {
                                    qtotal += cursorExt.getFloat(0);
                                } else if (cursorExt.getInt(2) == 2) {
                                    ptotal += cursorExt.getFloat(0);
                                } else if (cursorExt.getInt(2) == 3) {
                                    ttotal += cursorExt.getFloat(0);
                                } else if (cursorExt.getInt(2) == 4) {
                                    stotal += cursorExt.getFloat(0);
                                } else if (cursorExt.getInt(2) == 5) {
                                    p3total += cursorExt.getFloat(0);
                                } else if (cursorExt.getInt(2) == 6) {
                                    p4total += cursorExt.getFloat(0);
                                }

                                // Buffers the current row in slot 1 or 2. The check below decides
                                // whether the on-screen row is complete.
                                if (cptl == 1) {
                                    jugada1 = cursorExt.getString(1);
                                    monto1 = cursorExt.getFloat(0);
                                } else if (cptl == 2) {
                                    jugada2 = cursorExt.getString(1);
                                    monto2 = cursorExt.getFloat(0);
                                }
                                // Before the last row, a two-wide section writes a row when slot 2
                                // fills, using the narrower layout, and a three-wide section
                                // writes when slot 3 fills. Example with only type 3 and three
                                // rows: row 1 is buffered, row 2 completes a two-entry row, and
                                // row 3 is the last and goes out alone.
                                if (cuenta > crwptl) {
                                    if (cptl == 2) {
                                        if (addrw == 2) {
                                            AddRowView2(view, inflater, jugada1, monto1, cursorExt.getString(1), cursorExt.getFloat(0), "-1", -1);
                                            cptl = 0;
                                            jugada1 = "";
                                            jugada2 = "";
                                        }
                                    } else if (cptl == 3) {
                                        if (addrw == 3) {
                                            AddRowView(view, inflater, jugada1, monto1, jugada2, monto2, cursorExt.getString(1), cursorExt.getFloat(0));
                                            cptl = 0;
                                            jugada1 = "";
                                            jugada2 = "";
                                        }
                                    }
                                } else {
                                    // The last row is written together with whatever is buffered.
                                    // Unused cells get "-1" so AddRowView hides them.
                                    if (cptl == 1) {
                                        AddRowView(view, inflater, cursorExt.getString(1), cursorExt.getFloat(0), "-1", -1, "-1", -1);
                                        jugada1 = "";
                                        jugada2 = "";
                                    } else if (cptl == 2) {
                                        AddRowView(view, inflater, jugada1, monto1, cursorExt.getString(1), cursorExt.getFloat(0), "-1", -1);
                                        jugada1 = "";
                                        jugada2 = "";
                                    } else if (cptl == 3) {
                                        AddRowView(view, inflater, jugada1, monto1, jugada2, monto2, cursorExt.getString(1), cursorExt.getFloat(0));
                                        jugada1 = "";
                                        jugada2 = "";
                                    }

                                }
                                Log.e("ERR INI", "[cada]: " + cptl + " J:" + cursorExt.getString(1) + " M:" + cursorExt.getFloat(0));
                                // Resetting cptl to 0 after writing a row makes this increment
                                // start the next row at slot 1.
                                cptl++;
                                cursorExt.moveToNext();
                            }
                        }
                        cursorExt.deactivate();
                        cursorExt.close();
                        // edtReg shows the number of grouped numbers. edtTotal shows the sum of
                        // all six type totals, each also shown in its own field.
                        edtReg.setText(modfecha.getNumEnt(cuenta));
                        edtTotal.setText(modfecha.getNumDec(qtotal + ptotal + ttotal + stotal + p3total + p4total));
                        tvtotquin.setText(modfecha.getNumDec(qtotal));
                        tvTtvtotpal.setText(modfecha.getNumDec(ptotal));
                        tvtottrip.setText(modfecha.getNumDec(ttotal));
                        tvtotsup.setText(modfecha.getNumDec(stotal));
                        tvtotp3.setText(modfecha.getNumDec(p3total));
                        tvtotp4.setText(modfecha.getNumDec(p4total));
                    }
                } else {
                    // Any reply other than OK shows the server's message, and REPXNUM is left
                    // untouched.
                    datosEqp.showMsg(clsResp.getMsg());
                }
            } else {
                // No reply at all. "SI" starts a new task with the same filters, and "NO" leaves
                // the screen empty.
                android.app.AlertDialog.Builder adb = new android.app.AlertDialog.Builder(ctx);
                adb.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(
                                "No se pudo enviar el ticket, Desea tratar de enviar nuevamente?")
                        .setNegativeButton("NO",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.cancel();
                                    }
                                })
                        .setPositiveButton("SI",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.cancel();
                                        new askRepVenNum().execute();
                                    }
                                });
                adb.show();
            }

        }

        /**
         * Inflates one lydetrepnum row of up to three number/amount pairs. A jugada of "-1" marks
         * an empty slot: its cells are set INVISIBLE, which keeps their space in the layout, and
         * the matching amount is ignored. The v parameter is only reassigned locally.
         */
        private void AddRowView(View v, LayoutInflater inf, String jugada1, float monto1, String jugada2, float monto2, String jugada3, float monto3) {

            v = inf.inflate(R.layout.lydetrepnum, insertPoint, false);
            TextView tv1 = (TextView) v.findViewById(R.id.tv1);
            TextView tv2 = (TextView) v.findViewById(R.id.tv2);
            TextView tv3 = (TextView) v.findViewById(R.id.tv3);
            EditText edt1 = (EditText) v.findViewById(R.id.edt1);
            EditText edt2 = (EditText) v.findViewById(R.id.edt2);
            EditText edt3 = (EditText) v.findViewById(R.id.edt3);
            tv1.setText(jugada1);
            edt1.setText(modfecha.getNumDec(monto1));


            if (jugada2.equals("-1")) {
                tv2.setVisibility(View.INVISIBLE);
                edt2.setVisibility(View.INVISIBLE);
                tv2.setText("--");
            } else {
                tv2.setText(jugada2);
                edt2.setText(modfecha.getNumDec(monto2));
            }

            if (jugada3.equals("-1")) {
                tv3.setVisibility(View.INVISIBLE);
                edt3.setVisibility(View.INVISIBLE);
                tv3.setText("--");
            } else {
                tv3.setText(jugada3);
                edt3.setText(modfecha.getNumDec(monto3));
            }
            insertPoint.addView(v);

        }

        /**
         * Inflates one lydetrepnumd row, using only the first two pairs. jugada3 and monto3 are
         * accepted and never read, and a jugada2 of "-1" hides the second pair.
         */
        private void AddRowView2(View v, LayoutInflater inf, String jugada1, float monto1, String jugada2, float monto2, String jugada3, float monto3) {

            v = inf.inflate(R.layout.lydetrepnumd, insertPoint, false);
            TextView tv1 = (TextView) v.findViewById(R.id.tv1);
            TextView tv2 = (TextView) v.findViewById(R.id.tv2);
            TextView tv3 = (TextView) v.findViewById(R.id.tv3);
            EditText edt1 = (EditText) v.findViewById(R.id.edt1);
            EditText edt2 = (EditText) v.findViewById(R.id.edt2);
            EditText edt3 = (EditText) v.findViewById(R.id.edt3);
            tv1.setText(jugada1);
            edt1.setText(modfecha.getNumDec(monto1));


            if (jugada2.equals("-1")) {
                tv2.setVisibility(View.INVISIBLE);
                edt2.setVisibility(View.INVISIBLE);
                tv2.setText("--");
            } else {
                tv2.setText(jugada2);
                edt2.setText(modfecha.getNumDec(monto2));
            }

            insertPoint.addView(v);

        }

        /**
         * Runs on the UI thread before the fetch. It shows the progress dialog that onPostExecute
         * dismisses, with the app's dialog background.
         */
        @Override
        protected void onPreExecute() {

            dialog = ProgressDialog.show(ctx,
                    Html.fromHtml("<font color='#ffffff'>Reporte</font>"),
                    Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"),
                    false);
            dialog.getWindow().setBackgroundDrawableResource(
                    R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }


        /**
         * Builds the request from the current filters. The d parameter carries the station unless
         * estacion is "B999", l carries the lottery when isLote is set, fi and ff the dates, i the
         * device id and c the stored "cdc" value. The values are joined into the string as they
         * are, and the result goes through modfecha.getStrUrl before Transporte sends it.
         */
        @Override
        protected Void doInBackground(Void... params) {

            String url;


            if (estacion.equals("B999")) {

                if (isLote) {
                    url = datosEqp.getUrl()
                            + "/get_rp_nmrs_lv.php?i="
                            + datosEqp.getIdEqp()
                            + "&fi="
                            + fechInic
                            + "&ff="
                            + fechFin
                            + "&l=" + idlote
                            + "&c=" + settings.getString("cdc", "");
                } else {
                    url = datosEqp.getUrl()
                            + "/get_rp_nmrs_lv.php?i="
                            + datosEqp.getIdEqp()
                            + "&fi="
                            + fechInic
                            + "&ff="
                            + fechFin
                            + "&c=" + settings.getString("cdc", "");
                }
            } else {
                if (isLote) {
                    url = datosEqp.getUrl()
                            + "/get_rp_nmrs_lv.php?d="
                            + estacion
                            + "&i="
                            + datosEqp.getIdEqp()
                            + "&fi="
                            + fechInic
                            + "&ff="
                            + fechFin
                            + "&l=" + idlote
                            + "&c=" + settings.getString("cdc", "");
                } else {
                    url = datosEqp.getUrl()
                            + "/get_rp_nmrs_lv.php?d=" + estacion + "&i="
                            + datosEqp.getIdEqp() + "&fi=" + fechInic + "&ff="
                            + fechFin
                            + "&c=" + settings.getString("cdc", "");
                }
            }

            // refresca los datos ==========================
            Transporte servidor = new Transporte();
            // The reply is only stored here. All database and view changes wait for onPostExecute
            // on the UI thread.
            responseText = servidor.enviar(modfecha.getStrUrl(url));

            // Logs the URL and reply only when the showtraza string resource is "1".
            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + url);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * HONEYCOMB_MR2 is API 13, so from that level the file is shared at once. Below it, the read
     * permission is checked first, and when missing it is requested with REQUEST_CODE_READ_STORAGE
     * and the share continues in onRequestPermissionsResult.
     */
    private void solicitarPermisoYCompartirx() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Desde API 13 se comparte sin pedir permiso
            compartirDesdeDownloadsx(namefile);
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_READ_STORAGE);
            } else {
                compartirDesdeDownloadsx(namefile);
            }
        }
    }

    /**
     * Shares namefile only when the read-storage request was granted. A denial, or any other
     * request code, does nothing beyond the superclass call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_READ_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                compartirDesdeDownloadsx(namefile);
            }
        }
    }

    /**
     * Closes the database before starting goClass, then finishes so this screen is not left on the
     * back stack.
     */
    private void nextActivity() {

        ClosedbConn();
        Intent intent = new Intent();
        intent.setClass(ctx, goClass);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the database at the path from the dbpath string resource. Flag 0 is OPEN_READWRITE
     * without CREATE, so the file must already exist. A second call while open does nothing.
     */
    private void OpendbConn() {
        if (Conn == null) {
            Conn = SQLiteDatabase.openDatabase(getString(R.string.dbpath), null, 0);
        }
    }

    /**
     * Nulls the field after closing, so OpendbConn can reopen it and a repeated close does
     * nothing.
     */
    private void ClosedbConn() {
        if (Conn != null) {
            Conn.close();
            Conn = null;
        }
    }

}
