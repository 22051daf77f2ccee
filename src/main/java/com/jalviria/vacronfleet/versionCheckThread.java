/*
 * Runs a one-shot version check on a background thread and reports the result to a Handler as
 * message 2, carrying a three-element String array: the forced-update flag from
 * Util.versionCompare, the latest version, and the server-connected flag. A previously saved
 * server IP is first probed on port 80 to set the value returned by isConnect. The version
 * endpoint is then POSTed up to three times until a reply with STATUS 000 arrives. On success, the
 * server version and the resolved server IP are saved through Util for later runs. An exception
 * still sends the message with whatever values were set so far.
 */
package com.jalviria.vacronfleet;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class versionCheckThread extends Thread 
{
    String Url                      = "";
    String appVersionName           = "";
    Handler Hand                    = null;
    /**
     * Set true when the saved IP accepts a connection on port 80 or when no IP was saved;
     * otherwise it stays false.
     */
    boolean isIPAddressConnectFlag  = false;
    Socket    socket                = null;
    Context   cnt;

    public versionCheckThread(String url, Handler handler, String appVersionName, Context cnt)
    {
    	Url = url;
    	Hand = handler;
    	this.appVersionName = appVersionName;
    	this.cnt = cnt;
    }

    /**
     * Reflects the port 80 probe and reads false until run has reached that step.
     */
    public boolean isConnect(){
    	return isIPAddressConnectFlag;
    }

	@Override
	public void run()
	{
		// The defaults describe a failed check (forced update Y, no version, not connected) and
		// are sent as they are if no attempt succeeds.
		String[] Status = new String[3];
		try
		{
			Status[0] = "Y";            //강제업데이트 여부 (Y,N)			
			Status[1] = "";             //최신버전 
			Status[2] = "N";            //서버연결유무 (Y,N)

			//디바이스에 이전에 저장된 서버 IP가 있는지 확인
			String OlderIP = Util.ReadStringFromFile(Util.ServerIPFileName,cnt);

			//저장된 IP가 있으면 해당 IP의 80 포트로 연결체크를 실행 (3초 타임아웃)
			if (OlderIP != null && !OlderIP.equals(""))
			{
				 // The boolean result is ignored; only isIPAddressConnectFlag records the outcome.
				 preCheck(OlderIP);
			}
			else //저장된 IP가 없으면 연결체크 없이 연결된 것으로 간주
			{
				isIPAddressConnectFlag = true;
			}

			// An empty reply or a STATUS other than 000 leads to a 300 ms pause and another try,
			// so three failures add 900 ms of pauses on top of network time. A reply that is not
			// JSON or has no STATUS throws, ending the loop through the catch.
			for(int i=0; i<3; i++)
			{
				String returnStr = sendVersionCheckToServer(Url);

				if(returnStr == null || returnStr.equals("")) 
				{
					Log.d("TAG", "Server response null!");
				}
				else
				{
					JSONObject jObj         = new JSONObject(returnStr);
    				String     STATUS       = jObj.getString("STATUS");
    				
    				if( STATUS.equals("000") )
    				{
    					String vName        = jObj.getString("SERVERVERSION");
    					
						Status[0] = Util.versionCompare(appVersionName, vName); // 강제업데이트 여부
						Status[1] = vName; // 최신버전
						Status[2] = "Y"; // 서버연결유무
						
						//서버 버젼을 디바이스 디렉토리에 저장
						Util.WriteStringToFile(Util.ServerVersionFileName, vName, cnt);
						
						//서버 IP가 추출되면 디바이스 디렉토리에 저장
						String serverIP = getIP(Url);
						// getIP returns an empty string on any failure, which leaves the saved IP
						// as it was.
						if( !serverIP.equals("") ) Util.WriteStringToFile(Util.ServerIPFileName, serverIP, cnt);						
						break;
    				}
				}				
				Thread.sleep(300);
					
			}
            
			// The caller's Handler receives what == 2 with the Status array on both the normal
			// path and the exception path.
			Message msg = new Message();
			msg.what    = 2;
			msg.obj     = Status;
			Hand.sendMessage(msg);
		}
		catch(Exception e)
		{
			Log.e("TAG", "versionCheckThread:" + e);
			Message msg = new Message();
			msg.what    = 2;
			msg.obj     = Status;
			Hand.sendMessage(msg);
		}	
	}

	//저장된 서버 주소의 80 포트에 접속 가능한지 확인한다.
	private boolean preCheck(String host)
	{
		int port = 80;   //서버쪽 포트번호
		try
		{
			// socket is a shared field also used by getIP; both run on this thread one after the other,
			// so they do not overlap.
			socket = new Socket();
			// Both the connect and the read timeouts are 3 seconds; reaching connect without an
			// exception is what marks the host as reachable.
			socket.setSoTimeout(3000);
			SocketAddress remoteAddr = new InetSocketAddress(host,port);
			socket.connect(remoteAddr,3000);
			isIPAddressConnectFlag = true;
		}
		catch (Exception e)
		{
			return false;
		}finally{
			try{
				if(socket!=null){
					socket.close();
					socket = null;
				}
			}catch(Exception e2){}
		}
		return true;
	}
	
	//URL의 호스트에 접속해서 서버 IP를 가져온다.
	private String getIP(String host)
	{
		String sReturn = "";
		try
		{
			URL url = new URL(host);
			
			String hostName = url.getHost();
			// getDefaultPort gives 80 for http URLs and 443 for https URLs, so the probe uses the
			// scheme's standard port.
			int port  = url.getDefaultPort();
			socket = new Socket();
			socket.setSoTimeout(3000);
			SocketAddress remoteAddr = new InetSocketAddress(hostName,port);
			socket.connect(remoteAddr,3000);
			
			// The address text has the form name/a.b.c.d:port, and the part between the slash and
			// the first colon, a.b.c.d, is returned.
			host = socket.getRemoteSocketAddress().toString();
			int idx1 = host.indexOf("/");
			int idx2 = host.indexOf(":");
			
			if (idx1 >= 0 && idx2 >= 0) sReturn = host.substring(idx1 + 1,idx2);
			Log.i("TAG", sReturn);

			socket.close();
			socket = null;
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				if(socket!=null)
				{
					socket.close();
					socket = null;
				}
			}
			catch(Exception e2){}
		}
		
		return sReturn;
	}
	
	//버젼관련 서버 접속해서 데이터 가져온다.(url에 해당된다)
	private String sendVersionCheckToServer(String url)
    {
        String resultStr = "";
        
        HttpPost httppost = new HttpPost(url);
        HttpClient httpclient = new DefaultHttpClient();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Sends a UTF-8 form body with two fixed fields naming the request method and the version
        // type.
        nameValuePairs.add(new BasicNameValuePair("method", "VersionCheck"));
        nameValuePairs.add(new BasicNameValuePair("versionType", "VFA"));
 
        try
        {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            setTimeouts(httppost.getParams());
            HttpResponse response = httpclient.execute(httppost);
            // Only an HTTP 200 yields a body; any other status or error returns an empty string,
            // which run treats as no reply.
            if(response.getStatusLine().getStatusCode() == 200)
            {
                HttpEntity resEntity = response.getEntity();  
                resultStr = EntityUtils.toString(resEntity);
                // The body is URL-decoded as UTF-8 before run parses it as JSON.
                if( !resultStr.equals("") ) resultStr = URLDecoder.decode(resultStr, HTTP.UTF_8);
            }
        }
        catch(Exception e)
        {
            Log.e("TAG", "versionCheckThread:"+e.toString());
        }
        finally
        {
            // Each call creates its own client, and shutting down its connection manager frees
            // that client's connections.
            httpclient.getConnectionManager().shutdown();
        }
        
        return resultStr;
    }
	
	/**
	 * Sets 2 second connect, read and connection-pool wait timeouts on the request's own
	 * parameters, using the raw parameter names.
	 */
	private void setTimeouts(HttpParams httpParameters)
    {
        int timeoutConnection = 2000;          //타임아웃시간 변경용 (현재 2초)
        httpParameters.setIntParameter("http.connection.timeout", timeoutConnection);

        int timeoutSocket = 2000;              //타임아웃시간 변경용 (현재 2초)
        httpParameters.setIntParameter("http.socket.timeout", timeoutSocket);
        
        long timeoutConnectionManager = 2000;  //타임아웃시간 변경용 (현재 2초)
        String CONNECTION_MANAGER_TIMEOUT = "http.conn-manager.timeout";
        httpParameters.setLongParameter(CONNECTION_MANAGER_TIMEOUT, timeoutConnectionManager);
    }
}
