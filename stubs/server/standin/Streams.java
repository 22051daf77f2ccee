// Stand-in for the cameras' streams (the vehicles' DVRs and the GMS relay are devices and servers
// that can't be had here): H.264 video encoded here with jcodec, one IDR access unit (SPS, PPS,
// IDR) a frame, and a 440 Hz tone in the audio codec of each channel (G.711 A-law or u-law made
// here; G.726-32 and AAC from stubs/streams, encoded there once by FFmpeg), in the framings the app reads.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

final class Streams {

    /** Streams being sent now. */
    static final java.util.concurrent.atomic.AtomicInteger OPEN = new java.util.concurrent.atomic.AtomicInteger();

    static final int WIDTH = 160;
    static final int HEIGHT = 96;
    static final int TICK_MS = 40;

    private Streams() {
    }

    /** Reads exactly n bytes, or fewer when the peer closes. */
    static byte[] read(InputStream in, int n) throws IOException {
        byte[] buf = new byte[n];
        int got = 0;
        while (got < n) {
            int r = in.read(buf, got, n - got);
            if (r < 0) {
                return Arrays.copyOf(buf, got);
            }
            got += r;
        }
        return buf;
    }

    /** A zero-padded text field. */
    static String text(byte[] b, int off, int len) {
        int end = off;
        while (end < off + len && end < b.length && b[end] != 0) {
            end++;
        }
        return new String(b, off, end - off, StandardCharsets.UTF_8);
    }

    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Video frame n of a channel: bands that move with n, in a shade of the channel. */
    static byte[] videoFrame(H264Encoder encoder, int channel, int n) {
        Picture pic = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420);
        int[] y = pic.getPlaneData(0);
        for (int i = 0; i < y.length; i++) {
            y[i] = ((i % WIDTH + n * 4) / 20 % 2 == 0) ? 200 : 60;
        }
        Arrays.fill(pic.getPlaneData(1), 128 + 30 * (channel % 3 - 1));
        Arrays.fill(pic.getPlaneData(2), 128 - 30 * (channel % 2));
        ByteBuffer out = encoder.encodeFrame(pic, ByteBuffer.allocate(WIDTH * HEIGHT * 2));
        byte[] au = new byte[out.remaining()];
        out.get(au);
        return au;
    }

    /** The audio codec of channels 1 to 4 (then again): A-law, G.726-32, u-law, AAC. */
    static final int[] CODECS = {6, 3, 5, 8};

    private static byte[] g726;
    private static java.util.List<byte[]> adts;

    static int codec(int channel) {
        return CODECS[(channel - 1) % CODECS.length];
    }

    /** Length of one audio frame in ms: 40, or 64 for an AAC frame (1024 samples at 16 kHz). */
    static int audioMs(int codec) {
        return codec == 8 ? 64 : TICK_MS;
    }

    /** Audio frame n in the codec: 40 ms of the tone at 8 kHz, or one ADTS frame of it. */
    static synchronized byte[] audioFrame(int codec, int n) throws IOException {
        if (g726 == null) {
            g726 = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/streams/tone.g726"));
            byte[] aac = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/streams/tone.aac"));
            adts = new java.util.ArrayList<>();
            for (int off = 0, len; off + 7 <= aac.length; off += len) {
                len = (aac[off + 3] & 3) << 11 | (aac[off + 4] & 0xFF) << 3 | (aac[off + 5] & 0xFF) >> 5;
                adts.add(Arrays.copyOfRange(aac, off, off + len));
            }
        }
        if (codec == 3) {
            int off = n % (g726.length / 160) * 160;
            return Arrays.copyOfRange(g726, off, off + 160);
        }
        if (codec == 8) {
            return adts.get(n % adts.size());
        }
        byte[] out = new byte[320];
        for (int i = 0; i < out.length; i++) {
            short pcm = (short) (8000 * Math.sin(2 * Math.PI * 440 * (n * 320L + i) / 8000));
            out[i] = codec == 5 ? ulaw(pcm) : alaw(pcm);
        }
        return out;
    }

    static byte ulaw(short pcm) {
        int sign = pcm < 0 ? 0x80 : 0;
        int v = Math.min(Math.abs((int) pcm), 32635) + 0x84;
        int exp = 7;
        for (int mask = 0x4000; exp > 0 && (v & mask) == 0; mask >>= 1) {
            exp--;
        }
        return (byte) ~(sign | (exp << 4) | (v >> (exp + 3)) & 0x0F);
    }

    static byte alaw(short pcm) {
        int sign = pcm >= 0 ? 0x80 : 0;
        int v = Math.min(Math.abs((int) pcm), 32635) >> 3;
        int exp = 7;
        for (int mask = 0x800; exp > 0 && (v & mask) == 0; mask >>= 1) {
            exp--;
        }
        int mant = exp == 0 ? (v >> 1) & 0x0F : (v >> exp) & 0x0F;
        return (byte) ((sign | (exp << 4) | mant) ^ 0x55);
    }

    /** A DVR: request "001" + device id + channel + "L"; then 'V' and 'A' frames. */
    static void dvr(StandInServer server, Socket socket) throws Exception {
        byte[] req = read(socket.getInputStream(), 81);
        if (req.length < 81 || !text(req, 0, 3).equals("001") || req[37] != 'L'
                || !server.fleetVehicleHas(text(req, 3, 32), Integer.parseInt(text(req, 35, 2)))) {
            return;
        }
        int channel = Integer.parseInt(text(req, 35, 2));
        OPEN.incrementAndGet();
        try {
            dvrStream(socket.getOutputStream(), channel);
        } finally {
            OPEN.decrementAndGet();
        }
    }

    private static void dvrStream(OutputStream os, int channel) throws Exception {
        os.write(le(18).putInt(0).putInt(1000 / (TICK_MS * 3)).array());
        H264Encoder encoder = new H264Encoder();
        int codec = codec(channel);
        for (int tick = 0, audio = 0; ; tick++) {
            if (tick % 3 == 0) {
                os.write(dvrFrame('V', 0, videoFrame(encoder, channel, tick / 3)));
            }
            for (; audio * audioMs(codec) <= tick * TICK_MS; audio++) {
                os.write(dvrFrame('A', codec, audioFrame(codec, audio)));
            }
            Thread.sleep(TICK_MS);
        }
    }

    private static byte[] dvrFrame(char type, int codec, byte[] payload) {
        ByteBuffer b = le(19 + payload.length);
        b.put((byte) type).putInt(payload.length).putInt(0).put((byte) codec).put(new byte[9]).put(payload);
        return b.array();
    }

    /** The relay lookup ("3GAPV104") on the appcommand port: answers the relay's address. */
    static void relayLookup(StandInServer server, Socket socket, byte[] head) throws Exception {
        byte[] req = concat(head, read(socket.getInputStream(), 500 - head.length));
        if (!server.gmsDeviceHas(text(req, 20, 32), text(req, 52, 32), text(req, 128, 64),
                ByteBuffer.wrap(req, 192, 4).order(ByteOrder.LITTLE_ENDIAN).getInt())) {
            return;
        }
        ByteBuffer b = le(132);
        b.put("3GAPV104".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0x8001).putInt(8).put(new byte[104]);
        b.put(new byte[] {127, 0, 0, 1}).putInt(StandInServer.RELAY_PORT);
        socket.getOutputStream().write(b.array());
    }

    /** The relay: a "3GTXV100" login, then "3GTSV100" video or audio frames of the channel. */
    static void relay(StandInServer server, Socket socket) throws Exception {
        byte[] req = read(socket.getInputStream(), 500);
        int channel = req.length == 500 ? req[178] : 0;
        if (!text(req, 0, 8).equals("3GTXV100")
                || !server.gmsDeviceHas(text(req, 16, 32), text(req, 48, 32), text(req, 112, 64), channel)) {
            return;
        }
        OPEN.incrementAndGet();
        try {
            if (req[176] == 0x03) {
                ByteBuffer range = ByteBuffer.wrap(req, 180, 8).order(ByteOrder.LITTLE_ENDIAN);
                long start = range.getInt() & 0xFFFFFFFFL;
                server.playbacks.add(text(req, 112, 64) + " " + channel + " " + start);
                playbackStream(socket.getOutputStream(), channel, start);
                return;
            }
            relayStream(socket.getOutputStream(), req[177] == 2, channel);
        } finally {
            OPEN.decrementAndGet();
        }
    }

    private static void relayStream(OutputStream os, boolean audio, int channel) throws Exception {
        if (audio) {
            os.write(new byte[16]);
            int codec = codec(channel);
            for (int n = 0; ; n++) {
                byte[] frame = audioFrame(codec, n);
                ByteBuffer b = le(36 + frame.length);
                b.put("3GTSV100".getBytes(StandardCharsets.US_ASCII)).put(new byte[8]).putInt(frame.length).putInt(0);
                b.put((byte) 'A').put((byte) codec).put(new byte[10]).put(frame);
                os.write(b.array());
                Thread.sleep(audioMs(codec));
            }
        }
        H264Encoder encoder = new H264Encoder();
        for (int n = 1; ; n++) {
            os.write(relayVideo(n, 0, videoFrame(encoder, channel, n)));
            Thread.sleep(TICK_MS * 3);
        }
    }

    /** A channel's recording from a start time (Unix seconds) to now: a frame every 200 ms of it, then the end. */
    private static void playbackStream(OutputStream os, int channel, long start) throws Exception {
        H264Encoder encoder = new H264Encoder();
        long end = System.currentTimeMillis() / 1000;
        for (int n = 0; start + n / 5 < end; n++) {
            os.write(relayVideo(n + 1, (int) (start + n / 5), videoFrame(encoder, channel, n)));
            Thread.sleep(200);
        }
        os.write(le(36).put("3GTSV100".getBytes(StandardCharsets.US_ASCII)).array());
    }

    /** A "3GTSV100" video frame: its number, its time (playback) and an access unit that decodes alone. */
    private static byte[] relayVideo(int frameNo, int time, byte[] au) {
        ByteBuffer b = le(36 + au.length);
        b.put("3GTSV100".getBytes(StandardCharsets.US_ASCII)).putInt(frameNo).putInt(time).putInt(au.length);
        byte[] decode = new byte[16];
        decode[13] = 0x01;
        return b.put(decode).put(au).array();
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
