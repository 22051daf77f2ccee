/*
 * Static helpers shared across the app: device identity and local IP lookup, small string storage
 * in app-private files, dotted version comparison, password checks, reverse geocoding of
 * degrees-and-minutes records or decimal coordinates through Android's Geocoder, hex and nibble
 * conversion, two-finger gesture math, a blocking HTTP GET, a set of date and timestamp
 * conversions, and a default map camera. It also holds endpoint constants and the mutable
 * USE_DOMAIN, which the worker threads put in front of the FLEET_DOMAIN path constants. Many
 * methods catch their own exceptions and report failure through a fallback value ("", null, 0, -1
 * or false) instead of throwing, so callers must check for those values.
 */
package com.jalviria.vacronfleet;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.location.Address;
import android.location.Geocoder;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Util {

    public static final String SERVER_URL = "http://cloudapi.demo-vendor.example/cloudWeb/pushAction.do";
    public static final String SUR_DOMAIN = "http://sur.demo-vendor.example";

    /**
     * The FLEET_DOMAIN0x values below are paths that begin with a slash and are appended after a
     * host such as USE_DOMAIN.
     */
    public static final String FLEET_DOMAIN = "https://fleet.demo-vendor.example";
    public static final String FLEET_DOMAIN01 = "/cloud/FleetCloudLogin.action";
    public static final String FLEET_DOMAIN02 = "/cloud";
    public static final String FLEET_DOMAIN03 = "/cloud/getLiveInfoAjax.action";
    public static final String FLEET_DOMAIN04 = "/cloud/getVTPBCloudMP4GPS.action";
    public static final String FLEET_DOMAIN05 = "/api/AccountLogin.action";
    public static final String FLEET_DOMAIN06 = "/api/SDVideoToMp4.action";
    public static final String FLEET_DOMAIN07 = "/cloud/getVTSDCardMP4.action";

    public static final String MFS_DOMAIN = "http://m2app.demo-vendor.example";

    public static final String MIDDLE_SERVER_URL = MFS_DOMAIN + "/cloud/appMLive.action";

    /**
     * Mutable at runtime and empty until assigned; the threads post to USE_DOMAIN plus a path
     * constant, so while it is empty those requests carry only a bare path.
     */
    public static String USE_DOMAIN = "";
    public static String USE_DOMAIN01 = "";
    public static String USE_ADDR_PORT = "0";
    public static String USE_DATA_STREAM_PORT = "0";
    public static String USE_HTTP_PORT = "80";

    public static String SERVER_TYPE_F = "F";
    public static String SERVER_TYPE_G = "G";

    public static String WEB_SESSIONID = "";

    public final static String ServerVersionFileName = "ServerVersionNum";
    public final static String ServerIPFileName = "ServerIP";
    public static final String Local_Folder = "fleet";

    public static final int REQUEST_READ_PHONE_STATE = 1;
    public static final int REQUEST_READ_PHONE_STATE_33 = 2;
    public static final int REQUEST_CODE_POST_NOTIFICATIONS = 127;

    public static ArrayList<HashMap<String, String>> stop_Data = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> GPS_Data = new ArrayList<HashMap<String, String>>();

    /**
     * Get the device id, falling back to the Wi-Fi MAC address and then to ANDROID_ID
     */
    public static String getIMEI(Context context) {
        // A source is skipped only when it is null or empty, and ANDROID_ID is returned unchecked,
        // so the result can still be null; the telephony call is outside any try, so the caller
        // needs phone-state permission.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String id = tm.getDeviceId();
        if (id == null || id.equals("")) {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            id = wifi.getConnectionInfo().getMacAddress();
            if (id == null || id.equals("")) {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        return id;
    }

    /**
     * Keeps the last non-loopback address seen across all interfaces, which can be IPv4 or IPv6
     * depending on enumeration order; "" means none was found or enumeration failed.
     */
    public static String getMyIp() {
        String ip = "";
        try {
            try {
                Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
                while (enumeration.hasMoreElements()) {
                    NetworkInterface nif = enumeration.nextElement();
                    Enumeration<InetAddress> inetAddresses = nif.getInetAddresses();
                    while (inetAddresses.hasMoreElements()) {
                        InetAddress ia = inetAddresses.nextElement();
                        if (!ia.isLoopbackAddress()) {
                            ip = ia.getHostAddress();
                        }
                    }
                }
            } catch (SocketException e) {
                Log.e("TAG", "Err. 無法取得本機端 IP !!" + e.toString());
            }

        } catch (Throwable err) {
        }
        return ip;
    }

    /**
     * Read String from a file in <contextApplication>/files
     *
     * @param fileName fileName
     * @return string read from file:
     * success: <String>
     * failure: null
     */
    public static String ReadStringFromFile(String fileName, Context context) {
        String s = null;
        try {
            // One read of at most 50 chars, so longer files are truncated; the buffer starts
            // zeroed and the count of non-NUL chars is used as the length, e.g. a 9-char file
            // leaves 41 NULs and gives u = 9.
            char[] contents = new char[50];
            File file = new File(context.getFilesDir(), fileName);
            if (file.exists()) {
                FileInputStream fis = context.openFileInput(fileName);
                InputStreamReader isr = new InputStreamReader(fis);
                isr.read(contents);
                int u = 0;
                for (int ui = 0; ui < 50; ui++) {
                    if (contents[ui] != '\0') {
                        u++;
                    }
                }
                s = String.copyValueOf(contents, 0, u);
                isr.close();
                fis.close();
            } else {
                s = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Packs each dotted version into one int with weights 10000, 100 and 1, then returns "N" when
     * the app value is lower than the server value and "Y" otherwise, equal included. Example: app
     * "1.2.3" gives 10203 and server "1.3" gives 10000 + 300 = 10300, so "N". A two-part version
     * weights its second part by 100. Parts after the third are ignored, a part of 100 or more
     * spills into the next weight, and an empty or non-numeric part throws NumberFormatException
     * out of the method.
     */
    public static String versionCompare(String CurrVerString, String remotedVerString) {
        String flag = "";

        int iAppVersion = 0;
        int iServerVersion = 0;
        String[] serverParts = remotedVerString.split("\\.");
        String[] appParts = CurrVerString.split("\\.");
        int iTmp01 = 0;
        int iTmp02 = 0;
        int iTmp03 = 0;
        int iTmp04 = 0;
        if (serverParts.length >= 3) {
            iTmp01 = (Integer.parseInt((serverParts[0].trim().length() == 1) ? "0" + serverParts[0].trim() : serverParts[0].trim()) * 10000) + (Integer.parseInt((serverParts[1].trim().length() == 1) ? "0" + serverParts[1].trim() : serverParts[1].trim()) * 100);
            iTmp02 = Integer.parseInt((serverParts[2].trim().length() == 1) ? "0" + serverParts[2].trim() : serverParts[2].trim());
            iServerVersion = iTmp01 + iTmp02;
        } else if (serverParts.length == 2) {
            iTmp01 = Integer.parseInt((serverParts[0].trim().length() == 1) ? "0" + serverParts[0].trim() : serverParts[0].trim()) * 10000;
            iTmp02 = Integer.parseInt((serverParts[1].trim().length() == 1) ? "0" + serverParts[1].trim() : serverParts[1].trim()) * 100;
            iServerVersion = iTmp01 + iTmp02;
        } else if (serverParts.length == 1) {
            iTmp01 = Integer.parseInt((serverParts[0].trim().length() == 1) ? "0" + serverParts[0].trim() : serverParts[0].trim()) * 10000;
            iServerVersion = iTmp01;
        }

        if (appParts.length >= 3) {
            iTmp03 = (Integer.parseInt((appParts[0].trim().length() == 1) ? "0" + appParts[0].trim() : appParts[0].trim()) * 10000) + (Integer.parseInt((appParts[1].trim().length() == 1) ? "0" + appParts[1].trim() : appParts[1].trim()) * 100);
            iTmp04 = Integer.parseInt((appParts[2].trim().length() == 1) ? "0" + appParts[2].trim() : appParts[2].trim());
            iAppVersion = iTmp03 + iTmp04;
        } else if (appParts.length == 2) {
            iTmp03 = Integer.parseInt((appParts[0].trim().length() == 1) ? "0" + appParts[0].trim() : appParts[0].trim()) * 10000;
            iTmp04 = Integer.parseInt((appParts[1].trim().length() == 1) ? "0" + appParts[1].trim() : appParts[1].trim()) * 100;
            iAppVersion = iTmp03 + iTmp04;
        } else if (appParts.length == 1) {
            iTmp03 = Integer.parseInt((appParts[0].trim().length() == 1) ? "0" + appParts[0].trim() : appParts[0].trim()) * 10000;
            iAppVersion = iTmp03;
        }

        Log.i("TAG", "iAppVersion:" + iAppVersion + "," + "iServerVersion:" + iServerVersion);

        if (iAppVersion < iServerVersion) {
            flag = "N"; // 需要更新版本
        } else {
            flag = "Y"; // 不需更新版本
        }

        return flag;
    }

    /**
     * Write String to a file in <contextApplication>/files
     *
     * @param fileName   fileName
     * @param dataString String to write
     */
    public static void WriteStringToFile(String fileName, String dataString, Context context) {
        // Overwrites any existing file, using the default charset; failures are only printed, so
        // the caller cannot tell a write failed. ReadStringFromFile returns only the first 50
        // chars.
        try {
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            osw.write(dataString);
            osw.flush();
            osw.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs at least one digit and one letter, and then every char must be an ASCII letter, an
     * ASCII digit or ASCII punctuation. Example: "abc123" passes, "abc 123" fails on the space,
     * "abcdef" fails for lack of a digit; an empty string gives false.
     */
    public static boolean isMeetPwdRule(String password) {
        boolean containsNumber = false;
        boolean containsLetter = false;

        for (int i = 0; i < password.length(); i++) {
            if (Character.isDigit(password.charAt(i)))
                containsNumber = true;
            if (Character.isLetter(password.charAt(i)))
                containsLetter = true;
            if (containsNumber && containsLetter) {
                break;
            }
        }

        if (containsNumber && containsLetter) {
            if (password.matches("^[a-zA-Z0-9\\p{Punct}]+$")) {
                return true;
            } else
                return false;
        }
        return false;
    }

    /**
     * Counts letters in the Unicode sense, so accented or CJK letters also make it true; an empty
     * string gives false.
     */
    public static boolean isMeetChar(String password) {
        boolean bol = false;
        for (int i = 0; i < password.length(); i++) {
            if (Character.isLetter(password.charAt(i)))
                bol = true;
        }
        return bol;
    }


    /**
     * Fields 3 to 6 of the comma-separated record must hold latitude as ddmm.mmmm, N or S,
     * longitude as dddmm.mmmm, and E or W. With fewer than seven fields the split fails before the
     * try and throws. The result is the first address line in Traditional Chinese, or "" when the
     * Geocoder finds nothing or fails.
     */
    public static String convertLatLngToAddressForGeoCoder(String addr, Activity mActivity) {
        String addressLine = "";

        String lat, lng, Guide_NS, Guide_WE;
        double Lat, Lng;

        String[] temp = addr.split(",");
        lat = temp[3].trim(); // 緯度
        Guide_NS = temp[4].trim().toUpperCase(); // 緯度方向
        lng = temp[5].trim(); // 經度
        Guide_WE = temp[6].trim().toUpperCase(); // 經度方向

        // Dividing by 100 leaves the degrees before the point and minutes/100 after it, e.g.
        // "2403.5000" gives 24.035, so degrees 24 and fraction 0.035, which is 3.5 minutes.
        String[] latParts = String.valueOf(Double.parseDouble(lat) / 100).split("\\.");
        String[] lngParts = String.valueOf(Double.parseDouble(lng) / 100).split("\\.");

        double latMinuteFraction = Double.parseDouble("0." + latParts[1]);
        double lngMinuteFraction = Double.parseDouble("0." + lngParts[1]);

        // Minutes over 60 give the fractional degree, floored to six decimals: 0.035 * 100 / 60 =
        // 0.0583333 becomes 0.058333, so the latitude is 24.058333.
        double latDegreeFraction = Math.floor(latMinuteFraction * 100 / 60 * 1000000) / 1000000;
        double lngDegreeFraction = Math.floor(lngMinuteFraction * 100 / 60 * 1000000) / 1000000;

        Lat = Double.parseDouble(latParts[0]) + latDegreeFraction; // 要傳給geocoder的值
        Lng = Double.parseDouble(lngParts[0]) + lngDegreeFraction; // 要傳給geocoder的值

        // Geocoder takes signed degrees, so south and west become negative.
        if (Guide_NS.equals("S")) {
            Lat = Lat * -1;
        }
        if (Guide_WE.equals("W")) {
            Lng = Lng * -1;
        }
        Geocoder gc = new Geocoder(mActivity, Locale.TRADITIONAL_CHINESE);

        try {
            List<Address> addresses = gc.getFromLocation(Lat, Lng, 1);
            if (addresses != null && addresses.size() != 0) {
                addressLine = addresses.get(0).getAddressLine(0);
            } else {
                Log.i("TAG", "addresses is empty!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "GeoCoder:" + e.getMessage());
        }
        return addressLine;
    }

    /**
     * Takes signed decimal degrees and uses the device locale, unlike the other overload; a
     * non-numeric string throws before the try.
     */
    public static String convertLatLngToAddressForGeoCoder(String Lat, String Lng, Activity mActivity) {
        String addressLine = "";

        double lat = Double.parseDouble(Lat);
        double lng = Double.parseDouble(Lng);
        Geocoder gc = new Geocoder(mActivity, Locale.getDefault());
        try {
            List<Address> addresses = gc.getFromLocation(lat, lng, 1);
            if (addresses != null && addresses.size() != 0) {
                addressLine = addresses.get(0).getAddressLine(0);
            } else {
                Log.i("TAG", "addresses is empty!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "GeoCoder:" + e.getMessage());
        }
        return addressLine;
    }

    /**
     * Convert a byte array into it's HexString representation
     *
     * @param b byte array
     * @return string in hex format (i.e. "a37f")
     */
    public static String bytesToHexString(byte[] b) {
        // Each byte is masked to 0..255 and padded to two lowercase digits, e.g. {0x0A, (byte)
        // 0xFF} gives "0aff"; an empty array gives null, just as a null array does.
        String result = "";
        String tmp;
        if (b != null && b.length > 0) {
            for (int i = 0; i < b.length; i++) {
                tmp = Integer.toHexString(b[i] & 0xFF);
                if (tmp.length() < 2) {
                    result += 0;
                }
                result += tmp;
            }
        } else {
            return null;
        }
        return result;
    }

    /**
     * Both strings are parsed in the device time zone; the result is true when time is the same
     * minute as nowtimeString or later, and false if either fails to parse.
     */
    public static boolean compare(String time, String nowtimeString) {
        try {
            SimpleDateFormat dfs = new SimpleDateFormat("yyyy_MM_dd_HH_mm");
            Date begin = dfs.parse(time);
            Date end = dfs.parse(nowtimeString);
            long between = (begin.getTime() - end.getTime());
            if (between >= 0) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Masking each nibble drops the sign extension, so (byte) 0xF0, which is -16, gives 15 * 16 +
     * 0 = 240; results always fall in 0..255.
     */
    public static int convertByteToInt(byte b) {
        int value = 0;
        int H = (b >> 4) & 0x0F;
        int L = b & 0x0F;
        value = H * 16 + L;
        return value;
    }

    // 捏的距离
    public static float spacing(MotionEvent event) {
        // Distance between pointers 0 and 1, so the event must carry at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // 设置中点
    public static void midPoint(PointF point, MotionEvent event) {
        // Averages pointers 0 and 1 and writes into the caller's PointF rather than returning a
        // new one.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * 發送 GET 建立連線：
     *
     * @param url    URL
     * @return response from the server
     */
    public static String sendGet(String url) {
        // Blocking, so it must run off the main thread; connect and read timeouts are 3 seconds
        // each. Any failure leaves "" and is only printed, and the finally shuts the connection
        // manager down on every path.
        String result = "";
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.SO_TIMEOUT, 3000);
            HttpGet httpGet = new HttpGet(url);
            Log.d("TAG", "Try to open => " + url);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            result = EntityUtils.toString(httpEntity);
            Log.d("TAG", "Server response for request:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * timeData is in seconds and is formatted in the device time zone, so the day can differ from
     * the UTC day.
     */
    public static String TimestampToDate(long timeData) {
        String datetime = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeData * 1000L);
            datetime = sdf.format(calendar.getTime());
        } catch (Exception e) {
            Log.e("TAG", "TimestampToDate err :" + e.getMessage());
        }
        return datetime;
    }

    /**
     * Subtracts timeZone, a signed offset in minutes: "480" moves the time 8 hours earlier and
     * "-300" 5 hours later. Both formatters use the device zone, and the Z is a literal. If
     * parsing fails, the input comes back unchanged.
     */
    public static String dateMinUTCDate(String dateTime, String timeZone) {
        String opDate = "";
        try {
            Log.d("TAG", "3 " + dateTime);
            SimpleDateFormat s_sdf = new SimpleDateFormat("yyyy-MM-dd+HH:mm:ss");
            Date sDate = s_sdf.parse(dateTime);

            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.setTime(sDate);

            int minNum = Integer.valueOf(timeZone).intValue() * -1;
            cal.add(Calendar.MINUTE, minNum);

            SimpleDateFormat e_sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            opDate = e_sdf.format(cal.getTime());
        } catch (Exception ex) {
            Log.e("TAG", "dateToUTCDate err :" + ex.getMessage());
            return dateTime;
        }
        return opDate;
    }

    /**
     * Expects a numeric offset such as +0800 after the seconds and returns whole seconds since the
     * epoch; 0 means a parse failure.
     */
    public static long sDateToTimestamp(String timeData) {
        long timestamp = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ssZZ");
            Date d = sdf.parse(timeData);
            timestamp = d.getTime() / 1000;
        } catch (Exception e) {
        }
        return timestamp;
    }

    /**
     * A short name such as GMT+08:00 becomes +0800; a zone whose short name is an abbreviation
     * returns that abbreviation. The false argument selects the standard-time name.
     */
    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        return (tz.getDisplayName(false, TimeZone.SHORT).replace("GMT", ""))
                .replace(":", "");
    }

    /**
     * True while the end time, plus one second when intoBulletInScreen is set, is at or after the
     * system time. Example: end 10:00:00 against system 10:00:01 gives -1000 ms and false, but 0
     * and true with the extra second. A parse failure gives false.
     */
    public static boolean isPlayEnd(String currVideo_end_Data,
                                    String SystemDate, boolean intoBulletInScreen) {
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date currVideo_end = dfs.parse(currVideo_end_Data);
            Date systemTime = dfs.parse(SystemDate);
            long Diff = 0;
            if (intoBulletInScreen) {
                Diff = 1000;
            }
            long between = (currVideo_end.getTime() + Diff - systemTime.getTime());
            if (between >= 0) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;

    }

    /**
     * Spaces become + first, so either separator parses to the same milliseconds in the device
     * zone; -1 means failure.
     */
    public static long dateToLon2(String date) {
        long lon = -1;
        try {
            date = date.replace(" ", "+");
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd+HH:mm:ss");
            lon = sd.parse(date).getTime();
        } catch (Exception e) {
        }
        return lon;
    }

    /**
     * The reverse of dateToLon2: + becomes a space before parsing, and -1 means failure.
     */
    public static long dateToLon(String date) {
        long lon = -1;
        try {
            date = date.replace("+", " ");
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            lon = sd.parse(date).getTime();
        } catch (Exception e) {
        }
        return lon;
    }

    /**
     * 將jsonArray轉換成List
     */
    public static List<Map<String, String>> jsonAryToList(JSONArray jsonArray) {

        // Each value is stored as its String.valueOf text, so numbers become their digits and
        // nested arrays or objects their JSON text. An element that is not an object ends the
        // loop, and the maps built so far are still returned; a null array gives an empty list.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                Map<String, String> map = new HashMap<String, String>();
                @SuppressWarnings("unchecked")
                Iterator<String> it = object.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String result = String.valueOf(object.get(key));
                    map.put(key, result);
                }

                list.add(map);
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * ts is epoch seconds as a string, formatted in UTC after adding the device's raw offset,
     * which gives standard local time with no daylight-saving shift. outFormat 1 puts + between
     * date and time, and any other value a space. A null, empty or non-numeric ts returns "".
     */
    public static String tspToDate(String ts, int outFormat) {

        String DateString = "";
        String pattern = "";
        if (outFormat == 1) {
            pattern = "yyyy-MM-dd+HH:mm:ss";
        } else {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        try {
            // Raw offset in minutes, e.g. 28800000 ms gives 480.
            String h = String.valueOf(TimeZone.getDefault().getRawOffset() / (1000 * 60));
            SimpleDateFormat sdf = new SimpleDateFormat();
            sdf.applyPattern(pattern);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            if (ts != null && !ts.equals("")) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Long.valueOf(ts) * 1000L);
                calendar.add(Calendar.MINUTE, Integer.valueOf(h));
                DateString = sdf.format(calendar.getTime());
            }
        } catch (Exception e) {
        }
        return DateString;
    }

    /**
     * A fixed target at zoom 16 with no bearing or tilt; null comes back if CameraUpdateFactory
     * throws, so callers need a null check.
     */
    public static CameraUpdate defaultMap() {
        LatLng defaultTarget = new LatLng(24.0668912, 120.5393953);
        CameraUpdate update = null;
        try {
            update = CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder().target(defaultTarget).zoom(16).bearing(0)
                            .tilt(0).build());
        } catch (Exception e) {
        }
        return update;
    }
}
