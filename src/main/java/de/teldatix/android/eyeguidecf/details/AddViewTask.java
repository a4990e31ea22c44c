/*
 * Posted through the fragment's handler to append one session row to sessionsContainer; index
 * picks this task's row from a list that all such tasks share.
 */
package de.teldatix.android.eyeguidecf.details;

import android.view.View;

import java.util.ArrayList;

class AddViewTask implements Runnable {
    final PersonDetailsFragment fragment;
    final ArrayList views;
    final int index;
    
    AddViewTask(PersonDetailsFragment fragment , ArrayList views , int index) {
        this.fragment = fragment;
        this.views = views;
        this.index = index;
    }

    @Override
    public void run() {
        fragment.sessionsContainer.addView((View) views.get(index));
    }
}
