/*
 * Runs one playback session on its own thread. A lookup connection to ip:port returns a relay
 * address. A second connection to that relay sends the login with the start and end range, then
 * reads framed packets until the recording ends, an error occurs or setRunning(false) is called.
 * Each packet header carries a Unix time, which is posted to the handler, and a payload, which is
 * decoded to a Bitmap for the activity's channel. The FFmpeg decoder and RGB converter are created
 * on the first frame and freed in run's finally, so they belong to this thread alone.
 */
package com.jalviria.vacronfleet.gms;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import java.io.DataInputStream;
import java.io.EOFException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.PointerPointer;
import org.bytedeco.javacpp.avcodec;
import org.bytedeco.javacpp.avutil;
import org.bytedeco.javacpp.swscale;

/**
 * The playback stream of one channel of a GMS device: the relay lookup on the appcommand port, the
 * "3GTXV100" login asking for the recording from a start time, then "3GTSV100" frames, each with its
 * time. Frames are decoded with FFmpeg as GetVideoThread does for live view.
 */
public class GetGKPlayBackThread extends Thread {

	private final playBackActivity activity;
	private final String ip;
	private final String port;
	private final String account;
	private final String password;
	private final int channel;
	private final String startTime;
	private final String endTime;
	private final Handler handler;
	private final String recordStart;
	private final String deviceId;
	private final boolean video;
	/**
	 * Written from another thread. The loop checks it only between packets, so a read that is
	 * blocked continues until data arrives or the socket closes.
	 */
	private volatile boolean running = true;

	private avcodec.AVCodecContext context;
	private avutil.AVFrame frame;
	private avcodec.AVPicture rgb;
	private swscale.SwsContext scaler;

	public GetGKPlayBackThread(playBackActivity activity, String ip, String port, String account, String password, String ch,
			String startTime, String endTime, Handler handler, String recordStart, String deviceId, boolean video) {
		this.activity = activity;
		this.ip = ip;
		this.port = port;
		this.account = account;
		this.password = password;
		// The channel is zero-based here, and both requests send it as channel + 1.
		this.channel = Integer.parseInt(ch);
		this.startTime = startTime;
		this.endTime = endTime;
		this.handler = handler;
		this.recordStart = recordStart;
		this.deviceId = deviceId;
		this.video = video;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * Once running is false, nothing more reaches the handler, so a stopped session posts no late
	 * progress or errors.
	 */
	private void post(int what, Object obj) {
		if (running) {
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}

	@Override
	public void run() {
		post(0x07, null);
		SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try (Socket relay = new Socket()) {
			relay.connect(relayAddress(), 30000);
			// Both times are parsed as local "yyyy-MM-dd HH:mm:ss" and sent as Unix seconds. A
			// malformed string throws, and the session ends with code "4".
			relay.getOutputStream().write(login(local.parse(startTime).getTime() / 1000, local.parse(endTime).getTime() / 1000));
			DataInputStream in = new DataInputStream(relay.getInputStream());
			// The 36-byte little-endian header holds the tag in bytes 0 to 7, the time at offset
			// 12 and the payload size at offset 16.
			byte[] header = new byte[36];
			while (running) {
				in.readFully(header);
				ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
				// A header without the tag is dropped whole, and the next 36 bytes are read as a
				// new header; no payload is read for it.
				if (!new String(header, 0, 8, StandardCharsets.US_ASCII).equals("3GTSV100")) {
					continue;
				}
				int size = h.getInt(16);
				if (size == 0) {
					// the end of the recording
					post(0x05, null);
					break;
				}
				byte[] payload = new byte[size];
				in.readFully(payload);
				// Masked to unsigned, so a stored -1 becomes 4294967295 instead of a negative
				// time.
				long time = h.getInt(12) & 0xFFFFFFFFL;
				// Posts the frame's local time text, the requested end, recordStart and the raw
				// seconds, in that order.
				post(0x02, new String[] {local.format(new Date(time * 1000)), endTime, recordStart, String.valueOf(time)});
				Bitmap picture = decode(payload);
				// Checked again because setRunning(false) may arrive while the frame is being
				// decoded.
				if (picture != null && running) {
					activity.refreshImage(picture, true, channel);
				}
			}
		} catch (EOFException e) {
			// the relay closed without an answer: the login was refused
			post(0x01, "5");
		} catch (Exception e) {
			// Any other failure, including a refused connection or a timeout, posts code "4".
			Log.e("TAG", "GetGKPlayBackThread " + channel + ": " + e);
			post(0x01, "4");
		} finally {
			// The context and frame are created together, and so are rgb and the scaler, so each
			// pair is freed as a pair.
			if (context != null) {
				avcodec.avcodec_close(context);
				avutil.av_free(context);
				avutil.av_free(frame);
			}
			if (rgb != null) {
				avcodec.avpicture_free(rgb);
				swscale.sws_freeContext(scaler);
			}
		}
	}

	/** Asks the appcommand port for the relay of the device's channel. */
	private InetSocketAddress relayAddress() throws Exception {
		// The 500-byte request is zero-filled. The tag and three ints fill bytes 0 to 19, then the
		// absolute puts place 32-byte text fields at 20, 52 and 84, ints at 116 to 124, a 64-byte
		// device id at 128 and the channel at 192.
		ByteBuffer req = ByteBuffer.allocate(500).order(ByteOrder.LITTLE_ENDIAN);
		req.put("3GAPV104".getBytes(StandardCharsets.US_ASCII)).putInt(1).putInt(0x86).putInt(84);
		put(req, 20, account, 32);
		put(req, 52, password, 32);
		put(req, 84, clientInfo(), 32);
		req.putInt(116, 1).putInt(120, 84).putInt(124, 1);
		put(req, 128, deviceId, 64);
		req.putInt(192, channel + 1);
		try (Socket lookup = new Socket()) {
			// The lookup gets 3 seconds to connect, while the relay gets 30.
			lookup.connect(new InetSocketAddress(ip, Integer.parseInt(port)), 3000);
			lookup.getOutputStream().write(req.array());
			DataInputStream in = new DataInputStream(lookup.getInputStream());
			byte[] head = new byte[20];
			in.readFully(head);
			// The int at offset 16 of the 20-byte head sizes what follows. With packetLen 8, 104
			// bytes are skipped before the 8-byte address is read.
			int packetLen = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt(16);
			in.readFully(new byte[104 + packetLen - 8]);
			byte[] address = new byte[8];
			in.readFully(address);
			// The first 4 bytes are the IPv4 address in network order, and the int at offset 4 is
			// the port, read little-endian.
			return new InetSocketAddress(InetAddress.getByAddress(Arrays.copyOf(address, 4)),
					ByteBuffer.wrap(address).order(ByteOrder.LITTLE_ENDIAN).getInt(4));
		}
	}

	/** The relay login: account, device and channel, with the recording's range in Unix seconds. */
	private byte[] login(long start, long end) {
		ByteBuffer req = ByteBuffer.allocate(500).order(ByteOrder.LITTLE_ENDIAN);
		req.put("3GTXV100".getBytes(StandardCharsets.US_ASCII)).putInt(2).putInt(164);
		put(req, 16, account, 32);
		put(req, 48, password, 32);
		put(req, 80, clientInfo(), 32);
		put(req, 112, deviceId, 64);
		// Byte 177 is 1 when video is requested and 2 otherwise; the start and end are narrowed to
		// 32-bit ints at 180 and 184.
		req.put(176, (byte) 0x03).put(177, (byte) (video ? 0x01 : 0x02)).put(178, (byte) (channel + 1));
		req.putInt(180, (int) start).putInt(184, (int) end);
		return req.array();
	}

	private String clientInfo() {
		String seconds = String.valueOf(System.currentTimeMillis() / 1000);
		// Keeps only the last 8 digits of the current Unix seconds, so 9876543210 for account
		// "acc" gives "acc-76543210".
		return account + "-" + seconds.substring(Math.max(0, seconds.length() - 8));
	}

	private static void put(ByteBuffer buf, int offset, String text, int len) {
		// Text is UTF-8, cut to len bytes and zero-padded. "abc" in a 32-byte field fills 3 bytes
		// and 29 zeros, while a 40-byte name keeps its first 32 bytes with no zero after them.
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < len; i++) {
			buf.put(offset + i, i < b.length ? b[i] : 0);
		}
	}

	/** Decodes one H.264 access unit; its picture, or null while none is complete. */
	private Bitmap decode(byte[] accessUnit) {
		// Set up on the first payload, so a session that fails before any frame has nothing to
		// free.
		if (context == null) {
			avcodec.avcodec_register_all();
			avcodec.AVCodec codec = avcodec.avcodec_find_decoder(avcodec.AV_CODEC_ID_H264);
			context = avcodec.avcodec_alloc_context3(codec);
			avcodec.avcodec_open2(context, codec, (PointerPointer) null);
			frame = avutil.av_frame_alloc();
		}
		BytePointer data = new BytePointer(accessUnit);
		avcodec.AVPacket packet = new avcodec.AVPacket();
		avcodec.av_init_packet(packet);
		packet.data(data);
		packet.size(accessUnit.length);
		int[] got = {0};
		avcodec.avcodec_decode_video2(context, frame, got, packet);
		// The native copy of the payload is released right after each decode call.
		data.deallocate();
		if (got[0] == 0) {
			return null;
		}
		int width = context.width();
		int height = context.height();
		// The converter is sized from the first decoded picture and reused for every later frame.
		if (rgb == null) {
			rgb = new avcodec.AVPicture();
			avcodec.avpicture_alloc(rgb, avutil.AV_PIX_FMT_RGB24, width, height);
			scaler = swscale.sws_getContext(width, height, context.pix_fmt(), width, height, avutil.AV_PIX_FMT_RGB24,
					swscale.SWS_FAST_BILINEAR, (swscale.SwsFilter) null, (swscale.SwsFilter) null, (double[]) null);
		}
		swscale.sws_scale(scaler, new PointerPointer(frame), frame.linesize(), 0, height, new PointerPointer(rgb), rgb.linesize());
		// A row in the RGB buffer can be longer than 3 * width, so pixels are indexed by stride.
		// For width 100, each row uses 300 bytes, and any bytes past them are skipped.
		int stride = rgb.linesize(0);
		byte[] pixels = new byte[stride * height];
		rgb.data(0).get(pixels);
		int[] colors = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = y * stride + 3 * x;
				// Packs R, G and B into an opaque ARGB int, masking each byte so a value such as
				// 0xC8 is not sign-extended.
				colors[y * width + x] = 0xFF000000 | (pixels[i] & 0xFF) << 16 | (pixels[i + 1] & 0xFF) << 8 | pixels[i + 2] & 0xFF;
			}
		}
		return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
	}
}
