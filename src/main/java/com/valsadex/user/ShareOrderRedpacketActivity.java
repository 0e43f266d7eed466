/*
 * Shows up to six red packets from a shared order and lets the member open one of them. The list
 * comes in through the intent. The first grid tap posts a generate request for that item, marks
 * the cell checked and clears the grid's selected flag, so later taps do nothing. The reply
 * replaces the list, the picked packet is put back at its checked position, and
 * RedpacketDialogActivity opens. When that dialog returns RESULT_CANCELED, the adapter redraws
 * every cell with its contents instead of the face images.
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

import com.valsadex.user.application.AppConfig;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.ShareOrderModel;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareOrderRedpacketActivity extends BaseActivity implements HttpUtil.HttpEventListener {

    private static final int REQUEST_GENERATE_RESULT = 397;

    private MyGridView gridView;

    /**
     * Replaced by the intent list in initData and again by the server list in OnSuccess; the
     * adapter always reads the current list.
     */
    private ArrayList<ShareOrderModel> redPackets = new ArrayList<>();
    /**
     * The packet the member tapped, kept so that OnSuccess can put it back into the list and pass
     * it to the dialog.
     */
    private ShareOrderModel redPacket;
    private RedPacketAdapter adapter;

    /**
     * One face image per grid cell before any pick. Its six entries are why getCount never returns
     * more than six.
     */
    private static int[] bgImages = {
            R.mipmap.yun, R.mipmap.pei,
            R.mipmap.hong, R.mipmap.bao,
            R.mipmap.da, R.mipmap.li,
    };

    public static void start(Context context, ArrayList<ShareOrderModel> orders) {
        Intent intent = new Intent(context, ShareOrderRedpacketActivity.class);
        intent.putExtra("redPackets", orders);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_order_redpacket);
    }

    @Override
    protected void initViews() {
        gridView = findViewById(R.id.packetGrid);

        adapter = new RedPacketAdapter();
        gridView.setAdapter(adapter);
        // The selected flag works as a one-shot switch: true allows the first pick, and the click
        // handler then sets it to false.
        gridView.setSelected(true);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A missing or empty list turns every tap into a no-op.
                if (redPackets == null || redPackets.isEmpty()) {
                    return;
                }
                if (gridView.isSelected() == true) {
                    redPacket = redPackets.get(position);
                    generateRedPacketResult(redPacket.getItemId());
                    // Checking the item makes getCheckedItemPosition return it, and both OnSuccess
                    // and getView rely on that.
                    gridView.setSelection(position);
                    gridView.setItemChecked(position, true);
                }
                // Cleared on every tap, so no tap after the first sends another request.
                gridView.setSelected(false);

            }
        });
    }

    @Override
    protected void initData() {
        redPackets = getIntent().getParcelableArrayListExtra("redPackets");

        httpUtil = new HttpUtil(this, this);
    }

    private void generateRedPacketResult(int itemId) {
        HashMap<String, Object> params = new HashMap<>();

        params.put("", itemId);

        DialogUtil.showProgressDlg(this);

        httpUtil.post(AppConfig.API_ShareGenerateResult, REQUEST_GENERATE_RESULT, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeBtn:
                finish();
                break;
        }
    }

    @Override
    public void OnTimeOut(int requestCode) {
        showToast("请求超时");
    }

    @Override
    public void OnError(int requestCode, int errorCode, String errorString) {
        showToast(errorString);
    }

    @Override
    public void OnSuccess(int requestCode, String data) {
        try {
            // The reply holds the other packets, and putting the picked one back at the checked
            // index rebuilds the full grid. For example, a tap on cell 2 with five packets
            // returned gives six entries, with the picked one at index 2.
            redPackets = DataParser.getSharedOrders(data);
            redPackets.add(gridView.getCheckedItemPosition(), redPacket);

            RedpacketDialogActivity.start(this, redPacket);
        } catch (HiDataException e) {
            DataParser.resolveDataException(this, e);
        }
    }

    @Override
    public void OnComplete(int requestCode) {
        DialogUtil.closeProgressDlg();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancel result redraws. The checked position is set by then, so getView shows what
        // each packet contains.
        if (resultCode == RESULT_CANCELED) {
            adapter.notifyDataSetChanged();
        }
    }

    class RedPacketAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Caps the cell count at six to match bgImages, which keeps bgImages[position] in
            // range.
            if (redPackets.size() > 6) {
                return 6;
            } else {
                return redPackets.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = View.inflate(ShareOrderRedpacketActivity.this, R.layout.ly_share_order_redpacket_item, null);

                holder = new ViewHolder();
                holder.redpacketText = convertView.findViewById(R.id.redpacketText);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int checkPosition = gridView.getCheckedItemPosition();

            // -1 means nothing has been picked yet, so each cell shows its own face image and no
            // text.
            if (checkPosition == -1) {
                holder.redpacketText.setBackground(getDrawable(bgImages[position]));
            } else {

                if (checkPosition == position) {
                    holder.redpacketText.setBackground(getDrawable(R.mipmap.redpacket_select));
                } else {
                    holder.redpacketText.setBackground(getDrawable(R.mipmap.redpacket));
                }

                ShareOrderModel order = redPackets.get(position);

                // Type 1 shows a coupon count, type 0 a cash amount to two decimals, and type 2
                // both; any other type sets no text.
                if (order.getType() == 1) {
                    holder.redpacketText.setText(String.format("优惠券%d张", order.getCouponQuantity()));
                } else if (order.getType() == 0) {
                    holder.redpacketText.setText(String.format("现金红包\n%.2f元", order.getBalance()));
                } else if (order.getType() == 2) {
                    holder.redpacketText.setText(String.format("现金%.2f元\n优惠券%d张", order.getBalance(), order.getCouponQuantity()));
                }
            }

            return convertView;
        }

        class ViewHolder {
            TextView redpacketText;
        }
    }
}
