/*
 * STAND-IN for the app's PHP back end, which can't be had. A small HTTP/1.0 server on a plain
 * ServerSocket (the JDK's HttpServer refuses the raw '|' the app puts in its queries) that answers
 * each NAME.php the app calls under /loterias, in the reply format its callers parse: "OK|data" or
 * "ERROR|message", "OK|0" when a list is empty. It keeps its data in memory, loaded from
 * stubs/backend/seed.txt, and works every answer out of that data and the request.
 * Start: java stubs/backend/lvbackend/Backend.java [port] [seed file]   (port 8089 by default,
 * the one R.string.urlcon and R.string.urlsms point at).
 */
package lvbackend;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Backend {

    private static final String[] DETALLE = {"eslogan", "telefono", "tiempoanul", "pie", "reqserieanul",
            "reqseriepago", "permguardar", "permimprimir", "permenvwhat", "permcombnum", "permanultck",
            "permpagartck", "imptckver", "limiteventa", "cantjugxticket", "limmaxticket", "vendedorpie", "limmaxdia"};
    // The order of the d parameter of set_mod_ban_lv.php, as CrearBanca joins it.
    private static final String[] MODBAN = {"estacion", "nombre", "eslogan", "direccion", "telefono", "pie",
            "tiempoanul", "estado", "permanultck", "reqserieanul", "reqseriepago", "permimprimir", "permenvwhat",
            "permcombnum", "imptckver", "limiteventa", "cantjugxticket", "limmaxticket", "vendedorpie", "limmaxdia"};

    private final Map<String, List<Map<String, String>>> db = new HashMap<>();
    private final ServerSocket server;
    private final List<String> sms = new ArrayList<>();

    public Backend(int port, Path seed) throws IOException {
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|");
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i < f.length; i++) {
                String[] kv = f[i].split("=", 2);
                row.put(kv[0], kv[1].equals("hoy") ? today() : kv[1]);
            }
            rows(f[0]).add(row);
        }
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "lvbackend");
        t.setDaemon(true);
        t.start();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new Backend(port, Paths.get(args.length > 1 ? args[1] : "stubs/backend/seed.txt"));
        System.out.println("Back-end stand-in on http://localhost:" + port + "/loterias");
        Thread.currentThread().join();
    }

    public void stop() throws IOException {
        server.close();
    }

    /** The messages that setsms.php received, as the app sent them. */
    public synchronized List<String> messages() {
        return new ArrayList<>(sms);
    }

    public synchronized List<Map<String, String>> rows(String table) {
        return db.computeIfAbsent(table, k -> new ArrayList<>());
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                String request = in.readLine();
                String line;
                while ((line = in.readLine()) != null && !line.isEmpty()) { }
                String body = request == null ? "" : answer(request.split(" ")[1]);
                byte[] b = body.getBytes(StandardCharsets.UTF_8);
                OutputStream out = s.getOutputStream();
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + b.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(b);
                out.flush();
            } catch (IOException e) {
                if (!server.isClosed()) e.printStackTrace();
            }
        }
    }

    synchronized String answer(String target) {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> p = new HashMap<>();
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                if (pair.isEmpty()) continue;
                String[] kv = pair.split("=", 2);
                p.put(kv[0], decode(kv.length > 1 ? kv[1] : ""));
            }
        }
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
        try {
            if (name.equals("validcli_lv")) {
                Map<String, String> c = first("cliente", r -> r.get("codigo").equals(p.get("u")));
                return c == null ? "ERROR|Codigo de cliente no registrado" : "OK|" + c.get("cdc");
            }
            if (name.equals("setsms")) {
                sms.add(p.get("p"));
                return "OK|" + p.get("p");
            }
            if (first("cliente", r -> r.get("cdc").equals(p.getOrDefault("c", ""))) == null)
                return "ERROR|Cliente no registrado";
            return reply(name, p);
        } catch (RuntimeException e) {
            return "ERROR|Solicitud no valida: " + e;
        }
    }

    private String reply(String name, Map<String, String> p) {
        switch (name) {
            case "inicio3_lv": {
                Map<String, String> u = first("usuario", r -> r.get("usuario").equals(p.get("u")) && r.get("password").equals(p.get("p")));
                if (u == null) return "ERROR|Usuario o contrasena incorrectos";
                if (!u.get("estado").equals("1")) return "ERROR|Usuario inactivo";
                List<Map<String, String>> bancas = u.get("rol").equals("1") ? rows("banca")
                        : list("banca", b -> (";" + u.get("bancas") + ";").contains(";" + b.get("id") + ";"));
                return "OK|Bienvenido " + u.get("nombre") + "|" + loterias() + "|"
                        + join(bancas, "~", "id", "estacion", "idestacion", "nombre", "direccion", "idcontrolpago", "estado")
                        + "|" + u.get("id") + "|" + u.get("perms") + "|" + u.get("rol");
            }
            case "mn_lotecli_lv": return loteria(p);
            case "mn_stcntprmlt_lv":
                lote(p.get("l")).put("cantprem", p.get("cp"));
                return "OK|" + loterias();
            case "get_list_lotexcli_lv":
                return "OK|" + join(rows("loteria"), ";", "id", "abrev", "nombre", "lav", "sab", "dom");
            case "get_lst_prmxcl_lv": return premios(p);
            case "get_list_ban_lv": return "OK|" + join(rows("banca"), "~", "id", "estacion", "idestacion", "nombre", "direccion", "idcontrolpago", "estado");
            case "set_actina_ban_lv": {
                String[] e = p.get("p").split("\\|");
                banca(e[0]).put("estado", e[1]);
                return "OK|" + e[1];
            }
            case "set_autban_lv":
                banca(p.get("d")).put("autorizada", "1");
                return "OK|Banca autorizada";
            case "get_deta_ban_lv": return "OK|" + join(List.of(banca(p.get("p"))), "~", DETALLE);
            case "set_mod_ban_lv": {
                String[] d = p.get("d").split("\\|", -1);
                Map<String, String> b = first("banca", r -> r.get("estacion").equals(d[0]));
                if (b == null) {
                    b = new LinkedHashMap<>();
                    b.put("id", String.valueOf(rows("banca").size() + 1));
                    b.put("idestacion", "EQ" + d[0]);
                    b.put("idcontrolpago", "1");
                    b.put("permguardar", "1");
                    b.put("permpagartck", "1");
                    rows("banca").add(b);
                }
                for (int i = 0; i < MODBAN.length; i++) b.put(MODBAN[i], d[i]);
                return "OK|" + join(List.of(b), "~", "id", "estacion", "idestacion", "nombre", "direccion", "idcontrolpago", "estado",
                        "eslogan", "telefono", "tiempoanul", "pie", "reqserieanul", "reqseriepago", "permguardar", "permimprimir",
                        "permenvwhat", "permcombnum", "permanultck", "permpagartck", "imptckver", "vendedorpie", "limmaxdia");
            }
            case "set_rstblc_ban_lv":
                banca(p.get("d")).put("desde", today());
                return "OK|Se ha restablecido el balance";
            case "set_modus_lv": {
                Map<String, String> b = banca(p.get("e"));
                if (p.containsKey("b")) return "OK|" + b.get("nomusu") + ";" + b.get("usuario");
                b.put("usuario", p.get("u"));
                b.put("password", p.get("p"));
                b.put("nomusu", p.get("n"));
                return "OK|Usuario guardado";
            }
            case "set_modcms_lv": return values(banca(p.get("e")), p, "cv=v", "cb=cb");
            case "set_modcmsintrm_lv": return values(banca(p.get("e")), p, "cvi=v", "cbi=cb", "idinter=id");
            case "set_modctlpgs_lv": return control("ctlpgs" + p.get("e"), p, "q1", "q2", "q3", "p1", "p2", "t1", "t2", "s");
            case "set_modctlnmrsxban_lv": return control("ctlnum" + p.get("e"), p, "q1", "p1", "t1", "s", "p3", "p4");
            case "set_modctlnmrs_lv": return control("ctlnum", p, "q1", "p1", "t1", "s", "p3", "p4");
            case "set_cnfmscnf_lv": return control("masconf", p, "sple", "cnmlt", "bsnumat", "clnumat");
            case "set_modctlnmrsbca_spc_lv": return limites("limite" + p.get("e") + "_" + p.get("lote"), p);
            case "set_modctlnmrs_spc_lv": return limites("limite", p);
            case "set_modctlprec_lv": {
                String[] k = {"q", "p", "t", "s", "p3", "p4"};
                if (!p.containsKey("b"))
                    for (int i = 0; i < k.length; i++) precio(i + 1).put("precio", p.get(k[i]));
                return "OK|" + or0(join(rows("precio"), ";", "tipo", "precio"));
            }
            case "set_ltrspp_lv": {
                if (p.containsKey("d")) {
                    String par = lote(p.get("lp")).put("idlotesuper", "-1");
                    if (!par.equals("-1")) lote(par).put("idlotesuper", "-1");
                } else if (p.containsKey("le")) {
                    lote(p.get("lp")).put("idlotesuper", p.get("le"));
                    lote(p.get("le")).put("idlotesuper", p.get("lp"));
                }
                return "OK|" + or0(ended(join(list("loteria", l -> !l.get("idlotesuper").equals("-1")), ";", "id", "idlotesuper")));
            }
            case "set_modintrmdr_spc_lv": return registro("intermediario", p, "nombre=n", "telefono=t", "nota=nt");
            case "set_crusustm_spc_lv": return registro("usuario", p, "nombre=n", "usuario=u", "password=p", "rol=tp");
            case "set_modusdm_lv": {
                Map<String, String> u = first("usuario", r -> r.get("rol").equals("1"));
                if (p.containsKey("b")) return "OK|" + u.get("usuario") + ";" + u.get("nombre");
                if (!u.get("password").equals(p.get("pa"))) return "ERROR|La contrasena actual no es correcta";
                u.put("usuario", p.get("u"));
                u.put("password", p.get("p"));
                u.put("nombre", p.get("n"));
                return "OK|Usuario modificado";
            }
            case "get_banxusrs_lv": {
                Map<String, String> u = byId("usuario", p.get("u"));
                if (p.containsKey("b")) return "OK|" + or0(u.getOrDefault("bancas", ""));
                u.put("bancas", p.get("lsb"));
                return "OK|Bancas asignadas";
            }
            case "set_modpermusdm_lv": {
                Map<String, String> u = byId("usuario", p.get("u"));
                if (!p.containsKey("b")) {
                    StringBuilder s = new StringBuilder();
                    for (int i = 0; i < 14; i++) s.append(i > 0 ? ";" : "").append(p.get("p" + i));
                    u.put("perms", s.toString());
                }
                return "OK|" + u.get("perms");
            }
            case "get_list_tck_ban_lv": {
                StringBuilder s = new StringBuilder();
                for (Map<String, String> t : tickets(p.get("e"), p.get("fi"), p.get("ff"), null))
                    s.append(s.length() > 0 ? "!" : "").append(t.get("estacion")).append('~').append(banca(t.get("estacion")).get("nombre"))
                            .append('~').append(t.get("numero")).append('~').append(t.get("fecha")).append('~').append(num(monto(t)))
                            .append('~').append(t.get("estado")).append('~').append(num(premio(t)));
                return "OK|" + or0(s.toString());
            }
            case "get_dttck_lv": {
                Map<String, String> t = ticket(p.get("d"), p.get("t"));
                if (t == null) return "OK|0";
                List<Map<String, String>> js = jugadas(t);
                StringBuilder s = new StringBuilder(String.join(";", t.get("numero"), t.get("fecha"), num(monto(t)), t.get("estado"),
                        num(premio(t)), String.valueOf(js.size()), t.get("pagado"), t.get("hora"), t.getOrDefault("anuladopor", ""),
                        t.getOrDefault("fechaanul", ""), t.getOrDefault("horaanul", ""), t.getOrDefault("pagadopor", ""),
                        t.getOrDefault("fechapag", ""), t.getOrDefault("horapag", ""), t.get("registradopor"))).append('$');
                for (int i = 0; i < js.size(); i++) {
                    Map<String, String> j = js.get(i);
                    s.append(i > 0 ? "!" : "").append(String.join(";", j.get("idloteria"), j.get("idjugada"), j.get("jugada"),
                            j.get("cantidad"), j.get("importe"), num(pago(j, t)), lote(j.get("idloteria")).get("idlotesuper")));
                }
                return "OK|" + s;
            }
            case "set_anltckc_lv": {
                Map<String, String> t = ticket(p.get("e"), p.get("t"));
                if (t == null || !t.get("estado").equals("1")) return "OK|0";
                t.put("estado", "0");
                t.put("anuladopor", p.get("nu"));
                t.put("fechaanul", today());
                t.put("horaanul", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
                return "OK|" + t.get("numero");
            }
            case "set_pgrtckc_lv": {
                Map<String, String> t = ticket(p.get("e"), p.get("t"));
                if (t == null) return "ERROR|No se encontro el ticket";
                if (!t.get("estado").equals("1")) return "ERROR|El ticket esta anulado";
                if (premio(t) <= 0) return "ERROR|El ticket no tiene premio";
                if (t.get("pagado").equals("1")) return "ERROR|El ticket ya fue pagado";
                t.put("pagado", "1");
                t.put("pagadopor", p.get("nu"));
                t.put("fechapag", today());
                t.put("horapag", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
                return "OK|" + t.get("numero");
            }
            case "get_cuadrban_lv": {
                int val = 0, nul = 0, pag = 0, nopag = 0;
                double mval = 0, mnul = 0, mpag = 0, mnopag = 0, cv = 0, cb = 0;
                for (Map<String, String> b : bancas(p.get("d"))) {
                    double vb = 0, pr = 0;
                    for (Map<String, String> t : tickets(b.get("estacion"), p.get("fi"), p.get("ff"), null)) {
                        if (!t.get("estado").equals("1")) { nul++; mnul += monto(t); continue; }
                        val++; vb += monto(t);
                        double pt = premio(t);
                        pr += pt;
                        if (pt > 0 && t.get("pagado").equals("1")) { pag++; mpag += pt; }
                        else if (pt > 0) { nopag++; mnopag += pt; }
                    }
                    mval += vb;
                    double c = vb * dbl(b.get("cv")) / 100;
                    cv += c;
                    cb += Math.max(0, vb - c - pr) * dbl(b.get("cb")) / 100;
                }
                if (val + nul == 0) return "OK|0";
                return "OK|" + val + ";" + nul + ";" + num(mval) + ";" + num(mnul) + ";" + pag + ";" + nopag + ";"
                        + num(mpag) + ";" + num(mnopag) + ";" + num(cv) + ";" + num(cb);
            }
            case "get_rp_vtxbc_lv":
            case "get_rp_vtxbcdt_lv": {
                StringBuilder s = new StringBuilder();
                for (Map<String, String> b : rows("banca")) {
                    double[] tipo = new double[7];
                    double pr = 0;
                    for (Map<String, String> t : tickets(b.get("estacion"), p.get("fi"), p.get("ff"), p.get("l"))) {
                        if (!t.get("estado").equals("1")) continue;
                        for (Map<String, String> j : jugadas(t)) {
                            if (p.get("l") != null && !j.get("idloteria").equals(p.get("l"))) continue;
                            tipo[0] += dbl(j.get("importe"));
                            tipo[Integer.parseInt(j.get("idjugada"))] += dbl(j.get("importe"));
                            pr += pago(j, t);
                        }
                    }
                    if (tipo[0] == 0) continue;
                    s.append(s.length() > 0 ? "!" : "").append(b.get("id")).append('~').append(b.get("estacion")).append('~').append(b.get("nombre"));
                    if (name.equals("get_rp_vtxbc_lv"))
                        s.append('~').append(num(tipo[0])).append('~').append(num(tipo[0] * dbl(b.get("cv")) / 100)).append('~')
                                .append(num(pr)).append('~').append(b.get("cb"));
                    else for (int i = 1; i <= 6; i++) s.append('~').append(num(tipo[i]));
                }
                return "OK|" + or0(s.toString());
            }
            case "get_rp_cdrintrm_lv": {
                StringBuilder s = new StringBuilder();
                for (Map<String, String> b : bancas(p.get("e"))) {
                    Map<String, String> in = first("intermediario", r -> r.get("id").equals(b.get("idinter")));
                    if (in == null || !(p.get("i").equals("I999") || p.get("i").equals(in.get("id")))) continue;
                    double vb = 0, pr = 0;
                    for (Map<String, String> t : tickets(b.get("estacion"), p.get("fi"), p.get("ff"), null))
                        if (t.get("estado").equals("1")) { vb += monto(t); pr += premio(t); }
                    double c = vb * dbl(b.get("cvi")) / 100;
                    s.append(s.length() > 0 ? "!" : "").append(String.join(";", b.get("estacion"), b.get("nombre"), num(vb), num(pr),
                            num(c), num(Math.max(0, vb - c - pr) * dbl(b.get("cbi")) / 100), in.get("nombre")));
                }
                return "OK|" + or0(s.toString());
            }
            case "get_rp_nmrs_lv": {
                List<Map<String, Double>> tipos = new ArrayList<>();
                for (int i = 0; i < 6; i++) tipos.add(new TreeMap<>());
                boolean hay = false;
                for (Map<String, String> t : tickets(p.get("d"), p.get("fi"), p.get("ff"), p.get("l"))) {
                    if (!t.get("estado").equals("1")) continue;
                    for (Map<String, String> j : jugadas(t)) {
                        if (p.get("l") != null && !j.get("idloteria").equals(p.get("l"))) continue;
                        tipos.get(Integer.parseInt(j.get("idjugada")) - 1).merge(j.get("jugada"), dbl(j.get("importe")), Double::sum);
                        hay = true;
                    }
                }
                if (!hay) return "OK|0";
                // A seventh part ends the reply, so that String.split keeps the six sections when the last are empty.
                return "OK|" + tipos.stream().map(m -> m.entrySet().stream().map(e -> e.getKey() + ";" + num(e.getValue()))
                        .collect(Collectors.joining("!"))).collect(Collectors.joining("$")) + "$0";
            }
            case "get_rp_movbns_lv": return "OK|" + or0(movimientos(p));
            case "get_bal_ban2": {
                double[] bal = balance(p);
                if (bal[0] == 0) return "OK|0";
                return "OK|" + num(bal[0]) + ";" + num(bal[1]) + ";0;" + (bal[0] > 0 ? "1" : "0");
            }
            case "set_reg_movcyp2_lv": {
                double[] bal = balance(p);
                double m = dbl(p.get("m"));
                if (m <= 0 || m > Math.abs(bal[0]))
                    return "ERROR|MNTVAL|" + num(Math.abs(bal[0])) + ";" + num(Math.floor(Math.abs(bal[0]) / 2)) + ";0";
                Map<String, String> mv = new LinkedHashMap<>();
                mv.put("id", String.valueOf(rows("movimiento").size() + 1));
                mv.put("estacion", p.get("e"));
                mv.put("fecha", today());
                mv.put("pago", p.get("t").equals("0") ? num(m) : "0");
                mv.put("cobro", p.get("t").equals("1") ? num(m) : "0");
                mv.put("desc", p.get("t").equals("1") ? "Cobro a banca" : "Pago a banca");
                mv.put("estado", "1");
                rows("movimiento").add(mv);
                return "OK|" + movimientos(p);
            }
            case "set_anul_mov2_lv": {
                Map<String, String> mv = first("movimiento", r -> r.get("id").equals(p.get("i")) && r.get("estacion").equals(p.get("e")));
                if (mv == null) return "ERROR|Movimiento no encontrado";
                mv.put("estado", "0");
                return "OK|" + or0(movimientos(p));
            }
            default:
                return "ERROR|Servicio desconocido: " + name;
        }
    }

    // mn_lotecli_lv.php: one flag a request, as ListadodeLoterias and Premios send them.
    private String loteria(Map<String, String> p) {
        if (p.containsKey("ls")) return "OK|" + loterias();
        if (p.containsKey("aplt")) {
            for (Map<String, String> l : list("loteria", l -> l.get("cli").equals("1"))) l.put("tj", juegos(p));
            return "OK|Se aplico a todas las loterias";
        }
        Map<String, String> l = lote(p.get("l"));
        if (p.containsKey("h")) {
            if (!p.containsKey("b")) {
                l.put("lav", p.get("la"));
                l.put("sab", p.get("sa"));
                l.put("dom", p.get("do"));
                return "OK|" + loterias();
            }
            return "OK|" + l.get("lav") + ";" + l.get("sab") + ";" + l.get("dom");
        }
        if (p.containsKey("tj")) return "OK|" + l.get("tj");
        if (p.containsKey("j")) {
            l.put("tj", juegos(p));
            return "OK|Se guardaron los tipos de jugada";
        }
        if (p.containsKey("r")) l.put("cli", "1");
        else if (p.containsKey("e")) l.put("cli", "0");
        else if (p.containsKey("i")) l.put("estado", p.get("st"));
        else if (p.containsKey("s")) l.put("sorteo", p.get("st"));
        else if (p.containsKey("n")) l.put("nombre", p.get("nl"));
        return "OK|" + loterias();
    }

    private static String juegos(Map<String, String> p) {
        return String.join(";", p.get("q"), p.get("p"), p.get("t"), p.get("s"), p.getOrDefault("p3", "0"), p.getOrDefault("p4", "0"));
    }

    private String loterias() {
        List<Map<String, String>> ls = list("loteria", l -> l.get("cli").equals("1"));
        ls.sort(Comparator.comparingInt(l -> Integer.parseInt(l.get("orden"))));
        return ended(join(ls, ";", "id", "abrev", "nombre", "lav", "sab", "dom", "estado", "orden", "sorteo", "idlotesuper", "cantprem"));
    }

    // get_lst_prmxcl_lv.php: the prizes of a date, after publishing one lottery's when p1 is sent.
    private String premios(Map<String, String> p) {
        String f = p.get("f");
        if (p.containsKey("p1")) {
            Map<String, String> pr = first("premio", r -> r.get("fecha").equals(f) && r.get("idloteria").equals(p.get("l")));
            if (pr == null) {
                pr = new LinkedHashMap<>();
                pr.put("fecha", f);
                pr.put("idloteria", p.get("l"));
                rows("premio").add(pr);
            }
            for (String k : new String[]{"p1", "p2", "p3", "pp3", "pp4"}) pr.put(k, p.get(k));
            pr.put("procesado", "1");
        }
        StringBuilder s = new StringBuilder();
        for (Map<String, String> pr : list("premio", r -> r.get("fecha").equals(f)))
            s.append(s.length() > 0 ? "!" : "").append(String.join(";", pr.get("p1"), pr.get("p2"), pr.get("p3"), pr.get("pp3"),
                    pr.get("pp4"), pr.get("idloteria"), lote(pr.get("idloteria")).get("idlotesuper").equals("-1") ? "0" : "1", pr.get("procesado")));
        return "OK|" + or0(s.toString());
    }

    // Reads (b=1) or saves the named parameters of one control record; "OK|0" when none is kept.
    private String control(String id, Map<String, String> p, String... keys) {
        Map<String, String> c = first("control", r -> r.get("id").equals(id));
        if (p.containsKey("dc")) {
            rows("control").remove(c);
            return "OK|Control eliminado";
        }
        if (p.containsKey("b")) return "OK|" + (c == null ? "0" : join(List.of(c), ";", keys));
        if (c == null) {
            c = new LinkedHashMap<>();
            c.put("id", id);
            rows("control").add(c);
        }
        for (String k : keys) c.put(k, p.getOrDefault(k, "0"));
        return "OK|Control guardado";
    }

    // Reads (b=1) or saves fields of a row; each entry is "field=parameter".
    private String values(Map<String, String> row, Map<String, String> p, String... map) {
        if (p.containsKey("b")) {
            StringBuilder s = new StringBuilder();
            for (String m : map) s.append(s.length() > 0 ? ";" : "").append(row.getOrDefault(m.split("=")[0], "0"));
            return "OK|" + s;
        }
        for (String m : map) row.put(m.split("=")[0], p.get(m.split("=")[1]));
        return "OK|Datos guardados";
    }

    // Limits a played number (j) may sell: l adds one, d=1 removes it, b=1 lists them.
    private String limites(String tabla, Map<String, String> p) {
        if (p.containsKey("d")) rows(tabla).removeIf(r -> r.get("jugada").equals(p.get("j")));
        else if (p.containsKey("l")) {
            rows(tabla).removeIf(r -> r.get("jugada").equals(p.get("j")));
            rows(tabla).add(new LinkedHashMap<>(Map.of("jugada", p.get("j"), "limite", p.get("l"))));
        }
        return "OK|" + or0(ended(join(rows(tabla), ";", "jugada", "limite")));
    }

    // Intermediaries and system users: create, modify (u=1 or m=1 with id), or set estado (i, id).
    private String registro(String tabla, Map<String, String> p, String... map) {
        Map<String, String> r = p.containsKey("id") ? byId(tabla, p.get("id")) : null;
        if (p.containsKey("i")) r.put("estado", p.get("i"));
        else if (p.containsKey("n")) {
            if (r == null) {
                if (tabla.equals("usuario") && first(tabla, x -> x.get("usuario").equals(p.get("u"))) != null)
                    return "ERROR|El usuario ya existe";
                r = new LinkedHashMap<>();
                r.put("id", String.valueOf(rows(tabla).stream().mapToInt(x -> Integer.parseInt(x.get("id"))).max().orElse(0) + 1));
                r.put("estado", "1");
                r.put("perms", "1;0;0;0;0;0;0;0;0;0;0;0;0;0");
                r.put("bancas", "");
                rows(tabla).add(r);
            }
            for (String m : map) r.put(m.split("=")[0], p.get(m.split("=")[1]));
        }
        return "OK|" + ended(tabla.equals("usuario") ? join(rows(tabla), ";", "nombre", "usuario", "estado", "id", "rol")
                : join(rows(tabla), ";", "nombre", "telefono", "nota", "estado", "id"));
    }

    private String movimientos(Map<String, String> p) {
        return join(list("movimiento", m -> m.get("estacion").equals(p.get("e")) && in(m.get("fecha"), p.get("fi"), p.get("ff"))),
                ";", "id", "fecha", "pago", "cobro", "desc", "estado");
    }

    // {balance, gross sales}: what the banca owes (positive, a cobro) or is owed (negative, a pago).
    private double[] balance(Map<String, String> p) {
        Map<String, String> b = banca(p.get("e"));
        String desde = b.getOrDefault("desde", "");
        double vb = 0, pr = 0;
        for (Map<String, String> t : tickets(p.get("e"), p.get("fi"), p.get("ff"), null))
            if (t.get("estado").equals("1") && t.get("fecha").compareTo(desde) >= 0) { vb += monto(t); pr += premio(t); }
        double bal = vb - vb * dbl(b.get("cv")) / 100 - pr;
        for (Map<String, String> m : list("movimiento", m -> m.get("estacion").equals(p.get("e")) && m.get("estado").equals("1")
                && in(m.get("fecha"), p.get("fi"), p.get("ff")) && m.get("fecha").compareTo(desde) >= 0))
            bal += dbl(m.get("pago")) - dbl(m.get("cobro"));
        return new double[]{Math.round(bal * 100) / 100.0, vb};
    }

    private List<Map<String, String>> tickets(String estacion, String fi, String ff, String lote) {
        boolean todas = estacion == null || estacion.isEmpty() || estacion.equals("B999");
        return list("ticket", t -> (todas || t.get("estacion").equals(estacion)) && in(t.get("fecha"), fi, ff)
                && (lote == null || jugadas(t).stream().anyMatch(j -> j.get("idloteria").equals(lote))));
    }

    private Map<String, String> ticket(String estacion, String numero) {
        return first("ticket", t -> t.get("numero").equals(numero) && (estacion == null || t.get("estacion").equals(estacion)));
    }

    private List<Map<String, String>> jugadas(Map<String, String> t) {
        return list("jugada", j -> j.get("ticket").equals(t.get("numero")));
    }

    private double monto(Map<String, String> t) {
        return jugadas(t).stream().mapToDouble(j -> dbl(j.get("importe"))).sum();
    }

    private double premio(Map<String, String> t) {
        return jugadas(t).stream().mapToDouble(j -> pago(j, t)).sum();
    }

    // What a play wins with the prizes published for its lottery and day: the amount times the
    // price of its type (Control de Precios) when its numbers came out.
    private double pago(Map<String, String> j, Map<String, String> t) {
        Map<String, String> pr = first("premio", r -> r.get("fecha").equals(t.get("fecha")) && r.get("idloteria").equals(j.get("idloteria")));
        if (pr == null) return 0;
        int tipo = Integer.parseInt(j.get("idjugada"));
        String jugada = j.get("jugada");
        List<String> nums = new ArrayList<>();
        for (int i = 0; i + 2 <= jugada.length(); i += 2) nums.add(jugada.substring(i, i + 2));
        List<String> salidos = List.of(pr.get("p1"), pr.get("p2"), pr.get("p3"));
        boolean gana;
        if (tipo == 1) gana = jugada.equals(pr.get("p1"));
        else if (tipo == 5) gana = jugada.equals(pr.get("pp3"));
        else if (tipo == 6) gana = jugada.equals(pr.get("pp4"));
        else gana = salidos.containsAll(nums);
        return gana ? dbl(j.get("importe")) * dbl(precio(tipo).get("precio")) : 0;
    }

    private Map<String, String> precio(int tipo) {
        Map<String, String> r = first("precio", x -> x.get("tipo").equals(String.valueOf(tipo)));
        if (r == null) {
            r = new LinkedHashMap<>(Map.of("tipo", String.valueOf(tipo), "precio", "0"));
            rows("precio").add(r);
        }
        return r;
    }

    private List<Map<String, String>> bancas(String estacion) {
        return estacion == null || estacion.equals("B999") ? rows("banca") : List.of(banca(estacion));
    }

    private Map<String, String> banca(String estacion) {
        return Objects.requireNonNull(first("banca", b -> b.get("estacion").equals(estacion)), "banca " + estacion);
    }

    private Map<String, String> lote(String id) {
        return byId("loteria", id);
    }

    private Map<String, String> byId(String tabla, String id) {
        return Objects.requireNonNull(first(tabla, r -> r.get("id").equals(id)), tabla + " " + id);
    }

    private Map<String, String> first(String tabla, Predicate<Map<String, String>> f) {
        return rows(tabla).stream().filter(f).findFirst().orElse(null);
    }

    private List<Map<String, String>> list(String tabla, Predicate<Map<String, String>> f) {
        return rows(tabla).stream().filter(f).collect(Collectors.toList());
    }

    // Lists that the app reads only when they hold a '!' end each record with one.
    private static String ended(String records) {
        return records.isEmpty() ? records : records + "!";
    }

    private static String join(List<Map<String, String>> rs, String sep, String... keys) {
        return rs.stream().map(r -> Arrays.stream(keys).map(k -> r.getOrDefault(k, "")).collect(Collectors.joining(sep)))
                .collect(Collectors.joining("!"));
    }

    private static boolean in(String fecha, String fi, String ff) {
        return (fi == null || fecha.compareTo(fi) >= 0) && (ff == null || fecha.compareTo(ff) <= 0);
    }

    private static String or0(String s) {
        return s.isEmpty() ? "0" : s;
    }

    private static double dbl(String s) {
        return s == null || s.isBlank() ? 0 : Double.parseDouble(s.trim());
    }

    private static String num(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private static String decode(String v) {
        try {
            return URLDecoder.decode(v, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return v;
        }
    }
}
