/*
 * Lists the user's favourites in two tabs, shops and products, which share one refreshable list
 * view. Each tab has its own adapter, page counter, loaded list and server total; the type field
 * picks which set getFavoriteData requests and which set OnSuccess fills. Pull-to-refresh resets
 * the current tab's page to 1, load-more increments it, and the shop search stores keywords and
 * reloads page 1. Deleting a product goes through a confirm dialog and a delete request, after
 * which the product list reloads from page 1.
 */
package com.valsadex.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.valsadex.user.adapter.FavoriteListAdapter;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.AppSuppliers;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.FavoriteProductModel;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.ViewUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 收藏列表
 */
public class FavoriteListActivity extends BaseActivity implements HttpUtil.HttpEventListener  {
	// 请求参数
	private static final int REQUEST_FAVORITE_DATA = 962;
	/**
	 * Request codes that OnSuccess switches on to tell a list page from a delete.
	 */
	private static final int REQUEST_DELETE_FAVORITE_PRODUCT = 617;
	
	private ViewGroup searchView;
	private MyListView listView;
	
	private EditText supplierEdit;
	private EditText brandEdit;
	
	private FavoriteListAdapter suppliersAdapter;
	private FavoriteListAdapter productsAdapter;
	private RadioGroup radioGroup;
	
	/**
	 * Page numbers start at 1 and are kept per tab, so switching tabs resumes each tab where it
	 * left off.
	 */
	private int supplierPage = 1;
	private int productPage = 1;
	/**
	 * Page size sent with every list request.
	 */
	private int size = 10;
	private String nameKeyword = "";
	private String brandKeyword = "";
	private int type = 1;		// 1是商铺，2是商品
	
	/**
	 * Totals reported by the server for each tab; comparing them with the loaded counts decides
	 * whether more pages remain.
	 */
	private int suppliersTotal = 0, productsTotal = 0;
	
	private ArrayList<AppSuppliers> suppliers = new ArrayList<AppSuppliers>();
	private ArrayList<FavoriteProductModel> products = new ArrayList<FavoriteProductModel>();
	
	public static void start(Context context){
		Intent intent = new Intent(context, FavoriteListActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_list);
	}
	
	@Override
	protected void initViews() {
		searchView = findViewById(R.id.searchLy);
		listView = findViewById(R.id.listView);
		
		suppliersAdapter = new FavoriteListAdapter(this, 1);
		productsAdapter = new FavoriteListAdapter(this, 2);
		// Only the product adapter gets a trash listener, so deletion is offered for products
		// only, and the delete request runs only after the user confirms.
		productsAdapter.setTrashButtonClickListener(new FavoriteListAdapter.OnTrashButtonClickListener() {
			@Override
			public void onTrashButtonClick(final FavoriteProductModel product) {
				new AlertDialog.Builder(FavoriteListActivity.this)
					.setCancelable(true)
					.setMessage(R.string.delete_favorite_tips)
					.setTitle(R.string.alert_title)
					.setPositiveButton(R.string.button_title_ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteFavoriteProduct(product);
						}
					})
					.setNegativeButton(R.string.button_title_cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			}
		});
		
		listView.setAdapter(suppliersAdapter);
		
		listView.setOnRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(type == 1){
					supplierPage = 1;
				}else{
					productPage = 1;
				}
				
				getFavoriteData();
			}
		});
		
		listView.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if(type == 1){
					supplierPage ++;
				}else{
					productPage ++;
				}
				
				getFavoriteData();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(type == 1){
					// The adapter index is one less than the list position, so the row at position
					// 1 maps to adapter item 0.
					gotoSupplierDetail((AppSuppliers) suppliersAdapter.getItem(position - 1));
				}else{
					gotoProductDetail((FavoriteProductModel) productsAdapter.getItem(position - 1));
				}
			}
		});
		
		radioGroup = findViewById(R.id.topTapBar);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// item1 selects shops (type 1); any other checked id selects products.
				type = checkedId == R.id.item1 ? 1 : 2;
				
				listView.setAdapter(type == 1 ? suppliersAdapter : productsAdapter);
				searchView.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
				
				// Products are fetched the first time their tab opens with an empty list;
				// otherwise the loaded data is reused, and load-more is re-enabled only if fewer
				// items are loaded than the server total.
				if(type == 2 && products.size() == 0){
					getFavoriteData();
				}else{
					if((type == 1 && suppliers.size() < suppliersTotal) || (type == 2 && products.size() < productsTotal)){
						listView.resetLoadMore();
					}
				}
			}
		});
		
		supplierEdit = findViewById(R.id.supplierEdit);
		brandEdit = findViewById(R.id.brandEdit);
	}

	@Override
	protected void initData() {
		httpUtil = new HttpUtil(this, this);
		getFavoriteData();		
	}
	
	/**
	 * 跳转至店铺详情
	 * @param supplier
	 */
	private void gotoSupplierDetail(AppSuppliers supplier){
		SupplierDetailActivity.start(this, supplier.getId());
	}
	
	/**
	 * 跳转至商品详情
	 * @param model
	 */
	private void gotoProductDetail(FavoriteProductModel model){
		Intent intent = new Intent(this, WebViewActivity.class);
		String url = "https://www.autoparts.example/appshop/ProductDetails.aspx?ProductId=" + model.getProductId();
		intent.putExtra(WebViewActivity.INTENT_PARAM_URL, url);
		startActivity(intent);
	}
	
	private void deleteFavoriteProduct(FavoriteProductModel model){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "DelProductFavorite");
		params.put("Id", "" + model.getId());
		params.put("SessionId", sessionId);
		
		DialogUtil.showProgressDlg(this);
		
		httpUtil.get("https://www.autoparts.example/API/MembersHandler.ashx", params, REQUEST_DELETE_FAVORITE_PRODUCT, -1);
	}
	
	private void getFavoriteData(){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "MyFavouriteSupplierData");
		// The same action serves both tabs; type tells the server which one is wanted, and page
		// comes from the current tab's counter.
		params.put("page", "" + (type == 1 ? supplierPage : productPage));
		params.put("size", "" + size);
		// The stored keywords go with every request, product pages included, until a new search
		// replaces them.
		params.put("keyWord", nameKeyword);
		params.put("keyBrand", brandKeyword);
		params.put("type", "" + type);
		params.put("SessionId", sessionId);

		DialogUtil.showProgressDlg(this);

		httpUtil.get("https://www.autoparts.example/API/MembersHandler.ashx", params, REQUEST_FAVORITE_DATA, -1);
	}
	
	private void searchSupplier(){
		nameKeyword = supplierEdit.getText().toString();
		brandKeyword = brandEdit.getText().toString();
		// With both fields empty a toast is shown and nothing is sent, but the stored keywords
		// have already been set to these empty values for later requests.
		if(nameKeyword.isEmpty() && brandKeyword.isEmpty()){
			showToast(R.string.toast_invalid_keyword);
			return;
		}
		
		supplierPage = 1;
		
		getFavoriteData();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.searchBtn:
			ViewUtil.hideSoftInput(this);
			searchSupplier();
			break;
		}
	}
	
	@Override
	public void OnError(int requestCode, int httpCode, String message) {
		showToast(message);
	}

	@Override
	public void OnSuccess(int requestCode, String json) {
		switch (requestCode) {
		case REQUEST_FAVORITE_DATA: 
			try{
				DataParser.parseData(json);
				
				if(type == 1){
					suppliersTotal = DataParser.getTotalCount(json);
					// Page 1 replaces the list and ends the refresh animation, while later pages
					// are appended.
					if(supplierPage == 1){
						suppliers = DataParser.getSuppliers(json);
						listView.onRefreshComplete();
					}else{
						suppliers.addAll(DataParser.getSuppliers(json));
					}
					suppliersAdapter.setSuppliers(suppliers);
					// Load-more is stopped once the loaded count equals the total; with a total of
					// 25 and a size of 10, pages 1 and 2 give 20 items and page 3 reaches 25.
					if(suppliersTotal == suppliers.size()){
						listView.onLoadMoreComplete();
					}
				}else{
					productsTotal = DataParser.getTotalCount(json);
					
					if(productPage == 1){
						products = DataParser.getProducts(json);
						listView.onRefreshComplete();
					}else{
						products.addAll(DataParser.getProducts(json));
					}
					productsAdapter.setProducts(products);
					
					if(productsTotal == products.size()){
						listView.onLoadMoreComplete();
					}
				}
			}catch(HiDataException ex){
				DataParser.resolveDataException(this, ex);
			}
			break;
			
			// 删除商品
		case REQUEST_DELETE_FAVORITE_PRODUCT:
			try{
				DataParser.parseData(json);
				
				// 删除成功以后，重新请求数据
				productPage = 1;
				getFavoriteData();
			}catch(HiDataException ex){
				DataParser.resolveDataException(this, ex);
			}
			break;
		}
	}

	@Override
	public void OnComplete(int requestCode) {
		// Closes the progress dialog opened before either request.
		DialogUtil.closeProgressDlg();
	}
	
	@Override
	public void OnTimeOut(int requestCode) {

	}
}
