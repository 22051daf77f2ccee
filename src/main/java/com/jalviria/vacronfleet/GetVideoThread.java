/*
 * Pulls a live camera channel from a remote recorder over TCP, decodes its H.264 or H.265 video
 * with FFmpeg through JavaCPP and its AAC, G.711 or G.726 audio, and hands decoded bitmaps and PCM
 * to a fragment and an AudioTrack. run picks one of two paths. The direct path, runWIFI, sends a
 * fixed login and parses tagged 'A'/'V' packets. The relay path first calls
 * runVDVR_GetRelaySrvAddr to fill relayHost/relayPort, then streams video with runVDVR or audio
 * with runAudioVDVR from that address. The socket and stream fields are shared with SetRunning and
 * CloseConnection, so another thread can break a blocked read. The codec context, frame, RGB
 * buffer and scaler are shared by initAV, setAvCodecContextWH, UpdateFrame and
 * convertFrameToRGBBitmap, and the size must be set before the first UpdateFrame so that a scaler
 * exists.
 */
package com.jalviria.vacronfleet;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import com.jalviria.audio.G711ACodec;
import com.jalviria.audio.G711UCodec;
import com.jalviria.audio.jni.nativefaadAudio;
import com.jalviria.vacronviewer.jni.nativeG726Audio;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.PointerPointer;
import org.bytedeco.javacpp.avcodec;
import org.bytedeco.javacpp.avutil;
import org.bytedeco.javacpp.swscale;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.NALUnit;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;

/**
 * Each constructor sets exactly one of the two fragment fields, and UI calls go to whichever one
 * is non-null. runVDVR calls only the LiveFragment4 one, which is the only kind the relay
 * constructor accepts.
 */
public class GetVideoThread extends Thread{

    /**
     * The run loops read this flag while SetRunning writes it from another thread; volatile makes
     * that write visible to them. The loops also clear it themselves when a fragment callback
     * throws.
     */
    private volatile boolean    		m_running    = true;

	Bitmap					m_Bitmap = null;
    /**
     * Exactly one of these two is non-null, depending on which constructor was used.
     */
    LiveFragment4 m_MainActivity4 = null;
    LiveFragment9 m_MainActivity9 = null;
	boolean					bSetWH		= false;
	/**
	 * Kept in fields rather than locals so that SetRunning and CloseConnection can close them from
	 * outside; each run method replaces them on every new connection.
	 */
	Socket 								clientSocket = null;
	InputStream 						is = null;
	OutputStream 						os = null;
	protected int    		m_out_buf_size;
	protected byte[] 		m_out_bytes;

	protected boolean 		m_keep_running;
    protected int         recBufSize;
	
	/**
	 * Created by initAV. Its width and height are replaced by setAvCodecContextWH once the real
	 * picture size is known.
	 */
	avcodec.AVCodecContext c=null;
	avutil.AVFrame picture=null;
	/**
	 * point2 is passed as the options argument to avcodec_open2, and the shown code never assigns
	 * it.
	 */
	PointerPointer pic=null,apic=null,point2=null;
	avcodec.AVCodec codec=null;
	avcodec.AVPicture avPicture=null;
	swscale.SwsContext img_convert_ctx = null;
	boolean initAV=false;
	/**
	 * Always copied from the codec context size, so the scaler changes only the pixel format,
	 * never the size.
	 */
	int outputWidth = 0;
	int outputHeight = 0;
	int frameResolution = 0;
	int widthForDxDVR = 352;
	int heightForDxDVR = 288;
	
	boolean haveIFrame = false;
	/**
	 * Last detected stream size, returned by getSingleHighResolution; both stay 0 until a size has
	 * been read from the stream.
	 */
	int HW_w = 0;
	int HW_h = 0;
	Handler handler = null;
	String IP = "";
	int Port = 0;
	String CH = "";
	String Vehicle_ID = "";
	/**
	 * Filled by runVDVR_GetRelaySrvAddr and then used as the connect address by runVDVR and
	 * runAudioVDVR.
	 */
	String relayHost = "";
	int relayPort = 0;
	//For GMS
	String Acc = "";
	String Pwd = "";
	boolean isAudio = false;

	final int TXSERVICE_DOUBLELARGE_TXTSIZ = 128;
	final int TXSERVICE_SMALL_TXTSIZ = 32;
	final int TXSERVICE_LARGE_TXTSIZ = 64;

	/**
	 * Tag and version are written back to back, giving the 8-byte "3GTXV100" that starts
	 * InitRequest_VDVR; the stream side matches "3GTSV100" as a literal.
	 */
	final String TXSERVICE_TAG="3GTX";
	final String TXSERVICE_VERSION="V100";
	final String TXSTREAM_TAG = "3GTS";
	final String TXSTREAM_VERSION = "V100";

	/**
	 * Together they form the 8-byte "3GAPV104" that opens the relay lookup request.
	 */
	final String APP_PACKET_TAG = "3GAP";
	final String APP_PACKET_VERSION = "V104";

	final int APP_SMALL_TXTSIZ=32;
	final int APP_LARGE_TXTSIZ=64;

	/**
	 * Written into requests as 4-byte little-endian integers by toByteArray2.
	 */
	final int TXService_Type_Unknown = 0x0000;
	final int TXService_Type_DevLogin = 0x0001;
	final int TXService_Type_AppLogin = 0x0002;

	/**
	 * runVDVR compares byte 13 of each frame header against these same values, written there as
	 * literals.
	 */
	final int TXVideo_H264_PVOP = 0x0003;
	final int TXVideo_H265_FULLIVOP = 0x0010;

	final int APP_Client_ControlDevice=0x0086;
	/**
	 * The reply to the relay lookup must carry this value as its result code, sent as the bytes
	 * {0x01, 0x80, 0, 0}.
	 */
	final int APP_Server_ReplyResult=0x8001;
	final int APP_Start_VideoStream = 0x0001;

	final int FIND_00dcH264 = 1;
	final int FIND_00dcH264_01dcH264 = 2;

	/**
	 * States for the byte-stream parsers: search for a tag, read a frame or data block, or drop
	 * the connection and reconnect.
	 */
	final int FIND_I_FRAME_LEN = 3,
		  FIND_P_FRAME_LEN = 4,
		  FIND_AUDIO_FRAME_LEN = 5,
		  RECONNECT = 100,
		  FIND_FRAME_LEN = 101,
		  FIND_HEADER = 201,
		  FIND_DATA = 202;
	byte[] I_Header_265 = {0, 0, 0, 1, 64}, P_Header_265 = {0, 0, 0, 1, 2};
	/**
	 * Selects runGMS in run, and makes UpdateFrame report the channel one higher because relay
	 * channels are zero-based.
	 */
	boolean isGMS=false;

	/**
	 * Integer.valueOf throws NumberFormatException for a non-numeric port, here in the caller's
	 * thread. An H.264 decoder is opened up front, and the run loops replace it with an H.265 one
	 * when the stream calls for it.
	 */
	public GetVideoThread(LiveFragment4 sv,String ip,String port,String ch,String id)
    {

    	m_MainActivity4=sv;
    	
    	IP = ip;
    	Port = Integer.valueOf(port);
    	CH = ch;
		Vehicle_ID = id;
    	initAV=initAV(false);

    }
    /**
     * Only this constructor sets isGMS, and isAudio decides whether runGMS streams video or audio.
     */
    public GetVideoThread(LiveFragment4 sv,String ip,String port,String ch,String id,String acc,String pwd,boolean isAudio)
    {
		isGMS=true;
    	m_MainActivity4=sv;
    	IP = ip;
    	Port = Integer.valueOf(port);
    	CH = ch;
		Vehicle_ID = id;
		Acc=acc;
		Pwd=pwd;
		this.isAudio=isAudio;
    	initAV=initAV(false);
    }
    public GetVideoThread(LiveFragment9 sv,String ip,String port,String ch,String id)
	{

		m_MainActivity9=sv;

		IP = ip;
		Port = Integer.valueOf(port);
		CH = ch;
		Vehicle_ID = id;
		initAV=initAV(false);

	}

    /**
     * Returns {0, 0} until the first SPS or H.265 frame header has given a size.
     */
    public int[] getSingleHighResolution() {
    	return new int[] { HW_w, HW_h };
    }
    
	/**
	 * Steps run in this order: find a decoder, allocate a context, enable truncated input when
	 * supported, open it, then set the pixel format and a 352x288 placeholder size. It returns
	 * false at the first step that fails, and anything already allocated stays in its field.
	 */
	private boolean initAV(boolean H265)
	{
		avcodec.avcodec_register_all();		
			
		if (H265) {
			codec=avcodec.avcodec_find_decoder(174);	// HEVC decoder id
		} else {
			codec=avcodec.avcodec_find_decoder(avcodec.AV_CODEC_ID_H264);
		}
		
		
		if (codec==null) {
			return false;
		}

		c=avcodec.avcodec_alloc_context3(codec);
		
		if (c==null) {
			return false;
		}
		// decoder accepts truncated bitstreams
		if ((codec.capabilities() & 0x0008) != 0) {
			c.flags(c.flags() | 0x00010000); 
		}

        if (avcodec.avcodec_open2(c, codec, point2) < 0) {
        	return false;
        }

        // Set after opening; setAvCodecContextWH later replaces the 352x288 placeholder with the
        // real size.
        c.pix_fmt(avutil.AV_PIX_FMT_YUV420P);

		c.width(352);
		c.height(288);

		// picture receives decoded YUV frames. avPicture is the RGB target and gets its pixel
		// buffer only in setupScaler.
		picture = avutil.av_frame_alloc();
		avPicture = new avcodec.AVPicture();

		if(picture==null)
			return false;
		
		// data[] is the first member of both AVFrame and AVPicture, so a pointer to each struct
		// serves as the plane-pointer array that sws_scale reads.
		pic=new PointerPointer(picture);
		apic=new PointerPointer(avPicture);

		return true;
	}
	
	/**
	 * Called before switching to an H.265 decoder and when a run loop ends; the pointer wrappers
	 * are dropped so they no longer refer to freed structs.
	 */
	private void freeAV()
    {
    	avcodec.avcodec_close(c);
    	avutil.av_free(c);
    	avutil.av_free(picture);
    	if (avPicture!=null) {
    		avcodec.avpicture_free(avPicture);
    	}
    	if(pic!=null)
    		pic=null;
    	if(apic!=null)
    		apic=null;
    }
    
    /**
     * Frees the previous RGB buffer and scaler before allocating new ones, so it can run again
     * whenever the size changes or runVDVR reconnects.
     */
    private void setupScaler()
    {
    	if (avPicture != null) {
    		avcodec.avpicture_free(avPicture);
    	}
    	if (img_convert_ctx != null) {
    		swscale.sws_freeContext(img_convert_ctx);
    	}
    	// RGB24 stores 3 bytes per pixel, which is the grouping convertByteToColor expects.
    	avcodec.avpicture_alloc(avPicture, avutil.AV_PIX_FMT_RGB24, outputWidth, outputHeight);
    	img_convert_ctx = swscale.sws_getContext(c.width(), c.height(), avutil.AV_PIX_FMT_YUV420P, outputWidth, outputHeight, avutil.AV_PIX_FMT_RGB24, swscale.SWS_FAST_BILINEAR, (swscale.SwsFilter) null, (swscale.SwsFilter) null, (double[]) null);
    }

	/**
	 * Closing the streams and the socket makes a read blocked in the run thread throw, so the loop
	 * notices the flag at once. Called with true, it only drops the current connection, and the
	 * run loops open a new one because the socket is gone.
	 */
	public  void SetRunning( boolean b )
	{
		m_running=b;
		try {
			if (is != null) {
				is.close();
				is = null;
			}
		} catch (Exception e) {
		}

		try {
			if (os != null) {
				os.close();
				os = null;
			}
		} catch (Exception e) {
		}

		try {
			if (clientSocket != null) {
				clientSocket.close();
				clientSocket = null;
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Parses pairs of hex digits and stores the bytes in reverse order: "0A1B" gives {0x1B, 0x0A}.
	 * An odd final character is ignored.
	 */
	public static byte[] hexToBytes2(String hexStr) {

		char[] hex = hexStr.toCharArray();
	    //轉rawData長度減半
	    int length = hex.length / 2;
	    byte[] rawData = new byte[length];
	    for (int i = 0; i < length; i++) {
	      //先將hex資料轉10進位數值
	      int high = Character.digit(hex[i * 2], 16);
	      int low = Character.digit(hex[i * 2 + 1], 16);

	      int value = (high << 4) | low;
	      // Maps 128..255 to -128..-1; the byte cast further down yields the same bits either way.
	      if (value > 127)
	        value -= 256;

	      rawData[rawData.length-1-i] = (byte) value;
	    }
	    return rawData;
	}
	/**
	 * Reads the first four bytes as a little-endian int, so index 3 is the most significant byte:
	 * {0x01, 0x80, 0, 0} gives 0x8001. The array must have at least four bytes.
	 */
	public static int toInt2(byte[] bRefArr) {
	    int iOutcome = 0;
	    byte bLoop;

	    for (int i = 3; i >= 0; i--) {
	        bLoop = bRefArr[i];

	        iOutcome = iOutcome << 8 | (bLoop & 0xFF);
	    }

	    return iOutcome;
	}
	
	/**
	 * Same parsing as hexToBytes2 but keeps the input order: "0A1B" gives {0x0A, 0x1B}.
	 */
	public static byte[] hexToBytes(String hexStr) {

		char[] hex = hexStr.toCharArray();
	    //轉rawData長度減半
	    int length = hex.length / 2;
	    byte[] rawData = new byte[length];
	    for (int i = 0; i < length; i++) {
	      //先將hex資料轉10進位數值
	      int high = Character.digit(hex[i * 2], 16);
	      int low = Character.digit(hex[i * 2 + 1], 16);

	      int value = (high << 4) | low;
	      if (value > 127)
	        value -= 256;

	      rawData[i] = (byte) value;
	    }
	    return rawData;
	}
	@Override
	public void run()
    {
		if(isGMS){
			runGMS();
		}else{
			runWIFI();
		}
    }
	/**
	 * The lookup leaves relayHost/relayPort set even when it fails: IP with port 8900 by default,
	 * or IP:Port after three failed connects. Its return value is not checked. Any exception here,
	 * such as a non-numeric CH, ends the thread without a log.
	 */
	private void runGMS(){
		try {
			Log.i("TAG","IP:"+IP+",Port:"+Port+",acc:"+Acc+",ch:"+CH+",id:"+Vehicle_ID);
			runVDVR_GetRelaySrvAddr(IP,Port,Acc,Pwd,Integer.valueOf(CH),Vehicle_ID);

			if(!isAudio){
				Log.i("TAG", "run runVDVR~~");
				runVDVR(Acc,Pwd,Integer.valueOf(CH),Vehicle_ID);

			}else{
				Log.i("TAG", "run runVDVR Audio~~");
				runAudioVDVR(Acc,Pwd,Integer.valueOf(CH),Vehicle_ID);
			}

		} catch (Exception e) {

		}

	}
	/**
	 * The outer loop makes one connection per pass, and the inner loop handles one packet per
	 * pass. bSetWH, isSpsOrPps, isH265, findAAC and the audio objects are declared outside both
	 * loops, so they survive reconnects until the thread ends.
	 */
	private void runWIFI()
    {
		// A video payload starting with any of these five-byte prefixes sets isSpsOrPps, and no
		// frame is decoded before one has been seen.
		byte[] b1 = { (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 0x67 },
			   b2 = { (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 0x68 },
			   b3 = { (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 0x40 };
		byte[] nowType = new byte[5];
		byte[] nextType = {0, 0, 0, 0};
		byte[] nowLen = new byte[4];
		byte[] nowHeader = new byte[10];
		// Grows when a larger video payload arrives and never shrinks; audio payloads get their
		// own exactly sized arrays.
		byte[] nowData = new byte[5 * 1024];
		byte[] audioData= new byte[256 * 2];
		short[] myAudioOut = new short[2048];
		boolean bSetWH = false;
		// Defaults only; an H.265 frame header overwrites them before they are used.
		int width = 320;
		int height = 240;
		boolean isSpsOrPps = false, isH265 = false, findAAC = false;
		int HW_W = 0, HW_H = 0;
		AudioTrack audioTrackPlayer = null;
		nativefaadAudio mfaadAudio=null;
		// Makes the first decoded frame of each connection hide the channel's loading view; the
		// finally block sets it back to true.
		boolean hideLoading=true;
		G711ACodec a711codec=null;
		nativeG726Audio g726Decoder=null;
		G711UCodec u711codec=null;
		int audioCodecType;

		Log.i("TAG", "runWIFI Start ~~ "+ CH+","+IP+","+Port);
		while (m_running) {
			try {
				// Shows the loading view on every connection attempt. If the fragment call throws,
				// the thread stops after this attempt.
				if(m_MainActivity4!=null)
					m_MainActivity4.setTextViewVisible(CH);
				else
					m_MainActivity9.setTextViewVisible(CH);
			} catch (Exception e) {
				m_running = false;
			}
			try {

				clientSocket = new Socket();
				// With a 5 s read timeout, a silent stream throws SocketTimeoutException, which
				// the catch turns into a one-second pause and a reconnect.
				clientSocket.setSoTimeout(5000);
				clientSocket.connect( new InetSocketAddress(IP,Port), 5000);

				is = clientSocket.getInputStream();
				os = clientSocket.getOutputStream();
				// The login is 81 bytes: "001", the vehicle ID zero-padded to 32 bytes, a
				// two-digit channel, "L", then 14+14+1+1+3+10 zero bytes. An ID longer than 32
				// bytes throws here, which is handled like a failed connection.
				String mCMD = "001";
				byte sendMsg[] = mCMD.getBytes();
				os.write(sendMsg);

				byte device [] = Vehicle_ID.getBytes();
				byte buf[] = new byte[32];

				for (int i=0;i<32;i++)
					buf[i]=0;
				for(int i = 0; i< device.length;i++)
					buf[i] = device[i];
				os.write(buf);
				// "3" becomes "03". The field itself is changed, and Integer.valueOf("03") still
				// gives 3 in the audio channel check.
				if( CH.trim().length() == 1)
					CH = "0" + CH.trim();

				os.write(CH.getBytes());
				os.write("L".getBytes());

				byte tmp[] = new byte[14];
				for (int i=0;i<14;i++)
					tmp[i]=0;
				os.write(tmp);
				byte type[] = new byte[14];
				for (int i=0;i<14;i++)
					type[i]=0;
				os.write(type);

				byte sb0[] = {0};
				os.write(sb0);
				os.write(sb0);

				byte zero_3[] = new byte[3];
				for (int i=0;i<3;i++)
					zero_3[i]=0x00;
				os.write(zero_3);

				byte reserve[] = new byte[10];
				for (int i=0;i<10;i++)
					reserve[i]=0x00;

				os.write(reserve);

				os.flush();
				byte getLen[] = new byte[4];
				byte nextByte[] = new byte[1];
				// A valid reply starts with four zero bytes, then a 4-byte little-endian value
				// that is only logged as FPS, then 10 bytes that are skipped.
				int rlen = is.read(getLen);

				if (rlen == 4 && Arrays.equals(getLen, nextType)) {
					Log.i("TAG", "head:"+getHexString(getLen));
					is.read(getLen);
					byte[] yd = new byte[10];
					is.read(yd);
					int len=byteArrayToInt_little_endian(getLen);
					Log.i("TAG", "FPS:"+len);

					// Each packet is one type byte 'A' or 'V', a 4-byte little-endian payload
					// length, 4 more bytes, a 10-byte header, then the payload. Any other type
					// byte is skipped one byte at a time until the stream lines up again.
					while(m_running){

						rlen = is.read(nextByte);
						if (rlen != 1)
							break;

						String ch=new String(nextByte);
						if(!ch.equalsIgnoreCase("A") && !ch.equalsIgnoreCase("V")){
							Log.i("TAG", "vehicleID:" + Vehicle_ID + ", 005");
							continue;
						}

						if (is.read(getLen) != 4)
							break;
						len=byteArrayToInt_little_endian(getLen);
						is.read(nowLen);
						is.read(nowHeader);

						if( (nowHeader[0]) == 0x01 ){
							// H.265 frame header carries the picture size
							isH265 = true;
							// Width and height are 16-bit little-endian values: bytes 0x80, 0x07
							// and 0x38, 0x04 give 1920 x 1080.
							byte[] widthBytes = {nowHeader[1],nowHeader[2],0,0};
							byte[] heightBytes = {nowHeader[3],nowHeader[4],0,0};
							width = toInt2(widthBytes);
							height = toInt2(heightBytes);
							Log.i("TAG", "H265_width:"+width+", H265_height:"+height);
						}

						// offset counts the bytes actually received. A payload that comes up short
						// fails the check after the read loops and is dropped.
						int remain = len;
						int m = 0;
						int offset = 0;
						if (ch.equalsIgnoreCase("A")) {
							try {
								// A fresh array of exactly len bytes, because the audio decoders
								// are given audioData.length as the payload size.
								audioData = new byte[len];
							} catch (OutOfMemoryError e) {
								Log.e("TAG", "Live OutOfMemoryError: " + e.getMessage());
								break;
							}
							while (remain > 0 && m >= 0) {
								m = is.read(audioData, offset, remain);
								remain -= m;
								offset += m;
							}
						} else {
							if (len > nowData.length) {
								try {
									nowData = new byte[len];
								} catch (OutOfMemoryError e) {
									Log.e("TAG", "Live OutOfMemoryError: " + e.getMessage());
									break;
								}
							}
							while (remain > 0 && m >= 0) {
								m = is.read(nowData, offset, remain);
								remain -= m;
								offset += m;
							}
						}

						if (offset != len)
							continue;

						if (ch.equalsIgnoreCase("A")) {
							// Header byte 0 selects the codec: 3 creates the G.726 decoder, 5
							// G.711 u-law, 6 G.711 A-law, and any other value is probed for AAC.
							audioCodecType=Util.convertByteToInt(nowHeader[0]);

							// Only the channel chosen in the fragment is played; audio from other
							// channels is read in full and then dropped.
							int chTest;
							try {
								if(m_MainActivity4!=null) {
									chTest = m_MainActivity4.getPlayAudioCH();
								}
								else{
									chTest = m_MainActivity9.getPlayAudioCH();
								}
							} catch (Exception e) {
								m_running = false;
								chTest = -1;
							}

							if (chTest != Integer.valueOf(CH))
								continue;

							// Once AAC has been detected, later packets go straight to the AAC
							// decoder without probing. If decoder setup fails, findAAC is cleared
							// so the next packet is probed again.
							if (findAAC) {
								if (mfaadAudio == null) {
									mfaadAudio =new nativefaadAudio();
									if (mfaadAudio.nativeAACInit(audioData, audioData.length) < 0) {
										mfaadAudio.nativeAACClose();
										mfaadAudio = null;
										findAAC=false;
									}
								}
								if (mfaadAudio!=null) {
									byte xx[] = mfaadAudio.nativeAACDecode(audioData, audioData.length);
									if (xx != null && xx.length > 0) {
										audioTrackPlayer.write(xx, 0, xx.length);
									}
								}
								continue;
							}

							// look for an ADTS sync word, unless the header names a G.711 or G.726 codec
							if(audioCodecType!=3 && audioCodecType!=5 && audioCodecType!=6){
								// Checks for a 0xFF byte followed by a byte whose top four bits
								// are set, the twelve one-bits that open an ADTS header.
								for(int i=0;i+1<audioData.length;i++){
									if (audioData[i]==(byte)(0xFF)&&(audioData[i+1]&0xF0)==0xF0 ){
										findAAC=true;
										break;
									}
								}
							}
							if(findAAC){//get AAC frame
								// AAC output is played as 16 kHz stereo 16-bit PCM, with a buffer
								// twice the platform minimum.
								if (audioTrackPlayer == null) {
									int audio_track_size = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
											AudioFormat.ENCODING_PCM_16BIT);
									audioTrackPlayer = new AudioTrack(AudioManager.STREAM_MUSIC,
											16000, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
											AudioFormat.ENCODING_PCM_16BIT, audio_track_size * 2 ,
											AudioTrack.MODE_STREAM);
									// AudioTrack clamps a gain above its maximum volume.
									audioTrackPlayer.setStereoVolume(3.0f, 3.0f);
									audioTrackPlayer.play();
									Log.i("TAG", "004 audio_track_size:"+audio_track_size);
								}
								if (mfaadAudio == null) {
									mfaadAudio =new nativefaadAudio();
									if(mfaadAudio.nativeAACInit(audioData, audioData.length)<0){
										mfaadAudio.nativeAACClose();
										Log.i("TAG", "004 AAC init fail~~");
										mfaadAudio = null;
										findAAC=false;
									}
								}
								if (mfaadAudio!=null) {
									byte xx[] = mfaadAudio.nativeAACDecode(audioData, audioData.length);
									if (xx != null && xx.length > 0) {
										audioTrackPlayer.write(xx, 0, xx.length);
									}
								}
								continue;
							}

							//it's G711 or G726
							if(audioCodecType==5){
								if (u711codec == null) {
									u711codec = new G711UCodec();
									Log.i("TAG", "003 init G711-Ulaw");
								}
							}else if(audioCodecType==6){
								if (a711codec == null) {
									a711codec = new G711ACodec();
									Log.i("TAG", "003 init G711-Alaw");
								}
							}else if(audioCodecType==3){
								if (g726Decoder == null) {
									g726Decoder = new nativeG726Audio();
									g726Decoder.nativeInitAudioG726Decoder();
									Log.i("TAG", "001 init G726-32");
								}
							}
							// G.711 and G.726 output is played as 8 kHz mono. For an unknown codec
							// type without ADTS, a track is created but nothing is written to it.
							if(audioTrackPlayer == null){
								int audio_track_size = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
										AudioFormat.ENCODING_PCM_16BIT);
								audioTrackPlayer = new AudioTrack(AudioManager.STREAM_MUSIC,
										8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
										AudioFormat.ENCODING_PCM_16BIT, audio_track_size * 2 ,
										AudioTrack.MODE_STREAM);
								audioTrackPlayer.setStereoVolume(3.0f, 3.0f);
								audioTrackPlayer.play();
								Log.i("TAG", "004 audio_track_size:"+audio_track_size);
							}
							if(u711codec != null){
								// One 16-bit sample per input byte: a 160-byte packet gives 160
								// samples, which is 20 ms at 8 kHz.
								short[] pcm = new short[audioData.length];
								u711codec.decode(pcm, audioData, audioData.length, 0);
								audioTrackPlayer.write(pcm, 0, pcm.length);

							}else if(g726Decoder!=null){
								// Writes only the sample count the native decoder returns into the
								// shared 2048-sample buffer.
								int outLen=g726Decoder.nativeDoAudioG72632Decode(audioData, audioData.length,myAudioOut);
								audioTrackPlayer.write(myAudioOut, 0, outLen);

							}else if(a711codec!=null){
								short[] pcm = new short[audioData.length];
								a711codec.decode(pcm, audioData, audioData.length, 0);
								audioTrackPlayer.write(pcm, 0, pcm.length);

							}
							continue;
						}

						for (int i = 0; i < 5; i++) {
							nowType[i] = nowData[i];
						}
						// isSpsOrPps is never cleared, so once a matching frame has arrived, every
						// later frame is decoded, across reconnects too.
						if (Arrays.equals(b1, nowType) || Arrays.equals(b2, nowType) || Arrays.equals(b3, nowType))
							isSpsOrPps = true;

						// The size is found once per thread. For H.265 the decoder is rebuilt and
						// the size comes from the packet header; for H.264 it comes from an SPS at
						// the front of the payload. For example, pic_width_in_mbs_minus1 = 79 and
						// pic_height_in_map_units_minus1 = 44 give (79+1)*16 x (44+1)*16 = 1280 x
						// 720. A zero result leaves the packet loop and reconnects.
						if (!bSetWH) {
							if (isH265) {
								freeAV();
								initAV = initAV(true);
								if (!initAV)
									Log.d("TAG", "initAV err");
								Log.d("TAG", "H265_width:"+width+",H265_height:"+height);
								HW_W = width;
								HW_H = height;
							} else {
								// Returns the first NAL unit after a start code, or null if there
								// is none.
								ByteBuffer spsByteBuffer = H264Utils.nextNALUnit(ByteBuffer.wrap(nowData));
								// NAL unit type 7 is the sequence parameter set
								if (spsByteBuffer != null && NALUnit.read(spsByteBuffer).type.getValue() == 7) {
									SeqParameterSet sps = SeqParameterSet.read(spsByteBuffer);
									HW_W = (sps.pic_width_in_mbs_minus1 + 1) << 4;
									HW_H = (sps.pic_height_in_map_units_minus1 + 1) << 4;
									if (HW_W == 0 || HW_H == 0)
										break;
								}
							}
							// Until a size is known, frames are read but not decoded.
							if (HW_W > 0 && HW_H > 0) {
								HW_w = HW_W;
								HW_h = HW_H;
								Log.i("TAG", "width:" + HW_W + ",height:" + HW_H);
								// Sizes the codec context and builds the scaler, which UpdateFrame
								// needs before its first call.
								setAvCodecContextWH(HW_W, HW_H);
								bSetWH = true;
							}
						}

						if (bSetWH && isSpsOrPps) {
							UpdateFrame(nowData, offset);
							if (hideLoading) {
								try {
									if (m_MainActivity4!=null)
										m_MainActivity4.setTextViewGONE(CH);
									else
										m_MainActivity9.setTextViewGONE(CH);
								} catch (Exception e) {
									m_running = false;
								}
								hideLoading = false;
							}
							// A 10 ms pause after each decoded frame limits how fast the loop
							// runs.
							Thread.sleep(10);
						}
					}
				} else {
					Log.i("TAG", "Streaming response error ~~ " + rlen);
				}

				// Reached when the packet loop ends normally, for example on a short read or a
				// failed allocation. The connection is closed and the thread waits one second
				// before reconnecting.
				is.close();
				os.close();
				clientSocket.close();
				is = null;
				os = null;
				clientSocket = null;
				Thread.sleep(1*1000);
			} catch (Exception e) {
				// IO errors and read timeouts land here. After a one-second pause the outer loop
				// reconnects if still running.
				e.printStackTrace();
				try {
					Thread.sleep(1*1000);
				} catch (Exception e2) {
				}
			} finally {
				// Closes whatever is still open, whichever way this pass ended.
				try {
					if (is!=null) {
						is.close();
						is = null;
					}
					if (os!=null){
						os.close();
						os = null;
					}
					if (clientSocket!=null) {
						clientSocket.close();
						clientSocket = null;
					}
					Log.i("TAG","GetVideoThread Stop:"+CH);
					hideLoading = true;
				} catch (Exception e) {
				}
			}
		}

		// Runs only after m_running has gone false; the audio track, the AAC decoder and the video
		// decoder are released once, here.
		if(audioTrackPlayer!=null){
			audioTrackPlayer.flush();
			audioTrackPlayer.stop();
			audioTrackPlayer.release();
		}
		if(mfaadAudio != null){
			mfaadAudio.nativeAACClose();
		}

		freeAV();
    }

/**
 * Reads one byte at a time until '\n', which is replaced by 0, and returns the line length.
 * "OK\r\n" leaves "OK" in cache and returns 2. It returns -1 on end of stream or on an exception,
 * and returns length when the buffer fills with no newline.
 */
private int SocketRecvLine(InputStream sd, byte[] cache, int length) {
	for (int i = 0; i < length; i++)
		cache[i] = 0;

	int j = 0;
	while (j < length) {
		try {
			int rn = sd.read(cache, j, 1);
			if (rn <= 0)
				return -1;
			if (cache[j] == '\n') {
				cache[j] = 0;
				return j;
			}
			// a carriage return is overwritten by the next byte
			if (cache[j] != '\r')
				j++;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	return j;
}

/**
 * Copies the payload into native memory and feeds it to the decoder repeatedly, advancing by the
 * bytes consumed each time, until all are used or the decoder returns 0 or less. It then converts
 * the frame buffer to a bitmap and sends it to the fragment. It returns false only when the native
 * copy cannot be made.
 */
private boolean UpdateFrame(byte[] mybuf,int bufferSize) {

	int bytesUsed = 0;
	int tmp = 0;
	Bitmap myBitmap;
	BytePointer b=null;
	try {
		b=new BytePointer(mybuf);
	} catch (Exception e) {
		
		return false;
	}
	
	avcodec.AVPacket pkt=new avcodec.AVPacket();
	avcodec.av_init_packet(pkt);

	pkt.data(b);
	pkt.size(bufferSize);

	int[] frameFinished={0};

	// Advancing the packet: for a 5000-byte packet where the decoder uses 3000 bytes, the size
	// drops to 2000 and data moves to offset 3000.
	while(pkt.size()>0)
	{
		tmp = avcodec.avcodec_decode_video2(c, picture, frameFinished, pkt);
		if(tmp <= 0)
		{
			break;
		}
		bytesUsed +=tmp;

		pkt.size(pkt.size()-tmp);

		pkt.data(b.position(bytesUsed));
	}
	myBitmap=convertFrameToRGBBitmap();
	if(myBitmap!=null){
		String ch=CH;
		if(isGMS)
			ch=String.valueOf(Integer.valueOf(ch)+1);
		if (m_MainActivity4!=null) {
			// Checks the flag so that no frame reaches the fragment after a stop.
			if(m_running) {
				m_MainActivity4.refreshImage(myBitmap, ch);
			}
		} else {
			if(m_running) {
				m_MainActivity9.refreshImage(myBitmap, ch);
			}
		}
    }
	// Each call makes a new native copy, so it is freed here.
	b.deallocate();
	return true;
}

/**
 * Converts the full frame height to RGB24 in avPicture and copies linesize(0) * height bytes. For
 * example, a 640x480 frame with a 1920-byte line gives 921600 bytes, which is 307200 pixels. Any
 * exception leaves the result null.
 */
private Bitmap convertFrameToRGBBitmap() {
	int tmp=0;
	Bitmap myBitmap=null;
	try {
		
		int imgWidth = c.width();
		int imgHeight  = c.height();
		
		swscale.sws_scale(img_convert_ctx,pic, picture.linesize(), 0, imgHeight,apic, avPicture.linesize());
		tmp = avPicture.linesize(0) * imgHeight;
		byte[] pixelData = new byte[tmp];
	    BytePointer p = avPicture.data(0);

		p.get(pixelData, 0, tmp);

		myBitmap = new MyBitmap().createMyBitmap(pixelData, imgWidth, imgHeight);

	} catch (Exception e) {
		e.getStackTrace();
	}
	return myBitmap;
}

/**
 * Turns packed RGB24 bytes into ARGB ints for Bitmap.createBitmap.
 */
private class MyBitmap {

	/**
	 * Returns null for empty data. Otherwise it uses width as the row stride in the color array.
	 */
	public Bitmap createMyBitmap (byte[] data, int width, int height)
	{
		int[] colors = convertByteToColor(data);
		if (colors == null)
		{
			return null;
		}
		
		Bitmap bmp=null;
		try {
			bmp = Bitmap.createBitmap(colors, 0, width, width, height,Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			
			bmp = Bitmap.createBitmap(colors, 0, width, width, height,Bitmap.Config.ARGB_8888);
		}
		
		return bmp;
	}

	/**
	 * Packs each 3 bytes into an opaque pixel: 0x10, 0x20, 0x30 become 0xFF102030. When the length
	 * is not a multiple of 3, the leftover bytes are dropped and one opaque black pixel is added
	 * at the end.
	 */
	public int[] convertByteToColor(byte[] data)
	{
		int size = data.length;
		if (size == 0)
		{
			return null;
		}
	 
		// 理論上data的長度應該是3的倍數，這裡做個排除
		boolean _mod = size % 3 != 0;
		int len = size / 3 + (_mod?1:0);
	 
		int[] color = new int[len];
		int alpha = 255;		//不透明
		int red, green, blue;
	
		if (_mod) {
			for (int i=0; i<len-1; i++) {
				red = convertByteToInt(data[i * 3 + 0]);
				
				green = convertByteToInt(data[i * 3 + 1]);
				
				blue = convertByteToInt(data[i * 3 + 2]);

				color[i] = (alpha << 24) | (red << 16) | (green << 8) | blue;
			}
			color[len-1] = 0xFF000000;
		}else {
			for (int i=0; i<len; i++) {
				red = convertByteToInt(data[i * 3 + 0]);
				
				green = convertByteToInt(data[i * 3 + 1]);
				
				blue = convertByteToInt(data[i * 3 + 2]);

				color[i] = (alpha << 24) | (red << 16) | (green << 8) | blue;
			}
		}
	 
		return color;
	}
	 
	/**
	 * Gives the unsigned value of a byte: -1 becomes 15*16 + 15 = 255, the same as data & 0xFF.
	 */
	public int convertByteToInt(byte data)
	{

		int heightBit = (data >> 4) & 0x0F;
		int lowBit = 0x0F & data;
	 
		return heightBit * 16 + lowBit;
	}
}
/**
 * Used once the real stream size is known. The output size is copied from the context, and the
 * scaler is rebuilt to match it.
 */
private void setAvCodecContextWH(int width,int height) {
	c.width(width);
	c.height(height);
	outputWidth = c.width();
	outputHeight = c.height();
	setupScaler();
}

/**
 * Two lowercase hex digits per byte: {0x00, 0x0A} gives "000a". Used only for logging.
 */
private String 	getHexString(byte[] b) {
	try {
		char[] hexChars = new char[b.length * 2];
	    int v,j=0;
	    for ( int i = 0; i < b.length; i++ ) {
	        v = b[i] & 0xFF;
	        hexChars[j++] = Character.forDigit(v >>> 4, 16);
	        hexChars[j++] = Character.forDigit(v & 0x0F, 16);
	    }
	
	    return new String(hexChars);
	} catch (Exception e) {
		e.getMessage();
		return "";
	}
}

/**
 * Same result as toInt2: {0x1E, 0, 0, 0} gives 30.
 */
private int byteArrayToInt_little_endian(byte[] b) {
	int bit0 = b[0] & 0xff;       
	int bit1 = b[1] & 0xff;       
	int bit2 = b[2] & 0xff;       
	int bit3 = b[3] & 0xff;   
	return bit0 | bit1 << 8 | bit2 << 16 | bit3 << 24;
}

	/**
	 * A state machine. It connects to IP:Port and sends the lookup request, then scans for a
	 * "3GAPV104", "3GAPV105" or "3GAPV103" tag. It checks the result code, skips the fixed fields,
	 * and reads a 4-byte address and a little-endian port. It returns true on success, or after
	 * three failed attempts when it falls back to IP:Port. It returns false only when stopped.
	 */
	private boolean 			runVDVR_GetRelaySrvAddr(String IP,int Port,String AccountID, String Password,
														int chTestId, String strDeviceID) {
	
		int state = FIND_HEADER;
		int retry = 0;
		byte[] TXTAG_3GTX = new byte[8];
		byte[] confirmCode = new byte[1];
		byte[] intBytes = new byte[4];
		// The reply's PacketLen minus 8 has to fit within these 200 bytes.
		int     PacketSize = 200;
		byte[] readData = new byte[PacketSize]; 
		int PacketLen=0;

		int[] MediaSrvAddr = new int[4];

		relayHost=IP;
		relayPort=8900;
		Log.i("TAG","runVDVR_GetRelaySrvAddr 001:"+IP+","+Port);
		while (m_running) {
			try {

				// A new connection is made only when there is no socket, which is the case at the
				// start and after each CloseConnection. retry counts RECONNECT passes and socket
				// exceptions.
				if (clientSocket == null) {
					if (retry >= 3) {
						// give up and use the given address directly
						relayHost=IP;
						relayPort=Port;
						CloseConnection();
						return true;
					}
					clientSocket = new Socket();
					clientSocket.connect(new InetSocketAddress(IP, Port), 3*1000);
					is = clientSocket.getInputStream();
					os = clientSocket.getOutputStream();
					// Client info is the account, a dash, and the last 8 digits of Unix seconds:
					// 1234567890 gives "34567890".
					String payloadLen = String.valueOf(System.currentTimeMillis() / 1000);
					if (payloadLen.length() > 8) {
						payloadLen = payloadLen.substring(payloadLen.length() - 8);
					}
					byte[] msg=InitRequest_VDVR_GetRelaySrvAddr( chTestId,AccountID, Password, strDeviceID, AccountID+"-"+payloadLen);
					os.write(msg);
					state = FIND_HEADER;
				}

				// The 8-byte window shifts left by one byte per read, so a tag is found at any
				// offset in the stream.
				if (state == FIND_HEADER) {
					int readCount = is.read(confirmCode,0,1);
					if (readCount != 1) {
						// A read of 0 bytes simply tries again; -1 means the peer has closed.
						if (readCount < 0) {
							// Connection fail
							state = RECONNECT;
						}
						continue;
					}
					for (int index=0;index<7;index++) {
						TXTAG_3GTX[index]=TXTAG_3GTX[index+1];
					}
					TXTAG_3GTX[7]=confirmCode[0];

					boolean v104 = Arrays.equals(TXTAG_3GTX, "3GAPV104".getBytes());
					boolean v105 = !v104 && Arrays.equals(TXTAG_3GTX, "3GAPV105".getBytes());
					boolean v103 = !v104 && !v105 && Arrays.equals(TXTAG_3GTX, "3GAPV103".getBytes());
					if (!v104 && !v105 && !v103)
						continue;

					// After the tag: 4 bytes skipped, a 4-byte result code that must equal
					// APP_Server_ReplyResult, a 4-byte length PacketLen, then 104 bytes skipped. A
					// length below 8 or any short read leads to RECONNECT.
					if (is.read(readData,0,4) >= 4 && is.read(intBytes,0,4) >= 4
							&& toInt2(intBytes) == APP_Server_ReplyResult && is.read(intBytes,0,4) >= 4) {
						PacketLen = toInt2(intBytes);
						if (PacketLen >= 8 && is.read(readData,0,104) >= 104) {
							state = FIND_DATA;
							continue;
						}
					}
					state = RECONNECT;

				} else if (state == FIND_DATA) {
					if (is.read(readData,0,PacketLen-8) >= PacketLen-8) {
						boolean resultIP = true;
						for (int i=0;i<4;i++) {
							if (is.read(confirmCode,0, 1) >= 1) {
								// Each address byte is read unsigned, so 0xC0 becomes 192 rather
								// than -64.
								MediaSrvAddr[i] = confirmCode[0] & 0xFF;
							} else {
								resultIP = false;
								state = RECONNECT;
								break;
							}
						}
						if (resultIP) {
							relayHost = String.format("%d.%d.%d.%d", MediaSrvAddr[0], MediaSrvAddr[1], MediaSrvAddr[2], MediaSrvAddr[3]);

							if (is.read(intBytes,0, 4) >= 4) {
								// A little-endian port: {0xC4, 0x22, 0, 0} gives 0x22C4 = 8900.
								relayPort = toInt2(intBytes);
								Log.i("TAG","runVDVR_GetRelaySrvAddr get relayHost:"+relayHost+",relayPort:"+relayPort);
								CloseConnection();
								return true;
							}
						}
					}
					state = RECONNECT;

				} else { // state == RECONNECT

					// Closing nulls the socket, so the next pass reconnects at once, with no
					// pause.
					CloseConnection();
					retry++;

				}

			} catch (SocketException e) {
				// Other exceptions are only logged, and the loop continues in the same state.
				retry++;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		
		CloseConnection();
		
		return false;
	}
	/**
	 * Closes each resource on its own so that one failure does not stop the others. Nulling the
	 * fields is what the run loops check for when deciding to reconnect.
	 */
	private void CloseConnection() {
		try {
			if (is!=null) {
				is.close();
			}
		} catch (Exception e) {
		}
		try {
			if (os!=null) {
				os.close();
			}
		} catch (Exception e) {
		}
		try {
			if (clientSocket!=null) {
				clientSocket.close();
			}
		} catch (Exception e) {
		}
		is = null;
		os = null;
		clientSocket = null;
	}
	/**
	 * Builds a zeroed 500-byte buffer and sends all of it, although the fields fill only the first
	 * 204 bytes. Layout: tag and version (8 bytes), three ints (type 1, command 0x86, size 84),
	 * account, password and client info in 32-byte slots, three more ints (1, 84,
	 * APP_Start_VideoStream), the device ID in a 64-byte slot, channel+1, and two zero ints. Each
	 * string must fit its slot.
	 */
	private byte[] InitRequest_VDVR_GetRelaySrvAddr(int CH, String AccountID, String Password, String strVehicleID, String ClientInfo) {
	
		byte [] request = new byte[500];
		//reset 
		for (int i=0;i<request.length;i++)
			request[i] = (byte) 0;

		int index = 0;
		System.arraycopy(APP_PACKET_TAG.getBytes(), 0, request, index, APP_PACKET_TAG.getBytes().length); index += APP_PACKET_TAG.getBytes().length;
		System.arraycopy(APP_PACKET_VERSION.getBytes(), 0, request, index, APP_PACKET_VERSION.getBytes().length); index+= APP_PACKET_VERSION.getBytes().length;

		System.arraycopy(toByteArray2(TXService_Type_DevLogin),0,request,index,4); index+=4;
		System.arraycopy(toByteArray2(APP_Client_ControlDevice),0,request,index,4); index+=4;
		System.arraycopy(toByteArray2(84),0,request,index,4); index+=4;
		System.arraycopy(AccountID.getBytes(), 0, request, index, AccountID.getBytes().length); index += APP_SMALL_TXTSIZ;			//Account_ID
		System.arraycopy(Password.getBytes(), 0, request, index, Password.getBytes().length); index += APP_SMALL_TXTSIZ;			//Password
		System.arraycopy(ClientInfo.getBytes(), 0, request, index, ClientInfo.getBytes().length); index += APP_SMALL_TXTSIZ;			//Client info
		System.arraycopy(toByteArray2(TXService_Type_DevLogin),0,request,index,4); index+=4;
		System.arraycopy(toByteArray2(84),0,request,index,4); index+=4;
		System.arraycopy(toByteArray2(APP_Start_VideoStream),0,request,index,4); index+=4;						//Request Setting
		System.arraycopy(strVehicleID.getBytes(), 0, request, index, strVehicleID.getBytes().length); index += APP_LARGE_TXTSIZ;			//Device
		// The channel is sent one-based.
		System.arraycopy(toByteArray2(CH+1),0,request,index,4); index+=4;
		System.arraycopy(toByteArray2(0),0,request,index,4); index+=4;						//Reserve				
		System.arraycopy(toByteArray2(0),0,request,index,4); index+=4;						//Reserve				

		return request;
	}
	     
	    /**
	     * Writes a little-endian int by taking the top byte on each pass and filling from index 3
	     * down: 0x86 gives {0x86, 0, 0, 0}. It is the inverse of toInt2.
	     */
	    private byte[] toByteArray2(int iSource) {
	        byte[] bLocalArr = new byte[4];
	        for( int i = 3; i >= 0; i-- ) {
	        	Integer tmpnum = (iSource >>> 24 );
	            bLocalArr[i] = tmpnum.byteValue();
	            iSource <<= 8;

	        }

	        return bLocalArr;

	    }
    /**
     * Reads relay video: it scans for "3GTSV100", then reads a 4-byte frame number, 4 skipped
     * bytes, a 4-byte frame size, a 16-byte header whose byte 13 gives the frame kind, and the
     * payload. A frame of kind 0x03 whose number does not directly follow lastFrame is dropped.
     * lastFrame is not advanced, so if the last was 10, frames 12, 13 and so on are dropped until
     * a frame of another kind arrives. The dropped payload is then scanned through by the tag
     * search.
     */
    private void runVDVR(String AccountID, String Password, int chTestId, String strDeviceID)
    {

        int state = FIND_HEADER;
        byte[] TXTAG_3GTX = new byte[8];
        byte[] confirmCode = new byte[1];
        byte[] myData = new byte[4];
        byte[] decodeCode = new byte[50];
        int header;
        int HW_W = 0, HW_H = 0;
        int lastFrame = 0;
        boolean bCodecReady = false;
        boolean isH265 = false;
        boolean showForTest = false;
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSS");
        byte[] headerData = new byte[5];

        CloseConnection();
        Log.i("TAG", "runVDVR 001:"+relayHost+","+relayPort+","+chTestId);
        // A channel index at or beyond the fragment's channel count stops the thread before it
        // connects.
        if(chTestId>=Integer.valueOf(m_MainActivity4.getCH()))
        	m_running=false;
        while (m_running) {
        	try {

 				if( clientSocket == null )
				 {
 					try {
 						if(m_MainActivity4!=null)
 							m_MainActivity4.setTextViewVisible(String.valueOf(Integer.valueOf(CH)+1));
 					} catch (Exception e) {
 						m_running = false;
 					}
 					// Every new connection re-reads the stream size, and the scaler is rebuilt
 					// with the current size.
 					bCodecReady = false;
 					setupScaler();
 					clientSocket = new Socket();
		            // Only the connect has a 30 s timeout. Reads block until data arrives, the
		            // peer closes, or SetRunning closes the socket.
		            clientSocket.connect( new InetSocketAddress(relayHost, relayPort), 30*1000);
			        Log.i("TAG", "runVDVR 001:"+relayHost+"  "+relayPort+","+chTestId+","+strDeviceID+","+AccountID);
			        is = clientSocket.getInputStream();
			        os = clientSocket.getOutputStream();
			        
					String payloadLen = String.valueOf(System.currentTimeMillis() / 1000);
                     if (payloadLen.length() > 8) {
                         payloadLen = payloadLen.substring(payloadLen.length() - 8);
                     }
                     // Passing false puts 1 in the request's mode byte.
                     byte[] bb= InitRequest_VDVR( chTestId,
				 				 AccountID, Password, strDeviceID, AccountID+"-"+payloadLen, false);

 					os.write(bb);
 					state = FIND_HEADER;
				}

				if(state == FIND_HEADER)
				{
					int readCount = is.read(confirmCode,0,1);

					if( readCount == 1 )
					{
						for(int  index=0;index<7;index++)
						{
							TXTAG_3GTX[index]=TXTAG_3GTX[index+1];
						}
						TXTAG_3GTX[7]=confirmCode[0];

						if(Arrays.equals(TXTAG_3GTX, "3GTSV100".getBytes())) {
							state = FIND_FRAME_LEN;
						}
					}
					else if( readCount < 0 )
					{
						state = RECONNECT;
					}

				}
				else if(state == FIND_FRAME_LEN)
				{
					// Only end of stream (-1) is checked on these fixed-size reads.
					if (is.read(myData,0, 4) < 0) {
						state = RECONNECT;
						continue;
					}
					int frameNo = toInt2(myData);

					if (is.read(decodeCode,0, 4) < 0) {
						state = RECONNECT;
						continue;
					}

					if (is.read(myData,0, 4) < 0) {
						state = RECONNECT;
						continue;
					}
					int frameSize = toInt2(myData);

					int len = is.read(decodeCode,0, 16);
					if (len < 0) {
						state = RECONNECT;
						continue;
					}
					header = decodeCode[3];
					if( (decodeCode[13]) == 0x03 ){
						// a P frame must directly follow the previous frame
						if(frameNo != lastFrame + 1){
							Log.i("TAG", "runVDVR 004 Loss Frame:" + frameNo);
							state = FIND_HEADER;
							continue;
						}
					}else if( (decodeCode[13]) == 0x10 && !bCodecReady ){
						// The switch to H.265 happens only before the codec is ready, and isH265
						// then stays true for the rest of the thread.
						isH265 = true;
						freeAV();
						initAV = initAV(true);
						if (!initAV)
							Log.d("TAG", "initAV err");
						Log.d("TAG", "h265");
					}
					lastFrame = frameNo;

					byte [] YUVarr;
					try {
						// frameSize comes straight from the stream; an allocation failure drops
						// the connection.
						YUVarr = new byte[frameSize];
					} catch (OutOfMemoryError e) {
						Log.e("TAG", "Live OutOfMemoryError: " + e.getMessage());
						state = RECONNECT;
						continue;
					}
					int remain = frameSize;
	                int offset = 0;
	                // Reads until the whole frame has arrived or the stream ends; end of stream
	                // triggers RECONNECT.
	                while (remain > 0 && len >= 0) {

		            	len = is.read(YUVarr, offset, remain);
		                remain -= len;
		                offset += len;

		            }
					if( len < 0 )
					{
					    state = RECONNECT;
					    continue;
					}
					if( frameSize > 0 && offset == frameSize ) {

		                for(int i=0;i<5;i++){
		                	headerData[i] = YUVarr[i];
		                }

		                if (!bCodecReady) {
		                	ByteBuffer spsByteBuffer = H264Utils.nextNALUnit(ByteBuffer.wrap(YUVarr));
		                	// H.265 uses a fixed 640x480 context and scaler size, and HW_w/HW_h
		                	// are left unchanged.
		                	if (isH265) {
		                		setAvCodecContextWH(640, 480);
		                		bCodecReady = true;
		                	} else {
		                		// NAL unit type 7 is the sequence parameter set
		                		if (spsByteBuffer != null && NALUnit.read(spsByteBuffer).type.getValue() == 7) {
		                			SeqParameterSet sps = SeqParameterSet.read(spsByteBuffer);
		                			HW_W = (sps.pic_width_in_mbs_minus1 + 1) << 4;
		                			HW_H = (sps.pic_height_in_map_units_minus1 + 1) << 4;
		                		}
		                		// HW_W and HW_H live outside the loop, so after a reconnect the
		                		// size from the earlier SPS is reused and the codec becomes ready
		                		// on the first complete frame.
		                		if (HW_W > 0 || HW_H > 0) {
		                			Log.i("TAG", "width:" + HW_W + ",Height:" + HW_H);
		                			HW_w = HW_W;
		                			HW_h = HW_H;
		                			setAvCodecContextWH(HW_W, HW_H);
		                			bCodecReady = true;
		                		}
		                	}
		                }

		                // The loading view is hidden after the first decoded frame of the thread,
		                // since showForTest is never reset.
		                if (bCodecReady && UpdateFrame(YUVarr, offset) && !showForTest) {
		                	try {
		                		if(m_MainActivity4!=null)
		                			m_MainActivity4.setTextViewGONE(String.valueOf(Integer.valueOf(CH)+1));
		                	} catch (Exception e) {
		                		m_running = false;
		                	}
		                	showForTest = true;
		                }
					}
					state = FIND_HEADER;

				} else {
					// RECONNECT closes the socket, and the next pass connects again at once, with
					// no pause.
					CloseConnection();
				}
				
        	} catch (Exception e2) {
        		e2.printStackTrace();
        		Log.e("TAG","runVDVR:"+e2.getMessage());
        		CloseConnection();
        	}

		}
        
        CloseConnection();
        freeAV();
    }
    /**
     * Fills the first 180 bytes of a zeroed 500-byte buffer: a 16-byte header whose size field,
     * 164, covers the rest; account, password and client info in 32-byte slots; the vehicle ID in
     * a 64-byte slot; then four single bytes. The whole 500 bytes are sent.
     */
    private byte[] InitRequest_VDVR(int CH, String AccountID, String Password, String strVehicleID, String ClientInfo,boolean gms) {
        
    	byte [] request = new byte[500];
    	//reset 
		for (int i=0;i<request.length;i++)
			request[i] = (byte) 0;
    	int index = 0;
 		System.arraycopy(TXSERVICE_TAG.getBytes(), 0, request, index, TXSERVICE_TAG.getBytes().length); index += TXSERVICE_TAG.getBytes().length;				//Tag
 		System.arraycopy(TXSERVICE_VERSION.getBytes(), 0, request, index, TXSERVICE_VERSION.getBytes().length); index+= TXSERVICE_VERSION.getBytes().length;//Version
 		System.arraycopy(toByteArray2(TXService_Type_AppLogin),0,request,index,4); index+=4;												//Service_Type
 		System.arraycopy(toByteArray2(164),0,request,index,4); index+=4;									//total size
		System.arraycopy(AccountID.getBytes(), 0, request, index, AccountID.getBytes().length); index += APP_SMALL_TXTSIZ;			//Account_ID
		System.arraycopy(Password.getBytes(), 0, request, index, Password.getBytes().length); index += APP_SMALL_TXTSIZ;			//Password
		System.arraycopy(ClientInfo.getBytes(), 0, request, index, ClientInfo.getBytes().length); index += APP_SMALL_TXTSIZ;			//Client info
		System.arraycopy(strVehicleID.getBytes(), 0, request, index, strVehicleID.getBytes().length); index += APP_LARGE_TXTSIZ;		//VehicleID
		System.arraycopy(ByteBuffer.allocate(1).put((byte) 2).array(), 0, request, index, 1);
		index += 1;
		// runAudioVDVR passes true and runVDVR false, so this byte is 2 on the audio path and 1 on
		// the video path.
		if(gms){
			System.arraycopy(ByteBuffer.allocate(1).put((byte) 2).array(), 0, request, index, 1);
		}else {
			System.arraycopy(ByteBuffer.allocate(1).put((byte) 1).array(), 0, request, index, 1);
		}
		index += 1;
		// The channel becomes one-based and one byte long: index 0 is sent as 1.
		System.arraycopy(ByteBuffer.allocate(1).put((byte) (CH + 1)).array(), 0, request, index, 1);            //Channel
		index += 1;
		System.arraycopy(ByteBuffer.allocate(1).put((byte) 0).array(), 0, request, index, 1);
		
		return request;
    }
    
    /**
     * Each packet starts with a 36-byte header: tag at bytes 0-7, a little-endian frame length at
     * 16-19, the stream type character at 24 and the codec code at 25. Codec 8 is played at 16 kHz
     * stereo; codes 3, 5 and 6 at 8 kHz mono. Both the codec and the AudioTrack format are fixed
     * by the first valid header of the thread.
     */
    private void runAudioVDVR(String AccountID, String Password, int chTestId, String strDeviceID) {
	
		byte[] data = new byte[1];
		byte[] packetHeader = new byte[36];
		byte[] TXTAG_3GTX = new byte[8];
		byte[] service = new byte[4];
		byte[] reserve = new byte[4];
		byte[] sData = new byte[4];
		byte[] streamType = new byte[1];
		byte[] codecType = new byte[1];
		byte[] audioData= new byte[960];
		short[] myAudioOut = new short[2048];
		AudioTrack audioTrackPlayer = null;
		nativefaadAudio mfaadAudio = null;
    	G711UCodec mLawCodec = null;
		G711ACodec aCodec = null;
		nativeG726Audio g726Decoder=null;
		int frameLen = 0;
		// Current size of the data buffer, which grows when a larger frame arrives and never
		// shrinks.
		int dataSize = 1;
		int readCount = -1;
		boolean codecReady = false;
		int audioCodecType = 0;
		// Counts consecutive AAC frames that do not start with an ADTS sync. Once it passes 5,
		// each such frame is wrapped in a 7-byte header built below.
		int noAdtsCount = 0;
		int state = FIND_HEADER;
		boolean findAAC = false;
		int timeout=30*1000;

    	while (m_running) {
			try {
				if( clientSocket == null)
			 	{
					 clientSocket = new Socket();
			         clientSocket.connect( new InetSocketAddress(relayHost, relayPort), timeout);
			         is = clientSocket.getInputStream();
			         os = clientSocket.getOutputStream();
			         String payloadLen = String.valueOf(System.currentTimeMillis() / 1000);
                     if (payloadLen.length() > 8) {
                         payloadLen = payloadLen.substring(payloadLen.length() - 8);
                     }
                     String clientInfo=AccountID+"-"+payloadLen;
			         byte[] bb= InitRequest_VDVR( chTestId, AccountID, Password, strDeviceID, clientInfo, true);
			         os.write(bb);
			         // The 16-byte reply to the login is read and discarded.
			         byte[] Info = new byte[16];
			         readCount = is.read(Info);
			         state = FIND_HEADER;
			 	}
  	
				if(state == FIND_HEADER) {
					readCount = is.read(packetHeader,0,36);
					for (int index=0;index<8;index++)
						TXTAG_3GTX[index]=packetHeader[index];
					for (int index=0;index<4;index++)
						service[index]=packetHeader[index+8];
					for (int index=0;index<4;index++)
						reserve[index]=packetHeader[index+12];
					for (int index=0;index<4;index++)
						sData[index]=packetHeader[index+16];
					toInt2(service);
					frameLen = toInt2(sData);
					streamType[0] = packetHeader[24];
					codecType[0] = packetHeader[25];

					// A short header read drops the connection, after the fields have already been
					// copied.
					if (readCount != 36) {
						state = RECONNECT;
						Log.i("TAG", "AAA103~~");
						continue;
					}

					// On a tag mismatch the state stays FIND_HEADER, and the next 36 bytes are
					// read as a header.
					if (new String(TXTAG_3GTX).equals("3GTSV100")) {
						if (!codecReady) {
							int type;
							if (codecType[0] == 8) {
								audioCodecType = 8;
								Log.i("TAG", "001 init AAC");
								type = 8;
							} else if (codecType[0] == 3) {
								if (g726Decoder == null) {
									audioCodecType = 3;
									g726Decoder = new nativeG726Audio();
									g726Decoder.nativeInitAudioG726Decoder();
									Log.i("TAG", "001 init G726-32");
								}
								type = 3;
							} else if (codecType[0] == 5) {
								if (mLawCodec == null) {
									mLawCodec = new G711UCodec();
									Log.i("TAG", "002 init G711-Ulaw");
								}
								type = 5;
							} else if (codecType[0] == 6) {
								if (aCodec == null) {
									aCodec = new G711ACodec();
									Log.i("TAG", "003 init G711-Alaw");
								}
								type = 6;
							} else {
								// An unknown code keeps the previous type, which is 0 before any
								// known code arrives.
								type = audioCodecType;
							}

							if (audioTrackPlayer == null) {
								int audio_track_size;
								if (type == 8) {
									audio_track_size = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
											AudioFormat.ENCODING_PCM_16BIT);
									audioTrackPlayer = new AudioTrack(AudioManager.STREAM_MUSIC,
											16000, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
											AudioFormat.ENCODING_PCM_16BIT, audio_track_size * 2,
											AudioTrack.MODE_STREAM);
								} else {
									audio_track_size = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
											AudioFormat.ENCODING_PCM_16BIT);
									audioTrackPlayer = new AudioTrack(AudioManager.STREAM_MUSIC,
											8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
											AudioFormat.ENCODING_PCM_16BIT, audio_track_size * 2,
											AudioTrack.MODE_STREAM);
								}
								audioTrackPlayer.setStereoVolume(1.0f, 1.0f);
								audioTrackPlayer.play();
								Log.i("TAG", "004 audio_track_size:"+audio_track_size);
							}
							audioCodecType = type;
							codecReady = true;
						}
						state = FIND_FRAME_LEN;
					}

				} else if(state == FIND_FRAME_LEN) {
					int nextState = RECONNECT;
					// Payloads not marked "A" are not read, and frameLen is cleared after each
					// frame so that a stale length is not reused.
					if (frameLen > 0 && new String(streamType).equals("A")) {
						if (dataSize < frameLen) {
							data = new byte[frameLen];
							dataSize = frameLen;
						}
						m_out_bytes = new byte[frameLen];
						int remain = frameLen;
						int offset = 0;
						// readCount still holds the header's 36 here, so the loop runs at least
						// once.
						while (remain > 0 && readCount >= 0) {
							readCount = is.read(data, offset, remain);
							remain -= readCount;
							offset += readCount;
						}
						if (readCount >= 0) {
							if (codecReady && offset > 0 && offset == frameLen) {
								// For 996 bytes, copies bytes 4-483 and 500-979, dropping the
								// first 4 bytes, bytes 484-499 and bytes 980-995.
								if (frameLen == 996) {
									// payload holds two 480-byte halves
									audioData = new byte[960];
									System.arraycopy(data, 4, audioData, 0, 480);
									System.arraycopy(data, 500, audioData, 480, 480);
								} else {
									audioData = new byte[frameLen];
									System.arraycopy(data, 0, audioData, 0, frameLen);
								}

								if (audioTrackPlayer != null) {
									if (audioCodecType == 8) {
										Log.i("TAG", "AAC decoder 001:" + frameLen);
										if (audioData[0] == (byte) 0xFF && (audioData[1] & 0xF0) == 0xF0)
											noAdtsCount = 0;
										else
											noAdtsCount++;

										// For 960 data bytes the frame becomes 967 bytes: FF F1,
										// 108, then the big-endian int 967 << 13, which is the
										// bytes 00 78 E0 00, followed by the data. The count is
										// taken before wrapping, so every later frame without a
										// sync is wrapped too.
										if (noAdtsCount > 5) {
											// wrap the raw AAC data in an ADTS header
											byte[] adtsSync = {(byte) 0xFF, (byte) 0xF1};
											byte[] adtsProfile = {108};
											byte[] adtsLength = ByteBuffer.allocate(4).putInt((audioData.length + 7) << 13).array();
											int adtsFrameLen = audioData.length + 7;
											byte[] adtsFrame = new byte[adtsFrameLen];
											System.arraycopy(adtsSync, 0, adtsFrame, 0, 2);
											System.arraycopy(adtsProfile, 0, adtsFrame, 2, 1);
											System.arraycopy(adtsLength, 0, adtsFrame, 3, 4);
											System.arraycopy(audioData, 0, adtsFrame, 7, audioData.length);
											audioData = new byte[adtsFrameLen];
											System.arraycopy(adtsFrame, 0, audioData, 0, adtsFrameLen);
										}

										// Each frame is probed until a sync is found; the decoder
										// is then set up from that frame.
										if (!findAAC) {
											// look for an ADTS sync word
											for (int it = 0; it + 1 < audioData.length; it++) {
												if (audioData[it] == (byte) 0xFF && (audioData[it + 1] & 0xF0) == 0xF0) {
													findAAC = true;
													break;
												}
											}
											if (findAAC) {
												if (mfaadAudio == null) {
													mfaadAudio = new nativefaadAudio();
													if (mfaadAudio.nativeAACInit(audioData, audioData.length) < 0) {
														mfaadAudio.nativeAACClose();
														mfaadAudio = null;
														findAAC = false;
													}
												}
												if (mfaadAudio != null) {
													byte xx[] = mfaadAudio.nativeAACDecode(audioData, audioData.length);
													if (xx != null && xx.length > 0) {
														audioTrackPlayer.write(xx, 0, xx.length);
													}
												}
											}
										} else {
											if (mfaadAudio == null) {
												mfaadAudio = new nativefaadAudio();
												int initResult = mfaadAudio.nativeAACInit(audioData, audioData.length);
												Log.i("TAG", "AAC 102 Decoder ~~:" + initResult);
												if (initResult < 0) {
													mfaadAudio.nativeAACClose();
													Log.i("TAG", "A004~");
													mfaadAudio = null;
													findAAC = false;
												}
											}
											if (mfaadAudio != null) {
												byte xx[] = mfaadAudio.nativeAACDecode(audioData, audioData.length);
												if (xx != null && xx.length > 0) {
													audioTrackPlayer.write(xx, 0, xx.length);
												}
											}
										}
									} else if (audioCodecType == 3) {
										if (g726Decoder != null) {
											audioTrackPlayer.write(myAudioOut, 0,
													g726Decoder.nativeDoAudioG72632Decode(audioData, audioData.length, myAudioOut));
										}
									} else if (audioCodecType == 5) {
										if (mLawCodec != null) {
											short[] pcm = new short[audioData.length];
											mLawCodec.decode(pcm, audioData, audioData.length, 0);
											audioTrackPlayer.write(pcm, 0, pcm.length);
										}
									} else if (audioCodecType == 6 && aCodec != null) {
										short[] pcm = new short[audioData.length];
										aCodec.decode(pcm, audioData, audioData.length, 0);
										audioTrackPlayer.write(pcm, 0, pcm.length);
									}
								}
							}
							// After a complete read, parsing returns to the header even when no
							// codec is ready yet.
							nextState = FIND_HEADER;
						}
					} else {
						nextState = FIND_HEADER;
					}
					state = nextState;
					frameLen = 0;

				} else { // state == RECONNECT
					// Closes the connection and pauses 100 ms; the next pass reconnects because
					// the socket is gone.
					Log.i("TAG", "AAA109~~");
					CloseConnection();
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e2) {
				e2.printStackTrace();
				CloseConnection();
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
    	}
    	
    	// Runs only after a stop; it releases the socket, the audio track and the AAC decoder.
    	CloseConnection();
    	
		if(audioTrackPlayer != null){
			audioTrackPlayer.flush();
			audioTrackPlayer.stop();
			audioTrackPlayer.release();
		}
		if (mfaadAudio!=null) {
			mfaadAudio.nativeAACClose();
		}
    }
}
