/*
 * ESC/POS command bytes for the receipt printers that BluetoothService writes to: text in a
 * character set with its size, bold, paper cut and printer reset.
 */
package com.welrinia.administracionlotteryventas;

import java.io.UnsupportedEncodingException;

public class PrinterCommand {

    // nWidthTimes and nHeightTimes enlarge the characters (0 normal, up to 7) through GS !;
    // nFontType 1 picks the smaller font B. codepage 0 keeps the printer's table.
    public static byte[] POS_Print_Text(String pszString, String encoding, int codepage, int nWidthTimes, int nHeightTimes, int nFontType) {
        if (pszString == null || codepage < 0 || codepage > 255 || nWidthTimes < 0 || nWidthTimes > 7 || nHeightTimes < 0 || nHeightTimes > 7)
            return null;
        byte[] texto;
        try {
            texto = pszString.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        byte[] cmd = new byte[9 + texto.length];
        cmd[0] = 0x1B; cmd[1] = 't'; cmd[2] = (byte) codepage;
        cmd[3] = 0x1D; cmd[4] = '!'; cmd[5] = (byte) ((nWidthTimes << 4) | nHeightTimes);
        cmd[6] = 0x1B; cmd[7] = 'M'; cmd[8] = (byte) (nFontType == 1 ? 1 : 0);
        System.arraycopy(texto, 0, cmd, 9, texto.length);
        return cmd;
    }

    public static byte[] POS_Set_Bold(int bold) {
        return new byte[]{0x1B, 'E', (byte) (bold == 0 ? 0 : 1)};
    }

    // Feeds and cuts: 0 a full cut, 1 a partial one.
    public static byte[] POS_Set_Cut(int cut) {
        return new byte[]{0x1D, 'V', 'B', (byte) (cut == 0 ? 0 : 1)};
    }

    public static byte[] POS_Set_PrtInit() {
        return new byte[]{0x1B, '@'};
    }
}
