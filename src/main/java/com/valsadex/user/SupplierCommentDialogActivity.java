/*
 * Collects a star rating, any number of preset tag check boxes and free text for one supplier,
 * then submits them as a single review. The check boxes keep commentContent in step with their
 * checked state, in the order they were ticked. submitComment joins those labels with the typed
 * text into one ReviewText string. A successful reply shows the server message, posts a
 * RefreshEvent carrying this request code and closes the dialog.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valsadex.user.base.BaseDialogActivity;
import com.valsadex.user.event.RefreshEvent;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class SupplierCommentDialogActivity extends BaseDialogActivity implements HttpUtil.HttpEventListener {
    /**
     * It is also the code carried by the RefreshEvent posted after a successful submit.
     */
    public static final int REQUEST_SUBMIT_COMMENT = 0x121; //提交评价

    private int supplierId;

    private RatingBar ratingBar;
    private ConstraintLayout reviewTagsLayout; //评论栏
    private EditText commentEdit; //评论输入框

    /**
     * Labels of the ticked tags in tick order; it is changed only by the check box listeners.
     */
    private ArrayList<String> commentContent = new ArrayList<>();

    public static void start(Context context, int supplierId) {
        Intent intent = new Intent(context, SupplierCommentDialogActivity.class);
        // Uses SupplierDetailActivity's key, which initData reads back; a missing id yields 0.
        intent.putExtra(SupplierDetailActivity.INTENT_PARAM_SUPPLIER_ID, supplierId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        ratingBar = findViewById(R.id.ratingBar);
        reviewTagsLayout = findViewById(R.id.reviewText);//评论栏
        commentEdit = findViewById(R.id.commentEdit); //评论输入框

        // Every child of the tag layout is cast to CheckBox, so any other view placed there would
        // throw ClassCastException here.
        for (int i = 0; i < reviewTagsLayout.getChildCount(); i++) {
            ((CheckBox) reviewTagsLayout.getChildAt(i)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        commentContent.add(buttonView.getText().toString());  //将评价内容保存起来
                    } else {
                        // remove(Object) drops the first entry with the same text, so unticking
                        // undoes exactly one earlier add.
                        commentContent.remove(buttonView.getText().toString());
                    }
                }
            });
        }

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            }
        });
    }

    @Override
    protected void initData() {
        httpUtil = new HttpUtil(this, this);
        supplierId = getIntent().getIntExtra(SupplierDetailActivity.INTENT_PARAM_SUPPLIER_ID, 0);
    }

    private void submitComment() {
        // The rating is truncated: 3.5 stars becomes 3, and 0.5 becomes 0 and is rejected as no
        // rating.
        int rating = (int) ratingBar.getRating();
        if (rating == 0) {
            showToast("请填写评价星级");
            return;
        }

        String tag = "";
        String comment = commentEdit.getText().toString().trim();
        for (int i = 0; i < commentContent.size(); i++) {
            String content = commentContent.get(i);
            // Every label gets a full-width comma after it except the last one when no text was
            // typed. Tags A and B give "A，B" alone, or "A，B，good" with the comment "good".
            if (i == commentContent.size() - 1 && comment.isEmpty()) {
                tag += content;
            } else {
                tag += content + "，";
            }
        }

        String reviewText = tag + comment;

        // This is empty only when no tag is ticked and the trimmed text is blank.
        if (reviewText.isEmpty()) {
            showToast("请填写评价内容");
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "SumitEvaluation");
        params.put("supplierId", supplierId);
        params.put("ReviewText", reviewText);
        params.put("SessionId", sessionId);
        params.put("Star", rating);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://api.shop.example/API/MembersHandler.ashx", params, REQUEST_SUBMIT_COMMENT, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitBtn:
                submitComment();
                break;

            default:
                break;
        }
    }

    /**
     * Layout for this dialog; unlike the other screens, onCreate here does not call
     * setContentView.
     */
    @Override
    protected int contentViewResource() {
        return R.layout.activity_supplier_comment_dialog;
    }

    @Override
    public void OnTimeOut(int requestCode) {

    }

    @Override
    public void OnError(int requestCode, int errorCode, String errorMsg) {

        showToast(errorMsg);
    }

    @Override
    public void OnSuccess(int requestCode, String data) {
        switch (requestCode) {
            case REQUEST_SUBMIT_COMMENT:
                try {
                    // getMessage may throw HiDataException, in which case no event is posted and
                    // the dialog stays open for another try.
                    showToast(DataParser.getMessage(data));
                    EventBus.getDefault().post(new RefreshEvent(REQUEST_SUBMIT_COMMENT));
                    finish();
                } catch (HiDataException e) {
                    DataParser.resolveDataException(this, e);
                }
                break;

            default:
                break;

        }
    }

    @Override
    public void OnComplete(int requestCode) {
        DialogUtil.closeProgressDlg();
    }
}
