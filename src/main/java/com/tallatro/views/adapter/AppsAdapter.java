/*
 * Shows a list of AppsBean entries, each row with a rounded 45dp icon, a name, a description and a
 * button that either launches the app or opens its store page. One RequestOptions object is built
 * in the constructor and reused for every Glide load. onBindViewHolder sets the button label from
 * whether the package is installed, and the click handler later reads that label back to choose
 * between launching and going to the market, so the two literal strings must stay identical in
 * both places.
 */
package com.tallatro.views.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.tallatro.mockgps.R;
import com.tallatro.net.beans.AppsBean;
import com.tallatro.utils.CommonUtils;

import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppsHolder>{

    /**
     * Held by reference, and positions index straight into it, so whoever changes the list must
     * also notify the adapter.
     */
    List<AppsBean> appsBeans;

    FragmentActivity context;
    RequestOptions requestOptions;
    /**
     * Field initializers run before the constructor body, so this transform already exists when
     * the constructor applies it; the radius is 6dp converted to pixels.
     */
    RoundedCorners roundedCorners=new RoundedCorners(CommonUtils.dpToPx(6));
    public AppsAdapter (FragmentActivity context, List<AppsBean> appsBeans) {
        this.appsBeans = appsBeans;
        this.context = context;
        requestOptions=new RequestOptions();
        requestOptions.placeholder(R.mipmap.ic_launcher);//提前占位图
        requestOptions.error(R.mipmap.ic_launcher);//图片加载失败情况
        requestOptions.dontAnimate();
        requestOptions.transform(roundedCorners);//圆角
        // Fixes the decoded size at 45dp square in pixels, whatever size the ImageView has.
        requestOptions.override(CommonUtils.dpToPx(45),CommonUtils.dpToPx(45));
    }

    @NonNull
    @Override
    public AppsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.apps_holder,parent,false);
        return new AppsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppsHolder holder, int position) {
        AppsBean appsBean = appsBeans.get(position);
        holder.tv_name.setText(appsBean.getName());
        // getLogoLoc() is an int, so Glide loads it as a resource id rather than as a URL or path.
        Glide.with(context).load(appsBean.getLogoLoc()).apply(requestOptions).into(holder.iv_img);
        holder.tv_des.setText(appsBean.getDesc());

        // Install state is checked at every bind, so the label shows the state at the last bind,
        // not at click time.
        if(CommonUtils.checkAppInstalled(context,appsBean.getPackage_name())){
            holder.tv_down.setText("打开");
        }else {
            holder.tv_down.setText("安装");
        }

        holder.tv_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the exact label set above; if one literal changes without the other,
                // every click takes the install branch.
                if(holder.tv_down.getText().toString().equals("打开")){
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(appsBean.getPackage_name());
                    // Null when the app was removed after binding or has no launcher activity.
                    if (intent != null) {
                        context.startActivity(intent);
                    }
                }else{
                    // A null or empty package name makes the click do nothing.
                    if(!TextUtils.isEmpty(appsBean.getPackage_name())) goToMarket(context,appsBean.getPackage_name());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return appsBeans.size();
    }

    class AppsHolder extends RecyclerView.ViewHolder {

        ImageView iv_img;
        TextView tv_des;
        TextView tv_name;
        TextView tv_down;

        public AppsHolder(@NonNull View itemView) {
            super(itemView);
            iv_img=itemView.findViewById(R.id.iv_img);
            tv_name=itemView.findViewById(R.id.tv_name);
            tv_des=itemView.findViewById(R.id.tv_des);
            tv_down=itemView.findViewById(R.id.tv_down);
        }
    }

    /**
     * 去应用市场
     * @param context
     * @param packName
     */
    public static void goToMarket(Context context,String packName) {
        Uri uri = Uri.parse("market://details?id=" + packName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }
}
