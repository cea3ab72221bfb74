package com.cyvelin.smartegg.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvelin.smartegg.database.DaoMaster;
import com.aicotech.aicoupdate.R;

import java.util.ArrayList;
import java.util.List;

public class DatabaseViewActivity extends BaseActivity {
	@BindView(value = R.id.list)
	ListView list;
	@BindView(value = R.id.grid)
	GridView grid;
	@BindView(value = com.cyvelin.api.R.id.text)
	TextView text;

	/**
	 * Shared with the adapters below, which read these lists on every getCount and getView. Each
	 * query replaces them with new lists.
	 */
	List<String> tableNames;
	List<String> columns;
	List<String> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.database_view);
		ButterKnife.bind(this);
		queryTables();
	}

	public void queryTables() {
		tableNames = new ArrayList<String>();

		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "aico-db", null);
		SQLiteDatabase db = helper.getWritableDatabase();

		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' order by name", null);
		// An empty result skips the loop and leaves an empty list.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				tableNames.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		helper.close();

		TableNameAdapter adapter = new TableNameAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showTableColumns(tableNames.get(position));
			}
		});
	}

	void showTableColumns(String tableName) {
		columns = new ArrayList<String>();
		// table_info returns one row per column, with the column name at index 1. Brackets let
		// names containing spaces parse.
		String sql = "PRAGMA table_info([" + tableName + "])";
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "aico-db", null);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				columns.add(cursor.getString(1));
			} while (cursor.moveToNext());
		}
		cursor.close();
		grid.setNumColumns(columns.size());

		data = new ArrayList<String>();
		sql = "select * from " + tableName;
		cursor = db.rawQuery(sql, null);
		int count = 0;
		if (cursor != null && cursor.moveToFirst()) {
			do {
				int i = 0;
				// Reads one value per column by index, relying on select * returning columns in
				// the order table_info lists them. Example: 3 columns and 2 rows add 6 strings,
				// which the 3-column grid shows as 2 rows.
				for (String columnName : columns) {
					data.add(cursor.getString(i++));
				}
				count ++;
			} while (cursor.moveToNext());
		}
		cursor.close();
		helper.close();

		if (columns != null) {
			ColumnsAdapter adapter = new ColumnsAdapter();
			grid.setAdapter(adapter);
			text.setText("总共" + count + "条记录");
		}
	}

	class ColumnsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each cell is a new TextView. getString returns null for SQL NULL, and setText shows
			// null as empty text.
			TextView label = new TextView(getApplicationContext());
			label.setTextColor(Color.BLACK);
			label.setTextSize(12);
			label.setText(data.get(position));
			return label;
		}
	}


	class TableNameAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return tableNames.size();
		}

		@Override
		public Object getItem(int position) {
			return tableNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = new TextView(getApplicationContext());
			view.setWidth(200);
			view.setTextColor(Color.BLACK);
			view.setText(tableNames.get(position));
			return view;
		}
	}
}
