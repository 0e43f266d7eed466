package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsadex.user.adapter.GroupBrandsAdapter;
import com.valsadex.user.adapter.LetterGridAdapter;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.AppBrands;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.Letter;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Brand browser. The left list holds categories: the id -1 entry shows the cached hot brands, id 0
 * swaps in the car-brand panel (type grid, letter grid, brand grid), and any other id loads that
 * category's brands from the server. Every response is routed by request code in OnSuccess.
 */
public class BrandCategoryActivity extends BaseActivity implements
		HttpUtil.HttpEventListener {

	private ListView categoryListView, brandListView;
	private MyGridView letterGrid, carBrandCategoryGrid;
	private GridView allBrandsGrid;

	private BrandCategoryAdapter categoryAdapter;
	private GroupBrandsAdapter brandsAdapter, carBrandsAdapter;
	private CarBrandCategoryAdapter carBrandCategoryAdapter;

	private View carBrandsContent;

	private ArrayList<AppBrands> brandCategory, allBrand;
	private ArrayList<AppBrands> hotBrands;

	private LetterGridAdapter letterGridAdapter;

	private ArrayList<Letter> letters;
	private AppBrands letterBrand;
	
	private Letter letter;

	/**
	 * These codes must stay distinct, because OnSuccess tells responses apart only by them.
	 */
	private static final int REQUEST_BRAND_CATEGORY = 0x1E0;
	private static final int REQUEST_HOT_BRAND = 0x2b6;
	private static final int REQUEST_BRAND_BY_LETTER = 0x51;
	private static final int REQUEST_BRAND_DATA = 0x374;
	private static final int REQUEST_BRAND_DATA_SHOW = 0x110;

	private int brandType;

	private static final int carBrandType = 0;

	/**
	 * brandType becomes the category id selected first: -1 is the hot category, 0 the car-brand
	 * panel.
	 */
	public static void start(Context context, int brandType) {
		Intent mIntent = new Intent(context, BrandCategoryActivity.class);
		mIntent.putExtra("INTENT_PARAM_BRAND_TYPE", brandType);
		context.startActivity(mIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_category);
	}

	@Override
	protected void initViews() {
		carBrandsContent = findViewById(R.id.carBrandsLy);

		categoryListView = findViewById(R.id.categoryListView);
		categoryAdapter = new BrandCategoryAdapter();
		categoryListView.setAdapter(categoryAdapter);
		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// brandCategory is in the same order as the adapter rows, with the hot entry at 0,
				// so the clicked position indexes it directly.
				setCategoryChecked(brandCategory.get(position).getId());
				categoryListView.setItemChecked(position, true);
			}

		});

		brandListView = findViewById(R.id.brandListView);
		brandsAdapter = new GroupBrandsAdapter(this);
		brandListView.setAdapter(brandsAdapter);

		carBrandCategoryGrid = findViewById(R.id.carBrandCategoryGrid);
		carBrandCategoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				if (allBrand.get(0).equals(letterBrand)) {
					allBrand.remove(letterBrand);
				}
				
				ArrayList<AppBrands> brands = new ArrayList<AppBrands>();
				// Cell 0 is the "全部" cell and shows every group; cell p shows allBrand.get(p - 1),
				// matching CarBrandCategoryAdapter.getItem.
				if (position == 0) {
					brands.addAll(allBrand);
				} else {
					brands.add(allBrand.get(position - 1));
				}
				carBrandsAdapter.setAllBrands(brands);
				carBrandCategoryGrid.setItemChecked(position, true);
				// Type and letter selections exclude each other: picking one clears the other
				// grid's check.
				letterGrid.clearChoices();
			}

		});

		letterGrid = findViewById(R.id.lettersGrid);
		letterGrid.setSelected(true);
		letterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				letter = (Letter) letterGridAdapter.getItem(position);
				// The brand grid changes only when the REQUEST_BRAND_BY_LETTER response arrives;
				// the letter is kept in a field so that response can name its group.
				getBrandByLetter();
				letterGrid.setItemChecked(position, true);
				carBrandCategoryGrid.clearChoices();
			}

		});

		allBrandsGrid = findViewById(R.id.allBrandGrid);
	}

	/**
	 * 设置分类
	 */
	private void setCategoryChecked(int categoryId) {
		// Id 0 sends no request, because the car-brand panel is filled by REQUEST_BRAND_DATA_SHOW
		// at startup. Id -1 reads hotBrands, so it must not run before REQUEST_HOT_BRAND has set
		// them. An id with no matching row leaves nothing checked.
		brandListView.setVisibility(categoryId == 0 ? View.GONE : View.VISIBLE);
		carBrandsContent.setVisibility(categoryId == 0 ? View.VISIBLE
				: View.GONE);
		if (categoryId == -1) {
			brandsAdapter.setAllBrands(hotBrands);
		} else if (categoryId != 0) {
			getBrandData(categoryId);
		}

		if (null != brandCategory) {
			for (int i = 0; i < brandCategory.size(); i++) {
				if (brandCategory.get(i).getId() == categoryId) {
					categoryListView.setItemChecked(i, true);
				}
			}
		}
	}

	@Override
	protected void initData() {
		// Without the extra, the hot category is selected.
		brandType = getIntent().getIntExtra("INTENT_PARAM_BRAND_TYPE", -1);

		httpUtil = new HttpUtil(this, this);

		// Only the category request is chained: its response asks for hot brands, and that
		// response makes the first selection. The car-panel request runs alongside it with type id
		// "0".
		getBrandCategory();
		getBrandDataShow("0");
	}

	private void getBrandCategory() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("action", "GetNewBrandTypeShow");
		map.put("SessionId", sessionId);

		DialogUtil.showProgressDlg(this);
		httpUtil.get("https://www.partsmall.example/API/MembersHandler.ashx", map, REQUEST_BRAND_CATEGORY, -1);
	}

	private void getBrandByLetter() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("action", "GetBrandByLetter");
		map.put("SessionId", sessionId);
		map.put("letter", letter.getPricingInitials());

		DialogUtil.showProgressDlg(this);
		httpUtil.get("https://www.partsmall.example/API/MembersHandler.ashx", map, REQUEST_BRAND_BY_LETTER, -1);
	}

	private void getHotBrand() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("action", "GetHotBrand");
		map.put("SessionId", sessionId);

		DialogUtil.showProgressDlg(this);
		httpUtil.get("https://www.partsmall.example/API/MembersHandler.ashx", map, REQUEST_HOT_BRAND, -1);
	}

	private void getBrandDataShow(String brandType) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("action", "BrandTypeDataShow");
		map.put("SessionId", sessionId);
		map.put("brandTypeId", brandType);

		DialogUtil.showProgressDlg(this);
		httpUtil.get("https://www.partsmall.example/API/MembersHandler.ashx", map, REQUEST_BRAND_DATA_SHOW, -1);
	}

	private void getBrandData(int brandType) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("action", "SingleBrand");
		map.put("SessionId", sessionId);
		map.put("brandTypeId", brandType + "");

		DialogUtil.showProgressDlg(this);
		httpUtil.get("https://www.partsmall.example/API/MembersHandler.ashx", map, REQUEST_BRAND_DATA, -1);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void OnTimeOut(int requestCode) {
		showToast("请求超时");
	}

	@Override
	public void OnError(int requestCode, int errorCode, String strMsg) {
		showToast(strMsg);
	}

	@Override
	public void OnSuccess(int requestCode, String result) {
		try {
			switch (requestCode) {
			case REQUEST_BRAND_CATEGORY:
				brandCategory = DataParser.getBrands(result);

				AppBrands hotCategory = new AppBrands("热门分类");
				hotCategory.setId(-1);
				// The hot entry goes first with id -1, so it is the top row and matches the -1
				// branch of setCategoryChecked.
				brandCategory.add(0, hotCategory);

				categoryAdapter.notifyDataSetChanged();

				getHotBrand();

				break;
			case REQUEST_BRAND_DATA_SHOW:
				allBrand = DataParser.getBrands(result);
				// The adapter is created on the first response only and refreshed after that; it
				// reads allBrand directly.
				if (carBrandCategoryAdapter == null) {
					carBrandCategoryAdapter = new CarBrandCategoryAdapter();
					carBrandCategoryGrid.setAdapter(carBrandCategoryAdapter);
				} else {
					carBrandCategoryAdapter.notifyDataSetChanged();
				}
				// Preselects the "全部" cell, matching the full list handed to carBrandsAdapter
				// below.
				carBrandCategoryGrid.setItemChecked(0, true);

				// Created lazily here and in the letter branch, since either response may be the
				// first to need it.
				if (carBrandsAdapter == null) {
					carBrandsAdapter = new GroupBrandsAdapter(this);
					carBrandsAdapter.setFromHome(true);
					allBrandsGrid.setAdapter(carBrandsAdapter);
				}
				carBrandsAdapter.setAllBrands(allBrand);

				break;
			case REQUEST_BRAND_DATA:
				brandsAdapter.setAllBrands(DataParser.getBrands(result));
				break;
			case REQUEST_HOT_BRAND:
				hotBrands = new ArrayList<AppBrands>();
				AppBrands group = new AppBrands("热门品牌");
				group.setAppBrands(DataParser.getBrands(result));
				hotBrands.add(group);

				// The same response body feeds both the hot-brand group and the letter grid.
				letters = DataParser.getLetters(result);

				if (letterGridAdapter == null) {
					letterGridAdapter = new LetterGridAdapter(this);
					letterGrid.setAdapter(letterGridAdapter);
				}
				letterGridAdapter.setLetters(letters);

				// The first selection waits until now because the hot category reads hotBrands.
				setCategoryChecked(brandType);

				break;
			case REQUEST_BRAND_BY_LETTER:
				group = new AppBrands(letter.getPricingInitials());
				group.setAppBrands(DataParser.getBrands(result));
				letterBrand = group;

				ArrayList<AppBrands> letterGroups = new ArrayList<AppBrands>();
				letterGroups.add(group);
				if (carBrandsAdapter == null) {
					carBrandsAdapter = new GroupBrandsAdapter(this);
					carBrandsAdapter.setFromHome(true);
					allBrandsGrid.setAdapter(carBrandsAdapter);
				}
				carBrandsAdapter.setAllBrands(letterGroups);

				break;
			}
		} catch (HiDataException e) {
			DataParser.resolveDataException(this, e);
		}
	}

	@Override
	public void OnComplete(int requestCode) {
		DialogUtil.closeProgressDlg();
	}

	private class BrandCategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return brandCategory != null ? brandCategory.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return brandCategory.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(BrandCategoryActivity.this,
						R.layout.ly_brand_category_list_item, null);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);

				viewHolder.textView = convertView
						.findViewById(R.id.textView);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			AppBrands category = brandCategory.get(position);
			viewHolder.textView.setText(category.getName());

			return convertView;
		}

		class ViewHolder {
			TextView textView;
		}

	}

	private class BrandViewHolder {
		TextView titleText, infoText;

		public void setBrand(AppBrands brand) {
			if (brand == null)
				return;

			// The "商家" suffix is kept only when an info view exists; CarBrandCategoryAdapter binds
			// titleText alone, so its cells show the bare name.
			titleText.setText(brand.getName() + "商家");

			if (infoText == null) {
				titleText.setText(brand.getName());
			}

			if (infoText != null) {
				infoText.setText(brand.getIntroduction());
			}
		}
	}

	private class CarBrandCategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Cell 0 is "全部", and at most three groups follow. For example, 5 groups give 4 cells
			// and 2 groups give 3.
			if (allBrand == null) {
				return 0;
			} else if (allBrand.size() > 3) {
				return 4;
			} else {
				return allBrand.size() + 1;
			}
		}

		@Override
		public Object getItem(int position) {
			if (allBrand == null || (position == 0)) {
				if (position == 0) {
					// A new placeholder is built on every call; it is not stored.
					return new AppBrands("全部");
				} else {
					return null;
				}
			} else {
				return allBrand.get(position - 1);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BrandViewHolder viewHolder;

			AppBrands brand = (AppBrands) getItem(position);
			if (convertView == null) {
				convertView = View.inflate(BrandCategoryActivity.this,
						R.layout.ly_home_brand_category_grid_item, null);

				viewHolder = new BrandViewHolder();
				viewHolder.titleText = convertView
						.findViewById(R.id.titleText);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (BrandViewHolder) convertView.getTag();
			}
			viewHolder.setBrand(brand);

			return convertView;
		}

	}

}
