/*
 * Supplier profile filled from JSON by BaseModel. For each key, BaseModel calls the setter whose
 * name and parameter type match the key and its value. Some yes/no flags are stored as the
 * server's strings and become booleans only when read. Those setters therefore take String while
 * their getters return boolean.
 */
package com.valsadex.user.model;

import org.json.JSONObject;

public class AppSuppliers extends BaseModel
{

	public static String GRADE_NORMAL = "normal";
	public static String GRADE_GOLD = "gold";
	public static String GRADE_VIP = "vip";

	private int Id;
	private String LogoImageUrl;
	private String Name;
	private String Intro;
	private String Grade;
	/**
	 * Stored as a float whether it arrives as a JSON integer or a decimal.
	 */
	private float Star;
	/**
	 * Takes the raw string; a JSON boolean finds no setIsCertified(boolean) and leaves this null.
	 */
	private String IsCertified;
	private int DaySum;
	private String CellPhone400;
	/**
	 * Also reachable only from a JSON string, since its setter takes String.
	 */
	private String HavedCellPhone400;
	private int TopDisplaySequence;
	/**
	 * Must arrive as a JSON boolean; the text "true" finds no String setter and leaves this false.
	 */
	private boolean OpenYunXinToken;
	private String Fright;
	private String GradeName;//补充商户分级
	private String GuaranteeGradeName;//服务保障指数
	private int Year;
	private String GuaranteeGradeImg;
	/**
	 * Set only from a JSON integer; a JSON boolean is skipped and leaves 0.
	 */
	private int IsLicense;//是否营业执照认证
	private String BusinessCircle;//常驻服务商圈


	/**
	 * The only constructor, so every instance comes from JSON; a null object leaves every field at
	 * its default.
	 */
	public AppSuppliers(JSONObject object)
	{
		super(object);
	}

	public int getId()
	{
		return Id;
	}

	public void setId(int id)
	{
		Id = id;
	}

	public String getLogoImageUrl()
	{
		return LogoImageUrl;
	}

	public void setLogoImageUrl(String logoImageUrl)
	{
		LogoImageUrl = logoImageUrl;
	}

	public String getName()
	{
		return Name;
	}

	public void setName(String name)
	{
		Name = name;
	}

	public String getIntro()
	{
		return Intro;
	}

	public void setIntro(String intro)
	{
		Intro = intro;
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
	 * True only for exactly "Y"; false when IsCertified was never set.
	 */
	public boolean getIsCertified()
	{
		return "Y".equals(IsCertified);
	}

	public void setIsCertified(String IsCertified)
	{
		this.IsCertified = IsCertified;
	}

	public String getCellPhone400()
	{
		return CellPhone400;
	}

	public void setCellPhone400(String CellPhone400)
	{
		this.CellPhone400 = CellPhone400;
	}


	/**
	 * Same "Y" rule as getIsCertified, and also false when the field is null.
	 */
	public boolean getHavedCellPhone400()
	{
		return "Y".equals(HavedCellPhone400);
	}

	public void setHavedCellPhone400(String HavedCellPhone400)
	{
		this.HavedCellPhone400 = HavedCellPhone400;
	}

	public int getTopDisplaySequence()
	{
		return TopDisplaySequence;
	}

	public void setTopDisplaySequence(int TopDisplaySequence)
	{
		this.TopDisplaySequence = TopDisplaySequence;
	}


	public boolean isOpenYunXinToken()
	{
		return OpenYunXinToken;
	}

	public void setOpenYunXinToken(boolean OpenYunXinToken)
	{
		this.OpenYunXinToken = OpenYunXinToken;
	}

	public String getFright()
	{
		return Fright;
	}

	public void setFright(String Fright)
	{
		this.Fright = Fright;
	}
	public int getDaySum()
	{
		return DaySum;
	}

	public void setDaySum(int DaySum)
	{
		this.DaySum = DaySum;
	}
	public String getGradeName()
	{
		return GradeName;
	}

	public void setGradeName(String GradeName)
	{
		this.GradeName = GradeName;
	}
	public float getStar()
	{
		return Star;
	}

	/**
	 * BaseModel sets a JSON integer through this one and a decimal star such as 4.5 through
	 * setStar(double).
	 */
	public void setStar(int Star)
	{
		this.Star = Star;
	}

	public void setStar(double Star)
	{
		// Narrowing to float can lose digits, e.g. 4.123456789 is stored as about 4.1234567.
		this.Star = (float) Star;
	}
	public String getGuaranteeGradeName()
	{
		return GuaranteeGradeName;
	}

	public void setGuaranteeGradeName(String GuaranteeGradeName)
	{
		this.GuaranteeGradeName = GuaranteeGradeName;
	}
	public int getYear()
	{
		return Year;
	}

	public void setYear(int Year)
	{
		this.Year = Year;
	}
	public String getGuaranteeGradeImg()
	{
		return GuaranteeGradeImg;
	}

	public void setGuaranteeGradeImg(String GuaranteeGradeImg)
	{
		this.GuaranteeGradeImg = GuaranteeGradeImg;
	}
	public int getIsLicense()
	{
		return IsLicense;
	}

	public void setIsLicense(int IsLicense)
	{
		this.IsLicense = IsLicense;
	}
	public String getBusinessCircle()
	{
		return BusinessCircle;
	}

	public void setBusinessCircle(String BusinessCircle)
	{
		this.BusinessCircle = BusinessCircle;
	}
}
