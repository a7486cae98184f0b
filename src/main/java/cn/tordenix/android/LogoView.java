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

/**
 * Overlay that draws a logo bitmap composed for the layout style; style 1 is instead a dark
 * translucent background.
 */
public class LogoView extends View {
    private static Logger log = new Logger(LogoView.class.getSimpleName());
    Bitmap baseBit = null;
    Context context;
    int layoutStyle;
    private Bitmap logoBitmap = null;
    private int layoutHeight = 0;
    private int layoutWidth = 0;

    public LogoView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * A missing asset yields a blank bitmap the size of the view, so callers never get null.
     */
    private Bitmap fetchLogoBit(Context context, String fileName) {
        BitmapDrawable drawable = (BitmapDrawable)getImageFromAssetsFile(context, fileName);
        return drawable != null?drawable.getBitmap():Bitmap.createBitmap(this.layoutWidth, this.layoutHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * Draws the overlay onto base in place; when memory runs out, base comes back without it.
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
     * The asset is opened twice and the first decode is discarded.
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
     * Width and height must be positive for styles 4, 7 and 8, because Bitmap.createBitmap rejects
     * zero.
     */
    public final void setLayoutStyle(int style, int width, int height) {
        this.layoutStyle = style;
        this.layoutWidth = width;
        this.layoutHeight = height;
        switch(this.layoutStyle) {
        case 4:
            Bitmap canvasBitmap = Bitmap.createBitmap(this.layoutWidth, this.layoutHeight, Bitmap.Config.ARGB_8888);
            Bitmap logo = this.fetchLogoBit(this.context, "logo.png");
            // Assets are shrunk to two thirds before dp conversion; a 75-pixel logo becomes 50 dp.
            int logoWidthDp = logo.getWidth() * 50 / 75;
            int logoHeightDp = logo.getHeight() * 50 / 75;
            int logoWidth = TordenixAdView.dip2px(this.context, logoWidthDp);
            int logoHeight = TordenixAdView.dip2px(this.context, logoHeightDp);
            logo = Bitmap.createScaledBitmap(logo, logoWidth, logoHeight, true);
            // Places the logo in the bottom-right corner.
            this.logoBitmap = drawIntoBit(canvasBitmap, logo, this.layoutWidth - logoWidth, this.layoutHeight - logoHeight);
            // The composed bitmap stays hidden until the view is shown elsewhere.
            this.setVisibility(View.GONE);
            break;
        case 1:
            // Opaque black, then alpha 40 of 255 leaves it mostly transparent.
            this.setBackgroundColor(Color.BLACK);
            this.getBackground().setAlpha(40);
            break;
        case 7:
            Bitmap composed = Bitmap.createBitmap(this.layoutWidth, this.layoutHeight, Bitmap.Config.ARGB_8888);
            Bitmap leftLogo = this.fetchLogoBit(this.context, "logo_left.png");
            int leftWidthDp = leftLogo.getWidth() * 50 / 75;
            int leftHeightDp = leftLogo.getHeight() * 50 / 75;
            int leftRealWidth = TordenixAdView.dip2px(this.context, leftWidthDp);
            int leftrealHeight = TordenixAdView.dip2px(this.context, leftHeightDp);
            leftLogo = Bitmap.createScaledBitmap(leftLogo, leftRealWidth, leftrealHeight, true);
            composed = drawIntoBit(composed, leftLogo, 0, this.layoutHeight - leftrealHeight);
            // The boutique icon is scaled like the logo and drawn at the top right.
            Bitmap boutiqueIcon = this.fetchLogoBit(this.context, "boutique.png");
            int iconWidthDp = boutiqueIcon.getWidth() * 50 / 75;
            int iconHeightDp = boutiqueIcon.getHeight() * 50 / 75;
            int gonWidth = TordenixAdView.dip2px(this.context, iconWidthDp);
            int gonHeight = TordenixAdView.dip2px(this.context, iconHeightDp);
            boutiqueIcon = Bitmap.createScaledBitmap(boutiqueIcon, gonWidth, gonHeight, true);
            composed = drawIntoBit(composed, boutiqueIcon, this.layoutWidth - gonWidth, 0);
            this.logoBitmap = composed;
            this.setVisibility(View.GONE);
            break;
        case 8:
            Bitmap plainComposed = Bitmap.createBitmap(this.layoutWidth, this.layoutHeight, Bitmap.Config.ARGB_8888);
            Bitmap plainLeftLogo = this.fetchLogoBit(this.context, "logo_left.png");
            int plainLeftWidthDp = plainLeftLogo.getWidth() * 50 / 75;
            int plainLeftHeightDp = plainLeftLogo.getHeight() * 50 / 75;
            int leftRealWidth_1 = TordenixAdView.dip2px(this.context, plainLeftWidthDp);
            int leftrealHeight_1 = TordenixAdView.dip2px(this.context, plainLeftHeightDp);
            plainLeftLogo = Bitmap.createScaledBitmap(plainLeftLogo, leftRealWidth_1, leftrealHeight_1, true);
            plainComposed = drawIntoBit(plainComposed, plainLeftLogo, 0, this.layoutHeight - leftrealHeight_1);
            this.logoBitmap = plainComposed;
            this.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.logoBitmap != null) {
            canvas.drawBitmap(this.logoBitmap, 0.0F, 0.0F, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pL = this.getPaddingLeft();
        int pR = this.getPaddingRight();
        int pT = this.getPaddingTop();
        int pB = this.getPaddingBottom();
        // At least one pixel beyond the padding, so the view never measures to zero.
        int desireWidth = Math.max(pL + pR + 1, this.getSuggestedMinimumWidth());
        int desireHeight = Math.max(pT + pB + 1, this.getSuggestedMinimumHeight());
        desireWidth = resolveSize(desireWidth, widthMeasureSpec);
        desireHeight = resolveSize(desireHeight, heightMeasureSpec);
        this.setMeasuredDimension(desireWidth, desireHeight);
    }
}
