/*
 * Shows a user's addresses in a list and lets the user edit, delete or choose one. Rows run in one
 * of two modes picked by the from string. In "user" mode the default address is highlighted. With
 * any other value, each row shows a check icon that marks one address as chosen and reports it to
 * the hosting activity. Editing hands the address to another screen for a result, while deleting
 * asks for confirmation, calls the server and drops the row only after a success reply. The
 * context must be an AddressListActivity, because getView and the check handler cast it.
 */
package com.galrito.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.galrito.R;
import com.galrito.activity.AddressListActivity;
import com.galrito.activity.PerfectInfoActivity;
import com.galrito.bean.UserAddr;
import com.galrito.util.PermitUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址适配器
 */
public class AddressAdapter extends BaseAdapter{
	
	private Context context;
	private List<UserAddr> addrs;
	private String from;
	/**
	 * A single progress dialog is created with the adapter and shared by every delete request; it
	 * is shown before the request and dismissed in both callbacks.
	 */
	private ProgressDialog pd;
	
	/**
	 * The list view is kept so the check handler can walk the rows currently on screen.
	 */
	private ListView list_addrsList;
	
	public AddressAdapter(Context context,ListView lv,List<UserAddr> addrs,String from) {
		this.context = context;
		this.list_addrsList = lv;
		this.addrs = addrs;
		this.from = from;
		pd = new ProgressDialog(context);
		pd.setMessage("请稍候");
	}
	
	@Override
	public int getCount() {
		return addrs != null ? addrs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return addrs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		
		if(v==null) {
			v = LayoutInflater.from(context).inflate(R.layout.address_item, null);
		}
		
		final UserAddr ua = addrs.get(position);
		
		final AddrsHolder holder = new AddrsHolder();
		
		holder.preter = (ImageView) v.findViewById(R.id.preter);
		holder.name = (TextView) v.findViewById(R.id.name);
		holder.phone = (TextView) v.findViewById(R.id.phone);
		holder.address = (TextView) v.findViewById(R.id.address);
		
		((AddressListActivity)context).getSelectAddr();
		
		v.findViewById(R.id.change).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Starts the edit screen with request code 1 and passes the row's address as the
				// "addr" extra.
				Intent intent = new Intent(context,PerfectInfoActivity.class);
				intent.putExtra("addr", addrs.get(position));
				((Activity)context).startActivityForResult(intent, 1);
			}
		});
		
		v.findViewById(R.id.delete_address).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteAddress(ua);
			}
		});
		
		// In "user" mode the address whose flag is "1" is the default and gets a green background;
		// other rows are set back to transparent because row views are reused.
		if(from != null && "user".equals(from)) {
			// 如果是用户默认地址
			if("1".equals(ua.getFlag())){
				v.setBackgroundColor(Color.GREEN);
			} else {
				v.setBackgroundColor(Color.TRANSPARENT);
			}
			// The check icon is hidden but keeps its space in user mode.
			holder.preter.setVisibility(View.INVISIBLE);
		} else {// 订单关联地址
				// In chooser mode the icon mirrors the address's selected flag.
				if(ua.isSelected()) {
					holder.preter.setImageResource(R.drawable.preter_check);
				} else {
					holder.preter.setImageResource(R.drawable.perter_not_check);
				}
				
				holder.preter.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Clears the icon on every row currently attached to the list. This relies
						// on each row being a LinearLayout whose first child is a RelativeLayout
						// whose first child is the icon, so changing that nesting in address_item
						// breaks these casts. Only the icons are reset, not the selected flags of
						// the other addresses.
						for(int i=0;i<list_addrsList.getChildCount();i++) {
							
							LinearLayout ll = (LinearLayout) list_addrsList.getChildAt(i);
							
							RelativeLayout rl = (RelativeLayout) ll.getChildAt(0);
							
							ImageView preter_check = (ImageView) rl.getChildAt(0);
							
							preter_check.setImageResource(R.drawable.perter_not_check);
						}
						
						// Then marks this row and passes the address to the activity as the
						// current choice.
						holder.preter.setImageResource(R.drawable.preter_check);
						ua.setSelected(true);
						((AddressListActivity)context).setSelectAddr(ua);
					}
				});
		}
		
		holder.name.setText(ua.getName());
		holder.phone.setText(ua.getPhone());
		
		// The city is left out when its name matches the province, so province "X", city "X", area
		// "Y" and point "Z" give "XYZ"; all four parts must be non-null.
		String address = ua.getProvince().getName() + (ua.getCity().getName().equals(ua.getProvince().getName())?"":ua.getCity().getName()) + ua.getArea().getName() + ua.getMpoint().getName();
		
		holder.address.setText(address);
		
		return v;
	}
	
	
	/**
	 * 删除地址项
	 * @param ua
	 */
	private void deleteAddress(final UserAddr ua) {
			
		// The request is sent only from the positive button; the negative button just closes the
		// dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(context)  
        .setTitle("删除")  
        .setMessage("您确定删除所选地址吗？")  
        .setIcon(null)  
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
                // 添加删除地址逻辑
            	pd.show();
            	
            	String url;
            	
            	// The address is identified by its AID in the query string of a GET request.
            	url = "https://api.vegstore.example/api/UserAddr?aid=" + ua.getAID();
            	
            	HttpUtils http = new HttpUtils();
            	
            	PermitUtils.setPermit(context);
            	
            	LogUtils.d(url);
            	
            	http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String msg) {
						pd.dismiss();
						LogUtils.d(arg0.toString()+"\r\n"+msg);
						Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> resp) {
						
						pd.dismiss();
						
						LogUtils.d(resp.result.toString());
						
						JSONObject jb;
						try {
							
							jb = new JSONObject(resp.result.toString());
							
							// The flag is compared as a string. A missing key throws
							// JSONException, which is printed and shown, so the row stays.
							String success = jb.getString("success");
							
							// Only a success value of "true" removes the address from the list and
							// refreshes the rows; otherwise the server's msg is logged and shown.
							if("true".equals(success)) {
								addrs.remove(ua);
								notifyDataSetChanged();
							} else {
								
								LogUtils.d(jb.getString("msg"));
								
								Toast.makeText(context, jb.getString("msg"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {

							// Also reached when the body is not valid JSON or when msg is missing.
							e.printStackTrace();
							Toast.makeText(context, "服务器解析错误", Toast.LENGTH_LONG).show();
						}
					}
				});
            }  
        })  
        .setNegativeButton(" 取消 ", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();
            }  
        }).create();  
        alertDialog.show();  
		
	}
	
	
	class AddrsHolder {
		
		ImageView preter;
		TextView name;
		TextView phone;
		TextView address;
	}
	
}
