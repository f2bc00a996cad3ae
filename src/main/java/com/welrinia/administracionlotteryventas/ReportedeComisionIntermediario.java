/*
 * Shows a report of intermediary commissions fetched from a server, filtered by intermediary, bank
 * and a date range. onCreate opens the local SQLite database, fills two pick lists from its
 * INTERMEDIARIOS and BANCAS tables, sets both date bounds to today and runs the first report. Any
 * new intermediary, bank, start date or end date starts a new askRepVenNum task. That task reads
 * the shared fields fechInic, fechFin, idIntermed and idESTa to build the request URL, sends it
 * off the main thread, and fills the list and the two totals from the reply. The sentinels "I999"
 * and "B999" stand for all intermediaries and all banks, and Conn is closed before the activity
 * hands over to another screen.
 */
package com.welrinia.administracionlotteryventas;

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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class ReportedeComisionIntermediario extends AppCompatActivity {

    /**
     * Opened by OpendbConn at the start of onCreate, and closed and set back to null by
     * ClosedbConn before leaving; every rawQuery here needs it open.
     */
    SQLiteDatabase Conn = null;
    /**
     * Holds the target activity that ProximaActivity stores for nextActivity to start.
     */
    Class goClass;
    Context ctx;

    ModFecha modfecha;
    DatosEquipos datosEqp;
    ServerResponses clsResp;

    /**
     * Both bounds are kept as year-month-day and sent that way, while the date buttons show
     * day/month/year.
     */
    String fechInic = "";
    String fechFin = "";

    /**
     * Used by cargarxcc as the IDLOTERIA filter whenever the bank button does not read
     * "todas-bancas".
     */
    int idlote = -1;
    int idTipJug = -1;
    /**
     * "I999" means every intermediary and is sent as the i parameter; a pick holds the text before
     * the first dash, and a label with no dash leaves this empty.
     */
    String idIntermed = "I999";
    /**
     * "B999" means every bank and is sent as the e parameter; a pick holds the station part of the
     * "NOMBRE-ESTACION" label.
     */
    String idESTa="B999";
    Button btnFechaIni, btnFechaFin;
    DatePickerDialog datePickerDialog;


    int cline = 0, cjug = 0, linePage;
    TextView tvtotquin, tvTtvtotpal, tvtottrip, tvtotsup, tvtotp3, tvtotp4;
    EditText edtReg, edtTotal;
    Button btnLoterias, btnVolver, btnCompartir, btnTipo,btnBancas;
    ListView lvJugadas, listPedidos;
    int nuevapagina;
    PdfDocument pdfDocument;
    Canvas canvas;
    Paint paint;
    PdfDocument.Page paginaPrincipal;
    PdfDocument.PageInfo pageInfo;
    /**
     * The "perfil" preferences; their "cdc" value goes out as the c parameter of each report
     * request, and is empty when it is not set.
     */
    SharedPreferences settings;
    String namefile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportede_comision_intermediario);
        // Must run before the rawQuery calls below, which read the intermediary and bank lists
        // from Conn.
        OpendbConn();
        ctx = this;
        datosEqp = new DatosEquipos(ctx);
        modfecha = new ModFecha();
        settings = getSharedPreferences("perfil", Context.MODE_PRIVATE);

        edtReg = findViewById(R.id.edtReg);
        edtTotal = findViewById(R.id.edtTotal);
        lvJugadas = findViewById(R.id.lvJugadas);

        btnLoterias = findViewById(R.id.btnLoterias);
        btnVolver = findViewById(R.id.btnVolver);
        btnCompartir = findViewById(R.id.btnCompartir);
        btnTipo = findViewById(R.id.btnTipo);
        btnBancas=findViewById(R.id.btnBancas);
        // These starting labels match the "I999" and "B999" defaults, and cargarxcc tests the bank
        // label against "todas-bancas" after lowercasing it.
        btnBancas.setText("Todos-INTERMED.");
        btnLoterias.setText("Todas-BANCAS");

        // The first entry is the all-intermediaries choice, and each row after it is shown as
        // "ID-NOMBRE".
        final ArrayAdapter<String> arrIntermed = new ArrayAdapter<String>(ctx, android.R.layout.select_dialog_singlechoice);

        arrIntermed.add("Todos-INTERMED.");

        Cursor cursorPE = Conn.rawQuery("SELECT ID,NOMBRE FROM  INTERMEDIARIOS ORDER BY  NOMBRE ASC  ", null);
        if (cursorPE != null && cursorPE.moveToFirst()) {
            while (cursorPE.isAfterLast() == false) {
                arrIntermed.add(cursorPE.getString(0) + "-" + cursorPE.getString(1));
                cursorPE.moveToNext();
            }
        }
        // The cursor is closed once the adapter holds all rows, because the dialog reads from the
        // adapter and not from the cursor.
        cursorPE.deactivate();
        cursorPE.close();
        final AlertDialog.Builder dlgblsBancas = new AlertDialog.Builder(ctx);
        dlgblsBancas.setTitle("Seleccione el Intermed: ");
        dlgblsBancas.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // On a pick, a label such as "12-Norte" splits on "-" into ["12","Norte"], so idIntermed
        // becomes "12". The button then shows the label and the report is requested again.
        dlgblsBancas.setAdapter(arrIntermed, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(arrIntermed.getItem(which).toString().indexOf("-")>-1) {
                    if(arrIntermed.getItem(which).toString().equals("Todos-INTERMED."))
                    {idIntermed="I999";}
                    else
                    {String[] Select = arrIntermed.getItem(which).toString().split("-");
                        idIntermed=Select[0];}

                } else{   idIntermed="";}
                btnBancas.setText(arrIntermed.getItem(which).toString());
                new askRepVenNum().execute();

            }
        });

        // Export formats offered when the share button is pressed.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("PDF");
        arrayAdapter.add("EXCEL");
        final AlertDialog.Builder buildExport;
        buildExport = new AlertDialog.Builder(this);
        buildExport.setTitle("Seleccione el Formato: ");
        buildExport.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        buildExport.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    createPdf();
                } else if (which == 1) {
                    createExcelFile();
                }
            }
        });
        // The share button opens the format dialog; the chosen exporter saves and shares the file.
        btnCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buildExport.show();
            }
        });

        btnBancas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgblsBancas.show();
            }
        });

        final ArrayAdapter<String> arrayAdapterBancas = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
       // The all-banks entry is offered only when datosEqp.getIdRol() returns 1; other roles can
       // only pick one of the listed banks.
       if( datosEqp.getIdRol()==1) {
            arrayAdapterBancas.add("Todas-BANCAS");
        }

        // Rows are shown as "NOMBRE-ESTACION", sorted by station.
        Cursor cuBancas = Conn.rawQuery("SELECT NOMBRE,ESTACION FROM  BANCAS ORDER BY  ESTACION ASC  ", null);

        if (cuBancas != null && cuBancas.moveToFirst()) {
            while (cuBancas.isAfterLast() == false) {
                arrayAdapterBancas.add(cuBancas.getString(0)+"-"+cuBancas.getString(1));
                cuBancas.moveToNext();
            }
        }
        cuBancas.deactivate();
        cuBancas.close();
        final AlertDialog.Builder buildTipoJugs;
        buildTipoJugs = new AlertDialog.Builder(this);
        buildTipoJugs.setTitle("Seleccione la Banca");
        buildTipoJugs.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // On a pick, "Central-7" splits into ["Central","7"] and idESTa becomes "7"; the button
        // label is updated and the report reruns.
        buildTipoJugs.setAdapter(arrayAdapterBancas, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(arrayAdapterBancas.getItem(which).toString().indexOf("-")>-1) {
                    if(arrayAdapterBancas.getItem(which).toString().equals("Todas-BANCAS"))
                    {idESTa="B999";}
                    else
                    {String[] Select = arrayAdapterBancas.getItem(which).toString().split("-");
                    idESTa=Select[1];}

                } else{   idESTa="";}
                btnLoterias.setText(arrayAdapterBancas.getItem(which).toString());
                new askRepVenNum().execute();
            }
        });
        // btnTipo and btnLoterias both open the same bank dialog.
        btnTipo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buildTipoJugs.show();
            }
        });

        // A View keeps only one click listener, so the one set further down replaces this one, and
        // Back goes to Reportes.
        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProximaActivity(Configuracion.class);
            }
        });

        tvtotquin = (TextView) findViewById(R.id.tvtotquin);
        tvTtvtotpal = (TextView) findViewById(R.id.tvTtvtotpal);
        tvtottrip = (TextView) findViewById(R.id.tvtottrip);
        tvtotsup = (TextView) findViewById(R.id.tvtotsup);
        tvtotp3 = (TextView) findViewById(R.id.tvtotp3);
        tvtotp4 = (TextView) findViewById(R.id.tvtotp4);
        btnFechaIni = (Button) findViewById(R.id.btnFecha);
        btnFechaFin = (Button) findViewById(R.id.btnFechaFin);
        // Both bounds start at today, in the same display and query forms that the date pickers
        // write.
        btnFechaIni.setText(modfecha.getFecActEsp());
        fechInic = modfecha.getFecActIng();
        btnFechaFin.setText(modfecha.getFecActEsp());
        fechFin = modfecha.getFecActIng();

        btnLoterias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buildTipoJugs.show();
            }
        });

        // Closes the database first, because finish() ends this activity and nothing else here
        // would close Conn.
        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                // The picker always opens on the current date, not on the start date chosen
                // before.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                datePickerDialog = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker gives a zero-based month, so choosing the third month arrives
                        // as 2 and is written as 3; day and month pass through modfecha.isMenor in
                        // both the label and the query form.
                        btnFechaIni.setText(modfecha.isMenor(dayOfMonth) + "/" + modfecha.isMenor(month + 1) + "/" + year);
                        fechInic = year + "-" + modfecha.isMenor(month + 1) + "-" + modfecha.isMenor(dayOfMonth);
                        // The report reruns as soon as a date is set, with no check that the start
                        // is not after the end.
                        new askRepVenNum().execute();
                    }
                }, mYear, mMonth, mDay);
                // The dialog is its own button listener, so "Aceptar" commits the date through
                // onDateSet and "Cancelar" leaves both fields unchanged.
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar", datePickerDialog);
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", datePickerDialog);
                datePickerDialog.setTitle("Seleccione la fecha");
                datePickerDialog.show();
            }
        });
        // Same flow as the start date, but it writes btnFechaFin and fechFin.
        btnFechaFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                datePickerDialog = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        btnFechaFin.setText(modfecha.isMenor(dayOfMonth) + "/" + modfecha.isMenor(month + 1) + "/" + year);
                        fechFin = year + "-" + modfecha.isMenor(month + 1) + "-" + modfecha.isMenor(dayOfMonth);
                        new askRepVenNum().execute();
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar", datePickerDialog);
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", datePickerDialog);
                datePickerDialog.setTitle("Seleccione la fecha");
                datePickerDialog.show();
            }
        });
        // Initial load, for today only and with both "all" sentinels.
        new askRepVenNum().execute();

    }


    /**
     * True from API 23 on, the first level where dangerous permissions are granted at runtime.
     */
    protected boolean shouldAskPermissions() {
        return (Build.VERSION.SDK_INT > 22);
    }

    /**
     * Divides as a double, so (7, 2) gives 3.5 rather than 3; a zero divisor throws instead of
     * returning Infinity.
     */
    public double divideWithDecimal(int a, int b) {
        if (b == 0) {
            throw new ArithmeticException("División por cero");
        }
        return (double) a / b;
    }

    /**
     * The report's lines as the list shows them: intermediary, station, banca, sales, prizes and
     * the two commissions.
     */
    private String[] getLinea(buscResCuota fila) {
        return new String[]{fila.get1(), fila.get2(), fila.get5(), fila.get3(), fila.get4(), fila.get6(), fila.get7()};
    }

    private static final String[] TITULOS = {"INTERMEDIARIO", "ESTACION", "BANCA", "VENTA", "PREMIOS", "COM. VENTA", "COM. BENEF."};

    /**
     * Writes the rows of the list and their totals to an .xls in Downloads through MediaStore, as
     * ReportedeJugadas does, and shares it.
     */
    private void createExcelFile() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Rep_ComisionIntermediario_" + modfecha.getFecActEsp().replace("/", "-") + "_" + modfecha.getHora().replace(":", "_") + ".xls");
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/vnd.ms-excel");
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
        ContentResolver contentResolver = getContentResolver();
        Uri uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
        if (uri == null) {
            Toast.makeText(this, "Failed to create file", Toast.LENGTH_SHORT).show();
            return;
        }
        try (OutputStream outputStream = contentResolver.openOutputStream(uri)) {
            WritableWorkbook workbook = Workbook.createWorkbook(outputStream);
            WritableSheet sheet = workbook.createSheet("Comision de Intermediario", 0);
            sheet.addCell(new Label(0, 1, "REPORTE DE COMISION DE INTERMEDIARIO"));
            sheet.addCell(new Label(0, 2, "F INICIAL:" + modfecha.getFecEsp(fechInic) + " F FINAL:" + modfecha.getFecEsp(fechFin)));
            sheet.addCell(new Label(0, 3, "IMPRESO:" + modfecha.getHora()));
            sheet.addCell(new Label(0, 4, "INTERMEDIARIO:" + btnBancas.getText().toString()));
            sheet.addCell(new Label(0, 5, "BANCA:" + btnLoterias.getText().toString()));
            for (int c = 0; c < TITULOS.length; c++) sheet.addCell(new Label(c, 7, TITULOS[c]));
            int row = 8;
            for (int i = 0; lvJugadas.getAdapter() != null && i < lvJugadas.getAdapter().getCount(); i++, row++) {
                String[] linea = getLinea((buscResCuota) lvJugadas.getAdapter().getItem(i));
                for (int c = 0; c < linea.length; c++) sheet.addCell(new Label(c, row, linea[c]));
            }
            sheet.addCell(new Label(0, row + 1, "REG:" + edtReg.getText().toString()));
            sheet.addCell(new Label(6, row + 1, "TOTAL:" + edtTotal.getText().toString()));
            workbook.write();
            workbook.close();
            namefile = file.getName();
            compartirDesdeDownloadsx(namefile);
        } catch (IOException | WriteException e) {
            e.printStackTrace();
            datosEqp.showMsg("ERROR CREANDO ARCHIVO: " + e.getMessage());
        }
    }

    /**
     * Draws the same rows and totals on A4 pages, saves the PDF to Downloads and shares it.
     */
    private void createPdf() {
        pdfDocument = new PdfDocument();
        linePage = 0;
        nuevapagina = 1;
        pageInfo = new PdfDocument.PageInfo.Builder(595, 842, nuevapagina).create(); // Tamaño A4
        paginaPrincipal = pdfDocument.startPage(pageInfo);
        canvas = paginaPrincipal.getCanvas();
        paint = new Paint();
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(14);
        cline = 35;
        canvas.drawText(CentrarEspacio("REPORTE DE COMISION DE INTERMEDIARIO", 60), 20, cline, paint);
        paint.setTextSize(8);
        addpdfLine(12);
        canvas.drawText("F INICIAL:" + modfecha.getFecEsp(fechInic) + " F FINAL:" + modfecha.getFecEsp(fechFin) + " IMPRESO:" + modfecha.getHora(), 20, cline, paint);
        addpdfLine(12);
        canvas.drawText("INTERMEDIARIO:" + btnBancas.getText().toString() + "  BANCA:" + btnLoterias.getText().toString(), 20, cline, paint);
        addpdfLine(16);
        canvas.drawText(getLineaPdf(TITULOS), 20, cline, paint);
        addpdfLine(0);
        for (int i = 0; lvJugadas.getAdapter() != null && i < lvJugadas.getAdapter().getCount(); i++) {
            canvas.drawText(getLineaPdf(getLinea((buscResCuota) lvJugadas.getAdapter().getItem(i))), 20, cline, paint);
            addpdfLine(0);
        }
        canvas.drawText("REG:" + edtReg.getText().toString(), 20, cline, paint);
        canvas.drawText("TOTAL:" + edtTotal.getText().toString(), 400, cline, paint);
        pdfDocument.finishPage(paginaPrincipal);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Rep_ComisionIntermediario_" + modfecha.getFecActEsp().replace("/", "-") + "_" + modfecha.getHora().replace(":", "_") + ".pdf");
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        boolean flg = true;
        try {
            pdfDocument.writeTo(outputStream);
            savePdfToDownloads(outputStream.toByteArray(), file.getName());
        } catch (IOException e) {
            e.printStackTrace();
            datosEqp.showMsg("Error al crear PDF: " + e.getMessage());
            flg = false;
        }
        pdfDocument.close();
        if (flg) {
            namefile = file.getName();
            compartirDesdeDownloadsx(namefile);
        }
    }

    private String getLineaPdf(String[] linea) {
        StringBuilder sb = new StringBuilder();
        for (String campo : linea) sb.append(CompletarD(campo.length() > 13 ? campo.substring(0, 13) : campo, 14));
        return sb.toString();
    }

    public void savePdfToDownloads(byte[] data, String fileName) {
        ContentResolver resolver = getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
        try {
            Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            if (uri != null) {
                try (OutputStream outputStream = resolver.openOutputStream(uri)) {
                    outputStream.write(data);
                    outputStream.flush();
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "Failed to save: " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Moves the baseline down, 13 points for f 0, 15 below 16 and 25 from 16 on, and starts a new
     * page after 50 lines.
     */
    private void addpdfLine(int f) {
        linePage++;
        cline += f == 0 ? 13 : f < 16 ? 15 : 25;
        if (linePage >= 50) {
            nuevapagina += 1;
            pdfDocument.finishPage(paginaPrincipal);
            cline = 55;
            pageInfo = new PdfDocument.PageInfo.Builder(595, 842, nuevapagina).create(); // Tamaño A4
            paginaPrincipal = pdfDocument.startPage(pageInfo);
            canvas = paginaPrincipal.getCanvas();
            linePage = 1;
        }
    }

    /**
     * Shares an existing file through a content URI from the app's FileProvider authority. The
     * MIME type is guessed from the file extension, and a missing file only shows a toast.
     */
    public void compartirArchivo(File archivo, String tituloVentana) {
        if (!archivo.exists()) {
            Toast.makeText(this, "Archivo no existe", Toast.LENGTH_SHORT).show();
            return;
        }

        Uri uri = FileProvider.getUriForFile(
                this,
                "com.welrinia.administracionlotteryventas.provider",
                archivo
        );

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(URLConnection.guessContentTypeFromName(archivo.getName()));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Each app that can handle the send intent also gets an explicit read grant on the URI, on
        // top of the flag carried by the intent.
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        startActivity(Intent.createChooser(intent, tituloVentana));
    }


    /**
     * Pads alternately on the left and the right up to tamano. For ("ab", 5), cent is 3: " ab",
     * then " ab ", then "  ab ", so an odd extra space lands on the left. Text already at or above
     * tamano comes back unchanged.
     */
    public String CentrarEspacio(String texto, int tamano) {
        int cent = tamano - texto.length();
        for (int i = 0; i < cent; i++) {
            if (i % 2 == 0)
                texto = " " + texto;
            else
                texto = texto + " ";
        }
        return texto;
    }

    /**
     * Pads on the left up to tamano, so ("7", 3) gives "  7"; longer text is returned as is.
     */
    public String CompletarI(String texto, int tamano) {
        int length = texto.length();
        int total = tamano - length;
        for (int i = 0; i < total; i++) {
            texto = " " + texto;
        }
        return texto;
    }

    /**
     * Pads on the right up to tamano, so ("7", 3) gives "7  "; longer text is returned as is.
     */
    public String CompletarD(String texto, int tamano) {
        int length = texto.length();
        int total = tamano - length;
        for (int i = 0; i < total; i++) {
            texto = texto + " ";
        }
        return texto;
    }


    /**
     * Rounds toward positive infinity before truncating, so 2.1 gives 3 and -2.5 gives -2.
     */
    public int roundUpToNearestInteger(double number) {
        return (int) Math.ceil(number);
    }


    /**
     * Looks the name up in the public Downloads folder and shares it like compartirArchivo. The
     * difference is the URI: a content URI is used on API 24 and above and a plain file URI below
     * that.
     */
    public void compartirDesdeDownloadsx(String nombreArchivo) {
        Log.e("CCCCCC","nombreArchivo: "+nombreArchivo);
        File archivo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), nombreArchivo);

        if (!archivo.exists()) {
            Toast.makeText(this, "Archivo no encontrado", Toast.LENGTH_SHORT).show();
            return;
        }

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                    this,
                    "com.welrinia.administracionlotteryventas.provider",
                    archivo
            );
        } else {
            uri = Uri.fromFile(archivo);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(URLConnection.guessContentTypeFromName(archivo.getName()));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Otorgar permisos de lectura a todas las apps que pueden recibir el archivo
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        startActivity(Intent.createChooser(intent, "Compartir " + nombreArchivo));
    }


    private int getIdLoteTipoJug(String jug) {
        if (jug.equals("Todos")) {
            return -1;
        } else if (jug.equals("Quinielas")) {
            return 1;
        } else if (jug.equals("Pales")) {
            return 2;
        } else if (jug.equals("Tripletas")) {
            return 3;
        }
        return -1;
    }

    /**
     * Totals local ticket quantities per JUGADA for valid type-1 tickets between the two dates.
     * The IDLOTERIA filter is added only when a single bank is selected, and the row count and
     * total go to edtReg and edtTotal.
     */
    private void cargarxcc()
    {
        Cursor cursorPE = null;
        if(btnLoterias.getText().toString().toLowerCase().equals("todas-bancas"))
        {
            // BETWEEN includes both fechInic and fechFin, so a single-day range still matches
            // tickets on that day.
            cursorPE = Conn.rawQuery("SELECT sum(CANTIDAD),JUGADA   FROM TICKET  join DETATICKET on DETATICKET.ID =TICKET.ID WHERE FECHA BETWEEN '" + fechInic + "' AND '" + fechFin + "'    AND TIPO=1 AND   VALIDO=1  group by JUGADA  ORDER BY JUGADA ASC", null);
        }
        else{
            cursorPE = Conn.rawQuery("SELECT sum(CANTIDAD), JUGADA  FROM TICKET  join DETATICKET on DETATICKET.ID =TICKET.ID WHERE FECHA BETWEEN '" + fechInic + "' AND '" + fechFin + "'  AND TIPO=1 AND VALIDO=1 AND IDLOTERIA=" + idlote + "  group by JUGADA   ORDER BY JUGADA ASC ", null);
        }
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        getLayoutInflater();
        // For groups summing 10, 4 and 6: cjugs=3 and tpj1=20, while tpj2 takes only the first
        // group (10) and tpj3 only the second (4).
        int tpj1 = 0, tpj2 = 0, tpj3 = 0, cjugs=0;
        if (cursorPE != null && cursorPE.moveToFirst()) {
            cjugs= cursorPE.getCount();
            int linea = 1;
            while (cursorPE.isAfterLast() == false) {
                tpj1 = tpj1 + cursorPE.getInt(0);

                if (linea == 1) {
                    tpj2 = tpj2 + cursorPE.getInt(0);
                } else if (linea == 2) {
                    tpj3 = tpj3 + cursorPE.getInt(0);
                }
                linea++;
                cursorPE.moveToNext();
            }
        }
        cursorPE.deactivate();
        cursorPE.close();

        // The number of JUGADA groups goes to edtReg and their summed quantity to edtTotal, both
        // formatted by modfecha.getNumEnt.
        edtReg.setText(modfecha.getNumEnt(cjugs));
        edtTotal.setText( modfecha.getNumEnt(tpj1));


    }

    /**
     * The settings item is consumed without any action, and all other items go to the superclass.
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
     * An AsyncTask instance can execute only once, so every refresh creates a new askRepVenNum.
     * onPreExecute and onPostExecute run on the UI thread around the network call in
     * doInBackground.
     */
    public class askRepVenNum extends AsyncTask<Void, Void, Void> {

        String url;
        /**
         * Starts empty, and onPostExecute treats a still-empty reply as a failed request.
         */
        String responseText = "";
        String transfVia = "";
        Transporte objTr;
        final DlgHandler handler = new DlgHandler();
        android.app.AlertDialog.Builder dialogo;
        ProgressDialog dialog = null;

        @Override
        protected void onPreExecute() {
            // Shown before the request with a white title and a yellow message, then dismissed
            // first thing in onPostExecute.
            dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Reporte Comision de Intermediario</font>"), Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }

        @Override
        protected Void doInBackground(Void... completo) {
            // Picks one of four URLs by whether each filter is its sentinel, and transfVia records
            // which one (A to D) for the trace log. All four send the same parameters and pass the
            // sentinels literally; for example intermediary "12" with all banks gives via C with
            // "&i=12&e=B999".
            if(idIntermed.equals("I999"))
            {
                if(idESTa.equals("B999")) {
                    url = datosEqp.getUrl() + "/get_rp_cdrintrm_lv.php?idd=" + datosEqp.getIdEqp() + "&fi=" + fechInic + "&ff=" + fechFin + "&c=" + settings.getString("cdc", "")+"&i=I999&e=B999";
                    transfVia = "A";
                }
                else{
                    url = datosEqp.getUrl() + "/get_rp_cdrintrm_lv.php?idd=" + datosEqp.getIdEqp() + "&fi=" + fechInic + "&ff=" + fechFin + "&c=" + settings.getString("cdc", "")+"&i=I999&e="+idESTa;
                    transfVia = "B";
                }
            }
            else{
                if(idESTa.equals("B999")) {
                    url = datosEqp.getUrl() + "/get_rp_cdrintrm_lv.php?idd=" + datosEqp.getIdEqp() + "&fi=" + fechInic + "&ff=" + fechFin + "&c=" + settings.getString("cdc", "")+"&i="+idIntermed+"&e=B999";
                    transfVia = "C";
                }
                else{
                    url = datosEqp.getUrl() + "/get_rp_cdrintrm_lv.php?idd=" + datosEqp.getIdEqp() + "&fi=" + fechInic + "&ff=" + fechFin + "&c=" + settings.getString("cdc", "")+"&i="+idIntermed+"&e="+idESTa;
                    transfVia = "D";
                }
            }


            objTr = new Transporte();
            // The URL goes through modfecha.getStrUrl before Transporte.enviar, and the reply is
            // kept for onPostExecute.
            responseText = objTr.enviar(modfecha.getStrUrl(url));
            // The trace lines are logged only when the showtraza string resource is "1".
            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[VIA]: " + transfVia);
                Log.e("ERR INI", "[URLString]: " + url);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            String[] tokenizador;
            if (dialog != null) {
                dialog.dismiss();
            }
            int index = 0;

                // The list and both totals are cleared first, so results from an earlier run never
                // stay on screen after an error or an empty result.
                lvJugadas.setAdapter(null);
                edtReg.setText("0");
                edtTotal.setText("0");

            if (!responseText.equals("")) {

                clsResp = new ServerResponses(responseText, ctx);
                // A reply of "OK" with message "0" means no tickets in the range; any other "OK"
                // message carries the rows.
                if (clsResp.getResp().equals("OK")) {
                    if (clsResp.getMsgOnly().equals("0")) {
                        datosEqp.Toast("No se han encontrado ticket para esta fecha (" + modfecha.getFecEsp(fechInic) + ") y ( " + modfecha.getFecEsp(fechFin) + ") ");
                    } else {

                          ArrayList<buscResCuota> lstSort; //ArrayList para el listView
                        buscResCuota itemBusc;
                        lstSort = new ArrayList<buscResCuota>();
                        // Rows are separated by "!" and fields by ";". Each row must have at least
                        // seven fields, indexes 0 to 6. Field 6 goes to column 1, field 0 to
                        // column 2, field 1 to column 5, and fields 2 to 5 are formatted as
                        // decimals into columns 3, 4, 6 and 7.
                        tokenizador = clsResp.getMsgOnly().split("!");
                        float tipinter=0;
                            for (index = 0; index < tokenizador.length; index++) {
                                String[] detreg = tokenizador[index].split(";");
                                itemBusc = new buscResCuota();
                                itemBusc.set1(detreg[6]);
                                itemBusc.set2(detreg[0]);
                                itemBusc.set3(modfecha.getNumDec(modfecha.getTextFloatVal(detreg[2])));
                                itemBusc.set4(modfecha.getNumDec(modfecha.getTextFloatVal(detreg[3])));
                                itemBusc.set5(detreg[1]);
                                itemBusc.set6(modfecha.getNumDec(modfecha.getTextFloatVal(detreg[4])));
                                itemBusc.set7(modfecha.getNumDec(modfecha.getTextFloatVal(detreg[5])));
                                // The grand total adds fields 4 and 5 of every row; rows with 10.5
                                // and 2, then 3 and 0, give 15.5.
                                tipinter=tipinter+modfecha.getTextFloatVal(detreg[4])+modfecha.getTextFloatVal(detreg[5]);
                                itemBusc.setCol(1);
                                lstSort.add(itemBusc);
                        }
                        // The list shows lstSort through AdapBaseCuota, and edtReg gets the row
                        // count, not a ticket count.
                        lvJugadas.setAdapter(new AdapBaseCuota(ctx, lstSort, 16));
                        edtReg.setText(modfecha.getNumEnt(tokenizador.length));
                        edtTotal.setText(modfecha.getNumDec(tipinter));
                    }
                } else {
                    // A reply other than "OK" only shows the server's message, and the fields stay
                    // at 0.
                    datosEqp.showMsg(clsResp.getMsg());
                }
            } else {
                dialogo = new android.app.AlertDialog.Builder(ctx);
                // An empty reply asks whether to retry. "SI" starts a fresh task with the same
                // filters and dates, and "NO" leaves the cleared screen.
                dialogo.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setMessage("No se pudo enviar el ticket, Desea tratar de enviar nuevamente?").setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        new askRepVenNum().execute();
                    }
                });
                dialogo.show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Stores the target and delegates to nextActivity, which closes the database before starting
     * it.
     */
    private void ProximaActivity(Class clase) {
        goClass = clase;
        nextActivity();
    }

    /**
     * Closes Conn before switching screens and finishes this activity, so the screen the user left
     * stays off the back stack.
     */
    private void nextActivity() {
        ClosedbConn();
        Intent intent = new Intent();
        intent.setClass(ctx, goClass);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the database at the path held in the dbpath string resource, read-write, and does
     * nothing when Conn is already open.
     */
    private void OpendbConn() {
        if (Conn == null) {
            Conn = SQLiteDatabase.openDatabase(getString(R.string.dbpath), null, SQLiteDatabase.OPEN_READWRITE);
        }
    }

    /**
     * Setting Conn back to null lets OpendbConn open it again and makes a second close do nothing.
     */
    private void ClosedbConn() {
        if (Conn != null) {
            Conn.close();
            Conn = null;
        }
    }

    private void addtpjTitle(View vista, LayoutInflater layoutInflater, int activar) {

    }

}
