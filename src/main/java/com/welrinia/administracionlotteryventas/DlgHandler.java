/*
 * A Handler that lets a background thread post text into a dialog and close it, with message 0
 * dismissing and message 1 updating the text of an AlertDialog.
 */
package com.welrinia.administracionlotteryventas;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

class DlgHandler extends Handler {

    /**
     * Set via setDialog before any message is sent; a null dialog makes both messages do nothing.
     */
    Dialog dialog = null;
    String mensa;

    public void setDialog( Dialog dialog ) {
        this.dialog = dialog;
    }

    public void setMsg( String mensa ){
        this.mensa = mensa;
    }

    /**
     * The text is read when the message is handled, so two quick calls can both show the later
     * text.
     */
    public void doMsg( String mensa){
        setMsg( mensa );
        sendEmptyMessage(1);
    }

    @Override
    public void handleMessage(Message message) {

        switch (message.what) {
            case 0:

                if ( dialog != null) {
                    dialog.dismiss();
                }
                break;
            case 1:
                // Other Dialog types ignore text updates.
                if (dialog instanceof AlertDialog) {
                    ( (AlertDialog) dialog).setMessage( mensa );
                }
                break;

        }
    }
}
