/*
 * Presents a part's vehicles in a dialog-styled list so the caller can pick one. start passes the
 * list, when it is non-null, as the "vehicles" extra and launches for a result with
 * REQUEST_VEHICLE. initData reads the list back and gives it to the adapter. Tapping a row returns
 * that vehicle under "vehicle" with RESULT_OK, while closeBtn finishes without setting a result.
 */
package com.valsadex.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valsadex.user.adapter.ChooseSimpleVehicleAdapter;
import com.valsadex.user.base.BaseDialogActivity;
import com.valsadex.user.model.SimpleVehicleModel;

import java.util.ArrayList;

public class OEVehiclesDialogActivity extends BaseDialogActivity {

    /**
     * Callers compare this code in onActivityResult to recognise this dialog's reply.
     */
    public static final int REQUEST_VEHICLE = 73;

    private ListView listView;
    private ChooseSimpleVehicleAdapter vehicleAdapter;
    private ArrayList<SimpleVehicleModel> vehicles;

    public static void start(Activity context, ArrayList<SimpleVehicleModel> vehicles) {
        Intent intent = new Intent(context, OEVehiclesDialogActivity.class);
        if (vehicles != null) {
            intent.putExtra("vehicles", vehicles);
        }
        // Takes an Activity rather than a Context because startActivityForResult must deliver the
        // reply to that activity.
        context.startActivityForResult(intent, REQUEST_VEHICLE);
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.listView);
        vehicleAdapter = new ChooseSimpleVehicleAdapter(this);
        vehicleAdapter.showIndicator = true;
        listView.setAdapter(vehicleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions index vehicles directly, which is the same list the adapter was
                // given.
                SimpleVehicleModel vehicle = vehicles.get(position);
                Intent intent = new Intent();
                intent.putExtra("vehicle", vehicle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // Yields null when start left out the extra because it was given a null list.
        vehicles = getIntent().getParcelableArrayListExtra("vehicles");
        vehicleAdapter.setVehicles(vehicles);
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
    protected int contentViewResource() {
        return R.layout.activity_oe_vehicles_dialog;
    }
}
