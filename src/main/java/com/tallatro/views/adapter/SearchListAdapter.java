/*
 * Shows SearchItemZk search results as a name, an address and longitude and latitude text, and
 * passes the tapped item to the SearchClick callback supplied by the host. The list passed in is
 * kept by reference, so the host fills or replaces its contents and then notifies the adapter.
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
import com.tallatro.model.SearchItemZk;

import java.util.List;

public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.SearchHolder> {

    List<SearchItemZk> searchItemZkList;
    Context mContext;

    SearchClick searchClick;

    /**
     * The argument order differs from the other list adapters: context comes first, then the list,
     * then the callback.
     */
    public SearchListAdapter(Context context,List<SearchItemZk> ls, SearchClick clickSearch){
        this.mContext=context;
        this.searchItemZkList=ls;
        this.searchClick=clickSearch;
    }

    @NonNull
    @Override
    public SearchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.poi_search_item,parent,false);
        return new SearchHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchHolder holder, int position) {
        SearchItemZk searchItemZk = searchItemZkList.get(position);
        holder.poi_addr.setText(searchItemZk.getAddress());
        holder.poi_name.setText(searchItemZk.getName());
        // String.valueOf applies no rounding, so the full precision returned by getLng and getLat
        // is shown.
        holder.poi_longitude.setText(String.valueOf(searchItemZk.getLng()));
        holder.poi_latitude.setText(String.valueOf(searchItemZk.getLat()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the item captured at bind time, so the host gets its name, address and
                // coordinates together.
                searchClick.clickSearch(searchItemZk);
            }
        });
    }

    @Override
    public int getItemCount() {
        return searchItemZkList.size();
    }

    class SearchHolder extends RecyclerView.ViewHolder{
        TextView poi_name;
        TextView poi_addr;
        TextView poi_longitude;
        TextView poi_latitude;
        public SearchHolder(@NonNull View itemView) {
            super(itemView);
            poi_name=itemView.findViewById(R.id.poi_name);
            poi_addr=itemView.findViewById(R.id.poi_addr);
            poi_longitude=itemView.findViewById(R.id.poi_longitude);
            poi_latitude=itemView.findViewById(R.id.poi_latitude);
        }
    }

    /**
     * Receives the tapped search result; the adapter does not track any selection.
     */
    public interface SearchClick{
        void clickSearch(SearchItemZk searchItemZk);
    }
}
