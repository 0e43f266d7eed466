/*
 * Checks how DataParser reads the Result envelope (Status, Msg, Total, Data) and turns failed or
 * non-JSON answers into HiDataException with a message. It also checks how model constructors
 * route JSON values to setters by their JSON type, how models survive a Parcel round trip, and the
 * StringUtil helpers used when reading answers. The tests share no state. Only the incomplete-info
 * test builds an activity, because resolveDataException needs one to start from.
 */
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
import com.valsadex.user.model.EvaluationData;
import com.valsadex.user.model.FavoriteProductModel;
import com.valsadex.user.model.GroupByLetterBrandsModel;
import com.valsadex.user.model.RecordData;
import com.valsadex.user.model.ShareOrderModel;
import com.valsadex.user.model.SharedResultModel;
import com.valsadex.user.model.SubmitInquiryModel;
import com.valsadex.user.model.SupplierDetailModel;
import com.valsadex.user.utils.StringUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The answer envelope, its error handling, BaseModel's mapping of JSON onto the models, and the
 * text utilities that reading answers rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class DataParserTest {

    @Test
    public void envelopeGivesResultDataTotalAndMessage() throws Exception {
        // Status, Msg, Total and a Data array are read from the same answer. getJsonData gives
        // null here, where Data is an array.
        String answer = "{\"Result\":{\"Status\":true,\"Msg\":\"ok\",\"Total\":7,\"Data\":[{\"Id\":3,\"Name\":\"A\"}]}}";
        assertEquals("ok", DataParser.getMessage(answer));
        assertEquals(7, DataParser.getTotalCount(answer));
        assertEquals(1, DataParser.getArrayData(answer).length());
        assertEquals("A", DataParser.getSuppliers(answer).get(0).getName());
        assertNull(DataParser.getJsonData(answer));
        // an empty result set without its Data array is an empty list
        assertTrue(DataParser.getSuppliers("{\"Result\":{\"Status\":true,\"Data\":null}}").isEmpty());
    }

    @Test
    public void failedStatusThrowsWithServerMessage() {
        // A Status of false is thrown as HiDataException carrying the server's Msg in its Message
        // field.
        try {
            DataParser.parseData("{\"Result\":{\"Status\":false,\"Msg\":\"余额不足\"}}");
            fail();
        } catch (HiDataException e) {
            assertEquals("余额不足", e.Message);
        }
        // A Result with no Status at all is treated as a failure, again carrying the server's Msg.
        try {
            DataParser.parseData("{\"Result\":{\"Msg\":\"无状态\"}}");
            fail();
        } catch (HiDataException e) {
            assertEquals("无状态", e.Message);
        }
    }

    @Test
    public void answerThatIsNotJsonThrowsDataException() {
        // Both an empty answer and an HTML error page produce the same parse-failure message from
        // parseData and from parseSealData.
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
        // Both models are written into one Parcel, so they must be read back in the same order
        // after the position is rewound to 0.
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
        // resolveDataException starts WebViewActivity with a webUrl pointing at the user info edit
        // page when it gets this message.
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
        // The string "Y" for IsCertified becomes true, and an unknown key such as Unknown is
        // skipped without an error.
        AppSuppliers supplier = new AppSuppliers(new JSONObject(
                "{\"Id\":5,\"Name\":\"配件行\",\"IsCertified\":\"Y\",\"OpenYunXinToken\":true,\"Unknown\":1}"));
        assertEquals(5, supplier.getId());
        assertEquals("配件行", supplier.getName());
        assertTrue(supplier.getIsCertified());
        // When the flags are absent, their getters return false.
        AppSuppliers unflagged = new AppSuppliers(new JSONObject("{\"Id\":6,\"Star\":4.5}"));
        assertFalse(unflagged.getIsCertified());
        assertFalse(unflagged.getHavedCellPhone400());
        assertEquals(4.5f, unflagged.getStar(), 0.001);  // a half star reaches the float rating
        // A JSON double reaches the float Star and Price getters of several models through their
        // own setters.
        SupplierDetailModel detail = new SupplierDetailModel(new JSONObject("{\"Star\":3.5}"));
        assertFalse(detail.getIsCertified());
        assertEquals(3.5f, detail.getStar(), 0.001);
        assertEquals(4.5f, new EvaluationData(new JSONObject("{\"Star\":4.5}")).getStar(), 0.001);
        assertEquals(12.5f, new FavoriteProductModel(new JSONObject("{\"Price\":12.5}")).getPrice(), 0.001);
        assertEquals(0.5f, new SharedResultModel(new JSONObject("{\"RewardValue\":0.5}")).getRewardValue(), 0.001);

        // a decimal reaches a double setter only, a whole number an int setter only
        EnquirySupplierPartModel decimal = new EnquirySupplierPartModel(new JSONObject("{\"Price\":12.5}"));
        assertEquals(12.5, decimal.getPrice(), 0.001);
        EnquirySupplierPartModel whole = new EnquirySupplierPartModel(new JSONObject("{\"Price\":12}"));
        // Only a whole number 12 is sent here, and getPrice keeps its default value of 0.
        assertEquals(0, whole.getPrice(), 0.001);
    }

    @Test
    public void textUtilitiesReadWholeStreamsLinesAndQueryKeys() {
        // a stream that reports nothing available yet is still read to its end
        InputStream unbuffered = Channels.newInputStream(Channels.newChannel(
                new ByteArrayInputStream("[{\"name\":\"北京\"}]\n".getBytes(StandardCharsets.UTF_8))));
        // The whole stream is read, and the result has no trailing newline.
        assertEquals("[{\"name\":\"北京\"}]", StringUtil.clearWhiteSpace(unbuffered));
        // getMaxChunked returns the text up to and including the last newline and puts the
        // remainder in last[0]. For "abc", which has no newline, the result is "" and last[0] is
        // "abc"; "a\nbc" gives "a\n" and "bc".
        String[] last = new String[1];
        assertEquals("", StringUtil.getMaxChunked("abc".toCharArray(), last));
        assertEquals("abc", last[0]);
        assertEquals("a\n", StringUtil.getMaxChunked("a\nbc".toCharArray(), last));
        assertEquals("bc", last[0]);
        // Keys match whole names only, so supplierId gives 5, not fromsupplierId's 7, and a
        // missing key gives an empty string.
        assertEquals("5", StringUtil.getQueryValue("https://h/SupplierDetails.aspx?supplierId=5&fromsupplierId=7", "supplierId"));
        assertEquals("", StringUtil.getQueryValue("https://h/SupplierDetails.aspx?a=1&b=2", "supplierId"));
    }

    @Test
    public void arraysBecomeModelsNamedAfterTheirKey() throws Exception {
        // A nested array of objects becomes a list of models, here the brands of letter B.
        GroupByLetterBrandsModel group = new GroupByLetterBrandsModel(new JSONObject(
                "{\"Letters\":\"B\",\"Brands\":[{\"BrandName\":\"宝马\",\"BrandId\":2}]}"));
        assertEquals("宝马", group.getBrands().get(0).getBrandName());
        // getRecordItemData is typed ArrayList<?>, so its items are cast to RecordItemData to be
        // read.
        RecordData record = new RecordData(new JSONObject(
                "{\"Id\":9,\"RecordItemData\":[{\"GoodsName\":\"刹车片\"}]}"));
        ArrayList<?> items = record.getRecordItemData();
        assertEquals("刹车片", ((com.valsadex.user.model.RecordItemData) items.get(0)).getGoodsName());
        assertFalse(items.isEmpty());
        String parts = "{\"Result\":{\"Status\":true,\"Data\":[{\"GoodsName\":\"刹车片\",\"Imgs\":[\"https://img.example/1.jpg\"]}]}}";
        assertEquals("https://img.example/1.jpg", DataParser.getInquiryParts(parts).get(0).getImgs().get(0));  // text elements kept
    }
}
