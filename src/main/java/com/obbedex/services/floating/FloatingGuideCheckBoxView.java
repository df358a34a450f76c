/*
 * Row container in which a tap anywhere toggles the embedded CheckBox, so tapping the label or the
 * padding counts as a tap on the box. isChecked reports false until inflation finishes, or if the
 * layout has no such box.
 */
package com.obbedex.services.floating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.obbedex.services.util.ResourceHelper;

public class FloatingGuideCheckBoxView extends RelativeLayout {
    private CheckBox checkBox;

    public FloatingGuideCheckBoxView(Context context) {
        super(context);
    }

    public FloatingGuideCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingGuideCheckBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The lookup waits for onFinishInflate because child views from XML do not exist yet while
        // the constructor runs.
        checkBox = findViewById(ResourceHelper.IdRes.floatingCheckBoxId);
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox != null) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }
        });
    }

    public boolean isChecked() {
        return checkBox == null ? false : checkBox.isChecked();
    }
}
