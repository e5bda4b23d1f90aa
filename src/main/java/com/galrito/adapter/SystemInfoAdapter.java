/*
 * Binds SystemInfo entries to rows that show the content, a formatted date and a checkbox. Tapping
 * the checkbox flips the entry's checked flag, writes the entry through DbUtils and sends message
 * 1 to the caller's handler, which is how the owner learns of the change.
 */
package com.galrito.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.galrito.R;
import com.galrito.bean.SystemInfo;
import com.galrito.util.DateUtils;

import java.util.List;

public class SystemInfoAdapter extends BaseAdapter{
    private Context context;
    private List<SystemInfo> infoList;
    private Handler handler;
    private DbUtils db;
    public SystemInfoAdapter(Context context,List<SystemInfo> list,Handler handler){
        this.context=context;
        this.infoList=list;
        this.handler=handler;
        db = DbUtils.create(context);
    }
    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View contentView, ViewGroup viewGroup) {
        if(contentView==null){
            contentView= LayoutInflater.from(context).inflate(R.layout.system_info_item,null);
        }
        final SystemInfo info = infoList.get(position);
        ((TextView)contentView.findViewById(R.id.system_info_content)).setText(info.getInfoContent());
        ((TextView)contentView.findViewById(R.id.system_info_date)).setText(DateUtils.format(info.getInfoDate()));
        CheckBox checkView = (CheckBox) contentView.findViewById(R.id.system_info_item_check);
        // Set from the entry on every bind, since a recycled view may still show another entry's
        // check state.
        checkView.setChecked(info.isChecked());
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the entry again at click time and inverts its flag, so a tap on a checked
                // entry stores false.
                SystemInfo systemInfo = infoList.get(position);
                try {
                    systemInfo.setChecked(!systemInfo.isChecked());
                    db.update(systemInfo);
                    // The message is sent only after db.update returns; a DbException skips it,
                    // though the in-memory flag has already flipped.
                    handler.sendEmptyMessage(1);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });

        return contentView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return infoList.get(position);
    }

    @Override
    public int getCount() {
        return (infoList!=null)?infoList.size():0;
    }
}
