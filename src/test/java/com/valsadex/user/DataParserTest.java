package com.valsadex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.AppSuppliers;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.EnquirySupplierPartModel;
import com.valsadex.user.model.GroupByLetterBrandsModel;
import com.valsadex.user.model.RecordData;
import com.valsadex.user.model.ShareOrderModel;
import com.valsadex.user.model.SubmitInquiryModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The answer envelope, its error handling, and BaseModel's mapping of JSON onto the models. */
@RunWith(RobolectricTestRunner.class)
public class DataParserTest {

    @Test
    public void envelopeGivesResultDataTotalAndMessage() throws Exception {
        String answer = "{\"Result\":{\"Status\":true,\"Msg\":\"ok\",\"Total\":7,\"Data\":[{\"Id\":3,\"Name\":\"A\"}]}}";
        assertEquals("ok", DataParser.getMessage(answer));
        assertEquals(7, DataParser.getTotalCount(answer));
        assertEquals(1, DataParser.getArrayData(answer).length());
        assertEquals("A", DataParser.getSuppliers(answer).get(0).getName());
        assertNull(DataParser.getJsonData(answer));
    }

    @Test
    public void failedStatusThrowsWithServerMessage() {
        try {
            DataParser.parseData("{\"Result\":{\"Status\":false,\"Msg\":\"余额不足\"}}");
            fail();
        } catch (HiDataException e) {
            assertEquals("余额不足", e.Message);
        }
        try {
            DataParser.parseData("{\"Result\":{\"Msg\":\"无状态\"}}");
            fail();
        } catch (HiDataException e) {
            assertEquals("无状态", e.Message);
        }
    }

    @Test
    public void answerThatIsNotJsonThrowsDataException() {
        for (String answer : new String[]{"", "<html>502 Bad Gateway</html>"}) {
            try {
                DataParser.parseData(answer);
                fail();
            } catch (HiDataException e) {
                assertEquals("数据解析失败", e.Message);
            }
            try {
                DataParser.parseSealData(answer);
                fail();
            } catch (HiDataException e) {
                assertEquals("数据解析失败", e.Message);
            }
        }
    }

    @Test
    public void parceledModelsKeepAuditRemarkAndImages() throws Exception {
        ShareOrderModel order = new ShareOrderModel(new JSONObject("{\"Id\":4,\"Type\":1,\"AuditRemark\":\"图片不清晰\"}"));
        SubmitInquiryModel inquiry = new SubmitInquiryModel(new JSONObject("{\"vin\":\"LFV2A21K5K3012345\"}"));
        inquiry.setImages(new ArrayList<>(Arrays.asList("a.jpg", "b.jpg")));
        Parcel parcel = Parcel.obtain();
        order.writeToParcel(parcel, 0);
        inquiry.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("图片不清晰", ShareOrderModel.CREATOR.createFromParcel(parcel).getAuditRemark());
        SubmitInquiryModel read = SubmitInquiryModel.CREATOR.createFromParcel(parcel);
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), read.getImages());
        assertEquals("LFV2A21K5K3012345", read.getVin());
    }

    @Test
    public void incompleteInfoMessageOpensUserInfoPage() {
        Activity activity = Robolectric.buildActivity(PrivacyAgreementActivity.class).setup().get();
        HiDataException e = new HiDataException();
        e.Message = "个人信息未填充完整！";
        DataParser.resolveDataException(activity, e);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("webUrl").contains("/appshop//UserInfo.aspx?edit=true"));
    }

    @Test
    public void modelsTakeEachJsonTypeThroughItsOwnSetter() throws Exception {
        AppSuppliers supplier = new AppSuppliers(new JSONObject(
                "{\"Id\":5,\"Name\":\"配件行\",\"IsCertified\":\"Y\",\"OpenYunXinToken\":true,\"Unknown\":1}"));
        assertEquals(5, supplier.getId());
        assertEquals("配件行", supplier.getName());
        assertTrue(supplier.getIsCertified());

        // a decimal reaches a double setter only, a whole number an int setter only
        EnquirySupplierPartModel decimal = new EnquirySupplierPartModel(new JSONObject("{\"Price\":12.5}"));
        assertEquals(12.5, decimal.getPrice(), 0.001);
        EnquirySupplierPartModel whole = new EnquirySupplierPartModel(new JSONObject("{\"Price\":12}"));
        assertEquals(0, whole.getPrice(), 0.001);
    }

    @Test
    public void arraysBecomeModelsNamedAfterTheirKey() throws Exception {
        GroupByLetterBrandsModel group = new GroupByLetterBrandsModel(new JSONObject(
                "{\"Letters\":\"B\",\"Brands\":[{\"BrandName\":\"宝马\",\"BrandId\":2}]}"));
        assertEquals("宝马", group.getBrands().get(0).getBrandName());
        RecordData record = new RecordData(new JSONObject(
                "{\"Id\":9,\"RecordItemData\":[{\"GoodsName\":\"刹车片\"}]}"));
        ArrayList<?> items = record.getRecordItemData();
        assertEquals("刹车片", ((com.valsadex.user.model.RecordItemData) items.get(0)).getGoodsName());
        assertFalse(items.isEmpty());
        String parts = "{\"Result\":{\"Status\":true,\"Data\":[{\"GoodsName\":\"刹车片\",\"Imgs\":[\"https://img.example/1.jpg\"]}]}}";
        assertEquals("https://img.example/1.jpg", DataParser.getInquiryParts(parts).get(0).getImgs().get(0));  // text elements kept
    }
}
