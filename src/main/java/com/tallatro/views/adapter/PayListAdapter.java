/*
 * Single-choice list of PayInfo amounts, where selectPos holds the highlighted row's index and
 * starts at 0, so the first item is preselected. A click reports the item's id to TixianSelect,
 * moves selectPos to that row and rebinds every row, which leaves exactly one ll_content selected.
 */
package com.tallatro.views.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tallatro.mockgps.R;
import com.tallatro.model.PayInfo;

import java.util.List;

public class PayListAdapter extends RecyclerView.Adapter<PayListAdapter.TixianHolder>{

    FragmentActivity fragmentActivity;
    List<PayInfo> payConfigBeans;
    /**
     * A list index, not an item id; public so the host can read or reset it. With an empty list, 0
     * matches no row.
     */
    public int selectPos;
    TixianSelect tixianSelect;
    public  PayListAdapter(FragmentActivity fragmentActivity, List<PayInfo> payConfigBeans,TixianSelect tixianSelect) {
        this.fragmentActivity=fragmentActivity;
        this.payConfigBeans=payConfigBeans;
        this.tixianSelect=tixianSelect;
        selectPos=0;
    }
    @NonNull
    @Override
    public TixianHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(fragmentActivity).inflate(R.layout.pay_item,parent,false);
            return new TixianHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TixianHolder holder, int position) {
        PayInfo payConfigBean=payConfigBeans.get(position);
        // The currency sign comes before the amount here, while PayinfoAdapter puts it after.
        holder.tv_item.setText("￥"+payConfigBean.getPay_money());
        holder.tv_name.setText(payConfigBean.getTips());
        // Both branches set the state because rows are recycled and would otherwise keep an old
        // selection.
        if(position==selectPos){
            holder.ll_content.setSelected(true);
        }else {
            holder.ll_content.setSelected(false);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback receives the PayInfo id, not the row position.
                tixianSelect.selectPos(payConfigBean.getId());
                // A full refresh redraws both the old and the new selected row, since the old
                // index is not tracked separately.
                selectPos=position;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return payConfigBeans.size();
    }

    class TixianHolder extends RecyclerView.ViewHolder{
        TextView tv_item;
        TextView tv_name;
        LinearLayout ll_content;

        public TixianHolder(@NonNull View itemView) {
            super(itemView);
            tv_item=itemView.findViewById(R.id.tv_item);
            tv_name=itemView.findViewById(R.id.tv_name);
            ll_content=itemView.findViewById(R.id.ll_content);
        }
    }


    //充值金额选择
    public interface TixianSelect{
        /**
         * Called with the chosen item's id on every tap, including a tap on the row that is
         * already selected.
         */
        void selectPos(int pos);
    }
}
