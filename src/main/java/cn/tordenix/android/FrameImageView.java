/*
 * A View that plays a decoded image stream. setSource starts a FrameDecoder that calls back
 * onDecodeResult. Depending on decodeMode, which is set to SYNC_DECODER, each callback stores the
 * first frame, asks for a redraw, or starts a DecodeThread that steps through frames. Redraws go
 * through refreshHandler, a ViewRefreshHandler that calls invalidate on its own thread. The
 * running, paused, currentBitmap and decoder fields are shared with DecodeThread. setSize fixes a
 * stretch rectangle; without it, frames are drawn at their own size.
 */
package cn.tordenix.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.InputStream;

public class FrameImageView extends View implements DecodeCallback
{
    private static Logger log = new Logger(FrameImageView.class.getSimpleName());
    /**
     * Null until setSource; read by DecodeThread, onDraw and onMeasure.
     */
    FrameDecoder decoder = null;
    public Bitmap currentBitmap = null;
    /**
     * DecodeThread loops while this is true and only idles while paused is true.
     */
    boolean running = true;
    boolean paused = false;
    private DecodeListener listener;
    /**
     * Set on the first decode result and never cleared, so a later setSource reports nothing to
     * the listener.
     */
    private boolean started = false;//是否开始过解码
    /**
     * -1 means setSize was never given positive values; onDraw then draws the bitmap unscaled.
     */
    private int viewWidth = -1;//界面宽度，来自外部布局的限定
    private int viewHeight = -1;//界面高度
    private Rect destRect = null;//画面呈现矩形区域
    private DecodeThread decodeThread = null;
    public FrameImageView(Context context)
    {
        super(context);
    }
    /**
     * Built on the thread that constructs the view, so messages sent from decoder threads reach
     * invalidate on that thread's looper.
     */
    Handler refreshHandler = new ViewRefreshHandler(this);
    private void postRefresh()
    {
        if(refreshHandler != null)
        {
            Message msg = refreshHandler.obtainMessage();
            refreshHandler.sendMessage(msg);
        }
    }
    
    public final void setSize(int w,int h)
    {
        // Non-positive sizes are ignored, keeping any earlier size. For example, setSize(300,250)
        // gives destRect (0,0,300,250).
        if(w>0 && h>0)
        {
            viewWidth = w;
            viewHeight = h;
            destRect = new Rect();
            destRect.left = 0;
            destRect.top = 0;
            destRect.right = w;
            destRect.bottom = h;
        }
    }
    public final void setListener(DecodeListener listener)
    {
        this.listener = listener;
    }
    public final void setSource(InputStream stream)
    {
        // The previous decoder is cancelled and dropped before its replacement starts.
        if(decoder != null)
        {
            decoder.cancel();
            decoder = null;
        }
        // The view passes itself as the decoder's callback, so results arrive in onDecodeResult.
        decoder = new FrameDecoder(stream,this);
        decoder.start();
    }
    /**
     * Called by the decoder: curFrame 1 is the first frame and -1 is the end of decoding. Any
     * other value is an intermediate frame. On the first callback either onDecodeStart or
     * onDecodeFailed fires, never both, and a listener must be set before the source.
     */
    @Override
    public final void onDecodeResult(boolean success,int curFrame)
    {
        if(success == true)
        {
            // Results are ignored when no decoder is set.
            if(decoder != null)
            {
                if(!started)
                {
                    started = true;
                    listener.onDecodeStart();
                }
                switch(decodeMode)
                {
                    // WAIT_FINISH shows nothing until decoding ends. Each end result with more
                    // than one frame starts a new thread that is not kept in decodeThread.
                    case WAIT_FINISH:
                        if(curFrame == -1)//完成
                        {
                            if(decoder.getFrameCount()>1)//多帧图片：启动轮询解码线程；否则只重绘一次
                            {
                                new DecodeThread(this).start();
                            }
                            else
                            {
                                postRefresh();//引起view重绘
                            }
                        }
                        break;
                    // COVER shows the first frame at once but starts animating only after the
                    // whole stream is decoded, with at most one thread tracked in decodeThread.
                    case COVER:
                        if(curFrame == 1)
                        {
                            currentBitmap = decoder.getImage();
                            postRefresh();//引起view重绘
                        }
                        else if(curFrame == -1)
                        {
                            if(decoder.getFrameCount()>1)
                            {
                                if(decodeThread == null)
                                {
                                    decodeThread = new DecodeThread(this);
                                    decodeThread.start();
                                }
                            }
                            else
                            {
                                postRefresh();//引起view重绘
                            }
                        }
                        break;
                    // SYNC_DECODER starts the animation thread on the first intermediate frame,
                    // for example curFrame 2, so playback begins while decoding continues. At the
                    // end it only redraws.
                    case SYNC_DECODER:
                        if(curFrame == 1)
                        {
                            currentBitmap = decoder.getImage();
                            postRefresh();//引起view重绘
                        }
                        else if(curFrame == -1)
                        {
                            postRefresh();//引起view重绘
                        }
                        else
                        {
                            if(decodeThread == null)
                            {
                                decodeThread = new DecodeThread(this);
                                decodeThread.start();
                            }
                        }
                        break;
                }
            }
        }
        else
        {
            //解码错误，外部处理
            if(!started)
            {
                started = true;
                listener.onDecodeFailed();
            }
        }
    }
    /**
     * The initial value picks the SYNC_DECODER branch in onDecodeResult.
     */
    private DecodeMode decodeMode = DecodeMode.SYNC_DECODER;

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(decoder != null)
        {
            // If no frame has been stored yet, the decoder's current image is used.
            if(currentBitmap == null)
            {
                currentBitmap = decoder.getImage();
            }
            if(currentBitmap != null)
            {
                // The save count is recorded so restoreToCount undoes the padding translate.
                int count = canvas.getSaveCount();
                canvas.save();
                // The translate shifts drawing inside the left and top padding.
                canvas.translate(getPaddingLeft(), getPaddingTop());
                if(viewWidth == -1)
                {
                    canvas.drawBitmap(currentBitmap,0,0,null);
                }
                else
                {
                    // Stretches the whole bitmap into destRect; the aspect ratio is not kept.
                    canvas.drawBitmap(currentBitmap, null, destRect, null);//拉伸画面
                }
                canvas.restoreToCount(count);
            }
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec)
    {
        int pleft = getPaddingLeft();
        int pright = getPaddingRight();
        int ptop = getPaddingTop();
        int pbottom = getPaddingBottom();
        int wantedWidth = 1;
        int wantedHeight =1;
        // With no decoder the view asks for 1x1 plus padding.
        if(decoder == null)
        {
            wantedWidth = 1;
            wantedHeight = 1;
        }
        else
        {
            // The intrinsic size comes from the decoder, not from setSize. For example, a 100x50
            // image with 10 px padding on each side wants 120x70, which resolveSize then fits to
            // the parent's spec.
            wantedWidth = decoder.width;
            wantedHeight = decoder.height;
        }
        wantedWidth = wantedWidth + pleft + pright;
        wantedHeight = wantedHeight + ptop + pbottom;
        wantedWidth = Math.max(wantedWidth, getSuggestedMinimumWidth());
        wantedHeight = Math.max(wantedHeight, getSuggestedMinimumHeight());
        int widthSize = resolveSize(wantedWidth, widthMeasureSpec);
        int heightSize = resolveSize(wantedHeight, heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }
}
