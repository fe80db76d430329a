/*
 * Runs a full-screen finger-drawing screen: a SketchBoard holds the strokes and a background
 * photo, and a bottom bar switches between pen, eyedropper, eraser, photo and menu modes.
 * mBottomNavIndex records the mode, and onProgressChanged uses it to decide whether the two seek
 * bars change brush width, brush alpha or eraser width. Drafts are written through
 * DraftDataBeanManager under the key mDraftSaveTime by saveDraftToSQLite. The bitmap writers call
 * saveComplete when they finish, and saveComplete reads the flags wantToBack and isSkip2Publish to
 * decide whether to finish with a result, so those flags must be set before a save starts. Draft
 * loading waits for the board's first layout, which runs after onCreate and initView.
 */
package com.sylevel.sketch.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.sylevel.sketch.R;
import com.sylevel.sketch.absorb.ShaderView;
import com.sylevel.sketch.brush.drawing.EraserBrush;
import com.sylevel.sketch.brush.drawing.MarkPenBrush;
import com.sylevel.sketch.brush.drawing.SalixLeafBrush;
import com.sylevel.sketch.colorpicker.AmbilWarnaDialog;
import com.sylevel.sketch.database.DraftDataBean;
import com.sylevel.sketch.database.DraftDataBeanManager;
import com.sylevel.sketch.model.DrawingUpload;
import com.sylevel.sketch.model.HtmlBodyBean;
import com.sylevel.sketch.sketch.SketchBoard;
import com.sylevel.sketch.sketch.SketchView;
import com.sylevel.sketch.util.AppHelper;
import com.sylevel.sketch.util.BitmapHelper;
import com.sylevel.sketch.util.ImageHelper;
import com.sylevel.sketch.util.SPUtil;
import com.sylevel.sketch.util.ToastUtil;
import com.sylevel.sketch.widget.dialog.GuideDialog;
import com.sylevel.sketch.widget.dialog.MoreMenuDialog;
import com.sylevel.sketch.widget.dialog.ProgressLoadingDialog;
import com.sylevel.sketch.widget.dialog.SaveDraftDialog;
import com.sylevel.sketch.widget.dialog.ShowPenAttributeDialog;
import com.sylevel.sketch.widget.dialog.TipBackDialog;
import com.sylevel.sketch.widget.dialog.TipDialog;
import com.sylevel.sketch.widget.pop.PopBrushBox;
import com.sylevel.sketch.widget.pop.PopPhotoAttribute;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 指绘界面
 */
public class SketchActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * onActivityResult requestCode/resultCode
     */
    public static final int REQUEST_PROVIDER_CODE = 2, REQUEST_PHOTOGRAPH_CODE = 3,
            RESULT_DRAFT_CODE = 4, REQUEST_UPLOAD_EXTERNAL_STORAGE_PERMISSION_CODE = 5, RESULT_UPLOAD_CODE = 6;

    /**
     * 请求结果
     */
    private static final int REQUEST_EXTERNAL_STORAGE_PERMISSION_CODE = 1;
    /**
     * Bottom Navigation
     */
    private static final int BOTTOM_NAV_COLOR_PICKER = 0, BOTTOM_NAV_EYE_DROPPER = 1, BOTTOM_NAV_PEN = 2,
            BOTTOM_NAV_ERASER = 3, BOTTOM_NAV_PHOTO = 4, BOTTOM_NAV_MENU = 5;
    /**
     * ui
     */
    private Context mContext = this;
    /**
     * Gives access to the SketchView (strokes, undo/redo, drawing data, brush) and the background
     * image view; drawing state is read and changed through it.
     */
    private SketchBoard mSketchBoard;
    /**
     * data
     */
    private int mBrushColor = 0xff000000, mPureColor = 0xff888888, mBottomNavIndex = BOTTOM_NAV_PEN, mBgAlpha = 128; //透明度
    /**
     * Created once in initView and handed back to the SketchView whenever the mode changes, so the
     * same instances are reused.
     */
    private MarkPenBrush mMarkPenBrush;
    private SalixLeafBrush mSalixLeafBrush;
    private EraserBrush mEraserBrush;
    /**
     * Slide the bottom navigation out when the brush box opens and back in when it closes.
     */
    private Animation translateInAnim, translateOutAnim; //出现/隐藏动画
    /**
     * Preview shown while a seek bar is dragged; onProgressChanged feeds it the size and alpha
     * being set.
     */
    private ShowPenAttributeDialog mShowPenAttributeDialog;

    /**
     * Offers clear and help; clear goes through mTipDialog for confirmation.
     */
    private MoreMenuDialog mMoreMenuDialog;
    private GuideDialog mGuideDialog;
    /**
     * Confirmation before clearing the board.
     */
    private TipDialog mTipDialog;
    /**
     * Save control; its checked state is reset by saveComplete and by the save-name dialog's
     * cancel path.
     */
    private CheckBox mCheckBoxSave;

    /**
     * Slide the seek-bar row; the out animation's end opens the photo attribute popup, and that
     * popup's hide slides the row back in.
     */
    private Animation translateSeekBarInAnim, translateSeekBarOutAnim; //底部调节栏出现/隐藏动画
    private RadioGroup mRGroupBottomNav;

    /**
     * Last 0-100 positions for each bar, restored when a mode is selected again. brushSizeProgress
     * is stored only above 1 and brush alpha is never below 2.
     */
    private int brushSizeProgress = 3, brushAlphaProgress = 100, eraserSizeProgress = 30, photoAlphaProgress = 50;
    private PopBrushBox mPopBrushBox;
    private PopPhotoAttribute mPopPhotoAttribute;
    private ImageButton mCloseButton, mNavItemUndo, mNavItemRedo;
    private RadioButton mRBtnPen, mRbtnPicker, mRBtnEraser;
    /**
     * True if the pen button was already checked before the current click. onRadioBtnClick records
     * it last, so a second tap on the pen opens the brush box; pickColor and hideShaderView clear
     * it before performClick so the click selects the pen instead.
     */
    private boolean isCheckedPen;
    private TipBackDialog mBackTipDialog;
    private ProgressLoadingDialog mProgressDialog;
    /**
     * isSave/isDraft tell the permission callback which action to resume; wantToBack and
     * isSkip2Publish tell saveComplete to finish; isUnFirstSave means a name was given; backUnSave
     * stops onStop from saving; isDraftSketch means the screen opened an existing draft.
     */
    private boolean isSave, isDraft, wantToBack, isSkip2Publish, isUnFirstSave, backUnSave, isDraftSketch;
    private SaveDraftDialog mSaveDraftDialog;
    /**
     * photoBgChoiceTime is captured the first time a background is chosen; mDraftSaveTime is the
     * draft row key, 0 until a first save or a draft load.
     */
    private long photoBgChoiceTime, mDraftSaveTime;
    /**
     * mUpdateDrawPath is the stored drawing path of a loaded draft, reused when that row is
     * updated.
     */
    private String saveDraftName, uploadBitmapPath, mBgPath, mUpdateDrawPath;
    private DraftDataBeanManager mDraftDataManager;
    /**
     * Serializes the SketchView's drawing upload data into the draft row and parses it back in
     * initData.
     */
    private Gson gson;
    /**
     * Draw count at creation or at the last save start; drawNum - lastDrawNum > 0 means there are
     * unsaved strokes.
     */
    private int lastDrawNum;
    private LinearLayout mLLSeekBar;
    private SeekBar mSeekBarWidth, mSeekBarAlpha;
    private SketchEventListener mListener;
    private boolean isUnFirstChangeImportPhotoIcon = false;
    /**
     * True while the eyedropper overlay is shown.
     */
    private boolean isUnSketch;
    /**
     * Counts finished strokes plus undo/redo taps; when it reaches 250 a save runs, and explicit
     * saves reset it to 0.
     */
    private int autoSaveCount;

    /**
     * Overlay that shows a snapshot of the board and returns the color under a long press.
     */
    private ShaderView mShaderView; //吸取颜色
    private ImageView mIvColorPicker;
    private AmbilWarnaDialog mColorPickerDialog;

    /**
     * Extra read from the launch intent and passed back when the drawing is published.
     */
    private HtmlBodyBean.Activ activ;

    /**
     * Starts this screen for a result; the caller receives RESULT_DRAFT_CODE or RESULT_UPLOAD_CODE
     * with extras set in saveComplete or unConfirm.
     */
    public static void start4Result(Activity act, int requestCode) {
        Intent i = new Intent(act, SketchActivity.class);
        act.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for the close(String) event; onDestroy unregisters.
        EventBus.getDefault().register(this);
        gson = new Gson();
        // Full-screen flags are set before setContentView so the layout is inflated full-screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_sketch);
        initView();

        // Baseline taken before any draft is loaded, because initData runs later, on first layout.
        lastDrawNum = mSketchBoard.getSketchView().getDrawNum();
    }

    /**
     * 草稿初始化
     */
    private void initData() {
        // A key of -1, the default when the extra is missing, means a new sketch, so nothing is
        // loaded.
        if (getIntent() != null) {
            long key = getIntent().getLongExtra(DraftActivity.RESPONSE_DRAFT_DATA_BUNDLE, -1);
            if (key != -1) {
                // The key is the draft's save time; it becomes mDraftSaveTime so later saves
                // update this row instead of inserting.
                DraftDataBean draftDataBean = mDraftDataManager.find(key);
                mDraftSaveTime = draftDataBean.getSaveTime();
                mUpdateDrawPath = draftDataBean.getDrawBitmapPath();
                mSketchBoard.getSketchView().setDraftBitmap(BitmapHelper.loadingImageBitmap(mContext, draftDataBean.getDrawBitmapPath()));

                // An empty stored background path clears the background, so a draft without a
                // photo shows none.
                if (!TextUtils.isEmpty(draftDataBean.getBackBitmapPath())) {
                    mBgPath = draftDataBean.getBackBitmapPath();
                    mSketchBoard.setBgBitmap(BitmapHelper.loadingImageBitmap(mContext, mBgPath));
                } else {
                    mSketchBoard.setBgBitmap(null);
                }
                // The stored alpha is 0-255; the popup's bar is 0-100, e.g. 204 gives 80.
                mBgAlpha = draftDataBean.getBackBitmapAlpha();
                mSketchBoard.getIvBackground().setAlpha(mBgAlpha);
                photoAlphaProgress = Math.round(mBgAlpha / 2.55f);

                // A NullPointerException while restoring the stroke data is printed and ignored so
                // opening the draft continues.
                try {
                    mSketchBoard.getSketchView().getDrawingData().setDrawingUpload(gson.fromJson(draftDataBean.getDrawBitmapDataListPath(), DrawingUpload.class));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // Keeping the name and setting isDraftSketch lets later saves overwrite this draft
                // without asking for a name.
                saveDraftName = draftDataBean.getDraftName();
                isDraftSketch = true;
            }
            // Read for every launch, whether or not a draft key was given.
            activ = (HtmlBodyBean.Activ) getIntent().getSerializableExtra("activ");
        }
    }

    private void initView() {
        mDraftDataManager = DraftDataBeanManager.newInstance(this);

        mSketchBoard = findViewById(R.id.sketch_board);

        // Both start and end of a stroke refresh the undo/redo buttons, so they match the
        // SketchView's history.
        mSketchBoard.getSketchView().setOnDrawViewListener(new SketchView.OnSketchViewDrawingListener() {
            @Override
            public void onStartDrawing() {
                canUndoRedo();
            }

            @Override
            public void onEndDrawing() {
                canUndoRedo();
                autoSaveCount++;
                // Autosave every 250 ends; saveDraftName may still be null here, and
                // saveDraftToSQLite accepts that.
                if (autoSaveCount >= 250) {
                    autoSaveCount = 0;
                    saveDraftToSQLite(saveDraftName);
                }
            }

            @Override
            public void onClearDrawing() {

            }
        });
        // One-shot listener: it removes itself first so initData and the guide run only once,
        // after the board has been measured.
        mSketchBoard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mSketchBoard.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                initData();
                //首次进入指绘,默认引导
                if (SPUtil.getBoolean(SketchActivity.this, "isfirstj2sketch", true)) {
                    mGuideDialog.show();
                    SPUtil.putBoolean(SketchActivity.this, "isfirstj2sketch", false);
                }
            }
        });

        mRbtnPicker = (RadioButton) findViewById(R.id.radio_button_eyedropper);

        mShaderView = findViewById(R.id.shader_view);
        // When the long press is released, the overlay is closed before the color is applied, and
        // pickColor then reselects the pen.
        mShaderView.setListener(new ShaderView.OnShaderViewLongClickUpListener() {
            @Override
            public void absorbColor(int color) {
                hideShaderView();
                pickColor(color);
            }
        });
        mRBtnPen = (RadioButton) findViewById(R.id.radio_button_pen);
        mRBtnEraser = (RadioButton) findViewById(R.id.radio_button_eraser);


        mMarkPenBrush = MarkPenBrush.defaultBrush(mContext);
        mSalixLeafBrush = SalixLeafBrush.defaultBrush(mContext);
        mEraserBrush = EraserBrush.defaultBrush(mContext);

        mLLSeekBar = findViewById(R.id.ll_main_seek_bar);
        mSeekBarWidth = (SeekBar) findViewById(R.id.seekBar_width);
        // The activity listens to both bars; onProgressChanged tells them apart by view id.
        mSeekBarWidth.setOnSeekBarChangeListener(this);
        mSeekBarAlpha = (SeekBar) findViewById(R.id.seekBar_alpha);
        mSeekBarAlpha.setOnSeekBarChangeListener(this);
        mShowPenAttributeDialog = ShowPenAttributeDialog.newInstance(mContext);


        translateSeekBarInAnim = AnimationUtils.loadAnimation(mContext, R.anim.translate_pop_bottom_in);
        // The row is made visible at the start so the slide-in can be seen.
        translateSeekBarInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mLLSeekBar.setVisibility(View.VISIBLE);
            }


            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        translateSeekBarOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.translate_pop_bottom_out);
        // At the end the row is hidden and the photo popup opens, so the photo button's slide-out
        // leads into that popup.
        translateSeekBarOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mLLSeekBar.setVisibility(View.GONE);
                showPopChoiceBg();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        // Starts with the brush's color at creation; later opens call setViewOldColor with the
        // current mBrushColor.
        mColorPickerDialog = new AmbilWarnaDialog(this, mSketchBoard.getSketchView().getBrush().getColor(), new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                pickColor(color);
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {

            }
        });

        mNavItemUndo = findViewById(R.id.iBtn_undo);
        mNavItemRedo = findViewById(R.id.iBtn_redo);
        mCheckBoxSave = findViewById(R.id.check_box_save);
        // Builds mSaveDraftDialog; its callbacks use mCheckBoxSave, mCloseButton and
        // mProgressDialog only when they run, after initView has finished.
        initSaveDraftDialog();

        mRGroupBottomNav = (RadioGroup) findViewById(R.id.bottom_navigation);


        translateInAnim = AnimationUtils.loadAnimation(mContext, R.anim.translate_pop_bottom_in);
        // Slide-in end shows both the seek-bar row and the navigation, undoing PopBrushBox.start.
        translateInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mLLSeekBar.setVisibility(View.VISIBLE);
                mRGroupBottomNav.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        translateOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.translate_pop_bottom_out);
        // INVISIBLE, not GONE, keeps the navigation's space in the layout while the brush box is
        // open.
        translateOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mRGroupBottomNav.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });

        mIvColorPicker = (ImageView) findViewById(R.id.iv_color_picker);
        // The swatch starts black to match the default mBrushColor of 0xff000000.
        mIvColorPicker.setImageResource(R.drawable.shape_stroke);
        ((GradientDrawable) mIvColorPicker.getDrawable()).setColor(0xff000000);
        // start and hide swap the seek-bar row and navigation out and back while the brush box is
        // open; the two click callbacks switch brush and keep mBrushColor.
        mPopBrushBox = new PopBrushBox(mContext) {
            @Override
            public void start() { //弹出布尔盒
                mLLSeekBar.setVisibility(View.GONE);
                mRGroupBottomNav.startAnimation(translateOutAnim);
            }

            @Override
            public void hide() {
                mRGroupBottomNav.startAnimation(translateInAnim);
            }

            @Override
            public void clickMarkPenBrush() { //进行马克笔画笔操作
                mSketchBoard.getSketchView().setBrush(mMarkPenBrush);
                mSketchBoard.getSketchView().setBrushColor(mBrushColor);
                mSeekBarWidth.setEnabled(true);
                // Restores the marker width: with mode PEN, onProgressChanged applies
                // brushSizeProgress, for example 10 gives dip2px(6).
                mSeekBarWidth.setProgress(brushSizeProgress);
            }

            @Override
            public void clickSalixLeafBrush() {//进行柳叶画笔操作
                mSketchBoard.getSketchView().setBrush(mSalixLeafBrush);
                mSketchBoard.getSketchView().setBrushColor(mBrushColor);
                // setProgress(0) runs onProgressChanged in PEN mode, which lifts it to 1 and sets
                // width dip2px(0.6); since 1 is not above 1, brushSizeProgress keeps the marker
                // width.
                mSeekBarWidth.setProgress(0);
                mSeekBarWidth.setEnabled(false);
            }
        };

        mTipDialog = new TipDialog(mContext, "确认清空画板?", "确定") {
            @Override
            public void confirm() {
                mSketchBoard.getSketchView().clear();
                // Lowering lastDrawNum widens the drawNum - lastDrawNum gap that
                // clickCloseBackButton and onStop test against 0.
                lastDrawNum--;
                canUndoRedo();
                dismiss();
            }

            @Override
            public void no() {
                dismiss();
            }
        };
        mMoreMenuDialog = new MoreMenuDialog(mContext, new MoreMenuDialog.OnMenuListener() {
            @Override
            public void clear() {
                mMoreMenuDialog.dismiss();
                mTipDialog.show();
            }

            @Override
            public void help() {
                mGuideDialog.show();
                mMoreMenuDialog.dismiss();
            }
        });
        mGuideDialog = new GuideDialog(mContext);


        // hide brings the seek-bar row back; choiceBg opens FilmActivity for a background;
        // onSeekBarChanged sets the background alpha.
        mPopPhotoAttribute = new PopPhotoAttribute(mContext) {
            @Override
            public void hide() {
                mLLSeekBar.startAnimation(translateSeekBarInAnim);
            }

            @Override
            public void choiceBg() {
                // The time is captured only once, so repeated choices reuse it as the folder key
                // sent to FilmActivity.
                if (photoBgChoiceTime == 0) {
                    photoBgChoiceTime = System.currentTimeMillis();
                }
                Intent intent = new Intent(SketchActivity.this, FilmActivity.class);
                if (mDraftSaveTime == 0) {
                    intent.putExtra("draftSaveTime", photoBgChoiceTime);
                } else {
                    // An existing draft's key is copied into photoBgChoiceTime so a later insert
                    // in saveDraftToSQLite reuses the same time.
                    photoBgChoiceTime = mDraftSaveTime;
                    intent.putExtra("draftSaveTime", mDraftSaveTime);
                }
                startActivityForResult(intent, SketchActivity.REQUEST_PROVIDER_CODE);
            }

            @Override
            public void start() {
            }

            @Override
            public void onSeekBarChanged(int progress) {
                // Maps 0-100 to 0-255 and truncates, e.g. 50 gives (int)127.5 = 127 and 100 gives
                // 255.
                mBgAlpha = (int) (progress * 2.55);
                mSketchBoard.getIvBackground().setAlpha(mBgAlpha);
                photoAlphaProgress = progress;
            }
        };

        mCloseButton = (ImageButton) findViewById(R.id.iBtn_close);

        // confirm saves before leaving: wantToBack is set first so saveComplete finishes. A loaded
        // draft saves under its own name, and an unnamed new sketch asks for a name. unConfirm
        // leaves without saving.
        mBackTipDialog = new TipBackDialog(mContext, "是否保存当前草稿", "保存", "不保存") {
            @Override
            public void confirm() {
                wantToBack = true;
                dismiss();
                mProgressDialog.show();
                // Passing null makes saveDraftToSQLite fall back to saveDraftName.
                if (isDraftSketch) {
                    autoSaveCount = 0;
                    saveDraftToSQLite(null);
                } else if (isUnFirstSave || isDraftSketch) {
                    autoSaveCount = 0;
                    saveDraftToSQLite(saveDraftName);
                } else {
                    showSaveDraftDialog();
                }
            }

            @Override
            public void unConfirm() {
                // Stops onStop from autosaving the strokes the user chose to drop.
                backUnSave = true;
                cancel();
                if (isDraftSketch) {
                    // A loaded draft still returns RESULT_DRAFT_CODE with result true when closed
                    // without saving.
                    Intent intent = new Intent();
                    intent.putExtra("result", true);
                    setResult(RESULT_DRAFT_CODE, intent);
                }

                wantToBack = false;
                finish();
            }
        };

        mProgressDialog = new ProgressLoadingDialog(mContext);
    }

    /**
     * Shared by the color dialog and the eyedropper: it keeps the RGB of the chosen color, takes
     * alpha from the alpha bar, updates the swatch and reselects the pen.
     */
    private void pickColor(int color) {
        // mPureColor is the color handed to the brush box. Only when the RGB part passes isDeepRGB
        // is it replaced by toPureRGB of the full color; otherwise the picked color is kept
        // as is.
        mPureColor = color & 0x00ffffff;
        if (ImageHelper.isDeepRGB(mPureColor)) {
            mPureColor = ImageHelper.toPureRGB(color);
        } else {
            mPureColor = color;
        }

        int brushColor = color & 0x00ffffff; //存在透明度, 绘制时需要清除透明度
        brushColor |= (((int) (brushAlphaProgress * 2.55)) << 24); //添加透明度信息, brushAlphaProgress:0-100

        // Example: color 0xff3366cc with brushAlphaProgress 50 gives (int)127.5 = 127, so the
        // brush gets 0x7f3366cc; with 100 it stays 0xff3366cc.
        mSketchBoard.getSketchView().setBrushColor(brushColor);

        // Pure white uses a separate drawable instead of filling the stroke shape.
        if (color != 0xffffffff) {
            mIvColorPicker.setImageResource(R.drawable.shape_stroke);
            ((GradientDrawable) mIvColorPicker.getDrawable()).setColor(color);
        } else {
            mIvColorPicker.setImageResource(R.drawable.shape_stroke_white);
        }

        mBrushColor = brushColor;
        // Clearing the flag makes performClick reapply the last brush with the new mBrushColor
        // instead of opening the brush box.
        isCheckedPen = false;
        mRBtnPen.performClick();
    }

    /**
     * Composites the drawing over the background at the given alpha, then copies the board's
     * matrix, scale and translation so the overlay lines up with the zoomed board. oldColor is
     * shown for comparison.
     */
    public void showShaderView(int oldColor, int alpha) {
        isUnSketch = true;
        Bitmap drawBmp = mSketchBoard.getSketchView().ensureSignatureBitmap();
        // The board height is passed along with the snapshot; the board is hidden only after the
        // snapshot has been taken.
        mShaderView.setBitmap(BitmapHelper.compositionBitmap(drawBmp, mSketchBoard.getBgBitmap(), alpha), mSketchBoard.getMeasuredHeight());
        mShaderView.setOldColor(oldColor);
        mSketchBoard.setVisibility(View.GONE);
        mShaderView.setVisibility(View.VISIBLE);
        float[] values = mSketchBoard.getMatrixValues();
        mShaderView.setShaderMatrix(mSketchBoard.getContainerMatrix(), mSketchBoard.getFingerScale(), values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
        mShaderView.showShader();
    }

    /**
     * Does nothing unless the overlay is showing; otherwise it restores the board and returns to
     * the pen through a click.
     */
    public void hideShaderView() {
        if (shaderViewIsShowing()) {
            isUnSketch = false;
            mSketchBoard.setVisibility(View.VISIBLE);
            mShaderView.setVisibility(View.GONE);
            isCheckedPen = false;
            mRBtnPen.performClick();
        }
    }

    public boolean shaderViewIsShowing() {
        // Treats INVISIBLE as showing; only GONE counts as hidden.
        return mShaderView.getVisibility() != View.GONE;
    }

    /**
     * The popup's bar is set from the stored 0-100 progress before the popup is shown.
     */
    private void showPopChoiceBg() {
        mPopPhotoAttribute.setProgress(photoAlphaProgress);
        mPopPhotoAttribute.showAtLocation(mRGroupBottomNav, Gravity.CENTER, 0, 0);
        mPopPhotoAttribute.showPhotoAttr();
    }

    /**
     * Bottom Navigation Click
     *
     * @param view
     */
    public void onRadioBtnClick(View view) {
        // Dispatch for the layout's click handlers; most branches first close the eyedropper
        // overlay so the board is visible again.
        int id = view.getId();
        if (id == R.id.iBtn_close) {
            clickCloseBackButton();
        } else if (id == R.id.iBtn_undo) {
            hideShaderView();
            // Undo and redo count toward the 250-change autosave threshold like finished strokes.
            autoSaveCount++;
            mSketchBoard.getSketchView().undo();
            canUndoRedo();
        } else if (id == R.id.iBtn_redo) {
            hideShaderView();
            autoSaveCount++;
            mSketchBoard.getSketchView().redo();
            canUndoRedo();
        } else if (id == R.id.check_box_save) {
            hideShaderView();
            mSketchBoard.getSketchView().retrieveDo();
            //草稿存在不必首先弹出保存草稿名称,能直接保存复写
            if (isUnFirstSave || isDraftSketch) {
                autoSaveCount = 0;
                saveDraftToSQLite(saveDraftName);
            } else {
                showSaveDraftDialog();
            }
        } else if (id == R.id.iBtn_upload) {
            hideShaderView();
            mSketchBoard.getSketchView().retrieveDo();
            // Refuses an empty upload: no strokes, not a loaded draft, and at most one entry in
            // the drawing upload list.
            if (mSketchBoard.getSketchView().getDrawNum() <= 0 && !isDraftSketch && mSketchBoard.getSketchView().getDrawingData().getDrawingUploadList().size() <= 1) {
                ToastUtil.getInstance(mContext).show("请绘画后再上传", Toast.LENGTH_SHORT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //校验权限
                if (lacksPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestUploadRuntimePermission();
                } else {
                    skip2Publish();
                }
            } else {
                skip2Publish();
            }
        } else if (id == R.id.iv_color_picker) {
            hideShaderView();
            mColorPickerDialog.show();
            // The dialog's old color is set after show, from the current mBrushColor including its
            // alpha.
            mColorPickerDialog.setViewOldColor(mBrushColor);
        } else if (id == R.id.radio_button_eyedropper) {
            if (!shaderViewIsShowing()) {
                // The mode is switched before the bars are reset, so onProgressChanged ignores
                // these setProgress calls and the brush keeps its width and alpha.
                mBottomNavIndex = BOTTOM_NAV_EYE_DROPPER;
                mSeekBarWidth.setEnabled(false);
                mSeekBarWidth.setProgress(100);
                mSeekBarAlpha.setEnabled(false);
                mSeekBarAlpha.setProgress(0);
                showShaderView(mBrushColor, mBgAlpha);
            }
        } else if (id == R.id.radio_button_pen) {
            // The overlay is hidden inline because hideShaderView would performClick on this same
            // button again.
            if (shaderViewIsShowing()) {
                isUnSketch = false;
                mSketchBoard.setVisibility(View.VISIBLE);
                mShaderView.setVisibility(View.GONE);
            }
            if (isCheckedPen) {
                // A second tap opens the brush box, tinted with mPureColor, instead of changing
                // brush.
                mPopBrushBox.setBrushColor(mPureColor);
                mPopBrushBox.showAtLocation(mRBtnPen, Gravity.CENTER, 0, 0); //显示布尔盒
                mPopBrushBox.showBrushBox();
            } else {
                // PEN is set before the bars are restored, so the setProgress calls below reapply
                // width and alpha to the reselected brush.
                mBottomNavIndex = BOTTOM_NAV_PEN;
                mSketchBoard.getSketchView().setBrush(mSketchBoard.getSketchView().getLastBrush());
                mSketchBoard.getSketchView().setBrushColor(mBrushColor);
                if (mSketchBoard.getSketchView().getLastBrush() instanceof SalixLeafBrush) {
                    mSeekBarWidth.setEnabled(false);
                    mSeekBarWidth.setProgress(0);
                }
                if (mSketchBoard.getSketchView().getLastBrush() instanceof MarkPenBrush) {
                    mSeekBarWidth.setEnabled(true);
                    mSeekBarWidth.setProgress(brushSizeProgress);
                }
                mSeekBarAlpha.setEnabled(true);
                mSeekBarAlpha.setProgress(brushAlphaProgress);
            }
        } else if (id == R.id.radio_button_eraser) {
            if (shaderViewIsShowing()) {
                isUnSketch = false;
                mSketchBoard.setVisibility(View.VISIBLE);
                mShaderView.setVisibility(View.GONE);
            }
            // ERASER is set first, so restoring eraserSizeProgress applies its width; the alpha
            // bar reset is ignored because the eraser case handles only width.
            mBottomNavIndex = BOTTOM_NAV_ERASER;
            mSketchBoard.getSketchView().setBrush(mEraserBrush);
            mSeekBarWidth.setEnabled(true);
            mSeekBarWidth.setProgress(eraserSizeProgress);
            mSeekBarAlpha.setEnabled(false);
            mSeekBarAlpha.setProgress(0);
        } else if (id == R.id.button_photo_attribute) {
            hideShaderView();
            // isSave false makes a granted permission resume the slide-out instead of a save.
            isSave = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (lacksPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestRuntimePermission();
                } else {
                    mLLSeekBar.startAnimation(translateSeekBarOutAnim);
                }
            } else {
                mLLSeekBar.startAnimation(translateSeekBarOutAnim);
            }
        } else if (id == R.id.button_menu) {
            hideShaderView();
            mMoreMenuDialog.show();
        }
        // Recorded after every click, so the next pen tap knows whether the pen was already
        // selected.
        isCheckedPen = mRBtnPen.isChecked();
    }

    /**
     * Asks before leaving only when strokes were added since the last save, e.g. lastDrawNum 5 and
     * drawNum 7. A draft gets the modify title, and an empty new sketch finishes directly.
     */
    private void clickCloseBackButton() {
        if (mSketchBoard.getSketchView().getDrawNum() - lastDrawNum > 0) {
            if (isDraftSketch) {
                mBackTipDialog.setTitle("是否对草稿进行修改");
                mBackTipDialog.show();
            } else if (mSketchBoard.getSketchView().getDrawNum() > 0) {
                mBackTipDialog.show();
            } else {
                finish();
            }
        } else {
            // With nothing new, the screen finishes without saving; a draft still reports result
            // true.
            autoSaveCount = 0;
            if (isDraftSketch) {
                Intent intent = new Intent();
                intent.putExtra("result", true);
                setResult(RESULT_DRAFT_CODE, intent);
            }
            finish();
        }
    }

    /**
     * 保存图片并保存草稿,保存完成后跳转发布
     */
    private void skip2Publish() {
        // isSkip2Publish is set before the saves so saveComplete returns the publish result. The
        // JPG path comes from saveBitmap, and the draft save's completion callback finishes the
        // screen.
        if (mSketchBoard.getSketchView().getDrawNum() == 0 && !isDraftSketch) {
            ToastUtil.getInstance(mContext).show("上传指绘不能为空", Toast.LENGTH_SHORT);
        } else {
            isSkip2Publish = true;
            autoSaveCount = 0;
            uploadBitmapPath = saveBitmap();
            saveDraftToSQLite(saveDraftName);
        }
    }

    /**
     * Works only in PEN and ERASER modes; other modes, including the eyedropper, leave the brush
     * unchanged.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (mBottomNavIndex) {
            case BOTTOM_NAV_PEN: //笔锋
                if (seekBar.getId() == R.id.seekBar_width) { //档次
                    // Width is dip2px(progress * 0.6), e.g. 10 gives 6 dp in pixels; 0 is lifted
                    // to 1.
                    if (progress < 1) //避免笔锋进度为0，防止出现 Bug
                        progress = 1;
                    this.mShowPenAttributeDialog.setSize(progress);
                    mSketchBoard.getSketchView().setBrushWidth(AppHelper.dip2px(mContext, progress * 0.6F));
                    // Values of 1 or less, including the 0 set when the leaf brush is chosen, do
                    // not replace the stored marker width.
                    if (progress > 1) {
                        brushSizeProgress = progress;
                    }
                } else if (seekBar.getId() == R.id.seekBar_alpha) { //透明度
                    this.mShowPenAttributeDialog.setAlpha(progress);
                    // The preview shows 1 for 0 or 1, but the brush gets at least 2, i.e. alpha
                    // (int)5.1 = 5; 40 gives 102, so color 0x66 followed by the RGB of
                    // mBrushColor.
                    if (progress < 2) {
                        this.mShowPenAttributeDialog.setAlpha(1);
                        progress = 2; //笔刷透明度最小为2
                    }
                    int alpha = (int) (progress * 2.55);
                    int color = alpha << 24 | (mBrushColor & 0x00ffffff);
                    mSketchBoard.getSketchView().setBrushColor(color);
                    mSketchBoard.getSketchView().setBrushAlpha(alpha);
                    mBrushColor = color;
                    brushAlphaProgress = progress;
                }
                break;
            case BOTTOM_NAV_ERASER:
                if (seekBar.getId() == R.id.seekBar_width) { //橡皮粗细
                    if (progress < 1) //避免橡皮粗细为0
                        progress = 1;
                    this.mShowPenAttributeDialog.setSize(progress);
                    // Passes -1 as the preview's alpha while the eraser width is set.
                    this.mShowPenAttributeDialog.setAlpha(-1);
                    mSketchBoard.getSketchView().setBrushWidth(AppHelper.dip2px(mContext, (float) (progress * 0.6)));
                    eraserSizeProgress = progress;
                }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // The preview is visible only while the finger is on a bar.
        this.mShowPenAttributeDialog.show();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        this.mShowPenAttributeDialog.dismiss();
        // Records the bar release as a click for analytics.
        SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
    }


    /**
     * 指绘不能回退或前进的时候将箭头置灰
     */
    private void canUndoRedo() {
        // Greys out and disables undo/redo whenever the SketchView reports it can't do them.
        if (!mSketchBoard.getSketchView().canUndo()) {
            mNavItemUndo.setEnabled(false);
            mNavItemUndo.setImageResource(R.drawable.revoke_hui);
        } else {
            mNavItemUndo.setEnabled(true);
            mNavItemUndo.setImageResource(R.drawable.revoke);
        }
        if (!mSketchBoard.getSketchView().canRedo()) {
            mNavItemRedo.setEnabled(false);
            mNavItemRedo.setImageResource(R.drawable.revoke2_hui);
        } else {
            mNavItemRedo.setEnabled(true);
            mNavItemRedo.setImageResource(R.drawable.revoke_2);
        }
    }


    /**
     * saveDraft refuses an empty board. It also disables close and save until saveComplete runs,
     * stores the name before saving, and sets isUnFirstSave so later saves skip the dialog.
     */
    private void initSaveDraftDialog() {
        this.mSaveDraftDialog = new SaveDraftDialog(this.mContext) {
            @Override
            public void saveDraft(String draftName) {
                if (mSketchBoard.getSketchView().getDrawNum() == 0) {
                    ToastUtil.getInstance(mContext).show("保存指绘不能为空", Toast.LENGTH_SHORT);
                    mCheckBoxSave.setChecked(false);
                } else {
                    autoSaveCount = 0;
                    mCloseButton.setClickable(false);
                    mCheckBoxSave.setClickable(false);
                    saveDraftName = draftName;
                    saveDraftToSQLite(draftName);
                    isUnFirstSave = true;
                }
            }

            @Override
            public void cancelSaveDraft() {
                // Cancel also closes the progress dialog that the back-confirm path showed, and
                // unchecks save.
                mCheckBoxSave.setChecked(false);
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                dismiss();
            }
        };
    }

    /**
     * Writes the drawing bitmap and the serialized stroke data into one draft row. With no key
     * yet, it inserts under photoBgChoiceTime if a background was chosen, otherwise under the
     * current time. With a key, it updates the row if retrieve finds it, otherwise it inserts
     * under a new key. Each bitmap writer calls saveComplete when done.
     */
    private void saveDraftToSQLite(String draftName) {
        // Close and save stay disabled until saveComplete re-enables them, so no second save or
        // exit starts mid-write.
        mCloseButton.setClickable(false);
        mCheckBoxSave.setClickable(false);

        // An empty name falls back to the stored one, so autosaves keep the draft's name.
        if (TextUtils.isEmpty(draftName) && !TextUtils.isEmpty(saveDraftName)) {
            draftName = saveDraftName;
        }

        if (this.mDraftSaveTime == 0) {
            if (photoBgChoiceTime == 0) {
                this.mDraftSaveTime = System.currentTimeMillis();
            } else {
                this.mDraftSaveTime = photoBgChoiceTime;
            }
            mDraftDataManager.insert(new DraftDataBean(mBgPath, mBgAlpha, BitmapHelper.joinWebPSketchToGallery(mContext, mSketchBoard.getSketchView().ensureSignatureBitmap(), "Draw", new BitmapHelper.SaveBitmapListener() {
                @Override
                public void saveBitmapComplete() {
                    saveComplete();
                }
            }), gson.toJson(mSketchBoard.getSketchView().getDrawingData().getDrawingUpload()), draftName, AppHelper.getDisplayWidth(mContext),
                    mDraftSaveTime, System.currentTimeMillis()));

        } else {
            // In this branch mDraftSaveTime is nonzero, so the choice rests on mUpdateDrawPath: if
            // it is empty, the file to overwrite is the path stored in the row.
            if (TextUtils.isEmpty(mUpdateDrawPath) || mDraftSaveTime == 0) {
                if (this.mDraftSaveTime != 0) {
                    if (mDraftDataManager.retrieve(mDraftSaveTime)) {
                        mDraftDataManager.update(mBgPath, mBgAlpha, BitmapHelper.updateWebPSketchToGallery(mContext, mSketchBoard.getSketchView().ensureSignatureBitmap(), mDraftDataManager.find(mDraftSaveTime).getDrawBitmapPath(), new BitmapHelper.SaveBitmapListener() {
                            @Override
                            public void saveBitmapComplete() {
                                saveComplete();
                            }
                        }), gson.toJson(mSketchBoard.getSketchView().getDrawingData().getDrawingUpload()), draftName, AppHelper.getDisplayWidth(mContext),
                                mDraftSaveTime, System.currentTimeMillis());
                    } else {
                        if (photoBgChoiceTime == 0) {
                            this.mDraftSaveTime = System.currentTimeMillis();
                        } else {
                            this.mDraftSaveTime = photoBgChoiceTime;
                        }
                        mDraftDataManager.insert(new DraftDataBean(mBgPath, mBgAlpha, BitmapHelper.joinWebPSketchToGallery(mContext, mSketchBoard.getSketchView().ensureSignatureBitmap(), "Draw", new BitmapHelper.SaveBitmapListener() {
                            @Override
                            public void saveBitmapComplete() {
                                saveComplete();
                            }
                        }), gson.toJson(mSketchBoard.getSketchView().getDrawingData().getDrawingUpload()), draftName, AppHelper.getDisplayWidth(mContext),
                                mDraftSaveTime, System.currentTimeMillis()));
                    }
                }
            } else {
                if (this.mDraftSaveTime != 0) {
                    if (mDraftDataManager.retrieve(mDraftSaveTime)) {
                        // A loaded draft overwrites the bitmap file it was opened from.
                        mDraftDataManager.update(mBgPath, mBgAlpha, BitmapHelper.updateWebPSketchToGallery(mContext, mSketchBoard.getSketchView().ensureSignatureBitmap(), mUpdateDrawPath, new BitmapHelper.SaveBitmapListener() {
                            @Override
                            public void saveBitmapComplete() {
                                saveComplete();
                            }
                        }), gson.toJson(mSketchBoard.getSketchView().getDrawingData().getDrawingUpload()), draftName, AppHelper.getDisplayWidth(mContext),
                                mDraftSaveTime, System.currentTimeMillis());
                    } else {
                        if (photoBgChoiceTime == 0) {
                            this.mDraftSaveTime = System.currentTimeMillis();
                        } else {
                            this.mDraftSaveTime = photoBgChoiceTime;
                        }
                        mDraftDataManager.insert(new DraftDataBean(mBgPath, mBgAlpha, BitmapHelper.joinWebPSketchToGallery(mContext, mSketchBoard.getSketchView().ensureSignatureBitmap(), "Draw", new BitmapHelper.SaveBitmapListener() {
                            @Override
                            public void saveBitmapComplete() {
                                saveComplete();
                            }
                        }), gson.toJson(mSketchBoard.getSketchView().getDrawingData().getDrawingUpload()), draftName, AppHelper.getDisplayWidth(mContext),
                                mDraftSaveTime, System.currentTimeMillis()));

                    }
                }
            }
        }
        // The baseline moves as soon as the save starts, before the bitmap write completes.
        lastDrawNum = mSketchBoard.getSketchView().getDrawNum();
    }

    /**
     * Runs when a bitmap write ends: it re-enables the controls, then finishes for the back path
     * or returns the publish result. The toast is shown in every case.
     */
    private void saveComplete() {
        mCloseButton.setClickable(true);
        mCheckBoxSave.setClickable(true);
        mCheckBoxSave.setChecked(false);
        if (wantToBack) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (isDraftSketch) {
                Intent intent = new Intent();
                intent.putExtra("result", true);
                setResult(RESULT_DRAFT_CODE, intent);
            }
            finish();
        }

        if (isSkip2Publish) {//上传页面
            isSkip2Publish = false;
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // A loaded draft returns RESULT_DRAFT_CODE with its key and the JPG path; a new sketch
            // returns RESULT_UPLOAD_CODE.
            if(isDraftSketch){
                Intent intent = new Intent();
                intent.putExtra("key", mDraftSaveTime);
                intent.putExtra("path", uploadBitmapPath);
                intent.putExtra("result", true);
                setResult(SketchActivity.RESULT_DRAFT_CODE, intent);
                finish();
            }else {
                Intent intent = new Intent();
                intent.putExtra("path", uploadBitmapPath);
                // The returned name is the draft name, or the key's digits when no name was given.
                String filename = TextUtils.isEmpty(saveDraftName) ? "" + mDraftSaveTime : saveDraftName;
                intent.putExtra("filename", filename);
                intent.putExtra("key", mDraftSaveTime);
                if (activ != null) {
                    intent.putExtra("activ", activ);
                }
                setResult(RESULT_UPLOAD_CODE, intent);
                finish();
                // The listener is notified after finish and setResult, with the same path, name,
                // key and activ.
                if (mListener != null) { //发布指绘(第三方合作)
                    mListener.onPublishDrawing(this, uploadBitmapPath, filename, mDraftSaveTime, activ);
                }
            }
        }
        ToastUtil.getInstance(mContext).show("已保存", Toast.LENGTH_SHORT);
    }

    /**
     * Marks the pending action as a plain save so a granted permission reruns it. Returns null
     * when permission is requested; otherwise it shows progress and writes the drawing as a JPG
     * with no background composited.
     */
    private String saveBitmap() {
        isSave = true;
        isDraft = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (lacksPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestRuntimePermission();
                return null;
            } else {
                mProgressDialog.show();
                return BitmapHelper.addJpgSketchToGallery(mContext, BitmapHelper.compositionBitmap(mSketchBoard.getSketchView().ensureSignatureBitmap(), null, this.mBgAlpha), createTempFile(mContext));
            }
        } else {
            mProgressDialog.show();
            return BitmapHelper.addJpgSketchToGallery(mContext, BitmapHelper.compositionBitmap(mSketchBoard.getSketchView().ensureSignatureBitmap(), null, this.mBgAlpha), createTempFile(mContext));
        }
    }

    /**
     * Marks the pending action as a draft save. It asks for permission when missing, otherwise it
     * opens the name dialog with the current time as hint and the previous name filled in.
     */
    private void showSaveDraftDialog() {
        isSave = true;
        isDraft = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (lacksPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestRuntimePermission();
            } else {
                mSaveDraftDialog.setEdtHint(AppHelper.systemStampToDate(System.currentTimeMillis()));
                mSaveDraftDialog.setEdtName(saveDraftName);
                mSaveDraftDialog.show();
            }
        } else {
            mSaveDraftDialog.setEdtHint(AppHelper.systemStampToDate(System.currentTimeMillis()));
            mSaveDraftDialog.setEdtName(saveDraftName);
            mSaveDraftDialog.show();
        }
    }

    /**
     * Names the file with a fixed prefix and a second-resolution timestamp, so two calls in the
     * same second give the same path.
     */
    public static File createTempFile(Context context) {
        File parentFile;
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String imageFileName = "zenvavik_teach" + timeStamp;

        // Uses a zenvavik_temp folder on external storage when it is mounted, otherwise the app cache
        // dir. mkdir creates only that single level.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            parentFile = new File(Environment.getExternalStorageDirectory()
                    .getPath() + File.separator + "zenvavik_temp");
            if (!parentFile.exists()) {
                parentFile.mkdir();
            }
        } else {
            parentFile = context.getCacheDir();
        }
        return new File(parentFile, imageFileName + ".jpg");
    }

    /**
     * True only for an explicit denial from the permission check.
     */
    private boolean lacksPermission(String permission) {
        int permissionCheck = ContextCompat.checkSelfPermission(this.mContext, permission);
        return permissionCheck == PackageManager.PERMISSION_DENIED;
    }

    /**
     * Asks for write and read storage; only the request code differs from
     * requestUploadRuntimePermission, and it decides how onRequestPermissionsResult resumes.
     */
    private void requestRuntimePermission() {
        if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_EXTERNAL_STORAGE_PERMISSION_CODE);
        }
    }

    private void requestUploadRuntimePermission() {
        if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_UPLOAD_EXTERNAL_STORAGE_PERMISSION_CODE);
        }
    }


    /**
     * 权限
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result, the write permission, is checked for both request codes.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE_PERMISSION_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes the action that asked: the name dialog, the JPG save, or the
                    // photo-mode slide-out when isSave is false.
                    if (isSave) {
                        if (isDraft) {
                            showSaveDraftDialog();
                        } else {
                            uploadBitmapPath = saveBitmap();
                        }
                    } else {
                        mLLSeekBar.startAnimation(translateSeekBarOutAnim);
                    }
                } else {
                    ToastUtil.getInstance(mContext).show("请开启相关权限,否则无法保存该图画", Toast.LENGTH_SHORT);
                }
                break;
            case REQUEST_UPLOAD_EXTERNAL_STORAGE_PERMISSION_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    skip2Publish();
                } else {
                    ToastUtil.getInstance(mContext).show("请开启相关权限,否则无法上传该图画", Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    /**
     * Autosaves on leaving the screen, including when opening FilmActivity, if there are strokes,
     * the user hasn't chosen to leave without saving, and strokes were added since the last save.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mSketchBoard != null) {
            if (mSketchBoard.getSketchView().getDrawNum() > 0 && !backUnSave) {
                if (mSketchBoard.getSketchView().getDrawNum() - lastDrawNum > 0) {
                    saveDraftToSQLite(saveDraftName);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases input-method references to this activity, and then unregisters from events.
        AppHelper.fixInputMethodManagerLeak(mContext);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PROVIDER_CODE:
                // FilmActivity answers with resultCode equal to REQUEST_PROVIDER_CODE and the
                // chosen path in "film_photo_data".
                if (requestCode == REQUEST_PROVIDER_CODE && resultCode == REQUEST_PROVIDER_CODE && data != null) {
                    // The path is accepted only if it loads as a bitmap; it is then loaded again
                    // for the board, and the current mBgAlpha is applied.
                    if (BitmapHelper.loadingImageBitmap(mContext, data.getStringExtra("film_photo_data")) != null) {
                        mBgPath = data.getStringExtra("film_photo_data");
                        mSketchBoard.setBgBitmap(BitmapHelper.loadingImageBitmap(mContext, mBgPath));
                        mSketchBoard.getIvBackground().setAlpha(mBgAlpha);
                        // The popup's import icon is switched to the replace drawable only on the
                        // first successful import.
                        if (!isUnFirstChangeImportPhotoIcon) {
                            mPopPhotoAttribute.setImportPhoto(R.drawable.replace);
                            isUnFirstChangeImportPhotoIcon = true;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Runs on the main thread for every posted String; only "close" finishes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void close(String msg) {
        if ("close".equals(msg)) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press goes through the same exit logic as the close button and is
        // consumed; repeats fall through.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            clickCloseBackButton();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 事件监听
     */
    public interface SketchEventListener {

        /**
         * Called after finish in the non-draft publish path, with the JPG path, display name,
         * draft key and activ.
         */
        void onPublishDrawing(Activity activity, String imgFile, String imgName, long drawTaskId, HtmlBodyBean.Activ activ);
    }

    /**
     * The listener is stored on this instance and read only in saveComplete's publish path.
     */
    public void setEventListener(SketchEventListener listener) {
        this.mListener = listener;
    }
}
