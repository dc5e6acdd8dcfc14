/*
 * Formats byte arrays as uppercase hex dump text, sixteen bytes per row, each byte as two hex
 * digits plus a space. Both methods fill a space-padded char buffer and flush it when the byte
 * index moves into the next group of sixteen, then once more for a final partial row. The
 * two-argument form ends rows with a newline or a single space. The one-argument form also shows
 * letter-or-digit bytes as characters in a column on the right.
 */
package com.aldarex.util.convertor;

public class StringConvertor {

    public static String ByteToHexString(byte[] msg,boolean needWrap) {
        /** Debug: display the data of buf  */

        int len = msg.length;
        StringBuffer strBuf = new StringBuffer();
        // 16 bytes times 3 columns each, so every row ends with a space.
        char[] aline = new char[48];
        for (int i = 0; i < 48; i++) {
            aline[i] = ' ';
        }
        int idx = 0;
        int lineIdx = 0;
        for (int i = 0; i < len; i++) {
            // Flushes at i = 16, 32 and so on; 20 bytes give one full row and then a row holding 4
            // bytes.
            if ((i / 16) > lineIdx) {
                //display a line
                lineIdx++;
                idx = 0;
                if(needWrap){
                    strBuf.append(new String(aline) + "\n");
                }else{
                    strBuf.append(new String(aline) + " ");
                }
                // Clearing keeps bytes of the previous row out of a shorter last row.
                for (int k = 0; k < 48; k++) {
                    aline[k] = ' ';
                }
            }
            // Masking maps negative bytes to 0..255, so -1 prints as "FF".
            int val = msg[i] & 0xFF;
            String str = Integer.toHexString(val).toUpperCase();
            // toHexString gives one digit for values under 16, so 0x0A becomes "A" and is padded
            // to "0A".
            if(str.length() > 1) {
                aline[3 * idx] = str.charAt(0);
                aline[3 * idx + 1] = str.charAt(1);
            }
            else {
                aline[3 * idx] = '0';
                aline[3 * idx + 1] = str.charAt(0);
            }

            idx++;
        } //end for
        // idx is zero only for an empty array, which returns an empty string.
        if (idx != 0) {
            if(needWrap){
                strBuf.append(new String(aline) + "\n");
            }else{
                strBuf.append(new String(aline) + " ");
            }
        }
        return strBuf.toString();
    }

    public static String ByteToHexString(byte[] msg) {
        /** Debug: display the data of buf  */

        int len = msg.length;
        StringBuffer strBuf = new StringBuffer();
        // 48 hex columns, a two-space gap, then 16 character columns starting at index 50.
        char[] aline = new char[66];
        for (int i = 0; i < 66; i++) {
            aline[i] = ' ';
        }
        int idx = 0;
        int lineIdx = 0;
        for (int i = 0; i < len; i++) {
            if ((i / 16) > lineIdx) {
                //display a line
                lineIdx++;
                idx = 0;
                strBuf.append(new String(aline) + "\n");
                for (int k = 0; k < 66; k++) {
                    aline[k] = ' ';
                }
            }
            int val = msg[i] & 0xFF;
            String str = Integer.toHexString(val).toUpperCase();
            if(str.length() > 1) {
                aline[3 * idx] = str.charAt(0);
                aline[3 * idx + 1] = str.charAt(1);
            }
            else {
                aline[3 * idx] = '0';
                aline[3 * idx + 1] = str.charAt(0);
            }
            // Other bytes stay as spaces; values above 127 become chars such as 0xE9 'é', which
            // can still pass this test.
            if (Character.isLetterOrDigit((char) val))
                aline[50 + idx] = (char) (val);
            idx++;
        } //end for
        if (idx != 0) {
            strBuf.append(new String(aline) + "\n");
        }
        return strBuf.toString();
    }

}
