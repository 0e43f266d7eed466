package com.valsadex.user.model;

import com.contrarywind.interfaces.IPickerViewData;

import org.json.JSONObject;

/**
 * Category entry filled from JSON by BaseModel and shown by name in a pickerview wheel through
 * IPickerViewData.
 */
public class AppCategoires extends BaseModel implements IPickerViewData {


	private String IconUrl;
	private int CategoryId;
	private String Name;
	private int Id;
	private String ImageUrl;
	/**
	 * The JSON key "IsSelect" must hold a boolean to reach setIsSelect; a string value leaves this
	 * false.
	 */
	private boolean IsSelect;

	public AppCategoires() {
	}

	public AppCategoires(JSONObject object) {
		super(object);
	}

	public String getIconUrl() {
		return IconUrl;
	}

	public void setIconUrl(String iconUrl) {
		IconUrl = iconUrl;
	}

	public int getCategoryId() {
		return CategoryId;
	}

	public void setCategoryId(int categoryId) {
		CategoryId = categoryId;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public boolean isSelect() {
		return IsSelect;
	}

	public void setIsSelect(boolean select) {
		IsSelect = select;
	}

	/**
	 * Returns Name, which stays null if the JSON had no string "Name".
	 */
	@Override
	public String getPickerViewText() {
		return Name;
	}
}
