/*
 * Subscribes a ToolStateHolder to the menu's enter-tool, leave-tool and leave-and-revert-tool
 * events on the main thread and answers each one by handing the holder to a single DelayedCall
 * whose callback calls onToolStateChanged. Registering a holder also schedules that same call
 * right away when any of those events is already in the subscriber's eventNames. No worker-thread
 * events are subscribed.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_UiStateMenu_ENTER_TOOL;
import ly.img.android.events.$EventCall_UiStateMenu_LEAVE_AND_REVERT_TOOL;
import ly.img.android.events.$EventCall_UiStateMenu_LEAVE_TOOL;
import ly.img.android.pesdk.utils.ThreadUtils;

@Deprecated
public class ToolMenuEventListener extends EventSubscriber implements $EventCall_UiStateMenu_ENTER_TOOL.MainThread<ToolStateHolder>, $EventCall_UiStateMenu_LEAVE_TOOL.MainThread<ToolStateHolder>, $EventCall_UiStateMenu_LEAVE_AND_REVERT_TOOL.MainThread<ToolStateHolder> {
    public static final String[] EMPTY_KEYS = new String[0];
    /**
     * These are the main-thread event names; the check in add compares against the same three
     * strings.
     */
    public static final String[] TOOL_EVENT_KEYS = new String[]{"UiStateMenu.ENTER_TOOL", "UiStateMenu.LEAVE_TOOL", "UiStateMenu.LEAVE_AND_REVERT_TOOL"};
    public DelayedCall<ToolStateHolder> dispatcher;

    public ToolMenuEventListener() {
        // One DelayedCall is shared by every holder and every event, always called with the
        // argument 30.
        DelayedCall<ToolStateHolder> call = new DelayedCall<>();
        call.setCallback(new DelayedCall.Callback<ToolStateHolder>() {
            @Override
            public void onCall(ToolStateHolder holder) {
                holder.onToolStateChanged();
            }
        });
        dispatcher = call;
    }

    @Override
    public synchronized void add(Object o) {
        final ToolStateHolder event = (ToolStateHolder) o;
        super.add(event);
        // eventNames comes from EventSubscriber; if it already holds any tool event, the dispatch
        // is posted to the main thread through ThreadUtils instead of waiting for the next event.
        if (eventNames.contains("UiStateMenu.ENTER_TOOL") || this.eventNames.contains("UiStateMenu.LEAVE_TOOL") || this.eventNames.contains("UiStateMenu.LEAVE_AND_REVERT_TOOL")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.a() {
                @Override
                public void run() {
                    ToolMenuEventListener.this.dispatcher.callDelayed(30, event);
                }
            });
        }
    }

    @Override
    public String[] getMainThreadEventNames() {
        return TOOL_EVENT_KEYS;
    }

    /**
     * Each of the three event handlers does the same dispatch, so which event arrived does not
     * change the outcome.
     */
    @Override
    public void g(ToolStateHolder eventObject) {
        dispatcher.callDelayed(30, eventObject);
    }

    @Override
    public String[] getWorkerThreadEventNames() {
        return EMPTY_KEYS;
    }

    @Override
    public void P(ToolStateHolder eventObject) {
        dispatcher.callDelayed(30, eventObject);
    }

    @Override
    public void d(ToolStateHolder eventObject) {
        dispatcher.callDelayed(30, eventObject);
    }
}
