/*
 * Article summary filled from JSON by BaseModel. The integer keys CategoryId and ArticleId and the
 * string keys Title, IconUrl and Description map to the setters of the same name.
 */
package com.valsadex.user.model;

import org.json.JSONObject;

public class Articles extends BaseModel {

	private int CategoryId;
	private int ArticleId;
	private String Title;
	private String IconUrl;
	private String Description;

	/**
	 * The only constructor; a null object gives an article with ids 0 and null texts.
	 */
	public Articles(JSONObject object) {
		super(object);
	}

	public int getCategoryId() {
		return CategoryId;
	}

	public void setCategoryId(int categoryId) {
		CategoryId = categoryId;
	}

	public int getArticleId() {
		return ArticleId;
	}

	public void setArticleId(int articleId) {
		ArticleId = articleId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getIconUrl() {
		return IconUrl;
	}

	public void setIconUrl(String iconUrl) {
		IconUrl = iconUrl;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}
}
