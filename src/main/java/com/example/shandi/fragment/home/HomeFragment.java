/*
 * Builds the home page entries (sign-in, help, mall, recharge, order taking and sending goods) and
 * routes every tap to one shared click listener that switches on the view id. Recharge, sending
 * goods and sign-in check login first; when logged out they show a login toast and open
 * RegActivity. Sign-in posts the stored token and member id. On success, a reusable dialog shows
 * the server's message and offers a share button, which starts a one-key share and closes the
 * dialog. onCreateView must inflate homeView before initView and initClickLisne, because both look
 * up views in it.
 */
package com.example.shandi.fragment.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.application.GlobalMethod;
import com.example.net.NetworkUtil;
import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.R;
import com.example.shandi.entity.WebServiceItem;
import com.example.shandi.fragment.home.hlep.HelpActivity;
import com.example.shandi.fragment.home.jiedan.ReceiveOrderActivity;
import com.example.shandi.fragment.home.recharge.RechargeActivity;
import com.example.shandi.fragment.home.sendgoods.SendgoodsActivity;
import com.example.shandi.fragment.person.BussCityActivity;
import com.example.shandi.listener.OnClickAvoidForceListener;
import com.example.shandi.main.view.reglogin.activity.RegActivity;
import com.example.utils.ToastManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    private RelativeLayout sign, help, mall, recharge, jiedan,sendgoods;
    private ImageView cancle;
    /**
     * Sign-in result dialog, built once in initDialog and shown again on each successful sign-in.
     */
    private Dialog dialog;
    private TextView megTextView;
    private Button dialogShare;
    private View homeView;
    /**
     * Shared by both buttons of the order-taking choice dialog; each button sets the dan extra on
     * it before starting it.
     */
    Intent intent;

    private boolean loopPlayState = false;

    private List<WebServiceItem> mData = null;
    private List<ImageView> mImageViewList = null;
    private List<View> mViewList = null;
    private TextView mArticleTitle = null;
    private ViewPager mViewPager = null;
    private LinearLayout mCustomSpace = null;
    private Handler mHandler = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // initView and initClickLisne both read homeView, so it is set first; initClickLisne also
        // needs the views that initView found.
        homeView = inflater.inflate(R.layout.main_page_home, null);
        initView();
        initClickLisne();
        return homeView;
    }

    private void initView() {
        sign = (RelativeLayout) homeView.findViewById(R.id.sign);
        help = (RelativeLayout) homeView.findViewById(R.id.help);
        recharge = (RelativeLayout) homeView.findViewById(R.id.recharge);
        sendgoods = (RelativeLayout) homeView.findViewById(R.id.sendgoods);
        mall = (RelativeLayout) homeView.findViewById(R.id.mall);
        jiedan = (RelativeLayout) homeView.findViewById(R.id.jiedan);
        // The dialog is built together with the page, so megTextView and dialog exist before any
        // sign-in response can arrive.
        initDialog();
    }

    private void initDialog() {
        dialog = new Dialog(getActivity(), R.style.Theme_Dialog);// 创建自定义样式dialog
        View dialogView = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_sign, null);
        megTextView = (TextView) dialogView.findViewById(R.id.title2);
        cancle = (ImageView) dialogView.findViewById(R.id.cancel);
        dialog.setContentView(dialogView);
        dialogShare = (Button) dialogView.findViewById(R.id.share);
        // The cancel and share buttons use the same listener as the home entries; its switch has
        // cases for R.id.cancel and R.id.share.
        cancle.setOnClickListener(listener);
        dialogShare.setOnClickListener(listener);
    }

    /**
     * When offline, only the no-network toast is shown and no request is made.
     */
    public void toSign() {
        if (NetworkUtil.isOnline(getActivity())) {
            AsyncHttpClient client = new AsyncHttpClient();
            String url = "https://app-server.example/index.php/Api/index/sign";
            RequestParams params = new RequestParams();
            params.put("token", SharedPreferencesConfig.getStringConfig(
                    getActivity(), "logintoken"));
            params.put("member_id", SharedPreferencesConfig.getStringConfig(getActivity(), "member_id"));
            // The timeout is 5000 ms; a timeout or any other request failure reaches onFailure,
            // which shows the timed-out toast.
            client.setTimeout(5000);
            client.post(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject obj = new JSONObject(new String(responseBody));
                        // err_code 1 puts err_msg into the dialog and shows it. err_code 2 shows
                        // the already-signed-in-today toast, and 0 shows the failure toast. Any
                        // other code shows nothing, and a body that does not parse as JSON also
                        // shows the failure toast.
                        if (obj.getInt("err_code")==1) {
                            megTextView.setText(""+obj.getString("err_msg"));
                            dialog.show();
                        }
                        else if (obj.getInt("err_code")==2) {
                            ToastManager.getInstance(getActivity()).showToast("您今天已经签到了");
                        }
                        else if (obj.getInt("err_code")==0) {
                            ToastManager.getInstance(getActivity()).showToast("签到失败");
                        }
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastManager.getInstance(getActivity()).showToast("签到失败");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                        Throwable error) {
                    ToastManager.getInstance(getActivity()).showToast("网络请求超时");
                }
            });
        } else {
            ToastManager.getInstance(getActivity()).showNoNetToast();
        }

    }

    private void initClickLisne() {
        sign.setOnClickListener(listener);
        help.setOnClickListener(listener);
        recharge.setOnClickListener(listener);
        sendgoods.setOnClickListener(listener);
        mall.setOnClickListener(listener);
        jiedan.setOnClickListener(listener);
    }
    
    /**
     * One listener serves both the home entries and the sign dialog's share and cancel buttons,
     * dispatched by view id; ids with no case fall to default and do nothing.
     */
    OnClickAvoidForceListener listener = new OnClickAvoidForceListener() {

        @Override
        public void onClickAvoidForce(View v) {
            switch (v.getId()) {
            
            case R.id.recharge:
                // 当用户为登陆状态时,点击充值跳到到充值页面
                if (GlobalMethod.isLogin()) {
                    startActivity(new Intent(getActivity(),RechargeActivity.class));
                } 
                else {// 跳转到登陆界面
                    ToastManager.getInstance(getActivity()).showToast("请登录");
                    startActivity(new Intent(getActivity(), RegActivity.class));
                }
                break;
                case R.id.share:
                    // The share panel is started first, and then the dialog is dismissed on the
                    // same tap.
                    initShare();
                    dialog.dismiss();
                    break;
                case R.id.cancel:
                    dialog.dismiss();
                    break;
                case R.id.sendgoods:
                    // 当用户为登陆状态时,点击发货跳到到发货页面
                    if (GlobalMethod.isLogin())
                        startActivity(new Intent(getActivity(),SendgoodsActivity.class));
                    else {// 跳转到登陆界面
                        ToastManager.getInstance(getActivity()).showToast("请登录");
                        startActivity(new Intent(getActivity(), RegActivity.class));
                    }
                    
                    break;
                case R.id.jiedan:
                    // A fresh intent is stored in the field on each tap, so extras from an earlier
                    // choice do not carry over.
                    intent = new Intent(getActivity(),ReceiveOrderActivity.class);
                    // The positive button sets dan to true and the negative button sets it to
                    // false; both then start ReceiveOrderActivity with the same intent object.
                    new AlertDialog.Builder(getActivity()).setTitle("选择").setPositiveButton("附近订单", new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            intent.putExtra("dan", true);
                            startActivity(intent);
                        }
                    }).setNegativeButton("在线找单", new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            intent.putExtra("dan", false);
                            startActivity(intent);
                        }
                    }).create().show();
                    break;
                // Mall and help open without any login check.
                case R.id.mall:
                    startActivity(new Intent(getActivity(),
                            BussCityActivity.class));

                    break;
                case R.id.sign:
                    // A logged-in user triggers the sign-in request; otherwise a login toast is
                    // shown and RegActivity is started instead.
                    if (GlobalMethod.isLogin()) {
                        toSign();
                    } else {
                        ToastManager.getInstance(getActivity()).showToast(
                                "请登录");
                        startActivity(new Intent(getActivity(),
                                RegActivity.class));
                    }

                    break;
                case R.id.help:
                    startActivity(new Intent(getActivity(),
                            HelpActivity.class));
                    break;
                default:
                    break;
            }
        }
    };

    private void initShare() {
        // ShareSDK is initialised on every share, just before the share panel is built.
        ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher,
                getString(R.string.app_name));
        // title标题
        oks.setTitle(getString(R.string.share));
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://sharesdk.cn");
        // text是分享文本
        oks.setText("我是分享文本");
        // imagePath是图片的本地路径
        oks.setImagePath("/sdcard/test.jpg");// 确保SDcard下面存在此张图片
        // url是分享的链接
        oks.setUrl("http://sharesdk.cn");
        // comment是我对这条分享的评论
        oks.setComment("我是测试评论文本");

        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://sharesdk.cn");
        // 启动分享GUI
        oks.show(getActivity());
    }

    /**
     * Turning menu visibility off sets the root view to GONE, and turning it on sets it VISIBLE;
     * before onCreateView the view is null and only the superclass call runs.
     */
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (this.getView() != null)
            this.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
