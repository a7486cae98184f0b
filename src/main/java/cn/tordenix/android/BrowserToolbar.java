/*
 * Builds a horizontal strip of five equal-width image buttons pinned to the bottom of a
 * RelativeLayout parent. Each button face is composed from assets: the icon is centred over a
 * horizontally tiled background, and a separator is drawn at the right edge of every button except
 * close. createStateDrawable wraps three such faces in a StateListDrawable. setBackActive and
 * setNextActive swap the back and next buttons between their single-image set and their
 * normal/pressed set, and only when the flag actually changes. buttonWidth and buttonHeight must
 * be set before any face is composed, because every bitmap is sized from them.
 */
package cn.tordenix.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public class BrowserToolbar extends LinearLayout{

	private Context context;
	private ImageButton backButton;
	private ImageButton nextButton;
	private ImageButton resetButton;
	private ImageButton browseButton;
	private ImageButton closeButton;
	
	/**
	 * View ids 1 to 5 for the buttons in left-to-right order; only the constructor assigns them.
	 */
	private final int idGoBack = 1;
	private final int idGoNext = 2;
	private final int idReset  = 3;
	private final int idBrowse = 4;
	private final int idClose  = 5;
	
	/**
	 * Record which asset set the back and next buttons currently show. Both start false to match
	 * the constructor's single-image faces, and the setters compare against these flags to avoid
	 * rebuilding a face that is already showing.
	 */
	private boolean nextActive = false;
	private boolean backActive = false;
	
	private int buttonWidth;
	private int buttonHeight;
	
	private static Logger log = new Logger(BrowserToolbar.class.getSimpleName());
	
	public BrowserToolbar(Context context) {
		super(context);
		this.context    =   context;
		// The params are RelativeLayout params, so ALIGN_PARENT_BOTTOM only takes effect when the
		// parent is a RelativeLayout.
		RelativeLayout.LayoutParams rvp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rvp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		this.setLayoutParams(rvp);
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		// One fifth of the screen width, by integer division: a 1080-pixel screen gives 216 per
		// button, and so does a 1084-pixel one, leaving the remainder empty. The height is a fixed
		// 55 pixels, not scaled for density.
		this.buttonWidth = this.getResources().getDisplayMetrics().widthPixels/5;
		this.buttonHeight = 55;
		
		// Add go back button.
		backButton  =   new ImageButton(context);
        LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(this.buttonWidth, this.buttonHeight);
        // Back uses the same asset for all three states, so pressing it shows no change until
        // setBackActive(true).
        backButton.setBackgroundDrawable(this.createStateDrawable(context, "btn_goback_enable.png", "btn_goback_enable.png", "btn_goback_enable.png", true));
        backButton.setId(idGoBack);
        this.addView(backButton,backParams);
		
		// Add go next button.
        nextButton  =   new ImageButton(context);
        LinearLayout.LayoutParams nextParams = new LinearLayout.LayoutParams(this.buttonWidth, this.buttonHeight);
        nextButton.setBackgroundDrawable(this.createStateDrawable(context, "btn_gonext_enable.png", "btn_gonext_enable.png", "btn_gonext_enable.png", true));
        nextButton.setId(idGoNext);
        this.addView(nextButton,nextParams);
        
        // Add reset button.
        resetButton  =   new ImageButton(context);
        LinearLayout.LayoutParams resetParams = new LinearLayout.LayoutParams(this.buttonWidth, this.buttonHeight);
        resetButton.setBackgroundDrawable(this.createStateDrawable(context, "btn_reset_normal.png", "btn_reset_press.png", "btn_reset_press.png", true));
        resetButton.setId(idReset);
        this.addView(resetButton,resetParams);
        
        // Add browse button.
        browseButton  =   new ImageButton(context);
        LinearLayout.LayoutParams browseParams = new LinearLayout.LayoutParams(this.buttonWidth, this.buttonHeight);
        browseButton.setBackgroundDrawable(this.createStateDrawable(context, "btn_browset_normal.png", "btn_browset_press.png", "btn_browset_press.png", true));
        browseButton.setId(idBrowse);
        this.addView(browseButton,browseParams);
        
        // Add close button.
        closeButton  =   new ImageButton(context);
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(this.buttonWidth, this.buttonHeight);
        // Close is the last button, so it passes false and gets no right-edge separator.
        closeButton.setBackgroundDrawable(this.createStateDrawable(context, "btn_close_normal.png", "btn_close_press.png", "btn_close_press.png", false));
        closeButton.setId(idClose);
        this.addView(closeButton,closeParams);
        
	}
	/**
	 * Decodes the background asset, tiles it to button size, then draws the icon centred on it.
	 * With width 216, height 55 and a 40x30 icon, the offsets are (216-40)/2 = 88 and (55-30)/2 =
	 * 12. On an IOException or OutOfMemoryError it returns whatever bit holds at that point.
	 */
	private Bitmap composeButtonBitmap(Context context, String background, Bitmap icon)
    {
	    Bitmap  bit  = null;
	    try
        {
        	AssetManager am = context.getAssets();
        	InputStream stream = am.open(background);
        	bit = BitmapFactory.decodeStream(stream);
        	stream.close();
        	// Drawing goes onto the tiled copy, which createBitmap makes mutable as Canvas
        	// requires.
        	bit = this.tileBackground(bit);
        	Canvas canvas = new Canvas(bit);
        	canvas.drawBitmap(icon, (this.buttonWidth - icon.getWidth()) / 2, (this.buttonHeight - icon.getHeight()) / 2, null);
        	canvas.save(Canvas.ALL_SAVE_FLAG);
        	canvas.restore();
        }
        catch (IOException e)
        {
        }
	    catch(OutOfMemoryError error)
	    {
	    }
	    return bit;
    }
	
	/**
	 * Repeats back from left to right across a buttonWidth x buttonHeight RGB_565 bitmap, each
	 * copy at y 0. A 30-pixel-wide background on a 216-pixel button is drawn at x 0, 30, ..., 210,
	 * and the last copy is clipped. RGB_565 keeps no alpha. On out-of-memory the input bitmap is
	 * returned unchanged.
	 */
	private Bitmap tileBackground(Bitmap back)
	{
		Bitmap bit = back;
		try
		{
			Bitmap tiled = Bitmap.createBitmap(this.buttonWidth, this.buttonHeight, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(tiled);
			for (int x = 0; x < tiled.getWidth(); x += back.getWidth()) {
	        	canvas.drawBitmap(back, x, 0, null);
	        	canvas.save(Canvas.ALL_SAVE_FLAG);
	        }
	        canvas.restore();
	        bit = tiled;
		}
		catch(OutOfMemoryError error)
	    {
	    }
		return bit;
	}
	
    /**
     * Loads the icon asset, composes it onto btn_background.png and adds the separator when
     * addLine is true. Returns null if the icon asset cannot be opened, which leaves the matching
     * state with no image.
     */
    private Drawable loadButtonDrawable(Context context, String assetPath, boolean addLine)
    {
    	AssetManager am = context.getAssets();
    	Bitmap bit = null;
    	try
        {
        	InputStream stream = am.open(assetPath);
        	bit = BitmapFactory.decodeStream(stream);
        	stream.close();
        	bit = this.composeButtonBitmap(context, "btn_background.png", bit);
        	if (addLine)
        	{
        		bit = this.drawRightAligned(context, "btn_separated.png", bit);
        	}
            return new BitmapDrawable(bit);
        }
        catch (IOException ex)
        {
        }
        return null;
    }
    
    /**
     * A null asset name gives a null drawable for that state. Each state loads and composes its
     * own bitmap, even when two names are the same.
     */
    private StateListDrawable createStateDrawable(Context context, String enableAsset, String pressedAsset, String focusAsset, boolean addLine)
    {
    	StateListDrawable states = new StateListDrawable();
    	Drawable normal	= enableAsset == null ? null : this.loadButtonDrawable(context, enableAsset, addLine);
    	Drawable pressed 	= pressedAsset == null ? null : this.loadButtonDrawable(context, pressedAsset, addLine);
    	Drawable focused 	= focusAsset == null ? null : this.loadButtonDrawable(context, focusAsset, addLine);
    	
    	// StateListDrawable uses the first entry whose states all match, so the combined sets come
    	// first. A view that is enabled, focused and pressed matches this entry and shows the
    	// focused face. A view that is only enabled and pressed falls through to the second entry.
    	states.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused}, focused); 
		states.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
        states.addState(new int[] { android.R.attr.state_focused }, focused); 
        states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		states.addState(new int[] { android.R.attr.state_enabled }, normal); 
		// The empty set matches any state, so it must stay last as the fallback.
		states.addState(new int[] { }, normal); 
		
		return states;
    }
    
    /**
     * Draws the named asset onto back in place, flush right at x = buttonWidth minus its width and
     * y 0, and returns the same bitmap. If the asset cannot be loaded, back is returned untouched.
     */
    private Bitmap drawRightAligned(Context context, String name, Bitmap back)
    {
    	Bitmap separator = null;
    	try
        {
        	AssetManager am = context.getAssets();
        	InputStream stream = am.open(name);
        	separator = BitmapFactory.decodeStream(stream);
        	stream.close();
        	Canvas canvas = new Canvas(back);
        	canvas.drawBitmap(separator, this.buttonWidth - separator.getWidth(), 0, null);
        	canvas.save(Canvas.ALL_SAVE_FLAG);
        	canvas.restore();
        }
        catch (IOException e)
        {
        }
	    catch(OutOfMemoryError e)
	    {
	    }
	    return back;
    }
    
    
    /**
     * true switches to the normal/pressed assets and false switches back to the single image. A
     * repeated call with the current value does nothing, so assets are not decoded again.
     */
    public final void setBackActive(boolean active)
	{
	    if(active)
	    {
	        if(!this.backActive)
	        {
	            this.backActive = active;
	            this.backButton.setBackgroundDrawable(this.createStateDrawable(context, "btn_goback_normal.png", "btn_goback_press.png", "btn_goback_press.png", true));
	        }
	    }
	    else if(this.backActive)
	    {
	        this.backActive = active;
	        this.backButton.setBackgroundDrawable(this.createStateDrawable(context, "btn_goback_enable.png", "btn_goback_enable.png", "btn_goback_enable.png", true));
	    }
	}
	
	/**
	 * Mirrors setBackActive for the next button and the nextActive flag.
	 */
	public final void setNextActive(boolean active)
	{
	    if(active)
	    {
	        if(!this.nextActive)
	        {
	            this.nextActive = active;
	            this.nextButton.setBackgroundDrawable(this.createStateDrawable(context, "btn_gonext_normal.png", "btn_gonext_press.png", "btn_gonext_press.png", true));
	        }
	    }
	    else if(this.nextActive)
	    {
	        this.nextActive = active;
	        this.nextButton.setBackgroundDrawable(this.createStateDrawable(context, "btn_gonext_enable.png", "btn_gonext_enable.png", "btn_gonext_enable.png", true));
	    }
	}
}
