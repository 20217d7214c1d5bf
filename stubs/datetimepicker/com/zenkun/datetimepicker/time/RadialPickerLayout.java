// Stand-in for zenkun datetimepicker's RadialPickerLayout: only the type of OnTimeSetListener's first argument (always null here).
package com.zenkun.datetimepicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RadialPickerLayout extends View {

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
