/*
 * Moves the contents of blob: URLs from a WebView page into a local file.
 * getBase64StringFromBlobUrl stores the target path and Handler in static fields and returns a
 * javascript: snippet that fetches the blob, reads it as a data URL and passes it to
 * Android.getBase64FromBlobData. For that call to arrive, an instance must be registered under the
 * name "Android". The callback strips the data-URL prefix, decodes the Base64, overwrites the file
 * and sends 11 to the stored Handler on success or 12 on failure. Because path and Handler are
 * static, a later call replaces them for any callback still pending.
 */
package com.jalviria.vacronfleet.gms;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class JavaScriptInterfaceBlobDownload {
    private Context context;
    /**
     * Set by each getBase64StringFromBlobUrl call and read when the page's callback writes the
     * file.
     */
    public static String DownloadPathFileName = "";
    private static Handler hand;

    public JavaScriptInterfaceBlobDownload(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void showToast(String value) {
        Toast.makeText(context, value, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void getBase64FromBlobData(String base64Data) throws IOException {
        convertBase64StringToFileAndStoreIt(base64Data);
    }

    public static String getBase64StringFromBlobUrl(String blobUrl,String sPathFileName,Handler handler) {
        DownloadPathFileName = sPathFileName;
        hand = handler;

        // Only URLs starting with "blob" get the fetch script. Any other URL gets a snippet that
        // just logs to the page console.
        if(blobUrl.startsWith("blob")){
            Log.i("TAG","getBase64StringFromBlobUrl 001");
            return "javascript: var xhr = new XMLHttpRequest();" +
                    "xhr.open('GET', '"+ blobUrl +"', true);" +
                    "xhr.setRequestHeader('Content-type','application/mp4');" +
                    "xhr.responseType = 'blob';" +
                    "xhr.onload = function(e) {" +
                    "    if (this.status == 200) {" +
                    "        var blobPdf = this.response;" +
                    "        var reader = new FileReader();" +
                    "        reader.readAsDataURL(blobPdf);" +
                    "        reader.onloadend = function() {" +
                    "            base64data = reader.result;" +
                    "            Android.getBase64FromBlobData(base64data);" +
                    "        }" +
                    "    }" +
                    "};" +
                    "xhr.send();";
        }
        return "javascript: console.log('It is not a Blob URL');";
    }

    private void convertBase64StringToFileAndStoreIt(String base64Data) {
        Log.i("TAG","convertBase64StringToFileAndStoreIt 001");
        try {
            final File dwldsPath = new File(DownloadPathFileName);
            Log.i("TAG","convertBase64StringToFileAndStoreIt 001-02:"+DownloadPathFileName);
            // The regex removes a leading "data:<type>;base64," so "data:video/mp4;base64,AAAA"
            // decodes from "AAAA". Flag 0 is Base64.DEFAULT.
            byte[] fileAsBytes = Base64.decode(base64Data.replaceFirst("^data:[^,]*;base64,", ""), 0);
            Log.i("TAG","convertBase64StringToFileAndStoreIt 001-1");
            // false truncates any existing file at the path instead of appending to it.
            FileOutputStream os = new FileOutputStream(dwldsPath, false);
            Log.i("TAG","convertBase64StringToFileAndStoreIt 001-2:"+fileAsBytes.length);
            os.write(fileAsBytes);
            Log.i("TAG","convertBase64StringToFileAndStoreIt 001-3");
            os.flush();
            os.close();
            Log.i("TAG","convertBase64StringToFileAndStoreIt 001-4");
            // Reports 11 only if the file exists after writing. Otherwise it sends 12.
            if(dwldsPath.exists())
            {
                Log.i("TAG","convertBase64StringToFileAndStoreIt 001-5:"+dwldsPath.getAbsolutePath());
                Message msg = new Message();
                msg.what = 11;
                msg.obj = "";
                hand.sendMessage(msg);
            }
            else
            {
                Message msg = new Message();
                msg.what = 12;
                msg.obj = "";
                hand.sendMessage(msg);
            }

            Log.i("TAG","convertBase64StringToFileAndStoreIt 004");

        } catch (Exception e) {
            // Decode errors for malformed Base64 and file errors both end in message 12 to the
            // stored Handler.
            e.printStackTrace();
            Log.e("TAG","convertBase64StringToFileAndStoreIt:"+e.getMessage());
            Message msg = new Message();
            msg.what = 12;
            msg.obj = "";
            hand.sendMessage(msg);
        }
    }
}
