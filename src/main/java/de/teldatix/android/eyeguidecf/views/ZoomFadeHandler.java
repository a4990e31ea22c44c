/*
 * Advances the zoom button fade each time a message arrives. In state 1 it raises alpha and in
 * state 3 lowers it, each time asking the callback to redraw and scheduling the next step 10 ms
 * later. A message in state 2 starts the delayed fade-out, and a message in state 0 matches no
 * case, so the chain stops.
 */
package de.teldatix.android.eyeguidecf.views;

import android.os.Handler;
import android.os.Message;

class ZoomFadeHandler extends Handler {
    final ZoomButtons owner;

    ZoomFadeHandler(ZoomButtons owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (owner.state) {
            case 1: //appearing
                // Alpha closes 20% of the gap to 1 each step: 0, 0.2, 0.36, 0.488 and so on. It
                // passes 0.9 after 11 steps, about 110 ms.
                owner.alpha += (1f - owner.alpha) * 0.2;
                if (owner.alpha > 0.9) {
                    owner.alpha = 1f;
                    owner.setState(2);
                }
                owner.callback.refresh();
                // This runs after setState(2) has cleared messages, so the step sent here reaches
                // case 2 and schedules the fade-out.
                owner.scheduleStep(10);
                break;
            case 2:
                owner.setState(3);
                break;
            case 3: //disappearing
                // Each step drops alpha by 20%, so from 1 it goes below 0.1 after 11 steps and
                // then snaps to 0.
                owner.alpha -= owner.alpha * 0.2;
                if (owner.alpha < 0.1) {
                    owner.alpha = 0f;
                    owner.setState(0);
                }

                owner.callback.refresh();
                owner.scheduleStep(10);
                break;
        }
    }
}
