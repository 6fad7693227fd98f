/*
 * Saves the "show again" preference when the checkbox is clicked, reading the state the box has
 * just switched to.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;
import android.widget.CheckBox;

import com.belsania.bluelightfilter.lite.util.CommonUtils;

class CheckBoxToggleListener implements View.OnClickListener
{
    final private FilterSettingLiteActivity activity;

    CheckBoxToggleListener(FilterSettingLiteActivity _activity){activity=_activity;}

    @Override
    public void onClick(View v)
    {
        boolean isChecked = ((CheckBox) v).isChecked();
        // The value is inverted: a checked box saves false and an unchecked one saves true.
        CommonUtils.saveShowAgainSetting(activity,!isChecked);
    }
}
