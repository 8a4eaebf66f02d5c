/*
 * Lets the user build an address from a province, a city in that province and a typed street, and
 * returns the three joined with no separators. Province and city names are read once from a raw
 * text resource into two parallel lists, where cities.get(i) holds the cities of provinces.get(i).
 * Choosing a province rebuilds the city spinner's adapter from the matching list.
 */
package com.zalvolia.app.ui.user;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.xcvolunteermobile.R;

/**
 * 选择地址：省份、城市取自res/raw/city(每行"省份:城市1,城市2,...")，再填写街道
 * 确定后以结果码100返回"address"，返回键不带数据
 */
public class ChangeAddressActivity extends BaseActivity {
	private Spinner spProvince;
	private Spinner spCity;
	private EditText etStreet;
	private Button btnConfirm;
	private ImageView imgBack;

	private List<String> provinces = new ArrayList<String>();
	/**
	 * This list has the same length and order as provinces, and loadCities is the only code that
	 * fills either list.
	 */
	private List<List<String>> cities = new ArrayList<List<String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_address_layout);

		spProvince = (Spinner) findViewById(R.id.id_province);
		spCity = (Spinner) findViewById(R.id.id_city);
		etStreet = (EditText) findViewById(R.id.id_district);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		imgBack = (ImageView) findViewById(R.id.head_ic_back);
		imgBack.setOnClickListener(UIHelper.finish(this));

		// This must run before the adapters are built, since both spinners read these lists.
		loadCities();
		ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, provinces);
		provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spProvince.setAdapter(provinceAdapter);
		// This shows the first province's cities at once, before any selection event, so the
		// resource must contain at least one valid line.
		showCities(0);
		// 城市随省份变化
		spProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showCities(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// For example, province "P", city "C" and street "S" give "PCS". The street may be
				// empty, in which case only province and city are joined.
				String address = spProvince.getSelectedItem().toString() + spCity.getSelectedItem().toString()
						+ etStreet.getText().toString();
				setResult(100, new Intent().putExtra("address", address));
				finish();
			}
		});
	}

	/**
	 * 读出省份及其城市
	 */
	private void loadCities() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(
					R.raw.city), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines without a colon, such as blank lines, are skipped. The split is at the
				// first colon, so a province name cannot contain one.
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				provinces.add(line.substring(0, colon).trim());
				// For example, "P:C1, C2" yields province "P" and cities "C1" and " C2". Only the
				// whole right-hand side is trimmed, so spaces after commas stay in the city names.
				cities.add(Arrays.asList(line.substring(colon + 1).trim().split(",")));
			}
			// This is reached only when reading finishes. On an IOException the lists keep
			// whatever lines were read before the error.
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示某省份的城市
	 */
	private void showCities(int province) {
		ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				cities.get(province));
		cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCity.setAdapter(cityAdapter);
	}
}
