/*
 * Shows a list of AppInfo entries in a RecyclerView. Each row displays an icon from a drawable
 * resource, and tapping the icon opens the entry's url with an ACTION_VIEW intent. Only iconResId
 * and url are read here, not name or title. The adapter keeps the caller's list and reads its size
 * and items directly.
 */
package com.dormeno.screensaver.iosanalogscreensaver.activity.recommend;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dormeno.screensaver.iosanalogscreensaver.R;

import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {
  private List<AppInfo> items;
  public static class AppInfo {
    public String name;
    public int iconResId;
    public String title;
    public String url;

    public AppInfo(String name, int iconResId, String title, String url) {
      this.name = name;
      this.iconResId = iconResId;
      this.title = title;
      this.url = url;
    }
  }

  public static class RecommendViewHolder extends RecyclerView.ViewHolder {
    public View itemView;
    public SimpleDraweeView icon;

    public RecommendViewHolder(View itemView) {
      super(itemView);
      this.itemView = itemView;
      icon = itemView.findViewById(R.id.iv_app_icon);
    }
  }

  public RecommendAdapter(List<AppInfo> itemList) {
    this.items = itemList;
  }

  @Override public int getItemCount() {
    return items.size();
  }

  @Override public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return newViewHolder(parent, viewType);
  }

  @Override public void onBindViewHolder(RecommendViewHolder holder, int position) {
    bindItem(holder, position);
  }

  /**
   * The icon is loaded through a "res" scheme Uri whose path is the numeric resource id. The click
   * listener is set again on every bind, so a recycled holder opens the url of its current item.
   */
  public void bindItem(final RecommendViewHolder holder, int position) {
    final AppInfo info = items.get(position);
    Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(info.iconResId)).build();
    holder.icon.setImageURI(uri);
    holder.icon.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(info.url));
          holder.icon.getContext().startActivity(intent);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    });
  }

  public RecommendViewHolder newViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because the RecyclerView adds the row itself. Passing the parent still
    // lets the row use the parent's layout params.
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_list_item, parent, false);
    return new RecommendViewHolder(view);
  }
}
