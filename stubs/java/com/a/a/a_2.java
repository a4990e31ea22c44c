/*
 * Stand-in for the list base class that the app's IndexableListView extends, from an outside
 * library that only reaches this code under the obfuscated name com.a.a.a: the app uses nothing of
 * it beyond the platform ListView.
 */
package com.a.a;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class a_2 extends ListView {

    public a_2(Context context) {
        super(context);
    }

    public a_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
