/*
 * Lists PayInfo amounts whose selected state lives in each item's isSelect flag rather than in the
 * adapter. A click only reports the row position to PayMoneySelect; the adapter never changes a
 * flag itself, so the host must update the flags and notify the adapter before the highlight
 * moves. Rows show the amount, a tip and a select icon, with red text on the selected row.
 */
package com.tallatro.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tallatro.mockgps.R;
import com.tallatro.model.PayInfo;

import java.util.List;

public class PayinfoAdapter extends RecyclerView.Adapter<PayinfoAdapter.PayinfoHolder>{


    List<PayInfo> payInfos;
    Context context;
    PayMoneySelect payMoneySelect;

    public PayinfoAdapter(List<PayInfo> payInfos, Context context, PayMoneySelect payMoneySelect) {
        this.context=context;
        this.payInfos=payInfos;
        this.payMoneySelect=payMoneySelect;
    }

    @NonNull
    @Override
    public PayinfoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_payinfo,parent,false);
        return new PayinfoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PayinfoHolder holder, int position) {
        PayInfo payInfo = payInfos.get(position);
        // The currency sign follows the number here, the reverse of PayListAdapter's layout.
        holder.tv_money.setText(String.valueOf(payInfo.getPay_money())+"￥");
        holder.tv_tip.setText(payInfo.getTips());
        // Selected rows get the select icon and red text, others get select_no and the content
        // colour; every branch sets all three views so recycled rows are fully reset.
        if(payInfo.isSelect()){
            holder.iv_select.setImageDrawable(context.getResources().getDrawable(R.mipmap.select));
            holder.tv_money.setTextColor(context.getResources().getColor(R.color.red));
            holder.tv_tip.setTextColor(context.getResources().getColor(R.color.red));
        }else {
            holder.iv_select.setImageDrawable(context.getResources().getDrawable(R.mipmap.select_no));
            holder.tv_money.setTextColor(context.getResources().getColor(R.color.item_content_font));
            holder.tv_tip.setTextColor(context.getResources().getColor(R.color.item_content_font));

        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bound position, not the PayInfo, so the host looks the item up in its
                // own list.
                payMoneySelect.payMoneySelect(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return payInfos.size();
    }

    class PayinfoHolder extends RecyclerView.ViewHolder{

        TextView tv_money;
        TextView tv_tip;
        ImageView iv_select;

        public PayinfoHolder(@NonNull View itemView) {
            super(itemView);
            iv_select=itemView.findViewById(R.id.iv_select);
            tv_money=itemView.findViewById(R.id.tv_money);
            tv_tip=itemView.findViewById(R.id.tv_tip);
        }
    }

    /**
     * index is the adapter position of the tapped row.
     */
    public interface PayMoneySelect{
        void payMoneySelect(int index);
    }

}
