/*
 * Shows an in-app message described by a JSON payload as a circular icon that can be dragged,
 * paired with either a slide-in text callout (type 1) or a dimmed full-screen card (type 3) made
 * of hero, body and action sections. bind must run first: it reads the payload, builds the content
 * frame holding the icon and, for callouts, the callout, adds the card overlay and a hidden close
 * button, then reports the display. Icon taps toggle the content, while drags move the content
 * frame and end in snapToEdge, which either closes the view near the close button or slides it
 * back to the left edge. Callout and action clicks report events through EventTracker and open
 * deep links as ACTION_VIEW intents. Card sections read the shared fbPushCard and clip their outer
 * corners with updateCornerPath and applyClip.
 */
package com.syleza.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.syleza.sdk.LogCategory.DEVELOPER_ERRORS;
import static com.syleza.sdk.LogCategory.INCLUDE_LOCAL_DEBUG;
import static com.syleza.sdk.SdkConstants.EVENTS_TAG;
import static com.syleza.sdk.SdkConstants.EXTRA_PAYLOAD_KEY;
import static com.syleza.sdk.SdkConstants.GCM_TAG;
import static com.syleza.sdk.SdkConstants.KILL_ON_COLLAPSE_KEY;
import static com.syleza.sdk.SdkConstants.KILL_ON_DEEP_LINK_CLICK_KEY;
import static com.syleza.sdk.SdkConstants.LAST_CLICK_NOTIFICATION_KEY;
import static com.syleza.sdk.SdkConstants.NOTIFICATION_ID_KEY;
import static com.syleza.sdk.SdkConstants.RESIZE_IMAGE_KEY;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class InAppMessageView extends FrameLayout implements View.OnClickListener {
    /**
     * Set by bind and read afterwards by every nested view, so no nested view may be built before
     * bind assigns it.
     */
    protected JSONObject payload = null;
    static private String logTag = "d";
    /**
     * Sent with every event this view reports and stored as the last-clicked id on clicks.
     */
    private int notificationId;
    /**
     * Used raw as pixels for the icon margins and HeroView's text allowance, but converted through
     * dpToPx in CalloutView.
     */
    private int padding;
    private int margin;
    /**
     * Icon width and height in dp; CalloutView adds padding to it for its left margin (48 + 5 = 53
     * dp) so the bubble starts beside the icon.
     */
    private int iconSize;
    private int closeButtonSize;
    /**
     * 1 selects the callout and 3 the card; bind throws on any other value, and toggleContent does
     * nothing for them.
     */
    private int messageType;
    protected FrameLayout contentFrame;
    protected CalloutView calloutView;
    protected CardOverlay cardOverlay;
    private IconView iconView;
    private EventTracker eventTracker;
    private CloseButton closeButton;
    /**
     * fbCreative and fbPushCard are filled in the CardContainer constructor, before it builds the
     * sections that read them.
     */
    private JSONObject fbCreative;
    private JSONObject fbPushCard;
    /**
     * Static and overwritten by each new instance; IconView routes drags and taps through it
     * rather than through its enclosing instance.
     */
    private static InAppMessageView instance;
    private DisplayMetrics displayMetrics;
    private Context context;
    /**
     * Taken once, on the first touch the icon ever receives, as that touch's raw y minus the
     * margin; no method here resets it, so later drags reuse the same offset.
     */
    private Float dragOffsetY;
    /**
     * Created in the CardContainer constructor; each setId call in this class draws its id from
     * it.
     */
    private Random random;

    /**
     * Sizes are kept in dp and converted when views are built; the new view also becomes the
     * shared instance.
     */
    public InAppMessageView(Context context) {
        super(context);
        this.context = context;
        eventTracker = EventTracker.getInstance(context);
        padding = 5;
        iconSize = 48;
        closeButtonSize = 56;
        displayMetrics = context.getResources().getDisplayMetrics();
        instance = this;
    }

    /**
     * Reports a click on an action button; actionId is 1 or 2, as chosen in ActionsView.onClick.
     */
    private void sendActionEvent(String type, int actionId) {
        try {
            JSONObject params = new JSONObject();
            params.put(NOTIFICATION_ID_KEY, notificationId);
            params.put("actionId", actionId);
            eventTracker.trackEventWithParams(type, params);
        } catch (JSONException e) {
            SdkHelper.logf(INCLUDE_LOCAL_DEBUG, logTag, "JSONException - %s", e);
        }
    }

    /**
     * Does nothing for a null or empty URL. NEW_TASK lets the activity start from a context that
     * may not be an Activity, REORDER_TO_FRONT brings an existing instance forward, and a failed
     * start, such as no handler for the URL, is logged rather than thrown.
     */
    private void openDeepLink(String deepLinkUrl, Bundle fbPayload) {
        if (deepLinkUrl != null && !deepLinkUrl.equals("")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(deepLinkUrl));
            if (fbPayload != null) {
                intent.putExtras(fbPayload);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                SdkHelper.logf(DEVELOPER_ERRORS, EVENTS_TAG, "Exception `%s`", e);
            }
        }
    }

    /**
     * A null state leaves the "state" key out, since JSONObject.put with a null value removes the
     * name.
     */
    private void sendStateEvent(String type, String state) {
        try {
            JSONObject params = new JSONObject();
            params.put(NOTIFICATION_ID_KEY, notificationId);
            params.put("state", state);
            eventTracker.trackEventWithParams(type, params);
        } catch (JSONException e) {
            SdkHelper.logf(INCLUDE_LOCAL_DEBUG, logTag, "JSONException - %s", e);
        }
    }

    /**
     * Throws JSONException when the payload has no "text". The callout is added to contentFrame
     * before bind adds the icon, so the icon draws above it; "expanded" opens it at once and
     * reports an open event.
     */
    private void setupCallout() throws JSONException {
        calloutView = new CalloutView(context);
        calloutView.calloutText.setOnClickListener(this);
        String text = payload.getString("text");
        ((TextView)calloutView.calloutText).setText(text);
        if (payload.optBoolean("expanded")) calloutView.toggle();
        contentFrame.addView(calloutView);
    }

    /**
     * The overlay goes straight into this view rather than into contentFrame so it can cover the
     * whole area. Being added before contentFrame, it sits beneath it, which is why the card
     * toggle hides contentFrame while open.
     */
    private void setupCard() {
        cardOverlay = new CardOverlay(getContext());
        cardOverlay.card.setOnClickListener(this);
        addView(cardOverlay);
        if (payload.optBoolean("expanded")) {
            cardOverlay.toggle();
        }
    }

    /**
     * Marks this message as the last clicked, reports the click, then opens the payload's
     * "deepLink" with the extra payload as intent extras when that key holds a non-null object.
     */
    private void handleDeepLinkClick() throws JSONException {
        String deepLink = payload.optString("deepLink");
        SdkHelper.logf(INCLUDE_LOCAL_DEBUG, logTag, "deepLink: `%s`", deepLink);
        eventTracker.setNotificationId(LAST_CLICK_NOTIFICATION_KEY, notificationId);
        sendStateEvent("qg_inapp_clicked", null);
        Bundle b = null;
        if (!payload.isNull(EXTRA_PAYLOAD_KEY)) {
            b = SdkHelper.jsonToBundle(payload.getJSONObject(EXTRA_PAYLOAD_KEY));
        }
        openDeepLink(deepLink, b);
    }

    /**
     * Message types other than 1 and 3 never reach here, because bind rejects them.
     */
    private void toggleContent() {
        if (messageType == 1) {
            calloutView.toggle();
        } else if (messageType == 3) {
            cardOverlay.toggle();
        }
    }

    /**
     * Only hides this view; it stays attached to its parent.
     */
    private void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Moves along x only, over 125 ms; callers pass full screen width or a dragged x as start or
     * end to get a slide.
     */
    Animation createSlideAnimation(int start, int end) {
        Animation anim = new TranslateAnimation(start, end, 0, 0);
        anim.setDuration(125);
        anim.setRepeatMode(TranslateAnimation.ZORDER_NORMAL);
        return anim;
    }

    public void toggle() {
        toggleContent();
    }

    /**
     * Showing the close button here makes it appear only once a drag is under way, as a drop
     * target.
     */
    public void moveTo(float x, float y) {
        contentFrame.setY(y);
        contentFrame.setX(x);
        closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Circular icon that turns a short tap into toggle and a movement past the touch slop into a
     * drag of the whole content frame.
     */
    class IconView extends ImageView {
        private float downX = -1;
        private float downY = -1;
        private VelocityTracker velocityTracker;
        private final int touchSlop;
        private boolean dragging;

        /**
         * The side comes from iconSize converted to pixels, while the margins use padding
         * unconverted.
         */
        public IconView(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    SdkHelper.dpToPx(context, iconSize),
                    SdkHelper.dpToPx(context, iconSize)
            );
            params.setMargins(padding, 0, padding, 0);
            setLayoutParams(params);
        }

        /**
         * Crops the centre square and paints it through a clamped shader into a circle. For a
         * 200x100 image the square is 100 px, taken from x 50, and drawn as a circle of radius 50
         * at (50, 50).
         */
        private Bitmap makeCircular(Bitmap originalImage) {
            int squareSize = Math.min(originalImage.getWidth(), originalImage.getHeight());
            Bitmap croppedImage = Bitmap.createBitmap(originalImage, (originalImage.getWidth() - squareSize) / 2,
                    (originalImage.getHeight() - squareSize) / 2, squareSize, squareSize);
            // createBitmap can hand back the source itself when the crop covers all of it, so the
            // original is recycled only when a new bitmap was made.
            if (croppedImage != originalImage) {
                originalImage.recycle();
            }
            Bitmap.Config config = originalImage.getConfig() != null ? originalImage.getConfig() : Bitmap.Config.ARGB_8888;
            Bitmap output = Bitmap.createBitmap(squareSize, squareSize, config);

            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(croppedImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float r = squareSize / 2.0f;
            canvas.drawCircle(r, r, r, paint);
            croppedImage.recycle();

            return output;
        }

        /**
         * Any fetch or bitmap failure is thrown up to bind, which then fails as a whole.
         */
        private void loadIcon(String imgUrl) throws Exception {
            Bitmap bitmap = ImageLoader.fetchBitmap(InAppMessageView.this.context, imgUrl, RESIZE_IMAGE_KEY);
            bitmap = makeCircular(bitmap);
            setImageBitmap(bitmap);
            if (bitmap.getWidth() == 0 || bitmap.getHeight() == 0)
                throw new Exception("not a valid bitmap");
        }

        /**
         * Works in raw screen coordinates so moving the frame during the drag does not shift the
         * reference point; dx and dy are measured from the last ACTION_DOWN. Returning true keeps
         * the rest of the gesture coming here; an exception is logged and reported as unhandled.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            try {
                super.onTouchEvent(event);
                if (dragOffsetY == null) {
                    dragOffsetY = event.getRawY() - margin;
                }

                final int action = event.getAction();
                final float x = event.getRawX();
                final float y = event.getRawY();
                final float dx = x - downX;
                final float dy = y - downY;
                event.offsetLocation(this.getTranslationX(), this.getTranslationY());
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (velocityTracker == null) {
                            velocityTracker = VelocityTracker.obtain();
                        } else {
                            velocityTracker.clear();
                        }

                        downX = x;
                        downY = y;
                        velocityTracker.addMovement(event);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Once the finger has moved farther than the system touch slop from the
                        // down point, the gesture is a drag until release.
                        if (Math.hypot(dx, dy) > touchSlop) {
                            dragging = true;
                        }

                        if (dragging) {
                            // The frame's top stays at the same distance from the finger as on the
                            // first touch. With margin 100 and a first touch at raw y 130 the
                            // offset is 30, so a finger at raw y 500 puts the frame at y 470.
                            instance.moveTo(dx, y - dragOffsetY);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Release after a drag snaps or closes; release without one counts as a
                        // tap and toggles the content.
                        if (dragging) {
                            dragging = false;
                            instance.snapToEdge();
                        } else {
                            instance.toggle();
                        }

                        velocityTracker.recycle();
                        velocityTracker = null;
                        break;
                }

                return true;
            } catch (Exception e) {
                SdkHelper.logf(INCLUDE_LOCAL_DEBUG, GCM_TAG, "Exception in onTouchEvent : %s", e);
            }
            return false;
        }
    }

    /**
     * Text bubble placed right of the icon; it starts hidden and is opened and closed by sliding
     * it across the screen width.
     */
    class CalloutView extends FrameLayout {
        private Context hostContext;
        private View calloutText;

        public CalloutView(Context context) {
            super(context);
            hostContext = context;

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );

            int marginLeft = iconSize + padding;
            params.setMargins(SdkHelper.dpToPx(getContext(), marginLeft), 0, SdkHelper.dpToPx(getContext(), padding), 0);
            setLayoutParams(params);

            createCallout();
            ((TextView)calloutText).setEllipsize(TextUtils.TruncateAt.END);
            ((TextView)calloutText).setTextColor(Color.parseColor("#D8000000"));
            addView(calloutText);
            setVisibility(View.GONE);
        }

        /**
         * The background drawable is looked up by name in the host app's resources. API 16 and
         * later use setBackground, older versions the deprecated setBackgroundDrawable.
         */
        private void createCallout() {
            calloutText = new TextView(hostContext);
            ((TextView)calloutText).setEllipsize(TextUtils.TruncateAt.END);
            Drawable drawbale = hostContext.getResources().getDrawable(hostContext.getResources().getIdentifier("qg_inapp_callout_big", "drawable", hostContext.getPackageName()));
            if (Build.VERSION.SDK_INT >= 16)
                calloutText.setBackground(drawbale);
            else if (Build.VERSION.SDK_INT < 16)
                calloutText.setBackgroundDrawable(drawbale);
            calloutText.setVisibility(View.VISIBLE);
        }

        /**
         * Made visible before the slide starts, so the move in from the left edge is seen.
         */
        private void show() {
            calloutView.setVisibility(View.VISIBLE);
            Animation anim = createSlideAnimation(-displayMetrics.widthPixels, 0);
            this.startAnimation(anim);
        }

        /**
         * GONE is set only when the slide ends, so the bubble stays visible while it moves out.
         */
        private void hide() {
            Animation anim = createSlideAnimation(0, -displayMetrics.widthPixels);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) { /*no-op*/ }
                @Override
                public void onAnimationStart(Animation animation)  { /*no-op*/ }
                @Override
                public void onAnimationEnd(Animation animation) {
                    calloutView.setVisibility(View.GONE);
                }
            });

            this.startAnimation(anim);
        }

        /**
         * Only VISIBLE and GONE are handled, so an INVISIBLE callout is left alone. With the
         * kill-on-collapse flag the whole view is hidden at once, without waiting for the slide.
         */
        protected void toggle() {
            int visibility = this.getVisibility();
            if (visibility == View.VISIBLE) {
                hide();
                sendStateEvent("qg_inapp_toggled", "close");
                if (payload.optBoolean(KILL_ON_COLLAPSE_KEY, false)) {
                    InAppMessageView.this.hide();
                }
            } else if (visibility == View.GONE){
                sendStateEvent("qg_inapp_toggled", "open");
                show();
            }
        }
    }

    /**
     * Drop target at the bottom centre, closeButtonSize dp square and lifted by 100 raw pixels; it
     * stays hidden until a drag begins.
     */
    class CloseButton extends ImageView {
        private CloseButton(Context context) {
            super(context);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    SdkHelper.dpToPx(context, closeButtonSize),
                    SdkHelper.dpToPx(context, closeButtonSize)
            );
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            params.bottomMargin=100;
            Drawable drawable=context.getResources().getDrawable(context.getResources().getIdentifier("qg_close_button","drawable",context.getPackageName()));
            setVisibility(View.GONE);
            setImageDrawable(drawable);
            setLayoutParams(params);
        }

    }

    /**
     * Throws when "notificationId" or "icon" is missing, the icon fails to load, or the type is
     * not 1 or 3; in those cases no display event is sent. Children end up in the order card
     * overlay (type 3 only), content frame, close button, so the close button draws on top.
     */
    public void bind(JSONObject payload) throws Exception {
        this.payload = payload;
        notificationId = payload.getInt("notificationId");
        contentFrame = new FrameLayout(context);
        iconView = new IconView(context);
        String imgUrl = payload.getString("icon");
        iconView.loadIcon(imgUrl);
        // A missing type becomes -1 and falls through to the exception below.
        messageType = payload.optInt("type", -1);
        switch (messageType) {
            case 1:
                setupCallout();
                break;

            case 3:
                setupCard();
                break;

            default:
                throw new Exception("Not a valid message type");
        }

        // Added after the callout so the icon draws over it.
        contentFrame.addView(iconView);
        addView(contentFrame);

        closeButton = new CloseButton(context);
        addView(closeButton);

        // The payload margin, in pixels, is the frame's starting y and also the base for the
        // icon's drag offset.
        this.margin = payload.optInt("margin", 0);
        FrameLayout.LayoutParams paramsContentFrame = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        contentFrame.setLayoutParams(paramsContentFrame);
        contentFrame.setY(this.margin);
        sendStateEvent("qg_inapp_displayed", null);
    }

    /**
     * The "_type" default of "Color" gives a plain colour layer; "Image" loads "url"
     * center-cropped and falls back to the colour layer when the file is not found. A missing
     * "rgbaHex" means white, and Color.parseColor throws IllegalArgumentException on a malformed
     * value. The parent gets an id so sibling views can align to it.
     */
    public void addBackground(Context hostContext, FrameLayout parent, JSONObject creativeJson) {
        if (creativeJson == null) creativeJson = new JSONObject();
        if ("Image".equalsIgnoreCase(creativeJson.optString("_type", "Color"))) {

            try {
                Bitmap image = ImageLoader.fetchBitmap(hostContext, creativeJson.optString("url"), RESIZE_IMAGE_KEY);
                ImageView bgView = new ImageView(hostContext);
                bgView.setImageBitmap(image);
                bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                bgView.setId(random.nextInt());
                parent.addView(bgView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } catch (FileNotFoundException e) {
                SdkHelper.log(INCLUDE_LOCAL_DEBUG, GCM_TAG, "Exception in fetching background image setting the default background color");
                FrameLayout layer = new FrameLayout(hostContext);
                layer.setBackgroundColor(Color.parseColor(creativeJson.optString("rgbaHex", "#FFFFFF")));
                layer.setId(random.nextInt());
                parent.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else {
            FrameLayout layer = new FrameLayout(hostContext);
            layer.setBackgroundColor(Color.parseColor(creativeJson.optString("rgbaHex", "#FFFFFF")));
            layer.setId(random.nextInt());
            parent.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        parent.setId(random.nextInt());


    }

    // flags bits 1, 2, 4, 8 select the top-left, top-right, bottom-right and bottom-left corners to round
    public void updateCornerPath(boolean changed, int left, int top, int right, int bottom, RectF cornerBounds, Path clipPath, int flags, float cornerRadius) {
        // Rebuilds the clip only after a real layout change, so the previous path stays in use
        // otherwise. Bounds are in the view's own coordinates because draw receives a view-local
        // canvas. The radii are x,y pairs for top-left, top-right, bottom-right and bottom-left,
        // so flags 12 rounds only the two bottom corners.
        if (flags == 0) return;
        if (!changed) return;
        clipPath.reset();
        cornerBounds.set(0, 0, (right - left), (bottom - top));
        float[] radii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};

        if ((flags & 1) != 0) {
            radii[0] = cornerRadius;
            radii[1] = cornerRadius;
        }

        if ((flags & 2) != 0) {
            radii[2] = cornerRadius;
            radii[3] = cornerRadius;
        }
        if ((flags & 4) != 0) {
            radii[4] = cornerRadius;
            radii[5] = cornerRadius;
        }
        if ((flags & 8) != 0) {
            radii[6] = cornerRadius;
            radii[7] = cornerRadius;
        }
        clipPath.addRoundRect(cornerBounds, radii, Path.Direction.CW);
    }

    /**
     * Flags 0 means no rounding and no clipping. On an opaque canvas an alpha layer covering it is
     * saved first, then drawing is limited to the rounded path.
     */
    public void applyClip(Canvas canvas, int flags, Path clipPath) {
        if (flags == 0) return;
        if (canvas.isOpaque())
            canvas.saveLayerAlpha(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight(), 255, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
        canvas.clipPath(clipPath);
    }

    /**
     * The id is set before the null check so alignment rules can refer to the view even without
     * content. Defaults: empty text, black, size 18 in sp, the regular system font, centred; an
     * unknown font or align value falls back to the default.
     */
    public void styleText(TextView textView, JSONObject contentJson) {
        textView.setId(random.nextInt());
        if (contentJson == null) return;
        textView.setText(contentJson.optString("text", ""));
        textView.setTextColor(Color.parseColor(contentJson.optString("color", "#000000")));
        textView.setTextSize((float) contentJson.optDouble("size", 18));
        String font = contentJson.optString("font", "system-regular");
        Typeface typeface;
        if ("system-regular".equalsIgnoreCase(font)) {
            typeface = Typeface.DEFAULT;
        }

        else if ("system-light".equalsIgnoreCase(font)) {
            typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        }

        else if ("system-bold".equalsIgnoreCase(font)) {
            typeface = Typeface.DEFAULT_BOLD;
        }

        else if ("system-italic".equalsIgnoreCase(font)) {
            typeface = Typeface.defaultFromStyle(Typeface.ITALIC);
        }

        else if ("system-bolditalic".equalsIgnoreCase(font)) {
            typeface = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
        } else {
            typeface = Typeface.DEFAULT;
        }

        textView.setTypeface(typeface);
        String align = contentJson.optString("align", "center");
        if ("left".equalsIgnoreCase(align)) {
            textView.setGravity(Gravity.LEFT | Gravity.CENTER);
        } else if ("center".equalsIgnoreCase(align)) {
            textView.setGravity(Gravity.CENTER);
        } else if ("right".equalsIgnoreCase(align)) {
            textView.setGravity(Gravity.RIGHT | Gravity.CENTER);
        } else {
            textView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Pulls a frame dragged above the top back to y 0. It then measures between the frame's and
     * the close button's top-left corners; under 50 dp the message is reported closed and hidden.
     * Otherwise the frame is placed at x 0, no lower than the button's top, and slides from its
     * dragged x, such as 300, back to 0. The close button is hidden in both cases.
     */
    public void snapToEdge() {
        if (contentFrame.getY() < 0)
            contentFrame.setY(0);

        Point pointA = new Point((int) contentFrame.getX(), (int) contentFrame.getY());
        Point pointB = new Point((int) closeButton.getX() , (int) closeButton.getY()  );
        int distance = (int) Math.sqrt(Math.pow(pointA.x - pointB.x, 2) + Math.pow(pointA.y - pointB.y, 2));

        if (SdkHelper.pxToDp(context, distance) < 50) {
            sendStateEvent("qg_inapp_closed", null);
            hide();
        } else {
            contentFrame.setX(0);
            if (pointA.y > pointB.y)
                contentFrame.setY(pointB.y);
            Animation anim = createSlideAnimation(pointA.x, 0);
            contentFrame.startAnimation(anim);
        }
        closeButton.setVisibility(View.GONE);
    }

    /**
     * Handles taps on the card and on the callout text; action buttons and the dim overlay use
     * their own listeners. Any click that reaches here hides the whole view when the payload sets
     * the kill-on-deep-link-click flag.
     */
    @Override
    public void onClick(View v) {
        if (cardOverlay != null && cardOverlay.card == v) {
            toggleContent();
        } else if (calloutView != null && calloutView.calloutText == v) {
            toggleContent();
            try{
                handleDeepLinkClick();
            }catch (JSONException e){
                SdkHelper.logf(INCLUDE_LOCAL_DEBUG, logTag, "Exception - %s", e);
            }catch (Exception e1){
                SdkHelper.logf(INCLUDE_LOCAL_DEBUG, logTag, "Exception - %s", e1);
            }
        }
        if (payload.optBoolean(KILL_ON_DEEP_LINK_CLICK_KEY, false))
            hide();
    }

    /**
     * Full-size black layer at alpha 128 of 255 holding the card. It starts hidden, and a tap on
     * the dim area around the card closes it.
     */
    class CardOverlay extends RelativeLayout implements View.OnClickListener {

        private CardContainer card;

        private CardOverlay(Context context) {
            super(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            setLayoutParams(params);
            card = new CardContainer(context);
            addView(card, new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
            ));
            setVisibility(View.GONE);
            setBackgroundColor(Color.BLACK);
            getBackground().setAlpha(128);
            setOnClickListener(this);
        }

        private void show() {
            cardOverlay.setVisibility(View.VISIBLE);
            Animation anim = createSlideAnimation(-displayMetrics.widthPixels, 0);
            card.startAnimation(anim);
        }

        /**
         * When the slide ends the overlay is hidden and the icon frame shown again, undoing what
         * toggle did on open.
         */
        private void hide() {
            Animation anim = createSlideAnimation(0, -displayMetrics.widthPixels);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    cardOverlay.setVisibility(View.GONE);
                    contentFrame.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationStart(Animation animation) { /*no-op*/ }

                @Override
                public void onAnimationRepeat(Animation animation) { /*no-op*/ }
            });

            card.startAnimation(anim);
        }

        /**
         * Opening hides the icon frame so only the card and its dim backdrop show; closing brings
         * the frame back only when the slide ends.
         */
        protected void toggle() {
            int visiblity = cardOverlay.getVisibility();
            if (visiblity == View.VISIBLE) {
                sendStateEvent("qg_inapp_toggled", "close");
                hide();
                if (payload.optBoolean(KILL_ON_COLLAPSE_KEY, false))
                    InAppMessageView.this.hide();
                return;
            }

            if (visiblity == View.GONE) {
                sendStateEvent("qg_inapp_toggled", "open");
                contentFrame.setVisibility(View.GONE);
                show();
            }
        }

        @Override
        public void onClick(View v) {
            toggle();
        }
    }

    /**
     * Vertical stack holding a hero, a body and an actions section, each built only when
     * fbPushCard has that object. The payload must contain "fbCreative" with "fb_push_card", since
     * optJSONObject returns null for a missing key and the next call on it then fails.
     */
    class CardContainer extends LinearLayout {

        HeroView heroView;
        BodyView bodyView;
        ActionsView actionsView;
        Context hostContext;

        public CardContainer(Context context) {
            super(context);
            hostContext = context;
            random = new Random();
            fbCreative = payload.optJSONObject("fbCreative");
            fbPushCard = fbCreative.optJSONObject("fb_push_card");

            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER_VERTICAL);

            if (fbPushCard.optJSONObject("hero") != null) {
                heroView = new HeroView(context);
                addView(heroView, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
            }

            if (fbPushCard.optJSONObject("body") != null) {
                bodyView = new BodyView(context);
                addView(bodyView, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
            }

            if (fbPushCard.optJSONObject("actions") != null) {
                actionsView = new ActionsView(context);
                addView(actionsView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            setId(random.nextInt());
        }

        /**
         * Works in dp, capped at 400 by 700 before scaling: small scales by 0.75 and 0.7, medium
         * by 0.83 and 0.9, and large or any other value keeps the capped size. A 360 by 640 dp
         * host at medium gives 298.8 by 576.
         */
        private float[] computeCardSize(float[] hostDimensions, String sizeSpec) {
            float width = Math.min(400, hostDimensions[0]);
            float height = Math.min(700, hostDimensions[1]);
            if ("small".equalsIgnoreCase(sizeSpec)) {
                width = (float)(width*0.75);
                height = (float)(height*0.7);
            } else if ("medium".equalsIgnoreCase(sizeSpec)) {
                width = (float)(width*0.83);
                height = (float)(height*0.9);
            } else if ("large".equalsIgnoreCase(sizeSpec)) {
            }
            return new float[]{width, height};
        }

        /**
         * Card width comes from equal side padding. At density 2 and a 720 px host, medium gives
         * 298.8 dp, which is 597.6 px, so each side gets round(61.2) = 61 px. The card height only
         * limits the hero; body and actions keep their natural height.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int hostWidth = MeasureSpec.getSize(widthMeasureSpec);
            int hostHeight = MeasureSpec.getSize(heightMeasureSpec);

            float[] dimensions = computeCardSize(new float[]{hostWidth / dm.density, hostHeight / dm.density},
                    fbPushCard.optString("size", "medium")
            );
            float width = dimensions[0];
            float height = dimensions[1];

            width *= dm.density;
            height *= dm.density;

            int cardMargin = Math.round((((float) hostWidth) - width) / 2.0f);
            setPadding(cardMargin, 0, cardMargin, 0);

            if (heroView != null) {
                float idealScale = 1;
                int heroViewHeit;

                // Without a hero "height" (read as -1) the hero is first measured at WRAP_CONTENT
                // (-2) to find its natural height, which becomes the cap. With one, that value is
                // a fraction of the space left and nothing else caps it.
                if (fbPushCard.optJSONObject("hero").optDouble("height", -1) == -1) {
                    heroView.getLayoutParams().height = -2;
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    heroViewHeit = heroView.getMeasuredHeight();
                } else {
                    idealScale = (float) fbPushCard.optJSONObject("hero").optDouble("height", 1);
                    heroViewHeit = Integer.MAX_VALUE;
                }

                // Measuring with the hero at 0 gives the heights of body and actions alone, which
                // decide how much of the card height is left for the hero.
                heroView.getLayoutParams().height = 0;
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int bodyHeight = 0;
                int actionsHeight = 0;
                if (bodyView != null) {
                    bodyHeight = bodyView.getMeasuredHeight();
                }

                if (actionsView != null) {
                    actionsHeight = actionsView.getMeasuredHeight();
                }

                // For a 1152 px card with a 200 px body and 88 px of actions, 864 px remain; a
                // hero height of 0.5 gives 432, while no height keeps min(864, natural height).
                int heroHeight = Math.round(Math.round(height) - bodyHeight - actionsHeight);
                float resScale = Math.abs(idealScale);
                heroHeight = Math.round(heroHeight * resScale);
                heroViewHeit = Math.min(heroHeight, heroViewHeit);
                heroView.getLayoutParams().height = heroViewHeit;
            }

            // Final pass with the hero height settled, so every child gets its final size.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Bottom section with one or more buttons in a row or a column above a background layer. It
     * always rounds the card's bottom corners, and also the top ones when it is the only section.
     */
    class ActionsView extends RelativeLayout implements View.OnClickListener {

        RectF cornerBounds;
        Path clipPath;
        int flags = 0;
        JSONArray actionList;
        ActionButton[] buttons;
        LinearLayout buttonRow;
        JSONObject fbPayload;
        JSONObject actions;
        float cornerRadius = 0;

        public ActionsView(Context context) {
            super(context);
            flags = 0;
            if (!(fbPushCard.has("hero") || fbPushCard.has("body"))) {
                flags |= 3;
            }

            flags |= 12;

            cornerBounds = new RectF();
            clipPath = new Path();
            cornerRadius = (float) fbPushCard.optDouble("cornerRadius", 16);
            // The card-level radius is in dp, default 16, and becomes pixels here for the clip
            // path.
            cornerRadius = context.getResources().getDisplayMetrics().density * cornerRadius;

            actions = fbPushCard.optJSONObject("actions");
            int contentInset = (int) Math.round(actions.optDouble("contentInset", 0) * displayMetrics.density);
            int topInset = (int) Math.round(actions.optDouble("topInset", 0) * displayMetrics.density);
            int height = (int) Math.round(actions.optDouble("height", 44) * displayMetrics.density);
            // This local radius comes from the actions object, not the card; it shadows the field
            // and is what each button receives.
            int cornerRadius = (int) Math.round(actions.optDouble("cornerRadius", 0) * displayMetrics.density);
            buttonRow = new LinearLayout(context);

            String layoutStyle = actions.optString("layoutStyle", "horizontal");
            int marginLeft = 0;
            int marginTop = 0;
            int width = 0;

            // Vertical puts full-width buttons one under another with contentInset above every
            // button after the first. Horizontal gives each button width 0 and weight 1, so they
            // share the row equally, with contentInset to the left of all but the first.
            if ("vertical".equalsIgnoreCase(layoutStyle)) {
                buttonRow.setOrientation(LinearLayout.VERTICAL);
                marginTop = contentInset;
                width = LayoutParams.MATCH_PARENT;
            } else {
                buttonRow.setOrientation(LinearLayout.HORIZONTAL);
                marginLeft = contentInset;
            }

            // Without an "actions" array no buttons are made and buttons stays null.
            actionList = actions.optJSONArray("actions");
            fbPayload = fbCreative.optJSONObject("fb_push_payload");

            if (actionList != null) {
                buttons = new ActionButton[actionList.length()];
                for (int i = 0; i < actionList.length(); i++) {
                    buttons[i] = new ActionButton(context, actionList.optJSONObject(i), cornerRadius, contentInset);
                    buttons[i].setOnClickListener(this);

                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(width, height);
                    buttonParams.weight = 1;
                    if (i > 0) {
                        buttonParams.setMargins(marginLeft, marginTop, 0, 0);
                    }
                    buttonRow.addView(buttons[i], buttonParams);
                }
            }

            FrameLayout bgLayer = new FrameLayout(context);
            addBackground(context, bgLayer, actions.optJSONObject("background"));

            // The row needs its id before the rules below so the background can be stretched to
            // the row's top and bottom; the background is added first so it draws beneath the
            // buttons.
            buttonRow.setId(random.nextInt());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_TOP, buttonRow.getId());
            params.addRule(RelativeLayout.ALIGN_BOTTOM, buttonRow.getId());
            addView(bgLayer, params);

            buttonRow.setPadding(contentInset, topInset, contentInset, contentInset);
            addView(buttonRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            setId(random.nextInt());
            // A layout that does not draw itself has its draw override skipped, which would leave
            // the corner clip unapplied.
            setWillNotDraw(false);
        }

        @Override
        public void draw(Canvas canvas) {
            applyClip(canvas, flags, clipPath);
            super.draw(canvas);
        }

        /**
         * The first button, or the only one, opens entry 0 and reports action 1; any other button
         * opens entry 1 and reports action 2. An empty URL skips the deep link but still reports
         * the click, and the card is then closed through toggleContent.
         */
        @Override
        public void onClick(View v) {
            Bundle b = null;
            String deepLinkUrl;
            eventTracker.setNotificationId(LAST_CLICK_NOTIFICATION_KEY, notificationId);
            if (buttons.length == 1 || v == buttons[0]) {
                deepLinkUrl = actionList.optJSONObject(0).optString("url", "");
                sendActionEvent("qg_inapp_clicked", 1);
            } else {
                deepLinkUrl = actionList.optJSONObject(1).optString("url", "");
                sendActionEvent("qg_inapp_clicked", 2);
            }

            SdkHelper.logf(INCLUDE_LOCAL_DEBUG, logTag, "deepLink: `%s`", deepLinkUrl);
            if (!deepLinkUrl.equals("")) {
                if (fbPayload != null) {
                    try {
                        b = SdkHelper.jsonToBundle(fbPayload);
                    } catch (JSONException e) {
                        SdkHelper.logf(INCLUDE_LOCAL_DEBUG, logTag, "JSONException - %s", e);
                    }
                }
                openDeepLink(deepLinkUrl, b);
            }

            toggleContent();
            if (payload.optBoolean(KILL_ON_DEEP_LINK_CLICK_KEY, false))
                hide();
        }

        /**
         * Rebuilds the rounded clip path from the new bounds after the children are placed.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            updateCornerPath(changed, left, top, right, bottom, cornerBounds, clipPath, this.flags, this.cornerRadius);
        }
    }

    /**
     * Button whose fill, border and pressed shade come from JSON; a null transformation method
     * keeps the text from being uppercased by the borderless style.
     */
    class ActionButton extends Button {
        public ActionButton(Context context, JSONObject buttonJson, float cornerRadius, int contentInset) {
            super(context, null, android.R.attr.borderlessButtonStyle);
            setTransformationMethod(null);
            setPadding(0, 0, 0, 0);
            int backgroundColor = Color.parseColor(buttonJson.optString("backgroundColor", "#000000"));
            int borderWidth = (int) Math.round(buttonJson.optDouble("borderWidth", 0) * displayMetrics.density);
            int borderColor = Color.parseColor(buttonJson.optString("borderColor", "#EEEEEE"));
            // Replaces the zero padding set above, so each side gets contentInset.
            setPadding(contentInset, contentInset, contentInset, contentInset);
            setContent(buttonJson.optJSONObject("content"));
            // The pressed fill keeps hue and saturation and halves the brightness: a value of 0.8
            // becomes 0.4. The top byte of the base colour, shifted down, is passed as alpha.
            float[] hsv = new float[3];
            Color.colorToHSV(backgroundColor, hsv);
            hsv[2] *= 0.5;
            int pressedColor = Color.HSVToColor(backgroundColor >> 24, hsv);

            GradientDrawable defaultDrawable = new GradientDrawable();
            defaultDrawable.setCornerRadius(displayMetrics.density * cornerRadius);
            defaultDrawable.setShape(GradientDrawable.RECTANGLE);
            defaultDrawable.setStroke(borderWidth, borderColor);
            defaultDrawable.setColor(backgroundColor);

            GradientDrawable pressedDrawable = new GradientDrawable();
            pressedDrawable.setCornerRadius(cornerRadius * displayMetrics.density);
            pressedDrawable.setShape(GradientDrawable.RECTANGLE);
            pressedDrawable.setStroke(borderWidth, borderColor);
            pressedDrawable.setColor(pressedColor);

            // The pressed state is added first because a StateListDrawable uses the first matching
            // entry, and the wildcard matches every state.
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            bg.addState(StateSet.WILD_CARD, defaultDrawable);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                setBackground(bg);
            else setBackgroundDrawable(bg);
            setWillNotDraw(false);
        }

        /**
         * Same styling rules as styleText, but no id is assigned; null content leaves the button
         * without text.
         */
        private void setContent(JSONObject contentJson) {
            if (contentJson == null) return;

            setText(contentJson.optString("text", ""));
            setTextColor(Color.parseColor(contentJson.optString("color", "#000000")));
            setTextSize((float) contentJson.optDouble("size", 18));
            String font = contentJson.optString("font", "system-regular");
            Typeface typeface;
            if ("system-regular".equalsIgnoreCase(font)) {
                typeface = Typeface.DEFAULT;
            }

            else if ("system-light".equalsIgnoreCase(font)) {
                typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
            }

            else if ("system-bold".equalsIgnoreCase(font)) {
                typeface = Typeface.DEFAULT_BOLD;
            }

            else if ("system-italic".equalsIgnoreCase(font)) {
                typeface = Typeface.defaultFromStyle(Typeface.ITALIC);
            }

            else if ("system-bolditalic".equalsIgnoreCase(font)) {
                typeface = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
            } else {
                typeface = Typeface.DEFAULT;
            }

            setTypeface(typeface);
            String align = contentJson.optString("align", "center");
            if ("left".equalsIgnoreCase(align)) {
                setGravity(Gravity.LEFT | Gravity.CENTER);
            } else if ("center".equalsIgnoreCase(align)) {
                setGravity(Gravity.CENTER);
            } else if ("right".equalsIgnoreCase(align)) {
                setGravity(Gravity.RIGHT | Gravity.CENTER);
            } else {
                setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Middle text section over a background layer; it rounds the top corners when there is no hero
     * and the bottom ones when there are no actions.
     */
    class BodyView extends RelativeLayout {

        RectF cornerBounds;
        Path clipPath;
        int flags = 0;
        float cornerRadius = 0;
        JSONObject backgroundJson;
        JSONObject bodyJson;
        JSONObject contentJson;

        public BodyView(Context context) {
            super(context);
            // Inset comes from the card-level "contentInset", default 10 dp, and pads the text on
            // every side.
            int contentInset = (int) Math.round(fbPushCard.optDouble("contentInset", 10) * displayMetrics.density);
            bodyJson = fbPushCard.optJSONObject("body");
            backgroundJson = bodyJson.optJSONObject("background");
            contentJson = bodyJson.optJSONObject("content");

            flags = 0;
            if (!fbPushCard.has("hero")) {
                flags |= 3;
            }

            if (!fbPushCard.has("actions")) {
                flags |= 12;
            }

            cornerBounds = new RectF();
            clipPath = new Path();
            cornerRadius = (float) fbPushCard.optDouble("cornerRadius", 16);
            cornerRadius = context.getResources().getDisplayMetrics().density * cornerRadius;

            FrameLayout bgLayer = new FrameLayout(context);
            addBackground(context, bgLayer, backgroundJson);
            TextView bodyText = new TextView(context);
            styleText(bodyText, contentJson);
            bodyText.setPadding(contentInset, contentInset, contentInset, contentInset);

            // styleText and addBackground have already set ids on the text and the background
            // layer, so the background can be stretched to the text's top and bottom.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_TOP, bodyText.getId());
            params.addRule(RelativeLayout.ALIGN_BOTTOM, bodyText.getId());
            addView(bgLayer, params);

            addView(bodyText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            setId(random.nextInt());
            setWillNotDraw(false);
        }

        @Override
        public void draw(Canvas canvas) {
            applyClip(canvas, flags, clipPath);
            super.draw(canvas);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            updateCornerPath(changed, left, top, right, bottom, cornerBounds, clipPath, this.flags, this.cornerRadius);
        }
    }

    /**
     * Top section with a background layer and text placed at its top, centre or bottom; it rounds
     * all four corners when it is the only section and the top two otherwise.
     */
    class HeroView extends RelativeLayout {
        RectF cornerBounds;
        Path clipPath;
        int flags = 0;
        float cornerRadius = 0;
        FrameLayout heroLayer;
        TextView heroText;

        public HeroView(Context context) {
            super(context);
            int contentInset = (int) Math.round(fbPushCard.optDouble("contentInset", 10) * displayMetrics.density);
            JSONObject heroJson = fbPushCard.optJSONObject("hero");
            String contentAlign = heroJson.optString("contentAlign", "center");

            heroLayer = new FrameLayout(context);
            addBackground(context, heroLayer, heroJson.optJSONObject("background"));
            heroText = new TextView(context);
            styleText(heroText, heroJson.optJSONObject("content"));

            flags = 0;
            if (!fbPushCard.has("body") && !fbPushCard.has("actions")) {
                flags |= 15;
            } else {
                flags |= 3;
            }

            cornerBounds = new RectF();
            clipPath = new Path();
            cornerRadius = (float) fbPushCard.optDouble("cornerRadius", 16);
            cornerRadius = context.getResources().getDisplayMetrics().density * cornerRadius;

            addView(heroLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(contentInset, contentInset, contentInset, contentInset);
            // heroLayer already has an id from addBackground, so it can be an alignment anchor;
            // any other contentAlign value centres the text vertically.
            if ("top".equalsIgnoreCase(contentAlign)) {
                params.addRule(RelativeLayout.ALIGN_TOP, heroLayer.getId());
            } else if ("center".equalsIgnoreCase(contentAlign)) {
                params.addRule(RelativeLayout.CENTER_VERTICAL);
            } else if ("bottom".equalsIgnoreCase(contentAlign)) {
                params.addRule(RelativeLayout.ALIGN_BOTTOM, heroLayer.getId());
            } else {
                params.addRule(RelativeLayout.CENTER_VERTICAL);
            }

            addView(heroText, params);
            setId(random.nextInt());
            setWillNotDraw(false);
        }

        @Override
        public void draw(Canvas canvas) {
            applyClip(canvas, flags, clipPath);
            super.draw(canvas);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            updateCornerPath(changed, left, top, right, bottom, cornerBounds, clipPath, this.flags, this.cornerRadius);
        }

        /**
         * The background layer is measured at MATCH_PARENT first to get its own height, then set
         * to the larger of that and the text height plus twice the raw padding, so the text always
         * fits inside it. Without layout params yet it just measures normally.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            if (heroLayer != null && heroText != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)heroLayer.getLayoutParams();
                if (params == null) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }
                params.height = -1;
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int assetHeight = heroLayer.getMeasuredHeight();
                int contetnHeight = heroText.getMeasuredHeight() + padding * 2;

                SdkHelper.log(INCLUDE_LOCAL_DEBUG, GCM_TAG, "assetHeight : " + assetHeight);
                SdkHelper.log(INCLUDE_LOCAL_DEBUG, GCM_TAG, "contentHeignt : " + contetnHeight);


                params.height = Math.max(assetHeight, contetnHeight);
                SdkHelper.log(INCLUDE_LOCAL_DEBUG, GCM_TAG, "params height : " + params.height);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
