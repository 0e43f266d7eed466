/*
 * Dialog for choosing one of four collision levels; tapping a level returns the String stored as
 * that view's tag, under the extra "level" and with result code RESULT_COLLIDING_LEVEL, while
 * cancel just finishes.
 */
package com.valsadex.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valsadex.user.base.BaseDialogActivity;

/**
 * Describe： 碰撞程度对话框
 */

public class CollidingLevelDialogActivity extends BaseDialogActivity{
    public static final int REQUEST_COLLIDING_LEVEL = 0x13E;

    public static final int RESULT_COLLIDING_LEVEL = 0x125;

    public static void start(Activity activity){
        Intent intent = new Intent(activity, CollidingLevelDialogActivity.class);
        activity.startActivityForResult(intent, REQUEST_COLLIDING_LEVEL);
    }

    @Override
    protected int contentViewResource() {
        return R.layout.activity_colliding_level_dialog;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.level1:
            case R.id.level2:
            case R.id.level3:
            case R.id.level4:{
                // Level values live in the layout as view tags, so each level view needs a String
                // tag or this cast fails.
                String level = (String) v.getTag();

                Intent intent = new Intent();
                intent.putExtra("level", level);
                setResult(RESULT_COLLIDING_LEVEL, intent);
                finish();
            }break;
            // Finishing without setResult gives the caller RESULT_CANCELED.
            case R.id.cancelBtn:{
                finish();
            }break;
        }
    }
}
