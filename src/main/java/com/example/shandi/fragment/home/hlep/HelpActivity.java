/*
 * Screen that builds a help list from eight string resources and shows it through a SimpleAdapter;
 * the back button only finishes the activity.
 */
package com.example.shandi.fragment.home.hlep;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.shandi.R;
import com.example.shandi.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 帮助：每条帮助的第一行是标题，其余是内容
 */
public class HelpActivity extends BaseActivity {

	private static final int[] HELP = { R.string.home_help_txt1, R.string.home_help_txt2,
			R.string.home_help_txt3, R.string.home_help_txt4, R.string.home_help_txt5,
			R.string.home_help_txt6, R.string.home_help_txt7, R.string.home_help_txt8 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page_home_help);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each map's title and content keys are bound to the title and content views of item_help.
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		for (int id : HELP) {
			// Splits at the first newline only: "A\nB\nC" gives title "A" and content "B\nC".
			// Every string needs at least one newline, because help[1] is read.
			String[] help = getString(id).split("\n", 2);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("title", help[0]);
			map.put("content", help[1]);
			data.add(map);
		}
		((ListView) findViewById(R.id.list)).setAdapter(new SimpleAdapter(this, data,
				R.layout.item_help, new String[] { "title", "content" }, new int[] {
						R.id.title, R.id.content }));
	}
}
