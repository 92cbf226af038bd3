/*
 * Fills rows inflated from list_ji_item with the "test" entry of each string map, shown as the
 * friend name. A null list becomes an empty one. getItem returns the row's map and getItemId its
 * position. Child views are cached in an ItemViewCache kept as the view's tag.
 */
package com.example.shandi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.shandi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListJiAdapter extends BaseAdapter {
    private Context context;

    private List<HashMap<String, String>> listdataHashMaps;

    /**
     * The list is kept by reference, not copied, so the caller's later changes show after
     * notifyDataSetChanged.
     */
    public ListJiAdapter(List<HashMap<String, String>> listHashMaps, Context c) {
        this.context = c;
        if (listHashMaps != null) {
            this.listdataHashMaps = listHashMaps;
        } else {
            this.listdataHashMaps = new ArrayList<HashMap<String, String>>();

        }
    }

    @Override
    public int getCount() {
        return listdataHashMaps == null ? 0 : listdataHashMaps.size();
    }

    @Override
    public Object getItem(int position) {
        return listdataHashMaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a row only when no recycled view is given, then binds the map at the position into
     * it.
     */
    @Override
    public View getView(int position, View converView, ViewGroup parent) {

        ItemViewCache viewCache = null;

        if (converView == null) {
            converView = LayoutInflater.from(context).inflate(
                    R.layout.list_ji_item, null);

            viewCache = new ItemViewCache();
            viewCache.friend_name = (TextView) converView
                    .findViewById(R.id.friend_name);
            viewCache.send_num = (TextView) converView
                    .findViewById(R.id.send_num);
            viewCache.send_ranking = (TextView) converView
                    .findViewById(R.id.send_ranking);
            viewCache.out_num = (TextView) converView
                    .findViewById(R.id.out_num);
            viewCache.out_ranking = (TextView) converView
                    .findViewById(R.id.out_ranking);
            viewCache.send_num = (TextView) converView
                    .findViewById(R.id.send_num);
            viewCache.send_num = (TextView) converView
                    .findViewById(R.id.send_num);
            viewCache.send_num = (TextView) converView
                    .findViewById(R.id.send_num);

            converView.setTag(viewCache);

        }

        // The tag is read on both paths; for a freshly inflated view it returns the cache that was
        // just attached.
        viewCache = (ItemViewCache) converView.getTag();
        // Only friend_name is written, so the count and ranking views keep the text their layout
        // gives them.
        viewCache.friend_name.setText(listdataHashMaps.get(position).get(
                "test"));
        return converView;
    }

    /**
     * Child views of one row, found once at inflation so rebinding needs no lookups.
     */
    class ItemViewCache {
        /**
         * 用户名称
         */
        public TextView friend_name;
        /**
         * 发单数
         */
        public TextView send_num;
        /**
         * 发单排行
         */
        public TextView send_ranking;

        /**
         * 接单数
         */
        public TextView out_num;

        /**
         * Looked up at inflation like the other fields, but getView never writes it.
         */
        public TextView out_ranking;

    }

}
