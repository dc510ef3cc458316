/*
 * Shows a category list beside a grid of dramas and pages through the dramas of the chosen
 * category from the "video/api/getDramaList" endpoint. onCreate creates the debounce handler,
 * builds both lists, then loads the categories for the cpid extra. Choosing a category resets the
 * paging fields and loads page 1, and focus near the end of the grid appends the next page. The
 * MENU key opens a number dialog that replaces the grid with any page. pageIndex, curPage,
 * curVodCateInfo, loading and requestCount are shared by both load paths, and only the latest
 * request's response is applied.
 */
package com.lanvelor.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.ItemClickListener;
import app.callback.KeyInterceptListener;
import app.callback.TypedCallback;

import com.lanvelor.R;
import com.lanvelor.adapter.DramaListAdapter;
import com.lanvelor.adapter.VodCateAdapter;
import com.lanvelor.dialog.NumberInputDialog;
import com.lanvelor.model.LoadMoreVodBean;
import com.lanvelor.model.NewVodCateInfo;
import com.lanvelor.util.HttpClient;
import com.lanvelor.util.ToastUtil;
import com.lanvelor.view.CentreTvRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class NewCategoryActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout searchBtn;
	private LinearLayout filterBtn;
	private LinearLayout layoutPage;
	private TextView textView_page;
	private ProgressBar progressBar;
	private ListView lv_cate;
	private VodCateAdapter categoryAdapter;
	private CentreTvRecyclerView rv_list;
	
	private DramaListAdapter dramaListAdapter;

	/**
	 * Filled by loadCategories. The same list instance is handed to VodCateAdapter, so
	 * notifyDataSetChanged is enough to show what is added to it.
	 */
	private List<NewVodCateInfo> categoryList = new ArrayList<NewVodCateInfo>();

	/**
	 * Read from the "cpid" extra in initDramaList (0 when absent). The values 227 and 147 select a
	 * 3-column grid with 30 items per page, and any other value selects 5 columns with 50.
	 */
	private int cpId;
	/**
	 * Index into categoryList. It is set as soon as a row is selected or clicked, and the delayed
	 * handler message reads it rather than the message's arg1.
	 */
	private int curCategory;
	private int pageSize = 50;
	/**
	 * Page the grid's first item belongs to. The position counter adds the focused position to it,
	 * so appended pages keep counting on.
	 */
	private int curPage = 1;

	/**
	 * Next page to request. It starts at 1 and is incremented only after a non-null response, so a
	 * failed page is asked for again on the next call.
	 */
	private int pageIndex = 1;
	/**
	 * Set while a request is out, so that focus moving on inside the prefetch window asks for the
	 * next page only once.
	 */
	private boolean loading;
	/**
	 * Counts the requests made. Only the response to the latest is shown, so a page asked for
	 * before a category change or a page jump does not land in the grid.
	 */
	private int requestCount;
	/**
	 * A null value means no page is known. The hasNext check in loadDramas and jumpToPage is then
	 * skipped and the page bound in the dialog is not enforced.
	 */
	private LoadMoreVodBean curVodCateInfo; // 当前请求到的页面
	private NumberInputDialog inputDialog;
	/**
	 * Total item count from the latest response, shown in the page counter.
	 */
	private int nTotalItem;

	/**
	 * Waits for a global layout in which the list has a non-zero size, unregisters itself so it
	 * acts only once, then focuses the item at position. Called after new data is set, when the
	 * item views may not exist yet.
	 */
	private void focusAfterLayout(final RecyclerView recyclerView, final RecyclerView.LayoutManager layoutManager, final int position) {
		recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener () {
					@Override
					public void onGlobalLayout() {
						int width = recyclerView.getWidth();
						int height = recyclerView.getHeight();
						if (width > 0 && height > 0) {
							// removeOnGlobalLayoutListener exists from API 16, and older versions
							// only have the deprecated name.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							} else {
								recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
							// 尝试从LayoutManager获取itemView
							View focusView = layoutManager.findViewByPosition(position);
							// getChildAt takes an index among attached children. It matches the
							// adapter position only while the list shows its first items, as with
							// position 0 after a jump.
							if (focusView == null) {
								// 如果未创建，fallback到直接从child获取
								focusView = layoutManager.getChildAt(position);
							}
							logger.info("focusView is " + (focusView == null));
							if (focusView != null) {
								focusView(focusView);
							}
						}
					}
				});
	}

	// 设置焦点
	private void focusView(View view) {
		// Makes the item focusable before asking for focus, so requestFocus is not refused.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	/**
	 * Only a MENU key press is handled here, and every other key goes to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int keyCode = event.getKeyCode();
			switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					// A new dialog is created only when none is showing, and show is still called
					// on the existing one.
					if (inputDialog == null || !inputDialog.isShowing()) {
						inputDialog = new NumberInputDialog(activity, 2000);
						inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface d) {
								// A value of -1 means no page was entered and nothing happens. An
								// entry of 0 is treated as page 1.
								// Without categories (not loaded yet, or failed) there is no list to page in.
								if (inputDialog.getValue() != -1 && !categoryList.isEmpty()) {
									int page;
									if (inputDialog.getValue() == 0) {
										page = 1;
									} else {
										page = inputDialog.getValue();
									}

									// The page is checked against the count from the last
									// response, so before any page has loaded (curVodCateInfo
									// null) any number is accepted. A refused number leaves
									// pageIndex on the next page to load.
									if (curVodCateInfo != null && page > curVodCateInfo.getPageCount()) {
										ToastUtil.showToastResId(R.string.lable_no_page);
										return;
									}
									// pageIndex becomes the target page to request, and curPage is
									// set to match so the counter offsets positions from it.
									// curVodCateInfo is cleared so jumpToPage does not stop on the
									// previous page's hasNext.
									pageIndex = page;
									curPage = pageIndex;
									curVodCateInfo = null;
									jumpToPage();
								}
							}
						});
					}
					inputDialog.show();
					return true;
				default:
					break;
			}
		}
		return super.dispatchKeyEvent(event);
	}


	/**
	 * Loads pageIndex for the current category, replacing the grid on page 1 and appending
	 * otherwise. For example, after page 1 pageIndex is 2, and a later call appends page 2. It
	 * stops when the last response reports no next page.
	 */
	private void loadDramas() {
		if(curVodCateInfo != null) {
			if (!curVodCateInfo.isHasNext()) {
				return;
			}
		}
		// Page 1 of a newly selected category goes out even while an older request is pending.
		if (loading && pageIndex != 1) {
			return;
		}
		loading = true;
		// Each request remembers its number, so the callbacks can tell whether a newer request has
		// replaced it.
		final int request = ++requestCount;

		showLoadingDialog();

		// Needs a non-empty categoryList and a valid curCategory, which hold once a category row
		// has been selected.
		int operationTagId = categoryList.get(curCategory).getOperationTagId();
		HashMap<String, String> params = new HashMap<>();
		params.put("operationTagIds", "" + operationTagId);
		params.put("pageNo", "" + pageIndex);
		params.put("pageSize", "" + pageSize);

		progressBar.setVisibility(View.VISIBLE);
		// The page counter is hidden while a first page loads and is shown again by a successful
		// response.
		if (pageIndex == 1) {
			layoutPage.setVisibility(View.INVISIBLE);
		}

		HttpClient.request("video/api/getDramaList", params, new TypedCallback<LoadMoreVodBean>() {
			@Override
			public void onResult(LoadMoreVodBean categoryInfo) {
				// A response to an older request is dropped without touching any state.
				if (request != requestCount) {
					return;
				}
				loading = false;
				if (categoryInfo != null) {
					curVodCateInfo = categoryInfo;
					nTotalItem = categoryInfo.getItemCount();
					// Page 1 replaces the grid and the counter shows only the total, while later
					// pages are appended.
					if (pageIndex == 1) {
						dramaListAdapter.setNewData(categoryInfo.getItems());
						textView_page.setText("" + nTotalItem);
					} else {
						dramaListAdapter.addItems(categoryInfo.getItems());
					}

					pageIndex++;
					layoutPage.setVisibility(View.VISIBLE);
				}
				progressBar.setVisibility(View.GONE);
				dismissLoadingDialog();
			}

			@Override
			public void onError(String msg) {
				// Only the latest request clears loading. pageIndex is not advanced, so the same
				// page is requested again.
				if (request == requestCount) {
					loading = false;
				}
				dismissLoadingDialog();
			}
		});
	}

	/**
	 * Like loadDramas, but with no loading guard. It always replaces the grid with the requested
	 * page, focuses its first item and shows that item's number. Because the dialog clears
	 * curVodCateInfo first, the hasNext check is skipped there.
	 */
	private void jumpToPage() {
		if(curVodCateInfo != null) {
			if (!curVodCateInfo.isHasNext()) {
				return;
			}
		}

		loading = true;
		final int request = ++requestCount;
		showLoadingDialog();

		int operationTagId = categoryList.get(curCategory).getOperationTagId();
		HashMap<String, String> params = new HashMap<>();
		params.put("operationTagIds", "" + operationTagId);
		params.put("pageNo", "" + pageIndex);
		params.put("pageSize", "" + pageSize);

		progressBar.setVisibility(View.VISIBLE);
		if (pageIndex == 1) {
			layoutPage.setVisibility(View.INVISIBLE);
		}

		HttpClient.request("video/api/getDramaList", params, new TypedCallback<LoadMoreVodBean>() {
			@Override
			public void onResult(LoadMoreVodBean categoryInfo) {
				if (request != requestCount) {
					return;
				}
				loading = false;
				if (categoryInfo != null) {
					curVodCateInfo = categoryInfo;
					nTotalItem = categoryInfo.getItemCount();
					dramaListAdapter.setNewData(categoryInfo.getItems());
					pageIndex++;
					layoutPage.setVisibility(View.VISIBLE);

					// Focus is deferred until the new items have been laid out.
					focusAfterLayout(rv_list, rv_list.getLayoutManager(), 0);
					// pageIndex has already been incremented past the page shown, so the page is
					// pageIndex - 1. For example, a jump to page 3 with 50 per page leaves
					// pageIndex at 4, giving (4-2)*50+1 = 101.
					textView_page.setText(((pageIndex - 2) * pageSize + 1) + "/" + nTotalItem);
				}

				progressBar.setVisibility(View.GONE);
				dismissLoadingDialog();
			}

			@Override
			public void onError(String msg) {
				if (request == requestCount) {
					loading = false;
				}
				dismissLoadingDialog();
			}
		});
	}

	private void openSearch() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), NewSearchActivity.class);
		// Starting from the application context requires Intent.FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("title", "title");
		startActivity(intent);
	}

	/**
	 * Selection by D-pad and by click both post message 1002 with a 500 ms delay and remove any
	 * pending one first. Moving quickly through several rows therefore loads only the row the user
	 * stops on.
	 */
	private void initCategoryList() {
		categoryAdapter = new VodCateAdapter(activity, categoryList);
		lv_cate.setAdapter(categoryAdapter);

		lv_cate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange (View v, boolean hasFocus) {
				logger.error("lv_cate onFocusChange " + hasFocus);
			}
		});

		lv_cate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				logger.error("lv_cate onItemSelected " + i);

				curCategory = i;

				Message message = new Message();
				message.what = 1002;
				message.arg1 = i;
				categoryHandler.removeMessages(1002);
				categoryHandler.sendMessageDelayed(message, 500);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}
		});

		lv_cate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				curCategory = i;
				// A click also selects the row and moves focus to the list, in touch mode as well.
				lv_cate.setSelection(i);
				lv_cate.requestFocus();
				lv_cate.requestFocusFromTouch();

				Message message = new Message();
				message.what = 1002;
				message.arg1 = i;
				categoryHandler.removeMessages(1002);
				categoryHandler.sendMessageDelayed(message, 500);
			}
		});
	}

	/**
	 * Must run before loadCategories, because cpId is read here and sent there. The column count
	 * and the page size chosen here must agree with the prefetch window and the left-key column
	 * test.
	 */
	private void initDramaList() {
		cpId = getIntent().getIntExtra( "cpid", 0 );

		rv_list.setOnInterceptListener(new KeyInterceptListener() {
			@Override
			public boolean handleKeyDown(KeyEvent event) {
				if( event.getAction() == KeyEvent.ACTION_DOWN ) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
						logger.error("1111111111111" + rv_list.isFirstColumn());
						if (cpId == 227 || cpId == 147) {
							// Focus index modulo the column count is 0 in the first column. For
							// example, with 5 columns index 10 gives 10 % 5 = 0, so LEFT returns
							// focus to the category list instead of wrapping.
							if ((rv_list.getCurFocusViewIndex() % 3) == 0) {
								lv_cate.requestFocus();
								lv_cate.requestFocusFromTouch();

								return true;
							}
						} else {
							if ((rv_list.getCurFocusViewIndex() % 5) == 0) {
								lv_cate.requestFocus();
								lv_cate.requestFocusFromTouch();

								// In the 5-column layout, leaving the grid resets the counter to
								// the plain total.
								textView_page.setText("" + nTotalItem);
								return true;
							}
						}
					} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						lv_cate.requestFocus();
						lv_cate.requestFocusFromTouch();

						return true;
					}
				}

				return false;
			}

			@Override
			public boolean handleKeyUp(KeyEvent event) {
				return false;
			}

			@Override
			public void onScrolled(int i) {

			}
		});
		rv_list.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
				super.getItemOffsets(outRect, itemPosition, parent);
				// Adds the same dp_10 dimension on all four sides of every item.
				outRect.top = (int) getResources().getDimension(R.dimen.dp_10);
				outRect.bottom = (int) getResources().getDimension(R.dimen.dp_10);
				outRect.right = (int) getResources().getDimension(R.dimen.dp_10);
				outRect.left = (int) getResources().getDimension(R.dimen.dp_10);
			}
		});
		if (cpId == 227 || cpId == 147) {
			rv_list.setLayoutManager(new GridLayoutManager(activity, 3));
			pageSize = 30;
		} else {
			rv_list.setLayoutManager(new GridLayoutManager(activity, 5));
			pageSize = 50;
		}
		dramaListAdapter = new DramaListAdapter(activity, cpId);
		// The adapter reports item positions here. Each call may prefetch the next page and
		// updates the counter.
		dramaListAdapter.setFocusListener(new ItemClickListener(){
			public void onItemClick( View view, int position ) {
				if( cpId == 227 || cpId == 147 ) {
					// Prefetch window near the end of what is loaded. With 30 items in 3 columns
					// it covers positions 24 to 27, and with 50 items in 5 columns it covers 40 to
					// 45. The loading flag keeps repeated calls inside the window from sending
					// more than one request.
					if(position >= (dramaListAdapter.getItemCount() - 6) && position <= (dramaListAdapter.getItemCount() - 3)) {
						loadDramas();
					}
				} else {
					if(position >= (dramaListAdapter.getItemCount() - 10) && position <= (dramaListAdapter.getItemCount() - 5)) {
						loadDramas();
					}
				}

				logger.error("--------------setOnSelectedListener pageIndex=" + pageIndex);

				// For example, with curPage 1 and pageSize 50, position 59 shows 60, and after a
				// jump to page 3 position 0 shows 101.
				textView_page.setText(((curPage -1) * pageSize + position + 1) + "/" + nTotalItem);
			}
		});

		rv_list.setAdapter(dramaListAdapter);
	}

	private void initViews() {
		searchBtn = findViewById(R.id.ll_vod_search);
		filterBtn = findViewById(R.id.ll_vod_filter);
		layoutPage = findViewById(R.id.ll_vod_page);
		textView_page = findViewById(R.id.tv_page);
		progressBar = findViewById(R.id.pb_progress);
		searchBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);

		lv_cate = findViewById(R.id.lv_cate);
		rv_list = findViewById(R.id.rv_list);

		// The category list is set up before the drama grid, whose left and back keys move focus
		// to it.
		initCategoryList();
		initDramaList();
	}

	/**
	 * Requests the categories for cpId and appends them to the list shared with the adapter. On
	 * error nothing happens and the list stays empty, which the page dialog checks for.
	 */
	private void loadCategories() {
		HashMap<String, String> params = new HashMap<>();
		params.put("cpId", "" + cpId);

		HttpClient.request("video/api/getFilterinfo", params, new TypedCallback<List<NewVodCateInfo>>() {
			@Override
            public void onResult(List<NewVodCateInfo> bean) {
				categoryList.addAll(bean);
				categoryAdapter.notifyDataSetChanged();
				// Highlights the first category and gives the list focus for D-pad use.
				lv_cate.setSelection(0);
				lv_cate.requestFocus();
				lv_cate.requestFocusFromTouch();
			}

			@Override
            public void onError(String msg) {
			}
        });
	}

	@Override
	public void onClick(View view) {
		view.requestFocus();
		view.requestFocusFromTouch();

		switch (view.getId()) {
			case R.id.ll_vod_search:
				openSearch();
				break;
			case R.id.ll_vod_filter:
				// The filter screen receives the same cpid extra this screen was started with.
				Intent intent = new Intent(activity, FilterActivity.class);
				intent.putExtra("cpid", cpId);
				startActivity(intent);
				break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);

		// Created before initViews and loadCategories, so it exists before any list callback posts
		// to it.
		categoryHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.what == 1002) {
					categoryAdapter.setSelection(true, curCategory);

					// Resets paging for the newly chosen category. A pageIndex of 1 lets
					// loadDramas bypass the loading guard, and a null curVodCateInfo skips its
					// hasNext check.
					pageIndex = 1;
					curPage = pageIndex;
					curVodCateInfo = null;
					loadDramas();
				}
			}
		};

		initViews();
		loadCategories();
	}

	/**
	 * Debounces category changes through message 1002, as set up in initCategoryList.
	 */
	private Handler categoryHandler;
}
