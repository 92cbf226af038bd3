/*
 * Lists SysMsg entries as rows showing a title, a date formatted by Utils.getStrTime, and content
 * rendered from HTML. A null list becomes an empty one. Each row caches its three text views in a
 * Component kept as the view's tag.
 */
package com.example.shandi.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.shandi.R;
import com.example.shandi.entity.SysMsg;
import com.example.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SysMsLvAdapter extends BaseAdapter {
	
	Context ctx;
	List<SysMsg> lvList;
	/**
	 * Created once from ctx in the constructor and reused for every inflation.
	 */
	LayoutInflater Inflater;
	
	public SysMsLvAdapter(Context ctx,List<SysMsg> list) {
		this.ctx=ctx;
		if(list!=null){
			this.lvList=list;
		}else{
			this.lvList=new ArrayList<SysMsg>();
		}
		Inflater=LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return lvList.size();
	}

	/**
	 * getItem returns null and getItemId returns 0 for every position; rows are only reached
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Component component;
		if(convertView ==null){
			component=new Component();
			convertView=Inflater.inflate(R.layout.list_sys_ms, null);
			component.sysMsTitle=(TextView) convertView.findViewById(R.id.sys_ms_title);
			component.sysMsDate=(TextView) convertView.findViewById(R.id.sys_ms_date);
			component.sysMsContent=(TextView) convertView.findViewById(R.id.sys_ms_content);
			convertView.setTag(component);
		}else{
			component = (Component) convertView.getTag();
		}
		
		
		component.sysMsTitle.setText(lvList.get(position).getMsg_title());
		// The date is joined with "" so getStrTime always receives a String.
		component.sysMsDate.setText(Utils.getStrTime(lvList.get(position).getDate()+""));
		// Html.fromHtml turns markup in the content into styled text, so the tags are not shown
		// literally.
		component.sysMsContent.setText(Html.fromHtml(lvList.get(position).getMsg_content()));
		return convertView;
	}

	
	class Component{
		
		TextView sysMsTitle=null;
		TextView sysMsDate=null;
		TextView sysMsContent=null;
		
	}
	
}
