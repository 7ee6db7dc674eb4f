/*
 * Binds HisBean history records to rows showing an address, a creation time and a coordinate
 * string, with the address coloured by record type. Taps and long presses are passed to the
 * OperHisList callback given at construction, which performs the actual action; the adapter only
 * displays rows and never changes the list.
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
import com.tallatro.model.HisBean;

import java.util.List;

public class HisListAdapter extends RecyclerView.Adapter<HisListAdapter.HisListHolder> {

    /**
     * Kept by reference; the caller edits it and must notify the adapter afterwards.
     */
    List<HisBean> makerLocInfoList ;
    Context context;
    OperHisList operHisList;


    public HisListAdapter(List<HisBean> makerLocInfoList, Context context, OperHisList operHisList){
        this.makerLocInfoList=makerLocInfoList;
        this.context=context;
        this.operHisList=operHisList;
    }
    @NonNull
    @Override
    public HisListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.history_item,parent,false);
        return new HisListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HisListHolder holder, int position) {
        HisBean makerLocInfo = makerLocInfoList.get(position);
        holder.address_text.setText(makerLocInfo.getAddress());
        holder.time_text.setText(makerLocInfo.getCreatetime());
        holder.wgs_text.setText(makerLocInfo.getWsginfo());
        // Type 1 gets the primary colour and every other value the title colour; both branches set
        // a colour so a recycled row never keeps the previous row's colour.
        if(makerLocInfo.getType()==1)holder.address_text.setTextColor(context.getColor(R.color.colorPrimary));
        else holder.address_text.setTextColor(context.getColor(R.color.item_title_font));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bean captured at bind time rather than looking it up again by
                // position.
                operHisList.clickList(makerLocInfo);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                operHisList.operHis(makerLocInfo);
                // Returning true consumes the long press, so no normal click fires after it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return makerLocInfoList.size();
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
     * operHis receives long presses and clickList receives taps, each with the bound record.
     */
    public interface OperHisList {
        void operHis(HisBean makerLocInfo);
        void clickList(HisBean makerLocInfo);
    }
}
