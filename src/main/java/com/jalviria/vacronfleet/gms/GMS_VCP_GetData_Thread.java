/*
 * Runs one login query to a device server over TCP on its own thread and reports the result to a
 * Handler. run checks type, and only LOGIN_TYPE leads to getDeviceType. getDeviceType connects
 * with 5-second limits, sends the request built by InitRequest_Login, reads a 3-byte header and,
 * if it equals "VCP", scans one chunk of reply text for a line "R:" with value 1. The connection
 * is then closed, and message 5 carries "Y" or "N" to the Handler on every path through
 * getDeviceType.
 */
package com.jalviria.vacronfleet.gms;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class GMS_VCP_GetData_Thread extends Thread {
    public static final int LOGIN_TYPE = 1;
    static final String VCP_TAG="VCP";
    /**
     * A single line-feed byte, used to separate fields in both the request and the reply.
     */
    static final byte[] VCP_SPLIT_CHAR=new byte[] {0x0A};
    //主機設定等...
    String d_IP="";
    int d_Port=0;
    String d_Acc="";
    String d_pwd="";

    int type = -1;
    String d_Id = "";
    Activity act = null;

    //通訊作業等...
    private Socket clientSocket=null;
    private InputStream is=null;
    private OutputStream os=null;
    Handler Hand;

    public GMS_VCP_GetData_Thread(String sIP, int iPort,
                                  String sAcc, String spwd, Handler hand,
                                  int type, String id, Activity Act1)
    {
        this.d_IP=sIP;
        this.d_Port=iPort;
        this.d_Acc=sAcc;
        this.d_pwd=spwd;
        this.Hand = hand;
        this.type = type;
        this.d_Id = id;
        this.act = Act1;
    }

    public void run()
    {
        super.run();
        // Any type other than LOGIN_TYPE ends the thread without sending a message.
        switch (type)
        {
            case LOGIN_TYPE:
                getDeviceType();
                break;
        }
    }

    public void getDeviceType()
    {
        // Stays "N" unless a valid "R:1" line is found, so connection errors, timeouts and a wrong
        // header all report "N".
        String loginResult = "N";

        byte[] vcpheader=new byte[3];
        byte[] vcpdata=new byte[1024];
        int vcpdatasize=0;

        try
        {
            clientSocket=new Socket();
            clientSocket.setReceiveBufferSize(1024);//*****************//設定快取
            // A 5-second read timeout applies to both header and body reads. Expiry throws into
            // the catch and gives "N".
            clientSocket.setSoTimeout(5*1000);
            clientSocket.connect(new InetSocketAddress(d_IP, d_Port), 5 * 1000); // 5秒連接
            is=clientSocket.getInputStream();
            os=clientSocket.getOutputStream();

            //發出請求登入的字串

            byte[] sRequest=InitRequest_Login(this.d_Acc, this.d_pwd);
            //請求登入
            os.write(sRequest);

            //**************************************************************************************************
            // 讀取Socket回應狀態
            //**************************************************************************************************
            new DataInputStream(is).readFully(vcpheader,0,3);
            // readFully blocks until exactly three bytes arrive, or throws on end of stream or
            // timeout.
            String sHeader=new String(vcpheader);
            if(sHeader.equals(VCP_TAG))
            {
                //讀取VCP回應資料
                //覆蓋掉原先內容為0x00
                for(int si=0;si<vcpdata.length; si++)
                {
                    vcpdata[si] = 0x00;
                }
                // A single read returns only what has arrived so far, up to 1024 bytes. Only that
                // chunk is parsed.
                vcpdatasize=is.read(vcpdata, 0, vcpdata.length);
                if(vcpdatasize>0)
                {
                    byte[] sData = new byte[vcpdatasize];
                    System.arraycopy(vcpdata, 0, sData, 0, vcpdatasize);
                    String sStrData = new String(sData);
                    if(sStrData!=null && sStrData.length()>0)
                    {
                        String[] slist = sStrData.split("\\n");

                        Log.d("TAG_GMS_LOGIN", "str = "+sStrData);
                        //取得指令
                        for(int i=0; i<slist.length;i++)
                        {
                            if(slist[i].indexOf("R:")>=0)
                            {
                                // Drops the first two characters and trims, so "R:1" and "R: 1\r"
                                // both yield "1". A line holding "R:" later in the text is cut at
                                // the wrong place.
                                String sSubString = slist[i].substring(2).trim();
                                if(sSubString.equals("1"))
                                {
                                    loginResult="Y";
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                Log.d("TAG_T06", "get type err 1");
            }
            //**************************************************************************************************
        }
        catch(Exception e)
        {
            // Fields are set to null after closing, so the second CloseConnection call after the
            // catch does nothing.
            CloseConnection();
            Log.d("TAG_T06", "get type err 2");
        }

        CloseConnection();

        try
        {
            // Sent from this worker thread. The Handler delivers it on its own looper, and a
            // failure to send is ignored.
            Message msg = new Message();
            msg.what = 5;
            msg.obj = loginResult;
            Hand.sendMessage(msg);
        }
        catch (Exception e)
        {
        }
    }

    private void CloseConnection() {
        // Closes the streams before the socket and sets each field to null, so repeated calls are
        // harmless. Close errors are only printed.
        try {
            if(os!=null)
            {
                os.close();
                os=null;
            }
            if(is!=null)
            {
                is.close();
                is=null;
            }
            if(clientSocket!=null)
            {
                if(!clientSocket.isClosed())
                {
                    clientSocket.close();
                }
                clientSocket=null;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    //組成連線登入命令資料
    private byte[] InitRequest_Login(String sAccount,String sPassWord)
    {
        // Body is "M:Q02\nU:<acc>\nP:<pwd>", framed as "VCP\nL:<length>\n" plus the body. For
        // account "a" and password "b", the body has 13 characters, giving
        // "VCP\nL:13\nM:Q02\nU:a\nP:b".
        StringBuilder sBuilder=new StringBuilder();
        sBuilder.append("");
        String sEnter=new String(VCP_SPLIT_CHAR);
        sBuilder.append("M:Q02"); //登入 查詢使用者裝置型號
        sBuilder.append(sEnter);

        sBuilder.append("U:").append(sAccount);
        sBuilder.append(sEnter);

        sBuilder.append("P:").append(sPassWord);

        String sTemp= sBuilder.toString();
        sBuilder= new StringBuilder();
        sBuilder.append(VCP_TAG);
        sBuilder.append(sEnter);
        // L counts characters of the body, which equals its byte count only while the text encodes
        // to one byte per character.
        sBuilder.append("L:").append(sTemp.length());
        sBuilder.append(sEnter);
        sBuilder.append(sTemp);

        String sRequest=sBuilder.toString();

        byte[] argument=new byte[sRequest.getBytes().length];
        for(int si=0;si<sRequest.getBytes().length;si++)
        {
            argument[si]=0x00;
        }
        // The result is just the request's bytes in the platform default charset. The zero-fill is
        // fully overwritten.
        System.arraycopy(sRequest.getBytes(),0,argument,0,sRequest.getBytes().length);
        return argument;
    }
}
