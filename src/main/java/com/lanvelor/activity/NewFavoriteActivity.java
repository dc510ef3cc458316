/*
 * Shows favorites grouped by folder, with a horizontal row of folder labels above a 6-column grid.
 * The folder names come from the comma-separated "vod_fav_kinds" preference, "All,Add" by default.
 * The first label shows every favorite and the last one opens the dialog that adds a folder.
 * Focusing any other label loads that folder's favorites from FavoriteManager into the grid.
 * Long-pressing a label after the first removes that folder, and long-pressing a favorite asks
 * before deleting it. Adding a folder restarts the activity as single-top, and onNewIntent
 * rebuilds both lists.
 */
package com.lanvelor.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.KeyInterceptListener;

import app.core.favorite.FavoriteManager;

import core.async.task.CancellableTask;

import com.lanvelor.R;
import com.lanvelor.adapter.OptionListAdapter;
import com.lanvelor.adapter.VodFavoriteAdapter;
import com.lanvelor.dialog.AddFolderDialog;
import com.lanvelor.dialog.ConfirmDialog;
import com.lanvelor.dialog.FolderSelectDialog;
import com.lanvelor.model.DramaFavorite;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.util.AppLogger;
import com.lanvelor.util.DramaInfoConverter;
import com.lanvelor.util.SharedPrefs;
import com.lanvelor.view.CentreTvRecyclerView;
import com.lanvelor.view.TvRecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewFavoriteActivity extends BaseActivity {
	private TvRecyclerView folderList;
	private CentreTvRecyclerView favoriteList;
	private VodFavoriteAdapter favoriteAdapter;
	private OptionListAdapter folderAdapter;
	/**
	 * Index of the folder label that last took focus.
	 */
	private int selectedFolder;

	/**
	 * Empty initial data for the grid, which is replaced by each folder focus.
	 */
	private final List<DramaFavorite> favorites = new ArrayList<>();

	private CancellableTask pendingTask;

	private void initFavoriteList() {
		favoriteList = findViewById(R.id.rv_list);
		favoriteList.setLayoutManager(new GridLayoutManager(this, 6));
		favoriteList.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
				super.getItemOffsets (outRect, itemPosition, parent);
				outRect.bottom = (int) getResources().getDimension(R.dimen.dp_10);
				outRect.right = (int) getResources().getDimension(R.dimen.dp_10);
			}
		});

		favoriteList.setOnInterceptListener(new KeyInterceptListener() {
			@Override
			public boolean handleKeyDown(KeyEvent keyEvent) {
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
						// With 6 columns, indexes 0 to 5 form the first row, so UP there moves
						// focus to the currently focused folder label.
						if(favoriteList.getCurFocusViewIndex() < 6) { // are we at the first row
							folderList.getLayoutManager().findViewByPosition(folderAdapter.getFocusedPosition()).requestFocus();
							return true;
						}
					}
				}
				return false;
			}

			@Override
			public boolean handleKeyUp(KeyEvent keyEvent) {
				return false;
			}

			@Override
			public void onScrolled(int distance)
			{

			}
		});

		favoriteAdapter = new VodFavoriteAdapter();
		favoriteAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// The favorite is converted to NewDramaInfo and passed to the detail screen with
				// its content id as a string.
				NewDramaInfo dramaInfo = DramaInfoConverter.toDramaInfo(favoriteAdapter.getItem(position));
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), NewFilmDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("dramaInfo", dramaInfo);
				intent.putExtra("contentId", ""+dramaInfo.getContentId());
				startActivity(intent);

			}
		});
		favoriteAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
				// An empty slot does not consume the long click.
				if(favoriteAdapter.getItem(position) == null) {
					return false;
				}
				confirmDelete(favoriteAdapter.getItem(position));
				return true;
			}
		});

		favoriteAdapter.setNewData(favorites);
		favoriteList.setAdapter(favoriteAdapter);
	}

	/**
	 * Folder labels are read from preferences each time this runs, so onNewIntent picks up a newly
	 * added folder.
	 */
	private void initFolderList() {
		folderList = findViewById(R.id.rv_list_labels);
		folderList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

		folderAdapter = new OptionListAdapter();
		folderAdapter.setListener(new OptionListAdapter.OptionClickListener() {
			@Override
			public void onItemClick(int position) {
				// The last label is the add-folder entry.
				if (position == folderAdapter.getItemCount() - 1) {
					AddFolderDialog dialog = new AddFolderDialog(activity);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							// Only a confirmed dialog restarts the screen.
							if (dialog.isConfirmed()) {
								// The dialog has stored the new folder. The activity is then
								// restarted as single-top, so onNewIntent rebuilds the lists.
								Intent intent = new Intent(activity, NewFavoriteActivity.class);
								// The dialog has stored the new folder. The activity is then
								// restarted as single-top, so onNewIntent rebuilds the lists.
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
							}
						}
					});
					dialog.show();
				}
			}

			@Override
			public void onItemLongClick(int position) {
				// The first label lists every favorite and cannot be removed.
				if (position == 0) {
					return;
				}

				FolderSelectDialog dialog = new FolderSelectDialog(activity, folderAdapter.getItem(position), new FolderSelectDialog.FolderSelectListener() {
					@Override
					public void onConfirm(String folder, Dialog dialog) {
						SharedPrefs prf = new SharedPrefs(activity);
						String str_kinds = prf.getStringWithDefault("vod_fav_kinds", "All,Add");
						AppLogger.getInstance().error("111setVisibility: folder=" + folder);
						AppLogger.getInstance().error("111setVisibility: str_kinds=" + str_kinds);

						// remove only the whole entry, not parts of other folder names
						str_kinds = ("," + str_kinds).replace("," + folder + ",", ",").substring(1);
						AppLogger.getInstance().error("2222setVisibility: str_kinds=" + str_kinds);
						prf.putString("vod_fav_kinds", str_kinds);
						FavoriteManager.getInstance().removeFolder(folder);
						// Arrays.asList returns a fixed-size list, so it is copied into an
						// ArrayList before it goes to the adapter.
						final List<String> list = Arrays.asList(str_kinds.split(","));
						List<String> labels = new ArrayList<>();
						labels.addAll(list);
						// Position is never 0 here, so focus moves to the label just before the
						// removed one. For example, removing label 2 focuses label 1.
						int position2 = position == 0 ? 0 : position - 1;
						folderAdapter.setItems(labels);
						folderList.post(new Runnable() {
							@Override
							public void run() {
								// Posted so that it runs after the adapter change has been laid
								// out, when the view at that adapter position exists.
								folderList.getLayoutManager().findViewByPosition(position2).requestFocus();
							}
						});
						dialog.dismiss();
					}
				});
				dialog.show();
			}

			@Override
			public void onItemFocus(int i) {
				selectedFolder = i;
				// Focusing the add-folder label leaves the grid unchanged.
				if(selectedFolder == folderAdapter.getItemCount() - 1) {
					return;
				}

				// Label 0 lists all favorites, and any other label looks up its folder by name. A
				// null result shows an empty grid.
				final List<DramaFavorite> list = i == 0 ? FavoriteManager.getInstance().getAllFavorites() :
						FavoriteManager.getInstance().getFavorites(folderAdapter.getItem(i));

				favoriteAdapter.setNewData(list == null ? new ArrayList<>() : list);
			}
		});

		SharedPrefs prf = new SharedPrefs(getApplicationContext());
		String str_kinds = prf.getStringWithDefault("vod_fav_kinds", "All,Add");
		// For example, the default "All,Add" splits into two labels, the all-favorites label and
		// the add-folder label.
		final List<String> list = Arrays.asList(str_kinds.split(","));
		List<String> list_kinds = new ArrayList<>();
		list_kinds.addAll(list);
		folderAdapter.setItems(list_kinds);

		folderList.setAdapter(folderAdapter);
		folderList.setOnInterceptListener(new KeyInterceptListener() {
			@Override
			public boolean handleKeyDown(KeyEvent keyEvent) {
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
						logger.error("rv_fav_lable.setOnInterceptListener=" + folderAdapter.getFocusedPosition());
						// Before DOWN moves focus into the grid, the focused label is marked as
						// highlighted. It returns false so the key still moves focus.
						folderAdapter.setHighlightPosition(folderAdapter.getFocusedPosition());
						folderAdapter.notifyDataSetChanged();
					}
				}
				return false;
			}

			@Override
			public boolean handleKeyUp(KeyEvent keyEvent) {
				return false;
			}

			@Override
			public void onScrolled(int distance) {

			}
		});
	}

	/**
	 * Builds both lists, first from onCreate and again from onNewIntent.
	 */
	private void initLists() {
		initFolderList();
		initFavoriteList();
	}

	/**
	 * Removes the favorite by drama id, then reloads the grid from the folder label that currently
	 * has focus, using the same all-or-folder rule as onItemFocus.
	 */
	private void deleteFavorite(DramaFavorite dramaFavorite, DialogInterface dialog, int which) {
		FavoriteManager.getInstance().removeFavorite(dramaFavorite.getDramaid());
		logger.error("1111 favListViewAdapter.getItem(position)" + folderAdapter.getItem(folderAdapter.getFocusedPosition()));
		List<DramaFavorite> list = folderAdapter.getFocusedPosition() == 0 ? FavoriteManager.getInstance().getAllFavorites() :
				FavoriteManager.getInstance().getFavorites(folderAdapter.getItem(folderAdapter.getFocusedPosition()));
		list = list == null ? new ArrayList<>() : list;

		favoriteAdapter.setNewData(list);
		dialog.dismiss();
	}

	/**
	 * Deletion happens only through the positive button, and the negative button just closes the
	 * dialog.
	 */
	private void confirmDelete(DramaFavorite dramaFavorite) {
		ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
		builder.setMessage(getString(R.string.lable_confirm_delete));
		builder.setPositiveButton(getString(R.string.lable_yes), (dialog, which) -> {
			deleteFavorite(dramaFavorite, dialog, which);
		});

		builder.setNegativeButton(getString(R.string.lable_no), (dialog, which) -> {
			dialog.dismiss();
		});
		builder.create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_favorite);

		initLists();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending task if one is set and not already cancelled.
		if(pendingTask != null && !pendingTask.isCancelled()) {
			pendingTask.cancel();
			pendingTask = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reached when the add-folder flow restarts this single-top activity.
		initLists();
	}

}
