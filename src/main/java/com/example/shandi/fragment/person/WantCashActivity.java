/*
 * Lets the member pick a saved account, enter an amount and request a cash withdrawal, and also
 * add or delete bank-card and 支付宝 accounts. Five fixed radio buttons and five matching delete
 * icons in the layout act as slots. getDateNet fills the slots in order, bank cards first and then
 * 支付宝 accounts, and stores each account's server id in listidList at the same index. The checked
 * slot's label becomes strNumber, which postdate sends with the amount. Adding goes through a
 * dialog and reloads the slots on success. Deleting uses selectedIndex to pick the id and then
 * hides that slot.
 */
package com.example.shandi.fragment.person;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.net.NetworkUtil;
import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.R;
import com.example.shandi.base.BaseActivity;
import com.example.shandi.dialog.MyProgerssDialog;
import com.example.utils.ToastManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 要提现的界面 
 */
public class WantCashActivity extends BaseActivity implements
		View.OnClickListener {

	ImageView addAccount;// 添加账号
	private ImageView back;

	private RadioGroup radioGroup2;
	private EditText edJine;// 输入的金额
	RadioButton zhifubao;
	private Button btn_subintButton;// 提交
	/**
	 * Label of the chosen account slot, prefix included (for example "银行卡：" followed by the
	 * number); sent as "yinhangk" with a withdrawal.
	 */
	private String strNumber;
	private String menber_nameyin;
	private String menber_namezhi;
	MyProgerssDialog myProgerssDialog2;
	MyProgerssDialog myProgerssDialog3;
	MyProgerssDialog myProgerssDialog4;
	/**
	 * Member nickname, read from preferences whenever a slot is checked or the slots are loaded;
	 * sent as "name" with a withdrawal.
	 */
	private String strName;
	/**
	 * Add-account dialog, built once in initview and reused, so edCar and edName keep earlier
	 * input between openings.
	 */
	Dialog dialog;
	private RadioGroup radioGroup;
	private RadioButton radyhk, radzhf;
	private EditText edCar, edName;
	/**
	 * Five account slots in layout order; index i matches listidList index i and delete icon
	 * listsc index i.
	 */
	private List<RadioButton> listbd;
	private String zhifubaoka;
	/**
	 * Account type for the add dialog, 银行卡 until the dialog's radio group changes it; it decides
	 * whether the number is sent as "yinhangk" or "zhifubao".
	 */
	String btype = "银行卡";
	private String yinghanagkaka;
	Button addCountDialog;
	private List<ImageView> listsc = new ArrayList<ImageView>();// 删除按钮
	/**
	 * Slot index to delete, set by the sc1 to sc5 clicks just before deleZH runs.
	 */
	private int selectedIndex = 0;
	private String stryingliang;
	private String strzhibu;
	private List<String> listName = new ArrayList<String>();
	/**
	 * True while the delete icons are hidden; the im_sc click toggles it.
	 */
	boolean flag = true;
	/**
	 * Server ids of the loaded accounts in slot order, replaced on each load.
	 */
	private List<String> listidList = new ArrayList<String>();
	private ImageView imScImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_want_cash);

		initview();
		initListener();

		getDateNet();
	}

	/**
	 * Binds both the activity layout and the inflated dialog layout, so edCar and edName exist
	 * before getDateNet reads edCar.
	 */
	private void initview() {
		
		imScImageView = (ImageView) findViewById(R.id.im_sc);
		imScImageView.setOnClickListener(this);

		back = (ImageView) findViewById(R.id.back);
		edJine = (EditText) findViewById(R.id.acc_money2);
		addAccount = (ImageView) findViewById(R.id.add_account_iv);
		radioGroup2 = (RadioGroup) findViewById(R.id.cashaccount);
		radioGroup2
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Reads the checked slot's label, so strNumber keeps the 银行卡： or 支付宝：
						// prefix.
						int radioButtonId = group.getCheckedRadioButtonId();
						// 根据ID获取RadioButton的实例
						RadioButton rb = (RadioButton) WantCashActivity.this
								.findViewById(radioButtonId);
						strNumber = rb.getText().toString();
						strName = SharedPreferencesConfig.getStringConfig(
								WantCashActivity.this, "member_nick");

					}
				});
		// Created here but only shown by the add_account_iv click.
		dialog = new Dialog(this, R.style.Theme_Dialog);

		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_addaccount, null);
		radioGroup = (RadioGroup) dialogView.findViewById(R.id.radio_group);
		// 支付宝和银行卡
		radzhf = (RadioButton) dialogView.findViewById(R.id.radio_zfb);
		radyhk = (RadioButton) dialogView.findViewById(R.id.radio_yhk);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any choice other than the bank-card button counts as 支付宝.
						if (checkedId == R.id.radio_yhk) {
							btype = "银行卡";
						} else {
							btype = "支付宝";
						}
					}
				});

		dialog.setContentView(dialogView);

		// 卡的帐号
		edCar = (EditText) dialogView.findViewById(R.id.edCa);
		edName = (EditText) dialogView.findViewById(R.id.edname);
		addCountDialog = (Button) dialogView.findViewById(R.id.add_account_bt);

		btn_subintButton = (Button) findViewById(R.id.submit);

		// Order matters: sc1 to sc5 map to indexes 0 to 4, the same values onClick assigns to
		// selectedIndex.
		listsc.add((ImageView) findViewById(R.id.sc1));
		listsc.add((ImageView) findViewById(R.id.sc2));
		listsc.add((ImageView) findViewById(R.id.sc3));
		listsc.add((ImageView) findViewById(R.id.sc4));
		listsc.add((ImageView) findViewById(R.id.sc5));
		for (int i = 0; i < listsc.size(); i++) {
			listsc.get(i).setOnClickListener(this);
		}
		listbd = new ArrayList<RadioButton>();
		listbd.add((RadioButton) findViewById(R.id.radzhifubao1));
		listbd.add((RadioButton) findViewById(R.id.radzhifubao2));
		listbd.add((RadioButton) findViewById(R.id.radzhifubao3));
		listbd.add((RadioButton) findViewById(R.id.radzhifubao4));
		listbd.add((RadioButton) findViewById(R.id.radzhifubao5));

	}

	private void initListener() {
		back.setOnClickListener(this);
		addAccount.setOnClickListener(this);
		addCountDialog.setOnClickListener(this);
		btn_subintButton.setOnClickListener(this);

	}

	// 获取账号
	private void getDateNet() {
		// Offline, nothing is requested and the current slots stay as they are.
		if (NetworkUtil.isOnline(this)) {
			if (listbd != null) {
				// Hides every slot first, so accounts no longer returned by the server disappear
				// after a reload.
				for (int i = 0; i < listbd.size(); i++) {
					listbd.get(i).setVisibility(View.GONE);
				}
				listidList = null;
			}
			listidList = new ArrayList<String>();
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			// Sends whatever the add dialog's card field holds; at the first load that field is
			// still empty.
			params.put("yinhangk", edCar.getText().toString());
			params.put("token", SharedPreferencesConfig.getStringConfig(
					WantCashActivity.this, "logintoken"));
			params.put("member_id", SharedPreferencesConfig.getStringConfig(
					WantCashActivity.this, "member_id"));

			httpClient.post("https://server.example/index.php/Api/User/get_zfn", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							Log.i("yinghangha", "---" + new String(responseBody));
							boolean isEmpty = new String(responseBody)
									.equals("");
							try {
								if (!isEmpty) {
									JSONObject jsonObject = new JSONObject(
											new String(responseBody));
									// err_code 1 means account data is present; any other value
									// only shows the no-data toast.
									if (jsonObject.getInt("err_code") == 1) {
										JSONArray array=null;
										JSONObject jsonObject2;
										JSONObject jsonObject3;
										JSONArray array2=null;
										Log.i("000", "---+"+jsonObject.getString("yhk"));
										// A group sent as JSON null reads back as the text "null"
										// through getString, and is then treated as having no
										// array.
										if (jsonObject.getString("yhk")!=null&&!jsonObject.getString("yhk").equals("null")) {
											array = jsonObject
													.getJSONArray("yhk");
										}
										if (jsonObject.getString("zfb")!=null&&!jsonObject.getString("zfb").equals("null")) {
											array2 = jsonObject
													.getJSONArray("zfb");
										}

										// Bank cards fill slots from index 0; for example, two
										// cards take slots 0 and 1.
										if (array != null) {
											for (int i = 0; i < array.length(); i++) {
												jsonObject2 = array
														.getJSONObject(i);

												listbd.get(i).setVisibility(
														View.VISIBLE);
												listbd.get(i).setText(
														"银行卡："
																+ jsonObject2
																		.getString("yinhangk"));
												listidList.add(jsonObject2
														.getString("id"));
												listName.add(jsonObject2
														.getString("yinhangk_name"));

											}
										}
										if (array2 != null) {
											for (int i = 0; i < array2.length(); i++) {
												jsonObject3 = array2
														.getJSONObject(i);
												// With no bank cards, 支付宝 entries start at slot 0;
												// otherwise they follow the cards, so with two cards
												// one 支付宝 account goes to slot 2.
												if (array==null) {
													listbd.get(i)
													.setVisibility(
															View.VISIBLE);
													listbd.get(i)
													.setText(
															"支付宝："
																	+ jsonObject3
																	.getString("zhifubao"));
													listName.add(jsonObject3.getString("zhifubao_name"));
												}else {
													listbd.get(
															array
																	.length()
																	+ i)
															.setVisibility(
																	View.VISIBLE);
													listbd.get(
															array
																	.length()
																	+ i)
															.setText(
																	"支付宝："
																			+ jsonObject3
																					.getString("zhifubao"));
												}

												listidList.add(jsonObject3
														.getString("id"));
											}
										}

										if (listbd.size() >= 0) {
											// Defaults the withdrawal account to slot 0's label,
											// so a withdrawal can be sent without touching the
											// radio group.
											strNumber = listbd.get(0).getText()
													.toString();
											strName = SharedPreferencesConfig
													.getStringConfig(
															WantCashActivity.this,
															"member_nick");
										}
									} else {
										ToastManager.getInstance(
												WantCashActivity.this)
												.showToast("暂无数据");

									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
						}
					});
		}
	}

	// 添加
	private void addDateNet() {
		// Sends the same holder name under both name keys and the number under the key chosen by
		// btype; for example, with btype 支付宝 the number goes out as "zhifubao".
		if (NetworkUtil.isOnline(this)) {
			myProgerssDialog2 = new MyProgerssDialog(this);
			myProgerssDialog2.SetMessage("操作中...");

			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("yinhangk_name", edName.getText().toString() + "");
			params.put("zhifubao_name", edName.getText().toString() + "");
			if (btype.equals("支付宝")) {
				params.put("zhifubao", edCar.getText().toString());
			} else {
				params.put("yinhangk", edCar.getText().toString());
			}

			params.put("token", SharedPreferencesConfig.getStringConfig(
					WantCashActivity.this, "logintoken"));
			params.put("member_id", SharedPreferencesConfig.getStringConfig(
					WantCashActivity.this, "member_id"));

			httpClient.post("https://server.example/index.php/Api/user/bangding", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							myProgerssDialog2.showDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							myProgerssDialog2.dismissDialog();
							// The add dialog closes on any successful HTTP reply, whatever
							// err_code the server returns.
							dialog.dismiss();
							Log.i("yinghangha", "---" + new String(responseBody));
							boolean isEmpty = new String(responseBody)
									.equals("");
							try {
								if (!isEmpty) {
									JSONObject jsonObject = new JSONObject(
											new String(responseBody));
									if (jsonObject.getInt("err_code") == 1) {
										// Reloads all slots so the new account appears at its
										// position in the server's order.
										getDateNet();
										ToastManager.getInstance(
												WantCashActivity.this)
												.showToast("添加成功！");

									} else {
										ToastManager.getInstance(
												WantCashActivity.this)
												.showToast("添加失败！");

									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							myProgerssDialog2.dismissDialog();
							Log.i("dd", "----d");
						}
					});
		}
	}

	// 删除账号
	private void deleZH() {

		if (NetworkUtil.isOnline(this)) {
			myProgerssDialog3 = new MyProgerssDialog(this);
			myProgerssDialog3.SetMessage("删除中...");

			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			// Looks up the server id by slot index, so the slot order built by getDateNet must
			// still hold.
			params.put("id", listidList.get(selectedIndex));
			params.put("token", SharedPreferencesConfig.getStringConfig(
					WantCashActivity.this, "logintoken"));
			params.put("member_id", SharedPreferencesConfig.getStringConfig(
					WantCashActivity.this, "member_id"));
			httpClient.post("https://server.example/index.php/Api/User/del_zf", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							myProgerssDialog3.showDialog();

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							myProgerssDialog3.dismissDialog();

							Log.i("jmhear", "---" + new String(responseBody));
							boolean isEmpty = new String(responseBody)
									.equals("");
							try {
								if (!isEmpty) {
									JSONObject jsonObject = new JSONObject(
											new String(responseBody));
									if (jsonObject.getInt("err_code") == 1) {
										// Hides the slot and its delete icon locally rather than
										// reloading the accounts.
										listbd.get(selectedIndex)
												.setVisibility(View.GONE);
										listsc.get(selectedIndex)
												.setVisibility(View.GONE);
										selectedIndex = 0;
										ToastManager.getInstance(
												WantCashActivity.this)
												.showToast("删除成功！");

									} else if (jsonObject.getInt("err_code") == 0) {

										ToastManager.getInstance(
												WantCashActivity.this)
												.showToast("删除失败！");

									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							myProgerssDialog3.dismissDialog();

						}
					});
		}

	}

	// 提交数据
	private void postdate() {
		if (NetworkUtil.isOnline(this)) {
			myProgerssDialog4 = new MyProgerssDialog(this);
			myProgerssDialog4.SetMessage("提现中...");

			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			// Concatenating with "" makes a null value go out as the text "null".
			params.put("name", strName + "");
			params.put("yinhangk", strNumber + "");
			params.put("jinge", edJine.getText().toString() + "");
			params.put("token", SharedPreferencesConfig.getStringConfig(
					WantCashActivity.this, "logintoken"));
			params.put("member_id", SharedPreferencesConfig.getStringConfig(
					WantCashActivity.this, "member_id"));
			httpClient.post("https://server.example/index.php/Api/user/tixian", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							myProgerssDialog4.showDialog();

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							myProgerssDialog4.dismissDialog();
							Log.i("jmhear", "---" + new String(responseBody));
							boolean isEmpty = new String(responseBody)
									.equals("");
							try {
								if (!isEmpty) {
									JSONObject jsonObject = new JSONObject(
											new String(responseBody));
									// err_code is compared as text: "1" means success, "2" means
									// insufficient balance, and anything else means failure.
									if (jsonObject.getString("err_code")
											.equals("1")) {
										ToastManager.getInstance(
												WantCashActivity.this)
												.showToast("提现申请成功！");
									} else if (jsonObject.getString(
											"err_code").equals("2")) {
										ToastManager.getInstance(
												WantCashActivity.this)
												.showToast("提现余额不足！");

									} else {
										ToastManager.getInstance(
												WantCashActivity.this)
												.showToast("提现失败！");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							myProgerssDialog4.dismissDialog();

						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			this.finish();
			break;
		case R.id.submit:
			// An empty amount is rejected before any parsing.
			if (edJine.getText().toString().equals("")) {
				ToastManager.getInstance(WantCashActivity.this).showToast(
						"请输入提现的金额！");
			} else {
				String str = "" + edJine.getText().toString();
				BigDecimal ss = new BigDecimal(str);
				// Only positive multiples of 100 are sent: 300 passes, 250 leaves a remainder of
				// 50, and 0 fails the signum check, so both of those show the multiple-of-100
				// toast.
				if (ss.signum() > 0 && ss.remainder(new BigDecimal(100)).signum() == 0) {
					postdate();
				} else {
					ToastManager.getInstance(WantCashActivity.this).showToast(
							"提现金额必须为100的倍数！");
				}
			}
			break;
		case R.id.add_account_iv:
			dialog.show();
			break;

		case R.id.im_sc:
			// Shows delete icons only for as many accounts as were loaded, but hiding always
			// covers all five.
			if (flag) {
				flag = false;

				for (int i = 0; i < listidList.size(); i++) {
					listsc.get(i).setVisibility(View.VISIBLE);
				}
			} else {
				flag = true;
				for (int i = 0; i < 5; i++) {
					listsc.get(i).setVisibility(View.GONE);
				}
			}
			break;
		case R.id.sc1:
			selectedIndex = 0;
			deleZH();

			break;
		case R.id.sc2:
			selectedIndex = 1;
			deleZH();
			break;
		case R.id.sc3:
			selectedIndex = 2;
			deleZH();
			break;
		case R.id.sc4:
			selectedIndex = 3;
			deleZH();
			break;
		case R.id.sc5:
			selectedIndex = 4;
			deleZH();
			break;
		case R.id.add_account_bt:

			// Only the account number is required; an empty holder name is still sent.
			if (edCar.getText().toString().equals("")) {
				ToastManager.getInstance(WantCashActivity.this).showToast(
						"信息请填写完整！");
			} else {
				addDateNet();
			}
			break;

		}

	}
}
