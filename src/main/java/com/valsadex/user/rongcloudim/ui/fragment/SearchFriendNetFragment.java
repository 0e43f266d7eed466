/*
 * Searches for users by name over HTTP and lists the matches. onCreateView inflates the layout,
 * and findViews wires up the search box, the result list and the search button. The button calls
 * searchFriend only when the box has text. searchFriend builds the HTTP helper once, shows a
 * progress dialog and sends a GET; its listener either fills the adapter or, when nothing matches,
 * shows a not-found dialog. Tapping a result opens that user's detail screen unless it is the
 * signed-in user.
 */
package com.valsadex.user.rongcloudim.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valsadex.user.R;
import com.valsadex.user.adapter.SearchFriendsListAdapter;
import com.valsadex.user.application.Preferences;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.UserModel;
import com.valsadex.user.rongcloudim.ui.activity.UserDetailActivity;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.ViewUtil;
import com.valsadex.user.view.ClearableEditTextWithIcon;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchFriendNetFragment extends Fragment {
    /**
     * Request code passed to the GET and handed back to every listener callback; the callbacks
     * here do not read it.
     */
    private static final int REQUEST_ALL_FRIEND = 306;

    private ListView listView;
    private ClearableEditTextWithIcon searchEdit;

    private HttpUtil httpUtil;
    /**
     * Holds the latest search results, and the item click handler reads users back from it by list
     * position.
     */
    private SearchFriendsListAdapter listAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.activity_search_friend_net, null);

        findViews(viewRoot);

        return viewRoot;
    }

    private void findViews(View viewRoot) {
        searchEdit = viewRoot.findViewById(R.id.search_friend_edit);
        searchEdit.setDeleteImage(R.mipmap.ic_cancel);

        listView = viewRoot.findViewById(R.id.listView);
        listAdapter = new SearchFriendsListAdapter(getContext());
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                UserModel userInfo = (UserModel) listAdapter.getItem(i);
                // Compares the tapped user's id with the stored signed-in user id, so tapping
                // yourself shows a tip instead of opening your own detail page.
                if (userInfo.getId().equals(Preferences.getUserInfo().UserId)) {
                    ToastHelper.showToast(getContext(), R.string.add_friend_self_tip);
                } else {
                    UserDetailActivity.start(getContext(), userInfo.getId());
                }
            }
        });

        View searchBtn = viewRoot.findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the untrimmed text, so input such as "  " passes this check, but
                // searchFriend trims it and sends an empty name.
                if (TextUtils.isEmpty(searchEdit.getText().toString()))
                    ToastHelper.showToast(getContext(), "请输入好友用户名");
                else
                    searchFriend();
            }
        });
    }

    private void searchFriend() {
        String friend = searchEdit.getText().toString().trim();

        //关闭软键盘
        ViewUtil.hideSoftInput((Activity) getContext());

        // Created on the first search and reused afterwards, so every later search shares this one
        // listener and its toasts and dialogs.
        if (null == httpUtil)
            httpUtil = new HttpUtil(getContext(), new HttpUtil.HttpEventListener() {
                @Override
                public void OnTimeOut(int requestCode) {
                    ToastHelper.showToast(getContext(), "请求超时");
                }

                @Override
                public void OnError(int requestCode, int httpStatus, String errorMsg) {
                    ToastHelper.showToast(getContext(), errorMsg);
                }

                @Override
                public void OnSuccess(int requestCode, String result) {
                    try {
                        // An empty list means no user matched; a non-empty list replaces what the
                        // adapter shows.
                        ArrayList<UserModel> friends = DataParser.getFriends(result);
                        // When nothing matches, a confirm dialog joins two string resources with a
                        // comma, and the adapter keeps its previous results on screen.
                        if (friends.size() == 0)
                            DialogUtil.showConfirmAlertDialog(getContext(), getContext().getResources().getString(R.string.user_not_exsit) + "," + getContext().getResources().getString(R.string.user_tips), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                        else
                            listAdapter.setFriends(friends);
                    } catch (HiDataException e) {
                        // Parse failures are handed to DataParser, which decides how to report
                        // them.
                        DataParser.resolveDataException(getContext(), e);
                    }
                }

                @Override
                public void OnComplete(int requestCode) {
                    // Closes the progress dialog that searchFriend opened just before sending the
                    // request.
                    DialogUtil.closeProgressDlg();
                }
            });

        // Query parameters: a fixed region value, the current session id from Preferences, and the
        // trimmed name typed by the user.
        HashMap<String, Object> params = new HashMap<>();
        params.put("region", "86");
        params.put("SessionId", Preferences.getUserInfo().SessionId);
        params.put("name", friend);

        String url = "https://www.parts-shop.example/api/sealtalk/user/find";

        // The dialog goes up before the GET is sent, and OnComplete is the only place in this
        // class that closes it.
        DialogUtil.showProgressDlg(getContext());
        httpUtil.get(url, params, REQUEST_ALL_FRIEND, -1);
    }
}
