/*
 * Renders every shown window into one reused ARGB bitmap and reports it, with the view tree, ids
 * and surface bounds, through the callback. takeScreenshot sorts the windows by Z and sizes the
 * bitmap to the largest one. For each window, prepareViews then inserts wrapper views above
 * surface, texture and web views, blanks password or edit text, and makes ignored views
 * transparent. The window is drawn at its screen position, and the recorded ViewActions undo those
 * changes. Early exits and caught errors report four nulls. The option flags are set by the
 * setters and read on each capture.
 */
package com.lanviza.modules.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.InputType;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanviza.LanviZaConstants;
import com.lanviza.utils.StringConstants;
import com.lanviza.utils.ViewTree;
import com.lanviza.utils.ViewUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class ScreenshotCapturer implements ScreenshotTaker {
	
	private final ViewFilter filter;
	private final ScreenshotCallback callback;
	
	/**
	 * Reused while the size matches. The same instance goes to the callback each time, so the next
	 * capture draws over it.
	 */
	private Bitmap bitmap = null;

	/**
	 * When true, every visible EditText is blanked. When false, only visible text password fields
	 * are blanked.
	 */
	private boolean maskEditTexts = false;
	private boolean drawBackgrounds = false;
	private boolean repaintNativeScript = false;
	private boolean refreshAppBars = false;
	/**
	 * These decide whether ids and the tree reach the callback. The tree is built either way.
	 */
	private boolean collectIds = false;
	private boolean collectTree = false;


	public ScreenshotCapturer(ViewFilter filter, ScreenshotCallback callback){
		this.filter               = filter;
		this.callback             = callback;
	}

	@Override
	public void takeScreenshot(View[] windows) {

		final List<View> visibleViews = sortedVisibleViews(windows);
		// The bitmap takes the largest width and height over all visible windows. For example,
		// windows of 1080x1920 and 800x600 give a 1080x1920 bitmap.
		int width = maxWidth(visibleViews);
		int height = maxHeight(visibleViews);

		captureBitmap(width, height, filter, visibleViews, callback);

	}
	
	
	private void captureBitmap(int width, int height, ViewFilter filter, List<View> views, ScreenshotCallback callback) {
		
		try {
			
			// nothing to draw
			if (views.size() < 1) {
				callback.onScreenshot(null, null, null, null);
				return;
			}
			
			// Ignored views are hidden with setAlpha, which needs API 11. Below that, capture is
			// refused whenever any ignored id exists.
			if (Build.VERSION.SDK_INT < 11 && !filter.hasNoIgnoredIds()) {
				Log.v(LanviZaConstants.LOG_TAG, "API<11 and secure-view-id is set, won't be able to protected views. Disabling screenshots" );
				callback.onScreenshot(null, null, null, null);
				return;
			}

			if (width <= 0 || height <= 0) {
				callback.onScreenshot(null, null, null, null);
				return;			
			}
			
			
			// A size change drops the cached bitmap, so one of the exact size is allocated below.
			if (bitmap != null) {
				if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
					bitmap = null;
				}
			}
			
			if (bitmap == null) {
				try {
					bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError ome) {
					Log.e(LanviZaConstants.LOG_TAG, StringConstants.BITMAP_OUT_OF_MEMORY );
					// The bitmap is left null so the next call tries the allocation again.
					bitmap = null;
					callback.onScreenshot(null, null, null, null);
					return;
				}
			}
			
			List<ViewInfo> surfaces = new ArrayList<ViewInfo>();
							
			// The bitmap is not cleared, so pixels from the previous capture remain wherever no
			// window draws this time.
			Canvas canvas = new Canvas(bitmap);

			// Windows are drawn in sorted order, so a higher-Z window paints over a lower one.
			// Surfaces are collected from every window, including windows the filter ignores.
			for (final View view : views) {
				drawView(canvas, filter, view);
				List<ViewInfo> viewSurfaces = collectSurfaces(view);
				surfaces.addAll(viewSurfaces);
			}
			
			// Create Element Tree and gather ids
			HashSet<String> ids = new HashSet<String>();			
			ViewTree mainViewTree = ViewUtils.buildViewTree(views, filter, width, height, ids);
			
			callback.onScreenshot(bitmap , collectTree ? mainViewTree : null, collectIds ? ids:null, surfaces);
			
		} catch (final Throwable e) {
			Log.e(LanviZaConstants.LOG_TAG, StringConstants.CAPTURE_ERROR, e);
			
			callback.onScreenshot(null, null, null, null);
		}
	}
		
	
	/**
	 * Records each named surface with a positive measured size as screen-space bounds. Example:
	 * measured 300x200 at screen (40, 100) gives Rect(40, 100, 340, 300).
	 */
	private List<ViewInfo> collectSurfaces(View view) {
		List<ViewInfo> results = new ArrayList<ViewInfo>();
		List<View> surfaces = ViewUtils.findViewsByName(view, StringConstants.SURFACE_NAME );

		if (surfaces.size() == 0) {
			return results;
		}

		for (View aSurface : surfaces) {

			int width = aSurface.getMeasuredWidth();
			int height = aSurface.getMeasuredHeight();

			if (width <= 0 || height <= 0) {
				continue;
			}

			int[] viewCoords = new int[2];
			aSurface.getLocationOnScreen(viewCoords);

			Rect bounds = new Rect(viewCoords[0], viewCoords[1], viewCoords[0]
					+ width, viewCoords[1] + height);

			results.add(new ViewInfo(StringConstants.SURFACE_NAME, aSurface, bounds));
		}

		return results;
	}


	private void drawView(Canvas canvas, ViewFilter filter, View view) {
		if(filter.isIgnored(view)){
			return;
		}

		int[] viewCoords   = new int[2];
		final Matrix transform    = new Matrix();
		
		view.getLocationOnScreen(viewCoords);

		// setMatrix replaces the canvas transform with the window's screen offset, so each window
		// lands at its on-screen place in the shared bitmap.
		transform.setTranslate(viewCoords[0], viewCoords[1]);
		canvas.setMatrix(transform);

        RestoreActions restoreActions = prepareViews(view, filter, callback);
        // The finally block undoes every prepared change even if draw throws.
        try{
			view.draw(canvas);
		}finally {
			restoreViews(restoreActions);
		}
	}


	
	/**
	 * Reads the SurfaceView's holder field by reflection and swaps in the callback's wrapper,
	 * unless the field already holds a BufferedSurfaceHolder. Later captures then reuse it, and
	 * its buffer keeps the last frame. The swap is not undone after capture. Any failure,
	 * including a wrapper that is not a BufferedSurfaceHolder, returns null.
	 */
	private BufferedSurfaceHolder wrapSurfaceHolder(SurfaceView surfaceView, ScreenshotCallback callback){
		BufferedSurfaceHolder result;
		try{
			Field holderField = surfaceView.getClass().getDeclaredField(StringConstants.HOLDER_FIELD_NAME);
			holderField.setAccessible(true);
			Object holder = holderField.get(surfaceView);
			if (!(holder instanceof BufferedSurfaceHolder)){
				Log.d(LanviZaConstants.LOG_TAG, StringConstants.REPLACING_HOLDER);
				result = (BufferedSurfaceHolder) callback.wrapSurfaceHolder((SurfaceHolder) holder);
				holderField.set(surfaceView, result);
				Log.d(LanviZaConstants.LOG_TAG, StringConstants.REPLACED_HOLDER+holder);
			}else {
				result = (BufferedSurfaceHolder) holder;
			}
			holderField.setAccessible(false);
		}catch (Throwable e){
			result = null;
		}
		return result;
	}
	
	//
	// some views need to be hidden or manipulated when rendered to screen
	// we need to restore them after screenshot has been taken
	//
	
	
	private void restoreViews(RestoreActions actions) {
		// Undo actions run in the order they were added.
		for (ViewAction action : actions.actions) {
			action.remove();
		}
	}
	
	/**
	 * Applies the temporary changes for one window and returns the matching undo actions. Each
	 * wrapper is inserted at index + 1 in the original's parent, so it draws directly above it.
	 * layout is called directly so the wrapper has the original's bounds at once, without waiting
	 * for a layout pass.
	 */
	private RestoreActions prepareViews(View view, ViewFilter filter, ScreenshotCallback callback) {

		RestoreActions actions = new RestoreActions();
		
		ArrayList<SurfaceView> surfaceViews = ViewUtils.findViewsByClass(view, SurfaceView.class);
		
		for(SurfaceView surfaceView : surfaceViews){
			if(filter.isIgnored(surfaceView)) {
				continue;
			}

			if (surfaceView.willNotDraw()){
				// if original setting is willNotDraw, set WillNotDraw to false, and restore querying the setting later
				surfaceView.setWillNotDraw(false);
				ViewAction action = new SurfaceViewRestorer(surfaceView);
				actions.actions.add(action);
			}
			
			// The parent is cast to ViewGroup without a check.
			ViewGroup parentGroup = (ViewGroup) surfaceView.getParent();
            if(surfaceView instanceof GLSurfaceView){
				final int index = ViewUtils.indexInParent(surfaceView);
				GLSurfaceView glSurfaceView = (GLSurfaceView)surfaceView;
				GLSurfaceWrapperView glSurfaceWrapperView = new GLSurfaceWrapperView(surfaceView.getContext(), glSurfaceView);
				glSurfaceWrapperView.layout(
						surfaceView.getLeft(),
						surfaceView.getTop(),
						surfaceView.getRight(),
						surfaceView.getBottom());
				glSurfaceWrapperView.invalidate();

				// the wrapper goes right after the surface view in its parent, so it is drawn on top of it
				glSurfaceWrapperView.setWillNotDraw(false);
				parentGroup.addView(glSurfaceWrapperView, index + 1);
				ViewAction viewRemover = new ViewRemover(glSurfaceWrapperView);
				actions.actions.add(viewRemover);
			}

			// Views whose class name equals GL_VIEW_CLASS get a wrapper with no GLSurfaceView set.
			if(surfaceView.getClass().getName().equals(StringConstants.GL_VIEW_CLASS)) {
				ViewGroup surfaceViewParent = (ViewGroup) surfaceView.getParent();
				final int index = ViewUtils.indexInParent(surfaceView);
				GLSurfaceWrapperView glSurfaceWrapperView = new GLSurfaceWrapperView(surfaceView.getContext());
				glSurfaceWrapperView.setGlSurfaceView(null);
				glSurfaceWrapperView.layout(surfaceView.getLeft(), surfaceView.getTop(), surfaceView.getRight(), surfaceView.getBottom());
				surfaceViewParent.addView(glSurfaceWrapperView, index + 1);
				glSurfaceWrapperView.invalidate();
				ViewAction viewRemover = new ViewRemover(glSurfaceWrapperView);
				actions.actions.add(viewRemover);
			}

			// For the class named by HOLDER_VIEW_CLASS, frames are routed through a buffer, and a
			// wrapper view repaints that buffer above the surface. If wrapping returns null, the
			// view is left alone.
			if(surfaceView.getClass().getName().equals(StringConstants.HOLDER_VIEW_CLASS)) {
				BufferedSurfaceHolder surfaceHolderWrapper = wrapSurfaceHolder(surfaceView, callback);
				if (surfaceHolderWrapper != null){
					ViewGroup surfaceViewParent = (ViewGroup) surfaceView.getParent();
					final int index = ViewUtils.indexInParent(surfaceView);
					SurfaceHolderWrapperView surfaceHolderWrapperView = new SurfaceHolderWrapperView(surfaceView.getContext());
					surfaceHolderWrapperView.setSurfaceHolder(surfaceHolderWrapper);
					surfaceHolderWrapperView.layout(surfaceView.getLeft(), surfaceView.getTop(), surfaceView.getRight(), surfaceView.getBottom());
					surfaceViewParent.addView(surfaceHolderWrapperView, index + 1);
					surfaceHolderWrapperView.invalidate();
					actions.actions.add(new ViewRemover(surfaceHolderWrapperView));
				}
			}
		}		

	    // TextureView exists from API 14. Each one gets a wrapper that paints its current bitmap
	    // above it.
	    if(Build.VERSION.SDK_INT >= 14) {
		
			List<TextureView> textureViews = ViewUtils.findViewsByClass(view, TextureView.class);
			for (TextureView textureView : textureViews){
				if (filter.isIgnored(textureView)) {
					continue;
				}
				ViewGroup textureParent = (ViewGroup) textureView.getParent();
				final int index = ViewUtils.indexInParent(textureView);
				TextureViewWrapper textureViewWrapper = new TextureViewWrapper(textureView.getContext());
				textureViewWrapper.setTextureView(textureView);
				textureViewWrapper.layout(textureView.getLeft(), textureView.getTop(), textureView.getRight(), textureView.getBottom());
				textureParent.addView(textureViewWrapper, index+1);
				textureViewWrapper.invalidate();
				actions.actions.add(new ViewRemover(textureViewWrapper));

			}
	    }	
		
	    List<WebView> nativeViews = ViewUtils.findViewsByClass(view, WebView.class);
		for(WebView nView : nativeViews){	
			if(filter.isIgnored(nView)) {
				continue;
			}
			ViewGroup nViewParent = (ViewGroup) nView.getParent();
			final int index = ViewUtils.indexInParent(nView);
			WebVieWrapper nViewWrapper = new WebVieWrapper(nView.getContext());
			nViewWrapper.setOriginalView(nView);
			// setScrollX and setScrollY exist from API 14. Copying the WebView's scroll offsets
			// shifts the wrapper's drawing the same way as the original.
			if(Build.VERSION.SDK_INT >= 14){
				nViewWrapper.setScrollX(nView.getScrollX());
				nViewWrapper.setScrollY(nView.getScrollY());
			}
			nViewWrapper.layout(nView.getLeft(), nView.getTop(), nView.getRight(), nView.getBottom());
			nViewParent.addView(nViewWrapper, index+1);
			nViewWrapper.invalidate();
			
			ViewAction viewRemover = new ViewRemover(nViewWrapper);
			actions.actions.add(viewRemover);
		}
	    
		if (refreshAppBars) {
			// perform AppBarLayout refresh coming from support.design.widget
			List<LinearLayout> linearLayouts = ViewUtils.findViewsByClass(view, LinearLayout.class);
			for (LinearLayout layout : linearLayouts) {
				if (layout.getClass().getName().compareTo("android.support.design.widget.AppBarLayout") == 0) {
					// Switching to a hardware layer and straight back to the saved type leaves the
					// layer type unchanged but invalidates the layout.
					int type = layout.getLayerType();
					layout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
					layout.setLayerType(type, null);
				}
			}

		}

        // Hide input chars

	    if(!maskEditTexts){
			// only hide the text of visible password fields
			final List<TextView> textViews = ViewUtils.findViewsByClass(view, TextView.class);
			for(TextView textView : textViews){				
				// Both the TYPE_CLASS_TEXT and TYPE_TEXT_VARIATION_PASSWORD bits must be set. For
				// example, inputType 0x81 or 0x91 matches, while a number password (0x12) does
				// not.
				if ( (textView.getInputType() & (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) ) == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
					if (textView.getVisibility() == View.VISIBLE) {
						// The restorer is built before the color changes, and it runs after the
						// window is drawn.
						ViewAction etRestore = new TextColorRestorer(textView);
						textView.setTextColor(TRANSPARENT);
						actions.actions.add(etRestore);
					}
				}
			}	    	
	    }
        // In masking mode, every visible EditText is blanked regardless of its input type.
        if (maskEditTexts) {
			final List<EditText> editTexts = ViewUtils.findViewsByClass(view, EditText.class);
			for (EditText editText : editTexts) {
				if (editText.getVisibility() == View.VISIBLE) {
					ViewAction etRestore = new TextColorRestorer(editText);
					editText.setTextColor(TRANSPARENT);
					actions.actions.add(etRestore);
				}
			}
		}

        // Options
        if(drawBackgrounds){
			List<ViewGroup> viewGroups = ViewUtils.findViewsByClass(view, ViewGroup.class);
			for(ViewGroup viewGroup : viewGroups){
				// invalidateSelf asks each ViewGroup background to redraw before the window is
				// drawn.
				Drawable background = viewGroup.getBackground();
				if(background != null){
					background.invalidateSelf();					
				}
			}
        }
        if (repaintNativeScript) {
			// repaint all NativeScript views
			List<View> allViews = ViewUtils.findViewsByClass(view, View.class);
			for (View it : allViews) {
				// Only views whose class name has this prefix are invalidated.
				if (it.getClass().getName().startsWith("org.nativescript.widgets.")) {
					it.invalidate();
				}
			}
		}
        
        // Every view in this window with an ignored id is made fully transparent, not just the
        // first match, and the layout is unchanged. A window whose own id is ignored was already
        // skipped in drawView.
        for (Integer id : filter.getIgnoredIds()) {
            List<View> viewsToIgnore = ViewUtils.findViewsById(view, id.intValue());
            for (View viewToIgnore : viewsToIgnore) {
            	ViewAction viewHider = new ViewHider(viewToIgnore);
            	viewToIgnore.setAlpha(0);
            	actions.actions.add(viewHider);
            }
        }


        return actions;
    }

	/**
	 * Color value 0 with zero alpha, used to blank text while the view keeps its size and
	 * background.
	 */
	private static final int TRANSPARENT = Color.argb(0,0,0,0);

	public void setMaskEditTexts(boolean maskEditTexts) {
		this.maskEditTexts = maskEditTexts;
	}

	public void setDrawBackgrounds(boolean drawBackgrounds) {
		this.drawBackgrounds = drawBackgrounds;
	}

	public void setRepaintNativeScript(boolean repaintNativeScript) {
		this.repaintNativeScript = repaintNativeScript;
	}

	public void setRefreshAppBars(boolean refreshAppBars) {
		this.refreshAppBars = refreshAppBars;
	}

	public void setCollectIds(boolean collectIds) {
		this.collectIds = collectIds;
	}

	public void setCollectTree(boolean collectTree) {
		this.collectTree = collectTree;
	}

	/**
	 * The ordered list of undo steps built by prepareViews and replayed by restoreViews.
	 */
	private static class RestoreActions {
        public List<ViewAction> actions = new ArrayList<ViewAction>();
	}
	
	/**
	 * Zero-size windows give 0, and captureBitmap then reports nulls.
	 */
	private static int maxHeight(List<View> views) {
		int result = 0;
		for (View view : views) {
			if (result < view.getHeight()) result = view.getHeight();
		}
		return result;
	}
	
	private static int maxWidth(List<View> views) {
		int result = 0;
		for (View view : views) {
			if (result < view.getWidth()) result = view.getWidth();
		}
		return result;
	}
	
	/**
	 * Copies the array so the caller's order is not changed. On API 21+ it sorts ascending by
	 * getZ, so higher windows come last and draw on top. Arrays.sort on objects is stable, so
	 * windows with equal Z keep their given order. Only windows whose isShown is true are kept.
	 */
	private static List<View> sortedVisibleViews(View[] windows) {
	    View[] copy = Arrays.copyOf(windows, windows.length);
	    // sort views according to z-order, for builds that support it
	    if (Build.VERSION.SDK_INT >= 21) {
	        Arrays.sort(copy, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					return compareByZ((View)o1, (View)o2);
				}

				public int compareByZ(View lhs, View rhs) {
                    return Float.compare(lhs.getZ(), rhs.getZ());
                }
	        });
	    }

	    List<View> result = new ArrayList<View>();
	    for (View view : copy) {
	        if (view.isShown()) result.add(view);
	    }
	    return result;
	}


}
