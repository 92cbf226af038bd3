/*
 * Shows rows with each map's "on_address" and "to_address" values and lets the user swipe a row
 * left to reveal a delete button. The swipe state lives in adapter fields shared by every row's
 * touch listener, and the last revealed button is remembered so the next press anywhere in the
 * list hides it. Tapping the button posts the row's "id" to a remote endpoint through NetPost,
 * removes the row from the list and refreshes.
 */
package com.example.shandi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.shandi.R;
import com.example.utils.NetPost;

import java.util.HashMap;
import java.util.List;

public class MyCaresAdapter extends BaseAdapter{
	
	Context context;
	List<HashMap<String,String>> data;
	/**
	 * Shared by all rows: the x of the last ACTION_DOWN and of the latest ACTION_MOVE.
	 */
	private float DownX,UpX;
	/**
	 * The last button a swipe revealed; the next press on any row hides it.
	 */
	private RelativeLayout but;
	
	
	/**
	 * data must not be null, because getCount calls size() on it directly.
	 */
	public MyCaresAdapter(Context context,List<HashMap<String,String>> data) {
		super();
		this.context = context;
		this.data=data;
		
	}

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
	public View getView(final int position, View convertView, ViewGroup parent) {

		
		ViewHolder holder ;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.list_mycares, null);
			holder = new ViewHolder();
			holder.loca=(TextView) convertView.findViewById(R.id.mycares_locaddr);
			holder.arrive=(TextView) convertView.findViewById(R.id.mycares_arriveaddr);
			holder.butBg=(RelativeLayout) convertView.findViewById(R.id.buttonBg);
			holder.allLayout=(RelativeLayout) convertView.findViewById(R.id.all_layout);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}

		// The anonymous listeners below need a final reference to the holder.
		final ViewHolder finalHolder=holder;
		convertView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// A press records the start x and first closes any button left open on this or
				// another row.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					DownX = event.getX();
					
					if(but!=null && but.getVisibility()==View.VISIBLE){
						but.setVisibility(View.GONE);
					}
					
				}
				
                if(event.getAction()==MotionEvent.ACTION_MOVE){
                	
					UpX = event.getX();

					// swipe left reveals the delete button, swipe right hides it
					if((DownX-UpX)>40){
						
						finalHolder.allLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.move));
						finalHolder.butBg.setVisibility(View.VISIBLE);
						but=finalHolder.butBg;
					}
	                     
					if((UpX-DownX)>40){
						finalHolder.allLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.move2));
						finalHolder.butBg.setVisibility(View.GONE);
					}
					
				}
				
				// Returning true claims the gesture, so the MOVE events that follow the press
				// reach this listener.
				return true;
			}
		});
		
		holder.loca.setText(data.get(position).get("on_address"));
		holder.arrive.setText(data.get(position).get("to_address"));
		
		holder.butBg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button is hidden first, so a recycled view does not open with it showing on
				// another row.
				finalHolder.butBg.setVisibility(View.GONE);
				
				NetPost netPost=new NetPost(context);
				// The position was captured at bind time; it stays valid because
				// notifyDataSetChanged rebinds the visible rows with fresh positions.
				netPost.postNetDataLoad("https://api.example/index.php/Api/person/desccommon",data.get(position).get("id"));

				// The row is removed locally without checking any result from the post.
				data.remove(position);

				notifyDataSetChanged();
			}
		});

		
		
		return convertView;
	}
	
	
	
	
	class ViewHolder {

		TextView loca;
		TextView arrive;
		RelativeLayout butBg;
        RelativeLayout allLayout;
	}

}
