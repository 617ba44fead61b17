/*
 * Static helpers for the lesson screens: a network check, stream reading and form encoding for
 * talking to the server at URL, answer matching for typed sentences and words, a score-to-color
 * mapping, lesson file names and an emulator check. No method keeps state between calls. The three
 * text constants are single-quoted, JSON-like texts with a top-level 'result' array. Each answer
 * check takes the learner's text first and an accepted answer second, and each comparison is
 * case-sensitive.
 */
package com.lannenia.witchsapp;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class Tools {
    /**
     * Base address ending in a slash, so a path can be appended to it directly.
     */
    static final String URL = "http://lessons.example/app/";
    /**
     * Each entry pairs a book number with a 'lesson' value. For books 1 to 5 that value equals the
     * number of file names getBookName holds for the book.
     */
    static final String BOOKS = "{'result':[{'book':'1','lesson':'27'},{'book':'2','lesson':'29'},{'book':'3','lesson':'30'},{'book':'4','lesson':'34'},{'book':'5','lesson':'40'},{'book':'6','lesson':'40'},{'book':'7','lesson':'40'},{'book':'8','lesson':'40'}]}";
    static final String BOOK1 = "{'result':[{'book':'1','lesson':'27'}]}";
    /**
     * Rows with an id, a Portuguese sentence, up to three English answers, and book, lesson and
     * type fields. Here answer2 and answer3 are empty, so checkText can only match answer1.
     */
    static final String BOOK1TYPE2 = "{'result':[{'id':'13','sentence':'Bom dia. Eu quero meu casaco preto.','answer1':'Good morning. I want my black coat.','answer2':'','answer3':'','book':'1','lesson':'1','type':'2'},{'id':'14','sentence':'Muito obrigado. Eu quero beber suco com você.','answer1':'Thank you very much. I want to drink juice with you.','answer2':'','answer3':'','book':'1','lesson':'1','type':'2'},{'id':'15','sentence':'Eu quero beber leite ou suco com meu pai e minha mãe.','answer1':'I want to drink milk or juice with my father and my mother.','answer2':'','answer3':'','book':'1','lesson':'1','type':'2'},{'id':'16','sentence':'Eu quero beber café com minha mãe.','answer1':'I want to drink coffee with my mother.','answer2':'','answer3':'','book':'1','lesson':'1','type':'2'},{'id':'17','sentence':'Obrigado. De nada!','answer1':'Thank you. You are welcome!','answer2':'','answer3':'','book':'1','lesson':'1','type':'2'},{'id':'18','sentence':'Eu quero meus sapatos brancos agora.','answer1':'I want my white shoes now.','answer2':'','answer3':'','book':'1','lesson':'1','type':'2'},{'id':'19','sentence':'Boa tarde. Eu quero beber água ou suco.','answer1':'Good afternoon. I want to drink water or juice.','answer2':'','answer3':'','book':'1','lesson':'1','type':'2'},{'id':'20','sentence':'Minha mãe e meu pai gostam de beber café com você','answer1':'My mother and my father like to drink coffee with you.','answer2':'','answer3':'','book':'1','lesson':'1','type':'2'},{'id':'21','sentence':'Eu gosto de beber suco com você, e eu quero beber amanhã.','answer1':'I like to drink juice with you, and I want to drink tomorrow.','answer2':'','answer3':'','book':'1','lesson':'1','type':'2'},{'id':'22','sentence':'Você gosta de beber limonada com minha irmã.','answer1':'You like to drink lemonade with my sister.','answer2':'','answer3':'','book':'1','lesson':'1','type':'2'}]}";

    /**
     * Returns true as soon as there is an active network of type Wi-Fi, mobile or WiMAX, without
     * checking its state. For any other type it needs the CONNECTED state. No active network, or
     * any exception such as one from a null context, gives false.
     */
    public static boolean isNetworkOnline(Context context) {
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            if (netInfo != null
                    && (netInfo.getType() == ConnectivityManager.TYPE_WIFI ||
                        netInfo.getType() == ConnectivityManager.TYPE_MOBILE ||
                        netInfo.getType() == ConnectivityManager.TYPE_WIMAX
                        ))
                return true;
            else if(netInfo != null && netInfo.getState()== NetworkInfo.State.CONNECTED)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Reads the whole stream as UTF-8 and joins its lines with nothing between them, because
     * readLine drops line endings: "a\nb\n" becomes "ab". The 8 is the reader's buffer size in
     * chars. The given stream is closed after the last line is read.
     */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"),8);
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();
        return result;
    }

    /**
     * Builds a URL-encoded form body from cv as key=value pairs joined by &, in valueSet's
     * iteration order. Keys and values both go through URLEncoder, so spaces become + and an & or
     * = inside a value is escaped: {q: "a b&c", n: 3} gives "q=a+b%26c&n=3", possibly in another
     * order. A null value throws NullPointerException at toString, and an empty cv gives "".
     */
    public static String getFormData(ContentValues cv) throws UnsupportedEncodingException {
        StringBuilder sbParams = new StringBuilder();
        boolean bFirst = true;
        for (Map.Entry<String, Object> entry : cv.valueSet()) {
            // bFirst puts & before every pair except the first, so the body has no leading or
            // trailing &.
            if (bFirst)
                bFirst = false;
            else sbParams.append("&");
            sbParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            sbParams.append("=");
            sbParams.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
        }
        return sbParams.toString();
    }

    public static boolean checkText(String mText, String sText) {
        boolean ok = true;
        // An empty accepted answer (a row with fewer than three) matches nothing.
        if (sText.isEmpty()) return false;
        // Everything but ASCII letters and spaces is stripped before comparing, so punctuation and
        // accented letters never affect the result. "você." becomes "voc", and "Bom dia." and "Bom
        // dia" compare equal. Outer spaces are trimmed, so they add no empty word.
        String[] mArray = mText.replaceAll("[^a-zA-Z ]","").trim().split("\\s+");
        String[] sArray = sText.replaceAll("[^a-zA-Z ]","").trim().split("\\s+");
        // Different word counts fail at once. An empty typed text still splits into one empty
        // word, so it can only pass against an answer that has no letters left after stripping.
        if (mArray.length!=sArray.length) return false;
        for (int i=0;i<mArray.length;i++) {
            Log.d("WORD", i+":"+mArray[i].trim()+"-"+sArray[i].trim());
            // ok is cleared instead of returning early, so every word pair is still logged under
            // WORD.
            if (!mArray[i].trim().equals(sArray[i].trim())) ok=false;
        }
        return ok;
    }

    /**
     * Exact, case-sensitive match after trimming both ends. Unlike checkText, no punctuation is
     * stripped.
     */
    public static boolean checkWord(String mWord, String sWord) {
        if (mWord.trim().equals(sWord.trim())) return true;
        return false;
    }

    /**
     * sWord holds alternatives separated by |, and this checks the typed word against the first
     * one: "casa | house" matches "casa". If sWord has no |, the whole trimmed sWord is compared.
     * An empty sWord gives false, and so does a null argument, through the catch.
     */
    public static boolean checkWord1(String mWord, String sWord) {
        try {
            if (sWord.isEmpty()) return false;
            // The bar is escaped because split takes a regex. An unescaped "|" matches the empty
            // string and would split between every character.
            String[] sArray = sWord.split("\\|");
            Log.d("WORD1", sArray[0].trim()+"-"+mWord.trim());
            if (sArray[0].trim().equals(mWord.trim())) return true;
            else return false;
        } catch(Exception err) { return false; }
    }

    /**
     * Same as checkWord1, but against the second |-separated part. Split drops trailing empty
     * parts, so "casa|" and "casa" both give a one-element array. Index 1 then throws, and the
     * catch turns that into false.
     */
    public static boolean checkWord2(String mWord, String sWord) {
        try {
            if (sWord.isEmpty()) return false;
            String[] sArray = sWord.split("\\|");
            Log.d("WORD2", sArray[1].trim()+"-"+mWord.trim());
            if (sArray[1].trim().equals(mWord.trim())) return true;
            else return false;
        } catch(Exception err) { return false; }
    }

    /**
     * The list screens save "1", "0.5" and "0" in the color column that the paged screens show;
     * this gives those codes the paged screens' green, yellow and red.
     */
    public static String codeColor(String code) {
        // Only exact "1" and "0" are matched. Any other value, including "1.0" or "", falls
        // through to yellow, and a null code throws.
        return code.equals("1") ? "#00FF00" : code.equals("0") ? "#FF0000" : "#FFFF00";
    }

    /**
     * The row index is the book number and the column is the lesson number, with "nil" in column 0
     * so lessons count from 1: (3, 7) gives "b03l07.pdf". Row 0 repeats book 1's names without the
     * .pdf extension. Lesson 0 returns "nil". A book above 8, a negative index, or a lesson past
     * the row's end (book 1 stops at 27, book 2 at 29) throws ArrayIndexOutOfBoundsException.
     */
    public static String getBookName(int book, int lesson) {
        // The whole table is rebuilt on every call.
        String[][] bookNames = {
                {
                        "nil",
                        "b01l01", "b01l02", "b01l03", "b01l04", "b01l05", "b01l06", "b01l07", "b01l08", "b01l09", "b01l10",
                        "b01l11", "b01l12", "b01l13", "b01l14", "b01l15", "b01l16", "b01l17", "b01l18", "b01l19", "b01l20",
                        "b01l21", "b01l22", "b01l23", "b01l24", "b01l25", "b01l26", "b01l27"
                },
                {
                        "nil",
                        "b01l01.pdf", "b01l02.pdf", "b01l03.pdf", "b01l04.pdf", "b01l05.pdf", "b01l06.pdf", "b01l07.pdf", "b01l08.pdf", "b01l09.pdf", "b01l10.pdf",
                        "b01l11.pdf", "b01l12.pdf", "b01l13.pdf", "b01l14.pdf", "b01l15.pdf", "b01l16.pdf", "b01l17.pdf", "b01l18.pdf", "b01l19.pdf", "b01l20.pdf",
                        "b01l21.pdf", "b01l22.pdf", "b01l23.pdf", "b01l24.pdf", "b01l25.pdf", "b01l26.pdf", "b01l27.pdf"
                },
                {
                        "nil",
                        "b02l01.pdf", "b02l02.pdf", "b02l03.pdf", "b02l04.pdf", "b02l05.pdf", "b02l06.pdf", "b02l07.pdf", "b02l08.pdf", "b02l09.pdf", "b02l10.pdf",
                        "b02l11.pdf", "b02l12.pdf", "b02l13.pdf", "b02l14.pdf", "b02l15.pdf", "b02l16.pdf", "b02l17.pdf", "b02l18.pdf", "b02l19.pdf", "b02l20.pdf",
                        "b02l21.pdf", "b02l22.pdf", "b02l23.pdf", "b02l24.pdf", "b02l25.pdf", "b02l26.pdf", "b02l27.pdf", "b02l28.pdf", "b02l29.pdf"
                },
                {
                        "nil",
                        "b03l01.pdf", "b03l02.pdf", "b03l03.pdf", "b03l04.pdf", "b03l05.pdf", "b03l06.pdf", "b03l07.pdf", "b03l08.pdf", "b03l09.pdf", "b03l10.pdf",
                        "b03l11.pdf", "b03l12.pdf", "b03l13.pdf", "b03l14.pdf", "b03l15.pdf", "b03l16.pdf", "b03l17.pdf", "b03l18.pdf", "b03l19.pdf", "b03l20.pdf",
                        "b03l21.pdf", "b03l22.pdf", "b03l23.pdf", "b03l24.pdf", "b03l25.pdf", "b03l26.pdf", "b03l27.pdf", "b03l28.pdf", "b03l29.pdf", "b03l30.pdf"
                },
                {
                        "nil",
                        "b04l01.pdf", "b04l02.pdf", "b04l03.pdf", "b04l04.pdf", "b04l05.pdf", "b04l06.pdf", "b04l07.pdf", "b04l08.pdf", "b04l09.pdf", "b04l10.pdf",
                        "b04l11.pdf", "b04l12.pdf", "b04l13.pdf", "b04l14.pdf", "b04l15.pdf", "b04l16.pdf", "b04l17.pdf", "b04l18.pdf", "b04l19.pdf", "b04l20.pdf",
                        "b04l21.pdf", "b04l22.pdf", "b04l23.pdf", "b04l24.pdf", "b04l25.pdf", "b04l26.pdf", "b04l27.pdf", "b04l28.pdf", "b04l29.pdf", "b04l30.pdf",
                        "b04l31.pdf", "b04l32.pdf", "b04l33.pdf", "b04l34.pdf"
                },
                {
                        "nil",
                        "b05l01.pdf", "b05l02.pdf", "b05l03.pdf", "b05l04.pdf", "b05l05.pdf", "b05l06.pdf", "b05l07.pdf", "b05l08.pdf", "b05l09.pdf", "b05l10.pdf",
                        "b05l11.pdf", "b05l12.pdf", "b05l13.pdf", "b05l14.pdf", "b05l15.pdf", "b05l16.pdf", "b05l17.pdf", "b05l18.pdf", "b05l19.pdf", "b05l20.pdf",
                        "b05l21.pdf", "b05l22.pdf", "b05l23.pdf", "b05l24.pdf", "b05l25.pdf", "b05l26.pdf", "b05l27.pdf", "b05l28.pdf", "b05l29.pdf", "b05l30.pdf",
                        "b05l31.pdf", "b05l32.pdf", "b05l33.pdf", "b05l34.pdf", "b05l35.pdf", "b05l36.pdf", "b05l37.pdf", "b05l38.pdf", "b05l39.pdf", "b05l40.pdf"
                },
                {
                        "nil",
                        "b06l01.pdf", "b06l02.pdf", "b06l03.pdf", "b06l04.pdf", "b06l05.pdf", "b06l06.pdf", "b06l07.pdf", "b06l08.pdf", "b06l09.pdf", "b06l10.pdf",
                        "b06l11.pdf", "b06l12.pdf", "b06l13.pdf", "b06l14.pdf", "b06l15.pdf", "b06l16.pdf", "b06l17.pdf", "b06l18.pdf", "b06l19.pdf", "b06l20.pdf",
                        "b06l21.pdf", "b06l22.pdf", "b06l23.pdf", "b06l24.pdf", "b06l25.pdf", "b06l26.pdf", "b06l27.pdf", "b06l28.pdf", "b06l29.pdf", "b06l30.pdf",
                        "b06l31.pdf", "b06l32.pdf", "b06l33.pdf", "b06l34.pdf", "b06l35.pdf", "b06l36.pdf", "b06l37.pdf", "b06l38.pdf", "b06l39.pdf", "b06l40.pdf",
                        "b06l41.pdf", "b06l42.pdf", "b06l43.pdf", "b06l44.pdf", "b06l45.pdf", "b06l46.pdf", "b06l47.pdf", "b06l48.pdf", "b06l49.pdf", "b06l50.pdf",
                        "b06l51.pdf", "b06l52.pdf", "b06l53.pdf", "b06l54.pdf", "b06l55.pdf", "b06l56.pdf", "b06l57.pdf", "b06l58.pdf", "b06l59.pdf", "b06l60.pdf"
                },
                {
                        "nil",
                        "b07l01.pdf", "b07l02.pdf", "b07l03.pdf", "b07l04.pdf", "b07l05.pdf", "b07l06.pdf", "b07l07.pdf", "b07l08.pdf", "b07l09.pdf", "b07l10.pdf",
                        "b07l11.pdf", "b07l12.pdf", "b07l13.pdf", "b07l14.pdf", "b07l15.pdf", "b07l16.pdf", "b07l17.pdf", "b07l18.pdf", "b07l19.pdf", "b07l20.pdf",
                        "b07l21.pdf", "b07l22.pdf", "b07l23.pdf", "b07l24.pdf", "b07l25.pdf", "b07l26.pdf", "b07l27.pdf", "b07l28.pdf", "b07l29.pdf", "b07l30.pdf",
                        "b07l31.pdf", "b07l32.pdf", "b07l33.pdf", "b07l34.pdf", "b07l35.pdf", "b07l36.pdf", "b07l37.pdf", "b07l38.pdf", "b07l39.pdf", "b07l40.pdf",
                        "b07l41.pdf", "b07l42.pdf", "b07l43.pdf", "b07l44.pdf", "b07l45.pdf", "b07l46.pdf", "b07l47.pdf", "b07l48.pdf", "b07l49.pdf", "b07l50.pdf",
                        "b07l51.pdf", "b07l52.pdf", "b07l53.pdf", "b07l54.pdf", "b07l55.pdf", "b07l56.pdf", "b07l57.pdf", "b07l58.pdf", "b07l59.pdf", "b07l60.pdf"
                },
                {
                        "nil",
                        "b08l01.pdf", "b08l02.pdf", "b08l03.pdf", "b08l04.pdf", "b08l05.pdf", "b08l06.pdf", "b08l07.pdf", "b08l08.pdf", "b08l09.pdf", "b08l10.pdf",
                        "b08l11.pdf", "b08l12.pdf", "b08l13.pdf", "b08l14.pdf", "b08l15.pdf", "b08l16.pdf", "b08l17.pdf", "b08l18.pdf", "b08l19.pdf", "b08l20.pdf",
                        "b08l21.pdf", "b08l22.pdf", "b08l23.pdf", "b08l24.pdf", "b08l25.pdf", "b08l26.pdf", "b08l27.pdf", "b08l28.pdf", "b08l29.pdf", "b08l30.pdf",
                        "b08l31.pdf", "b08l32.pdf", "b08l33.pdf", "b08l34.pdf", "b08l35.pdf", "b08l36.pdf", "b08l37.pdf", "b08l38.pdf", "b08l39.pdf", "b08l40.pdf",
                        "b08l41.pdf", "b08l42.pdf", "b08l43.pdf", "b08l44.pdf", "b08l45.pdf", "b08l46.pdf", "b08l47.pdf", "b08l48.pdf", "b08l49.pdf", "b08l50.pdf",
                        "b08l51.pdf", "b08l52.pdf", "b08l53.pdf", "b08l54.pdf", "b08l55.pdf", "b08l56.pdf", "b08l57.pdf", "b08l58.pdf", "b08l59.pdf", "b08l60.pdf"
                }
        };
        return bookNames[book][lesson];
    }

    /**
     * Runs three independent probes and returns true on the first hit. Each probe sits in its own
     * try, so a failure is logged and the next probe still runs. The result is false only when no
     * probe matches.
     */
    public static boolean checkEmulator(Context inContext) {
        try{
            // The build fields are joined and lowercased before the substring tests, so a marker
            // can sit in any field and case does not matter: a MODEL of "SDK built for x86"
            // matches twice.
            String buildDetails = (android.os.Build.FINGERPRINT + android.os.Build.DEVICE +
                    android.os.Build.MODEL + android.os.Build.BRAND + android.os.Build.PRODUCT +
                    android.os.Build.MANUFACTURER + android.os.Build.HARDWARE).toLowerCase();
            if  (
                    buildDetails.contains("generic") ||
                    buildDetails.contains("unknown") ||
                    buildDetails.contains("emulator") ||
                    buildDetails.contains("sdk") ||
                    buildDetails.contains("genymotion") ||
                    buildDetails.contains("x86") ||
                    buildDetails.contains("goldfish") ||
                    buildDetails.contains("test-keys") ) return true;
        } catch (Throwable e) {
            Log.e("Error",e.toString());
        }
        try{
            // An operator name of exactly "android", in any case, counts as an emulator. A missing
            // telephony service makes this line throw, which is logged and skipped.
            String operator = ((TelephonyManager) inContext.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName().toLowerCase();
            if ( operator.equals("android") ) return true;
        } catch (Throwable e) {
            Log.e("Error",e.toString());
        }
        try{
            // Last probe: whether this file exists in the root directory.
            if ( new File("/init.goldfish.rc").exists() ) return true;
        }catch (Throwable e) {
            Log.e("Error",e.toString());
        }
        return  false;
    }
}
