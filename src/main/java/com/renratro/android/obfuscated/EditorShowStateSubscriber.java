/*
 * Deprecated subscriber that hands TransformationListener objects the current EditorShowState
 * model. It does so through H0, and once when a listener is added while the TRANSFORMATION event
 * name is present in eventNames.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_EditorShowState_TRANSFORMATION;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

@Deprecated
public class EditorShowStateSubscriber
extends EventSubscriber
implements $EventCall_EditorShowState_TRANSFORMATION.MainThread<TransformationListener> {
    public static final String[] NO_KEYS = new String[0];
    public static final String[] TRANSFORMATION_KEYS = new String[]{"EditorShowState.TRANSFORMATION"};

    /**
     * Lists the transformation event only as optional; getRequiredKeys returns the empty NO_KEYS
     * array.
     */
    @Override
    public String[] getOptionalKeys() {
        return TRANSFORMATION_KEYS;
    }

    @Override
    public String[] getRequiredKeys() {
        return NO_KEYS;
    }

    /**
     * Passes the listener the EditorShowState model as getStateModel returns it at the time of the
     * call.
     */
    @Override
    public void H0(TransformationListener transformationListener) {
        transformationListener.onTransformationChanged(this.getStateModel(EditorShowState.class));
    }

    /**
     * The cast throws ClassCastException for any object that is not a TransformationListener.
     * Registration and the eventNames check run under the subscriber's lock. The immediate
     * callback is posted to the main thread, so it may arrive after add has returned.
     */
    @Override
    public synchronized void add(Object object) {
        final TransformationListener transformationListener = (TransformationListener) object;
        super.add(transformationListener);
        if (this.eventNames.contains("EditorShowState.TRANSFORMATION")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.a(){

                @Override
                public void run() {
                    transformationListener.onTransformationChanged(EditorShowStateSubscriber.this.getStateModel(EditorShowState.class));
                }
            });
        }
    }

}
