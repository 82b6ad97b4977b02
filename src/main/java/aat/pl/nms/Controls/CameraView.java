/*
 * A main-looper tick every FRAME_INTERVAL ms drives the view. Update renews the watching request
 * and drains new packets from the stream's buffer through cursor. It either shows each packet at
 * once or paces it through decoderBuffer, and falls back to the stream's last picture when live
 * frames stop. ShowFrame turns a packet into currentBitmap, which onDraw paints under the zoom
 * transform along with the OSD lines, a state message and the outline. The tick runs only between
 * Start and Stop, which follow window attachment and setStopped; Stop also releases the decoder
 * and clears the fullscreen marker. The static InstanceFullscreen is shared by all instances, and
 * changing it makes each affected view choose its stream again through setCamera.
 */
package aat.pl.nms.Controls;

import aat.pl.nms.Commands.DataPackage;
import aat.pl.nms.Commands.StreamDescribe;
import aat.pl.nms.Common.DecoderBuffer;
import aat.pl.nms.Common.ImageSize;
import aat.pl.nms.Common.VideoCodecType;
import aat.pl.nms.Device.NmsDevice;
import aat.pl.nms.Device.NmsStream;
import aat.pl.nms.Device.PlaybackStream;
import aat.pl.nms.MainActivity;
import aat.pl.nms.R;
import aat.pl.nms.Root;
import aat.pl.nms.Tools;
import aat.pl.nms.activity.VideoActivity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Shows one stream: live frames from its buffer (MJPEG as bitmaps, H.264/HEVC/MPEG-4 through
 * MediaCodec) or else its last picture, with OSD and outline. While attached and not stopped it
 * keeps the stream watched. A tap opens the camera fullscreen; the fullscreen camera zooms.
 */
public class CameraView extends ViewGroup {

    /** Camera of the current page of the fullscreen pager; null when none shows. */
    public static CameraView InstanceFullscreen;

    /**
     * Timings in milliseconds: the tick period, how often watching is renewed, and how long the
     * view goes without a shown live frame before it uses the last picture. ZOOM_SCALE is the
     * magnification applied by a double tap.
     */
    static final int FRAME_INTERVAL = 40;
    static final int WATCHING_INTERVAL = 500;
    static final int LIVE_TIMEOUT = 2000;
    static final float ZOOM_SCALE = 2.5f;

    private NmsStream camera;
    private ViewDiv divisionView;
    private boolean stopped = false;
    private boolean attached = false;
    private boolean outlineFrame = true;
    private boolean wasFullscreen = false;

    // Last displayed frame and its picture.
    DataPackage currentFrame;
    Bitmap currentBitmap;

    /**
     * Read position in the stream buffer. It is held in a one-element array so GetFrame receives
     * it by reference; ResetDecoding sets it back to -1 for a fresh start.
     */
    int[] cursor = new int[]{-1};
    DecoderBuffer decoderBuffer = new DecoderBuffer();
    /**
     * timeNextFrame paces frames out of decoderBuffer, timeLiveFrame is when a live frame was last
     * shown, and timeWatching is when watching was last requested; each is set to zero to restart
     * it.
     */
    long timeNextFrame;
    long timeLiveFrame;
    long timeWatching;

    MediaCodec decoder;
    /**
     * decoderType is the codec the open decoder was configured for; decoderFailed is a codec whose
     * decoding threw, and it stays skipped until ResetDecoding clears it.
     */
    VideoCodecType decoderType;
    VideoCodecType decoderFailed;

    /**
     * zoom is the scale, and zoomX and zoomY are the translation in view pixels applied in onDraw;
     * only zoomMode enables panning by scroll.
     */
    boolean zoomMode = false;
    float zoom = 1f;
    float zoomX = 0f;
    float zoomY = 0f;
    ValueAnimator zoomAnimator;

    Paint paint = new Paint();
    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint framePaint = new Paint();
    GestureDetector gestureDetector;
    Handler handler = new Handler(Looper.getMainLooper());

    Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Removing any pending copies of itself first keeps a single chain of ticks, even when
            // Start posts it more than once.
            handler.removeCallbacks(this);
            // Returning without reposting ends the chain; only Start posts it again.
            if (!attached || stopped)
                return;
            Update();
            handler.postDelayed(this, FRAME_INTERVAL);
        }
    };

    public CameraView(Context context) {
        super(context);
        initView(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    void initView(Context context) {
        // ViewGroup skips onDraw by default, so drawing is switched on here.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.WHITE);
        // The size is 12 scaled by density, so on a screen with density 2 the text is 24 pixels.
        textPaint.setTextSize(12 * density);
        textPaint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        framePaint.setColor(Color.GRAY);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1f);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                OnTap();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!isFullscreen() || camera == null)
                    return false;
                if (zoomMode)
                    DisableZoomAnimated();
                else
                    ZoomIn(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!zoomMode)
                    return false;
                // Scroll distances are the previous position minus the current one, so subtracting
                // them moves the picture with the finger; SetZoom then clamps the result.
                SetZoom(zoom, zoomX - dx, zoomY - dy);
                return true;
            }
        });
    }

    /** Marks the fullscreen camera; both cameras choose their stream again. */
    static void SetInstanceFullscreen(CameraView view) {
        CameraView old = InstanceFullscreen;
        // Setting the same view again does nothing; otherwise both the old view and the new one
        // re-evaluate their fullscreen state.
        if (old == view)
            return;
        InstanceFullscreen = view;
        if (old != null)
            old.FullscreenChanged();
        if (view != null)
            view.FullscreenChanged();
        if (MainActivity.Instance != null)
            MainActivity.Instance.invalidateActionBar();
    }

    boolean isFullscreen() {
        // True both for the camera on the current fullscreen pager page and for a view that
        // VideoActivity reports as fullscreen.
        return InstanceFullscreen == this || VideoActivity.IsInFullscreen(this);
    }

    void FullscreenChanged() {
        // Leaving fullscreen drops any zoom. Calling setCamera with the current stream recomputes
        // the dual-stream choice, and zeroing timeWatching restarts the watching timer so the new
        // image size gets requested.
        wasFullscreen = isFullscreen();
        if (!wasFullscreen)
            ResetZoom();
        setCamera(camera);
        timeWatching = 0;
    }

    public NmsStream getCamera() {
        return camera;
    }

    /** A dual stream shows its main stream fullscreen in high quality, else its preview. */
    public void setCamera(NmsStream stream) {
        // For example, in fullscreen with VideoHighQuality set, a dual stream is replaced by
        // getStreamMain, while in a division cell it is replaced by getStreamPreview. A null
        // stream is passed on unchanged.
        if (stream != null && stream.isDualStream()) {
            if (isFullscreen() && Root.Settings.VideoHighQuality)
                stream = stream.getStreamMain();
            else
                stream = stream.getStreamPreview();
        }
        ShowStream(stream);
    }

    void ShowStream(NmsStream stream) {
        // Switching streams stops watching the old one and discards its decoder state and picture,
        // so nothing of the old camera is drawn; setting the same stream again only redraws.
        if (stream != camera) {
            if (camera != null)
                camera.StopWatching();
            camera = stream;
            ResetDecoding();
            currentFrame = null;
            currentBitmap = null;
            timeWatching = 0;
        }
        invalidate();
    }

    void ResetDecoding() {
        // Clears everything tied to the current stream's packets, including decoderFailed, so a
        // codec that failed before gets tried again.
        cursor[0] = -1;
        decoderBuffer.Clear();
        timeNextFrame = 0;
        timeLiveFrame = 0;
        decoderFailed = null;
        ReleaseDecoder();
    }

    public void setDivisionView(ViewDiv view) {
        divisionView = view;
    }

    public void setStopped(boolean value) {
        // stopped is set before Start or Stop runs, because Start checks it.
        stopped = value;
        if (value)
            Stop();
        else
            Start();
    }

    public void HideOutlineFrame() {
        outlineFrame = false;
        invalidate();
    }

    void Start() {
        // Starting needs both attachment and not being stopped. wasFullscreen is captured here so
        // that Update reacts only to later changes.
        if (attached && !stopped) {
            wasFullscreen = isFullscreen();
            timeWatching = 0;
            handler.post(tick);
        }
    }

    void Stop() {
        // Stopping also ends watching and clears the decoder but keeps camera and currentBitmap,
        // so Start can resume the same stream.
        handler.removeCallbacks(tick);
        if (camera != null)
            camera.StopWatching();
        ResetDecoding();
        if (InstanceFullscreen == this)
            SetInstanceFullscreen(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        Start();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        Stop();
        super.onDetachedFromWindow();
    }

    /** One step of the periodic work: watching, live frames, last picture. */
    void Update() {
        // A fullscreen change made elsewhere, such as in VideoActivity, is picked up here on the
        // next tick.
        if (isFullscreen() != wasFullscreen)
            FullscreenChanged();
        NmsStream s = camera;
        if (s == null)
            return;
        long now = System.currentTimeMillis();
        // Watching is renewed every WATCHING_INTERVAL, sending the image size this view needs at
        // that moment.
        if (Tools.IsTimeout(WATCHING_INTERVAL, timeWatching, now)) {
            timeWatching = now;
            s.RequestForWatching(GetImageSize());
        }

        // Playback streams never go through decoderBuffer; their packets are shown as they arrive.
        boolean buffering = Root.Settings.VideoDecoderBuffering && !(s instanceof PlaybackStream);
        DataPackage dp;
        // Drains every packet past cursor in this tick and skips any that are not video.
        while ((dp = s.getBuffer().GetFrame(cursor)) != null) {
            if (!dp.isVideo())
                continue;
            if (buffering)
                decoderBuffer.AddFrame(dp);
            else
                ShowFrame(s, dp, now);
        }
        // Frames leave the decoder buffer at the stream's rate, adjusted by its speed.
        while (buffering && decoderBuffer.getIsReady() && now >= timeNextFrame) {
            dp = decoderBuffer.NextFrame();
            if (dp == null)
                break;
            if (dp.isVideo())
                ShowFrame(s, dp, now);
            float fps = s.getLiveVideoFPS();
            if (fps < 1)
                fps = 25;
            // At 25 fps and speed 1 the step is 1000 / 25 = 40 ms, and at speed 2 it is 20 ms; an
            // fps below 1 counts as 25. Taking the larger of timeNextFrame and now minus
            // FRAME_INTERVAL stops a late schedule from replaying its whole gap. For example, with
            // now 5000, timeNextFrame 1000 and a 40 ms step, the base becomes 4960 and the next
            // time 5000, so one more frame shows and the next time is 5040.
            timeNextFrame = Math.max(timeNextFrame, now - FRAME_INTERVAL) + (long) (1000 / (fps * decoderBuffer.getStreamSpeed()));
        }

        // Without live frames the stream's last picture is shown.
        if (Tools.IsTimeout(LIVE_TIMEOUT, timeLiveFrame, now)) {
            DataPackage last = s.getLastFrame();
            // Comparing with currentFrame stops the same last picture from being set and redrawn
            // on every tick once live frames have stopped.
            if (last != null && last != currentFrame) {
                Bitmap b = s.getLastPicture();
                if (b != null) {
                    currentFrame = last;
                    currentBitmap = b;
                    invalidate();
                }
            }
        }
    }

    ImageSize GetImageSize() {
        // Fullscreen asks for no limit, a lone cell or a view with no division asks for VGA, and a
        // cell of a larger division asks for QVGA.
        if (isFullscreen())
            return ImageSize.UNKNOWN;
        if (divisionView == null || divisionView.getCount() <= 1)
            return ImageSize.VGA;
        return ImageSize.QVGA;
    }

    void ShowFrame(NmsStream s, DataPackage dp, long now) {
        Bitmap b = null;
        VideoCodecType type = dp.getCodecVideo();
        // Only MJPEG, plus H.264, HEVC and MPEG-4 when UseHWDecoder allows them, can yield a
        // picture. Other codecs such as MPEG-2 leave timeLiveFrame unchanged, so after
        // LIVE_TIMEOUT the last picture is shown instead.
        if (type == VideoCodecType.MJPEG)
            b = Tools.DecodeImage(dp.Data, 0, dp.Data.length);
        else if ((type == VideoCodecType.H264 || type == VideoCodecType.HEVC || type == VideoCodecType.MPEG4) && UseHWDecoder(s))
            b = DecodeHW(s, dp);
        if (b != null) {
            currentFrame = dp;
            currentBitmap = b;
            timeLiveFrame = now;
            invalidate();
        }
    }

    boolean UseHWDecoder(NmsStream s) {
        // Hardware decoding requires EnableMediaCodec, either fullscreen or
        // EnableMediaCodecOnDivision, and a stream that has not disabled it.
        return Root.Settings.EnableMediaCodec && (isFullscreen() || Root.Settings.EnableMediaCodecOnDivision) && !s.isHWDecoderDisabled();
    }

    /** Feeds one frame to MediaCodec and returns the newest decoded picture, if any. */
    Bitmap DecodeHW(NmsStream s, DataPackage dp) {
        VideoCodecType type = dp.getCodecVideo();
        // A codec that threw once is skipped until ResetDecoding, so a failing stream does not
        // recreate the decoder for every frame.
        if (type == decoderFailed)
            return null;
        Bitmap result = null;
        try {
            if (decoder == null || decoderType != type) {
                ReleaseDecoder();
                // A new decoder starts only on a packet whose isFullFrame is true; packets that
                // arrive before one are dropped.
                if (!dp.isFullFrame())
                    return null;
                String mime = type == VideoCodecType.H264 ? MediaFormat.MIMETYPE_VIDEO_AVC
                        : type == VideoCodecType.HEVC ? MediaFormat.MIMETYPE_VIDEO_HEVC : MediaFormat.MIMETYPE_VIDEO_MPEG4;
                StreamDescribe d = s.getStreamParameters();
                // The stream's described size is used when it is positive; otherwise the decoder
                // is configured for 1920 x 1080.
                int w = d != null && d.VideoWidth > 0 ? d.VideoWidth : 1920;
                int h = d != null && d.VideoHeight > 0 ? d.VideoHeight : 1080;
                decoder = MediaCodec.createDecoderByType(mime);
                decoderType = type;
                decoder.configure(MediaFormat.createVideoFormat(mime, w, h), null, null, 0);
                decoder.start();
            }
            // Waits up to 10 ms for an input buffer, since the timeout is in microseconds, and
            // drops the packet if none frees up. The presentation time is the current time in
            // microseconds.
            int in = decoder.dequeueInputBuffer(10000);
            if (in >= 0) {
                ByteBuffer buf = decoder.getInputBuffer(in);
                buf.clear();
                buf.put(dp.Data);
                decoder.queueInputBuffer(in, 0, dp.Data.length, System.nanoTime() / 1000, 0);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int out;
            // All ready output is drained and only the last image becomes the result. Negative
            // codes other than INFO_TRY_AGAIN_LATER, such as a format change, are passed over.
            while ((out = decoder.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (out >= 0) {
                    Image img = decoder.getOutputImage(out);
                    if (img != null) {
                        result = ImageToBitmap(img);
                        img.close();
                    }
                    // The buffer is released without rendering, since its picture has already been
                    // copied into a Bitmap.
                    decoder.releaseOutputBuffer(out, false);
                }
            }
        } catch (Exception e) {
            // Any error closes the decoder and marks the codec as failed; result keeps whatever it
            // reached, which is usually null.
            e.printStackTrace();
            ReleaseDecoder();
            decoderFailed = type;
        }
        return result;
    }

    /** YUV_420_888 to ARGB; null for other formats. */
    static Bitmap ImageToBitmap(Image img) {
        if (img.getFormat() != ImageFormat.YUV_420_888)
            return null;
        int w = img.getWidth(), h = img.getHeight();
        Image.Plane[] p = img.getPlanes();
        ByteBuffer y = p[0].getBuffer(), u = p[1].getBuffer(), v = p[2].getBuffer();
        int yRow = p[0].getRowStride(), uvRow = p[1].getRowStride(), uvPixel = p[1].getPixelStride();
        int[] argb = new int[w * h];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                // Fixed-point conversion: the coefficients are scaled by 256, adding 128 rounds,
                // and >> 8 scales back, with each channel clamped to 0..255. Chroma is read once
                // per 2 x 2 block using the planes' row and pixel strides. For example, Y 16 with
                // U and V at 128 gives 0 in all three channels, which is black.
                int yy = 298 * ((y.get(j * yRow + i) & 0xff) - 16);
                int uvIndex = (j / 2) * uvRow + (i / 2) * uvPixel;
                int uu = (u.get(uvIndex) & 0xff) - 128;
                int vv = (v.get(uvIndex) & 0xff) - 128;
                int r = Math.min(255, Math.max(0, (yy + 409 * vv + 128) >> 8));
                int g = Math.min(255, Math.max(0, (yy - 100 * uu - 208 * vv + 128) >> 8));
                int b = Math.min(255, Math.max(0, (yy + 516 * uu + 128) >> 8));
                argb[j * w + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }

    void ReleaseDecoder() {
        if (decoder != null) {
            try {
                // A failing stop is caught so that release still runs and decoder is cleared.
                decoder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            decoder.release();
            decoder = null;
        }
        decoderType = null;
    }

    void OnTap() {
        if (VideoActivity.IsInFullscreen(this)) {
            // Inside VideoActivity a tap only shows its action bar.
            VideoActivity.ShowActionBar(true);
            return;
        }
        if (InstanceFullscreen == this || camera == null || divisionView == null || MainActivity.Instance == null)
            return;
        // Opens the pager of the division's streams at this camera's index, or at 0 if the list
        // does not contain it.
        divisionView.GoToFullscreen(this);
        List<NmsStream> list = divisionView.getStreamList();
        MainActivity.Instance.ShowFullscreen(divisionView.getTitle(), list, Math.max(0, list.indexOf(camera)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public boolean isZoomMode() {
        return zoomMode;
    }

    void ZoomIn(float x, float y) {
        if (zoomAnimator != null)
            zoomAnimator.cancel();
        zoomMode = true;
        // The tapped point stays under the finger.
        SetZoom(ZOOM_SCALE, x * (1 - ZOOM_SCALE), y * (1 - ZOOM_SCALE));
    }

    /** Translation is clamped so the scaled picture covers the view. */
    void SetZoom(float scale, float x, float y) {
        zoom = scale;
        // The translation lies between size * (1 - scale) and 0. For example, a width of 400 at
        // scale 2.5 allows -600..0; a tap at x 100 in ZoomIn gives 100 * -1.5 = -150, and 100 *
        // 2.5 - 150 = 100 keeps that point in place. At scale 1 both bounds are 0.
        zoomX = Math.min(0, Math.max(getWidth() * (1 - scale), x));
        zoomY = Math.min(0, Math.max(getHeight() * (1 - scale), y));
        invalidate();
    }

    void ResetZoom() {
        if (zoomAnimator != null)
            zoomAnimator.cancel();
        zoomMode = false;
        SetZoom(1f, 0f, 0f);
    }

    /** Zoom mode ends at once; the picture animates back to its whole size. */
    public void DisableZoomAnimated() {
        zoomMode = false;
        if (zoomAnimator != null)
            zoomAnimator.cancel();
        final float scale = zoom, x = zoomX, y = zoomY;
        // The factor f runs from 1 to 0 over 300 ms, taking the scale from its starting value to 1
        // and the translation to 0. For example, starting from 2.5, the scale at f 0.5 is 1.75.
        zoomAnimator = ValueAnimator.ofFloat(1f, 0f);
        zoomAnimator.setDuration(300);
        zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                SetZoom(1 + (scale - 1) * f, x * f, y * f);
            }
        });
        zoomAnimator.start();
    }

    public boolean IsPlaybackMode() {
        return camera instanceof PlaybackStream;
    }

    public void setPlaybackMode(boolean playback) {
        NmsStream cam = camera;
        if (cam == null)
            return;
        if (playback) {
            if (!(cam instanceof PlaybackStream))
                ShowStream(cam.CreatePlaybackStream());
        } else if (cam instanceof PlaybackStream) {
            NmsStream live = ((PlaybackStream) cam).getLiveStream();
            // setCamera runs first, so ShowStream stops watching the playback stream before the
            // live stream destroys it.
            setCamera(live);
            live.DestroyPlaybackStream();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes whatever size its parent offers, and onLayout is empty because it has no
        // children to place.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /** Picture area inside the view, keeping the aspect ratio when the setting asks for it. */
    RectF FitRect(Bitmap b) {
        float w = getWidth(), h = getHeight();
        if (!Root.Settings.VideoKeepAspectRatio || b.getWidth() <= 0 || b.getHeight() <= 0)
            return new RectF(0, 0, w, h);
        // For example, a 400 x 300 view with a 640 x 360 bitmap gets scale 0.625, giving 400 x 225
        // placed from y 37.5 to 262.5.
        float scale = Math.min(w / b.getWidth(), h / b.getHeight());
        float bw = b.getWidth() * scale, bh = b.getHeight() * scale;
        return new RectF((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        NmsStream s = camera;
        Bitmap b = currentBitmap;
        if (b != null) {
            canvas.save();
            // Translating before scaling keeps zoomX and zoomY in view pixels, matching the
            // clamping in SetZoom.
            canvas.translate(zoomX, zoomY);
            canvas.scale(zoom, zoom);
            paint.setFilterBitmap(Root.Settings.VideoImageSmooth);
            canvas.drawBitmap(b, null, FitRect(b), paint);
            canvas.restore();
        }

        if (s != null) {
            // OSD lines stack from the top at 1.2 times the text size, and a disabled line leaves
            // no gap.
            float line = textPaint.getTextSize() * 1.2f;
            float y = line;
            if (Root.Settings.OsdName && s.getName() != null) {
                canvas.drawText(s.getName(), 4, y, textPaint);
                y += line;
            }
            if (Root.Settings.OsdResolution && b != null) {
                canvas.drawText(b.getWidth() + " x " + b.getHeight(), 4, y, textPaint);
                y += line;
            }
            if (Root.Settings.OsdFPS) {
                canvas.drawText(String.format("%.1f fps", s.getLiveVideoFPS()), 4, y, textPaint);
                y += line;
            }
            StreamDescribe d = s.getStreamParameters();
            if (Root.Settings.OsdCodec && d != null && d.VideoCodec != null && d.VideoCodec != VideoCodecType.None)
                canvas.drawText(d.VideoCodec.toString(), 4, y, textPaint);
        }

        // A centred message shows either no camera or the device's state when it is not connected.
        String info = null;
        if (s == null)
            info = getResources().getString(R.string.no_camera);
        else {
            NmsDevice dev = s.getDevice();
            if (dev != null && !dev.IsConnected())
                info = dev.getStateInfo();
        }
        if (info != null)
            canvas.drawText(info, (getWidth() - textPaint.measureText(info)) / 2, getHeight() / 2f, textPaint);

        if (outlineFrame)
            canvas.drawRect(0.5f, 0.5f, getWidth() - 0.5f, getHeight() - 0.5f, framePaint);
    }
}
