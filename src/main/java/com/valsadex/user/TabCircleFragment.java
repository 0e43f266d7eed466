/*
 * Shows a paged feed of friend-circle posts, either from all users (userId 0) or from the one user
 * passed in the arguments, under a header with a banner image and an avatar. It also lets the user
 * like, comment on and delete posts and change the banner. Feed, like, comment, delete and banner
 * requests all go through one HttpUtil, and OnSuccess tells them apart by request code. The
 * per-item handlers store actionPosition, and the comment being replied to or deleted, when they
 * send a request, so that OnSuccess can change that one row of dataList in place instead of
 * reloading the feed. The EventBus registration in onCreate, removed again in onDestroy, lets
 * other screens trigger a feed or background reload.
 */
package com.valsadex.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.valsadex.user.adapter.FriendCircleListAdapter;
import com.valsadex.user.application.Preferences;
import com.valsadex.user.base.BaseFragment;
import com.valsadex.user.event.RefreshEvent;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.FriendCircleModel;
import com.valsadex.user.model.FriendsCircleCommentList;
import com.valsadex.user.utils.AppUtils;
import com.valsadex.user.utils.CommonRequest;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.ImagePickerLauncher;
import com.valsadex.user.utils.SessionHelper;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyListView;
import com.valsadex.user.view.roundedImageView.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class TabCircleFragment extends BaseFragment implements View.OnClickListener,
        HttpUtil.HttpEventListener, FriendCircleListAdapter.OnFriendCircleEventsListener {
    /**
     * The first seven codes tell the HttpUtil callbacks which request finished; PICK_BANNER_IMG
     * instead marks the image-picker result in onActivityResult.
     */
    private static final int REQUEST_CIRCLE_DATA = 0x1B1;
    private static final int REQUEST_DELETE_CIRCLE = 0x215;
    private static final int REQUEST_PRAISE_CIRCLE = 0x191;
    private static final int REQUEST_UPDATE_BANNER_IMG = 0x0DE;
    private static final int REQUEST_DELETE_COMMENT = 0x2A6;
    private static final int REQUEST_SUBMIT_COMMENT = 0x13E;
    private static final int REQUEST_BG_IMG = 0x122;
    private static final int PICK_BANNER_IMG = 0x0E1;

    private MyListView listView;
    private View headerView;
    private ImageView addBtn;
    private ImageView backgroundImg;
    private RoundedImageView userLogo;
    private FriendCircleListAdapter listAdapter;

    private HttpUtil httpUtil;
    private Activity mainActivity;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The banner falls back to default_bg when the URL is empty or fails to load, and shows
     * default_pic while it loads.
     */
    private DisplayImageOptions backgroundOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.default_bg)
            .showImageOnFail(R.mipmap.default_bg)
            .showImageOnLoading(R.drawable.default_pic)
            .cacheOnDisk(true)
            .cacheInMemory(true).build();

    /**
     * The avatar uses supplier_default in every fallback state.
     */
    private DisplayImageOptions logoOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.supplier_default)
            .showImageOnFail(R.drawable.supplier_default)
            .showImageOnLoading(R.drawable.supplier_default)
            .cacheOnDisk(true)
            .cacheInMemory(true).build();

    /**
     * 1-based page index: a refresh resets it to 1 and each load-more adds one.
     */
    private int page = 1;
    /**
     * The total count from the last feed response; load-more stops once dataList reaches this
     * size.
     */
    private int total;
    /**
     * 0 selects the all-users feed; any other value limits the feed and the background to that
     * user.
     */
    private int userId;
    private String sessionId = Preferences.getUserInfo().SessionId;
    /**
     * Given to the adapter through setDataList; it is replaced when page 1 arrives and grown when
     * later pages arrive.
     */
    private ArrayList<FriendCircleModel> dataList = new ArrayList<>();
    /**
     * Index into dataList of the row that the last like, comment or delete targeted; OnSuccess
     * reads it when the response arrives.
     */
    private int actionPosition;
    /**
     * The comment being answered, or null for a top-level comment; OnSuccess uses it to fill in
     * the reply target of the local copy.
     */
    private FriendsCircleCommentList replyComment;
    /**
     * The text just sent, kept so the local comment can show it without a reload.
     */
    private String commentContent;
    /**
     * The comment object removed from the row's list once the server confirms the delete.
     */
    private FriendsCircleCommentList deleteComment;

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so that events no longer
        // reach a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        // Without arguments, or without the key, userId stays 0 and the fragment shows the feed of
        // all users.
        userId = bundle != null ? bundle.getInt(SingleFriendCircleActivity.INTENT_PARAMS_USER_ID, 0) : 0;
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_circle, container, false);
        // The header is inflated without a parent because the list view attaches it in
        // addHeaderView below.
        headerView = inflater.inflate(R.layout.ly_circle_header_view, null);

        addBtn = view.findViewById(R.id.addBtn);
        addBtn.setOnClickListener(this);

        backgroundImg = headerView.findViewById(R.id.bannerImg);
        backgroundImg.setOnClickListener(this);
        userLogo = headerView.findViewById(R.id.userLogo);
        userLogo.setOnClickListener(this);

        listView = view.findViewById(R.id.listView);
        listView.addHeaderView(headerView);
        listAdapter = new FriendCircleListAdapter(mainActivity);
        listAdapter.setOnFriendCircleEventsListener(this);
        listView.setAdapter(listAdapter);
        // Load-more asks for the next page; getCircleData(false) increments page before it sends.
        listView.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getCircleData(false);
            }
        });
        // Pull-to-refresh reloads page 1 and also the banner and avatar.
        listView.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCircleData(true);
                getFCBackground();
            }
        });

        return view;
    }

    @Override
    protected void initData() {
        // mainActivity and httpUtil are set here, before the first requests; every request method
        // below needs httpUtil.
        mainActivity = getActivity();
        httpUtil = new HttpUtil(mainActivity, this);
        getCircleData(true);
        getFCBackground();
    }

    private void getCircleData(boolean refresh){
        // Example: the first load uses page 1, and two load-more calls then request pages 2 and 3;
        // a refresh goes back to 1.
        if (refresh) page = 1;
        else page++;

        String action = "GetAllFriendsCircleInfo";
        HashMap<String, Object> params = new HashMap<>();
        // A non-zero userId switches to the single-user action and adds userId; otherwise the
        // all-users action is sent without it.
        if (userId != 0) {
            action = "GetMyFriendsCircleInfo";
            params.put("userId", userId);
        }
        params.put("action", action);
        params.put("pageIndex", "" + page);
        params.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(mContext);
        httpUtil.get("https://www.autoparts-api.example/API/MembersHandler.ashx", params, REQUEST_CIRCLE_DATA, -1);
    }

    private void getFCBackground() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "MyFcBackground");
        params.put("SessionId", sessionId);
        // userId is sent only for a specific user; in the all-users feed the request carries only
        // the session.
        if (userId > 0) params.put("userId", userId);
        DialogUtil.showProgressDlg(mContext);
        httpUtil.get("https://www.autoparts-api.example/API/MembersHandler.ashx", params, REQUEST_BG_IMG, -1);
    }

    /**
     * Sends the URL of an already uploaded image; the new banner is shown in onActivityResult, so
     * the response here is only checked for errors.
     */
    private void updateBannerImage(final String imgUrl) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "UploadFcBackground");
        params.put("img", imgUrl);
        params.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(mContext);
        httpUtil.get("https://www.autoparts-api.example/API/MembersHandler.ashx", params, REQUEST_UPDATE_BANNER_IMG, -1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addBtn:
                CommonRequest.checkUserPermission(mContext, new CommonRequest.OnCheckPermissionCompletedListener() {
                    @Override
                    public void onCompleted(boolean isPerfectInfo, boolean isAudit) {
                        // Only isAudit decides the outcome: unaudited users are sent to the
                        // auditing screen, and audited users go on to compose a post.
                        if (!isAudit) AuditingActivity.start(mContext);
                        else SendFriendCircleActivity.start(mainActivity);
                    }

                    @Override
                    public void onError(String error) {
                        showToast(error);
                    }
                });
                break;
            case R.id.bannerImg:
                // The banner can be changed only in the all-users feed or when the viewed userId
                // equals the logged-in user's id parsed as an int.
                if (userId == 0 || userId == Integer.parseInt(Preferences.getUserInfo().UserId))
                    ImagePickerLauncher.selectImage(mainActivity, PICK_BANNER_IMG, 1);
                break;
            case R.id.userLogo:
                // In the all-users feed the avatar opens the logged-in user's own single-user
                // feed; in a single-user feed the tap does nothing.
                if (userId == 0) {
                    SingleFriendCircleActivity.start(mainActivity,
                            Integer.parseInt(Preferences.getUserInfo().UserId));
                }
        }
    }

    @Override
    public void OnError(int requestCode, int errorCode, String errorMsg) {
        showToast(errorMsg);
    }

    @Override
    public void OnSuccess(int requestCode, String response) {
        switch (requestCode) {
            case REQUEST_PRAISE_CIRCLE:
                // Each case parses the response first, so a HiDataException skips the local change
                // and the error goes to resolveDataException.
                try {
                    DataParser.parseData(response);
                    FriendCircleModel model = dataList.get(actionPosition);
                    // The like toggles against the row's current state: a liked row loses the
                    // user's like and an unliked row gains it.
                    if (model.isHasZan()) {
                        model.removeMyZan();
                        model.setHasZan(false);
                    } else {
                        model.addMyZan();
                        model.setHasZan(true);
                    }
                    listAdapter.notifyDataSetChanged();
                } catch (HiDataException e) {
                    DataParser.resolveDataException(mainActivity, e);
                }
                break;
            case REQUEST_SUBMIT_COMMENT:
                try {
                    JSONObject data = DataParser.parseData(response);
                    FriendsCircleCommentList comment = new FriendsCircleCommentList(null);
                    // The local comment takes its id from the response's id field; toUserId is
                    // only a 1/0 marker of whether it is a reply.
                    comment.setId(data.optInt("id"));
                    comment.setUserName(Preferences.getUserInfo().UserName);
                    comment.setToUserId(replyComment != null ? 1 : 0);
                    comment.setToUserName(replyComment == null ? "" : replyComment.getUserName());
                    comment.setContent(commentContent);
                    FriendCircleModel model = dataList.get(actionPosition);
                    // A post with no comments yet gets a new list before the first comment is
                    // added.
                    if (model.getFriendsCircleCommentList() == null)
                        model.setFriendsCircleCommentList(new ArrayList<FriendsCircleCommentList>());
                    model.getFriendsCircleCommentList().add(comment);
                    listAdapter.notifyDataSetChanged();
                } catch (HiDataException e) {
                    DataParser.resolveDataException(mainActivity, e);
                }
                break;
            case REQUEST_DELETE_COMMENT:
                try {
                    DataParser.parseData(response);
                    // List.remove(Object) drops the first element that equals deleteComment from
                    // the row stored at actionPosition.
                    dataList.get(actionPosition).getFriendsCircleCommentList().remove(deleteComment);
                    listAdapter.notifyDataSetChanged();
                } catch (HiDataException e) {
                    DataParser.resolveDataException(mainActivity, e);
                }
                break;
            case REQUEST_UPDATE_BANNER_IMG:
                try {
                    DataParser.parseData(response);
                } catch (HiDataException e) {
                    DataParser.resolveDataException(mainActivity, e);
                }
                break;
            case REQUEST_DELETE_CIRCLE:
                try {
                    DataParser.parseData(response);
                    // The adapter removes the row itself; no reload follows.
                    listAdapter.removeItemAt(actionPosition);
                } catch (HiDataException e) {
                    DataParser.resolveDataException(mainActivity, e);
                }
                break;
            case REQUEST_CIRCLE_DATA:
                try {
                    // total is read before the page is merged so that the load-more check below
                    // compares against the latest count.
                    total = DataParser.getTotalCount(response);
                    // Page 1 replaces dataList and ends the refresh; later pages are appended.
                    if (page == 1) {
                        listView.onRefreshComplete();
                        dataList = DataParser.getFriendCircleList(response);
                    } else {
                        dataList.addAll(DataParser.getFriendCircleList(response));
                        // Example: with total 25 and 20 rows loaded, a page of 5 brings the size
                        // to 25 and ends load-more; a shorter page leaves it open.
                        if (dataList.size() == total) listView.onLoadMoreComplete();
                    }
                    listAdapter.setDataList(dataList);
                } catch (HiDataException e) {
                    DataParser.resolveDataException(mainActivity, e);
                }
                break;
            case REQUEST_BG_IMG:
                try {
                    JSONObject data = DataParser.parseData(response);
                    // optString returns an empty string for a missing key, so the display options
                    // then show the fallback image.
                    String backgroundUrl = data.optString("FcBackground");
                    String pictureUrl = data.optString("MyPicture");
                    imageLoader.displayImage(backgroundUrl, backgroundImg, backgroundOptions);
                    imageLoader.displayImage(pictureUrl, userLogo, logoOptions);
                } catch (HiDataException e) {
                    DataParser.resolveDataException(mainActivity, e);
                }
                break;
        }
    }

    @Override
    public void OnComplete(int requestCode) {
        // Closes the progress dialog that each request method opened.
        DialogUtil.closeProgressDlg();
    }

    @Override
    public void OnTimeOut(int requestCode) {

    }

    /*******************************************************************************************************************************************************************************************
     * -------------------------------------------- 朋友圈 item Listener --------------------------------------------------------
     ******************************************************************************************************************************************************************************************/
    @Override
    public void onDeleteButtonClicked(FriendCircleModel circleModel, final int position) {
        // The delete request is sent only after the user confirms, and position is stored for
        // OnSuccess.
        DialogUtil.showConfirmAlertDialog(mainActivity, "确认删除该朋友圈内容吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("action", "DelFriendsCircleInfo");
                params.put("fId", circleModel.getId());
                params.put("SessionId", sessionId);
                DialogUtil.showProgressDlg(mContext);
                httpUtil.get("https://www.autoparts-api.example/API/MembersHandler.ashx", params, REQUEST_DELETE_CIRCLE, -1);
                actionPosition = position;
            }
        });
    }

    @Override
    public void onCallButtonClicked(FriendCircleModel model) {
        // Dials the number carried by the post's model.
        AppUtils.dialWithPhone(mainActivity, model.getMobile());
    }

    @Override
    public void onOnlineButtonClicked(FriendCircleModel model) {
        // The user id is converted to a string for the chat session.
        SessionHelper.startP2PSession(mainActivity, String.valueOf(model.getUserId()));
    }

    @Override
    public void onPraiseButtonClicked(FriendCircleModel model, int position) {
        // Stored before the request so that OnSuccess toggles the like on this row.
        actionPosition = position;
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "ThumbsUp");
        params.put("fId", model.getId());
        params.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(mContext);
        httpUtil.get("https://www.autoparts-api.example/API/MembersHandler.ashx", params, REQUEST_PRAISE_CIRCLE, -1);
    }

    @Override
    public void onCommentButtonClicked(FriendCircleModel model, String comment, FriendsCircleCommentList pComment, int position) {
        // Only a zero-length comment is rejected here; the text is sent as it is.
        if (comment.isEmpty()) {
            showToast(R.string.toast_invalid_comment);
            return;
        }
        actionPosition = position;
        replyComment = pComment;
        commentContent = comment;
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "WriteFriendsCircleComment");
        params.put("fId", model.getId());
        // pId 0 marks a top-level comment; otherwise it carries the id of the comment being
        // answered.
        params.put("pId", pComment == null ? 0 : pComment.getId());
        params.put("content", comment);
        params.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(mContext);
        httpUtil.get("https://www.autoparts-api.example/API/MembersHandler.ashx", params, REQUEST_SUBMIT_COMMENT, -1);
    }

    @Override
    public void onCommentDeleteClicked(FriendsCircleCommentList comment, int position) {
        // There is no confirmation step; the row index and the comment are stored for OnSuccess.
        actionPosition = position;
        deleteComment = comment;

        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "DelFriendsCircleComment");
        params.put("Id", comment.getId());
        params.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(mContext);
        httpUtil.get("https://www.autoparts-api.example/API/MembersHandler.ashx", params, REQUEST_DELETE_COMMENT, -1);
    }

    @Override
    public void onLogoImageClicked(FriendCircleModel model) {
        // Opening a user's own feed works only from the all-users feed, so inside a single-user
        // feed the avatar does nothing.
        if (userId == 0)
            SingleFriendCircleActivity.start(mainActivity, model.getUserId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result with the picker's request code goes to the upload, whatever the result code
        // is.
        if (requestCode == PICK_BANNER_IMG)
            CommonRequest.uploadImage(mainActivity, intent, new CommonRequest.OnMultiImageUploadCompletedListener() {
                @Override
                public void onSuccess(int requestCode, ArrayList<String> urlArray) {
                    // Only the first uploaded URL is used; a blank URL neither updates the server
                    // nor changes the banner.
                    String url = urlArray.get(0);
                    if (!url.trim().isEmpty()) {
                        updateBannerImage(url);
                        imageLoader.displayImage(url, backgroundImg, backgroundOptions);
                    }
                }
            });
    }

    /**
     * Delivered on the main thread, because the reloads open a progress dialog and update views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent refreshEvent) {
        // 101: a new post was sent; 949: the background image was changed
        if (refreshEvent.requestCode == SendFriendCircleActivity.REQUEST_SEND_CIRCLE)
            getCircleData(true);
        else if (refreshEvent.requestCode == 949)
            getFCBackground();
    }
}
