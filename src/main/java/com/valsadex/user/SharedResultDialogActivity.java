/*
 * A dialog-style screen that reports a sharing reward, passed in through the Intent as a
 * SharedResultModel. initData builds the message, colors the reward amount and labels the button
 * according to the reward type. onClick opens the matching points or balance record and then
 * closes the dialog.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.valsadex.user.base.BaseDialogActivity;
import com.valsadex.user.model.SharedResultModel;

/**
 * 分享奖励结果弹出界面
 */

public class SharedResultDialogActivity extends BaseDialogActivity {

    /**
     * Extra key used by both start and initData. getParcelableExtra requires SharedResultModel to
     * be Parcelable.
     */
    private static final String INTENT_PARAMS_SHARED_RESULT = "shared_result";

    private SharedResultModel.REWARDTYPE rewardType;
    private TextView pointsText,pointsBtn;
    private SharedResultModel sharedResult;

    public static void start(Context context, SharedResultModel result){
        Intent intent = new Intent(context,SharedResultDialogActivity.class);
        intent.putExtra(INTENT_PARAMS_SHARED_RESULT,result);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int contentViewResource() {
        return R.layout.activity_shared_result_dialog;
    }

    @Override
    protected void initViews() {
        pointsText = findViewById(R.id.pointsText);
        pointsBtn = findViewById(R.id.pointsBtn);
    }

    @Override
    protected void initData() {
        sharedResult = getIntent().getParcelableExtra(INTENT_PARAMS_SHARED_RESULT);
        rewardType= sharedResult.getRewardType();
        // A POINT reward is labelled in points (积分), and any other type in yuan (元).
        String typeStr = rewardType== SharedResultModel.REWARDTYPE.POINT?"积分":"元";
        String text = "获得分享奖励"+sharedResult.getRewardValue()+typeStr;
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorOrange));
        // The fixed prefix 获得分享奖励 is six characters long, so the orange span starts at index 6 and
        // covers exactly the value's text. For a value of 50, the text reads 获得分享奖励50积分 and
        // indexes 6 to 8 are colored.
        spannableString.setSpan(foregroundColorSpan,6, 6+String.valueOf(sharedResult.getRewardValue()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pointsText.setText(spannableString);
        pointsBtn.setText(rewardType== SharedResultModel.REWARDTYPE.POINT?"在会员中心-积分查看":"在会员中心-余额查看");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // This case has no break, so control falls into the cancelBtn case and the dialog
            // finishes right after the record screen is opened.
            case R.id.pointsBtn:
                if(sharedResult.getRewardType() == SharedResultModel.REWARDTYPE.POINT){
                    PointsRecordActivity.start(this);
                }else{
                    BalanceActivity.start(this);
                }
            case R.id.cancelBtn: finish();break;
        }
    }


}
