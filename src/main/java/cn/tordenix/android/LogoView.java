/*
 * A view that, for layout styles 4, 7 and 8, pre-renders asset images into a bitmap of the size
 * given to setLayoutStyle and paints it at the top left in onDraw. Style 1 only sets a faint black
 * background. Each image is scaled to 50/75 of its pixel size, passed through dip2px, then placed
 * in a corner. bit stays null until setLayoutStyle runs. Styles 4, 7 and 8 also set the view to
 * GONE, so it stays hidden until its visibility is changed.
 */
package cn.tordenix.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class LogoView extends View {
    private static Logger log = new Logger(LogoView.class.getSimpleName());
    Bitmap baseBit = null;
    Context context;
    int layStyle;
    private Bitmap bit = null;
    /**
     * The target size from setLayoutStyle. It is also the size of fetchLogoBit's blank fallback,
     * so both values must be positive before that method runs.
     */
    private int lHeight = 0;
    private int lWidth = 0;

    public LogoView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns the asset's bitmap, or a blank ARGB_8888 bitmap of lWidth x lHeight if the asset
     * cannot be opened; the callers then scale that fallback as if it were a real logo.
     */
    private Bitmap fetchLogoBit(Context context, String fileName) {
        BitmapDrawable drawable = (BitmapDrawable)getImageFromAssetsFile(context, fileName);
        return drawable != null?drawable.getBitmap():Bitmap.createBitmap(this.lWidth, this.lHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * Draws overlay onto base in place at (left, top) and returns base, which must be mutable, as
     * the createBitmap results used here are. An out-of-memory error is swallowed and base is
     * returned as it is.
     */
    private static Bitmap drawIntoBit(Bitmap base, Bitmap overlay, int left, int top) {
        try {
            Canvas canvas = new Canvas(base);
            canvas.drawBitmap(overlay, left, top, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (OutOfMemoryError e) {
        }

        return base;
    }

    /**
     * Returns null only when opening or reading the asset throws an IOException.
     */
    private static Drawable getImageFromAssetsFile(Context context, String fileName) {
        try {
            AssetManager assets = context.getAssets();
            InputStream stream = assets.open(fileName);
            BitmapFactory.decodeStream(stream);
            stream.close();
            stream = assets.open(fileName);
            BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeStream(stream));
            stream.close();
            return drawable;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Stores the style and size, then renders according to the style. Styles other than 1, 4, 7
     * and 8 change nothing else, and calling again replaces bit only for styles 4, 7 and 8.
     */
    public final void setLayoutStyle(int style, int width, int height) {
        this.layStyle = style;
        this.lWidth = width;
        this.lHeight = height;
        switch(this.layStyle) {
        case 4:
            Bitmap logo_bit_static = Bitmap.createBitmap(this.lWidth, this.lHeight, Bitmap.Config.ARGB_8888);
            Bitmap logo_static = this.fetchLogoBit(this.context, "logo.png");
            // Integer scaling to two thirds: a 150x60 logo becomes 100x40 before dip2px.
            int logo_width_rate_static = logo_static.getWidth() * 50 / 75;
            int logo_height_rate_static = logo_static.getHeight() * 50 / 75;
            int logo_width_static = TordenixAdView.dip2px(this.context, logo_width_rate_static);
            int logo_height_static = TordenixAdView.dip2px(this.context, logo_height_rate_static);
            logo_static = Bitmap.createScaledBitmap(logo_static, logo_width_static, logo_height_static, true);
            // Bottom-right corner. A logo larger than the view gives negative offsets and is
            // clipped.
            this.bit = drawIntoBit(logo_bit_static, logo_static, this.lWidth - logo_width_static, this.lHeight - logo_height_static);
            this.setVisibility(View.GONE);
            break;
        case 1:
            this.setBackgroundColor(Color.BLACK);
            // Alpha 40 out of 255 keeps the black faint. setBackgroundColor has just installed a
            // drawable, so getBackground is not null here.
            this.getBackground().setAlpha(40);
            break;
        case 7:
            Bitmap lb_Bit = Bitmap.createBitmap(this.lWidth, this.lHeight, Bitmap.Config.ARGB_8888);
            Bitmap leftBit = this.fetchLogoBit(this.context, "logo_left.png");
            int leftWidthPrecent = leftBit.getWidth() * 50 / 75;
            int leftHeightPrecent = leftBit.getHeight() * 50 / 75;
            int leftRealWidth = TordenixAdView.dip2px(this.context, leftWidthPrecent);
            int leftrealHeight = TordenixAdView.dip2px(this.context, leftHeightPrecent);
            leftBit = Bitmap.createScaledBitmap(leftBit, leftRealWidth, leftrealHeight, true);
            // logo_left goes to the bottom-left corner: x 0, y = lHeight minus its scaled height.
            lb_Bit = drawIntoBit(lb_Bit, leftBit, 0, this.lHeight - leftrealHeight);
            // The boutique icon is scaled like the logo and drawn at the top right.
            Bitmap gon_icon = this.fetchLogoBit(this.context, "boutique.png");
            int gon_icon_width_precent = gon_icon.getWidth() * 50 / 75;
            int gon_icon_height_precent = gon_icon.getHeight() * 50 / 75;
            int gonWidth = TordenixAdView.dip2px(this.context, gon_icon_width_precent);
            int gonHeight = TordenixAdView.dip2px(this.context, gon_icon_height_precent);
            gon_icon = Bitmap.createScaledBitmap(gon_icon, gonWidth, gonHeight, true);
            lb_Bit = drawIntoBit(lb_Bit, gon_icon, this.lWidth - gonWidth, 0);
            this.bit = lb_Bit;
            this.setVisibility(View.GONE);
            break;
        // Same as style 7 without the top-right icon.
        case 8:
            Bitmap lb_Bit_1 = Bitmap.createBitmap(this.lWidth, this.lHeight, Bitmap.Config.ARGB_8888);
            Bitmap leftBit_1 = this.fetchLogoBit(this.context, "logo_left.png");
            int leftWidthPrecent_1 = leftBit_1.getWidth() * 50 / 75;
            int leftHeightPrecent_1 = leftBit_1.getHeight() * 50 / 75;
            int leftRealWidth_1 = TordenixAdView.dip2px(this.context, leftWidthPrecent_1);
            int leftrealHeight_1 = TordenixAdView.dip2px(this.context, leftHeightPrecent_1);
            leftBit_1 = Bitmap.createScaledBitmap(leftBit_1, leftRealWidth_1, leftrealHeight_1, true);
            lb_Bit_1 = drawIntoBit(lb_Bit_1, leftBit_1, 0, this.lHeight - leftrealHeight_1);
            this.bit = lb_Bit_1;
            this.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For style 1, or before setLayoutStyle, only the background is drawn.
        if (this.bit != null) {
            canvas.drawBitmap(this.bit, 0.0F, 0.0F, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pL = this.getPaddingLeft();
        int pR = this.getPaddingRight();
        int pT = this.getPaddingTop();
        int pB = this.getPaddingBottom();
        // The desired size is padding plus one pixel or the suggested minimum, whichever is
        // larger. resolveSize then fits it to the spec: EXACTLY 300 gives 300, and AT_MOST 300
        // gives the smaller of the two values.
        int desireWidth = Math.max(pL + pR + 1, this.getSuggestedMinimumWidth());
        int desireHeight = Math.max(pT + pB + 1, this.getSuggestedMinimumHeight());
        desireWidth = resolveSize(desireWidth, widthMeasureSpec);
        desireHeight = resolveSize(desireHeight, heightMeasureSpec);
        this.setMeasuredDimension(desireWidth, desireHeight);
    }
}
