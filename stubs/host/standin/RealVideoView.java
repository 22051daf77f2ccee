// Part of the host (Robolectric): its default VideoView shadow plays nothing and keeps the view's
// state to itself. With this shadow Android's own VideoView runs on Robolectric's media player, and
// a view shown in a window gets its surface, as the phone's compositor gives it.
package standin;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(VideoView.class)
public class RealVideoView extends ShadowSurfaceView {

    @RealObject
    private VideoView view;

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FakeSurfaceHolder holder = getFakeSurfaceHolder();
        // Called at once on attach; a phone calls these only once its surface exists.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1));
    }
}
