/*
 * Lets the user erase pixels from a working copy of a bitmap with a finger, and rebuilds that copy
 * for undo and redo. init reads the screen size first; initViews then wires the views and
 * listeners, stores the source bitmap and calls setBitMap, which scales the source down if needed
 * and sets up bitmapMaster as the displayed, editable canvas. One-finger touches become Paths in
 * bitmap coordinates: they are painted transparent on bitmapMaster while moving and are stored
 * with their widths on release, while two-finger touches go to touchImageView for panning. Undo
 * and redo move entries between the two path lists and repaint from lastEditedBitmap through
 * UpdateCanvas. makeHighResolutionOutput carries the erasures over to the full-size source, and
 * savePhoto writes a bitmap as a PNG and has the media scanner index it.
 */
package com.lanritec.huanfaxing.ui.activity.eidt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.lanritec.huanfaxing.R;
import com.lanritec.huanfaxing.base.BaseActivity;
import com.lanritec.huanfaxing.ui.widget.eraser.BrushImageView;
import com.lanritec.huanfaxing.ui.widget.eraser.TouchImageView;
import com.lanritec.huanfaxing.ui.widget.fangdajing.DisplayUtil;
import com.lanritec.huanfaxing.ui.widget.fangdajing.MagnifierAutoLayout;
import com.lanritec.huanfaxing.ui.widget.fangdajing.MagnifierBuilder;
import com.lanritec.huanfaxing.ui.widget.sticker.Sticker;
import com.lanritec.huanfaxing.ui.widget.sticker.StickerView;
import com.lanritec.huanfaxing.utils.AnimateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

public class EditEraserControl {

    /**
     * Gesture state set by the touch listener: 0 when idle, 1 during a one-finger erase stroke, 2
     * while panning. MOVE events draw only in state 1.
     */
    private int MODE;

    private TouchImageView touchImageView;
    private BrushImageView brushImageView;
    private BrushImageView brushPreviewImageView;
    private StickerView rlImageViewContainer;
    private MagnifierAutoLayout mMagnifierAutoLayout;

    /**
     * Bitmap shown in touchImageView and erased live; UpdateCanvas rebuilds it from
     * lastEditedBitmap plus the committed paths.
     */
    private Bitmap bitmapMaster;

    /**
     * Canvas bound to bitmapMaster; setBitMap creates it right after bitmapMaster, so it has to be
     * recreated whenever bitmapMaster is replaced.
     */
    private Canvas canvasMaster;
    /**
     * Set once a stroke has reached initialDrawingCountLimit move events. While it is true, events
     * with more than one pointer keep erasing instead of switching to panning. It is cleared on
     * every DOWN and UP.
     */
    private boolean isMultipleTouchErasing;

    /**
     * Last touch position in view coordinates, updated on each MOVE of an erase stroke.
     */
    private float currentx, currenty;

    /**
     * Stroke width in bitmap pixels for the current stroke. It is fixed at DOWN as brushSize
     * divided by the zoom, so the width on screen stays the same at any zoom.
     */
    private int updatedBrushSize;


    /**
     * Mutable base image that the committed paths are replayed onto. Strokes pushed out by
     * undoLimit are painted into it for good, so they can no longer be undone.
     */
    private Bitmap lastEditedBitmap;
    /**
     * Full-size source passed to initViews; makeHighResolutionOutput works at its dimensions.
     */
    private Bitmap originalBitmap;
    /**
     * Either a scaled-down copy of originalBitmap or, when no scaling is needed, the very same
     * object as originalBitmap.
     */
    private Bitmap resizedBitmap;
    /**
     * Filled by makeHighResolutionOutput. savePhoto recycles the bitmap it writes, so after a save
     * through the async tasks this field refers to a recycled bitmap.
     */
    public Bitmap highResolutionOutput;


    /**
     * Stroke widths index-aligned with paths. Every add, remove and clear on one list is mirrored
     * on the other, and UpdateCanvas relies on that alignment.
     */
    private Vector<Integer> brushSizes;

    /**
     * Widths for redoPaths, index-aligned with them in the same way.
     */
    private Vector<Integer> redoBrushSizes;

    /**
     * Screen offset of the image area. setOffset copies it into both brush views, and every touch
     * passes it to the magnifier.
     */
    private float leftMargin, topMargin;

    /**
     * Box that resizeBitmapByCanvas fits the source into: the screen width, and the container
     * height, which initViews sets to the screen height.
     */
    private int imageViewWidth, imageViewHeight;


    /**
     * Stroke being built by the current touch. On commit it moves into paths and is replaced by a
     * fresh Path.
     */
    private Path drawingPath;

    /**
     * Display size in pixels, filled by init and read by initViews, so init must run first.
     */
    private Point mainViewSize;

    /**
     * Committed strokes in bitmap coordinates, oldest first, kept to at most undoLimit entries.
     */
    private ArrayList<Path> paths;

    /**
     * Strokes removed by undo, most recent last; emptied when a new stroke starts.
     */
    private ArrayList<Path> redoPaths;

    /**
     * Number of MOVE events in the current stroke, counted up to initialDrawingCountLimit.
     */
    private int initialDrawingCount;
    /**
     * After 20 move events a stroke counts as deliberate: a second finger no longer discards it or
     * turns it into a pan.
     */
    private int initialDrawingCountLimit = 20;

    /**
     * Vertical shift subtracted from touch y before mapping to the bitmap, and passed to the brush
     * views; nothing here assigns it, so it stays 0.
     */
    private int offset = 0;

    /**
     * True only when resizeBitmapByCanvas made a scaled copy; makeHighResolutionOutput then maps
     * the edits back up to the source size.
     */
    private boolean isImageResized;

    private MediaScannerConnection msConn;

    /**
     * Whether any point of the current stroke fell strictly inside the bitmap. Strokes that stayed
     * outside are not committed.
     */
    private boolean isTouchOnBitmap;

    /**
     * Largest number of undoable strokes kept in paths.
     */
    private int undoLimit = 10;
    public View mIvEraserCancel, mIvEraserSure, mLlEraser, mLlHair, mIvHairEraser;
    private ImageView ivUndo, ivRedo;
    private SeekBar sbOffset;
    private SeekBar sbWidth;
    /**
     * Brush width in screen pixels. The seek bar maps progress 0..150 to 20..170.
     */
    private float brushSize = 70;

    private BaseActivity mActivity;

    /**
     * Must run before initViews. It creates the path and width lists and fills mainViewSize, which
     * initViews reads to size the container and the fitting box.
     */
    public void init(BaseActivity activity) {
        mActivity = activity;
        paths = new ArrayList<Path>();
        redoPaths = new ArrayList<Path>();
        brushSizes = new Vector<Integer>();
        redoBrushSizes = new Vector<Integer>();
        MODE = 0;
        drawingPath = new Path();

        Display display = mActivity.getWindowManager().getDefaultDisplay();

        mainViewSize = new Point();

        display.getSize(mainViewSize);
    }

    /**
     * Gate for the touch listener: while false, touches on the image erase nothing and only lock
     * the sticker container.
     */
    public boolean mCanClear = false;

    /**
     * Keeps mCanClear and the container's eraser and lock flags in step.
     */
    private void setEraserViewShow(boolean show) {
        mCanClear = show;
        rlImageViewContainer.setEraserShow(show);
        rlImageViewContainer.setLocked(show);
    }

    /**
     * Both brush views get the same margins, so the cursor and its preview line up over the image
     * area.
     */
    public void setOffset(float _leftMargin, float _topMargin) {
        leftMargin = _leftMargin;
        topMargin = _topMargin;
        brushImageView.leftMargin = leftMargin;
        brushImageView.topMargin = topMargin;
        brushImageView.invalidate();

        brushPreviewImageView.leftMargin = leftMargin;
        brushPreviewImageView.topMargin = topMargin;
        brushPreviewImageView.invalidate();
    }


    /**
     * Stores the views, wires every listener, then loads the bitmap. The order at the end matters:
     * originalBitmap must be set before setBitMap scales it and builds the canvases, and
     * updateBrush then centres the cursor on the screen.
     */
    public void initViews(
            TouchImageView touchImageView,
            BrushImageView brushImageView,
            BrushImageView brushPreviewImageView,
            StickerView rlImageViewContainer,
            MagnifierAutoLayout mMagnifierAutoLayout,
            ImageView ivUndo,
            ImageView ivRedo,
            SeekBar sbWidth,
            View mIvEraserCancel,
            View mIvEraserSure,
            View mIvHairEraser,
            View mLlEraser,
            View mLlHair,
            View rv_edit_color, Bitmap bitmap) {


        this.touchImageView = touchImageView;
        this.brushImageView = brushImageView;
        this.brushPreviewImageView = brushPreviewImageView;
        this.rlImageViewContainer = rlImageViewContainer;
        this.mMagnifierAutoLayout = mMagnifierAutoLayout;
        this.ivUndo = ivUndo;
        this.ivRedo = ivRedo;
        this.sbWidth = sbWidth;
        this.mIvEraserCancel = mIvEraserCancel;
        this.mIvEraserSure = mIvEraserSure;
        this.mLlEraser = mLlEraser;
        this.mIvHairEraser = mIvHairEraser;
        this.mLlHair = mLlHair;

        // The container is forced to the full display height, and that height becomes the fitting
        // height used by resizeBitmapByCanvas.
        rlImageViewContainer.getLayoutParams().height = mainViewSize.y;

        imageViewWidth = mainViewSize.x;

        imageViewHeight = rlImageViewContainer.getLayoutParams().height;

        rlImageViewContainer.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                // Adding or touching a sticker unlocks the container so the sticker can be moved,
                // even if erase mode had locked it.
                if (rlImageViewContainer.isLocked()) {
                    rlImageViewContainer.setLocked(false);
                }
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {


            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {

                // Deleting a sticker hides the colour panel passed in as rv_edit_color.
                AnimateUtils.fadeOutGone(rv_edit_color);
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
                if (rlImageViewContainer.isLocked()) {
                    rlImageViewContainer.setLocked(false);
                }
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

            }
        });

        MagnifierBuilder builder =
                new MagnifierBuilder(mActivity)
                        .widthMagnifierRadius(DisplayUtil.dip2px(mActivity, 50))
                        .widthMagnifierScaleRate(1.5f)
                        .widthMagnifierShouldAutoMoveMagnifier(true)
                        .widthMagnifierStrokeWidth(DisplayUtil.dip2px(mActivity, 5))
                        .widthMagnifierLeftSpace(DisplayUtil.dip2px(mActivity, 10))
                        .widthMagnifierTopSpace(DisplayUtil.dip2px(mActivity, 100));
        mMagnifierAutoLayout.setMagnifierBuilder(builder);

        mIvHairEraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the eraser toolbar in place of the hair toolbar and turns erasing on.
                AnimateUtils.fadeIn(mLlEraser);
                AnimateUtils.fadeOut(mLlHair);


                setEraserViewShow(true);
            }
        });

        mIvEraserCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no committed strokes there is nothing to lose, so cancel leaves at once;
                // otherwise a dialog asks first. Either way the path lists are cleared and
                // bitmapMaster is repainted from lastEditedBitmap. Strokes already merged into it
                // by the undo limit therefore survive a cancel.
                if (paths.isEmpty()) {
                    AnimateUtils.fadeOut(mLlEraser);
                    AnimateUtils.fadeIn(mLlHair);


                    resetPathArrays();
                    resetRedoPathArrays();
                    UpdateCanvas();

                    setEraserViewShow(false);
                } else {
                    CustomDialog dialog = CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_exit) {
                        @Override
                        public void onBind(final CustomDialog cd, View v) {
                            TextView tv_exit_msg = v.findViewById(R.id.tv_exit_msg);

                            tv_exit_msg.setText("确定放弃当前操作？");

                            TextView tv_exit_sure = v.findViewById(R.id.tv_exit_sure);

                            TextView tv_exit_cancel = v.findViewById(R.id.tv_exit_cancel);

                            tv_exit_sure.setOnClickListener(v1 -> {
                                AnimateUtils.fadeOut(mLlEraser);
                                AnimateUtils.fadeIn(mLlHair);

                                setEraserViewShow(false);

                                resetPathArrays();
                                resetRedoPathArrays();
                                UpdateCanvas();

                                cd.dismiss();

                            });

                            tv_exit_cancel.setOnClickListener(v1 -> {

                                cd.dismiss();

                            });
                        }
                    });

                    dialog.setAlign(CustomDialog.ALIGN.CENTER);

                    dialog.setMaskColor(ContextCompat.getColor(mActivity, R.color.black30));
                }

            }
        });

        mIvEraserSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm leaves erase mode but keeps the erased pixels on bitmapMaster and the
                // undo history.
                AnimateUtils.fadeOut(mLlEraser);
                AnimateUtils.fadeIn(mLlHair);


                setEraserViewShow(false);
            }
        });

        ivUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undo();
            }
        });

        ivRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redo();
            }
        });

        touchImageView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // Outside erase mode every touch is consumed here, so neither erasing, panning nor
                // the magnifier reacts.
                if (!mCanClear) {
                    rlImageViewContainer.setLocked(true);
                    return true;
                }

                // handle touch events here
                int action = event.getAction();

                // One finger erases and more fingers pan, unless the stroke has passed the initial
                // move count; then isMultipleTouchErasing keeps it erasing.
                if (event.getPointerCount() == 1 || isMultipleTouchErasing) { // single touch
                    if (action == MotionEvent.ACTION_DOWN) {
                        brushImageView.setVisibility(View.VISIBLE);
                        brushPreviewImageView.setVisibility(View.VISIBLE);

                        isTouchOnBitmap = false;

                        // touchImageView also receives the DOWN, so it has seen the first pointer
                        // if a second finger later turns the gesture into a pan.
                        touchImageView.onTouchEvent(event);

                        MODE = 1;

                        initialDrawingCount = 0;
                        isMultipleTouchErasing = false;

                        // Maps the touch to bitmap coordinates, starts the path there and fixes
                        // this stroke's width.
                        moveTopoint(event.getX(), event.getY());

                        updateBrush(event.getX(), event.getY());

                    } else if (action == MotionEvent.ACTION_MOVE) {

                        if (MODE == 1) {
                            currentx = event.getX();
                            currenty = event.getY();
                            updateBrush(currentx, currenty);
                            // Extends the path, then repaints the whole path so far onto
                            // bitmapMaster.
                            lineTopoint(bitmapMaster, currentx, currenty);
                            drawOnTouchMove();
                        }

                    } else if (action == MotionEvent.ACTION_UP | action == MotionEvent.ACTION_POINTER_UP) {
                        // On release, the stroke is committed only if it was an erase stroke that
                        // reached the bitmap.
                        brushImageView.setVisibility(View.INVISIBLE);
                        brushPreviewImageView.setVisibility(View.INVISIBLE);

                        if (MODE == 1) {
                            // isTouchOnBitmap keeps strokes that never reached the bitmap out of
                            // the undo history.
                            if (isTouchOnBitmap) {
                                addDrawingPathToArrayList();
                            }
                        }

                        isMultipleTouchErasing = false;
                        initialDrawingCount = 0;

                        MODE = 0;

                        setUndoRedoBg();
                    }

                } else { // Two finger touch - panning mode
                    // check to update the bitmapMaster according to lower limit of number of path last updated
                    if (initialDrawingCount > 0) {
                        // A second finger that lands early in a stroke discards the stroke.
                        // UpdateCanvas repaints from the committed state, wiping the partial
                        // stroke's pixels, and the path is reset. Example: after 5 moves,
                        // initialDrawingCount is 5 and those 5 segments vanish. After 20 moves
                        // this branch is no longer reached.
                        UpdateCanvas();
                        drawingPath.reset();
                        initialDrawingCount = 0;
                    }
                    touchImageView.onTouchEvent(event);

                    MODE = 2;
                }

                // Runs after both branches, so lifting a finger after panning also returns to the
                // idle state.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                    MODE = 0;
                }

                // Every event that gets this far, whether erasing or panning, updates the
                // magnifier.
                mMagnifierAutoLayout.setTouch(leftMargin, topMargin, event, rlImageViewContainer);

                return true;
            }
        });

        // Progress 0..150 plus 20 gives widths 20..170, so the default of 70 starts the bar at 50.
        sbWidth.setMax(150);

        sbWidth.setProgress((int) (brushSize - 20));

        sbWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                brushImageView.setVisibility(View.INVISIBLE);
                brushPreviewImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                brushImageView.setVisibility(View.VISIBLE);
                brushPreviewImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The new width reaches the bitmap only on the next stroke, since updatedBrushSize
                // is fixed at each DOWN.
                brushSize = progress + 20;
                updateBrushWidth();
            }

        });


        originalBitmap = bitmap;
        setBitMap();
        updateBrush(mainViewSize.x / 2, mainViewSize.y / 2);
    }

    public Bitmap getHighResolutionOutput() {
        return highResolutionOutput;
    }

    /**
     * Clears the history in both directions and greys out both buttons. The pixels on bitmapMaster
     * are left as they are, so callers that want them restored call UpdateCanvas.
     */
    public void resetPathArrays() {
        ivUndo.setEnabled(false);
        ivRedo.setEnabled(false);
        ivUndo.setBackground(ContextCompat.getDrawable(mActivity, R.mipmap.ic_edit_eraser_undo));
        ivRedo.setBackground(ContextCompat.getDrawable(mActivity, R.mipmap.ic_edit_eraser_do));

        paths.clear();
        brushSizes.clear();
        redoPaths.clear();
        redoBrushSizes.clear();
    }

    /**
     * Called by moveTopoint when a new stroke starts, because a new stroke invalidates the redo
     * history.
     */
    public void resetRedoPathArrays() {
        ivRedo.setEnabled(false);
        ivRedo.setBackground(ContextCompat.getDrawable(mActivity, R.mipmap.ic_edit_eraser_do));

        redoPaths.clear();
        redoBrushSizes.clear();
    }

    /**
     * Moves the newest stroke and its width to the redo lists, then rebuilds bitmapMaster without
     * it. Example: with 3 paths, index 2 moves; with 1 path the undo button is also disabled,
     * because the list becomes empty. With no paths nothing changes.
     */
    public void undo() {
        int pathsCount = paths.size();
        if (pathsCount != 0) {
            if (pathsCount == 1) {

                ivUndo.setEnabled(false);
                ivUndo.setBackground(ContextCompat.getDrawable(mActivity, R.mipmap.ic_edit_eraser_undo));

            }
            redoPaths.add(paths.remove(pathsCount - 1));
            redoBrushSizes.add(brushSizes.remove(pathsCount - 1));
            if (!ivRedo.isEnabled()) {
                ivRedo.setEnabled(true);
                ivRedo.setBackground(ContextCompat.getDrawable(mActivity, R.mipmap.ic_redo_black));

            }
            UpdateCanvas();
        }
        setUndoRedoBg();
    }

    /**
     * Mirror of undo: the last entry of redoPaths, the most recently undone stroke, goes back to
     * the end of paths and is replayed.
     */
    public void redo() {
        int redoPathsCount = redoPaths.size();
        if (redoPathsCount != 0) {
            if (redoPathsCount == 1) {

                ivRedo.setEnabled(false);
                ivRedo.setBackground(ContextCompat.getDrawable(mActivity, R.mipmap.ic_edit_eraser_do));

            }
            paths.add(redoPaths.remove(redoPathsCount - 1));
            brushSizes.add(redoBrushSizes.remove(redoPathsCount - 1));
            if (!ivUndo.isEnabled()) {
                ivUndo.setEnabled(true);
                ivUndo.setBackground(ContextCompat.getDrawable(mActivity, R.mipmap.ic_undo_black));

            }
            UpdateCanvas();
        }
        setUndoRedoBg();
    }

    /**
     * Rebuilds the working bitmaps from originalBitmap and drops all history. lastEditedBitmap is
     * a mutable copy because strokes are later merged into it. bitmapMaster starts as another copy
     * of it, which is shown and erased live.
     */
    public void setBitMap() {
        isImageResized = false;
        // set the image and canvas for the bitmapMaster

        if (resizedBitmap != null) {
            resizedBitmap.recycle();
            resizedBitmap = null;
        }

        if (bitmapMaster != null) {
            bitmapMaster.recycle();
            bitmapMaster = null;
        }

        canvasMaster = null;

        // resizeBitmapByCanvas sets isImageResized when it scales, which is why the flag is
        // cleared first.
        resizedBitmap = resizeBitmapByCanvas();
        lastEditedBitmap = resizedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        bitmapMaster = Bitmap.createBitmap(lastEditedBitmap.getWidth(), lastEditedBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        canvasMaster = new Canvas(bitmapMaster);
        canvasMaster.drawBitmap(lastEditedBitmap, 0, 0, null);
        touchImageView.setImageBitmap(bitmapMaster);

        resetPathArrays();

        touchImageView.setPan(false);

        brushImageView.invalidate();
        brushPreviewImageView.invalidate();
    }


    //method to RE-SIZE original bitmap by canvas
    public Bitmap resizeBitmapByCanvas() {
        // Fits the source into imageViewWidth by imageViewHeight, keeping the aspect ratio: wider
        // images are fitted by width, all others by height. Example: 4000x3000 with a width of
        // 1080 gives 1080x810 and a scale of 0.27.
        float targetWidth, targetHeight;
        float width = originalBitmap.getWidth();
        float height = originalBitmap.getHeight();

        if (width > height) {
            targetWidth = imageViewWidth;
            targetHeight = (imageViewWidth * height) / width;
        } else {
            targetHeight = imageViewHeight;
            targetWidth = (imageViewHeight * width) / height;
        }

        // Never scales up. If the fitted size exceeds the source in either dimension, the source
        // itself is returned and isImageResized stays false. Example: 800x600 with a width of 1080
        // gives a target width of 1080, which is more than 800.
        if ((targetWidth > width) || (targetHeight > height))
            return originalBitmap;


        // Float sizes are truncated to whole pixels here.
        Bitmap resized = Bitmap.createBitmap((int) targetWidth, (int) targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resized);

        float scaleRatio = targetWidth / width;

        Matrix matrix = new Matrix();
        // postTranslate followed by preScale scales points first and shifts them after. The shift
        // centres the scaled height in targetHeight; it is about 0, because targetHeight came from
        // the same ratio.
        matrix.postTranslate(0, (targetHeight - (height * scaleRatio)) / 2);
        matrix.preScale(scaleRatio, scaleRatio);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(originalBitmap, matrix, paint);

        isImageResized = true;

        return resized;

    }

    //method to move the drawing path to POINT
    private void moveTopoint(float x, float y) {
        // Converts view coordinates to bitmap coordinates by removing touchImageView's translation
        // and dividing by its zoom. Example: x 540, translation x 40 and zoom 2 give px 250.
        float currentZoom = getImageViewZoom();

        float pointy = y - offset;
        int px, py;

        //clear the redo paths
        if (redoPaths.size() > 0) {
            // Starting a new stroke drops the redo history.
            resetRedoPathArrays();
        }

        PointF translation = getImageViewTranslation();

        px = (int) ((x - translation.x) / currentZoom);
        py = (int) ((pointy - translation.y) / currentZoom);

        drawingPath.moveTo(px, py);

        // Example: brushSize 70 at zoom 2 gives 35 bitmap pixels, which appear 70 wide on screen.
        updatedBrushSize = (int) (brushSize / currentZoom);

    }

    // method to create line path to POINT
    // need to use isTouchOnBitmap for checking occurrence of touch over the Bitmap
    private void lineTopoint(Bitmap updatedBitmap, float x, float y) {
        // Counts moves up to the limit. On the 20th, the stroke is locked into erasing, so extra
        // fingers from then on do not turn it into a pan.
        if (initialDrawingCount < initialDrawingCountLimit) {
            ++initialDrawingCount;
            if (initialDrawingCount == initialDrawingCountLimit) {
                isMultipleTouchErasing = true;
            }
        }

        float currentZoom = getImageViewZoom();

        float pointy = y - offset;
        int px, py;

        PointF translation = getImageViewTranslation();

        px = (int) ((x - translation.x) / currentZoom);
        py = (int) ((pointy - translation.y) / currentZoom);

        // The bounds are strict, so points on row or column 0 do not count as on the bitmap. The
        // point is added to the path either way.
        if (!isTouchOnBitmap && px > 0 && px < updatedBitmap.getWidth()
                && py > 0 && py < updatedBitmap.getHeight()) {
            isTouchOnBitmap = true;
        }

        drawingPath.lineTo(px, py);

    }

    // method to add the drawing path to the arraylist
    private void addDrawingPathToArrayList() {
        // At the limit, the oldest stroke is painted for good into lastEditedBitmap and then
        // dropped. The base plus the remaining paths still renders the same image while paths
        // stays at 10.
        if (paths.size() >= undoLimit) {
            UpdateLastEiditedBitmapForUndoLimit();
            paths.remove(0);
            brushSizes.remove(0);
        }

        // The first stroke in the list enables undo; redo is already empty, because moveTopoint
        // cleared it when this stroke began.
        if (paths.size() == 0) {

            ivUndo.setEnabled(true);
            ivRedo.setEnabled(false);
            ivUndo.setBackground(ContextCompat.getDrawable(mActivity, R.mipmap.ic_undo_black));
            ivRedo.setBackground(ContextCompat.getDrawable(mActivity, R.mipmap.ic_edit_eraser_do));

        }
        brushSizes.add(updatedBrushSize);
        paths.add(drawingPath);
        // A fresh Path, so the next stroke does not extend the committed one.
        drawingPath = new Path();
    }

    // method to update the canvas
    // UPDATE canvasMaster
    private void drawOnTouchMove() {
        // A transparent colour with SRC mode replaces the pixels under the stroke with full
        // transparency instead of blending, and round joins and caps keep the edges smooth. The
        // whole path is redrawn on each move, so the work grows with the stroke's length.
        Paint paint = new Paint();
        paint.setStrokeWidth(updatedBrushSize);
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        // draw the path on the extra bitmap canvas, which can be undone if needed
        canvasMaster.drawPath(drawingPath, paint);

        touchImageView.invalidate();
    }

    // method to update Bitmap upon reaching undo limit
    public void UpdateLastEiditedBitmapForUndoLimit() {

        // Paints only the oldest stroke, index 0, into the base; the caller removes that entry
        // afterwards. The paint matches UpdateCanvas, so the merged result looks the same as the
        // replayed one.
        Canvas newCanvas = new Canvas(lastEditedBitmap);

        int brushsize;

        for (int i = 0; i < 1; i++) {
            brushsize = brushSizes.get(i);

            // line paint properties
            Paint paint = new Paint();
            paint.setColor(Color.TRANSPARENT);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            paint.setStrokeWidth(brushsize);
            newCanvas.drawPath(paths.get(i), paint);

        }
    }

    // function to update the whole Bitmap for undo/redo operations
    public void UpdateCanvas() {

        // CLEAR first, so that the result is exactly the base. Drawing with the default blending
        // alone would leave old pixels wherever the base itself is transparent.
        canvasMaster.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        canvasMaster.drawBitmap(lastEditedBitmap, 0, 0, null);

        int brushsize;

        // Replays the committed strokes in order, each with its own width. The stroke in progress
        // is left out, which is how a stroke cut off by a second finger is discarded.
        for (int i = 0; i < paths.size(); i++) {
            brushsize = brushSizes.get(i);

            // line paint properties
            Paint paint = new Paint();
            paint.setColor(Color.TRANSPARENT);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            paint.setStrokeWidth(brushsize);
            canvasMaster.drawPath(paths.get(i), paint);


        }
        touchImageView.invalidate();
    }

    // method to update the brush image width after resizing using the width seekbar
    public void updateBrushWidth() {
        // Both brush views take half of brushSize, so the cursor and preview resize together while
        // the seek bar moves.
        brushImageView.width = brushSize / 2;
        brushImageView.invalidate();
        brushPreviewImageView.width = brushSize / 2;
        brushPreviewImageView.invalidate();
    }

    // method to update the brush image position
    public void updateBrush(float x, float y) {
        // These positions are in view coordinates, unlike the path, which is in bitmap
        // coordinates.
        brushImageView.offset = offset;
        brushImageView.centerx = x;
        brushImageView.centery = y;
        brushImageView.width = brushSize / 2;
        brushImageView.invalidate();

        brushPreviewImageView.offset = offset;
        brushPreviewImageView.centerx = x;
        brushPreviewImageView.centery = y;
        brushPreviewImageView.width = brushSize / 2;
        brushPreviewImageView.invalidate();

    }

    // return touchImageView zoom amount
    public float getImageViewZoom() {
        return touchImageView.getCurrentZoom();
    }

    // return touchImageView translation amount
    public PointF getImageViewTranslation() {
        return touchImageView.getTransForm();
    }

    /**
     * Repaints once more, then recycles every bitmap held here, so the instance cannot draw
     * afterwards.
     */
    public void onDestroy() {


        UpdateCanvas();

        // releasing resources
        if (lastEditedBitmap != null) {
            lastEditedBitmap.recycle();
            lastEditedBitmap = null;
        }

        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }

        if (resizedBitmap != null) {
            resizedBitmap.recycle();
            resizedBitmap = null;
        }

        if (bitmapMaster != null) {
            bitmapMaster.recycle();
            bitmapMaster = null;
        }

        if (highResolutionOutput != null) {
            highResolutionOutput.recycle();
            highResolutionOutput = null;
        }
    }

    // async task to save the bitmap image
    private class imageSaveByAsync extends AsyncTask<String, Void, Boolean> {

        /**
         * Blocks touches on the whole window while saving, runs savePhoto on a background thread,
         * reports the result in a toast and then restores touch.
         */
        @Override
        protected void onPreExecute() {
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Any exception, an IOException from the write included, becomes a false result.
                savePhoto(highResolutionOutput);
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            String toastString = result ? "PNG Saved" : "PNG Not Saved";
            Toast toast = Toast.makeText(
                    mActivity.getBaseContext(),
                    toastString,
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // Touch is re-enabled for both outcomes, since onPostExecute runs after either return.
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    // method to save the modified image
    private void saveImage() {
        // Same steps as imageSaveByAsync, written inline.
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    savePhoto(highResolutionOutput);
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                String toastString = result ? "PNG Saved" : "PNG Not Saved";
                Toast toast = Toast.makeText(
                        mActivity.getBaseContext(),
                        toastString,
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        }.execute();
    }

    // method to make the high resolution output bitmap which will be saved
    public void makeHighResolutionOutput(Bitmap updatedBitmap) {
        // When the working image was scaled down, the erasures reach full size through a mask
        // instead of scaling up the small bitmap, so untouched areas keep the source's full
        // detail.
        if (isImageResized) {

            Bitmap maskBitmap = Bitmap.createBitmap(
                    originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());

            Canvas maskCanvas = new Canvas(maskBitmap);

            Paint maskPaint = new Paint();
            maskPaint.setColor(Color.argb(255, 255, 255, 255));

            // src to dst stretches bitmapMaster from the working size to the source size.
            Rect src = new Rect(0, 0, bitmapMaster.getWidth(), bitmapMaster.getHeight());
            Rect dst = new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());

            // The mask starts opaque white. DST_OUT with the stretched bitmapMaster keeps the mask
            // only where bitmapMaster is transparent, so it ends up opaque exactly over erased
            // areas. Example: an untouched pixel with alpha 255 clears the mask there, and an
            // erased one with alpha 0 leaves the mask at 255.
            maskCanvas.drawRect(dst, maskPaint);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            maskCanvas.drawBitmap(bitmapMaster, src, dst, maskPaint);

            highResolutionOutput = null;

            highResolutionOutput = Bitmap.createBitmap(
                    originalBitmap.getWidth(),
                    originalBitmap.getHeight(), originalBitmap.getConfig());

            Canvas resultCanvas = new Canvas(highResolutionOutput);
            resultCanvas.drawBitmap(originalBitmap, 0, 0, null);

            Paint resultPaint = new Paint();
            // DST_OUT with the mask removes the source wherever the mask is opaque, so erased
            // areas become transparent at full resolution. Partial mask alpha at stroke edges
            // gives partial transparency.
            resultPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            resultCanvas.drawBitmap(maskBitmap, 0, 0, resultPaint);


            if (updatedBitmap != null) {
                // updatedBitmap is drawn on top at the origin, without scaling.
                resultCanvas.drawBitmap(updatedBitmap, 0, 0, null);

            }

            if (maskBitmap != null && !maskBitmap.isRecycled()) {

                maskBitmap.recycle();
            }
        } else {

            highResolutionOutput = null;

            // Without scaling, bitmapMaster already has the source's size, so a mutable copy of it
            // is the output.
            highResolutionOutput = bitmapMaster.copy(bitmapMaster.getConfig(), true);

        }

    }

    /**
     * Writes the bitmap as PNG into an "ImageEraser" folder at the root of external storage. A
     * failed write throws, and the bitmap is then neither recycled nor scanned.
     */
    public void savePhoto(Bitmap bmp) throws IOException {

        File imageFileFolder = new File(Environment.getExternalStorageDirectory(), "ImageEraser");
        // mkdir returns false when the folder already exists; its result is not checked.
        imageFileFolder.mkdir();


        Calendar c = Calendar.getInstance();

        String month, day, year, sec, min, hour;

        // Calendar.MONTH is zero-based. The fields are joined without padding or separators, in
        // month, day, year, hour, minute, second order.
        month = String.valueOf(c.get(Calendar.MONTH));
        day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        year = String.valueOf(c.get(Calendar.YEAR));
        hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        min = String.valueOf(c.get(Calendar.MINUTE));
        sec = String.valueOf(c.get(Calendar.SECOND));


        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(month).append(day).append(year)
                .append(hour).append(min).append(sec);

        File file = new File(imageFileFolder,
                stringBuilder.toString() + ".png");

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);

            // The quality of 100 has no effect for PNG, which is lossless.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);

            out.flush();

        } finally {
            // The stream is closed even when compress or flush throws.
            if (out != null) {
                out.close();
            }
        }

        // The bitmap is recycled after the write. When saving highResolutionOutput, it cannot be
        // used again afterwards.
        if (bmp != null && !bmp.isRecycled()) {

            bmp.recycle();
        }


        // Scanning makes the new file visible to other apps that read the media store.
        scanPhoto(file.toString());

    }

    /**
     * The connection is kept in msConn because the callbacks reach it through the field: once
     * connected it scans the file, and it disconnects when the scan completes.
     */
    public void scanPhoto(final String imageFileName) {
        msConn = new MediaScannerConnection(mActivity,
                new MediaScannerConnectionClient() {
                    public void onMediaScannerConnected() {
                        msConn.scanFile(imageFileName, null);
                    }

                    public void onScanCompleted(String path, Uri uri) {
                        msConn.disconnect();
                    }
                });
        msConn.connect();
    }

    private void setUndoRedoBg() {
    }

}
