/*
 * Robolectric tests for the repair screens against a StubServer. The seed arrays repairVehicles
 * and repairRecords are held in fields and changed in place: rows are appended before a reload,
 * and the last row is read after a save. Screens built through open have their controllers
 * recorded, and tearDown pauses, stops and destroys each of them before stopping the server.
 * Pickers, scanners and dialers are mostly answered by handing results to receiveResult for the
 * intent that awaitStarted returned. The brand and model pickers instead run for real through
 * Harness.launch, and answer relays their results back. The covered flows are paging, searching
 * and refreshing the vehicle list; adding a car; phone checks; detail edits; adding and editing
 * records; and sending an inquiry that then shows in the enquiry list.
 */
package com.valsadex.user;

import static com.valsadex.user.Harness.await;
import static com.valsadex.user.Harness.awaitStarted;
import static com.valsadex.user.Harness.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valsadex.server.InquiryActions;
import com.valsadex.server.StubServer;
import com.valsadex.user.event.RefreshEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Repair records: my vehicles, adding a car, its detail, records, asking quotes on a record. */
@RunWith(RobolectricTestRunner.class)
public class RepairTest {

    /**
     * The 17-character VIN returned by the manual-entry screen; it must appear unchanged in
     * vinEdit.
     */
    private static final String VIN = "LFV2A21K5K3012345";
    private StubServer server;
    /**
     * vehicles and records are references into the server's seed. A put here is seen by the next
     * request, and server-side saves show up in the assertions.
     */
    private JSONArray vehicles;
    private JSONArray records;
    /**
     * Filled only by open. Screens launched through Harness.launch are not recorded and are not
     * destroyed in tearDown.
     */
    private final ArrayList<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        Harness.loginSeeded(server);
        vehicles = server.state.seed.getJSONArray("repairVehicles");
        records = server.state.seed.getJSONArray("repairRecords");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();  // leaves EventBus
        }
        server.stop();
    }

    @Test
    public void myVehiclesLoadMoreSearchReloadAndOpenDetail() throws Exception {
        // With the one seeded vehicle, the 21 added here make 22 in total. The first load shows
        // 20, and scrolling to the end fetches the remaining two.
        for (int i = 0; i < 21; i++) {
            vehicles.put(vehicle(100 + i, "粤B100" + i));
        }
        RepairsRecordActivity list = open(RepairsRecordActivity.class);
        ListView listView = list.findViewById(R.id.listView);
        await(() -> rows(listView) == 20);
        for (int i = 0; i < 8; i++) {
            listView.scrollListBy(listView.getHeight());  // a fling to the end loads the next page
        }
        await(() -> rows(listView) == 22);

        // Searching with an empty box must only toast. The keyword then narrows the list to a
        // single vehicle.
        list.findViewById(R.id.confirmBtn).performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) list.findViewById(R.id.searchEdit)).setText("粤A123");
        list.findViewById(R.id.confirmBtn).performClick();
        await(() -> rows(listView) == 1);
        vehicles.put(vehicle(200, "粤A12399"));
        // Posting a RefreshEvent on the default bus reloads the list with the search kept, so the
        // newly added 粤A12399 makes two rows. A pull-to-refresh then also picks up 粤A12388, making
        // three.
        EventBus.getDefault().post(new RefreshEvent(585));
        await(() -> rows(listView) == 2);
        vehicles.put(vehicle(201, "粤A12388"));
        SupplierTest.pull(listView);
        await(() -> rows(listView) == 3);
        // getView takes adapter positions, where 粤A12388 sits at 1. performItemClick takes
        // ListView positions, and clicking position 3 must open the detail screen with vehicle id
        // 1.
        assertEquals("粤A12388", ((TextView) listView.getAdapter().getView(1, null, listView).findViewById(R.id.titleText)).getText());
        listView.performItemClick(null, 3, 0);
        assertEquals(1, awaitStarted(list).getIntExtra("INTENT_PARAMS_VEHICLE_ID", 0));
    }

    @Test
    public void carIsAddedWithPickedBrandAndModelPartsAndPhotos() throws Exception {
        // Opening the add screen starts the brand picker at once. The picker runs for real, and
        // answer relays its result.
        AddCarInfoActivity add = open(AddCarInfoActivity.class);
        Intent pickBrand = awaitStarted(add);
        PickBrandDialogActivity brands = Harness.launch(pickBrand);
        AdapterView<?> brandGrid = brands.findViewById(R.id.brandGrid);
        // The brand grid loads three brands, and the one at index 1 must be 大众.
        await(() -> brandGrid.getCount() == 3);
        click(brandGrid, 1);
        answer(add, pickBrand, brands);
        assertEquals("大众", text(add, R.id.brandNameText));

        add.findViewById(R.id.pickModelBtn).performClick();
        Intent pickModel = awaitStarted(add);
        PickModelDialogActivity models = Harness.launch(pickModel);
        AdapterView<?> modelList = models.findViewById(R.id.listView);
        // The model picker goes down three levels: series, year and trim. The first row at each
        // level must show the expected label before it is clicked, and modelText joins the three
        // labels with spaces.
        for (String step : new String[] {"速腾", "2019", "2019款 280TSI DSG舒适型"}) {
            await(() -> modelList.getCount() > 0 && step.equals(((TextView) modelList.getAdapter().getView(0, null, modelList)).getText().toString()));
            click(modelList, 0);
        }
        answer(add, pickModel, models);
        assertEquals("速腾 2019 2019款 280TSI DSG舒适型", text(add, R.id.modelText));

        fillContact(add, "13911112222");
        ((EditText) add.findViewById(R.id.licenceNumEdit)).setText("粤A88888");
        ((EditText) add.findViewById(R.id.distanceEdit)).setText("12000");
        // The parts list starts with a single empty row. A row's actionBtn appends another one.
        ViewGroup parts = add.findViewById(R.id.partsLayout);
        await(() -> parts.getChildCount() == 1);
        ((EditText) parts.getChildAt(0).findViewById(R.id.partsEdit)).setText("前刹车片");
        parts.getChildAt(0).findViewById(R.id.actionBtn).performClick();
        await(() -> parts.getChildCount() == 2);
        ((EditText) parts.getChildAt(1).findViewById(R.id.partsEdit)).setText("机油滤清器");
        pickPhoto(add, R.id.uploadBtn);
        await(() -> ((AdapterView<?>) add.findViewById(R.id.imgsLayout)).getCount() == 1);
        pickPhoto(add, R.id.uploadLicenceBtn);
        await(() -> add.findViewById(R.id.licenceImg).getVisibility() == View.VISIBLE);

        add.findViewById(R.id.saveBtn).performClick();
        awaitToast("保存成功");
        assertTrue(add.isFinishing());
        // The saved car is appended to the seed with VehicleId 101. Its Model is the brand
        // followed by the model text, and its licence-photo URL lies under the server's /upload/
        // path. A record is appended too, with the car's Id, one image and both parts in entry
        // order.
        JSONObject vehicle = last(vehicles);
        assertEquals("101", vehicle.getString("VehicleId"));
        assertEquals("大众 速腾 2019 2019款 280TSI DSG舒适型", vehicle.getString("Model"));
        assertEquals("粤A88888", vehicle.getString("License"));
        assertTrue(vehicle.getString("DrivingLicenseUrl").startsWith(server.baseUrl() + "/upload/"));
        JSONObject record = last(records);
        assertEquals(vehicle.getInt("Id"), record.getInt("VehicleId"));
        assertEquals(1, record.getJSONArray("Images").length());
        assertEquals("机油滤清器", record.getJSONArray("Items").getJSONObject(1).getString("GoodsName"));
    }

    @Test
    public void addCarRefusesAMissingOrInvalidPhoneAndTakesVinFromScan() throws Exception {
        AddCarInfoActivity add = open(AddCarInfoActivity.class);
        Intent pickBrand = awaitStarted(add);
        // The brand picker is answered directly, with result code 405 and a brand built from JSON,
        // without running the picker screen.
        shadowOf(add).receiveResult(pickBrand, 405, new Intent().putExtra("INTENT_RESULT_BRAND", new com.valsadex.user.model.AppBrands(
                new JSONObject().put("Id", 1).put("Name", "大众"))));
        // The VIN scanner is answered with an empty RecogResult, which must lead on to
        // OCRResultActivity for manual entry. Its VIN_RESULT, returned with result code 0, fills
        // vinEdit.
        add.findViewById(R.id.cameraBtn).performClick();
        Intent scan = awaitStarted(add);
        assertEquals("ocr.VinOcrActivity", scan.getComponent().getClassName());
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("RecogResult", "").putExtra("uploadPicPath", "/tmp/vin.jpg"));
        Intent manual = awaitStarted(add);
        assertEquals(OCRResultActivity.class.getName(), manual.getComponent().getClassName());
        shadowOf(add).receiveResult(manual, 0, new Intent().putExtra("VIN_RESULT", VIN));
        assertEquals(VIN, text(add, R.id.vinEdit));
        pickPhoto(add, R.id.uploadBtn);
        await(() -> ((AdapterView<?>) add.findViewById(R.id.imgsLayout)).getCount() == 1);

        ViewGroup parts = add.findViewById(R.id.partsLayout);
        await(() -> parts.getChildCount() == 1);
        ((EditText) parts.getChildAt(0).findViewById(R.id.partsEdit)).setText("前刹车片");
        // An empty phone must block the inquiry after its confirm dialog, and a five-digit phone
        // must block a save. vehicles keeps only its seeded entry, and the screen stays open.
        fillContact(add, "");
        add.findViewById(R.id.inquiryBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("请输入有效的联系电话");
        // Cleared so that the next awaitToast cannot match the earlier, identical toast.
        ShadowToast.reset();
        fillContact(add, "12345");
        add.findViewById(R.id.saveBtn).performClick();
        awaitToast("请输入有效的联系电话");
        assertEquals(1, vehicles.length());
        assertFalse(add.isFinishing());
        fillContact(add, "13911112222");
        add.findViewById(R.id.saveBtn).performClick();  // a plain save after a refused inquiry only saves
        awaitToast("保存成功");
        assertTrue(add.isFinishing());
    }

    @Test
    public void vehicleDetailEditsContactCallsAndOpensRecords() throws Exception {
        VehicleDetailActivity detail = open(VehicleDetailActivity.class, "INTENT_PARAMS_VEHICLE_ID", 1);
        await(() -> "粤A12345".equals(text(detail, R.id.licenceText)));
        assertEquals("大众 速腾 2019 2019款 280TSI DSG舒适型", text(detail, R.id.modelText));
        assertEquals("张先生", text(detail, R.id.contactEdit));
        ListView listView = detail.findViewById(R.id.listView);
        // The seeded record at adapter position 1 shows the inquired status.
        assertEquals("已询价", ((TextView) listView.getAdapter().getView(1, null, listView).findViewById(R.id.statusText)).getText());

        detail.findViewById(R.id.telBtn).performClick();
        assertEquals("tel:13912345678", awaitStarted(detail).getDataString());
        // The first save tap is expected to make the contact fields editable. The second tap sends
        // the new values, after which the seed's first vehicle holds them and the phone button
        // dials the new number.
        detail.findViewById(R.id.saveBtn).performClick();
        fill(detail, R.id.contactEdit, "李先生");
        fill(detail, R.id.telEdit, "13900001111");
        detail.findViewById(R.id.saveBtn).performClick();
        awaitToast("保存成功！");
        assertEquals("李先生", vehicles.getJSONObject(0).getString("Contact"));
        assertEquals("13900001111", vehicles.getJSONObject(0).getString("Cellphone"));
        detail.findViewById(R.id.telBtn).performClick();
        assertEquals("tel:13900001111", awaitStarted(detail).getDataString());
        // Tapping list position 1 opens the records screen for vehicle 1. addBtn starts
        // AddRepairsRecordActivity for the same vehicle.
        listView.performItemClick(null, 1, 0);
        assertEquals(1, awaitStarted(detail).getIntExtra("INTENT_PARAM_VEHICLE_ID", 0));
        detail.findViewById(R.id.addBtn).performClick();
        Intent add = awaitStarted(detail);
        assertEquals(AddRepairsRecordActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(1, add.getIntExtra("INTENT_PARAM_VEHICLE_ID", 0));
    }

    @Test
    public void recordIsAddedThenViewedAndEditedKeepingInquiredPartsReadOnly() throws Exception {
        AddRepairsRecordActivity add = open(AddRepairsRecordActivity.class, "INTENT_PARAM_VEHICLE_ID", 1);
        fill(add, R.id.distanceEdit, "36000");
        // An inquiry confirmed without an exterior photo is refused with a toast asking for one.
        add.findViewById(R.id.inquiryBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("请上传外观照片");
        ViewGroup newParts = add.findViewById(R.id.partsLayout);
        await(() -> newParts.getChildCount() == 1);
        ((EditText) newParts.getChildAt(0).findViewById(R.id.partsEdit)).setText("空调滤芯");
        pickPhoto(add, R.id.uploadBtn);
        await(() -> ((AdapterView<?>) add.findViewById(R.id.imgsLayout)).getCount() == 1);
        // inspectBtn opens a WebViewActivity whose URL ends with the pricing-orders page.
        add.findViewById(R.id.inspectBtn).performClick();
        assertTrue(awaitStarted(add).getStringExtra(WebViewActivity.INTENT_PARAM_URL).endsWith("/appshop/MemberPricingOrders.aspx?type=2"));
        add.findViewById(R.id.saveBtn).performClick();  // after an inquiry refused for want of a photo
        awaitToast("保存成功");
        // The plain save must start no screen, so the refused inquiry is not carried over into it.
        assertEquals(null, shadowOf(add).getNextStartedActivity());
        add.findViewById(R.id.inquiryBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only this inquiry starts a screen. It carries the new record's Id under
        // INTENT_PARAMS_VEHICLE_ID, and the record keeps mileage 36000 and the part that was
        // entered.
        Intent inquiry = awaitStarted(add);
        JSONObject added = last(records);
        assertEquals(added.getInt("Id"), inquiry.getIntExtra("INTENT_PARAMS_VEHICLE_ID", 0));
        assertEquals(36000, added.getInt("Mileage"));
        assertEquals("空调滤芯", added.getJSONArray("Items").getJSONObject(0).getString("GoodsName"));

        // The edit screen for the seeded record loads mileage 35000.5, the remark 刹车异响 and two
        // parts. The first save tap turns on editing, and only the second part becomes editable.
        EditRepairsRecordActivity edit = open(EditRepairsRecordActivity.class, "INTENT_PARAM_VEHICLE_ID", 1);
        await(() -> "35000.5".equals(text(edit, R.id.distanceEdit)));
        assertEquals("刹车异响", text(edit, R.id.markEdit));
        ViewGroup parts = edit.findViewById(R.id.partsLayout);
        await(() -> parts.getChildCount() == 2);
        edit.findViewById(R.id.saveBtn).performClick();
        EditText second = parts.getChildAt(1).findViewById(R.id.partsEdit);
        await(() -> second.isEnabled());
        assertFalse(parts.getChildAt(0).findViewById(R.id.partsEdit).isEnabled());  // asked for quotes: read-only
        second.setText("空气滤清器");
        fill(edit, R.id.markEdit, "更换空滤");
        edit.findViewById(R.id.saveBtn).performClick();
        // The button label going back to 编辑 marks the end of the save, so the toast and the seed
        // are checked only after it.
        await(() -> "编辑".equals(text(edit, R.id.saveBtn)));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JSONObject record = records.getJSONObject(0);
        assertEquals("更换空滤", record.getString("Des"));
        assertEquals("空气滤清器", record.getJSONArray("Items").getJSONObject(1).getString("GoodsName"));
    }

    @Test
    public void quotesAskedOnARecordFromOneSupplierShowInMyEnquiries() throws Exception {
        // The first item is made editable again so that it can be chosen for quotes. The dialog
        // lists two parts and four supplier rows.
        records.getJSONObject(0).getJSONArray("Items").getJSONObject(0).put("IsReadonly", false);
        InquiryDialogActivity dialog = open(InquiryDialogActivity.class, "INTENT_PARAMS_VEHICLE_ID", 1);
        ViewGroup parts = dialog.findViewById(R.id.partsLayout);
        ViewGroup suppliers = dialog.findViewById(R.id.supplyGroup);
        await(() -> parts.getChildCount() == 2 && suppliers.getChildCount() == 4);
        // Submitting without a chosen part must only toast.
        dialog.findViewById(R.id.submitBtn).performClick();
        assertEquals("请选择询价配件", ShadowToast.getTextOfLatestToast());
        parts.getChildAt(0).performClick();
        // typeBtn4 and supplier row 2 pick a single supplier. The stored order then carries
        // SupplierId 2 and the remark, and its status is STATUS_QUOTED.
        dialog.findViewById(R.id.typeBtn4).performClick();
        suppliers.getChildAt(2).performClick();
        fill(dialog, R.id.markEdit, "尽快");
        dialog.findViewById(R.id.submitBtn).performClick();
        awaitToast("询价成功！");
        assertTrue(dialog.isFinishing());
        JSONArray orders = server.state.seed.getJSONArray("inquiryOrders");
        JSONObject order = orders.getJSONObject(0);
        assertEquals(2, order.getInt("SupplierId"));
        assertEquals("尽快", order.getString("Remark"));
        assertEquals(InquiryActions.STATUS_QUOTED, order.getInt("Status"));
        // Asking for quotes marks the record as inquired and makes its item read-only again.
        assertEquals("已询价", records.getJSONObject(0).getString("Status"));
        assertTrue(records.getJSONObject(0).getJSONArray("Items").getJSONObject(0).getBoolean("IsReadonly"));

        MyEnquiryListActivity list = open(MyEnquiryListActivity.class, "status", 3);
        ViewGroup rows = list.findViewById(R.id.listView);
        // The wait needs more than one child, with a title at child 1, because the part row is
        // read from child 1. That row must show one quote.
        await(() -> rows.getChildCount() > 1 && rows.getChildAt(1).findViewById(R.id.titleText) != null);
        assertEquals("前刹车片", ((TextView) rows.getChildAt(1).findViewById(R.id.titleText)).getText().toString());
        assertEquals("已有1报价", ((TextView) rows.getChildAt(1).findViewById(R.id.supplierCountText)).getText().toString());
    }

    private <T extends Activity> T open(Class<T> type, Object... extra) {
        // An explicit component in this app's package. A single name-and-int pair in extra becomes
        // an int extra; any other number of arguments is ignored, and a value that is not an
        // Integer fails the cast.
        Intent intent = new Intent().setClassName("com.valsadex.user", type.getName());
        if (extra.length == 2) {
            intent.putExtra((String) extra[0], (int) extra[1]);
        }
        // setup takes the screen through create, start and resume, so its first load begins before
        // open returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static JSONObject vehicle(int id, String license) throws Exception {
        // Every added vehicle shares the brand, model and contact; only the Id and the plate vary.
        return new JSONObject().put("Id", id).put("UserId", "1001").put("BrandId", 2).put("License", license)
                .put("Model", "丰田 卡罗拉").put("Contact", "王先生").put("Cellphone", "13900000000");
    }

    private static int rows(ListView list) {
        // Counts data rows only. For example, 20 items plus one footer give a getCount of 21, and
        // rows returns 20.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void click(AdapterView<?> list, int position) {
        // A freshly built row view is passed in, so listeners that read the clicked view get a
        // real one.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** Hands a picker's answer back to the screen that started it. */
    private static void answer(Activity host, Intent started, Activity picker) {
        // The picker must already be finishing. Its result code and intent are relayed unchanged
        // to the host.
        assertTrue(picker.isFinishing());
        shadowOf(host).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void pickPhoto(Activity host, int buttonId) {
        host.findViewById(buttonId).performClick();
        // The photo request that the button started is answered with AccountTest's picked image.
        shadowOf(host).receiveResult(awaitStarted(host), Activity.RESULT_OK, AccountTest.pickedImage());
    }

    private static void fillContact(Activity add, String phone) {
        fill(add, R.id.contactEdit, "赵先生");
        fill(add, R.id.cellphoneEdit, phone);
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JSONObject last(JSONArray array) throws Exception {
        // On an empty array the index is -1, and getJSONObject throws JSONException.
        return array.getJSONObject(array.length() - 1);
    }
}
