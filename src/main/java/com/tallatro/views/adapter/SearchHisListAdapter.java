/*
 * Displays SearchHisBean search history rows as a search keyword and a formatted creation time.
 * Taps go to OperSearchHisList.clickList. Long presses are consumed without any action, and
 * operHis is never called from this adapter.
 */
package com.tallatro.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tallatro.mockgps.R;
import com.tallatro.model.SearchHisBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchHisListAdapter extends RecyclerView.Adapter<SearchHisListAdapter.HisListHolder> {

    List<SearchHisBean> searchHisList ;
    Context context;
    OperSearchHisList operHisList;


    public SearchHisListAdapter(List<SearchHisBean> searchHisList, Context context, OperSearchHisList operHisList){
        this.searchHisList=searchHisList;
        this.context=context;
        this.operHisList=operHisList;
    }
    @NonNull
    @Override
    public HisListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.search_history_item,parent,false);
        return new HisListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HisListHolder holder, int position) {
        SearchHisBean searchHisBean = searchHisList.get(position);
        holder.address_text.setText(searchHisBean.getSearchkey());
        // createtime must be a string of whole seconds; any other value, null included, makes
        // Long.parseLong throw, and the catch rethrows it unchecked, so binding that row fails.
        try {
            holder.time_text.setText(timestampToDate(Long.parseLong(searchHisBean.getCreatetime())));
        } catch (NumberFormatException e) {
            throw new RuntimeException(e);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operHisList.clickList(searchHisBean);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming the long press stops it from also counting as a tap; nothing else
                // happens.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return searchHisList.size();
    }

    class HisListHolder extends RecyclerView.ViewHolder{

        TextView address_text;
        TextView time_text;
        TextView wgs_text;

        public HisListHolder(@NonNull View itemView) {
            super(itemView);
            address_text=itemView.findViewById(R.id.address_text);
            time_text=itemView.findViewById(R.id.time_text);
            wgs_text=itemView.findViewById(R.id.wgs_text);
        }
    }

    /**
     * Treats the input as seconds since the epoch and multiplies by 1000 for Date; the result uses
     * the device's default time zone, so 0 gives "1970-01-01 08:00:00" on a UTC+8 device. A new
     * formatter is made on each call, so calls share no state.
     */
    public static String timestampToDate(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date(timestamp * 1000); // 将时间戳转换为毫秒
        return sdf.format(date);
    }

    public interface OperSearchHisList {
        void operHis(SearchHisBean searchHisBean);
        void clickList(SearchHisBean searchHisBean);
    }
}
