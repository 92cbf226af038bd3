/*
 * Fills list rows inflated from list_all_itme with the "name", "jieshao" and "image" entries of
 * string-keyed maps. Each row's child views are looked up once and kept in an ItemViewCache stored
 * as the view's tag, so recycled rows skip findViewById. Images go through the application-wide
 * image loader. Tapping a row's button area shows a toast with that row's position.
 */
package com.example.shandi.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.application.ShanDiApplication;
import com.example.shandi.R;
import com.example.utils.MyLog;
import com.example.utils.ToastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListAllAdapter extends BaseAdapter {

    private List<HashMap<String, Object>> listdata;
    private Context context;
    private RelativeLayout but;
    private int startX;
    private int endX;

    /**
     * The list is kept by reference, so the caller's later changes show after
     * notifyDataSetChanged; a null list becomes an empty one, so getCount returns 0.
     */
    public ListAllAdapter(List<HashMap<String, Object>> listdata, Context context) {

        MyLog.myLog("listdatat:" + listdata);
        MyLog.myLog("c:" + context);
        this.context = context;
        if (listdata != null) {
            this.listdata = listdata;
        } else {
            this.listdata = new ArrayList<HashMap<String, Object>>();
        }
    }

    @Override
    public int getCount() {
        return this.listdata.size();
    }

    /**
     * getItem returns null and getItemId returns 0 for every position, so row data is only reached
     * through getView.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * With a single view type, any recycled view is a list_all_itme row whose tag can be cast to
     * ItemViewCache.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View getView(final int position, View converView, ViewGroup parent) {
        MyLog.myLog("getView");
        ItemViewCache viewCache = null;

        if (converView == null) {
            converView = LayoutInflater.from(context).inflate(
                    R.layout.list_all_itme, null);
            viewCache = new ItemViewCache();
            viewCache.friend_name = (TextView) converView
                    .findViewById(R.id.friend_name);
            viewCache.frjieshaoTextView = (TextView) converView
                    .findViewById(R.id.friendjishao);
            viewCache.imgHead = (ImageView) converView
                    .findViewById(R.id.ivLoginHead);
            viewCache.butBg = (RelativeLayout) converView.findViewById(R.id.buttonBg);
            viewCache.allLayout=(RelativeLayout) converView.findViewById(R.id.all_layout);
            converView.setTag(viewCache);
        } else {
            viewCache = (ItemViewCache) converView.getTag();
        }
        // Prefixing "" turns a missing key into the text "null" instead of passing null to
        // setText.
        viewCache.friend_name.setText(""+listdata.get(position).get("name"));
        viewCache.frjieshaoTextView.setText(""+listdata.get(position).get("jieshao"));
        Log.i("---", "image:-=fragmen=---"+listdata.get(position).get("image"));
        // With no "image" entry the row shows the default head image, not a recycled row's last one.
        if (listdata.get(position).get("image") != null) {
            ShanDiApplication.imageLoader.displayImage(listdata.get(position)
                    .get("image").toString(), viewCache.imgHead);
        } else {
            viewCache.imgHead.setImageResource(R.drawable.shandi_08_2);
        }
        // A new listener is set on every bind, so the toast reports the position this view shows
        // now, not the one it was first inflated for.
        viewCache.butBg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ToastManager.getInstance(context).showToast(""+ position);
                
            }
        });
        return converView;
    }

    /**
     * Child views of one row, looked up once when the row is inflated.
     */
    class ItemViewCache {

        public TextView friend_name;
        public TextView frjieshaoTextView;
        public RelativeLayout butBg;
        public ImageView imgHead;
        public RelativeLayout allLayout;

    }

}
