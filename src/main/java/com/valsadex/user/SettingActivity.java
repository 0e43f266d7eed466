/*
 * Shows a fixed list of four setting titles and opens the matching screen when one is tapped.
 */
package com.valsadex.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valsadex.user.base.BaseActivity;

public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private ListView listView;

    /**
     * Order matters: onItemClick maps positions 0 to 3 to screens, so reordering titles needs
     * matching changes to the cases there.
     */
    private String[] titleList = {"个人信息", "登录密码", "交易密码", "隐私政策"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.listView);
        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.ly_simple_list_item, R.id.titleText, titleList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                // The first entry opens a web page in edit mode rather than a native screen.
                WebViewActivity.start(this, "https://www.shop.example/appshop/UserInfo.aspx?edit=true");
                break;
            case 1:
                SettingLoginPwdActivity.start(this);
                break;
            case 2:
                SettingTradePwdActivity.start(this);
                break;
            case 3:
                PrivacyAgreementActivity.start(this);
                break;
        }
    }

    /**
     * No view in this screen is handled through onClick.
     */
    @Override
    public void onClick(View v) {

    }
}
