/*
 * Shows up to nine live camera channels for one device in a grid, and lets the user enlarge one
 * tile to fill the screen by tapping it. When the fragment resumes it starts keepAliveThread,
 * which is given Msg01Handler; each message with what 1 carries a String[] of per-channel stream
 * entries. The first non-empty entry decides the mode: entries containing m3u8 play in the
 * VideoViews, and any other entry is read as host:port and fed to one GetVideoThread per channel.
 * Each GetVideoThread gets a reference to this fragment, and the public refreshImage,
 * setTextViewGONE and setTextViewVisible post their view changes to the UI thread. onPause stops
 * these threads and clears WIN_IS_Play so the next list after resume restarts every channel.
 */
package com.jalviria.vacronfleet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

/**
 * Runs only inside PlayerActivityLive, because onAttach casts its activity to that type. CH, URL
 * and deviceID come from that activity, and every other field is filled in by the lifecycle
 * callbacks below.
 */
public class LiveFragment9 extends Fragment {

    /**
     * These are the image tiles for the H.264 path, where refreshImage draws decoded frames into
     * them. Tapping one toggles zoom on its grid cell, and setUI either stretches these tiles or
     * shrinks them to 0x0, depending on the stream mode.
     */
    private ImageView iv01 = null;
    private ImageView iv02 = null;
    private ImageView iv03 = null;
    private ImageView iv04 = null;

    private ImageView iv05 = null;
    private ImageView iv06 = null;
    private ImageView iv07 = null;
    private ImageView iv08 = null;
    private ImageView iv09 = null;

    /**
     * These are the video tiles for the HLS path. Each one gets its URI in StartVideo, and a tap
     * on it toggles zoom, pausing or resuming the other eight players.
     */
    private VideoView vv01 = null;
    private VideoView vv02 = null;
    private VideoView vv03 = null;
    private VideoView vv04 = null;

    private VideoView vv05 = null;
    private VideoView vv06 = null;
    private VideoView vv07 = null;
    private VideoView vv08 = null;
    private VideoView vv09 = null;

    /**
     * These three containers hold the grid rows. Zoom shrinks the two rows that don't hold the
     * tapped tile to 0x0 and later restores them with weight 1.
     */
    private LinearLayout llP01 = null;
    private LinearLayout llP02 = null;
    private LinearLayout llP03 = null;

    /**
     * These are the three cells of the first row, which hold tiles 1 to 3. Zooming on one of them
     * collapses its two siblings.
     */
    private LinearLayout llP101 = null;
    private LinearLayout llP102 = null;
    private LinearLayout llP103 = null;

    /**
     * These are the cells of the second row, which hold tiles 4 to 6.
     */
    private LinearLayout llP201 = null;
    private LinearLayout llP202 = null;
    private LinearLayout llP203 = null;

    /**
     * These are the cells of the third row, which hold tiles 7 to 9.
     */
    private LinearLayout llP301 = null;
    private LinearLayout llP302 = null;
    private LinearLayout llP303 = null;

    /**
     * These are the per-channel status labels. They show the alert_msg07 text while a channel
     * connects, they are cleared by the matching onPrepared listener, and they are hidden or shown
     * through setTextViewGONE and setTextViewVisible. Index n-1 belongs to channel n.
     */
    private TextView tvConnect01 = null;
    private TextView tvConnect02 = null;
    private TextView tvConnect03 = null;
    private TextView tvConnect04 = null;

    private TextView tvConnect05 = null;
    private TextView tvConnect06 = null;
    private TextView tvConnect07 = null;
    private TextView tvConnect08 = null;


    /**
     * This is the channel count as a decimal string from the activity. Every loop bound and branch
     * parses it with Integer.valueOf, so a non-numeric value throws NumberFormatException in
     * onResume and StartVideo.
     */
    private String CH = "";
    /**
     * This holds the per-channel stream entries, indexed from 0 and overwritten by each handler
     * message. An entry is either an HLS address containing m3u8 or a host:port pair.
     */
    private String[] URL = new String[8];
    /**
     * This is the zoom state: 0 means the full grid is shown, and 1 to 9 is the tile that was
     * enlarged. Each tap toggles it between 0 and the tapped tile.
     */
    int singleCH = 0;

    /**
     * This holds one receive thread per channel index in H.264 mode. A slot is null when no thread
     * is running for that channel.
     */
    private GetVideoThread[] gv = new GetVideoThread[8];
    String deviceID = "";
    /**
     * This is the tile number last tapped through its ImageView. getPlayAudioCH exposes it, and
     * onActivityCreated sets it to -1 so that no tile is selected before the first tap.
     */
    int playAudioCH = 1;
    /**
     * The two mode flags are set by Msg01Handler from the entries it receives, and nothing shown
     * here resets them. When both are set, setUI and StartVideo take the HLS branch, because they
     * test isHLS first.
     */
    boolean isHLS = false;
    boolean isH264 = false;
    /**
     * When this is true, the next non-empty entry makes the handler call setUI. The handler clears
     * it after that call, and onResume sets it again, so the layout is re-applied once per resume.
     */
    boolean isFirst = true;
    /**
     * This is the background thread started in onResume, which is given Msg01Handler. onPause
     * stops it and sets it to null.
     */
    keepAliveThread KAT = null;
    /**
     * Each slot is true once a channel has been started, so repeated lists don't restart it.
     * StartVideo sets the slots, and onAttach and the H.264 part of onPause clear them.
     */
    boolean[] WIN_IS_Play = new boolean[9];
    /**
     * This is true between onPause and onResume. StartVideo checks it so that a list delivered
     * while paused starts no GetVideoThread.
     */
    boolean isPause = false;

    /**
     * Takes the channel count, the stream array and the device id from the hosting
     * PlayerActivityLive before any view exists. The cast throws ClassCastException if the
     * fragment is attached to any other activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        PlayerActivityLive live = (PlayerActivityLive) activity;
        CH = live.getCH();
        // URL now refers to the array the activity returns, not to the eight-slot array created in
        // the field initializer.
        URL = live.getURL();
        deviceID = live.getDeviceID();

        // Blanks eight entries so that no channel counts as configured until Msg01Handler delivers
        // a list. The array returned by getURL must have at least eight slots, or this loop
        // throws.
        for (int i = 0; i < 8; i++) {
            URL[i] = "";
        }

        // Starts every window as not playing, so the first list starts them all.
        for (int i = 0; i < 9; i++) {
            WIN_IS_Play[i] = false;
        }
    }

    /**
     * Inflates the nine-tile layout without attaching it to the container, because the fragment
     * manager adds the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_live_9, container, false);
    }

    /**
     * Binds every view from the inflated layout and installs the prepared and error listeners and
     * the tap handlers. This has to run before onResume starts keepAliveThread, because the
     * handler and StartVideo use these fields.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is non-null here, because onCreateView has already returned the inflated
        // layout.
        iv01 = (ImageView) getView().findViewById(R.id.iv01);
        iv02 = (ImageView) getView().findViewById(R.id.iv02);
        iv03 = (ImageView) getView().findViewById(R.id.iv03);
        iv04 = (ImageView) getView().findViewById(R.id.iv04);

        iv05 = (ImageView) getView().findViewById(R.id.iv05);
        iv06 = (ImageView) getView().findViewById(R.id.iv06);
        iv07 = (ImageView) getView().findViewById(R.id.iv07);
        iv08 = (ImageView) getView().findViewById(R.id.iv08);
        iv09 = (ImageView) getView().findViewById(R.id.iv09);

        vv01 = (VideoView) getView().findViewById(R.id.vv01);
        vv02 = (VideoView) getView().findViewById(R.id.vv02);
        vv03 = (VideoView) getView().findViewById(R.id.vv03);
        vv04 = (VideoView) getView().findViewById(R.id.vv04);

        vv05 = (VideoView) getView().findViewById(R.id.vv05);
        vv06 = (VideoView) getView().findViewById(R.id.vv06);
        vv07 = (VideoView) getView().findViewById(R.id.vv07);
        vv08 = (VideoView) getView().findViewById(R.id.vv08);
        vv09 = (VideoView) getView().findViewById(R.id.vv09);

        llP01 = (LinearLayout) getView().findViewById(R.id.llP01);
        llP02 = (LinearLayout) getView().findViewById(R.id.llP02);
        llP03 = (LinearLayout) getView().findViewById(R.id.llP03);

        llP101 = (LinearLayout) getView().findViewById(R.id.llP101);
        llP102 = (LinearLayout) getView().findViewById(R.id.llP102);
        llP103 = (LinearLayout) getView().findViewById(R.id.llP103);

        llP201 = (LinearLayout) getView().findViewById(R.id.llP201);
        llP202 = (LinearLayout) getView().findViewById(R.id.llP202);
        llP203 = (LinearLayout) getView().findViewById(R.id.llP203);

        llP301 = (LinearLayout) getView().findViewById(R.id.llP301);
        llP302 = (LinearLayout) getView().findViewById(R.id.llP302);
        llP303 = (LinearLayout) getView().findViewById(R.id.llP303);

        tvConnect01 = (TextView) getView().findViewById(R.id.tvConnect01);
        tvConnect02 = (TextView) getView().findViewById(R.id.tvConnect02);
        tvConnect03 = (TextView) getView().findViewById(R.id.tvConnect03);
        tvConnect04 = (TextView) getView().findViewById(R.id.tvConnect04);

        tvConnect05 = (TextView) getView().findViewById(R.id.tvConnect05);
        tvConnect06 = (TextView) getView().findViewById(R.id.tvConnect06);
        tvConnect07 = (TextView) getView().findViewById(R.id.tvConnect07);
        tvConnect08 = (TextView) getView().findViewById(R.id.tvConnect08);

        // Overrides the field default of 1, so getPlayAudioCH returns -1 until a tile is tapped.
        playAudioCH = -1;

        // When an HLS stream is ready to play, its status label is emptied. The label stays
        // visible, but it shows no text.
        vv01.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer01) {
                tvConnect01.setText("");
            }
        });

        vv02.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer02) {
                tvConnect02.setText("");
            }
        });

        vv03.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer03) {
                tvConnect03.setText("");
            }
        });

        vv04.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer04) {
                tvConnect04.setText("");
            }
        });

        vv05.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer05) {
                tvConnect05.setText("");
            }
        });

        vv06.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer06) {
                tvConnect06.setText("");
            }
        });

        vv07.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer07) {
                tvConnect07.setText("");
            }
        });

        vv08.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer08) {
                tvConnect08.setText("");
            }
        });

        vv09.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer09) {
                tvConnect04.setText("");
            }
        });

        // Returning true tells MediaPlayer that the error has been handled. VideoView then shows
        // no error dialog and doesn't call a completion listener, so a failing stream leaves its
        // tile as it is.
        vv01.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer01, int i, int i1) {
                return true;
            }
        });

        vv02.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer02, int i, int i1) {
                return true;
            }
        });

        vv03.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer03, int i, int i1) {
                return true;
            }
        });

        vv04.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer04, int i, int i1) {
                return true;
            }
        });

        vv05.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer05, int i, int i1) {
                return true;
            }
        });

        vv06.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer06, int i, int i1) {
                return true;
            }
        });

        vv07.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer07, int i, int i1) {
                return true;
            }
        });

        vv08.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer08, int i, int i1) {
                return true;
            }
        });

        vv09.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer09, int i, int i1) {
                return true;
            }
        });

        // Tap handlers are installed last, after every view field they touch has been bound.
        buttonSetting();
    }

    /**
     * Adds nothing to the platform behaviour. The threads are stopped in onPause, not here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stops the receive threads and the keep-alive thread when the fragment leaves the foreground.
     * VideoViews are not stopped here; only the H.264 path and keepAliveThread are shut down.
     */
    @Override
    public void onPause() {
        // The flag is set before anything else, so any handler message still queued and delivered
        // after this call sees the paused state in StartVideo.
        isPause = true;

        // Only the H.264 path owns GetVideoThread instances, so HLS mode skips the loop. In HLS
        // mode WIN_IS_Play also stays true, so StartVideo does not call setVideoURI on those
        // windows again after resume.
        if (!isHLS && isH264) {
            for (int i = 0; i < gv.length; i++) {
                // the window is no longer playing, so the next list after resume starts it again
                WIN_IS_Play[i] = false;
                // Each thread is asked to stop through SetRunning(false), then interrupted so it
                // wakes from a blocking wait, and then dropped so that StartVideo sees the slot as
                // empty.
                if (gv[i] != null) {
                    try {
                        gv[i].SetRunning(false);
                        gv[i].interrupt();
                        gv[i] = null;
                    } catch (Exception ex) {

                    }
                }
            }
        }

        // If onResume has not run, KAT is null, and the catch absorbs the resulting
        // NullPointerException.
        try {
            KAT.setRunning(false);
            KAT.interrupt();
            KAT = null;
        } catch (Exception ex) {

        }

        // The platform's onPause runs last, after the threads have been told to stop.
        super.onPause();
    }

    /**
     * Resets the status labels and starts a new keepAliveThread, whose messages drive setUI and
     * StartVideo through Msg01Handler.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Cleared before the new thread starts, so StartVideo launches GetVideoThreads for the
        // lists that this thread's messages bring.
        isPause = false;

        // Shows the status label for each configured channel. With CH = "4", only tvConnect01 to
        // tvConnect04 are shown, and values above 8 find no further labels.
        for (int i = 0; i < Integer.valueOf(CH); i++) {
            if (i == 0) {
                tvConnect01.setVisibility(View.VISIBLE);
                tvConnect01.setText(getResources().getText(R.string.alert_msg07).toString());
            } else if (i == 1) {
                tvConnect02.setVisibility(View.VISIBLE);
                tvConnect02.setText(getResources().getText(R.string.alert_msg07).toString());
            } else if (i == 2) {
                tvConnect03.setVisibility(View.VISIBLE);
                tvConnect03.setText(getResources().getText(R.string.alert_msg07).toString());
            } else if (i == 3) {
                tvConnect04.setVisibility(View.VISIBLE);
                tvConnect04.setText(getResources().getText(R.string.alert_msg07).toString());
            } else if (i == 4) {
                tvConnect05.setVisibility(View.VISIBLE);
                tvConnect05.setText(getResources().getText(R.string.alert_msg07).toString());
            } else if (i == 5) {
                tvConnect06.setVisibility(View.VISIBLE);
                tvConnect06.setText(getResources().getText(R.string.alert_msg07).toString());
            } else if (i == 6) {
                tvConnect07.setVisibility(View.VISIBLE);
                tvConnect07.setText(getResources().getText(R.string.alert_msg07).toString());
            } else if (i == 7) {
                tvConnect08.setVisibility(View.VISIBLE);
                tvConnect08.setText(getResources().getText(R.string.alert_msg07).toString());
            }
        }

        // Makes the next non-empty entry re-apply setUI for this resume.
        isFirst = true;
        // A new thread is created on every resume, because onPause drops the previous one.
        KAT = new keepAliveThread(deviceID, Msg01Handler);
        KAT.start();
    }

    /**
     * Receives the channel lists, copies them into URL, picks the stream mode and starts the
     * channels. It is created with the no-argument Handler constructor, so messages run on the
     * looper of the thread that built the fragment.
     */
    private Handler Msg01Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only message code 1 is acted on, and any other code is ignored.
            if (msg.what == 1) {
                // The payload must be a String[], or the cast throws ClassCastException. The list
                // must not be longer than URL, or the copy below overruns it.
                String[] urlLocal = (String[])msg.obj;

                // A null payload leaves URL and the players untouched, and StartVideo is not
                // called.
                if (urlLocal != null) {
                    // Copies entry by entry, so slots beyond the new list's length keep their
                    // earlier values.
                    for (int i = 0; i < urlLocal.length; i++) {
                        URL[i] = urlLocal[i];

                        // Only non-empty entries affect the mode. A list made only of empty
                        // strings sets neither flag, and StartVideo then does nothing.
                        if (URL[i] != null && !URL[i].equals("")) {
                            // The check is case-sensitive only for these two spellings. For
                            // example, "cam/index.m3u8" sets isHLS, while "cam/index.M3u8" falls
                            // through to the H.264 branch.
                            if (URL[i].indexOf("m3u8") >= 0 || URL[i].indexOf("M3U8") >= 0) {
                                isHLS = true;
                                // setUI runs once per resume, on the first non-empty entry, with
                                // the flags as they stand at that moment. An entry of the other
                                // kind later in the same list changes the flags, but the layout is
                                // not re-applied.
                                if (isFirst) {
                                    isFirst = false;
                                    setUI();
                                }
                            } else {
                                // Any other non-empty entry is taken as H.264 host:port data.
                                isH264 = true;
                                if (isFirst) {
                                    isFirst = false;
                                    setUI();
                                }
                            }
                        }
                    }

                    // Called after the whole list is copied, so StartVideo sees every channel from
                    // this message. WIN_IS_Play keeps channels that are already running from
                    // restarting.
                    StartVideo();
                }
            }
        }
    };

    /**
     * Installs the zoom toggles: nine on the ImageViews for the H.264 path and nine on the
     * VideoViews for the HLS path. In the full grid all three rows and their cells have weight 1.
     * Zooming on a tile shrinks the other two rows and the tile's two sibling cells to 0x0, so the
     * tapped tile fills the whole area.
     */
    private void buttonSetting() {
        // Tile 1 sits in the first row, first cell, so zooming collapses rows llP02 and llP03 and
        // cells llP102 and llP103.
        iv01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records which tile was tapped on every click, whether the click zooms in or out.
                // getPlayAudioCH reads this value.
                playAudioCH = 1;

                // The same click zooms in from the grid and zooms back out from any zoomed state.
                if (singleCH == 0) {
                    singleCH = 1;

                    // A 0x0 size takes these containers out of the space, but they keep their
                    // views and their players.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
                    llP02.setLayoutParams(lp);
                    llP03.setLayoutParams(lp);

                    llP102.setLayoutParams(lp);
                    llP103.setLayoutParams(lp);
                } else {
                    // Restores exactly the four containers this tile collapsed.
                    singleCH = 0;

                    // MATCH_PARENT with weight 1 gives each restored container an equal share of
                    // its LinearLayout parent.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = 1.0f;

                    llP02.setLayoutParams(lp);
                    llP03.setLayoutParams(lp);

                    llP102.setLayoutParams(lp);
                    llP103.setLayoutParams(lp);
                }
            }
        });

        // Tile 2 is the middle cell of the first row, so its siblings are llP101 and llP103.
        iv02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudioCH = 2;

                if (singleCH == 0) {
                    singleCH = 2;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
                    llP02.setLayoutParams(lp);
                    llP03.setLayoutParams(lp);

                    llP101.setLayoutParams(lp);
                    llP103.setLayoutParams(lp);
                } else {
                    singleCH = 0;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = 1.0f;

                    llP02.setLayoutParams(lp);
                    llP03.setLayoutParams(lp);

                    llP101.setLayoutParams(lp);
                    llP103.setLayoutParams(lp);
                }
            }
        });

        // Tile 3 is the last cell of the first row, so its siblings are llP101 and llP102.
        iv03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudioCH = 3;

                if (singleCH == 0) {
                    singleCH = 3;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
                    llP02.setLayoutParams(lp);
                    llP03.setLayoutParams(lp);

                    llP101.setLayoutParams(lp);
                    llP102.setLayoutParams(lp);
                } else {
                    singleCH = 0;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = 1.0f;

                    llP02.setLayoutParams(lp);
                    llP03.setLayoutParams(lp);

                    llP101.setLayoutParams(lp);
                    llP102.setLayoutParams(lp);
                }
            }
        });

        // Tile 4 is in the second row, so rows llP01 and llP03 are collapsed, along with cells
        // llP202 and llP203.
        iv04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudioCH = 4;

                if (singleCH == 0) {
                    singleCH = 4;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
                    llP01.setLayoutParams(lp);
                    llP03.setLayoutParams(lp);

                    llP202.setLayoutParams(lp);
                    llP203.setLayoutParams(lp);
                } else {
                    singleCH = 0;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = 1.0f;

                    llP01.setLayoutParams(lp);
                    llP03.setLayoutParams(lp);

                    llP202.setLayoutParams(lp);
                    llP203.setLayoutParams(lp);
                }
            }
        });

        // Tile 5 is the centre of the grid, so the siblings are llP201 and llP203.
        iv05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudioCH = 5;

                if (singleCH == 0) {
                    singleCH = 5;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
                    llP01.setLayoutParams(lp);
                    llP03.setLayoutParams(lp);

                    llP201.setLayoutParams(lp);
                    llP203.setLayoutParams(lp);
                } else {
                    singleCH = 0;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = 1.0f;

                    llP01.setLayoutParams(lp);
                    llP03.setLayoutParams(lp);

                    llP201.setLayoutParams(lp);
                    llP203.setLayoutParams(lp);
                }
            }
        });

        // Tile 6 ends the second row, so the siblings are llP201 and llP202.
        iv06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudioCH = 6;

                if (singleCH == 0) {
                    singleCH = 6;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
                    llP01.setLayoutParams(lp);
                    llP03.setLayoutParams(lp);

                    llP201.setLayoutParams(lp);
                    llP202.setLayoutParams(lp);
                } else {
                    singleCH = 0;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = 1.0f;

                    llP01.setLayoutParams(lp);
                    llP03.setLayoutParams(lp);

                    llP201.setLayoutParams(lp);
                    llP202.setLayoutParams(lp);
                }
            }
        });

        // Tile 7 is in the third row, so rows llP01 and llP02 are collapsed, along with cells
        // llP302 and llP303.
        iv07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudioCH = 7;

                if (singleCH == 0) {
                    singleCH = 7;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
                    llP01.setLayoutParams(lp);
                    llP02.setLayoutParams(lp);

                    llP302.setLayoutParams(lp);
                    llP303.setLayoutParams(lp);
                } else {
                    singleCH = 0;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = 1.0f;

                    llP01.setLayoutParams(lp);
                    llP02.setLayoutParams(lp);

                    llP302.setLayoutParams(lp);
                    llP303.setLayoutParams(lp);
                }
            }
        });

        // Tile 8 is the middle of the third row, so the siblings are llP301 and llP303.
        iv08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudioCH = 8;

                if (singleCH == 0) {
                    singleCH = 8;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
                    llP01.setLayoutParams(lp);
                    llP02.setLayoutParams(lp);

                    llP301.setLayoutParams(lp);
                    llP303.setLayoutParams(lp);
                } else {
                    singleCH = 0;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = 1.0f;

                    llP01.setLayoutParams(lp);
                    llP02.setLayoutParams(lp);

                    llP301.setLayoutParams(lp);
                    llP303.setLayoutParams(lp);
                }
            }
        });

        // Tile 9 ends the third row, so the siblings are llP301 and llP302.
        iv09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudioCH = 9;

                if (singleCH == 0) {
                    singleCH = 9;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
                    llP01.setLayoutParams(lp);
                    llP02.setLayoutParams(lp);

                    llP301.setLayoutParams(lp);
                    llP302.setLayoutParams(lp);
                } else {
                    singleCH = 0;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = 1.0f;

                    llP01.setLayoutParams(lp);
                    llP02.setLayoutParams(lp);

                    llP301.setLayoutParams(lp);
                    llP302.setLayoutParams(lp);
                }
            }
        });

        // This is the HLS counterpart of the tile 1 click. It collapses the same containers and
        // also pauses and hides the other eight VideoViews, so that only the enlarged stream keeps
        // playing. playAudioCH is not changed here.
        vv01.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Logs each touch event under the tag "TAG".
                Log.i("TAG", "vv01 onTouch");

                // Chooses between zooming in and zooming out from singleCH, which the ImageView
                // clicks also change, so the two kinds of tile share one zoom state.
                if (singleCH == 0) {
                    singleCH = 1;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
                    llP02.setLayoutParams(lp);
                    llP03.setLayoutParams(lp);

                    llP102.setLayoutParams(lp);
                    llP103.setLayoutParams(lp);

                    // pause() is wrapped because a VideoView may not have a stream yet, and any
                    // exception is swallowed so that the remaining views are still handled.
                    try {
                        vv02.pause();
                    } catch (Exception ex) {

                    }
                    // GONE removes the view from layout and drawing after its playback is paused.
                    vv02.setVisibility(View.GONE);

                    try {
                        vv03.pause();
                    } catch (Exception ex) {

                    }
                    vv03.setVisibility(View.GONE);

                    try {
                        vv04.pause();
                    } catch (Exception ex) {

                    }
                    vv04.setVisibility(View.GONE);

                    try {
                        vv05.pause();
                    } catch (Exception ex) {

                    }
                    vv05.setVisibility(View.GONE);

                    try {
                        vv06.pause();
                    } catch (Exception ex) {

                    }
                    vv06.setVisibility(View.GONE);

                    try {
                        vv07.pause();
                    } catch (Exception ex) {

                    }
                    vv07.setVisibility(View.GONE);

                    try {
                        vv08.pause();
                    } catch (Exception ex) {

                    }
                    vv08.setVisibility(View.GONE);

                    try {
                        vv09.pause();
                    } catch (Exception ex) {

                    }
                    vv09.setVisibility(View.GONE);
                } else {
                    // Zooming out undoes the zoom-in: the four containers are restored, and each
                    // hidden player is made visible again before it is resumed.
                    singleCH = 0;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = 1.0f;

                    llP02.setLayoutParams(lp);
                    llP03.setLayoutParams(lp);

                    llP102.setLayoutParams(lp);
                    llP103.setLayoutParams(lp);

                    vv02.setVisibility(View.VISIBLE);
                    // resume() reopens the player, and start() restarts playback. A view that
                    // never had a URI fails here, and the catch lets the loop continue.
                    try {
                        vv02.resume();
                        vv02.start();
                    } catch (Exception ex) {

                    }

                    vv03.setVisibility(View.VISIBLE);
                    try {
                        vv03.resume();
                        vv03.start();
                    } catch (Exception ex) {

                    }

                    vv04.setVisibility(View.VISIBLE);
                    try {
                        vv04.resume();
                        vv04.start();
                    } catch (Exception ex) {

                    }

                    vv05.setVisibility(View.VISIBLE);
                    try {
                        vv05.resume();
                        vv05.start();
                    } catch (Exception ex) {

                    }

                    vv06.setVisibility(View.VISIBLE);
                    try {
                        vv06.resume();
                        vv06.start();
                    } catch (Exception ex) {

                    }

                    vv07.setVisibility(View.VISIBLE);
                    try {
                        vv07.resume();
                        vv07.start();
                    } catch (Exception ex) {

                    }

                    vv08.setVisibility(View.VISIBLE);
                    try {
                        vv08.resume();
                        vv08.start();
                    } catch (Exception ex) {

                    }

                    vv09.setVisibility(View.VISIBLE);
                    try {
                        vv09.resume();
                        vv09.start();
                    } catch (Exception ex) {

                    }
                }

                // Returning false leaves the event unconsumed, so the VideoView's own touch
                // handling still runs after this toggle.
                return false;
            }
        });

        // Same toggle for tile 2. Its container set is llP02, llP03, llP101 and llP103, and all
        // players except vv02 are paused and hidden.
        vv02.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.i("TAG", "vv02 onTouch");

                if (singleCH == 0) {
                    singleCH = 2;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
                    llP02.setLayoutParams(lp);
                    llP03.setLayoutParams(lp);

                    llP101.setLayoutParams(lp);
                    llP103.setLayoutParams(lp);

                    try {
                        vv01.pause();
                    } catch (Exception ex) {

                    }
                    vv01.setVisibility(View.GONE);

                    try {
                        vv03.pause();
                    } catch (Exception ex) {

                    }
                    vv03.setVisibility(View.GONE);

                    try {
                        vv04.pause();
                    } catch (Exception ex) {

                    }
                    vv04.setVisibility(View.GONE);

                    try {
                        vv05.pause();
                    } catch (Exception ex) {

                    }
                    vv05.setVisibility(View.GONE);

                    try {
                        vv06.pause();
                    } catch (Exception ex) {

                    }
                    vv06.setVisibility(View.GONE);

                    try {
                        vv07.pause();
                    } catch (Exception ex) {

                    }
                    vv07.setVisibility(View.GONE);

                    try {
                        vv08.pause();
                    } catch (Exception ex) {

                    }
                    vv08.setVisibility(View.GONE);

                    try {
                        vv09.pause();
                    } catch (Exception ex) {

                    }
                    vv09.setVisibility(View.GONE);
                } else {
                    singleCH = 0;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = 1.0f;

                    llP02.setLayoutParams(lp);
                    llP03.setLayoutParams(lp);

                    llP101.setLayoutParams(lp);
                    llP103.setLayoutParams(lp);

                    vv01.setVisibility(View.VISIBLE);
                    try {
                        vv01.resume();
                        vv01.start();
                    } catch (Exception ex) {

                    }

                    vv03.setVisibility(View.VISIBLE);
                    try {
                        vv03.resume();
                        vv03.start();
                    } catch (Exception ex) {

                    }

                    vv04.setVisibility(View.VISIBLE);
                    try {
                        vv04.resume();
                        vv04.start();
                    } catch (Exception ex) {

                    }

                    vv05.setVisibility(View.VISIBLE);
                    try {
                        vv05.resume();
                        vv05.start();
                    } catch (Exception ex) {

                    }

                    vv06.setVisibility(View.VISIBLE);
                    try {
                        vv06.resume();
                        vv06.start();
                    } catch (Exception ex) {

                    }

                    vv07.setVisibility(View.VISIBLE);
                    try {
                        vv07.resume();
                        vv07.start();
                    } catch (Exception ex) {

                    }

                    vv08.setVisibility(View.VISIBLE);
                    try {
                        vv08.resume();
                        vv08.start();
                    } catch (Exception ex) {

                    }

                    vv09.setVisibility(View.VISIBLE);
                    try {
                        vv09.resume();
                        vv09.start();
                    } catch (Exception ex) {

                    }
                }

                return false;
            }
        });

        // Same toggle for tile 3, which keeps vv03 playing and collapses llP02, llP03, llP101 and
        // llP102.
        vv03.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.i("TAG", "vv03 onTouch");

                if (singleCH == 0) {
                    singleCH = 3;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
                    llP02.setLayoutParams(lp);
                    llP03.setLayoutParams(lp);

                    llP101.setLayoutParams(lp);
                    llP102.setLayoutParams(lp);

                    try {
                        vv02.pause();
                    } catch (Exception ex) {

                    }
                    vv02.setVisibility(View.GONE);

                    try {
                        vv01.pause();
                    } catch (Exception ex) {

                    }
                    vv01.setVisibility(View.GONE);

                    try {
                        vv04.pause();
                    } catch (Exception ex) {

                    }
                    vv04.setVisibility(View.GONE);

                    try {
                        vv05.pause();
                    } catch (Exception ex) {

                    }
                    vv05.setVisibility(View.GONE);

                    try {
                        vv06.pause();
                    } catch (Exception ex) {

                    }
                    vv06.setVisibility(View.GONE);

                    try {
                        vv07.pause();
                    } catch (Exception ex) {

                    }
                    vv07.setVisibility(View.GONE);

                    try {
                        vv08.pause();
                    } catch (Exception ex) {

                    }
                    vv08.setVisibility(View.GONE);

                    try {
                        vv09.pause();
                    } catch (Exception ex) {

                    }
                    vv09.setVisibility(View.GONE);
                } else {
                    singleCH = 0;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = 1.0f;

                    llP02.setLayoutParams(lp);
                    llP03.setLayoutParams(lp);

                    llP101.setLayoutParams(lp);
                    llP102.setLayoutParams(lp);

                    vv02.setVisibility(View.VISIBLE);
                    try {
                        vv02.resume();
                        vv02.start();
                    } catch (Exception ex) {

                    }

                    vv01.setVisibility(View.VISIBLE);
                    try {
                        vv01.resume();
                        vv01.start();
                    } catch (Exception ex) {

                    }

                    vv04.setVisibility(View.VISIBLE);
                    try {
                        vv04.resume();
                        vv04.start();
                    } catch (Exception ex) {

                    }

                    vv05.setVisibility(View.VISIBLE);
                    try {
                        vv05.resume();
                        vv05.start();
                    } catch (Exception ex) {

                    }

                    vv06.setVisibility(View.VISIBLE);
                    try {
                        vv06.resume();
                        vv06.start();
                    } catch (Exception ex) {

                    }

                    vv07.setVisibility(View.VISIBLE);
                    try {
                        vv07.resume();
                        vv07.start();
                    } catch (Exception ex) {

                    }

                    vv08.setVisibility(View.VISIBLE);
                    try {
                        vv08.resume();
                        vv08.start();
                    } catch (Exception ex) {

                    }

                    vv09.setVisibility(View.VISIBLE);
                    try {
                        vv09.resume();
                        vv09.start();
                    } catch (Exception ex) {

                    }
                }

                return false;
            }
        });

        // Same toggle for tile 4, which keeps vv04 playing and collapses llP01, llP03, llP202 and
        // llP203.
        vv04.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.i("TAG", "vv04 onTouch");

                if (singleCH == 0) {
                    singleCH = 4;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
                    llP01.setLayoutParams(lp);
                    llP03.setLayoutParams(lp);

                    llP202.setLayoutParams(lp);
                    llP203.setLayoutParams(lp);

                    try {
                        vv02.pause();
                    } catch (Exception ex) {

                    }
                    vv02.setVisibility(View.GONE);

                    try {
                        vv03.pause();
                    } catch (Exception ex) {

                    }
                    vv03.setVisibility(View.GONE);

                    try {
                        vv01.pause();
                    } catch (Exception ex) {

                    }
                    vv01.setVisibility(View.GONE);

                    try {
                        vv05.pause();
                    } catch (Exception ex) {

                    }
                    vv05.setVisibility(View.GONE);

                    try {
                        vv06.pause();
                    } catch (Exception ex) {

                    }
                    vv06.setVisibility(View.GONE);

                    try {
                        vv07.pause();
                    } catch (Exception ex) {

                    }
                    vv07.setVisibility(View.GONE);

                    try {
                        vv08.pause();
                    } catch (Exception ex) {

                    }
                    vv08.setVisibility(View.GONE);

                    try {
                        vv09.pause();
                    } catch (Exception ex) {

                    }
                    vv09.setVisibility(View.GONE);
                } else {
                    singleCH = 0;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = 1.0f;

                    llP01.setLayoutParams(lp);
                    llP03.setLayoutParams(lp);

                    llP202.setLayoutParams(lp);
                    llP203.setLayoutParams(lp);

                    vv02.setVisibility(View.VISIBLE);
                    try {
                        vv02.resume();
                        vv02.start();
                    } catch (Exception ex) {

                    }

                    vv03.setVisibility(View.VISIBLE);
                    try {
                        vv03.resume();
                        vv03.start();
                    } catch (Exception ex) {

                    }

                    vv01.setVisibility(View.VISIBLE);
                    try {
                        vv01.resume();
                        vv01.start();
                    } catch (Exception ex) {

                    }

                    vv05.setVisibility(View.VISIBLE);
                    try {
                        vv05.resume();
                        vv05.start();
                    } catch (Exception ex) {

                    }

                    vv06.setVisibility(View.VISIBLE);
                    try {
                        vv06.resume();
                        vv06.start();
                    } catch (Exception ex) {

                    }

                    vv07.setVisibility(View.VISIBLE);
                    try {
                        vv07.resume();
                        vv07.start();
                    } catch (Exception ex) {

                    }

                    vv08.setVisibility(View.VISIBLE);
                    try {
                        vv08.resume();
                        vv08.start();
                    } catch (Exception ex) {

                    }

                    vv09.setVisibility(View.VISIBLE);
                    try {
                        vv09.resume();
                        vv09.start();
                    } catch (Exception ex) {

                    }
                }

                return false;
            }
        });

        // Same toggle for tile 5, which keeps vv05 playing and collapses llP01, llP03, llP201 and
        // llP203.
        vv05.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.i("TAG", "vv05 onTouch");

                if (singleCH == 0) {
                    singleCH = 5;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
                    llP01.setLayoutParams(lp);
                    llP03.setLayoutParams(lp);

                    llP201.setLayoutParams(lp);
                    llP203.setLayoutParams(lp);

                    try {
                        vv02.pause();
                    } catch (Exception ex) {

                    }
                    vv02.setVisibility(View.GONE);

                    try {
                        vv03.pause();
                    } catch (Exception ex) {

                    }
                    vv03.setVisibility(View.GONE);

                    try {
                        vv04.pause();
                    } catch (Exception ex) {

                    }
                    vv04.setVisibility(View.GONE);

                    try {
                        vv01.pause();
                    } catch (Exception ex) {

                    }
                    vv01.setVisibility(View.GONE);

                    try {
                        vv06.pause();
                    } catch (Exception ex) {

                    }
                    vv06.setVisibility(View.GONE);

                    try {
                        vv07.pause();
                    } catch (Exception ex) {

                    }
                    vv07.setVisibility(View.GONE);

                    try {
                        vv08.pause();
                    } catch (Exception ex) {

                    }
                    vv08.setVisibility(View.GONE);

                    try {
                        vv09.pause();
                    } catch (Exception ex) {

                    }
                    vv09.setVisibility(View.GONE);
                } else {
                    singleCH = 0;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = 1.0f;

                    llP01.setLayoutParams(lp);
                    llP03.setLayoutParams(lp);

                    llP201.setLayoutParams(lp);
                    llP203.setLayoutParams(lp);

                    vv02.setVisibility(View.VISIBLE);
                    try {
                        vv02.resume();
                        vv02.start();
                    } catch (Exception ex) {

                    }

                    vv03.setVisibility(View.VISIBLE);
                    try {
                        vv03.resume();
                        vv03.start();
                    } catch (Exception ex) {

                    }

                    vv04.setVisibility(View.VISIBLE);
                    try {
                        vv04.resume();
                        vv04.start();
                    } catch (Exception ex) {

                    }

                    vv01.setVisibility(View.VISIBLE);
                    try {
                        vv01.resume();
                        vv01.start();
                    } catch (Exception ex) {

                    }

                    vv06.setVisibility(View.VISIBLE);
                    try {
                        vv06.resume();
                        vv06.start();
                    } catch (Exception ex) {

                    }

                    vv07.setVisibility(View.VISIBLE);
                    try {
                        vv07.resume();
                        vv07.start();
                    } catch (Exception ex) {

                    }

                    vv08.setVisibility(View.VISIBLE);
                    try {
                        vv08.resume();
                        vv08.start();
                    } catch (Exception ex) {

                    }

                    vv09.setVisibility(View.VISIBLE);
                    try {
                        vv09.resume();
                        vv09.start();
                    } catch (Exception ex) {

                    }
                }

                return false;
            }
        });

        // Same toggle for tile 6, which keeps vv06 playing and collapses llP01, llP03, llP201 and
        // llP202.
        vv06.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.i("TAG", "vv06 onTouch");

                if (singleCH == 0) {
                    singleCH = 6;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
                    llP01.setLayoutParams(lp);
                    llP03.setLayoutParams(lp);

                    llP201.setLayoutParams(lp);
                    llP202.setLayoutParams(lp);

                    try {
                        vv02.pause();
                    } catch (Exception ex) {

                    }
                    vv02.setVisibility(View.GONE);

                    try {
                        vv03.pause();
                    } catch (Exception ex) {

                    }
                    vv03.setVisibility(View.GONE);

                    try {
                        vv04.pause();
                    } catch (Exception ex) {

                    }
                    vv04.setVisibility(View.GONE);

                    try {
                        vv05.pause();
                    } catch (Exception ex) {

                    }
                    vv05.setVisibility(View.GONE);

                    try {
                        vv01.pause();
                    } catch (Exception ex) {

                    }
                    vv01.setVisibility(View.GONE);

                    try {
                        vv07.pause();
                    } catch (Exception ex) {

                    }
                    vv07.setVisibility(View.GONE);

                    try {
                        vv08.pause();
                    } catch (Exception ex) {

                    }
                    vv08.setVisibility(View.GONE);

                    try {
                        vv09.pause();
                    } catch (Exception ex) {

                    }
                    vv09.setVisibility(View.GONE);
                } else {
                    singleCH = 0;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = 1.0f;

                    llP01.setLayoutParams(lp);
                    llP03.setLayoutParams(lp);

                    llP201.setLayoutParams(lp);
                    llP202.setLayoutParams(lp);

                    vv02.setVisibility(View.VISIBLE);
                    try {
                        vv02.resume();
                        vv02.start();
                    } catch (Exception ex) {

                    }

                    vv03.setVisibility(View.VISIBLE);
                    try {
                        vv03.resume();
                        vv03.start();
                    } catch (Exception ex) {

                    }

                    vv04.setVisibility(View.VISIBLE);
                    try {
                        vv04.resume();
                        vv04.start();
                    } catch (Exception ex) {

                    }

                    vv05.setVisibility(View.VISIBLE);
                    try {
                        vv05.resume();
                        vv05.start();
                    } catch (Exception ex) {

                    }

                    vv01.setVisibility(View.VISIBLE);
                    try {
                        vv01.resume();
                        vv01.start();
                    } catch (Exception ex) {

                    }

                    vv07.setVisibility(View.VISIBLE);
                    try {
                        vv07.resume();
                        vv07.start();
                    } catch (Exception ex) {

                    }

                    vv08.setVisibility(View.VISIBLE);
                    try {
                        vv08.resume();
                        vv08.start();
                    } catch (Exception ex) {

                    }

                    vv09.setVisibility(View.VISIBLE);
                    try {
                        vv09.resume();
                        vv09.start();
                    } catch (Exception ex) {

                    }
                }

                return false;
            }
        });

        // Same toggle for tile 7, which keeps vv07 playing and collapses llP01, llP02, llP302 and
        // llP303.
        vv07.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.i("TAG", "vv07 onTouch");

                if (singleCH == 0) {
                    singleCH = 7;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
                    llP01.setLayoutParams(lp);
                    llP02.setLayoutParams(lp);

                    llP302.setLayoutParams(lp);
                    llP303.setLayoutParams(lp);

                    try {
                        vv02.pause();
                    } catch (Exception ex) {

                    }
                    vv02.setVisibility(View.GONE);

                    try {
                        vv03.pause();
                    } catch (Exception ex) {

                    }
                    vv03.setVisibility(View.GONE);

                    try {
                        vv04.pause();
                    } catch (Exception ex) {

                    }
                    vv04.setVisibility(View.GONE);

                    try {
                        vv05.pause();
                    } catch (Exception ex) {

                    }
                    vv05.setVisibility(View.GONE);

                    try {
                        vv06.pause();
                    } catch (Exception ex) {

                    }
                    vv06.setVisibility(View.GONE);

                    try {
                        vv01.pause();
                    } catch (Exception ex) {

                    }
                    vv01.setVisibility(View.GONE);

                    try {
                        vv08.pause();
                    } catch (Exception ex) {

                    }
                    vv08.setVisibility(View.GONE);

                    try {
                        vv09.pause();
                    } catch (Exception ex) {

                    }
                    vv09.setVisibility(View.GONE);
                } else {
                    singleCH = 0;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = 1.0f;

                    llP01.setLayoutParams(lp);
                    llP02.setLayoutParams(lp);

                    llP302.setLayoutParams(lp);
                    llP303.setLayoutParams(lp);

                    vv02.setVisibility(View.VISIBLE);
                    try {
                        vv02.resume();
                        vv02.start();
                    } catch (Exception ex) {

                    }

                    vv03.setVisibility(View.VISIBLE);
                    try {
                        vv03.resume();
                        vv03.start();
                    } catch (Exception ex) {

                    }

                    vv04.setVisibility(View.VISIBLE);
                    try {
                        vv04.resume();
                        vv04.start();
                    } catch (Exception ex) {

                    }

                    vv05.setVisibility(View.VISIBLE);
                    try {
                        vv05.resume();
                        vv05.start();
                    } catch (Exception ex) {

                    }

                    vv06.setVisibility(View.VISIBLE);
                    try {
                        vv06.resume();
                        vv06.start();
                    } catch (Exception ex) {

                    }

                    vv01.setVisibility(View.VISIBLE);
                    try {
                        vv01.resume();
                        vv01.start();
                    } catch (Exception ex) {

                    }

                    vv08.setVisibility(View.VISIBLE);
                    try {
                        vv08.resume();
                        vv08.start();
                    } catch (Exception ex) {

                    }

                    vv09.setVisibility(View.VISIBLE);
                    try {
                        vv09.resume();
                        vv09.start();
                    } catch (Exception ex) {

                    }
                }

                return false;
            }
        });

        // Same toggle for tile 8, which keeps vv08 playing and collapses llP01, llP02, llP301 and
        // llP303.
        vv08.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.i("TAG", "vv08 onTouch");

                if (singleCH == 0) {
                    singleCH = 8;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
                    llP01.setLayoutParams(lp);
                    llP02.setLayoutParams(lp);

                    llP301.setLayoutParams(lp);
                    llP303.setLayoutParams(lp);

                    try {
                        vv02.pause();
                    } catch (Exception ex) {

                    }
                    vv02.setVisibility(View.GONE);

                    try {
                        vv03.pause();
                    } catch (Exception ex) {

                    }
                    vv03.setVisibility(View.GONE);

                    try {
                        vv04.pause();
                    } catch (Exception ex) {

                    }
                    vv04.setVisibility(View.GONE);

                    try {
                        vv05.pause();
                    } catch (Exception ex) {

                    }
                    vv05.setVisibility(View.GONE);

                    try {
                        vv06.pause();
                    } catch (Exception ex) {

                    }
                    vv06.setVisibility(View.GONE);

                    try {
                        vv07.pause();
                    } catch (Exception ex) {

                    }
                    vv07.setVisibility(View.GONE);

                    try {
                        vv01.pause();
                    } catch (Exception ex) {

                    }
                    vv01.setVisibility(View.GONE);

                    try {
                        vv09.pause();
                    } catch (Exception ex) {

                    }
                    vv09.setVisibility(View.GONE);
                } else {
                    singleCH = 0;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = 1.0f;

                    llP01.setLayoutParams(lp);
                    llP02.setLayoutParams(lp);

                    llP301.setLayoutParams(lp);
                    llP303.setLayoutParams(lp);

                    vv02.setVisibility(View.VISIBLE);
                    try {
                        vv02.resume();
                        vv02.start();
                    } catch (Exception ex) {

                    }

                    vv03.setVisibility(View.VISIBLE);
                    try {
                        vv03.resume();
                        vv03.start();
                    } catch (Exception ex) {

                    }

                    vv04.setVisibility(View.VISIBLE);
                    try {
                        vv04.resume();
                        vv04.start();
                    } catch (Exception ex) {

                    }

                    vv05.setVisibility(View.VISIBLE);
                    try {
                        vv05.resume();
                        vv05.start();
                    } catch (Exception ex) {

                    }

                    vv06.setVisibility(View.VISIBLE);
                    try {
                        vv06.resume();
                        vv06.start();
                    } catch (Exception ex) {

                    }

                    vv07.setVisibility(View.VISIBLE);
                    try {
                        vv07.resume();
                        vv07.start();
                    } catch (Exception ex) {

                    }

                    vv01.setVisibility(View.VISIBLE);
                    try {
                        vv01.resume();
                        vv01.start();
                    } catch (Exception ex) {

                    }

                    vv09.setVisibility(View.VISIBLE);
                    try {
                        vv09.resume();
                        vv09.start();
                    } catch (Exception ex) {

                    }
                }

                return false;
            }
        });

        // Same toggle for tile 9, which keeps vv09 playing and collapses llP01, llP02, llP301 and
        // llP302.
        vv09.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.i("TAG", "vv09 onTouch");

                if (singleCH == 0) {
                    singleCH = 9;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
                    llP01.setLayoutParams(lp);
                    llP02.setLayoutParams(lp);

                    llP301.setLayoutParams(lp);
                    llP302.setLayoutParams(lp);

                    try {
                        vv02.pause();
                    } catch (Exception ex) {

                    }
                    vv02.setVisibility(View.GONE);

                    try {
                        vv03.pause();
                    } catch (Exception ex) {

                    }
                    vv03.setVisibility(View.GONE);

                    try {
                        vv04.pause();
                    } catch (Exception ex) {

                    }
                    vv04.setVisibility(View.GONE);

                    try {
                        vv05.pause();
                    } catch (Exception ex) {

                    }
                    vv05.setVisibility(View.GONE);

                    try {
                        vv06.pause();
                    } catch (Exception ex) {

                    }
                    vv06.setVisibility(View.GONE);

                    try {
                        vv07.pause();
                    } catch (Exception ex) {

                    }
                    vv07.setVisibility(View.GONE);

                    try {
                        vv08.pause();
                    } catch (Exception ex) {

                    }
                    vv08.setVisibility(View.GONE);

                    try {
                        vv01.pause();
                    } catch (Exception ex) {

                    }
                    vv01.setVisibility(View.GONE);
                } else {
                    singleCH = 0;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = 1.0f;

                    llP01.setLayoutParams(lp);
                    llP02.setLayoutParams(lp);

                    llP301.setLayoutParams(lp);
                    llP302.setLayoutParams(lp);

                    vv02.setVisibility(View.VISIBLE);
                    try {
                        vv02.resume();
                        vv02.start();
                    } catch (Exception ex) {

                    }

                    vv03.setVisibility(View.VISIBLE);
                    try {
                        vv03.resume();
                        vv03.start();
                    } catch (Exception ex) {

                    }

                    vv04.setVisibility(View.VISIBLE);
                    try {
                        vv04.resume();
                        vv04.start();
                    } catch (Exception ex) {

                    }

                    vv05.setVisibility(View.VISIBLE);
                    try {
                        vv05.resume();
                        vv05.start();
                    } catch (Exception ex) {

                    }

                    vv06.setVisibility(View.VISIBLE);
                    try {
                        vv06.resume();
                        vv06.start();
                    } catch (Exception ex) {

                    }

                    vv07.setVisibility(View.VISIBLE);
                    try {
                        vv07.resume();
                        vv07.start();
                    } catch (Exception ex) {

                    }

                    vv08.setVisibility(View.VISIBLE);
                    try {
                        vv08.resume();
                        vv08.start();
                    } catch (Exception ex) {

                    }

                    vv01.setVisibility(View.VISIBLE);
                    try {
                        vv01.resume();
                        vv01.start();
                    } catch (Exception ex) {

                    }
                }

                return false;
            }
        });
    }

    /**
     * Draws a frame into the image tile of a one-based channel number given as a decimal string.
     * It can be called from any thread, because the update is posted to the UI thread.
     */
    public void refreshImage(final Bitmap bitmap, final String CH) {
        // The fragment has to be attached here, because getActivity() supplies the UI thread that
        // runs the update.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The parameter CH hides the field of the same name. Here it selects a single
                // tile, so "3" draws into iv03, and numbers outside 1 to 8 are ignored. The null
                // checks skip frames that arrive before onActivityCreated has bound the views.
                if (Integer.valueOf(CH) == 1 && iv01 != null) {
                    iv01.setImageBitmap(bitmap);

                } else if (Integer.valueOf(CH) == 2 && iv02 != null) {
                    iv02.setImageBitmap(bitmap);

                } else if (Integer.valueOf(CH) == 3 && iv03 != null) {
                    iv03.setImageBitmap(bitmap);

                } else if (Integer.valueOf(CH) == 4 && iv04 != null) {
                    iv04.setImageBitmap(bitmap);

                } else if (Integer.valueOf(CH) == 5 && iv05 != null) {
                    iv05.setImageBitmap(bitmap);

                } else if (Integer.valueOf(CH) == 6 && iv06 != null) {
                    iv06.setImageBitmap(bitmap);

                } else if (Integer.valueOf(CH) == 7 && iv07 != null) {
                    iv07.setImageBitmap(bitmap);

                } else if (Integer.valueOf(CH) == 8 && iv08 != null) {
                    iv08.setImageBitmap(bitmap);

                }
            }
        });
    }

    /**
     * Hides the status label of one channel, given as a one-based decimal string. The branch is
     * picked on the caller's thread, and only the visibility change is posted to the UI thread.
     */
    public void setTextViewGONE(final String CH) {
        // A non-numeric string throws NumberFormatException on the caller's thread, before
        // anything is posted. Numbers outside 1 to 8 do nothing.
        if (Integer.valueOf(CH) == 1) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvConnect01.setVisibility(View.GONE);
                }
            });
        } else if (Integer.valueOf(CH) == 2) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvConnect02.setVisibility(View.GONE);
                }
            });
        } else if (Integer.valueOf(CH) == 3) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvConnect03.setVisibility(View.GONE);
                }
            });
        } else if (Integer.valueOf(CH) == 4) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvConnect04.setVisibility(View.GONE);
                }
            });
        } else if (Integer.valueOf(CH) == 5) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvConnect05.setVisibility(View.GONE);
                }
            });
        } else if (Integer.valueOf(CH) == 6) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvConnect06.setVisibility(View.GONE);
                }
            });
        } else if (Integer.valueOf(CH) == 7) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvConnect07.setVisibility(View.GONE);
                }
            });
        } else if (Integer.valueOf(CH) == 8) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvConnect08.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * The reverse of setTextViewGONE: it shows the status label of channel 1 to 8 again, with the
     * same parsing and threading.
     */
    public void setTextViewVisible(final String CH) {
        if (Integer.valueOf(CH) == 1) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvConnect01.setVisibility(View.VISIBLE);
                }
            });
        } else if (Integer.valueOf(CH) == 2) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvConnect02.setVisibility(View.VISIBLE);
                }
            });
        } else if (Integer.valueOf(CH) == 3) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvConnect03.setVisibility(View.VISIBLE);
                }
            });
        } else if (Integer.valueOf(CH) == 4) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvConnect04.setVisibility(View.VISIBLE);
                }
            });
        } else if (Integer.valueOf(CH) == 5) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvConnect05.setVisibility(View.VISIBLE);
                }
            });
        } else if (Integer.valueOf(CH) == 6) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvConnect06.setVisibility(View.VISIBLE);
                }
            });
        } else if (Integer.valueOf(CH) == 7) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvConnect07.setVisibility(View.VISIBLE);
                }
            });
        } else if (Integer.valueOf(CH) == 8) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvConnect08.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Returns the number of the last tapped image tile, from 1 to 9, or -1 if no tile has been
     * tapped since onActivityCreated.
     */
    public int getPlayAudioCH() {
        return playAudioCH;
    }

    /**
     * Switches the whole grid to one rendering path. In HLS mode the VideoViews fill their cells
     * and the ImageViews shrink to nothing, and in H.264 mode it is the other way round. If
     * neither flag is set, nothing changes. The iv and vv views must sit in RelativeLayout parents
     * for these params to apply.
     */
    private void setUI() {
        // Anchoring to all four parent edges stretches a tile over its whole cell.
        RelativeLayout.LayoutParams RLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        RLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        RLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        RLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        // A 0x0 size with each anchor set to 0 leaves these rules unset, so a view with these
        // params takes no space.
        RelativeLayout.LayoutParams RLp1 = new RelativeLayout.LayoutParams(0, 0);
        RLp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        RLp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        RLp1.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        RLp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

        // HLS is checked first, so a list with both kinds of entry gives the VideoView layout.
        if (isHLS) {
            iv01.setLayoutParams(RLp1);
            iv02.setLayoutParams(RLp1);
            iv03.setLayoutParams(RLp1);
            iv04.setLayoutParams(RLp1);

            iv05.setLayoutParams(RLp1);
            iv06.setLayoutParams(RLp1);
            iv07.setLayoutParams(RLp1);
            iv08.setLayoutParams(RLp1);
            iv09.setLayoutParams(RLp1);

            vv01.setLayoutParams(RLp);
            vv02.setLayoutParams(RLp);
            vv03.setLayoutParams(RLp);
            vv04.setLayoutParams(RLp);

            vv05.setLayoutParams(RLp);
            vv06.setLayoutParams(RLp);
            vv07.setLayoutParams(RLp);
            vv08.setLayoutParams(RLp);
            vv09.setLayoutParams(RLp);
        } else if (isH264){
            // In H.264 mode GetVideoThread output reaches the screen through refreshImage, so the
            // ImageViews are the visible tiles.
            iv01.setLayoutParams(RLp);
            iv02.setLayoutParams(RLp);
            iv03.setLayoutParams(RLp);
            iv04.setLayoutParams(RLp);

            iv05.setLayoutParams(RLp);
            iv06.setLayoutParams(RLp);
            iv07.setLayoutParams(RLp);
            iv08.setLayoutParams(RLp);
            iv09.setLayoutParams(RLp);

            vv01.setLayoutParams(RLp1);
            vv02.setLayoutParams(RLp1);
            vv03.setLayoutParams(RLp1);
            vv04.setLayoutParams(RLp1);

            vv05.setLayoutParams(RLp1);
            vv06.setLayoutParams(RLp1);
            vv07.setLayoutParams(RLp1);
            vv08.setLayoutParams(RLp1);
            vv09.setLayoutParams(RLp1);
        }
    }

    /**
     * Starts every configured channel that is not yet running, using the mode that Msg01Handler
     * set. It runs on the handler's thread after each list and relies on WIN_IS_Play, so a channel
     * that is already running is left alone.
     */
    private void StartVideo() {
        if (isHLS) {
            // Only the first CH indices are considered, and only indices 0 to 7 have a branch.
            // With CH = "2", for example, only vv01 and vv02 can start.
            for (int i = 0; i < Integer.valueOf(CH); i++) {
                // Null or empty entries leave that tile idle without touching WIN_IS_Play, so a
                // later list that fills the entry still starts it.
                if (URL[i] != null && !URL[i].equals("")) {
                    if (i == 0) {
                        // In HLS mode a window is set up only once. A later list with a changed
                        // address for a playing window is copied into URL but not applied to the
                        // player.
                        if (!WIN_IS_Play[i]) {
                            tvConnect01.setText(getResources().getText(R.string.alert_msg07).toString());
                            vv01.setVideoURI(Uri.parse(URL[i]));
                            vv01.start();

                            // The window is marked right after start(), before the stream is
                            // prepared. The onPrepared listener then clears the label.
                            WIN_IS_Play[i] = true;
                        }
                    } else if (i == 1) {
                        if (!WIN_IS_Play[i]) {
                            tvConnect02.setText(getResources().getText(R.string.alert_msg07).toString());
                            vv02.setVideoURI(Uri.parse(URL[i]));
                            vv02.start();

                            WIN_IS_Play[i] = true;
                        }
                    } else if (i == 2) {
                        if (!WIN_IS_Play[i]) {
                            tvConnect03.setText(getResources().getText(R.string.alert_msg07).toString());
                            vv03.setVideoURI(Uri.parse(URL[i]));
                            vv03.start();

                            WIN_IS_Play[i] = true;
                        }
                    } else if (i == 3) {
                        if (!WIN_IS_Play[i]) {
                            tvConnect04.setText(getResources().getText(R.string.alert_msg07).toString());
                            vv04.setVideoURI(Uri.parse(URL[i]));
                            vv04.start();

                            WIN_IS_Play[i] = true;
                        }
                    } else if (i == 4) {
                        if (!WIN_IS_Play[i]) {
                            tvConnect05.setText(getResources().getText(R.string.alert_msg07).toString());
                            vv05.setVideoURI(Uri.parse(URL[i]));
                            vv05.start();

                            WIN_IS_Play[i] = true;
                        }
                    } else if (i == 5) {
                        if (!WIN_IS_Play[i]) {
                            tvConnect06.setText(getResources().getText(R.string.alert_msg07).toString());
                            vv06.setVideoURI(Uri.parse(URL[i]));
                            vv06.start();

                            WIN_IS_Play[i] = true;
                        }
                    } else if (i == 6) {
                        if (!WIN_IS_Play[i]) {
                            tvConnect07.setText(getResources().getText(R.string.alert_msg07).toString());
                            vv07.setVideoURI(Uri.parse(URL[i]));
                            vv07.start();

                            WIN_IS_Play[i] = true;
                        }
                    } else if (i == 7) {
                        if (!WIN_IS_Play[i]) {
                            tvConnect08.setText(getResources().getText(R.string.alert_msg07).toString());
                            vv08.setVideoURI(Uri.parse(URL[i]));
                            vv08.start();

                            WIN_IS_Play[i] = true;
                        }
                    }
                }
            }
        } else if (isH264) {
            // Each non-empty entry is split on ':'. For example, "h:9000" becomes host "h" and
            // port "9000" after trimming, and the thread is started with channel string "1" for
            // index 0.
            for (int ch = 0; ch < Integer.valueOf(CH); ch++) {
                if (URL[ch] != null && !URL[ch].equals("")) {
                    // H.264 entries are "host:port"
                    String[] infoLocal = URL[ch].split(":");
                    // Only exactly two parts start a thread. Something like "a:b:c" splits into
                    // three parts and starts nothing, but the status text below is still set for
                    // it.
                    if (infoLocal.length == 2) {
                        if (!WIN_IS_Play[ch]) {
                            // Marked only when not paused: a list arriving while paused leaves
                            // the channel to the next list after resume.
                            WIN_IS_Play[ch] = !isPause;

                            // Any thread still in the slot is stopped before it is replaced, so
                            // there is never more than one GetVideoThread per channel index.
                            if (gv[ch] != null) {
                                try {
                                    gv[ch].SetRunning(false);
                                    gv[ch].interrupt();
                                    gv[ch] = null;
                                } catch (Exception ex) {

                                }
                            }

                            // While paused the slot is emptied above but not refilled. Because
                            // WIN_IS_Play stays false, the next list after resume starts the
                            // channel.
                            if (!isPause) {
                                // The thread is given this fragment so it can report back through
                                // the public methods here. The channel number is passed as
                                // one-based text.
                                gv[ch] = new GetVideoThread(this, infoLocal[0].trim(), infoLocal[1].trim(), String.valueOf(ch + 1), deviceID);
                                gv[ch].start();
                            }
                        }
                    }

                    // Sets the connecting text for every non-empty entry on every list, including
                    // channels that are already running. Only the text changes; visibility is
                    // handled by onResume and setTextViewGONE or setTextViewVisible.
                    if (ch == 0) {
                        tvConnect01.setText(getResources().getText(R.string.alert_msg07).toString());
                    } else if (ch == 1) {
                        tvConnect02.setText(getResources().getText(R.string.alert_msg07).toString());
                    } else if (ch == 2) {
                        tvConnect03.setText(getResources().getText(R.string.alert_msg07).toString());
                    } else if (ch == 3) {
                        tvConnect04.setText(getResources().getText(R.string.alert_msg07).toString());
                    } else if (ch == 4) {
                        tvConnect05.setText(getResources().getText(R.string.alert_msg07).toString());
                    } else if (ch == 5) {
                        tvConnect06.setText(getResources().getText(R.string.alert_msg07).toString());
                    } else if (ch == 6) {
                        tvConnect07.setText(getResources().getText(R.string.alert_msg07).toString());
                    } else if (ch == 7) {
                        tvConnect08.setText(getResources().getText(R.string.alert_msg07).toString());
                    }
                }
            }
        }
    }
}
