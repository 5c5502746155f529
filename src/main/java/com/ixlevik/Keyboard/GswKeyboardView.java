package com.ixlevik.Keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixlevik.messaging.MessagingHelper;

/**
 * A keyboard view with a draggable handle tab drawn above the keys.
 */

public class GswKeyboardView extends KeyboardView {
	private static final int defaultColor = Color.parseColor("#80008000");// semi-transparent green
	/**
	 * Six hex digits give full alpha, so the pressed fallback colour is opaque while the default
	 * colour is half transparent.
	 */
	private static final int pressedColor = Color.parseColor("#00c000");
	/**
	 * These statics are shared by every instance, so the last view built with the two-argument
	 * constructor sets the handle size and corner radius for all of them.
	 */
	private static int handleHeight;
	private static int handleBaseSize;//measured in density-independent pixels
	private static int keyboardWidth;
	private static float cornerRadius;  // how big should the corners (of the tabs) be?

	private static CornerPathEffect cornerEffect;
	private Path path;
	private Paint paint;
	private static boolean allignBottomCenter = false;  // is keyboard anchored to the bottom?
	private static boolean snapToBounds = false;  // does dragging the keyboard snap it to the bounds of the display?


	public GswKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handleHeight = (int) dpToPx(handleBaseSize, context);

		// The handle is two thirds of the platform action bar height. It is 0 when that resource
		// is missing, which leaves no padding strip and so no area that starts a drag. Example: 56
		// px gives 56*2/3 = 37 px.
		handleHeight = getHandleHeight();
		// Integer arithmetic runs before the float store, so a 37 px handle gives 37*40/56 = 26,
		// not 26.43.
		cornerRadius = handleHeight*40/56;  // corner radius is slightly smaller than the height of the tabs
		cornerEffect = new CornerPathEffect(cornerRadius); 
		this.setOnTouchListener(dragListener);
		// Top padding reserves the strip above the keys where the tab is drawn. The drag listener
		// treats touches inside this padding as grabbing the handle.
		this.setPadding(0,handleHeight,0,0);
		paint =  new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setPathEffect(cornerEffect);
		paint.setAntiAlias(true);
		path = new Path();
    }

	public GswKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private static float dpToPx(float dp, Context context) {
		// densityDpi/160 is the px-per-dp factor. At 320 dpi it is 2, so 10 dp becomes 20 px.
		return dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}

    @Override
	public void onSizeChanged(int width, int height, int oldW, int oldH){

    	// check that we're trying to set a reasonable size (i.e. not 0 or bigger than the screen)
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		int screenHeight = displayMetrics.heightPixels;
		int screenWidth = displayMetrics.widthPixels;
		// Out-of-range sizes return before super, so the view keeps its old size, and
		// keyboardWidth and the tab path stay as they were.
		if ((width > screenWidth) || (width <= 0) || (height > screenHeight) || (height <= 0)) {  //checking to see if we're trying to set the keyboard height to 0 or some other unreasonable value
			Log.d("KeyboardView", String.format("onTerminalChanged: skipping invalid size: h = %d, w = %d", height, width));
			return;
		} else {
			super.onSizeChanged(width, height, oldW, oldH);
		}

    	// buildPath reads keyboardWidth, so it must be stored first. Popups get no tab path and
    	// leave the shared width to the main keyboard.
    	if(this.mKeyboard==null || !this.mKeyboard.isPopup())
    		keyboardWidth = width;
		if(this.mKeyboard!=null && !this.mKeyboard.isPopup())
			buildPath();
    }
	
	@Override
	  protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(isAllignBottomCenter()){
			// Needs a RelativeLayout parent. Setting the params again makes the added rules take
			// effect.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
	        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        this.setLayoutParams(layoutParams);
		}
	}
    
    @Override
	public void setKeyboard(KeyboardDefinition keyboard) {
		
		// super runs first so that mKeyboard is the new definition before its colours are read.
		super.setKeyboard(keyboard);    	
		// A fresh Paint keeps the alpha of the previous keyboard, or of a drag, from carrying
		// over.
		paint =  new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setPathEffect(cornerEffect);
		paint.setAntiAlias(true);

		// -1 means unset. A handle colour wins outright. Otherwise the keyboard colour or the
		// default is used, and only then is the keyboard alpha applied on top.
		if(this.mKeyboard!=null){
			if (this.mKeyboard.getHandleColor() != -1) {
        		paint.setColor((int)this.mKeyboard.getHandleColor());
        	} else {
        		if (this.mKeyboard.getKeyboardColor() != -1) {
            		paint.setColor((int)this.mKeyboard.getKeyboardColor());
            	} else {
            		paint.setColor(defaultColor);
            	}
        		
            	if (this.mKeyboard.getKeyboardAlpha() != -1) {
            		paint.setAlpha(this.mKeyboard.getKeyboardAlpha());
            	}
        	}
		}		
		
		if(!mKeyboard.isPopup()){
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
			// A nonzero ABOVE rule is the id of the view this keyboard sits above; that anchoring is
			// kept while the other alignment rules and any drag offset are dropped.
			int aboveAnchorId = ((RelativeLayout.LayoutParams) this.getLayoutParams()).getRules()[RelativeLayout.ABOVE];
			if(aboveAnchorId != 0){
				layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
				this.removeAlignmentRules(layoutParams); //clears alignment rules but not dims
				layoutParams.addRule(RelativeLayout.ABOVE,aboveAnchorId);
		        this.setLayoutParams(layoutParams);
		        this.setTranslationX(0);
		        this.setTranslationY(0);
			} else applyDefaultLayout();
			MessagingHelper.sendMessage(mContext, 1100, mKeyboard.getKeyboardName());

		} 
		else{
			this.setPadding(0,0,0,0);//need this to get popups to show at correct vertical location
		}
	}   
    
    
    /**
     * Does nothing when the keyboard has no default rules, so a dragged keyboard then keeps its
     * translation.
     */
    public void applyDefaultLayout(){
    	int[] layoutRules = this.mKeyboard.getDefaultLayoutRules();
		if(layoutRules != null){
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
	    	this.removeAlignmentRules(layoutParams); //clears alignment rules but not dims
	    	for(int i = 0; i < layoutRules.length;i++){//apply default layout rules (e.g. "ALIGN_PARENT_RIGHT" for "right" keyboards)
	    		layoutParams.addRule(layoutRules[i]);
	    	}
	        this.setLayoutParams(layoutParams);
	        this.setTranslationX(0);//clear translation X and Y
	        this.setTranslationY(0);
		}
    }

    public boolean isVisibleState(){
    	return this.getVisibility() == View.VISIBLE;
    }
    
    public int getHandleHeight(){
    	int actionBarHeightIndex = getResources().getIdentifier("action_bar_default_height", "dimen", "android");
    	return (actionBarHeightIndex > 0) ? getResources().getDimensionPixelSize(actionBarHeightIndex)*2/3 : 0;
    }
    
    // ABOVE, ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, ALIGN_PARENT_TOP, ALIGN_PARENT_BOTTOM,
    // CENTER_IN_PARENT, CENTER_HORIZONTAL, CENTER_VERTICAL
    public void removeAlignmentRules(RelativeLayout.LayoutParams params){//clears alignment rules but not dims
    	// Sizes and margins are untouched.
    	int[] rulesToRemove = new int[]{RelativeLayout.ABOVE,RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.ALIGN_PARENT_RIGHT,
    			RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.CENTER_IN_PARENT,
    			RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.CENTER_VERTICAL};
    	int[] currentRules = params.getRules();
    	// Only rules that are set are removed. removeRule exists from API level 17.
    	for(int rule:rulesToRemove) if(currentRules[rule] != 0) params.removeRule(rule);
    }


	/**
	 * is the keyboard anchored to the bottom?
	 * 
	 * @return true if the keyboard is anchored to the bottom
	 */
	public static boolean isAllignBottomCenter() {
		return allignBottomCenter;
	}

	/**
	 * set the keyboard to be anchored to the bottom.
	 * 
	 * @param allignBottomCenter should the keyboard be anchored to the bottom?
	 */
	public static void setAllignBottomCenter(boolean allignBottomCenter) {
		GswKeyboardView.allignBottomCenter = allignBottomCenter;
	}

	@Override
	public void onDraw(Canvas canvas){
        if (mKeyboard != null && mKeyboard.isPopup()) Log.d("KeyboardView", "Drawing popup");
    	super.onDraw(canvas);
    	if(mKeyboard == null || mKeyboard.isPopup()){
    		return;
    	}
    	// The CLEAR fill erases whatever the superclass drew in the handle strip, so only the tab
    	// shape shows there. Save and restore confine the clip to that erase.
    	canvas.save();
    	
        canvas.clipRect(0, 0, keyboardWidth, handleHeight);
    	canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    	canvas.restore();
    	canvas.drawPath(path, paint);
    }
    
    private void buildPath(){
    	// Tab outline, relative to the view's top left: a full-width band across the lower 25/56
    	// of the handle, with the middle third raised to the top. Example: a 37 px handle and 1080
    	// px width put the shoulder at y = 37 - 925/56 = 37 - 16 = 21, with the raised part from x
    	// = 360 to 720. The fill closes the path and the corner effect rounds its angles.
    	path.rewind();
        path.moveTo(0, handleHeight);//these are relative to the top left corner of the keyboard
        path.lineTo(0, handleHeight - handleHeight * 25/56);
        path.lineTo(keyboardWidth / 3, handleHeight - handleHeight * 25/56);
        path.lineTo(keyboardWidth/3, 0);
        path.lineTo(2*keyboardWidth/3, 0);
        path.lineTo(2*keyboardWidth/3, handleHeight - handleHeight * 25/56);
        path.lineTo(keyboardWidth, handleHeight - handleHeight * 25/56);
        path.lineTo(keyboardWidth, handleHeight);
        path.lineTo(keyboardWidth, handleHeight);
    }
	
	/**
	 * Alpha is kept. Each colour channel is scaled by (1 - fraction) and floored at 0, so 200 with
	 * 0.25 gives 150.
	 */
	public static int darkenColor(int color, double fraction) {
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		red = darkenChannel(red, fraction);
		green = darkenChannel(green, fraction);
		blue = darkenChannel(blue, fraction);
		int alpha = Color.alpha(color);

		return Color.argb(alpha, red, green, blue);
	}
	
	private static int darkenChannel(int channel, double fraction){ //fraction should be given as (0 to 1)
		return (int) Math.max(channel-(channel*fraction), 0);	
	}

	/**
	 * Each channel is scaled by (1 + fraction) and capped at 255, so 0x80 with 0.5 gives 192. A
	 * channel at 0 stays 0, so black cannot be lightened.
	 */
	public static int lightenColor(int color, double fraction) {
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		red = lightenChannel(red, fraction);
		green = lightenChannel(green, fraction);
		blue = lightenChannel(blue, fraction);
		int alpha = Color.alpha(color);

		return Color.argb(alpha, red, green, blue);
	}
	
	private static int lightenChannel(int channel, double fraction){ //fraction should be given as (0 to 1) 
		return (int) Math.min(channel+(channel*fraction), 255);
	}

	/**
	 * These fields carry state from ACTION_DOWN to the later events of the same gesture.
	 */
	private View.OnTouchListener dragListener = new View.OnTouchListener() {
		/**
		 * Allows the user to drag the keyboard from one place to another.
		 */

		int deltaX, deltaY, targetX, targetY;
		float touchOffsetX, touchOffsetY;
		boolean dragging = false;
		Rect bounds;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view
					.getLayoutParams();
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// Returning false on ACTION_DOWN for touches below the handle strip leaves them to
				// the keys. Returning true claims the rest of the gesture.
				dragging = event.getY() <= getPaddingTop(); // don't pick up the
															// event if the
															// finger is on the
															// popup keys below
															// the first row
				touchOffsetY = event.getRawY() - view.getY();
				// The offsets keep the grab point under the finger as the view moves.
				touchOffsetX = event.getRawX() - view.getX();
				if (dragging) {
					if (mKeyboard != null) {
						if (mKeyboard.getHandleColor() != -1) {
							paint.setColor(lightenColor(
									(int) mKeyboard.getHandleColor(), 0.5));
						} else if (mKeyboard.getKeyboardColor() != -1) {
							paint.setColor(lightenColor(
									(int) mKeyboard.getKeyboardColor(), 0.5));
						} else {
							paint.setColor(pressedColor);
						}
						// Full alpha makes the pressed handle opaque, whatever alpha the colour
						// had.
						paint.setAlpha(255);
					}
					paint.setStyle(Paint.Style.FILL);
					invalidate();
				}
				return dragging;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					targetY = (int) (event.getRawY() - touchOffsetY);
					targetX = (int) (event.getRawX() - touchOffsetX);
					deltaY = targetY - layoutParams.topMargin;
					deltaX = targetX - layoutParams.leftMargin;
					if (Math.abs(deltaY) > 0 || Math.abs(deltaX) > 0) {
						targetY -= Integer.signum(deltaY) * Math.min(0, Math.abs(deltaY));
						targetX -= Integer.signum(deltaX) * Math.min(0, Math.abs(deltaX));
						if(snapToBounds){
							bounds = clampToParent(targetY, targetX);
							// setX and setY move the view through its translation, not its layout
							// params. This is why setKeyboard and applyDefaultLayout reset
							// translation to 0.
							view.setY(bounds.top);
							view.setX(bounds.left);
						}else{
							view.setY(targetY);
							view.setX(targetX);
						}
					}
				}
				return dragging;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					// Rebuilds the resting paint with the same colour rules as setKeyboard.
					paint = new Paint();
					paint.setStyle(Paint.Style.FILL);
					paint.setPathEffect(cornerEffect);
					paint.setAntiAlias(true);//needed so that uneven edges are harder to see
					if(mKeyboard!=null){
						if (mKeyboard.getHandleColor() != -1) {
		            		paint.setColor((int)mKeyboard.getHandleColor());
		            	} else {
		            		if (mKeyboard.getKeyboardColor() != -1) {
		                		paint.setColor((int)mKeyboard.getKeyboardColor());
		                	} else {
		                		paint.setColor(defaultColor);
		                	}
		            		
		                	if (mKeyboard.getKeyboardAlpha() != -1) {
		                		paint.setAlpha(mKeyboard.getKeyboardAlpha());
		                	}
		            	}
					}
					invalidate();
				}
				return dragging;

			default:
				// Other actions are consumed whether or not a drag is in progress.
				return true;
			}
		}
	};
	
    
    /**
     * Example: a padded parent rect with top 0 and bottom 1000, a 400 px tall view and targetY 800
     * give a top of 600.
     */
    private Rect clampToParent(int targetY, int targetX){
    	//restricts keyboard to parent's bounds. need to check the result because if the
    	// keyboard is too big vertically then the code will first set it as tall as the
    	// parent, and then below we'll do another correction to ensure the bottom
    	// is on-screen as well.    	
    	View child = this;
    	this.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int childHeight = child.getMeasuredHeight();
        int childWidth = child.getMeasuredWidth();
        int parentRight = ((View) child.getParent()).getPaddingRight();
	    int parentBottom = ((View) child.getParent()).getPaddingBottom();
	    int parentLeft = ((View) child.getParent()).getPaddingLeft();
	    int parentTop = ((View) child.getParent()).getPaddingTop();

        Rect parentRect = new Rect();
        ((View) child.getParent()).getHitRect(parentRect);
        // The hit rect is in the grandparent's coordinates; setX and setY take the parent's.
        parentRect.offsetTo(0, 0);

        parentRect.set(parentRect.left + parentLeft, parentRect.top + parentTop,
        	parentRect.right - parentRight, parentRect.bottom - parentBottom);
        
        
        
        if (targetY <= parentRect.top)
        	targetY = parentRect.top;            
        else if ((targetY + childHeight) > parentRect.bottom)            
        	targetY = parentRect.bottom - childHeight;
        
        if (targetX <= parentRect.left)
        	targetX = parentRect.left;            
        else if ((targetX + childWidth) > parentRect.right)            
        	targetX = parentRect.right - childWidth;
        
        return new Rect(targetX, targetY, targetX + childWidth, targetY + childHeight);
    }

}
