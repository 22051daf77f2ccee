/*
 * Runs a two-stage download in a WebView and saves the resulting file to savePathFileName while a
 * spinner shows progress. DownloadForWebView loads the start URL. Each time a page finishes
 * loading, injected JavaScript returns the page HTML. For URLs containing "ask", a fail marker
 * ends the attempt, the OK marker swaps "ask" for "get" and loads that URL, and any other content
 * retries the same URL one second later. When the WebView hands a response off as a download,
 * DownloadTask copies it to disk on a background thread. All UI work goes through downloadHandler
 * on the main looper, keyed by message codes: 1 resets the text, 2 is success, 3 is failure, 4
 * reloads a URL and 11 sets the percentage. The shared isDownloading flag is cleared by the
 * dialog's dismiss listener and by stopDownLoad, and each later step checks it, so either one
 * halts the polling loop.
 */
package com.jalviria.vacronfleet.gms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jalviria.vacronfleet.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GMS_SDCar_Download {
    /**
     * Used for dialogs, toasts, resource strings and the media-scan broadcast, so it must be set
     * before any handler message arrives.
     */
    Context context = null;
    //下載
    private static String DOWNLOAD_RESULT_HANDLING="HANDLING";
    /**
     * These markers are found with indexOf(...) > 0, so a marker counts only if it appears after
     * the first character of the HTML.
     */
    private static String DOWNLOAD_RESULT_CREATE_FAIL="CREATE FAIL";
    private static String DOWNLOAD_RESULT_BACKUP_FAIL="BACKUP FAIL";
    private static String DOWNLOAD_RESULT_DOWNLOAD_OK="DOWNLOAD OK";

    WebView webView = null;
    /**
     * Destination path for DownloadTask and for the media scan. A null or empty value skips the
     * scan but still shows the success toast.
     */
    String savePathFileName = null;
    /**
     * Created in DownloadForWebView or lazily by message 11. Messages 2 and 3 dismiss it and set
     * it to null, so every use checks for null first.
     */
    ProgressDialog progdialog = null;
    private DownloadTask downloadTask;



    /**
     * Cleared when the dialog is dismissed or stopDownLoad runs. Page callbacks and message 4 stop
     * acting once it is false.
     */
    boolean isDownloading = false;

    /**
     * Bound to the main looper so the background download thread and the retry thread can post UI
     * changes here safely as messages.
     */
    private Handler downloadHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what)
            {
                // Puts back the plain progress text, dropping any "(n%)" suffix added by message
                // 11.
                case 1:
                    String sString;
                    if(progdialog!=null)
                    {
                        sString = context.getResources().getText(R.string.alert_msg10).toString();
                        progdialog.setMessage(sString);
                    }
                    break;
                case 2:
                    //顯示下載成功狀態
                    if((savePathFileName!=null) && !savePathFileName.equals(""))
                    {
                        //一定要強制刷新媒體庫
                        try
                        {
                            File file = new File(savePathFileName);
                            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
                            Log.i("TAG","sendBroadcast 001:"+file.getAbsolutePath());
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    if(progdialog!=null) {
                        progdialog.dismiss();
                        progdialog=null;
                    }
                    Toast.makeText(context, context.getResources().getString(R.string.alert_msg11),Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    //顯示下載失敗提示
                    if(progdialog!=null) {
                        progdialog.dismiss();
                        progdialog=null;
                    }
                    Toast.makeText(context, context.getResources().getText(R.string.alert_msg_sd1),Toast.LENGTH_LONG).show();
                    // Besides closing the dialog, cancels any running DownloadTask and stops the
                    // WebView, which also clears isDownloading.
                    stopDownLoad();
                    break;
                case 4:
                    // A retry posted by reTryWebUrl before cancellation is dropped here, so the
                    // polling loop ends.
                    if(isDownloading)
                    {
                        try
                        {
                            Log.d("TAG", "onReceiveValue runOnUiThread");
                            webView.loadUrl(String.valueOf(msg.obj));
                        }
                        catch (Exception e){;}
                    }
                    break;
                case 11:
                    //進度百分比顯示
                    //僅需顯示百分比
                    if(progdialog==null)
                    {
                        progdialog=new ProgressDialog(context);
                        progdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progdialog.setMessage(context.getResources().getText(R.string.alert_msg10).toString());
                        progdialog.setCanceledOnTouchOutside(false);
                        progdialog.show();
                    }
                    try
                    {
                        // msg.obj must be a String holding an integer. For "40" the text becomes
                        // the base message plus "... (40%)". Values outside 0–100 and non-numeric
                        // text leave the text unchanged.
                        int percent = Integer.valueOf((String) msg.obj);
                        if(percent>=0 && percent<=100)
                        {
                            progdialog.setMessage(context.getResources().getText(R.string.alert_msg10).toString()+"... ("+percent+"%)");
                        }
                    }
                    catch (Exception e){;}
                    break;
            }
        }
    };




    /**
     * Only stores references. Nothing loads until DownloadForWebView is called.
     */
    public GMS_SDCar_Download(Context Con,WebView WV,String sSavePathFileName){
        context = Con;
        webView = WV;
        savePathFileName = sSavePathFileName;
    }

    public void DownloadForWebView(final String URL) {
        progdialog=new ProgressDialog(context);
        progdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progdialog.setMessage(context.getResources().getText(R.string.PlayBackAction1).toString());
        progdialog.setCanceledOnTouchOutside(false);
        // Dismissing the dialog is the user's way to stop: it clears isDownloading, which ends the
        // poll/retry cycle.
        progdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isDownloading = false;
            }
        });
        progdialog.show();
        isDownloading = true;

        webView.setWebChromeClient(new WebChromeClient());
        //因為要讓網頁執行,所以要打開啟動 JavaScript 狀態
        webView.getSettings().setJavaScriptEnabled(true);
        //設定可以啟動 DOM 儲存
        webView.getSettings().setDomStorageEnabled(true);


        // Receives responses the WebView will not render, such as the file behind the "get" URL,
        // and starts DownloadTask for them.
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        //當 webView 開啟一個網頁時會預設去執行 WebViewClient() 裡面設定的內容
        webView.setWebViewClient(new WebViewClient() {
            //當網頁都下載完成後再呼叫的事件

            @Override
            public void onPageFinished(WebView view, String sUrl) {
                super.onPageFinished(view, sUrl);
                // Only the start URL or a non-https URL is inspected. With an https start URL, the
                // swapped "get" URL matches neither condition and falls through to the log-only
                // branch.
                if(sUrl.equals(URL) || sUrl.indexOf("https")<0) {
                    //讀取JAVA SCRIPT 內的東西 *************************************************************
                    if(isDownloading)
                    {
                        //這段JavaScript
                        view.evaluateJavascript( "document.getElementsByTagName('html')[0].innerHTML;", new ValueCallback<String>() {
                            Message msg;

                            @Override
                            public void onReceiveValue(String html) {
                                // evaluateJavascript delivers the literal text "null" when the
                                // expression has no value, for example before the document exists,
                                // so the page is reloaded.
                                if (html.equals("null")) {
                                    Log.d("TAG", "onReceiveValue null");
                                    webView.loadUrl(sUrl);
                                } else {
                                    // Every poll of an "ask" URL sets the progress to 20%. HTML
                                    // without either marker leads to reTryWebUrl(sUrl, 1000),
                                    // which reloads the same URL about one second later.
                                    if (isDownloading &&
                                            (sUrl.indexOf("ask")) > 0) {
                                        /*--------------------------------------------------------------*/
                                        //進度百分比顯示
                                        msg = new Message();
                                        msg.what = 11;
                                        msg.obj = "20";
                                        downloadHandler.sendMessage(msg);

                                        if (html.indexOf(DOWNLOAD_RESULT_BACKUP_FAIL) > 0 ||
                                                html.indexOf(DOWNLOAD_RESULT_CREATE_FAIL) > 0) {
                                            Log.d("TAG", "onReceiveValue "+html);
                                            //產生讀取暫存檔失敗
                                            msg = new Message();
                                            msg.what = 3;
                                            msg.obj = "";
                                            downloadHandler.sendMessage(msg);
                                        } else if (html.indexOf(DOWNLOAD_RESULT_DOWNLOAD_OK) > 0) {//生成暫存檔成功可進行下載
                                            Log.d("TAG", "onReceiveValue " + DOWNLOAD_RESULT_DOWNLOAD_OK);
                                            //進度百分比顯示
                                            msg = new Message();
                                            msg.what = 11;
                                            msg.obj = "40";
                                            downloadHandler.sendMessage(msg);

                                            String newUrl = sUrl.replace("ask", "get");
                                            webView.loadUrl(newUrl);
                                        } else {
                                            //尚未處理完成,稍後重新連線至這次下載的起始連結
                                            reTryWebUrl(sUrl,1000);
                                        }
                                    } else {
                                        // A finished page whose URL contains "get" but not "ask"
                                        // is loaded again.
                                        if (sUrl.indexOf("get") > 0) {
                                            Log.d("TAG", "onReceiveValue isDownloading && sUrl.indexOf(\"get\")");
                                            webView.loadUrl(sUrl);
                                        }
                                    }
                                }
                            }
                        });
                        /*--------------------------------------------------------------*/
                    }
                }
                else if(isDownloading) {
                    Log.i("TAG","WebDownloadActivity onPageFinished playSDVideo_GMS Https");
                }
            }

            //向伺服器請求資料失敗時會回調這個方法,僅記錄錯誤
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Load errors are only logged. No failure message is sent, so the spinner stays
                // until it is dismissed or another message closes it.
                Log.d("TAG", "onReceivedError 加載錯誤");
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler mHandler, SslError error) {
                //顯示對話框告訴使用者問題及選項

                Log.e("TAG", "sslError:" + error.toString());
                // WebView holds the load until the handler's proceed or cancel is called. Each way
                // out of the dialog calls exactly one of them.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                String message = context.getResources().getString(R.string.ssl_err_01);
                builder.setMessage(message);
                //"繼續"
                builder.setPositiveButton(context.getResources().getString(R.string.ssl_err_continue), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //忽略SSL錯誤持續
                        mHandler.proceed();
                    }
                });
                //"取消"
                builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //取消SSL錯誤
                        mHandler.cancel();
                    }
                });
                //攔截回上頁的按鍵的 key事件
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only the key-up of Back is handled, so a single press cancels once
                        // rather than on both down and up.
                        if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                            mHandler.cancel();
                            dialog.dismiss();
                            return true;

                        }
                        return false;
                    }

                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // setSafeBrowsingEnabled exists only from API 26, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(true);
        }

        //指定要顯示的網頁位置
        webView.loadUrl(URL);
    }

    /**
     * Each download start creates a new DownloadTask and replaces the reference that stopDownLoad
     * cancels.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            try {
                downloadTask = new DownloadTask();
                downloadTask.execute(url, savePathFileName);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TAG","onDownloadStart:"+e.getMessage());
            }

        }
    }

    /**
     * params[0] is the source URL and params[1] is the destination file path.
     */
    private class DownloadTask extends AsyncTask<String, Void, Void> {

        private String destPath;
        private String sUrl;

        /**
         * Written in doInBackground and read in onPostExecute to choose between the success and
         * failure messages.
         */
        boolean isOK = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //"開始下載"
            Log.d("TAG", "開始下載");
            // Runs on the main thread before the background work and moves the progress to 60%.
            Message msg = new Message();
            msg.what = 11;
            msg.obj = "60";
            downloadHandler.sendMessage(msg);
        }

        @Override
        protected Void doInBackground(String... params) {
            //進度百分比顯示
            Message msg = new Message();
            // Sent from the worker thread; the handler applies it on the main thread.
            msg.what = 11;
            msg.obj = "80";
            downloadHandler.sendMessage(msg);

            sUrl = params[0];
            destPath = params[1];
            HttpURLConnection conn = null;
            try {
                URL url = new URL(sUrl);
                conn = (HttpURLConnection) url.openConnection();
                // Both the connect and read phases give up after 15 seconds, and the resulting
                // exception is treated as a failure.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);

                InputStream is = conn.getInputStream();
                OutputStream os = new FileOutputStream(destPath);
                // Copies the body in 10 KB chunks until read returns -1 at end of stream, so files
                // of any length are written without holding them in memory.
                byte[] bs = new byte[1024 * 10];
                int len;
                while ((len = is.read(bs)) != -1) {
                    os.write(bs, 0, len);
                }
                is.close();
                os.close();
                isOK = true;
                Thread.sleep(100);//停止一下
            }
            catch (Exception e) {
                // Any exception, including a timeout, a bad URL or a file error, ends in failure
                // message 3.
                isOK = false;
            }
            if (conn != null) {
                conn.disconnect();
            }

            if (!isOK) {

                Message msg1 = new Message();
                msg1.what = 3;
                msg1.obj = "";
                downloadHandler.sendMessage(msg1);

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            //"下載完成"
            Log.d("TAG", "下載完成");
            // AsyncTask skips onPostExecute for a cancelled task, so success message 2 follows
            // only an uncancelled, completed copy.
            if (isOK) {
                //成功者進行檔案結束清除提示...
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "";
                downloadHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Clears the flag first so pending retries and page callbacks are ignored, then cancels the
     * task with interruption and stops the page load. Errors are swallowed.
     */
    public void stopDownLoad() {
        isDownloading = false;
        try
        {
            if(downloadTask!=null) {
                downloadTask.cancel(true);
                downloadTask = null;
            }
            if(webView!=null){
                webView.stopLoading();
            }
        }
        catch(Exception ee)
        {
            ;
        }
    }

    /**
     * Sleeps on a separate thread so the main thread is not blocked, then posts message 4 with the
     * URL. The handler reloads it only if isDownloading is still true.
     */
    private void reTryWebUrl(final String sUrl, final int delayMillis) {
        Thread tt = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayMillis);
                } catch (Exception ee) {
                    ;
                }
                Message msg = new Message();
                msg.what = 4;
                msg.obj = sUrl;
                downloadHandler.sendMessage(msg);
            }
        });
        tt.start();
    }
}
