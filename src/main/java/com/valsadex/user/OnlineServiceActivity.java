/*
 * Shows a customer service screen with a grid of article titles, plus call and chat buttons.
 * initData creates httpUtil with an inline listener and requests the InitData payload, showing a
 * progress dialog that OnComplete closes. A successful response is parsed into HomeModel, and its
 * articles are handed to NewsGridAdapter. Tapping a tile opens that article's page in
 * WebViewActivity, identified by its article id.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.Articles;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.HomeModel;
import com.valsadex.user.utils.AppUtils;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.SessionHelper;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class OnlineServiceActivity extends BaseActivity {


    private MyGridView newsGrid;

    private NewsGridAdapter newsGridAdapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, OnlineServiceActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_service);
    }

    @Override
    protected void initViews() {
        newsGrid = findViewById(R.id.newsGrid);
        newsGridAdapter = new NewsGridAdapter();
        newsGrid.setAdapter(newsGridAdapter);
        newsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem reads the adapter's own list by position, which matches the grid rows
                // because getCount returns that list's size.
                Articles article = (Articles) newsGridAdapter.getItem(position);
                WebViewActivity.start(OnlineServiceActivity.this, "https://www.autoparts-shop.example"
                        + "/appshop/ArticleDetails.aspx?articleId=" + article.getArticleId());
            }
        });
    }

    @Override
    protected void initData() {
        // Uses an anonymous listener instead of implementing the interface, so the callbacks reach
        // the activity through OnlineServiceActivity.this.
        httpUtil = new HttpUtil(this, new HttpUtil.HttpEventListener() {
            @Override
            public void OnTimeOut(int requestCode) {
                showToast("请求超时");
            }

            @Override
            public void OnError(int requestCode, int errorCode, String errorMsg) {
                showToast(errorMsg);
            }

            // Only one request is issued, so the response is handled without checking requestCode.
            @Override
            public void OnSuccess(int requestCode, String response) {
                try {
                    JSONObject data = DataParser.parseData(response);
                    HomeModel homeModel = new HomeModel(data);
                    // setArticles replaces the list and refreshes the grid itself, so nothing else
                    // is needed here.
                    newsGridAdapter.setArticles(homeModel.getArticles());
                } catch (HiDataException e) {
                    DataParser.resolveDataException(OnlineServiceActivity.this, e);
                }
            }

            @Override
            public void OnComplete(int requestCode) {
                DialogUtil.closeProgressDlg();
            }
        });
        getInitData();
    }

    private static final int REQUEST_INIT_DATA = 478;

    private void getInitData() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "InitData");
        params.put("SessionId", sessionId);
        // Sends the app's version name together with the action and session id.
        params.put("version", AppUtils.getVersionName(mContext));
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.autoparts-shop.example/API/MembersHandler.ashx", params, REQUEST_INIT_DATA, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.callBtn:
                // The dialled number comes from a string resource rather than from code.
                AppUtils.dialWithPhone(this, getString(R.string.customer_service_cellphone));
                break;
            case R.id.chatBtn:
                // Starts a chat session with a fixed identifier.
                SessionHelper.startP2PSession(this, "38987");
                break;
        }
    }

    class NewsGridAdapter extends BaseAdapter {

        private ArrayList<Articles> articles;

        /**
         * Calling notifyDataSetChanged here means callers only need to hand over the new list.
         */
        public void setArticles(ArrayList<Articles> articles) {
            this.articles = articles;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports zero tiles until the first response, so getItem and getView are never asked
            // for rows of a null list.
            if (articles != null) {
                return articles.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return articles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(OnlineServiceActivity.this,
                        R.layout.ly_news_grid_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.titleText = convertView.findViewById(R.id.titleText);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each tile shows only the article title, and it is rebound on every call so recycled
            // tiles stay correct.
            holder.titleText.setText(articles.get(position).getTitle());
            return convertView;
        }

        class ViewHolder {
            TextView titleText;
        }
    }

}
