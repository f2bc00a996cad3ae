/*
 * Reads one back-end reply through Transporte.setSesponse: "OK" alone, or fields split on '|',
 * the first the status and the second the message or data ("0" when there is none); the later
 * fields carry the extra parts of a reply, such as sign-in's lotteries, bancas, user id,
 * permissions and role. A field that the reply lacks reads as "".
 */
package com.welrinia.administracionlotteryventas;

import android.content.Context;

public class ServerResponses {

    private final Transporte transporte = new Transporte();
    private final String reply;
    Context ctx;

    public ServerResponses(String reply, Context ctx) {
        this.reply = reply;
        this.ctx = ctx;
        transporte.setSesponse(reply);
    }

    public String getResp() { return transporte.getResp(); }

    public String getMsg() { return transporte.getMsg(); }

    public String getSms() { return getParam(1); }

    public String getMsgOnly() { return getParam(1); }

    public String getIdRec() { return transporte.getIdRec(); }

    public String getP1() { return getParam(1); }

    public String getP2() { return getParam(2); }

    public String getP3() { return getParam(3); }

    // All that follows the status, '|' included.
    public String getRespComp() {
        int i = reply.indexOf('|');
        return i < 0 ? "" : reply.substring(i + 1);
    }

    public String getParam(int i) {
        String[] temp = transporte.temp;
        return temp != null && i < temp.length ? temp[i] : "";
    }
}
