/*
 * Holds a supplier's detail page: contact numbers and chat ids, grade and guarantee info, address,
 * intro texts, rating and flags. Several flags arrive as strings or ints and are turned into
 * booleans only by their getters. The image field can pack many URLs, and getBanners splits it
 * into banner entries. Star is kept as a float whatever number type its setter receives. The
 * object is built only from JSON through BaseModel and has no Parcel support.
 */
package com.valsadex.user.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class SupplierDetailModel extends BaseModel
{
    private int Id;
    private String ImageUrl; // 头图(多图已","分隔，第一张为头图）
    private String IsFavourite; // 是否已收藏本供应商标志
    private String CellPhone400; // 400电话
    private String LinkQQ; // QQ
    private ArrayList<EvaluationData> EvaluationData;
    private String DetailsIntro;
    private String Name;
    private String Grade; // 供应商等级
    private String IsCertified; // 是否已认证
    private String Brand; // 经营品牌
    private String Address;
    private String Tel1;
    private String Tel2;
    private String Weixin;
    private int TopDisplaySequence;
    private String GuaranteeGradeName;
    private String GuaranteeGradeImg;
    private String Fright;
    /**
     * Kept as text, like IsFavourite, and read as a boolean through getIsQuickInquiry.
     */
    private String IsQuickInquiry;
    private String Title;
    private String Href;
    private String Content;
    private String Pictures;
    private int ExpireDay;
    private String GradeName;
    private float Star;
    /**
     * Unlike the "Y" flags, this one is stored and returned as a boolean directly.
     */
    private boolean IsOpenSupplierComment;
    private String ShortIntroduction;
    /**
     * Kept as an int; getIsExpire reads it as a boolean.
     */
    private int IsExpire;

    public SupplierDetailModel(JSONObject jsonObject)
    {
        super(jsonObject);
    }

    public int getId()
    {
        return Id;
    }

    public void setId(int id)
    {
        Id = id;
    }

    public String getImageUrl()
    {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        ImageUrl = imageUrl;
    }

    /**
     * True only when the stored text is exactly "Y", case-sensitive, so "y" or "N" give false.
     * Unlike getIsCertified, it calls equals on the field itself, so IsFavourite must have been
     * set.
     */
    public boolean getIsFavourite()
    {
        return IsFavourite.equals("Y") ? true : false;
    }

    public void setIsFavourite(String isFavourite)
    {
        IsFavourite = isFavourite;
    }

    public String getCellPhone400()
    {
        return CellPhone400;
    }

    public void setCellPhone400(String cellPhone400)
    {
        CellPhone400 = cellPhone400;
    }

    public String getLinkQQ()
    {
        return LinkQQ;
    }

    public void setLinkQQ(String linkQQ)
    {
        LinkQQ = linkQQ;
    }

    public ArrayList<EvaluationData> getEvaluationData()
    {
        return EvaluationData;
    }

    public void setEvaluationData(ArrayList<EvaluationData> evaluationData)
    {
        EvaluationData = evaluationData;
    }

    public String getDetailsIntro()
    {
        return DetailsIntro;
    }

    public void setDetailsIntro(String detailsIntro)
    {
        DetailsIntro = detailsIntro;
    }

    public String getName()
    {
        return Name;
    }

    public void setName(String name)
    {
        Name = name;
    }

    public String getGrade()
    {
        return Grade;
    }

    public void setGrade(String grade)
    {
        Grade = grade;
    }

    /**
     * Same "Y" rule as IsFavourite, but false when the flag is missing.
     */
    public boolean getIsCertified()
    {
        return "Y".equals(IsCertified);
    }

    public void setIsCertified(String isCertified)
    {
        IsCertified = isCertified;
    }

    public String getBrand()
    {
        return Brand;
    }

    public void setBrand(String brand)
    {
        Brand = brand;
    }

    public String getAddress()
    {
        return Address;
    }

    public void setAddress(String address)
    {
        Address = address;
    }

    public String getTel1()
    {
        return Tel1;
    }

    public void setTel1(String tel1)
    {
        Tel1 = tel1;
    }

    public String getTel2()
    {
        return Tel2;
    }

    public void setTel2(String tel2)
    {
        Tel2 = tel2;
    }

    public String getWeixin()
    {
        return Weixin;
    }

    public void setWeixin(String weixin)
    {
        Weixin = weixin;
    }

    public int getTopDisplaySequence()
    {
        return TopDisplaySequence;
    }

    public void setTopDisplaySequence(int topDisplaySequence)
    {
        TopDisplaySequence = topDisplaySequence;
    }

    public String getGuaranteeGradeName()
    {
        return GuaranteeGradeName;
    }

    public void setGuaranteeGradeName(String guaranteeGradeName)
    {
        GuaranteeGradeName = guaranteeGradeName;
    }

    public String getGuaranteeGradeImg()
    {
        return GuaranteeGradeImg;
    }

    public void setGuaranteeGradeImg(String guaranteeGradeImg)
    {
        GuaranteeGradeImg = guaranteeGradeImg;
    }

    public String getFright()
    {
        return Fright;
    }

    public void setFright(String fright)
    {
        Fright = fright;
    }

    public boolean getIsQuickInquiry()
    {
        // Uses the same exact "Y" test as getIsFavourite, called on the field, so IsQuickInquiry
        // must be set before it is read.
        return IsQuickInquiry.equals("Y") ? true : false;
    }

    public void setIsQuickInquiry(String isQuickInquiry)
    {
        IsQuickInquiry = isQuickInquiry;
    }

    public String getTitle()
    {
        return Title;
    }

    public void setTitle(String title)
    {
        Title = title;
    }

    public String getHref()
    {
        return Href;
    }

    public void setHref(String href)
    {
        Href = href;
    }

    public String getContent()
    {
        return Content;
    }

    public void setContent(String content)
    {
        Content = content;
    }

    public String getPictures()
    {
        return Pictures;
    }

    public void setPictures(String pictures)
    {
        Pictures = pictures;
    }

    public int getExpireDay()
    {
        return ExpireDay;
    }

    public void setExpireDay(int expireDay)
    {
        ExpireDay = expireDay;
    }

    public String getGradeName()
    {
        return GradeName;
    }

    public void setGradeName(String gradeName)
    {
        GradeName = gradeName;
    }

    public float getStar()
    {
        return Star;
    }

    public void setStar(int star)
    {
        // Whole-number ratings land here; 4 becomes 4.0f.
        Star = star;
    }

    public void setStar(double star)
    {
        // Fractional ratings are narrowed to float, so 4.5 stays exact but 4.3 becomes about
        // 4.30000019.
        Star = (float) star;
    }

    public boolean getIsOpenSupplierComment()
    {
        return IsOpenSupplierComment;
    }

    public void setIsOpenSupplierComment(boolean isOpenSupplierComment)
    {
        IsOpenSupplierComment = isOpenSupplierComment;
    }

    public String getShortIntroduction()
    {
        return ShortIntroduction;
    }

    public void setShortIntroduction(String shortIntroduction)
    {
        ShortIntroduction = shortIntroduction;
    }

    public boolean getIsExpire()
    {
        // Only 1 counts as expired; 0, 2 or any other value returns false.
        return IsExpire == 1 ? true : false;
    }

    public void setIsExpire(int isExpire)
    {
        IsExpire = isExpire;
    }

    /**
     * 获得商家泳道对应的bannerList<AppNavigates>
     */
    public ArrayList<AppNavigates> getBanners()
    {
        // Splits on every comma and keeps the order, so "a.jpg,b.jpg" yields two entries with
        // a.jpg first, the head image per the field note. String.split drops trailing empty
        // pieces, so "a.jpg,b.jpg," also yields two. ImageUrl must be set before the call.
        String[] imageUrls = ImageUrl.split(",");
        if (imageUrls == null)
        {
            return null;
        }
        ArrayList<AppNavigates> appNavigatesArrayList = new ArrayList<>();
        for (int i = 0 ; i < imageUrls.length ; i++)
        {
            // Each entry carries only an image URL; its other fields stay as the no-argument
            // AppNavigates constructor leaves them.
            AppNavigates appNavigates = new AppNavigates();
            appNavigates.setImageUrl(imageUrls[i]);
            appNavigatesArrayList.add(appNavigates);
        }
        return appNavigatesArrayList;
    }
}
