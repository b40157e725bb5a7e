/*
 * Shows a full-width, top-aligned, non-modal tooltip dialog below an anchor view, with a left
 * spacer sized so its arrow lines up with the anchor's centre. setAnchorView must run before show,
 * because onCreate reads anchorLocation for the window offset and the spacer width, and
 * onTouchEvent reads anchorView. The back key and outside touches that miss the anchor go to a
 * DismissListener instead of closing the dialog here. refreshContent posts populateContent to the
 * main looper, so the body can be rebuilt from any thread.
 */
package com.renratro.android.mediabackup.vault.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.sprint.R;
import com.renratro.android.obfuscated.AppHelper;
import com.renratro.android.obfuscated.BackupProgressContentFactory;

public class BackupProgressDialog extends Dialog {
    //==============================================================================================
    // Constants
    //==============================================================================================

    public final Logger logger = LoggerFactory.getLogger(BackupProgressDialog.class);

    /**
     * Cached enum values, so a Message carrying an ordinal in arg1 maps back to a task; an ordinal
     * outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    public static final BackupProgressTask[] tasks = BackupProgressTask.values();

    //==============================================================================================
    // Fields
    //==============================================================================================

    public Context context;
    /**
     * Bound to the main looper, so content rebuilds posted by refreshContent run on the UI thread.
     */
    public Handler handler;
    public View anchorView;
    public DismissListener listener;
    /**
     * Screen x of the anchor's horizontal centre and y of its bottom edge, set by setAnchorView;
     * it stays null until a non-null anchor is given, and onCreate then fails on it.
     */
    public int[] anchorLocation;
    public BackupProgressContentFactory contentFactory;

    //==============================================================================================
    // Classes and Interfaces
    //==============================================================================================

    public interface DismissListener {
        void onDismissRequested();
    }

    public enum BackupProgressTask {
        IMAGE_THUMBNAIL,
        FREE_UP_SPACE,
        PENDING_COUNT,
        BACKED_UP_COUNT
    }

    public BackupProgressDialog(Context context, int themeResId, int state) {
        super(context, themeResId);
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
    }

    //==============================================================================================
    // Public Methods
    //==============================================================================================

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    public void refreshContent() {
        handler.post(this::populateContent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // NOT_TOUCH_MODAL lets touches outside the dialog reach the window behind it, while
        // WATCH_OUTSIDE_TOUCH still delivers them here as ACTION_OUTSIDE for onTouchEvent.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.TOP);

        View mainView = ((Activity)context).getLayoutInflater().inflate(R.layout.dialog_tool_tip_skeleton, null);
        contentFactory = new BackupProgressContentFactory((Activity)context);

        WindowManager.LayoutParams params = window.getAttributes();
        if (params != null) {
            params.x = 0;
            // With top gravity, y is an offset from the top, so the dialog starts at the anchor's
            // bottom edge; x is zero because the window spans the full width.
            params.y = anchorLocation[1];
            window.setAttributes(params);
        }

        this.setContentView(mainView);

        this.setCanceledOnTouchOutside(true);
        View leftView = this.findViewById(com.renratro.android.mediabackup.vault.R.id.dialog_tooltip_left_view);

        //Set the width and height of the transparent view on the left.
        //The width is modified so the arrow is pointing to center of upload indicator layout.
        float leftViewWidth = anchorLocation[0] - AppHelper.dpToPx(context,
                context.getResources().getInteger(R.integer.progress_dialog_triangle_width)) / 2;
        // Example: an anchor centre at x 600 with a triangle 40 px wide gives a spacer of 580, so
        // the triangle's midpoint lands at 600; the cast below drops any fraction.
        ViewGroup.LayoutParams leftViewParams = leftView.getLayoutParams();
        leftViewParams.width = (int) leftViewWidth;
        leftView.setLayoutParams(leftViewParams);

        // Runs after setContentView so the dialog_content container exists when the first body is
        // built.
        populateContent();
    }

    /**
     * Back is consumed only when a listener is set; otherwise false reports the key as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        //Make sure dialog dismiss gets handled by all the states
        if (keyCode == KeyEvent.KEYCODE_BACK && listener != null) {
            listener.onDismissRequested();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            int loc[] = new int[2];
            anchorView.getLocationOnScreen(loc);
            Rect anchorRect = new Rect(loc[0], loc[1], loc[0] + anchorView.getWidth(),
                    loc[1] + anchorView.getHeight());
            // Touches on the anchor itself are ignored, so the anchor's own click handler alone
            // decides whether the dialog opens or closes.
            if (!anchorRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                if (listener != null) {
                    listener.onDismissRequested();
                }
            }
        }
        return false;
    }

    /**
     * Clears the container before adding a freshly built view, so repeated refreshes replace the
     * body instead of stacking copies; if the container is not found it only logs.
     */
    public final void populateContent() {
        LinearLayout contentLayout = this.findViewById(com.renratro.android.mediabackup.vault.R.id.dialog_content);
        if (contentLayout == null) {
            logger.warn("[BPV] dialogContent: contentLayout is null!");
            return;
        }
        contentLayout.removeAllViews();
        View dialogContent = contentFactory.createContentView();
        contentLayout.addView(dialogContent);
    }

    /**
     * Example: a view at screen (100, 50) sized 80 by 40 yields anchorLocation (140, 90). A null
     * view leaves the previous anchor untouched.
     */
    public void setAnchorView(View view) {
        if (view != null) {
            int loc[] = new int[2];
            view.getLocationOnScreen(loc);
            this.anchorView = view;
            loc[0] += view.getWidth() / 2;
            loc[1] += view.getHeight();
            this.anchorLocation = loc;
        }
    }
}
