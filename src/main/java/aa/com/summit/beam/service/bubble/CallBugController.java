/*
 * Runs three floating overlay bubbles (top, right and left) that show entries from a serialized
 * model list delivered in an Intent. updateContent fills the bubble views and, when the model
 * count changes, recomputes margins and edges and snaps the group to a side. showCallBug and
 * hideCallBug fade the bubbles in or out. Dragging the top bubble moves it at once, and the side
 * windows follow 50 ms later. A fling throws the whole group toward an edge, and a single tap
 * builds an Intent chosen from the state of the telephony session. The layout params, edge
 * coordinates and margins are shared by all of these paths, so relayout must add the windows
 * before any touch, snap or fling reads topParams.
 */
package aa.com.summit.beam.service.bubble;

import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.beam.views.CallBugIntermediateFragment;
import com.meldevo.beam.views.DialerInCallFragment;
import com.meldevo.beam.views.HomeActivity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.oblafen.service.listeners.ClientSession;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import oblafen.contacts.BroadworksClient;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.TelephonyService;

/**
 * Also serves as its own touch listener and gesture listener. Raw touches update the window
 * positions directly. Gestures (down, tap, fling) are forwarded from onTouch through
 * gestureDetector.
 */
public class CallBugController implements GestureDetector.OnGestureListener, View.OnTouchListener {
    Context context;
    WindowManager windowManager;
    private static String TAG = "V4BCallBug";
    /**
     * Keys for Intent extras. EXTRA_FLOATING_BUBBLES_MODEL carries the model list read by
     * updateContent, and EXTRA_PENDING_TRANSITION carries the tap point added in onSingleTapUp.
     */
    public static String EXTRA_FLOATING_BUBBLES_MODEL = "FLOATING_BUBBLES_MODEL_EXTRA";
    public static String EXTRA_PENDING_TRANSITION = "PENDING_TRANSITION_EXTRA";
    public static String EXTRA_V4B_VISIBILITY = "V4B_VISIBILITY_EXTRA";
    public static String EXTRA_APP_FOREGROUND = "APP_FOREGROUND_EXTRA";
    /**
     * Stored as the view tag while a fade runs, so that a repeated show or hide call does not
     * restart an animation already in progress.
     */
    public static String STATE_HIDING = "CALL_BUG_IS_HIDING";
    public static String STATE_SHOWING = "CALL_BUG_IS_SHOWING";
    /**
     * Maps each BubblePosition to its BubbleViews. All three entries are filled in the
     * constructor, and every other method assumes they are present.
     */
    HashMap bubbleViews;
    /**
     * The current window layout of each bubble. updateWindows replaces these objects, and onTouch
     * mutates them in place during a drag.
     */
    WindowManager.LayoutParams topParams, leftParams, rightParams;
    /**
     * Drag and fling state. windowStart and touchDownRaw are captured on ACTION_DOWN, and new
     * positions are measured as offsets from them. lastX/lastY and lastDelta describe the most
     * recent move step, from which slope is derived. The edge and margin values come from
     * applySizes and computePositions.
     */
    private float windowStartX, windowStartY, touchDownRawX, touchDownRawY,
            leftEdgeX, rightEdgeX, midX, topMargin, rightMargin, bottomMargin,
            leftMargin, lastX, lastY, lastDeltaX, lastDeltaY, slope;
    float topEdgeY, bottomEdgeY;
    private int screenWidth, screenHeight;
    private GestureDetectorCompat gestureDetector;
    private BubbleModel topModel, leftModel, rightModel;
    float topBubbleSize, sideBubbleSize;
    private boolean tapPending = false, flinging = false, dragging = false, hasSlope,
            appInForeground, hasCallId;
    /**
     * Starts at -1, but the constructor's hideCallBug sets it to 0. The first non-empty
     * updateContent therefore always counts as a change in size.
     */
    private int bubbleCount = -1;
    private ArrayList bubbleModels = new ArrayList();
    /**
     * Created on the constructing thread, so the delayed side-bubble layout runs on that thread's
     * Looper.
     */
    private Handler handler;
    BroadworksClient bubbleHelper;

    /**
     * Inflates the three bubble views and captures the display size once. Only the top view
     * receives touches, so dragging is started only from the top bubble. The windows are not added
     * here; relayout must be called to attach them.
     */
    public CallBugController(Context context) {
        this.context = context;
        // setFrameDelay is static, so this setting applies to every ValueAnimator in the process,
        // not just the ones created here.
        ValueAnimator.setFrameDelay(1);
        handler = new Handler();
        this.bubbleHelper = new BroadworksClient(context);
        bubbleViews = new HashMap();
        BubbleViews leftViews = new BubbleViews(context, BubblePosition.LEFT);
        leftViews.inflate();
        BubbleViews rightViews = new BubbleViews(context, BubblePosition.RIGHT);
        rightViews.inflate();
        BubbleViews topViews = new BubbleViews(context, BubblePosition.TOP);
        topViews.inflate();
        bubbleViews.put(BubblePosition.TOP, topViews);
        bubbleViews.put(BubblePosition.RIGHT, rightViews);
        bubbleViews.put(BubblePosition.LEFT, leftViews);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        gestureDetector = new GestureDetectorCompat(context, CallBugController.this);
        topViews.getView().setOnTouchListener(CallBugController.this);
        topBubbleSize = ((BubbleViews) bubbleViews.get(BubblePosition.TOP)).getSize();
        sideBubbleSize = ((BubbleViews) bubbleViews.get(BubblePosition.LEFT)).getSize();
        // Leaves bubbleCount at 0, so the first content update triggers the sizing and snapping in
        // onBubbleCountChanged.
        hideCallBug();
    }

    /**
     * Pass true only when the three views are already attached to the window manager, because the
     * true path removes them before adding them again. Margins come from the last bubbleCount; a
     * count outside 1 to 3 keeps the previous margins.
     */
    public void relayout(boolean isAtached) {
        applySizes(bubbleCount);
        computePositions();
        updateWindows(isAtached);
    }

    /**
     * Fades out all three bubbles and zeroes bubbleCount. The next updateContent with any
     * non-empty list therefore re-sizes and snaps the group.
     */
    public void hideCallBug() {
        Log.log(new Object[]{
                TAG, ": setCallBugInvisible"
        });
        playHideAnim(((BubbleViews) bubbleViews.get(BubblePosition.TOP)).getView());
        playHideAnim(((BubbleViews) bubbleViews.get(BubblePosition.RIGHT)).getView());
        playHideAnim(((BubbleViews) bubbleViews.get(BubblePosition.LEFT)).getView());
        bubbleCount = 0;
    }

    /**
     * min is the number of bubbles to show: 1 shows top only, 2 shows top and right, 3 shows all
     * three, and any other value hides all. When canShowCallBug refuses, the code falls through to
     * hideCallBug, which also resets bubbleCount.
     */
    public void showCallBug(int min) {
        Log.log(new Object[]{
                TAG, ": setCallBugVisible: numberOfFloatingBubbleVisible=", Integer.valueOf(min)
        });
        if (canShowCallBug()) {
            // Clearing tapPending and hiding the progress bars ends the waiting state started by
            // onSingleTapUp. Gestures reach the detector again after this.
            tapPending = false;
            ((BubbleViews) bubbleViews.get(BubblePosition.TOP)).getProgressBar().setVisibility(View.GONE);
            ((BubbleViews) bubbleViews.get(BubblePosition.TOP)).getProgressBarBack().setVisibility(View.GONE);
            ((BubbleViews) bubbleViews.get(BubblePosition.LEFT)).getProgressBarBack().setVisibility(View.GONE);
            ((BubbleViews) bubbleViews.get(BubblePosition.RIGHT)).getProgressBarBack().setVisibility(View.GONE);
            if (min == 1) {
                playShowAnim(((BubbleViews) bubbleViews.get(BubblePosition.TOP)).getView());
                playHideAnim(((BubbleViews) bubbleViews.get(BubblePosition.RIGHT)).getView());
                playHideAnim(((BubbleViews) bubbleViews.get(BubblePosition.LEFT)).getView());
            } else if (min == 2) {
                playShowAnim(((BubbleViews) bubbleViews.get(BubblePosition.TOP)).getView());
                playShowAnim(((BubbleViews) bubbleViews.get(BubblePosition.RIGHT)).getView());
                playHideAnim(((BubbleViews) bubbleViews.get(BubblePosition.LEFT)).getView());
            } else if (min == 3) {
                playShowAnim(((BubbleViews) bubbleViews.get(BubblePosition.TOP)).getView());
                playShowAnim(((BubbleViews) bubbleViews.get(BubblePosition.RIGHT)).getView());
                playShowAnim(((BubbleViews) bubbleViews.get(BubblePosition.LEFT)).getView());
            } else {
                // Unlike hideCallBug, this branch does not reset bubbleCount.
                playHideAnim(((BubbleViews) bubbleViews.get(BubblePosition.TOP)).getView());
                playHideAnim(((BubbleViews) bubbleViews.get(BubblePosition.RIGHT)).getView());
                playHideAnim(((BubbleViews) bubbleViews.get(BubblePosition.LEFT)).getView());
            }
            return;
        }
        hideCallBug();
    }

    /**
     * A null intent is ignored. Otherwise the models are placed, bound to their bubble views, and
     * the layout is redone when the number of models differs from bubbleCount. Example: four
     * models are offered TOP, RIGHT, LEFT and LEFT in that order.
     */
    public void updateContent(Intent intent) {
        Log.log(new Object[]{
                TAG, ": setCallBugContent"
        });
        if (intent != null) {
            // The extra replaces the model list that canShowCallBug and later calls read.
            bubbleModels = (ArrayList) intent.getSerializableExtra(EXTRA_FLOATING_BUBBLES_MODEL);
            Log.log(new Object[]{
                    TAG, ": setCallBugContent: floatingBubbleModelList.size()=",
                    Integer.valueOf(bubbleModels.size())
            });
            // The first model goes on top, the second to the right, the rest to the left
            Iterator iterator = bubbleModels.iterator();
            BubblePosition position = BubblePosition.TOP;
            BubbleModel prev = null;
            while (iterator.hasNext()) {
                BubbleModel model = (BubbleModel) iterator.next();
                prev = model.choosePosition(position, prev);
                // indexOf finds the first element equal to model, so the next model is offered
                // RIGHT only right after the first-index model, and every model after that is
                // offered LEFT.
                if (bubbleModels.indexOf(model) == 0) {
                    position = BubblePosition.RIGHT;
                } else {
                    position = BubblePosition.LEFT;
                }
            }
            // Set to true if any model has a non-empty avatarUrl. canShowCallBug uses this flag to
            // keep the bubbles hidden while the app is in the foreground.
            hasCallId = false;
            for (BubbleModel model : (ArrayList<BubbleModel>)bubbleModels) {
                if (model.avatarUrl != null && !model.avatarUrl.equals("")) {
                    hasCallId = true;
                }
                BubbleViews bubbleViews;
                // Each model is bound to the bubble for the position it now holds. If several
                // models end up LEFT, the last one wins both leftModel and the left views.
                if (model.position == BubblePosition.TOP) {
                    topModel = model;
                    bubbleViews = (BubbleViews) this.bubbleViews.get(BubblePosition.TOP);
                } else if (model.position == BubblePosition.RIGHT) {
                    rightModel = model;
                    bubbleViews = (BubbleViews) this.bubbleViews.get(BubblePosition.RIGHT);
                } else {
                    leftModel = model;
                    bubbleViews = (BubbleViews) this.bubbleViews.get(BubblePosition.LEFT);
                }
                Drawable background;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    background = context.getResources().getDrawable(R.drawable.aa_call_bug_badge, null);
                } else {
                    background = context.getResources().getDrawable(R.drawable.aa_call_bug_badge);
                }
                // The badge is tinted with the color resource held in model.priority and drawn
                // with SRC_ATOP, so only its opaque pixels take the color.
                background.setColorFilter(context.getResources().getColor(model.priority), PorterDuff.Mode.SRC_ATOP);
                bubbleViews.getStatusView().setBackground(background);
                bubbleViews.getStatusView().setText(model.title);
                bubbleViews.getStatusView().setBackground(background);
                bubbleViews.getStatusView().setVisibility(View.VISIBLE);
                // There are three display modes. An active model shows the conference avatar. A
                // model with a contact shows a photo or initials. Any other model ends the whole
                // method.
                if (model.active) {
                    bubbleViews.getInitialsView().setVisibility(View.INVISIBLE);
                    bubbleViews.getAvatarView().setVisibility(View.INVISIBLE);
                    bubbleViews.getConfAvatar().setVisibility(View.VISIBLE);
                } else if (model.contact != null) {
                    bubbleViews.getConfAvatar().setVisibility(View.GONE);
                    String photoId = model.contact.cacheKey;
                    String avatarId = model.contact.displayName;
                    Bitmap avatar;
                    Drawable initials;
                    // The top and side bubbles use separate caches, keyed by contact cacheKey for
                    // photos and displayName for initials, because they differ in size.
                    if (model.position == BubblePosition.TOP) {
                        avatar = ServiceManager.getInstance().getTopBitmap(photoId);
                        initials = ServiceManager.getInstance().getTopDrawable(avatarId);
                    } else {
                        avatar = ServiceManager.getInstance().getSideBitmap(photoId);
                        initials = ServiceManager.getInstance().getSideDrawable(avatarId);
                    }
                    // With neither cached, loading is handed to BubbleAvatarTask along with the
                    // target views. When a photo is cached it takes precedence over initials.
                    if (avatar == null && initials == null) {
                        new BubbleAvatarTask(CallBugController.this, model.position, model.contact, bubbleViews.getAvatarView(), bubbleViews.getInitialsView()).execute(new Void[0]);
                    } else if (avatar != null) {
                        bubbleViews.getInitialsView().setVisibility(View.INVISIBLE);
                        bubbleViews.getAvatarView().setVisibility(View.VISIBLE);
                        bubbleViews.getAvatarView().setImageBitmap(avatar);
                    } else if (initials != null) {
                        bubbleViews.getAvatarView().setVisibility(View.INVISIBLE);
                        bubbleViews.getInitialsView().setVisibility(View.VISIBLE);
                        bubbleViews.getInitialsView().setBackground(initials);
                        bubbleViews.getInitialsView().setText(AvatarUtils.getInitials(avatarId));
                    }
                } else {
                    // This returns from updateContent, not just the loop. Models after this one
                    // are not bound, and the bubbleCount check below is skipped.
                    return;
                }
            }
            // Only a change in count re-runs sizing, position computation and snapping. Updating
            // content with the same number of models leaves the bubbles where they are.
            if (bubbleCount != bubbleModels.size()) {
                onBubbleCountChanged(bubbleModels.size());
                bubbleCount = bubbleModels.size();
            }
        }
    }

    /**
     * Only stores the flag. It takes effect at the next canShowCallBug check inside showCallBug.
     */
    public void setAppForeground(boolean inForeground) {
        Log.log(new Object[]{
                TAG, ": setAppForegroundState: isAppInForeground=", Boolean.valueOf(inForeground)
        });
        appInForeground = inForeground;
    }

    /**
     * Clears the per-bubble sub-views, the models and the tap state. The window positions,
     * bubbleModels and bubbleCount are kept.
     */
    public void reset() {
        Log.log(new Object[]{
                TAG, ": reset"
        });
        for (Map.Entry entry : (Set<Map.Entry>)bubbleViews.entrySet()) {
            if (entry.getKey() == BubblePosition.TOP) {
                ((BubbleViews) entry.getValue()).getProgressBar().setVisibility(View.GONE);
            }
            ((BubbleViews) entry.getValue()).getProgressBarBack().setVisibility(View.GONE);
            ((BubbleViews) entry.getValue()).getAvatarView().setVisibility(View.INVISIBLE);
            ((BubbleViews) entry.getValue()).getInitialsView().setVisibility(View.INVISIBLE);
            ((BubbleViews) entry.getValue()).getStatusView().setVisibility(View.GONE);
        }
        topModel = null;
        leftModel = null;
        rightModel = null;
        hasCallId = false;
        tapPending = false;
    }

    /**
     * Side positions are derived from the top bubble. Example: top at x=900, y=20 with
     * topBubbleSize=150 and sideBubbleSize=90 gives right x=1005, left x=855, and y=50 for both
     * sides.
     */
    private void updateWindows(boolean relayout) {
        // Overlay windows for the three bubbles, anchored top-left; side bubbles are offset from the top one
        WindowManager.LayoutParams newTopParams = new WindowManager.LayoutParams(-2, -2, 2002, 16777224, -3);
        newTopParams.gravity = 51;
        newTopParams.x = (int) rightEdgeX;
        newTopParams.y = (int) topEdgeY;
        WindowManager.LayoutParams newRightParams = new WindowManager.LayoutParams(-2, -2, 2002, 16777224, -3);
        newRightParams.gravity = 51;
        newRightParams.x = (int) (newTopParams.x + topBubbleSize - sideBubbleSize / 2.0f);
        newRightParams.y = (int) (newTopParams.y + sideBubbleSize / 3.0f);
        WindowManager.LayoutParams newLeftParams = new WindowManager.LayoutParams(-2, -2, 2002, 16777224, -3);
        newLeftParams.gravity = 51;
        newLeftParams.x = (int) (newTopParams.x - sideBubbleSize / 2.0f);
        newLeftParams.y = (int) (newTopParams.y + sideBubbleSize / 3.0f);
        // On the relayout path the views must already be attached, or removeView fails. The top
        // view is added last so its window stacks above the two side windows.
        if (relayout) {
            windowManager.removeView(((BubbleViews) bubbleViews.get(BubblePosition.LEFT)).getView());
            windowManager.removeView(((BubbleViews) bubbleViews.get(BubblePosition.RIGHT)).getView());
            windowManager.removeView(((BubbleViews) bubbleViews.get(BubblePosition.TOP)).getView());
            windowManager.addView(((BubbleViews) bubbleViews.get(BubblePosition.LEFT)).getView(), newLeftParams);
            windowManager.addView(((BubbleViews) bubbleViews.get(BubblePosition.RIGHT)).getView(), newRightParams);
            windowManager.addView(((BubbleViews) bubbleViews.get(BubblePosition.TOP)).getView(), newTopParams);
        } else {
            // On the first attach the views are added and then set to GONE, so they stay invisible
            // until playShowAnim fades them in.
            windowManager.addView(((BubbleViews) bubbleViews.get(BubblePosition.LEFT)).getView(), newLeftParams);
            windowManager.addView(((BubbleViews) bubbleViews.get(BubblePosition.RIGHT)).getView(), newRightParams);
            windowManager.addView(((BubbleViews) bubbleViews.get(BubblePosition.TOP)).getView(), newTopParams);
            ((BubbleViews) bubbleViews.get(BubblePosition.TOP)).getView().setVisibility(View.GONE);
            ((BubbleViews) bubbleViews.get(BubblePosition.RIGHT)).getView().setVisibility(View.GONE);
            ((BubbleViews) bubbleViews.get(BubblePosition.LEFT)).getView().setVisibility(View.GONE);
        }
        // These objects are later changed in place by onTouch, and their positions are read by the
        // snap and fling animations.
        topParams = newTopParams;
        leftParams = newLeftParams;
        rightParams = newRightParams;
    }

    private void onBubbleCountChanged(int i) {
        applySizes(i);
        computePositions();
        snapToEdges();
    }

    /**
     * The values are converted to pixels with the display metrics. The right margin widens once a
     * right bubble exists, and the left margin widens when there are three bubbles, because side
     * bubbles stick out half their width past the top bubble. Counts other than 1 to 3 leave the
     * margins unchanged.
     */
    private void applySizes(int i) {
        if (i == 1) {
            rightMargin = TypedValue.applyDimension(1, 16.0f,
                    this.context.getResources().getDisplayMetrics());
            leftMargin = TypedValue.applyDimension(1, 16.0f,
                    this.context.getResources().getDisplayMetrics());
            topMargin = TypedValue.applyDimension(1, 5.0f,
                    this.context.getResources().getDisplayMetrics());
            bottomMargin = TypedValue.applyDimension(1, 40.0f,
                    this.context.getResources().getDisplayMetrics());
            return;
        } else if (i == 2) {
            rightMargin = TypedValue.applyDimension(1, 25.0f,
                    this.context.getResources().getDisplayMetrics());
            leftMargin = TypedValue.applyDimension(1, 16.0f,
                    this.context.getResources().getDisplayMetrics());
            topMargin = TypedValue.applyDimension(1, 5.0f,
                    this.context.getResources().getDisplayMetrics());
            bottomMargin = TypedValue.applyDimension(1, 40.0f,
                    this.context.getResources().getDisplayMetrics());
            return;
        } else if (i == 3) {
            rightMargin = TypedValue.applyDimension(1, 25.0f,
                    this.context.getResources().getDisplayMetrics());
            leftMargin = TypedValue.applyDimension(1, 25.0f,
                    this.context.getResources().getDisplayMetrics());
            topMargin = TypedValue.applyDimension(1, 5.0f,
                    this.context.getResources().getDisplayMetrics());
            bottomMargin = TypedValue.applyDimension(1, 40.0f,
                    this.context.getResources().getDisplayMetrics());
            return;
        } else
            return;
    }

    /**
     * Edges are the limits for the top-left corner of the top bubble, using the screen size
     * captured in the constructor. Example: width 1080, topBubbleSize 150 and rightMargin 66 give
     * rightEdgeX=864 and midX=465.
     */
    private void computePositions() {
        leftEdgeX = leftMargin;
        rightEdgeX = (float) screenWidth - topBubbleSize - rightMargin;
        topEdgeY = topMargin;
        bottomEdgeY = (float) screenHeight - topBubbleSize - bottomMargin;
        midX = ((float) screenWidth - topBubbleSize) / 2.0f;
    }

    /**
     * Does nothing while a finger is down. Otherwise it keeps the current y and sends the group to
     * the nearer side by comparing topParams.x with midX. Example: x=500 is at least 465, so it
     * goes to the right edge. topParams must already be set by updateWindows.
     */
    private void snapToEdges() {
        if (!dragging) {
            float topTargetX;
            float rightTargetX;
            float leftTargetX;
            if (topParams.x >= midX) {
                topTargetX = rightEdgeX;
                rightTargetX = (rightEdgeX + topBubbleSize) - sideBubbleSize / 2.0f;
                leftTargetX = rightEdgeX - sideBubbleSize / 2.0f;
            } else {
                topTargetX = leftEdgeX;
                rightTargetX = (leftEdgeX + topBubbleSize) - sideBubbleSize / 2.0f;
                leftTargetX = leftEdgeX - sideBubbleSize / 2.0f;
            }
            animateTopBubble(((BubbleViews) bubbleViews.get(BubblePosition.TOP)).getView(), topTargetX, topParams.y);
            animateLeftBubble(((BubbleViews) bubbleViews.get(BubblePosition.LEFT)).getView(), leftTargetX, leftParams.y);
            animateRightBubble(((BubbleViews) bubbleViews.get(BubblePosition.RIGHT)).getView(), rightTargetX, rightParams.y);
        }
    }

    /**
     * The rules are: an empty list gives false; a backgrounded app gives true; a foreground app
     * gives true only when no model has an avatarUrl. Any exception, such as a null list, is
     * caught and yields false.
     */
    private boolean canShowCallBug() {
        boolean canShow = false;
        try {
            int sizeModel = bubbleModels.size();
            if (sizeModel < 1) {
                Log.log(new Object[]{
                         TAG, ": canShowCallBug: canShowCallBug=", Boolean.valueOf(canShow),
                        ", sizeModel=", Integer.valueOf(sizeModel)
                 });
            } else {
                if (!hasCallId && appInForeground) {
                    canShow = true;
                } else if (!appInForeground) {
                    canShow = true;
                }
                Log.log(new Object[]{
                        TAG, ": canShowCallBug: canShowCallBug=", Boolean.valueOf(canShow),
                        ", hasCallId=", Boolean.valueOf(hasCallId), ", isAppInForeground=", Boolean.valueOf(appInForeground),
                        ", sizeModel=", Integer.valueOf(sizeModel)
                 });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return canShow;
    }

    /**
     * Visibility is judged from the top view alone, and a failure reads as not visible.
     */
    public boolean isVisible() {
        try {
            return ((BubbleViews) bubbleViews.get(BubblePosition.TOP)).getView().getVisibility() == View.VISIBLE;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shrinks the bubble on touch-down. The scale is restored to 1.0 by the animate*Bubble methods
     * when the group snaps or is flung.
     */
    private void shrinkBubble(View view) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.75f});
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.75f});

        AnimatorSet set = new AnimatorSet();
        set.playTogether(new Animator[]{
                anim1, anim2
        });
        set.setDuration(200L);
        set.setInterpolator(new OvershootInterpolator(2.0f));
        set.start();
    }

    /**
     * Animates from the current topParams values to the target over 600 ms. Each animated value
     * goes to the ParamXUpdaterV and ParamYClamperV listeners. The side bubbles use 900 ms, so
     * they arrive after the top one.
     */
    private void animateTopBubble(View view, float finalX, float finalY) {
        ObjectAnimator sizeAnimX = ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0f});
        ObjectAnimator sizeAnimY = ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0f});
        ValueAnimator rightAnim = ValueAnimator.ofFloat((float) topParams.x, finalX);
        ValueAnimator leftAnim = ValueAnimator.ofFloat((float) topParams.y, finalY);
        rightAnim.addUpdateListener(new ParamXUpdaterV(this, view));
        leftAnim.addUpdateListener(new ParamYClamperV(this, view));
        AnimatorSet moveAnim = new AnimatorSet();
        moveAnim.playTogether(new Animator[]{
                rightAnim, leftAnim
        });
        moveAnim.setDuration(600L);
        moveAnim.setInterpolator(new OvershootInterpolator(2.0f));
        moveAnim.start();
        AnimatorSet sizeAnim = new AnimatorSet();
        sizeAnim.playTogether(new Animator[]{
                sizeAnimX, sizeAnimY
        });
        sizeAnim.setDuration(300L);
        sizeAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        sizeAnim.start();
    }

    /**
     * Same as animateTopBubble but starts from leftParams and runs over 900 ms with the W
     * listeners.
     */
    private void animateLeftBubble(View view, float finalX, float finalY) {
        ObjectAnimator sizeAnimX = ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0f});
        ObjectAnimator sizeAnimY = ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0f});
        ValueAnimator rightAnim = ValueAnimator.ofFloat((float) leftParams.x, finalX);
        ValueAnimator leftAnim = ValueAnimator.ofFloat((float) leftParams.y, finalY);
        rightAnim.addUpdateListener(new ParamXUpdaterW(this, view));
        leftAnim.addUpdateListener(new ParamYClamperW(this, view));
        AnimatorSet moveAnim = new AnimatorSet();
        moveAnim.playTogether(new Animator[]{
                rightAnim, leftAnim
        });
        moveAnim.setDuration(900L);
        moveAnim.setInterpolator(new OvershootInterpolator(2.0f));
        moveAnim.start();
        AnimatorSet sizeAnim = new AnimatorSet();
        sizeAnim.playTogether(new Animator[]{
                sizeAnimX, sizeAnimY
        });
        sizeAnim.setDuration(300L);
        sizeAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        sizeAnim.start();
    }

    /**
     * Same as animateLeftBubble but starts from rightParams and uses the X listeners.
     */
    private void animateRightBubble(View view, float finalX, float finalY) {
        ObjectAnimator sizeAnimX = ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0f});
        ObjectAnimator sizeAnimY = ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0f});
        ValueAnimator rightAnim = ValueAnimator.ofFloat((float) rightParams.x, finalX);
        ValueAnimator leftAnim = ValueAnimator.ofFloat((float) rightParams.y, finalY);
        rightAnim.addUpdateListener(new ParamXUpdaterX(this, view));
        leftAnim.addUpdateListener(new ParamYClamperX(this, view));
        AnimatorSet moveAnim = new AnimatorSet();
        moveAnim.playTogether(new Animator[]{
                rightAnim, leftAnim
        });
        moveAnim.setDuration(900L);
        moveAnim.setInterpolator(new OvershootInterpolator(2.0f));
        moveAnim.start();
        AnimatorSet sizeAnim = new AnimatorSet();
        sizeAnim.playTogether(new Animator[]{
                sizeAnimX, sizeAnimY
        });
        sizeAnim.setDuration(300L);
        sizeAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        sizeAnim.start();
    }

    /**
     * The tag guards against restarting a fade. A fade-in starts only if the view is not VISIBLE
     * and not already tagged as showing. This method does not change the view's visibility itself.
     */
    private void playShowAnim(View view) {
        String tagState;
        boolean isViewShowing;
        Object tag = view.getTag();
        if (tag == null || !(tag instanceof String)) {
            tagState = null;
        } else {
            tagState = (String) tag;
        }
        if (tagState == null || !tagState.equals(STATE_SHOWING)) {
            isViewShowing = false;
        } else {
            isViewShowing = true;
        }
        Log.log(new Object[]{
                TAG, ": playShowFloatingBubbleAnim: isViewShowing=",
                Boolean.valueOf(isViewShowing)
        });
        if (view.getVisibility() != View.VISIBLE && !isViewShowing) {
            view.setAlpha(0.0f);
            ObjectAnimator showAnim = ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0f});
            showAnim.addListener(new ShowAnimListener(CallBugController.this, view));
            showAnim.setDuration(1000L);
            showAnim.start();
            // The tag stays STATE_SHOWING until playHideAnim replaces it with STATE_HIDING.
            view.setTag(STATE_SHOWING);
        }
    }

    /**
     * This mirrors playShowAnim. A fade-out starts only if the view is not GONE and not already
     * tagged as hiding. It runs from alpha 1 to 0 over 1000 ms.
     */
    private void playHideAnim(View view) {
        String tagState;
        boolean isViewHiding;
        Object tag = view.getTag();
        if (tag == null || !(tag instanceof String)) {
            tagState = null;
        } else {
            tagState = (String) tag;
        }
        if (tagState == null || !tagState.equals(STATE_HIDING)) {
            isViewHiding = false;
        } else {
            isViewHiding = true;
        }
        Log.log(new Object[]{
                TAG, ": playHideFloatingBubbleAnim: isViewHiding=",
                Boolean.valueOf(isViewHiding)
        });
        if (view.getVisibility() != View.GONE && !isViewHiding) {
            view.setAlpha(1.0f);
            ObjectAnimator hideAnim = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0f});
            hideAnim.addListener(new BubbleHideListener(CallBugController.this, view));
            hideAnim.setDuration(1000L);
            hideAnim.start();
            view.setTag(STATE_HIDING);
        }
    }

    /**
     * Moves the windows directly from raw coordinates and forwards the event to gestureDetector
     * unless a tap is pending. It returns false, so the event is not marked as consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            dragging = true;
            windowStartX = (float) topParams.x;
            windowStartY = (float) topParams.y;
            touchDownRawX = motionEvent.getRawX();
            touchDownRawY = motionEvent.getRawY();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            dragging = false;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            dragging = true;
            // A value of 0 counts as unset, and the current window position is used instead.
            if (lastX == 0.0f) {
                lastX = (float) topParams.x;
            }
            if (lastY == 0.0f) {
                lastY = (float) topParams.y;
            }
            // The new position is the window start plus the raw finger offset, truncated to int.
            // Example: start x 800, touch-down raw 900, current raw 850 gives newX=750.
            float newX = (float) ((int) windowStartX) + (int) (motionEvent.getRawX() - touchDownRawX);
            float newY = (float) ((int) windowStartY) + (int) (motionEvent.getRawY() - touchDownRawY);
            // Only y is clamped, to the range topEdgeY to bottomEdgeY. The side y values stay
            // sideBubbleSize/3 below the top bubble, and x is not clamped.
            if (newY < topEdgeY) {
                topParams.y = (int) topEdgeY;
                leftParams.y = (int) (topEdgeY + sideBubbleSize / 3.0f);
                rightParams.y = (int) (topEdgeY + sideBubbleSize / 3.0f);
                newY = topEdgeY;
            } else if (newY > bottomEdgeY) {
                topParams.y = (int) bottomEdgeY;
                leftParams.y = (int) (bottomEdgeY + sideBubbleSize / 3.0f);
                rightParams.y = (int) (bottomEdgeY + sideBubbleSize / 3.0f);
                newY = bottomEdgeY;
            } else {
                topParams.y = (int) newY;
                leftParams.y = (int) (newY + (sideBubbleSize / 3.0f));
                rightParams.y = (int) (newY + (sideBubbleSize / 3.0f));
            }
            topParams.x = (int) newX;
            leftParams.x = (int) (newX - sideBubbleSize / 2.0f);
            rightParams.x = (int) ((newX + topBubbleSize) - sideBubbleSize / 2.0f);
            lastDeltaX = newX - lastX;
            lastDeltaY = newY - lastY;
            // slope is the dy/dx of this single move step, and the fling uses it to pick a target.
            // A step with no horizontal change is marked as having no slope.
            if (lastDeltaX != 0.0f) {
                slope = lastDeltaY / lastDeltaX;
                hasSlope = true;
            } else {
                slope = 1.0f;
                hasSlope = false;
            }
            // Side bubbles follow the top bubble with a short delay
            WindowManager.LayoutParams leftCopyParams = new WindowManager.LayoutParams(-2, -2, 2002, 16777224, -3);
            leftCopyParams.gravity = leftParams.gravity;
            leftCopyParams.x = leftParams.x;
            leftCopyParams.y = leftParams.y;
            WindowManager.LayoutParams rightCopyParams = new WindowManager.LayoutParams(-2, -2, 2002, 16777224, -3);
            rightCopyParams.gravity = rightParams.gravity;
            rightCopyParams.x = rightParams.x;
            rightCopyParams.y = rightParams.y;
            // The side windows are laid out from snapshot copies after 50 ms, so later moves that
            // change leftParams and rightParams do not alter an update that is already posted.
            handler.postDelayed(new BubbleLayoutRunnable(CallBugController.this, leftCopyParams, rightCopyParams), 50L);
            windowManager.updateViewLayout(((BubbleViews) bubbleViews.get(BubblePosition.TOP)).getView(), topParams);
            lastX = newX;
            lastY = newY;
        }
        // The gesture detector runs before the UP check below, so onFling can set flinging first.
        // A fling then skips the snap, and the flag is cleared for the next gesture.
        if (!tapPending) {
            gestureDetector.onTouchEvent(motionEvent);
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (!flinging) {
                    snapToEdges();
                }
                flinging = false;
            }
        }
        return false;
    }

    /**
     * Runs when gestureDetector reports a down event. It re-captures the window start and shrinks
     * all three bubbles.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        windowStartX = (float) topParams.x;
        windowStartY = (float) topParams.y;
        shrinkBubble(((BubbleViews) bubbleViews.get(BubblePosition.TOP)).getView());
        shrinkBubble(((BubbleViews) bubbleViews.get(BubblePosition.LEFT)).getView());
        shrinkBubble(((BubbleViews) bubbleViews.get(BubblePosition.RIGHT)).getView());
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    /**
     * Only acts when a top model is bound. It blocks further gesture handling via tapPending and
     * shows the progress indicators, which showCallBug or reset clears, then starts the screen
     * chosen by buildTapIntent.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        Log.log(new Object[]{
                TAG, ": CallBug: onSingleTapUp"
        });
        if (topModel != null) {
            String callId = topModel.avatarUrl;
            String lineId = topModel.subtitle;
            int networkLineIndex = topModel.count;
            Log.log(new Object[]{
                    TAG, ": CallBug: onSingleTapUp: callId=", callId, " uri=", lineId,
                    " networkLineIndex=", Integer.valueOf(networkLineIndex)
            });
            tapPending = true;
            ((BubbleViews) bubbleViews.get(BubblePosition.TOP)).getProgressBar().setVisibility(View.VISIBLE);
            ((BubbleViews) bubbleViews.get(BubblePosition.LEFT)).getProgressBarBack().setVisibility(View.VISIBLE);
            ((BubbleViews) bubbleViews.get(BubblePosition.RIGHT)).getProgressBarBack().setVisibility(View.VISIBLE);
            ((BubbleViews) bubbleViews.get(BubblePosition.TOP)).getProgressBarBack().setVisibility(View.VISIBLE);
            // The transition point is the center of the top bubble. Example: x=864 with
            // topBubbleSize=150 gives 939.
            double windowX = topParams.x + (topBubbleSize / 2.0f);
            double windowY = topParams.y + (topBubbleSize / 2.0f);
            double[] pendingTransition = new double[]{
                    windowX, windowY
            };
            Intent intent = buildTapIntent();
            if (intent != null) {
                intent.putExtra(EXTRA_PENDING_TRANSITION, pendingTransition);
                context.startActivity(intent);
            } else {
                Log.log(new Object[]{
                        TAG, ": CallBug: onSingleTapUp: intent is null"
                });
            }
        }
        return false;
    }


    /**
     * Requires topModel to be non-null. It returns null when there is no client session, because
     * then no telephony service is available.
     */
    public Intent buildTapIntent() {
        String callId = topModel.avatarUrl;
        TelephonyService telephonyService;
        if (ClientSession.hasClient()) {
            telephonyService = ClientSession.getInstance().getTelephonyService();
        } else {
            telephonyService = null;
        }
        Log.log(new Object[]{
                TAG, ": CallBug: onSingleTapUp: getTappedIntent: callId=", callId,
                " telephonyService=", telephonyService
        });
        Intent intent = null;
        // A missing callId, or no session for it, leads to the intermediate screen created with
        // false.
        if (telephonyService != null && (callId == null || telephonyService.getSessionWithId(callId) == null)) {
            Log.log(new Object[]{
                    TAG, ": CallBug: onSingleTapUp: getTappedIntent: bargeOrRetrieveCall: lineEntry=",
                    topModel.contact
            });
            intent = HomeActivity.createCallBugIntermediateIntent(context, CallBugIntermediateFragment.createArguments(false), true);
        } else if (telephonyService != null) {
            MMtelSession mMtelSession = telephonyService.getSessionWithId(callId);
            // A session without active video opens the in-call screen for the top model's contact.
            if (mMtelSession == null || !mMtelSession.isVideoActive()) {
                intent = HomeActivity.createIntent(context, DialerInCallFragment.createArguments(topModel.contact, null, null, false, false), true);
            } else {
                // A side model counts as audio when its avatarUrl maps to a session whose video is
                // not active.
                boolean isAudioCallInLeftModel = leftModel != null && leftModel.avatarUrl != null && telephonyService.getSessionWithId(leftModel.avatarUrl) != null && !telephonyService.getSessionWithId(leftModel.avatarUrl).isVideoActive();
                boolean isAudioCallInRightModel = rightModel != null && rightModel.avatarUrl != null && telephonyService.getSessionWithId(rightModel.avatarUrl) != null && !telephonyService.getSessionWithId(rightModel.avatarUrl).isVideoActive();
                Log.log(new Object[]{
                        TAG, ": CallBug: onSingleTapUp: getTappedIntent: isAudioCallInLeftModel=",
                        Boolean.valueOf(isAudioCallInLeftModel), " isAudioCallInRightModel=",
                        Boolean.valueOf(isAudioCallInRightModel)
                });
                // For a video call, any audio call among the side models opens the intermediate
                // screen with true. Otherwise the video call screen opens.
                if (isAudioCallInLeftModel || isAudioCallInRightModel) {
                    intent = HomeActivity.createCallBugIntermediateIntent(context, CallBugIntermediateFragment.createArguments(true), true);
                } else {
                    intent = HomeActivity.createVideoCallIntent(context, null, true);
                }
            }
        }
        return intent;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float x, float y) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    /**
     * Acts only when either velocity exceeds 500 in magnitude. Slower flings leave flinging false,
     * so the UP handling in onTouch snaps the group instead.
     */
    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        android.util.Log.d(TAG, ": onFling: velocityX= " + velocityX + " velocityY= " + velocityY +
        " hasSlope=" + hasSlope + " slope="+slope);
        if (Math.abs(velocityX) > 500.0f || Math.abs(velocityY) > 500.0f) {
            flinging = true;
            float targetX;
            float targetY;
            // A missing slope, or a magnitude of 3 or more, counts as vertical. In that case x
            // returns to windowStartX and y goes to the bottom edge when the last step moved down
            // or stayed level, and to the top edge when it moved up.
            if (!hasSlope || Math.abs(slope) >= 3.0f) {
                // Steep or vertical drag: fling straight to the top or bottom edge
                targetX = windowStartX;
                if (lastDeltaY >= 0.0f) {
                    targetY = bottomEdgeY;
                } else {
                    targetY = topEdgeY;
                }
            } else {
                // Extend the last drag line to the left or right edge
                float b = -(slope * lastX);
                // This extends the line through (lastX, lastY) to the target edge. Example:
                // lastX=500, lastY=800, slope=0.5, moving right to 864 gives
                // targetY=800+0.5*364=982.
                float init_y = lastY + b;
                if (lastDeltaX >= 0.0f) {
                    targetX = rightEdgeX;
                } else {
                    targetX = leftEdgeX;
                }
                targetY = init_y + slope * targetX;
            }
            // The side targets keep the same offsets from the top bubble as in updateWindows.
            animateTopBubble(((BubbleViews) bubbleViews.get(BubblePosition.TOP)).getView(), targetX, targetY);
            animateLeftBubble(((BubbleViews) bubbleViews.get(BubblePosition.LEFT)).getView(), targetX - sideBubbleSize / 2.0f, targetY + (sideBubbleSize / 3.0f));
            animateRightBubble(((BubbleViews) bubbleViews.get(BubblePosition.RIGHT)).getView(), (targetX + topBubbleSize) - sideBubbleSize / 2.0f, targetY + (sideBubbleSize / 3.0f));
        }
        return false;
    }
}
