/*
 * Sends form POSTs with AsyncHttpClient and reports each outcome as a toast through ToastManager.
 * Every method first checks connectivity with NetworkUtil, using the context stored by the
 * constructor. When offline, it shows a toast and sends nothing. When online, it posts its
 * parameters with a five-second timeout, and the response handler parses the body as JSON and
 * treats an err_code of "1" as success. The deletion method also records its outcome in the
 * instance field flag.
 */
package com.example.utils;

import android.content.Context;
import android.util.Log;

import com.example.net.NetworkUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NetPost {

    /**
     * Static, so all instances and their callbacks use the context passed to the most recently
     * constructed NetPost.
     */
    static Context context;
    /**
     * 1 marks a confirmed deletion and 2 a failed, rejected or unsent one. It stays 0 until one of
     * these paths sets it.
     */
    int flag;

    public NetPost(Context context1) {
        context = context1;
    }
    
    //删除订单
    public int postNetDataLoad(String url, String id) {
        if (NetworkUtil.isOnline(context)) {
            AsyncHttpClient sendclient = new AsyncHttpClient();
            // Timeout in milliseconds; a request that runs past five seconds ends in onFailure.
            sendclient.setTimeout(5000);
            RequestParams params = new RequestParams();
            params.put("id", id);
            sendclient.post(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Log.i("applog", "--删除：" + new String(responseBody));
                    try {

                        // A body that is not a JSON object throws here, so neither flag nor any
                        // toast changes; the exception is only printed.
                        JSONObject body = new JSONObject(new String(responseBody));
                        // A missing err_code key also throws JSONException and lands in the catch
                        // below. Any other value, such as "0", takes the failure branch.
                        if (body.getString("err_code").equals("1")) {
                            flag = 1;
                            ToastManager.getInstance(context).showToast("删除成功！");
                        } else {
                            flag = 2;
                            ToastManager.getInstance(context).showToast("删除失败！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Transport failures set flag without a toast, unlike server rejections, which
                    // show "删除失败！".
                    flag = 2;
                }
            });
        } else {
            ToastManager.getInstance(context).showToast("请检查网络！");
            // Offline counts as a failed deletion, the same as a rejection.
            flag = 2;
        }
        return flag;
    }
    
    //提交对码
    public void postNetCodeLoad(String url, String codeStr, final String orderId) {
        if (NetworkUtil.isOnline(context)) {
            AsyncHttpClient sendclient = new AsyncHttpClient();
            sendclient.setTimeout(5000);
            RequestParams params = new RequestParams();
            // The server receives the scanned code as only_code, paired with the order it belongs
            // to.
            params.put("only_code", codeStr);
            params.put("order_id", orderId);
            sendclient.post(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                	Log.i("applog", "--返回：" + new String(responseBody));
                    try {
                        JSONObject json = new JSONObject(new String(responseBody));
                        String state = json.getString("err_code");
                        // Only the exact text "1" counts as accepted; any other err_code shows the
                        // failure toast.
                        if (state.equals("1")) {
                        	ToastManager.getInstance(context).showToast("提交成功！");
                        } else {
                        	ToastManager.getInstance(context).showToast("提交失败！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                	// HTTP errors and timeouts show the same toast as a server rejection, so the
                	// user cannot tell them apart.
                	ToastManager.getInstance(context).showToast("提交失败！");
                }
            });
        } else {
            ToastManager.getInstance(context).showToast("请检查网络！");
        }
    }
    
    //获取验证码
    public void getCheckCode(final String phone) {
        if (NetworkUtil.isOnline(context)) {
            AsyncHttpClient dataHttp = new AsyncHttpClient();
            // Unlike the other two methods, this endpoint is fixed rather than passed in by the
            // caller.
            String url = "https://courier.example/index.php/Api/user/getyzm";
            RequestParams params = new RequestParams();
            params.put("phone", phone);
            dataHttp.setTimeout(5000);
            dataHttp.post(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Log.i("applog", "--" + new String(responseBody));
                    try {
                        JSONObject json = new JSONObject(new String(responseBody));
                        // get keeps the JSON type; as text, both 1 and "1" count as success.
                        Object state = json.get("err_code");
                        // get throws on a missing key instead of returning null, so state is never
                        // null at this call.
                        if (state.toString().equals("1")) {
                        	ToastManager.getInstance(context).showToast("验证码已经发送");
                        } else {
                        	ToastManager.getInstance(context).showToast("验证码发送失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                	// This message appears for every failure, including non-timeout HTTP errors,
                	// whatever the status code.
                	ToastManager.getInstance(context).showToast("网络连接超时");
                }
            });
        } else {
            // Offline uses ToastManager's dedicated no-network toast, not the text toast the other
            // methods show.
            ToastManager.getInstance(context).showNoNetToast();
        }
    }
}
