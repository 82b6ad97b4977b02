/*
 * Exposes a list of NavDrawerItem groups to an expandable list. Counts and items come straight
 * from that list and from each group's children. Rows inflate drawer_group_item or
 * drawer_child_item, reusing convertView when one is given. Positions serve as IDs, and every
 * child row can be selected.
 */
package NavigationDrawer;

import aat.pl.nms.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Expandable list adapter of the navigation drawer: a row per group with its icon, title and
 * counter (shown only when the group's counter flag is set), and a row per child with its icon
 * and title.
 */
public class NavDrawerListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getGroupCount() {
        return navDrawerItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Delegates to the group, so every group must have a non-null children list.
        return navDrawerItems.get(groupPosition).getChildCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return navDrawerItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return navDrawerItems.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child IDs are positions inside their own group and repeat across groups; because
        // hasStableIds returns false, the list does not treat these IDs as stable.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is refilled in full below, so nothing from the group it showed earlier
        // stays visible.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.drawer_group_item, parent, false);
        }

        NavDrawerItem item = navDrawerItems.get(groupPosition);

        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
        TextView txtCount = (TextView) convertView.findViewById(R.id.counter);

        imgIcon.setImageResource(item.getIcon());
        txtTitle.setText(item.getTitle());

        if (item.getCounterVisibility()) {
            txtCount.setText(item.getCount());
            txtCount.setVisibility(View.VISIBLE);
        } else {
            // Hiding the counter explicitly matters for a recycled row that showed one before;
            // GONE also frees the space it took.
            txtCount.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.drawer_child_item, parent, false);
        }

        NavDrawerChild child = navDrawerItems.get(groupPosition).getChildren().get(childPosition);

        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);

        imgIcon.setImageResource(child.getIcon());
        txtTitle.setText(child.getTitle());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows be clicked and reported to the list's child click
        // listener.
        return true;
    }
}
