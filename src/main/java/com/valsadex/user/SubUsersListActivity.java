package com.valsadex.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.event.RefreshEvent;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.UserModel;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 子账号管理
 */
public class SubUsersListActivity extends BaseActivity implements HttpUtil.HttpEventListener
{
    private static final int REQUEST_SUB_USERS = 0x321;
    private static final int REQUEST_DELETE_SUB_USER = 0x4c;
    private ListView listView;
    private ArrayList<UserModel> subUsers;
    private SubUserAdapter adapter;
    public static void start(Context context){
        Intent intent = new Intent(context, SubUsersListActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_users_list);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    class SubUserAdapter extends BaseAdapter implements View.OnClickListener
    {
        @Override
        public int getCount()
        {
            if (subUsers != null)
                return subUsers.size();
            return 0;
        }

        @Override
        public Object getItem(int position)
        {
            return subUsers.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null){
                convertView = View.inflate(SubUsersListActivity.this,R.layout.ly_sub_user_list_item,null);
                holder = new ViewHolder();
                holder.accountText = convertView.findViewById(R.id.accountText);
                holder.phoneText = convertView.findViewById(R.id.phoneText);
                holder.nameText = convertView.findViewById(R.id.nameText);
                holder.deleteBtn = convertView.findViewById(R.id.deleteBtn);
                holder.deleteBtn.setOnClickListener(this);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            UserModel model = subUsers.get(position);
            holder.accountText.setText("" + model.getSubUserId());
            holder.phoneText.setText(model.getCellphone());
            holder.nameText.setText(model.getUserName());
            holder.deleteBtn.setTag(model);
            return convertView;
        }

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.deleteBtn:
                    deleteSubUser((UserModel) v.getTag());
                    break;
            }
        }

        class ViewHolder{
            TextView accountText;
            TextView phoneText;
            TextView nameText;
            ImageButton deleteBtn;
        }
    }
    @Override
    protected void initViews()
    {
        listView = findViewById(R.id.listView);
        adapter = new SubUserAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData()
    {
        httpUtil = new HttpUtil(this,this);
        getSubUsers();
    }

    /**
     * 获取子账号列表
     */
    private void getSubUsers(){
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.autoparts-api.example/api/SubUser/getSubUsers",params,REQUEST_SUB_USERS,-1);
    }

    /**
     * 删除子账号
     */
    private void deleteSubUser(UserModel subUser)
    {
        DialogUtil.showConfirmAlertDialog(this,"确认删除子账户["+subUser.getUserName()+"]，删除后该账号不可用。", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                HashMap<String,Object> params = new HashMap<String,Object>();
                params.put("",subUser.getSubUserId());
                DialogUtil.showProgressDlg(SubUsersListActivity.this);
                httpUtil.post("https://www.autoparts-api.example/api/SubUser/deleteSubUser"+"?SessionId="+sessionId,REQUEST_DELETE_SUB_USER,params);
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.addBtn: //添加子账号
                AddSubUserActivity.start(this);
                break;
            case R.id.explainBtn: //说明
                ExplainSubusersDialogActivity.start(this);
                break;
        }
    }

    @Override
    public void OnTimeOut(int requestCode)
    {
        showToast("请求超时");
    }

    @Override
    public void OnError(int requestCode, int errorCode, String errorMsg)
    {
        showToast(errorMsg);
    }

    @Override
    public void OnSuccess(int requestCode, String responseInfo)
    {
        HiDataException exception = null;
        switch (requestCode){
            case REQUEST_SUB_USERS:
                try
                {
                    subUsers = DataParser.getSubUsers(responseInfo);
                    adapter.notifyDataSetChanged();
                } catch (HiDataException e)
                {
                    exception = e;
                }
                break;
            case REQUEST_DELETE_SUB_USER:
                try
                {
                    DataParser.parseData(responseInfo);
                    showToast("删除子账号成功！");
                    getSubUsers();
                } catch (HiDataException e)
                {
                    exception = e;
                }
                break;
        }
        if (exception != null)
        {
            DataParser.resolveDataException(this,exception);
        }
    }

    @Override
    public void OnComplete(int requestCode)
    {
        DialogUtil.closeProgressDlg();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent event)
    {
        // 子账号添加后刷新列表
        if (event.requestCode == 184)
        {
            getSubUsers();
        }
    }
}
