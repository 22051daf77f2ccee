// Part of the host (Robolectric): its AudioTrack takes 16-bit PCM as bytes only and drops what is
// written as shorts. This shadow passes short[] writes on as the bytes a phone's track plays.
package standin;

import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class PcmAudioTrack extends ShadowAudioTrack {

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        ByteBuffer bytes = ByteBuffer.allocate(size * 2).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asShortBuffer().put(data, offset, size);
        return native_write_byte(bytes.array(), 0, size * 2, format, blocking) / 2;
    }
}
