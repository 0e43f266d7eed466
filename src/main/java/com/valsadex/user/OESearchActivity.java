/*
 * Shows the user's past OE number searches and lets them start a new one. Each onResume fetches
 * the history through the inherited httpUtil, and OnSuccess routes responses by request code: a
 * history response replaces searchHistoryModels, shows or hides the history block and refreshes
 * OeHistoryAdapter, while a delete response triggers a fresh history fetch. Typing a number and
 * tapping a history row both open OESearchResultActivity with that number. Clearing history goes
 * through a confirm dialog, then a delete post whose progress dialog OnComplete closes.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.SearchHistoryModel;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.ViewUtil;
import com.valsadex.user.view.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class OESearchActivity extends BaseActivity implements HttpUtil.HttpEventListener {


    private View historyLy;
    private EditText searchEdit;
    private ListView listView;

    private OeHistoryAdapter oeHistoryAdapter;
    /**
     * Null until the first history response arrives. The adapter reports zero rows while it is
     * null, so row clicks cannot reach it before then.
     */
    private ArrayList<SearchHistoryModel> searchHistoryModels;

    public static void start(Context context) {
        Intent intent = new Intent(context, OESearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oe_search);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume keeps the list current after returning from another screen,
        // such as a results page.
        getOeSearchHistory();
    }

    @Override
    protected void initViews() {
        historyLy = findViewById(R.id.historyLy);
        searchEdit = findViewById(R.id.searchEdit);
        listView = findViewById(R.id.listView);
        oeHistoryAdapter = new OeHistoryAdapter();
        listView.setAdapter(oeHistoryAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes searchHistoryModels directly because the adapter maps its rows
                // one to one onto that list.
                OESearchResultActivity.start(OESearchActivity.this, searchHistoryModels.get(position).getOe());
            }
        });
    }

    @Override
    protected void initData() {
        // httpUtil and sessionId are inherited fields. This activity is passed as both context and
        // listener, so every response lands in the On* callbacks below.
        httpUtil = new HttpUtil(this, this);
    }

    /**
     * Request codes only need to differ from each other so that OnSuccess can tell the two
     * responses apart.
     */
    private static final int REQUEST_OE_SEARCH_HISTORY = 361;

    private void getOeSearchHistory() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("SessionId", sessionId);
        // Unlike deletion, the history fetch opens no progress dialog.
        httpUtil.get("https://www.autoparts-shop.example/api/OESearch/getOESearch", params, REQUEST_OE_SEARCH_HISTORY, -1);
    }

    private void deleteOeHistory() {
        DialogUtil.showProgressDlg(this);
        // The session id is appended to the URL itself and the body argument is null, so the
        // delete sends nothing else.
        String url = "https://www.autoparts-shop.example/api/OESearch/deleteOESearch?SessionId=" + sessionId;
        httpUtil.post(url, REQUEST_DELETE_OE_HISTORY, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchBtn:
                // Trimming makes input of only spaces count as empty, so it gets a toast and no
                // navigation.
                String oe = searchEdit.getText().toString().trim();
                if (oe.isEmpty()) {
                    showToast("请输入OEM号");
                    return;
                }
                ViewUtil.hideSoftInput(this);
                OESearchResultActivity.start(this, oe);
                break;
            case R.id.clearBtn:
                // Deletion runs only from the confirm dialog's positive button.
                DialogUtil.showConfirmAlertDialog(this, "确认清空历史记录？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteOeHistory();
                    }
                });
                break;
        }
    }

    @Override
    public void OnTimeOut(int requestCode) {
        showToast("请求超时");
    }

    @Override
    public void OnError(int requestCode, int errorCode, String errorMsg) {
        showToast(errorMsg);
    }

    private static final int REQUEST_DELETE_OE_HISTORY = 337;

    @Override
    public void OnSuccess(int requestCode, String response) {
        switch (requestCode) {
            case REQUEST_DELETE_OE_HISTORY:
                try {
                    DataParser.parseData(response);
                    // After a successful delete, the list is reloaded from the server rather than
                    // cleared locally. If parseData throws, the reload is skipped and the
                    // exception handler runs instead.
                    getOeSearchHistory();
                } catch (HiDataException e) {
                    DataParser.resolveDataException(this, e);
                }
                break;
            case REQUEST_OE_SEARCH_HISTORY:
                try {
                    searchHistoryModels = DataParser.getOes(response);
                    // An empty result hides the history block, and a non-empty one shows it again.
                    // For example, a list that grows from 0 to 1 entry reappears on the next
                    // resume.
                    historyLy.setVisibility(searchHistoryModels.isEmpty() ? View.GONE : View.VISIBLE);
                    oeHistoryAdapter.notifyDataSetChanged();
                } catch (HiDataException e) {
                    DataParser.resolveDataException(this, e);
                }

                break;

        }
    }

    @Override
    public void OnComplete(int requestCode) {
        // Closes the progress dialog that deleteOeHistory opened. It is called for either request
        // code, and the code does not check which one.
        DialogUtil.closeProgressDlg();
    }

    class OeHistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (searchHistoryModels != null) {
                return searchHistoryModels.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return searchHistoryModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Rows reuse the ly_inquiry_part_grid_item layout, and only its titleText is
                // bound.
                convertView = View.inflate(OESearchActivity.this, R.layout.ly_inquiry_part_grid_item, null);
                viewHolder.titleText = convertView.findViewById(R.id.titleText);
                // The holder is stored under a keyed tag, so the read in the else branch must use
                // the same key id or the cast gets null.
                convertView.setTag(R.id.logoImg, viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag(R.id.logoImg);
            }
            SearchHistoryModel searchHistoryModel = searchHistoryModels.get(position);
            // Each row joins the OE number and part name with two spaces, for example OE "A1" and
            // name "B" give "A1  B".
            viewHolder.titleText.setText(searchHistoryModel.getOe() + "  " + searchHistoryModel.getName());
            return convertView;
        }

        private class ViewHolder {
            TextView titleText;
        }
    }

}
